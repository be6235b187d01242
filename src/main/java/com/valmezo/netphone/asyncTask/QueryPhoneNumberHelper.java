/*
 * Maps a nube number to a phone number through three tiers: an in-memory map shared by all
 * callers, then the local database, then a remote user-info lookup on a new thread. Database hits
 * are stored in the map so later lookups skip the database, and non-empty remote results are
 * stored too. The local method returns a number or null at once; the other returns a known number
 * at once, or null while the remote answer is delivered to the listener on the main thread.
 */
package com.valmezo.netphone.asyncTask;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valmezo.biz.work.GetSelfInfo;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 视讯号对应的手机号：先查缓存和本地联系人，查不到时向个人信息服务查询
 */
public class QueryPhoneNumberHelper {
	/**
	 * Keyed by nube number and guarded by the class lock, which the synchronized static methods
	 * also take.
	 */
	private static final Map<String, String> cache = new HashMap<String, String>();

	public interface QueryNumberLister {
		void onStarted();

		void onFinished(boolean succ, String data);
	}

	public static synchronized void addPhoneAndNubeToCache(String phone, String nube) {
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(nube)) {
			cache.put(nube, phone);
		}
	}

	/** 只查缓存和本地联系人，查不到时为null */
	public static String getPhoneNumberByNubeNumerFromLocal(String nube) {
		if (TextUtils.isEmpty(nube)) {
			return null;
		}
		synchronized (QueryPhoneNumberHelper.class) {
			if (cache.containsKey(nube)) {
				return cache.get(nube);
			}
		}
		// The database is read outside the lock, so two threads may both miss the map and both
		// query; the second put just overwrites the same value.
		String phone = new NetPhoneDaoImpl(NetPhoneApplication.getContext()).getNumber(nube);
		if (!TextUtils.isEmpty(phone)) {
			addPhoneAndNubeToCache(phone, nube);
			return phone;
		}
		return null;
	}

	/**
	 * 本地查得到时直接返回手机号；否则返回null，并在后台向服务查询，结果在主线程回调listener.
	 * forceRemote 为true时不查本地
	 */
	public static String getPhoneNumberByNubeNumer(final String nube, boolean forceRemote,
			final QueryNumberLister listener) {
		if (!forceRemote) {
			String phone = getPhoneNumberByNubeNumerFromLocal(nube);
			if (!TextUtils.isEmpty(phone)) {
				return phone;
			}
		}
		if (TextUtils.isEmpty(nube)) {
			return null;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		if (listener != null) {
			listener.onStarted();
		}
		new Thread(new Runnable() {
			public void run() {
				JSONObject user = GetSelfInfo.getUserInfo(nube);
				// A failed lookup yields an empty phone, which addPhoneAndNubeToCache skips, so a
				// later call asks the server again.
				final String phone = user == null ? "" : user.optString("mobile");
				addPhoneAndNubeToCache(phone, nube);
				handler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onFinished(!TextUtils.isEmpty(phone), phone);
						}
					}
				});
			}
		}).start();
		return null;
	}
}
