/*
 * Uploads the phone's contacts to a Parse "Contacts" object owned by the logged-in user and opens
 * a screen that downloads them back. Both buttons first run a blocking connectivity check; if
 * there is no network they offer the wireless settings instead. The upload button sets a progress
 * dialog and the content resolver on the activity, then starts RetrieveContacts on a new thread,
 * which reads those fields, builds parallel name and number arrays and saves them in the
 * background. The download button starts DownloadContactActivity for a result, and
 * onActivityResult shows an alert when that screen reports that nothing was uploaded.
 */
package com.solromex.cloudcontact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.concurrent.ExecutionException;

import org.codechimp.apprater.AppRater;
import org.json.JSONObject;

/*
 * This activity handles the main functionality of the
 * programme known as Cloud Contacts.
 * It sends the user's contacts to a remote server and
 * also downloads certain contacts from the server.
 */
public class AppActivity extends Activity {


	/**
	 * Taken once, when the activity instance is built; RetrieveContacts uses it both as the "user"
	 * pointer and as the only principal in the saved object's ACL.
	 */
	final ParseUser user = ParseUser.getCurrentUser();
	/**
	 * Shared between the upload click handler and the worker thread: the handler creates and shows
	 * it, and the save callback cancels it.
	 */
	ProgressDialog mDialog;
	/**
	 * Written by the worker thread and read later in the save callback to build the success
	 * message.
	 */
	String count;
	/**
	 * Assigned on the UI thread just before the worker starts; RetrieveContacts reads it for the
	 * contacts count query.
	 */
	ContentResolver cr;

	/*
	 * This method captures the results sent by the DownloadContactActivity.
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only a RESULT_OK reply with data is examined, so the settings screen (request 100) and a
		// plain back press from the download screen are ignored.
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && data != null){
			// DownloadContactActivity sends exactly this string when the user has no saved
			// Contacts objects.
			if(data.getExtras().getString("myStringData").equalsIgnoreCase("Some Result")){
				Crouton.makeText(this, "No previous uploads!", Style.ALERT).show();
			}
		}
	}

	/**
	 * Builds the greeting and wires the upload and download buttons; each button repeats the same
	 * connectivity check before acting.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		AppRater.app_launched(this);
		setContentView(R.layout.app);

		TextView usernametv = (TextView) findViewById(R.id.textView2);

		Crouton.makeText(this, "Successful Login!", Style.CONFIRM).show();

		ParseUser currentUser = ParseUser.getCurrentUser();

		if (currentUser != null) {
			String username = currentUser.getUsername();
			// Prepends a green italic greeting to the text the layout already holds, which is kept
			// in blue on the following line.
			usernametv.setText(Html.fromHtml("<i><font color=\"#47a842\">"+"Hello "+username+", <br></br></font></i>"+"<font color=\"#009dd7\">\n"+usernametv.getText()+"</font>"));
			Log.e("Username",username);

		}

		Button upload_btn = (Button)findViewById(R.id.button1); 
		View.OnClickListener uploadListener = new View.OnClickListener() {

			public void onClick(View v) {
				Boolean netStat = null;
				try {
					// get() blocks the UI thread until the connectivity task returns; the activity
					// is passed three times as that task's parameters.
					netStat = new CheckActiveInternet().execute(AppActivity.this, AppActivity.this, AppActivity.this).get();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} catch (ExecutionException e1) {
					e1.printStackTrace();
				}

				if(Boolean.FALSE.equals(netStat)){

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AppActivity.this);

					// set title
					alertDialogBuilder.setTitle("Enable Internet");

					// set dialog message
					alertDialogBuilder
					.setMessage("You dont have an active internet connection. Please enable one to proceed further.")
					.setNeutralButton("Go to Settings",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// Opens the system wireless settings; request code 100 has no handling
							// of its own in onActivityResult.
							startActivityForResult( new Intent( Settings.ACTION_WIRELESS_SETTINGS),100);

						}
					});


					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();

				}
				else{

					// The dialog and resolver must be set before the thread starts, because
					// RetrieveContacts reads both fields.
					mDialog = new ProgressDialog(AppActivity.this);
					mDialog.setMessage("Uploading in Progress..");
					mDialog.show();
					cr = getContentResolver();
					// Process to get Phone Numbers		

					Thread retrieve = new Thread(new RetrieveContacts());
					// The contact query and JSON building run off the UI thread; the Parse save
					// then continues asynchronously from inside that thread.
					retrieve.start();

				}

			}

		};

		upload_btn.setOnClickListener(uploadListener);


		Button download_btn = (Button)findViewById(R.id.button2); 
		View.OnClickListener downloadListener = new View.OnClickListener() {

			public void onClick(View v) {
				Boolean netStat = null;
				try {
					netStat = new CheckActiveInternet().execute(AppActivity.this, AppActivity.this, AppActivity.this).get();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} catch (ExecutionException e1) {
					e1.printStackTrace();
				}
				if(Boolean.FALSE.equals(netStat)){

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AppActivity.this);

					// set title
					alertDialogBuilder.setTitle("Enable Internet");

					// set dialog message
					alertDialogBuilder
					.setMessage("You dont have an active internet connection. Please enable one to proceed further.")
					.setNeutralButton("Go to Settings",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							startActivityForResult( new Intent( Settings.ACTION_WIRELESS_SETTINGS),100);
						}
					});


					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();

				}
				else{
					Intent downloadScreen = new Intent(getApplicationContext(), DownloadContactActivity.class);
					// Request code 1 returns through onActivityResult, where the no-uploads reply
					// is reported.
					startActivityForResult(downloadScreen,1);
				}

			}
		};

		download_btn.setOnClickListener(downloadListener);

	}

	/*
	 * creating the options Menu (similar to the tool bar)
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The items have no ids, so onOptionsItemSelected matches them by title; these strings
		// must stay identical there.
		menu.add("Socialize!");
		menu.add("Rate this app?");
		menu.add("Logout");
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * Handling the onclick events from the options menu
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Because the else branch belongs only to the rating test, the Socialize and Logout
		// choices also fall through to super.
		boolean result=true;
		if(item.getTitle().toString().equalsIgnoreCase("Socialize!")){
			Intent socializeScreen = new Intent(getApplicationContext(), SocializeActivity.class);
			startActivity(socializeScreen);
		}
		if(item.getTitle().toString().equalsIgnoreCase("Logout")){

			ParseUser.logOut();
			// The activity is finished before the login screen starts, so back does not return to
			// this logged-out screen.
			finish();
			Intent loginScreen = new Intent(getApplicationContext(), GContactsActivity.class);
			startActivity(loginScreen);

		}
		if(item.getTitle().toString().equalsIgnoreCase("Rate this app?")){
			AppRater.rateNow(this);	//If user wants to prematurely rate the App! 
			result = true;
		}
		else{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/*
	 * Method that retrieves the user's contacts and uploads it onto 
	 * a remote server. 
	 */

	class RetrieveContacts implements Runnable{

		/**
		 * Reads every phone row, pairs names with numbers in one JSON object and saves it with an
		 * owner-only ACL.
		 */
		public void run(){
			JSONObject contactsJSONobject = new JSONObject();
			if(user==null){
				Log.e("ERROR","User null");
			}


			// This cursor is used only for its row count, which counts contacts, not phone rows; a
			// contact with two numbers adds two pairs but counts once.
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,null, null, null, null); 
			ParseObject contacts = new ParseObject("Contacts");
			Log.d("START", "Getting all Contacts");

			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,ContactsContract.Contacts._ID};
			// Rows are sorted by display name, so the uploaded arrays arrive in name order.
			Cursor people = getContentResolver().query(uri, projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

			count = String.valueOf(cur.getCount());
			cur.close();
			Log.d("INFO ","Total number of contacts : "+ count);  


			people.moveToFirst();
			while (!people.isAfterLast()) {
				String contactNumber = people.getString(people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				String contactName = people.getString(people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				try {
					// accumulate stores a single value first and turns the key into an array on
					// the second call, so the two keys stay index-aligned: Ann 111, Bob 222 gives
					// name ["Ann","Bob"] and number ["111","222"].
					contactsJSONobject.accumulate("name",contactName);
					contactsJSONobject.accumulate("number",contactNumber);
				} catch (Exception e) {
					Log.e("ERROR", "Exception in JSON");
				}
				Log.d("INFO", "Added : Name : " + contactName + " ,Num : "  +contactNumber);
				people.moveToNext();
			}
			people.close();
			Log.d("END", "Got all Contacts");

			contacts.put("contactsJSON",contactsJSONobject);
			contacts.put("user",user);
			// Only this user gets read and write access to the saved object.
			contacts.setACL(new ParseACL(user));


			SaveCallback sCallback = new SaveCallback(){

				public void done(ParseException e){
					// Runs after the background save completes and closes the dialog created by
					// the upload click.
					mDialog.cancel();
					if (e == null) {
						Crouton.makeText(AppActivity.this,"Successfully uploaded "+ count +" contacts to the cloud storage!", Style.INFO).show();
					} else {
						Crouton.makeText(AppActivity.this, "Error occured! "+e.getMessage(), Style.ALERT).show();
					}
				}
			};
			contacts.saveInBackground(sCallback);
		}
	}
}
