/*
 * Each D or E call goes to logcat and then to writeFile. writeFile appends a timestamped line to
 * sdk.log only after enableSaveLogToFile(true) has been called. It is synchronized, so concurrent
 * callers neither interleave lines nor race while rolling files.
 */
package com.valmezo.baseservice;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK log: to logcat and, when enabled, to a rolling file log under /sdcard/Log/.
 */
public class ManageLog {

	/**
	 * The size is checked before the write, so sdk.log can grow past 1048576 bytes by up to one
	 * message before it is rolled.
	 */
	private static final long MAX_FILE_SIZE = 1024 * 1024;
	private static boolean saveToFile = false;
	private static int rollBackCount = 5;

	public static void D(String tag, String msg) {
		Log.d(tag, msg);
		writeFile("D", tag, msg);
	}

	public static void E(String tag, String msg) {
		Log.e(tag, msg);
		writeFile("E", tag, msg);
	}

	public static void enableSaveLogToFile(boolean enabled) {
		saveToFile = enabled;
	}

	public static void setLogRollBackCount(int count) {
		rollBackCount = count;
	}

	private static synchronized void writeFile(String level, String tag, String msg) {
		if (!saveToFile) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "Log");
		dir.mkdirs();
		File file = new File(dir, "sdk.log");
		// 当前文件写满后依次改名为 sdk.log.1 .. sdk.log.N, 最旧的一份被丢弃
		if (file.length() > MAX_FILE_SIZE) {
			// With rollBackCount 5, the loop renames .4 to .5, then .3 to .4, .2 to .3 and .1 to
			// .2. Going highest first means each target has already been vacated. sdk.log then
			// becomes .1, and the next FileWriter creates a fresh sdk.log.
			for (int i = rollBackCount - 1; i >= 1; i--) {
				new File(dir, "sdk.log." + i).renameTo(new File(dir, "sdk.log." + (i + 1)));
			}
			file.renameTo(new File(dir, "sdk.log.1"));
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
		} catch (IOException e) {
			Log.e("ManageLog", "write log file failed: " + e);
		}
	}
}
