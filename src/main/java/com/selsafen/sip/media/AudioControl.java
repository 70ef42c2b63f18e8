package com.selsafen.sip.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.os.Build;

import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.StartActivity;

/**
 * The sounds and the audio mode of calls: the ringtone of an incoming call, the ringback tone while the
 * callee rings, the in-call mode and the audio state of before the call.
 */
public class AudioControl {
	static ToneGenerator ringback;
	static boolean saved;
	static int savedMode;
	static boolean savedSpeaker;

	Ringtone ringtone;
	ToneGenerator ringTone;

	static Context context() {
		return MainActivity.mContext != null ? MainActivity.mContext : StartActivity.appContext;
	}

	static AudioManager audioManager() {
		return (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
	}

	/** Rings with the default ringtone, or a tone when there is none. */
	public synchronized void startRinging() {
		if (ringtone != null || ringTone != null)
			return;
		ringtone = RingtoneManager.getRingtone(context(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		if (ringtone != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				ringtone.setLooping(true);
			ringtone.play();
		} else {
			ringTone = new ToneGenerator(AudioManager.STREAM_RING, ToneGenerator.MAX_VOLUME);
			ringTone.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_NORMAL);
		}
	}

	public synchronized void stopRinging() {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
		if (ringTone != null) {
			ringTone.stopTone();
			ringTone.release();
			ringTone = null;
		}
	}

	/** In-call audio mode, microphone on. */
	public static void setCallMode() {
		AudioManager am = audioManager();
		am.setMode(AudioManager.MODE_IN_COMMUNICATION);
		am.setMicrophoneMute(false);
		RtpPlayer.isMute = false;
	}

	/** The ringback tone while the callee rings. */
	public static synchronized void calleeRingingStart() {
		if (ringback != null)
			return;
		ringback = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
		ringback.startTone(ToneGenerator.TONE_SUP_RINGTONE);
	}

	public static synchronized void calleeRingingStop() {
		if (ringback != null) {
			ringback.stopTone();
			ringback.release();
			ringback = null;
		}
	}

	public static synchronized void backupAudioState() {
		AudioManager am = audioManager();
		savedMode = am.getMode();
		savedSpeaker = am.isSpeakerphoneOn();
		saved = true;
	}

	public static synchronized void restoreAudioState() {
		if (!saved)
			return;
		AudioManager am = audioManager();
		am.setMode(savedMode);
		am.setSpeakerphoneOn(savedSpeaker);
	}
}
