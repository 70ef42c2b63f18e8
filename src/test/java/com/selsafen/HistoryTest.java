/*
 * Checks the call history list and the CDR button from the dialer. The history test dials one
 * number twice, then opens the list. It expects one row carrying the contact's name and a count of
 * 2, and expects a tap on that row to refill the dialer. It then clears the list. The CDR test
 * needs no reply for the "sip" switch type, and sees a 403 from the "nx" endpoint when the
 * password is wrong.
 */
package com.selsafen;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.selsafen.db.CallLogHelper;
import com.selsafen.ui2.ListCDR;
import com.selsafen.ui2.ListCallLogs;
import com.selsafen.ui2.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HistoryTest extends AppBase {

	@Test
	public void callHistoryListsPicksAndClears() throws Exception {
		signIn(false);
		d.contact("Bob", "5550000");
		until(() -> "Ready".equals(text("statusMsg")));
		for (int i = 0; i < 2; i++) {
			d.type("dailedNumber", "5550000");
			d.click("phone_dial");
			// Waiting for phone_dial to be shown again means the call has ended before the next
			// number is typed.
			until(() -> d.view("phone_dial") != null);
		}
		d.click("call_his");
		assertTrue(d.top() instanceof ListCallLogs);
		// The name comes from the contact added above, matched by number; both calls share one
		// row, so userNumber reads "2".
		assertEquals("Bob", text("name"));
		assertEquals("5550000", text("number"));
		assertEquals("Outgoing", text("text"));
		assertEquals("2", text("userNumber"));
		// A 12-hour clock: for example "03:07 PM".
		assertTrue(text("statusTime").matches("\\d\\d:\\d\\d [AP]M"));
		// Device.click treats the text as its list row, and the tap returns to the dialer with the
		// number filled in.
		d.click("Bob");
		assertEquals("5550000", text("dailedNumber"));
		d.click("call_his");
		d.click("clear");
		assertTrue(((ListView) d.view("list_view")).getAdapter().isEmpty());
		assertEquals(0, new CallLogHelper(RuntimeEnvironment.getApplication()).getCallLogList("127.0.0.1").getCount());
	}

	@Test
	public void cdrWithoutRecords() throws Exception {
		signIn(false);
		prefs().edit().putString(ListCDR.SWITCH_TYPE, "sip").commit();
		// For "sip" the "No Record Found !" dialog is there at once, with no wait; its positive
		// button goes back to MainActivity.
		d.click("settings");
		assertNotNull(d.view("No Record Found !"));
		d.dialog(true);
		assertTrue(d.top() instanceof MainActivity);
		prefs().edit().putString(ListCDR.SWITCH_TYPE, "nx").putString(ListCDR.PREF_PASSWORD, "wrong").commit();
		d.click("settings");
		until(() -> d.view("No Record Found !") != null);
		assertTrue(p.events().contains("http POST 127.0.0.1/softphoneRequestJson.jsp -> 403"));
	}
}
