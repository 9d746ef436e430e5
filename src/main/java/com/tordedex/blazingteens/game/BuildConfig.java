package com.tordedex.blazingteens.game;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
