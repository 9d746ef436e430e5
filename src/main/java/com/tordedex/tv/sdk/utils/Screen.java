package com.tordedex.tv.sdk.utils;

/**
 * One screen of the SDK's TVSDKView, run every frame: update, then draw.
 */
abstract class Screen {
	// 屏幕宽高
	public static int SW, SH;
	public int id;

	public Screen(int id) {
		this.id = id;
	}

	public abstract void init();

	public abstract void update();

	public abstract void draw(Graphics g);

	public abstract void clear();
}
