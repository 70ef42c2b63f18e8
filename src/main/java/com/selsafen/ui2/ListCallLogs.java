/*
 * Shows the locally stored call log for the saved host and lets the user pick an entry. In
 * onCreate, every row of the CallLogHelper cursor becomes a CallLogPojo with a formatted time and
 * is added to logList, which backs CallLogAdapter. A footer holds a Clear button that empties both
 * logList and the stored contacts. Tapping an entry returns its number to the caller as the
 * "result" extra with RESULT_OK.
 */
package com.selsafen.ui2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.selsafen.db.CallLogHelper;
import com.selsafen.ui2.adapter.CallLogAdapter;
import com.selsafen.ui2.pojo.CallLogPojo;
import com.telsarix.maxdialerplus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * Activity to get list of call logs
 *
 */
public class ListCallLogs extends Activity {

	ListView lv;// ListView reference to add items to the screen list
	String TAG = "****************";
	CallLogHelper callLogHelper;// Obj of CallLogHelper
	SharedPreferences sharedPreferences = null;// For using shared preferences
	private final String name = null;
	private String contact_id;
	protected ArrayAdapter<String> dataAdapter = null;// Adapter to bind the list to listview
	private final ArrayList<String> personList = new ArrayList<String>();
	private final ArrayList<Integer> callType = new ArrayList<Integer>();
	/**
	 * Backs the adapter directly, so the Clear handler changes it in place and then notifies the
	 * adapter.
	 */
	private final ArrayList<CallLogPojo> logList = new ArrayList<CallLogPojo>();// ArrayList for storing data of the list
	CallLogPojo pojo = null;// For storing the clicked record
	private int optionFlag;
	Button clear = null;// Reference to Clear ListView button
	String headerTxt = null;// For fetching header value from sharedpreferences
	public static String PREF_HOST = "user_host";
	public static String HEADER_TEXT = "header_text";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		lv = (ListView) findViewById(R.id.list_view);
		Button b = (Button) findViewById(R.id.logo1);
		callLogHelper = new CallLogHelper(this);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		headerTxt = sharedPreferences.getString(HEADER_TEXT, null);
		// The host selects which stored rows getCallLogList returns.
		String host = sharedPreferences.getString(PREF_HOST, "");// Getting host value from shared preferences
		Log.e("HOST", host);
		if(headerTxt != null){
			b.setText(headerTxt);
		}

		// Fill the list from the database
		Cursor c = null;
		try{
			c=callLogHelper.getCallLogList(host);
			if(c!=null){
				// An empty cursor skips the loop, leaving an empty list that still shows the
				// footer.
				if(c.moveToFirst()){
					do{
						// A failure on one row is caught here, so that row is skipped and the
						// later rows still load.
						try{
							CallLogPojo pojo=new CallLogPojo();
							String c_id = c.getString(c.getColumnIndex("contact_id"));
							pojo.setContactNo(c_id);
							int flag = c.getInt(c.getColumnIndex("flag"));
							pojo.setContactType(flag+"");
							int noOfTimes = c.getInt(c.getColumnIndex("noOfTimes"));
							pojo.setNoOfTimes(noOfTimes + "");
							String contactName = c.getString(c.getColumnIndex("contactName"));
							pojo.setContactName(contactName);
							// The pattern is 12-hour with AM/PM and no date; for example, a stored
							// time of 13:05 local displays as "01:05 PM".
							SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
							// The time column is read as epoch milliseconds.
							Date resultdate = new Date(c.getLong(c.getColumnIndex("time")));
							String time = sdf.format(resultdate);
							
							pojo.setTime(time);
							logList.add(pojo);
						}catch (Exception e) {
							
							e.printStackTrace();
						}
					}while(c.moveToNext());
				}
			}
		} catch (SQLiteException se ) {
			// A database error stops loading but keeps any rows already added to logList.
			Log.e(getClass().getSimpleName(), "Could not create or Open the database");
			se.printStackTrace();
		} finally {
			// Closes the cursor on every path, including after an exception.
			if (c != null)
				c.close();
		}
		
		LayoutInflater inflater   = LayoutInflater.from(this.getApplicationContext());
		View view = inflater.inflate(R.layout.calllog_header, null);
		// Passing false makes the footer unselectable, so item clicks only come from log rows. It
		// is added before setAdapter, as older Android versions require.
		lv.addFooterView(view, null, false);
		lv.setDivider(new ColorDrawable(getApplicationContext().getResources().getColor(R.color.barLightColor)));
		lv.setDividerHeight(1);

		// Declared final so the Clear listener can notify it.
		final CallLogAdapter adapter = new CallLogAdapter( this, logList);

		clear=(Button)view.findViewById(R.id.clear);
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logList.clear();
				// Deletes the stored entries after the in-memory list is cleared;
				// notifyDataSetChanged then redraws the empty list.
				callLogHelper.deleteContacts();
				adapter.notifyDataSetChanged();
				
			}
		});

		lv.setAdapter(adapter);
		lv.setCacheColorHint(Color.rgb(36, 33, 32));
		// ListView Item Click Listener
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Return the clicked number to the calling activity
				pojo = (CallLogPojo) lv.getItemAtPosition(position);
				String no = pojo.getContactNo();
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result",no);
				// The result must be set before finish() for the calling activity to receive it.
				setResult(RESULT_OK,returnIntent);  
				finish();  
			}

		});

	}
	
	@Override
	public void onDestroy(){
		// Releases the database helper before the activity is torn down.
		callLogHelper.close();
		super.onDestroy();
	}
}
