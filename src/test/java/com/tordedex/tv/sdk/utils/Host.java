package com.tordedex.tv.sdk.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/**
 * The host's part, for the launcher and the tests: the SDK server stand-in, the system that builds
 * the activities the app starts, the user who presses OK on the ad, and the page that calls jsApk.
 */
public class Host {
	static Activity logo;

	public static SdkServer server() throws Exception {
		return SdkServer.start(Utils.getNetConfigProperties(RuntimeEnvironment.getApplication()).getProperty("serverUrl"));
	}

	// builds each started activity, presses OK once the ad is up and idles the main looper until done
	@SuppressWarnings("unchecked")
	public static void runUntil(Callable<Boolean> done) throws Exception {
		logo = null;
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
				Activity activity = Robolectric.buildActivity(type, intent).setup().get();
				System.out.println("host: built " + type.getSimpleName());
				if (activity instanceof TVSDKShowActivity) {
					logo = activity;
				}
			}
			if (logo != null && TVSDKView.screen instanceof LogoScreen && ((LogoScreen) TVSDKView.screen).isGuanggao
					&& ((LogoScreen) TVSDKView.screen).imgLogo != null) {
				logo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
				System.out.println("host: pressed OK on the ad");
				logo = null;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	// an MD5 of the test's own, to check the app's signs against
	public static String md5(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}

	// as the game page: calls a method of the jsApk bridge
	public static void callJs(WebView view, String name, Object... args) throws Exception {
		Object jsApk = shadowOf(view).getJavascriptInterface("jsApk");
		for (Method method : jsApk.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				method.invoke(jsApk, args);
			}
		}
	}
}
