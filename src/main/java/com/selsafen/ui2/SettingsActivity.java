package com.selsafen.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;

import com.selsafen.object.UserProfile;
import com.selsafen.sip.media.AudioControl;

/**
 * Serves as an app-wide holder of static settings and helpers; its onCreate sets no view. It
 * defines the preference keys and a fixed table of status codes to display text, filled once in a
 * static block. It also keeps one shared AudioControl. getUserProfile builds a new UserProfile
 * from the default shared preferences on each call, and parses ports through getPort.
 */
public class SettingsActivity extends Activity{

	/**
	 * Keys for saved preferences
	 */
	public static UserProfile userProfile;
	public static String PREF_USERNAME ="userName_preference";
	public static String PREF_PASSWORD = "userName_password";
	public static String PREF_PORT = "userName_port";
	public static String OUTBOUND_HOST = "outbound_host";
	public static String OPCODE = "opcode";
	public static String REALM = "realm";
	public static String OUTBOUND_PORT = "outbound_port";
	public static String PREF_HOST = "user_host";

	/**
	 * SparseArray maps int keys without boxing them; get returns null for a code that is not in
	 * the table.
	 */
	private static SparseArray<String> messageMap = new SparseArray<String>();
	private static AudioControl audioControl = new AudioControl();

	/**
	 * Attribute to Expose AppWide Broadcast Action
	 */
	public static String SIP_ENGINE_BRECEIVER="com.vays.broadcast.sipengine";
	public static String MAIN_ACTIVITY_BRECEIVER="com.vays.broadcast.main";


	static{
		// Runs once when the class loads. Some texts repeat: 2006 and 6004 both give "Timeout",
		// and 2008 and 6002 both give "Connected".
		messageMap.put(1000, "Ready");
		messageMap.put(1001, "Offline");
		messageMap.put(2008, "Connected");
		messageMap.put(2007, "Refused");
		messageMap.put(2009, "Ringing");
		messageMap.put(2004, "Bye");
		messageMap.put(2002, "Disconnected");
		messageMap.put(2006, "Timeout");
		messageMap.put(6004, "Timeout");
		messageMap.put(6002, "Connected");
		messageMap.put(2010, "Trying...");
		messageMap.put(2011, "Incoming call...");
		messageMap.put(2003, "Call terminated...");
		messageMap.put(2012, "Ringing..." );
		messageMap.put(403,"Forbidden");
		messageMap.put(2016, "Opcode Expired");
		messageMap.put(2017, "Call limit exceed");
		messageMap.put(2018, "Server Reset");
		messageMap.put(2019, "Request Timeout");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

	}

	/**
	 * Static Variable/Methods for SettingsActivity
	 */
	public static UserProfile getUserProfile(Context context){
		// A new object is built on each call and read from current preferences, so later
		// preference changes show up on the next call.
		UserProfile userProfile = new UserProfile();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		userProfile.setUserName(sharedPreferences.getString(PREF_USERNAME, ""));
		userProfile.setPassword(sharedPreferences.getString(PREF_PASSWORD, ""));
		userProfile.setHost(sharedPreferences.getString(PREF_HOST,""));		
		// For example, a saved "5070" gives 5070, while a missing key falls back to the string
		// "5060" and so gives 5060.
		int port = getPort(sharedPreferences, PREF_PORT, 5060);
		userProfile.setPort(port);
		userProfile.setOutBound(sharedPreferences.getString(OUTBOUND_HOST,""));
		userProfile.setOutBoundPort(getPort(sharedPreferences, OUTBOUND_PORT, 345));
		userProfile.setOpCode(sharedPreferences.getString(OPCODE, ""));
		userProfile.setRealm(sharedPreferences.getString(REALM, ""));
		// This boolean overload is separate from the string setOutBound call above, which stored
		// the outbound host.
		userProfile.setOutBound(true);
		Log.e("userprof", userProfile.toString());
		return userProfile;
	}

	/**
	 * The saved port, or the default when the saved text is empty or not a number.
	 */
	private static int getPort(SharedPreferences sharedPreferences, String key, int port){
		try {
			// Non-numeric text such as "" or "abc" throws NumberFormatException and returns the
			// default instead.
			return Integer.parseInt(sharedPreferences.getString(key, "" + port));
		} catch (NumberFormatException e) {
			return port;
		}
	}

	public static String getMsg(int code){
		// An unlisted code, for example 404, returns null, so callers must handle a null message.
		return messageMap.get(code);
	}

	public static AudioControl getAudioControl(){
		// Re-creates the instance if the static field is ever null, so callers always get an
		// AudioControl.
		if(audioControl == null){
			audioControl = new AudioControl();
		}
		return audioControl;
	}
	public static Context getDialogContext(Activity act){

		Context context;
		// Use the parent activity as dialog context when there is one, otherwise the activity itself
		if (act.getParent() != null) {
			context = act.getParent();
		} else {
			context = act;
		}
		return context;
	}
}
