/*
 * Process-wide front end that binds to AudioPlayerService and forwards play, ring, stop, mode and
 * completion-listener calls to it. Until the binding connects, playersvc is null and every
 * forwarding method does nothing. So bindPlayAudioSvc must run first, and the connection callback
 * must arrive before any sound can start. isBind keeps bind and unbind from being repeated.
 */
package com.valmezo.sip.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.valmezo.netphone.utils.LogUtil;

public class CallAudioPlayer {
	private static CallAudioPlayer ringplayer = null;
	private AudioPlayerService playersvc = null;
	private boolean isBind = false;

	public static CallAudioPlayer getInstance() {
		if (ringplayer == null) {
			ringplayer = new CallAudioPlayer();
		}
		return ringplayer;
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			LogUtil.d("ServiceConnection onServiceConnected");
				// The binder argument is not used; the instance comes from the static reference
				// the service sets in onCreate, which runs before the connection is delivered.
				playersvc = AudioPlayerService.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.d("ServiceConnection onServiceDisconnected");
			// On a lost connection the service's player is released and forwarding stops until a
			// new connection arrives.
			if (playersvc != null) {
				playersvc.release();
				playersvc = null;
			}
		}

	};

	public void bindPlayAudioSvc(Context context) {
		LogUtil.d("");
		if (!isBind) {
			Intent intent = new Intent(context, AudioPlayerService.class);
			boolean ret = context.bindService(intent, conn,
					Context.BIND_AUTO_CREATE);

			// isBind becomes true only when bindService accepted the request, so a failed bind can
			// be tried again by calling this again.
			if (!ret) {
				LogUtil.d("bind paly audio service failed!!!");
			} else {
				LogUtil.d("bind paly audio service ok.");
				isBind = true;
			}
		}
	}

	public void unbindPlayAudioSvc(Context context) {
		LogUtil.d("");
		if (isBind) {
			LogUtil.d("unbind play audio service");
			if (conn != null) {
				context.unbindService(conn);
			}
			isBind = false;
		}
	}

	public void setAudioMode(int mode) {
		if (ringplayer != null && playersvc != null) {
			LogUtil.d("set audio mode");
			playersvc.setAudioMode(mode);
		}
	}

	/**
	 * The URI is stored on the service before playback starts; a null URI is handled by the
	 * service's startPlay.
	 */
	public void startPlay(Uri uri, int callType) {
		if (ringplayer != null && playersvc != null) {
			LogUtil.d("start play...");
			playersvc.setRingtone(uri);
			playersvc.startPlay(callType);
		}
	}

	public void stopPlay() {
		if (ringplayer != null && playersvc != null) {
			LogUtil.d("stop play...");
			playersvc.stopPlay();
			playersvc.removeCompletionListener();
		}
	}

	public void startRing(Uri uri) {
		if (ringplayer != null && playersvc != null) {
			LogUtil.d("start ring...");
			playersvc.startRing(uri);
		}
	}

	/**
	 * Takes effect only for a startPlay that follows, since stopPlay clears it.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener){
		if(ringplayer != null && playersvc != null ){
			LogUtil.d("setOnCompletionListener");
			playersvc.setOnCompletionListener(listener);
		}
	}

}
