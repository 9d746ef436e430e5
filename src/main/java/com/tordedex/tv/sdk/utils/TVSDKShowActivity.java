package com.tordedex.tv.sdk.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Shows the SDK's logo screens full screen; the view finishes it when they end.
 */
public class TVSDKShowActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TVSDKView view = new TVSDKView(this);
		setContentView(view);
		view.requestFocus();
	}
}
