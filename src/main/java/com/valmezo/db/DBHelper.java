/*
 * Opens or creates the SQLite file at the given path and builds its schema. onCreate and onUpgrade
 * both run createAllTable, whose CREATE TABLE IF NOT EXISTS statements add only the tables that
 * are missing. getdatabase caches one writable handle and reopens it only after it has been
 * closed. Because existing tables are left as they are, raising the version adds new tables but
 * never changes the columns of a table already on disk.
 */
package com.valmezo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmezo.netphone.column.AlarmTable;
import com.valmezo.netphone.column.CollectionTable;
import com.valmezo.netphone.column.NewFriendTable;
import com.valmezo.netphone.column.NoticesTable;
import com.valmezo.netphone.column.NumberCacheTable;
import com.valmezo.netphone.column.PublicNOCacheTable;
import com.valmezo.netphone.column.PublicNOHistoryTable;
import com.valmezo.netphone.column.ThreadsTable;
import com.valmezo.netphone.utils.LogUtil;

/**
 * SQLiteOpenHelper for one account's database file (the store of NetPhoneIpProvider).
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open. That path only
	 * creates missing tables, so a changed column list for an existing table does not reach
	 * databases created earlier.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * One handle is shared by every caller of this helper; if it is closed anywhere, the next
	 * getdatabase call opens a new one.
	 */
	private SQLiteDatabase myDataBase;

	public DBHelper(Context context, String dbPath) {
		super(context, dbPath, null, DATABASE_VERSION);
	}

	/**
	 * 打开数据库
	 */
	public SQLiteDatabase getdatabase() {
		// The isOpen check covers a handle closed elsewhere. In that case getWritableDatabase
		// opens a new one, which can also run onCreate or onUpgrade.
		if (myDataBase == null || !myDataBase.isOpen()) {
			myDataBase = this.getWritableDatabase();
		}
		return myDataBase;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.begin("");
		createAllTable(db);
		LogUtil.end("");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both version numbers are ignored. Every upgrade runs the same full list, and IF NOT
		// EXISTS leaves existing tables and their rows untouched.
		createAllTable(db);
	}

	/**
	 * 建立所有表
	 */
	private void createAllTable(SQLiteDatabase db) {
		// 好友
		db.execSQL("CREATE TABLE IF NOT EXISTS t_nubefriend ("
				+ "contactId VARCHAR(32) PRIMARY KEY,"
				+ "name VARCHAR,"
				+ "nickname VARCHAR,"
				+ "firstName VARCHAR,"
				+ "lastName VARCHAR,"
				+ "lastTime INTEGER,"
				+ "isDeleted INT(4) DEFAULT 0,"
				+ "pym VARCHAR,"
				+ "fullPym VARCHAR,"
				+ "number VARCHAR(32),"
				+ "nubeNumber VARCHAR(32),"
				+ "isMutualTrust INT(4),"
				+ "isOnline INT(4) DEFAULT 0,"
				+ "contactUserId VARCHAR(32),"
				+ "headUrl VARCHAR,"
				+ "userType INT(4) DEFAULT 0,"
				+ "sex VARCHAR(8),"
				+ "reserveStr1 VARCHAR,"
				+ "syncStat INT(4) DEFAULT 0,"
				+ "sortKey INT(11),"
				+ "extraInfo VARCHAR,"
				+ "sourcesId VARCHAR(32)"
				+ ")");
		// 消息
		db.execSQL("CREATE TABLE IF NOT EXISTS " + NoticesTable.TABLENAME + " ("
				+ "id VARCHAR(32) PRIMARY KEY,"
				+ "title TEXT,"
				+ "type VARCHAR(32),"
				+ "isNews INT(4) DEFAULT 0,"
				+ "body TEXT,"
				+ "createTime INTEGER,"
				+ "sender VARCHAR(32),"
				+ "receiver VARCHAR,"
				+ "status INT(11),"
				+ "receiverNames VARCHAR,"
				+ "msgId VARCHAR(32),"
				+ "extInfo TEXT,"
				+ "failReplyId VARCHAR(32),"
				+ "threadsId VARCHAR(32),"
				+ "sendTime INTEGER,"
				+ "receivedTime INTEGER"
				+ ")");
		// 会话
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ThreadsTable.TABLENAME + " ("
				+ "id VARCHAR(32) PRIMARY KEY,"
				+ "type INT(4),"
				+ "recipientIds VARCHAR,"
				+ "lastTime INTEGER,"
				+ "extendInfo TEXT,"
				+ "top INT(4) DEFAULT 0"
				+ ")");
		// 新朋友
		db.execSQL("CREATE TABLE IF NOT EXISTS " + NewFriendTable.TABLENAME + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "nubeNumber VARCHAR(32),"
				+ "number VARCHAR(32),"
				+ "nickname VARCHAR,"
				+ "headUrl VARCHAR,"
				+ "status INT(4),"
				+ "isNews INT(4) DEFAULT 1,"
				+ "visible INT(4) DEFAULT 0"
				+ ")");
		// 通话记录
		db.execSQL("CREATE TABLE IF NOT EXISTS t_callrecords ("
				+ "contactId VARCHAR(32),"
				+ "nubeNumber VARCHAR(32),"
				+ "number VARCHAR(32),"
				+ "name VARCHAR,"
				+ "callDirection INT(4),"
				+ "callType INT(4),"
				+ "time INTEGER,"
				+ "headUrl VARCHAR,"
				+ "lastTime INTEGER,"
				+ "dataType INT(4),"
				+ "isNew INT(4) DEFAULT 0"
				+ ")");
		// 亲情号码 (isNews: 1 = 已读)
		db.execSQL("CREATE TABLE IF NOT EXISTS t_family ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "nubeNumber VARCHAR(32),"
				+ "nickname VARCHAR,"
				+ "number VARCHAR(32),"
				+ "fullPym VARCHAR,"
				+ "headUrl VARCHAR,"
				+ "sex VARCHAR(8),"
				+ "isNews INT(4) DEFAULT 0,"
				+ "timePoint INTEGER"
				+ ")");
		// 设备
		db.execSQL("CREATE TABLE IF NOT EXISTS t_device ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "nubeNum VARCHAR(32),"
				+ "status INT(4),"
				+ "autoDetect INT(4),"
				+ "receiveAlerts INT(4),"
				+ "houseKeeping INT(4),"
				+ "headUrl VARCHAR,"
				+ "nickName VARCHAR,"
				+ "sex VARCHAR(8),"
				+ "relatedTime INTEGER"
				+ ")");
		// 群聊
		db.execSQL("CREATE TABLE IF NOT EXISTS t_multi_chat_groups ("
				+ "gid VARCHAR(32) PRIMARY KEY,"
				+ "gName VARCHAR,"
				+ "headUrl VARCHAR"
				+ ")");
		// gid matches t_multi_chat_groups.gid by value only; no foreign key is declared, so
		// deleting a group row leaves its member rows in place.
		db.execSQL("CREATE TABLE IF NOT EXISTS t_multi_chat_users ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "gid VARCHAR(32),"
				+ "mid VARCHAR(32),"
				+ "uid VARCHAR(32),"
				+ "nubeNumber VARCHAR(32),"
				+ "phoneNum VARCHAR(32),"
				+ "nickName VARCHAR,"
				+ "groupNick VARCHAR,"
				+ "showName VARCHAR,"
				+ "headUrl VARCHAR,"
				+ "removed INT(4) DEFAULT 0,"
				+ "gender VARCHAR(8)"
				+ ")");
		// 收藏
		db.execSQL("CREATE TABLE IF NOT EXISTS " + CollectionTable.TABLENAME + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "operateTime INTEGER,"
				+ "status INT(4),"
				+ "syncStatus INT(4),"
				+ "operatorNube VARCHAR(32),"
				+ "type VARCHAR(32),"
				+ "body TEXT,"
				+ "extInfo TEXT"
				+ ")");
		// This table uses an autoincrement integer id, unlike the notices and threads tables,
		// whose VARCHAR ids come from the inserting code, such as the UUIDs that
		// MessageReceiveAsyncTask writes.
		db.execSQL("CREATE TABLE IF NOT EXISTS t_activity ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "type VARCHAR(32),"
				+ "body TEXT,"
				+ "createTime INTEGER"
				+ ")");
		// 快捷回复
		db.execSQL("CREATE TABLE IF NOT EXISTS t_reply_msg ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "body TEXT,"
				+ "createTime INTEGER"
				+ ")");
		// keyword has no uniqueness constraint, so each insert of the same search text adds
		// another row.
		db.execSQL("CREATE TABLE IF NOT EXISTS t_search_history ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "keyword VARCHAR,"
				+ "searchTime INTEGER"
				+ ")");
		// SQLite does not enforce the lengths in VARCHAR(32) or INT(4); they only set type
		// affinity, so a longer nubeNumber is stored whole.
		db.execSQL("CREATE TABLE IF NOT EXISTS t_meet_history ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "nubeNumber VARCHAR(32),"
				+ "name VARCHAR,"
				+ "meetTime INTEGER"
				+ ")");
		// isNews defaults to 1 here and in the new-friend table but to 0 in the notices and
		// t_family tables, so a row inserted without that column starts with a different value
		// depending on the table.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + AlarmTable.TABLENAME + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "nubeNum VARCHAR(32),"
				+ "type VARCHAR(32),"
				+ "body TEXT,"
				+ "alarmTime INTEGER,"
				+ "isNews INT(4) DEFAULT 1"
				+ ")");
		// 号码-姓名缓存
		db.execSQL("CREATE TABLE IF NOT EXISTS " + NumberCacheTable.TABLENAME + " ("
				+ NumberCacheTable.NUMBERCACHE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "number VARCHAR(32),"
				+ "nubeNumber VARCHAR(32),"
				+ "name VARCHAR"
				+ ")");
		// This table and the cache table below are keyed by an autoincrement id, not by publicNo,
		// so nothing prevents two rows for the same publicNo.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + PublicNOHistoryTable.TABLENAME + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "publicNo VARCHAR(32),"
				+ "name VARCHAR,"
				+ "headUrl VARCHAR,"
				+ "lastTime INTEGER"
				+ ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + PublicNOCacheTable.TABLENAME + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "publicNo VARCHAR(32),"
				+ "body TEXT,"
				+ "lastTime INTEGER"
				+ ")");
	}
}
