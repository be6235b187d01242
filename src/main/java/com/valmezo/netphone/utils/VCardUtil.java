/*
 * Writes a minimal vCard 3.0 with name, number and uid as UTF-8 into the app's vcard directory and
 * returns the file's path.
 */
package com.valmezo.netphone.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 名片工具
 */
public class VCardUtil {

	/**
	 * 生成自己的名片文件 (vCard 3.0) under the app's files dir (vcard/)
	 * @return 文件路径, or null when it can't be written
	 */
	public static String customCreateVCF(Context context, String nickname, String nubeNumber, String uid) {
		File dir = new File(context.getFilesDir(), "vcard");
		dir.mkdirs();
		// The file is named after the number, so a later call with the same number overwrites the
		// earlier card.
		File file = new File(dir, nubeNumber + ".vcf");
		String vcf = "BEGIN:VCARD\r\nVERSION:3.0\r\n"
				+ "FN:" + nickname + "\r\n"
				+ "TEL:" + nubeNumber + "\r\n"
				+ "UID:" + uid + "\r\n"
				+ "END:VCARD\r\n";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(vcf.getBytes("UTF-8"));
			return file.getAbsolutePath();
		} catch (IOException e) {
			LogUtil.e("customCreateVCF", e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtil.e("customCreateVCF close", e);
				}
			}
		}
	}
}
