/*
 * Static helpers around AudioManager for calls: headset and speakerphone state, the voice-call
 * stream's maximum and current volume, and changing that volume by one step or to a given level.
 * getAndSaveCurrVolume() keeps the level in a static field shared by all callers.
 */
package com.valmezo.netphone.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * 通话时的扬声器、耳机与通话音量
 */
public class SpeakerUtil {
	/** 进入通话页面时的通话音量 */
	private static int savedVolume = -1;

	private static AudioManager getAudioManager(Context context) {
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static boolean isHeadsetOn(Context context) {
		return getAudioManager(context).isWiredHeadsetOn();
	}

	public static boolean isSpeakerOpened(Context context) {
		return getAudioManager(context).isSpeakerphoneOn();
	}

	public static void setSpeakerOnOrOff(Context context, boolean on) {
		getAudioManager(context).setSpeakerphoneOn(on);
	}

	public static int getMaxCallVolume(Context context) {
		return getAudioManager(context).getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	}

	public static int getCurrentVolume(Context context) {
		return getAudioManager(context).getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	}

	/** 记下当前通话音量并返回 */
	public static int getAndSaveCurrVolume(Context context) {
		// Overwrites any earlier saved level; the field stays -1 until this is first called.
		savedVolume = getCurrentVolume(context);
		return savedVolume;
	}

	/** 通话音量加或减一级 */
	public static void setCallVolume(Context context, boolean up) {
		// ADJUST_RAISE or ADJUST_LOWER moves one step, and FLAG_SHOW_UI shows the system volume
		// panel for that step.
		getAudioManager(context).adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
				up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}

	/** 通话音量设为指定级别 */
	public static void setCallVolume(Context context, int level) {
		// Flags 0 changes the level without showing the volume panel, unlike the one-step variant
		// above.
		getAudioManager(context).setStreamVolume(AudioManager.STREAM_VOICE_CALL, level, 0);
	}
}
