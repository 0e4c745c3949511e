/*
 * Exercises the download screen against the local server. Uploads are saved directly through
 * Parse, then DownloadContactActivity is built and its list, filter, number choice and add-all
 * actions are driven and checked against the phone's contacts provider. signUpUserWithUploads
 * builds one fixed data set that several tests share. The remaining tests cover the first-visit
 * hint, empty and nameless uploads, the error path after a revoked session, and the message
 * AppActivity shows when there is nothing to download.
 */
package com.solromex.cloudcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.parse.ParseACL;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;

public class DownloadTest extends AppTestCase {

	/** Saves one upload as AppActivity does: names and numbers accumulated in pairs. */
	static void upload(ParseUser user, String... namesAndNumbers) throws Exception {
		JSONObject contacts = new JSONObject();
		// Arguments must come as name, number pairs; accumulate stores a key's first value as is
		// and turns it into a JSON array from the second value on, so names and numbers line up by
		// index.
		for (int i = 0; i < namesAndNumbers.length; i += 2) {
			contacts.accumulate("name", namesAndNumbers[i]);
			contacts.accumulate("number", namesAndNumbers[i + 1]);
		}
		ParseObject object = new ParseObject("Contacts");
		object.put("contactsJSON", contacts);
		object.put("user", user);
		// The ACL gives read and write access to this user alone, the same rule UploadTest checks
		// for the app's own uploads.
		object.setACL(new ParseACL(user));
		object.save();
	}

	/** A user with three uploads, the second of a single contact, and two names with two numbers each. */
	static void signUpUserWithUploads() throws Exception {
		ParseUser user = signUpUser("download");
		// Across the three uploads Ann has 111 twice and 100 once, Bob has 222 and 333, and Cat
		// has 444: three names in the list, and five distinct name and number pairs.
		upload(user, "Ann", "111", "Bob", "222", "Bob", "333");
		upload(user, "Cat", "444");
		upload(user, "Ann", "111", "Ann", "100");
	}

	/** Opens the download screen and waits until it lists the names. */
	static DownloadContactActivity openList() {
		DownloadContactActivity activity = Robolectric.buildActivity(DownloadContactActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listView1);
		// The test treats a non-null adapter as the sign that the query has finished and the list
		// is filled.
		waitFor("the list", () -> list.getAdapter() != null);
		return activity;
	}

	static List<String> listed(DownloadContactActivity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.listView1)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item's toString is taken as the name shown in that row.
			names.add(adapter.getItem(i).toString());
		}
		return names;
	}

	/** The phone's contacts as "name number", in name order. */
	static List<String> phoneContacts() {
		// Phone rows carry their contact's display name; sorting on name and then number fixes the
		// order, so whole lists can be compared with equals.
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI,
				new String[] {Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME + " ASC, " + Phone.NUMBER + " ASC");
		List<String> contacts = new ArrayList<String>();
		while (cursor.moveToNext()) {
			contacts.add(cursor.getString(0) + " " + cursor.getString(1));
		}
		cursor.close();
		return contacts;
	}

	@Test
	public void downloadListsMergedNamesFiltersThemAndHintsOnTheFirstVisits() throws Exception {
		signUpUserWithUploads();
		DownloadContactActivity activity = openList();
		// Ann appears in two uploads and Bob twice in one, yet each name is listed once, in
		// alphabetical order.
		assertEquals(Arrays.asList("Ann", "Bob", "Cat"), listed(activity));
		((EditText) activity.findViewById(R.id.editText1)).setText("b");
		// Lower-case b still keeps Bob; waitFor is used because the filter may not apply at once.
		waitFor("the filter", () -> listed(activity).equals(Arrays.asList("Bob")));

		// Opening the screen for the first time starts TapActivity as a hint.
		Intent hint = shadowOf(activity).getNextStartedActivity();
		assertEquals(TapActivity.class.getName(), hint.getComponent().getClassName());
		TapActivity tap = Robolectric.buildActivity(TapActivity.class, hint).setup().get();
		long now = SystemClock.uptimeMillis();
		// A DOWN and then an UP event are sent because TapActivity finishes only on ACTION_UP.
		tap.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		tap.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(tap.isFinishing());

		// The second open still shows the hint and the third does not, so the hint appears on the
		// first two visits only.
		assertEquals(TapActivity.class.getName(), shadowOf(openList()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(openList()).getNextStartedActivity());
	}

	@Test
	public void contactsWithoutANameAreLeftOut() throws Exception {
		// Entries with an empty name are left out of the list, even though their numbers are
		// stored.
		upload(signUpUser("unnamed"), "", "555", "", "666", "Ann", "111");
		assertEquals(Arrays.asList("Ann"), listed(openList()));
	}

	@Test
	public void anEmptyUploadListsNothing() throws Exception {
		// With no arguments the upload is an empty JSONObject, with neither a name nor a number
		// key.
		upload(signUpUser("empty"));
		assertTrue(listed(openList()).isEmpty());
	}

	@Test
	public void aFailedQueryClosesTheProgressAndSaysWhy() throws Exception {
		signUpUser("revoked");
		// With its sessions deleted on the server, the app's cached token is rejected, so the
		// download query fails.
		revokeSession();
		DownloadContactActivity activity = Robolectric.buildActivity(DownloadContactActivity.class).setup().get();
		// The expected text is the app's prefix followed by the server's own error message.
		waitForCrouton(activity, "Error occured! Invalid session token");
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tappingANameAddsTheChosenNumberToThePhone() throws Exception {
		signUpUserWithUploads();
		DownloadContactActivity activity = openList();
		((ListView) activity.findViewById(R.id.listView1)).performItemClick(null, 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Bob's numbers are offered as the dialog's choices, in upload order.
		assertEquals(Arrays.asList("222", "333"), Arrays.asList(shadowOf(dialog).getItems()));
		dialog.getListView().performItemClick(null, 1, 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the button's click handler run and start the insert.
		shadowOf(Looper.getMainLooper()).idle();
		waitForCrouton(activity, "Name : Bob Number : 333");
		// Only the chosen 333 reaches the phone; 222 is not added.
		waitFor("the new contact", () -> phoneContacts().equals(Arrays.asList("Bob 333")));
	}

	@Test
	public void addAllPutsEachNameWithItsOwnNumbersIntoThePhone() throws Exception {
		signUpUserWithUploads();
		DownloadContactActivity activity = openList();
		activity.findViewById(R.id.button1).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Five counts the distinct pairs Ann 100, Ann 111, Bob 222, Bob 333 and Cat 444; Ann 111,
		// which occurs in the first and third uploads, is added once.
		waitForCrouton(activity, "Successfully added 5 contacts to your phone!");
		assertEquals(Arrays.asList("Ann 100", "Ann 111", "Bob 222", "Bob 333", "Cat 444"), phoneContacts());
	}

	@Test
	public void withoutUploadsTheCallerShowsNoPreviousUploads() throws Exception {
		signUpUser("none");
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		// button2 on AppActivity starts the download screen; the test captures that intent and
		// builds the screen from it.
		app.findViewById(R.id.button2).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		DownloadContactActivity download = Robolectric.buildActivity(DownloadContactActivity.class, intent).setup().get();
		// With no uploads the download screen closes itself; receiveResult then hands its result
		// code and intent back to AppActivity, which shows the message.
		waitFor("the screen to close", download::isFinishing);
		shadowOf(app).receiveResult(intent, shadowOf(download).getResultCode(), shadowOf(download).getResultIntent());
		waitForCrouton(app, "No previous uploads!");
	}
}
