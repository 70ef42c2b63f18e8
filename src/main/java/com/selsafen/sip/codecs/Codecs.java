/*
 * Maps the RTP payload numbers 0 and 8 to two G.711 Codec implementations and picks the one to use
 * from a remote SDP. getCodec() walks the offered formats in the peer's order and returns the
 * first one that getCodecs() lists, paired with its Codec from get().
 */
package com.selsafen.sip.codecs;

import java.util.Vector;

import org.zoolu.sdp.MediaDescriptor;
import org.zoolu.sdp.SessionDescriptor;

/**
 * The codecs that the phone offers, by RTP payload number: G.711 mu-law (PCMU, 0) and A-law (PCMA, 8).
 */
public class Codecs {

	/** A negotiated codec and its payload number. */
	public static class Map {
		public int number;
		public Codec codec;

		public Map(int number, Codec codec) {
			this.number = number;
			this.codec = codec;
		}
	}

	static final Codec PCMU = new Codec() {
		public String userName() {
			return "PCMU";
		}

		protected int encode(int s) {
			int sign = 0;
			if (s < 0) {
				sign = 0x80;
				s = -s;
			}
			// Silence shows the path: 0 gains the bias 0x84 = 132, ends in segment 0 with mantissa
			// 0, and encodes as ~0 & 0xFF = 0xFF.
			if (s > 32635)
				s = 32635;
			s += 0x84;
			int exp = 7;
			while (exp > 0 && (s & (0x80 << exp)) == 0)
				exp--;
			return ~(sign | exp << 4 | ((s >> (exp + 3)) & 0x0F)) & 0xFF;
		}

		protected int decode(int u) {
			u = ~u;
			// Undoes encode: code 0xFF inverts to segment 0 and mantissa 0, so t = 132 - 132 = 0,
			// and silence round-trips exactly.
			int t = ((((u & 0x0F) << 3) + 0x84) << ((u >> 4) & 7)) - 0x84;
			return (u & 0x80) != 0 ? -t : t;
		}
	};

	static final Codec PCMA = new Codec() {
		public String userName() {
			return "PCMA";
		}

		protected int encode(int s) {
			int sign = 0x80;
			if (s < 0) {
				sign = 0;
				// Negative samples use the ones' complement, so -1 encodes like 0 apart from the
				// sign bit.
				s = ~s;
			}
			s >>= 3;
			int exp = 7;
			while (exp > 0 && (s & (0x10 << exp)) == 0)
				exp--;
			int mant = (exp == 0 ? s >> 1 : s >> exp) & 0x0F;
			// Silence gives (0x80 | 0 | 0) ^ 0x55 = 0xD5.
			return (sign | exp << 4 | mant) ^ 0x55;
		}

		protected int decode(int a) {
			a ^= 0x55;
			int exp = (a >> 4) & 7;
			int mant = (a & 0x0F) << 4;
			// Segment 0 has no implied leading bit, so 0xD5 decodes to 0 + 8 = 8, and silence
			// comes back as 8, not 0.
			int t = exp == 0 ? mant + 8 : (mant + 0x108) << (exp - 1);
			return (a & 0x80) != 0 ? t : -t;
		}
	};

	public static int[] getCodecs() {
		return new int[] { 0, 8 };
	}

	public static Codec get(int number) {
		// Any other number yields null.
		return number == 0 ? PCMU : number == 8 ? PCMA : null;
	}

	/** The first audio format of the SDP that is supported, or null. */
	public static Map getCodec(SessionDescriptor sdp) {
		MediaDescriptor m = sdp.getMediaDescriptor("audio");
		if (m == null)
			return null;
		Vector<String> formats = m.getMedia().getFormatList();
		// Formats "18 8 0", for example, give PCMA because 8 comes before 0 in the offer. The
		// result is null when there is no audio media or no listed format matches.
		for (String f : formats)
			for (int n : getCodecs())
				if (f.equals(String.valueOf(n)))
					return new Map(n, get(n));
		return null;
	}
}
