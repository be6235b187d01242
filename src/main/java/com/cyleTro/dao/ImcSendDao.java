/*
 * Stores and reads outgoing instant-message send records through the Android ContentResolver at
 * IMNoticesDBHelper.IM_SEND_URI, converting between IMSendBean objects and rows with
 * IMSendTable.makeContentValue and IMSendTable.pureCursor. insertSendNotice is the main write
 * path: it unpacks an ImMessage into createIMSendNotice, which checks the status already stored
 * for that msgId with getStatusByMsgId. If no row is found or the stored row is cancelled, it
 * deletes rows with that msgId and inserts a fresh READY row; otherwise it only refreshes the host
 * id. Other methods look up single rows by id, host id or msgId, update status or host id, delete
 * rows, or list rows by status. Failures are caught and logged, so callers see a sentinel such as
 * null, -1 or 0 and never an exception.
 */
package com.cyleTro.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.valmezo.netphone.utils.LogUtil;
import com.cyleTro.bean.IMSendBean;
import com.cyleTro.bean.IMSendTable;
import com.cyleTro.bean.ImMessage;
import com.cyleTro.db.IMNoticesDBHelper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImcSendDao {
	
	/**
	 * Context whose ContentResolver performs every database call, so it must be set before any
	 * method below runs.
	 */
	private Context mcontext = null;
	
	// <id,hostid,Status,token,ishortmsg,msghead,sender,msgid,receivers,
	//  title,app,type,body,tag,exinfo>
    private static String[] select_columns = {
        IMSendTable.SEND_COLUMN_ID,
        IMSendTable.SEND_COLUMN_HOSTID,
        IMSendTable.SEND_COLUMN_STATUS,
        IMSendTable.SEND_COLUMN_TOKEN,
        IMSendTable.SEND_COLUMN_ISSHORTMSG,
        IMSendTable.SEND_COLUMN_MSGHEAD,
        IMSendTable.SEND_COLUMN_SENDER,
        IMSendTable.SEND_COLUMN_MSGID,
        IMSendTable.SEND_COLUMN_RECEIVERS,
        IMSendTable.SEND_COLUMN_TITLE,
        IMSendTable.SEND_COLUMN_APP,
        IMSendTable.SEND_COLUMN_TYPE,
        IMSendTable.SEND_COLUMN_BODY,
        IMSendTable.SEND_COLUMN_TAG,
        IMSendTable.SEND_COLUMN_EXINFO
    };
    
    
    /**
     * Keeps the given context for later resolver calls and does no database work itself.
     */
    public ImcSendDao(Context context){
    	mcontext = context;
    }
    
    /**
     * 插入IMSendBean数据
     * 
     * @param  pMSendNotice pMSendNotice实例
     * @return 插入后的Uri
     */
    public Uri insertNotice(IMSendBean pMSendNotice) {
        LogUtil.begin("");
        
        // 判断数据是否存在
        if (pMSendNotice == null) {
            return null;
        }
        
        // Stays null when makeContentValue returns null or the provider insert throws, so a null
        // result means nothing was stored.
        Uri uri = null;
        
        ContentValues values = IMSendTable.makeContentValue(pMSendNotice);
        if (values != null) {
        
            try {
                uri = mcontext.getContentResolver().insert(IMNoticesDBHelper.IM_SEND_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("Exception", e);
            }
        }
        LogUtil.end("");
        return uri;
    }
    
    /**
     * 通过Id查询对应的IMSendBean
     * @param  pNoticeId Id
     * @return IMSendBean实例
     */
    public IMSendBean getNoticeById(String pNoticeId) {
        LogUtil.begin("");
        
        // Empty or null ids are rejected before any query runs.
        if (TextUtils.isEmpty(pNoticeId)) {
            return null;
        }
        
        IMSendBean MSendNotice = null;
        
        Cursor cursor = null;
        try {
            cursor =
                    mcontext.getContentResolver().query(IMNoticesDBHelper.IM_SEND_URI,
                            select_columns, IMSendTable.SEND_COLUMN_ID + " = ?",
                            new String[] {
                                pNoticeId
                            }, null);
            // Only the first matching row is turned into a bean. The cursor is closed and nulled
            // before the early return, so the finally block does not close it a second time.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    MSendNotice = IMSendTable.pureCursor(cursor);
                }
                cursor.close();
                cursor = null;
                return MSendNotice;
            }
        } catch (Exception e) {
            LogUtil.e("Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        
        // Reached only when no row matched or the query threw; a found row returns inside the try.
        LogUtil.end("");
        
        return null;
    }
    
    /**
     * 修改我的发送状态
     * @param oldstatus 旧状体
     * @param newstatus 新状体
     */
    public int updateStatusByOldStatus(int oldstatus, int newstatus) {
        // Moves every row whose status equals oldstatus to newstatus in one update, for example
        // all rows at status 1 become status 3.
        ContentValues values = new ContentValues();
        values.put(IMSendTable.SEND_COLUMN_STATUS, newstatus);
        // -1 marks a thrown exception. A successful update returns the provider's row count, which
        // is 0 when nothing matched.
        int i = -1;
        try {
            i =
                    mcontext.getContentResolver().update(IMNoticesDBHelper.IM_SEND_URI, values,
                            IMSendTable.SEND_COLUMN_STATUS + "=?", new String[] {
                                String.valueOf(oldstatus)
                            });
        } catch (Exception e) {
            LogUtil.e("Exception", e);
        }
        
        return i;
    }
    
    /**
     * 修改我的发送状态
     * @param id id;
     * @param newstatus 新状体
     */
    public int updateStatusById(String id, int newstatus) {
        // Same status update as above, but limited to the row or rows whose id column equals id.
        ContentValues values = new ContentValues();
        values.put(IMSendTable.SEND_COLUMN_STATUS, newstatus);
        int i = -1;
        try {
            i =
                    mcontext.getContentResolver().update(IMNoticesDBHelper.IM_SEND_URI, values,
                            IMSendTable.SEND_COLUMN_ID + "=?", new String[] {
                                id
                            });
        } catch (Exception e) {
            LogUtil.e("Exception", e);
        }
        
        return i;
    }
    
    /**
     * 修改我的发送唯一标示
     * 
     * @param _msgId
     *            消息ID
     * @param _hostId
     *            服务器ID
     * @return 更新的条数，失败为-1
     */
    public int updateHostIdById(String _msgId, String _hostId) {
        int i = -1;
        // Both values must be non-empty, otherwise -1 is returned without touching the database.
        // Rows are matched on the msgId column, not on the id column.
        if (!TextUtils.isEmpty(_msgId) && !TextUtils.isEmpty(_hostId)) {
            ContentValues values = new ContentValues();
            values.put(IMSendTable.SEND_COLUMN_HOSTID, _hostId);
            try {
                i =
                        mcontext.getContentResolver().update(IMNoticesDBHelper.IM_SEND_URI, values,
                                IMSendTable.SEND_COLUMN_MSGID + "=?", new String[] {
                                    _msgId
                                });
            } catch (Exception e) {
                LogUtil.e("Exception", e);
            }
        }
        
        return i;
    }
    
    
    /**
     * 修改我的发送状态
     * 
     * @param newstatus
     *            新状体
     */
    public int updateStatusByMsgId(String msgid, int newstatus) {
        // Updates the status of all rows carrying this msgId, with -1 returned only when the
        // update throws.
        ContentValues values = new ContentValues();
        values.put(IMSendTable.SEND_COLUMN_STATUS, newstatus);
        int i = -1;
        try {
            i =
                    mcontext.getContentResolver().update(IMNoticesDBHelper.IM_SEND_URI, values,
                            IMSendTable.SEND_COLUMN_MSGID + "=?", new String[] {
                                msgid
                            });
        } catch (Exception e) {
            LogUtil.e("Exception", e);
        }
        return i;
    }
    
    /**
     * 删除IMSendBean
     * 
     * @param pNoticeId
     *            id
     * 
     * @return 删除记录的条数
     */
    public int deleteNoticeById(String pNoticeId) {
        // Unlike the update methods, 0 is returned both when no row matched and when the delete
        // threw, so the two cases look the same to the caller.
        int i = 0;
        try {
            i =
                    mcontext.getContentResolver().delete(IMNoticesDBHelper.IM_SEND_URI,
                            IMSendTable.SEND_COLUMN_ID + "=?", new String[] {
                                pNoticeId
                            });
        } catch (Exception e) {
            LogUtil.e("Exception", e);
        }
        return i;
    }
    
    /**
     * 删除IMSendBean
     */
    public int deleteNoticeByMsgId(String msgid) {
        // Removes every row with this msgId. createIMSendNotice calls it before inserting, so at
        // most the new row remains for that msgId.
        int i = 0;
        try {
            i =
                    mcontext.getContentResolver().delete(IMNoticesDBHelper.IM_SEND_URI,
                            IMSendTable.SEND_COLUMN_MSGID + "=?", new String[] {
                                msgid
                            });
        } catch (Exception e) {
            LogUtil.e("Exception", e);
        }
        return i;
    }
    
    /**
     * 清空表
     * 
     */
    public int clearSqlite() {
        int i = 0;
        try {
            // Deletes with the condition id != 0 and no selection arguments, so rows are selected
            // by that comparison alone.
            i =
                    mcontext.getContentResolver().delete(IMNoticesDBHelper.IM_SEND_URI,
                            IMSendTable.SEND_COLUMN_ID + "!=0", null);
        } catch (Exception ex) {
            LogUtil.d(ex.toString());
        }
        return i;
    }
    
    /**
     * 创建发送通知
     * 
     * @param pHostId
     * @param pToken
     * @param imMessage
     */
    public void insertSendNotice(String pHostId,String pToken,ImMessage imMessage) {
    	// New records always start in STATUS_READY; the caller supplies only the host id and
    	// token, and all other fields come from the message.
    	createIMSendNotice(pHostId, IMSendTable.STATUS_READY, pToken, imMessage.getMsgHead(),
                imMessage.getSender(), imMessage.getMsgId(),
                imMessage.getReceivers(), imMessage.getTitle(),
                imMessage.getApp(), imMessage.getType(), imMessage.getBody(),
                imMessage.getTag(), imMessage.getExtendedInfo());
    }
    
    public String getTagByMsgId(String pMsgId) {
    	// Empty string is the result when no row matches or the query fails, so callers cannot
    	// tell a missing row from a stored empty tag.
    	String Tag = "";
        try {
            Cursor cursor =
                    mcontext.getContentResolver().query(IMNoticesDBHelper.IM_SEND_URI,
                            new String[] {IMSendTable.SEND_COLUMN_TAG}, IMSendTable.SEND_COLUMN_MSGID + "=?",
                            new String[] {
                                pMsgId
                            }, null);
            // Only the tag of the first matching row is read.
            if (cursor != null && cursor.getCount() > 0) {
            	cursor.moveToFirst();
            	Tag = cursor.getString(cursor.getColumnIndex(IMSendTable.SEND_COLUMN_TAG));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e("Exception", e);
        }
        
        return Tag;
    }
    
    /**
     * 创建发送通知
     */
    private void createIMSendNotice(String hostId, int status, String token,
    		String msghead,String sender, String msgId, String[] receivers,
    		String title, String app, String type, String body,
    		String tag, String extinfo) {
        
    	LogUtil.begin("");
        // A record without a msgId is skipped, because msgId is the key that the later lookups,
        // updates and deletes use.
        if (TextUtils.isEmpty(msgId)) {
            LogUtil.d("createSendMsgNotice msgId ==null");
            return;
        }
        
        // Removes the four hyphens from a random UUID, giving 32 hex characters. For example,
        // 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000.
        String Id = UUID.randomUUID().toString();
        Id = Id.substring(0, 8) + Id.substring(9, 13) + Id.substring(14, 18)
                + Id.substring(19, 23) + Id.substring(24);
        
        // 接收者以";"分隔拼接
        StringBuffer s_receivers = new StringBuffer("");
        // Joins the receivers with ";", so {"a","b","c"} gives "a;b;c" and an empty array gives
        // "".
        if (receivers.length > 0) {
        	s_receivers.append(receivers[0]);
        	for (int i = 1; i< receivers.length; i++ ) {
        		s_receivers.append(";");
        		s_receivers.append(receivers[i]);
        	}
        }
        
        //查找指定USERsend状态中的notice
        int statuMark = getStatusByMsgId(msgId);
        // -1 means no row was found, the msgId was empty, or the lookup threw. In that case, or
        // when the stored row was cancelled, the message is written again from scratch.
        if ((statuMark == -1)||(statuMark == IMSendTable.STATUS_CANCEL) ) {
        	// Old rows for this msgId are cleared first so that the insert does not leave
        	// duplicates.
        	deleteNoticeByMsgId(msgId);
			IMSendBean pNoticeElement = new IMSendBean(Id, hostId, status,
					token, msghead, sender, msgId, s_receivers.toString(), title,
					app, type, body, tag, extinfo);
			insertNotice(pNoticeElement);
		} else {
			// An existing, non-cancelled record keeps its status, token and content; only the host
			// id changes, and the freshly generated Id goes unused.
			updateHostIdById(msgId, hostId);
		}
        
        // The log line includes the message body and the other fields, and it shows the generated
        // Id even when the update branch ran.
        LogUtil.d("createSendMsgNotice Id:" + Id + "|hostId:" + hostId + "|status:" + status
                + "|msghead" + msghead + "|sender:" + sender + "|msgId:" + msgId
                + "|receivers:" + s_receivers.toString() + "|title:" + title + "|app:" + app
                + "|type:" + type + "|body:" + body + "|tag:" + tag + "|extinfo:" + extinfo);
        LogUtil.end("");
    }
    
    public IMSendBean getByHostId(String hostid){
    	// Same lookup pattern as getNoticeById, but keyed on the host id column: null for empty
    	// input, no match or an exception, and otherwise the first matching row.
    	if (TextUtils.isEmpty(hostid)) {
            return null;
        }
        
        IMSendBean MSendNotice = null;
        
        Cursor cursor = null;
        try {
            cursor =
                    mcontext.getContentResolver().query(IMNoticesDBHelper.IM_SEND_URI,
                            select_columns, IMSendTable.SEND_COLUMN_HOSTID + " = ?",
                            new String[] {
                            	hostid
                            }, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    MSendNotice = IMSendTable.pureCursor(cursor);
                }
                cursor.close();
                cursor = null;
                return MSendNotice;
            }
        } catch (Exception e) {
            LogUtil.e("Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        
        return null;
    }
    
    /**
     * 通过消息ID，取得当前的statu
     * 
     * @param msgid
     * @return 状态，未找到为-1
     */
    public int getStatusByMsgId(String msgid) {
    	// The lookup reads the full row through pureCursor and keeps only its status. -1 stands
    	// for "not found" in createIMSendNotice's decision.
    	if (TextUtils.isEmpty(msgid)) {
            return -1;
        }
        int status = -1;
        Cursor cursor = null;
        try {
            cursor =
                    mcontext.getContentResolver().query(IMNoticesDBHelper.IM_SEND_URI,
                    		select_columns, IMSendTable.SEND_COLUMN_MSGID + " = ?",
                            new String[] {
                                msgid
                            }, null);
            if (cursor != null && cursor.getCount() > 0) {
            	IMSendBean MSendNotice = null;
                if (cursor.moveToFirst()) {
                	MSendNotice = IMSendTable.pureCursor(cursor);
                }
                cursor.close();
                cursor = null;
                // Assigned only when at least one row matched; otherwise status keeps its initial
                // -1.
                status = MSendNotice.getStatus();
            }
        } catch (Exception e) {
            LogUtil.e("Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return status;
    }
    
    
    /**
     * 通过状态查询对应的IMSendBean列表
     * 
     * @param status
     *            状态
     * @return IMSendBean列表
     */
    public List<IMSendBean> getBeansByStatus(int status) {
    	LogUtil.begin("");
        
        
        Cursor cursor = null;
        try {
        	cursor =
                    mcontext.getContentResolver().query(IMNoticesDBHelper.IM_SEND_URI,
                    		select_columns, IMSendTable.SEND_COLUMN_STATUS + " = ?",
                            new String[] {
                                String.valueOf(status)
                            }, null);
            // A non-null cursor always yields a list, empty when no row has this status. null is
            // returned only when the cursor is null or the query threw.
            if (cursor != null) {
                // CopyOnWriteArrayList lets callers iterate the list while other threads add or
                // remove entries, without a ConcurrentModificationException.
                List<IMSendBean> list = new CopyOnWriteArrayList<IMSendBean>();
                while (cursor.moveToNext()) {
                	// Rows for which pureCursor returns null are left out instead of being added
                	// as null entries.
                	IMSendBean pMSendNotice = IMSendTable.pureCursor(cursor);
                    if (pMSendNotice != null) {
                        list.add(pMSendNotice);
                    }
                }
                cursor.close();
                cursor = null;
                
                // The end log prints the whole list, including each bean's text form.
                LogUtil.end("list=" + list);
                return list;
            }
            
        } catch (Exception e) {
            LogUtil.e("Exception", e);
            
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        
        return null;
    }
    
    /**
     * Returns the first row for this msgId as a full bean. It returns null for an empty msgId,
     * when no row matches, or when the query fails.
     */
    public IMSendBean getNoticesByMsgId(String msgid) {
        LogUtil.begin("");
        if (TextUtils.isEmpty(msgid)) {
        	return null;
        }
        Cursor cursor = null;
        IMSendBean pMSendNotice = null;
        try {
        	cursor =
                    mcontext.getContentResolver().query(IMNoticesDBHelper.IM_SEND_URI,
                    		select_columns, IMSendTable.SEND_COLUMN_MSGID + " = ?",
                            new String[] {
                            	msgid
                            }, null);
            if (cursor != null && cursor.getCount() > 0) {
            	
                if (cursor.moveToFirst()) {
                	pMSendNotice = IMSendTable.pureCursor(cursor);
                }
                cursor.close();
                cursor = null;
                
                LogUtil.end("");
                return pMSendNotice;
            }
            
        } catch (Exception e) {
            LogUtil.e("Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
                
            }
        }
        return null;
    }
    
}
