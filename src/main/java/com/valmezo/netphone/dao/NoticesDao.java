package com.valmezo.netphone.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.valmezo.netphone.column.NoticesTable;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.netphone.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The messages (t_notices) and their conversations (t_threads) over NetPhoneIpProvider.
 */
public class NoticesDao {

	/** status of a sent notice until the IM send reports back */
	public static final int SEND_STATUS_SENDING = 1;
	/** t_threads.type of a conversation with one person */
	public static final int THREAD_TYPE_SINGLE = 1;

	private final ContentResolver resolver;

	public NoticesDao(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * Stores a notice to send and returns its id (null if it could not be stored). The
	 * conversation is threadsId, or else the one with the receiver, which is made when missing;
	 * its lastTime becomes now. The body is txt, or, with files, a JSON array of
	 * {"localUrl":path} for the file task to upload.
	 */
	public String createSendFileNotice(String sender, String receiver, List<String> filePaths,
			String receiverNames, int type, String txt, String threadsId, String extInfo) {
		long now = System.currentTimeMillis();
		String threadId = TextUtils.isEmpty(threadsId) ? getThreadIdByRecipient(receiver) : threadsId;
		ContentValues thread = new ContentValues();
		thread.put("lastTime", now);
		if (threadId == null) {
			threadId = CommonUtil.getUUID();
			thread.put("id", threadId);
			thread.put("type", THREAD_TYPE_SINGLE);
			thread.put("recipientIds", receiver);
			resolver.insert(ProviderConstant.NETPHONE_THREADS_URI, thread);
		} else {
			resolver.update(Uri.withAppendedPath(ProviderConstant.NETPHONE_THREADS_URI, threadId), thread, null, null);
		}
		String body = txt;
		if (filePaths != null && !filePaths.isEmpty()) {
			JSONArray files = new JSONArray();
			try {
				for (String path : filePaths) {
					files.put(new JSONObject().put("localUrl", path));
				}
			} catch (Exception e) {
				LogUtil.e("createSendFileNotice", e);
			}
			body = files.toString();
		}
		String id = CommonUtil.getUUID();
		ContentValues values = new ContentValues();
		values.put(NoticesTable.NOTICE_COLUMN_ID, id);
		values.put(NoticesTable.NOTICE_COLUMN_TYPE, String.valueOf(type));
		values.put(NoticesTable.NOTICE_COLUMN_ISNEW, 0);
		values.put("body", body);
		values.put("createTime", now);
		values.put("sender", sender);
		values.put("receiver", receiver);
		values.put("receiverNames", receiverNames);
		values.put("status", SEND_STATUS_SENDING);
		values.put("msgId", id);
		values.put("extInfo", extInfo);
		values.put("threadsId", threadId);
		values.put(NoticesTable.NOTICE_COLUMN_SENDTIME, now);
		values.put("receivedTime", now);
		if (resolver.insert(ProviderConstant.NETPHONE_NOTICE_URI, values) == null) {
			LogUtil.d("createSendFileNotice failed " + receiver);
			return null;
		}
		return id;
	}

	private String getThreadIdByRecipient(String recipientIds) {
		String id = null;
		Cursor cursor = resolver.query(ProviderConstant.NETPHONE_THREADS_URI, new String[] { "id" },
				"recipientIds=?", new String[] { recipientIds }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				id = cursor.getString(0);
			}
			cursor.close();
		}
		return id;
	}
}
