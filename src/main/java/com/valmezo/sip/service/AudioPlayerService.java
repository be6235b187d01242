/*
 * Bound Android service that plays call audio from a URI through MediaPlayer, or rings with the
 * system ringtone and vibration, switching the system audio mode while sound is active. startRing
 * and startPlay save the current audio mode in audioMode before changing it. stopPlay restores
 * that mode and releases the player, ringtone and vibrator, and these three methods share one
 * lock. setRingtone supplies the URI before startPlay. A completion listener set beforehand makes
 * playback play once instead of looping. The instance stores itself in a static field on creation,
 * so callers can reach it without the binder.
 */
package com.valmezo.sip.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;

import com.valmezo.baseservice.CallType;
import com.valmezo.netphone.constant.CommonConstant;
import com.valmezo.netphone.utils.LogUtil;

public class AudioPlayerService extends Service {

	private MediaPlayer player;
	private MyBinder binder = new MyBinder();
	private Ringtone ringtone = null;
	private boolean isStart = false;
	private Uri audioUri = null;
	/**
	 * -1 means no saved mode; startPlay and startRing set it, and stopPlay restores it and resets
	 * it to -1.
	 */
	private int audioMode = -1;//用于记录在播放时系统当前audioMode
	private Vibrator vibrator = null;
	/**
	 * True from a startRing with a non-null URI until stopPlay, telling stopPlay to tear down the
	 * ringtone and vibrator.
	 */
	private boolean isRing = false;
	private Object lock = new Object();

	private OnCompletionListener mlistener = null;
	
	/**
	 * Set in onCreate and never cleared here, so getService returns null until the service has
	 * been created.
	 */
	private static AudioPlayerService apService = null;

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.d(" AudioPlayerService onBind");
		return binder;
	}
	
	public static  AudioPlayerService getService(){
		return apService;
	}

	public class MyBinder extends Binder {
		public AudioPlayerService getService() {
			return AudioPlayerService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d("AudioPlayerService onCreate()");
		apService = this;
		
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtil.d("AudioPlayerService onStart() startid:" + startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d("AudioPlayerService onDestroy()");
	}

	public void setAudioMode(int mode) {
		// Only the four listed modes reach AudioManager; any other value is logged and ignored.
		if (mode == AudioManager.MODE_IN_CALL
				|| mode == AudioManager.MODE_NORMAL
				|| mode == AudioManager.MODE_RINGTONE
				|| mode == CommonConstant.AUDIO_MODE_IN_COMMUNICATION) {

			LogUtil.d("AudioPlayerService set mode:" + mode);
			AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioMgr.setMode(mode);
		} else {
			LogUtil.d("AudioPlayerService invalid audio mode:" + mode);
		}
	}

	public void startPlay(int callType) {
		synchronized (lock) {
			LogUtil.d("AudioPlayerService start play");
			// With a null URI no player is created here; playback then uses a player left from an
			// earlier call, or is skipped when there is none.
			if(audioUri != null){
				player = MediaPlayer.create(getApplicationContext(), audioUri);
			}
			if (player != null) {
				AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// The mode in force before playback is kept so stopPlay can put it back.
				this.audioMode = audioMgr.getMode();
				LogUtil.d("system audio mode："+ this.audioMode);
				// One device model always gets MODE_NORMAL; on other devices SIP audio calls use
				// MODE_IN_CALL and every other call type MODE_NORMAL.
				if(!Build.MODEL.equalsIgnoreCase("ZTE U930HD")){
					if(callType == CallType.CT_SIP_AUDIO){
						audioMgr.setMode(AudioManager.MODE_IN_CALL);
					}else if(callType == CallType.CT_SIP_AV){
						audioMgr.setMode(AudioManager.MODE_NORMAL);
					}else{
						audioMgr.setMode(AudioManager.MODE_NORMAL);
					}
				}else{
					audioMgr.setMode(AudioManager.MODE_NORMAL);
				}
				
				
				// With a completion listener the audio plays once and the listener fires at the
				// end; without one it loops until stopPlay.
				if(mlistener != null){
					player.setOnCompletionListener(mlistener);
					player.setLooping(false);
				}else{
					player.setLooping(true);
				}
			
				player.start();
				isStart = true;
			}
			LogUtil.d("AudioPlayerService end play");
		}
	}

	public void stopPlay() {
		synchronized (lock) {
			LogUtil.d("AudioPlayerService stop play");
			// The listener is cleared first, so a later startPlay loops unless a new listener is
			// set.
			removeCompletionListener();
			if(isRing){
				if (ringtone != null && ringtone.isPlaying()) {
					ringtone.stop();
					ringtone = null;
				}
				if (vibrator != null) {
					vibrator.cancel();
					vibrator = null;
				}
				// Restoring here and resetting to -1 keeps the playback branch below from
				// restoring the mode a second time.
				if(audioMode!= -1){
					LogUtil.d("ring,还原系统audioMode："+audioMode);
					AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
					audioMgr.setMode(audioMode);
					audioMode = -1;
				}
				isRing = false;
			}
			if(isStart){
				if (player != null) {
					if (player.isPlaying()) {
						player.stop();
					}
					player.reset();
					player.release();
					player = null;
				}
				if(audioMode!= -1){
					LogUtil.d("play,还原系统audioMode："+audioMode);
					AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
					audioMgr.setMode(audioMode);
					audioMode = -1;
				}
				isStart = false;
			}
			LogUtil.d("AudioPlayerService end stop");
		}
	}
	
	public void setRingtone(Uri uri) {
		this.audioUri = uri;

	}

	/**
	 * Unlike stopPlay, this takes no lock and leaves the audio mode, ringtone and vibrator as they
	 * are; CallAudioPlayer calls it when the binding is lost.
	 */
	public void release() {
		removeCompletionListener();
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
		isStart = false;

	}

	public void startRing(Uri ringUri) {
		synchronized (lock) {

			LogUtil.d("AudioPlayerService start ring");
			// A null URI does nothing and leaves isRing false.
			if (ringUri != null) {
				AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
				ringtone = RingtoneManager.getRingtone(this, ringUri);
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				int ringerMode = audioMgr.getRingerMode();
				int vibratorSetR = audioMgr
						.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
				boolean bVibrateRing = audioMgr
						.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER);
				LogUtil.d("ringerMode:" + ringerMode + " | vibratorSetR:"
						+ vibratorSetR + " | bVibrateRing:" + bVibrateRing);

				// In normal ringer mode the current audio mode is saved and switched to ringtone
				// mode for playback. In vibrate mode only the vibrator runs, and clearing
				// bVibrateRing keeps it from being started a second time.
				if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
					audioMode = audioMgr.getMode();
					audioMgr.setMode(AudioManager.MODE_RINGTONE);
					if (ringtone != null) {
						ringtone.play();
					}
				} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
				
					// The pattern alternates off and on durations: start at once, buzz 400 ms,
					// pause 100 ms, buzz 400 ms, pause 100 ms; repeat index 0 loops it until
					// cancel.
					vibrator.vibrate(new long[] { 0, 400, 100, 400, 100 }, 0);
					bVibrateRing = false;
				}

				// In normal or silent ringer mode the vibrator also runs when the system says the
				// ringer should vibrate.
				if (bVibrateRing) {
					vibrator.vibrate(new long[] { 0, 400, 100, 400, 100 }, 0);
					
				}
				isRing = true;
				LogUtil.d("AudioPlayerService end ring");
			}

		}

	}

	public void setOnCompletionListener (OnCompletionListener listener){
		// A null listener is ignored, so removeCompletionListener is the only way to clear it.
		if(listener != null){
			this.mlistener = listener;
		}
	}

	public void removeCompletionListener(){
		if(this.mlistener != null){
			this.mlistener = null;
		}
	}

}
