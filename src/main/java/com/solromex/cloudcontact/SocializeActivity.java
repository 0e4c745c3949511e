package com.solromex.cloudcontact;

import android.app.Activity;
import android.os.Bundle;

/*
 * The screen with the Socialize action bar (view socializeActionBar of layout social).
 */
public class SocializeActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social);
	}
}
