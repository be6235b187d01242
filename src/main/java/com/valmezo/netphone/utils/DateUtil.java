package com.valmezo.netphone.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time formatting.
 */
public class DateUtil {

	/** The current local time in the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentTimeSpecifyFormat(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
