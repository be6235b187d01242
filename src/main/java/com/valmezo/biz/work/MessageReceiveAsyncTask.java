/*
 * Stores incoming messages. saveImMessageThread walks a batch on a new thread and hands each
 * message to saveImMessage. saveImMessage skips a msgId that is already stored, finds or creates
 * the thread row for the recipient, then inserts the message linked to that thread. Because
 * saveImMessage is static and synchronized, batches from several threads are written one message
 * at a time, so two lookup-then-insert steps cannot create two threads for one recipient. exists
 * and queryId share one single-column cursor lookup.
 */
package com.valmezo.biz.work;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.cyleTro.bean.ImMessage;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.column.NoticesTable;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.netphone.utils.LogUtil;

import java.util.List;

/**
 * 把收到的IM消息存为消息(t_notices)并归入会话(t_threads)；数据库的变更通知刷新界面
 */
public class MessageReceiveAsyncTask {
	/** 收到的消息的状态 */
	public static final int RECEIVE_STATUS = 0;

	/**
	 * 消息体类型对应的消息类型：文本 8(与发出的文本消息相同)，图片 2，视频 3，名片 4，语音 5；
	 * 其他类型按原样保存.类型前可带发送方的应用名(如 netphone_text2)
	 */
	static String noticeType(String imType) {
		// The checks run in order and use contains, so the first match wins: "netphone_text2"
		// gives 8, and so does a type containing both "text" and "picture". A null or empty type
		// is treated as text.
		if (TextUtils.isEmpty(imType) || imType.contains("text") || imType.contains("msgreply")) {
			return "8";
		} else if (imType.contains("picture")) {
			return "2";
		} else if (imType.contains("videomessage")) {
			return "3";
		} else if (imType.contains("vcard") || imType.contains("postcard")) {
			return "4";
		} else if (imType.contains("audio")) {
			return "5";
		}
		// Any type that matches none of the checks is stored unchanged as the notice type.
		return imType;
	}

	public void saveImMessageThread(final List<ImMessage> msgs) {
		new Thread(new Runnable() {
			public void run() {
				for (ImMessage msg : msgs) {
					// A failure on one message is logged and the loop moves on, so one bad message
					// does not drop the rest of the batch.
					try {
						saveImMessage(msg);
					} catch (RuntimeException e) {
						LogUtil.e("saveImMessage " + msg.getMsgId(), e);
					}
				}
			}
		}).start();
	}

	/** 保存一条消息，已保存过的(msgId相同)不再保存；同时到达的几批消息逐条保存，同一会话只建一次 */
	private static synchronized void saveImMessage(ImMessage msg) {
		ContentResolver resolver = NetPhoneApplication.getContext().getContentResolver();
		// A message with an empty msgId skips the duplicate check and is always inserted.
		if (!TextUtils.isEmpty(msg.getMsgId()) && exists(resolver, ProviderConstant.NETPHONE_NOTICE_URI, "msgId=?",
				msg.getMsgId())) {
			LogUtil.d("saveImMessage already saved " + msg.getMsgId());
			return;
		}
		// 群消息归入群会话，其他归入与发送者的会话
		boolean group = !TextUtils.isEmpty(msg.getGid());
		String recipient = group ? msg.getGid() : msg.getSender();
		long now = System.currentTimeMillis();
		// A createTime of 0 or less counts as unset, and the arrival time then serves as both
		// createTime and sendTime. receivedTime is always the arrival time.
		long time = msg.getCreateTime() > 0 ? msg.getCreateTime() : now;
		// If several thread rows share one recipient, only the first one returned is used.
		String threadId = queryId(resolver, ProviderConstant.NETPHONE_THREADS_URI, "recipientIds=?", recipient);
		ContentValues thread = new ContentValues();
		thread.put("lastTime", time);
		if (threadId == null) {
			threadId = CommonUtil.getUUID();
			thread.put("id", threadId);
			// Type 2 marks a group thread and type 1 a one-to-one thread.
			thread.put("type", group ? 2 : 1);
			thread.put("recipientIds", recipient);
			resolver.insert(ProviderConstant.NETPHONE_THREADS_URI, thread);
		} else {
			// An existing thread gets only lastTime changed, set to this message's time even when
			// that is earlier than the stored lastTime.
			resolver.update(Uri.withAppendedPath(ProviderConstant.NETPHONE_THREADS_URI, threadId), thread, null, null);
		}
		ContentValues values = new ContentValues();
		values.put(NoticesTable.NOTICE_COLUMN_ID, CommonUtil.getUUID());
		values.put(NoticesTable.NOTICE_COLUMN_TYPE, noticeType(msg.getType()));
		values.put(NoticesTable.NOTICE_COLUMN_ISNEW, 1);
		values.put("title", msg.getTitle());
		values.put("body", msg.getBody());
		values.put("createTime", time);
		values.put("sender", msg.getSender());
		// receiver is the logged-in number from preferences, or "" if none is stored.
		values.put("receiver", NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, ""));
		values.put("status", RECEIVE_STATUS);
		values.put("msgId", msg.getMsgId());
		values.put("extInfo", msg.getExtendedInfo());
		values.put("threadsId", threadId);
		values.put(NoticesTable.NOTICE_COLUMN_SENDTIME, time);
		values.put("receivedTime", now);
		resolver.insert(ProviderConstant.NETPHONE_NOTICE_URI, values);
		LogUtil.d("saveImMessage " + msg.getMsgId() + " from " + msg.getSender());
	}

	private static boolean exists(ContentResolver resolver, Uri uri, String selection, String arg) {
		return queryId(resolver, uri, selection, arg) != null;
	}

	/**
	 * Returns the id column of the first matching row, or null when nothing matches or the
	 * resolver returns no cursor. The cursor is closed whether or not a row was found.
	 */
	private static String queryId(ContentResolver resolver, Uri uri, String selection, String arg) {
		String id = null;
		Cursor cursor = resolver.query(uri, new String[] { "id" }, selection, new String[] { arg }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				id = cursor.getString(0);
			}
			cursor.close();
		}
		return id;
	}
}
