package com.valmezo.netphone;

import android.app.Application;
import android.content.Context;

import com.valmezo.netphone.filetask.FileTaskManager;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.sip.service.CallAudioPlayer;

/**
 * The app's Application: holds the context and the preferences for the code that has no context,
 * and binds the tone player at every start of the app (launcher, boot, alarm, external call).
 */
public class NetPhoneApplication extends Application {

	private static NetPhoneApplication instance;
	private static FileTaskManager fileTaskManager;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		fileTaskManager = new FileTaskManager(this);
		CallAudioPlayer.getInstance().bindPlayAudioSvc(this);
	}

	public static Context getContext() {
		return instance;
	}

	public static FileTaskManager getFileTaskManager() {
		return fileTaskManager;
	}

	public static DaoPreference getPreference() {
		return DaoPreference.getInstance(instance);
	}
}
