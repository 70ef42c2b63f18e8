// Stand-in for org.zoolu.sip.transaction.TransactionClient: sends a request in a JAIN-SIP client transaction
// and reports its responses and timeout to the listener.
package org.zoolu.sip.transaction;

import javax.sip.ClientTransaction;
import javax.sip.header.ToHeader;
import javax.sip.message.Request;

import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.SipProvider;

public class TransactionClient {
	SipProvider sip_provider;
	Message request;
	TransactionClientListener listener;
	ClientTransaction transaction;

	public TransactionClient(SipProvider sip_provider, Message request, TransactionClientListener listener) {
		this.sip_provider = sip_provider;
		this.request = request;
		this.listener = listener;
	}

	/** Sends the request (within its dialog when it has a To tag); a request that can't be sent times out. */
	public void request() {
		try {
			Request r = (Request) request.getMessage();
			transaction = sip_provider.getJainProvider().getNewClientTransaction(r);
			transaction.setApplicationData(this);
			if (((ToHeader) r.getHeader(ToHeader.NAME)).getTag() != null && transaction.getDialog() != null)
				transaction.getDialog().sendRequest(transaction);
			else transaction.sendRequest();
		} catch (Exception e) {
			e.printStackTrace();
			processTimeout();
		}
	}

	public ClientTransaction getTransaction() {
		return transaction;
	}

	public void processResponse(Message resp) {
		int code = resp.getStatusCode();
		if (listener == null) return;
		if (code < 200) listener.onTransProvisionalResponse(this, resp);
		else if (code < 300) listener.onTransSuccessResponse(this, resp);
		else listener.onTransFailureResponse(this, resp);
	}

	public void processTimeout() {
		if (listener != null) listener.onTransTimeout(this);
	}
}
