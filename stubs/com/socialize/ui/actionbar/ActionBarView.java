/*
 * Stand-in for the Socialize SDK's action bar view (a social sharing and sign-in service,
 * not served and not rebuilt): a plain bar that shows its name, so that layout social inflates.
 */
package com.socialize.ui.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ActionBarView extends TextView {

	public ActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Socialize");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
		setTextColor(Color.WHITE);
	}
}
