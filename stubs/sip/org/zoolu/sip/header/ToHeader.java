// Stand-in for org.zoolu.sip.header.ToHeader: the To header, read as a name address.
package org.zoolu.sip.header;

import org.zoolu.sip.address.NameAddress;

public class ToHeader {
	NameAddress address;

	public ToHeader(NameAddress address) {
		this.address = address;
	}

	public NameAddress getNameAddress() {
		return address;
	}
}
