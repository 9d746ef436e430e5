/*
 * The constructor records the display size in Screen.SW and SH, resets LogoScreen.showIndex and
 * starts the loop. Key events land in keyState on the UI thread, and each frame moves them into
 * keyPressed for the screen's update.
 */
package com.tordedex.tv.sdk.utils;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.SurfaceView;

/**
 * Runs the current Screen every 50 ms on a thread of its own until isExit, then finishes its
 * activity. It starts with the logo screens.
 */
public class TVSDKView extends SurfaceView implements Runnable {
	// 确定键
	static final int KEY_OK = 131072;
	public static volatile boolean isExit = false;
	static Screen screen;
	static volatile int keyState;
	static int keyPressed;
	Activity activity;

	public TVSDKView(Activity activity) {
		super(activity);
		this.activity = activity;
		setFocusable(true);
		Screen.SW = getResources().getDisplayMetrics().widthPixels;
		Screen.SH = getResources().getDisplayMetrics().heightPixels;
		LogoScreen.showIndex = 0;
		switchToScreen(new LogoScreen(1));
		new Thread(this).start();
	}

	/**
	 * Clears the outgoing screen before initialising the new one; the first call has no screen to
	 * clear.
	 */
	public static void switchToScreen(Screen newScreen) {
		if (screen != null) {
			screen.clear();
		}
		screen = newScreen;
		screen.init();
	}

	// 上一帧以来是否按下了该键
	public static boolean iskeyPressed(int key) {
		return (keyPressed & key) != 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			keyState |= KEY_OK;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void run() {
		while (!isExit) {
			long start = System.currentTimeMillis();
			// Snapshot then reset: a press between frames is seen by one update only.
			keyPressed = keyState;
			keyState = 0;
			screen.update();
			Canvas canvas = getHolder().lockCanvas();
			// lockCanvas gives null while the surface isn't ready, and that frame is then updated
			// but not drawn.
			if (canvas != null) {
				canvas.drawColor(Color.BLACK);
				screen.draw(new Graphics(canvas));
				getHolder().unlockCanvasAndPost(canvas);
			}
			// Sleeps off the rest of 50 ms: a 20 ms frame sleeps 30 ms, and a 60 ms frame doesn't
			// sleep.
			long time = 50 - (System.currentTimeMillis() - start);
			if (time > 0) {
				NetHander.sleep(time);
			}
		}
		screen.clear();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}
}
