/*
 * Keeps one static proximity wake lock, which startService takes and stopService drops.
 */
package com.selsafen.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds the proximity screen-off wake lock while a call lasts.
 */
public class ProximityServiceHelper {

	private static PowerManager.WakeLock wakeLock;

	public static synchronized void startService(Context context) {
		// A null context, or a lock that is already held, changes nothing, so repeated starts take
		// the lock once.
		if (context == null || (wakeLock != null && wakeLock.isHeld()))
			return;
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "maxdialer:proximity");
		wakeLock.acquire();
	}

	public static synchronized void stopService(Context context) {
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		// Cleared even when not held, so the next start creates a new lock.
		wakeLock = null;
	}
}
