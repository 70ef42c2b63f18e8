/*
 * Holds one call log entry as five strings, with no checks or conversions; CallLogAdapter reads it
 * to fill a row.
 */
package com.selsafen.ui2.pojo;

/**
 * One row of the call log: number, type flag ("1" outgoing, "2" incoming), count, name and time.
 */
public class CallLogPojo {

	private String contactNo;
	/**
	 * Compared with the string "1"; any other value is shown as incoming.
	 */
	private String contactType;
	/**
	 * Kept as text and displayed unchanged.
	 */
	private String noOfTimes;
	private String contactName;
	private String time;

	public String getContactNo() {
		return contactNo;
	}

	public void setContactNo(String contactNo) {
		this.contactNo = contactNo;
	}

	public String getContactType() {
		return contactType;
	}

	public void setContactType(String contactType) {
		this.contactType = contactType;
	}

	public String getNoOfTimes() {
		return noOfTimes;
	}

	public void setNoOfTimes(String noOfTimes) {
		this.noOfTimes = noOfTimes;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
