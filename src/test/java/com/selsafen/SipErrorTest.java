/*
 * Tests how the dialer reports SIP failures. start(int) stores an auto-login for 1001 in
 * preferences before launching, so the app opens on the dialer and registers at once. One test
 * points the app at a local UDP socket that never answers: the status must become "Request
 * Timeout", and dialing must not open a call. The other uses the sipPort endpoint, records every
 * status text, and expects exactly "Trying...", "Refused" and "Disconnected" for a refused call,
 * with no BYE or CANCEL.
 */
package com.selsafen;

import static com.selsafen.ui2.StartActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.selsafen.sip.RegisterAgent;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class SipErrorTest extends AppBase {

	/**
	 * Bound but never read, so the app's registration requests get no reply.
	 */
	DatagramSocket silent;

	@After
	public void close() {
		// The flag is static and outlives this test object, so it is reset for any later test in
		// the same run.
		RegisterAgent.registrationStatus = false;
		if (silent != null)
			silent.close();
	}

	/** Starts the stand-in, then the app on the dialer (auto-login of 1001) with SIP host and proxy 127.0.0.1:registrar (0: the stand-in). */
	void start(int registrar) throws Exception {
		provider();
		// 0 selects sipPort; any other value is used as given, such as the silent socket's port.
		String port = "" + (registrar == 0 ? sipPort : registrar);
		// Written before Device.start so that the launch finds the stored login.
		prefs().edit().putBoolean(AUTO_LOGIN, true).putString(OPCODE, "4455")
				.putString(PREF_USERNAME, "1001").putString(PREF_PASSWORD, "secret1")
				.putString(PREF_HOST, "127.0.0.1").putString(PREF_PORT, port)
				.putString(OUTBOUND_HOST, "127.0.0.1").putString(OUTBOUND_PORT, port).commit();
		d = Device.start();
	}

	void status(String want, double seconds) throws Exception {
		// The first argument names what is awaited; seconds bounds the wait.
		until("status " + want, seconds, () -> want.equals(text("statusMsg")));
	}

	@Test
	public void registrationTimeout() throws Exception {
		// Port 0 lets the system pick a free port.
		silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		start(silent.getLocalPort());
		status("Request Timeout", 45);
		d.type("dailedNumber", "5551234");
		d.click("phone_dial");
		// Dialing while registration has failed must not show the end-call button.
		assertNull(d.view("phone_end"));
	}

	@Test
	public void callRefused() throws Exception {
		start(0);
		status("Ready", 10);
		// A text watcher catches every status text in order, including brief ones that polling
		// with until could miss.
		List<String> shown = new ArrayList<>();
		((TextView) d.view("statusMsg")).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {}
			public void afterTextChanged(Editable e) { shown.add(e.toString()); }
		});
		d.type("dailedNumber", "5550000");
		d.click("phone_dial");
		status("Disconnected", 10);
		// Half a second more, so that a late status change would also reach the list.
		d.run(0.5);
		assertEquals(List.of("Trying...", "Refused", "Disconnected"), shown);
		assertTrue(p.events().contains("-> 404 Not Found INVITE"));
		// The refused call ends on the 404 answer alone; the check fails if a BYE or CANCEL event
		// appears.
		assertFalse(p.events().contains("<- BYE") || p.events().contains("<- CANCEL"));
		assertNotNull(d.view("phone_dial"));
		assertNull(d.view("phone_end"));
		// The number field is emptied once the call has ended.
		assertEquals("", text("dailedNumber"));
	}
}
