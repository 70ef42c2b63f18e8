/*
 * Sends SIP REGISTER requests for the saved profile through the given SipProvider and reacts to
 * the transaction callbacks. register() and unRegister() both go through send(), which records the
 * expiry so the callbacks can tell a registration (300 s) from a removal (0) and stay silent about
 * the removal. A 401 or 407 answer is met by resending with credentials that MessageFactory builds
 * from the last request. A success starts a one-shot timer that registers again.
 */
package com.selsafen.sip;

import com.selsafen.object.UserProfile;
import com.selsafen.ui2.SettingsActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.MessageFactory;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.transaction.TransactionClient;
import org.zoolu.sip.transaction.TransactionClientListener;

/**
 * Registers the profile's user at its SIP host with digest authentication, refreshes the registration before it
 * expires and reports the outcome to the engine: 1000 registered, 403 forbidden, 2019 no answer, 1001 other failure.
 */
public class RegisterAgent implements TransactionClientListener {
	static final int EXPIRES = 300;
	/**
	 * Static, so every agent shares it; the refresh timer reads it before each renewal.
	 */
	public static boolean registrationStatus = false;

	SipEngine engine;
	SipProvider sipProvider;
	UserProfile userProfile;
	SipURL registrar;
	NameAddress user, contact;
	Message request = null;
	/**
	 * Expiry of the last request sent; 0 marks an unregister.
	 */
	int expires;

	public RegisterAgent(SipEngine engine, SipProvider sipProvider) {
		this.engine = engine;
		this.sipProvider = sipProvider;
		// The profile is read only here, so later changes to the saved settings take effect
		// through a new agent, such as the one SipEngine.init() creates.
		userProfile = SettingsActivity.getUserProfile(engine.getApplicationContext());
		registrar = new SipURL(null, userProfile.getHost(), userProfile.getPort());
		user = new NameAddress(userProfile.getUserName() + "@" + userProfile.getHost());
		contact = new NameAddress(sipProvider.getContactAddress(userProfile.getUserName()));
	}

	public void register() {
		send(EXPIRES);
	}

	/**
	 * Removes the registration (expires 0).
	 */
	public void unRegister() {
		registrationStatus = false;
		send(0);
	}

	private synchronized void send(int expires) {
		this.expires = expires;
		request = MessageFactory.createRegisterRequest(sipProvider, registrar, user, contact, expires, request);
		new TransactionClient(sipProvider, request, this).request();
	}

	@Override
	public void onTransProvisionalResponse(TransactionClient tc, Message resp) {
	}

	@Override
	public void onTransSuccessResponse(TransactionClient tc, Message resp) {
		// A successful unregister needs neither a status nor a refresh.
		if (expires == 0) return;
		registrationStatus = true;
		engine.statusChange(1000);
		// Refresh at 80% of the time, while this agent is the engine's and still registered.
		final Timer timer = new Timer(true);
		// Each success starts its own daemon timer. After 300 * 800 = 240000 ms, which is 80% of
		// the 300 s expiry, it cancels itself and re-registers once. A lost registration or a
		// newer agent in SipEngine stops that chain.
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				if (registrationStatus && engine.getRegisterAgent() == RegisterAgent.this) register();
			}
		}, EXPIRES * 800L);
	}

	@Override
	public synchronized void onTransFailureResponse(TransactionClient tc, Message resp) {
		int code = resp.getStatusCode();
		// Only 401 and 407 lead to an authenticated retry; if createAuthRequest yields null, the
		// answer is treated like any other failure.
		Message m = code == 401 || code == 407 ? MessageFactory.createAuthRequest(request, resp, userProfile.getUserName(),
				userProfile.getRealm(), userProfile.getPassword()) : null;
		if (m != null) {
			request = m;
			new TransactionClient(sipProvider, request, this).request();
		} else if (expires > 0) {
			registrationStatus = false;
			// During registration a 403 is passed through, and any other failure code, for example
			// 404 or 500, becomes 1001; failures of an unregister are not reported.
			engine.statusChange(code == 403 ? 403 : 1001);
		}
	}

	@Override
	public void onTransTimeout(TransactionClient tc) {
		// A timeout during an unregister is ignored, as its failures are.
		if (expires > 0) {
			registrationStatus = false;
			engine.statusChange(2019);
		}
	}
}
