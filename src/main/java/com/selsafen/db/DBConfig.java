/*
 * Holds the SQLite schema: one create statement for each of the five tables, the matching table
 * names, the database file name, the schema version and a list limit.
 */
package com.selsafen.db;

public interface DBConfig {
	
	/**
	 * flag and noOfTimes carry integer affinity, so the numeric strings written by CallLogHelper
	 * are stored as integers.
	 */
	String CREATE_CONTACTS_LOG			=	"create table contacts_log (_id integer primary key autoincrement,"
										+ "contact_id text, "
										+ "flag integer, "
										+ "noOfTimes integer, "
										+ "contactName text, "
										+ "time long, "
										+ "loggedHost text"
										+ ");";
	String CREATE_PHONE_BOOK			=	"create table phone_book (_id integer primary key autoincrement," 
										+ "fname text, "
										+ "phno text, "
										+ "status text"
										+ ");";
	String CREATE_IM_MESSAGES			= 	"create table im_messages (_id integer primary key autoincrement,"
										+ "from_no text, "
										+ "to_no text, "
										+ "type text, "
										+ "msg text, "
										+ "status text"
										+ ");";
	/**
	 * delivery_status has no declared type, so SQLite stores each value exactly as it is given.
	 */
	String CREATE_SMS_HISTORY			= 	"create table sms_history"
										+ "(_id integer primary key autoincrement, "
										+ "from_no text, "
										+ "to_no text, "
										+ "msg text, "
										+ "delivery_status, "
										+ "time long"+")";
	String CREATE_OPCODE				= 	"create table opcode"
										+ "(_id integer primary key autoincrement, "
										+ "opcode text, "
										+ "time long"
										+ ")";
	
	int MAXIMUM_LIST					= 50;
	
	String TBL_CONTACTS_LOG 			= "contacts_log";
	String TBL_PHONE_BOOK				= "phone_book";
	String TBL_IM_MSG					= "im_messages";
	String TBL_SMS_HISTORY				= "sms_history";
	String TBL_OPCODE					= "opcode";
	
	String DATABASE_NAME 				= "calllogs.db";
	int DATABASE_VERSION 				= 4;
	
}
