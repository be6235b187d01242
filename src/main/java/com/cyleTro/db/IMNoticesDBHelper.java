/*
 * Creates and upgrades the SQLite database that holds the outgoing and received notice tables, and
 * publishes content URIs for both under one provider authority. onCreate builds both tables
 * together. When the stored version differs from the current one, onUpgrade drops both tables and
 * recreates them empty, so any rows they held are lost.
 */
package com.cyleTro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.valmezo.netphone.utils.LogUtil;
import com.cyleTro.bean.IMReceivedTable;
import com.cyleTro.bean.IMSendTable;

public class IMNoticesDBHelper extends SQLiteOpenHelper {
	public static final String AUTHORITY = "com.imclient.android.imnotices.provider";
	public static final Uri IM_URI = Uri.parse("content://" + AUTHORITY);
	/**
	 * Each table URI is the base content URI with the table name appended as one path segment.
	 */
	public static final Uri IM_SEND_URI = Uri.withAppendedPath(IM_URI, IMSendTable.TABLENAME);
	public static final Uri IM_RECEIVED_URI = Uri.withAppendedPath(IM_URI, IMReceivedTable.TABLENAME);
	private static final String DATABASE_NAME = "imclient.sqlite";
	private static final int DATABASE_VERSION = 2;
	private SQLiteDatabase myDataBase;

	public IMNoticesDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 打开数据库
	 */
	public SQLiteDatabase getdatabase() {
		// The cached handle is reused while it stays open; it is fetched again from
		// getWritableDatabase when it is null or has been closed.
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
		LogUtil.begin("");
		if (newVersion == oldVersion) {
		} else {
			// Drop must come before create, because the create statements use IF NOT EXISTS and
			// would otherwise keep the old table layout.
			dropAllTable(db);
			createAllTable(db);
			LogUtil.end("");
		}
	}

	/**
	 * 建立所有表
	 */
	private void createAllTable(SQLiteDatabase db) {
		// 创建待发表
		try {
			// Both statements share one try block, so if the first throws, the second is skipped
			// and the error is only logged; onCreate still returns normally.
			db.execSQL("CREATE TABLE IF NOT EXISTS s_notices ("
			+ "_id VARCHAR(32) PRIMARY KEY,"
			+ "hostId VARCHAR(32),"
			+ "status INT(11),"
			+ "token VARCHAR(32),"
			+ "isshortmsg VARCHAR(32),"
			+ "msghead VARCHAR(32),"
			+ "sender VARCHAR(32),"
			+ "msgId VARCHAR(32),"
			+ "receivers VARCHAR,"
			+ "title VARCHAR(32),"
			+ "app VARCHAR(32),"
			+ "type VARCHAR(32),"
			+ "body VARCHAR,"
			+ "tag VARCHAR(32),"
			+ "extInfo VARCHAR"
			+ ")"
			);
			// 接收表
			db.execSQL("CREATE TABLE IF NOT EXISTS r_notices ("
			+ "_id VARCHAR(32) PRIMARY KEY,"
			+ "msgId VARCHAR(32),"
			+ "receivedTime TIMESTAMP,"
			+ "app VARCHAR(32),"
			+ "receiver VARCHAR(32),"
			+ "sender VARCHAR(32),"
			+ "sendTime TIMESTAMP,"
			+ "title TEXT,"
			+ "type VARCHAR(32),"
			+ "status INT(11),"
			+ "body TEXT,"
			+ "isNews INT(4),"
			+ "isRead INT(4),"
			+ "failReplyId VARCHAR(32),"
			+ "threadsId VARCHAR(32),"
			+ "isReport INT(11),"
			+ "extInfo TEXT"
			+ ")"
			);
		} catch (Exception e) {
			LogUtil.e("Exception", e);
		}
	}

	/**
	 * 删除所有表
	 */
	private void dropAllTable(SQLiteDatabase db) {
		// Each drop uses IF EXISTS, so an upgrade does not fail when a table is already missing.
		try {
			//发件箱
			db.execSQL("DROP TABLE IF EXISTS " + IMSendTable.TABLENAME);
			//收件箱
			db.execSQL("DROP TABLE IF EXISTS " + IMReceivedTable.TABLENAME);
		} catch (Exception e) {
			LogUtil.e("Exception", e);
		}
	}

}
