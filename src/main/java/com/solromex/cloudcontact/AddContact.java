/*
 * Inserts one contact into the phone's contacts provider. It can run on a background thread
 * through execute(), or through the static insert, which AddAllContacts calls once per entry.
 * insert writes the raw contact first and uses its id to attach the name row and the phone row, so
 * the three inserts must stay in this order.
 */
package com.solromex.cloudcontact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

/*
 * Puts one name with its number into the phone's contacts: a raw contact,
 * its StructuredName row and its Phone row.
 */
public class AddContact extends AsyncTask<Void, Void, Void> {

	Context context;
	String name;
	String number;

	public AddContact(Context context, String name, String number) {
		this.context = context;
		this.name = name;
		this.number = number;
	}

	@Override
	protected Void doInBackground(Void... params) {
		insert(context, name, number);
		return null;
	}

	/**
	 * Runs three blocking provider inserts on the calling thread; both doInBackground here and
	 * AddAllContacts call it from a worker thread.
	 */
	static void insert(Context context, String name, String number) {
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		// Null account type and name make this a local raw contact, not tied to any sync account.
		values.putNull(RawContacts.ACCOUNT_TYPE);
		values.putNull(RawContacts.ACCOUNT_NAME);
		Uri rawContact = cr.insert(RawContacts.CONTENT_URI, values);
		// The id parsed from the returned URI is what links both data rows below to this raw
		// contact.
		long rawContactId = ContentUris.parseId(rawContact);

		// clear() lets the same ContentValues be reused without the account keys going along with
		// the data rows.
		values.clear();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		cr.insert(Data.CONTENT_URI, values);

		values.clear();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, number);
		values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		cr.insert(Data.CONTENT_URI, values);
	}
}
