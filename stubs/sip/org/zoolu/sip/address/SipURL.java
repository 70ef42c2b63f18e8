// Stand-in for org.zoolu.sip.address.SipURL: a SIP URL sip:[user@]host[:port].
package org.zoolu.sip.address;

public class SipURL {
	String user, host;
	int port = -1;

	public SipURL(String user, String host, int port) {
		this.user = user;
		this.host = host;
		this.port = port;
	}

	public SipURL(String user, String host) {
		this(user, host, -1);
	}

	/** Parses "[sip:]user@host[:port][;params]". */
	public SipURL(String url) {
		if (url.startsWith("sip:")) url = url.substring(4);
		int i = url.indexOf(';');
		// Parameters after ';' are dropped in this stub, unlike MjSip's SipURL, which keeps them
		// (e.g. transport, lr).
		if (i >= 0) url = url.substring(0, i);
		i = url.indexOf('@');
		if (i >= 0) {
			user = url.substring(0, i);
			url = url.substring(i + 1);
		}
		i = url.indexOf(':');
		host = i < 0 ? url : url.substring(0, i);
		if (i >= 0) port = Integer.parseInt(url.substring(i + 1));
	}

	public String getUserName() {
		return user;
	}

	public String getHost() {
		return host;
	}

	/** The port, or -1 when none is given. */
	public int getPort() {
		return port;
	}

	public String toString() {
		return "sip:" + (user != null ? user + "@" : "") + host + (port > 0 ? ":" + port : "");
	}
}
