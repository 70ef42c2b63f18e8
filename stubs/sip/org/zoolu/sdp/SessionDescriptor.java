// Stand-in for org.zoolu.sdp.SessionDescriptor: parses and prints SDP text (v, o, s, c, t, then m with its a lines).
package org.zoolu.sdp;

import java.util.Vector;

public class SessionDescriptor {
	SdpField origin, sessionName, connection, time;
	Vector<MediaDescriptor> media = new Vector<MediaDescriptor>();

	/** Parses SDP text; other lines than o, s, c, t, m and media-level a are dropped. A media-level c is taken
	 * as the session's when there is none. */
	public SessionDescriptor(String text) {
		if (text == null) return;
		for (String line : text.split("\r?\n")) {
			if (line.length() < 2 || line.charAt(1) != '=') continue;
			char type = line.charAt(0);
			String value = line.substring(2).trim();
			if (type == 'o') origin = new SdpField(type, value);
			else if (type == 's') sessionName = new SdpField(type, value);
			else if (type == 'c' && connection == null) connection = new SdpField(type, value);
			else if (type == 't' && time == null) time = new SdpField(type, value);
			else if (type == 'm') media.add(new MediaDescriptor(new MediaField(value), null));
			else if (type == 'a' && !media.isEmpty()) media.lastElement().getAttributes().add(new AttributeField(value));
		}
	}

	/** A new session of owner (e.g. "user@host") at the given IPv4 address, without media. */
	public SessionDescriptor(String owner, String address) {
		this(new SdpField('o', owner + " 0 0 IN IP4 " + address), new SdpField('s', "Session SIP/SDP"),
				new SdpField('c', "IN IP4 " + address), new SdpField('t', "0 0"));
	}

	public SessionDescriptor(SdpField origin, SdpField sessionName, SdpField connection, SdpField time) {
		this.origin = origin;
		this.sessionName = sessionName;
		this.connection = connection;
		this.time = time;
	}

	public SdpField getOrigin() {
		return origin;
	}

	public SdpField getSessionName() {
		return sessionName;
	}

	/** The connection, whose toString() is "IN IP4 ADDR". */
	public SdpField getConnection() {
		return connection;
	}

	public SdpField getTime() {
		return time;
	}

	public void addMedia(MediaField mf, Vector<AttributeField> attributes) {
		media.add(new MediaDescriptor(mf, attributes));
	}

	public void addMediaDescriptors(Vector<MediaDescriptor> descriptors) {
		media.addAll(descriptors);
	}

	public Vector<MediaDescriptor> getMediaDescriptors() {
		return media;
	}

	/** The first media descriptor of that media type (e.g. "audio"), or null. */
	public MediaDescriptor getMediaDescriptor(String type) {
		for (MediaDescriptor md : media) if (md.getMedia().getMedia().equals(type)) return md;
		return null;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("v=0\r\n");
		for (SdpField f : new SdpField[] { origin, sessionName, connection, time })
			if (f != null) sb.append(f.type).append('=').append(f.value).append("\r\n");
		for (MediaDescriptor md : media) sb.append(md);
		return sb.toString();
	}
}
