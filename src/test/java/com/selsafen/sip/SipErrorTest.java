package com.selsafen.sip;

import static com.selsafen.ui2.StartActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.selsafen.Device;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import provider.ProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class SipErrorTest {

	ProviderStandIn provider;
	DatagramSocket silent;
	Device d;

	@After
	public void stop() {
		if (SipEngine.getInstance() != null)
			SipEngine.getInstance().halt();
		RegisterAgent.registrationStatus = false;
		if (provider != null)
			provider.stop();
		if (silent != null)
			silent.close();
	}

	/** Starts the stand-in, then the app on the dialer (auto-login of 1001) with SIP host and proxy 127.0.0.1:sipPort (0: the stand-in). */
	void start(int sipPort) throws Exception {
		int http, sip;
		try (ServerSocket s = new ServerSocket(0); DatagramSocket u = new DatagramSocket(0)) {
			http = s.getLocalPort();
			sip = u.getLocalPort();
		}
		provider = ProviderStandIn.start(http, sip);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + http);
		System.setProperty("http.nonProxyHosts", "");
		String port = "" + (sipPort == 0 ? sip : sipPort);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(AUTO_LOGIN, true).putString(OPCODE, "4455")
				.putString(PREF_USERNAME, "1001").putString(PREF_PASSWORD, "secret1")
				.putString(PREF_HOST, "127.0.0.1").putString(PREF_PORT, port)
				.putString(OUTBOUND_HOST, "127.0.0.1").putString(OUTBOUND_PORT, port).commit();
		d = Device.start();
	}

	/** The status text once it is want, or when the seconds are over. */
	String status(String want, double seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		for (;; d.run(0.1)) {
			String s = "" + ((TextView) d.view("statusMsg")).getText();
			if (s.equals(want) || System.currentTimeMillis() > end)
				return s;
		}
	}

	@Test
	public void registrationTimeout() throws Exception {
		silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		start(silent.getLocalPort());
		assertEquals("Request Timeout", status("Request Timeout", 45));
		d.type("dailedNumber", "5551234");
		d.click("phone_dial");
		assertNull(d.view("phone_end"));
	}

	@Test
	public void callRefused() throws Exception {
		start(0);
		assertEquals("Ready", status("Ready", 10));
		List<String> shown = new ArrayList<>();
		((TextView) d.view("statusMsg")).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {}
			public void afterTextChanged(Editable e) { shown.add(e.toString()); }
		});
		d.type("dailedNumber", "5550000");
		d.click("phone_dial");
		status("Disconnected", 10);
		d.run(0.5);
		assertEquals(List.of("Trying...", "Refused", "Disconnected"), shown);
		assertTrue(provider.events().contains("-> 404 Not Found INVITE"));
		assertFalse(provider.events().contains("<- BYE") || provider.events().contains("<- CANCEL"));
		assertNotNull(d.view("phone_dial"));
		assertNull(d.view("phone_end"));
		assertEquals("", "" + ((TextView) d.view("dailedNumber")).getText());
	}
}
