package com.selsafen;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.selsafen.sip.SipEngine;
import com.selsafen.ui2.MainActivity;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import provider.ProviderStandIn;

/** Shared by the UI tests: the provider stand-in on free ports, the app started and signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppBase {
	ProviderStandIn p;
	Device d;
	int sipPort;

	/** Starts the provider (these hosts answering 503) and the app. */
	Device start(String... down) throws Exception {
		int http;
		try (ServerSocket s = new ServerSocket(0); DatagramSocket u = new DatagramSocket(0)) {
			http = s.getLocalPort();
			sipPort = u.getLocalPort();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + http);
		System.setProperty("http.nonProxyHosts", "");
		p = ProviderStandIn.start(http, sipPort, down);
		return d = Device.start();
	}

	void submit(String user, String pw, String op) {
		d.type("username", user);
		d.type("password", pw);
		d.type("opTxt", op);
		d.click("opButton");
	}

	/** Signs in as 1001 with opcode 4455 and waits for the dialer. */
	void signIn(boolean auto) throws Exception {
		start();
		if (auto)
			d.click("autologin");
		submit("1001", "secret1", "4455");
		until(() -> d.top() instanceof MainActivity);
	}

	void until(BooleanSupplier c) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; !c.getAsBoolean(); d.run(0.1))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	String text(String id) {
		return d.view(id) == null ? null : ((TextView) d.view(id)).getText().toString();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() {
		if (SipEngine.getInstance() != null)
			SipEngine.getInstance().halt();
		if (p != null)
			p.stop();
	}
}
