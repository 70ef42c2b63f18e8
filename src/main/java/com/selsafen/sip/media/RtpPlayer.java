/*
 * Runs one call's audio over one UDP socket on localPort, with two threads that start() launches.
 * send() records 160-sample frames, encodes them with the negotiated codec into RTP packets and
 * paces them at 20 ms. receive() decodes matching packets and writes them to an AudioTrack. The
 * volatile running flag is their shared control: stop() clears it, closes the socket to break a
 * blocked receive, and joins both threads. The static isMute is read by each send loop.
 */
package com.selsafen.sip.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.selsafen.sip.codecs.Codecs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Random;

/**
 * The RTP stream of a call: the microphone's 20 ms frames go out in the codec, received frames are played.
 */
public class RtpPlayer {
	/** While true, silence (encoded zeros) is sent instead of the microphone. */
	public static volatile boolean isMute = false;

	static final int FRAME = 160; // 20 ms at 8000 Hz
	int localPort, remotePort, streamType, audioEncoding;
	String remoteAddr;
	Codecs.Map codec;
	DatagramSocket socket;
	volatile boolean running;
	Thread sender, receiver;

	public RtpPlayer(int localPort, String remoteAddr, int remotePort, Codecs.Map codec, int streamType, int audioEncoding) {
		this.localPort = localPort;
		this.remoteAddr = remoteAddr;
		this.remotePort = remotePort;
		this.codec = codec;
		this.streamType = streamType;
		this.audioEncoding = audioEncoding;
	}

	public void start() {
		try {
			// If the port cannot be bound, no thread starts, and stop() later finds both threads
			// null.
			socket = new DatagramSocket(localPort);
		} catch (Exception e) {
			Log.e("RtpPlayer", "port " + localPort, e);
			return;
		}
		running = true;
		sender = new Thread(this::send, "rtp-send");
		receiver = new Thread(this::receive, "rtp-receive");
		sender.start();
		receiver.start();
	}

	public void stop() {
		running = false;
		// Closing the socket unblocks socket.receive(), which then throws; because running is
		// already false, that exception is not logged.
		if (socket != null)
			socket.close();
		try {
			if (sender != null)
				sender.join();
			if (receiver != null)
				receiver.join();
		} catch (InterruptedException e) {
		}
	}

	void send() {
		// The buffer holds at least 4 * FRAME = 640 units, even when the platform minimum is
		// smaller.
		int size = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, audioEncoding), 4 * FRAME);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000,
				AudioFormat.CHANNEL_IN_MONO, audioEncoding, size);
		short[] pcm = new short[FRAME];
		byte[] buf = new byte[12 + FRAME];
		// RTP header: version 2 with no padding, extension or CSRC. Byte 1 carries the payload
		// number with the marker bit clear.
		buf[0] = (byte) 0x80;
		buf[1] = (byte) codec.number;
		// One random SSRC per stream, written big-endian into bytes 8 to 11.
		int ssrc = new Random().nextInt();
		for (int i = 0; i < 4; i++)
			buf[8 + i] = (byte) (ssrc >> (24 - 8 * i));
		try {
			DatagramPacket p = new DatagramPacket(buf, buf.length, InetAddress.getByName(remoteAddr), remotePort);
			record.startRecording();
			long t0 = System.currentTimeMillis();
			for (int n = 0; running; n++) {
				record.read(pcm, 0, FRAME);
				if (isMute)
					Arrays.fill(pcm, (short) 0);
				// The sequence number is the low 16 bits of the frame count n, and the timestamp
				// grows by 160 per frame; frame 3, for example, has sequence 3 and timestamp 480.
				int ts = n * FRAME;
				buf[2] = (byte) (n >> 8);
				buf[3] = (byte) n;
				for (int i = 0; i < 4; i++)
					buf[4 + i] = (byte) (ts >> (24 - 8 * i));
				codec.codec.encode(pcm, buf, 12, FRAME);
				socket.send(p);
				// keeps 20 ms per frame where read() does not block
				long wait = t0 + 20L * (n + 1) - System.currentTimeMillis();
				// Deadlines are measured from t0, so a late frame shortens the next wait instead
				// of shifting every later frame.
				if (wait > 0)
					Thread.sleep(wait);
			}
		} catch (Exception e) {
			// Exceptions caused by stop() closing the socket are expected and are not logged.
			if (running)
				Log.e("RtpPlayer", "send", e);
		} finally {
			record.release();
		}
	}

	void receive() {
		int size = Math.max(AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, audioEncoding), 4 * FRAME);
		AudioTrack track = new AudioTrack(streamType, 8000, AudioFormat.CHANNEL_OUT_MONO, audioEncoding, size,
				AudioTrack.MODE_STREAM);
		byte[] in = new byte[1500];
		// pcm and out are sized from the largest datagram, so any payload that fits in 1500 bytes
		// is decoded in one pass.
		short[] pcm = new short[in.length];
		byte[] out = new byte[2 * in.length];
		DatagramPacket p = new DatagramPacket(in, in.length);
		track.play();
		try {
			while (running) {
				p.setLength(in.length);
				socket.receive(p);
				int off = 12 + 4 * (in[0] & 0x0F); // after the CSRC list
				int n = p.getLength() - off;
				// Empty packets and packets of another payload type are dropped; masking with 0x7F
				// ignores the marker bit.
				if (n <= 0 || (in[1] & 0x7F) != codec.number)
					continue;
				codec.codec.decode(in, off, pcm, n);
				for (int i = 0; i < n; i++) {
					// Each sample is written low byte first, as 16-bit little-endian PCM.
					out[2 * i] = (byte) pcm[i];
					out[2 * i + 1] = (byte) (pcm[i] >> 8);
				}
				track.write(out, 0, 2 * n);
			}
		} catch (Exception e) {
			if (running)
				Log.e("RtpPlayer", "receive", e);
		} finally {
			// The track is released however the loop ends.
			track.release();
		}
	}
}
