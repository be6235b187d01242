/*
 * Reads and writes rows of the IM received-message table through the ContentResolver of the
 * Context given to the constructor, always at the same provider URI. createIMReceivedNotice builds
 * a bean with a generated 32-character id and a receivedTime stamp, then passes it to
 * insertNotice. getNoticesByIsReport turns rows with a given report flag into ImMessage objects,
 * and updateIsReportByMsgId changes that flag for a msgId. deleteNoticesMoreThanHours turns an
 * hour count into a yyyyMMddHHmmss cutoff for deleteNoticesByTime, which relies on receivedTime
 * being stored in that same digit format.
 */
package com.cyleTro.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.valmezo.netphone.utils.LogUtil;
import com.cyleTro.bean.IMReceivedBean;
import com.cyleTro.bean.IMReceivedTable;
import com.cyleTro.bean.ImMessage;
import com.cyleTro.db.IMNoticesDBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * im客户端接收表DAO 辅助类
 */
public class ImcReceivedDao {

	/**
	 * Every query, insert, update and delete goes through this Context's ContentResolver; it is
	 * set only by the constructor.
	 */
	private Context mcontext = null;
	public ImcReceivedDao(Context _context){
		this.mcontext = _context;
	}
	
	/**
	 * im客户端接收表 选取列
	 */
	private static String[] select_columns = new String[] {
			IMReceivedTable.RECEIVED_COLUMN_ID,
			IMReceivedTable.RECEIVED_COLUMN_MSGID,
			IMReceivedTable.RECEIVED_COLUMN_RECEIVEDTIME,
			IMReceivedTable.RECEIVED_COLUMN_APP,
			IMReceivedTable.RECEIVED_COLUMN_RECEIVER,
			IMReceivedTable.RECEIVED_COLUMN_SENDTIME,
			IMReceivedTable.RECEIVED_COLUMN_SENDER,
			IMReceivedTable.RECEIVED_COLUMN_TITLE,
			IMReceivedTable.RECEIVED_COLUMN_TYPE,
			IMReceivedTable.RECEIVED_COLUMN_BODY,
			IMReceivedTable.RECEIVED_COLUMN_STATUS,
			IMReceivedTable.RECEIVED_COLUMN_ISNEW,
			IMReceivedTable.RECEIVED_COLUMN_ISREAD,
			IMReceivedTable.RECEIVED_COLUMN_FAIL_REPLYID,
			IMReceivedTable.RECEIVED_COLUMN_THREADSID,
			IMReceivedTable.RECEIVED_COLUMN_EXTINFO};
	
	/**
	 * 将接收到的消息插入到数据库
	 * 
	 * @param _bean IMReceivedBean
	 * @return Uri
	 */
	public Uri insertNotice(IMReceivedBean _bean) {
		Uri _uri = null;
		if (_bean == null) {
			return null;
		}

		// If this yields null, no insert is attempted and the method returns null.
		ContentValues _values = IMReceivedTable.makeContentValue(_bean);
		
		if (_values != null) {
			try {
				// Provider exceptions are logged and swallowed, so a null return can mean a null
				// bean, no values or a failed insert.
				_uri = mcontext.getContentResolver().insert(
						IMNoticesDBHelper.IM_RECEIVED_URI, _values);
				
			} catch (Exception _e) {
				_e.printStackTrace();
				LogUtil.e("Exception", _e);
			}
		}
		
		return _uri;
	}
	
	public boolean isRepeatDate(String msgId){
		//查询该msgId的记录，但结果不参与判断，始终返回false
		if(!TextUtils.isEmpty(msgId)){
			Cursor _cursor = null;
			try {
				_cursor = mcontext.getContentResolver().query(
						IMNoticesDBHelper.IM_RECEIVED_URI,
						select_columns,
						IMReceivedTable.RECEIVED_COLUMN_MSGID+" = ?",
						new String[] { msgId }, null);

				if (_cursor != null) {
					_cursor.getCount();
				}
			} catch (Exception _e) {
				LogUtil.e("Exception", _e);
			}
			// Closing after the try/catch means the cursor is released even when the query or
			// getCount throws.
			if(_cursor != null){
				_cursor.close();
			}
		}
		
		return false;
	}
	
	/**
	 * 删除大于指定时间内的消息记录
	 * @param delHours 保留的消息记录的多少小时
	 * @return 影响行数
	 */
	@SuppressLint("SimpleDateFormat")
	public int deleteNoticesMoreThanHours(int delHours){
		LogUtil.begin("");
		long savedTime = 0L;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// One hour in milliseconds, 3,600,000.
		long gap = 60*60*1000;
		
		Date dt = new Date();
		// For delHours = 24 this subtracts 86,400,000 ms from now.
		savedTime = dt.getTime()-(gap*delHours);
		// Formats the instant as local-time yyyyMMddHHmmss digits and parses them as a long, so a
		// later second always gives a larger number. This matches the receivedTime format written
		// by createIMReceivedNotice.
		savedTime = Long.parseLong(sdf.format(savedTime));
		
		return deleteNoticesByTime(Long.toString(savedTime));
	}
	
	/**
	 * 根据上报状态获取notices
	 * 
	 * @return List<ImMessage>
	 */
	public List<ImMessage> getNoticesByIsReport(int _isReport) {
		LogUtil.begin("");
		// The caller always gets a list, empty when nothing matches or the query fails.
		List<ImMessage> msglist = new ArrayList<ImMessage>();
		Cursor cursor = null;
		
		try {
			cursor = mcontext
					.getContentResolver()
					.query(IMNoticesDBHelper.IM_RECEIVED_URI,
							select_columns,
							IMReceivedTable.RECEIVED_COLUMN_ISREPORT + " = ? ",
							new String[] { _isReport+"" }, null);

			if (null != cursor && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ImMessage imsg = new ImMessage();
					// The head and receivers are not read from the table, so they are filled with
					// fixed empty values; receivers becomes a one-element array holding an empty
					// string.
					imsg.setMsgHead("");
					String sender = cursor
							.getString(cursor
									.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_SENDER));
					imsg.setSender(sender);
					String msgId = cursor
							.getString(cursor
									.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_MSGID));
					imsg.setMsgId(msgId);
					String[] receivers = new String[] { "" };
					imsg.setReceivers(receivers);

					String title = cursor
							.getString(cursor
									.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_TITLE));
					imsg.setTitle(title);

					String app = cursor.getString(cursor
							.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_APP));
					imsg.setApp(app);
					String type = cursor.getString(cursor
							.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_TYPE));
					imsg.setType(type);
					String body = cursor.getString(cursor
							.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_BODY));
					imsg.setBody(body);
					// The stored send time becomes the message's create time.
					imsg.setCreateTime(cursor.getLong(cursor
							.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_SENDTIME)));
					String extendedInfo = cursor
							.getString(cursor
									.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_EXTINFO));
					imsg.setExtendedInfo(extendedInfo);
					String threadsId = cursor
							.getString(cursor
									.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_THREADSID));
					// The threads id column is copied into gid.
					imsg.setGid(threadsId);

					msglist.add(imsg);
				}
			}
		} catch (Exception _e) {
			// If a row fails to map, the rows already added are still returned.
			LogUtil.e("Exception", _e);
		}
		if (cursor != null)
			cursor.close();
		LogUtil.end("");
		return msglist;
	}
	
	/**
	 * 删除接收时间早于指定时间的消息记录
	 * @param _receivedTime 消息接受时间 
	 * @return 影响行数
	 */
	public int deleteNoticesByTime(String _receivedTime){
		LogUtil.begin("");
		int count = 0;
		try {
			// Deletes rows whose receivedTime is below the cutoff and returns the count, or 0 if
			// the provider throws.
			count = mcontext.getContentResolver()
					.delete(IMNoticesDBHelper.IM_RECEIVED_URI,
							IMReceivedTable.RECEIVED_COLUMN_RECEIVEDTIME+ " < ? ",
							new String[] { _receivedTime });

		} catch (Exception _e) {
			LogUtil.e("Exception", _e);
		}
		LogUtil.end("");

		return count;
	}
	
	/**
	 * 生成id 并封装接收消息insert数据库
	 * @param _msgId  消息id
	 * @return id
	 */
	public String createIMReceivedNotice(String _msgId,String _receiver,String _app,long _sendTime,String _sender,
			String _title,String _type,int _status,String _body,int _isNew,int _isRead,
			String _failReplyId,String _threadsId,int _isReport,String _extInfo){
		String _id = null;

		if (TextUtils.isEmpty(_msgId)) {
			LogUtil.d("createReceivedMsgNotice msgId ==null");
		} else {
			UUID _uuid = UUID.randomUUID();
			String _uuidStr = _uuid.toString();

			// Removes the four hyphens at positions 8, 13, 18 and 23 of the 36-character UUID
			// text, leaving 32 hex digits.
			_id = _uuidStr.substring(0, 8) + _uuidStr.substring(9, 13)+ _uuidStr.substring(14, 18) + _uuidStr.substring(19, 23)+ _uuidStr.substring(24);
			
			SimpleDateFormat _sdf =  new SimpleDateFormat("yyyyMMddHHmmss");
			
			// Current local time as yyyyMMddHHmmss digits, the same format the delete cutoff uses.
			long _receivedTime = Long.parseLong(_sdf.format(new Date()));
			
			IMReceivedBean _bean = new IMReceivedBean(_id, _msgId, _receivedTime, _app, _receiver, _sendTime,
					_sender, _title, _type, _status, _body, _isNew, _isRead, _failReplyId, _threadsId,
					_isReport, _extInfo);

			// The Uri from insertNotice is not checked, so the id is returned even if the insert
			// failed.
			insertNotice(_bean);
			
			LogUtil.d("createReceivedMsgNotice "+ "Id="+_id+"|msgId="+_msgId
					+"|receivedTime="+_receivedTime+"|receiver="+_receiver+"|app="+_app
					+"|sendTime="+_sendTime+"|sender="+_sender+"|title="+_title
					+"|type="+_type+"|status="+_status+"|body="+_body
					+"|isNew="+_isNew+"|isRead="+_isRead+"|failReplyId="+_failReplyId
					+"|threadsId="+_threadsId+"|isReport="+_isReport+"|extInfo="+_extInfo);
		}
		// Null only when msgId was empty and nothing was inserted.
		return _id;
	}
	
	/**
	 * 根据消息ID修改 数据库im消息接收需要上报状态 
	 * @param msgId 消息id
	 * @param isReport 上报状态
	 */
	public void updateIsReportByMsgId(String msgId, int isReport){
		LogUtil.begin("");
		ContentValues values = new ContentValues();
		values.put(IMReceivedTable.RECEIVED_COLUMN_ISREPORT, isReport);
		// Unlike the other methods, this call is not wrapped in try/catch, so provider exceptions
		// reach the caller; every row with this msgId is updated.
		mcontext.getContentResolver().update(IMNoticesDBHelper.IM_RECEIVED_URI, values, IMReceivedTable.RECEIVED_COLUMN_MSGID + " =? ",
				new String[] { msgId });
		LogUtil.end("");
	}
}
