/*
 * Runs the SIP calling stack as an Android Service and turns its callbacks into app state and
 * broadcasts. onCreate initialises CallService, makes this service its event callback, starts the
 * protocol stack and registers mReceiver; each stack event enters through handleEvent and is
 * posted to handler, which dispatches it on the main thread to an onXxx method that updates
 * CallTools or CallingData and rebroadcasts to the UI. Registration follows stack start: the
 * VoIP-init-ok event marks the stack ready and starts AccesstokenThread, which calls
 * startRegisterUser, and the result returns as reg ok or nok events. Two Timers keep things going:
 * one re-checks stack and registration every minute, the other fetches offline IM messages every
 * ten minutes. The isStackStarting and isStackStartOk flags, the static forceReg flag and the
 * CallTools registration status are shared between the receiver, the timers, the handler and the
 * register thread.
 */
package com.valmezo.sip.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.lbs.helper.BDLocHelper;
import com.baidu.location.BDLocation;
import com.valmezo.baseservice.CallConstant;
import com.valmezo.baseservice.CallService;
import com.valmezo.baseservice.CallType;
import com.valmezo.baseservice.SipService;
import com.valmezo.biz.work.GetSelfInfo;
import com.valmezo.biz.work.MessageReceiveAsyncTask;
import com.valmezo.callback.ICallServiceCallback;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.QueryPhoneNumberHelper;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.CommonConstant;
import com.valmezo.netphone.filetask.FileTaskManager;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.MainFragmentActivity;
import com.valmezo.netphone.ui.activity.NotificationUtil;
import com.valmezo.netphone.ui.activity.ipcall.CallingData;
import com.valmezo.netphone.ui.activity.ipcall.IpCallActivity;
import com.valmezo.netphone.ui.activity.ipcall.IpVedioConnectedActivity;
import com.valmezo.netphone.ui.activity.ipcall.OutCallUtil;
import com.valmezo.netphone.utils.AndroidUtil;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.netphone.utils.NetWorkUtil;
import com.valmezo.netphone.utils.StringUtil;
import com.valmezo.netphoneip.R;
import com.valmezo.sip.constant.CallManageConstant;
import com.valmezo.sip.service.CallTools.RegistrStatus;
import com.valmezo.sip.utils.SipCallLog;
import com.valmezo.voipsdk.paramdef.BootStrapInfo;
import com.valmezo.voipsdk.paramdef.NegoInfoParam;
import com.valmezo.voipsdk.paramdef.PresenceParam;
import com.cyleTro.IBusiness.ImListener;
import com.cyleTro.MessageManager;
import com.cyleTro.bean.ImMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sip呼叫管理服务.
 * 呼叫，注册，媒体处理，绑定广播接收
 */
public class CallManageService extends Service implements ICallServiceCallback,ImListener {
    public static final String SERVICE_ACTION = BizConstant.NET_PHONE_ACCOUNT_TYPE + ".CallManageService";
    /**
     * Fallback bootstrap address: getBootStrapIp substitutes it for an empty entry in the stored
     * comma-separated IP list, and getBootStrapInfo uses it as the preference default when nothing
     * is stored.
     */
    private static final String DEFAULT_BOOTSTRAP_IP = "203.0.113.10";
    /**
     * Fallback bootstrap port, used for an empty port entry in getBootStrapPortArray and as the
     * preference default in getBootStrapInfo; it is parsed to an int before reaching the stack.
     */
    private static final String DEFAULT_BOOTSTRAP_PORT = "9051";
    /**
     * Handler message code for stack events wrapped by handleEvent. Both this code and
     * EVT_START_SIP must stay different from 1, because handleMessage treats what == 1 as a
     * location result posted by BDLocHelper.
     */
    private static final int EVT_CALL_CONTROL = 7;
    /** 启动协议栈 */
    private static final int EVT_START_SIP = 8;
    /**
     * Static, so its value is shared by every instance in the process. The user-change and
     * force-login broadcasts set it, startRegisterUser ORs it with its own isForce argument, and
     * the reg-ok, unreg-ok and unreg-nok handlers clear it, so one forced registration is
     * requested per change.
     */
    private static boolean forceReg = false;// 强制登录
    /**
     * Session id that getSipId hands to every SipCallLog call made by the log helpers; the static
     * setter changes the id carried by all later log lines.
     */
    private static String sipSessionID = "0000_0000";
    public static String getSipSessionID() {
        return sipSessionID;
    }
    public static void setSipSessionID(String sid) {
        sipSessionID = sid;
    }

    /**
     * Both the initial delay and the period, in milliseconds, of the inspector Timer scheduled by
     * dealwithCheckMsg: 60 * 1000 = 60000, so the first check runs one minute after the timer
     * starts and then once a minute.
     */
    public static final int nTimerOfInspector = 60 * 1000; // 定时检查SIP的状态（登录状态或未注册）

    /**
     * WiFi state cached by getWifiSSID across calls: wifiSSID keeps the last SSID seen and
     * bIsWifiSSIDChange records whether the most recent check found a different SSID or none at
     * all.
     */
    private static WifiInfo wifiInfo = null;
    private static String wifiSSID = null;
    private static boolean bIsWifiSSIDChange = false;
    /**
     * Extras copied from the last notification-button broadcast. The mute branch reuses the
     * number, name, sourceId and button label to rebuild the notification, and the error paths use
     * sourceId to choose between the audio and the video call activity.
     */
    String numberString, nameString, btnstyString;
    int sourceId;
    int type;
    /** be used to mark the protocol stack start ok or start not ok.*/
    private boolean isStackStartOk = false;
    /** be used to mark the protocol stack being started or not.*/
    private boolean isStackStarting = false;
    /**
     * Records whether bindBroadcast has registered mReceiver, so onDestroy unregisters it at most
     * once; unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean isRegister = false;
    /**
     * Set in onCreate; the first sip_event_reg_ok logs the elapsed seconds and sets it to 0, so
     * later registrations log nothing.
     */
    private long starttime = 0;

    public CallManageService() {
        logD("构造方法");
    }

    /**
     * Returns null, so clients cannot bind to the service; it is driven only by start commands and
     * broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        logD("onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logBegin("[性能监控] ==>   onCreate start");
        // 初始化IM客户端
        String accesstoken = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID,"");
        LogUtil.d("IMText accesstoken isEmpty=" + TextUtils.isEmpty(accesstoken));
        // Creates the IM client only when a stored access token exists; with an empty token
        // messageManager stays null and each later IM call tries to create it again.
        obtainMessageMgr(accesstoken);
        NotificationUtil.cancelAllNotifacation();
        // Clears the call-running preference because no call can still be running when the service
        // is only now being created.
        NetPhoneApplication.getPreference().setKeyValue(PrefType.PHONE_CALL_RUNNING, "false");
        NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_AUDIOCALL_ID));
        NotificationUtil.cancelNotifacationById(String.valueOf(R.string.app_name));
        // The callback is installed after initSip and before startSip, so the stack-start and
        // VoIP-init events produced by startSip already reach handleEvent.
        CallService.instance().initSip();
        starttime = System.currentTimeMillis();
        CallService.instance().setCallServiceCallback(this);
        CallService.instance().enableSaveLogToFile(true);
        logD("StartSip");
        logD("[性能监控] ==>   服务器初始化 正常启动协议栈  startSip ");
        // Only requests the start; isStackStartOk becomes true later, in onVoipEventVoipInitOk,
        // which also launches the first registration.
        startSip(); // 启动协议栈
        // The receiver is registered after the start request; a broadcast arriving while the stack
        // is starting sees isStackStarting set and does not post a second start.
        bindBroadcast(); // 绑定广播
        // 初始化通话相关内容
        CallTools.initUser();
        // 绑定服务，状态到running
        CallTools.setPhoneServiceRun(true);
        // Marks the phone service running and online in CallTools; onDestroy clears the running
        // flag again.
        CallTools.setOnLine(true);
        isExitAppIng = false;
        // Depending on connectivity, the CommonUtil restart-by-alert helper is either called or
        // cancelled; onDestroy makes the same choice unless the app is exiting.
        if(NetWorkUtil.isNetworkConnected(getBaseContext())){
            LogUtil.d("onCreate 网络可用，restartCallManangerServerByAlert");
            CommonUtil.restartCallManangerServerByAlert(getBaseContext());
        }else{
            LogUtil.d("onCreate 网络不可用,cancalAlert");
            CommonUtil.cancalAlert(getBaseContext());
        }

        // Used by the IM_SEND branch to look a message up by its id when the broadcast carries no
        // serialized message.
        filetaskManager=new FileTaskManager(getBaseContext());
        logEnd("[性能监控] ==>   onCreate end");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logBegin("[性能监控] ==>   onStartCommand start");
        // Every start command clears the call-running preference again.
        NetPhoneApplication.getPreference().setKeyValue(PrefType.PHONE_CALL_RUNNING, "false");
        if (!CallTools.isPhoneServiceRun()) {
            logD("isPhoneServiceRun is false");
        }

        logD("onStartCommand isStackStartOk:"+isStackStartOk);
        // When the stack is already up but not registered, a start command retries registration;
        // registSipService skips it while a registration is still in progress.
        if(isStackStartOk){
            logD("onStartCommand CallTools.isRegistered():"+CallTools.isRegistered());
            if(!CallTools.isRegistered()){
                logD("receive sip register");
                registSipService(getBaseContext(),false);
            }
        }
        // 初始化IM客户端
        String accesstoken = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID,"");
        // Retries IM client creation, which succeeds once a token has been stored; the two timer
        // starts that follow do nothing when their Timer and task already exist.
        obtainMessageMgr(accesstoken);

        // 启动10分钟取一次SM0的定时任务
        startReceiveMsgTimer(true);
        //启动1分钟检查一次SIP登录状态的定时任务
        startInspectorimer(true);

        // The notification's PendingIntent re-sends this same intent to the service, so the
        // foreground notification is built only when an intent was delivered; startForeground with
        // id 1 keeps the service in the foreground while it runs.
        if (intent != null) {
            Notification notification = new Notification(R.drawable.nube_phone_icon, "CallManagerService is running", System.currentTimeMillis());
            PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
            notification.setLatestEventInfo(this, "CallManagerService", "CallManagerService is running！", pintent);
            startForeground(1, notification);
            logD("设置为前台服务");
        }
        logD("[性能监控] ==>   onStartCommand end");
        // Returns the base Service result, so the restart behaviour after the process is killed is
        // the platform default.
        return super.onStartCommand(intent, flags, startId);
    }



    // ----------------------------- IM消息相关设置 start ----------------------------
    private static MessageManager messageManager;
    /**
     * Returns the process-wide static client, creating it on first use with the given token and
     * this service as listener. An empty token leaves it null; once created, later tokens passed
     * here are not used to rebuild it. setUpImClientVer runs on every call.
     */
    private MessageManager obtainMessageMgr(String token){
        MessageManager.setUpImClientVer();
        if(messageManager == null){
            if(TextUtils.isEmpty(token)){
                LogUtil.d("messageManager accesstoken=null");
            }else{
                messageManager=MessageManager.initialize(NetPhoneApplication.getContext(),token,CallManageService.this);
            }
        }
        return messageManager;
    }
    /**
     * Sends msg with the currently stored token. If the client cannot be created because no token
     * is stored, the message is dropped without any callback.
     */
    private void sendMessage(ImMessage msg){
        logBegin("");
        String accesstoken=NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID,"");
        if(messageManager == null){
            obtainMessageMgr(accesstoken);
        }

        if(messageManager != null){
            messageManager.sendMessage(msg,accesstoken);
        }
        logEnd("");
    }
    /**
     * Asks the IM client to fetch offline messages and returns its answer. It returns false when
     * no client can be created, which the IM_CHECK branch turns into an IM_CHECK_OFFLINEMSG_END
     * broadcast.
     */
    private boolean checkMessage(){
        logBegin("");
        boolean succ=false;
        String accesstoken=NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID,"");
        if(messageManager == null){
            obtainMessageMgr(accesstoken);
        }

        if(messageManager != null){
            succ=messageManager.checkMessage(accesstoken);
        }else{
            logEnd("");
            succ=false;
        }
        return succ;
    }
    /**
     * Stops the IM client, first trying to create it from the stored token if none exists; called
     * when the app exits and from onDestroy.
     */
    private void quit(){
        logBegin("");
        String accesstoken=NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID,"");
        if(messageManager == null){
            obtainMessageMgr(accesstoken);
        }

        if (messageManager != null){
            messageManager.quit();
        }
        logEnd("");
    }

    // ---------------------------- IM消息相关设置 end -------------------------------

    /**
     * 服务销毁
     */
    @Override
    public void onDestroy() {
        // Tears down roughly in reverse of onCreate: unregister from the server, stop and
        // uninitialise the stack, stop the IM client, then drop the receiver, the timers and the
        // shared state.
        super.onDestroy();
        logBegin("[性能监控] ==>   onDestroy start");
        CallService.instance().unregister();
        CallService.instance().stopSip();
        CallService.instance().unInitSip();
        quit();
        // One unregisterReceiver call removes both registrations made in bindBroadcast, the
        // permission-filtered one and the connectivity one.
        if (isRegister) {
            unregisterReceiver(mReceiver); // 解绑广播接收
            isRegister = false;
        }
        CallTools.setPhoneServiceRun(false);
        // 关闭10分钟自动取离线消息的定时器
        startReceiveMsgTimer(false);
        //关闭1分钟检查一次SIP登录状态的定时任务
        startInspectorimer(false);
        // The registration state lives in the static CallTools and outlives this instance, so it
        // is reset to Unregistered explicitly.
        CallTools.setRegistered(CallTools.RegistrStatus.Unregistered);
        NetPhoneApplication.getPreference().setKeyValue(PrefType.PHONE_CALL_RUNNING, "false");
        NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_AUDIOCALL_ID));

        // A synthetic disconnected event with id and reason 0 goes out through setBroadcastToUI,
        // which sends this action as a sticky broadcast, so a call screen that is open, or
        // registers later, still learns that the stack is gone.
        SipEventArgs event = new SipEventArgs(0,0,"sip destroy:disconnected");
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED, event);
        // When the app is exiting the restart alert is cancelled; otherwise it is armed or
        // cancelled by connectivity, as in onCreate.
        if(isExitAppIng){
            CommonUtil.cancalAlert(getBaseContext());
            logD("onDestory 注销场景下，终止个推和alart");
        }else{
            if(NetWorkUtil.isNetworkConnected(getBaseContext())){
                LogUtil.d("onDestory 网络可用，restartCallManangerServerByAlert");
                CommonUtil.restartCallManangerServerByAlert(getBaseContext());
            }else{
                LogUtil.d("onDestory 网络不可用,cancalAlert");
                CommonUtil.cancalAlert(getBaseContext());
            }
        }
        // 关闭前台服务
        stopForeground(true);
        logD("关闭前台服务");
        logEnd("[性能监控] ==>  onDestroy end");
    }

    /**
     * 启动协议栈
     */
    private void startSip() {
        // Both flags guard the start so only one request is outstanding. isStackStarting stays
        // true after an accepted request until an init, start-failure or stop event clears it, and
        // is reset here at once when the request is refused. isStackStartOk is set only by
        // onVoipEventVoipInitOk and cleared by the stop handlers and the reason-2999/2112 restart.
        if (!isStackStarting && !isStackStartOk) {
            isStackStarting = true;
            boolean started = jniStartSip();
            logD("startSip 启动协议栈");
            if (started) {
                logD("startSip return Success");
            } else {
                isStackStarting = false;
                logD("startSip return Failure");
            }
        } else {
            logD("startSip isStackStarting || isStackStartOk is true");
        }
    }

    /**
     * 调用CallService接口启动协议栈
     * @return 启动结果
     */
    private boolean jniStartSip(){
        // Collects the start parameters: the stack's network type from getNetType, media
        // negotiation limits from getNegoInfoParam, and the main and backup route-center addresses
        // and ports from preferences, with empty strings and 0 as defaults.
        int net_type = getNetType();
        boolean started = false;
        NegoInfoParam nego = getNegoInfoParam(net_type);
        // --获取路由地址和端口
        String mainRouterIp = getRouteCenterMainUrl("");
        int mainPort = getRouteCenterMainPort(0);
        String backupRouterIp = getRouteCenterBackUpUrl("");
        int backupPort = getRouteCenterBackUpPort(0);

        logD("mainRouterIp:" + mainRouterIp + "|mainPort:" + mainPort+"|backupRouterIp:"+backupRouterIp+"|backupPort:"+backupPort);
        // With neither route-center address stored, the stack is not asked to start and false is
        // returned, which makes startSip clear isStackStarting; one non-empty address is enough to
        // proceed.
        if(TextUtils.isEmpty(mainRouterIp) &&  TextUtils.isEmpty(backupRouterIp)){
            logD("jniStartSip return false  for RouterIp is null");
        }else{
            String uniqueId=AndroidUtil.getDeviceUniqueId(getBaseContext());
            logD("getDeviceUniqueId = "+uniqueId);
            // The return value only says whether the request was accepted; the real outcome
            // arrives later as stack-start and VoIP-init events through handleEvent.
            started = CallService.instance().startSip(CallConstant.DEV_PHONE, net_type, CallConstant.OS_ANDROID, CallConstant.USERTYPE_FREE, mainRouterIp, mainPort,backupRouterIp, backupPort, nego,uniqueId);
        }
        return started;
    }

    /**
     * 绑定广播接收，概括而言，属于以下几类<br>
     * 网络状态改变，账户变化（即服务器登录），短信发送处理<br>
     * 在线状态发布<br>
     * 账号异地登陆<br>
     * 网络恢复，退出，媒体设置，IM消息，通知栏按钮等
     */
    public void bindBroadcast(){
        // Registers mReceiver twice: once for the app's own actions with BROADCAST_PERMISSION, so
        // a sender must hold that permission to reach it, and once without a permission for the
        // system connectivity broadcast. It must run only once per instance, because onDestroy
        // undoes it through the single isRegister flag.
        logBegin("bindBroadcast");
        IntentFilter filter = new IntentFilter();
        // 服务器账号改变
        filter.addAction(CallManageConstant.USER_CHANGE_ACTION);
        // 发送短消息
        filter.addAction(CallManageConstant.SN_ACTION);
        // 服务器登录
        filter.addAction(CallManageConstant.SIP_REGISTER_ACTION);

        // 发布在线状态
        filter.addAction(CallManageConstant.PUB_PRESENCE_ACTION);
        // 增加(监听)在线状态好友列表
        filter.addAction(CallManageConstant.SUB_PRESENCE_LIST_ACTION);
        // 取消在线状态好友列表
        filter.addAction(CallManageConstant.CANCEL_PRESENCE_LIST_ACTION);
        // 获取好友列表在线状态
        filter.addAction(CallManageConstant.GET_PRESENCE_LIST_ACTION);

        // 当前账号被踢，同一账号异地登陆广播
        filter.addAction(CallManageConstant.FORCE_LOGIN_SIP_ACTION);
        // 网络恢复广播
        filter.addAction(CallManageConstant.NEWWORK_RECOVERY_ACTION);
        // 退出app
        filter.addAction(CallManageConstant.ACTION_EXIT_APP_ING);
        // 自己的在线状态
        filter.addAction(CallManageConstant.PRESENCE_SELF_ACTION);
        // 获取个推ID，设置个推状态
        filter.addAction(CallManageConstant.SET_OFFLINE_INFO);
        // 视频及音频质量设置
        filter.addAction(CallManageConstant.VEDIO_FORMAT_SET_ACTION);
        // 设置语音质量
        filter.addAction(CallManageConstant.SPEEX_QUALITY_SET_ACTION);
        //设置视频效果状态
        filter.addAction(CallManageConstant.CHANGE_MEDIA_AUTOADJUST_STATUS);
        // Notification-bar button clicks, handled by the ButtonClick branch in onReceive according
        // to the ButtonId extra.
        filter.addAction("com.notifications.intent.action.ButtonClick");
        // --------------------------------IM消息广播处理 start -------------------------
        logBegin("IMText");
        // 获取离线消息
        filter.addAction(CallManageConstant.IM_CHECK);
        // 发送消息
        filter.addAction(CallManageConstant.IM_SEND);
        logEnd("IMText");
        // -------------------------------IM消息广播处理 end --------------------------

        registerReceiver(mReceiver, filter, CallManageConstant.BROADCAST_PERMISSION, null);
        // 网络状态改变只由系统发出，不带权限注册，注册时才收得到当前的粘性广播
        registerReceiver(mReceiver, new IntentFilter(CONNECTIVITY_CHANGE_ACTION));
        isRegister = true;
        logEnd("bindBroadcast");
    }

    /**
     * The Constant
     * 网络连接改变的BroadcastReceiver名称
     */
    private final static String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * 广播接收，处理各种广播，再调用不同的响应方法.<br>
     * 包括网络状态变化、用户变化、发送短信、SIP服务器登录、发布在线状态、<br>
     * 强制登录、网络恢复、退出、媒体设置、IM消息及通知栏按钮点击等广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Runs on the main thread and compares the action against each branch in turn. Branches
        // that need the stack post EVT_START_SIP to handler rather than calling startSip directly,
        // and only when the network is up and no start is in progress.
        @Override
        public void onReceive(Context context, Intent intent) {
            logD("onReceive action = " + intent.getAction());
            // Losing connectivity marks SIP unregistered and tells the UI. Regaining it is turned
            // into NEWWORK_RECOVERY_ACTION, an action this receiver also listens for, so recovery
            // is decided in that branch below.
            if (intent.getAction().equals(CONNECTIVITY_CHANGE_ACTION)) {
                if (!NetWorkUtil.isNetworkConnected(getBaseContext())) {
                    logD("[性能监控]===>网络变更：网络不可用");
                    sendBroadcase(CallManageConstant.INVALID_NETWORK_ACTION, null);
                    CallTools.setRegistered(CallTools.RegistrStatus.Unregistered);
                } else {
                    logD("[性能监控]===>网络变更：网络可用");

                    Intent pintent = new Intent(CallManageConstant.NEWWORK_RECOVERY_ACTION);
                    sendBroadcast(pintent);
                }
            } else if (intent.getAction().equals(CallManageConstant.SN_ACTION)) {
                // Short messages are sent only while registered; the number extra may list several
                // targets separated by ';'.
                String numbers = intent.getStringExtra("number");
                String content = intent.getStringExtra("content");
                logD("onReceive send sms,numbers=" + numbers + ",content=" + content );
                if (CallTools.isRegistered()) {
                    sendShortMsg(numbers, content);
                } else {
                    logD("Sip未注册，发送短消息失败");
                }
            } else if (intent.getAction().equals(CallManageConstant.USER_CHANGE_ACTION)) {
                // A changed account forces the next registration. With the stack up,
                // AccesstokenThread registers at once with isUserChange true, bypassing the
                // in-progress check; with the stack down, a start is posted and
                // onVoipEventVoipInitOk starts the same thread once the stack is ready.
                forceReg = true;
                if(isStackStartOk){
                    logD("receive auto sip regist");
                    AccesstokenThread thread = new AccesstokenThread(getBaseContext());
                    thread.start();
                }else{
                    if(NetWorkUtil.isNetworkConnected(getBaseContext())&& !isStackStarting){
                        logD("USER_CHANGE_BROADCAST startSip");
                        // SIP协议栈未启动完成 ，发起协议栈启动请求
                        Message msg = handler.obtainMessage();
                        msg.what = EVT_START_SIP;
                        handler.sendMessage(msg);
                    }
                }
            } else if (intent.getAction().equals(CallManageConstant.SIP_REGISTER_ACTION)) {
                // Same shape as the user-change branch but without forcing: register only when not
                // registered, or post a stack start when the stack is down, the network is up and
                // no start is in progress.
                if(isStackStartOk){
                    if(!CallTools.isRegistered()){
                        logD("receive sip register");
                        registSipService(getBaseContext(),false);
                    }
                }else{
                    if(NetWorkUtil.isNetworkConnected(getBaseContext())&& !isStackStarting){

                        logD("SIP_REGISTER startSip");
                        // SIP协议栈未启动完成 ，发起协议栈启动请求
                        Message msg = handler.obtainMessage();
                        msg.what = EVT_START_SIP;
                        handler.sendMessage(msg);
                    }
                }


            } else if (intent.getAction().equals(CallManageConstant.PUB_PRESENCE_ACTION)) {
                // Publishes the status extra, 0 when absent, only while registered; the result
                // returns as the voip_send_pub_msg ok or nok event.
                if (CallTools.isRegistered()) {
                    int status = intent.getIntExtra("status", 0);
                    logD("receive pub presence action; status:" + status);
                    CallService.instance().publishPresence(status);

                } else {
                    logD("Sip未注册，发布个人状态失败");
                }
            } else if (intent.getAction().equals(CallManageConstant.SUB_PRESENCE_LIST_ACTION)) {
                // 暂不处理
            } else if (intent.getAction().equals(CallManageConstant.CANCEL_PRESENCE_LIST_ACTION)) {
                // 暂不处理
            } else if (intent.getAction().equals(CallManageConstant.GET_PRESENCE_LIST_ACTION)) {
                // 暂不处理
            } else if (intent.getAction().equals(CallManageConstant.FORCE_LOGIN_SIP_ACTION)) {
                // 当前账号被踢， 收到同一账号异地登陆，开始强制登陆
                forceReg = true;

                // A forced registration runs only when the boolean extra is true and the network
                // is up. The inspector timer is restarted in every case, undoing the stop that
                // onSipEventRegNotOk performs for the offsite-login and kicked reasons.
                boolean force = false;
                try{
                    force = intent.getBooleanExtra("KEY_BROADCAST_INTENT_DATA",false);
                }catch (Exception e){
                    e.printStackTrace();
                    SipCallLog.e(getSipId(), "当前账号被踢，同一账号异地登陆,sip层获取广播参数时错误",e);
                }
                if(NetWorkUtil.isNetworkConnected(getBaseContext()) && force){
                    logD("当前账号被踢，同一账号异地登陆，执行强制登陆");
                    startRegisterUser(getApplicationContext() ,true);
                }
                startInspectorimer(true);
            } else if (intent.getAction().equals(CallManageConstant.NEWWORK_RECOVERY_ACTION)) {
                // Decision order: no last local IP or stack down starts the stack; a changed IP
                // requests a forced registration; same IP and registered does nothing; same IP,
                // not registered and not mid-registration requests a plain registration. A
                // registration already in progress is left to finish.
                logD("NEWWORK_RECOVERY_ACTION");
                if(TextUtils.isEmpty(SipService.getLastLocalIp())||!isStackStartOk){
                    logD("LastLocalIp为空 或者 协议栈停止 重新启动sip");
                    Message msg = handler.obtainMessage();
                    msg.what = EVT_START_SIP;
                    handler.sendMessage(msg);
                }else{
                    if(CallService.instance().isIpAddressChanged()){
                        logD("NEWWORK_RECOVERY_ACTION ip地址变更，需要重新强制登陆");
                        startRegisterUser(getBaseContext(),true);
                    }else{ //ip地址未改变的场合
                        if(CallTools.isRegistered()){
                            logD("NEWWORK_RECOVERY_ACTION ip地址未改变的场合，sip已成功登陆");
                        }else if(RegistrStatus.Registration != CallTools.getRegistered()){
                            logD("NEWWORK_RECOVERY_ACTION ip地址未改变的场合，sip未成功登陆，重新注册");
                            startRegisterUser(getBaseContext(), false);
                        }
                    }
                }
            } else if (intent.getAction().equals(CallManageConstant.ACTION_EXIT_APP_ING)) {
                // Sets the exit flag, which makes later incoming calls hang up, stops offline-info
                // publishing and lets onDestroy cancel the restart alert, and stops the IM client
                // now.
                logD("app exiting");
                isExitAppIng = true;
                quit();
            } else if (intent.getAction().equals(CallManageConstant.PRESENCE_SELF_ACTION)) {
                // Unlike PUB_PRESENCE_ACTION, this publishes status 0 without checking whether SIP
                // is registered.
                CallService.instance().publishPresence(0);
            }else if (intent.getAction().equals(CallManageConstant.SET_OFFLINE_INFO)) {
                // onSipEventReqOk sends this action after each registration and this receiver
                // handles it; once the app is exiting, nothing is published.
                if(isExitAppIng){
                    logD("获得个推ID成功，但APP已经注销，不在发布个推在线");
                    return;
                }
                String nickname = NetPhoneApplication.getPreference().getKeyValue(PrefType.USER_NICKNAME, "");

                // An empty nickname falls back to the login number. If user info has never been
                // fetched, a fetch is also started, but the value used for this broadcast is still
                // the login number.
                if(TextUtils.isEmpty(nickname)){
                    // 判断是否已获取'个人信息'
                    String hasGot = NetPhoneApplication.getPreference().getKeyValue(PrefType.USER_INFO_GET_SUCC, "");
                    if(!TextUtils.isEmpty(hasGot)){// 已获取'个人信息'
                        if(TextUtils.isEmpty(nickname)){
                            nickname=NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER,"");
                        }
                    }else{// 未获取,去重新获取
                        if(TextUtils.isEmpty(nickname)){
                            nickname=NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER,"");
                        }

                        // 获取用户信息
                        GetSelfInfo.getUserInfoDataThread();
                    }
                }

                logD("receive set.OfflineInfo, nickname:"+nickname);
                // The offline info reaches the stack only when it is running; otherwise this
                // broadcast has no effect.
                if(isStackStartOk){
                    SipService.instance().setOfflineInfo(nickname, "");
                }
            }else if (intent.getAction().equals(CallManageConstant.VEDIO_FORMAT_SET_ACTION)) {
                // Applies the stored bandwidth setting. setUpLoadBwStep returns 4 or 5 for the two
                // forced encoder settings, so the toast naming the step appears only when the
                // returned step is below 4.
                int uploadBw = setUpLoadBwStep();

                if(uploadBw < 4){
                    String tips = getString(R.string.call_service_uploadBwStep, uploadBw);
                    Toast.makeText(getBaseContext(), tips, Toast.LENGTH_SHORT).show();
                }
            }
            // 设置语音质量
            else if(intent.getAction().equals(CallManageConstant.SPEEX_QUALITY_SET_ACTION)){
                setSpeexQuality();
            }
            /**
             * 设置视频效果
             */
            else if (intent.getAction().equals(CallManageConstant.CHANGE_MEDIA_AUTOADJUST_STATUS)){
                setMediaAutoAdjustStatus();
            }else if(intent.getAction().equals(CallManageConstant.IM_SEND)){
                logD("发送IM消息");
                // The message comes either as a serialized extra or, when that is absent, is
                // looked up by its id in the FileTaskManager; if neither yields a message nothing
                // is sent.
                ImMessage msg = (ImMessage)intent.getSerializableExtra("action.SEND.msgbean");
                if(msg != null){
                    sendMessage(msg);
                }else{
                    String uuid = intent.getStringExtra("action.SEND.msgid");
                    msg=filetaskManager.getImMessageBean(uuid);
                    if(msg != null) {
                        sendMessage(msg);
                    }
                }
            }else if(intent.getAction().equals(CallManageConstant.IM_CHECK)){
                logD("手动收取IM离线消息");
                // A false result, including the case where no IM client exists, is reported at
                // once as IM_CHECK_OFFLINEMSG_END, so listeners see the check end without an IM
                // callback.
                boolean succ=checkMessage();
                if(!succ){
                    Intent intentBo = new Intent(BizConstant.IM_CHECK_OFFLINEMSG_END);
                    getBaseContext().sendBroadcast(intentBo);
                }
            }
            //-------------------------listener notifycation--------------
            else if (intent.getAction().equals("com.notifications.intent.action.ButtonClick")) {
                // Button ids: 1 answers or toggles mute, 2 rejects or hangs up, 3 calls back, 4
                // brings the call screen back. In the fallbacks, sourceId 0 selects IpCallActivity
                // and any other value IpVedioConnectedActivity.
                int buttonId = intent.getIntExtra("ButtonId", 0);
                numberString = intent.getStringExtra("nubeNumber");
                nameString = intent.getStringExtra("name");
                btnstyString = intent.getStringExtra("btnsty");
                sourceId = intent.getIntExtra("sourceId", 0);
                switch (buttonId) {
                    case 1:
                        // Button 1 answers only when its label equals the answer-phone string; any
                        // other label is treated as the mute toggle. If answering throws,
                        // IpCallActivity is opened with re_entry set.
                        if (AndroidUtil.getString(R.string.notification_answer_phone).equals(btnstyString)) {// 接听按钮
                            try {
                                CallService.instance().answerCall();
                                logD("点击notification：接听按钮");
                            } catch (Exception e) {
                                Intent intent2=new Intent(NetPhoneApplication.getContext(),IpCallActivity.class);
                                intent2.putExtra("re_entry", true);/* 更新标志 */
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                NetPhoneApplication.getContext().startActivity(intent2);
                            }
                        } else {/* 静音按钮 */
                            try {
                                // The notification is cancelled and rebuilt with the same extras,
                                // and the new button label is broadcast with
                                // SIPEVENT_ACTION_NOTIFICATION_MAKEMUTE so an open call screen can
                                // show the same mute state.
                                NotificationUtil.cancelNotifacationById(numberString);
                                String btnContent;
                                if (!CallService.isMute()) {
                                    btnContent = AndroidUtil.getString(R.string.notification_cancel_mute);
                                    CallService.instance().makeMute(true);
                                    logD("点击notification：静音按钮");
                                } else {
                                    btnContent = AndroidUtil.getString(R.string.notification_set_mute);
                                    CallService.instance().makeMute(false);
                                    logD("点击notification：取消静音按钮");
                                }


                                NotificationUtil.showNotification(numberString, nameString, sourceId, btnstyString);

                                Intent intentMakemute=new Intent(CallManageConstant.SIPEVENT_ACTION_NOTIFICATION_MAKEMUTE);
                                intentMakemute.putExtra("btnContent", btnContent);
                                sendBroadcast(intentMakemute);
                            } catch (Exception e) {
                                // If the mute toggle throws, the matching call activity is opened
                                // carrying btn_id NOTICE_MUTE.
                                if (sourceId == 0) {
                                    Intent intent2=new Intent(NetPhoneApplication.getContext(),IpCallActivity.class);
                                    intent2.putExtra("re_entry", true);/* 更新标志 */
                                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    /* 设置标识 */
                                    intent2.putExtra("btn_id", "NOTICE_MUTE");
                                    NetPhoneApplication.getContext().startActivity(intent2);
                                } else {
                                    Intent intent2=new Intent(NetPhoneApplication.getContext(),IpVedioConnectedActivity.class);
                                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent2.putExtra("btn_id", "NOTICE_MUTE");
                                    NetPhoneApplication.getContext().startActivity(intent2);
                                }

                            }
                        }
                        break;
                    case 2:
                        try {
                            // Hangs up, marks the call refused in CallingData, then clears both
                            // the per-number and the audio-call notifications. If that throws, the
                            // call-running flag is cleared and the matching call activity is
                            // opened with btn_id NOTICE_REFUSE. The status bar is collapsed in
                            // both cases.
                            CallService.instance().hangupCall();
                            CallingData.setRefuse(true);
                            NotificationUtil.cancelNotifacationById(numberString);
                            NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_AUDIOCALL_ID));
                            logD("点击notification：拒接或挂断按钮");
                        } catch (Exception e) {
                            if (sourceId == 0) {
                                NetPhoneApplication.getPreference().setKeyValue(PrefType.PHONE_CALL_RUNNING, "false");
                                Intent intent2=new Intent(NetPhoneApplication.getContext(),IpCallActivity.class);
                                intent2.putExtra("re_entry", true);/* 更新标志 */
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                /* 设置标志 */
                                intent2.putExtra("btn_id", "NOTICE_REFUSE");
                                NetPhoneApplication.getContext().startActivity(intent2);
                            } else {
                                NetPhoneApplication.getPreference().setKeyValue(PrefType.PHONE_CALL_RUNNING, "false");
                                Intent intent2=new Intent(NetPhoneApplication.getContext(),IpVedioConnectedActivity.class);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent2.putExtra("btn_id", "NOTICE_REFUSE");
                                NetPhoneApplication.getContext().startActivity(intent2);
                            }
                        }
                        AndroidUtil.collapseStatusBar(NetPhoneApplication.getContext());
                        break;
                    case 3:
                        logD("点击notification：回拨按钮");
                        // Opens the main activity on tab index 2 with the caller's number and call
                        // type; the type defaults to an audio SIP call when the extra is missing.
                        type = intent.getIntExtra("callType", CallType.CT_SIP_AUDIO);
                        Intent callBackIntent = new Intent(NetPhoneApplication.getContext(), MainFragmentActivity.class);
                        callBackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        /* 设置标志 */
                        callBackIntent.putExtra("btn_id", "NOTICE_CALLBACK");
                        callBackIntent.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, 2);
                        callBackIntent.putExtra("callType", type);
                        callBackIntent.putExtra("nubeNumber", numberString);
                        NetPhoneApplication.getContext().startActivity(callBackIntent);
                        break;
                    case 4:
                        /**
                         * 通话中应用图标按钮
                         */
                        logD("点击notification：通话中应用图标按钮");
                        // Reopens the call screen that matches sourceId, then collapses the status
                        // bar.
                        if (sourceId == 0) {
                            Intent ico_intent=new Intent(NetPhoneApplication.getContext(),IpCallActivity.class);
                            ico_intent.putExtra("re_entry", true);/* 更新标志 */
                            ico_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            /* 设置标志 */
                            ico_intent.putExtra("btn_id", "BUTTON_ICO");
                            NetPhoneApplication.getContext().startActivity(ico_intent);
                        } else {
                            Intent ico_intent=new Intent(NetPhoneApplication.getContext(),IpVedioConnectedActivity.class);
                            ico_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            /* 设置标志 */
                            ico_intent.putExtra("btn_id", "BUTTON_ICO");
                            NetPhoneApplication.getContext().startActivity(ico_intent);
                        }

                        AndroidUtil.collapseStatusBar(NetPhoneApplication.getContext());
                        break;


                    default:
                        break;
                }
            }
        }
    };

    /**
     * Created with the service on the main thread, so every stack event posted by handleEvent,
     * every EVT_START_SIP request from the receiver and the inspector, and every location result
     * is handled one at a time on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stack events are dispatched by event id; most handlers update shared call state and
            // rebroadcast to the UI through setBroadcastToUI or sendBroadcase.
            if (msg.what == EVT_CALL_CONTROL) {
                SipEventArgs e = (SipEventArgs) msg.obj;
                switch (e.event_id) {
                    case CallConstant.call_event_newcall: // 新呼叫
                        onCallEventNewCall(e);
                        break;
                    case CallConstant.call_event_inprogess: // 正在建立呼叫
                        onCallEventInprogress(e);
                        break;
                    case CallConstant.call_event_m_ringing: // 振铃
                        onCallEventRinging(e);
                        break;
                    case CallConstant.call_event_connected: // 呼叫建立
                        onCallEventConnected(e);
                        break;
                    case CallConstant.call_event_terminating: // 正在挂断
                        onCallEventTerminating(e);
                        break;
                    case CallConstant.call_event_disconnected: // 呼叫挂断
                        onCallEventDisconnected(e);
                        break;
                    case CallConstant.sip_event_stack_start_ok: // 协议栈启动成功
                        logD("协议栈启动成功");
                        onSipEventStackStartOk(e);
                        break;
                    case CallConstant.sip_event_stack_start_nok: // 协议栈启动失败
                        logD("协议栈启动失败");
                        onSipEventStackStartNotOk(e);
                        break;

                    case CallConstant.sip_event_stack_stop_ok: // 协议栈停止成功
                        logD("[性能监控] ==>  " + " 协议栈停止成功");
                        onSipEventStackStopOk(e);
                        break;
                    case CallConstant.sip_event_stack_stop_nok: // 协议栈停止失败
                        logD("[性能监控] ==>  " + " 协议栈停止失败 ");
                        onSipEventStackStopNotOk(e);
                        break;
                    case CallConstant.sip_event_reg_ok: // SIP服务器注册成功
                        logD("sip_event_reg_ok 登录成功");
                        logD("BizConstant.SUPPORT_VIDEO_CALL = "+BizConstant.isSupportVideoCall());
                        // Video support is sent to the stack again on every successful
                        // registration. Startup time is logged only once: with starttime set in
                        // onCreate and registration 4500 ms later, 4500 / 1000 logs 4 seconds and
                        // starttime becomes 0.
                        SipService.instance().enableSupportVideo(BizConstant.isSupportVideoCall());
                        if (starttime > 0) {
                            long duration = System.currentTimeMillis() - starttime;
                            starttime = 0;
                            logD("[性能监控] ==>  " + " 协议栈启动时间: " + duration / 1000);
                        }
                        if(isExitAppIng){
                            logD("sip register成功，但APP已经注销，不在获取个推ID");
                        }
                        onSipEventReqOk(e);
                        break;
                    case CallConstant.sip_event_reg_nok: // SIP服务器注册失败
                        logD("sip_event_reg_nok 登录不成功");

                        // Registration failures are reported to MobclickAgent as errors before
                        // onSipEventRegNotOk decides on any recovery.
                        MobclickAgent.reportError(getBaseContext(), CommonConstant.UMENG_KEY_ERROR_SIPREG+" sip_event_reg_nok");
                        onSipEventRegNotOk(e);
                        break;
                    case CallConstant.sip_event_unreg_ok: // 取消SIP服务器注册成功
                        logD("sip_event_unreg_ok 注销成功");
                        onSipEventUnReqOk(e);
                        break;
                    case CallConstant.sip_event_unreg_nok: // 取消SIP服务器注册失败
                        logD("sip_event_unreg_nok 注销失败");
                        onSipEventUnReqNotOk(e);
                        break;
                    case CallConstant.voip_send_pub_msg_ok_notify: // 发布在线状态成功
                        onVoipSendPubPresenceMsgOk(e);
                        break;
                    case CallConstant.voip_send_pub_msg_nok_notify: // 发布在线状态失败
                        onVoipSendPubPresenceMsgNotOk(e);
                        break;
                    case CallConstant.voip_send_short_msg_ok_notify: // 发送短消息成功
                        onVoipEventSendShortMsgOk(e);
                        break;
                    case CallConstant.voip_send_short_msg_nok_notify: // 发送短消息失败
                        onVoipEventSendShortMsgNotOk(e);
                        break;
                    case CallConstant.voip_short_msg_arrived_notify: // 收到短消息通知
                        onVoipShortMsgArrivedNotify(e);
                        break;
                    case CallConstant.voip_event_init_voip_ok: // 初始化DHN成功
                        logD("初始化DHN成功");
                        onVoipEventVoipInitOk(e);
                        break;
                    case CallConstant.voip_event_init_voip_nok: // 初始化DHN不成功
                        logD("初始化DHN不成功");
                        onVoipEventVoipInitNotOk(e);
                        break;
                    case CallConstant.voip_net_reconnected_success_notify: // 网络重连成功通知
                        logD("[性能监控] ==>  " + " 网络重连成功通知 ");
                        onVoipNetReconnectedSuccess(e);
                        break;
                    case CallConstant.net_qos_notify_new: // 网络质量
                        onNetQosNotify(e);
                        break;
                    case CallConstant.call_event_reinvite: // 追加视频
                        onCallEventReinvite(e);
                        break;
                    case CallConstant.update_media_failed_notify: // 追加视频失败
                        onAddVideoFailNotify(e);
                        break;
                    case CallConstant.event_start_camera_preview: // 启动视频预览
                        onCameraPreviewNotify(e);
                        break;
                    case CallConstant.event_stop_camera_preview: // 停止视频预览
                        logD("event_stop_camera_preview 通知关闭视频预览");
                        SipService.instance().stopCameraPreview();
                        SipService.instance().stopRemotePreview();
                        // 无break，继续按在线状态通知处理
                    case CallConstant.sip_event_notify_presence: // 收到好友在线状态更新通知
                        onSipEventNotifyPresence(e);
                        break;
                    case CallConstant.remote_camera_rotate_notify: // 旋转角度通知
                        onRemoteRotateNotify(e);
                        break;
                    // 对端摄像头状态
                    case CallConstant.update_remote_video_status:
                        onRemoteCameraStatusNotify(e);
                        break;
                    // These unsubscribe and pull result events share the make-call-end handler, so
                    // they reach the UI as SIPEVENT_ACTION_MAKECALL_END.
                    case CallConstant.voip_send_unsub_msg_ok_notify:
                    case CallConstant.voip_send_unsub_msg_nok_notify:
                    case CallConstant.voip_send_pull_msg_ok_notify:
                    case CallConstant.voip_send_pull_msg_nok_notify:
                    case CallConstant.make_call_end_notify:
                        onMakeCallEndNotify(e);
                        break;
                    case CallConstant.recv_first_I_and_first_p_frame_notify:
                        onCallEventFirstIFrameArrived(e);
                        break;
                    case CallConstant.reset_camera_notify:
                        onResetCameraNotify(e);
                        break;
                    case CallConstant.open_camera_failed_notify:
                        // Camera-open failures are only reported to MobclickAgent with the device
                        // model; the UI gets no broadcast.
                        MobclickAgent.reportError(getApplicationContext(), Build.MODEL);
                        break;
                }
            } else if(msg.what == EVT_START_SIP){
                // Start requests from the receiver and the inspector arrive here, so startSip and
                // its flag checks always run on the handler's thread.
                logD("[性能监控] ==>   EVT_START_SIP ");
                // 启动协议栈
                startSip();
            }else if(msg.what == 1){
                // 百度定位结果
                BDLocation location=(BDLocation)msg.obj;
                // what == 1 carries a BDLocation from the BDLocHelper created with this handler; a
                // null object yields type -1. Only GPS and network fixes are passed on, as floats
                // with the altitude fixed at 0.
                int locType=-1;
                if(location!=null){
                    locType=location.getLocType();
                }
                logD("定位 getLocType():"+locType);
                if(locType==BDLocation.TypeGpsLocation||locType==BDLocation.TypeNetWorkLocation){
                    float longitude=(float) location.getLongitude();
                    float latitude=(float) location.getLatitude();
                    float high=0;

                    logD("定位成功"+"  longitude:"+longitude+"  latitude:"+latitude+" high:"+high);
                    SipService.instance().SetGpsInfo(longitude,latitude,high);
                }else{
                    logD("定位不成功，暂不设置经纬度");
                }
            }
        }
    };
    /**
     * Time of the last TOKEN_INVALID broadcast; onSipEventRegNotOk uses it to send that action at
     * most once every 30 seconds.
     */
    private long lastSentTime=0;
    /**
     * 10分钟自动取离线消息的定时器
     */
    private Timer receiveMsgTimer = null;
    /**
     * The timer and its task are created together by dealwithReceiveMsg; startReceiveMsgTimer
     * creates a new pair only when one of the two is null.
     */
    private TimerTask receiveMsgTask = null;
    /**
     * 600 * 1000 = 600000 ms, ten minutes, used both as the first delay and as the period.
     */
    private final static int mReceiveMsgOfTime = 600 * 1000;
    /**
     *  定时1分钟检查SIP登录状态的定时任务
     *
     */
    Timer mInspector = null;
    /**
     * Same pairing for the one-minute inspector; stopping cancels both and sets them to null, so a
     * later start schedules a fresh pair.
     */
    TimerTask mCheckTask = null;
    /**
     * 退出app中，
     * 如果来电状态，直接挂断
     */
    private boolean isExitAppIng=false;

    /**
     * Only logs; the stack counts as ready when voip_event_init_voip_ok arrives.
     */
    protected void onSipEventStackStartOk(SipEventArgs e) {
        logD("onSipEventStackStartOk; "+e.data);
    }

    /**
     * A start failure clears isStackStarting so the inspector or the next broadcast can try again,
     * and is reported to the UI as a registration failure with the event's reason.
     */
    protected void onSipEventStackStartNotOk(SipEventArgs e) {
        logD("onSipEventStackStartNotOk; "+e.data);
        isStackStarting = false;
        sendBroadcase(CallManageConstant.SIP_REG_NOT_OK_ACTION,String.valueOf(e.reason));
    }

    /**
     * This event marks the stack ready: the flags flip, fixed codec and device settings go in
     * through setSipServer, the WiFi SSID cache is refreshed, and a register thread starts with
     * isUserChange true so an in-progress status cannot block it.
     */
    protected void onVoipEventVoipInitOk(SipEventArgs e){
        logD("onVoipEventVoipInitOk; "+e.data);
        isStackStarting = false;
        isStackStartOk = true;
        setSipServer();//设置服务器
        getWifiSSID(this.getBaseContext());

        AccesstokenThread t=new AccesstokenThread(this.getBaseContext());
        t.start();
    }
    /**
     * Clears isStackStarting so a later start can run; isStackStartOk stays false and the reason
     * reaches the UI as a registration failure.
     */
    protected void onVoipEventVoipInitNotOk(SipEventArgs e){
        logD("onVoipEventVoipInitNotOk; "+e.data);
        isStackStarting = false;
        sendBroadcase(CallManageConstant.SIP_REG_NOT_OK_ACTION,String.valueOf(e.reason));
    }
    /**
     * Either stop result leaves both flags false, so the next inspector run or broadcast restarts
     * the stack; the location helper is stopped and dropped so the next registration creates a new
     * one.
     */
    protected void onSipEventStackStopOk(SipEventArgs e) {
        logD("onSipEventStackStopOk; "+e.data);
        isStackStarting = false;
        isStackStartOk = false;
        if (bdLocHelper != null) {
            bdLocHelper.stopLoc();
            bdLocHelper = null;
        }
    }

    protected void onSipEventStackStopNotOk(SipEventArgs e) {
        logD("onSipEventStackStopNotOk; "+e.data);
        isStackStarting = false;
        isStackStartOk = false;
        if (bdLocHelper != null) {
            bdLocHelper.stopLoc();
            bdLocHelper = null;
        }
    }
    /**
     * After the stack reports a network reconnect, registration is retried only when SIP is not
     * registered.
     */
    protected void onVoipNetReconnectedSuccess(SipEventArgs e){
        logD("onVoipNetReconnectedSuccess; "+e.data);
        if(!CallTools.isRegistered()){
            registSipService(this.getBaseContext(),false);
        }
    }

    /**
     * Cancels the audio-call notification, clears forceReg, marks SIP registered and sends
     * SIP_REG_OK_ACTION and SET_OFFLINE_INFO. It then starts the ten-minute offline-message timer,
     * fetches offline messages at once, reapplies the stored bandwidth, video format, voice
     * quality and auto-adjust settings, and starts or repeats a location request.
     */
    protected void onSipEventReqOk(SipEventArgs e) {
        logD("onSipEventReqOk; "+e.data);
        NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_AUDIOCALL_ID));

        forceReg = false;
        CallTools.setRegistered(CallTools.RegistrStatus.Registered);
        sendBroadcase(CallManageConstant.SIP_REG_OK_ACTION,null);
        sendBroadcase(CallManageConstant.SET_OFFLINE_INFO,null);

        startReceiveMsgTimer(true);
        startReceiveMsg("SM0:");

        // 初始化视频的上传带宽
        setUpLoadBwStep();
        // 设置视频格式
        setVedioFormat();
        // 设置语音质量
        setSpeexQuality();
        /**
         * 设置视频效果状态
         */
        setMediaAutoAdjustStatus();

        // Passes the app's private files directory path to the stack.
        String path = getApplicationContext().getFilesDir().getAbsolutePath();
        SipService.instance().SetRKlibPath(path);

        logD("onSipEventReqOk 启动百度定位");
        if (bdLocHelper == null) {
            bdLocHelper = new BDLocHelper(getApplicationContext(), handler);
            bdLocHelper.requestLoc();
        }else{
            bdLocHelper.requestLoc();
        }
    }

    /**
     * Every failure marks SIP unregistered and reaches the UI with its reason; the branches below
     * decide whether to restart, re-login or give up.
     */
    protected void onSipEventRegNotOk(SipEventArgs e) {

        logD("onSipEventRegNotOk; "+e.data);
        NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_AUDIOCALL_ID));

        CallTools.setRegistered(CallTools.RegistrStatus.Unregistered);
        sendBroadcase(CallManageConstant.SIP_REG_NOT_OK_ACTION,String.valueOf(e.reason));

        // For reasons 2999 and 2112 the stack is restarted: the flags are cleared, stopSip and
        // jniStartSip are called directly, outside startSip's guard, and a forced registration is
        // requested.
        if(e.reason==2999||e.reason==2112){
            logD("[性能监控] ==>   voip_net_change stopSip start");
            isStackStarting = false;
            isStackStartOk = false;
            CallService.instance().stopSip();
            logD("[性能监控] ==>   voip_net_change stopSip end");

            logD("[性能监控] ==>   voip_net_change jniStartSip start");
            jniStartSip();
            logD("[性能监控] ==>   voip_net_change jniStartSip end");

            logD("[性能监控] ==>   voip_net_change startRegisterUser start");
            startRegisterUser(getBaseContext(), true);
            logD("[性能监控] ==>   voip_net_change startRegisterUser end");
        }else if(2114==e.reason){
            logD("Accesstoken失效，通知上层重新登录，登录成功后重新注册");
            long curTime=System.currentTimeMillis();
            if((curTime-lastSentTime)>=30*1000){
                sendBroadcase(CallManageConstant.TOKEN_INVALID,e.data);
                lastSentTime=curTime;
            }else{
                logD("Accesstoken失效,但不频繁发送 TOKEN_INVALID");
            }
        }else if(2068==e.reason){
            logD("同一账号在异地登陆，开始强制登录");
            startInspectorimer(false);
            sendBroadcase(CallManageConstant.OFFSITE_LOGIN,e.data);
        }else if(2020==e.reason){
            logD("用户被踢，此用户已在异地登录");
            startInspectorimer(false);
            sendBroadcase(CallManageConstant.OFFSITE_KICK,e.data);
        }else{
            logD("登录失败原因：其他");
        }
    }

    /**
     * Clears forceReg, marks SIP unregistered, sends PRESENCE_ACTION without data and stops
     * location updates.
     */
    protected void onSipEventUnReqOk(SipEventArgs e) {
        logD("onSipEventUnReqOk; "+e.data);

        forceReg = false;
        // 设置服务器当前注册的状态为未注册
        CallTools.setRegistered(CallTools.RegistrStatus.Unregistered);

        sendBroadcase(CallManageConstant.PRESENCE_ACTION,null);
        if (bdLocHelper != null) {
            bdLocHelper.stopLoc();
            bdLocHelper = null;
        }
    }

    /**
     * A failed unregister is treated like a successful one for local state: forceReg cleared,
     * status Unregistered, location stopped.
     */
    protected void onSipEventUnReqNotOk(SipEventArgs e) {
        logD("onSipEventUnReqNotOk; "+e.data);
        forceReg = false;
        CallTools.setRegistered(CallTools.RegistrStatus.Unregistered);

        if (bdLocHelper != null) {
            bdLocHelper.stopLoc();
            bdLocHelper = null;
        }
    }

    protected void onCallEventNewCall(SipEventArgs e) {
        logD( "新呼叫到达： "+e.data);
        // The sticky disconnect left by the previous call is removed so the new call's screen does
        // not receive it when it registers its receiver.
        removeStickyBroadcast(new Intent(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED)); //移除粘性广播数据
        // Without the extra-feature switch every incoming call is hung up at once.
        if(!BizConstant.isSupportExtraFeature()){
            CallService.instance().hangupCall();
        }else {
            TelephonyManager telephony = (TelephonyManager) getBaseContext().getSystemService(Service.TELEPHONY_SERVICE);
            final int state = telephony.getCallState();
            // A ringing or off-hook cellular call takes precedence, so the SIP call is hung up.
            if(TelephonyManager.CALL_STATE_RINGING == state || TelephonyManager.CALL_STATE_OFFHOOK == state) {
                CallService.instance().hangupCall();
                logD("系统电话在振铃/通话时 主动挂断电话");
                return;
            }
            // While a call screen is already showing, a second call is rejected rather than hung
            // up.
            if(IpCallActivity.callPageInRunning){//当前已在外呼页面或来电页面
                CallService.instance().rejectCall();
                logD("当前已在外呼页面或来电页面 rejectCall电话");
                return;
            }
            String remote_uri="";
            String accessNum="";
            String mobile="";
            // e.data is JSON holding the remote URI and a nested JSON string with the access
            // number and the mobile number. Invalid outer JSON sets a fixed fallback URI; invalid
            // nested JSON leaves both numbers empty.
            if(!TextUtils.isEmpty(e.data)){
                try {
                    JSONObject obj = new JSONObject(e.data);
                    remote_uri= obj.optString(CallManageConstant.NEW_CALL_DATA_KEY_URI);
                    String assString=obj.optString(CallManageConstant.NEW_CALL_DATA_KEY_CAD);
                    if(!TextUtils.isEmpty(assString)){
                        try{
                            JSONObject assData=new JSONObject(assString);
                            accessNum=assData.optString(CallManageConstant.NEW_CALL_DATA_SUB_KEY_ACCESSNUM);
                            mobile=assData.optString(CallManageConstant.NEW_CALL_DATA_SUB_KEY_MOBILE);
                            assData.optString(CallManageConstant.NEW_CALL_DATA_SUB_KEY_NICKNAME);
                        }catch (JSONException err){
                            err.printStackTrace();
                        }
                    }
                } catch (JSONException err) {
                    err.printStackTrace();
                    remote_uri="10086";
                }
            }
            String number="";
            try {
                // Takes the text between the first ':' and the first '@': for "sip:123456@host"
                // that is indexes 4 to 10, giving "123456". Without '@' substring throws and the
                // whole URI is used; an empty URI gives an empty number, and the checks below then
                // do nothing with the call.
                int startIndex = remote_uri.indexOf(':')+1;
                int endIndex =remote_uri.indexOf('@');
                number = remote_uri.substring(startIndex,endIndex);
            } catch (Exception err) {
                logE("onCallEventNewCall 来电号码解析error",err);
                number=remote_uri;
            }
            boolean checked=false;
            // An ACD access number replaces the caller number and skips the caller check below.
            if(!TextUtils.isEmpty(accessNum)&&OutCallUtil.isACDAccessNumber(accessNum)){
                checked=true;
                number=accessNum;
            }

            //进行验证
            if (!TextUtils.isEmpty(number)) {
                // Callers failing recieverCallAndMsg are refused with forbiddenCall. For accepted
                // callers, a non-empty mobile number is cached against the number.
                if(checked || OutCallUtil.recieverCallAndMsg(number)){//check通过
                    if(!TextUtils.isEmpty(mobile)){
                        QueryPhoneNumberHelper.addPhoneAndNubeToCache(mobile, number);
                    }
                    // Here e.reason carries the call type; a video or audio call on a device
                    // without that feature is hung up.
                    if (CallType.CT_SIP_AV == e.reason && !BizConstant.isSupportVideoCall()) {
                        CallService.instance().hangupCall();
                        logD("视频来电，但登陆的机器不支持，则直接挂断");
                    } else if (CallType.CT_SIP_AUDIO == e.reason && !BizConstant.isSupportIPCall()) {
                        CallService.instance().hangupCall();
                        logD("语音来电，但登陆的机器不支持，则直接挂断");
                    } else {
                        // CallTools is reset for an incoming call before the UI starts. The call
                        // screen gets the number, mobile and type, and the type extra is set only
                        // for the audio and audio-video types.
                        CallTools.initPhoneInfo();
                        CallTools.setIsCalled(true);
                        CallTools.setNumber(number);

                        if(isExitAppIng){
                            CallService.instance().hangupCall();
                            logD("正在退出中，直接挂断");
                        }else{
                            logD( "*** app exiting ? isExitAppIng == " + isExitAppIng);
                            setBroadcastToUI(BizConstant.CANCEL_DOWNLOAD_BY_CALL,e);
                            // 开启通话界面页
                            Intent intent = new Intent();
                            intent.setClass(getBaseContext(), IpCallActivity.class);
                            // 对于不是从CallActivity中进入该页面的 需要增加FLAG_ACTIVITY_NEW_TASK
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("call_state_type", IpCallActivity.CALL_IN);
                            intent.putExtra("com.valmezo.netphone.ui.activity.ipcall.number", number);
                            intent.putExtra("com.valmezo.netphone.ui.activity.ipcall.phone.number", mobile);
                            if (CallType.CT_SIP_AV == e.reason) {
                                intent.putExtra("com.valmezo.netphone.ui.activity.ipcall.type", CallType.CT_SIP_AV);
                            } else if (CallType.CT_SIP_AUDIO == e.reason) {
                                intent.putExtra("com.valmezo.netphone.ui.activity.ipcall.type", CallType.CT_SIP_AUDIO);
                            }
                            startActivity(intent);
                            // The call-running flag is set only after the call screen has been
                            // started.
                            NetPhoneApplication.getPreference().setKeyValue(PrefType.PHONE_CALL_RUNNING, "true");
                        }
                    }
                }else{//check没通过
                    CallService.instance().forbiddenCall();
                    logD("拒接陌生人来电  主动挂断电话");
                }
            }
        }


    }


    /**
     * CallingData status -1 is the idle status; a progress event while idle means no call is
     * tracked, so the call is hung up instead of reported.
     */
    protected void onCallEventInprogress(SipEventArgs e) {
        logD( "正在建立呼叫： "+e.data +" id: "+ e.event_id);
        if (CallingData.getStatus() == -1) {
            CallService.instance().hangupCall();
            logD("Inprogress when CallingData.CALL_STATUS_IDLE，直接挂断");
        } else {
            setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_INPROGRESS,e);
        }
    }

    /**
     * Same idle check as the progress event: ringing while idle hangs up, otherwise the UI is
     * told.
     */
    protected void onCallEventRinging(SipEventArgs e) {
        logD("onCallEventRinging; "+e.data);
        if (CallingData.getStatus() == -1) {
            CallService.instance().hangupCall();
            logD("Ringing when CallingData.CALL_STATUS_IDLE，直接挂断");
        } else {
            setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_RINGING,e);
        }
    }

    /**
     * Connected while idle hangs up. Otherwise the ring player stops, audio returns to normal mode
     * and CallTools records the connect time.
     */
    protected void onCallEventConnected(SipEventArgs e) {
        logD("onCallEventConnected; "+e.data);

        logD("呼叫建立; "+e.data);
        if (CallingData.getStatus() == -1) {
            CallService.instance().hangupCall();
            logD("Connected when CallingData.CALL_STATUS_IDLE，直接挂断");
        } else {
            NetPhoneApplication.getPreference().setKeyValue(PrefType.PHONE_CALL_RUNNING, "true");

            CallAudioPlayer.getInstance().stopPlay();
            CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
            CallTools.setStartConnectCallTime(System.currentTimeMillis());
            CallTools.setConnect(true);

            // When the call screen is gone, the start and connect times and status 2 are recorded
            // in CallingData here.
            if(CallingData.isDestroyed()){
                CallingData.setStarttime(System.currentTimeMillis());
                CallingData.setConnectedtime(System.currentTimeMillis());
                CallingData.setStatus(2);
            }
            logD( "callmanagerservice onCallEventConnected isDestroyed " + CallingData.isDestroyed());

            setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_CONNECTED,e);

        }
    }

    protected void onCallEventTerminating(SipEventArgs e) {
        logD("onCallEventTerminating; "+e.data);

        logD("正在挂断呼叫; "+e.data);
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_TERMINATING, e);
    }

    /**
     * Clears callPageInRunning so the next incoming call is not rejected as a second call, clears
     * the call-running flag, stops the ring player and restores normal audio mode.
     */
    protected void onCallEventDisconnected(SipEventArgs e) {
        logD("onCallEventDisconnected; "+e.data);

        logD("呼叫挂断; data:"+e.data+" reason:  "+e.reason);
        IpCallActivity.callPageInRunning = false;
        NetPhoneApplication.getPreference().setKeyValue(PrefType.PHONE_CALL_RUNNING, "false");

        if (CallTools.getIsCalled()) {
            CallTools.isConnect();
        } else {
        	if(404==e.reason
        			||408==e.reason
        			||487==e.reason
        			||486==e.reason
        			||500==e.reason
        			||501==e.reason
        			||502==e.reason){
        		
        	}
        }

        CallAudioPlayer.getInstance().stopPlay();
        CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
        // CallingData is reset to idle here only when the call screen is gone.
        if(CallingData.isDestroyed()){
            CallingData.setStatus(-1);
            CallingData.reset(true);
            NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_AUDIOCALL_ID));
        }
        // Calls the stack's diCalibrationBeforeAudioStart with 0, then sends the disconnect, which
        // setBroadcastToUI makes sticky.
        SipService.instance().diCalibrationBeforeAudioStart(0);
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED,e);
    }
    /**
     * Marks in CallingData that the first I-frame has arrived, then tells the UI.
     */
    protected void onCallEventFirstIFrameArrived(SipEventArgs e) {
        logD("呼叫第一帧： "+e.data);
        CallingData.setRecieverdIFrame(true);
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_FIRST_IFRAME,e);
    }

    /**
     * A media-change request while the call screen is gone is rejected at once; the event is
     * broadcast in either case.
     */
    protected void onCallEventReinvite(SipEventArgs e) {
        logD("变更媒体请求： "+e.data);

        if(CallingData.isDestroyed()){
            CallService.instance().rejectUpdate();
        }
        logD( "callmanagerservice onCallEventReinvite isDestroyed " + CallingData.isDestroyed());
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_REINVITE,e);
    }

    protected void onSipEventNotifyPresenceList(SipEventArgs e) {
        logD("好友列表在线状态更新: "+e.data);

        // 通知数据到界面
        sendBroadcase(CallManageConstant.PRESENCE_ACTION,e.data);
    }

    /**
     * Also reached by falling through from event_stop_camera_preview, so a stop-preview event is
     * forwarded as PRESENCE_ACTION with its data as well.
     */
    protected void onSipEventNotifyPresence(SipEventArgs e) {
        logD("好友列表在线状态更新: "+e.data);

        // 通知数据到界面
        sendBroadcase(CallManageConstant.PRESENCE_ACTION,e.data);
    }


    protected void onVoipSendPubPresenceMsgOk(SipEventArgs e) {
        logD("在线状态发布成功: "+e.data);

        sendBroadcase(CallManageConstant.PUB_PRESENCE_OK_ACTION,e.data);
    }


    protected void onVoipSendPubPresenceMsgNotOk(SipEventArgs e) {
        logD("在线状态发布失败: "+e.data);

        sendBroadcase(CallManageConstant.PUB_PRESENCE_NOK_ACTION, e.data);
    }

    protected void onVoipSendSubPresenceListMsgOk(SipEventArgs e) {
        logD("onVoipSendSubPresenceListMsgOk; "+e.data);
    }

    protected void onVoipSendSubPresenceListMsgNotOk(SipEventArgs e) {
        logD("onVoipSendSubPresenceListMsgNotOk; "+e.data);
    }

    protected void onVoipEventSendShortMsgOk(SipEventArgs e) {
        logD("onVoipEventSendShortMsgOk; "+e.data);
        sendBroadcase(CallManageConstant.SEND_SHORT_MSG_OK_ACTION,e.data);
    }

    protected void onVoipEventSendShortMsgNotOk(SipEventArgs e) {
        logD("onVoipEventSendShortMsgNotOk; "+e.data);
        sendBroadcase(CallManageConstant.SEND_SHORT_MSG_NOK_ACTION,e.data);
    }

    /**
     * e.data starts with a nine-character number followed by the payload. For "123456789SM3VE:x"
     * the number is "123456789" and the payload "SM3VE:x", which goes to the video-effects action.
     * A SM3UNI: payload is first cut after its first '|'. Data of nine characters or fewer, or any
     * other payload, goes out unchanged as RECEIVED_SHORT_MSG.
     */
    protected void onVoipShortMsgArrivedNotify(SipEventArgs e) {
        logD("onVoipShortMsgArrivedNotify; "+e.data);
        if(!StringUtil.isEmpty(e.data)&&e.data.length()>9){
            String nube=e.data.substring(0,9);
            String data=e.data.substring(9);
            if(data.startsWith("SM3UNI:")){
                int index=data.indexOf("|");
                if(-1!=index){
                    data=data.substring(index+1);
                }
            }
            if(data.startsWith("SM3VE:")){ //视频效果
                sendBroadcase(CallManageConstant.SIPEVENT_ACTION_VIDEO_EFFECTS, data);
                return;
            }
            // The housekeeping action requires content after its prefix and receives the number
            // joined to the payload.
            if(data.startsWith("SM3HK:") && data.length() > "SM3HK:".length()){
                sendBroadcase(CallManageConstant.SIPEVENT_ACTION_HOUSE_KEEPING, nube+data);
                return;
            }
        }

        sendBroadcase(CallManageConstant.RECEIVED_SHORT_MSG,e.data);
    }

    protected void onNetQosNotify(SipEventArgs e) {
        logD("网络质量: "+e.data);
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_NET_QOS, e);
    }

    protected void onAddVideoFailNotify(SipEventArgs e) {
        logD("追加视频失败: "+e.data);
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_ADDVIDEO_FAIL, e);
    }

    protected void onCameraPreviewNotify(SipEventArgs e) {
        logD("通知启动视频预览: "+e.data);
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_START_CAMERA_PREVIEW, e);
    }

    protected void onRemoteRotateNotify(SipEventArgs e) {
        logD("旋转角度通知: "+e.data);
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_REMOTE_ROTATE,e);
    }

    protected void onMakeCallEndNotify(SipEventArgs e) {
        logD("呼叫完成makecallend通知: "+e.data);
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_MAKECALL_END,e);
    }

    protected void onResetCameraNotify(SipEventArgs e) {
        logD("reset camera通知: "+e.data);
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_RESET_CAMERA,e);
    }

    protected void onRemoteCameraStatusNotify(SipEventArgs e) {
        logD("remote camera status 通知: "+e.data);
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_REMOTE_CAMERA_STATUS,e);
    }

    /**
     * Sends an ordered broadcast with no receiver permission; data, when not null, goes under
     * KEY_BROADCAST_INTENT_DATA as a String.
     */
    public void sendBroadcase(String actionStr,String data){
        logD("发送广播  actionStr:["+actionStr+"]data = "+data);
        Intent intent = new Intent();
        intent.setAction(actionStr);
        if(data!=null){
            intent.putExtra("KEY_BROADCAST_INTENT_DATA",data);
        }
        sendOrderedBroadcast(intent,null);
    }

    /**
     * 发送sip短消息，多个号码以";"分隔
     */
    private void sendShortMsg(String numbers, String content) {
        logD("发送sip消息：" + numbers + "|" + content);
        // For "100;200" the content is sent twice, once to each part; a string without ';' is sent
        // once as it is.
        if (numbers.indexOf(";") != -1) {
            String[] numberArray = numbers.split(";");
            for (String number : numberArray) {
                CallService.instance().sendShortMsg(number, content);
            }
            return;
        }
        CallService.instance().sendShortMsg(numbers, content);
    }

    /**
     * 服务器的音视频的TCP/UDP连接方式，传送方式，视频质量
     */
    protected void setSipServer() {
        // Fixed stack settings applied once the stack is ready: audio codec id 22, H.264 video,
        // keep-alive on, transport type 0, VAD off, denoise and echo cancellation on, call volume
        // 15.
        CallService.instance().setAudioCodec(22);
        CallService.instance().setVedioCodec(CallConstant.codec_id_h264);
        CallService.instance().setKeepAlive(true);
        CallService.instance().setTransportType(0);
        CallService.instance().enableUseVAD(false);
        CallService.instance().enableDenoise(true);
        CallService.instance().enableAEC(true);
        CallService.instance().setCallVolume(15);

        // 设置开启硬/软解码
        boolean bEnable = true;
        // Software video decoding is always enabled and the colour format is always 0.
        SipService.instance().enableVideoUseSoftDecode(bEnable);

        // 设置视频颜色格式
        int videoColorFormat = 0;
        SipService.instance().enableVideoColorFormat(videoColorFormat);

        // The device description is model, CPU hardware, CPU frequency, core count, total memory
        // and Android release, joined by '|'.
        StringBuilder sb=new StringBuilder(Build.MODEL);
        sb=sb.append("|").append(AndroidUtil.fetchCpuInfo().get("Hardware"))
             .append("|").append(AndroidUtil.getCpuFrequence())//cpu频率
             .append("|").append(AndroidUtil.getNumCores())//核心数
             .append("|").append(AndroidUtil.getTotalMemory(getBaseContext()))//获取手机总内存
             .append("|").append(Build.VERSION.RELEASE);//android 版本

        String mobileInfo=sb.toString();
        CallService.instance().setLocalDeviceName(mobileInfo);

    }
    /**
     * 视频效果设置
     */
    private void setMediaAutoAdjustStatus(){
        // A stored "0" turns auto-adjust off; "1" and any other value, including the empty
        // default, turn it on.
        String status=NetPhoneApplication.getPreference().getKeyValue(PrefType.MEDIA_AUTOADJUST_STATUS_SET, "");
        if("0".equals(status)){
            SipService.instance().setMediaAutoAdjustStatus(0);
        }else if("1".equals(status)){
            SipService.instance().setMediaAutoAdjustStatus(1);
        }else{ // 首次打开开始设置
            SipService.instance().setMediaAutoAdjustStatus(1);
        }
        logD("setMediaAutoAdjustStatus status:"+status);
    }
    /**
     * 视频质量设置
     */
    private int setUpLoadBwStep() {
        // Stored "0" to "3" set that step and return what the stack then reports; "4" and "5"
        // force fixed encoder parameters that differ only in the first argument and return 4 or 5;
        // any other value changes nothing and returns the stack's current step.
        String uploadBwSet=NetPhoneApplication.getPreference().getKeyValue(PrefType.VALUE_UPLOAD_BWSTEP_SET, "");

        if("0".equals(uploadBwSet)){
            CallService.instance().setUpLoadBwStep(0);
        }else if("1".equals(uploadBwSet)){
            CallService.instance().setUpLoadBwStep(1);
        }else if("2".equals(uploadBwSet)){
            CallService.instance().setUpLoadBwStep(2);
        }else if("3".equals(uploadBwSet)){
            CallService.instance().setUpLoadBwStep(3);
        }else if("4".equals(uploadBwSet)){
            SipService.instance().SetForceEncParam(1, 16, 15, 800, 1);
            return 4;
        }else if("5".equals(uploadBwSet)){
            SipService.instance().SetForceEncParam(0, 16, 15, 800, 1);
            return 5;
        }

        int uploadBw=CallService.instance().getUpLoadBwStep();
        logD("setUpLoadBwStep uploadBwSet:"+uploadBwSet+" uploadBw:"+uploadBw);
        return uploadBw;
    }

    /**
     * 设置语音质量
     */
    private void setSpeexQuality(){
        // An empty setting leaves the stack default; a non-numeric stored value makes parseInt
        // throw NumberFormatException out of this method.
        String quality=NetPhoneApplication.getPreference().getKeyValue(PrefType.VALUE_SPEEX_QUALITY_SET, "");
        if(!TextUtils.isEmpty(quality)){
            int qua=Integer.parseInt(quality);
            CallService.instance().setSpeexQuality(qua);
        }
    }

    /**
     * 设置视频格式
     */
    private void setVedioFormat() {
        // A stored "4" forces capability 4 and "16" forces 20. Otherwise the ';'-separated model
        // list in VALUE_VIDEO_FORMAT_VGA decides: a case-insensitive match on Build.MODEL gives
        // 20, while no list or no match gives 4.
        String formatSet=NetPhoneApplication.getPreference().getKeyValue(PrefType.VALUE_VIDEO_FORMAT_SET, "");
        // 测试数据,优先提取
        if(formatSet.equals(String.valueOf(4))){
            CallService.instance().setCurCamCapability(4);
            logD( "setCurCamCapability  by test == qvga ");
        }else if(formatSet.equals(String.valueOf(16))){
            CallService.instance().setCurCamCapability(20);
            logD( "setCurCamCapability by test == vga ");
        }else{// umeng配置数据
            String vgaStr=NetPhoneApplication.getPreference().getKeyValue(PrefType.VALUE_VIDEO_FORMAT_VGA, "");
            String model = android.os.Build.MODEL;
            if(TextUtils.isEmpty(vgaStr)){
                CallService.instance().setCurCamCapability(4);
                logD( "setCurCamCapability== qvga by default ");
            }else{
                String[] vgaStringList=vgaStr.split(";");
                int lenVga=vgaStringList.length;
                for(int i=0;i<lenVga;i++){
                    logD(vgaStringList[i]);
                    if(model.equalsIgnoreCase(vgaStringList[i])){
                        CallService.instance().setCurCamCapability(20);
                        logD( "setCurCamCapability == vga by umeng");
                        return;
                    }
                }
                //umeng有配，但没适合的机型，缺省用qvga
                CallService.instance().setCurCamCapability(4);
                logD( "setCurCamCapability== qvga by umeng not in list");
            }
        }
    }

    /**
     * 获取 NegoInfo
     */
    private NegoInfoParam getNegoInfoParam(int net_type){
        // The value for key "negoInfoParam:" plus the upper-cased model is '-'-separated integers
        // in setter order: camera size, encode size, encode frame rate, encode bitrate, screen
        // size, decode size, decode frame rate, decode bitrate. "4-4-15-1024" sets only the first
        // four; fields after the eighth are ignored. A non-integer field makes the catch fall
        // through to the defaults.
        NegoInfoParam nego;
        String negoinfo=MobclickAgent.getConfigParams(getBaseContext(), "negoInfoParam:"+android.os.Build.MODEL.toUpperCase());
        logD("Umeng配置的negoInfo参数："+negoinfo);
        if(!TextUtils.isEmpty(negoinfo)){
            String[] array=negoinfo.split("-");
            if(array.length>0){
                try{
                    nego=new NegoInfoParam();

                    for(int i=0;i<array.length;i++){
                        if(0==i){
                            nego.setCamera_size(Integer.parseInt(array[i]));
                        }
                        if(1==i){
                            nego.setDev_enc_size_max(Integer.parseInt(array[i]));
                        }
                        if(2==i){
                            nego.setDev_enc_fr_max(Integer.parseInt(array[i]));
                        }
                        if(3==i){
                            nego.setDev_enc_bitrate_max(Integer.parseInt(array[i]));
                        }
                        if(4==i){
                            nego.setScreen_size(Integer.parseInt(array[i]));
                        }
                        if(5==i){
                            nego.setDev_dec_size_max(Integer.parseInt(array[i]));
                        }
                        if(6==i){
                            nego.setDev_dec_fr_max(Integer.parseInt(array[i]));
                        }
                        if(7==i){
                            nego.setDev_dec_bitrate_max(Integer.parseInt(array[i]));
                        }
                        // Network and device type are set on every pass, so they are present
                        // whatever the number of fields.
                        nego.setNet_type(net_type);
                        nego.setDev_type(CallConstant.DEV_PHONE);
                    }
                    logD("使用Umeng配置的negoInfo参数");
                    return nego;
                }catch(Exception e){
                    logE("getNegoInfoParam ",e);
                }
            }
        }

        logD("使用默认的negoInfo参数");
        // Default limits when no valid configuration exists: 4 for camera and encode size, 16 for
        // screen and decode size, 15 for both frame rates and 1024 for both bitrates.
        nego = new NegoInfoParam(4,// 设置摄像头采样大小
                4,// 设置终端编码最大size
                15,// 设置终端编码最大帧率
                1024,// 设置终端编码最大码流
                16,// 设置屏幕显示大小
                16,// 设置终端解码最大size
                15,// 设置终端解码最大帧率
                1024,// 设置终端解码最大码流
                net_type, // 设置网络类型
                CallConstant.DEV_PHONE // 设备类型
        );

        return nego;
    }
    /**
     * 将服务的事件 发送给前台展示在页面上
     * @param action 广播通知
     * @param event 响应的数据
     */
    private void setBroadcastToUI(String action,SipEventArgs event){
        // An empty action sends nothing. Event fields go under the sip.event.args keys; only the
        // disconnected action is sticky, so late receivers still get it until the next new call
        // removes it.
        if(!TextUtils.isEmpty(action)) {
            logD("发送广播  action:[" + action + "]");
            Intent intent = new Intent(action);
            if(event != null){
                logD("发送广播 参数内容  id = " + event.event_id +" reason=" + event.reason +" data="+ event.data);
                intent.putExtra("sip.event.args.eventid",event.event_id);
                intent.putExtra("sip.event.args.reason",event.reason);
                intent.putExtra("sip.event.args.data",event.data);
            }
            if (CallManageConstant.SIPEVENT_ACTION_DISCONNECTED.equals(action)) {	//断开连接广播设置为粘性广播
                sendStickyBroadcast(intent);
            } else {
                sendBroadcast(intent);
            }
            logD("APK setBroadcastToUI : "+action);
        }
    }

    /**
     * Substitutes the default address for an empty entry.
     */
    private String getBootStrapIp(String bootStrapIp) {
        if (TextUtils.isEmpty(bootStrapIp))
            bootStrapIp = DEFAULT_BOOTSTRAP_IP;
        return bootStrapIp;
    }

    /**
     * Splits one port entry on '#': "9051#9052" gives {9051, 9052}, and an empty entry gives the
     * default port alone. A non-numeric part throws NumberFormatException out of parseInt.
     */
    private int[] getBootStrapPortArray(String bootStrapPort) {
        ArrayList<String> tempList = new ArrayList<String>();
        if (!TextUtils.isEmpty(bootStrapPort)) {
            String[] ports = bootStrapPort.split("#");

            if (ports != null && ports.length > 0) {
                for (int i = 0; i < ports.length; i++) {
                    tempList.add(ports[i]);
                }
            } else {
                tempList.add(bootStrapPort);
            }
        } else {
            tempList.add(DEFAULT_BOOTSTRAP_PORT);
        }

        // tempList转化成int[]
        if (tempList.size() > 0) {
            int length = tempList.size();
            int[] portArray = new int[length];
            for (int i = 0; i < length; i++) {
                portArray[i] = Integer.parseInt(tempList.get(i));
            }
            return portArray;
        }
        return null;
    }

    /**
     * The stored IPs and ports are ','-separated lists paired by index, and the shorter list sets
     * the count: "a,b" with "9051#9052" yields one entry, address a with both ports.
     */
    private BootStrapInfo[] getBootStrapInfo() {
        String bootStrapIp = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_BOOT_STRAP_IP_1,
                DEFAULT_BOOTSTRAP_IP);
        String bootStrapPort = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_BOOT_STRAP_PORT_1,
                DEFAULT_BOOTSTRAP_PORT);

        String[] ips = bootStrapIp.split(",");
        String[] ports = bootStrapPort.split(",");
        int length = Math.min(ips.length, ports.length);
        BootStrapInfo[] infoArray = new BootStrapInfo[length];
        for (int i = 0; i < length; i++) {
            BootStrapInfo info = new BootStrapInfo();
            info.setszBootStrap_Ip(getBootStrapIp(ips[i]));
            info.setszBootStrap_Port(getBootStrapPortArray(ports[i]));
            infoArray[i] = info;
        }
        return infoArray;
    }

    private String getRouteCenterMainUrl(String defaultValue) {
        return NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_ROUTECENTER_MAIN_URL,
                defaultValue);
    }

    /**
     * A missing or empty preference returns defaultValue; "5060" returns 5060; "abc" logs the
     * error and returns defaultValue.
     */
    private int getRouteCenterMainPort(int defaultValue) {
        String port = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_ROUTECENTER_MAIN_PORT, "");
        if (!TextUtils.isEmpty(port)) {
            int nport;
            try {
                nport = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                logE("getRouteCenterMainPort", e);
                nport = defaultValue;
            }
            defaultValue = nport;
        }
        return defaultValue;
    }

    private String getRouteCenterBackUpUrl(String defaultValue) {
        return NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_ROUTECENTER_BACKUP_URL,
                defaultValue);
    }

    /**
     * Same parsing rules as the main port, applied to the backup port preference.
     */
    private int getRouteCenterBackUpPort(int defaultValue) {
        String port = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_ROUTECENTER_BACKUP_PORT, "");
        if (!TextUtils.isEmpty(port)) {
            int nport;
            try {
                nport = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                logE("getRouteCenterBackUpPort", e);
                nport = defaultValue;
            }
            defaultValue = nport;
        }

        return defaultValue;
    }

    /**
     * Maps the NetWorkUtil type to the stack's value: 4 to 0, 5 to 5, 6 to 4, 7 to 6, 8 to 10 to
     * 3, 11 to 7, and anything else to 2.
     */
    private int getNetType() {
        // 判断网络方式，并转换为协议栈的网络类型
        int checkNetworkType = NetWorkUtil.checkNetworkType(getBaseContext());
        int netType;
        switch (checkNetworkType) {
            case 4:
                netType = 0;
                break;
            case 5:
                netType = 5;
                break;
            case 6:
                netType = 4;
                break;
            case 7:
                netType = 6;
                break;
            case 8:
            case 9:
            case 10:
                netType = 3;
                break;
            case 11:
                netType = 7;
                break;
            default:
                netType = 2;
                break;
        }
        logD("getNetType = " + netType);
        return netType;
    }

    /**
     * Compares the current SSID with the cached one: the same SSID sets the change flag false; a
     * different one sets it true and updates the cache; no WiFi info or a null SSID sets it true
     * and caches null.
     */
    private static void getWifiSSID(Context context)
    {
        String strWifiSSID = null;
        wifiInfo = getWifiInfo(context);
        if(wifiInfo != null)
        {
            strWifiSSID = wifiInfo.getSSID();
        }
        logD("before strWifiSSID="+strWifiSSID+";wifiSSID="+wifiSSID+";bIsWifiSSIDChange="+bIsWifiSSIDChange);
        if(strWifiSSID != null)
        {
            if(strWifiSSID.equals(wifiSSID))
            {
                bIsWifiSSIDChange = false;
            }
            else
            {
                bIsWifiSSIDChange = true;
                wifiSSID = strWifiSSID;
            }
        }
        else
        {
            bIsWifiSSIDChange = true;
            wifiSSID = strWifiSSID;
        }
        logD("after strWifiSSID="+strWifiSSID+";wifiSSID="+wifiSSID+";bIsWifiSSIDChange="+bIsWifiSSIDChange);
    }
    /**
     * 获取当前的WIFI信息
     *
     * @param context
     * @return
     */
    public static WifiInfo getWifiInfo(Context context) {
        // Returns null when no WifiManager is available.
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        if(wifiManager != null)
        {
            wifiInfo = wifiManager.getConnectionInfo();
        }
        return wifiInfo;
    }
    /**
     * 用于启动或关闭10分钟取离线消息的定时任务
     */
    private void startReceiveMsgTimer(boolean isStart) {
        // Starting does nothing when both timer and task exist; otherwise any remaining half is
        // cancelled and a new pair is scheduled. Stopping cancels whichever of the two exist.
        if (isStart) {
            if (receiveMsgTimer == null || receiveMsgTask == null) {
                if (receiveMsgTimer != null) {
                    receiveMsgTimer.cancel();
                }
                if (receiveMsgTask != null) {
                    receiveMsgTask.cancel();
                }
                dealwithReceiveMsg();
                logD("开启10分钟自动取离线消息的定时器");
            }
        } else {
            if (receiveMsgTimer != null) {
                receiveMsgTimer.cancel();
            }
            if (receiveMsgTask != null) {
                receiveMsgTask.cancel();
            }
            logD("关闭10分钟自动取离线消息的定时器");
        }

    }

    /**
     * 启动10分钟取一次离线SM0的消息
     */
    private void dealwithReceiveMsg() {
        // The task runs on the Timer's own thread; the first fetch runs ten minutes after
        // scheduling and then every ten minutes.
        receiveMsgTimer = new Timer();
        receiveMsgTask = new TimerTask() {

            @Override
            public void run() {
                logD("10分钟自动取离线消息的定时器到时，发SM0信息");
                startReceiveMsg("SM0:");
            }
        };

        receiveMsgTimer.schedule(receiveMsgTask, mReceiveMsgOfTime,mReceiveMsgOfTime);
    }

    /**
     * 网络可用时收取IM离线消息
     */
    private void startReceiveMsg(String content) {
        // Only checks connectivity and then calls checkMessage; when offline it just logs.
        if(NetWorkUtil.isNetworkConnected(this)){
            logD("发SM0信息");
            checkMessage();
        }else{
            logD("发SM0信息，网络连接不可用");
        }
    }

    /**
     * 启动或关闭每隔1分钟检查一次SIP登录状态的定时任务
     *
     * @param isStart
     */
    private void startInspectorimer(boolean isStart){
        // Starting does nothing when both timer and task exist; stopping cancels both and nulls
        // them, so the next start creates a fresh pair.
        if(isStart){
            if(mInspector == null || mCheckTask == null){
                if(mInspector != null){
                    mInspector.cancel();
                }
                if(mCheckTask != null){
                    mCheckTask.cancel();
                }
                dealwithCheckMsg();
                logD("开启1分钟检查SIP登录状态的定时器");
            }
        }else{
            if(mInspector != null){
                mInspector.cancel();
                mInspector = null;
            }
            if(mCheckTask != null){
                mCheckTask.cancel();
                mCheckTask = null;
            }
            logD("关闭1分钟检查SIP登录状态的定时器");
        }
    }

    /**
     * 定时检查SIP状态
     *
     * 协议栈未启动成功时发起启动，
     *
     * 已启动但未登录成功时重新注册
     */
    private void dealwithCheckMsg(){

        // Runs every minute on the Timer thread. A stack that is down is restarted through handler
        // so startSip runs on the main thread; a running but unregistered stack is re-registered
        // directly from the timer thread, and startRegisterUser's lock serialises that with the
        // register thread.
        mInspector = new Timer();
        mCheckTask = new TimerTask(){

            @Override
            public void run() {
                logD("1分钟定时器  到时 CheckTask");
                if(!isStackStartOk){
                    logD("1分钟定时器  到时 协议栈没有初始化成功");
                    if(NetWorkUtil.isNetworkConnected(getBaseContext()) && !isStackStarting) {
                        logD("1分钟定时器  到时 协议栈没有初始化成功&& 网络处于可用状态 && 协议栈不在启动中");
                        // SIP协议栈未启动完成 ，发起协议栈启动请求
                        Message msg = handler.obtainMessage();
                        msg.what = EVT_START_SIP;
                        handler.sendMessage(msg);
                        logD("发送EVT_START_SIP");
                    }
                }else{
                    if(!CallTools.isRegistered()){
                        logD("1分钟定时器  到时 协议栈已初始化成功 && SIP还没有登录成功");
                        registSipService(getBaseContext(),false);
                    }else{
                        logD("1分钟定时器  SIP已处于登录成功");
                    }
                }
            }

        };
        mInspector.schedule(mCheckTask, nTimerOfInspector, nTimerOfInspector);
    }
    /**
     * 如果没有注册上，需要一直注册
     * @param context
     * @param isUserChange
     */
    private void registSipService(Context context , boolean isUserChange) {
        // With the network up, registers unless a registration is already in progress, and
        // isUserChange true overrides that check. With the network down it only marks SIP
        // unregistered, so the next attempt after recovery registers again.
        boolean isNetworkConnected = NetWorkUtil.isNetworkConnected(context);
        if (isNetworkConnected) {
            logD("网络可用， isUserChange = "+isUserChange);
            if(isUserChange||CallTools.RegistrStatus.Registration != CallTools.getRegistered()){
                startRegisterUser(context, false);
            }else{
                logD("用户没有切换 && 正在注册中，不需要注册");
            }
        } else {
            logD("网络不可用，设置SIP为下线状态");
            CallTools.setRegistered(RegistrStatus.Unregistered);
        }
    }

    /**
     * 服务器的注册开始
     */
    private synchronized void startRegisterUser(Context context, boolean isForce) {
        // Synchronized because the handler thread, AccesstokenThread and the inspector timer all
        // call it. Registration needs a stored user id and token and a ready stack; the status
        // becomes Registration before the request and the reg ok or nok event moves it on. The
        // force flag sent is forceReg OR isForce.
        logBegin("startRegisterUser isForce="+isForce);
        DaoPreference loginPref = NetPhoneApplication.getPreference();
        String userId = loginPref.getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
        String tokenId = loginPref.getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
        logD("userId:"+userId+" Token isEmpty:"+TextUtils.isEmpty(tokenId));
        logD("startRegisterUser isStackStartOk:" + isStackStartOk);

        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(tokenId) && isStackStartOk) {
            CallTools.setRegistered(CallTools.RegistrStatus.Registration);
            CallTools.setUserId(userId);

            CallService.instance().register(userId, tokenId, getBootStrapInfo(),
                    forceReg | isForce, false, 0, false,BizConstant.getExtraInfoJsonString());
        } else {
            logD("registered,usermap is null ");
            CallTools.initUser();
            if (CallTools.isRegistered()) {
                logD("registered,start unregister");
                CallService.instance().unregister();
                CallTools.setRegistered(RegistrStatus.Unregistered);
            }
        }
        logEnd("startRegisterUser");
    }


    /**
     * Called by CallService for stack events; logs all but debug-info events, then posts each as
     * an EVT_CALL_CONTROL message so its handling runs on the handler's thread in arrival order.
     */
    @Override
    public void handleEvent(int event_id, int reason, String data) {
        if(event_id != CallConstant.voip_debuginfo_show_notify){
            logD( "APK handleEvent eventId:[" + event_id +":" +CallConstant.transCallEvtId2Str(event_id)+ " reason=" + reason +" data="+ data +" ]");
        }

        Message msg = handler.obtainMessage();
        msg.what = EVT_CALL_CONTROL;
        msg.obj = new SipEventArgs(event_id, reason, data);
        handler.sendMessage(msg);
    }

    /**
     * Presence arrays are ignored; presence changes reach the UI through the
     * sip_event_notify_presence event instead.
     */
    @Override
    public void handlePresence(PresenceParam[] presenceParam) {
    }

    /**
     * Holds one stack event's id, reason and data between handleEvent and the handler, and for the
     * synthetic disconnect sent by onDestroy.
     */
    class SipEventArgs {
        public int event_id;
        public int reason;
        public String data;

        public SipEventArgs(int id, int r, String d) {
            event_id = id;
            reason = r;
            data = d;
        }
    }


    /**
     * 网络重新注册的线程
     *
     *
     */
    private class AccesstokenThread extends Thread{
        /**
         * Runs registSipService(context, true) on its own thread; started after VoIP init and on a
         * user change while the stack is up.
         */
        private Context mContext = null;
        public AccesstokenThread(Context context){
            mContext = context;
        }
        @Override
        public void run() {
            logBegin("AccesstokenThread run");
            registSipService(mContext , true);
            logEnd("AccesstokenThread run");
        }
    }


    // ---------------------------------------- 百度定位处理 start ---------------------------------------------
    private BDLocHelper bdLocHelper = null;

    // ----------------------------------------- 百度定位处理 end   ---------------------------------------------

    // ---------------------------------------------SipLog用法-----------------------------------------------
    private static void logBegin(String msg){
        // Each log helper tags its line with the current static SIP session id.
        SipCallLog.begin(getSipId(), msg);
    }
    private static void logEnd(String msg){
        SipCallLog.end(getSipId(), msg);
    }
    private static void logD(String msg){
        SipCallLog.d(getSipId(), msg);
    }
    private static void logE(String msg,Throwable e){
        SipCallLog.e(getSipId(), msg,e);
    }
    public static String getSipId() {
        return getSipSessionID();
    }
    /**
     * Created in onCreate; used only by the IM_SEND branch.
     */
    private FileTaskManager filetaskManager=null;
    // 处理接收到的消息
    @Override
    public void onNewMessage(List<ImMessage> msgs) {
        // Null or empty batches are ignored; others are handed to
        // MessageReceiveAsyncTask.saveImMessageThread.
        if(msgs!=null&&msgs.size()>0){
            // 保存数据库，并通知ui更新
            MessageReceiveAsyncTask msgRec=new MessageReceiveAsyncTask();
            msgRec.saveImMessageThread(msgs);
        }
    }
    // 发送消息的回执
    @Override
    public void onSendMessageBack(String msgId, int result, String tag, long timesTamp) {
        // Results 0, 1 and -4 count as success, any other code as failure. The sticky
        // IM_SENDMESSAGE_END broadcast carries id, tag, time and success, and for normal and group
        // tags the file-task record's status and time are updated too. An empty msgId sends
        // nothing.
        String tip=MessageManager.tips.get(result);
        LogUtil.d(tip);
        if(TextUtils.isEmpty(msgId)){
            LogUtil.d("onSendMessageBack msgId == null");
        }else{
            LogUtil.d("onSendMessageBack msgId=" + msgId+" result=" + result + " tag=" +tag + " timesTamp=" +timesTamp );
            Intent intent = new Intent();
            intent.setAction(BizConstant.IM_SENDMESSAGE_END);
            intent.putExtra("callback.msgid", msgId);
            intent.putExtra("callback.msg.tag", tag);
            intent.putExtra("callback.time", timesTamp);
            boolean succ= true;
            if(result == 0 || 1 == result || -4 == result){
                succ = true;
            }else{
                succ = false;
            }
            intent.putExtra("callback.succ", succ);
            if(tag.equals(ImMessage.IMMSG_TAG_NORMAL) || tag.equals(ImMessage.IMMSG_TAG_GROUP)){
                NetPhoneApplication.getFileTaskManager().updateStatusAfterIM(msgId, succ);
                NetPhoneApplication.getFileTaskManager().updateTime(msgId, timesTamp);
            }
            sendStickyBroadcast(intent);
        }
    }
}
