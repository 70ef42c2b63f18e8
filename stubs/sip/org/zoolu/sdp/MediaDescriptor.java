// Stand-in for org.zoolu.sdp.MediaDescriptor: an SDP "m=" line with its "a=" lines.
package org.zoolu.sdp;

import java.util.Vector;

public class MediaDescriptor {
	MediaField media;
	Vector<AttributeField> attributes;

	/**
	 * Unlike the library's constructor, this one takes no media-level connection (c=) argument.
	 */
	public MediaDescriptor(MediaField media, Vector<AttributeField> attributes) {
		this.media = media;
		this.attributes = attributes != null ? attributes : new Vector<AttributeField>();
	}

	public MediaField getMedia() {
		return media;
	}

	public Vector<AttributeField> getAttributes() {
		return attributes;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("m=" + media + "\r\n");
		for (AttributeField a : attributes) sb.append("a=").append(a).append("\r\n");
		return sb.toString();
	}
}
