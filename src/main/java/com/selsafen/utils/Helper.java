package com.selsafen.utils;

import com.selsafen.ui2.SettingsActivity;
import com.selsafen.ui2.StartActivity;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

/**
 * Local address and RTP port for the SDP of a call.
 */
public class Helper {

	private static final Random random = new Random();

	/** The local IPv4 address of the route to the SIP host, 127.0.0.1 if that can't be had. */
	public static String getLocalIp4Address() {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.connect(InetAddress.getByName(SettingsActivity.getUserProfile(StartActivity.appContext).getHost()), 5060);
			InetAddress local = socket.getLocalAddress();
			if (local != null && !local.isAnyLocalAddress() && local.getAddress().length == 4)
				return local.getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (socket != null)
				socket.close();
		}
		return "127.0.0.1";
	}

	/** An even UDP port that is free now, for RTP. */
	public static int getRandomPortNumber() {
		while (true) {
			int port = 10000 + 2 * random.nextInt(10000);
			try {
				new DatagramSocket(port).close();
				return port;
			} catch (Exception e) {
				// taken: try another
			}
		}
	}
}
