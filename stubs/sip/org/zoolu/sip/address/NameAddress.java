// Stand-in for org.zoolu.sip.address.NameAddress: the address of a party (a SIP URL).
package org.zoolu.sip.address;

public class NameAddress {
	SipURL url;

	public NameAddress(SipURL url) {
		this.url = url;
	}

	/** E.g. "user@host" or "sip:user@host:port". */
	public NameAddress(String address) {
		this(new SipURL(address));
	}

	/** The address of a JAIN-SIP header. */
	public NameAddress(javax.sip.address.Address address) {
		this(address.getURI().toString());
	}

	public SipURL getAddress() {
		return url;
	}

	public String toString() {
		return "<" + url + ">";
	}
}
