/*
 * Drives the whole app once under Robolectric and prints each stage. It starts the SDK server,
 * builds MainActivity and waits through sign-in until the intro video exists. It then fires the
 * video's prepared and completion callbacks so the game page loads, asks the bridge to pay for
 * gem60, and waits until the page's payDone callback has been loaded.
 */
package com.tordedex.blazingteens.game;

import static org.robolectric.Shadows.shadowOf;

import com.tordedex.tv.sdk.utils.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() throws Exception {
		Host.server();
		System.out.println("launcher: SDK server stand-in started");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("launcher: MainActivity started; account " + Globe.account + ", platform " + Globe.platform);
		Host.runUntil(() -> main.videoView != null);
		System.out.println("launcher: sign-in done, intro video " + shadowOf(main.videoView).getVideoURIString());
		shadowOf(main.videoView).getOnPreparedListener().onPrepared(null);
		System.out.println("launcher: video prepared");
		shadowOf(main.videoView).getOnCompletionListener().onCompletion(null);
		System.out.println("launcher: video completed; game page " + shadowOf(main.webView).getLastLoadedUrl());
		// The order code is a timestamp, so each run places a new order.
		Host.callJs(main.webView, "pay", "G" + System.currentTimeMillis(), "gem60", "payDone");
		System.out.println("launcher: page asked to pay for gem60");
		Host.runUntil(() -> shadowOf(main.webView).getLastLoadedUrl().startsWith("javascript:payDone"));
		System.out.println("launcher: page callback " + shadowOf(main.webView).getLastLoadedUrl());
	}
}
