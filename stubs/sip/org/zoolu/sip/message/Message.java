// Stand-in for org.zoolu.sip.message.Message: wraps a JAIN-SIP request or response.
package org.zoolu.sip.message;

import javax.sip.ServerTransaction;
import javax.sip.message.Response;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.header.CallIdHeader;
import org.zoolu.sip.header.Header;
import org.zoolu.sip.header.ToHeader;
import org.zoolu.sip.provider.SipProvider;

public class Message {
	javax.sip.message.Message message;
	ServerTransaction transaction;

	public Message(javax.sip.message.Message message) {
		this(message, null);
	}

	/** A received request with the server transaction that JAIN-SIP gave with it (may be null). */
	public Message(javax.sip.message.Message message, ServerTransaction transaction) {
		this.message = message;
		this.transaction = transaction;
	}

	public javax.sip.message.Message getMessage() {
		return message;
	}

	public ServerTransaction getTransaction() {
		return transaction;
	}

	/** The request line or status line. */
	public String getFirstLine() {
		String s = message.toString();
		return s.substring(0, s.indexOf("\r\n"));
	}

	public int getStatusCode() {
		return ((Response) message).getStatusCode();
	}

	public ToHeader getToHeader() {
		return new ToHeader(new NameAddress(((javax.sip.header.ToHeader) message.getHeader("To")).getAddress()));
	}

	public NameAddress getFromAddress() {
		return new NameAddress(((javax.sip.header.FromHeader) message.getHeader("From")).getAddress());
	}

	public CallIdHeader getCallIdHeader() {
		return new CallIdHeader(((javax.sip.header.CallIdHeader) message.getHeader("Call-ID")).getCallId());
	}

	/** The body as text, or null when there is none. */
	public String getBody() {
		byte[] b = message.getRawContent();
		return b == null || b.length == 0 ? null : new String(b);
	}

	/** Sets the body with its Content-Type, e.g. "application/sdp". */
	public void setBody(String type, String body) {
		try {
			String[] t = type.split("/");
			message.setContent(body, SipProvider.headerFactory.createContentTypeHeader(t[0], t[1]));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Adds the header at the top or at the bottom. */
	public void addHeader(Header header, boolean top) {
		try {
			javax.sip.header.Header h = SipProvider.headerFactory.createHeader(header.getName(), header.getValue());
			if (top) message.addFirst(h);
			else message.addLast(h);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
