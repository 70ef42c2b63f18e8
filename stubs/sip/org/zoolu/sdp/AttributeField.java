// Stand-in for org.zoolu.sdp.AttributeField: an SDP "a=name[:value]" line.
package org.zoolu.sdp;

public class AttributeField {
	String name, value;

	public AttributeField(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/** Parses "name[:value]". */
	public AttributeField(String text) {
		int i = text.indexOf(':');
		name = i < 0 ? text : text.substring(0, i);
		value = i < 0 ? null : text.substring(i + 1);
	}

	public String getAttributeName() {
		return name;
	}

	public String getAttributeValue() {
		return value;
	}

	/**
	 * Gives no "a=" prefix or trailing line break, unlike the library's field toString.
	 */
	public String toString() {
		return value == null ? name : name + ":" + value;
	}
}
