/*
 * Checks what happens when the app starts from its launcher entry. It covers the Parse application
 * class, the login title in a bundled font, a dialog offering the wireless settings when there is
 * no network, and a cached session that skips the form. launch reads the launcher activity from
 * the manifest instead of naming it, so the tests also pin which activity that is.
 */
package com.solromex.cloudcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class LaunchTest extends AppTestCase {

	/** Starts the launcher activity that the manifest names, as the phone's launcher does. */
	static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// forName and asSubclass turn the component name into an Activity class that Robolectric
		// can build, and fail if the launcher is not an Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	@Test
	public void launchShowsTheLoginFormInTheFont() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ParseApplication);
		Activity activity = launch();
		assertTrue(activity instanceof GContactsActivity);
		TextView appName = activity.findViewById(R.id.textView1);
		assertEquals("Cloud Contacts", appName.getText().toString());
		assertEquals(Typeface.createFromAsset(activity.getAssets(), "RobotoLight.ttf"), appName.getTypeface());
		// No dialog here means the network check passed on Robolectric's default connected
		// network.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void launchWithoutNetworkOffersTheWirelessSettings() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A null active network makes CheckActiveInternet report false.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity activity = launch();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enable Internet", shadowOf(dialog).getTitle().toString());
		// The neutral button is the one that leads to the wireless settings.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void anInterruptedNetworkCheckStillShowsTheForm() throws Exception {
		// Every AsyncTask run interrupts the calling thread instead of executing, so the blocking
		// get() on the network check is interrupted; the form must still appear and no dialog may
		// show.
		ShadowPausedAsyncTask.overrideExecutor(check -> Thread.currentThread().interrupt());
		Activity activity = launch();
		assertNotNull(activity.findViewById(R.id.editText1));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cachedSessionSkipsTheForm() throws Exception {
		// signUpUser leaves the user logged in, so launch finds a current session.
		signUpUser("cached");
		Activity activity = launch();
		assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// editText1 is absent, so the login form was never shown before the hand-off.
		assertNull(activity.findViewById(R.id.editText1));
		assertTrue(activity.isFinishing());
	}
}
