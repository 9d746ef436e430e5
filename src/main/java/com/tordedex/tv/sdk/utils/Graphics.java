/*
 * Wraps a Canvas and one Paint, so fills and bitmaps are drawn with the current colour and alpha
 * and placed by anchor flags.
 */
package com.tordedex.tv.sdk.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * J2ME-style drawing on a Canvas.
 */
public class Graphics {
	// 锚点
	static final int HCENTER = 1, VCENTER = 2, RIGHT = 8, BOTTOM = 32;
	Canvas canvas;
	Paint paint = new Paint();

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * The colour is forced fully opaque, so any setAlpha call must come after it.
	 */
	public void setColor(int rgb) {
		paint.setColor(0xFF000000 | rgb);
	}

	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	public void fillRect(int x, int y, int w, int h) {
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	/**
	 * An anchor of HCENTER|VCENTER puts a 100x40 image given at (200,100) with its top-left at
	 * (150,80); with no flag the point is the top-left.
	 */
	public void drawImage(Image img, int x, int y, int anchor) {
		if ((anchor & HCENTER) != 0) {
			x -= img.bitmap.getWidth() / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= img.bitmap.getWidth();
		}
		if ((anchor & VCENTER) != 0) {
			y -= img.bitmap.getHeight() / 2;
		} else if ((anchor & BOTTOM) != 0) {
			y -= img.bitmap.getHeight();
		}
		canvas.drawBitmap(img.bitmap, x, y, paint);
	}
}
