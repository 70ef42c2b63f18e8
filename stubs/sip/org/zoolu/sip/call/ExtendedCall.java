// Stand-in for org.zoolu.sip.call.ExtendedCall: one call (INVITE dialog) on JAIN-SIP, outgoing with digest
// credentials for 401/407, or incoming from a CallWatcher.
package org.zoolu.sip.call;

import javax.sip.Dialog;
import javax.sip.ServerTransaction;
import javax.sip.header.CSeqHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.MessageFactory;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;
import org.zoolu.sip.transaction.TransactionClient;
import org.zoolu.sip.transaction.TransactionClientListener;

public class ExtendedCall extends Call implements SipProviderListener, TransactionClientListener {
	static final int IDLE = 0, INCOMING = 1, OUTGOING = 2, ACTIVE = 3, CLOSED = 4;

	SipProvider sip_provider;
	CallListener listener;
	String user, realm, passwd, callId;
	NameAddress contact;
	int state = IDLE;
	String local_sdp, remote_sdp;
	Message invite;
	TransactionClient invite_tc, bye_tc;
	ServerTransaction invite_st;
	Dialog dialog;

	/** An outgoing call from the address from, with the credentials for a digest challenge (the challenge's
	 * realm when realm is empty). */
	public ExtendedCall(SipProvider sip_provider, NameAddress from, String user, String realm, String passwd, CallListener listener) {
		this.sip_provider = sip_provider;
		this.user = user;
		this.realm = realm;
		this.passwd = passwd;
		this.listener = listener;
		contact = new NameAddress(sip_provider.getContactAddress(from.getAddress().getUserName()));
	}

	/** The incoming call of this INVITE. */
	ExtendedCall(SipProvider sip_provider, Message invite, CallListener listener) {
		this.sip_provider = sip_provider;
		this.listener = listener;
		this.invite = invite;
		contact = new NameAddress(sip_provider.getContactAddress(invite.getToHeader().getNameAddress().getAddress().getUserName()));
		remote_sdp = invite.getBody();
		try {
			invite_st = sip_provider.getServerTransaction(invite);
			dialog = invite_st.getDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		start(invite, INCOMING);
	}

	void start(Message invite, int state) {
		this.state = state;
		callId = invite.getCallIdHeader().getCallId();
		sip_provider.addSipProviderListener(callId, this);
	}

	synchronized boolean change(int from, int to) {
		if (state != from) return false;
		state = to;
		if (to == CLOSED) sip_provider.removeSipProviderListener(callId);
		return true;
	}

	/** Sends the INVITE; its SDP is the local one. */
	public void call(Message invite) {
		this.invite = invite;
		local_sdp = invite.getBody();
		start(invite, OUTGOING);
		invite_tc = new TransactionClient(sip_provider, invite, this);
		invite_tc.request();
	}

	/** 180 to the waiting INVITE. */
	public void ring() {
		if (state == INCOMING) respond(invite_st, invite, 180, null, null);
	}

	/** Sets the local SDP; answers 200 with it while an incoming INVITE waits. */
	public void accept(String sdp) {
		local_sdp = sdp;
		if (change(INCOMING, ACTIVE)) respond(invite_st, invite, 200, null, sdp);
	}

	/** 603 to the waiting INVITE. */
	public void refuse() {
		if (change(INCOMING, CLOSED)) respond(invite_st, invite, 603, "Decline", null);
	}

	/** Refuses, cancels or ends the call as its state asks; nothing once closed. */
	public void hangup() {
		refuse();
		if (change(OUTGOING, CLOSED)) {
			try {
				new TransactionClient(sip_provider, new Message(invite_tc.getTransaction().createCancel()), null).request();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (change(ACTIVE, CLOSED)) bye();
	}

	void bye() {
		try {
			bye_tc = new TransactionClient(sip_provider, new Message(dialog.createRequest(Request.BYE)), this);
			bye_tc.request();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getLocalSessionDescriptor() {
		return local_sdp;
	}

	public String getRemoteSessionDescriptor() {
		return remote_sdp;
	}

	/** Established (200 sent or received) and not closed. */
	public boolean isActive() {
		return state == ACTIVE;
	}

	/** An incoming INVITE waits for the answer. */
	public boolean isIncoming() {
		return state == INCOMING;
	}

	/** Our INVITE waits for its final response. */
	public boolean isOutgoing() {
		return state == OUTGOING;
	}

	void respond(ServerTransaction st, Message req, int code, String reason, String sdp) {
		try {
			Message resp = MessageFactory.createResponse(req, code, reason, code < 300 ? contact : null);
			if (sdp != null) resp.setBody("application/sdp", sdp);
			st.sendResponse((Response) resp.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Requests of this call: BYE and CANCEL. */
	public void onReceivedMessage(SipProvider sp, Message req) {
		// Only BYE and CANCEL are handled in this stub; MjSip's ExtendedCall also handles
		// in-dialog requests such as re-INVITE (call modification) and REFER (transfer).
		String method = ((Request) req.getMessage()).getMethod();
		try {
			if (method.equals(Request.BYE)) {
				respond(sp.getServerTransaction(req), req, 200, null, null);
				if (change(ACTIVE, CLOSED)) listener.onCallBye(this, req);
			} else if (method.equals(Request.CANCEL)) {
				respond(sp.getServerTransaction(req), req, 200, null, null);
				if (change(INCOMING, CLOSED)) {
					respond(invite_st, invite, 487, null, null);
					listener.onCallCancel(this, req);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onTransProvisionalResponse(TransactionClient tc, Message resp) {
		if (tc != invite_tc || state != OUTGOING) return;
		if (resp.getStatusCode() == 180) listener.onCallRinging(this, resp);
		else if (resp.getStatusCode() == 183 && resp.getBody() != null) {
			remote_sdp = resp.getBody();
			listener.onCallProgress(this, resp);
		}
	}

	public void onTransSuccessResponse(TransactionClient tc, Message resp) {
		if (tc == bye_tc) listener.onCallClosed(this, resp);
		if (tc != invite_tc) return;
		try {
			dialog = tc.getTransaction().getDialog();
			dialog.sendAck(dialog.createAck(((CSeqHeader) resp.getMessage().getHeader(CSeqHeader.NAME)).getSeqNumber()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resp.getBody() != null) remote_sdp = resp.getBody();
		if (change(OUTGOING, ACTIVE)) listener.onCallAccepted(this, remote_sdp, resp);
		else if (state == CLOSED) bye();
	}

	public void onTransFailureResponse(TransactionClient tc, Message resp) {
		if (tc != invite_tc || state != OUTGOING) return;
		int code = resp.getStatusCode();
		Message m = code == 401 || code == 407 ? MessageFactory.createAuthRequest(invite, resp, user, realm, passwd) : null;
		if (m != null) {
			invite = m;
			invite_tc = new TransactionClient(sip_provider, m, this);
			invite_tc.request();
		} else if (change(OUTGOING, CLOSED)) listener.onCallRefused(this, ((Response) resp.getMessage()).getReasonPhrase(), resp);
	}

	public void onTransTimeout(TransactionClient tc) {
		if (tc == invite_tc && change(OUTGOING, CLOSED)) listener.onCallRefused(this, "Request Timeout", null);
	}
}
