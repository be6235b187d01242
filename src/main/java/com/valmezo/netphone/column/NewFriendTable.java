/*
 * Holds the friend-request table name and its column names as static strings, so queries and
 * cursor reads share one spelling.
 */
package com.valmezo.netphone.column;

/**
 * Column names of the t_newfriend table (friend requests).
 */
public class NewFriendTable {
	public static String TABLENAME = "t_newfriend";
	public static String NEWFRIEND_COLUMN_ID = "id";
	public static String NEWFRIEND_COLUMN_STATUS = "status";
	public static String NEWFRIEND_COLUMN_NUBENUMBER = "nubeNumber";
	public static String NEWFRIEND_COLUMN_NUMBER = "number";
	public static String NEWFRIEND_COLUMN_ISNEW = "isNews";
	public static String NEWFRIEND_COLUMN_VISIBLE = "visible";
}
