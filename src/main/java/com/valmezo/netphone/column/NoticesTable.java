package com.valmezo.netphone.column;

/**
 * Column names of the t_notices table (the messages of every conversation).
 */
public class NoticesTable {
	public static String TABLENAME = "t_notices";
	public static String NOTICE_COLUMN_ID = "id";
	public static String NOTICE_COLUMN_SENDTIME = "sendTime";
	public static String NOTICE_COLUMN_ISNEW = "isNews";
	public static String NOTICE_COLUMN_TYPE = "type";
}
