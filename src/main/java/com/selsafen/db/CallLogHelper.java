/*
 * Reads and writes the app's local tables (opcode, contacts log, phone book, SMS history and
 * instant messages) through the inherited DBUtils calls. Each write method builds a ContentValues
 * row, calls open(), runs one insert, update or delete, then calls close(). Query methods build
 * raw SQL in which every caller-supplied string goes through DatabaseUtils.sqlEscapeString, which
 * wraps it in single quotes and doubles any quote inside it. Methods that return a Cursor call
 * open() but not close(), so the caller owns the cursor.
 */
package com.selsafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

public class CallLogHelper extends DBUtils{
	
	final String TAG = "CallLogHelper";
	Context context = null;
	/**
	 * Holds the SQL text of the latest query; each query method overwrites it before running it.
	 */
	private String sQuery;

	public CallLogHelper(Context context) {
		super(context);
		this.context = context;
		
	}
	
	/**
	 * The delete has no where clause and runs before the insert, so the new opcode row, stamped
	 * with the current time in milliseconds, replaces whatever rows were there.
	 */
	public void insertOpcode(String opcode) {
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("opcode", opcode);
		initialValues.put("time",System.currentTimeMillis());
		   open();
		delete(TBL_OPCODE,null,null);
		insert(TBL_OPCODE, null, initialValues);
		close();
	
	}
	
	/**
	 * Matches the opcode exactly. The cursor is returned unclosed for the caller to read and
	 * close.
	 */
	public Cursor getOpcodeTime(String opcode) {
		
		sQuery = "select * from "+TBL_OPCODE+" where opcode="+DatabaseUtils.sqlEscapeString(opcode)+" ";
		open();
		Cursor cursor = execRawQuery(sQuery);
		return cursor;
	
	}
	
	/**
	 * Stores tel under contact_id and stamps the row with the current time. noOfTimes arrives as a
	 * string but goes into an integer-typed column.
	 */
	public void insertContact(String tel, String flag, String noOfTimes, String contactName,  String loggedUser) {
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("contact_id", tel);
		initialValues.put("flag",flag);
		initialValues.put("noOfTimes", noOfTimes);
		initialValues.put("contactName", contactName);
		initialValues.put("time",System.currentTimeMillis());
		initialValues.put("loggedHost", loggedUser);
		open();
		insert(TBL_CONTACTS_LOG, null, initialValues);
		close();
	}
	
	/**
	 * Sets noOfTimes on every contacts_log row that matches both contact_id and loggedHost, with
	 * tel and loggedUser bound to the ? placeholders.
	 */
	public void updateContact(String tel, String flag, String noOfTimes, String loggedUser) {
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("noOfTimes", noOfTimes);
		open();
		update(TBL_CONTACTS_LOG, initialValues, "contact_id=? and loggedHost=?", new String[] { tel,loggedUser });
		close();
	}
	
	/**
	 * Changes the status of every phone_book row whose phno equals the given number.
	 */
	public void updatePhoneBookContact(String phno, String status) {
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("status", status);
		open();
		update(TBL_PHONE_BOOK, initialValues, "phno=?", new String[] { phno });
		Log.e("Updated contact status","updated");
		close();
	}
	
	public void insertSMSHistory(String fromNo, String toNo, String msg, String status) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("from_no", fromNo);
		initialValues.put("to_no", toNo);
		initialValues.put("msg", msg);
		initialValues.put("delivery_status", status);
		initialValues.put("time", System.currentTimeMillis());
		open();
		insert(TBL_SMS_HISTORY, null, initialValues);
		close();
	}
	
	
	/**
	 * The update has no where clause, so status is applied to every phone_book row.
	 */
	public void offlineContact(String status) {
		   ContentValues initialValues = new ContentValues();
		   initialValues.put("status", status);
		open();
		update(TBL_PHONE_BOOK, initialValues, null, null);
		close();
	}
	/**
	 * Returns at most the 10 newest rows for fromNo, newest first by _id.
	 */
	public Cursor getSMSHistory(String fromNo) {
		sQuery = "select * from "+TBL_SMS_HISTORY+" where from_no="+DatabaseUtils.sqlEscapeString(fromNo)+" order by _id desc limit 10";
		open();
		Cursor cursor = execRawQuery(sQuery);
		return cursor;
	}
	
	/**
	 * Returns -1 when no row matches contact_id, flag and loggedHost. Otherwise the loop visits
	 * every match and keeps noOfTimes from the last one, so with duplicate rows the later one in
	 * cursor order wins. A failed read is printed, and val keeps its previous value.
	 */
	public int checkContact(String tel, String flag, String loggedUser) {
		Cursor cursor = null;
		int val = -1;
		sQuery = "select * from "+TBL_CONTACTS_LOG+" where contact_id="+DatabaseUtils.sqlEscapeString(tel)+" and flag="+DatabaseUtils.sqlEscapeString(flag)+" and loggedHost="+DatabaseUtils.sqlEscapeString(loggedUser);
		open();
		cursor = execRawQuery(sQuery);
		if (cursor.moveToFirst()) {
			do{
				try{
					val = cursor.getInt(cursor.getColumnIndex("noOfTimes"));
				}
				catch(Exception e){
					e.printStackTrace();
				}
				} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		return val;
	}
	
	/**
	 * New phone book entries always start with status offline.
	 */
	public void insertPhoneBook(String fname, String phone) {
		   ContentValues initialValues = new ContentValues();
		   initialValues.put("fname", fname);
		   initialValues.put("phno", phone);
		   initialValues.put("status", "offline");
		   open();
		   insert(TBL_PHONE_BOOK, null, initialValues);
		   close();
		
	}
	
	public void deleteContact(String tel) {
		open();
		delete(TBL_CONTACTS_LOG, "contact_id=?", new String[] { tel });
		close();
	}
	
	public void deleteContacts() {
		open();
		delete(TBL_CONTACTS_LOG, null, null);
		close();
	}
	public Cursor getCallLogList(String loggedUser) {
		sQuery = "select * from "+TBL_CONTACTS_LOG+" where loggedHost="+DatabaseUtils.sqlEscapeString(loggedUser)+" ORDER BY _id DESC";
		open();
		Cursor cursor = execRawQuery(sQuery);
		return cursor;
	}
	
	public Cursor getPhoneBookList() {
		sQuery = "select * from "+TBL_PHONE_BOOK;
		open();
		Cursor cursor = execRawQuery(sQuery);
		return cursor;
	}
	
	/**
	 * Deletes by phone number and returns what delete() reports, 0 when no row had that phno.
	 */
	public int deletePhoneBook(String tel, String name) {
		int result = 0;
		open();
		result = delete(TBL_PHONE_BOOK, "phno=?", new String[] { tel });
		close();
		return result;
	}
	
	/**
	 * Returns how many rows match both fname and phno, or 0 when none do.
	 */
	public int checkPhoneBook(String fname,String phno) {
		int val=0;
		sQuery = "select * from "+TBL_PHONE_BOOK+" where fname="+DatabaseUtils.sqlEscapeString(fname)+" and phno="+DatabaseUtils.sqlEscapeString(phno);
		open();
		Cursor cursor = execRawQuery(sQuery);
		val = cursor.getCount();
		cursor.close();
		return val;
	
	}
	
	public void insertIMMsg(String fromNo, String toNo, String type, String msg, String status) {
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("from_no", fromNo);
		initialValues.put("to_no", toNo);
		initialValues.put("type", type);
		initialValues.put("msg", msg);
		initialValues.put("status", status);
		open();
		insert(TBL_IM_MSG, null, initialValues);
		close();
	}
	
	public int getUnreadMsgCount() {
		String status = "unread";
		int count = 0;
		// count(*) always yields exactly one row, so moveToFirst followed by getInt(0) reads the
		// count, even when it is 0.
		sQuery = "select count(*) from "+TBL_IM_MSG+" where status='"+status+"'";
		open();
		Cursor cursor = execRawQuery(sQuery);
		cursor.moveToFirst();
		count = cursor.getInt(0);
		cursor.close();
		close();
		return count;
	}
	
	/**
	 * The update has no where clause, so every im_messages row becomes read.
	 */
	public void updateMsgStatus() {
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("status", "read");
		open();
		update(TBL_IM_MSG, initialValues, null, null);
		close();
	}
	
	/**
	 * Selects only the msg and type columns for rows addressed to toNo, with no ORDER BY.
	 */
	public Cursor getMsgs(String toNo) {
		sQuery ="select msg, type from "+TBL_IM_MSG+" where to_no="+DatabaseUtils.sqlEscapeString(toNo);
		open();
		Cursor cursor = execRawQuery(sQuery);
		return cursor;
		
	}

}
