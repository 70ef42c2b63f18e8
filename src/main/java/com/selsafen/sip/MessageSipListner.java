/*
 * Handles SIP traffic other than calls: it answers incoming MESSAGE requests and sends outgoing
 * instant messages. onReceivedMessage replies 200 OK, then checks the Call-ID against oldCallid so
 * that a repeated message is not logged again. sendIMMsg sends a MESSAGE from the profile's
 * address through a TransactionClient, whose results come back to the onTrans callbacks here and
 * are only logged.
 */
package com.selsafen.sip;

import android.util.Log;

import com.selsafen.db.CallLogHelper;
import com.selsafen.object.UserProfile;
import com.selsafen.ui2.SettingsActivity;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.MessageFactory;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;
import org.zoolu.sip.transaction.TransactionClient;
import org.zoolu.sip.transaction.TransactionClientListener;

public class MessageSipListner implements SipProviderListener, TransactionClientListener {
	
	SipEngine sipEngine = null;
	CallLogHelper callLogHelper;
	private NameAddress fromAddress = null;
	UserProfile userProfile = null;
		/**
		 * Starts empty, and endsWith("") is true, so a first MESSAGE with an empty Call-ID would
		 * count as a repeat.
		 */
		String oldCallid = "";
		SipProvider sipProvider;

	public MessageSipListner(SipEngine sipEngine, SipProvider sipProvider) {
		this.sipEngine = sipEngine;
		this.sipProvider = sipProvider;
		this.userProfile = SettingsActivity.getUserProfile(sipEngine.getApplicationContext());
		this.fromAddress =new NameAddress(userProfile.getUserName() + "@" + userProfile.getHost());
	}

	@Override
	public void onReceivedMessage(SipProvider sip_provider, Message message) {
		
		// Any first line containing MESSAGE takes this branch; all other traffic is only logged.
		if(message.getFirstLine().indexOf("MESSAGE")!=-1){
			//***************************Send 200 OK response against every message****************************
			Message notifyMsg=MessageFactory.createResponse(message,200,"OK",message.getToHeader().getNameAddress());
			// The 200 OK goes out before the duplicate check, so retransmitted messages are
			// acknowledged too.
			sip_provider.sendMessage(notifyMsg);

			if(!(oldCallid.endsWith(message.getCallIdHeader().getCallId()))){
				if(message.getBody()!=null){

					Log.d("Message Listener ***********************",message.getBody());

					if(sipEngine !=  null){

						callLogHelper = new CallLogHelper(sipEngine);

					}

				}
			}
			// Updated after every MESSAGE, whether it was a repeat or not.
			oldCallid = message.getCallIdHeader().getCallId();

		} else{
			Log.e("MESSAGE RECEIVED", "Message 200 OK  received");
		}
	}



	@Override
	public void onTransProvisionalResponse(TransactionClient tc, Message resp) {
		Log.i("MessageListner","onTransProvisionalResponse");

	}

	@Override
	public void onTransSuccessResponse(TransactionClient tc, Message resp) {
		Log.i("MessageListner","onTransSuccessResponse");
	}

	@Override
	public void onTransFailureResponse(TransactionClient tc, Message resp) {
		Log.e("MessageListner","onTransFailureResponse");
	}

	@Override
	public void onTransTimeout(TransactionClient tc) {
		Log.e("MessageListner","onTransTimeout");
		
	}

	/**
	 * Addresses the request to the number at a fixed host rather than the profile host. The
	 * outcome is reported to the onTrans callbacks above.
	 */
	public void sendIMMsg(String number,String message) {
		NameAddress uri = new NameAddress(new SipURL(number, "203.0.113.10"));
		Message req = MessageFactory.createMessageRequest(sipProvider, uri, fromAddress, "SMS1", "text/plain", message);
		TransactionClient t = new TransactionClient(sipProvider, req, this);
		t.request();
	
	}


}
