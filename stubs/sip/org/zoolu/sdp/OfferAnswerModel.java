// Stand-in for org.zoolu.sdp.OfferAnswerModel: the product of two session descriptors.
package org.zoolu.sdp;

import java.util.Vector;

public class OfferAnswerModel {

	/** The first descriptor's session and media, each media line keeping only the formats that the second one
	 * has for that media too (in the first one's order), with their rtpmap/fmtp attributes; media without a common
	 * format are dropped. */
	public static SessionDescriptor makeSessionDescriptorProduct(SessionDescriptor first, SessionDescriptor second) {
		SessionDescriptor sd = new SessionDescriptor(first.getOrigin(), first.getSessionName(), first.getConnection(), first.getTime());
		for (MediaDescriptor md : first.getMediaDescriptors()) {
			MediaField mf = md.getMedia();
			MediaDescriptor other = second.getMediaDescriptor(mf.getMedia());
			if (other == null) continue;
			Vector<String> formats = new Vector<String>(mf.getFormatList());
			formats.retainAll(other.getMedia().getFormatList());
			if (formats.isEmpty()) continue;
			Vector<AttributeField> attributes = new Vector<AttributeField>();
			for (AttributeField a : md.getAttributes()) {
				String n = a.getAttributeName();
				if (!(n.equals("rtpmap") || n.equals("fmtp")) || formats.contains(a.getAttributeValue().split(" ")[0])) attributes.add(a);
			}
			sd.addMedia(new MediaField(mf.getMedia(), mf.getPort(), 0, mf.getTransport(), formats), attributes);
		}
		return sd;
	}
}
