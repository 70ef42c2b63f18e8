/*
 * Covers the launcher sign-in screen. It checks the empty-field and empty-opcode dialogs, then a
 * full sign-in. That sign-in writes SIP host and ports, header and footer texts, switch type and
 * balance URL into preferences, then shows the dialer. Other tests cover an opcode that is
 * refused, sign-in with "provision-a.example" passed to start, failure with both servers passed,
 * no active network, and auto-login on a second launch. Each test calls start or signIn, then
 * submit, and waits with until for the state that follows.
 */
package com.selsafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.selsafen.sip.SipEngine;
import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.StartActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppBase {

	@Test
	public void launcherChecksTheInput() throws Exception {
		start();
		assertEquals("Version Code: 7", text("version"));
		// Clicking with every field empty shows the credentials dialog; its positive button closes
		// it so the opcode check can be reached.
		d.click("opButton");
		assertNotNull(d.view("Please enter credentials !"));
		d.dialog(true);
		submit("1001", "secret1", "");
		assertNotNull(d.view("Please enter opcode !"));
		assertTrue(d.top() instanceof StartActivity);
	}

	@Test
	public void signInSavesProvisioningAndOpensDialer() throws Exception {
		signIn(false);
		// Preferences hold the port as a string, so the number is compared as text; each check
		// uses the key as its message, so a failure names the key.
		String port = "" + sipPort;
		String[][] want = { { StartActivity.PREF_HOST, "127.0.0.1" }, { StartActivity.PREF_PORT, port },
				{ StartActivity.OUTBOUND_HOST, "127.0.0.1" }, { StartActivity.OUTBOUND_PORT, port },
				{ StartActivity.HEADER_TEXT, "Max Dialer" }, { StartActivity.FOOTER_TEXT, "Powered by the stand-in" },
				{ StartActivity.SWITCH_TYPE, "nx" }, { MainActivity.BALANCEURL, "http://203.0.113.10:8080/OMS/v1/getrup" } };
		for (String[] w : want)
			assertEquals(w[0], w[1], prefs().getString(w[0], null));
		// The provisioning request must have gone to provision-a.example and been answered 200.
		assertTrue(p.events().contains("http GET provision-a.example/helperopcode/greet -> 200"));
		assertEquals("Max Dialer", text("logo1"));
		assertEquals("Powered by the stand-in", text("footer"));
	}

	@Test
	public void unknownOpcode() throws Exception {
		start();
		submit("1001", "secret1", "1234");
		// Until, not a plain check: the opcode answer arrives after the click returns.
		until(() -> "Invalid opcode!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(d.top() instanceof StartActivity);
	}

	@Test
	public void fallsBackToTheSecondServer() throws Exception {
		// With provision-a.example passed to start, sign-in must still reach MainActivity through
		// provision-b.example.
		start("provision-a.example");
		submit("1001", "secret1", "4455");
		until(() -> d.top() instanceof MainActivity);
		assertTrue(p.events().contains("http GET provision-b.example/helperopcode/greet -> 200"));
	}

	@Test
	public void noServerOrNoNetwork() throws Exception {
		start("provision-a.example", "provision-b.example");
		submit("1001", "secret1", "4455");
		until(() -> "Sorry, Cannot obtain Brand Pin".equals(ShadowToast.getTextOfLatestToast()));
		// With no active network, the click shows its toast at once, so no waiting is needed.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		d.click("opButton");
		assertEquals("Please Check your Internet Connection", ShadowToast.getTextOfLatestToast());
		assertTrue(d.top() instanceof StartActivity);
	}

	@Test
	public void autoLoginGoesStraightToTheDialer() throws Exception {
		signIn(true);
		assertTrue(prefs().getBoolean(StartActivity.AUTO_LOGIN, false));
		// The shared SipEngine is halted before a second launch; with AUTO_LOGIN stored as true,
		// the new Device must open straight onto MainActivity.
		SipEngine.getInstance().halt();
		d = Device.start();
		assertTrue(d.top() instanceof MainActivity);
	}
}
