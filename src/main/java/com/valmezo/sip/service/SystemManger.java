/*
 * Controls device state for the call screen through system services. It uses a bright wake lock
 * that turns the screen on, a proximity wake lock that blanks the screen when something is near, a
 * keyguard lock to dismiss the lock screen, and transient audio focus. Each lock is created on
 * first use and kept in a field, so the acquire and release calls work on the same object. Only
 * the application context is held, so an instance does not keep an activity alive.
 */
package com.valmezo.sip.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

import com.valmezo.netphone.utils.LogUtil;

/**
 * 通话页面的系统控制：屏幕常亮锁、贴近熄屏锁、解除锁屏、暂停其他应用的音乐
 */
public class SystemManger {
	private final Context mContext;
	private PowerManager.WakeLock wakeLock = null;
	private PowerManager.WakeLock screenOffWakeLock = null;
	private KeyguardManager.KeyguardLock keyguardLock = null;

	public SystemManger(Context context) {
		mContext = context.getApplicationContext();
	}

	private PowerManager getPowerManager() {
		return (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
	}

	/** 点亮并保持屏幕 */
	@SuppressWarnings("deprecation")
	public void acquireWakeLock() {
		if (wakeLock == null) {
			wakeLock = getPowerManager().newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "netphone:call");
		}
		// WakeLocks are reference-counted by default, and the isHeld check keeps repeated calls
		// from stacking acquisitions, so one release is enough.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
			LogUtil.d("acquireWakeLock");
		}
	}

	public void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			LogUtil.d("releaseWakeLock");
		}
	}

	/** 贴近时熄屏 */
	public void acquireScreenOffWakeLock() {
		PowerManager pm = getPowerManager();
		// Where this level is unsupported, nothing is created, and releaseScreenOffWakeLock then
		// finds a null field and does nothing.
		if (!pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
			LogUtil.d("PROXIMITY_SCREEN_OFF_WAKE_LOCK not supported");
			return;
		}
		if (screenOffWakeLock == null) {
			screenOffWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "netphone:proximity");
		}
		if (!screenOffWakeLock.isHeld()) {
			screenOffWakeLock.acquire();
			LogUtil.d("acquireScreenOffWakeLock");
		}
	}

	public void releaseScreenOffWakeLock() {
		if (screenOffWakeLock != null && screenOffWakeLock.isHeld()) {
			screenOffWakeLock.release();
			LogUtil.d("releaseScreenOffWakeLock");
		}
	}

	/** 来电时解除锁屏 */
	@SuppressWarnings("deprecation")
	public void disableKeyguard() {
		if (keyguardLock == null) {
			KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
			keyguardLock = km.newKeyguardLock("netphone");
		}
		// The same KeyguardLock instance is reused on every call.
		keyguardLock.disableKeyguard();
	}

	/** true：取得音频焦点，暂停其他应用的音乐；false：交还焦点 */
	@SuppressWarnings("deprecation")
	public void pauseMusic(boolean pause) {
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (pause) {
			// A null listener means no focus-change callbacks reach this class;
			// abandonAudioFocus(null) below passes the same null listener back.
			am.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		} else {
			am.abandonAudioFocus(null);
		}
	}
}
