/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), a device's
 * part that Robolectric lacks. Tests and the README's start register it with Robolectric.
 * It keeps raw contacts and their StructuredName and Phone rows in SQLite and answers
 * the Contacts and Phone queries from them.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The helper gets no file name, so the database lives in memory and starts empty for each provider
 * instance; the contacts and phones views take display_name from a raw contact's StructuredName
 * row. Unlike the Android contacts provider, getType returns null and update and delete throw
 * UnsupportedOperationException.
 */
public class ContactsProvider extends ContentProvider {

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private static final String[] TABLES = {"raw_contacts", "data", "contacts", "phones"};

	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", 0);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", 1);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", 2);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", 3);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
				String name = "(SELECT data1 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '"
						+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "')";
				db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, " + name + " AS display_name FROM raw_contacts r");
				db.execSQL("CREATE VIEW phones AS SELECT p._id AS _id, r._id AS contact_id, p.data1 AS data1, p.data2 AS data2, "
						+ name + " AS display_name FROM data p JOIN raw_contacts r ON r._id = p.raw_contact_id WHERE p.mimetype = '"
						+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insertOrThrow(table(uri), "_id", values));
	}

	private static String table(Uri uri) {
		int match = MATCHER.match(uri);
		if (match < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return TABLES[match];
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
