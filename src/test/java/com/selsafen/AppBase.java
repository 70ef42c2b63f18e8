package com.selsafen;

import static org.junit.Assert.fail;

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
		provider(down);
		return d = Device.start();
	}

	/** Starts the provider on free ports and points the JVM's proxy setting at it. */
	void provider(String... down) throws Exception {
		int http;
		try (ServerSocket s = new ServerSocket(0); DatagramSocket u = new DatagramSocket(0)) {
			http = s.getLocalPort();
			sipPort = u.getLocalPort();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + http);
		System.setProperty("http.nonProxyHosts", "");
		p = ProviderStandIn.start(http, sipPort, down);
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
		until("condition", 15, c);
	}

	void until(String what, BooleanSupplier c) throws Exception {
		until(what, 15, c);
	}

	/** Runs the app until c holds; after the seconds the test fails with what, the screen and the provider's events. */
	void until(String what, double seconds, BooleanSupplier c) throws Exception {
		for (long end = System.currentTimeMillis() + (long) (seconds * 1000); !c.getAsBoolean(); d.run(0.1))
			if (System.currentTimeMillis() > end)
				fail("timed out: " + what + "\n" + d.screen(null) + p.events());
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
