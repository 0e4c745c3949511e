package com.solromex.cloudcontact;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

/*
 * The hint shown over the download screen on the first visits: a contact
 * is added by tapping it. A tap anywhere closes it.
 */
public class TapActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tap);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			finish();
		}
		return true;
	}
}
