/*
 * Holds a decoded Bitmap loaded from the app's assets or from any stream; decoding closes the
 * stream, and data that doesn't decode gives an IOException.
 */
package com.tordedex.tv.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Image {
	Bitmap bitmap;

	// path为应用自带文件（assets）的路径，如"/tordedexTvsdk/logo/a.png"
	public static Image createImage(String path) throws IOException {
		// The leading slash is dropped because asset paths are relative.
		return createImage(NetHander.activity.getAssets().open(path.substring(1)));
	}

	static Image createImage(InputStream in) throws IOException {
		Image image = new Image();
		image.bitmap = BitmapFactory.decodeStream(in);
		in.close();
		if (image.bitmap == null) {
			throw new IOException("not an image");
		}
		return image;
	}
}
