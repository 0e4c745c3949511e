/*
 * Initializes Parse with its application ID and client key when the app process starts.
 */
package com.solromex.cloudcontact;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseACL;

public class ParseApplication extends Application {

	 @Override
	    public void onCreate() {
	        super.onCreate();
	        
	        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
	        ParseACL defaultACL = new ParseACL();
	        // New objects get this empty ACL, with no public access, plus read and write access
	        // for the current user.
	        ParseACL.setDefaultACL(defaultACL, true);
	        
	        
	    }
	 
	
}
