/*
 * Builds the content URIs of the app's own provider from one authority root, each table URI being
 * that root with one table name appended. Some table names come from the TABLENAME constants of
 * the column classes and the rest are written out here, so both kinds must match the names the
 * provider recognises.
 */
package com.valmezo.netphone.constant;

import android.net.Uri;

import com.valmezo.netphone.column.AlarmTable;
import com.valmezo.netphone.column.CollectionTable;
import com.valmezo.netphone.column.NewFriendTable;
import com.valmezo.netphone.column.NoticesTable;
import com.valmezo.netphone.column.NumberCacheTable;
import com.valmezo.netphone.column.PublicNOCacheTable;
import com.valmezo.netphone.column.PublicNOHistoryTable;
import com.valmezo.netphone.column.ThreadsTable;

/**
 * URIs of NetPhoneIpProvider. The provider notifies the table URIs (with a row id or a count
 * appended) on inserts, so observers watch them with notifyForDescendants.
 */
public class ProviderConstant {
	/**
	 * Root of every URI in this class and of NetPhoneDaoImpl.uri, so changing the authority here
	 * moves every provider call at once; it must equal the authority the provider is registered
	 * under.
	 */
	public static final Uri NETPHONE_URI = Uri.parse("content://com.valmezo.android.netphoneip.provider");

	public static final Uri NETPHONE_NOTICE_URI = Uri.withAppendedPath(NETPHONE_URI, NoticesTable.TABLENAME);
	public static final Uri NETPHONE_NEWFRIEND_URI = Uri.withAppendedPath(NETPHONE_URI, NewFriendTable.TABLENAME);
	public static final Uri NETPHONE_CALLRECORDS_URI = Uri.withAppendedPath(NETPHONE_URI, "t_callrecords");
	public static final Uri NETPHONE_FAMILY_NUMBER_URI = Uri.withAppendedPath(NETPHONE_URI, "t_family");
	public static final Uri NETPHONE_REPLY_MSG_URI = Uri.withAppendedPath(NETPHONE_URI, "t_reply_msg");
	public static final Uri NETPHONE_THREADS_URI = Uri.withAppendedPath(NETPHONE_URI, ThreadsTable.TABLENAME);
	public static final Uri NETPHONE_DEVICE_URI = Uri.withAppendedPath(NETPHONE_URI, "t_device");
	public static final Uri NETPHONE_ALARM_URI = Uri.withAppendedPath(NETPHONE_URI, AlarmTable.TABLENAME);
	public static final Uri NETPHONE_NUMBERCACHE_URI = Uri.withAppendedPath(NETPHONE_URI, NumberCacheTable.TABLENAME);
	public static final Uri NETPHONE_GROUP_URI = Uri.withAppendedPath(NETPHONE_URI, "t_multi_chat_groups");
	public static final Uri NETPHONE_GROUP_MEMBER_URI = Uri.withAppendedPath(NETPHONE_URI, "t_multi_chat_users");
	public static final Uri NETPHONE_PUBLIC_NO_HISTORY_URI = Uri.withAppendedPath(NETPHONE_URI, PublicNOHistoryTable.TABLENAME);
	public static final Uri NETPHONE_PUBLIC_NO_CACHE_URI = Uri.withAppendedPath(NETPHONE_URI, PublicNOCacheTable.TABLENAME);
	public static final Uri NETPHONE_SEARCH_HIS_URI = Uri.withAppendedPath(NETPHONE_URI, "t_search_history");
	public static final Uri NETPHONE_MEET_HIS_URI = Uri.withAppendedPath(NETPHONE_URI, "t_meet_history");
	public static final Uri NETPHONE_COLLECT_URI = Uri.withAppendedPath(NETPHONE_URI, CollectionTable.TABLENAME);
}
