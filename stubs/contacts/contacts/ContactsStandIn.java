// Stand-in for the device's contacts provider (ContactsContract.AUTHORITY), registered by the test harness.
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers what the dialer asks of the contacts provider:
 * PhoneLookup by number (DISPLAY_NAME), the picked phone data row (content://com.android.contacts/data/ID with
 * _ID and HAS_PHONE_NUMBER) and Phone.CONTENT_URI rows selected by Phone._ID = ? (NUMBER).
 * insert(any uri, {DISPLAY_NAME, NUMBER}) adds a contact and returns its data row's uri.
 */
public class ContactsStandIn extends ContentProvider {

	private final List<String[]> contacts = new ArrayList<String[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		contacts.add(new String[] { values.getAsString(PhoneLookup.DISPLAY_NAME), values.getAsString(Phone.NUMBER) });
		return Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "" + contacts.size());
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(new String[] { Phone._ID, PhoneLookup.DISPLAY_NAME,
				ContactsContract.Contacts.HAS_PHONE_NUMBER, Phone.NUMBER });
		List<String> path = uri.getPathSegments();
		for (int i = 0; i < contacts.size(); i++) {
			String id = "" + (i + 1), name = contacts.get(i)[0], number = contacts.get(i)[1];
			boolean match;
			if (path.get(0).equals("phone_lookup"))
				match = digits(number).equals(digits(path.get(1)));
			else if (uri.equals(Phone.CONTENT_URI))
				match = args != null && id.equals(args[0]);
			else
				match = id.equals(uri.getLastPathSegment());
			if (match)
				c.addRow(new Object[] { id, name, "1", number });
		}
		return c;
	}

	private static String digits(String number) {
		return number.replaceAll("[^0-9+*#]", "");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
