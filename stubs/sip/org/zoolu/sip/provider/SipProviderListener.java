// Stand-in for org.zoolu.sip.provider.SipProviderListener: receives the requests that a SipProvider hands over.
package org.zoolu.sip.provider;

import org.zoolu.sip.message.Message;

public interface SipProviderListener {
	void onReceivedMessage(SipProvider sip_provider, Message message);
}
