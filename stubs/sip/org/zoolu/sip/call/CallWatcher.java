// Stand-in for org.zoolu.sip.call.CallWatcher: turns each new INVITE of a SipProvider into an incoming call.
package org.zoolu.sip.call;

import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;

public class CallWatcher implements SipProviderListener {
	CallWatcherListener listener;

	public CallWatcher(SipProvider sip_provider, CallWatcherListener listener) {
		this.listener = listener;
		sip_provider.addSipProviderListener("INVITE", this);
	}

	public void onReceivedMessage(SipProvider sip_provider, Message invite) {
		ExtendedCall call = new ExtendedCall(sip_provider, invite, listener);
		listener.onNewIncomingCall(this, call, invite.getToHeader().getNameAddress(), invite.getFromAddress(), null, invite);
	}
}
