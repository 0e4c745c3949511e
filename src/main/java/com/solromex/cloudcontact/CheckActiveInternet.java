package com.solromex.cloudcontact;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

/*
 * Tells whether the phone has a connected network; the screens call
 * execute(context, context, context).get() and read the Boolean.
 * It asks no remote host.
 */
public class CheckActiveInternet extends AsyncTask<Context, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Context... params) {
		ConnectivityManager cm = (ConnectivityManager) params[0].getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
