// Stand-in for org.zoolu.sip.header.Header: a header given by name and value.
package org.zoolu.sip.header;

public class Header {
	String name, value;

	public Header(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
