/*
 * Tests sign-up and password reset against the local server. signUp fills SignupActivity's three
 * fields and presses the button; requestReset opens the reset dialog from the login screen and
 * submits an email. The reset test reads server/mails.txt for the outgoing message to confirm the
 * mail was sent.
 */
package com.solromex.cloudcontact;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.parse.ParseUser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignupTest extends AppTestCase {

	static SignupActivity signUp(String name) {
		SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.editText1)).setText(name);
		((EditText) activity.findViewById(R.id.editText2)).setText(PASSWORD);
		((EditText) activity.findViewById(R.id.editText3)).setText(name + "@example.com");
		activity.findViewById(R.id.button1).performClick();
		return activity;
	}

	@Test
	public void signUpCreatesTheUserAndOpensTheGreetingScreen() {
		// A fresh name lets the first sign-up succeed; the second attempt with the same name must
		// fail.
		String name = freshName("signup");
		SignupActivity activity = signUp(name);
		LoginTest.assertGreets(LoginTest.nextScreen(activity), name);
		assertTrue(activity.isFinishing());
		// The successful sign-up left the user logged in, so the user is logged out before the
		// same name is tried again.
		ParseUser.logOut();

		SignupActivity again = signUp(name);
		waitForCrouton(again, "Account already exists for this username.");
		assertFalse(again.isFinishing());
	}

	/** Opens the reset dialog from the login screen, types the email and presses Ok. */
	static GContactsActivity requestReset(String email) {
		GContactsActivity activity = Robolectric.buildActivity(GContactsActivity.class).setup().get();
		// textView2 on the login screen opens the reset dialog.
		activity.findViewById(R.id.textView2).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(email);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void resetSendsTheMailAndReportsErrors() throws Exception {
		String email = signUpUser("reset").getEmail();
		ParseUser.logOut();
		waitForCrouton(requestReset(email), "Reset instructions sent to your email address!");
		File mails = new File("server/mails.txt");
		// The mail file may not exist yet, so any read error counts as not yet arrived.
		waitFor("the reset mail", () -> {
			try {
				return Files.readString(mails.toPath()).contains("To: " + email);
			} catch (Exception e) {
				return false;
			}
		});

		// An empty email is still sent, and the server's refusal is shown after the app's error
		// prefix.
		waitForCrouton(requestReset(""), "Error occured! you must provide an email");
	}
}
