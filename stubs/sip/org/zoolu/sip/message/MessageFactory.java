// Stand-in for org.zoolu.sip.message.MessageFactory: builds requests and responses with JAIN-SIP,
// and answers a digest challenge (RFC 2617, MD5, qop "auth" when offered).
package org.zoolu.sip.message;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.Random;

import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.provider.SipProvider;

/**
 * Builds JAIN-SIP requests and responses and wraps them in Message objects. Unlike MjSip, this
 * stub always writes a UDP Via on every request, because its provider sends only over UDP. MjSip's
 * own factory takes the Via transport from its SipProvider, which can also be TCP.
 */
public class MessageFactory {
	static final Random random = new Random();

	public static Message createInviteRequest(SipProvider sp, SipURL ruri, NameAddress to, NameAddress from, NameAddress contact, String sdp) {
		Message m = createRequest(sp, Request.INVITE, ruri, to, from, contact, null, 1);
		if (sdp != null) m.setBody("application/sdp", sdp);
		return m;
	}

	public static Message createMessageRequest(SipProvider sp, NameAddress to, NameAddress from, String subject, String type, String body) {
		Message m = createRequest(sp, Request.MESSAGE, to.getAddress(), to, from, null, null, 1);
		try {
			if (subject != null) m.getMessage().setHeader(SipProvider.headerFactory.createSubjectHeader(subject));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		m.setBody(type, body);
		return m;
	}

	/** A REGISTER of the address to (To and From) at the registrar; a refresh of last keeps its Call-ID, with the
	 * next CSeq. */
	public static Message createRegisterRequest(SipProvider sp, SipURL registrar, NameAddress to, NameAddress contact, int expires, Message last) {
		Request r = last == null ? null : (Request) last.getMessage();
		Message m = createRequest(sp, Request.REGISTER, registrar, to, to, contact,
				r == null ? null : ((CallIdHeader) r.getHeader(CallIdHeader.NAME)).getCallId(),
				r == null ? 1 : ((CSeqHeader) r.getHeader(CSeqHeader.NAME)).getSeqNumber() + 1);
		try {
			m.getMessage().setExpires(SipProvider.headerFactory.createExpiresHeader(expires));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return m;
	}

	/** A response to the request; a new To tag (the same for every response to that request), and the contact
	 * when given. */
	public static Message createResponse(Message req, int code, String reason, NameAddress contact) {
		try {
			Request r = (Request) req.getMessage();
			Response resp = SipProvider.messageFactory.createResponse(code, r);
			if (reason != null) resp.setReasonPhrase(reason);
			ToHeader to = (ToHeader) resp.getHeader(ToHeader.NAME);
			if (to.getTag() == null && code > 100) {
				String id = ((CallIdHeader) r.getHeader(CallIdHeader.NAME)).getCallId() + ((FromHeader) r.getHeader(FromHeader.NAME)).getTag();
				to.setTag(Integer.toHexString(id.hashCode()));
			}
			if (contact != null) resp.addHeader(SipProvider.headerFactory.createContactHeader(address(contact)));
			return new Message(resp);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The request again (next CSeq, new branch) with the credentials for the 401/407 challenge resp, the
	 * challenge's realm when realm is empty; null when the request carried credentials already. */
	public static Message createAuthRequest(Message req, Message resp, String user, String realm, String passwd) {
		try {
			HeaderFactory hf = SipProvider.headerFactory;
			Request r = (Request) req.getMessage().clone();
			boolean proxy = resp.getStatusCode() == 407;
			WWWAuthenticateHeader ch = (WWWAuthenticateHeader) resp.getMessage().getHeader(proxy ? "Proxy-Authenticate" : "WWW-Authenticate");
			String name = proxy ? "Proxy-Authorization" : AuthorizationHeader.NAME;
			if (ch == null || r.getHeader(name) != null) return null;
			if (realm == null || realm.length() == 0) realm = ch.getRealm();
			AuthorizationHeader a = proxy ? hf.createProxyAuthorizationHeader("Digest") : hf.createAuthorizationHeader("Digest");
			a.setUsername(user);
			a.setRealm(realm);
			a.setNonce(ch.getNonce());
			a.setURI(r.getRequestURI());
			if (ch.getAlgorithm() != null) a.setAlgorithm(ch.getAlgorithm());
			if (ch.getOpaque() != null) a.setOpaque(ch.getOpaque());
			String ha1 = md5(user + ":" + realm + ":" + passwd);
			String ha2 = md5(r.getMethod() + ":" + r.getRequestURI());
			if (ch.getQop() != null && ch.getQop().contains("auth")) {
				String cnonce = Long.toHexString(random.nextLong());
				a.setQop("auth");
				a.setNonceCount(1);
				a.setCNonce(cnonce);
				a.setResponse(md5(ha1 + ":" + ch.getNonce() + ":00000001:" + cnonce + ":auth:" + ha2));
			} else a.setResponse(md5(ha1 + ":" + ch.getNonce() + ":" + ha2));
			r.setHeader(a);
			CSeqHeader cseq = (CSeqHeader) r.getHeader(CSeqHeader.NAME);
			cseq.setSeqNumber(cseq.getSeqNumber() + 1);
			((ViaHeader) r.getHeader(ViaHeader.NAME)).setBranch(branch());
			return new Message(r);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	static Message createRequest(SipProvider sp, String method, SipURL ruri, NameAddress to, NameAddress from, NameAddress contact, String callId, long cseq) {
		try {
			HeaderFactory hf = SipProvider.headerFactory;
			SipURL local = sp.getContactAddress(null);
			CallIdHeader cid = callId == null ? sp.getJainProvider().getNewCallId() : hf.createCallIdHeader(callId);
			Request r = SipProvider.messageFactory.createRequest(uri(ruri), method, cid, hf.createCSeqHeader(cseq, method),
					hf.createFromHeader(address(from), Long.toHexString(random.nextLong())), hf.createToHeader(address(to), null),
					Collections.singletonList(hf.createViaHeader(local.getHost(), local.getPort(), "udp", branch())),
					hf.createMaxForwardsHeader(70));
			if (contact != null) r.addHeader(hf.createContactHeader(address(contact)));
			return new Message(r);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	static SipURI uri(SipURL url) throws Exception {
		SipURI u = SipProvider.addressFactory.createSipURI(url.getUserName(), url.getHost());
		if (url.getPort() > 0) u.setPort(url.getPort());
		return u;
	}

	static javax.sip.address.Address address(NameAddress na) throws Exception {
		return SipProvider.addressFactory.createAddress(uri(na.getAddress()));
	}

	static String branch() {
		return "z9hG4bK" + Long.toHexString(random.nextLong());
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
