// Stand-in for org.zoolu.sip.call.CallWatcherListener: told of new incoming calls, and then (as their
// CallListener) of their events.
package org.zoolu.sip.call;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.message.Message;

public interface CallWatcherListener extends CallListener {
	void onNewIncomingCall(CallWatcher call_watcher, ExtendedCall call, NameAddress callee, NameAddress caller, String local_sdp, Message invite);
}
