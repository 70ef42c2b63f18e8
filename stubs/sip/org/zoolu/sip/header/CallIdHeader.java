// Stand-in for org.zoolu.sip.header.CallIdHeader: the Call-ID header.
package org.zoolu.sip.header;

public class CallIdHeader {
	String callId;

	public CallIdHeader(String callId) {
		this.callId = callId;
	}

	public String getCallId() {
		return callId;
	}
}
