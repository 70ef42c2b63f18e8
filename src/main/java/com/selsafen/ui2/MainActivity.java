/*
 * Runs the dialer screen of a SIP calling app: keypad entry with DTMF feedback, placing and ending
 * calls through the SipEngine singleton, and in-call mute, speaker and timer controls. Call
 * progress arrives as broadcasts with an integer "status" extra; mainReceiver turns each status
 * into the status line text and into UI actions such as ending the call or starting the timer. A
 * background thread fetches the account balance over HTTP after start-up, after each call and on
 * status 1000. Sign-out paths clear the stored auto-login flag, stop the SIP service and return to
 * StartActivity. Static fields (mainActivity, mContext, fromIncommingAct) let other classes reach
 * this screen and signal it.
 */
package com.selsafen.ui2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.selsafen.db.CallLogHelper;
import com.selsafen.object.UserProfile;
import com.selsafen.sip.RegisterAgent;
import com.selsafen.sip.SipEngine;
import com.selsafen.sip.media.AudioControl;
import com.selsafen.sip.media.RtpPlayer;
import com.selsafen.utils.HTTP_Post;
import com.selsafen.utils.ProximityServiceHelper;
import com.telsarix.maxdialerplus.R;

import java.net.URLEncoder;

/**
 * Single dialer activity; it starts the SipEngine service in onCreate and stops it only on the
 * sign-out and exit paths.
 */
public class MainActivity extends Activity {

	/**
	 * Shows the elapsed call time; startTimer rebases it to now and reInitilizeTimer resets its
	 * text to "0:00".
	 */
	Chronometer callTimer;

	TextView statusMsg, balance, footer;

	Button header;

	/**
	 * Request code used by onSettingsMenuClick; when that request returns, onActivityResult
	 * re-registers with the SIP server.
	 */
	int settingBack_Click = 3;

	/**
	 * Filled by the getBalance thread from preferences; host is also stored with each call-log
	 * entry in onCallClick.
	 */
	String host, port;

	MainActivity activity = null;

	TableRow beforeCall, aftercall;

	boolean autologin = false;

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell the calling
	 * screens apart.
	 */
	int REQ_CONTACT = 1, REQ_PHONE_BOOK = 5, REQ_CALLLOG = 4,
			REQ_INCOMING = 2;
	public static int RESULT_ACCEPT = 1, RESULT_REJECT = 2;

	public static String PREF_SEMIPLATINUM = "semiplatinum";

	/**
	 * Keys into the default SharedPreferences, shared with the settings and start screens.
	 */
	public static String PREF_USERNAME = "userName_preference";
	public static String PREF_PASSWORD = "userName_password";
	public static String PREF_PORT = "userName_port";
	public static String SWITCH_TYPE = "switch_type";
	public static String PREF_HOST = "user_host";
	public static String AUTO_LOGIN = "user_autologin";

	public static String OPTIMIZATION = "optimization";
	public static String FOOTER_TEXT = "footer_text";
	public static String PREF_BGCOLOR = "bgColor";
	public static String BALANCEURL = "balance_url";

	public static String HEADER_TEXT = "header_text";
	public static String PREF_SETTINGS = "settings";

	/**
	 * Signal from the incoming-call screen: onResume treats "2" as an accepted call and then
	 * resets it to "1", so each signal is handled once.
	 */
	public static String fromIncommingAct = "1";
	
	public static String OPCODE = "opcode";

	/**
	 * Text and selection captured by the delete button's click just before backPressed runs, so
	 * backPressed edits that snapshot.
	 */
	String enteredNumbers;

	int selectionCursorStart, selectionCursorEnd;

	/**
	 * Application context kept statically for ProximityServiceHelper calls made from the call-end
	 * and broadcast paths.
	 */
	public static Context mContext;

	CallLogHelper callLogHelper;

	public static MainActivity mainActivity;

	SharedPreferences sharedPreferences = null;

	/**
	 * Read from PREF_SEMIPLATINUM in onCreate.
	 */
	boolean opCodeBoolean = false;

	ProgressDialog progress = null;

	AudioManager am = null;

	Intent sipEngineBReceive = null, service = null;
	/**
	 * When true, onCreateOptionsMenu shows the first menu item.
	 */
	boolean settings = false;

	String headerTxt = null, balanceURL = null;

	public static boolean isConnected = false;

	final CharSequence[] items = { "No Optimzation", "Optimization 1",
			"Optimization 2" };

	/**
	 * The dialled-number field; the keypad, delete handlers and pickers all write into it.
	 */
	EditText phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saves the default volume stream before anything changes it, so onCallEnd, onExitClick
		// and showExit can restore it after a call has switched to STREAM_VOICE_CALL.
		volumControlStream = getVolumeControlStream();
		super.onCreate(savedInstanceState);
		// Registered before any other set-up so call-status broadcasts reach this screen;
		// onDestroy unregisters it.
		registerReceiver(mainReceiver, new IntentFilter(
				SettingsActivity.MAIN_ACTIVITY_BRECEIVER));
		mainActivity = this;
		// Published statically so other screens can reach this instance and the app context.
		StartActivity.appContext = getApplicationContext();

		setContentView(R.layout.activity_main);

		balance = (TextView) findViewById(R.id.balance);

		callLogHelper = new CallLogHelper(this);

		// permitAll removes StrictMode's thread checks, so disk or network work on the UI thread
		// is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		activity = this;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Each branding preference is optional; a null value keeps the built-in look (the footer
		// is hidden, the header keeps its layout text).
		String footerTxt = sharedPreferences.getString(FOOTER_TEXT, null);

		balanceURL = sharedPreferences.getString(BALANCEURL, null);
		autologin = sharedPreferences.getBoolean(AUTO_LOGIN, false);

		opCodeBoolean = sharedPreferences.getBoolean(PREF_SEMIPLATINUM, false);

		headerTxt = sharedPreferences.getString(HEADER_TEXT, null);

		settings = sharedPreferences.getBoolean(PREF_SETTINGS, false);

		footer = (TextView) findViewById(R.id.footer);

		if (footerTxt != null) {
			footer.setVisibility(View.VISIBLE);
			footer.setText(footerTxt);
		} else {
			footer.setVisibility(View.GONE);
		}

		// Must come after sharedPreferences and headerTxt are loaded, because it reads both.
		setupActionBar();

		// One shared tone generator on the DTMF stream plays every key beep; onDestroy releases
		// it.
		toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
		mContext = getApplicationContext();
		// Saves the audio state so sign-out paths can restore it with
		// AudioControl.restoreAudioState.
		AudioControl.backupAudioState();

		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		Log.e("VOLUME", "------> " + getVolumeControlStream()  );
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		beforeCall = (TableRow) findViewById(R.id.beforeDialRow);
		aftercall = (TableRow) findViewById(R.id.afterDialRow);
		callTimer = (Chronometer) findViewById(R.id.callTimer);

		ImageButton zeroButton = (ImageButton) findViewById(R.id.num_zero);
		ImageButton lastButton = (ImageButton) findViewById(R.id.backDelete);
		phoneNumber = (EditText) findViewById(R.id.dailedNumber);

		// A number handed in by the launching intent pre-fills the field; a missing extra leaves
		// it empty.
		String phNo = getIntent().getStringExtra("PhoneNumber");

		phoneNumber.setText(phNo);

		statusMsg = (TextView) findViewById(R.id.statusMsg);

		service = new Intent(MainActivity.this, SipEngine.class);
		startService(service);

		// Captures text and selection at the moment of the tap, because backPressed works on these
		// fields rather than reading the view itself.
		lastButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectionCursorStart = phoneNumber.getSelectionStart();
				selectionCursorEnd = phoneNumber.getSelectionEnd();
				enteredNumbers = phoneNumber.getText().toString();
				backPressed();
			}
		});

		// Long-pressing zero inserts "+", which plays no tone and does not go through
		// numberOnClick's length check.
		zeroButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				displayKey("+");
				return true;
			}
		});

		lastButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				clearDisplay();
				return true;
			}

		});

		// First balance fetch; it also fills host and port for later calls.
		getBalance(getApplicationContext());
		
		Log.e("MainActivity", SettingsActivity.getUserProfile(getApplicationContext()).toString());
	}

	/**
	 * Replaces the standard action bar with a custom layout holding the header button and a
	 * contacts shortcut.
	 */
	private void setupActionBar() {

		ActionBar actionBar = getActionBar();

		actionBar.setDisplayHomeAsUpEnabled(false);

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		String bgColor = sharedPreferences.getString(PREF_BGCOLOR, null);

		// The stored colour is hex without the leading '#', e.g. "336699" becomes "#336699";
		// parseColor throws on text it cannot parse.
		if (bgColor != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor("#" + bgColor)));
		} else {
			actionBar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.footer_bg));
		}
		ActionBar.LayoutParams lp1 = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		View customNav = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.actionbar_layout, null);

		Button b = (Button) customNav.findViewById(R.id.logo1);

		ImageButton imb = (ImageButton) customNav
				.findViewById(R.id.pho_contacts);

		// The contacts icon opens the same picker as onContactClick.
		imb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onContactClick(arg0);
			}
		});
		if (headerTxt != null)
			b.setText(headerTxt);

		actionBar.setCustomView(customNav, lp1);
	}

	/**
	 * Requires a focused view in the given activity; getCurrentFocus returns null when nothing has
	 * focus.
	 */
	public void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	/**
	 * Runs on a new thread: builds credentials from preferences and the user profile, posts them
	 * and shows the decoded reply. The view update is sent back to the UI thread with
	 * runOnUiThread.
	 */
	public void getBalance(final Context ctx) {
		new Thread(new Runnable() {
			public void run() {

				UserProfile up = SettingsActivity
						.getUserProfile(getApplicationContext());
				SharedPreferences sh_Pref = PreferenceManager
						.getDefaultSharedPreferences(ctx);
				// Sets the shared host and port fields as a side effect; missing preferences yield
				// empty strings.
				host = sh_Pref.getString(PREF_HOST, "");
				port = sh_Pref.getString(PREF_PORT, "");

				Log.e("User name is:", sh_Pref.getString(PREF_USERNAME, ""));
				// Request body shaped like {code:<opcode>,pin:'<user>',password:'<pass>'}; the
				// values are inserted without escaping.
				final String	val = "{" + "code:" + up.getOpCode() + "," + "pin:'"
						+ sh_Pref.getString(PREF_USERNAME, "") + "',"
						+ "password:'" + sh_Pref.getString(PREF_PASSWORD, "")
						+ "'}";
				try {

					// The body is Base64-encoded and then URL-encoded so it can travel as the key
					// query parameter.
					final String s = HTTP_Post
							.postData("http://203.0.113.10:8080/OMS/v1/getrup?key="
									+ URLEncoder.encode(Base64.encodeToString(val.getBytes(), Base64.DEFAULT),
											"UTF-8"), null);
					Log.e("Result for blance ", s);

					// The reply is decoded on the UI thread, and any decode failure is caught
					// there; a failed post is only logged and leaves the old balance shown.
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								String currency = "$";
									// The reply is Base64 text; its decoded bytes follow a fixed
									// "$" currency prefix.
									balance.setText("Balance : " + currency
										+ new String(Base64.decode(s, Base64.DEFAULT)));
								Log.e("Balance is:", balance.getText()
										.toString());
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					Log.e("Error", e.toString());
				}

			}
		}).start();
	}

	/**
	 * Visibility of the first item depends on the settings flag read in onCreate.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		if (settings) {
			menu.getItem(0).setVisible(true);
		} else {
			menu.getItem(0).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.action_settings:
			Intent settingIntend = new Intent(this,
					SettingsActivity.class);
			startActivity(settingIntend);
			break;
		// Clears auto-login and returns to StartActivity without unregistering or stopping the SIP
		// service, unlike onExitClick.
		case R.id.action_signout:

			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			Editor edit = sharedPreferences.edit();
			edit.putBoolean(AUTO_LOGIN, false);
			edit.commit();
			edit.apply();
			RegisterAgent.registrationStatus = false;
			finish();
			Intent in = new Intent(this, StartActivity.class);
			startActivity(in);
			break;
		}

		return true;
	}

	/**
	 * Created in onCreate and released in onDestroy; displayKey uses it for every key except "+".
	 */
	ToneGenerator toneGenerator = null;

	/**
	 * Keypad handler shared by all digit buttons; the view id picks the character. Entry stops
	 * once the field holds 40 or more characters, so keypad digits alone grow it to at most 40.
	 */
	public void numberOnClick(View view) {

		if (phoneNumber.getText().toString().length() < 40) {
			// A 100 ms fade from opaque to clear that repeats once in reverse, giving each key a
			// short blink.
			Animation mAnimation = new AlphaAnimation(1, 0);
			mAnimation.setDuration(100);
			mAnimation.setInterpolator(new LinearInterpolator());
			mAnimation.setBackgroundColor(android.R.color.white);
			mAnimation.setRepeatCount(1);
			mAnimation.setRepeatMode(Animation.REVERSE);
			view.startAnimation(mAnimation);

			switch (view.getId()) {

			case R.id.num_one:
				displayKey("1");
				break;

			case R.id.num_two:

				displayKey("2");

				break;
			case R.id.num_three:

				displayKey("3");
				break;

			case R.id.num_four:
				displayKey("4");
				break;

			case R.id.num_five:

				displayKey("5");
				break;
			case R.id.num_six:

				displayKey("6");
				break;
			case R.id.num_seven:
				displayKey("7");
				break;
			case R.id.num_eight:

				displayKey("8");
				break;

			case R.id.num_nine:

				displayKey("9");
				break;
			case R.id.num_star:
				displayKey("*");
				break;
			case R.id.num_zero:
				displayKey("0");
				break;
			case R.id.num_hash:
				displayKey("#");
				break;
			}
		}
	}

	/**
	 * Inserts the character at the cursor rather than appending. Example: text "123" with the
	 * cursor at 1 and key "9" gives "1" + "9" + "23" = "1923", and the cursor moves to 2, just
	 * after the new digit.
	 */
	private void displayKey(String number) {

		String totalString = phoneNumber.getText().toString();
		selectionCursorStart = phoneNumber.getSelectionStart();

		// '#' and '*' have their own DTMF constants; ToneGenerator's TONE_DTMF_0 to TONE_DTMF_9
		// equal 0 to 9, so a digit's parsed value is its tone.
		if (number.equals("#"))
			toneGenerator.startTone(ToneGenerator.TONE_DTMF_P, 100);

		else if (number.equals("*"))
			toneGenerator.startTone(ToneGenerator.TONE_DTMF_S, 100);
		else if (!(number.equals("+")))
			toneGenerator.startTone(Integer.parseInt(number), 100);
		String part1 = totalString.substring(0, selectionCursorStart);
		String part2 = totalString.substring(selectionCursorStart,
				totalString.getBytes().length);
		totalString = part1 + number + part2;
		selectionCursorStart = selectionCursorStart + 1;
		phoneNumber.setText(totalString);
		phoneNumber.setSelection(selectionCursorStart);

	}

	/**
	 * Deletes using the snapshot taken by the delete button. A collapsed cursor removes the
	 * character before it: "1234" with the cursor at 2 gives "1" + "34" = "134" and the cursor at
	 * 1. A selection from 1 to 3 removes "23", giving "14" with the cursor left at 1.
	 */
	private String backPressed() {

		String totalString = enteredNumbers;
		// With the cursor at the very start there is nothing before it to delete, so the text is
		// written back unchanged.
		if ((selectionCursorStart == 0) && (selectionCursorEnd == 0)) {
			Log.i("No Phone numbers found", enteredNumbers);
		} else if ((selectionCursorStart == selectionCursorEnd)
				&& selectionCursorStart > 0) {
			String part1 = enteredNumbers.substring(0, selectionCursorStart);
			String part2 = enteredNumbers.substring(selectionCursorStart,
					enteredNumbers.getBytes().length);
			int byteLength1 = part1.getBytes().length;
			part1 = part1.substring(0, byteLength1 - 1);

			totalString = part1 + part2;
			selectionCursorStart = selectionCursorStart - 1;

		} else if (selectionCursorStart != selectionCursorEnd) {
			// The selected range is removed and the cursor stays at the start of the selection.
			String part1 = enteredNumbers.substring(0, selectionCursorStart);
			String part2 = enteredNumbers.substring(selectionCursorEnd,
					enteredNumbers.getBytes().length);
			totalString = part1 + part2;
		}
		// Runs on every branch, so the field is always rewritten from the snapshot.
		phoneNumber.setText(totalString);
		phoneNumber.setSelection(selectionCursorStart);

		return totalString;

	}

	/**
	 * Opens the ListCDR screen, despite the handler's name.
	 */
	public void onSettingsClick(View v) {
		Intent settingsIntend = new Intent(this, ListCDR.class);
		startActivity(settingsIntend);
	}

	/**
	 * Started for result so its return triggers the SIP re-init in onActivityResult.
	 */
	public void onSettingsMenuClick(MenuItem item) {
		Intent settingsIntend = new Intent(this,
				SettingsActivity.class);
		startActivityForResult(settingsIntend, settingBack_Click);
	}

	/**
	 * Unregisters at once and shows a wait dialog, then tears down on a background thread.
	 */
	public void showMenu() {

		SipEngine.getInstance().getRegisterAgent().unRegister();
		final ProgressDialog pd = new ProgressDialog(MainActivity.this);
		pd.setMessage("Please wait Signing out...");
		pd.show();
		AudioControl.restoreAudioState();
		// clearNotify failures are ignored so the shutdown below still runs.
		final Thread th = new Thread() {

			public void run() {
				try {
					SipEngine.getInstance().clearNotify();
				} catch (Exception e) {
				}
				try {
					// The 5 s pause gives the unregister time to go out before the engine halts
					// and its service stops.
					sleep(5000);
					SipEngine.getInstance().halt();
					stopService(service);
					pd.dismiss();

					finish();
					Intent intent = new Intent(MainActivity.this,
							StartActivity.class);
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		};

		th.start();

	}

	public void changeContactStatus() {

		Log.e("Unregister all", "Offline all contacts");
		callLogHelper.offlineContact("offline");
	}

	/**
	 * On confirmation clears the stored opcode, user name, password and auto-login, then restarts
	 * at StartActivity so the user must log in again.
	 */
	public void resetOpcode() {
		new AlertDialog.Builder(this)
				.setTitle("Reset Opcode")
				.setMessage(
						"Do you want to Reset Opcode "
								+ sharedPreferences
										.getString(OPCODE, "")
								+ " ?")
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
								SharedPreferences sharedPreferences = PreferenceManager
										.getDefaultSharedPreferences(MainActivity.this);
								Editor edit = sharedPreferences.edit();
								edit.putString(OPCODE, null);
								edit.putString(PREF_USERNAME,"");
								edit.putString(PREF_PASSWORD,"");
								edit.putBoolean(AUTO_LOGIN, false);
								edit.commit();
								edit.apply();
								
									
								finish();
								Intent in = new Intent(MainActivity.this,
										StartActivity.class);
								startActivity(in);
							}
						}).create().show();
	}

	/**
	 * Same teardown as showMenu, but also marks all contacts offline and ends by killing the app's
	 * own process instead of returning to StartActivity.
	 */
	public void onExitClick() {

		new AlertDialog.Builder(this)
				.setTitle("Signout")
				.setMessage("Do you want to Signout ?")
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
								SipEngine.getInstance().getRegisterAgent()
										.unRegister();
								final ProgressDialog pd = new ProgressDialog(
										MainActivity.this);
								pd.setMessage("Please wait Signing out...");
								pd.show();

								// Puts back the volume stream saved in onCreate before the audio
								// state is restored.
								setVolumeControlStream(volumControlStream);
						
								AudioControl.restoreAudioState();
								final Thread th = new Thread() {

									public void run() {
										try {
											SipEngine.getInstance()
													.clearNotify();
											changeContactStatus();
										} catch (Exception e) {
										}
										try {
											sleep(5000);
											SipEngine.getInstance().halt();
											stopService(service);
											pd.dismiss();

											finish();
									
												// Ends the whole process after finish, so nothing
												// after this line in the app keeps running.
												android.os.Process.killProcess(android.os.Process.myPid());
											
										} catch (Exception ex) {
											ex.printStackTrace();
										}

									}
								};

								th.start();

							}
						}).create().show();

	}

	private void clearDisplay() {
		phoneNumber.setText("");

	}

	/**
	 * Places an outgoing call to the dialled number and records it in the local call log.
	 */
	public void onCallClick(View view) {

		// No call is placed while the status line shows the message for 403, 1001, 2018 or 2019
		// from SettingsActivity.getMsg.
		if (statusMsg.getText().toString()
				.equals(SettingsActivity.getMsg(403))
				|| statusMsg.getText().toString()
						.equals(SettingsActivity.getMsg(1001))
				|| statusMsg.getText().toString()
						.equals(SettingsActivity.getMsg(2018))
				|| statusMsg.getText().toString()
						.equals(SettingsActivity.getMsg(2019)))
			return;
		// A new call starts with speaker and mute off, matching the icons resetIcons restores.
		speakerON = false;
		muteON = false;
		String numberStr = phoneNumber.getText().toString();

		// An empty field places no call and leaves the buttons unchanged.
		if ("".equals(numberStr))
			return;

		ImageButton callBut = (ImageButton) findViewById(R.id.phone_dial);
		ImageButton callEndBut = (ImageButton) findViewById(R.id.phone_end);
		callBut.setVisibility(View.GONE);
		callEndBut.setVisibility(View.VISIBLE);

		if (!numberStr.equals("false") || numberStr.length() > 0) {
			String name = getContactName(getApplicationContext(), numberStr);
			try {
				// checkContact returns -1 for a number not yet logged, which inserts it with count
				// "1"; otherwise the count is bumped, e.g. 3 is written back as "4".
				int noOfTimes = callLogHelper.checkContact(numberStr, "1", host);
				Log.e("No of Times Called:", "" + noOfTimes);
				if (noOfTimes == -1) {
					callLogHelper.insertContact(numberStr, "1", "1", name, host);
				} else {
					noOfTimes++;
					callLogHelper.updateContact(numberStr, "1", noOfTimes + "",
							host);

				}

			} catch (Exception ex) {
				Log.e("Error", ex.toString());
				ex.printStackTrace();
			}
		}

		beforeCall.setVisibility(View.GONE);
		aftercall.setVisibility(View.VISIBLE);

		// The UI has already switched to the in-call row before the SIP call is started.
		SipEngine.getInstance().getCallAgent().call(numberStr);

	}

	/**
	 * Looks up the display name for a number in the device contacts. Returns "Unknown" when no
	 * contact matches, and null only if the query returns no cursor.
	 */
	public static String getContactName(Context context, String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri, new String[] { PhoneLookup.DISPLAY_NAME },
				null, null, null);
		String contactName = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactName = cursor.getString(cursor
						.getColumnIndex(PhoneLookup.DISPLAY_NAME));
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// A missing match becomes "Unknown" so callers have a name to log.
			if (contactName == null)
				contactName = "Unknown";

			Log.e("Contact name is ^^^^^^^^^^^^^^^^^^^^^",contactName);
			
		}
		return contactName;
	}

	/**
	 * Swaps the dial button for the end button; used after accepting or attending an incoming
	 * call.
	 */
	public void onCallStatus(View view) {

		ImageButton callBut = (ImageButton) findViewById(R.id.phone_dial);
		ImageButton callEndBut = (ImageButton) findViewById(R.id.phone_end);
		callBut.setVisibility(View.GONE);
		callEndBut.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets the call UI to the idle state, hangs up and refreshes the balance; mainReceiver calls
	 * it with a null view for several end statuses.
	 */
	public void onCallEnd(View view) {
		setVolumeControlStream(volumControlStream);
		ProximityServiceHelper.stopService(mContext);
		speakerON = false;
		muteON = false;

		ImageButton callBut = (ImageButton) findViewById(R.id.phone_dial);
		ImageButton callEndBut = (ImageButton) findViewById(R.id.phone_end);
		callBut.setVisibility(View.VISIBLE);
		callEndBut.setVisibility(View.GONE);
		beforeCall.setVisibility(View.VISIBLE);
		aftercall.setVisibility(View.GONE);

		// Hangup runs off the UI thread and its failures are only printed, so the UI reset below
		// happens either way.
		new Thread(new Runnable() {
			public void run() {

				try {
					SipEngine.getInstance().getCallAgent().hangup();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
		// The timer is stopped and then its text reset to "0:00" for the next call.
		callTimer.stop();

		reInitilizeTimer();
		getBalance(this);
		clearDisplay();
		resetIcons();
	}

	/**
	 * Shows msg in an OK dialog; when status is true, pressing OK also clears auto-login and
	 * returns to StartActivity.
	 */
	public void showExpired(String msg, final boolean status) {

		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

		builder1.setMessage(msg);
		builder1.setCancelable(true);
		builder1.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						if (status) {

							SharedPreferences sharedPreferences = PreferenceManager
									.getDefaultSharedPreferences(MainActivity.this);
							Editor edit = sharedPreferences.edit();
							edit.putBoolean(AUTO_LOGIN, false);
							edit.commit();
							edit.apply();
							RegisterAgent.registrationStatus = false;
							finish();
							Intent in = new Intent(MainActivity.this,
									StartActivity.class);
							startActivity(in);
						}
					}
				});

		final AlertDialog alert11 = builder1.create();
		alert11.show();

	}

	/**
	 * Puts the mute and speaker icons back to their off images.
	 */
	public void resetIcons() {
		ImageButton muteButton = (ImageButton) findViewById(R.id.call_mute);
		muteButton.setImageResource(R.drawable.mutee);

		ImageButton loudButton = (ImageButton) findViewById(R.id.call_loud);
		loudButton.setImageResource(R.drawable.speaker);
	}

	/**
	 * Sends state and command as extras on the reused sipEngineBReceive intent, so each call
	 * overwrites the previous extras.
	 */
	public void sendCommand(int state, String willActivate) {
		sipEngineBReceive.putExtra("command", willActivate);
		sipEngineBReceive.putExtra("type", state);
		sendBroadcast(sipEngineBReceive);
	}

	int volumControlStream;

	/**
	 * Sign-out used when the server cannot be reached: waits 2 s, then restores audio, halts the
	 * engine, stops its service and returns to StartActivity.
	 */
	public void showExit() {

		final ProgressDialog pd = new ProgressDialog(MainActivity.this);
		pd.setMessage("Cannot reach Server ! Please wait Signing out...");
		pd.show();
		final Thread th = new Thread() {

			public void run() {
				try {
					sleep(2000);

					setVolumeControlStream(volumControlStream);
					
					AudioControl.restoreAudioState();
					SipEngine.getInstance().halt();
					stopService(service);
					pd.dismiss();

					finish();
					Intent intent = new Intent(MainActivity.this,
							StartActivity.class);
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		};

		th.start();
	}

	private void setStatusMsg(String message) {
		statusMsg.setText(message);
	}

	public void setVolumnMode() {
	}

	/**
	 * Broadcasts a fixed custom action with no extras; called on status 2011 after the proximity
	 * service starts.
	 */
	private void wakeUp() {

		Intent i = new Intent();
		i.setAction("com.tutorialspoint.CUSTOM_INTENT");
		sendBroadcast(i);

	}

	/**
	 * Routes each returning screen by request code: pickers fill the number field, the
	 * incoming-call screen accepts or rejects, and settings re-registers.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.e("onActivityResult", data + "");
		Log.e("onActivityResult", requestCode + "  " + resultCode);

		if (requestCode == REQ_CALLLOG) {

			if (resultCode == RESULT_OK) {

				String result = data.getStringExtra("result");
				phoneNumber.setText(result);
			}

		}
		if (requestCode == REQ_PHONE_BOOK) {
			if (resultCode == RESULT_OK) {

				String result = data.getStringExtra("result");
				phoneNumber.setText(result);
			}

		}
		// Reads the picked entry, looks up its phone numbers and writes the first
		// character-stripped number into the field.
		if (requestCode == REQ_CONTACT && data != null) {
			if (resultCode == RESULT_OK) {

				clearDisplay();

				Uri contactUri = data.getData();

				Cursor cursor = getContentResolver().query(contactUri, null,
						null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					String contactId = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
					// HAS_PHONE_NUMBER holds "1" when the contact has a number; any other value
					// skips the phone query.
					boolean hasPhone = (cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
							.equalsIgnoreCase("1") ? true : false);
					if (hasPhone) {

						// the picked row is a phone data row, so its _id selects it directly
						Cursor phones = getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone._ID
												+ " = ?", new String[] { contactId },
										null);

						// Each matching row overwrites the field, so the last row read is the one
						// shown.
						while (phones.moveToNext()) {
							String number = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

							// Keeps only letters and digits, e.g. "(12) 345-67" becomes "1234567".
							String telephonetemp = number.replaceAll(
									"[^a-zA-Z0-9]+", "");
							phoneNumber.setText(telephonetemp);
						}
						phones.close();
					}
				}
				if (cursor != null)
					cursor.close();
			}
		} else if (requestCode == REQ_INCOMING && RESULT_OK == resultCode) {

			// Accepting an incoming call clears the field and switches to the end-call button.
			SipEngine.getInstance().getCallAgent().acceptIncoming();
			clearDisplay();
			onCallStatus(null);
		} else if (requestCode == REQ_INCOMING && resultCode == RESULT_CANCELED) {

			SipEngine.getInstance().getCallAgent().rejectIncoming();
		} else if (requestCode == settingBack_Click) {
			// Any return from settings, whatever its result, unregisters and re-initialises the
			// engine so changed preferences take effect.
			SipEngine.getInstance().getRegisterAgent().unRegister();
			SipEngine.getInstance().init();

		}

	}

	/**
	 * The Phone content type makes the picker return a single phone entry, handled in
	 * onActivityResult under REQ_CONTACT.
	 */
	public void onContactClick(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

		startActivityForResult(intent, REQ_CONTACT);

	}

	/**
	 * Toggle state for speaker and mute; call start and call end both reset them to off.
	 */
	boolean speakerON = false;
	boolean muteON = false;

	/**
	 * Toggles mute through the static RtpPlayer.isMute flag and swaps the icon to match.
	 */
	public void onCallmute(View v) {

		ImageButton call_mute = (ImageButton) findViewById(R.id.call_mute);
		if (muteON == false) {
			RtpPlayer.isMute = true;

			muteON = true;
			call_mute.setImageResource(R.drawable.muted);
		} else {
			RtpPlayer.isMute = false;
			muteON = false;
			call_mute.setImageResource(R.drawable.mutee);
		}
	}

	public void onCallHold(View v) {

	}

	/**
	 * Toggles the speakerphone and its icon; ADJUST_SAME with FLAG_SHOW_UI shows the volume panel
	 * without changing the level.
	 */
	public void onCallLoud(View v) {
		ImageButton call_loud = (ImageButton) findViewById(R.id.call_loud);

		am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
		if (speakerON == false) {

			speakerON = true;
			am.setSpeakerphoneOn(true);

			call_loud.setImageResource(R.drawable.speakerloud);

		} else {
			speakerON = false;
			am.setSpeakerphoneOn(false);

			call_loud.setImageResource(R.drawable.speaker);
		}
	}

	public void onCallConf(View v) {

	}

	public void onCallHistoryClick(View v) {
		Intent callLog = new Intent(this, ListCallLogs.class);
		startActivityForResult(callLog, REQ_CALLLOG);
	}

	/**
	 * Back only offers the exit dialog when no call is active; during a call it does nothing,
	 * since super.onBackPressed is never called.
	 */
	public void onBackPressed() {

		if (SipEngine.getInstance().getCallAgent().isActiveCall() == false) {
			onExitClick();
		} 

	}

	/**
	 * Posted to the UI thread because broadcast and call-end paths may call it.
	 */
	public void reInitilizeTimer() {

		runOnUiThread(new Runnable() {
			public void run() {
				try {

					callTimer.setText("0:00");

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	public void startTimer() {

		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Rebasing to elapsedRealtime makes the display count from zero at this
					// moment.
					callTimer.setBase(SystemClock.elapsedRealtime());
					callTimer.start();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	/**
	 * Handles call-status broadcasts from the SIP side. Each status is first shown as text via
	 * SettingsActivity.getMsg, with -1 used when the extra is absent, and then drives an action.
	 */
	private final BroadcastReceiver mainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("HandleMessage", intent.getIntExtra("status", -1) + "");
			setStatusMsg(SettingsActivity.getMsg(intent.getIntExtra(
					"status", -1)));
			switch (intent.getIntExtra("status", -1)) {

			// Statuses 2003, 2004 and 2007 all end the call through onCallEnd.
			case 2003:
				onCallEnd(null);
				break;

			case 2004:
				onCallEnd(null);
				break;
			case 2007:

				onCallEnd(null);

				break;

			// Status 1000 refreshes the balance.
			case 1000:
				getBalance(MainActivity.this);

				break;

			// Statuses 2009 and 2008 route the volume keys to the voice-call stream; 2008 also
			// starts the call timer.
			case 2009:

				setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

				break;

			case 2008:
				setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

				startTimer();
				break;
			case 2013:

				reInitilizeTimer();

				break;
			// 2016 ends with a forced sign-out after OK; 2017 only shows its message.
			case 2016:
				showExpired("Please Contact Administrator", true);

				break;

			case 2017:
				showExpired("Call Limit Exceed!", false);

				break;

			// Status 2011 starts the proximity service and sends the wake-up broadcast.
			case 2011:
				ProximityServiceHelper.startService(mContext);
				wakeUp();

				break;
			// Status 2005 closes any open incoming-call screen before resetting the call UI.
			case 2005:
				incomingCallCancelled();
				onCallEnd(null);

				break;
			// Status 2018 clears auto-login before showExit so the next start does not log in
			// automatically.
			case 2018:

				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(MainActivity.this);
				Editor edit = sharedPreferences.edit();
				edit.putBoolean(AUTO_LOGIN, false);
				edit.commit();
				edit.apply();
				RegisterAgent.registrationStatus = false;

				showExit();
				break;
			}
		}
	};

	/**
	 * Stops the ringtone and closes the incoming-call screen if one is open; any error is ignored.
	 */
	private void incomingCallCancelled() {

		try {

			if (IncomingCallActivity.incomingCallActivity != null) {
				SettingsActivity.getAudioControl().stopRinging();
				IncomingCallActivity.incomingCallActivity.finish();

			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Switches to the in-call view for an incoming call accepted elsewhere; reached from onResume
	 * when fromIncommingAct is "2".
	 */
	private void changeCallAttend() {

		setStatusMsg("connected");
		beforeCall.setVisibility(View.GONE);
		aftercall.setVisibility(View.VISIBLE);
		clearDisplay();

		// Shows the caller's number taken from the call agent.
		phoneNumber.setText(SipEngine.getInstance().getCallAgent().incomming_Call_No);
		onCallStatus(null);
		startTimer();
	}

	protected void onDestroy() {

		try {
			// Unregistering a receiver that is not registered throws, which is ignored here.
			unregisterReceiver(mainReceiver);
		} catch (Exception exx) {
		}
		// Releases the tone generator created in onCreate; it is not usable afterwards.
		toneGenerator.release();
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		// Runs before the flag reset so an accepted call is shown exactly once per signal.
		if (fromIncommingAct.equals("2")) {
			changeCallAttend();
		}
		fromIncommingAct = "1";
		super.onResume();
	}

}
