/*
 * Serves as the login screen for a Parse-backed app. onStart blocks on a connectivity check and,
 * when it reports no connection, offers a shortcut to the wireless settings. onCreate sends a user
 * with a cached Parse session straight to AppActivity. Otherwise it builds the login form, which
 * offers sign-up, a password-reset dialog and a login button. A background login sends the user to
 * AppActivity on success and shows a Crouton with the error on failure.
 */
package com.solromex.cloudcontact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.concurrent.ExecutionException;

public class GContactsActivity extends Activity {

	/**
	 * The login listener sets these to the trimmed field text just before calling
	 * logInInBackground, and that call is their only reader.
	 */
	String username;
	String password;

	@Override
	protected void onStart() {
		Boolean netStat=null;
		try {
			// get() blocks the UI thread until the connectivity task finishes, so onStart waits on
			// it; an interrupted or failed task leaves netStat null, which shows no alert.
			netStat = new CheckActiveInternet().execute(GContactsActivity.this,GContactsActivity.this,GContactsActivity.this).get();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		}
		// Comparing with Boolean.FALSE avoids unboxing a null result, so only an explicit false
		// shows the dialog.
		if(Boolean.FALSE.equals(netStat))
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GContactsActivity.this);
			alertDialogBuilder.setTitle("Enable Internet");
			alertDialogBuilder
			.setMessage("You dont have an active internet connection. Please enable one to proceed further.")
			.setNeutralButton ("Go to Settings",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// No result is handled here, but returning from settings makes the activity
					// visible again, so onStart runs the check once more.
					startActivityForResult (new Intent (Settings.ACTION_WIRELESS_SETTINGS),100);
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		}
		super.onStart();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the "tap" counter in this activity's own preferences to 0 each time it is
		// created; commit writes synchronously.
		getPreferences(MODE_PRIVATE).edit().putInt("tap",0).commit();

		ParseUser currentUser = ParseUser.getCurrentUser();
		// A cached Parse session skips the login form entirely; setContentView is never called on
		// this path, so no views exist, and the activity finishes so that Back does not return here.
		if (currentUser != null) {
			Log.e("LOGIN","USER ALREADY LOGGED IN");
			Intent appScreen=new Intent(getApplicationContext(),AppActivity.class);
			startActivity(appScreen);
			finish();
		} else {
			
			setContentView(R.layout.login);
			// This one font is applied to the title, both input fields and both buttons below.
			Typeface font = Typeface.createFromAsset(getAssets(), "RobotoLight.ttf");
			final EditText userField=(EditText)findViewById(R.id.editText1);
			final EditText passField=(EditText)findViewById(R.id.editText2);
			TextView appname=(TextView)findViewById(R.id.textView1);
			TextView forgot_pass=(TextView)findViewById(R.id.textView2);

			forgot_pass.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) 
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(GContactsActivity.this);

					final EditText input = new EditText(GContactsActivity.this); 
					input.setHint("Email address");
					alert.setView(input);


					alert.setTitle("Password Reset");
					alert.setMessage("Please enter your email below to send your password reset instructions!");

					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The email is not validated locally, so any server rejection arrives
							// as e in done and is shown in the alert Crouton.
							String email = input.getText().toString().trim();

							ParseUser.requestPasswordResetInBackground(email,new RequestPasswordResetCallback() {
								public void done(ParseException e) {
									if (e == null) {
										Crouton.makeText(GContactsActivity.this, "Reset instructions sent to your email address!", Style.CONFIRM).show();

									} else {
										Crouton.makeText(GContactsActivity.this, "Error occured! "+e.getMessage(), Style.ALERT).show();
									}

								}
							});

						}
					});

					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Canceled.
							dialog.cancel();
						}
					});

					alert.show();


				}
			});

			appname.setTypeface(font);
			userField.setTypeface(font);
			passField.setTypeface(font);

			Button signup_btn=(Button)findViewById(R.id.button2);
			signup_btn.setTypeface(font);
			View.OnClickListener signupListener=new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent signupScreen=new Intent(getApplicationContext(),SignupActivity.class);
					startActivity(signupScreen);
				}
			};
			signup_btn.setOnClickListener(signupListener);
			Button login_btn=(Button)findViewById(R.id.button1);
			login_btn.setTypeface(font);
			View.OnClickListener loginListener=new View.OnClickListener() {

				public void onClick(View v) {
					username=userField.getText().toString().trim();
					password=passField.getText().toString().trim();
					final ProgressDialog mDialog = new ProgressDialog(GContactsActivity.this);
					mDialog.setMessage("Login Progress..");
					mDialog.show();

					// Clearing happens before the server answers, so the typed values survive only
					// in username and password, and a failed attempt leaves both fields empty to
					// retype.
					userField.setText("");
					passField.setText("");
					ParseUser.logInInBackground(username, password, new LogInCallback() {
						public void done(ParseUser user, ParseException e) {
							// A non-null user means the login succeeded, and the progress dialog
							// is cancelled in both branches before moving on.
							if (user != null) {
								mDialog.cancel();
								// Finishing before starting AppActivity still launches it, and it
								// removes the login screen from the back stack, as the
								// cached-session path does.
								finish();
								Intent appScreen=new Intent(getApplicationContext(),AppActivity.class);
								startActivity(appScreen);
							} else {
								mDialog.cancel();
								// On failure the server's error text from e is shown to the user.
								Crouton.makeText(GContactsActivity.this, e.getMessage(), Style.ALERT).show();
							}
						}
					});


				}
			};
			login_btn.setOnClickListener(loginListener);

		}
		
	}
}
