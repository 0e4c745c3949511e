/*
 * Fetches all of the current user's Contacts objects from Parse, merges their name and number
 * arrays, and shows the merged list with a text filter. The result goes through several stages:
 * rows keyed by number to drop duplicate numbers, sorting by name, merging adjacent equal names
 * into one row with up to two numbers, and removing rows left empty. Tapping a name opens a
 * chooser of its numbers and adds the chosen one through AddContact, while the button adds
 * everything through AddAllContacts. If the user has no uploads, the activity returns a "Some
 * Result" marker to its caller and finishes. A stored visit counter opens TapActivity during the
 * user's first two visits.
 */
package com.solromex.cloudcontact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * This class downloads the contact list
 * uploaded by the user.
 */
public class DownloadContactActivity extends Activity implements AdapterView.OnItemClickListener{

	/**
	 * A copy of the displayed names, used to map a filtered adapter position back to an index into
	 * nameArray and myArray.
	 */
	List<String> nameList;
	ArrayAdapter<String> adapter;
	/**
	 * Holds the numbers offered for the tapped contact; the chooser reads it by index.
	 */
	String[] MobileNumber = null;
	String selectedNumber;
	/**
	 * At first index-aligned with numberArray after sorting; later replaced by the names of the
	 * merged rows.
	 */
	String[] nameArray;
	String[] numberArray;
	/**
	 * The sorted names before merging, index-aligned with numberArray; Add all pairs the two.
	 */
	String[] allNameArray;
	/**
	 * Merged rows: [name, first number, optional second number], with the last two columns never
	 * written.
	 */
	String[][] myArray;
	List<String[]> l;
	int tapCount;
	

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactdownload);
		// The counter starts at 1 when no preference exists and is stored after each increment, so
		// the first visit stores 2, the next stores 3, and TapActivity only opens while it is
		// below 4.
		tapCount = getPreferences(MODE_PRIVATE).getInt("tap", 1);
		tapCount++;
		getPreferences(MODE_PRIVATE).edit().putInt("tap", tapCount).commit();
		
		ListView listView = (ListView) findViewById(R.id.listView1);
		final EditText search_text = (EditText) findViewById(R.id.editText1); 
		listView.setOnItemClickListener(this);
		Button addAllContacts = (Button) findViewById(R.id.button1);
		View.OnClickListener addListener = new View.OnClickListener() {

			public void onClick(View v) {
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						DownloadContactActivity.this);
				// set title
				alertDialogBuilder.setTitle("Info");

				// set dialog message
				alertDialogBuilder
				.setMessage("You can add a single contact by tapping on the contact!")
				.setPositiveButton("Add All contacts!",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// Passes the arrays as they stand when the button is pressed; they stay
						// null until the download callback has filled them.
						AddAllContacts contact = new AddAllContacts(DownloadContactActivity.this, allNameArray, numberArray);
						contact.execute();

					}
				})
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});


				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			}
		};

		addAllContacts.setOnClickListener(addListener);
		final ProgressDialog mDialog = new ProgressDialog(this);
		mDialog.setMessage("Downloading Contacts..");

		// The dialog cannot be dismissed by the user; only the query callbacks cancel it.
		mDialog.setCancelable(false);
		mDialog.show();

		ParseUser user = ParseUser.getCurrentUser();
		ParseQuery query = new ParseQuery("Contacts");
		query.whereEqualTo("user", user);
		// The count is only logged, and the find query runs only when counting succeeds.
		query.countInBackground(new CountCallback() {
			public void done(final int count, ParseException e) {
				if (e == null) {
					Log.e("COUNT", "This is count :  "+ count);
					// The objects come back oldest first, and the loop below walks them newest
					// first.
					query.orderByAscending("createdAt");
					query.findInBackground(new FindCallback<ParseObject>() {
						public void done(List<ParseObject> contactList, ParseException e) {
							if (e == null) {
								mDialog.cancel();
								if(contactList.size()>0){
								if(tapCount<4){
								Intent tapScreen = new Intent(getApplicationContext(), TapActivity.class);
								startActivity(tapScreen);
								}
								Log.d("contacts", "Retrieved " + contactList.size() + " contacts");
								JSONObject fullContactObject = new JSONObject();

								for (int i = contactList.size() - 1; i >= 0; i--) {
									Log.e("IN FOR LOOP", "i="+i);
									ParseObject contact = contactList.get(i);
									JSONObject contactObject = contact.getJSONObject("contactsJSON");
									JSONArray name  = new JSONArray();
									JSONArray number = new JSONArray(); 
									try{
										// If either key is missing, the empty arrays created above
										// stay in place and this object adds nothing.
										name = jsonArray(contactObject, "name");
										number = jsonArray(contactObject, "number");
									}catch(Exception ex){
										Log.e("EXCEPTION", "In retrieving JSONArray : "+ex.getMessage());
									}
									for(int j = 0;j<name.length();j++){
										try {
											fullContactObject.accumulate("name",name.getString(j));
											fullContactObject.accumulate("number",number.getString(j));
										} catch (Exception e3) {
											Log.e("EXCEPTION", "In retrving name/number from JSONrray");
										}
									}

								}
								JSONArray name  = new JSONArray();
								JSONArray number = new JSONArray(); 
								try{
									name = jsonArray(fullContactObject, "name");
									number = jsonArray(fullContactObject, "number");
								}catch(Exception ex){
									Log.e("EXCEPTION", "In retrieving JSONArray : "+ex.getMessage());
								}
								// Flattens every pair into [name, number] rows, in the order
								// accumulated above.
								String[][] allArray = new String [number.length()][2];
								for(int i = 0;i<name.length();i++){
									try {
										allArray[i][0] = name.getString(i);
										allArray[i][1] = number.getString(i);
									} catch (Exception e2) {
										Log.e("EXCEPTION", "In retrving name/number from JSONrray");
									}


								}

								String[][] uniqueArray;
								mDialog.setMessage("Removing Duplicates..");
								Map<String,String> map = new HashMap<String,String>();
								// Keyed by number, so a repeated number keeps only the name from
								// its last row; the inner loop repeats the same put. HashMap order
								// is arbitrary, which is why the rows are sorted next.
								for (String[] anArray : allArray) {
									for (String aString : anArray) {
										map.put(anArray[1], anArray[0]);
									}
								}
								//now populate the uniqueArray
								uniqueArray = new String[map.size()][2];
								Iterator<Map.Entry<String,String>> entriesIterator = map.entrySet().iterator();

								int i=0;
								while(entriesIterator.hasNext()){

									Map.Entry<String,String> mapping = entriesIterator.next();

									uniqueArray[i][0] = mapping.getValue();
									uniqueArray[i][1] = mapping.getKey();

									i++;
								}
								mDialog.setMessage("Sorting Contacts..");
								// Negating the reversed comparison gives a case-sensitive
								// ascending order by name.
								Arrays.sort(uniqueArray, new Comparator<String[]>() {

									public int compare(String[] o1, String[] o2) {
										return -o2[0].compareTo(o1[0]); 
									}
								});
								nameArray = new String[uniqueArray.length];
								numberArray = new String[uniqueArray.length];
								for(i=0;i<uniqueArray.length;i++){

									nameArray[i] = uniqueArray[i][0];
									numberArray[i] = uniqueArray[i][1];
									Log.e("Name n Num", uniqueArray[i][0]+" N :"+uniqueArray[i][1]);
								}

								allNameArray = nameArray;
								myArray = new String[nameArray.length][5];

								// Adjacent equal names, ignoring case, become one row with two
								// numbers, and the extra i++ skips the partner row. With names
								// [Ann, Bob, Bob] and numbers [1, 2, 3], row 0 becomes Ann,1 and
								// row 1 becomes Bob,2,3, while row 2 stays all null.
								for(i=0;i<nameArray.length;i++){
									if(i+1<nameArray.length && nameArray[i].equalsIgnoreCase(nameArray[i+1])){
										// Rows with an empty name are never written, so they stay
										// all null and are removed below.
										if(nameArray[i]!=null && nameArray[i].length()==0){
											//do nothing!
										}
										else{
											myArray[i][0] = nameArray[i];
											myArray[i][1] = numberArray[i];
											myArray[i][2] = numberArray[i+1];
										}

										//Intentionally increment i
										i++;
									}
									else{
										if(nameArray[i]!=null && nameArray[i].length()==0){
											//do nothing!
										}
										else{
											myArray[i][0] = nameArray[i];
											myArray[i][1] = numberArray[i];
										}
									}
								}



								l = new ArrayList<String[]>(Arrays.asList(myArray));

								Log.e("LIST", "Length of list"+l.size());
								Log.e("ARR", "Lenght of array"+myArray.length);
								int listcounter = l.size();
								for(i = 0 ; i < listcounter ; i++){

									Log.e("Cheking null","checking"+Arrays.toString(l.get(i)));
									// A row that was never written prints as five nulls, the
									// marker used to remove it.
									if(Arrays.toString(l.get(i)).equalsIgnoreCase("[null, null, null, null, null]")){
										l.remove(i);
										listcounter--;
										i--;
										Log.e("Removed","Removed"+i);
									}

								}
								//Done removing all null rows!
								myArray = l.toArray(new String[0][]);
								// nameArray is rebuilt from the merged rows, so a name's index is
								// also its row in myArray.
								nameArray = new String[myArray.length];
								for(i=0;i<myArray.length;i++){
									nameArray[i] = myArray[i][0];
									Log.e("DE_DEUPLICATED","<Name:>"+myArray[i][0]+"<N1:>"+myArray[i][1]+"<N2:>"+myArray[i][2]);
								}
								Log.e("DE_DUP","Length of nameArray"+nameArray.length+"Lengthe of myArray"+myArray.length);
								nameList = new ArrayList<String>(Arrays.asList(nameArray));
								adapter = new ArrayAdapter<String>(DownloadContactActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, nameArray);
								listView.setAdapter(adapter);
								// Each keystroke filters the adapter, so positions in the list no
								// longer match indexes in nameArray.
								search_text.addTextChangedListener(new TextWatcher(){
									public void beforeTextChanged(CharSequence s, int start,
											int count, int after){
									}
									public void onTextChanged(CharSequence s, int start,
											int before, int count){
										adapter.getFilter().filter(s);
									}
									public void afterTextChanged(Editable s){
									}
								}); 

							}
							else{
								// No saved objects: AppActivity matches this string and shows its
								// no-uploads alert.
								String str1 = "Some Result";
								
								// send the result back to the calling activity
								Intent data=new Intent();
				                data.putExtra("myStringData", str1);
				                setResult(RESULT_OK, data);
								
								finish();
								
							}

							} else {
								Log.d("score", "Error: " + e.getMessage());
								mDialog.cancel();
								Crouton.makeText(DownloadContactActivity.this, "Error occured! "+e.getMessage(), Style.ALERT).show();
							}
						}
					});
				} else {
					// something went wrong
					Log.d("COUNT", "Error: " + e.getMessage());
					mDialog.cancel();
					Crouton.makeText(DownloadContactActivity.this, "Error occured! "+e.getMessage(), Style.ALERT).show();
				}
			}
		});



	}

	/**
	 * The values under key as an array; accumulate stores a single value as itself.
	 */
	static JSONArray jsonArray(JSONObject object, String key) throws org.json.JSONException {
		JSONArray array = object.optJSONArray(key);
		return array != null ? array : new JSONArray().put(object.getString(key));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

		// indexOf returns the first row with that name, which is how a filtered position is turned
		// back into a row index.
		int indexOfName = nameList.indexOf(adapter.getItem(position).toString()); 
		final String DisplayName = nameArray[indexOfName];
		boolean flag = false;
		// A second number makes a two-slot array; for example, row Bob,2,3 offers {"2","3"}.
		if(myArray[indexOfName][2]!=null){
			flag=true;
			MobileNumber = new String[2];
			MobileNumber[1] = myArray[indexOfName][2];
		}
		if(myArray[indexOfName][1]!=null){
			if(!flag){
				MobileNumber = new String[1];
			}
			MobileNumber[0] = myArray[indexOfName][1];
		}
		// Matches the preselected index 0 of the chooser, so pressing Add without choosing uses
		// the first number.
		selectedNumber = MobileNumber[0];
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				DownloadContactActivity.this);
		// set title
		alertDialogBuilder.setTitle(DisplayName);

		// set dialog message
		alertDialogBuilder.setSingleChoiceItems(MobileNumber, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedNumber = MobileNumber[which];

			}
		}   
				)
				.setPositiveButton("Add",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// The name and the number chosen at the moment Add is pressed are passed
						// to the background task.
						AddContact contact = new AddContact(DownloadContactActivity.this, DisplayName, selectedNumber);
						contact.execute();
						Crouton.makeText(DownloadContactActivity.this, "Name : " +DisplayName+" Number : "+selectedNumber, Style.INFO).show();
					}
				})
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				})
				;


		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}



}
