/*
 * Fetches the account's recent call records from a server and shows them in a list. onCreate shows
 * a progress dialog that the user cannot dismiss and then calls getCDR. When the saved switch type
 * is "nx", getCDR starts a worker thread. That thread posts the saved credentials as form fields
 * to a JSON endpoint on the saved host and parses the "records" array into CDRListPojo items. It
 * then hands those items to the UI thread for an ArrayAdapter. Any other switch type, and any
 * request or parsing failure, goes to displayAlert, whose OK button closes the activity.
 */
package com.selsafen.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selsafen.ui2.pojo.CDRListPojo;
import com.selsafen.utils.HTTP_Post;
import com.telsarix.maxdialerplus.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Activity to get list of CDR online
 *
 */
public class ListCDR extends Activity {

	ListView lv;// ListView reference to add list items to on UI
	String TAG = "****************";
	public static String PREF_USERNAME = "userName_preference";
	public static String PREF_PASSWORD = "userName_password";
	public static String PREF_PORT = "userName_port";
	public static String PREF_HOST = "user_host";
	/**
	 * Reused for each record in the parse loop; the array slot keeps its own reference, so each
	 * entry stays distinct.
	 */
	CDRListPojo pojo = null;
	/**
	 * Filled on the worker thread, then read by the runnable posted to the UI thread.
	 */
	CDRListPojo[] CDRList = null;
	public static String SWITCH_TYPE = "switch_type";
	ProgressDialog pd = null;
	String headerTxt = null;
	public static String HEADER_TEXT = "header_text";
	/**
	 * Set in onCreate before getCDR runs, because getCDR reads the switch type from it.
	 */
	SharedPreferences sharedPreferences = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		lv = (ListView) findViewById(R.id.list_view);//Getting reference of listview
		Button b = (Button) findViewById(R.id.logo1);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A null default leaves the button with its layout text when no header has been saved.
		headerTxt = sharedPreferences.getString(HEADER_TEXT, null);
		if(headerTxt != null){
			b.setText(headerTxt);
		}
		pd = new ProgressDialog(this);
		pd.setMessage(null);
		// The dialog is only dismissed through pd.cancel(), either after a successful load or in
		// displayAlert.
		pd.setCancelable(false);
		pd.show();
		getCDR();//Method to get cdr
	
	}
	
	/**
	 * Method to fetch cdr details
	 */
	public void getCDR(){
		// The empty default means a missing switch type takes the else branch and shows the alert.
		String switchType = sharedPreferences.getString(SWITCH_TYPE, "");//Get switch type
		if(switchType.equals("nx")){
			//New thread for the network request
		new Thread(new Runnable() {
			public void run() {
				//Fetching login credentials 

				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ListCDR.this);
				Log.e("User name is:",sharedPreferences.getString(PREF_USERNAME, ""));
				String host =   sharedPreferences.getString(PREF_HOST, "");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("actionId","retrieveLastCallsWithPassword"));
				nameValuePairs.add(new BasicNameValuePair("subscriberId", sharedPreferences.getString(PREF_USERNAME, "")));
				nameValuePairs.add(new BasicNameValuePair("password", sharedPreferences.getString(PREF_PASSWORD, "")));
				nameValuePairs.add(new BasicNameValuePair("userId", sharedPreferences.getString(PREF_USERNAME, "")));
				// The server is always sent "10" as noOfCalls.
				nameValuePairs.add(new BasicNameValuePair("noOfCalls", "10"));
				try {
					String result = HTTP_Post.postData("http://" + host + "/softphoneRequestJson.jsp", nameValuePairs);
					Log.e("Result for login page", result);
					// A response that is not a JSON object, or has no "records" array, throws here
					// and ends in displayAlert. An empty array gives an empty list with no alert.
					JSONObject jObject = new JSONObject(result);
					JSONArray jArray = jObject.getJSONArray("records");
					 CDRList = new CDRListPojo[jArray.length()];

					for(int i=0;i<jArray.length();i++){
						pojo = new CDRListPojo();
						JSONObject json_data = jArray.getJSONObject(i);
						// getString throws if any of the three keys is missing, so one bad record
						// drops the whole list and shows the alert.
						pojo.setNumber(json_data.getString("originaldestinationalias"));
						pojo.setDuration(json_data.getString("callduration"));
						pojo.setAmount(json_data.getString("callamount"));
						CDRList[i] = pojo;
					}
					runOnUiThread(new Runnable() {
						public void run() {
							// simple_list_item_1 shows each CDRListPojo through its toString text.
							ArrayAdapter<CDRListPojo> adp = new ArrayAdapter<CDRListPojo>(ListCDR.this.getApplicationContext(),
									android.R.layout.simple_list_item_1, CDRList){
								@Override
								public View getView(int position, View convertView, ViewGroup parent) {
									View view = super.getView(position, convertView, parent);
									TextView text = (TextView) view
											.findViewById(android.R.id.text1);
									// Each row's text is forced to black whenever the row view is
									// built or recycled.
									text.setTextColor(Color.BLACK);
									return view;
								}
							};
							lv.setAdapter(adp);
						}
					});
					pd.cancel();
				} catch (Exception e) {
					Log.e("Error", e.toString());
					// displayAlert does both the UI-thread posting and the progress dismissal, so
					// it can be called from this worker thread.
					displayAlert();
				}
			}

		}).start();
	}else{
		displayAlert();
	}
	}
	
	/**
	 * Method to show alert dialog when no record is found
	 */
	public void displayAlert(){
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ListCDR.this);
				builder.setTitle("Info");
				builder.setMessage("No Record Found !");
				// The dialog cannot be cancelled, so OK is the only way out, and it finishes the
				// activity.
				builder.setCancelable(false);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id ) {
						ListCDR.this.finish();
					}	
				});
				AlertDialog alert = builder.create();

				alert.show();
			}
		});

		// This runs at once on the calling thread, not inside the posted runnable.
		pd.cancel();
	}
}
