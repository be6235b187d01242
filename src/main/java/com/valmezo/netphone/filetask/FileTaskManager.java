package com.valmezo.netphone.filetask;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.cyleTro.bean.ImMessage;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.sip.constant.CallManageConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 消息发送任务：有文件的先上传文件，再把消息交给呼叫管理服务(IM_SEND)通过IM发出；
 * IM回执后更新消息的状态与发送时间
 */
public class FileTaskManager {
	/** 消息状态：发送成功、发送失败 */
	private static final int STATUS_SEND_OK = 0;
	private static final int STATUS_SEND_FAIL = 2;

	private final Context mContext;

	/** 任务结束的回调：消息已交给IM发送，或文件上传失败 */
	public interface FileTaskListener {
		void onTaskFinished(String uuid, boolean succ);
	}

	public FileTaskManager(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * 在后台发送一条已存的消息(t_notices的id)
	 */
	public void addTask(final String uuid, final FileTaskListener listener) {
		new Thread(new Runnable() {
			public void run() {
				boolean succ = uploadFiles(uuid);
				if (succ) {
					Intent intent = new Intent(CallManageConstant.IM_SEND);
					intent.putExtra("action.SEND.msgid", uuid);
					mContext.sendBroadcast(intent);
				} else {
					updateStatusAfterIM(uuid, false);
				}
				if (listener != null) {
					listener.onTaskFinished(uuid, succ);
				}
			}
		}).start();
	}

	/** 消息体中的本地文件(localUrl)逐个上传，换成上传后的地址；没有文件时直接成功 */
	private boolean uploadFiles(String uuid) {
		String body = queryColumn(uuid, "body");
		if (body == null || !body.startsWith("[")) {
			return body != null;
		}
		try {
			JSONArray files = new JSONArray(body);
			JSONArray urls = new JSONArray();
			for (int i = 0; i < files.length(); i++) {
				String local = files.getJSONObject(i).optString("localUrl");
				String url = syncSendFile(local, 1);
				if (TextUtils.isEmpty(url)) {
					return false;
				}
				urls.put(url);
			}
			ContentValues values = new ContentValues();
			values.put("body", urls.toString());
			update(uuid, values);
			return true;
		} catch (JSONException e) {
			// 不是文件列表，按文本发送
			return true;
		}
	}

	/**
	 * 同步上传一个文件到文件服务，返回文件的地址，失败时为null；会阻塞
	 */
	public String syncSendFile(String path, int type) {
		String server = UrlConstant.getCommUrl(PrefType.KEY_FILE_UPLOAD_URL);
		if (TextUtils.isEmpty(server) || TextUtils.isEmpty(path) || !new File(path).exists()) {
			LogUtil.d("syncSendFile no server or file: " + path);
			return null;
		}
		HttpURLConnection conn = null;
		try {
			File file = new File(path);
			conn = (HttpURLConnection) new URL(server + "?name=" + URLEncoder.encode(file.getName(), "UTF-8"))
					.openConnection();
			conn.setConnectTimeout(UrlConstant.timeoutSocket);
			conn.setReadTimeout(UrlConstant.timeoutSocket);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			if (conn.getResponseCode() != 200) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream resp = conn.getInputStream();
			while ((n = resp.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			resp.close();
			JSONObject obj = new JSONObject(bytes.toString("UTF-8"));
			return "0".equals(obj.optString("status")) ? obj.optString("url") : null;
		} catch (Exception e) {
			LogUtil.e("syncSendFile " + path, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 组成一条要发出的IM消息(发送者为自己)
	 */
	public ImMessage createImMessageBean(String body, String title, String extendedInfo, String[] receivers,
			String type, String app, String gid) {
		ImMessage msg = new ImMessage();
		msg.setMsgId(CommonUtil.getUUID());
		msg.setSender(NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, ""));
		msg.setReceivers(receivers);
		msg.setType(type);
		msg.setApp(app);
		msg.setBody(body);
		msg.setTitle(title);
		msg.setExtendedInfo(TextUtils.isEmpty(extendedInfo) ? "{}" : extendedInfo);
		msg.setGid(gid);
		msg.setCreateTime(System.currentTimeMillis());
		if (type.contains("vcard")) {
			msg.setMsgHead("SM3:");
			msg.setTag(ImMessage.IMMSG_TAG_ADDFRI);
		} else {
			msg.setMsgHead("SM3TXT:");
			msg.setTag(TextUtils.isEmpty(gid) ? ImMessage.IMMSG_TAG_NORMAL : ImMessage.IMMSG_TAG_GROUP);
		}
		return msg;
	}

	/**
	 * 已存消息(t_notices的id)对应的IM消息，没有时为null
	 */
	public ImMessage getImMessageBean(String uuid) {
		if (TextUtils.isEmpty(uuid)) {
			return null;
		}
		Cursor cursor = mContext.getContentResolver().query(ProviderConstant.NETPHONE_NOTICE_URI,
				new String[] { "body", "receiver", "msgId" }, "id=?", new String[] { uuid }, null);
		if (cursor == null) {
			return null;
		}
		ImMessage msg = null;
		if (cursor.moveToFirst()) {
			String body = cursor.getString(0);
			String extended = "{}";
			try {
				extended = new JSONObject().put("text", body).toString();
			} catch (JSONException e) {
				LogUtil.e("getImMessageBean", e);
			}
			msg = createImMessageBean(body, "", extended, cursor.getString(1).split(";"), "text2", "Message", "");
			msg.setMsgId(cursor.getString(2));
		}
		cursor.close();
		return msg;
	}

	/** IM回执后更新消息的状态 */
	public void updateStatusAfterIM(String msgId, boolean succ) {
		ContentValues values = new ContentValues();
		values.put("status", succ ? STATUS_SEND_OK : STATUS_SEND_FAIL);
		update(msgId, values);
	}

	/** IM回执后更新消息的发送时间 */
	public void updateTime(String msgId, long time) {
		ContentValues values = new ContentValues();
		values.put("sendTime", time);
		update(msgId, values);
	}

	private void update(String msgId, ContentValues values) {
		mContext.getContentResolver().update(ProviderConstant.NETPHONE_NOTICE_URI, values, "msgId=?",
				new String[] { msgId });
	}

	private String queryColumn(String uuid, String column) {
		Cursor cursor = mContext.getContentResolver().query(ProviderConstant.NETPHONE_NOTICE_URI,
				new String[] { column }, "id=?", new String[] { uuid }, null);
		if (cursor == null) {
			return null;
		}
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return value;
	}
}
