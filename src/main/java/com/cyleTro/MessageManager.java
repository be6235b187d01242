/*
 * Runs the client side of an instant-messaging channel. It sends messages either over the SIP
 * stack or by HTTP to a message server, records each send in a local table, and hands send
 * results, new messages and offline batches to one ImListener. The single instance built by
 * initialize registers itself for SIP callbacks; those callbacks and the send tasks post Messages
 * to mHandler, which updates the tables for receipts, new messages, timeouts and results and calls
 * the listener. Sends run as PostMessageTask jobs on a bounded thread pool and are tracked in
 * messageMap by msgId until a result, a timeout or a cancel removes them. Incoming messages are
 * de-duplicated by msgId, and those that arrive during an offline fetch are parked with a report
 * flag and delivered when the fetch finishes. initialize must run first, because the context,
 * listener, token and DAOs it sets are static and every other path reads them.
 */
package com.cyleTro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valmezo.baseservice.CallService;
import com.valmezo.callback.ImSpecialCallback;
import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.ui.activity.ShowNameUtil;
import com.valmezo.netphone.utils.DateUtil;
import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.netphone.utils.NetWorkUtil;
import com.valmezo.sip.constant.CallManageConstant;
import com.cyleTro.IBusiness.ImListener;
import com.cyleTro.bean.IMSendBean;
import com.cyleTro.bean.IMSendTable;
import com.cyleTro.bean.ImMessage;
import com.cyleTro.dao.ImcReceivedDao;
import com.cyleTro.dao.ImcSendDao;
import com.cyleTro.task.ImCheckAsyncTask;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：im组件服务类
 */
public class MessageManager implements ImSpecialCallback {

    //创建单例
    private static MessageManager instance;

    /**
     * Set by initialize and replaced on each call; checkMessage and onSipNewMessageArrive do no
     * work while it is null, and every network check reads it.
     */
    private static Context myContext;

    /**
     * Receives send results, new-message batches and offline batches; only initialize sets it, and
     * it rejects a null listener.
     */
    private static ImListener imListener;

    /**
     * myToken用户本次会话的唯一标志,token失效后，需用新token
     */
    private static String myToken;

    /**
     * 用于sip返回结果的标识,msgId:
     */
    private static ConcurrentHashMap<String, PostMessageTask> messageMap = new ConcurrentHashMap<String, PostMessageTask>();

    /**
     * 数据库类
     */
    private static ImcSendDao imSendDao;
    /**
     * Received-message table used to drop repeats by msgId and to park messages with a report flag
     * of 1 while an offline fetch runs; imSendDao holds one row per send with its status and, for
     * SIP sends, the hostId.
     */
    private static ImcReceivedDao imReceivedDao;

    /**
     * 发送返回参数
     */
    public static final int SEND_SUCCESS_HOST = 0;
    /**
     * Every code passed to onSendMessageBack comes from this set. The two non-negative codes mean
     * full success, -4 means a send only partly delivered, and the rest are failures; tips maps
     * each code to readable text.
     */
    public static final int SEND_SUCCESS_HTTP = 1;
    public static final int SEND_TOKEN_NULL_INVALID = -1;
    public static final int SEND_MESSAGE_NULL = -2;
    public static final int SEND_MESSAGE_FORMAT_INVALID = -3;
    public static final int SEND_MESSAGE_SOME_FAIL = -4;
    public static final int SEND_FAILURE_HOST = -5;
    public static final int SEND_FAILURE_HTTP = -6;
    public static final int SEND_FAILURE_CANCEL=-7;
    public static final int SEND_FAILURE_HOST_TIMEOUT = -8;
    /**
     * Reported both before a send starts and when a failed SIP receipt arrives while the device is
     * offline.
     */
    public static final int SEND_NETWORK_INVALID = -99;

    /**
     * imClient版本号
     */
    public static final String IMCLIENTVER = "1.0.0.5";

    //界面需要配置的不兼容版本
    private String[] versionNotCompatibleList;

    {
        // This list is empty, and checkMessage hands it to every ImCheckAsyncTask it starts.
        versionNotCompatibleList = new String[]{};
    }

    /**
     * 返回结果的消息标识
     */
    private final static int NEW_MESSAGE_ARRIVE = 200;
    /**
     * Values of msg.what for mHandler: 200 comes from onSipNewMessageArrive, 201 from
     * onSipSendMesssageReceipt, 202 from PostMessageTask.publishMessage, and 203 from
     * publishMessageOutTime, delayed by 60 s.
     */
    private final static int SIP_SEND_MESSSAGE_RECEIPT = 201;
    private final static int POST_SEND_RESULT = 202;
    private final static int POST_SEND_RESULT_OUTTIME = 203;

    /**
     * Bundle key under which onSipNewMessageArrive stores the raw SIP text for the handler.
     */
    private static final String NEW_MESSAGE_INFO = "NEW_MESSAGE_INFO";

    /**
     * 判断取离线版本是否兼容
     */
    private static final int WAINT_VERSION = 600;

    /**
     * 线程池常量
     */
    private static final int CORE_POOL_SIZE = 5;
    /**
     * Threads idle for KEEP_ALIVE_TIME seconds end; the constructor applies this to core threads
     * too.
     */
    private static final int MAX_POOL_SIZE = 30;
    private static final long KEEP_ALIVE_TIME = 10;
    private static final TimeUnit UNIT = TimeUnit.SECONDS;
    /**
     * NORM_PRIORITY is 5, so pool threads run at priority 8.
     */
    private static final int THREAD_PRIORITY = Thread.NORM_PRIORITY + 3;

    /**
     * Readable text for each send result code, keyed by the constants above; double-brace
     * initialisation makes this an anonymous HashMap subclass.
     */
    public static final Map<Integer, String> tips = new HashMap<Integer, String>() {
        {
            put(SEND_SUCCESS_HOST, "HOST 发送成功");
            put(SEND_SUCCESS_HTTP, "HTTP 发送成功");
            put(SEND_TOKEN_NULL_INVALID, "发送接口传入token为空");
            put(SEND_MESSAGE_NULL, "发送接口传入message为空");
            put(SEND_MESSAGE_FORMAT_INVALID, "message必填项为空");
            put(SEND_MESSAGE_SOME_FAIL, "群发消息时，部分成功");
            put(SEND_FAILURE_HOST, "HOST发送失败");
            put(SEND_FAILURE_HTTP, "HTTP发送失败");
            put(SEND_FAILURE_CANCEL, "取消发送（当失败处理）");
            put(SEND_FAILURE_HOST_TIMEOUT, "HOST一分钟内没有回调（当失败处理）");
            put(SEND_NETWORK_INVALID, "未联网");
        }
    };

    /**
     * 线程池
     */
    BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10);
    /**
     * Send tasks, receipt retries and offline fetches all share this pool. With 5 core threads, a
     * queue of 10 and a maximum of 30, the first 5 concurrent tasks get threads and the next 10
     * wait in workQueue. Only then are threads 6 to 30 added. A 41st task while 40 are pending
     * makes execute throw RejectedExecutionException.
     */
    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, UNIT,
            workQueue,
            new ThreadPoolExecutor.AbortPolicy());//当提交任务超过最大任务数时，抛出RejectedExecutionException

    /**
     * 处理sip回执、新消息及发送结果
     */
    Handler mHandler = new Handler() {

        // The Handler is built without a Looper, so it binds to the Looper of the thread that
        // first constructs the instance in initialize, and that thread must have one. Every branch
        // below runs there, one message at a time, which serialises the table updates and listener
        // calls made through it.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SIP_SEND_MESSSAGE_RECEIPT) {
                Bundle bd = msg.getData();
                LogUtil.d("reason:" + bd.getInt("reason") + "|hostId:" + bd.getInt("hostId") + "|timestamp:" + bd.getLong("timestamp"));
                IMSendBean bean;
                synchronized (MessageManager.class) {
                    // PostMessageTask.run stored the hostId as a string, so the int from the
                    // receipt is turned back into a string to find the row.
                    bean = imSendDao.getByHostId(bd.getInt("hostId") + "");
                }
                // When no row has this seq, the receipt is only logged and no callback fires.
                if (bean == null) {
                    LogUtil.d("bean==null");
                } else {
                    // 状态4：已取消
                    if (bean.getStatus() == IMSendTable.STATUS_CANCEL) {
                        // A receipt for a row that quit() or close() already cancelled is
                        // reported as cancelled, whatever the SIP reason was.
                        imListener.onSendMessageBack(bean.getMsgId(), SEND_FAILURE_CANCEL, "", bd.getLong("timestamp"));
                        LogUtil.d("已取消，直接返回失败");
                    } else {
                        // Reason 0 is success from the SIP layer. The row becomes
                        // STATUS_HOST_SUCCESS, and the tag comes from the stored type through
                        // getTagByMsgType.
                        if (bd.getInt("reason") == 0) {
                            LogUtil.d("发成功回调");
                            imSendDao.updateStatusById(bean.getId(), IMSendTable.STATUS_HOST_SUCCESS);
                            imListener.onSendMessageBack(bean.getMsgId(), SEND_SUCCESS_HOST, getTagByMsgType(bean.getType()), bd.getLong("timestamp"));
                        } else {
                            // Any other reason marks the SIP attempt as failed. With no network
                            // the row goes to STATUS_IMSERVER_FAILED and the listener gets
                            // SEND_NETWORK_INVALID; otherwise the send is retried over HTTP.
                            imSendDao.updateStatusById(bean.getId(), IMSendTable.STATUS_HOST_FAILED);
                            if (!NetWorkUtil.isNetworkConnected(myContext)) {
                                LogUtil.d("---error:SEND_NETWORK_INVALID");
                                imSendDao.updateStatusByMsgId(bean.getMsgId(), IMSendTable.STATUS_IMSERVER_FAILED);
                                imListener.onSendMessageBack(bean.getMsgId(), SEND_NETWORK_INVALID, getTagByMsgType(bean.getType()), bd.getLong("timestamp"));
                            } else {
                                // The stored row is turned back into an ImMessage, and the task is
                                // built with the server flag set, so run skips SIP and goes
                                // straight to sendMessageForMutiluser. The task is put in
                                // messageMap again and its result arrives later as
                                // POST_SEND_RESULT.
                                PostMessageTask task = new PostMessageTask(IMSendBean.parseImMessage(bean), mHandler, true);
                                threadPoolExecutor.execute(task);
                                messageMap.put(bean.getMsgId(), task);
                            }
                        }
                    }
                }
            } else if (msg.what == NEW_MESSAGE_ARRIVE) {
                //实时消息返回
                String objectmsg = msg.getData().getString(NEW_MESSAGE_INFO);
                LogUtil.d("NEW_MESSAGE_ARRIVE + NEW_MESSAGE_INFO :" + objectmsg);

                // Splitting on ':' tests the text after the first colon. For 'x:SM1:data', list[1]
                // is 'SM1', which starts with FUZZY_MATCH_HEAD, so the text only starts an offline
                // fetch and is not parsed. In a JSON payload, list[1] begins right after the first
                // key, with a quote, brace or digit, so it goes on to parseImMsg.
                String[] list = objectmsg.trim().split(":");
                if (list.length > 1) {
                    if (list[1].startsWith(MessageManager.MsgProtocol.FUZZY_MATCH_HEAD)) {
                        LogUtil.d("主动离线获取消息");
                        // checkMessage returns without work if a fetch is already running.
                        checkMessage(myToken);
                        return;
                    }
                }

                // parseImMsg returns null for text that is not the expected JSON, and such a
                // message is dropped.
                ImMessage bean = parseImMsg(objectmsg);
                if (bean != null) {
                    if (imReceivedDao != null) {
                        // The repeat check is by msgId, so a message already stored, from SIP or
                        // from an offline fetch, is neither stored nor reported again.
                        if (!imReceivedDao.isRepeatDate(bean.getMsgId())) {
                            // While an offline fetch runs, the message is stored with report flag
                            // 1 and not reported; onFinished of that fetch collects every flag-1
                            // row and resets it to 0. Otherwise the message is stored with flag 0
                            // and reported at once as a one-element list.
                            if (ImCheckAsyncTask.isRunning()) {
                                imReceivedDao.createIMReceivedNotice(bean.getMsgId(), "", bean.getApp(), bean.getCreateTime(),
                                        bean.getSender(), bean.getTitle(), bean.getType(), -1, bean.getBody(), -1, -1, "", bean.getGid(), 1, bean.getExtendedInfo());
                            } else {
                                List<ImMessage> imList = new ArrayList<ImMessage>();
                                imReceivedDao.createIMReceivedNotice(bean.getMsgId(), "", bean.getApp(), bean.getCreateTime(),
                                        bean.getSender(), bean.getTitle(), bean.getType(), -1, bean.getBody(), -1, -1, "", bean.getGid(), 0, bean.getExtendedInfo());
                                imList.add(bean);
                                if (imList.size() > 0) {
                                    LogUtil.d("List<ImMessage> is Not Empty 回调在线消息:" + imList);
                                    imListener.onNewMessage(imList);
                                }
                            }
                        } else {
                            LogUtil.d("重复信息，不上抛");
                        }
                    }

                } else {
                    LogUtil.d("解析消息为空，不上抛");
                }

            } else if (msg.what == POST_SEND_RESULT_OUTTIME) {
                // The Bundle carries the msgId and tag that the task captured at construction.
                Bundle data = msg.getData();
                String msgTag = "";
                String msgId = "";
                if (data != null) {
                    msgTag = data.getString("msgTag");
                    msgId = data.getString("msgId");
                }
                // 状态5：发送中。超时即当主机发送失败(1)，之后quit不再对它上抛取消
                if (imSendDao.getStatusByMsgId(msgId) == IMSendTable.STATUS_READY) {
                    // A send that has already resolved has left STATUS_READY, so its timer does
                    // nothing here. The timer is posted for HTTP sends as well, so any row still
                    // in STATUS_READY after 60 s is reported by this branch.
                    LogUtil.d("msgId=" + msgId + "|msgTag=" + msgTag + "|超时后，还在等待结果，上抛失败");
                    imSendDao.updateStatusByMsgId(msgId, IMSendTable.STATUS_HOST_FAILED);
                    messageMap.remove(msgId);
                    imListener.onSendMessageBack(msgId, SEND_FAILURE_HOST_TIMEOUT, msgTag, getLocalTimesTamp());
                }
            } else if (msg.what == POST_SEND_RESULT) {
                // ExecuResult objects come only from PostMessageTask.publishMessage; the
                // messageMap entry is removed before the listener is told.
                ExecuResult result = (ExecuResult) msg.obj;
                if (result != null) {
                    messageMap.remove(result.getMsgId());
                    imListener.onSendMessageBack(result.getMsgId(), result.getResult(), result.getTag(), result.getTimestamp());
                }
            }
        }
    };

    private MessageManager() {
        // Pool threads are named by MessageThreadFactory and are non-daemon.
        threadPoolExecutor.setThreadFactory(new MessageThreadFactory());
        // Idle core threads end after KEEP_ALIVE_TIME, so the pool of an instance dropped by
        // quit() holds no threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void onGetImClientVersion(int seq, int state, String userId, String currentImClientVer) {
        LogUtil.begin("");
        LogUtil.d("userId+szValue  " + userId + ":" + currentImClientVer);
    }

    /**
     * 初始化
     *
     * @param _context
     * @param token
     * @param _imListener
     */
    public static MessageManager initialize(Context _context, String token, ImListener _imListener) {
        LogUtil.begin("");
        // Returns null without touching any state when the context, token or listener is missing.
        if (_context == null) {
            LogUtil.d("-----context is null,please must context=getApplicationContext()");
            return null;
        } else if (TextUtils.isEmpty(token)) {
            LogUtil.d("-----token is null");
            return null;
        } else if (_imListener == null) {
            LogUtil.d("-----imListener is null");
            return null;
        } else {
            myToken = token;
            // The instance is built once and kept. Later calls reuse it but replace the context,
            // listener, token and both DAOs.
            if (instance == null) {
                instance = new MessageManager();
            }
            myContext = _context;
            imListener = _imListener;

            // The DAOs must exist before deleteIMNoticeDB and checkMessage below, which use them.
            imSendDao = new ImcSendDao(_context);
            imReceivedDao = new ImcReceivedDao(_context);
            //设置sip组件显示版本号
            setUpImClientVer();
            // Registering the instance routes SIP receipts and incoming messages to
            // onSipSendMesssageReceipt and onSipNewMessageArrive.
            CallService.setImSpecialCallback(instance);
            // Clearing the send table and messageMap drops every record of earlier sends, so later
            // receipts for them find no row and are only logged.
            deleteIMNoticeDB();
            messageMap.clear();
            //主动取离线消息
            instance.checkMessage(myToken);
            LogUtil.end("");
            return instance;
        }
    }

    /**
     * 设置sip显示版本号
     */
    public static void setUpImClientVer() {
        String ver = MessageManager.IMCLIENTVER;
        int length = ver.length();
        CallService.instance().SetImClientVersion(ver, length);
    }

    /**
     * 外网发送组件接口
     *
     * @param _msg
     * @param _token
     */
    public void sendMessage(ImMessage _msg, String _token) {
        LogUtil.begin("");
        // Each rejection is reported through onSendMessageBack instead of being returned, with the
        // local time as timestamp; a null message reports an empty msgId and tag.
        if (_msg == null) {
            LogUtil.d("---error:SEND_MESSAGE_NULL");
            imListener.onSendMessageBack("", SEND_MESSAGE_NULL, "", getLocalTimesTamp());
            return;
        }

        if (_token == null || _token.equals("")) {
            LogUtil.d("---error:SEND_TOKEN_NULL");
            imListener.onSendMessageBack(_msg.getMsgId(), SEND_TOKEN_NULL_INVALID, _msg.getTag(), getLocalTimesTamp());
            return;
        } else {
            // A non-empty token replaces the stored one, so later HTTP sends and offline fetches
            // use it.
            myToken = _token;
        }

        //判断必要字段

        if (_msg == null || _msg.getApp().isEmpty() || _msg.getReceivers().length == 0 || _msg.getMsgId().isEmpty() || _msg.getSender().isEmpty() || _msg.getType().isEmpty()
                || _msg.getMsgHead().isEmpty()) {
            // The required fields are app, at least one receiver, msgId, sender, type and msgHead;
            // msgHead later selects the offlineMsg preview.
            LogUtil.d("---error:SEND_MESSAGE_FORMAT_INVALID");
            imListener.onSendMessageBack(_msg.getMsgId(), SEND_MESSAGE_FORMAT_INVALID, _msg.getTag(), getLocalTimesTamp());
            return;
        } else {
            if (!NetWorkUtil.isNetworkConnected(myContext)) {
                LogUtil.d("---error:SEND_NETWORK_INVALID");
                imListener.onSendMessageBack(_msg.getMsgId(), SEND_NETWORK_INVALID, _msg.getTag(), getLocalTimesTamp());
            } else {
                // The task is submitted before it is put in messageMap under its msgId; a second
                // send with the same msgId replaces the first entry.
                PostMessageTask task = new PostMessageTask(_msg, mHandler);
                // When the pool is full, execute throws RejectedExecutionException to the caller,
                // and nothing is recorded or reported.
                threadPoolExecutor.execute(task);
                messageMap.put(_msg.getMsgId(), task);
            }
        }
    }

    /**
     * 释放数据，取消所有发送
     */
    public void quit() {
        // Rows are read before their status is switched, so each STATUS_READY row gets
        // SEND_FAILURE_CANCEL here. Its status is already STATUS_CANCEL when cancelAllTask closes
        // the tasks, so monitorTask does not publish another cancel for it.
        LogUtil.begin("");
        // 发送中(5)的改为已取消(4)
        List<IMSendBean> imsbs = imSendDao.getBeansByStatus(IMSendTable.STATUS_READY);
        imSendDao.updateStatusByOldStatus(IMSendTable.STATUS_READY, IMSendTable.STATUS_CANCEL);
        for (IMSendBean imsb : imsbs) {
            imListener.onSendMessageBack(imsb.getMsgId(), SEND_FAILURE_CANCEL, imsb.getTag(), getLocalTimesTamp());
        }
        cancelAllTask();
        // Dropping the instance makes the next initialize build a new one with its own pool and
        // handler; the static context, listener, token and DAOs stay set.
        instance = null;
        LogUtil.end("");
    }

    /**
     * 取离线
     */
    public boolean checkMessage(String token) {
        // Returns false and starts nothing when the context, listener, token or network is
        // missing, or when a fetch is already running; true means a fetch was started.
        LogUtil.begin("");
        if (myContext == null) {
            LogUtil.d("myContext 为空");
            return false;
        } else if (imListener == null) {
            LogUtil.d("imListener为空");
            return false;
        } else if (TextUtils.isEmpty(token)) {
            LogUtil.d("token不存在");
            return false;
        } else if (!NetWorkUtil.isNetworkConnected(myContext)) {
            LogUtil.d("网络连接不正常");
            return false;
        } else if (ImCheckAsyncTask.isRunning()) {
            LogUtil.d("当前正在取离线");
            return false;
        }
        myToken = token;
        // The fetch task receives versionNotCompatibleList, which is empty here.
        ImCheckAsyncTask task = new ImCheckAsyncTask(myContext, token, versionNotCompatibleList, new ImCheckAsyncTask.ImReceiverListener() {

            @Override
            public void onStarted() {
                LogUtil.d("checkMessage Start");
            }

            @Override
            public void onFinished(List<ImMessage> msgs) {
                // A null result is treated as an empty list, so the parked messages below are
                // still delivered.
                if(msgs == null){
                    msgs = new ArrayList<ImMessage>();
                }
                // Rows with report flag 1 were stored by the handler while this fetch ran. They
                // join the batch, and their flag is reset to 0 so they are not delivered again.
                List<ImMessage> hostmsg= imReceivedDao.getNoticesByIsReport(1);
                msgs.addAll(hostmsg);
                for(ImMessage im:hostmsg){
                    LogUtil.d(hostmsg.size() + "niuben");
                    imReceivedDao.updateIsReportByMsgId(im.getMsgId(),0);
                }
                // The listener is only called for a non-empty batch, but the end-of-fetch
                // broadcast below is sent either way.
                if (msgs.size() > 0) {
                    LogUtil.d("List<ImMessage> is Not Empty 回调消息:" + msgs);
                    imListener.onNewMessage(msgs);

                } else {
                    LogUtil.d("List<ImMessage> is Empty 不回调消息");
                }
                LogUtil.d("checkMessage Finish");

                Intent intentBo = new Intent(BizConstant.IM_CHECK_OFFLINEMSG_END);
                myContext.sendBroadcast(intentBo);

            }
        });
        // The fetch runs on the same pool as the sends, so it counts toward the limit of 40
        // pending tasks.
        task.executeOnExecutor(threadPoolExecutor, "");
        LogUtil.end("");
        return true;

    }

    private static void deleteIMNoticeDB() {
        // Empties the whole send table; only initialize calls it.
        imSendDao.clearSqlite();
    }

    private ImMessage parseImMsg(String objectmsg) {
        LogUtil.begin("");
        // Returns null for empty text, or when the top level lacks 'message' or 'createTime', or
        // when 'message' is not JSON object text; those calls throw JSONException, caught below.
        if (TextUtils.isEmpty(objectmsg)) {
            LogUtil.d("objectmsg 消息体为空");
            return null;
        }
        ImMessage im = null;
        LogUtil.d("object string = " + objectmsg);
        try {
            JSONObject rawData = new JSONObject(objectmsg);
            JSONObject msgbody = new JSONObject(rawData.getString("message"));
            long createTime = rawData.getLong("createTime");
            JSONObject exinfo = new JSONObject();
            // A missing, empty or non-JSON extendedInfo leaves exinfo as an empty object instead
            // of failing the parse, so '{}' is stored.
            try {
                if (!msgbody.isNull("extendedInfo") && !TextUtils.isEmpty(msgbody.getString("extendedInfo"))) {
                    exinfo = new JSONObject(msgbody.getString("extendedInfo"));
                }
            } catch (Exception e) {
                LogUtil.e("extendedInfo 不是json", e);
            }
            // imClientVer is removed, so it is not kept in the stored extendedInfo.
            if (!exinfo.isNull("imClientVer")) {
                exinfo.getString("imClientVer");
                exinfo.remove("imClientVer");
            }
            boolean isVersionCompatible = true;

            if (isVersionCompatible) {
                LogUtil.d("IMClient版本兼容,解析版本");
                String[] receivers;
                //发送者消息
                im = new ImMessage();

                // With 'receivers', the array is copied in order. Without it, the single receiver
                // comes from 'nubeNumber', and is an empty string when that key is missing too.
                if (!msgbody.isNull("receivers")) {
                    JSONArray j_reciever = msgbody.getJSONArray("receivers");
                    receivers = new String[j_reciever.length()];
                    for (int i = 0; i < j_reciever.length(); i++) {
                        receivers[i] = j_reciever.getString(i);
                    }
                } else {
                    //群发消息兼容处理
                    receivers = new String[1];
                    receivers[0] = msgbody.optString("nubeNumber");
                }
                im.setReceivers(receivers);
                // optString turns every missing field into an empty string, not null.
                im.setSender(msgbody.optString("sender"));
                im.setMsgId(msgbody.optString("msgId"));
                im.setTitle(msgbody.optString("title"));
                im.setApp(msgbody.optString("app"));
                im.setType(msgbody.optString("type"));
                im.setBody(msgbody.optString("body"));
                // A top-level createTime above 0 wins. Otherwise the one inside 'message' is used,
                // or the local clock when it is missing or unreadable; for example, a top-level 0
                // with an inner 1500 gives 1500.
                if (createTime > 0) {
                    im.setCreateTime(createTime);
                } else {
                    try {
                        if (msgbody.has("createTime")) {
                            LogUtil.d("包含createTime");
                            im.setCreateTime(msgbody.getLong("createTime"));
                        } else {
                            LogUtil.d("不包含createTime");
                            im.setCreateTime(getLocalTimesTamp());
                        }
                    } catch (Exception e) {
                        im.setCreateTime(getLocalTimesTamp());
                        LogUtil.e("createTime 解析出错", e);
                    }
                }
                im.setExtendedInfo(exinfo.toString());
                im.setGid(msgbody.optString("gid"));
            } else {
                LogUtil.d("IMClient 版本不兼容");
            }

        } catch (JSONException e) {
            LogUtil.e("解析消息索引失败", e);
            im = null;
        }
        return im;
    }

    /**
     * 取消所有正在发送的任务
     */
    private void cancelAllTask() {
        // close removes each task from messageMap while the loop walks its values; a
        // ConcurrentHashMap view allows this without ConcurrentModificationException.
        Collection<PostMessageTask> list = messageMap.values();
        if (list.size() > 0) {
            for (PostMessageTask task : list) {
                try {
                    task.close();
                } catch (Exception e) {
                    LogUtil.e("Exception", e);
                }
            }
        }
    }

    /**
     * Holds one send outcome on its way from a pool thread to mHandler: result code, msgId, tag,
     * and the server or local timestamp.
     */
    class ExecuResult {

        int result;
        String msgId;
        String tag;
        long timestamp;

        public ExecuResult(int _result, String _msgid, String _tag, long _timestamp) {
            this.result = _result;
            this.msgId = _msgid;
            this.tag = _tag;
            this.timestamp = _timestamp;
        }

        public int getResult() {
            return this.result;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getTag() {
            return tag;
        }

    }

    /**
     * Local wall-clock time in milliseconds, used wherever no server or SIP timestamp exists.
     */
    private long getLocalTimesTamp() {
        return System.currentTimeMillis();
    }

    /**
     * Names threads 'pool-N-thread-M', where N counts factories and M counts threads within one
     * factory, and runs them at THREAD_PRIORITY.
     */
    private static final class MessageThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        MessageThreadFactory() {
            // Threads join the SecurityManager's group when one is installed, and the creating
            // thread's group otherwise.
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "pool-" +
                    poolNumber.getAndIncrement() +
                    "-thread-";
        }

        public Thread newThread(Runnable r) {
            // A stack size of 0 lets the VM choose. Threads are made non-daemon whatever the
            // creating thread was.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            if (t.isDaemon())
                t.setDaemon(false);
            t.setPriority(THREAD_PRIORITY);
            return t;
        }
    }

    // ********************************************** Sip Callback
    // *******************************************************
    @Override
    public void onSipSendMesssageReceipt(int seq, int reason, long createTime) {
        // Runs on whatever thread the SIP layer calls from; the data is copied into a Bundle and
        // handled later on mHandler's thread. seq is the hostId returned by sendImLongMsg, and a
        // createTime of 0 is replaced by the local time.
        LogUtil.d("onSipSendMesssageReceipt seq:" + seq + "|reason:" + reason);
        Message handlerMsg = mHandler.obtainMessage();
        handlerMsg.what = SIP_SEND_MESSSAGE_RECEIPT;
        Bundle bd = new Bundle();
        bd.putInt("hostId", seq);
        bd.putInt("reason", reason);
        if (createTime == 0) {
            bd.putLong("timestamp", getLocalTimesTamp());
        } else {
            bd.putLong("timestamp", createTime);
        }
        handlerMsg.setData(bd);
        mHandler.sendMessage(handlerMsg);

    }

    @Override
    public void onSipNewMessageArrive(String info) {
        LogUtil.begin(info);
        // Until initialize has set both the context and the listener, incoming messages are
        // dropped with only a log line.
        if (myContext != null && imListener != null) {
            Message handlerMsg = mHandler.obtainMessage();
            handlerMsg.what = NEW_MESSAGE_ARRIVE;
            Bundle bd = new Bundle();
            bd.putString(NEW_MESSAGE_INFO, info);
            handlerMsg.setData(bd);
            mHandler.sendMessage(handlerMsg);
        } else {
            LogUtil.d("myContext或者imListener为空");
        }

    }

// ********************************************** Sip Callback
// *******************************************************

    private class PostMessageTask implements Runnable, Closeable {
        /**
         * When true, the SIP path is skipped and the message goes to the server over HTTP; run
         * also sets it when the SIP send fails.
         */
        private boolean singalTranImSerStyle = false;
        /**
         * Set by close(); monitorTask reads it, and sendMessageForMutiluser checks it before and
         * after the HTTP call.
         */
        private boolean isCancel = false;
        private ImMessage imMessage;
        private Handler handler;
        /**
         * msgId and tag are copied at construction and stay null for a null message.
         */
        private String msgId;
        private String tag;

        public PostMessageTask(ImMessage _message, Handler _handler) {
            this.imMessage = _message;
            this.handler = _handler;
            if (imMessage != null) {
                this.msgId = imMessage.getMsgId();
                this.tag = imMessage.getTag();
            }

        }

        /**
         * The receipt handler uses this constructor to retry a failed SIP send over HTTP only.
         */
        public PostMessageTask(ImMessage _message, Handler _handler, boolean _isImServerStyle) {
            this(_message, _handler);
            this.singalTranImSerStyle = _isImServerStyle;
        }


        /**
         * Results go through the handler, so removing the messageMap entry and calling the
         * listener for a task's outcome happen on the handler's thread.
         */
        private void publishMessage(ExecuResult result) {
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = POST_SEND_RESULT;
                message.obj = result;
                handler.sendMessage(message);
            }
        }

        private void publishMessageOutTime() {
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = POST_SEND_RESULT_OUTTIME;
                Bundle data = new Bundle();
                data.putString("msgTag", tag);
                data.putString("msgId", msgId);
                message.setData(data);
                // 60 * 1000 ms is 60 s. The message is posted for every task, whichever path it
                // takes, and the handler ignores it unless the row is still STATUS_READY.
                handler.sendMessageDelayed(message, 60 * 1000);
            }
        }

        private void monitorTask() {
            // Does nothing unless the task was closed. Then only a row still in STATUS_READY is
            // switched to STATUS_CANCEL and reported as SEND_FAILURE_CANCEL, so a send already
            // resolved, or already cancelled by quit, is left alone.
            if (isCancel && imSendDao != null) {
                LogUtil.d("PostMessageTask has cancel task");
                boolean isSend = false;
                switch (imSendDao.getStatusByMsgId(msgId)) {
                    case IMSendTable.STATUS_READY:
                        isSend = true;
                        break;
                    default:
                        break;

                }

                if (isSend) {
                    imSendDao.updateStatusByMsgId(msgId, IMSendTable.STATUS_CANCEL);
                    publishMessage(new ExecuResult(SEND_FAILURE_CANCEL, msgId,
                            imSendDao.getTagByMsgId(msgId), getLocalTimesTamp()));
                }
            }
        }

        @Override
        public void run() {
            monitorTask();
            // The 60 s timer starts before either path, so it also covers the wait for a SIP
            // receipt.
            publishMessageOutTime();
            //是否为单聊
            boolean isSingleReceive = (imMessage.getReceivers().length == 1) && (!ImMessage.IMMSG_TAG_GROUP.equals(imMessage.getTag()));
            // setUpMessage rewrites extendedInfo in place before either path serialises or stores
            // the message.
            setUpMessage(imMessage);
            if (isSingleReceive && !singalTranImSerStyle) {
                String receiver = imMessage.getReceivers()[0].toString();
                LogUtil.d(receiver + ",集成了ImClient");
                String info = imMsgToJosn(imMessage);
                int hostId = 0;
                // A non-zero hostId is stored so that onSipSendMesssageReceipt can find this row
                // later by its seq; the receipt handler waits on this lock, so a receipt that comes
                // back before the row is stored still finds it.
                synchronized (MessageManager.class) {
                    try {
                        hostId = CallService.instance().sendImLongMsg(receiver, info);
                    } catch (Exception e) {
                        //sip发送异常，hostId保持为0，下面改走ImServer
                        LogUtil.e("send singal message to new client", e);
                        singalTranImSerStyle = true;
                    }
                    if (hostId != 0) {
                        imSendDao.insertSendNotice(hostId + "", myToken, imMessage);
                    }
                }
                // hostId 0 covers both a SIP exception and a call that returned 0; in either case
                // no row was stored with a hostId, and the server path takes over.
                if (hostId == 0) {
                    singalTranImSerStyle = true;
                    LogUtil.d("hostId==" + hostId + ",直接发送失败,走ImServers");
                    sendMessageForMutiluser();
                } else {
                    // The final result comes from the receipt, not from this task.
                    LogUtil.d("hostId==" + hostId + ",发成功,等待回调");
                }
            } else {
                sendMessageForMutiluser();
            }
        }

        /**
         * type is sent as app + '_' + type, so app 'x' with type 'text2' gives 'x_text2'. time is
         * the current local time as yyyy-MM-dd HH:mm:ss, not the message's createTime. A failing
         * put is only logged, so the JSON may be partial.
         */
        private String imMsgToJosn(ImMessage im) {
            JSONObject object = new JSONObject();
            try {
                object.put("sender", im.getSender());
                object.put("msgId", im.getMsgId());//消息ID
                //多接收人
                JSONArray j_recievers = new JSONArray();
                String[] receiverList = im.getReceivers();
                for (int i = 0; i < receiverList.length; i++) {
                    j_recievers.put(receiverList[i]);
                }
                object.put("receivers", j_recievers);
                object.put("title", im.getTitle());
                object.put("app", im.getApp());
                object.put("type", im.getApp() + "_" + im.getType());// msgType

                object.put("readStatus", false);//已读状态
                object.put("time", DateUtil.getCurrentTimeSpecifyFormat("yyyy-MM-dd HH:mm:ss"));//消息的创建时间
                object.put("body", im.getBody());
                object.put("extendedInfo", im.getExtendedInfo());
            } catch (Exception e) {
                LogUtil.e("imMsgToJosn Exception:", e);
            }
            return object.toString();
        }

        /**
         * The order matters: addImClientVerToExinfo turns an empty extendedInfo into a JSON
         * object, which addoffMsgToEx must be able to parse.
         */
        private void setUpMessage(ImMessage im) {
            if (im != null) {
                addImClientVerToExinfo(im);
                addoffMsgToEx(im);
                LogUtil.d(imMsgToJosn(im));
            }
        }


        /**
         * 版本兼容标识添加到 extendedInfo 里面
         */
        private void addImClientVerToExinfo(ImMessage im) {
            if (im != null) {
                // The mobile from preferences is written on every send, replacing any earlier
                // value, while an existing imClientVer is kept.
                String moblie = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_MOBILE, "");
                try {
                    if (TextUtils.isEmpty(im.getExtendedInfo())) {
                        JSONObject obj = new JSONObject();
                        obj.put("imClientVer", IMCLIENTVER);
                        obj.put(CallManageConstant.NEW_CALL_DATA_SUB_KEY_MOBILE, moblie);
                        im.setExtendedInfo(obj.toString());
                    } else {
                        JSONObject obj = new JSONObject(im.getExtendedInfo());
                        if (obj.isNull("imClientVer")) {
                            obj.put("imClientVer", IMCLIENTVER);
                        }
                        obj.put(CallManageConstant.NEW_CALL_DATA_SUB_KEY_MOBILE, moblie);
                        im.setExtendedInfo(obj.toString());
                    }
                } catch (Exception e) {
                    LogUtil.e("addImClientVerToExinfo Exception", e);
                }
            }
        }

        /* 添加offlineMsg到extendInfo里
         */
        private void addoffMsgToEx(ImMessage im) {
            try {
                // A non-JSON extendedInfo makes this throw; the error is logged and the message
                // goes out without offlineMsg.
                JSONObject obj = new JSONObject(im.getExtendedInfo());
                // An offlineMsg that is already present is kept unchanged.
                if (obj.isNull("offlineMsg")) {
                    String offlineMsg = "";
                    // The shown name is built by ShowNameUtil from the nickname, mobile and number
                    // saved in preferences.
                    String name = ShowNameUtil.getShowName(ShowNameUtil.getNameElement("",
                            NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.USER_NICKNAME, ""),
                            NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_MOBILE,""),
                            NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "")
                            ));
                    // msgHead prefixes pick the preview. Text and reply heads give the name plus a
                    // snippet from getSnipTxt, the listed media heads give a bracketed label, and
                    // any other head stores an empty offlineMsg.
                    if (im.getMsgHead().startsWith(MessageManager.MsgProtocol.MSG_TYPE_TXT_SM3TXT)
                            || im.getMsgHead().startsWith(MessageManager.MsgProtocol.MSG_TYPE_MSGRP_SM3RP)) {
                        offlineMsg = name + ":" + getSnipTxt(im);
                    } else if (im.getMsgHead().startsWith(MessageManager.MsgProtocol.MSG_TYPE_PHOTO_SM1_2)) {
                        offlineMsg = name + ":" + "[图片]";
                    } else if (im.getMsgHead().startsWith(MessageManager.MsgProtocol.MSG_TYPE_VIDEO_SM2) || im.getMsgHead().startsWith(MessageManager.MsgProtocol.MSG_TYPE_VIDEO_SM2_2)) {
                        offlineMsg = name + ":" + "[视频]";
                    } else if (im.getMsgHead().startsWith(MessageManager.MsgProtocol.MSG_TYPE_AUDIO_SEND_SM3AU)) {
                        offlineMsg = name + ":" + "[语音]";
                    } else if (im.getMsgHead().startsWith(MessageManager.MsgProtocol.MSG_TYPE_VCARD_SEND_SM3)) {
                        offlineMsg = "有一条好友邀请消息";
                    } else if (im.getMsgHead().startsWith(MessageManager.MsgProtocol.MSG_TYPE_VCARD_RECEIVE_SM4)) {
                        offlineMsg = name + ":" + "通过了你的好友邀请";
                    } else if (im.getMsgHead().startsWith(MessageManager.MsgProtocol.MSG_TYPE_POSTCARD_SEND_SM3S)) {
                        offlineMsg = name + ":" + "[名片]";
                    }
                    obj.put("offlineMsg", offlineMsg);
                    im.setExtendedInfo(obj.toString());
                }
            } catch (Exception e) {
                LogUtil.e("addoffMsgToEx Exception", e);
            }

        }

        // 获取文本消息内容
        private String getSnipTxt(ImMessage im) {
            String snipTxt = "";
            // Only types starting with 'text2' yield a snippet, read from the 'text' key of
            // extendedInfo; other types give an empty string.
            if (im != null && im.getType().startsWith(MessageManager.MsgProtocol.MSG_BODY_TYPE_TXT)) {
                String extend = im.getExtendedInfo();
                if (!TextUtils.isEmpty(extend)) {
                    try {
                        JSONObject obj = new JSONObject(extend);
                        if (obj != null) {
                            snipTxt = obj.optString("text");
                        }
                        // Text longer than 25 characters keeps its first 26 characters and gains
                        // '...'; a 40-character text becomes 26 characters plus '...'.
                        if (!TextUtils.isEmpty(snipTxt) && snipTxt.length() > 25) {
                            snipTxt = snipTxt.substring(0, 26) + "...";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return snipTxt;
        }

        private void sendMessageForMutiluser() {
            LogUtil.d("通过ImServer发送用户消息");

            // The row is written with an empty hostId. Both HTTP calls send the bean read back
            // from the table, not imMessage.
            imSendDao.insertSendNotice("", myToken, imMessage);
            IMSendBean bean = imSendDao.getNoticesByMsgId(msgId);

            SyncResult result = null;
            // Cancel is checked before and after the blocking HTTP call. A close() that lands
            // during the request is reported as SEND_FAILURE_CANCEL, provided the row is still in
            // status 5. A cancelled task stops there, so its result is not reported after the cancel.
            monitorTask();
            if (isCancel) {
                return;
            }
            // The group call is chosen by the stored tag, so a single receiver with the group tag
            // still goes to sendGroupMessage.
            if (ImMessage.IMMSG_TAG_GROUP.equals(bean.getTag())) {
                result = doHttpSendGroupMsgtoImServers(bean);

            } else {
                result = doHttpSendtoImServers(bean);
            }
            monitorTask();
            if (isCancel) {
                return;
            }
            dealCallback(result);
        }

        private void dealCallback(SyncResult result) {
            // The server reply is JSON with 'status' and an optional 'timestamp'; without a
            // timestamp, the local time taken on entry is reported.
            int status = -99;
            long timestamp = getLocalTimesTamp();
            // A null result covers every failure inside the HTTP helpers, including thrown
            // exceptions and an empty receiver list.
            if (result == null || result.getResult().equals("")) {
                imSendDao.updateStatusByMsgId(msgId, IMSendTable.STATUS_IMSERVER_FAILED);
                publishMessage(new ExecuResult(SEND_FAILURE_HTTP, msgId,
                        imSendDao.getTagByMsgId(msgId), timestamp));
            } else {
                try {
                    JSONObject object = new JSONObject(result.getResult());
                    // optInt gives 0 for a missing or non-numeric status, which the branch below
                    // treats as full success.
                    status = object.optInt("status");
                    if (object.has("timestamp")) {
                        timestamp = object.optLong("timestamp");
                    }
                    LogUtil.d("status=" + status + "|timestamp=" + timestamp);
                } catch (JSONException e) {
                    // A reply that is not JSON is a failure, reported unless the row is already
                    // STATUS_IMSERVER_FAILED.
                    if (imSendDao.getStatusByMsgId(msgId) != IMSendTable.STATUS_IMSERVER_FAILED) {
                        imSendDao.updateStatusByMsgId(msgId, IMSendTable.STATUS_IMSERVER_FAILED);
                        publishMessage(new ExecuResult(SEND_FAILURE_HTTP, msgId, imSendDao.getTagByMsgId(msgId), timestamp));
                    }
                    LogUtil.e("JSONException", e);
                    return;
                }
                // 0：所有接收都成功; -1: 部分接收者失败
                if (status == 0) {
                    imSendDao.updateStatusByMsgId(msgId, IMSendTable.STATUS_IMSERVER_SUCCESS);
                    publishMessage(new ExecuResult(SEND_SUCCESS_HTTP, msgId,
                            imSendDao.getTagByMsgId(msgId), timestamp));

                } else if (status == -1) {
                    // Partial delivery still marks the row as a server success but reports
                    // SEND_MESSAGE_SOME_FAIL.
                    imSendDao.updateStatusByMsgId(msgId, IMSendTable.STATUS_IMSERVER_SUCCESS);
                    publishMessage(new ExecuResult(SEND_MESSAGE_SOME_FAIL, msgId,
                            imSendDao.getTagByMsgId(msgId), timestamp));

                } else {
                    // Any other status, for example -2, is a failure.
                    imSendDao.updateStatusByMsgId(msgId, IMSendTable.STATUS_IMSERVER_FAILED);
                    publishMessage(new ExecuResult(SEND_FAILURE_HTTP, msgId,
                            imSendDao.getTagByMsgId(msgId), timestamp));

                }

            }
        }

        /**
         * 实现发送http消息
         */
        private SyncResult doHttpSendtoImServers(IMSendBean ims) {
            // Posts service=sendMessage, with params {"msg": {sender, msgId, receivers, body,
            // title, extendedInfo}} plus type, app and accessToken. Receivers are stored as one
            // ';'-separated string, so 'a;b' becomes ["a","b"].
            try {

                LogUtil.begin("'");

                if (ims == null) {
                    LogUtil.d("IMSendBean ims==null");
                    return null;
                }

                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                params.addBodyParameter("service", "sendMessage");
                JSONObject request = new JSONObject();
                JSONObject msgparam = new JSONObject();

                request.put("sender", ims.getSender());

                JSONArray j_recievers = new JSONArray();
                if (!TextUtils.isEmpty(ims.getReceivers())) {
                    String[] reciever_list = ims.getReceivers().split(";");
                    int count = reciever_list.length;
                    for (int i = 0; i < count; i++) {
                        if (count == 1 && singalTranImSerStyle) {
                            // 发送单条消息，服务器不处理版本号，需要前端加入
                            String imClientVer = "";
                            if (!TextUtils.isEmpty(imClientVer)) {
                                j_recievers.put(reciever_list[i] + "|" + imClientVer);
                                break;
                            }
                        }
                        j_recievers.put(reciever_list[i]);
                    }
                    // With more than one receiver, msgId is sent empty; with one receiver, the
                    // local msgId goes along.
                    if (count > 1) {
                        request.put("msgId", "");
                    } else {
                        request.put("msgId", ims.getMsgId());
                    }
                    request.put("receivers", j_recievers);
                    request.put("body", ims.getBody());
                    request.put("title", ims.getTitle());
                    request.put("extendedInfo", ims.getExinfo());

                    msgparam.put("msg", request);

                    params.addBodyParameter("params", msgparam.toString());
                    params.addBodyParameter("type", ims.getType());
                    params.addBodyParameter("app", ims.getApp());
                    params.addBodyParameter("accessToken", myToken);
                    params.printAllParams();
                    // Blocks the pool thread until the server answers; any exception, including
                    // one from this call, makes the method return null.
                    SyncResult result = httpUtils.sendSync(HttpRequest.HttpMethod.POST, UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_MESSAGE_SHARE_URL), params, "-15");
                    LogUtil.d("result=" + result.getResult());
                    LogUtil.end("'");
                    return result;
                } else {
                    LogUtil.d("发送对象为空");
                    return null;
                }

            } catch (Exception e) {
                LogUtil.e("Exception", e);
            }
            return null;
        }


        /**
         * 实现发送http组消息
         */
        private SyncResult doHttpSendGroupMsgtoImServers(IMSendBean ims) {
            // Posts service=sendGroupMessage, with the stored receivers string as gid, plus token,
            // body, extendedInfo and type as flat form fields; no title or sender is sent.
            try {
                LogUtil.begin(" ");
                if (ims == null) {
                    LogUtil.d("IMSendBean ims==null");
                    return null;
                }
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                params.addBodyParameter("service", "sendGroupMessage");
                params.addBodyParameter("gid", ims.getReceivers());
                params.addBodyParameter("accessToken", myToken);
                params.addBodyParameter("body", ims.getBody());
                params.addBodyParameter("extendedInfo", ims.getExinfo());
                params.addBodyParameter("type", ims.getType());

                params.printAllParams();

                SyncResult result = httpUtils.sendSync(HttpRequest.HttpMethod.POST, UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_MESSAGE_SHARE_URL), params, "-15");
                LogUtil.d("result=" + result.getResult());
                LogUtil.end(" ");
                return result;

            } catch (Exception e) {
                LogUtil.e("Exception", e);
            }
            return null;
        }


        @Override
        public void close() throws IOException {
            // Only the first call acts: it sets isCancel and drops the task from messageMap.
            // Reporting is left to quit, or to monitorTask, which only runs while the task is
            // still executing.
            if (!isCancel) {
                isCancel = true;
                messageMap.remove(msgId);
            }

        }

    }

    /**
     * Substring tests run in order, so a type containing 'vcard' gives IMMSG_TAG_ADDFRI even if it
     * also contains a later key. An empty or null type gives ''. For example, 'x_onekeyvisit'
     * gives IMMSG_TAG_GOHOME.
     */
    private String getTagByMsgType(String type) {
        String msgTag = "";
        if (!TextUtils.isEmpty(type)) {
            if (type.contains(MsgProtocol.MSG_BODY_TYPE_VCARD)) {
                msgTag = ImMessage.IMMSG_TAG_ADDFRI;
            } else if (type.contains(MsgProtocol.MSG_BODY_TYPE_MULTITRUST)) {
                msgTag = ImMessage.IMMSG_TAG_ADDFRI_FB;
            } else if (type.contains(MsgProtocol.MSG_BODY_TYPE_ONEKEYVISIT)) {
                msgTag = ImMessage.IMMSG_TAG_GOHOME;
            } else {
                msgTag = ImMessage.IMMSG_TAG_NORMAL;
            }
        }
        return msgTag;
    }


    // 各种命令的头部
    private static final class MsgProtocol {
        /**
         * Any incoming text whose part after the first colon starts with 'SM' makes the handler
         * start an offline fetch, whichever specific head follows.
         */
        public static final String FUZZY_MATCH_HEAD = "SM";

        /**
         * 图片消息
         */
        public static final String MSG_TYPE_PHOTO_SM1 = "SM1:";
        public static final String MSG_TYPE_PHOTO_SM1_2 = "SM1TW:";
        /**
         * 视频消息
         */
        public static final String MSG_TYPE_VIDEO_SM2 = "SM2:";
        public static final String MSG_TYPE_VIDEO_SM2_2 = "SM2TW:";
        /**
         * 文字消息
         */
        public static final String MSG_TYPE_TXT_SM3TXT = "SM3TXT:";
        public static final String MSG_TYPE_AUDIO_SEND_SM3AU = "SM3AU:";
        public static final String MSG_TYPE_ONEKEYVISIT_SEND_SM3OK = "SM3OK:";
        public static final String MSG_TYPE_IPCALL_SEND_SM3P = "SM3P:";
        /**
         * 好友邀请
         */
        public static final String MSG_TYPE_VCARD_SEND_SM3 = "SM3:";
        /**
         * 通过好友邀请
         */
        public static final String MSG_TYPE_VCARD_RECEIVE_SM4 = "SM4:";
        /**
         * 名片
         */
        public static final String MSG_TYPE_POSTCARD_SEND_SM3S = "SM3S:";
        /**
         * SM3RP heads share the text preview with SM3TXT in addoffMsgToEx.
         */
        public static final String MSG_TYPE_MSGRP_SM3RP = "SM3RP:";

        public static final String MSG_TYPE_SM0 = "SM0:";

        /* msg subType */
        public static final String MSG_BODY_TYPE_PIC = "picture";
        public static final String MSG_BODY_TYPE_PIC_2 = "picture2";
        public static final String MSG_BODY_TYPE_VIDEO = "videomessage";
        public static final String MSG_BODY_TYPE_VIDEO_2 = "videomessage2";
        // 文本
        public static final String MSG_BODY_TYPE_TXT = "text2";
        public static final String MSG_BODY_TYPE_AUDIO = "audio2";
        // 一键拜访
        public static final String MSG_BODY_TYPE_ONEKEYVISIT = "onekeyvisit";
        public static final String MSG_BODY_TYPE_IPCALL = "ipcall";
        /**
         * vcard, multitrust and onekeyvisit are the keys getTagByMsgType looks for.
         */
        public static final String MSG_BODY_TYPE_VCARD = "vcard";
        public static final String MSG_BODY_TYPE_MSGRP = "msgreply";
        public static final String MSG_BODY_TYPE_POSTCARD = "postcard";
        public static final String MSG_BODY_TYPE_MULTITRUST = "multitrust";
    }
}
