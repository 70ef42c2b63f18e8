/*
 * Drives the app through sign-in, calls, messages and the CDR screen against the provider p from
 * AppBase. Results are checked on screen, in the provider's event log and in the audio handed to
 * the shadow player. Static app state is reset before each test and audio hooks are removed after
 * it. Helpers wait with until() rather than fixed sleeps, and settled() checks the order of status
 * codes the dialer logged.
 */
package com.selsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import com.selsafen.db.CallLogHelper;
import com.selsafen.sip.CallAgent;
import com.selsafen.sip.RegisterAgent;
import com.selsafen.sip.media.RtpPlayer;
import com.selsafen.ui2.IncomingCallActivity;
import com.selsafen.ui2.ListCDR;
import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.SettingsActivity;
import com.selsafen.ui2.StartActivity;
import com.telsarix.maxdialerplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

/** The SIP side of the dialer against the provider stand-in: registration, balance, calls both ways, MESSAGE, CDR. */
public class CallTest extends AppBase {
	/**
	 * The index is the digit, so '5' clicks num_five.
	 */
	static final String[] KEYS = { "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine" };
	/** Frames played with the tone, and silent frames played since the last loud one. */
	final AtomicInteger loud = new AtomicInteger(), quiet = new AtomicInteger();
	/**
	 * Reads each written buffer as little-endian 16-bit samples and takes the peak. A peak above
	 * 1000 counts as loud and restarts the quiet count.
	 */
	final ShadowAudioTrack.OnAudioDataWrittenListener player = (t, data, f) -> {
		int m = 0;
		for (int i = 0; i + 1 < data.length; i += 2)
			m = Math.max(m, Math.abs((short) ((data[i] & 0xff) | data[i + 1] << 8)));
		if (m > 1000) {
			loud.incrementAndGet();
			quiet.set(0);
		} else
			quiet.incrementAndGet();
	};

	@Before
	public void reset() {
		// Clears app statics that a previous test may have set, such as the mute flag or the
		// registration flag, so each test starts signed out and unmuted.
		RtpPlayer.isMute = false;
		RegisterAgent.registrationStatus = false;
		CallAgent.incomming_Call_No = "";
		MainActivity.fromIncommingAct = "1";
		IncomingCallActivity.incomingCallActivity = null;
	}

	@After
	public void audio() {
		ShadowAudioTrack.removeAudioDataListener(player);
		ShadowAudioRecord.clearSource();
	}

	long count(String prefix) {
		return p.events().stream().filter(e -> e.startsWith(prefix)).count();
	}

	void signIn(String user, String password, String opcode, String status) throws Exception {
		start();
		submit(user, password, opcode);
		until("status " + status, () -> status.equals(text("statusMsg")));
	}

	void dial(String number) throws Exception {
		for (char c : number.toCharArray())
			d.click("num_" + KEYS[c - '0']);
		d.click("phone_dial");
	}

	/** Waits until the dialer has handled these status codes last (a late hang-up thread would hit the next call). */
	void settled(String codes) throws Exception {
		// Joins the dialer's HandleMessage log lines with commas and matches the tail;
		// "...,2003,2002", for example, satisfies settled("2003,2002").
		until("statuses " + codes, () -> ShadowLog.getLogsForTag("HandleMessage").stream().map(l -> l.msg).collect(Collectors.joining(",")).endsWith(codes));
	}

	void end() throws Exception {
		d.click("phone_end");
		settled("2003,2002");
	}

	int logged(String number, String flag) {
		// The tests expect this to grow by one for each logged call of that number and direction
		// flag.
		return new CallLogHelper(d.app).checkContact(number, flag, "127.0.0.1");
	}

	@Test
	public void outgoingCallsWithMediaMuteByeCdrAndReRegistration() throws Exception {
		signIn("1001", "secret1", "4455", "Ready");
		until("balance", () -> "Balance : $12.50".equals(text("balance")));
		// Feeds the microphone a sine of amplitude 8000 with a period of 8 samples, that is 1000
		// Hz at 8000 Hz, well above the 1000 loudness threshold.
		ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
			int n;

			public int readInShortArray(short[] a, int off, int len, boolean blocking) {
				for (int i = 0; i < len; i++)
					a[off + i] = (short) (8000 * Math.sin(Math.PI * n++ / 4));
				return len;
			}
		});
		ShadowAudioTrack.addAudioDataListener(player);
		dial("5551234");
		until("connected", () -> "Connected".equals(text("statusMsg")));
		assertEquals(1, logged("5551234", "1"));
		int echoed = p.rtpEchoed();
		// The provider echoes RTP back, so more than ten new echoed packets plus more than ten
		// loud played frames show that audio flowed both ways.
		until("RTP echoed and played", () -> p.rtpEchoed() > echoed + 10 && loud.get() > 10);
		d.click("call_mute");
		assertEquals(R.drawable.muted, shadowOf(((ImageButton) d.view("call_mute")).getDrawable()).getCreatedFromResId());
		quiet.set(0);
		// Muted frames carry encoded zeros, which decode to 0 or 8, so more than 25 quiet frames
		// in a row must follow.
		until("silence played while muted", () -> quiet.get() > 25);
		end();
		assertEquals(1, count("<- BYE"));
		assertNotNull(d.view("phone_dial"));
		assertEquals("", text("dailedNumber"));

		dial("5551234");
		until("connected again", () -> "Connected".equals(text("statusMsg")));
		assertEquals(2, logged("5551234", "1"));
		d.run(1);
		end();
		until("second call ended", () -> count("call 5551234 ended after") == 2);
		String[] e = p.events().stream().filter(s -> s.startsWith("call 5551234 ended after")).reduce((a, b) -> b).get().split(" ");
		// The expected charge is 0.60 per minute for the duration in the provider's event, rounded
		// half up to cents; 7 seconds, for example, gives 0.60 * 7 / 60 = 0.07. The duration is
		// e[4], the fifth word of "call 5551234 ended after N".
		String amount = new BigDecimal("0.60").multiply(new BigDecimal(e[4])).divide(new BigDecimal(60), 2, RoundingMode.HALF_UP).toPlainString();
		d.click("settings");
		assertTrue(d.top() instanceof ListCDR);
		// The row text follows CDRListPojo.toString(), so the view is found by its full text.
		until("CDR row", () -> d.view("5551234  duration " + e[4] + "  amount $" + amount) != null);
		d.back();

		long registered = count("registered 1001");
		// After the calls the status is no longer "Ready", and opening and leaving settings must
		// register once more and bring it back.
		assertTrue(!"Ready".equals(text("statusMsg")));
		d.menu("action_settings");
		assertTrue(d.top() instanceof SettingsActivity);
		d.back();
		until("registered again", () -> count("registered 1001") == registered + 1 && "Ready".equals(text("statusMsg")));
	}

	@Test
	public void incomingCallsAndMessages() throws Exception {
		signIn("1001", "secret1", "4455", "Ready");
		p.command("call 1001 5559876");
		until("incoming screen", () -> d.top() instanceof IncomingCallActivity);
		int echoed = p.rtpEchoed();
		d.click("call_accept");
		until("200 OK with media", () -> count("<- 200 OK INVITE") == 1 && p.rtpEchoed() > echoed + 10);
		assertTrue(d.top() instanceof MainActivity);
		assertNotNull(d.view("afterDialRow"));
		assertEquals(1, logged("5559876", "2"));
		p.command("bye");
		// An accepted incoming call that the far end ends logs 2004 and then 2002 twice.
		settled("2004,2002,2002");
		until("200 OK BYE", () -> count("<- 200 OK BYE") == 1);
		assertNotNull(d.view("phone_dial"));
		assertNull(d.view("afterDialRow"));

		p.command("call 1001 5559876");
		until("incoming screen again", () -> d.top() instanceof IncomingCallActivity);
		d.click("call_reject");
		// Rejecting answers the INVITE with 603.
		settled("2007,2002");
		until("603", () -> count("<- 603") == 1);
		assertTrue(d.top() instanceof MainActivity);

		p.command("call 1001 5559876");
		until("incoming screen a third time", () -> d.top() instanceof IncomingCallActivity);
		p.command("cancel");
		// A CANCEL from the caller closes the incoming screen and is answered with 487.
		until("CANCEL closes the screen", () -> d.top() instanceof MainActivity && count("<- 487") == 1);

		p.command("msg 1001 hello abc");
		p.command("msg 1001 hello abc");
		until("two 200 OK", () -> count("<- 200 OK MESSAGE") == 2);
		// Both copies of the same MESSAGE are acknowledged, but the listener logs only one of
		// them.
		assertEquals(1, ShadowLog.getLogsForTag("Message Listener ***********************").size());
	}

	@Test
	public void wrongPasswordIsForbidden() throws Exception {
		signIn("1001", "wrong", "4455", "Forbidden");
	}

	@Test
	public void expiredOpcodeCallAsksForAdminAndSignsOut() throws Exception {
		// Opcode 9900 registers but is refused at dial time; confirming the dialog returns to
		// StartActivity.
		signIn("1001", "secret1", "9900", "Ready");
		dial("5551234");
		until("dialog", () -> d.view("Please Contact Administrator") != null);
		d.dialog(true);
		assertTrue(d.top() instanceof StartActivity);
	}

	@Test
	public void zeroBalanceCallExceedsLimit() throws Exception {
		// Account 1002 has no balance, so dialing shows the limit dialog.
		signIn("1002", "secret2", "4455", "Ready");
		dial("5551234");
		until("dialog", () -> d.view("Call Limit Exceed!") != null);
	}
}
