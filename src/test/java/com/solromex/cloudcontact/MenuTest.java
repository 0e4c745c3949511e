/*
 * Checks AppActivity's options menu and its rating prompt, which depends on the launch count.
 * choose fills a fake menu through the activity's own onCreateOptionsMenu, selects the item with a
 * given title and returns the intent the selection started, so tests address items by text, not by
 * id. Logout, the store page, the Socialize screen and the seventh-launch dialog are each checked
 * by the intent or view they produce.
 */
package com.solromex.cloudcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;

import com.parse.ParseUser;
import com.socialize.ui.actionbar.ActionBarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends AppTestCase {

	/** Chooses the item with this title from AppActivity's options menu; returns the next screen. */
	static Intent choose(AppActivity app, String title) {
		RoboMenu menu = new RoboMenu(app);
		// RoboMenu records the items onCreateOptionsMenu adds, with no real action bar behind it.
		app.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// If no title matches, nothing is selected and the returned intent is null.
			if (item.getTitle().toString().equals(title)) {
				app.onOptionsItemSelected(item);
			}
		}
		return shadowOf(app).getNextStartedActivity();
	}

	static void assertOpensTheStorePage(Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The store link is the market scheme with the app's package name.
		assertEquals("market://details?id=com.solromex.cloudcontact", intent.getDataString());
	}

	@Test
	public void logoutReturnsToTheLoginForm() throws Exception {
		signUpUser("logout");
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		Intent next = choose(app, "Logout");
		assertNull(ParseUser.getCurrentUser());
		assertTrue(app.isFinishing());
		assertEquals(GContactsActivity.class.getName(), next.getComponent().getClassName());
		// Building the login screen from the intent shows the form, because the logout cleared the
		// session.
		assertNotNull(Robolectric.buildActivity(GContactsActivity.class, next).setup().get().findViewById(R.id.editText1));
	}

	@Test
	public void rateThisAppOpensTheStorePage() {
		assertOpensTheStorePage(choose(Robolectric.buildActivity(AppActivity.class).setup().get(), "Rate this app?"));
	}

	@Test
	public void socializeShowsItsActionBar() {
		Intent next = choose(Robolectric.buildActivity(AppActivity.class).setup().get(), "Socialize!");
		assertEquals(SocializeActivity.class.getName(), next.getComponent().getClassName());
		SocializeActivity social = Robolectric.buildActivity(SocializeActivity.class, next).setup().get();
		// The view must be the Socialize ActionBarView and actually visible.
		assertTrue(social.findViewById(R.id.socializeActionBar) instanceof ActionBarView);
		assertTrue(social.findViewById(R.id.socializeActionBar).isShown());
	}

	@Test
	public void theSeventhLaunchAsksForARating() {
		// The first launch shows no dialog; launches two to seven use fresh activities, and by the
		// seventh the dialog is showing, so the count has to persist across activities.
		Robolectric.buildActivity(AppActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		AppActivity app = null;
		for (int launch = 2; launch <= 7; launch++) {
			app = Robolectric.buildActivity(AppActivity.class).setup().get();
		}
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's handler runs on the next looper pass and starts the store intent
		// from the seventh activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertOpensTheStorePage(shadowOf(app).getNextStartedActivity());
	}
}
