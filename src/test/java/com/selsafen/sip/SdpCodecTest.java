/*
 * Tests the call agent's SDP offer and codec choice, and the round trip of each codec in Codecs.
 * The first test saves a profile in preferences, builds a SIP provider on loopback and a call
 * agent on it, then reads the agent's offer through both the javax.sdp and the zoolu parsers,
 * makes an answer against a far end's formats and checks which codec Codecs.getCodec returns. The
 * second encodes and decodes every 16-bit value. Any provider the first test made is halted after
 * it.
 */
package com.selsafen.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.selsafen.sip.codecs.Codec;
import com.selsafen.sip.codecs.Codecs;
import com.selsafen.ui2.StartActivity;

import java.util.ArrayList;
import java.util.List;

import javax.sdp.Media;
import javax.sdp.MediaDescription;
import javax.sdp.SdpFactory;
import javax.sdp.SessionDescription;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zoolu.sdp.AttributeField;
import org.zoolu.sdp.MediaDescriptor;
import org.zoolu.sdp.OfferAnswerModel;
import org.zoolu.sdp.SessionDescriptor;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.tools.Parser;

@RunWith(RobolectricTestRunner.class)
public class SdpCodecTest {

	SipProvider provider;

	@After
	public void halt() {
		if (provider != null)
			provider.halt();
	}

	/** A far end's SDP with these audio formats. */
	static SessionDescriptor far(String formats) {
		// Only the m= line's format list changes between calls, so each test case states just the
		// far end's payload numbers.
		return new SessionDescriptor("v=0\r\no=far 1 1 IN IP4 127.0.0.2\r\ns=-\r\nc=IN IP4 127.0.0.2\r\nt=0 0\r\nm=audio 4000 RTP/AVP "
				+ formats + "\r\n");
	}

	static List<String> rtpmaps(MediaDescriptor m) {
		List<String> l = new ArrayList<>();
		for (AttributeField a : m.getAttributes())
			if (a.getAttributeName().equals("rtpmap"))
				l.add(a.getAttributeValue());
		return l;
	}

	@Test
	public void offerAnswerAndCodecChoice() throws Exception {
		StartActivity.appContext = RuntimeEnvironment.getApplication();
		// The preferences are written before the provider and agent are built, and commit() stores
		// them at once.
		PreferenceManager.getDefaultSharedPreferences(StartActivity.appContext).edit()
				.putString(StartActivity.PREF_USERNAME, "1001").putString(StartActivity.PREF_HOST, "127.0.0.1").commit();
		provider = new SipProvider("127.0.0.1", 0, null);
		CallAgent agent = new CallAgent(Robolectric.buildService(SipEngine.class).get(), provider);
		SessionDescription sd = SdpFactory.getInstance().createSessionDescription(agent.getSessionDescriptor());
		Media media = ((MediaDescription) sd.getMediaDescriptions(false).get(0)).getMedia();
		assertEquals("127.0.0.1", sd.getConnection().getAddress());
		assertEquals(List.of("0", "8", "101"), new ArrayList<Object>(media.getMediaFormats(false)));

		SessionDescriptor local = new SessionDescriptor(agent.getSessionDescriptor());
		MediaDescriptor audio = local.getMediaDescriptor("audio");
		// Takes the third word of the zoolu connection field, the address, to compare with what
		// javax.sdp read.
		assertEquals("127.0.0.1", new Parser(local.getConnection().toString()).skipString().skipString().getString());
		assertEquals(media.getMediaPort(), audio.getMedia().getPort());
		assertEquals(List.of("0 PCMU/8000", "8 PCMA/8000", "101 telephone-event/8000"), rtpmaps(audio));
		// The answer keeps the offered formats the far end also lists: from "18 8 101", 18 was
		// never offered and 0 is missing from the far end, leaving 8 and 101.
		MediaDescriptor answer = OfferAnswerModel.makeSessionDescriptorProduct(local, far("18 8 101")).getMediaDescriptor("audio");
		assertEquals(List.of("8", "101"), answer.getMedia().getFormatList());
		assertEquals(List.of("8 PCMA/8000", "101 telephone-event/8000"), rtpmaps(answer));

		// The expected codec is the far end's first listed format of 0 or 8; with neither, as in
		// "18 101", the result is null.
		assertEquals(8, Codecs.getCodec(far("8 0 101")).number);
		assertEquals(0, Codecs.getCodec(far("18 0 8")).number);
		assertNull(Codecs.getCodec(far("18 101")));
		agent.initSessionDescriptor(Codecs.getCodec(far("8 0 101")));
		assertEquals(List.of("8 PCMA/8000", "101 telephone-event/8000"), rtpmaps(new SessionDescriptor(agent.getSessionDescriptor()).getMediaDescriptor("audio")));
	}

	@Test
	public void g711() {
		short[] lin = new short[65536], dec = new short[65536];
		// One byte longer than the samples: slot 0 holds the code of a zero sample, then 65536
		// codes start at offset 1.
		byte[] enc = new byte[65537];
		for (int i = 0; i < lin.length; i++)
			lin[i] = (short) (i - 32768);
		for (int n : Codecs.getCodecs()) {
			Codec c = Codecs.get(n);
			c.encode(new short[1], enc, 0, 1);
			assertEquals(n == 0 ? 0xFF : 0xD5, enc[0] & 0xFF);
			c.encode(lin, enc, 1, 65536);
			c.decode(enc, 1, dec, 65536);
			// Allowed error grows with magnitude: sample 1600 may decode within 116, sample 0
			// within 16.
			for (int i = 0; i < lin.length; i++)
				assertTrue(n + ": " + lin[i] + " -> " + dec[i], Math.abs(dec[i] - lin[i]) <= Math.abs(lin[i]) / 16 + 16);
		}
	}
}
