// Stand-in for org.zoolu.sip.call.CallListenerAdapter: a CallListener that does nothing.
package org.zoolu.sip.call;

import org.zoolu.sip.message.Message;

public abstract class CallListenerAdapter implements CallListener {
	public void onCallProgress(Call call, Message resp) {
	}

	public void onCallRinging(Call call, Message resp) {
	}

	public void onCallAccepted(Call call, String sdp, Message resp) {
	}

	public void onCallRefused(Call call, String reason, Message resp) {
	}

	public void onCallCancel(Call call, Message cancel) {
	}

	public void onCallBye(Call call, Message bye) {
	}

	public void onCallClosed(Call call, Message resp) {
	}
}
