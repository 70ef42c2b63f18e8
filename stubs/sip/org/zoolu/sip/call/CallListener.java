// Stand-in for org.zoolu.sip.call.CallListener: the events of a call.
package org.zoolu.sip.call;

import org.zoolu.sip.message.Message;

public interface CallListener {
	/** 183 with SDP. */
	void onCallProgress(Call call, Message resp);

	/** 180. */
	void onCallRinging(Call call, Message resp);

	/** 2xx to the INVITE, with the remote SDP. */
	void onCallAccepted(Call call, String sdp, Message resp);

	/** 4xx-6xx to the INVITE, or its timeout (resp null). */
	void onCallRefused(Call call, String reason, Message resp);

	/** CANCEL of the incoming INVITE. */
	void onCallCancel(Call call, Message cancel);

	/** BYE from the other party. */
	void onCallBye(Call call, Message bye);

	/** 2xx to our BYE. */
	void onCallClosed(Call call, Message resp);
}
