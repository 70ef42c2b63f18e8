/*
 * Runs the login screen that collects a username, password and operator code, saves them to the
 * default shared preferences and then fetches a server configuration for that code. onCreate
 * copies build meta-data flags into preferences and skips the screen when auto-login is on and an
 * opcode was saved earlier. submit validates the input and calls getOpCode, which queries a
 * primary server on a background thread. Any exception there passes the same code to
 * getKatarOpCode, which queries a second server. On success both store the returned hosts, ports,
 * texts and URL on the UI thread, then open MainActivity and close this screen.
 */
package com.selsafen.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selsafen.db.CallLogHelper;
import com.selsafen.utils.HTTP_Post;
import com.telsarix.maxdialerplus.R;

import java.net.URLEncoder;

import org.json.JSONObject;

public class StartActivity extends Activity        
{
	/**
	 * Input fields bound in onCreate; opCode is hidden whenever the build supplies a fixed opcode
	 * through meta-data.
	 */
	EditText username,  password , opCode;
	
	/**
	 * Set to the application context on each onCreate and exposed as a public static, so it stays
	 * usable after this activity is gone.
	 */
	public static Context appContext ;
	SharedPreferences sharedPreferences = null ;
	/**
	 * footer, header and port are written by the lookup threads before the UI task stores them;
	 * footer and header keep their current value when the server sends the literal text null, so
	 * on a fresh activity they stay null.
	 */
	String host = null , footer = null , realm = null ,header=null , port = null, opcodeVal = null, user = null , pass = null;
	/**
	 * Read once in onCreate; the checkbox listener and submit write the preference but do not
	 * update this field.
	 */
	boolean autologin = false ;
	Button submit ;
	private CheckBox auto_login = null;
	CallLogHelper callLogHelper ;
	/**
	 * Shared by getOpCode, both lookup paths and onDestroy; each success, failure and offline path
	 * dismisses it.
	 */
	ProgressDialog pd ;
	/**
	 * Key names for the default shared preferences; the port, host, outbound, footer, header,
	 * switch type and balance URL keys are filled only from a successful server reply.
	 */
	public static String PREF_PORT = "userName_port";
	public static String PREF_HOST ="user_host";
	public static String OUTBOUND_HOST = "outbound_host";
	public static String OUTBOUND_PORT = "outbound_port";
	public static String FOOTER_TEXT = "footer_text";
	public static String HEADER_TEXT = "header_text";
	public static String AUTO_LOGIN = "user_autologin";
	public static String REALM = "realm";
	public static String SWITCH_TYPE = "switch_type";
	public static String BALANCEURL = "balance_url";
	public static String OPCODE = "opcode";
	/**
	 * Fixed opcode from the op meta-data entry, set only when platinum is true; while non-null it
	 * replaces typed input in submit and keeps opCode hidden.
	 */
	String value = null ;
	public static String PREF_USERNAME = "userName_preference";
	public static String PREF_PASSWORD = "userName_password";
	public static String PREF_SEMIPLATINUM = "semiplatinum";
	public static String PREF_BGCOLOR = "bgColor";
	public static String PREF_SETTINGS = "settings";
	/**
	 * Read from the brand meta-data entry and appended to both lookup URLs.
	 */
	String brand = null ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate ( savedInstanceState );
		setContentView ( R.layout.startactivity );
		
		// Lifts every thread-policy check for the main thread; the lookups themselves still run on
		// new threads.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		appContext = getApplicationContext(); 
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences( this );
		host = sharedPreferences.getString( PREF_HOST , null );
		// A stored opcode exists only after a submit got past validation; it drives both the
		// auto-login skip and the field prefill below.
		opcodeVal = sharedPreferences.getString( OPCODE , null );
		
		username		= (EditText) findViewById( R.id.username );
		password		= (EditText) findViewById( R.id.password );
		auto_login		= (CheckBox) findViewById(R.id.autologin);
		submit			= (Button) findViewById( R.id.opButton );
		opCode	    	= (EditText) findViewById( R.id.opTxt );
		TextView version = (TextView) findViewById(R.id.version);
		
		// A missing package only logs the stack trace and leaves the version label unchanged.
		try {
		    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    int versionNumber = pinfo.versionCode;
		    version.setText("Version Code: "+ versionNumber);
		} 
		catch (PackageManager.NameNotFoundException e1) {
		    e1.printStackTrace();
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		autologin = prefs.getBoolean(AUTO_LOGIN, false);
		user =	prefs.getString(PREF_USERNAME, "");
		pass =	prefs.getString(PREF_PASSWORD, "");
		
		callLogHelper = new CallLogHelper(this);
		 
		// Writes the checkbox state at once, so the auto-login choice persists even if submit is
		// never pressed; submit writes the current state again.
		auto_login.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
		{	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(StartActivity.this).edit();
               
				if(isChecked)
				{
					editor.putBoolean( AUTO_LOGIN, true );
          			editor.commit();
          			editor.apply();
				}
				else
				{
					editor.putBoolean( AUTO_LOGIN, false );
					editor.commit();
					editor.apply();	
	            }
			}
		});

		
		 // Mirrors the bgColor, platinum and settings meta-data entries into preferences; platinum
		 // and settings count as on only for the exact text true after trimming.
		 try {
	            ApplicationInfo ai = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);

	            String bgColor = ai.metaData.get("bgColor").toString();
	            String semiplatinum = ai.metaData.get("platinum").toString().trim();
	            
	            brand = ai.metaData.getString("brand").toString();
	            String setting = ai.metaData.get("settings").toString().trim();
	            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		    	
	         	if(semiplatinum.equals("true"))
	         	{
		    		value = ai.metaData.get("op").toString();
		    		editor.putBoolean( PREF_SEMIPLATINUM, true );
		    		editor.commit();
		    		editor.apply();
		    	}
		    	else 
		    	{
		    		editor.putBoolean( PREF_SEMIPLATINUM , false );
		    		editor.commit();
		    		editor.apply();
		    	}
		    	
	         	// A color given as the literal text null is stored as a null preference, the same
	         	// as a missing color.
	         	if( bgColor != null && !bgColor.equals("null"))
				{
	         		editor.putString(PREF_BGCOLOR , bgColor);
	             	editor.commit();
	                editor.apply();	
	            }
	         	else 
	         	{
	         		editor.putString(PREF_BGCOLOR , null);
	             	editor.commit();
	                editor.apply();	
				}
	         	
	         	// A fixed opcode from the build means the user never types one, so the field is
	         	// removed from the layout.
	         	if(value != null)
	            {
	            	opCode.setVisibility(View.GONE);
	            }
		    	
		    	if(setting.equals("true"))
		    	{
		    		editor.putBoolean( PREF_SETTINGS , true );
		    		editor.commit();
		    		editor.apply();  
		    	}
		    	else 
		    	{
		    		editor.putBoolean( PREF_SETTINGS , false );
		    		editor.commit();
		    		editor.apply();
		    	}
		    	
		    } 
		    catch (PackageManager.NameNotFoundException e) 
		    {
		            e.printStackTrace();
		    }
		
		// Needs both the flag and a saved opcode; finish runs before startActivity, and the
		// prefill below still runs on the closing activity.
		if ( autologin && opcodeVal != null ) 
       {
			finish ();
	        startActivity(new Intent(StartActivity.this, MainActivity.class));
		}
		
		if( opcodeVal != null )
		{
			opCode.setText(opcodeVal);
			username.setText(user);
			password.setText(pass);
		}
	}
	
	/**
	 * Button handler: takes the opcode from value when the build fixes one, else from the text
	 * field, and checks credentials before the opcode, so an empty username or password is
	 * reported first.
	 */
	public void submit( View v )
	{
		String op ;
		if(value != null)
		{
			op = value ;
		}
		else 
		{
			op = opCode.getText().toString();
		}
		
		if( username.getText().toString().equals("") || password.getText().toString().equals("") )
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( StartActivity.this );
			alertDialogBuilder.setTitle("Info");
			alertDialogBuilder.setMessage("Please enter credentials !").setCancelable(false).setPositiveButton( "OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id) 
				{
				}
			});
			AlertDialog alertDialog 	= alertDialogBuilder.create();	
			alertDialog.show();
		}
		else
		{
			if(op.equals(""))
			{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( StartActivity.this );
				alertDialogBuilder.setTitle("Info");
				alertDialogBuilder.setMessage("Please enter opcode !").setCancelable(false).setPositiveButton( "OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
					}
				});
				AlertDialog alertDialog 	= alertDialogBuilder.create();	
				alertDialog.show();
			}
			else
			{
				// Opcode, credentials and auto-login are saved before the network lookup, so they
				// persist even if both servers fail.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(StartActivity.this).edit();
				editor.putString( OPCODE, op );
				editor.putString( PREF_USERNAME, username.getText().toString() );
				editor.putString( PREF_PASSWORD, password.getText().toString() );
				if(auto_login.isChecked())
					editor.putBoolean( AUTO_LOGIN, true );
				else 
					editor.putBoolean( AUTO_LOGIN, false );
				editor.commit();
				editor.apply();
				getOpCode(op);
			}
		}
	}
	
	/**
	 * Records the opcode locally, shows the progress dialog, then starts the primary lookup only
	 * when a network is connected and available.
	 */
	protected void getOpCode( final String opcodeVal ) 
	{
		// Runs before the connectivity check, so the opcode is recorded even when offline.
		callLogHelper.insertOpcode( opcodeVal ); 
		pd = new ProgressDialog( this );
		pd.setMessage("Please wait loading...");
		pd.show();

		ConnectivityManager connManager = ( ConnectivityManager ) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connection = connManager.getActiveNetworkInfo();
		
		// All three checks must pass; otherwise the dialog is closed at once and a toast is shown,
		// with no lookup and no fallback.
		if ( connection != null && connection.isConnected() && connection.isAvailable())
		{
			new Thread(new Runnable() 
			{
				public void run() 
				{
					try 
					{
							// The response body is Base64 text decoding to UTF-8 JSON; only the
							// opcode is URL-encoded, while brand is appended exactly as read from
							// meta-data.
							byte[] data = Base64.decode(HTTP_Post.getData("http://provision-a.example/helperopcode/greet?os=android" +"&b=" + brand + "&opcode=" + URLEncoder.encode( opcodeVal, "UTF-8" ) ), Base64.DEFAULT);
							String text = new String(data, "UTF-8");
							
							Log.e("Result for opcode JSON ", text );
							
							JSONObject json_data = new JSONObject( text );
							String code	= json_data.getString("code");
							// code is compared as text, so only the exact string 200 counts as
							// success.
							if( code.equals("200") )
							{
								JSONObject jData = json_data.getJSONObject("data");
						        // Key map from the stores below: f footer, h header, s switch
						        // type, i host, p port, ouI and ouP outbound host and port, b
						        // balance URL; a missing key makes getString throw, which sends
						        // control to the outer catch and the second server.
						        if( !jData.getString("f").trim().equals("null") ) 
						        	footer =  jData.getString("f").trim();
						        String sType = jData.getString("s").trim();
						        String OIP = jData.getString("ouI").trim();
						        String balanceURL = jData.getString("b").trim();
						        port = jData.getString("p").trim();
						        String OP =jData.getString("ouP").trim();
						        if( !jData.getString("h").trim().equals("null") )
						        header = jData.getString("h").trim(); 
						        final String IP = jData.getString("i").trim();
						        
						        // Storage and navigation run on the UI thread; exceptions in this
						        // task are caught here and do not trigger the second server.
						        StartActivity.this.runOnUiThread(new Runnable() 
						        {
						         public void run() 
						         {
						        	 try
						        	 {
						        		 SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(StartActivity.this).edit();
										 editor.putString( PREF_PORT , port );
									     editor.putString( PREF_HOST , IP );
									     editor.putString( OUTBOUND_HOST , OIP );
									     editor.putString( OUTBOUND_PORT , OP );
									     editor.putString( FOOTER_TEXT , footer );
									     editor.putString( HEADER_TEXT , header );
									     editor.putString( SWITCH_TYPE , sType );
									     editor.putString( BALANCEURL , balanceURL );
									     editor.commit();
									     editor.apply();
									     
									     Log.e( "User port is:", sharedPreferences.getString( PREF_PORT, "" ) );
									     Log.e( "User ip is:", sharedPreferences.getString( PREF_HOST, "" ) );
									     Log.e( "OUTbound port is:", sharedPreferences.getString( OUTBOUND_PORT, "" ) );
									     Log.e( "Outbound ip is:", sharedPreferences.getString( OUTBOUND_HOST, "" ) );
									     Log.e("Stype:", sType);
			
									     // Reads back the host that was just stored from IP, a
									     // non-null string, so MainActivity is started after a
									     // successful store.
									     host = sharedPreferences.getString(PREF_HOST,null);
			
										 if( host != null )
										 {
											 finish();
									         startActivity( new Intent( StartActivity.this , MainActivity.class ) );
									     }
									     
									     // The dismissal is posted as a separate UI task, so it
									     // runs after this task returns.
									     if (pd != null) 
									 		runOnUiThread(new Runnable() 
									 		{
									         public void run() {
									         	pd.dismiss();
									         }
									      });
			
										 // Calls finish a second time; the activity was already
										 // finishing from the branch above.
										 finishscreen();
						        	 }
						        	 catch ( Exception e ) 
						        	 {
						        		 if (pd != null) 
											runOnUiThread(new Runnable() 
											{
											         public void run() 
											         {
											        	pd.dismiss();
											         }
											});
						        		 
										Log.e("ERROR", e.toString()); e.printStackTrace();
									 }
						         } 
						       });
							}
							else
							{
								// A non-200 reply ends here without trying the second server: the
								// code field is cleared and shown again unless a fixed opcode
								// keeps it hidden.
								runOnUiThread(new Runnable() 
								{
									public void run() 
									{
										if (pd != null) 
											runOnUiThread(new Runnable() 
											{
											         public void run() 
											         {
											        	pd.dismiss();
											         }
											});
										Toast.makeText(getApplicationContext(), "Invalid opcode!", Toast.LENGTH_LONG).show();
										opCode.setText("");
					    			    submit.setVisibility(View.VISIBLE);
					    			    if(value != null)
					    			    {
					    			    	opCode.setVisibility(View.GONE);
					    			    }
					    			    else 
					    			    {
					    			    	opCode.setVisibility(View.VISIBLE);
										}
									}
								});
							}
							
						} 
					 catch (Exception e) 
					 {
						 // Network, Base64, JSON and missing-key failures of the primary lookup
						 // all land here; the dialog stays open while the second lookup runs on
						 // its own new thread.
						 Log.e("Error", e.toString());
						 // fall back to the secondary lookup server
						 getKatarOpCode( opcodeVal );
					 }
				}
			}).start();
		} 
		else 
		{
			pd.dismiss();
			Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * Repeats the primary lookup's request, parsing, storage and navigation against the second
	 * server; here an exception is final, closing the dialog and showing a toast instead of
	 * retrying.
	 */
	public void getKatarOpCode( final String opcodeVal )
	{
		new Thread(new Runnable() 
		{
			public void run() 
			{
				try 
				{
						// Same request shape as the primary lookup, with only the server address
						// changed.
						byte[] data = Base64.decode(HTTP_Post.getData("http://provision-b.example/helperopcode/greet?os=android" +"&b=" + brand + "&opcode=" + URLEncoder.encode( opcodeVal, "UTF-8" ) ), Base64.DEFAULT);
						String text = new String(data, "UTF-8");
						Log.e("Result for Katar opcode JSON ", text );
						JSONObject json_data = new JSONObject( text );
						String code	= json_data.getString("code");
						// As in the primary path, only the exact text 200 leads to storing the
						// configuration.
						if( code.equals("200") )
						{
							JSONObject jData = json_data.getJSONObject("data");
					        if( !jData.getString("f").trim().equals("null") ) 
					        	footer =  jData.getString("f").trim();
					        String sType = jData.getString("s").trim();
					        String OIP = jData.getString("ouI").trim();
					        String balanceURL = jData.getString("b").trim();
					        port = jData.getString("p").trim();
					        String OP =jData.getString("ouP").trim();
					        if( !jData.getString("h").trim().equals("null") )
					        header = jData.getString("h").trim();
					        final String IP = jData.getString("i").trim();
					        
					        // Same UI-thread storage and navigation as the primary path; a failure
					        // inside this task only closes the dialog and logs.
					        StartActivity.this.runOnUiThread(new Runnable() 
					        {
					         public void run() 
					         {
					        	 try
					        	 {
					        		 SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(StartActivity.this).edit();
									 editor.putString( PREF_PORT , port );
								     editor.putString( PREF_HOST , IP );
								     editor.putString( OUTBOUND_HOST , OIP );
								     editor.putString( OUTBOUND_PORT , OP );
								     editor.putString( FOOTER_TEXT , footer );
								     editor.putString( HEADER_TEXT , header );
								     editor.putString( SWITCH_TYPE , sType );
								     editor.putString( BALANCEURL , balanceURL );
								     editor.commit();
								     editor.apply();
								     
								     Log.e( "User port is:", sharedPreferences.getString( PREF_PORT, "" ) );
								     Log.e( "User ip is:", sharedPreferences.getString( PREF_HOST, "" ) );
								     Log.e( "OUTbound port is:", sharedPreferences.getString( OUTBOUND_PORT, "" ) );
								     Log.e( "Outbound ip is:", sharedPreferences.getString( OUTBOUND_HOST, "" ) );
								     Log.e("Stype:", sType);
		
								     host = sharedPreferences.getString(PREF_HOST,null);
		
									 if( host != null )
									 {
										 finish();
								         startActivity( new Intent( StartActivity.this , MainActivity.class ) );
								     }
								     
								     if (pd != null) 
								 		runOnUiThread(new Runnable() 
								 		{
								         public void run() {
								         	pd.dismiss();
								         }
								      });
		
									 finishscreen();
					        	 }
					        	 catch ( Exception e ) 
					        	 {
					        		 if (pd != null) 
										runOnUiThread(new Runnable() 
										{
										         public void run() 
										         {
										        	pd.dismiss();
										         }
										});
									Log.e("ERROR", e.toString()); e.printStackTrace();
								 }
					         } 
					       });
						}
						else
						{
							// A non-200 reply from the second server gets the same invalid-opcode
							// handling as the primary path.
							runOnUiThread(new Runnable() 
							{
								public void run() 
								{
									if (pd != null) 
										runOnUiThread(new Runnable() 
										{
										         public void run() 
										         {
										        	pd.dismiss();
										         }
										});
									Toast.makeText(getApplicationContext(), "Invalid opcode!", Toast.LENGTH_LONG).show();
									opCode.setText("");
				    			    submit.setVisibility(View.VISIBLE);
				    			    if(value != null)
				    			    {
				    			    	opCode.setVisibility(View.GONE);
				    			    }
				    			    else 
				    			    {
				    			    	opCode.setVisibility(View.VISIBLE);
									}
								}
							});
						}	
					} 
				 catch (Exception e) 
				 {
					 // Neither server gave a usable reply, so the dialog is closed and the user is
					 // told the lookup failed.
					 Log.e("Error", e.toString());
					 runOnUiThread(new Runnable() 
					 {
						 public void run() 
						 {
							 if (pd != null) 
									runOnUiThread(new Runnable() 
									{
									         public void run() 
									         {
									        	pd.dismiss();
									         }
									});
						 	Toast.makeText(getApplicationContext(), "Sorry, Cannot obtain Brand Pin", Toast.LENGTH_LONG).show();
						 }
					});
				 }
			}
		}).start();
	}
	
	/**
	 * Closes this activity after a successful store, even when finish was already called because a
	 * host was found.
	 */
	private void finishscreen() 
	{
		finish();
	}

	/**
	 * Closes the CallLogHelper and any open progress dialog before the platform teardown.
	 */
	@Override
	public void onDestroy()
	{
		callLogHelper.close();
		if ( pd != null ) pd.dismiss();
		super.onDestroy();	
	}

}
