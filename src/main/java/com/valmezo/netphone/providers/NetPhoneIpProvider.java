/*
 * Routes content URIs under one authority, through a static UriMatcher, to SQL against a
 * per-account SQLite database, covering friends, notices, new-friend requests, call records,
 * family numbers, devices, alarms, group chats, threads, histories and collections. Each of query,
 * insert, update, delete and applyBatch calls checkProvider first, which reopens the shared db
 * handle when a preference flag marks an account switch or the handle is closed. Query branches
 * either forward the caller's projection, selection and sort order to a table or run fixed joins
 * and counts, and path segments supply ids, numbers or thread keys. Writes notify observers on
 * success, some on a derived URI that carries the changed count. applyBatch wraps the
 * per-operation calls in one transaction on the same handle.
 */
package com.valmezo.netphone.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.valmezo.db.DBHelper;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.column.AlarmTable;
import com.valmezo.netphone.column.CollectionTable;
import com.valmezo.netphone.column.NewFriendTable;
import com.valmezo.netphone.column.NoticesTable;
import com.valmezo.netphone.column.NumberCacheTable;
import com.valmezo.netphone.column.PublicNOCacheTable;
import com.valmezo.netphone.column.PublicNOHistoryTable;
import com.valmezo.netphone.column.ThreadsTable;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.netphone.utils.LogUtil;

import java.util.ArrayList;

public class NetPhoneIpProvider extends ContentProvider
{
	/**
	 * Every addURI call below uses this authority, so a URI matches a code only when its authority
	 * equals this string.
	 */
	public static final String	AUTHORITY		= "com.valmezo.android.netphoneip.provider";
	/**
	 * Base for the id URIs that insert builds for new friend rows and activity rows; ContentUris
	 * appends the new row id as a last segment.
	 */
	public static final Uri		CONTENT_URI		= ProviderConstant.NETPHONE_URI;
	/**
	 * Its appended segment is the same text that is registered below for
	 * QUERY_ALL_COLLECTION_RECORD.
	 */
	public static final Uri URI_QUERY_ALL_COLLECTION_RECORD	 = Uri.withAppendedPath(ProviderConstant.NETPHONE_URI,"query_all_collection_record");

	/**
	 * Registered for QUERY_ALL_COLLECTION_RECORD; it must keep the same text as the literal
	 * appended in URI_QUERY_ALL_COLLECTION_RECORD for that URI to reach the collection join in
	 * query.
	 */
	private static final String query_all_collection_record = "query_all_collection_record";
	/**
	 * Match codes pick a branch in each of the four CRUD switches, and one code can be handled in
	 * several of them: NET_PHONE_NOTICE_LIST, for example, is read, inserted, updated and deleted
	 * through the same path.
	 */
	private static final int	NET_PHONE_LINKMANS_LIST		= 101;
	private static final int	NET_PHONE_LINKMANS_ITEM		= 102;
	private static final int UPLOAD_GET_COUNT				 = 201;
	private static final int QUERY_NUBE_FRIENDS_LIST		 = 202;
	private static final int UPDATE_SYNC_STATUS			     = 203;
	private static final int GET_MAX_TIMESTAMP				 = 204;
    private static final int QUERY_LINKMAN_ID				 = 205;
    private static final int DELETE_LINKMAN					 = 206;
    private static final int UPDATE_LINKMAN_ITEM				= 207;
    private static final int INSERT_LINKMAN_ITEM				= 208;
    private static final int UPDATE_LINKMAN_TIME				= 209;
	private static final int LINKMAN_LIST		   = 210;
    private static final int INSERT_GALNEFEN_LINKMAN				= 211;
    
	/**
	 * Codes in this block select fixed read-only SQL over t_nubefriend, t_family, t_newfriend and
	 * t_callrecords in query, plus a few targeted updates of friend rows in update.
	 */
	private static final int QUERY_FIND_LINKMAN_COUNT		= 401;
	private static final int QUERY_VIDEO_LINKMAN				 = 402;
	private static final int QUERY_FIND_LINKMAN				= 403;
	private static final int QUERY_APP_LINKMAN_NUMBER		 = 404;
    private static final int GET_APP_LINKMAN_DATA			  = 405;
    private static final int UPDATE_CONTACT_SORTKEY_INFO				 = 406;
    private static final int UPDATE_MULT_CONTACT_SORTKEY_INFO				 = 407;
	private static final int UPDATE_AUTH_STATUS = 408;
	private static final int QUERY_LINKMAN_ITEM = 409;
	private static final int UPDATE_ONLINE_STATUS_TIME = 410;
	private static final int QUERY_MAX_SORT = 411;
	private static final int BATCH_UPDATE_ONLINE_ITEM = 412;
	private static final int MATCH_NAME_BYNUMBER_ITEM = 413;
	private static final int QUERY_ONLINE_COUNT_INFO = 414;
	private static final int QUERY_NEW_FRIEND_INFO = 415;
	private static final int QUERY_NEW_FRIEND_COUNT_INFO = 416;
	private static final int DEL_NUBE_CONTACT_BY_ID = 417;
	private static final int UPDATE_CONTACT_INFO = 418;
	private static final int MATCH_CONTACT_BYNUMBER_ITEM = 418;
	private static final int MATCH_CONTACT_BYNUBENUMBER_ITEM = 419;
	private static final int QUERY_APP_LINKMAN_COUNT = 420;
	private static final int QUERY_NUBE_FRIEND_INFO = 421;
	private static final int UPDATE_NUBE_FRIEND_INFO = 422;
    private static final int QUERY_LINKMAN_BY_NUBENUMBER				 = 423;
    private static final int QUERY_LINKMAN_KEY				 = 424;
    private static final int QUERY_LINKMAN_BY_PHONENUMBER				 = 425;
	private static final int QUERY_VISIBLE_NUBE_FRIEND_INFO = 426;
	private static final int QUERY_EMPTY_LINKMAN_ITEM				 = 431;
	private static final int UPDATE_LINKMAN_STATUS_ITEM				 = 432;
	private static final int DELETE_LINKMAN_STATUS_ITEM				 = 433;
	private static final int QUERY_VIDEO_LINKMAN_BY_FULLPYM	 = 434;
	private static final int QUERY_SIMPLE_LINKMAN				 = 435;
	private static final int QUERY_VIDEO_LINKMAN_BY_FULLPYM_FOR_XIN = 436;
	private static final int QUERY_INFO_ROR_FAMILYE_BY_NUBENUMBER				 = 437;
	private static final int QUERY_NUBE_FRIEND_RECORD			= 438;
	private static final int QUERY_NEW_FRIEND_RECORD			= 439;
	private static final int GET_APP_LINKMAN_DATA_NEW			  = 449;
	private static final int GET_APP_LINKMAN_NUMBER_DATA_NEW				 = 451;
	private static final int GET_APP_LINKMAN_LOCAL_FIND_DATA_NEW			  = 450;
	private static final int GET_APP_LINKMAN_NEW			  = 452;
	private static final int QUERY_GALNEFEN_LINKMAN			  = 460;
	private static final int QUERY_GALNEFEN_LINKMAN_BY_NUBENUMBER				 = 461;
	/**
	 * Thread codes: the list and item codes map to plain reads and writes on the threads table,
	 * and GETALL runs the joined summary query.
	 */
	private static final int NETPHONE_THREADS_GETALL			 = 900;
	private static final int NETPHONE_THREADS_LIST			   = 901;
	private static final int NETPHONE_THREADS_ITEM			   = 902;

	/**
	 * Notice codes: the list code is the bare notices table path and the item code adds one
	 * segment holding the notice id.
	 */
	private static final int	NET_PHONE_NOTICE_LIST		= 301;
	private static final int	NET_PHONE_NOTICE_ITEM		= 302;
	private static final int	QUERY_PAGE_NOTICES			= 308;
	private static final int	QUERY_ALL_NOTICES			= 309;
	private static final int	QUERY_COND_NOTICES			= 310;

	private static final int COUNT_VCARD_NOTICES = 304;
	// 查询所有新消息总数
	private static final int COUNT_NEW_NOTICES = 305;
	private static final int UPDATE_NEW_NOTICES_READ = 306;
	/* 查询名片消息列表 */
	private static final int QUERY_VCARD_CURSOR = 508;

	private static final int DELETE_VCARD_MSG = 509;

	/**
	 * New-friend codes; the list and item pair follows the same bare-path and id-segment pattern
	 * as the notices codes.
	 */
	private static final int	NET_PHONE_NEWFRIEND_LIST	= 501;
	private static final int	NET_PHONE_NEWFRIEND_ITEM	= 502;
	private static final int	GET_UNREAD_NEW_FRIEND		= 507;

	private static final int	NET_PHONE_NUBEFRIEND		= 504;
	private static final int	NET_PHONE_ACTIVITY_ITEM		= 503;
	private static final int	UPDATE_FRIEND_ITEM			= 510;
	private static final int	DELETE_FRIEND_ITEM			= 555;


	/**
	 * The list code reads a joined call-record view, while the item code targets rows whose
	 * nubeNumber equals the last path segment in update and delete.
	 */
	private static final int CALL_RECORD_LIST				 = 505;
	private static final int CALL_RECORD_ITEM				 = 506;

	//家庭号码
	private static final int ADD_FAMILY_NUMBER				 = 701;
	private static final int UPDATE_FAMILY_NUMBER	 		 = 703;
	private static final int UPDATE_FAMILY_2_NOTNEW	         = 708;
	private static final int UPDATE_FAMILY_ISNEW	         = 710;

	/**
	 * Family-number codes; ADD_FAMILY_NUMBER carries the number in its path, while the others work
	 * from the caller's selection or fixed SQL.
	 */
	private static final int DELETE_FAMILY_NUMBER		 	 = 704;
	private static final int QUERY_FAMILY_NUMBER			 = 705;
	private static final int QUERY_NO_CONTACT_FAMILY_NUMBER	 = 706;
	private static final int QUERY_FAMILY_NUMBER_AND_NUBE_FRIEND_NAME			 = 707;
	private static final int QUERY_FAMILY_INFO_BY_NUBENUMBER	 = 709;

	/**
	 * Codes whose paths carry a nube number as their only wildcard segment, read with
	 * getPathSegments().get(1); DELETE_NEWFRIEND_TABLE has no wildcard.
	 */
	private static final int DELETE_NEWFRIEND_TABLE			        = 600;
	private static final int QUERY_CONTACT_RECORD					= 601;
	private static final int CHECK_CONTACT_RECORD					= 602;
	private static final int CHECK_CONTACT_ISONLINE					= 603;
	private static final int QUERY_SOURCE_ITEM						= 611;

	//quick reply msg
	private static final int ADD_REPLYMSG = 801;
	private static final int DELETE_REPLYMSG = 802;
	private static final int QUERY_REPLYMSG = 803;
	
	//设备管理
	private static final int DEVICE_LIST = 1000;
	private static final int QUERY_MY_DEVICE_NUMBER_AND_NUBE_FRIEND_NAME = 1004;
	private static final int ALARM_LIST = 1100;
	private static final int NUMBER_CACHE_LIST = 1200;
	private static final int NUMBER_CACHE_ITEM = 1201;
	
	/**
	 * Group-chat codes: the list codes are the raw group and member tables, and the others take a
	 * gid, or a gid and a nube number, from the path.
	 */
	private static final int GROUP_LIST		   = 1301;
	private static final int GROUP_MEMBER_LIST		   = 1302;
	private static final int GROUP_MEMBER_ADD_UPDATE = 1303;
	private static final int GROUP_3_MEMBERS_NAME_BY_GID = 1304;
	private static final int QUERY_GROUP_MEMBERS = 1307;
	private static final int QUERY_GROUP_MEMBER_ITEM = 1308;
	private static final int QUERY_GROUP_MEMBER_CNT = 1309;
	private static final int QUERY_THREAD_GROUPS =1310;
	//公众号历史浏览列表
	private static final int PUBLIC_NO_HISTORY=1401;
	//公众号缓存列表
	private static final int PUBLIC_NO_CACHE=1402;

	//搜索历史记录列表
	private static final int SEARCH_HIS=1403;
	//会面记录列表
	private static final int MEET_HIS=1404;

	//收藏记录列表
	private static final int COLLECT_TABLE=1500;
	private static final int QUERY_ALL_COLLECTION_RECORD = 1501;


	/**
	 * Built once in the static block and only read afterwards; a URI that matches nothing yields
	 * NO_MATCH, which lands in each switch's default, so query returns null, insert returns null,
	 * and update and delete return -1.
	 */
	private static final UriMatcher	uriMatcher;

	static
	{
		// NO_MATCH is the code returned for the root and for any path not added below.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, "NET_PHONE_LINKMANS_LIST", NET_PHONE_LINKMANS_LIST);
		uriMatcher.addURI(AUTHORITY, "NET_PHONE_LINKMANS_ITEM", NET_PHONE_LINKMANS_ITEM);
		// 查询需要上传的联系人条数
		uriMatcher.addURI(AUTHORITY, "UPLOAD_GET_COUNT/*", UPLOAD_GET_COUNT);
		// 从t_nubefriend表查询需要同步的好友信息
		uriMatcher.addURI(AUTHORITY, "QUERY_NUBE_FRIENDS_LIST", QUERY_NUBE_FRIENDS_LIST);
		// 更新t_nubefriend表中联系人的上传结果
		uriMatcher.addURI(AUTHORITY, "UPDATE_SYNC_STATUS", UPDATE_SYNC_STATUS);
		// 获得最大同步时间戳
		uriMatcher.addURI(AUTHORITY, "GET_MAX_TIMESTAMP/*", GET_MAX_TIMESTAMP);
        uriMatcher.addURI(AUTHORITY, "QUERY_LINKMAN_ID", QUERY_LINKMAN_ID);
        uriMatcher.addURI(AUTHORITY, "t_nubefriend", LINKMAN_LIST);
        uriMatcher.addURI(AUTHORITY, "DELETE_LINKMAN", DELETE_LINKMAN);
        uriMatcher.addURI(AUTHORITY, "UPDATE_LINKMAN_ITEM", UPDATE_LINKMAN_ITEM);
        uriMatcher.addURI(AUTHORITY, "INSERT_LINKMAN_ITEM", INSERT_LINKMAN_ITEM);
        uriMatcher.addURI(AUTHORITY, "INSERT_GALNEFEN_LINKMAN", INSERT_GALNEFEN_LINKMAN);
		uriMatcher.addURI(AUTHORITY, "UPDATE_LINKMAN_TIME", UPDATE_LINKMAN_TIME);
		// From here most codes are single fixed words, so each URI maps to one canned statement
		// with no path parameters.
		uriMatcher.addURI(AUTHORITY, "QUERY_FIND_LINKMAN_COUNT", QUERY_FIND_LINKMAN_COUNT); 
		uriMatcher.addURI(AUTHORITY, "QUERY_VIDEO_LINKMAN", QUERY_VIDEO_LINKMAN); 
		uriMatcher.addURI(AUTHORITY, "QUERY_VIDEO_LINKMAN_BY_FULLPYM", QUERY_VIDEO_LINKMAN_BY_FULLPYM); 
		uriMatcher.addURI(AUTHORITY, "QUERY_VIDEO_LINKMAN_BY_FULLPYM_FOR_XIN", QUERY_VIDEO_LINKMAN_BY_FULLPYM_FOR_XIN); 
		// The single segment is bound twice in the family-name lookup, once inside the friend
		// subquery and once on the family row.
		uriMatcher.addURI(AUTHORITY, "QUERY_INFO_ROR_FAMILYE_BY_NUBENUMBER/*", QUERY_INFO_ROR_FAMILYE_BY_NUBENUMBER); 
		uriMatcher.addURI(AUTHORITY, "QUERY_SIMPLE_LINKMAN", QUERY_SIMPLE_LINKMAN); 
		uriMatcher.addURI(AUTHORITY, "QUERY_FIND_LINKMAN", QUERY_FIND_LINKMAN); 
		uriMatcher.addURI(AUTHORITY, "QUERY_APP_LINKMAN_NUMBER", QUERY_APP_LINKMAN_NUMBER);
		uriMatcher.addURI(AUTHORITY, "GET_APP_LINKMAN_DATA", GET_APP_LINKMAN_DATA);
		uriMatcher.addURI(AUTHORITY, "GET_APP_LINKMAN_DATA_NEW", GET_APP_LINKMAN_DATA_NEW);
		uriMatcher.addURI(AUTHORITY, "QUERY_GALNEFEN_LINKMAN", QUERY_GALNEFEN_LINKMAN);
		// The segment count tells the two codes apart: the bare path lists all matching friends,
		// while one extra segment selects by that nube number.
		uriMatcher.addURI(AUTHORITY, "QUERY_GALNEFEN_LINKMAN/*", QUERY_GALNEFEN_LINKMAN_BY_NUBENUMBER);
		uriMatcher.addURI(AUTHORITY, "GET_APP_LINKMAN_NUMBER_DATA_NEW", GET_APP_LINKMAN_NUMBER_DATA_NEW);
		uriMatcher.addURI(AUTHORITY, "GET_APP_LINKMAN_LOCAL_FIND_DATA_NEW", GET_APP_LINKMAN_LOCAL_FIND_DATA_NEW);
		// The extra segment is a nube number looked up among rows with isMutualTrust 5.
		uriMatcher.addURI(AUTHORITY, "GET_APP_LINKMAN_NEW/*", GET_APP_LINKMAN_NEW);
		uriMatcher.addURI(AUTHORITY, "UPDATE_AUTH_STATUS", UPDATE_AUTH_STATUS);
		// The segment is a contactId, bound as the query parameter.
		uriMatcher.addURI(AUTHORITY, "QUERY_LINKMAN_ITEM/*", QUERY_LINKMAN_ITEM);
		uriMatcher.addURI(AUTHORITY, "UPDATE_ONLINE_STATUS_TIME", UPDATE_ONLINE_STATUS_TIME);
		uriMatcher.addURI(AUTHORITY, "QUERY_MAX_SORT", QUERY_MAX_SORT);
		uriMatcher.addURI(AUTHORITY, "BATCH_UPDATE_ONLINE_ITEM", BATCH_UPDATE_ONLINE_ITEM);
		uriMatcher.addURI(AUTHORITY, "MATCH_NAME_BYNUMBER_ITEM", MATCH_NAME_BYNUMBER_ITEM);
		uriMatcher.addURI(AUTHORITY, "DEL_NUBE_CONTACT_BY_ID", DEL_NUBE_CONTACT_BY_ID);
		uriMatcher.addURI(AUTHORITY, "UPDATE_CONTACT_INFO", UPDATE_CONTACT_INFO);
		uriMatcher.addURI(AUTHORITY, "QUERY_ONLINE_COUNT_INFO", QUERY_ONLINE_COUNT_INFO);
		uriMatcher.addURI(AUTHORITY, "QUERY_NEW_FRIEND_INFO", QUERY_NEW_FRIEND_INFO);
		uriMatcher.addURI(AUTHORITY, "QUERY_NEW_FRIEND_COUNT_INFO", QUERY_NEW_FRIEND_COUNT_INFO);
		uriMatcher.addURI(AUTHORITY, "MATCH_CONTACT_BYNUMBER_ITEM", MATCH_CONTACT_BYNUMBER_ITEM);
		uriMatcher.addURI(AUTHORITY, "MATCH_CONTACT_BYNUBENUMBER_ITEM", MATCH_CONTACT_BYNUBENUMBER_ITEM);
		uriMatcher.addURI(AUTHORITY, "UPDATE_CONTACT_SORTKEY_INFO", UPDATE_CONTACT_SORTKEY_INFO);
		// Two segments, the old and the new sortKey position, both parsed as integers in update
		// before any SQL runs.
		uriMatcher.addURI(AUTHORITY, "UPDATE_MULT_CONTACT_SORTKEY_INFO/*/*", UPDATE_MULT_CONTACT_SORTKEY_INFO);
		uriMatcher.addURI(AUTHORITY, "QUERY_APP_LINKMAN_COUNT", QUERY_APP_LINKMAN_COUNT);
		// The segment is the nube number bound in the single-friend lookup.
		uriMatcher.addURI(AUTHORITY, "QUERY_LINKMAN_BY_NUBENUMBER/*", QUERY_LINKMAN_BY_NUBENUMBER);
		uriMatcher.addURI(AUTHORITY, "QUERY_SOURCE_ITEM", QUERY_SOURCE_ITEM);
		uriMatcher.addURI(AUTHORITY, "QUERY_NUBE_FRIEND_INFO", QUERY_NUBE_FRIEND_INFO);
		uriMatcher.addURI(AUTHORITY, "QUERY_VISIBLE_NUBE_FRIEND_INFO", QUERY_VISIBLE_NUBE_FRIEND_INFO);
		uriMatcher.addURI(AUTHORITY, "QUERY_NUBE_FRIEND_RECORD", QUERY_NUBE_FRIEND_RECORD);
		uriMatcher.addURI(AUTHORITY, "QUERY_NEW_FRIEND_RECORD", QUERY_NEW_FRIEND_RECORD);
		uriMatcher.addURI(AUTHORITY, "UPDATE_NUBE_FRIEND_INFO", UPDATE_NUBE_FRIEND_INFO);
	    uriMatcher.addURI(AUTHORITY, "QUERY_LINKMAN_KEY", QUERY_LINKMAN_KEY);
	    uriMatcher.addURI(AUTHORITY, "QUERY_EMPTY_LINKMAN_ITEM", QUERY_EMPTY_LINKMAN_ITEM);
	    uriMatcher.addURI(AUTHORITY, "UPDATE_LINKMAN_STATUS_ITEM", UPDATE_LINKMAN_STATUS_ITEM);
	    uriMatcher.addURI(AUTHORITY, "DELETE_LINKMAN_STATUS_ITEM", DELETE_LINKMAN_STATUS_ITEM);
		uriMatcher.addURI(AUTHORITY, "DELETE_VCARD_MSG", DELETE_VCARD_MSG);
		uriMatcher.addURI(AUTHORITY, "QUERY_VCARD_CURSOR", QUERY_VCARD_CURSOR);
		// 查询所有的消息
		uriMatcher.addURI(AUTHORITY, NoticesTable.TABLENAME, NET_PHONE_NOTICE_LIST);
		uriMatcher.addURI(AUTHORITY, NoticesTable.TABLENAME + "/*", NET_PHONE_NOTICE_ITEM);
		// 分页查询消息
		uriMatcher.addURI(AUTHORITY, "QUERY_PAGE_NOTICES/*/*/*", QUERY_PAGE_NOTICES);
		// 根据会话id查询该会话的所有消息
		uriMatcher.addURI(AUTHORITY, "QUERY_ALL_NOTICES/*", QUERY_ALL_NOTICES);
		// 根据会话id和时间查询消息
		uriMatcher.addURI(AUTHORITY, "QUERY_COND_NOTICES/*/*", QUERY_COND_NOTICES);
		// 查询所有VcardNotices
		uriMatcher.addURI(AUTHORITY, "COUNT_VCARD_NOTICES", COUNT_VCARD_NOTICES);
		// 查询所有新消息总数
		uriMatcher.addURI(AUTHORITY, "COUNT_NEW_NOTICES", COUNT_NEW_NOTICES);
		// 设置所有的新的消息为已读
		uriMatcher.addURI(AUTHORITY, "UPDATE_NEW_NOTICES_READ", UPDATE_NEW_NOTICES_READ);
		// 查询所有的新朋友、以及单个的
		uriMatcher.addURI(AUTHORITY, NewFriendTable.TABLENAME, NET_PHONE_NEWFRIEND_LIST);
		uriMatcher.addURI(AUTHORITY, NewFriendTable.TABLENAME + "/*", NET_PHONE_NEWFRIEND_ITEM);
		uriMatcher.addURI(AUTHORITY, "GET_UNREAD_NEW_FRIEND", GET_UNREAD_NEW_FRIEND);
		// Two segments after the newfriend table name select UPDATE_FRIEND_ITEM, and one segment
		// selects a single newfriend row by id.
		uriMatcher.addURI(AUTHORITY, NewFriendTable.TABLENAME + "/*/*", UPDATE_FRIEND_ITEM);
		uriMatcher.addURI(AUTHORITY, "QUERY_LINKMAN_BY_PHONENUMBER/*", QUERY_LINKMAN_BY_PHONENUMBER);
		uriMatcher.addURI(AUTHORITY, "t_activity", NET_PHONE_ACTIVITY_ITEM);
		uriMatcher.addURI(AUTHORITY, "t_nubefriend", NET_PHONE_NUBEFRIEND);
		// 删除新朋友记录
		uriMatcher.addURI(AUTHORITY, "DELETE_FRIEND_ITEM/*/*", DELETE_FRIEND_ITEM);
		// 通话记录查询列表
		uriMatcher.addURI(AUTHORITY, "t_callrecords", CALL_RECORD_LIST);
		// 某个联系人的通话记录
		uriMatcher.addURI(AUTHORITY, "t_callrecords/*", CALL_RECORD_ITEM);
		// The segment is used only for the duplicate check; the inserted row comes entirely from
		// the caller's ContentValues.
		uriMatcher.addURI(AUTHORITY, "ADD_FAMILY_NUMBER/*", ADD_FAMILY_NUMBER);
		uriMatcher.addURI(AUTHORITY, "UPDATE_FAMILY_NUMBER", UPDATE_FAMILY_NUMBER);
		uriMatcher.addURI(AUTHORITY, "UPDATE_FAMILY_2_NOTNEW", UPDATE_FAMILY_2_NOTNEW);
		uriMatcher.addURI(AUTHORITY, "UPDATE_FAMILY_ISNEW", UPDATE_FAMILY_ISNEW);
		uriMatcher.addURI(AUTHORITY, "DELETE_FAMILY_NUMBER", DELETE_FAMILY_NUMBER);
		// One path carries device inserts, updates and deletes; insert treats an existing nubeNum
		// as an update case.
		uriMatcher.addURI(AUTHORITY, "t_device", DEVICE_LIST);
		uriMatcher.addURI(AUTHORITY, AlarmTable.TABLENAME, ALARM_LIST);
		
		uriMatcher.addURI(AUTHORITY, "QUERY_MY_DEVICE_NUMBER_AND_NUBE_FRIEND_NAME", QUERY_MY_DEVICE_NUMBER_AND_NUBE_FRIEND_NAME);
		uriMatcher.addURI(AUTHORITY, "QUERY_FAMILY_NUMBER", QUERY_FAMILY_NUMBER);
		uriMatcher.addURI(AUTHORITY, "QUERY_FAMILY_INFO_BY_NUBENUMBER", QUERY_FAMILY_INFO_BY_NUBENUMBER);
		uriMatcher.addURI(AUTHORITY, "QUERY_NO_CONTACT_FAMILY_NUMBER", QUERY_NO_CONTACT_FAMILY_NUMBER);
		uriMatcher.addURI(AUTHORITY, "QUERY_FAMILY_NUMBER_AND_NUBE_FRIEND_NAME", QUERY_FAMILY_NUMBER_AND_NUBE_FRIEND_NAME);
		uriMatcher.addURI(AUTHORITY, "DELETE_NEWFRIEND_TABLE", DELETE_NEWFRIEND_TABLE);
		// Each of these three takes a nube number as segment 1 and binds it as a query argument.
		uriMatcher.addURI(AUTHORITY, "QUERY_CONTACT_RECORD/*", QUERY_CONTACT_RECORD);
		uriMatcher.addURI(AUTHORITY, "CHECK_CONTACT_RECORD/*", CHECK_CONTACT_RECORD);
		uriMatcher.addURI(AUTHORITY, "CHECK_CONTACT_ISONLINE/*", CHECK_CONTACT_ISONLINE);
		//quick reply msg
		uriMatcher.addURI(AUTHORITY, "ADD_REPLYMSG", ADD_REPLYMSG);
		uriMatcher.addURI(AUTHORITY, "DELETE_REPLYMSG", DELETE_REPLYMSG);
		uriMatcher.addURI(AUTHORITY, "QUERY_REPLYMSG", QUERY_REPLYMSG);
		
		//网络电话消息相关
		uriMatcher.addURI(AUTHORITY, ThreadsTable.TABLENAME, NETPHONE_THREADS_LIST);
		uriMatcher.addURI(AUTHORITY, ThreadsTable.TABLENAME + "/*", NETPHONE_THREADS_ITEM);
		uriMatcher.addURI(AUTHORITY, "NETPHONE_THREADS_GETALL", NETPHONE_THREADS_GETALL);
		
		//号码-姓名缓存相关
		uriMatcher.addURI(AUTHORITY, NumberCacheTable.TABLENAME, NUMBER_CACHE_LIST);
		uriMatcher.addURI(AUTHORITY, NumberCacheTable.TABLENAME + "/*", NUMBER_CACHE_ITEM);
	
		//群聊
		uriMatcher.addURI(AUTHORITY, "t_multi_chat_groups", GROUP_LIST);
		uriMatcher.addURI(AUTHORITY, "t_multi_chat_users", GROUP_MEMBER_LIST);
		uriMatcher.addURI(AUTHORITY, "GROUP_MEMBER_ADD_UPDATE", GROUP_MEMBER_ADD_UPDATE);
		// Segment is the group id; the query returns at most three current members.
		uriMatcher.addURI(AUTHORITY, "GROUP_3_MEMBERS_NAME_BY_GID/*", GROUP_3_MEMBERS_NAME_BY_GID);
		uriMatcher.addURI(AUTHORITY, "QUERY_GROUP_MEMBERS/*", QUERY_GROUP_MEMBERS);
		// Segments are the group id and then the member's nube number, in that order.
		uriMatcher.addURI(AUTHORITY, "QUERY_GROUP_MEMBER_ITEM/*/*", QUERY_GROUP_MEMBER_ITEM);
		uriMatcher.addURI(AUTHORITY, "QUERY_GROUP_MEMBER_CNT/*", QUERY_GROUP_MEMBER_CNT);
		// Segment is a nube number used to join each group to that user's membership row.
		uriMatcher.addURI(AUTHORITY, "QUERY_THREAD_GROUPS/*", QUERY_THREAD_GROUPS);

		//公众号历史浏览列表、公众号缓存列表
		uriMatcher.addURI(AUTHORITY, PublicNOHistoryTable.TABLENAME, PUBLIC_NO_HISTORY);
		uriMatcher.addURI(AUTHORITY, PublicNOCacheTable.TABLENAME, PUBLIC_NO_CACHE);

		//搜索记录
		uriMatcher.addURI(AUTHORITY, "t_search_history", SEARCH_HIS);

		//会面记录
		uriMatcher.addURI(AUTHORITY, "t_meet_history", MEET_HIS);

		//收藏记录
		uriMatcher.addURI(AUTHORITY, CollectionTable.TABLENAME, COLLECT_TABLE);
		uriMatcher.addURI(AUTHORITY, query_all_collection_record, QUERY_ALL_COLLECTION_RECORD);

	}

	/**
	 * Shared by every call; null until the first checkProvider, and closed and replaced when an
	 * account switch is flagged.
	 */
	private SQLiteDatabase	db;

	/**
	 * The database is not opened here; it is opened lazily on the first CRUD call through
	 * checkProvider, since which file to open depends on the stored login number.
	 */
	@Override
	public boolean onCreate()
	{
		LogUtil.d("NetPhoneProvider onCreate start");
		return true;
	}

	/**
	 * Only the two linkman codes have MIME types, the list code giving a dir type and the item
	 * code an item type; any other URI, including ones that query serves, throws
	 * IllegalArgumentException.
	 */
	@Override
	public String getType(Uri uri)
	{
		String mimeType = null;
		switch (uriMatcher.match(uri))
		{
			case NET_PHONE_LINKMANS_LIST:
				mimeType = "vnd.android.cursor.dir/t_nubefriend";
				break;
			case NET_PHONE_LINKMANS_ITEM:
				mimeType = "vnd.android.cursor.item/t_nubefriend";
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return mimeType;
	}

	/**
	 * Turns a path segment into one double-quoted SQL identifier by doubling embedded quotes, so
	 * a"b becomes "a""b"; a null name becomes the empty quoted identifier "".
	 */
	private static String quoteIdentifier(String name)
	{
		return "\"" + (name == null ? "" : name.replace("\"", "\"\"")) + "\"";
	}

	/**
	 * Synchronized so concurrent binder calls cannot both close and reopen the shared handle;
	 * returns false only when no handle could be set.
	 */
	public synchronized boolean checkProvider()
	{
		// A missing preference reads as "0", so an open handle is kept unless the flag is
		// explicitly "1".
		String loginNumberChangeFlag = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUMBER_CHANGE, "0");
		if ("1".equals(loginNumberChangeFlag) || db == null || !db.isOpen())
		{
			initDatabase(loginNumberChangeFlag);
		}
		return db != null;
	}

	/**
	 * Opens the database whose path CommonUtil derives from the stored login number; any exception
	 * is logged and swallowed, leaving db as it was or null.
	 */
	private void initDatabase(String loginNumberChangeFlag)
	{
		try
		{
			LogUtil.d("是否标示账号切换：" + loginNumberChangeFlag);
			// 1 = 切换了账号
			if ("1".equals(loginNumberChangeFlag))
			{
				LogUtil.d("开始执行切换账号的动作");
				// The old account's handle is closed before it is replaced, so reads cannot mix
				// two accounts' files.
				if (db != null)
				{
					LogUtil.d("关闭前一个账号的数据库");
					db.close();
					db = null;
				}
			}
			// Defaults to "" when no login number is stored, which still yields a path from
			// getDBPathName.
			String loginUserId = NetPhoneApplication.getPreference().getKeyValue(PrefType.BEFORE_LOGIN_NUMBER, "");
			LogUtil.d("当前登录帐号：" + loginUserId);
			db = new DBHelper(getContext(), CommonUtil.getDBPathName(loginUserId)).getdatabase();
			// The flag is reset only after a handle was obtained, so a failed open leaves "1" and
			// the next call tries again.
			if (db != null)
				NetPhoneApplication.getPreference().setKeyValue(PrefType.LOGIN_NUMBER_CHANGE, "0");
		}
		catch (Exception ex)
		{
			LogUtil.e("NetPhoneProvider instanceProvider Error", ex);
		}
	}

	/**
	 * Runs checkProvider, picks a branch by match code, and returns the cursor it built; branches
	 * that run fixed SQL ignore projection, selection, selectionArgs and sortOrder.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		checkProvider();
		Cursor cursor = null;
		switch (uriMatcher.match(uri))
		{
			// Returns only contactId and number, applying the caller's selection but not its
			// projection or sort order.
			case NET_PHONE_LINKMANS_LIST:
				cursor = db.query("t_nubefriend", new String[] { "contactId", "number" }, selection, selectionArgs, null, null,
						null);
				break;
			case NET_PHONE_LINKMANS_ITEM:
				cursor = db.query("t_nubefriend", null, selection, selectionArgs, null, null, null);
				break;
			case UPLOAD_GET_COUNT:
			{
				// The table name is taken from segment 1 and quoted, so
				// UPLOAD_GET_COUNT/t_nubefriend counts rows of "t_nubefriend" that are unsynced
				// and have isMutualTrust 0 or 1.
				String sql = "select count(contactId) scount,isMutualTrust isMutualTrust from " + quoteIdentifier(uri.getPathSegments().get(1))
						+ " where syncStat=0 and isMutualTrust in(0,1)";
				LogUtil.d("得到需要上传的数据条数" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_NUBE_FRIENDS_LIST:
			{
				// Same unsynced filter as UPLOAD_GET_COUNT, so when that count is run on
				// t_nubefriend it equals the number of rows returned here.
				String sql = "select contactId contactId,name name,nickname nickname,firstName firstName,lastName lastName, lastTime lastTime,isDeleted isDeleted,pym pym,number number,nubeNumber nubeNumber,isMutualTrust isMutualTrust,isOnline isOnline,contactUserId contactUserId,headUrl headUrl,userType userType,sex sex,reserveStr1 reserveStr1  from t_nubefriend tn where tn.syncStat=0 and tn.isMutualTrust in(0,1)";
				LogUtil.d("获取需要同步的佰酷好友数据" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case GET_MAX_TIMESTAMP:
			{
				// max() over no rows still yields one row whose lastTime is NULL, so callers see a
				// single row either way.
				String sql = "select max(lastTime) lastTime from t_nubefriend where isMutualTrust in(0,1)";
				LogUtil.d("获取最大时间戳" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_LINKMAN_ID:
				LogUtil.d("provider query friendsTable data id");
				cursor = db.query("t_nubefriend", projection, selection, selectionArgs, null, null, null);
				break;
			case NET_PHONE_NOTICE_LIST:
				// getCount makes the cursor run the query at once, only to log the row count.
				cursor = db.query(NoticesTable.TABLENAME, projection, selection, selectionArgs, null, null, sortOrder);
				int count = cursor.getCount();
				LogUtil.d("NET_PHONE_NOTICE_LIST:" + count + "   NET_PHONE_NOTICE_LIST");
				break;
			case NET_PHONE_NOTICE_ITEM:
				// appendWhereEscapeString writes the last segment as a quoted SQL literal, so
				// t_notices/abc gives the filter id='abc', and the builder ANDs it with the
				// caller's selection.
				SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
				sqb.appendWhere(NoticesTable.NOTICE_COLUMN_ID + "=");
				sqb.appendWhereEscapeString(uri.getLastPathSegment());
				sqb.setTables(NoticesTable.TABLENAME);
				
				cursor = sqb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case COUNT_NEW_NOTICES:
			{
				// sum() over no matching rows is NULL, so newNoticeCnt is NULL rather than 0 when
				// no notice of type 2, 3 or 4 exists.
				String sql = "select sum(isNews) as newNoticeCnt from t_notices where type in ('2','4','3')";
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_PAGE_NOTICES:
			{
				// Segments are the thread id, the send-time cutoff and the page size, in that
				// order.
				String threadsId = uri.getPathSegments().get(1);
				String recvTimeBegin = uri.getPathSegments().get(2);
				String pageCnt = uri.getPathSegments().get(3);
				// Each notice is left-joined to the sender's friend row and group-member row;
				// mheadUrl keeps the friend's avatar apart from the member's headUrl.
				String sql = " select * from " + "(select n.*, tm.nickName,tm.phoneNum,tm.nubeNumber,tm.showName,tm.headUrl,tm.gender,tf.sex,tf.headUrl as mheadUrl,"
						+ "tf.name from t_notices n left join t_nubefriend tf on n.sender=tf.nubeNumber and tf.isMutualTrust in(0,1) and tf.isDeleted=0"
						+ " left join t_multi_chat_users tm on tm.gid = n.threadsId and tm.nubeNumber = n.sender and tm.removed=0 "
						+ "where n.threadsId = ?";
				// A cutoff of "0" means no upper bound, giving the newest page; any other value
				// must parse as a long or NumberFormatException leaves query.
				if (!"0".equals(recvTimeBegin))
				{
					sql += (" and " + NoticesTable.NOTICE_COLUMN_SENDTIME + " < " + Long.parseLong(recvTimeBegin));
				}
				// The inner query takes the pageCnt newest notices, and the outer order turns them
				// ascending: QUERY_PAGE_NOTICES/t1/1700/20 returns up to 20 notices sent before
				// 1700, oldest first.
				sql += (" order by " + NoticesTable.NOTICE_COLUMN_SENDTIME + " desc " + " limit 0," + Long.parseLong(pageCnt));
				sql += (") order by " + NoticesTable.NOTICE_COLUMN_SENDTIME + " asc ");
				LogUtil.d("分页查询动态消息:" + sql);
				// The thread id is bound, while the cutoff and the page size were parsed as longs
				// before being placed in the text.
				cursor = db.rawQuery(sql, new String[] { threadsId });
				LogUtil.d("NET_PHONE_NOTICE_LIST:" + cursor.getCount() + "   QUERY_PAGE_NOTICES");
			}
				break;
			case QUERY_ALL_NOTICES:
			{
				// All notices of one thread, oldest first, with the same sender joins as the paged
				// query but no limit.
				String threadsId = uri.getPathSegments().get(1);
				String sql = " select n.*, tm.nickName,tm.phoneNum,tm.nubeNumber,tm.showName,tm.headUrl,tm.gender,tf.sex,tf.headUrl as mheadUrl,"
						+ "tf.name from t_notices n left join t_nubefriend tf on n.sender=tf.nubeNumber and tf.isMutualTrust in(0,1) "
						+ "and tf.isDeleted=0 left join t_multi_chat_users tm on tm.gid = n.threadsId and tm.nubeNumber = n.sender and tm.removed=0 "
						+ "where n.threadsId = ? order by " + NoticesTable.NOTICE_COLUMN_SENDTIME + " asc ";
				cursor = db.rawQuery(sql, new String[] { threadsId });
				break;
			}
			case QUERY_COND_NOTICES:
			{
				LogUtil.d("provider NET_PHONE_NOTICE_LIST");
				String threadsId = uri.getPathSegments().get(1);
				String recvTime = uri.getPathSegments().get(2);
				String sql = " select n.*, tm.nickName,tm.phoneNum,tm.nubeNumber,tm.showName,tm.headUrl,tm.gender,tf.sex,tf.headUrl as mheadUrl,"
						+ "tf.name from t_notices n left join t_nubefriend tf on n.sender=tf.nubeNumber and tf.isMutualTrust in(0,1) and tf.isDeleted=0"
						+ " left join t_multi_chat_users tm on tm.gid = n.threadsId and tm.nubeNumber = n.sender and tm.removed=0 "
						+ "where n.threadsId = ? and " + NoticesTable.NOTICE_COLUMN_SENDTIME + " >= " + Long.parseLong(recvTime)
						+ " order by " + NoticesTable.NOTICE_COLUMN_SENDTIME + " asc ";
				cursor = db.rawQuery(sql, new String[] { threadsId });
				LogUtil.d("NET_PHONE_NOTICE_LIST:" + cursor.getCount() + "   NET_PHONE_NOTICE_LIST");
				break;
			}
			case QUERY_FIND_LINKMAN_COUNT:
			{
				// The logged-in nube number, default "", is excluded so the count leaves out the
				// user's own row.
				String selfNumber = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
				String sql = "select count(contactId) findCount from t_nubefriend tn where tn.nubeNumber <> '" + selfNumber + "' and tn.isMutualTrust in(0,1) and tn.isDeleted=0";
				LogUtil.d("获取发现好友数量" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_VIDEO_LINKMAN:
			{
				String selfNumber = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
				// contactId is aliased to _id, the column name CursorAdapter needs; rows whose
				// nubeNumber is blank after trimming are dropped, and online friends sort before
				// the rest.
				String sql = "select contactId _id,name name,nickname nickname,number number,nubeNumber nubeNumber,pym pym,lower(fullPym) fullPym,isOnline isOnline,isMutualTrust isMutualTrust, sortKey sortKey, headUrl headUrl,extraInfo extraInfo from t_nubefriend tn  where tn.isMutualTrust in (0,1) and tn.isDeleted=0 and nubeNumber <> '"
						+ selfNumber + "' and nubeNumber is not null and ltrim(rtrim(nubeNumber)) <> '' order by isOnline desc,fullPym asc";
				LogUtil.d(" 查询视频联系人" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_APP_LINKMAN_NUMBER:
			{
				// No trust or deletion filter, so deleted rows and rows of every trust value are
				// returned.
				String sql = "select number number,isMutualTrust isMutualTrust,nubeNumber nubeNumber from t_nubefriend tn";
				LogUtil.d("查询发现好友" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case GET_APP_LINKMAN_DATA:
			{
				String selfNumber = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
				// Same visibility filters as the video list, but ordered by the user's manual
				// sortKey instead of pinyin.
				String sql = "select contactId _id,name name,number number,nickname nickname,headUrl headUrl,nubeNumber nubeNumber ,contactUserId contactUserId,sex sex from t_nubefriend tn  where tn.isDeleted=0 and tn.isMutualTrust in (0,1) and nubeNumber <> '"
						+ selfNumber + "' and nubeNumber is not null and ltrim(rtrim(nubeNumber)) <> '' order by sortKey asc";
				LogUtil.d("查询发现好友" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_LINKMAN_ITEM:
			{
				// Segment 1 is the contactId; a deleted row yields an empty cursor.
				String contactId = uri.getPathSegments().get(1);
				String sql = "select contactId contactId,name name,nickname nickname,firstName firstName,lastName lastName, lastTime lastTime,isDeleted isDeleted,pym pym,number number,nubeNumber nubeNumber,isMutualTrust isMutualTrust, headUrl headUrl  from t_nubefriend tn where tn.isDeleted=0 and tn.contactId=?";
				LogUtil.d("查询联系人信息" + sql);
				cursor = db.rawQuery(sql, new String[] { contactId });
				break;
			}
			case QUERY_MAX_SORT:
			{
				// Returns one row whose key is NULL when no undeleted row exists.
				String sql = "select max(sortKey) key from t_nubefriend tn where tn.isDeleted=0";
				LogUtil.d("查询最大sortkey" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case MATCH_NAME_BYNUMBER_ITEM:
				cursor = db.query("t_nubefriend", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case QUERY_ONLINE_COUNT_INFO:
			{
				// One row counting visible, undeleted friends currently marked online.
				String sql = "select count(contactId) count  from t_nubefriend tn where tn.isDeleted=0 and tn.isOnline=1 and tn.isMutualTrust in (0,1)";
				LogUtil.d("查询联系人信息" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_NEW_FRIEND_INFO:
				cursor = db.query(NewFriendTable.TABLENAME, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case QUERY_NEW_FRIEND_COUNT_INFO:
			{
				// Counts new-friend requests still flagged isNews=1.
				String sql = "select count(id) count  from t_newfriend tn where tn.isNews=1";
				LogUtil.d("查询新朋友数量" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case MATCH_CONTACT_BYNUMBER_ITEM:
			{
				cursor = db.query("t_nubefriend", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			}
			case MATCH_CONTACT_BYNUBENUMBER_ITEM:
			{
				cursor = db.query("t_nubefriend", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			}
			case QUERY_APP_LINKMAN_COUNT:
			{
				String sql = "select count(contactId) findCount from t_nubefriend tn where tn.isMutualTrust in(0,1) and tn.isDeleted=0";
				LogUtil.d("获取app数量" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_NUBE_FRIEND_INFO:
			{
				// group by nubeNumber collapses duplicate friend rows to one row per number,
				// SQLite taking the other columns from one row of each group.
				String sql = "select nubeNumber nubeNumber,contactId contactId,name name,nickname nickname from t_nubefriend where isDeleted=0 group by nubeNumber";
				LogUtil.d("同步时发现好友  查询好友联系人" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_LINKMAN_BY_NUBENUMBER:
			{
				String nubeNumber = uri.getPathSegments().get(1);
				// Visible, undeleted friend with this exact nube number; the extra columns beyond
				// QUERY_LINKMAN_ITEM include fullPym, contactUserId, sex and reserveStr1.
				String sql = "select contactId contactId,name name,nickname nickname,firstName firstName,lastName lastName, lastTime lastTime,isDeleted isDeleted,pym pym,number number,nubeNumber nubeNumber,isMutualTrust isMutualTrust, headUrl headUrl,fullPym fullPym,contactUserId contactUserId,sex sex,reserveStr1 reserveStr1  from t_nubefriend tn where tn.isMutualTrust in(0,1) and tn.isDeleted=0 and tn.nubeNumber=?";
				LogUtil.d("查询联系人信息" + sql);
				cursor = db.rawQuery(sql, new String[] { nubeNumber });
				break;
			}
			case QUERY_LINKMAN_KEY:
			{
				// No isDeleted filter, so deleted rows appear too, each with its isDeleted flag
				// and sourcesId, ordered by contactId.
				String sql = "select nubeNumber nubeNumber,contactId contactId,isDeleted isDeleted,sourcesId sourcesId from t_nubefriend where isMutualTrust in(0,1) and nubeNumber is not null and ltrim(rtrim(nubeNumber)) <> '' order by contactId asc";
				LogUtil.d("查询同步替重的key" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_LINKMAN_BY_PHONENUMBER:
			{
				String phoneNumber = uri.getPathSegments().get(1);
			    // Looks up by phone number, returning only rows that also carry a non-blank nube
			    // number.
			    String sql = "select contactUserId contactUserId , nubeNumber nubeNumber , nickname nickname , headurl headurl  from t_nubefriend tn where tn.isDeleted=0 and tn.isMutualTrust in(0,1) and tn.number=?"
						+ " and nubeNumber is not null and ltrim(rtrim(nubeNumber)) <> ''";
				LogUtil.d("查询联系人信息" + sql);
				cursor = db.rawQuery(sql, new String[] { phoneNumber });
				break;
			}
			case QUERY_VISIBLE_NUBE_FRIEND_INFO:
			{
				// Unlike QUERY_NUBE_FRIEND_INFO this also filters on trust and keeps duplicate
				// numbers as separate rows.
				String sql = "select nubeNumber nubeNumber,contactId contactId,name name,nickname nickname from t_nubefriend where isDeleted =0 and isMutualTrust in(0,1) ";
				LogUtil.d("同步时发现好友  查询可见的好友联系人" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_EMPTY_LINKMAN_ITEM:
			{
			    // Selects undeleted rows whose phone number is NULL or the empty string.
			    String sql = "select contactId contactId,number number,nubeNumber nubeNumber from t_nubefriend tn where (number is null or number='') and tn.isDeleted=0 ";
				LogUtil.d("查询手机号码为空的数据" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_VIDEO_LINKMAN_BY_FULLPYM:
			{
				String selfNumber = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
				// Same columns and filters as QUERY_VIDEO_LINKMAN but sorted only by fullPym, with
				// no online-first grouping.
				String sql = "select contactId _id,name name,nickname nickname,number number,nubeNumber nubeNumber,pym pym,lower(fullPym) fullPym,isOnline isOnline,isMutualTrust isMutualTrust, sortKey sortKey, headUrl headUrl,extraInfo extraInfo from t_nubefriend tn  where tn.isMutualTrust in (0,1) and tn.isDeleted=0 and nubeNumber <> '"
						+ selfNumber + "' and nubeNumber is not null and ltrim(rtrim(nubeNumber)) <> '' order by fullPym asc";
				LogUtil.d(" 查询视频联系人" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_SIMPLE_LINKMAN:
			{
				// 名称依次取name、nickname、number，都为空时取nubeNumber
				String sql = "select nubeNumber as nubeNumber, case length(name) when 0 then (case length(nickname) when 0 then (case length(number) when 0 then nubeNumber else number end) else nickname end) else name end as name from t_nubefriend "
						+ " where isMutualTrust in (0,1) "
						+ "and isDeleted=0 and nubeNumber is not null and ltrim(rtrim(nubeNumber)) <> '' ";
				LogUtil.d("查询视频联系人名称:" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_VIDEO_LINKMAN_BY_FULLPYM_FOR_XIN:
			{
				//在联系人的基础上，增加家庭号码和主要家人部分
				String sql = "select * from ( "
						+ "select * from ( "
						+ "select * from ( "
						+ "select ifnull(fr.contactId, tf.id) as _id, fr.name as name, ifnull(fr.nickname,tf.nickname) as nickname, ifnull(fr.number, tf.number) as number, tf.nubeNumber as nubeNumber, fr.pym as pym, "
						+ "ifnull(fr.fullPym, tf.fullPym) as fullPym, fr.isOnline as isOnline, fr.isMutualTrust as isMutualTrust,  fr.sortKey as sortKey, ifnull(fr.headUrl,tf.headUrl) as headUrl,  fr.extraInfo as extraInfo, ifnull(fr.userType, 2) as userType, '1' as groupType, tf.isNews as isNews, tf.sex as sex from t_family tf "
						+ "left join (select * from t_nubefriend where isMutualTrust in (0,1) and isDeleted=0 and nubeNumber is not null and ltrim(rtrim(nubeNumber)) <> '' ) fr on tf.nubeNumber = fr.nubeNumber "
						+ " order by fullPym asc) "
						+ "union all "
						+ "select * from ( select tn.contactId as _id, tn.name as name, tn.nickname as nickname, tn.number as number, tn.nubeNumber as nubeNumber, tn.pym as pym,  "
						+ "lower(tn.fullPym) as fullPym, tn.isOnline as isOnline, tn.isMutualTrust as isMutualTrust, tn.sortKey as sortKey, tn.headUrl as headUrl,  tn.extraInfo as extraInfo, "
						+ "tn.userType as userType, '1' as groupType, '1' as isNews, tn.sex as sex from t_nubefriend tn where tn.userType = 1 and tn.isMutualTrust in (0,1) and tn.isDeleted=0 "
						+ "and tn.nubeNumber not in (select nubeNumber from t_family)  and tn.nubeNumber is not null and ltrim(rtrim(tn.nubeNumber)) <> ''  order by fullPym asc)) "
						+ "union all "
						+ "select * from ( "
						+ "select tn.contactId as _id, tn.name as name, tn.nickname as nickname, tn.number as number, tn.nubeNumber as nubeNumber, tn.pym as pym,  "
						+ "lower(tn.fullPym) as fullPym, tn.isOnline as isOnline, tn.isMutualTrust as isMutualTrust, tn.sortKey as sortKey, tn.headUrl as headUrl,  tn.extraInfo as extraInf, "
						+ "tn.userType as userType, '2' as groupType, '1' as isNews, tn.sex as sex from t_nubefriend tn where tn.isMutualTrust in (0,1) and tn.isDeleted=0 and "
						+ "tn.nubeNumber is not null and ltrim(rtrim(tn.nubeNumber)) <> ''  order by fullPym asc) "
						+ "  ) order by groupType asc";
				LogUtil.d(" 查询视频联系人" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_INFO_ROR_FAMILYE_BY_NUBENUMBER:
			{
				String nubeNumber = uri.getPathSegments().get(1);
				// When no friend row joins, every fr column is NULL, the first expression is NULL,
				// and ifnull falls back to the family nickname or, if that is empty, the family
				// nube number.
				String sql = "select ifnull(case length(fr.name) when 0 then (case length(fr.nickname) when 0 then fr.nubeNumber else fr.nickname end) else fr.name end, case length(tf.nickname) when 0 then tf.nubeNumber else tf.nickname end) as name from t_family tf "
						+ "left join (select * from t_nubefriend where isMutualTrust in (0,1) and isDeleted=0 and nubeNumber = ?"
						+ ") fr on tf.nubeNumber = fr.nubeNumber  where tf.nubeNumber = ?";
				cursor = db.rawQuery(sql, new String[] { nubeNumber, nubeNumber });
				break;
			}
			case QUERY_NUBE_FRIEND_RECORD:
			{
				// Pairs each visible friend with its new-friend request rows of status 5,
				// returning the nube number and the request id.
				String sql = "select t.nubeNumber as nubeNumber,n.id as id from t_nubefriend t inner join "
						+ "(select nubeNumber as number,id as id from t_newfriend where status=5 )n on n.number=t.nubeNumber where t.isDeleted=0 and t.isMutualTrust in(0,1)";
				LogUtil.d("查询视频表与新朋友表具有相同nube号的记录" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_NEW_FRIEND_RECORD:
			{
				// Returns ids of new-friend rows with visible=1 and status 5.
				String sql = "select id id from " + NewFriendTable.TABLENAME + " where visible=1 and status=5";
				LogUtil.d(" 查讯新朋友不可见记录" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case GET_APP_LINKMAN_DATA_NEW:
			{
				String selfNumber = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
				// Unlike GET_APP_LINKMAN_DATA there is no blank-number test, but the <> comparison
				// is unknown for a NULL nubeNumber, so those rows still drop out.
				String sql = "select contactId _id,name name,number number,nickname nickname,headUrl headUrl,nubeNumber nubeNumber,contactUserId contactUserId,lower(fullPym) fullPym,sex sex from t_nubefriend tn  where tn.isDeleted=0 and tn.isMutualTrust in (0,1) and nubeNumber <> '"
						+ selfNumber + "' order by fullPym asc";
				LogUtil.d("查询发现好友" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case GET_APP_LINKMAN_LOCAL_FIND_DATA_NEW:
			{
				String selfNumber = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
				// Selects rows with isMutualTrust 5 of any deletion state, excluding the user's
				// own number, and adds sourcesId.
				String sql = "select contactId _id,name name,number number,nickname nickname,headUrl headUrl,nubeNumber nubeNumber,contactUserId contactUserId,lower(fullPym) fullPym,sex sex,sourcesId sourcesId from t_nubefriend tn  where tn.isMutualTrust in (5) and nubeNumber <> '"
						+ selfNumber + "' order by fullPym asc";
				LogUtil.d("查询发现好友" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case GET_APP_LINKMAN_NUMBER_DATA_NEW:
			{
				// Only the phone number column, for visible and undeleted friends.
				String sql = "select number number from t_nubefriend tn where tn.isDeleted=0 and tn.isMutualTrust in (0,1)";
				LogUtil.d("查询发现好友" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case GET_APP_LINKMAN_NEW:
			{
				String nubeNumber = uri.getPathSegments().get(1);
				// Row with isMutualTrust 5 for the nube number in segment 1.
				String sql = "select name name,number number,nickname nickname,headUrl headUrl,nubeNumber nubeNumber,contactUserId contactUserId,lower(fullPym) fullPym,sex sex from t_nubefriend tn  where tn.isMutualTrust in (5) and nubeNumber = ?";
				LogUtil.d("查询联系人状态为5的信息" + sql);
				cursor = db.rawQuery(sql, new String[] { nubeNumber });
				break;
			}
			case QUERY_GALNEFEN_LINKMAN:
			{
				String loginNube = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
				// Excludes the user's own number and any nube number starting with 5 or 7.
				String sql = "select contactId _id,name name,nickname nickname,nubeNumber nubeNumber,number number,headUrl headUrl,contactUserId contactUserId,lower(fullPym) fullPym,sex sex,userType userType from t_nubefriend tn " +
						" where tn.isDeleted=0 and tn.isMutualTrust in (0,1) and nubeNumber <> '" + loginNube + "' " +
					    "and nubeNumber not like '5%'and nubeNumber not like '7%' order by fullPym asc";
				LogUtil.d("查询butel联系人:" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_GALNEFEN_LINKMAN_BY_NUBENUMBER:
			{
				// The last segment is segment 1 here, since the path has exactly two segments.
				String nubeNumber = uri.getLastPathSegment();
				String sql = "select contactId _id,name name,nickname nickname,nubeNumber nubeNumber,number number,headUrl headUrl,contactUserId contactUserId,lower(fullPym) fullPym,sex sex,userType userType from t_nubefriend tn " +
						" where tn.isDeleted=0 and tn.isMutualTrust in (0,1) and nubeNumber = ? order by fullPym asc";
				LogUtil.d("查询butel联系人:" + sql);
				cursor = db.rawQuery(sql, new String[] { nubeNumber });
			}
			break;
			case NET_PHONE_NEWFRIEND_LIST:
				cursor = db.query(NewFriendTable.TABLENAME, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case NET_PHONE_NEWFRIEND_ITEM:
				// Same escaped-id filter as the notice item, keyed on the new-friend id column.
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.appendWhere(NewFriendTable.NEWFRIEND_COLUMN_ID + "=");
				qb.appendWhereEscapeString(uri.getLastPathSegment());
				qb.setTables(NewFriendTable.TABLENAME);
				cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case NET_PHONE_ACTIVITY_ITEM:
				// The projection is ignored; all columns of t_activity are returned.
				cursor = db.query("t_activity", null, selection, selectionArgs, null, null, sortOrder);
				break;
			case NET_PHONE_NUBEFRIEND:
				// All columns and no sort order, with only the caller's selection applied.
				cursor = db.query("t_nubefriend", null, selection, selectionArgs, null, null, null);
				break;
			case CALL_RECORD_LIST:
			{
				// Each call record joins the friend row with the same nube number; the displayed
				// name falls back from name to nickname to the friend's number, and the record's
				// own name is kept as savedname; newest first.
				String sql = "select t.contactId as contactId,t.nubeNumber as nubeNumber,t.number as number,case length(n.name) when 0 then (case length(n.nickName) when 0 then n.number else n.nickName end) else n.name end as name ,"
						+ "t.callDirection as callDirection ,t.callType as callType ,t.time as time ,t.headUrl as headUrl, t.lastTime as lastTime,"
						+ "t.dataType as dataType,t.isNew as isNew ,t.name as savedname from t_callrecords t left join "
						+ "(select nubeNumber as number,nickName as nickName, name as name from t_nubefriend "
						+ " where isDeleted = 0 and isMutualTrust in(0,1))n on n.number=t.nubeNumber order by time desc";
				cursor = db.rawQuery(sql, null);
				break;
			}
			case CALL_RECORD_ITEM:
				// The item segment is not used here; the caller's selection picks the rows, while
				// update and delete for this code filter on the segment.
				cursor = db.query("t_callrecords", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case GET_UNREAD_NEW_FRIEND:
			{
				// Distinct numbers of new-friend rows still marked new whose visible flag is not
				// 1.
				String sql = "select distinct " + NewFriendTable.NEWFRIEND_COLUMN_NUMBER + " from " + NewFriendTable.TABLENAME + " where "
						+ NewFriendTable.NEWFRIEND_COLUMN_ISNEW + " =1 and " + NewFriendTable.NEWFRIEND_COLUMN_VISIBLE + " !=1";
				cursor = db.rawQuery(sql, null);
				LogUtil.d("查询unread新朋友:sql=" + sql);
			}
				break;
			case QUERY_VCARD_CURSOR:
			{
				// Only type '4' notices are read, and CAST('4' AS INT) is below 10, so each one
				// joins the friend on its receiver rather than its sender.
				String sql = "select n.id as id, n.title as title, n.receivedTime as receivedTime, n.type as type,n.isNews as isNews, n.body as body,n.createTime as createTime, n.sender as sender,n.receiver as receiver,"
						+ "case length(f.name) when 0 then (case length(f.nickname) when 0 then f.nubeNumber else f.nickname end) else f.name end as name,n.status as status, f.headUrl as headUrl, "
						+ "n.receiverNames as receiverNames,n.msgId as msgId, n.extInfo as extInfo, n.failReplyId as failReplyId from t_notices n left join t_nubefriend f on "
						+ "case when CAST(n.type AS INT) < 10 then n.receiver = f.nubeNumber else n.sender = f.nubeNumber end and f.isDeleted = 0 and f.isMutualTrust in(0,1) "
						+ "where n.type in ('4') order by receivedTime desc";
				LogUtil.d(sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_NO_CONTACT_FAMILY_NUMBER:
			{
				// Friend rows with a NULL nubeNumber are kept out of the NOT IN list, since one NULL
				// there would make the test unknown for every row and the query return nothing.
				String sql = "select nubeNumber from t_family where nubeNumber not in (select nubeNumber from t_nubefriend where isMutualTrust in(0,1) and nubeNumber is not null)";
				LogUtil.d("查询不是联系人的亲情号码sql:" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_FAMILY_NUMBER_AND_NUBE_FRIEND_NAME:
			{
				// Family numbers with the friend's name and nickname, ordered by timePoint, newest
				// first.
				String sql = "select f.nubeNumber as nubeNumber, n.name as name, n.nickname as nickname from t_family f left join t_nubefriend n on f.nubeNumber=n.nubeNumber where n.isMutualTrust in(0,1) and n.isDeleted=0 order by f.timePoint desc ";
				LogUtil.d("查询亲情号码sql:" + sql);
				cursor = db.rawQuery(sql, null);
			}
			break;
			case QUERY_FAMILY_NUMBER:
			{
				LogUtil.d("provider query family number");
				// Plain read of t_family with the caller's arguments; the next code runs the same
				// call under a different path.
				cursor = db.query("t_family", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			}
			case QUERY_FAMILY_INFO_BY_NUBENUMBER:
			{
				cursor = db.query("t_family", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			}
			case QUERY_CONTACT_RECORD:
			{
				String nubeNumber = uri.getPathSegments().get(1);
				// Call records for one nube number, sorted by callDirection descending and then by
				// time, newest first.
				String sql = "select contactId contactId,nubeNumber nubeNumber,name name,callDirection callDirection,time time,callType callType from t_callrecords "
						+ " where nubeNumber=? order by callDirection desc ,time desc";
				LogUtil.d("查询联系人通话记录" + sql);
				cursor = db.rawQuery(sql, new String[] { nubeNumber });
			}
				break;
			case CHECK_CONTACT_RECORD:
			{
				String nubeNumber = uri.getPathSegments().get(1);
				// Returns only contactIds; callers can test for any records through the row count.
				String sql = "select contactId contactId from t_callrecords "
						+ " where nubeNumber is not null and nubeNumber=?";
				LogUtil.d("查询联系人是否有通话记录" + sql);
				cursor = db.rawQuery(sql, new String[] { nubeNumber });
			}
				break;
			case CHECK_CONTACT_ISONLINE:
			{
				String nubeNumber = uri.getPathSegments().get(1);
				// Returns the isOnline value of each visible row for the number; an empty cursor
				// means no such friend.
				String sql = "select isOnline isOnline from t_nubefriend "
						+ " where isMutualTrust in(0,1) and nubeNumber is not null and nubeNumber=?";
				LogUtil.d("查询联系人是否在线" + sql);
				cursor = db.rawQuery(sql, new String[] { nubeNumber });
				break;
				}
			case QUERY_SOURCE_ITEM:
			{
				// Undeleted rows with trust 5 and a non-blank number, returning their sourcesId.
				String sql = "select nubeNumber nubeNumber,isMutualTrust isMutualTrust,sourcesId sourcesId from t_nubefriend tn "
						+ " where tn.isMutualTrust=5 and tn.isDeleted=0 and nubeNumber is not null and ltrim(rtrim(nubeNumber)) <> '' ";
				LogUtil.d("查询不可见系统联系人id" + sql);
				cursor = db.rawQuery(sql, null);
				break;
			}
			case QUERY_REPLYMSG:
			{
				LogUtil.d("provider query reply msg");
				cursor = db.query("t_reply_msg", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			}
			case NETPHONE_THREADS_GETALL:
			{
				LogUtil.d("provider 查询会话消息");
				// One row per thread, pinned threads first and then by last activity; group
				// threads get the group name and avatar, and one-to-one threads the friend's name
				// through recipientIds.
				String sql = "select th.id as threadsId,f.name,n2.nickName,n2.phoneNum,n2.nubeNumber,th.lastTime as lastTime,th.recipientIds,th.type as threadType,"
						+ "n2.noticesId,n2.sender,n2.sendTime,n2.status,n2.noticeType,n2.body,n2.isNews,th.extendInfo,f.headUrl,th.top,tg.headUrl as gHeadUrl,tg.gName "
						+ "from t_threads th left join (select sum(n1.isNews) as isNews,max((case when n1.sendTime = 1 then n1.receivedTime else n1.sendTime end )) as sendTime,n1.id as noticesId,n1.sender,n1.type as noticeType,n1.status,n1.body,"
						+ "n1.threadsId,f.name,tu.nickName,tu.phoneNum,tu.nubeNumber,f.headUrl from t_notices n1 left join (select * from t_nubefriend where isMutualTrust in(0,1) and isDeleted=0) f on"
						+ " n1.receiver=f.nubeNumber or n1.sender=f.nubeNumber left join t_multi_chat_users tu on n1.threadsId=tu.gid and n1.sender=tu.nubeNumber group by n1.threadsId) n2 "
						+ "on th.id=n2.threadsId left join t_multi_chat_groups tg on th.id = tg.gid left join (select * from t_nubefriend where isMutualTrust in(0,1) and isDeleted=0) f"
						+ " on th.recipientIds = f.nubeNumber order by th.top desc,th.lastTime desc";
				cursor=db.rawQuery(sql, null);
				break;
			}
			case NETPHONE_THREADS_LIST:
			{
				LogUtil.d("provider query NETPHONE_THREADS_LIST");
				cursor=db.query(ThreadsTable.TABLENAME, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			}
			case NETPHONE_THREADS_ITEM:
			{
				LogUtil.d("provider query NETPHONE_THREADS_ITEM");
				// The qb variable declared in the new-friend case is reused, since switch cases
				// share one scope.
				qb = new SQLiteQueryBuilder();
				// The thread id from the last segment is escaped into a literal and ANDed with the
				// caller's selection.
				qb.appendWhere("id=");
				qb.appendWhereEscapeString(uri.getLastPathSegment());
				qb.setTables(ThreadsTable.TABLENAME);
				cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			}
			case DEVICE_LIST:
				LogUtil.d("provider query device list");
				cursor = db.query("t_device", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case ALARM_LIST:
				cursor = db.query(AlarmTable.TABLENAME, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case NUMBER_CACHE_LIST:
				cursor = db.query(NumberCacheTable.TABLENAME, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case NUMBER_CACHE_ITEM:
				qb = new SQLiteQueryBuilder();
				// Same escaped-id pattern for a single number-cache row.
				qb.appendWhere(NumberCacheTable.NUMBERCACHE_COLUMN_ID + "=");
				qb.appendWhereEscapeString(uri.getLastPathSegment());
				qb.setTables(NumberCacheTable.TABLENAME);
				cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			
			case GROUP_LIST:
				cursor = db.query("t_multi_chat_groups", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case GROUP_MEMBER_LIST:
				cursor = db.query("t_multi_chat_users", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case QUERY_MY_DEVICE_NUMBER_AND_NUBE_FRIEND_NAME:
			{
				// Reads every device row, most recently related first, with no caller filters.
				String sql = "select td.nubeNum as nubeNum, td.headUrl as headUrl, td.nickName as nickName,td.sex as sex,"
						+ "td.status as status from t_device td order by td.relatedTime desc ";
				LogUtil.d("查询我的设备号码sql:" + sql);
				cursor = db.rawQuery(sql, null);
			}
			break;
			case GROUP_3_MEMBERS_NAME_BY_GID:
			{
				LogUtil.d("provider 查询群聊名称");
				// Returns at most three current members of the group with their friend names and
				// the group name.
				String gid = uri.getLastPathSegment();
				String sql = " select tn.name, tm.nickName,tm.phoneNum,tg.gName,tm.nubeNumber from t_multi_chat_users tm "
						+ "left join t_nubefriend tn on tm.nubeNumber=tn.nubeNumber  and tn.isMutualTrust in(0,1) and tn.isDeleted=0 "
						+ " left join t_multi_chat_groups tg on tm.gid=tg.gid where tm.gid=? and tm.removed='0' limit 3 offset 0 ";
				cursor = db.rawQuery(sql, new String[] { gid });
				break;
			}
			case QUERY_GROUP_MEMBERS:
			{
				// Segment 1 is the group id; removed members are excluded, and the friend's own
				// name is joined in when the member is a visible friend.
				String sql = "select gm.id,gm.gid,gm.mid,gm.uid,gm.nubeNumber,gm.phoneNum,gm.nickName,gm.groupNick," +
						"gm.showName,gm.headUrl,gm.removed,nf.name,gm.gender " +
						" from t_multi_chat_users gm left join t_nubefriend nf on gm.nubeNumber=nf.nubeNumber " +
						" and nf.isMutualTrust in(0,1) and nf.isDeleted=0 " +
						" where gm.gid=? and " +
						" gm.removed=0 order by gm.id asc";
				LogUtil.d("provider 查询未被移出的群的全部成员:" + sql);
				cursor = db.rawQuery(sql, new String[] { uri.getPathSegments().get(1) });
				break;
			}
			case QUERY_GROUP_MEMBER_ITEM:
			{
				String sql = "select gm.id,gm.gid,gm.mid,gm.uid,gm.nubeNumber,gm.phoneNum,gm.nickName," +
						"gm.groupNick,gm.showName,gm.headUrl,gm.removed,nf.name,gm.gender " +
						" from t_multi_chat_users gm left join t_nubefriend nf on gm.nubeNumber=nf.nubeNumber " +
						" and nf.isMutualTrust in(0,1) and nf.isDeleted=0 " +
						" where gm.gid=? and " +
						" gm.nubeNumber=?";
				LogUtil.d("provider 查询群成员:" + sql);
				// Segments 1 and 2 are the gid and the member's nube number; removed members are
				// not filtered out here.
				cursor = db.rawQuery(sql, new String[] { uri.getPathSegments().get(1), uri.getPathSegments().get(2) });

				break;
			}
			case QUERY_GROUP_MEMBER_CNT:
			{
				// Returns one row holding the count of current members of the group.
				String sql = "select count(*) from t_multi_chat_users " +
						" where gid=? and " +
						" removed=0";
				LogUtil.d("provider 查询群成员个数:" + sql);
				cursor = db.rawQuery(sql, new String[] { uri.getPathSegments().get(1) });
				break;
			}
			case QUERY_THREAD_GROUPS:
			{
				String nubeNum = uri.getPathSegments().get(1);
				// Every group with its thread id and the membership row for the given number;
				// where 1=1 filters nothing, and tm.removed is NULL when that user has no member
				// row.
				String sql = "select tg.gid,tg.gName,tg.headUrl,th.id,tm.removed "
						+ " from t_multi_chat_groups tg left join t_threads th  on tg.gid = th.recipientIds"
						+ " left join t_multi_chat_users tm  on tg.gid = tm.gid and tm.nubeNumber = ? where 1=1";
				LogUtil.d("provider 查询全部有效群聊:" + sql);
				cursor = db.rawQuery(sql, new String[] { nubeNum });
				break;
			}
			// Tables from here on take the caller's arguments unchanged.
			case PUBLIC_NO_HISTORY:
				cursor=db.query(PublicNOHistoryTable.TABLENAME, projection, selection, selectionArgs,null, null, sortOrder);
				break;
			case PUBLIC_NO_CACHE:
				cursor =db.query(PublicNOCacheTable.TABLENAME, projection, selection, selectionArgs,null, null, sortOrder);
				break;
			case SEARCH_HIS:
				cursor =db.query("t_search_history", projection, selection, selectionArgs,null, null, sortOrder);
				break;
			case MEET_HIS:
				cursor =db.query("t_meet_history", projection, selection, selectionArgs,null, null, sortOrder);
				break;
			case COLLECT_TABLE:
				cursor =db.query(CollectionTable.TABLENAME, projection, selection, selectionArgs,null, null, sortOrder);
				break;
			case QUERY_ALL_COLLECTION_RECORD:
				// Collection records newest first, each with the operator's avatar, name, nickname
				// and number when the operator is a visible friend.
				String sql = "select c1.id,c1.operateTime,c1.status,c1.syncStatus,c1.operatorNube,c1.type,c1.body,c1.extInfo,tf.headUrl,tf.name," +
						"tf.nickname,tf.number from t_collect c1 left join t_nubefriend tf on c1.operatorNube=tf.nubeNumber and tf.isMutualTrust in(0,1) and tf.isDeleted=0  " +
						 "order by c1.operateTime desc";
				cursor =db.rawQuery(sql,null);
				break;
			default:
				break;
		}
		// The default case leaves the cursor null; a null result is returned without a
		// notification URI.
		if (cursor != null)
		{
			// Registers the cursor so a notifyChange on this URI tells its observers to re-query.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	/**
	 * Each branch inserts into one table and, when db.insert does not return -1, builds an id URI
	 * and notifies it; a failed insert, a skipped duplicate or an unmatched code returns null.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		Uri _uri = null;
		checkProvider();
		long rowID;
		switch (uriMatcher.match(uri))
		{
            case INSERT_LINKMAN_ITEM:
                LogUtil.d("provider insert friendsTable data item");
                rowID = db.insert("t_nubefriend", null, values);
                if (rowID > -1)
                {
                    _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
                    getContext().getContentResolver().notifyChange(_uri, null);
                }
                break;
            case INSERT_GALNEFEN_LINKMAN:
            {
                LogUtil.d("provider insert galnefen linkman 第三方插入nube好友");
                // Skips the insert when a visible, undeleted friend already holds this nube
                // number.
                String matchSql = "select * from t_nubefriend where nubeNumber = ? and isDeleted=0 and isMutualTrust in(0,1)";
                String matchNubeNumber = values.getAsString("nubeNumber");
                Cursor matchCursor = null;
                try
                {
                    matchCursor = db.rawQuery(matchSql, new String[] { matchNubeNumber });
                    if (matchCursor != null && matchCursor.getCount() > 0)
                    {
                        LogUtil.d("第三方插入好友，发现nube表中已有该好友nubeNumber=" + values.getAsString("nubeNumber"));
                        // This break leaves the switch, but the finally block still closes
                        // matchCursor first, so insert returns null with no notification.
                        break;
                    }
                }
                catch (Exception e)
                {
                    // A failed lookup is only logged, and the insert goes ahead as if no duplicate
                    // existed.
                    LogUtil.e("第三方插入nube好友时， 根据号码匹配联系人 Exception", e);
                }
                finally
                {
                    if (matchCursor != null)
                    {
                        matchCursor.close();
                    }
                }
                if (values != null)
                {
                    // These puts overwrite any caller-supplied values for the same keys, so a new
                    // row always gets a fresh UUID and these defaults.
                    values.put("contactId", CommonUtil.getUUID());
                    values.put("isDeleted", 0);
                    values.put("isOnline", 0);
                    values.put("isMutualTrust", 1);
                    // syncStat 0 puts the row in the unsynced set that UPLOAD_GET_COUNT and
                    // QUERY_NUBE_FRIENDS_LIST read.
                    values.put("syncStat", 0);
                    values.put("userType", 0);
                    // fullPym is derived from name, nickname and nube number, the fields the
                    // pinyin-sorted queries order by.
                    String pym = CommonUtil.getPymByParams(values.getAsString("name"), values.getAsString("nickname"), values.getAsString("nubeNumber"));
                    values.put("fullPym", pym);
                }
                rowID = db.insert("t_nubefriend", null, values);
                if (rowID > -1)
                {
                    _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    //如果有变化则通知服务立即同步
                    Intent syncIntent = new Intent(BizConstant.SYNC_START_ACTION);
                    // The broadcast is sent only after a successful insert, and after the change
                    // notification.
                    getContext().sendBroadcast(syncIntent);
                }
                break;
            }
			case NET_PHONE_NOTICE_LIST:
				LogUtil.d("provider insert notices data item");
				// The returned URI is the notices URI with the new row id appended, not the
				// request URI.
				rowID = db.insert(NoticesTable.TABLENAME, null, values);
				if (rowID > -1)
				{
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_NOTICE_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
			case NET_PHONE_NEWFRIEND_LIST:
				rowID = db.insert(NewFriendTable.TABLENAME, null, values);
				if (rowID > -1)
				{
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_NEWFRIEND_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
			case NET_PHONE_ACTIVITY_ITEM:
				rowID = db.insert("t_activity", null, values);
				if (rowID > -1)
				{
					_uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
			case CALL_RECORD_LIST:
				rowID = db.insert("t_callrecords", null, values);
				if (rowID > -1)
				{
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_CALLRECORDS_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
		case ADD_FAMILY_NUMBER:
		{
			LogUtil.d("provider insert family number data item");
			// The path number is checked against t_family; when it is already present the cursor
			// is closed and null returned with no insert.
			String nubeNumber = uri.getPathSegments().get(1);
			String sql = "select id id from t_family tf where tf.nubeNumber = ?";
			LogUtil.d("插入i回家号到family时，先查询此nube号是否已经是i回家号" +sql);
			Cursor cursor = db.rawQuery(sql, new String[] { nubeNumber });
			if (cursor != null && cursor.getCount()>0)
			{
				LogUtil.d("该nube号已经是i回家号，不再插入family表");
				cursor.close();
				break;
			}
			if (cursor != null)
				cursor.close();
			rowID = db.insert("t_family", null, values);
            if (rowID > -1)
            {
                _uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_FAMILY_NUMBER_URI, rowID);
                getContext().getContentResolver().notifyChange(_uri, null);
            }
		}
			break;
			case ADD_REPLYMSG:
			{
				LogUtil.d("provider insert reply msg data item");
				rowID =db.insert("t_reply_msg", null, values);
				if(rowID > -1){
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_REPLY_MSG_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
			}
			break;
			case NETPHONE_THREADS_LIST:	// 新建会话列表
			{
				LogUtil.d("provider insert threads data item");
				rowID = db.insert(ThreadsTable.TABLENAME, null, values);
				if (rowID > -1){
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_THREADS_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
			}
			break;
			case DEVICE_LIST:
			{
				LogUtil.d("provider insert device data item");
				// Keyed on the nubeNum value; a device already present is not inserted again.
				String nubeNumberForDevice = values.getAsString("nubeNum"); 
				String sqlDevice = "select status from t_device where nubeNum = ?";
				Cursor cursorDevice = db.rawQuery(sqlDevice, new String[] { String.valueOf(nubeNumberForDevice) });
				if (cursorDevice != null && cursorDevice.moveToFirst())
				{
					int status = cursorDevice.getInt(0);
					// Only a stored status of 1 with an incoming status of 0 changes an existing
					// row: status becomes 0 and the three flags are copied, while other values in
					// the ContentValues are ignored.
					if(status == 1 && 
							values.getAsInteger("status") == 0)
					{
						ContentValues val = new ContentValues();
						val.put("status", 0);
						val.put("autoDetect", values.getAsInteger("autoDetect"));
						val.put("receiveAlerts", values.getAsInteger("receiveAlerts"));
						val.put("houseKeeping", values.getAsInteger("houseKeeping"));
						int count = db.update("t_device", val, "nubeNum = ? ", new String[]{nubeNumberForDevice});
						if(count>0)	//拼接 通知 provider
						{
							// The appended number is the update count, not a row id: one updated
							// device gives NETPHONE_DEVICE_URI/1.
							_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_DEVICE_URI, count);
							getContext().getContentResolver().notifyChange(_uri, null);
						}
						
					}
				}
				else
				{
					// No row with this nubeNum exists, so the whole ContentValues becomes a new
					// device row.
					rowID = db.insert("t_device", null, values);
					if (rowID > -1)
					{
						_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_DEVICE_URI, rowID);
						getContext().getContentResolver().notifyChange(_uri, null);
					}
				}
				// Closes the lookup cursor on both the update and the insert path.
				cursorDevice.close();
			}
			break;
			case ALARM_LIST:
				LogUtil.d("provider insert alarm data item");
				// From here on each branch is a plain insert that notifies its own table URI with
				// the new row id.
				rowID = db.insert(AlarmTable.TABLENAME, null, values);
				if (rowID > -1)
				{
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_ALARM_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
			case NUMBER_CACHE_LIST:
				rowID = db.insert(NumberCacheTable.TABLENAME, null, values);
				if (rowID > -1)
				{
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_NUMBERCACHE_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
			case GROUP_LIST:
				rowID = db.insert("t_multi_chat_groups", null, values);
				if (rowID > -1)
				{
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_GROUP_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
			case GROUP_MEMBER_LIST:
				rowID = db.insert("t_multi_chat_users", null, values);
				if (rowID > -1)
				{
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_GROUP_MEMBER_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
			case PUBLIC_NO_HISTORY:
				rowID =db.insert(PublicNOHistoryTable.TABLENAME, null, values);
				if(rowID > -1){
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_PUBLIC_NO_HISTORY_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
			case PUBLIC_NO_CACHE:
				rowID =db.insert(PublicNOCacheTable.TABLENAME, null, values);
				if(rowID > -1){
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_PUBLIC_NO_CACHE_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
			case SEARCH_HIS:
				rowID=db.insert("t_search_history",null,values);
				if(rowID > -1){
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_SEARCH_HIS_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
			case MEET_HIS:
				rowID=db.insert("t_meet_history",null,values);
				if(rowID > -1){
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_MEET_HIS_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
			case COLLECT_TABLE:
				rowID=db.insert(CollectionTable.TABLENAME,null,values);
				if(rowID > -1){
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_COLLECT_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
			default:
				break;
		}
		return _uri;
	}

	/**
	 * Most branches pass values and the caller's where to db.update; after the switch, a positive
	 * count notifies uri, which some branches replace with a table URI carrying the count.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] selectionArgs)
	{
		checkProvider();
		// Branches that run raw SQL through execSQL, other than UPDATE_NEW_NOTICES_READ, never assign
		// count. They return -1 and send no change notification, even when rows changed.
		int count = -1;
		switch (uriMatcher.match(uri))
		{
			// Several codes below run the same t_nubefriend update and differ only in their log
			// text, so the caller's where decides which rows change.
			case UPDATE_SYNC_STATUS:
				LogUtil.d("provider update friendsTable sync status");
				count = db.update("t_nubefriend", values, where, selectionArgs);
				break;
			case UPDATE_LINKMAN_ITEM:
				LogUtil.d("provider update friendsTable data info");
				count = db.update("t_nubefriend", values, where, selectionArgs);
				break;
            case UPDATE_LINKMAN_TIME:
                LogUtil.d("provider update friendsTable time info");
                count = db.update("t_nubefriend", values, where, selectionArgs);
                break;
			case NET_PHONE_NOTICE_LIST:
				LogUtil.d("provider update notices data list");
				count = db.update(NoticesTable.TABLENAME, values, where, selectionArgs);
				break;
			case NET_PHONE_NOTICE_ITEM:
				LogUtil.d("provider update notices data item");
				// The caller's where is wrapped in parentheses so an OR inside it cannot escape
				// the id filter: id 7 with "a=1 or b=2" becomes id='7' AND (a=1 or b=2).
				count = db.update(NoticesTable.TABLENAME, values, NoticesTable.NOTICE_COLUMN_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment())
						+ (!TextUtils.isEmpty(where) ? (" AND (" + where + ')') : ""), selectionArgs);
				break;
			case UPDATE_NEW_NOTICES_READ:
			{
				LogUtil.d("UPDATE_NEW_NOTICES_READ");
				String sql = "update " + NoticesTable.TABLENAME + " set "
				    + NoticesTable.NOTICE_COLUMN_ISNEW + " = 0 where " 
				    + NoticesTable.NOTICE_COLUMN_ISNEW + " > 0 and " 
				    + NoticesTable.NOTICE_COLUMN_TYPE + " in ('2','4','3')";
				LogUtil.d("UPDATE_NEW_NOTICES_READ:" + sql);
				db.execSQL(sql);
				// changes() reports the rows changed by the last statement on this connection, so
				// it must run straight after execSQL to give a count for the notification.
				count = (int) DatabaseUtils.longForQuery(db, "select changes()", null);
			}
				break;
			case UPDATE_CONTACT_SORTKEY_INFO:
				LogUtil.d("provider update friendsTable sortkey info");
				count = db.update("t_nubefriend", values, where, selectionArgs);
				break;
			case UPDATE_MULT_CONTACT_SORTKEY_INFO:
			{
				LogUtil.d("provider update friendsTable mult contact sortkey info");
				String fromId = uri.getPathSegments().get(1);
				String toId = uri.getPathSegments().get(2);
				// Both ids must parse as integers, or NumberFormatException leaves update before
				// any SQL runs.
				int _fromId = Integer.valueOf(fromId);
				int _toId = Integer.valueOf(toId);
				String sql;
				// Shifts the rows between the two positions to make room: from 5 to 2 raises keys
				// 2 to 4 to 3 to 5, and from 2 to 5 lowers keys 3 to 5 to 2 to 4; the moved row
				// itself is not touched here.
				if (_fromId > _toId)
				{
					sql = "update t_nubefriend set sortkey = sortkey + 1 where sortkey >= " + toId + " And sortkey < " + fromId;
				}
				else
				{
					// Equal from and to values leave an empty range, such as above 5 and at most
					// 5, so nothing changes.
					sql = "update t_nubefriend set sortkey = sortkey - 1 where sortkey > " + fromId + " And sortkey <= " + toId;
				}
				db.execSQL(sql);
			}
				break;
			case UPDATE_AUTH_STATUS:
				LogUtil.d("provider update friendsTable authStatus info");
				count = db.update("t_nubefriend", values, where, selectionArgs);
				break;
			case UPDATE_ONLINE_STATUS_TIME:
				LogUtil.d("provider update online status");
				count = db.update("t_nubefriend", values, where, selectionArgs);
				break;
			case BATCH_UPDATE_ONLINE_ITEM:
			{
				LogUtil.d("provider batchupdate online status");
				// Marks every friend offline, ignoring the values and where passed in.
				String sql = "update t_nubefriend set isOnline=0";
				LogUtil.d("批量更新好友状态" + sql);
				db.execSQL(sql);
			}
				break;
			case DEL_NUBE_CONTACT_BY_ID:
				count = db.update("t_nubefriend", values, where, selectionArgs);
				break;
			case UPDATE_CONTACT_INFO:
				count = db.update("t_nubefriend", values, where, selectionArgs);
				break;
			case UPDATE_NUBE_FRIEND_INFO:
				LogUtil.d("provider update headinfo and nickName");
				count = db.update("t_nubefriend", values, where, selectionArgs);
				break;
			case UPDATE_LINKMAN_STATUS_ITEM:
					LogUtil.d("provider update friendsTable  auth status");
					count = db.update("t_nubefriend", values, where, selectionArgs);
					break;
			case NET_PHONE_NEWFRIEND_LIST:
				count = db.update(NewFriendTable.TABLENAME, values, where, selectionArgs);
				break;
			case NET_PHONE_NEWFRIEND_ITEM:
				// Same escaped id plus parenthesized where as the notice item, on the new-friend
				// table.
				count = db.update(NewFriendTable.TABLENAME, values, NewFriendTable.NEWFRIEND_COLUMN_ID + "="
						+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()) + (!TextUtils.isEmpty(where) ? (" AND (" + where + ')') : ""), selectionArgs);
				break;
			case NET_PHONE_ACTIVITY_ITEM:
				count = db.update("t_activity", values, where, selectionArgs);
				break;
			case UPDATE_FRIEND_ITEM:
			{
				// The path is newfriend-table/status/nubeNumber. Matching t_newfriend rows are
				// deleted first, then the caller's values are applied with the caller's where. The
				// delete sends its own notification even when the update touches nothing.
				String status = uri.getPathSegments().get(1);
				// Here segment 1 is the status and segment 2 the number, the reverse of the order
				// DELETE_FRIEND_ITEM reads in delete.
				String nubeNumber = uri.getPathSegments().get(2);
				int rc = db.delete(NewFriendTable.TABLENAME, NewFriendTable.NEWFRIEND_COLUMN_STATUS + " = ? and " + NewFriendTable.NEWFRIEND_COLUMN_NUBENUMBER
						+ " = ?", new String[] { status, nubeNumber });
				if (rc > 0)
				{
					getContext().getContentResolver().notifyChange(uri, null);
				}
				count = db.update(NewFriendTable.TABLENAME, values, where, selectionArgs);
			}

				break;
			case CALL_RECORD_LIST:
				count = db.update("t_callrecords", values, where, selectionArgs);
				break;
			case CALL_RECORD_ITEM:
				// The last segment is matched against nubeNumber, so every record for that number
				// is updated, not one record by id.
				count = db.update("t_callrecords", values, "nubeNumber=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment())
						+ (!TextUtils.isEmpty(where) ? (" AND (" + where + ')') : ""), selectionArgs);
				break;
			case UPDATE_FAMILY_NUMBER:
			{
				count = db.update("t_family", values, where, selectionArgs);
				if(count>0)
				{
					// Notification moves to the family URI with the count appended: three updated
					// rows give NETPHONE_FAMILY_NUMBER_URI/3.
					uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_FAMILY_NUMBER_URI, count);
				}
			}
				break;
		case UPDATE_FAMILY_2_NOTNEW:
		{
            // Sets isNews to 1 on every row where it is 0, ignoring values and where; count is
            // never assigned, so the call returns -1 and notifies nothing.
            ContentValues content=new ContentValues();
            content.put("isNews", 1);
            db.update("t_family", content, "isNews = ? ", new String[]{"0"});
            break;
		}
		case UPDATE_FAMILY_ISNEW:
		{
			// Same count-carrying family URI as UPDATE_FAMILY_NUMBER when rows change.
			count = db.update("t_family", values, where,selectionArgs);
			if (count > 0) {
				uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_FAMILY_NUMBER_URI, count);
			}
			break;
		}
		case NETPHONE_THREADS_LIST:
			LogUtil.d("provider update threads data list");
			count = db.update(ThreadsTable.TABLENAME, values, where, selectionArgs);
			break;
		case NETPHONE_THREADS_ITEM:
			LogUtil.d("provider update threads data item");
			// Escapes the thread id from the last segment and ANDs the caller's where in
			// parentheses.
			count = db.update(ThreadsTable.TABLENAME, values, "id="+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()) + (!TextUtils.isEmpty(where) ? (" AND (" + where + ')') : ""), selectionArgs);
			break;
			case NUMBER_CACHE_LIST:
				LogUtil.d("provider update numbercahce data list");
				count = db.update(NumberCacheTable.TABLENAME, values, where, selectionArgs);
				break;
			case DEVICE_LIST:
			{
				count = db.update("t_device", values, where, selectionArgs);
				if(count>0)
				{
					// Redirects the notification to the device URI with the updated count
					// appended.
					uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_DEVICE_URI, count);
				}
			}
				break;
			case ALARM_LIST:
			{
				count = db.update(AlarmTable.TABLENAME, values, where, selectionArgs);
				if(count>0)
				{
					// Same redirection to the alarm URI carrying the count.
					uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_ALARM_URI, count);
				}
			}
				break;
			case GROUP_LIST:
				count = db.update("t_multi_chat_groups", values, where, selectionArgs);
				break;
			case GROUP_MEMBER_LIST:
				count = db.update("t_multi_chat_users", values, where, selectionArgs);
				break;
			case GROUP_MEMBER_ADD_UPDATE:
			{
				
				// The notification always goes to the member table URI, whichever row is touched.
				uri = ProviderConstant.NETPHONE_GROUP_MEMBER_URI;
				LogUtil.d("插入或更新群聊成员");
				String gid = values.getAsString("gid");
				String nubeNum = values.getAsString("nubeNumber");
				// Upsert keyed on gid and nubeNumber taken from values: an existing member row is
				// updated by its id, otherwise a new row is inserted and the count reported as 1.
				Cursor cursor = db.rawQuery("select id from t_multi_chat_users where gid = ? and nubeNumber = ? ", new String[]{gid,nubeNum});
				
				if(cursor!=null && cursor.moveToFirst())
				{
					count = db.update("t_multi_chat_users", values, "id = ? ", new String[]{cursor.getString(0)});
				}
				else
				{
					db.insert("t_multi_chat_users", null, values);
					count = 1;
				}
				if(cursor!=null)
					cursor.close();
				
				
			}
				break;
			case PUBLIC_NO_HISTORY:
				count = db.update(PublicNOHistoryTable.TABLENAME, values, where, selectionArgs);
				break;
			case PUBLIC_NO_CACHE:
				count = db.update(PublicNOCacheTable.TABLENAME, values, where, selectionArgs);
				break;
			case SEARCH_HIS:
				count = db.update("t_search_history", values, where, selectionArgs);
				break;
			case MEET_HIS:
				count = db.update("t_meet_history", values, where, selectionArgs);
				break;
			case COLLECT_TABLE:
				count = db.update(CollectionTable.TABLENAME, values, where, selectionArgs);
				break;

			default:
				break;
		}
		// Uses uri as the branch left it, so redirected branches notify their table URI and not
		// the request URI.
		if (count > 0)
		{
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/**
	 * Deletes per branch and, after the switch, notifies uri when count is positive; several
	 * branches replace uri with a table URI carrying the count.
	 */
	@Override
	public int delete(Uri uri, String where, String[] args)
	{
		checkProvider();
		int count = -1;
		switch (uriMatcher.match(uri))
		{
			case DELETE_LINKMAN:
				LogUtil.d("provider delete friendsTable data");
				count = db.delete("t_nubefriend", where, args);
				break;
			case DELETE_LINKMAN_STATUS_ITEM:
				LogUtil.d("provider delete  data");
				count = db.delete("t_nubefriend", where, args);
				break;
			case NET_PHONE_NOTICE_LIST:
				LogUtil.d("provider delete notices data list");
				count = db.delete(NoticesTable.TABLENAME, where, args);
				break;
			case NET_PHONE_NOTICE_ITEM:
				LogUtil.d("provider delete notices data item");
				// Escapes the notice id from the last segment and ANDs the caller's where in
				// parentheses.
				count = db.delete(NoticesTable.TABLENAME, NoticesTable.NOTICE_COLUMN_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment())
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), args);
				break;
			case NET_PHONE_NEWFRIEND_LIST:
				count = db.delete(NewFriendTable.TABLENAME, where, args);
				break;
			case NET_PHONE_NEWFRIEND_ITEM:
				count = db.delete(NewFriendTable.TABLENAME, NewFriendTable.NEWFRIEND_COLUMN_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment())
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), args);
				break;
			case CALL_RECORD_LIST:
				count = db.delete("t_callrecords", where, args);
				break;
			case CALL_RECORD_ITEM:
				// Deletes every call record whose nubeNumber equals the last segment, further
				// limited by any caller where.
				count = db.delete("t_callrecords", "nubeNumber=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment())
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), args);
				break;
			case DELETE_VCARD_MSG:
			{
				// 删除名片的数据
				LogUtil.d("删除名片的数据:type =  4 or 40");
				// Notifies the notices URI with the count appended here, and the request URI is
				// notified again after the switch because count is positive.
				count = db.delete(NoticesTable.TABLENAME, where, args);
				if (count > 0)
				{
					Uri _uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_NOTICE_URI, count);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
			}
				break;
			case DELETE_NEWFRIEND_TABLE:
			{
				LogUtil.d("provider clear t_newfriend data");
				String sql = " delete from " + NewFriendTable.TABLENAME;
				// Empties the whole new-friend table, ignoring where and args.
				db.execSQL(sql);
			}
				break;
			case DELETE_FRIEND_ITEM:
			{
				// Segment 1 is the nube number and segment 2 the status.
				String nubeNumber = uri.getPathSegments().get(1);
				String status = uri.getPathSegments().get(2);
				String sql;
				String[] bindArgs;
				// A status of "-1" deletes all of that number's requests except those with status
				// 5; any other value deletes only rows with that exact status.
				if ("-1".equals(status))
				{
					sql = "delete from t_newfriend where status <> 5 and nubeNumber = ?";
					bindArgs = new String[] { nubeNumber };
				}
				else
				{
					sql = "delete from t_newfriend where status = ? and nubeNumber = ?";
					bindArgs = new String[] { status, nubeNumber };
				}
				db.execSQL(sql, bindArgs);
				// Read right after execSQL on the same connection, so the count covers this delete
				// and drives the notification.
				count = (int) DatabaseUtils.longForQuery(db, "select changes()", null);
				LogUtil.d("sql=" + sql);
			}
				break;
			case DELETE_FAMILY_NUMBER:
			{
				LogUtil.d("DELETE_FAMILY_NUMBER");
				count = db.delete("t_family", where, args);
				if (count > 0)
				{
					// Redirects the notification to the family URI with the deleted count
					// appended.
					uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_FAMILY_NUMBER_URI, count);
				}
			}
			break;
		case  DELETE_REPLYMSG:
		{
			count = db.delete("t_reply_msg", where, args);
			if(count > 0)
			{
				// Same redirection for quick-reply messages.
				uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_REPLY_MSG_URI, count);
			}
		}
			break;
			case NETPHONE_THREADS_LIST:
				LogUtil.d("provider delete threads data list");
				count = db.delete(ThreadsTable.TABLENAME, where, args);
				break;
			case NETPHONE_THREADS_ITEM:
				LogUtil.d("provider delete threads data item");
				// Escapes the thread id and ANDs the caller's where, as the thread update does.
				count = db.delete(ThreadsTable.TABLENAME, "id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment())
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), args);
				break;
			case DEVICE_LIST:
			{
				LogUtil.d("DELETE device");
				count = db.delete("t_device", where, args);
				if(count>0)
				{
					// Device deletes notify the device URI carrying the count.
					uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_DEVICE_URI, count);
				}
			}
				break;
			case ALARM_LIST:
				count = db.delete(AlarmTable.TABLENAME, where, args);
				if(count>0)
				{
					// Alarm deletes notify the alarm URI carrying the count.
					uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_ALARM_URI, count);
					
				}
				break;
			case NUMBER_CACHE_LIST:
				LogUtil.d("provider delete number cache data list");
				count = db.delete(NumberCacheTable.TABLENAME, where, args);
				break;
			case NUMBER_CACHE_ITEM:
				LogUtil.d("provider delete number cache data item");
				// Escaped cache id from the last segment, ANDed with the caller's where.
				count = db.delete(NumberCacheTable.TABLENAME,  NumberCacheTable.NUMBERCACHE_COLUMN_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment())
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), args);
				break;

			case GROUP_LIST:
				count = db.delete("t_multi_chat_groups", where, args);
				break;
			case GROUP_MEMBER_LIST:
				count = db.delete("t_multi_chat_users", where, args);
				break;
			case PUBLIC_NO_HISTORY:
				count = db.delete(PublicNOHistoryTable.TABLENAME, where, args);
				break;
			case PUBLIC_NO_CACHE:
				count = db.delete(PublicNOCacheTable.TABLENAME, where, args);
				break;
			case SEARCH_HIS:
				count = db.delete("t_search_history", where, args);
				break;
			case MEET_HIS:
				count = db.delete("t_meet_history", where, args);
				break;
			case COLLECT_TABLE:
				count = db.delete(CollectionTable.TABLENAME, where, args);
				break;
			default:
				break;
		}
		// As in update, there is no notification when nothing was deleted or when a branch ran raw
		// SQL without counting (DELETE_NEWFRIEND_TABLE).
		if (count > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * The base applyBatch calls this provider's insert, update and delete for each operation,
	 * which all use db, so the whole batch runs in one transaction.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException
	{
		checkProvider();
		ContentProviderResult[] results;
		db.beginTransaction();
		try
		{
			// If any operation throws, setTransactionSuccessful is skipped and endTransaction
			// rolls back every earlier operation in the batch.
			results = super.applyBatch(operations);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		return results;
	}
}
