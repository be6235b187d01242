/*
 * Maps received-notice records between IMReceivedBean objects and the r_notices SQLite table.
 * CREATE_TABLE defines the schema, and the column-name constants tie each bean property to a
 * column. makeContentValue turns a bean into a ContentValues for an insert or update, and
 * pureCursor rebuilds a bean from the current row of a query result. Both converters key on the
 * same constants, so a column renamed in CREATE_TABLE must also be renamed in its constant, or
 * every read of that column fails.
 */
package com.cyleTro.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.valmezo.netphone.utils.LogUtil;

public class IMReceivedTable {
        /**
        * Notes_Received
        */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS r_notices ("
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
                        + ")";
        
        public static String TABLENAME = "r_notices";
        public static String RECEIVED_COLUMN_ID = "_id";
        public static String RECEIVED_COLUMN_MSGID = "msgId";
        public static String RECEIVED_COLUMN_RECEIVEDTIME = "receivedTime";
        public static String RECEIVED_COLUMN_APP = "app";
        public static String RECEIVED_COLUMN_RECEIVER = "receiver";
        public static String RECEIVED_COLUMN_SENDTIME = "sendTime";
        public static String RECEIVED_COLUMN_SENDER = "sender";
        public static String RECEIVED_COLUMN_TITLE = "title";
        public static String RECEIVED_COLUMN_TYPE = "type";
        public static String RECEIVED_COLUMN_BODY = "body";
        public static String RECEIVED_COLUMN_STATUS = "status";
        /**
         * The constant is named ISNEW, but the column it names is isNews, matching CREATE_TABLE.
         */
        public static String RECEIVED_COLUMN_ISNEW = "isNews";
        public static String RECEIVED_COLUMN_ISREAD = "isRead";
        public static String RECEIVED_COLUMN_FAIL_REPLYID = "failReplyId";
        public static String RECEIVED_COLUMN_THREADSID = "threadsId";
        public static String RECEIVED_COLUMN_ISREPORT = "isReport";
        public static String RECEIVED_COLUMN_EXTINFO = "extInfo";
		/**
		 * Returns null for a null bean. Otherwise it puts one entry for each of the seventeen
		 * columns in CREATE_TABLE, keyed by the constants above, so an insert with the result
		 * fills every column.
		 */
		public static ContentValues makeContentValue(IMReceivedBean bean) {
			ContentValues cv = null;
			
			if(bean!=null){
				cv = new ContentValues();
				
				cv.put(RECEIVED_COLUMN_ID, bean.getId());
				cv.put(RECEIVED_COLUMN_MSGID, bean.getMsgId());
				cv.put(RECEIVED_COLUMN_RECEIVEDTIME, bean.getReceivedTime());
				cv.put(RECEIVED_COLUMN_APP, bean.getApp());
				cv.put(RECEIVED_COLUMN_RECEIVER, bean.getReceiver());
				cv.put(RECEIVED_COLUMN_SENDTIME, bean.getSendTime());
				cv.put(RECEIVED_COLUMN_SENDER, bean.getSender());
				cv.put(RECEIVED_COLUMN_TITLE, bean.getTitle());
				cv.put(RECEIVED_COLUMN_TYPE, bean.getType());
				cv.put(RECEIVED_COLUMN_BODY, bean.getBody());
				cv.put(RECEIVED_COLUMN_STATUS, bean.getStatus());
				cv.put(RECEIVED_COLUMN_ISNEW, bean.getIsNew());
				cv.put(RECEIVED_COLUMN_ISREAD, bean.getIsRead());
				cv.put(RECEIVED_COLUMN_FAIL_REPLYID, bean.getFailReplyId());
				cv.put(RECEIVED_COLUMN_THREADSID, bean.getThreadsId());
				cv.put(RECEIVED_COLUMN_ISREPORT, bean.getIsReport());
				cv.put(RECEIVED_COLUMN_EXTINFO, bean.getExtInfo());
			}
			
			return cv;
		}

		/**
		 * Reads only the row the cursor currently points at, so the caller must move it onto a row
		 * first. It returns null for a null or closed cursor. It also returns null when any read
		 * throws: a query whose projection lacks _id makes getColumnIndexOrThrow throw, and a
		 * cursor still before its first row throws on getString. In either case the exception is
		 * logged and the partly filled bean is dropped.
		 */
		public static IMReceivedBean pureCursor(Cursor cursor) {
			IMReceivedBean bean = null;
			if(cursor == null || cursor.isClosed()){
				
			}else{
				bean = new IMReceivedBean();
				try {
							bean.setId(cursor.getString(cursor.getColumnIndexOrThrow(RECEIVED_COLUMN_ID)));
							bean.setMsgId(cursor.getString(cursor.getColumnIndexOrThrow(RECEIVED_COLUMN_MSGID)));
							bean.setReceivedTime(cursor.getLong(cursor.getColumnIndexOrThrow(RECEIVED_COLUMN_RECEIVEDTIME)));
							bean.setApp(cursor.getString(cursor.getColumnIndexOrThrow(RECEIVED_COLUMN_APP)));
							bean.setReceiver(cursor.getString(cursor.getColumnIndexOrThrow(RECEIVED_COLUMN_RECEIVER)));
							bean.setSendTime(cursor.getLong(cursor.getColumnIndexOrThrow(RECEIVED_COLUMN_SENDTIME)));
							bean.setSender(cursor.getString(cursor.getColumnIndexOrThrow(RECEIVED_COLUMN_SENDER)));
							bean.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(RECEIVED_COLUMN_TITLE)));
							bean.setType(cursor.getString(cursor.getColumnIndexOrThrow(RECEIVED_COLUMN_TYPE)));
							bean.setBody(cursor.getString(cursor.getColumnIndexOrThrow(RECEIVED_COLUMN_BODY)));
							bean.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(RECEIVED_COLUMN_STATUS)));
							bean.setIsNew(cursor.getInt(cursor.getColumnIndexOrThrow(RECEIVED_COLUMN_ISNEW)));
							bean.setIsRead(cursor.getInt(cursor.getColumnIndexOrThrow(RECEIVED_COLUMN_ISREAD)));
							bean.setFailReplyId(cursor.getString(cursor.getColumnIndexOrThrow(RECEIVED_COLUMN_FAIL_REPLYID)));
							bean.setThreadsId(cursor.getString(cursor.getColumnIndexOrThrow(RECEIVED_COLUMN_THREADSID)));
							bean.setIsReport(cursor.getInt(cursor.getColumnIndexOrThrow(RECEIVED_COLUMN_ISREPORT)));
							bean.setExtInfo(cursor.getString(cursor.getColumnIndexOrThrow(RECEIVED_COLUMN_EXTINFO)));
						
				} catch (Exception e) {
					LogUtil.e("Exception",e);
					bean =null;
				}
			}
			return bean;
		}
}
