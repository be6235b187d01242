package com.valmezo.netphone.filetask;

import android.content.Context;

import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.utils.LogUtil;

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
 * 文件任务：上传文件到文件服务器
 */
public class FileTaskManager {

	private final Context context;

	public FileTaskManager(Context context) {
		this.context = context;
	}

	/**
	 * 同步上传文件（在工作线程调用），成功返回文件的远端地址，失败返回 null
	 */
	public String syncSendFile(String path, int type) {
		HttpURLConnection conn = null;
		try {
			File file = new File(path);
			String url = UrlConstant.getCommUrl(PrefType.KEY_FILE_UPLOAD_URL) + "?name=" + URLEncoder.encode(file.getName(), "UTF-8");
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
				LogUtil.e("upload failed: " + conn.getResponseCode());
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
