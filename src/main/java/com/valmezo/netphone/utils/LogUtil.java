/*
 * Prefixes each log line with the short class name and method of the code that called it, found
 * from a fresh stack trace, and writes everything under one fixed tag. saveEventToFile appends
 * timestamped lines to events.log in the app's files directory and logs write errors instead of
 * throwing.
 */
package com.valmezo.netphone.utils;

import android.content.Context;
import android.util.Log;

import com.valmezo.netphone.NetPhoneApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The app's log: the calling class and method are the tag.
 */
public class LogUtil {

	private static final String TAG = "NetPhone";

	public static void d(String msg) {
		Log.d(TAG, caller() + " " + msg);
	}

	public static void e(String msg) {
		Log.e(TAG, caller() + " " + msg);
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, caller() + " " + msg, t);
	}

	public static void begin(String msg) {
		Log.d(TAG, caller() + " begin " + msg);
	}

	public static void end(String msg) {
		Log.d(TAG, caller() + " end " + msg);
	}

	/**
	 * 统计点：把事件名和时间追加到应用目录下的events.log
	 */
	public static void saveEventToFile(String event) {
		Context context = NetPhoneApplication.getContext();
		if (context == null) {
			return;
		}
		try {
			// true opens the file in append mode, so earlier events are kept.
			FileWriter writer = new FileWriter(new File(context.getFilesDir(), "events.log"), true);
			// The time is wall-clock milliseconds.
			writer.write(System.currentTimeMillis() + " " + event + "\n");
			writer.close();
		} catch (IOException e) {
			// Uses Log directly, without the caller prefix.
			Log.e(TAG, "saveEventToFile " + event, e);
		}
	}

	private static String caller() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		// trace[0] is caller() itself, trace[1] the LogUtil method and trace[2] its caller.
		// caller() must therefore be called straight from a public LogUtil method, because an
		// extra wrapper level would report the wrong frame.
		if (trace.length < 3) {
			return "";
		}
		String cls = trace[2].getClassName();
		// Example: "com.x.Foo" in method bar gives "Foo.bar".
		return cls.substring(cls.lastIndexOf('.') + 1) + "." + trace[2].getMethodName();
	}
}
