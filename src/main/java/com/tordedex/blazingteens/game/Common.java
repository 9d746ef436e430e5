/*
 * Static helpers for the game: an MD5 hex digest through NetHander.md5s, a case-insensitive check
 * of the device manufacturer, a printout of device fields, and a mapping that turns the remote's
 * OK keys into Enter for the web page.
 */
package com.tordedex.blazingteens.game;

import android.os.Build;
import android.view.KeyEvent;

import com.tordedex.tv.sdk.TVSDKClient;
import com.tordedex.tv.sdk.utils.NetHander;

public class Common {
	public static String md5(String str) {
		return NetHander.md5s(str);
	}

	public static boolean isXiaoMi() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static void printDeviceInf() {
		System.out.println("MODEL=" + Build.MODEL + ";MANUFACTURER=" + Build.MANUFACTURER + ";RELEASE=" + Build.VERSION.RELEASE);
	}

	// 遥控器的确定键转成网页认识的回车键
	public static int convertKeyCode4Web(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			return KeyEvent.KEYCODE_ENTER;
		}
		// Any code in the SDK client's key list also counts as OK and becomes Enter.
		int[] keyCodes = TVSDKClient.getKeyCodes();
		for (int i = 0; i < keyCodes.length; i++) {
			if (keyCodes[i] == keyCode) { // 不用的项为-1，不会与按键相同
				return KeyEvent.KEYCODE_ENTER;
			}
		}
		return keyCode;
	}
}
