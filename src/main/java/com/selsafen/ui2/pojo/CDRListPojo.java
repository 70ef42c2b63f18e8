package com.selsafen.ui2.pojo;

/**
 * One call of the CDR list; toString() is the text of its row.
 */
public class CDRListPojo {

	private String number;
	private String duration;
	private String amount;

	public void setNumber(String number) {
		this.number = number;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	@Override
	public String toString() {
		return number + "  duration " + duration + "  amount $" + amount;
	}
}
