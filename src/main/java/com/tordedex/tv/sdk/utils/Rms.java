package com.tordedex.tv.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's small persistent store: string records by key and index.
 */
public class Rms {
	SharedPreferences preferences;

	public Rms(Context context) {
		preferences = context.getSharedPreferences("tvsdk", Context.MODE_PRIVATE);
	}

	public String getString(String key, int index) {
		return preferences.getString(key + "_" + index, "");
	}

	public void put(String key, String value, int index) {
		preferences.edit().putString(key + "_" + index, value).commit();
	}
}
