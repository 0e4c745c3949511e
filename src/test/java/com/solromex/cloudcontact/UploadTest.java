/*
 * Tests uploading the phone's contacts from AppActivity. addToPhone fills Robolectric's contacts
 * provider; the test then presses the upload button with the network off, back on, and after the
 * session is revoked, checking the dialog, progress and Crouton each time. The saved object is
 * read back through Parse to check the name and number arrays, the owner pointer and the ACL, and
 * a second user must not see it.
 */
package com.solromex.cloudcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;

public class UploadTest extends AppTestCase {

	/** Puts one contact with its numbers into the phone, as the phone's own contacts app would. */
	static void addToPhone(String name, String... numbers) {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		// Empty values give a raw contact with no account; the same ContentValues is then
		// extended, so each data row carries this raw contact id.
		long id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, values));
		values.put(Data.RAW_CONTACT_ID, id);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		cr.insert(Data.CONTENT_URI, values);
		for (String number : numbers) {
			// Each pass overwrites the MIMETYPE and NUMBER keys and keeps the raw contact id,
			// adding one phone row per number to the same contact.
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, number);
			cr.insert(Data.CONTENT_URI, values);
		}
	}

	static List<ParseObject> uploadsOf(ParseUser user) throws Exception {
		// The query runs as the user currently logged in, so the ACL limits what it returns.
		return ParseQuery.getQuery("Contacts").whereEqualTo("user", user).find();
	}

	@Test
	public void uploadSavesThePhonesContactsForTheUserAlone() throws Exception {
		ParseUser user = signUpUser("upload");
		addToPhone("Bob", "222", "333");
		addToPhone("Ann", "111");
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();

		// The default network is kept so it can be restored for the second press.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no network the upload button shows the Enable Internet dialog instead of uploading.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.findViewById(R.id.button1).performClick();
		assertEquals("Enable Internet", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		shadowOf(cm).setActiveNetworkInfo(online);
		app.findViewById(R.id.button1).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
		assertEquals("Uploading in Progress..", shadowOf(progress).getMessage().toString());
		// The count is 2 because it counts contacts, Ann and Bob, not their three numbers.
		waitForCrouton(app, "Successfully uploaded 2 contacts to the cloud storage!");
		assertFalse(progress.isShowing());

		List<ParseObject> uploads = uploadsOf(user);
		assertEquals(1, uploads.size());
		ParseObject upload = uploads.get(0);
		JSONObject contacts = upload.getJSONObject("contactsJSON");
		// A name repeats once per number, in name order, so Bob appears twice, in step with 222
		// and 333.
		assertEquals("[\"Ann\",\"Bob\",\"Bob\"]", contacts.getJSONArray("name").toString());
		assertEquals("[\"111\",\"222\",\"333\"]", contacts.getJSONArray("number").toString());
		assertEquals(user.getObjectId(), upload.getParseUser("user").getObjectId());
		assertTrue(upload.getACL().getReadAccess(user));
		// The upload is readable by its owner but not by the public.
		assertFalse(upload.getACL().getPublicReadAccess());

		revokeSession();
		// With the server sessions deleted the save fails, and the progress dialog must still be
		// closed.
		app.findViewById(R.id.button1).performClick();
		waitForCrouton(app, "Error occured! Invalid session token");
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());

		ParseUser.logOut();
		signUpUser("other");
		// Logged in as another user, the query finds nothing, because the ACL hides the first
		// user's upload.
		assertTrue(uploadsOf(user).isEmpty());
	}
}
