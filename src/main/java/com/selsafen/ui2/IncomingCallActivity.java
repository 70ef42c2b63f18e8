package com.selsafen.ui2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selsafen.db.CallLogHelper;
import com.selsafen.sip.CallAgent;
import com.selsafen.sip.SipEngine;
import com.telsarix.maxdialerplus.R;

/**
 * 
 * Acticity which get called when there is any incoming call on app
 *
 */
public class IncomingCallActivity extends Activity{

	public static IncomingCallActivity incomingCallActivity;// For keeping reference of this activity
	CallLogHelper callLogHelper;// Obj of CallLogHelper
	public static String PREF_HOST = "user_host";
	SharedPreferences sharedPreferences = null;// For using shared preferenece in activity
	String host = null;// variable for container ip

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Initialize the current activity reference
		incomingCallActivity = this;
		setContentView(R.layout.activity_incoming_call);
		//Getting current window
		Window window = getWindow();
		//Dismiss the keyguard when the activity is shown
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        //Allow activity to get turn on when mobile is in sleep mode
		window.addFlags(android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		//Allow activity to be shown when screen is locked
		window.addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
         //Start ringing when activity get called
		SettingsActivity.getAudioControl().startRinging();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		host = sharedPreferences.getString(PREF_HOST, "");//Get host value from shared preferences
		callLogHelper = new CallLogHelper(this);//Create instance of CallLogHelper
	}
	
	/**
	 * Method for accepting a call onClick of accept button
	 * @param view
	 */
	public void onAcceptClick(View view){
		//Getting the no which is incoming
		String incNum = CallAgent.incomming_Call_No;
		Log.e("Incoming number is:", incNum);
		String contName = getContactName(this.getApplicationContext(), incNum);// Getting contact name from phoneno
		try {
			int n = callLogHelper.checkContact(incNum, "2", host);
			Log.e("No of Times Called:", n+"");
			//If no is not present in database then -1 is returned
			if(n == -1){
				//Add number to database
				callLogHelper.insertContact(incNum, "2", "1", contName, host);

			}else{
				//Update number details to database
				n = n+1;	
				callLogHelper.updateContact(incNum, "2", n + "", host);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}		
		SettingsActivity.getAudioControl().stopRinging();//When call is accepted stop ringing sound
		SipEngine.getInstance().getCallAgent().acceptIncoming();//Accept a call
		MainActivity.fromIncommingAct = "2";
		Intent i = new Intent(this, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);// Bring back the existing MainActivity instead of creating a new one
		startActivity(i);//Start activity
	}
	
	public static String getContactName(final Context context, final String phoneNumber)
	{
	    ContentResolver cr = context.getContentResolver();
	    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
	    Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
	    if (cursor == null) {
	        return null;
	    }
	    String contactName = null;
	    if(cursor.moveToFirst()) {
	        contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
	    }

	    if(cursor != null && !cursor.isClosed()) {
	    	cursor.close();
	    }
	    if(contactName == null){
	    	contactName = "Unknown";
	    }

	    Log.e("Contact name is ^^^^^^^^^^^^^^^^^^^^^", contactName);
	    return contactName;
	}
	
	/**
	 * Method for calling on Reject button click
	 * @param view
	 */
	public void onRejectClick(View view){
		MainActivity.fromIncommingAct = "3";
		SettingsActivity.getAudioControl().stopRinging();
		SipEngine.getInstance().getCallAgent().rejectIncoming();
		SettingsActivity.getAudioControl().stopRinging();
		finish();
	}
	
	@Override
	public void onBackPressed(){
		//do nothing
	}

}
