/*
 * Loads the SDK's network settings from the app's assets as Properties; on a read failure it
 * prints the error and returns an empty set, so every lookup then gives null.
 */
package com.tordedex.tv.sdk.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Utils {
	// SDK的网络配置：assets/tordedexTvsdk/netconfig.properties
	public static Properties getNetConfigProperties(Context context) {
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open("tordedexTvsdk/netconfig.properties");
			properties.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties;
	}
}
