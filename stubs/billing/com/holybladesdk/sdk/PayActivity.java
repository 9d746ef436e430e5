/*
 * Stand-in for the billing SDK's logo page (outside code that can't be had): a plain page that
 * records itself while open and tells, once it is up, that its logo has been shown.
 */
package com.holybladesdk.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PayActivity extends Activity {
	public static Activity activity;
	public static volatile boolean isPay;
	public static volatile boolean isShowPayLogoEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		TextView text = new TextView(this);
		text.setText("billing");
		setContentView(text);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShowPayLogoEnd = true;
	}

	@Override
	protected void onDestroy() {
		activity = null;
		super.onDestroy();
	}
}
