package com.valmezo.netphone.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 名片(vCard 3.0)文件
 */
public class VCardUtil {

	/**
	 * 生成自己的名片文件：昵称、视讯号、用户id，返回文件路径，失败时为null
	 */
	public static String customCreateVCF(Context context, String nickname, String nube, String uid) {
		StringBuilder sb = new StringBuilder();
		sb.append("BEGIN:VCARD\r\n");
		sb.append("VERSION:3.0\r\n");
		sb.append("FN:").append(escape(nickname)).append("\r\n");
		sb.append("NICKNAME:").append(escape(nickname)).append("\r\n");
		sb.append("X-NUBE-NUMBER:").append(escape(nube)).append("\r\n");
		sb.append("X-NUBE-UID:").append(escape(uid)).append("\r\n");
		sb.append("END:VCARD\r\n");
		File file = new File(context.getCacheDir(), nube + ".vcf");
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			LogUtil.e("customCreateVCF", e);
			return null;
		}
		return file.getAbsolutePath();
	}

	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\n", "\\n");
	}
}
