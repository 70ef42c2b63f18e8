// Stand-in for org.zoolu.sip.provider.SipProvider: one JAIN-SIP stack with a UDP listening point. Requests
// go to the listener added for their Call-ID, else for their method; responses and timeouts go to the
// TransactionClient that sent the request.
package org.zoolu.sip.provider;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.EventObject;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.header.CallIdHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.transaction.TransactionClient;

public class SipProvider implements SipListener {
	public static AddressFactory addressFactory;
	public static HeaderFactory headerFactory;
	public static javax.sip.message.MessageFactory messageFactory;

	String address;
	int port;
	SipStack stack;
	ListeningPoint listeningPoint;
	javax.sip.SipProvider provider;
	Map<String, SipProviderListener> listeners = new ConcurrentHashMap<String, SipProviderListener>();

	static {
		try {
			SipFactory f = SipFactory.getInstance();
			f.setPathName("gov.nist");
			addressFactory = f.createAddressFactory();
			headerFactory = f.createHeaderFactory();
			messageFactory = f.createMessageFactory();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Listens on UDP address:port (a free port when port is 0); every request goes through the outbound proxy
	 * ("host:port") when it is not null. */
	public SipProvider(String address, int port, String outbound_proxy) {
		this.address = address;
		try {
			if (port == 0) {
				DatagramSocket s = new DatagramSocket(0, InetAddress.getByName(address));
				port = s.getLocalPort();
				s.close();
			}
			this.port = port;
			Properties p = new Properties();
			// SipFactory keeps its stacks by name, across Robolectric sandboxes too: a name of its own
			p.setProperty("javax.sip.STACK_NAME", "zoolu-" + port + "-" + System.nanoTime());
			p.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
			// one thread reads the socket, so that e.g. a 180 is handled before the 200 sent after it
			p.setProperty("gov.nist.javax.sip.THREAD_POOL_SIZE", "1");
			if (outbound_proxy != null) p.setProperty("javax.sip.OUTBOUND_PROXY", outbound_proxy + "/udp");
			stack = SipFactory.getInstance().createSipStack(p);
			listeningPoint = stack.createListeningPoint(address, port, ListeningPoint.UDP);
			provider = stack.createSipProvider(listeningPoint);
			provider.addSipListener(this);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public javax.sip.SipProvider getJainProvider() {
		return provider;
	}

	/** sip:user@address:port of this provider (without user when it is null). */
	public SipURL getContactAddress(String user) {
		return new SipURL(user, address, port);
	}

	/** Listener for the requests of a method (e.g. "MESSAGE") or of a Call-ID. */
	public void addSipProviderListener(String id, SipProviderListener listener) {
		listeners.put(id, listener);
	}

	public void removeSipProviderListener(String id) {
		listeners.remove(id);
	}

	/** Sends a request or a response statelessly. */
	public void sendMessage(Message msg) {
		try {
			if (msg.getMessage() instanceof Request) provider.sendRequest((Request) msg.getMessage());
			else provider.sendResponse((Response) msg.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The server transaction of a received request (a new one when JAIN-SIP gave none). */
	public javax.sip.ServerTransaction getServerTransaction(Message req) throws Exception {
		return req.getTransaction() != null ? req.getTransaction() : provider.getNewServerTransaction((Request) req.getMessage());
	}

	/** Removes the listening point and stops the stack. */
	public void halt() {
		try {
			provider.removeSipListener(this);
			provider.removeListeningPoint(listeningPoint);
			stack.deleteListeningPoint(listeningPoint);
			// stop() leaves the stack's event thread waiting for one more event: give it one, so that it ends
			Field f = stack.getClass().getDeclaredField("eventScanner");
			f.setAccessible(true);
			Object scanner = f.get(stack);
			stack.stop();
			Class<?> wrapper = scanner.getClass().getClassLoader().loadClass("gov.nist.javax.sip.EventWrapper");
			scanner.getClass().getMethod("addEvent", wrapper).invoke(scanner, wrapper.getConstructors()[0].newInstance(new EventObject(provider), null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// JAIN-SIP drops what its listener throws without a word: print it
	public void processRequest(RequestEvent e) {
		try {
			Request r = e.getRequest();
			SipProviderListener l = listeners.get(((CallIdHeader) r.getHeader(CallIdHeader.NAME)).getCallId());
			if (l == null) l = listeners.get(r.getMethod());
			if (l != null) l.onReceivedMessage(this, new Message(r, e.getServerTransaction()));
			else if (!r.getMethod().equals(Request.ACK)) sendMessage(org.zoolu.sip.message.MessageFactory.createResponse(new Message(r), 481, null, null));
		} catch (RuntimeException x) {
			x.printStackTrace();
		}
	}

	public void processResponse(ResponseEvent e) {
		try {
			Object tc = e.getClientTransaction() == null ? null : e.getClientTransaction().getApplicationData();
			if (tc instanceof TransactionClient) ((TransactionClient) tc).processResponse(new Message(e.getResponse()));
		} catch (RuntimeException x) {
			x.printStackTrace();
		}
	}

	public void processTimeout(TimeoutEvent e) {
		try {
			if (!e.isServerTransaction() && e.getClientTransaction().getApplicationData() instanceof TransactionClient)
				((TransactionClient) e.getClientTransaction().getApplicationData()).processTimeout();
		} catch (RuntimeException x) {
			x.printStackTrace();
		}
	}

	public void processIOException(IOExceptionEvent e) {
	}

	public void processTransactionTerminated(TransactionTerminatedEvent e) {
	}

	public void processDialogTerminated(DialogTerminatedEvent e) {
	}
}
