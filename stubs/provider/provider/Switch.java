// Stand-in for the provider's SIP switch on UDP 127.0.0.1: registrar and call server with digest auth,
// opcode and balance checks, answering numbers that echo RTP (to the port of the phone's SDP), calls and
// MESSAGEs to registered users.
package provider;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.Header;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/** The SIP switch. It prints "<- X" for what it gets and "-> X" for what it sends (responses as "CODE REASON METHOD"). */
class Switch implements SipListener {
	static final AtomicInteger stacks = new AtomicInteger();
	final ProviderStandIn p;
	final int port;
	final String realm;
	final SipStack stack;
	final ListeningPoint lp;
	final SipProvider sip;
	final HeaderFactory hf;
	final MessageFactory mf;
	final AddressFactory af;
	final Map<String, Address> contacts = new HashMap<>();
	final Set<String> nonces = Collections.synchronizedSet(new HashSet<>());
	final Random rnd = new Random();
	final Timer timer = new Timer(true);
	final AtomicInteger echoed = new AtomicInteger();
	long cseq = 1;
	Call cur;

	/** One call, placed by the app (fromApp) or from the console, with its RTP echo. */
	class Call implements Runnable {
		String id, user, number, tag = tag();
		boolean fromApp;
		ServerTransaction st;
		ClientTransaction ct;
		Dialog dialog;
		DatagramSocket rtp;
		/** Where the phone's SDP asks for the audio; until it is known, back to the sender. */
		volatile InetSocketAddress media;
		long answered;
		volatile int echoes;
		TimerTask answer;

		int open() throws IOException {
			rtp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread(this, "rtp-echo");
			t.setDaemon(true);
			t.start();
			return rtp.getLocalPort();
		}

		public void run() {
			try {
				for (byte[] b = new byte[2048];;) {
					DatagramPacket d = new DatagramPacket(b, b.length);
					rtp.receive(d);
					if (media != null) d.setSocketAddress(media);
					rtp.send(d);
					echoes++;
					echoed.incrementAndGet();
				}
			} catch (IOException e) {
			}
		}
	}

	Switch(ProviderStandIn p, int port, String realm) throws Exception {
		this.p = p;
		this.port = port;
		this.realm = realm;
		SipFactory f = SipFactory.getInstance();
		f.setPathName("gov.nist");
		Properties pr = new Properties();
		pr.setProperty("javax.sip.STACK_NAME", "provider-stand-in-" + port + "-" + stacks.incrementAndGet());
		pr.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
		stack = f.createSipStack(pr);
		hf = f.createHeaderFactory();
		mf = f.createMessageFactory();
		af = f.createAddressFactory();
		lp = stack.createListeningPoint("127.0.0.1", port, "udp");
		sip = stack.createSipProvider(lp);
		sip.addSipListener(this);
	}

	synchronized void stop() {
		timer.cancel();
		end(cur);
		try {
			sip.removeSipListener(this);
			stack.deleteSipProvider(sip);
			stack.deleteListeningPoint(lp);
		} catch (Exception e) {
			p.print("! " + e);
		}
		stack.stop();
	}

	public synchronized void processRequest(RequestEvent e) {
		Request r = e.getRequest();
		String m = r.getMethod();
		p.print("<- " + m);
		try {
			if (m.equals(Request.ACK)) return;
			ServerTransaction st = e.getServerTransaction() != null ? e.getServerTransaction() : sip.getNewServerTransaction(r);
			Call c = cur != null && cur.id.equals(callId(r)) ? cur : null;
			if (m.equals(Request.REGISTER)) {
				register(r, st);
			} else if (m.equals(Request.INVITE)) {
				invite(r, st);
			} else if (m.equals(Request.BYE)) {
				send(st, res(r, c != null ? 200 : 481, null, null));
				end(c);
			} else if (m.equals(Request.CANCEL)) {
				boolean ok = c != null && c.fromApp && c.answered == 0;
				send(st, res(r, ok ? 200 : 481, null, null));
				if (ok) {
					send(c.st, res(c.st.getRequest(), 487, null, c.tag));
					end(c);
				}
			} else {
				send(st, res(r, 405, null, null));
			}
		} catch (Exception x) {
			p.print("! " + x);
		}
	}

	void register(Request r, ServerTransaction st) throws Exception {
		String user = auth(r, "Authorization");
		if (user == null) {
			challenge(r, st, false);
			return;
		}
		Response res = res(r, user.isEmpty() ? 403 : 200, null, null);
		ContactHeader c = (ContactHeader) r.getHeader(ContactHeader.NAME);
		if (!user.isEmpty() && c != null) {
			int exp = c.getExpires() >= 0 ? c.getExpires() : r.getExpires() != null ? r.getExpires().getExpires() : 3600;
			if (c.isWildCard() || exp == 0) {
				contacts.remove(user);
				p.print("unregistered " + user);
			} else {
				contacts.put(user, c.getAddress());
				ContactHeader rc = (ContactHeader) c.clone();
				rc.setExpires(exp);
				res.addHeader(rc);
				p.print("registered " + user + " at " + c.getAddress().getURI());
			}
		}
		send(st, res);
	}

	void invite(Request r, ServerTransaction st) throws Exception {
		String user = auth(r, "Proxy-Authorization");
		if (user == null) {
			challenge(r, st, true);
			return;
		}
		Header oh = r.getHeader("opcode");
		String[] o = oh == null ? null : p.opcodes.get(oh.toString().split(":", 2)[1].trim());
		String number = ((SipURI) r.getRequestURI()).getUser();
		String pt = codec(r.getRawContent() == null ? "" : new String(r.getRawContent()));
		String why = user.isEmpty() || !contacts.containsKey(user) ? "403 Forbidden" : cur != null ? "486 Busy Here"
				: o == null || !o[1].equals("valid") ? "403 Contact Admin"
				: new BigDecimal(p.users.get(user)[2]).signum() <= 0 ? "403 Limit Exceed"
				: !p.numbers.contains(number) ? "404 Not Found" : pt == null ? "488 Not Acceptable Here" : null;
		if (why != null) {
			send(st, res(r, Integer.parseInt(why.substring(0, 3)), why.substring(4), null));
			return;
		}
		Call c = cur = new Call();
		c.id = callId(r);
		c.user = user;
		c.number = number;
		c.fromApp = true;
		c.st = st;
		c.media = media(r.getRawContent());
		send(st, res(r, 100, null, null));
		send(st, res(r, 180, null, c.tag));
		c.answer = new TimerTask() {
			public void run() {
				answer(c, r, pt);
			}
		};
		timer.schedule(c.answer, 1000);
	}

	synchronized void answer(Call c, Request r, String pt) {
		if (cur != c || c.answered != 0) return;
		try {
			Response res = res(r, 200, null, c.tag);
			res.addHeader(hf.createContactHeader(af.createAddress("sip:" + c.number + "@127.0.0.1:" + port)));
			res.setContent(sdp(c.open(), pt), hf.createContentTypeHeader("application", "sdp"));
			send(c.st, res);
			c.answered = System.currentTimeMillis();
		} catch (Exception x) {
			p.print("! " + x);
		}
	}

	/** Ends the current call c: stops its echo and keeps an answered call of the app for the CDR. */
	void end(Call c) {
		if (c == null || c != cur) return;
		cur = null;
		if (c.answer != null) c.answer.cancel();
		if (c.rtp != null) c.rtp.close();
		long s = c.answered == 0 ? -1 : (System.currentTimeMillis() - c.answered + 999) / 1000;
		if (c.fromApp && s >= 0) p.record(c.user, c.number, s);
		p.print("call " + c.number + " ended" + (s >= 0 ? " after " + s + " s" : "") + ", " + c.echoes + " RTP packets echoed");
	}

	synchronized void call(String user, String from) throws Exception {
		if (cur != null) {
			p.print("a call is up");
			return;
		}
		Request r = request(Request.INVITE, user, from, null);
		if (r == null) return;
		Call c = new Call();
		c.user = user;
		c.number = from;
		c.id = callId(r);
		r.addHeader(hf.createContactHeader(af.createAddress("sip:" + from + "@127.0.0.1:" + port)));
		r.setContent(sdp(c.open(), "0 8"), hf.createContentTypeHeader("application", "sdp"));
		c.ct = sip.getNewClientTransaction(r);
		cur = c;
		c.ct.sendRequest();
		p.print("-> INVITE");
	}

	synchronized void cancel() throws Exception {
		if (cur == null || cur.fromApp || cur.answered != 0) {
			p.print("no call to cancel");
			return;
		}
		sip.getNewClientTransaction(cur.ct.createCancel()).sendRequest();
		p.print("-> CANCEL");
	}

	synchronized void bye() throws Exception {
		if (cur == null || cur.answered == 0) {
			p.print("no call to end");
			return;
		}
		Dialog d = cur.fromApp ? cur.st.getDialog() : cur.dialog;
		d.sendRequest(sip.getNewClientTransaction(d.createRequest(Request.BYE)));
		p.print("-> BYE");
		end(cur);
	}

	synchronized void message(String user, String text, String callId) throws Exception {
		Request r = request(Request.MESSAGE, user, "switch", callId);
		if (r == null) return;
		r.setContent(text, hf.createContentTypeHeader("text", "plain"));
		sip.getNewClientTransaction(r).sendRequest();
		p.print("-> MESSAGE");
	}

	/** A request to the registered contact of user, or null if it has none. */
	Request request(String method, String user, String from, String callId) throws Exception {
		Address to = contacts.get(user);
		if (to == null) {
			p.print(user + " is not registered");
			return null;
		}
		return mf.createRequest((SipURI) to.getURI().clone(), method, callId != null ? hf.createCallIdHeader(callId) : sip.getNewCallId(),
				hf.createCSeqHeader(cseq++, method), hf.createFromHeader(af.createAddress("sip:" + from + "@127.0.0.1:" + port), tag()),
				hf.createToHeader(af.createAddress("sip:" + user + "@127.0.0.1"), null),
				List.of(hf.createViaHeader("127.0.0.1", port, "udp", "z9hG4bK" + tag())), hf.createMaxForwardsHeader(70));
	}

	public synchronized void processResponse(ResponseEvent e) {
		Response r = e.getResponse();
		CSeqHeader cs = (CSeqHeader) r.getHeader(CSeqHeader.NAME);
		p.print("<- " + r.getStatusCode() + " " + r.getReasonPhrase() + " " + cs.getMethod());
		Call c = cur;
		if (!cs.getMethod().equals(Request.INVITE) || c == null || c.fromApp || !c.id.equals(callId(r)) || r.getStatusCode() < 200) return;
		if (r.getStatusCode() >= 300) {
			end(c);
			return;
		}
		try {
			c.dialog = e.getDialog();
			c.media = media(r.getRawContent());
			c.dialog.sendAck(c.dialog.createAck(cs.getSeqNumber()));
			p.print("-> ACK");
			if (c.answered == 0) c.answered = System.currentTimeMillis();
		} catch (Exception x) {
			p.print("! " + x);
		}
	}

	public synchronized void processTimeout(TimeoutEvent e) {
		p.print("timeout");
		if (cur != null && !e.isServerTransaction() && e.getClientTransaction() == cur.ct) end(cur);
	}

	public void processIOException(IOExceptionEvent e) {
	}

	public void processTransactionTerminated(TransactionTerminatedEvent e) {
	}

	public void processDialogTerminated(DialogTerminatedEvent e) {
	}

	void challenge(Request r, ServerTransaction st, boolean proxy) throws Exception {
		String n = tag() + tag();
		nonces.add(n);
		WWWAuthenticateHeader h = proxy ? hf.createProxyAuthenticateHeader("Digest") : hf.createWWWAuthenticateHeader("Digest");
		h.setRealm(realm);
		h.setNonce(n);
		h.setAlgorithm("MD5");
		Response res = res(r, proxy ? 407 : 401, null, null);
		res.addHeader(h);
		send(st, res);
	}

	/** The user that the digest header proves, "" if it fails, null if there is none (or its nonce is not ours). */
	String auth(Request r, String name) throws Exception {
		Header h = r.getHeader(name);
		if (h == null) return null;
		Map<String, String> a = new HashMap<>();
		Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(h.toString());
		while (m.find()) a.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
		if (!nonces.contains(a.get("nonce"))) return null;
		String[] u = p.users.get(a.get("username"));
		if (u == null) return "";
		String ha1 = md5(u[0] + ":" + realm + ":" + u[1]), ha2 = md5(r.getMethod() + ":" + a.get("uri"));
		String mid = a.containsKey("qop") ? a.get("nc") + ":" + a.get("cnonce") + ":" + a.get("qop") + ":" : "";
		return md5(ha1 + ":" + a.get("nonce") + ":" + mid + ha2).equals(a.get("response")) ? u[0] : "";
	}

	Response res(Request r, int code, String reason, String tag) throws Exception {
		Response res = mf.createResponse(code, r);
		if (reason != null) res.setReasonPhrase(reason);
		ToHeader to = (ToHeader) res.getHeader(ToHeader.NAME);
		if (code > 100 && to.getTag() == null) to.setTag(tag != null ? tag : tag());
		return res;
	}

	void send(ServerTransaction st, Response res) throws Exception {
		st.sendResponse(res);
		p.print("-> " + res.getStatusCode() + " " + res.getReasonPhrase() + " " + ((CSeqHeader) res.getHeader(CSeqHeader.NAME)).getMethod());
	}

	/** The first payload type of the audio offer that the switch knows (PCMU 0, PCMA 8), or null. */
	static String codec(String sdp) {
		Matcher m = Pattern.compile("(?m)^m=audio \\d+ \\S+ ([^\\r\\n]*)").matcher(sdp);
		if (m.find())
			for (String f : m.group(1).trim().split("\\s+"))
				if (f.equals("0") || f.equals("8")) return f;
		return null;
	}

	/** The audio port of the SDP on 127.0.0.1, or null. */
	static InetSocketAddress media(byte[] sdp) {
		Matcher m = Pattern.compile("(?m)^m=audio (\\d+)").matcher(sdp == null ? "" : new String(sdp));
		return m.find() ? new InetSocketAddress("127.0.0.1", Integer.parseInt(m.group(1))) : null;
	}

	static String sdp(int rtpPort, String formats) {
		StringBuilder b = new StringBuilder("v=0\r\no=switch 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio " + rtpPort + " RTP/AVP " + formats + "\r\n");
		for (String f : formats.split(" ")) b.append("a=rtpmap:" + f + (f.equals("0") ? " PCMU" : " PCMA") + "/8000\r\n");
		return b.toString();
	}

	static String callId(Message m) {
		return ((CallIdHeader) m.getHeader(CallIdHeader.NAME)).getCallId();
	}

	String tag() {
		return Long.toHexString(rnd.nextLong() & Long.MAX_VALUE);
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x));
		return b.toString();
	}
}
