// Stand-in for org.zoolu.sdp.MediaField: an SDP "m=media port transport formats" line.
package org.zoolu.sdp;

import java.util.Vector;

public class MediaField {
	String media, transport;
	int port;
	Vector<String> formats;

	/** The port count n is not printed. */
	public MediaField(String media, int port, int n, String transport, Vector<String> formats) {
		this.media = media;
		this.port = port;
		this.transport = transport;
		this.formats = formats;
	}

	/** Parses "audio 4000 RTP/AVP 0 8 101". */
	public MediaField(String text) {
		String[] w = text.trim().split("\\s+");
		media = w[0];
		port = Integer.parseInt(w[1].split("/")[0]);
		transport = w[2];
		formats = new Vector<String>();
		for (int i = 3; i < w.length; i++) formats.add(w[i]);
	}

	public String getMedia() {
		return media;
	}

	public int getPort() {
		return port;
	}

	public String getTransport() {
		return transport;
	}

	/** The payload formats in their order. */
	public Vector<String> getFormatList() {
		return formats;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(media + " " + port + " " + transport);
		for (String f : formats) sb.append(' ').append(f);
		return sb.toString();
	}
}
