/*
 * Exercises CallLogHelper directly on Robolectric's SQLite database. For each table it checks what
 * queries return after inserts, updates and deletes: opcodes, the call log per host, phone book
 * status, instant messages and SMS history. A second test first writes a version-3 file with a
 * two-column contacts_log table. The helper must then start with no matching row and accept a full
 * insert.
 */
package com.selsafen.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallLogHelperTest {

	final Context app = RuntimeEnvironment.getApplication();
	final CallLogHelper h = new CallLogHelper(app);

	/** One column of the cursor's rows in order; the cursor is closed. */
	static List<String> col(Cursor c, String name) {
		List<String> l = new ArrayList<>();
		while (c.moveToNext())
			l.add(c.getString(c.getColumnIndex(name)));
		c.close();
		return l;
	}

	@Test
	public void tables() {
		// After inserting 9900 and then 4455, a query for 9900 finds no row and one for 4455 finds
		// one row.
		h.insertOpcode("9900");
		h.insertOpcode("4455");
		assertEquals(List.of(), col(h.getOpcodeTime("9900"), "opcode"));
		assertEquals(List.of("4455"), col(h.getOpcodeTime("4455"), "opcode"));

		// -1 means no row for this number, second argument and host; after updateContact sets the
		// third value to "2", the check returns 2. Changing either the second argument or the host
		// gives -1 again.
		assertEquals(-1, h.checkContact("5551234", "1", "hostA"));
		h.insertContact("5551234", "1", "1", "Ann", "hostA");
		h.updateContact("5551234", "1", "2", "hostA");
		assertEquals(2, h.checkContact("5551234", "1", "hostA"));
		assertEquals(-1, h.checkContact("5551234", "2", "hostA"));
		assertEquals(-1, h.checkContact("5551234", "1", "hostB"));
		h.insertContact("5551234", "1", "1", "Ann", "hostB");
		h.insertContact("5559876", "2", "1", "Bob", "hostA");
		// The later-inserted 5559876 comes first for hostA.
		assertEquals(List.of("5559876", "5551234"), col(h.getCallLogList("hostA"), "contact_id"));
		// Deleting by number removes the rows under every host: hostB is emptied too.
		h.deleteContact("5551234");
		assertEquals(List.of(), col(h.getCallLogList("hostB"), "contact_id"));
		assertEquals(List.of("5559876"), col(h.getCallLogList("hostA"), "contact_id"));
		h.deleteContacts();
		assertEquals(List.of(), col(h.getCallLogList("hostA"), "contact_id"));

		h.insertPhoneBook("Ann", "5551234");
		h.insertPhoneBook("Ann B", "5551234");
		h.insertPhoneBook("Bob", "5559876");
		// Name and number must both match: "Ann B" is not counted, and Bob under Ann's number
		// gives 0.
		assertEquals(1, h.checkPhoneBook("Ann", "5551234"));
		assertEquals(0, h.checkPhoneBook("Bob", "5551234"));
		h.updatePhoneBookContact("5559876", "online");
		// New entries start "offline"; the update sets status by number.
		assertEquals(List.of("offline", "offline", "online"), col(h.getPhoneBookList(), "status"));
		// Returns 2 and leaves neither 5551234 row, though only one was named "Ann".
		assertEquals(2, h.deletePhoneBook("5551234", "Ann"));
		h.insertPhoneBook("Cy", "+0155500");
		// offlineContact sets the given status on every row.
		h.offlineContact("away");
		assertEquals(List.of("away", "away"), col(h.getPhoneBookList(), "status"));
		assertEquals(List.of("5559876", "+0155500"), col(h.getPhoneBookList(), "phno"));

		h.insertIMMsg("1002", "1001", "in", "hi", "unread");
		h.insertIMMsg("1001", "1002", "out", "yo", "read");
		h.insertIMMsg("1003", "1001", "in", "hey", "unread");
		// Two of the three messages are "unread"; updateMsgStatus marks them all read, so the
		// count becomes 0.
		assertEquals(2, h.getUnreadMsgCount());
		h.updateMsgStatus();
		assertEquals(0, h.getUnreadMsgCount());
		// getMsgs("1001") returns the rows whose second argument is 1001, in insert order.
		assertEquals(List.of("hi", "hey"), col(h.getMsgs("1001"), "msg"));

		for (int i = 0; i < 12; i++)
			h.insertSMSHistory("1001", "1002", "m" + i, "sent");
		h.insertSMSHistory("1003", "1002", "other", "sent");
		// Twelve messages from 1001 come back newest first and capped at ten: m11 first, m2 tenth,
		// so m0, m1 and the 1003 row are left out.
		List<String> sms = col(h.getSMSHistory("1001"), "msg");
		assertEquals(List.of("m11", "m2"), List.of(sms.get(0), sms.get(9)));
		assertEquals(10, sms.size());
	}

	@Test
	public void olderVersionIsRecreated() {
		// A version-3 file holds only a two-column contacts_log table with one row; that row must
		// not be found through the helper, and a full insert must work afterwards.
		File f = app.getDatabasePath(DBConfig.DATABASE_NAME);
		f.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(f, null);
		old.execSQL("create table contacts_log (_id integer primary key autoincrement, contact_id text)");
		ContentValues v = new ContentValues();
		v.put("contact_id", "5551234");
		old.insert("contacts_log", null, v);
		old.setVersion(3);
		old.close();
		assertEquals(-1, h.checkContact("5551234", "1", "hostA"));
		h.insertContact("5551234", "1", "1", "Ann", "hostA");
		assertEquals(List.of("5551234"), col(h.getCallLogList("hostA"), "contact_id"));
	}
}
