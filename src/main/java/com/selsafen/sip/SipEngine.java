package com.selsafen.sip;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selsafen.object.UserProfile;
import com.selsafen.sip.media.AudioControl;
import com.selsafen.ui2.IncomingCallActivity;
import com.selsafen.ui2.SettingsActivity;
import com.selsafen.utils.Helper;
import com.telsarix.maxdialerplus.R;

import org.zoolu.sip.call.CallWatcher;
import org.zoolu.sip.provider.SipProvider;

/**
 * The SIP service: it owns the SIP provider with its register, call and message agents, and turns their
 * status codes into broadcasts for the dialer and a status notification.
 */
public class SipEngine extends Service {
	static final int NOTIFY_ID = 1;
	private static SipEngine instance = null;

	SipProvider sipProvider = null;
	RegisterAgent registerAgent = null;
	CallAgent callAgent = null;

	public static SipEngine getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Each start (a new sign-in opens the dialer, which starts the service again) registers the saved profile.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		init();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * (Re)builds the SIP side from the saved profile and registers; a previous provider is stopped first.
	 */
	public synchronized void init() {
		halt();
		UserProfile userProfile = SettingsActivity.getUserProfile(getApplicationContext());
		String outboundProxy = userProfile.isOutBoundEnabled() ? userProfile.getOutBound() + ":" + userProfile.getOutBoundPort() : null;
		sipProvider = new SipProvider(Helper.getLocalIp4Address(), 0, outboundProxy);
		registerAgent = new RegisterAgent(this, sipProvider);
		callAgent = new CallAgent(this, sipProvider);
		new CallWatcher(sipProvider, callAgent);
		sipProvider.addSipProviderListener("MESSAGE", new MessageSipListner(this, sipProvider));
		registerAgent.register();
	}

	public CallAgent getCallAgent() {
		return callAgent;
	}

	public RegisterAgent getRegisterAgent() {
		return registerAgent;
	}

	/**
	 * Tells the dialer (broadcast with extra "status") and the notification of a status code; 2011 also opens
	 * the incoming call screen, 2009 starts the ringback tone.
	 */
	public void statusChange(int code) {
		Intent intent = new Intent(SettingsActivity.MAIN_ACTIVITY_BRECEIVER);
		intent.putExtra("status", code);
		sendBroadcast(intent);
		if (code == 2011) {
			Intent incoming = new Intent(this, IncomingCallActivity.class);
			incoming.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(incoming);
		} else if (code == 2009) {
			AudioControl.calleeRingingStart();
		}
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name)).setContentText(SettingsActivity.getMsg(code)).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFY_ID, notification);
	}

	public void clearNotify() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
	}

	/**
	 * Stops the SIP provider (its listening point and stack).
	 */
	public synchronized void halt() {
		if (sipProvider != null) {
			sipProvider.halt();
			sipProvider = null;
		}
	}
}
