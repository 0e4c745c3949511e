package com.solromex.cloudcontact;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseSession;
import com.parse.ParseUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the app in Robolectric against the local Parse Server (server/start.sh). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	static final String PASSWORD = "secret";

	@Before
	public void registerContactsProvider() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	@After
	public void logOutAndClearCroutons() {
		ParseUser.logOut();
		Crouton.cancelAllCroutons();
	}

	/** A fresh user name for this run: the server's database outlives runs. */
	static String freshName(String prefix) {
		return prefix + System.nanoTime();
	}

	/** Makes a user on the server; it stays logged in. */
	static ParseUser signUpUser(String prefix) throws ParseException {
		ParseUser user = new ParseUser();
		String name = freshName(prefix);
		user.setUsername(name);
		user.setPassword(PASSWORD);
		user.setEmail(name + "@example.com");
		user.signUp();
		return user;
	}

	/** Ends the user's sessions on the server, as a password reset does; the app still holds its token. */
	static void revokeSession() throws ParseException {
		for (ParseSession session : ParseQuery.getQuery(ParseSession.class).find()) {
			session.delete();
		}
	}

	/** Runs the main looper until the condition holds, failing after 20 seconds. */
	static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("Timed out waiting for " + what);
	}

	/** Waits until a Crouton with this text shows on the activity, letting earlier ones pass. */
	static void waitForCrouton(final Activity activity, final String text) {
		waitFor("Crouton \"" + text + "\"", () -> {
			if (showsText(activity.getWindow().getDecorView(), text)) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return false;
		});
	}

	static boolean showsText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (showsText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
