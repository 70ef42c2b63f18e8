package com.selsafen.sip;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Handler;

import com.selsafen.object.UserProfile;
import com.selsafen.sip.codecs.Codec;
import com.selsafen.sip.codecs.Codecs;
import com.selsafen.sip.media.AudioControl;
import com.selsafen.sip.media.RtpPlayer;
import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.SettingsActivity;
import com.selsafen.utils.Helper;
import com.selsafen.utils.ProximityServiceHelper;

import java.util.Enumeration;
import java.util.Vector;

import org.zoolu.sdp.AttributeField;
import org.zoolu.sdp.MediaDescriptor;
import org.zoolu.sdp.MediaField;
import org.zoolu.sdp.OfferAnswerModel;
import org.zoolu.sdp.SessionDescriptor;
import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.call.Call;
import org.zoolu.sip.call.CallListenerAdapter;
import org.zoolu.sip.call.CallWatcher;
import org.zoolu.sip.call.CallWatcherListener;
import org.zoolu.sip.call.ExtendedCall;
import org.zoolu.sip.header.Header;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.MessageFactory;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.tools.Parser;

/**
 * Drives one SIP call at a time: it places or answers calls, builds the local SDP and starts or
 * stops the RTP stream.
 */
public class CallAgent extends CallListenerAdapter implements CallWatcherListener {
	Handler handler	= null;
	String local_session;
	/**
	 * Static, so the last caller's user name stays readable after this agent is gone.
	 */
	public static String incomming_Call_No = ""; 

	RtpPlayer rtpPlayer= null;
	protected ExtendedCall extendedCall = null;
	UserProfile userProfile = null;
	SipEngine engine = null;
	SipProvider sipProvider = null;
	NameAddress fromAddress = null;
	NameAddress contactAddress = null;

	public CallAgent(SipEngine engine,SipProvider sipProvider) {
		this.engine = engine;
		this.sipProvider = sipProvider;
		userProfile = SettingsActivity.getUserProfile(engine.getApplicationContext());
		fromAddress =new NameAddress(userProfile.getUserName() + "@"
				+ userProfile.getHost());
		contactAddress = new NameAddress(sipProvider.getContactAddress(fromAddress.getAddress().getUserName()));
		// Related Session description
		initSessionDescriptor(null);

	}

	@Override
	public void onNewIncomingCall(CallWatcher call_watcher,ExtendedCall call, NameAddress callee, NameAddress caller,String local_sdp, Message invite) {
		// Numeric status codes are passed to the engine, which maps them to UI states.
		engine.statusChange(2011);// Incomming Call
		incomming_Call_No = caller.getAddress().getUserName();
		// The call is kept so acceptIncoming or rejectIncoming can act on it later.
		call.ring();
		extendedCall=call;
		
	}

	/**
	 * Places an outgoing call to the given callee.
	 */
	public void call(String callee) {
		// To start the proximity sensor
		ProximityServiceHelper.startService(MainActivity.mContext);
		engine.statusChange(2010);
		SipURL remotePartyAddress 	= new SipURL(callee, userProfile.getHost(), userProfile.getPort());
		NameAddress toParty 		= new NameAddress(callee + "@" + userProfile.getHost());
		// The SDP is rebuilt with a fresh random audio port for every outgoing call.
		initSessionDescriptor(null);
		Message message = MessageFactory.createInviteRequest(sipProvider,remotePartyAddress, toParty, fromAddress, contactAddress,getSessionDescriptor());
		extendedCall = new ExtendedCall(sipProvider, fromAddress,userProfile.getUserName(), userProfile.getRealm(), userProfile.getPassword(), this);
		// The opcode header must be added before the INVITE is sent or it will not go out.
		setOpcode(message);
		extendedCall.call(message);
		
		AudioControl.setCallMode();
	}

	public void hangup() {
		// Stop Ringing Tone if Caller is not responding
		AudioControl.calleeRingingStop();
		
		// hangup dereferences extendedCall, so it must only run after a call has been placed or
		// received.
		engine.statusChange(2002);// Terminated Call
		// Bye Message to last call session to Other Party
		extendedCall.hangup();
		
		/*
		 * Stopping the Streaming*/
		stopMedia();
		
		AudioControl.restoreAudioState();
	}

	@Override
	public void onCallProgress(Call call, Message resp) {
		// Stop local ringing tone
		AudioControl.calleeRingingStop();
		engine.statusChange(2012);// OUTGOING
		// 183 Session Progress
		// 200 Answer Send by Other Party
		/*
		 * Stop Old Streaming Before accepting Media
		 */
		stopMedia();
		
		/*
		 * Start New Streaming After Accepting Media
		 */
		launchMedia();

		super.onCallProgress(call, resp);
	}
	@Override
	public void onCallRinging(Call call, Message resp) {
		engine.statusChange(2009);// Ringing
		super.onCallRinging(call, resp);
	}

	@Override
	public void onCallAccepted(Call call, String sdp, Message resp) {
		// Stop local ringing tone
		AudioControl.calleeRingingStop();
		engine.statusChange(2008);// Accepted
		
		/*
		 * Stop Old Streaming Before accepting Media
		 */
		stopMedia();
		
		/*
		 * Start New Streaming After Accepting Media
		 */
		launchMedia();
		
		super.onCallAccepted(call, sdp, resp);
	}

	@Override
	public void onCallCancel(Call call, Message cancel) {
		// Stop local ringing tone
		AudioControl.calleeRingingStop();
		engine.statusChange(2005);// Cancelled
		super.onCallCancel(call, cancel);

	}

	@Override
	public void onCallClosed(Call call, Message resp) {
		
		AudioControl.calleeRingingStop();
		engine.statusChange(2003);// Call Closed
		super.onCallClosed(call, resp);
	}

	@Override
	public void onCallBye(Call call, Message bye) {

		engine.statusChange(2004);// Received Bye
		// Hanging up after a received BYE also stops media and restores audio, just as a local
		// hangup does.
		hangup();

		super.onCallBye(call, bye);

	}
	
	@Override
	public void onCallRefused(Call call, String reason, Message resp) {
		// Stop local ringing tone
		AudioControl.calleeRingingStop();
		stopMedia();
		engine.statusChange(2007);// Refused
		AudioControl.restoreAudioState();
		
		// The refuse reason text sets a more specific status; only the first phrase that matches
		// is reported.
		if(reason.contains("Reset")){
			engine.statusChange(2018);
		}else if (reason.contains("Limit Exceed")){
			engine.statusChange(2017);
		}else if (reason.contains("Contact Admin")){
			engine.statusChange(2016);
		}
		super.onCallRefused(call, reason, resp);
	}
	
	private void addMediaDescriptor(String media_type, int port, Codecs.Map preferred_codec ){
			
			SessionDescriptor sdp = new SessionDescriptor(local_session);
			
			// vector of codecs
			  Vector<String> avp = new Vector<String>();
			  Vector<AttributeField> afs = new Vector<AttributeField>();
			  
			  // With no preferred codec, every known codec is offered; otherwise only the
			  // negotiated one is.
			  if (preferred_codec==null)
			  { int[] codecs=Codecs.getCodecs();
			    for (int i : codecs)
			    { Codec codec=Codecs.get(i);  
			      if (i==0) codec.init();
			      avp.add(String.valueOf(i));
			      AttributeField af=new AttributeField("rtpmap",String.format("%d %s/%d",i,codec.userName(),codec.samp_rate()));
			      afs.add(af);
			    }
			  }
			  else
			  { preferred_codec.codec.init();
			    avp.add(String.valueOf(preferred_codec.number));
			    AttributeField af=new AttributeField("rtpmap",String.format("%d %s/%d",preferred_codec.number,preferred_codec.codec.userName(),preferred_codec.codec.samp_rate()));
			    afs.add(af);
			  }
			  
			  // telephone-event
			  avp.add(String.valueOf(101));
			  afs.add(new AttributeField("rtpmap",String.format("%d telephone-event/%d",101,8000)));
			  afs.add(new AttributeField("fmtp",String.format("%d 0-15",101)));
			  
			  
			// media: audio
			  sdp.addMedia(new MediaField(media_type,port,0,"RTP/AVP",avp),afs);

			  // descriptor product
			  local_session = sdp.toString();
		}
	
	public String getSessionDescriptor() {
	
		return local_session;
	}
	
	/**
	 * Each call picks a new random local RTP port, so port values from an earlier descriptor go
	 * stale.
	 */
	public void initSessionDescriptor(Codecs.Map preferred_codec) {
		SessionDescriptor sdp = new SessionDescriptor(userProfile.getUserName() + "@"+ userProfile.getHost(),Helper.getLocalIp4Address());
		// set descriptor
		local_session = sdp.toString();
		// Local audio port for RTP flow
		int local_audio_port = Helper.getRandomPortNumber();
		addMediaDescriptor("audio", local_audio_port, preferred_codec);
	}
	
	public void acceptIncoming() {

		// UNMUTE BY DEFAULT
		AudioControl.setCallMode();
		
		initSessionDescriptor(null);
	//	Local Media Descriptor against INCOMING CALL
		SessionDescriptor local_sdp  = new SessionDescriptor(getSessionDescriptor());
	//	Remote Media Descriptor against INCOMING CALL
		SessionDescriptor remote_sdp = new SessionDescriptor(extendedCall.getRemoteSessionDescriptor());
	// Related Session description
		SessionDescriptor new_sdp = new SessionDescriptor(local_sdp.getOrigin(),remote_sdp.getSessionName(), local_sdp.getConnection(),remote_sdp.getTime());

		// Challence local media with Remote
		new_sdp.addMediaDescriptors(local_sdp.getMediaDescriptors());

		// Calculate SessionDescriptors' Product
		new_sdp = OfferAnswerModel.makeSessionDescriptorProduct(local_sdp,remote_sdp);
		launchMedia();
		// launchMedia has answered already; the product is sent only while the INVITE still waits
		if (extendedCall.isIncoming())
			extendedCall.accept(new_sdp.toString());
		
	}
	
	private void launchMedia(){
		// create a new session descriptor that will be accepted
		SessionDescriptor remote_sdp = new SessionDescriptor(extendedCall.getRemoteSessionDescriptor());
		// extract audio codec
		Codecs.Map c = Codecs.getCodec(remote_sdp);
		
		
		// create a new session descriptor
		initSessionDescriptor(c);
		// an incoming call is answered with it; an outgoing call keeps the port of its INVITE
		if (extendedCall.isIncoming())
			extendedCall.accept(getSessionDescriptor());
		
		// extract local network addr and port
		SessionDescriptor local_sdp = new SessionDescriptor(extendedCall.getLocalSessionDescriptor());
		// extract audio codec of the new session descriptor
		c = Codecs.getCodec(new SessionDescriptor(getSessionDescriptor()));
		// get the local port and the remote address and port
		MediaDescriptor m= local_sdp.getMediaDescriptor("audio");
		int local_audio_port= m.getMedia().getPort();
		String remote_media_address = new Parser(remote_sdp.getConnection().toString()).skipString().skipString().getString();
		// If the remote SDP has several audio lines, the port of the last one is used; with none
		// it stays 0.
		int remote_audio_port = 0;
		Enumeration<MediaDescriptor> e = remote_sdp.getMediaDescriptors().elements();
		while (e.hasMoreElements()) {
			MediaField media = e.nextElement().getMedia();
			if (media.getMedia().equals("audio")) {
				remote_audio_port = media.getPort();
			}
		}
		
		
		// run a media application
		rtpPlayer = new RtpPlayer(local_audio_port, remote_media_address,remote_audio_port, c, AudioManager.STREAM_VOICE_CALL, AudioFormat.ENCODING_PCM_16BIT);
		rtpPlayer.start();
		
		
	}

	public void rejectIncoming() {
		// Stop local ringing tone
		AudioControl.calleeRingingStop();
		engine.statusChange(2007);
		extendedCall.refuse();
		AudioControl.restoreAudioState();

	}

	/**
	 * Safe to call repeatedly; rtpPlayer is set to null so a second call does nothing.
	 */
	public void stopMedia(){
		if(rtpPlayer != null){
			rtpPlayer.stop();
			rtpPlayer = null;
		}
	}

	public boolean isActiveCall() {
		// An incoming or outgoing call counts as active even before media is set up.
		return extendedCall!=null&& (extendedCall.isActive() || extendedCall.isIncoming() || extendedCall.isOutgoing());

	}

	public static void main(String[] args)
	{
		
	}

	public void setOpcode(Message m) {
		
		Header opcodeHeader = new Header("opcode", userProfile.getOpCode());
		m.addHeader(opcodeHeader, false);
	}
}
