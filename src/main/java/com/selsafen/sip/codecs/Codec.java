package com.selsafen.sip.codecs;

/**
 * An audio codec of one byte per sample (G.711): 16-bit linear PCM to codes and back.
 */
public abstract class Codec {

	public void init() {
	}

	public abstract String userName();

	public int samp_rate() {
		return 8000;
	}

	/** The code of one 16-bit sample. */
	protected abstract int encode(int sample);

	/** The 16-bit sample of one code. */
	protected abstract int decode(int code);

	/** Encodes frames samples of lin into enc from offset on; returns the bytes written. */
	public int encode(short[] lin, byte[] enc, int offset, int frames) {
		for (int i = 0; i < frames; i++)
			enc[offset + i] = (byte) encode(lin[i]);
		return frames;
	}

	/** Decodes frames bytes of enc from offset on into lin; returns the samples written. */
	public int decode(byte[] enc, int offset, short[] lin, int frames) {
		for (int i = 0; i < frames; i++)
			lin[i] = (short) decode(enc[offset + i] & 0xFF);
		return frames;
	}
}
