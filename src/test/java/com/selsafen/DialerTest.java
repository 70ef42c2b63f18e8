/*
 * Drives the dialer screen through the Device helper, using the `d` field to find views by id name
 * or text and to click, long-click, press back and answer dialogs. Each test first calls signIn,
 * then checks one behaviour: keypad editing at the cursor, filling the number from a picked
 * contact, options-menu settings and sign-out, and the sign-out question on back.
 */
package com.selsafen;

import static org.junit.Assert.*;

import android.media.ToneGenerator;
import android.widget.EditText;

import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.SettingsActivity;
import com.selsafen.ui2.StartActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToneGenerator;

public class DialerTest extends AppBase {

	/**
	 * Looked up again on every call rather than kept, so it follows whichever activity is on top;
	 * it is null when no shown view has that id.
	 */
	EditText number() {
		return (EditText) d.view("dailedNumber");
	}

	/**
	 * getSelectionStart is the cursor position when nothing is selected.
	 */
	void assertNumber(String text, int cursor) {
		assertEquals(text, number().getText().toString());
		assertEquals(cursor, number().getSelectionStart());
	}

	@Test
	public void keysEditAtTheCursor() throws Exception {
		signIn(false);
		// Twelve keys give "1234567890*#" with the cursor at 12; the last key, hash, must have
		// played the DTMF pound tone.
		for (String k : "one two three four five six seven eight nine zero star hash".split(" "))
			d.click("num_" + k);
		assertNumber("1234567890*#", 12);
		assertEquals(ToneGenerator.TONE_DTMF_P, ShadowToneGenerator.getPlayedTones().get(ShadowToneGenerator.getPlayedTones().size() - 1).type());
		// With the cursor after "1", the key 5 inserts there: "15234567890*#", cursor 2.
		number().setSelection(1);
		d.click("num_five");
		assertNumber("15234567890*#", 2);
		// A long press on zero inserts "+" at cursor 2, moving it to 3.
		d.longClick("num_zero");
		assertNumber("15+234567890*#", 3);
		d.click("backDelete");
		assertNumber("15234567890*#", 2);
		// Selecting 1 to 4 covers "523"; backDelete removes the whole selection, leaving
		// "14567890*#" with the cursor at 1.
		number().setSelection(1, 4);
		d.click("backDelete");
		assertNumber("14567890*#", 1);
		d.longClick("backDelete");
		assertEquals("", number().getText().toString());
	}

	@Test
	public void pickedContactFillsTheNumber() throws Exception {
		signIn(false);
		// The contact is stored as "555-1234", yet the field must read "5551234", so the dash is
		// dropped on the way in.
		d.contact("Alice Smith", "555-1234");
		d.click("pho_contacts");
		d.pick("Alice Smith");
		assertEquals("5551234", number().getText().toString());
	}

	@Test
	public void menuSettingsAndSignOut() throws Exception {
		signIn(true);
		d.menu("action_settings");
		assertTrue(d.top() instanceof SettingsActivity);
		// An empty port and a non-numeric outbound port are written while settings is open; back
		// must still return to MainActivity.
		prefs().edit().putString(SettingsActivity.PREF_PORT, "").putString(SettingsActivity.OUTBOUND_PORT, "x").commit();
		d.back();
		assertTrue(d.top() instanceof MainActivity);
		d.menu("action_signout");
		// The default true makes this fail if the key is missing, so sign-out must store false.
		assertFalse(prefs().getBoolean(StartActivity.AUTO_LOGIN, true));
		assertTrue(d.top() instanceof StartActivity);
		submit("1003", "secret3", "4455");
		// The second sign-in uses account 1003 and passes only once the status reads "Ready" and a
		// "registered 1003 " event was recorded.
		until(() -> "Ready".equals(text("statusMsg")));
		assertTrue(p.events().stream().anyMatch(e -> e.startsWith("registered 1003 ")));
	}

	@Test
	public void backAsksToSignOut() throws Exception {
		signIn(false);
		// With no dialog open, back on the dialer asks before signing out; the negative button
		// closes the question and keeps MainActivity on top.
		d.back();
		assertNotNull(d.view("Do you want to Signout ?"));
		d.dialog(false);
		assertTrue(d.dialogs().isEmpty());
		assertTrue(d.top() instanceof MainActivity);
	}
}
