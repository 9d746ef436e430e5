/*
 * A VideoView that adds nothing beyond the plain context constructor.
 */
package com.tordedex.blazingteens.game;

import android.content.Context;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
	public MyVideoView(Context context) {
		super(context);
	}
}
