/*
 * Signs up a new Parse user from three text fields when the button is pressed, with a progress
 * dialog shown until the server answers. On success the screen closes and AppActivity starts; on
 * failure the screen stays open and shows the server's message in an alert Crouton.
 */
package com.solromex.cloudcontact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/*
 * Creates a Parse user from the user name, password and email typed in,
 * then goes on to AppActivity as a log-in does.
 */
public class SignupActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		// editText1, 2 and 3 hold the user name, password and email in that order; SignupTest
		// fills them by these ids.
		final EditText userField = (EditText) findViewById(R.id.editText1);
		final EditText passField = (EditText) findViewById(R.id.editText2);
		final EditText emailField = (EditText) findViewById(R.id.editText3);
		Button signup_btn = (Button) findViewById(R.id.button1);
		signup_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Each press makes its own dialog, and it is final so the callback can close it.
				final ProgressDialog mDialog = new ProgressDialog(SignupActivity.this);
				mDialog.setMessage("Signup Progress..");
				mDialog.show();

				ParseUser user = new ParseUser();
				// All three values are trimmed, the password included, so surrounding spaces never
				// reach the server.
				user.setUsername(userField.getText().toString().trim());
				user.setPassword(passField.getText().toString().trim());
				user.setEmail(emailField.getText().toString().trim());
				// signUpInBackground returns at once; done runs later on the main thread, with e
				// null on success.
				user.signUpInBackground(new SignUpCallback() {
					public void done(ParseException e) {
						mDialog.cancel();
						if (e == null) {
							// Finishing before starting AppActivity takes this form off the back
							// stack, so Back from AppActivity does not return to it.
							finish();
							Intent appScreen = new Intent(getApplicationContext(), AppActivity.class);
							startActivity(appScreen);
						} else {
							Crouton.makeText(SignupActivity.this, e.getMessage(), Style.ALERT).show();
						}
					}
				});
			}
		});
	}
}
