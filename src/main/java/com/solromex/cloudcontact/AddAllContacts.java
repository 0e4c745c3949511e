package com.solromex.cloudcontact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/*
 * Puts every name with its own number into the phone's contacts, with a
 * progress dialog while it works and a Crouton with the count when done.
 */
public class AddAllContacts extends AsyncTask<Void, Void, Integer> {

	Context context;
	String[] names;
	String[] numbers;
	ProgressDialog mDialog;

	public AddAllContacts(Context context, String[] names, String[] numbers) {
		this.context = context;
		this.names = names;
		this.numbers = numbers;
	}

	@Override
	protected void onPreExecute() {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Adding Contacts..");
		mDialog.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		for (int i = 0; i < names.length; i++) {
			AddContact.insert(context, names[i], numbers[i]);
		}
		return names.length;
	}

	@Override
	protected void onPostExecute(Integer count) {
		mDialog.cancel();
		Crouton.makeText((Activity) context, "Successfully added " + count + " contacts to your phone!", Style.INFO).show();
	}
}
