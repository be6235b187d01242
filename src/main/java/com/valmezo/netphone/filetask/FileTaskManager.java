package com.valmezo.netphone.filetask;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.cyleTro.bean.ImMessage;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.column.NoticesTable;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.sip.constant.CallManageConstant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件任务管理: sends a stored notice (t_notices). Its files ({"localUrl"} in the body) go to the
 * file server first; then CallManageService sends the IM message (IM_SEND with the notice id, the
 * bean made by getImMessageBean); the IM receipt sets the notice's status and time.
 */
public class FileTaskManager {

	/** notice types of sent messages (t_notices.type) */
	public static final int NOTICE_TYPE_PIC = 2;
	public static final int NOTICE_TYPE_VIDEO = 3;
	public static final int NOTICE_TYPE_VCARD = 4;
	public static final int NOTICE_TYPE_AUDIO = 5;
	public static final int NOTICE_TYPE_TXT = 8;
	/** notice status after sending (NoticesDao.SEND_STATUS_SENDING before) */
	public static final int SEND_STATUS_SUCC = 0;
	public static final int SEND_STATUS_FAIL = 2;
	/** IM app of the chat messages */
	private static final String IM_APP = "netphone";

	/** told when a task's upload is done and its IM message handed on, or when it failed */
	public interface TaskListener {
		void onTaskEnd(String uuid, boolean succ);
	}

	private final Context context;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public FileTaskManager(Context context) {
		this.context = context;
	}

	/**
	 * 发送消息: uploads the notice's files, then hands its IM message to CallManageService
	 */
	public void addTask(final String uuid, final TaskListener listener) {
		LogUtil.d("addTask " + uuid);
		if (TextUtils.isEmpty(uuid)) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean succ = uploadFiles(uuid);
				if (succ) {
					Intent intent = new Intent(CallManageConstant.IM_SEND);
					intent.putExtra("action.SEND.msgid", uuid);
					context.sendBroadcast(intent);
				} else {
					updateStatusAfterIM(uuid, false);
				}
				if (listener != null) {
					listener.onTaskEnd(uuid, succ);
				}
			}
		});
	}

	/** uploads each file of the notice that has no remoteUrl yet; false when one fails */
	private boolean uploadFiles(String uuid) {
		ContentValues notice = getNotice(uuid);
		if (notice == null) {
			LogUtil.d("notice not found " + uuid);
			return false;
		}
		JSONArray files = getFiles(notice);
		if (files == null) {
			return true;
		}
		try {
			for (int i = 0; i < files.length(); i++) {
				JSONObject file = files.getJSONObject(i);
				if (TextUtils.isEmpty(file.optString("remoteUrl"))) {
					String url = syncSendFile(file.optString("localUrl"), notice.getAsInteger("type"));
					if (TextUtils.isEmpty(url)) {
						return false;
					}
					file.put("remoteUrl", url);
				}
			}
		} catch (Exception e) {
			LogUtil.e("uploadFiles", e);
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("body", files.toString());
		update(uuid, values);
		return true;
	}

	/** the file list of a file notice's body, or null for a text notice */
	private JSONArray getFiles(ContentValues notice) {
		String body = notice.getAsString("body");
		if (body == null || !body.startsWith("[")) {
			return null;
		}
		try {
			JSONArray files = new JSONArray(body);
			return files.length() > 0 && files.optJSONObject(0) != null
					&& files.getJSONObject(0).has("localUrl") ? files : null;
		} catch (Exception e) {
			return null;
		}
	}

	private ContentValues getNotice(String uuid) {
		ContentValues notice = null;
		Cursor cursor = context.getContentResolver().query(noticeUri(uuid), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				notice = new ContentValues();
				for (String col : new String[] { "type", "body", "sender", "receiver", "title", "extInfo" }) {
					notice.put(col, cursor.getString(cursor.getColumnIndexOrThrow(col)));
				}
			}
			cursor.close();
		}
		return notice;
	}

	private Uri noticeUri(String uuid) {
		return Uri.withAppendedPath(ProviderConstant.NETPHONE_NOTICE_URI, uuid);
	}

	private void update(String uuid, ContentValues values) {
		context.getContentResolver().update(noticeUri(uuid), values, null, null);
	}

	/**
	 * The IM message of a stored notice, its msgId the notice id; null when the notice is missing
	 * or a file of it is not uploaded.
	 */
	public ImMessage getImMessageBean(String uuid) {
		ContentValues notice = getNotice(uuid);
		if (notice == null) {
			return null;
		}
		int type = notice.getAsInteger("type");
		String body = notice.getAsString("body");
		String extInfo = notice.getAsString("extInfo");
		JSONArray files = getFiles(notice);
		try {
			if (files != null) {
				JSONArray urls = new JSONArray();
				for (int i = 0; i < files.length(); i++) {
					String url = files.getJSONObject(i).optString("remoteUrl");
					if (TextUtils.isEmpty(url)) {
						LogUtil.d("file not uploaded " + uuid);
						return null;
					}
					urls.put(url);
				}
				body = urls.toString();
			} else if (type == NOTICE_TYPE_TXT) {
				extInfo = new JSONObject(TextUtils.isEmpty(extInfo) ? "{}" : extInfo).put("text", body).toString();
			}
		} catch (Exception e) {
			LogUtil.e("getImMessageBean", e);
			return null;
		}
		String imType;
		switch (type) {
			case NOTICE_TYPE_PIC:
				imType = "picture2";
				break;
			case NOTICE_TYPE_VIDEO:
				imType = "videomessage2";
				break;
			case NOTICE_TYPE_VCARD:
				imType = "postcard";
				break;
			case NOTICE_TYPE_AUDIO:
				imType = "audio2";
				break;
			default:
				imType = "text2";
				break;
		}
		ImMessage msg = createImMessageBean(body, notice.getAsString("title"), "",
				notice.getAsString("receiver").split(";"), imType, IM_APP, extInfo);
		msg.setMsgId(uuid);
		return msg;
	}

	/**
	 * 生成IM消息: a new msgId, this user as the sender, now as the time; the head and the tag
	 * follow the type.
	 */
	public ImMessage createImMessageBean(String body, String title, String gid, String[] receivers,
			String type, String app, String extendedInfo) {
		ImMessage msg = new ImMessage();
		msg.setMsgId(CommonUtil.getUUID());
		msg.setSender(NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, ""));
		msg.setReceivers(receivers);
		msg.setTitle(title == null ? "" : title);
		msg.setGid(gid == null ? "" : gid);
		msg.setType(type);
		msg.setApp(app);
		msg.setBody(body == null ? "" : body);
		msg.setExtendedInfo(extendedInfo == null ? "" : extendedInfo);
		msg.setCreateTime(System.currentTimeMillis());
		String head;
		String tag = ImMessage.IMMSG_TAG_NORMAL;
		if ("picture2".equals(type)) {
			head = "SM1TW:";
		} else if ("videomessage2".equals(type)) {
			head = "SM2TW:";
		} else if ("audio2".equals(type)) {
			head = "SM3AU:";
		} else if ("postcard".equals(type)) {
			head = "SM3S:";
		} else if ("vcard".equals(type)) {
			head = "SM3:";
			tag = ImMessage.IMMSG_TAG_ADDFRI;
		} else if ("multitrust".equals(type)) {
			head = "SM4:";
			tag = ImMessage.IMMSG_TAG_ADDFRI_FB;
		} else if ("onekeyvisit".equals(type)) {
			head = "SM3OK:";
			tag = ImMessage.IMMSG_TAG_GOHOME;
		} else {
			head = "SM3TXT:";
		}
		msg.setMsgHead(head);
		msg.setTag(tag);
		return msg;
	}

	/** IM回执: the notice is sent or failed */
	public void updateStatusAfterIM(String msgId, boolean succ) {
		ContentValues values = new ContentValues();
		values.put("status", succ ? SEND_STATUS_SUCC : SEND_STATUS_FAIL);
		update(msgId, values);
	}

	/** IM回执: the server's time of the sent notice */
	public void updateTime(String msgId, long timesTamp) {
		if (timesTamp > 0) {
			ContentValues values = new ContentValues();
			values.put(NoticesTable.NOTICE_COLUMN_SENDTIME, timesTamp);
			update(msgId, values);
		}
	}

	/**
	 * 同步上传文件 (on a worker thread) to the file server; its url there, or null when it fails
	 */
	public String syncSendFile(String path, int type) {
		HttpURLConnection conn = null;
		try {
			File file = new File(path);
			String url = UrlConstant.getCommUrl(PrefType.KEY_FILE_UPLOAD_URL) + "?name="
					+ URLEncoder.encode(file.getName(), "UTF-8");
			LogUtil.d("upload " + path + " type " + type + " to " + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(file.length());
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.d("upload failed: " + conn.getResponseCode());
				return null;
			}
			ByteArrayOutputStream resp = new ByteArrayOutputStream();
			InputStream is = conn.getInputStream();
			while ((n = is.read(buf)) > 0) {
				resp.write(buf, 0, n);
			}
			is.close();
			JSONObject obj = new JSONObject(resp.toString("UTF-8"));
			return "0".equals(obj.optString("status")) ? obj.optString("url") : null;
		} catch (Exception e) {
			LogUtil.e("upload failed", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
