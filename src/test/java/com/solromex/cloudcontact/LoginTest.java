/*
 * Drives the login form on GContactsActivity against the local server. logIn fills the two fields
 * and presses the button, nextScreen waits for the activity the form starts, and assertGreets
 * builds AppActivity from that intent and checks its greeting; SignupTest reuses the last two.
 * Each test signs up a user first and then logs out, so the form decides the outcome and not a
 * cached session.
 */
package com.solromex.cloudcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestCase {

	/** Types into the login form of a fresh login screen and presses Log in. */
	static GContactsActivity logIn(String name, String password) {
		GContactsActivity activity = Robolectric.buildActivity(GContactsActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.editText1)).setText(name);
		((EditText) activity.findViewById(R.id.editText2)).setText(password);
		activity.findViewById(R.id.button1).performClick();
		return activity;
	}

	/** Waits for the activity to start the next screen, and returns its intent. */
	static Intent nextScreen(Activity activity) {
		// The reply to the login arrives asynchronously, hence the wait; peek leaves the intent in
		// place so that the get below can return it.
		waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Builds AppActivity from the intent and checks that it greets the user. */
	static AppActivity assertGreets(Intent intent, String name) {
		assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
		AppActivity app = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
		String greeting = ((TextView) app.findViewById(R.id.textView2)).getText().toString();
		// The greeting itself is passed as the failure message, so a mismatch shows what was
		// actually displayed.
		assertTrue(greeting, greeting.startsWith("Hello " + name + ","));
		assertTrue(greeting, greeting.contains(app.getString(R.string.hello)));
		return app;
	}

	@Test
	public void logInOpensTheGreetingScreen() throws Exception {
		String name = signUpUser("login").getUsername();
		// Logging out drops the session that signUpUser left, so the login really goes through the
		// server.
		ParseUser.logOut();
		GContactsActivity activity = logIn(name, PASSWORD);
		Intent next = nextScreen(activity);
		assertTrue(activity.isFinishing());
		assertGreets(next, name);
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndEmptiesTheForm() throws Exception {
		String name = signUpUser("wrong").getUsername();
		ParseUser.logOut();
		GContactsActivity activity = logIn(name, "not" + PASSWORD);
		waitForCrouton(activity, "Invalid username/password.");
		// After a failed login both fields are expected to be empty, the screen stays open, no
		// user is logged in and no next screen is started.
		assertEquals("", ((EditText) activity.findViewById(R.id.editText1)).getText().toString());
		assertEquals("", ((EditText) activity.findViewById(R.id.editText2)).getText().toString());
		assertFalse(activity.isFinishing());
		assertNull(ParseUser.getCurrentUser());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
