/*
 * Maps outgoing-notice records between IMSendBean objects and the s_notices SQLite table.
 * CREATE_TABLE sets the schema, and the STATUS_ constants name the send-progress codes kept in the
 * status column. makeContentValue converts a bean to ContentValues, and pureCursor converts a
 * cursor row back to a bean, both through the shared column-name constants.
 */
package com.cyleTro.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.valmezo.netphone.utils.LogUtil;

public class IMSendTable {
        /**
        * Notes_Send
        */
        public static final String CREATE_TABLE	     = "CREATE TABLE IF NOT EXISTS s_notices ("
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
        												+ ")";
        
        /**
         * According to their notes, the codes are: host-id request sent or failed (0, 1), IM
         * server request sent or failed (2, 3), cancelled (4) and ready to send (5). The bean
         * stores status as a plain int, so nothing here limits it to this range.
         */
        public static final int  STATUS_HOST_SUCCESS                 =   0;//HostId请求发送成功
        public static final int  STATUS_HOST_FAILED                  =   1;//HostId请求发送失败
        public static final int  STATUS_IMSERVER_SUCCESS             =   2;//IMServer请求发送成功
        public static final int  STATUS_IMSERVER_FAILED              =   3;//IMServer请求发送失败
        public static final int  STATUS_CANCEL                       =   4;//消息已取消
        public static final int  STATUS_READY                      	 =   5;//消息准备发送
        
        public static String TABLENAME = "s_notices";
        public static String SEND_COLUMN_ID = "_id";       
        public static String SEND_COLUMN_HOSTID = "hostId";
        public static String SEND_COLUMN_STATUS = "status";
        public static String SEND_COLUMN_TOKEN = "token";
        public static String SEND_COLUMN_ISSHORTMSG = "isshortmsg";
        public static String SEND_COLUMN_MSGHEAD = "msghead";
        public static String SEND_COLUMN_SENDER = "sender";
        public static String SEND_COLUMN_MSGID = "msgId";
        public static String SEND_COLUMN_RECEIVERS = "receivers";
        public static String SEND_COLUMN_TITLE = "title";
        public static String SEND_COLUMN_APP = "app";
        public static String SEND_COLUMN_TYPE = "type";
        public static String SEND_COLUMN_BODY = "body";
        public static String SEND_COLUMN_TAG = "tag";
        public static String SEND_COLUMN_EXINFO = "extInfo";
	
		/**
		 * Returns null for a null bean. Fourteen of the fifteen columns get an entry; isshortmsg
		 * has none. Inserting these values therefore leaves that column NULL, and an update with
		 * them leaves it unchanged.
		 */
		public static ContentValues makeContentValue(IMSendBean bean) {
			ContentValues cv = null;
			
			if(bean!=null){
				cv = new ContentValues();
				
				cv.put(SEND_COLUMN_ID, bean.getId());
				cv.put(SEND_COLUMN_HOSTID, bean.getHostId());
				cv.put(SEND_COLUMN_STATUS, bean.getStatus());
				cv.put(SEND_COLUMN_TOKEN, bean.getToken());
				cv.put(SEND_COLUMN_MSGHEAD, bean.getMsghead());
				cv.put(SEND_COLUMN_SENDER, bean.getSender());
				cv.put(SEND_COLUMN_MSGID, bean.getMsgId());
				cv.put(SEND_COLUMN_RECEIVERS, bean.getReceivers());
				cv.put(SEND_COLUMN_TITLE, bean.getTitle());
				cv.put(SEND_COLUMN_APP, bean.getApp());
				cv.put(SEND_COLUMN_TYPE, bean.getType());
				cv.put(SEND_COLUMN_BODY, bean.getBody());
				cv.put(SEND_COLUMN_TAG, bean.getTag());
				cv.put(SEND_COLUMN_EXINFO, bean.getExinfo());
			}
			
			return cv;
		}

		/**
		 * Reads the cursor's current row, so the caller must position the cursor first. A null or
		 * closed cursor gives null. Any read failure, such as a projection missing one of the
		 * fourteen columns read here, is logged and also gives null. isshortmsg is never read into
		 * the bean.
		 */
		public static IMSendBean pureCursor(Cursor cursor) {
			IMSendBean bean = null;
			if(cursor == null || cursor.isClosed()){
				
			}else{
				bean = new IMSendBean();
				try {
							bean.setId(cursor.getString(cursor.getColumnIndexOrThrow(SEND_COLUMN_ID)));
							bean.setHostId(cursor.getString(cursor.getColumnIndexOrThrow(SEND_COLUMN_HOSTID)));
							bean.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(SEND_COLUMN_STATUS)));
							bean.setToken(cursor.getString(cursor.getColumnIndexOrThrow(SEND_COLUMN_TOKEN)));
							bean.setMsghead(cursor.getString(cursor.getColumnIndexOrThrow(SEND_COLUMN_MSGHEAD)));
							bean.setSender(cursor.getString(cursor.getColumnIndexOrThrow(SEND_COLUMN_SENDER)));
							bean.setMsgId(cursor.getString(cursor.getColumnIndexOrThrow(SEND_COLUMN_MSGID)));
							bean.setReceivers(cursor.getString(cursor.getColumnIndexOrThrow(SEND_COLUMN_RECEIVERS)));
							bean.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(SEND_COLUMN_TITLE)));
							bean.setApp(cursor.getString(cursor.getColumnIndexOrThrow(SEND_COLUMN_APP)));
							bean.setBody(cursor.getString(cursor.getColumnIndexOrThrow(SEND_COLUMN_BODY)));
							bean.setType(cursor.getString(cursor.getColumnIndexOrThrow(SEND_COLUMN_TYPE)));
							bean.setTag(cursor.getString(cursor.getColumnIndexOrThrow(SEND_COLUMN_TAG)));
							bean.setExinfo(cursor.getString(cursor.getColumnIndexOrThrow(SEND_COLUMN_EXINFO)));
				} catch (Exception e) {
					LogUtil.e("Exception",e);
					bean =null;
				}
			}
			return bean;
		}
}
