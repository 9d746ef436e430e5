/*
 * Robolectric tests of MainActivity against the SDK server that Host starts. Each test begins once
 * startup has reached the intro video view, with Host.runUntil building the activities the app
 * starts and answering the ad on the way. Each test then checks one part of the app: sign-in, the
 * intro video, remote keys, the jsApk bridge, page errors or the lifecycle.
 */
package com.tordedex.blazingteens.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.holybladesdk.sdk.PayActivity;
import com.holybladesdk.sdk.TordedexSDKClient;
import com.tordedex.tv.sdk.utils.Host;
import com.tordedex.tv.sdk.utils.NetHander;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

// The app as it starts: MainActivity, its SDK client and views, the stand-ins behind them.
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	SdkServer server;
	ActivityController<MainActivity> controller;
	MainActivity main;

	@Before
	public void start() throws Exception {
		server = Host.server();
		// Every media source reports a 1000 ms duration, so the shadow player can prepare the
		// intro video.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Waits until MainActivity has made its video view, building the activities and answering
		// the ad along the way.
		Host.runUntil(() -> main.videoView != null);
	}

	String url() {
		return shadowOf(main.webView).getLastLoadedUrl();
	}

	@Test
	public void startUpGetsTheUserFromTheServer() throws Exception {
		// The account is the id the server holds for the MD5 of the MAC that busybox reports for
		// this device.
		assertEquals(server.userIds.get(Host.md5(NetHander.getLocalMacAddressFromBusybox())), Globe.account);
		assertEquals("1001", Globe.platform);
		assertEquals(320, main.gWidth);
		assertEquals(470, main.gheight);
	}

	@Test
	public void signInShowsBillingPageAndLogosThenBeats() throws Exception {
		// Startup has shown the pay logo and loaded the third-party config with three products,
		// and it keeps sending heartbeats for the account.
		assertTrue(PayActivity.isShowPayLogoEnd);
		assertEquals("Blazing Teens", NetHander.gameName);
		assertEquals(3, NetHander.productIdList.length);
		Host.runUntil(() -> server.heartBeats.get(Globe.account) > 0);
	}

	@Test
	public void introVideoClosesAndLoadsTheGamePageOnce() {
		// The intro plays while the page stays hidden; OK then closes the video, shows the page
		// and loads its login URL.
		assertEquals("http://games.example/ott17new/Resource/Video/Common/cg.mp4", shadowOf(main.videoView).getVideoURIString());
		assertEquals(View.INVISIBLE, main.webView.getVisibility());
		main.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
		assertEquals(View.GONE, main.videoView.getVisibility());
		assertEquals(View.VISIBLE, main.webView.getVisibility());
		assertTrue(url().startsWith(Globe.initUrl + "home/login?"));
		// Once the page has moved on, a late video error must not load the login page again, so
		// the last URL stays the page's own call.
		main.webView.loadUrl("javascript:next()");
		shadowOf(main.videoView).getOnErrorListener().onError(null, 1, 0);
		assertEquals("javascript:next()", url());
	}

	@Test
	public void gamePageSignInIsSigned() throws Exception {
		shadowOf(main.videoView).getOnCompletionListener().onCompletion(null);
		// The sign is the MD5 of account, game id, platform and a fixed suffix joined in that
		// order, recomputed here with the test's own MD5.
		String sign = Host.md5(Globe.account + "YOUR_GAME_ID" + "1001" + "SIGN_SALT_PLACEHOLDER");
		assertEquals(Globe.initUrl + "home/login?Account=" + Globe.account + "&GameID=YOUR_GAME_ID&platform=1001&sign=" + sign, url());
	}

	@Test
	public void remoteBackAndMenuGoToThePage() {
		// Back is consumed and handed to the page's doBack, or to the bridge's doBack when the
		// page has none; Menu only calls doMenu if the page defines it.
		assertTrue(main.webView.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals("javascript:if (window.doBack) {window.doBack(); } else {window.jsApk.doBack(); }", url());
		main.webView.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertEquals("javascript:if (window.doMenu) {window.doMenu(); }", url());
	}

	@Test
	public void bridgePlaysVideoAndGoesBack() throws Exception {
		// With the intro closed, playVideo from the page shows the video view again with the new
		// URL once the main looper runs.
		main.closeVideo();
		Host.callJs(main.webView, "playVideo", "http://games.example/v.mp4");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://games.example/v.mp4", shadowOf(main.videoView).getVideoURIString());
		assertEquals(View.VISIBLE, main.videoView.getVisibility());
		// With history, doBack posts goBack to the UI thread; without it, doBack finishes the
		// activity.
		shadowOf(main.webView).setCanGoBack(true);
		Host.callJs(main.webView, "doBack");
		// the bridge's thread leaves the WebView to the UI thread
		assertEquals(0, shadowOf(main.webView).getGoBackInvocations());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(main.webView).getGoBackInvocations());
		assertFalse(main.isFinishing());
		shadowOf(main.webView).setCanGoBack(false);
		Host.callJs(main.webView, "doBack");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void bridgePayCallsThePageBack() throws Exception {
		// Order codes come from nanoTime, so each call is a new order, because a repeated code is
		// refused at top-up. Unpaid, the callback gets false; with paid set it gets true, and the
		// server marks the order paid.
		Host.callJs(main.webView, "pay", "G" + System.nanoTime(), "gem60", "done");
		Host.runUntil(() -> "javascript:done(false)".equals(url()));
		TordedexSDKClient.paid = true;
		try {
			Host.callJs(main.webView, "pay", "G" + System.nanoTime(), "gem300", "done");
			Host.runUntil(() -> "javascript:done(true)".equals(url()));
		} finally {
			TordedexSDKClient.paid = false;
		}
		assertEquals("paid", server.orders.get(NetHander.threeRdOrderCode).getString("status"));
	}

	@Test
	public void bridgePlaysMusicAndEffects() throws Exception {
		// The same music name keeps the running looping player, while bgm_9 is expected to play
		// bgm_2 and to release the old player.
		Host.callJs(main.webView, "playMusicBg", "bgm_1");
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer music = main.webView.mediaPlayer;
		assertEquals(R.raw.bgm_1, shadowOf(music).getSourceResId());
		assertTrue(music.isPlaying() && music.isLooping());
		Host.callJs(main.webView, "playMusicBg", "bgm_1");
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(music, main.webView.mediaPlayer);
		Host.callJs(main.webView, "playMusicBg", "bgm_9");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.raw.bgm_2, shadowOf(main.webView.mediaPlayer).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		// Effects are preloaded from a #-separated list; one that wasn't preloaded isn't played
		// but is added to the map.
		Host.callJs(main.webView, "preloadMusicEft", "a.ogg#b.ogg");
		Host.callJs(main.webView, "playMusicEft", "b.ogg");
		Host.callJs(main.webView, "playMusicEft", "c.ogg");
		assertTrue(shadowOf(main.webView.soundPool).wasPathPlayed("b.ogg"));
		assertFalse(shadowOf(main.webView.soundPool).wasPathPlayed("c.ogg"));
		assertTrue(main.webView.soundPoolMap.containsKey("c.ogg"));
	}

	@Test
	public void pageErrorsShowTheExitPageAndLinksNeedFocus() {
		WebViewClient client = shadowOf(main.webView).getWebViewClient();
		// Error -2 shows a toast of code, description and URL joined by #; -6 shows another toast,
		// sets isExit and loads an exit page that calls exitAPK.
		client.onReceivedError(main.webView, -2, "lookup", "http://games.example/a");
		assertEquals("抱歉！出错了-2#lookup#http://games.example/a", ShadowToast.getTextOfLatestToast());
		client.onReceivedError(main.webView, -6, "refused", "http://games.example/a");
		assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isExit);
		assertTrue(shadowOf(main.webView).getLastLoadData().data.contains("window.jsApk.exitAPK()"));
		client.onPageFinished(main.webView, "http://games.example/a");
		assertFalse(main.webView.getSettings().getBlockNetworkImage());
		// Links are followed only while the web view can take focus.
		main.webView.setFocusable(false);
		client.shouldOverrideUrlLoading(main.webView, "http://games.example/b");
		assertNotEquals("http://games.example/b", url());
		main.webView.setFocusable(true);
		client.shouldOverrideUrlLoading(main.webView, "http://games.example/b");
		assertEquals("http://games.example/b", url());
	}

	@Test
	public void lifecycleDrivesMusicVideoAndWebView() throws Exception {
		Host.callJs(main.webView, "playMusicBg", "bgm_1");
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing hides the video, stopping pauses the music, resuming plays it again, and
		// destroying the activity destroys the web view.
		controller.pause();
		assertEquals(View.GONE, main.videoView.getVisibility());
		controller.stop();
		assertFalse(main.webView.mediaPlayer.isPlaying());
		controller.restart().resume();
		assertTrue(main.webView.mediaPlayer.isPlaying());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(main.webView).wasDestroyCalled());
	}
}
