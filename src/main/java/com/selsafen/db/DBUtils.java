/*
 * Keeps one writable SQLite handle obtained through the nested OpenHelper, which creates the five
 * tables named by the DBConfig constants on first use and recreates them on a version change.
 * open() must run before insert, delete, update or execRawQuery, because those use db directly and
 * db stays null until then. close() shuts the helper and clears db, so the next open() gets a new
 * handle.
 */
package com.selsafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the call log database and runs the statements of CallLogHelper on it.
 */
public class DBUtils implements DBConfig {

	private final OpenHelper helper;
	/**
	 * Null until open() and again after close().
	 */
	private SQLiteDatabase db;

	public DBUtils(Context context) {
		helper = new OpenHelper(context);
	}

	/** Opens the database; while it is open, the same one (and its cursors) stays in use. */
	public void open() {
		// A handle that was closed elsewhere is replaced too, not only a missing one.
		if (db == null || !db.isOpen())
			db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
		db = null;
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public int delete(String table, String where, String[] args) {
		return db.delete(table, where, args);
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		return db.update(table, values, where, args);
	}

	public Cursor execRawQuery(String sql) {
		// The SQL runs with no bind arguments, so any values must already be in the string.
		return db.rawQuery(sql, null);
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_CONTACTS_LOG);
			db.execSQL(CREATE_PHONE_BOOK);
			db.execSQL(CREATE_IM_MESSAGES);
			db.execSQL(CREATE_SMS_HISTORY);
			db.execSQL(CREATE_OPCODE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops every table before recreating it, so stored rows do not survive a
			// version change.
			db.execSQL("drop table if exists " + TBL_CONTACTS_LOG);
			db.execSQL("drop table if exists " + TBL_PHONE_BOOK);
			db.execSQL("drop table if exists " + TBL_IM_MSG);
			db.execSQL("drop table if exists " + TBL_SMS_HISTORY);
			db.execSQL("drop table if exists " + TBL_OPCODE);
			onCreate(db);
		}
	}
}
