/*
 * Fetches pending messages for an access token from the message service on a background thread,
 * stores each new one in the received table, acknowledges them to the server and hands the new
 * ones to a listener on the main thread. doInBackground requests the detailed list and parses it
 * with parseDetailMsgList. It skips ids the DAO already holds and sends one setMsgStatus call for
 * every fetched id. If the detailed list cannot be parsed as JSON, parsing falls back to fetching
 * the id list and then each message one at a time. A static flag shared by all instances stops a
 * second task from fetching while one is in progress.
 */
package com.cyleTro.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.utils.LogUtil;
import com.cyleTro.bean.ImMessage;
import com.cyleTro.dao.ImcReceivedDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收取messageShare消息
 *
 * <pre>
 * 1、doInBackground（实际工作在此进行）：
 *    1）、获取消息列表getNewDetailMsgs
 *    2）、不重复的消息插入接收表
 *    3）、回执消息状态setMsgStatus
 * 2、onPostExecute（该方法运行在主线程中）：
 *    1）、通过接口通知调用方
 * </pre>
 */
public class ImCheckAsyncTask extends AsyncTask<String,SyncResult,Void> {

    private String accessToken = null;

    private String [] versionNotCompatibleList;

    /**
     * Stays null when doInBackground returns early because another task holds the flag. Otherwise
     * it is set to a list, possibly empty, before any request is made.
     */
    private List<ImMessage> msgdetaillist = null;

    private ImReceiverListener listener = null;

    /**
     * This flag is static, so every instance shares it; doInBackground sets it and onPostExecute
     * clears it.
     */
    private static boolean isRunning = false;

    //数据库操作
    private ImcReceivedDao receivedDao;

    /**
     * Arguments are checked in order. On the first null context, empty token or null listener, the
     * constructor returns with the DAO, token and listener left unset.
     */
    public ImCheckAsyncTask(Context _context, String _accessToken, String [] _versionNotCompatibleList, ImReceiverListener _listener) {
        if (_context == null){
            LogUtil.d("_context==null");
            return;
        } else if (TextUtils.isEmpty(_accessToken)) {
            LogUtil.d("_accessToken为空");
            return;
        } else if (_listener == null) {
            LogUtil.d("_listener==null");
            return;
        }
        receivedDao = new ImcReceivedDao(_context);
        this.versionNotCompatibleList = _versionNotCompatibleList;
        this.listener = _listener;
        this.accessToken = _accessToken;
    }

    /**
     * Lets callers check whether a fetch is already in progress before they start another task.
     */
    public static boolean isRunning() {
        return  isRunning;
    }

    //设置回调接口
    public void setReceiverListener(ImReceiverListener listener){
        this.listener = listener;
    }

    //回调接口
    public interface ImReceiverListener {
        void onStarted();
        void onFinished(List<ImMessage> datalist);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This runs on the main thread before doInBackground, so onStarted fires even when the
        // background step then returns early.
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    protected Void doInBackground(String... arg0) {
        // When another task holds the flag, this one returns before making any request.
        if(isRunning) {
            LogUtil.d("ImcheckAsyncTask isRunning");
            return null;
        }

        isRunning = true;

        //1、获取消息列表getNewDetailMsgs
        SyncResult indexResult = doHttpGetAllMsgsIndex();

        // The list is created before parsing, so a run that finds no messages still delivers an
        // empty list and clears the flag in onPostExecute.
        msgdetaillist = new ArrayList<ImMessage>();

        List<ImPrivateMessage> detaillist = parseDetailMsgList(indexResult,versionNotCompatibleList);
        if (detaillist == null || detaillist.size() <= 0) {
            //没有数据
            return null;
        }

        int indexLength = detaillist.size();
        // After the loop, one setMsgStatus call with errorFlag 0 acknowledges every id. For
        // example, with three fetched messages of which one is a repeat, two rows are inserted and
        // all three ids are sent.
        List<String> msgidList = new ArrayList<String>();
        for(int i = 0; i< indexLength;i++){
            ImPrivateMessage IMPM = detaillist.get(i);
            // Every fetched id is queued for acknowledgement, duplicates included, so the server
            // hears about messages already stored as well as new ones.
            msgidList.add(IMPM.msgId);
            //去重，表中不存在相同的msgId才允许继续往下执行插入接收表的操作
            if(!receivedDao.isRepeatDate(IMPM.msgId)){
               //不重复，插入接收表
                receivedDao.createIMReceivedNotice(IMPM.msgId, "", IMPM.app, IMPM.sendTime,
                        IMPM.sender, IMPM.title, IMPM.type, -1, IMPM.body, -1, -1,
                        "", IMPM.gid ,0,IMPM.extendedInfo);

                // Only messages inserted in this run are passed on to the listener.
                ImMessage imm = ImPrivateMessageToImMessage(IMPM);
                msgdetaillist.add(imm);
            }else{//重复，不插入接收表
                LogUtil.d("msgId=="+ IMPM.msgId+"是重复消息，不上抛");
            }
        }
        //2、回执消息状态
        doHttpSetStatus(msgidList, false);
        //3、清空列表
        detaillist.clear();
        return  null;
    }


    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (listener != null) {
            // The listener receives null when this task skipped the fetch, an empty list when
            // nothing new arrived, and otherwise only the messages inserted in this run.
            listener.onFinished(msgdetaillist);
        }

        // This is the only place the flag is cleared, so it stays set until the result has been
        // delivered on the main thread. A task that found the flag set made no list and leaves
        // the flag to the task that set it.
        if (msgdetaillist != null) {
            isRunning = false;
        }
    }

    /**
     * 1、获取全部消息列表第一个接口 getNewDetailMsgs
     *
     * @return 一个用于携带数据的结果类
     */
    private SyncResult doHttpGetAllMsgsIndex() {
        // Any exception while building or sending the request is logged and becomes a null result,
        // which parseDetailMsgList treats as a failed response.
        try {
            LogUtil.begin("");

            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("service","getNewDetailMsgs");
            params.addBodyParameter("accessToken", accessToken);
            SyncResult result = httpUtils.sendSync(HttpRequest.HttpMethod.POST,
                    UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_MESSAGE_SHARE_URL),
                    params,"-15");
            LogUtil.end("");
            return result;
        } catch (Exception e) {
            LogUtil.e("Exception", e);
        }
        return null;
    }

    /**
     * 2、设置消息状态 setMsgStatus
     * @return SyncResult
     */
    private SyncResult doHttpSetStatus(List<String> idlist, boolean isFail) {
        // An empty list sends no request and returns null, so a run with no ids makes no
        // acknowledgement call.
        if(idlist.isEmpty()){
            LogUtil.d("idlist.isEmpty()==true");
            return null;
        }
        try {
            LogUtil.begin("");

            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("service","setMsgStatus");
            params.addBodyParameter("accessToken", accessToken);

            // The params field carries JSON. Ids a and b with isFail false give
            // {"msgIds":["a","b"],"readStatus":"true","errorFlag":0}; isFail true sets errorFlag
            // to 1.
            JSONArray id = new JSONArray(idlist);

            JSONObject object = new JSONObject();
            object.put("msgIds", id);
            object.put("readStatus", "true");
            object.put("errorFlag", isFail?1:0);
            params.addBodyParameter("params", object.toString());
            params.printAllParams();

            SyncResult result = httpUtils.sendSync(HttpRequest.HttpMethod.POST,
                            UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_MESSAGE_SHARE_URL),
                            params,"-15");
            LogUtil.end("result="+result.getResult());
            return result;
        } catch (Exception e) {
            LogUtil.e("Exception", e);
        }
        return null;
    }



    /**
     * 3、解析全部消息列表第一个接口 getNewDetailMsgs
     * @return List<ImPrivateMessage>
     */
    private List<ImPrivateMessage> parseDetailMsgList(SyncResult result, String [] versionLimitList){
        // A null or non-OK result is published as progress and yields null. An OK result with an
        // empty body also yields null, without publishing anything.
        if (result != null && result.isOK()) {
            LogUtil.d("object string = " + result.getResult());
            if (TextUtils.isEmpty(result.getResult())){
                return null;
            }
        }else {
            publishProgress(result);
            return null;
        }

        String message;
        int status;
        List<ImPrivateMessage> messageslist;

        final int length;
        try {
            JSONObject object =new JSONObject(result.getResult());
            status = object.optInt("status");
            message = object.optString("message");
            // A nonzero status, or a missing or empty msgs array, means there is nothing to
            // process.
            if(status != 0){
                LogUtil.d("http message = " + message);
                return null;
            }
            JSONArray msgs = object.optJSONArray("msgs");
            if (msgs == null || msgs.length() <= 0){
                LogUtil.d("http message = " + message);
                return null;
            }
            messageslist = new ArrayList<ImPrivateMessage>();
            length = msgs.length();
            // Entries that parseSingleMsg rejects are dropped without being reported back to the
            // server.
            for (int i=0; i<length; ++i) {
                JSONObject msgbody = msgs.getJSONObject(i);
                ImPrivateMessage item= parseSingleMsg(msgbody);
                if (item != null) {
                    messageslist.add(item);
                }
            }
            LogUtil.d("message size= " + messageslist.size());
        } catch (JSONException e) {
            // Any JSON error here, including one partway through the msgs array, discards the
            // items parsed so far. Parsing then switches to fetching ids with getNewMsgs and each
            // message with showMessage.
            LogUtil.e("解析消息索引失败：改采用‘先获取消息简介列表，再逐一解析’的形式，再次收取离线消息", e);
            List<String> idList = getAllNewMsgsID();
            if (idList != null && idList.size()>0) {
                //有原始消息，逐一接口解析
                List<String> errMsgidList = new ArrayList<String>();
                messageslist = new ArrayList<ImPrivateMessage>();
                final int size = idList.size();
                for (int i = 0; i < size; i++) {
                    String id = idList.get(i);
                    result = showMessage(id);
                    // Ids whose request fails or returns an empty body are skipped silently and
                    // are not added to the error list.
                    if (result != null && result.isOK()) {
                        if (TextUtils.isEmpty(result.getResult())){
                            //信息为空
                            continue;
                        }
                    } else {
                        //result错误
                        continue;
                    }
                    try {
                        JSONObject object =new JSONObject(result.getResult());
                        status = object.optInt("status");
                        message = object.optString("message");
                        LogUtil.d("http showMessage  msgstatus = " + status + " msgmessage= " + message);
                        // A nonzero status is also skipped without marking the id as failed.
                        if(status == 0){
                            JSONObject msgDetails = object.optJSONObject("msg");
                            ImPrivateMessage item= parseSingleMsg(msgDetails);
                            if (item != null) {
                                LogUtil.d("parseSingleMsg succ");
                                messageslist.add(item);
                            } else {
                                LogUtil.d("parseSingleMsg fail");
                                errMsgidList.add(id);
                            }
                        }
                    }catch (JSONException jsone){
                        errMsgidList.add(id);
                    }
                }

                //发送回执
                if (errMsgidList != null && errMsgidList.size()>0){
                    // Only ids whose JSON could not be parsed are acknowledged here, with
                    // errorFlag 1; the successful ones are acknowledged later in doInBackground
                    // with errorFlag 0.
                    doHttpSetStatus(errMsgidList, true);
                }
            } else {
                // Null here makes doInBackground treat the run as having no messages.
                messageslist = null;
            }
        }
        return messageslist;
    }

    /**
     * 逐条request解析json
     *
     * @return ImPrivateMessage
     */
    private ImPrivateMessage parseSingleMsg(JSONObject msgbody){
        ImPrivateMessage item = null;
        // Returns null for a missing body, and callers drop such entries.
        if (msgbody == null) {
            return item;
        }
        if (TextUtils.isEmpty(msgbody.toString())){
            return item;
        }
        // extendedInfo is read as a string that holds JSON. When it is null, empty or not valid
        // JSON, the stored value becomes an empty object, {}.
        JSONObject exinfo = new JSONObject();
        try {
            if (msgbody.isNull("extendedInfo")) {
            } else if (TextUtils.isEmpty(msgbody.getString("extendedInfo"))) {
            } else {
                exinfo = new JSONObject(msgbody.getString("extendedInfo"));
            }
        } catch (Exception e) {
            LogUtil.e("extendedInfo 不是json", e);
        }

        boolean isVersionCompatible = true;
        if (isVersionCompatible) {
            LogUtil.d("IMClient 版本兼容");
            // The imClientVer key is removed so it is not saved with the message.
            if(!exinfo.isNull("imClientVer")) {
                String imClientVer = exinfo.optString("imClientVer");
                exinfo.remove("imClientVer");
            }
            item = new ImPrivateMessage();
            item.msgId = msgbody.optString("msgId");
            item.app = msgbody.optString("app");
            item.sender = msgbody.optString("sender");
            item.type = msgbody.optString("type");
            item.title = msgbody.optString("title");
            item.body = msgbody.optString("body");
            item.gid = msgbody.optString("gid");
            try {
                // When createTime is absent, the current time in milliseconds is used; optLong
                // yields 0 for a value that cannot be read as a number.
                if (msgbody.has("createTime")) {
                    LogUtil.d("包含createTime");
                    item.sendTime = msgbody.optLong("createTime");
                } else {
                    LogUtil.d("不包含createTime");
                    item.sendTime = System.currentTimeMillis();
                }
            } catch (Exception e) {
                item.sendTime = System.currentTimeMillis();
                LogUtil.e("createTime 解析出错", e);
            }
            item.extendedInfo = exinfo.toString();
        } else {
            LogUtil.d("IMClient 版本不兼容");
        }
        return item;
    }

    /**
     * Holds one parsed message. Every string field starts out empty and sendTime starts at 0 until
     * parseSingleMsg fills them in.
     */
    private static class ImPrivateMessage {
        public String msgId = "";
        public String app = "";
        public String sender = "";
        public String type = "";
        public String body = "";
        public String title = "";
        public long sendTime = 0l;
        public String extendedInfo = "";
        public String gid = "";
        public ImPrivateMessage() {}
    }

    /**
     * Calls getNewMsgs and collects the msgId from each entry's nested msg object. It yields null
     * on a failed response, a nonzero status or an empty array, and also when any entry lacks a
     * msg object.
     */
    private List<String> getAllNewMsgsID() {
        LogUtil.begin("");
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("service","getNewMsgs");
        params.addBodyParameter("accessToken", accessToken);
        SyncResult result = httpUtils.sendSync(
                HttpRequest.HttpMethod.POST,
                UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_MESSAGE_SHARE_URL),
                params, "-15"
        );
        if (result != null && result.isOK()){
        } else {
            LogUtil.d("http接口返回异常");
            LogUtil.end("");
            return null;
        }
        String message;
        int status;
        try {
            JSONObject object = new JSONObject(result.getResult());
            status = object.optInt("status");
            message = object.optString("message");
            LogUtil.d(" getAllNewMsgs() status=" + status + " message=" + message);
            if (status != 0){
                LogUtil.end("");
                return null;
            }
            JSONArray msgs = object.optJSONArray("msgs");
            if (msgs == null || msgs.length()<=0){
                LogUtil.end("");
                return null;
            }
            List<String> list = new ArrayList<String>();
            final int length = msgs.length();
            for (int i = 0; i < length; ++i) {
                JSONObject msgobj = msgs.getJSONObject(i);
                JSONObject msgbody = msgobj.getJSONObject("msg");
                String id = msgbody.optString("msgId");
                list.add(id);
            }
            LogUtil.d("getAllNewMsgs() idlist length = "+list.size());
            return list;
        } catch (JSONException e) {
            LogUtil.d(" getAllNewMsgs() JSONException 异常");
            LogUtil.end("");
            return null;
        }
    }

    /**
     * 接口解析响应String
     * @return SyncResult
     */
    private SyncResult showMessage(String msgid) {
        LogUtil.begin("");

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", "showMessage");
        params.addBodyParameter("accessToken", accessToken);
        // The id travels inside a JSON params field, for example {"msgId":"a"}. The result is
        // returned unchecked, and the caller tests it.
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", msgid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addBodyParameter("params",object.toString());

        SyncResult result = httpUtils.sendSync(
                HttpRequest.HttpMethod.POST,
                UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_MESSAGE_SHARE_URL),
                params, "-15"
        );
        LogUtil.end("");
        return result;
    }

    /**
     * 格式转换
     * @return ImMessage
     */
    private ImMessage ImPrivateMessageToImMessage(ImPrivateMessage IMPM){

        // Fields the service does not supply are filled with empty values: an empty head and a
        // receivers array holding one empty string.
        ImMessage imm = new ImMessage();
        imm.setMsgHead("");
        imm.setReceivers(new String[] { "" });
        imm.setSender(IMPM.sender);
        imm.setMsgId(IMPM.msgId);
        imm.setTitle(IMPM.title);
        imm.setApp(IMPM.app);
        imm.setType(IMPM.type);
        imm.setBody(IMPM.body);
        imm.setCreateTime(IMPM.sendTime);
        imm.setExtendedInfo(IMPM.extendedInfo);
        imm.setGid(IMPM.gid);
        return imm;
    }

}
