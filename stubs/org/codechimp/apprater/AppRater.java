/*
 * Stand-in for the AppRater library (org.codechimp.apprater), which no registry serves:
 * only the two members that the app calls. It counts launches and asks for a rating
 * on the app's store page from the seventh launch or three days after the first.
 */
package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Keeps the launch count and first-launch time in the apprater preferences; Later deletes both so
 * counting starts over, while Rate and No thanks set dontshowagain, after which app_launched
 * returns at once and counts nothing.
 */
public class AppRater {

	private static final int LAUNCHES_UNTIL_PROMPT = 7;
	private static final long DAYS_UNTIL_PROMPT = 3;
	private static final String PREFERENCES = "apprater";

	public static void app_launched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		long now = System.currentTimeMillis();
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		long firstLaunch = prefs.getLong("date_firstlaunch", now);
		prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).commit();

		if (launchCount >= LAUNCHES_UNTIL_PROMPT || now >= firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000) {
			new AlertDialog.Builder(context)
					.setTitle("Rate this app")
					.setMessage("If you enjoy using this app, please take a moment to rate it. Thanks for your support!")
					.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							prefs.edit().putBoolean("dontshowagain", true).commit();
							rateNow(context);
						}
					})
					.setNeutralButton("Later", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							prefs.edit().remove("launch_count").remove("date_firstlaunch").commit();
						}
					})
					.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							prefs.edit().putBoolean("dontshowagain", true).commit();
						}
					})
					.show();
		}
	}

	public static void rateNow(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
	}
}
