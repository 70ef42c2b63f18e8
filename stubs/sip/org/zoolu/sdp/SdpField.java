// Stand-in for the SDP fields of org.zoolu.sdp (origin, session name, connection, time): one "x=value" line.
package org.zoolu.sdp;

public class SdpField {
	char type;
	String value;

	public SdpField(char type, String value) {
		this.type = type;
		this.value = value;
	}

	/** The value without "x=", e.g. "IN IP4 10.0.0.1" for a connection. */
	public String toString() {
		return value;
	}
}
