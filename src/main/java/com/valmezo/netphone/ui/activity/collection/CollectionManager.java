/*
 * Adds a local file to the collection: a new thread uploads it through
 * FileTaskManager.syncSendFile and, only when a URL comes back, inserts a row into the collection
 * provider. The outcome is shown as a toast posted to the main thread.
 */
package com.valmezo.netphone.ui.activity.collection;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.netphoneip.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏管理：本地文件上传后保存为收藏记录
 */
public class CollectionManager {

	private static CollectionManager instance;
	/**
	 * Bound to the main looper so the worker thread can post the toast to the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized CollectionManager getInstance() {
		if (instance == null) {
			instance = new CollectionManager();
		}
		return instance;
	}

	/**
	 * 在工作线程上传文件，成功后写入收藏表；结果以提示告知
	 */
	public void addCollectionFromLocal(Context context, final ButeleCollectionFile file) {
		// The application context is kept so the thread does not hold on to the calling activity.
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = NetPhoneApplication.getFileTaskManager().syncSendFile(file.getFilePath(), file.getFileType());
				// A null URL skips the insert and counts as a failure.
				boolean ok = url != null && saveCollection(appContext, file, url);
				final int msg = ok ? R.string.collection_add_success : R.string.collection_add_failure;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						CommonUtil.showToast(appContext.getString(msg));
					}
				});
			}
		}).start();
	}

	/**
	 * The body JSON keeps the name, size, local path and uploaded URL; the result is true only
	 * when the provider returns a row Uri. The operator is "" when no login number is stored.
	 */
	private boolean saveCollection(Context context, ButeleCollectionFile file, String url) {
		JSONObject body = new JSONObject();
		try {
			body.put("fileName", file.getMtext());
			body.put("size", file.getFileSize());
			body.put("localUrl", file.getFilePath());
			body.put("remoteUrl", url);
		} catch (JSONException e) {
			LogUtil.e("collection body", e);
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("operateTime", System.currentTimeMillis());
		values.put("status", 0);
		values.put("syncStatus", 0);
		values.put("operatorNube", NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, ""));
		values.put("type", file.getFileType());
		values.put("body", body.toString());
		values.put("extInfo", "");
		return context.getContentResolver().insert(ProviderConstant.NETPHONE_COLLECT_URI, values) != null;
	}
}
