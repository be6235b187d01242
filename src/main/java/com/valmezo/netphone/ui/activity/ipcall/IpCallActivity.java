/*
 * Runs the call screen for outgoing and incoming SIP calls, keeping per-call state in the shared
 * CallingData object, whose status drives almost every branch: 0 calling out, 1 ringing in, 2
 * connected, -1 ended. onCreate and onResume load that state, from the launching intent through
 * initData or from CallingData itself through recoverData. setView then inflates the view that
 * matches the status, and the SIP callbacks inherited from CallBaseActivity move the status on and
 * swap the view. A main-thread Handler runs the timers. On disconnect a prompt tone is chosen from
 * the reason code, and the screen finishes when the tone completes.
 */
package com.valmezo.netphone.ui.activity.ipcall;

import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmezo.baseservice.CallConstant;
import com.valmezo.baseservice.CallService;
import com.valmezo.baseservice.CallType;
import com.valmezo.baseservice.SipService;
import com.valmezo.biz.work.GetSelfInfo;
import com.valmezo.common.bitmapUtil.ImageCache;
import com.valmezo.common.bitmapUtil.ImageFetcher;
import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.QueryPhoneNumberHelper;
import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.bean.NubeFriendPo;
import com.valmezo.netphone.component.BottomButtonMenu;
import com.valmezo.netphone.component.CommonDialog;
import com.valmezo.netphone.component.CommonWaitDialog;
import com.valmezo.netphone.component.RoundCornerImageView;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.CommonConstant;
import com.valmezo.netphone.dao.FamilyNumberDao;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.dao.NoticesDao;
import com.valmezo.netphone.filetask.FileTaskManager;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.ui.activity.AboutChannelFoneActivity;
import com.valmezo.netphone.ui.activity.ChatActivity;
import com.valmezo.netphone.ui.activity.GetInterfaceParams;
import com.valmezo.netphone.ui.activity.NotificationUtil;
import com.valmezo.netphone.ui.activity.ShowNameUtil;
import com.valmezo.netphone.ui.activity.onekeyvisit.FamilyCircle;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.netphone.utils.NetWorkUtil;
import com.valmezo.netphone.utils.SpeakerUtil;
import com.valmezo.netphone.utils.VCardUtil;
import com.valmezo.netphoneip.R;
import com.valmezo.sip.constant.CallManageConstant;
import com.valmezo.sip.service.CallAudioPlayer;
import com.valmezo.sip.service.SystemManger;
import com.cyleTro.bean.ImMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpCallActivity extends CallBaseActivity {
	
	public static final String APP_CONTACTS_INFO = "app_contacts_INFO";
	public static final int AUTO_DISCONNECT_DELAYTIME = 10000;
	public static final String CALL_ACTION = "com.valmezo.netphone.ui.activity.ipcall.makecall";
	/**
	 * Values carried in the CALL_STATE_TYPE extra and copied into the CallingData status by
	 * initData: 1 opens the screen for an incoming call and 0 for an outgoing one.
	 */
	public static final int CALL_IN = 1;
	public static final String CALL_NAME = "com.valmezo.netphone.ui.activity.ipcall.name";
	public static final String CALL_NUMBER = "com.valmezo.netphone.ui.activity.ipcall.number";
	public static final int CALL_OUT = 0;
	public static final String CALL_PHONE_NUMBER = "com.valmezo.netphone.ui.activity.ipcall.phone.number";
	public static final String CALL_PHOTO_IMG_URL = "call_photo_img_url";
	public static final String CALL_STATE_TYPE = "call_state_type";
	public static final String CALL_TYPE = "com.valmezo.netphone.ui.activity.ipcall.type";
	public static final String EXTERNAL_CALL_ACTION = "com.valmezo.netphoneip.externalcall.action";
	public static final String EXTERNAL_CALL_NUMBER = "externalnumber";
	public static final String EXTERNAL_CALL_TYPE = "externaltype";
	private static final int FAMILY_TIME_OUT = 3000;
	/**
	 * Proximity readings below this value count as "near" in accelermeterListener. A near reading
	 * turns the screen off through the screen-off wake lock, and a reading at or above it restores
	 * the normal wake lock.
	 */
	public static final float LEVEL_CLOSE_SCREEN = 5.0f;
	/**
	 * Boolean extra. When it is true, onCreate skips CallingData.reset, so a relaunched screen
	 * finds a non-zero start time in onResume and rebuilds the page from the saved call through
	 * recoverData instead of starting a new call.
	 */
	public static final String REENTRY_ACTIVITY = "re_entry";
	/**
	 * Static flag that is set true in onCreate and onResume. It is cleared on most end-of-call
	 * paths (handler timeouts, tone completion, disconnect handling), so other code can tell
	 * whether a call page is live.
	 */
	public static boolean callPageInRunning = false;
	
	private FrameLayout callViewLayout;
	private TextView mCallTime;
	private Button muteBtn;
	private Button acceptBtn;
	private Button refuseBtn;
	private Button speakerbtn;
	private Button echoTailSetBtn = null;
	private SystemManger mSystemManager;
	private SensorManager mSensorManager;
	private Sensor mProximity;
	private Sensor accelerometer;
	private ImageFetcher imageFetcher;
	/**
	 * Tone that startRing plays: the ringtone for incoming calls, ringback for outgoing ones, or a
	 * disconnect prompt. handleSipEventDisconnected clears it first, so it stays null when no
	 * reason maps to a prompt, and the page then closes without sound.
	 */
	private Uri ringUri;
	private ImageView silentImg = null;
	private String name = "";
	private String imgUrl = "";
	/**
	 * Created on the first tap of the echo-tail button and reused after that. The handler forwards
	 * ECHO_SUBMIT_RESULT to it, and handleSipEventConnected and onDestroy dismiss it and drop the
	 * reference.
	 */
	private SetEchotailDialog echoTailSetAd = null;
	/**
	 * Becomes true when this side hangs up, except a timeout hang-up of an outgoing call. While it
	 * is false, handleSipEventDisconnected treats the end as remote: it may dial the next
	 * customer-service number, retry an ACD call, or play a prompt tone instead of closing at
	 * once.
	 */
	private boolean b_activedEndCall = false;
	private int mImageThumbSize = 0;
	private DaoPreference daoference = null;
	
	/**
	 * Message codes for the handler. They share one switch with
	 * SetEchotailDialog.ECHO_SUBMIT_RESULT and HOME_CALL_DISCONNECT_INFO, so a new code must not
	 * collide with either of those values.
	 */
	private final int MSG_DURATION = 0;
	private final int MSG_ServiceConnected = 1;
	private final int MSG_AUTO_DISCONNECT = 2;
	private final int MSG_SEND_SELFINFO = 4;
	private final int MSG_AUTO_DISCONNECT_HANGUP = 5;
	private final int MSG_TIMEOUT_DISCONNECT_HANGUP = 6;
	private final int MSG_CALL_2S_PLAYRING = 7;
	/**
	 * Set once a ringback tone has started, whether the real one from handleSipEventRinging or the
	 * fake one after two seconds, so the other source does not restart it. MSG_AUTO_DISCONNECT
	 * also checks it and gives up on an outgoing call only while no ringback has begun.
	 */
	private boolean isRingback = false;
    /**
     * True while a disconnect prompt tone is playing. The hang-up and cancel buttons then just
     * stop the tone and finish instead of hanging up again. stopRing and the completion listener
     * clear it, and onResume stays open only while it is set.
     */
    private boolean isDisconnectedRing = false;
    /**
     * True while the stranger-rejection dialog is showing. onResume checks it so that a call which
     * has already ended does not finish the page under the open dialog.
     */
    private boolean isPopUp = false;
    /**
     * Set by handleMakeCallEnd. Until then every hang-up control ignores taps while the status is
     * 0, because an outgoing call cannot be hung up before that notification arrives.
     */
    private boolean makeCallend = false;
    /**
     * Tracks the speaker state for the connected-view hands-free toggle. It changes only after
     * SpeakerUtil confirms that the speaker really switched.
     */
    private boolean isHandsFree = false;
    private final int HOME_CALL_DISCONNECT_INFO = 999999;//AB接通方断开 展示3秒提示语window
    private boolean familyNumberFlag = false;//是否是呼叫亲情号码 true表示呼叫亲情号码，false表示呼叫普通号码
    private boolean isDialCustomer;//是否是拨打客服
    private LinearLayout normalCallLinear = null;//呼叫普通号码布局
    private RelativeLayout homeLinear = null;//呼叫亲情号码布局
    private TextView familyCallInfo = null;//彩信内容展示
    private TextView familyCallCancel = null;//“取消”按钮
    private FamilyCircle circle1 = null;//拨打动画图标
    private FamilyCircle familyCircle1=null,familyCircle2=null,
    					 familyCircle3=null;//呼叫页面wave动画
    /**
     * Set once the final branch of handleSipEventDisconnected runs. onResume then finishes the
     * page or leaves it open for a tone or dialog, and a rejected second call clears
     * PHONE_CALL_RUNNING.
     */
    private boolean hasDisconnectedRecieved = false;// 电话是否已经结束
    private FileTaskManager taskManager=NetPhoneApplication.getFileTaskManager();
    private CommonWaitDialog waitDialog;
    private NoticesDao noticeDao = null; 
    private EditText msgEditText;
    private RelativeLayout msgLayout;
    private ImageView iv_delete;
    private Button sureBtn;
    CommonDialog builder;
    private Camera camera=null;
    /**
     * Marks a finish that this class started itself, through activeFinishSelf, handupCallN or the
     * video hand-off. onDestroy uses it to tell a deliberate finish, which resets call state, from
     * a system destroy, which only flags CallingData as destroyed. onStop uses it to restore the
     * audio mode.
     */
    private boolean b_active_finish = false;
	
	/**
	 * Main-thread handler for every delayed step of the call. onDestroy sets it to null, which is
	 * why each sender checks for null, and which silently drops results that background threads
	 * post late.
	 */
	Handler handler = new Handler(){

		@Override
        public void handleMessage(Message msg) {
			
			logD("handleMessage Message:"+msg.what);
			super.handleMessage(msg);
			switch(msg.what) {
				case MSG_DURATION:{ //计时
					if (mCallTime != null) {
						// Elapsed seconds since the connected time, truncated. For example,
						// connected at 10 000 ms with the clock now at 75 500 ms gives 65 seconds,
						// which secToTime formats. The message reschedules itself every second
						// until it is removed on disconnect or destroy.
						int secCount = (int) ((System.currentTimeMillis() - CallingData
								.getConnectedtime()) / 1000);
						mCallTime.setText(CommonUtil.secToTime(secCount));
						if(handler != null){
							handler.sendEmptyMessageDelayed(MSG_DURATION, 1000);
						}
					}
					break;
				}
				case MSG_ServiceConnected: {
					actionForServiceConnected();
					break;
				}
				case MSG_AUTO_DISCONNECT:{
					logD("answerCall MSG_AUTO_DISCONNECT: " + CallingData.getStatus());
					// Sent 20 seconds after answerCall. If the status is still 1, no connected
					// event arrived, so the code hangs up, finishes, and sets the status to -1.
					// handleSipEventConnected and handleSipEventRinging remove the message when
					// the call progresses.
					if(CallingData.getStatus() == 1){
						makeToast(R.string.ip_call_accept_fail);
						handupCall(false);
						closeWaitDialog();
						unregisterSensorListener();
						activeFinishSelf();
						CallingData.setStatus(-1);
					}
					// For an outgoing call, the timeout hangs up only while no ringback has
					// started. Once the far end is ringing, the call is left to run.
					if(CallingData.getStatus() ==0 && !isRingback){
						makeToast(R.string.ip_call_make_fail);
						handupCall(false);
					}
					break;
				}
				case MSG_SEND_SELFINFO:{
					closeWaitDialog();
					// The result arrives either from sendSelfInfomation, with a null obj when
					// sending fails, or from handleMsgSendBackEnd, which passes a null obj when
					// the callback reports failure. In every case the screen closes after the
					// toast.
					SyncResult result = (SyncResult) msg.obj;
					if(result != null){
						if(!result.isOK()){
							makeToast(result.getErrorMsg());
						}else{
							makeToast(R.string.ip_call_sent_selfinfo_succ);
						}
					}else{
						makeToast(R.string.ip_call_sent_selfinfo_fail);
					}
					activeFinishSelf();
					break;
				}
				case MSG_AUTO_DISCONNECT_HANGUP:{
					logD("挂断电话10秒超时消息  MSG_AUTO_DISCONNECT_HANGUP: " + CallingData.getStatus());
					// Fallback sent 10 seconds after handupCallN. If no disconnect event arrived
					// to remove it, the call is forced to status -1 and closed. The call record is
					// written here only for non-family calls, the same rule the normal disconnect
					// path follows.
					CallingData.setStatus(-1);
					closeWaitDialog();
					if(!familyNumberFlag)
						OutCallUtil.insertCallRecord(false);
					callPageInRunning = false;
					activeFinishSelf();
					break;
				}
				//超时后仍未走到挂断的逻辑则认为无操作超时，自动挂断
				case MSG_TIMEOUT_DISCONNECT_HANGUP:{
					logD("无操作超时，自动挂断电话");
					// Scheduled in onResume, 120 seconds for an outgoing call and 60 for an
					// incoming one, and removed on connect or disconnect. It hangs up with
					// timeout=true, which uses hangupCall2.
					if(CallingData.getStatus()==0){
						logD("(外呼70秒)无操作超时，自动挂断电话");
		        		handupCall(true);
					}else if(1==CallingData.getStatus()){
						logD("(来电60秒)无操作超时，自动挂断电话");
		        		handupCall(true);
					}
					break;
				}
				case MSG_CALL_2S_PLAYRING:{
					logD("MSG_CALL_2S_PLAYRING 外呼2秒，要求播放回铃音");
					//在播放回铃音时，不会播放假的回铃音
					if(!isRingback){
						logD("MSG_CALL_2S_PLAYRING 外呼2秒，播放假的回铃音");
						isRingback = true;
						ringUri = Uri.parse("android.resource://com.valmezo.netphoneip/raw/ringback");
						startRing(0);
					}else{
						logD("MSG_CALL_2S_PLAYRING 外呼2秒，回铃音已在播放");
					}
					break;
				}
				//回声消除设置结果
				case SetEchotailDialog.ECHO_SUBMIT_RESULT:{
					// Reply from the echo-tail dialog's submit. A non-null obj is the SyncResult
					// to report, and null is passed through as a failure.
					if(echoTailSetAd != null){
						if(msg.obj != null)
							echoTailSetAd.ToastSetResult((SyncResult)msg.obj);
						else
							echoTailSetAd.ToastSetResult(null);
					}
					break;
				}
				case HOME_CALL_DISCONNECT_INFO:{
					//亲情号码3秒提示框结束，自动关闭
					activeFinishSelf();
			        CallingData.setStatus(-1);
			        callPageInRunning = false;
			        logD("b_activedEndCall==false");
					break;
				}
			}
		}
	};
	
	//加速度传感器控制本地画面旋转，距离传感器控制屏幕亮灭
	private SensorEventListener accelermeterListener = new SensorEventListener() {
		// Counts accelerometer samples, so that only every third sample pushes a rotation: samples
		// 0, 3, 6 and so on.
		long count = 0;

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				// The switch treats 0, 1 and 2 as the x, y and z axes, as returned by
				// getMaxDimenFactor. The sign of the dominant axis picks the rotation. For
				// example, x=9.6 and y=0.3 gives 0 degrees, and a dominant y of -9.7 gives 270. A
				// z-dominant phone always gets 90, and an exactly zero value leaves 0.
				int maxFactor = IpVedioConnectedActivity.getMaxDimenFactor(x, y, z);
				int rotateDegree = 0;
				switch (maxFactor) {
					case 0:
						if (x > 0) {
							rotateDegree = 0;
						}
						if (x < 0) {
							rotateDegree = 180;
						}
						break;
					case 1:
						if (y > 0) {
							rotateDegree = 90;
						}
						if (y < 0) {
							rotateDegree = 270;
						}
						break;
					case 2:
						rotateDegree = 90;
						break;
					default:
						break;
				}
				//每3次采样更新一次旋转角度
				if (count % 3 == 0) {
					// Rotation goes to the SIP layer for the sent picture, to the local UI, and to
					// CallingData, so a later video screen can read it.
					SipService.instance().setLocalRotate(rotateDegree);
					SipService.instance().setLocalUIRotate(rotateDegree);
					CallingData.setLocalrotate(rotateDegree);
				}
				count++;
			} else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				float thisVal = event.values[0];
				// Near: the keep-screen-on flag is dropped and the normal wake lock is swapped for
				// the screen-off one, so the display goes dark against the ear. Far: the normal
				// wake lock is taken back.
				if (thisVal < LEVEL_CLOSE_SCREEN) {
					//贴近时关闭屏幕
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					mSystemManager.releaseWakeLock();
					mSystemManager.acquireScreenOffWakeLock();
				} else {
					mSystemManager.releaseScreenOffWakeLock();
					mSystemManager.acquireWakeLock();
				}
				logD("event.sensor.getType() == Sensor.TYPE_PROXIMITY " + thisVal);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceStated) {
        super.onCreate(savedInstanceStated);
        //去掉手机顶部状态栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //retain screen on 
		noticeDao=new NoticesDao(this);
		

		logBegin("onCreate in ipactivity");
		// With no network the screen shows a toast and finishes straight away. None of the set-up
		// below runs: no layout, no SystemManger, no sensors.
		if (!NetWorkUtil.isNetworkConnected(this)) {
			makeToast(R.string.ip_call_not_network_for_call);
			finish();
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			
			mSystemManager = new SystemManger(this);
			// Pauses other music for the length of the call. onDestroy resumes it, but only on a
			// deliberate finish.
			mSystemManager.pauseMusic(true);
			daoference = NetPhoneApplication.getPreference();
	        setContentView(R.layout.call_view);
	        initImageFetcher();
	        initView();
		              
	        //开启回声消除
	        CallService.instance().enableAEC(true);
        	
	        //设置回声消除参数
	        String currentEchoTail=NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.KEY_ECHO_TAIL, "-1");
	        if(!TextUtils.isEmpty(currentEchoTail)){
	        	int currentValue = Integer.parseInt(currentEchoTail);
	        	if(currentValue<0){ //如果没有设置参数,那么使用友盟的参数
	        		int umengEchoTail = SetEchotailDialog.getDefaultEchoTailValue(this);
	        		CallService.instance().setEchoTail(umengEchoTail);
				        	
				    //放入设置
				    NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.KEY_ECHO_TAIL,
				    							umengEchoTail+"");
				    logD("IpCallActivity onCreate 友盟回声消除时延:"+umengEchoTail);
	        	}else{ //否则使用上次设置的参数
	        		logD("IpCallActivity onCreate 设置回声消除时延:"+currentValue);
	        		CallService.instance().setEchoTail(currentValue);
	        	}
	        }
	        
	        //视频音频接听统计点
	        LogUtil.saveEventToFile(CommonConstant.UMENG_KEY_IPCALL);
	        
	        Bundle bundle = getIntent().getExtras();
			familyNumberFlag = bundle.getBoolean("familyNumberFlag");//是否呼叫亲情号码界面
			isDialCustomer = bundle.getBoolean("isDialCustomer");//是否呼叫客服界面
			logD("familyNumberFlag=" + familyNumberFlag);
			logD("isDialCustomer=" +isDialCustomer);
        
			if(bundle != null){
				// The CallingData reset happens only on a fresh launch. A re-entry keeps the
				// running call's state, so onResume sees a non-zero start time and recovers
				// instead of dialling again.
				boolean reentry = bundle.getBoolean(REENTRY_ACTIVITY,false);
				if(!reentry){
					CallingData.reset(true);
				}
			}
			normalCallLinear = (LinearLayout) findViewById(R.id.normal_call_layout);
			homeLinear = (RelativeLayout) findViewById(R.id.home_call_layout);
			if(familyNumberFlag){//显示亲情号码外呼成功界面
				logD("homeLinear is Viable");
				normalCallLinear.setVisibility(View.GONE);
				homeLinear.setVisibility(View.VISIBLE);
				familyCallCancel = (TextView) findViewById(R.id.home_call_cancel);
				// The family-call cancel button stays disabled until handleMakeCallEnd enables it,
				// which keeps the same rule as the other outgoing hang-up controls.
				familyCallCancel.setClickable(false);
				familyCallCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						logD("home call 【取消】");
						endCall();
					}
				});
				familyCallInfo = (TextView) findViewById(R.id.connectting_home_tv);
				if (isDialCustomer) {
					familyCallInfo.setText(getResources().getText(R.string.onekey_service_connect));
				} else {
					//外呼更新起呼成功时间(亲情号码)
					final String callNumber = bundle.getString(IpCallActivity.CALL_NUMBER);
					// Two seconds after the page opens, the family number's operate time is
					// updated through FamilyNumberDao. The Runnable runs on the UI thread, posted
					// through the text view.
					familyCallInfo.postDelayed(new Runnable() {
						public void run() {
							FamilyNumberDao dao = new FamilyNumberDao(IpCallActivity.this);
							dao.updateOperateTime(callNumber);
						}
					}, 2000);
					// The info line is built as first resource half, then the display name, then
					// the second half. A missing resource is logged and the line keeps its layout
					// text.
					try {
						familyCallInfo.setText(getResources().getText(R.string.onekey_family_info_half_1)
							+ CommonUtil.getDisplayName(bundle.getString(IpCallActivity.CALL_NAME), false) 
							+ getResources().getText(R.string.onekey_family_info_half_2));
					} catch (Resources.NotFoundException e) {
						logE("NotFoundException", e);
					}
				}
				familyCallInfo.setVisibility(View.VISIBLE);
				//渐变动画...
				familyCircle1 = (FamilyCircle) findViewById(R.id.family_circle_a);
				familyCircle2 = (FamilyCircle) findViewById(R.id.family_circle_b);
				familyCircle3 = (FamilyCircle) findViewById(R.id.family_circle_c);
			} else {//显示普通外呼界面
				logD("normalCallLinear is Visibile");
				normalCallLinear.setVisibility(View.VISIBLE);
				homeLinear.setVisibility(View.GONE);
			}
        
			callPageInRunning = true;
			// Tells the dialpad to clear its typed number once a call page is running.
			sendBroadcast(new Intent("ACTION_DIALPAD_CLEAR_NUMBER"));
			mSystemManager.disableKeyguard();
	        
			registerSensorListener();
			
			logEnd("onCreate in ipactivity");
		}
	}

	private void registerSensorListener() {
		// One listener serves both the proximity sensor and the accelerometer. Other code
		// unregisters them separately: addCallOutView drops proximity for video calls, and
		// handleSipEventConnected re-registers it when video falls back to audio.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (mSensorManager != null) {
			mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mSensorManager.registerListener(accelermeterListener, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
			mSensorManager.registerListener(accelermeterListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	private void unregisterSensorListener() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(accelermeterListener, mProximity);
			mSensorManager.unregisterListener(accelermeterListener, accelerometer);
			// Clearing the manager makes repeated calls no-ops. It also disables the later
			// register and unregister paths that check for a manager, so sensors cannot come back
			// once this has run.
			mSensorManager = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		logD("onNewIntent in ipcall activity");
		// setIntent makes later getIntent reads, such as the btn_id check in onResume, see the new
		// intent.
		setIntent(intent);
		//通话中又有来电，直接拒接
		int state=intent.getIntExtra(CALL_STATE_TYPE, -1);
		// Only one call at a time: a second incoming call that reaches the page through a new
		// intent is rejected straight away.
		if(CALL_IN==state){
			CallService.instance().rejectCall();
			logD("onNewIntent  rejectCall");
			if(hasDisconnectedRecieved){//点击同知栏后，若同知栏对应的电话已经dis了，点击主界面时，会在onRsume里处理当前通话状态
				NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
			}
		}else{
			// 若同知栏不是来点，所有情况都不做任何处理
			logD("onNewIntent  不做任何处理");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(imageFetcher!=null){
			imageFetcher.setExitTasksEarly(false);
		}
        // A non-empty btn_id stops onResume from pushing the call notification again.
        String btnId = getIntent().getStringExtra("btn_id");
        logD("onResume in ipcall activity");
        if(familyNumberFlag) {
        	// The family-call wave circles restart on every resume. Stopping them first hides them
        	// so that startWaveAnims runs the staggered start from scratch.
        	stopWaveAnims();
        	startWaveAnims();
		}
        callPageInRunning = true;
        // Clears the flag set by a system-initiated onDestroy, so handupCallN shows its wait
        // dialog again.
        CallingData.setDestroyed(false);
        mSystemManager.acquireWakeLock();
        if (isFinishing()) {
			logD("ipcall activity isFinishing==true");
		} else if(hasDisconnectedRecieved){
			logD("ipcall activity onResume: hasDisconnectedRecieved==true");
			if(isPopUp){
				logD("ipcall hasDisconnectedRecieved==true and isPopUp==true");
			} else if(!isDisconnectedRing){
				logD("ipcall hasDisconnectedRecieved==true but not ring tip");
				finish();
			}
		}else{
	        // A zero start time means initData has not yet run for this call. initData stamps the
	        // time, so every later resume takes the recover branch below.
	        if (CallingData.getStarttime() == 0) {
	        	initData();
	        	if (TextUtils.isEmpty(btnId)) {
	        		//外呼中有通知栏
	        		OutCallUtil.pushNotifacation(CallingData.getCalltype(),
							CallingData.getStatus(), CallingData.getName(), CallingData.getNumber(), IpCallActivity.class);
	        	}
	            initControl();
	            if (handler != null) {
	            	//外呼时开始呼叫
	            	handler.sendEmptyMessage(MSG_ServiceConnected);
	            	
	            	//无操作超时自动挂断
	            	if(CallingData.getStatus()==1){
	            		handler.sendEmptyMessageDelayed(MSG_TIMEOUT_DISCONNECT_HANGUP, 60000);
	            	}else if(CallingData.getStatus()==0){
	            		handler.sendEmptyMessageDelayed(MSG_TIMEOUT_DISCONNECT_HANGUP, 120000);
	            	}
	            }
				if (CallingData.getStatus() == 1) {//来电
					ringUri = Uri.parse("android.resource://com.valmezo.netphoneip/raw/puretone");
					daoference = NetPhoneApplication.getPreference();
					startRing(1);
				}
	        } else {
	        	//Activity处于后台或恢复到前台
	        	//外呼接听都要存在，从通知栏点击进入不会重复push
	        	if (TextUtils.isEmpty(btnId) && CallingData.getStatus()!=2) {
	        		logD("非正在通话中点击应用图标重新弹出通知栏");
					OutCallUtil.pushNotifacation(CallingData.getCalltype(),
							CallingData.getStatus(), CallingData.getName(), CallingData.getNumber(), IpCallActivity.class);
				}
	        	recoverData();
	        	initControl();
	        	// The duration tick is removed on disconnect and destroy, so it has to be started
	        	// again when a connected call resumes.
	        	if (CallingData.getStatus() == 2) {
	        		if (handler != null) {
						handler.sendEmptyMessageDelayed(MSG_DURATION,
								1000);
					}
				} 
	        }
		    
		    if(SpeakerUtil.isHeadsetOn(getBaseContext())){
		    	logD("isHeadsetOn");
		    }
		    
	        //判断网络环境，弹出提示
	        boolean wifi = NetWorkUtil.isWifiConnected(this);
	        // The non-Wi-Fi warning is shown only for a ringing incoming call, before the user
	        // answers.
	        if(!wifi && 1==CallingData.getStatus()){
	        	makeToast(R.string.ip_call_not_wifi_notify);
	        }
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The camera preview is released whenever the page leaves the foreground. A video call
		// that has not connected yet reopens it through the surface callback.
		closeCamera();
		if(imageFetcher!=null){
			imageFetcher.setPauseWork(false);
			imageFetcher.setExitTasksEarly(true);
			imageFetcher.flushCache();
		}
	}
	
	private void initView() {
        callViewLayout = (FrameLayout) findViewById(R.id.call_view_layout);
        muteBtn = (Button) findViewById(R.id.left_btn);
        acceptBtn = (Button) findViewById(R.id.mid_btn);
        refuseBtn = (Button) findViewById(R.id.right_btn);
        speakerbtn = (Button) findViewById(R.id.speaker_btn); 
        // The speaker button is hidden. initControl still wires it, and handleHeadsetPlug still
        // updates its label.
        speakerbtn.setVisibility(View.GONE);  //隐藏免提按钮
        echoTailSetBtn = (Button) findViewById(R.id.echo_tail_set_btn);
        silentImg = (ImageView) findViewById(R.id.silent_img);
	}
	
	private void initData() {
		Intent startIntent = getIntent();
		Bundle bundle = startIntent.getExtras();
		if(bundle != null){
			// fromExternal is true only for EXTERNAL_CALL_ACTION. That path reads the number and
			// type from the external extras and always starts an outgoing call.
			boolean fromExternal = false;
			if (startIntent != null) {
				String action = startIntent.getAction();
				if (!TextUtils.isEmpty(action)&& action.equals(EXTERNAL_CALL_ACTION)) {
					fromExternal = true;
				}
			}
			// The start time stamped here is what later resumes test in onResume, and what
			// addCallOutView measures against for the two-second ringback.
			CallingData.setStarttime(System.currentTimeMillis());
			isDialCustomer = bundle.getBoolean("isDialCustomer", false);
			CallingData.setCustomerservice(isDialCustomer);
			//外呼客服界面时的时候设置设置呼叫状态
			if(isDialCustomer){
				// Customer-service calls get the whole number list and dial from index 0.
				// handleCustomerDisconnected moves on to the next number when one fails.
				if (familyNumberFlag) {//亲情号码界面呼叫客服
					List<String> customerNumbers = bundle.getStringArrayList("customerNumbers");
					CallingData.setServiceNumbers(customerNumbers);
					CallingData.setIndex(0);
					String phoneNumber = CallingData.getCurServiceNumber();
					CallingData.setNumber(phoneNumber);
				} else {//客服界面呼叫客服
					// 传递客服号码到外呼界面
			        List<String> customerNumbers = bundle.getStringArrayList("customerNumbers");
			        CallingData.setServiceNumbers(customerNumbers);
			        
			        //外呼时从第一个开始外呼
			        CallingData.setIndex(0);
			        
			        String phoneNumber = CallingData.getCurServiceNumber();
					CallingData.setNumber(phoneNumber);
					
					name= getString(R.string.custom_service_phones);
			        imgUrl = null;
				}
			}else{
				String nubeNumber;
				ContactFriendPo info;
				// Number lookup in contacts. When found, sex and the contact's phone number fill
				// CallingData. Otherwise the CALL_PHONE_NUMBER extra is used as the phone number.
				if(!fromExternal){
					nubeNumber = bundle.getString(CALL_NUMBER);
					info = new NetPhoneDaoImpl(this)
						.queryFriendInfoByNube(nubeNumber);
					CallingData.setNumber(nubeNumber);
					if(info != null){
						CallingData.setSex(info.getSex());
						CallingData.setPhoneNum(info.getNumber());
					}else{
						String mobile = bundle.getString(CALL_PHONE_NUMBER);
						CallingData.setPhoneNum(mobile);
					}
				}else{
					nubeNumber = bundle.getString(EXTERNAL_CALL_NUMBER);
					info = new NetPhoneDaoImpl(this)
						.queryFriendInfoByNube(nubeNumber);
					CallingData.setNumber(nubeNumber);
					if(info != null){
						CallingData.setSex(info.getSex());
						CallingData.setPhoneNum(info.getNumber());
					}else{
						String mobile = bundle.getString(CALL_PHONE_NUMBER);
						CallingData.setPhoneNum(mobile);
					}
				}
				
				if(info != null){
					name = ShowNameUtil.getShowName(ShowNameUtil.getNameElement(
						info.getName(), info.getNickname(), info.getNumber(), info.getNubeNumber()));
					imgUrl = info.getHeadUrl();
				}else{
					if (!TextUtils.isEmpty(nubeNumber)) {
			            String serviceNumber = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.CUSTOM_SERVICE_PHONE,"");
			            // An unknown number found inside the stored customer-service string is
			            // treated as a one-number customer-service call. contains is a substring
			            // test, so with a stored "4001,4002", the number "4001" matches.
			            if(!TextUtils.isEmpty(serviceNumber)&& serviceNumber.contains(nubeNumber)){
			            	List<String> listServiceNumber = new ArrayList<String>();
			            	listServiceNumber.add(nubeNumber);
			            	CallingData.setServiceNumbers(listServiceNumber);
			            	CallingData.setIndex(0);
				    		CallingData.setNumber(nubeNumber);
			            	name = getString(R.string.custom_service_phones);
							imgUrl = null;
							CallingData.setCustomerservice(true);
			            }
					}
				}
			}
			//呼出：0，来电：1
			if(!fromExternal){
				int callActionType = bundle.getInt(CALL_STATE_TYPE);
				CallingData.setStatus(callActionType);
				int callingType = bundle.getInt(CALL_TYPE,CallType.CT_SIP_AUDIO);
				CallingData.setCalltype(callingType);
			}else{
				//外呼状态码为0
				CallingData.setStatus(0);
				int callingType = bundle.getInt(EXTERNAL_CALL_TYPE,0);
				// External type 1 asks for video. When video calls are not supported it falls back
				// to 0. Type 0 becomes an audio call when IP calls are supported; otherwise the
				// screen shows a toast, resets CallingData and closes before any view is set.
				if(callingType == 1){
					if(BizConstant.isSupportVideoCall()) {
						CallingData.setCalltype(CallType.CT_SIP_AV);
					} else {
						callingType = 0;
					}
				}
				if(callingType == 0) {
					if(BizConstant.isSupportIPCall()) {
						CallingData.setCalltype(CallType.CT_SIP_AUDIO);
					} else {
						makeToast(R.string.ip_call_makecall_fail);
						CallingData.reset(true);
						unregisterSensorListener();
						activeFinishSelf();
						return;
					}
				}
			}
			if(CallingData.getStatus() ==0){//外呼[设置外呼时的详情Name]
				// Display name for an outgoing call: the contact name, else the phone number, else
				// the show number. For example, an unknown number with no CALL_PHONE_NUMBER extra
				// ends up with CallingData.getCallShowNum().
				String phoneNum = TextUtils.isEmpty(name) ? 
						CallingData.getPhoneNum():name;
				phoneNum=TextUtils.isEmpty(phoneNum)?
						CallingData.getCallShowNum():phoneNum;
				name = phoneNum;
				CallingData.setName(phoneNum);
			}  else {//接听、同知栏[设置传递过来的name,获取备注nubeNumber时为Name]
				CallingData.setName(TextUtils.isEmpty(name)?
						CallingData.getCallShowNum():name);
			}
			CallingData.setImageUrl(TextUtils.isEmpty(imgUrl) ? "" : imgUrl);
		    //外呼ACD接入号时设置400/800参数(只有外呼时设置)
			if(CallingData.getStatus() ==0 && OutCallUtil.isACDAccessNumber(CallingData.getNumber())){
				CallingData.setPrefix400800(true);
				CallingData.setTryAgain(true);
			} 
		}
	}

	private void recoverData() {
		// Rebuilds name and imgUrl for a resumed call. Customer service gets the fixed label. A
		// contact is looked up again, so edits made meanwhile show. Otherwise the values saved in
		// CallingData are used.
		if(CallingData.isCustomerservice()){
			name = getString(R.string.custom_service_phones);
			imgUrl = null;
		}else{
			String phoneNumber = CallingData.getNumber();
			ContactFriendPo info = new NetPhoneDaoImpl(this).queryFriendInfoByNube(phoneNumber);
			if(info != null){
				name = ShowNameUtil.getShowName(ShowNameUtil.getNameElement(
					info.getName(), info.getNickname(), info.getNumber(), info.getNubeNumber()));
				imgUrl = info.getHeadUrl();
			}else{
				name=CallingData.getName();
				imgUrl = CallingData.getImageUrl();
			}
		}
	}
	
	private void initControl()
	{
        // setView must run first: it inflates the view for the current status and sets the type
        // and status in CallingData, which the listeners below read on every tap.
        setView();

        muteBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// This button only toggles the ringtone, and only while an incoming call rings.
				if (CallingData.getStatus() == 1) {
					muteRing(muteBtn);
				} 
			}
        });
        
        acceptBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The accept button answers an incoming call. On a connected call it toggles
				// microphone mute and refreshes the ongoing-call notification. A failed answer
				// puts the label back.
				if (CallingData.getStatus() == 1) {
					if(CallingData.getCalltype()==CallType.CT_SIP_AV){//视频接听统计点
						LogUtil.saveEventToFile(CommonConstant.UMENG_KEY_Answer);
						
						unregisterSensorListener();
					}
					acceptBtn.setText(R.string.ipcall_accept_ing);
					if (!answerCall()) {
						acceptBtn.setText(R.string.ipcall_accept);
					}
				} else if (CallingData.getStatus() == 2) {
					makeMute();
					OutCallUtil.pushNotifacationForCallOn(0,
							CallingData.getCalltype(),
							CallingData.getStatus(), CallingData.getName(),
							CallingData.getNumber(), IpCallActivity.class);
				}
			}
        });
        
        refuseBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
				logD("refuseBtn onClick ");
				refuseBtn.setClickable(false);
				//取消掉通知栏的电话
				NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_AUDIOCALL_ID));

				//不论什么状态都进行挂机
				if(isDisconnectedRing){
					logD("-refuseBtn-语音播报中");
					stopRing();
					activeFinishSelf();
					CallingData.setStatus(-1);
				}else{
					logD("-refuseBtn-挂机中");
					handupCall(false);
					logD(" 挂断电话  in ipcall activity");
				}
			}
        });
        //外呼页面，在收到make_call_end_notify前不可挂断，更新btn为disable
		if (CallingData.getStatus() == 0 && !makeCallend) {
			refuseBtn.setClickable(false);
		}

		speakerbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String text = speakerbtn.getText().toString();
				// The speaker state is read from the button label. Each branch changes the label
				// only after SpeakerUtil confirms the switch, so a failed switch leaves the old
				// label and shows a toast.
				if (text.equals(getResources().getString(R.string.ipcall_open_speaker))) {
					//打开扬声器
					CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
					SpeakerUtil.setSpeakerOnOrOff(getBaseContext(),true);
					if(SpeakerUtil.isSpeakerOpened(getBaseContext())){
						speakerbtn.setText(R.string.ipcall_close_speaker);
					}else{
						makeToast(getString(R.string.open_speaker_fail));
					}
				} else if (text.equals(getResources().getString(R.string.ipcall_close_speaker))) {
					CallAudioPlayer.getInstance().setAudioMode(CommonConstant.AUDIO_MODE_IN_COMMUNICATION);
					SpeakerUtil.setSpeakerOnOrOff(getBaseContext(),false);
					if(!SpeakerUtil.isSpeakerOpened(getBaseContext())){
						speakerbtn.setText(R.string.ipcall_open_speaker);
					}else{
						makeToast(getString(R.string.close_speaker_fail));
					}
				}
			}
        });
		echoTailSetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(echoTailSetAd == null){
					logD("点击回音延迟消除按钮，对话框为空");
					echoTailSetAd = new SetEchotailDialog(IpCallActivity.this,handler);
					echoTailSetAd.show();
				}else{
					logD("点击回音延迟消除按钮，对话框不为空");
					echoTailSetAd.show();
				}
			}
		});
		
		//设置是否静音给显示
		silentImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The silent icon toggles between playing and stopping the incoming ringtone, and
				// mirrors the result in CallingData.
				if(CallingData.isSilent()){
					startRing(1);
					silentImg.setImageResource(R.drawable.silent_normal);
					CallingData.setSilent(false);
				}else{
					stopRing();
					silentImg.setImageResource(R.drawable.silent_press);
					CallingData.setSilent(true);
				}
			}
		});
	}
	
	private void muteRing(Button btn){
		String curMuteButton = btn.getText().toString();
		// The button label holds the state. Showing the cancel-mute text means the ring is off, so
		// the tap restarts it; any other label silences it. Both paths keep the silent icon and
		// CallingData in step.
		if(curMuteButton.equals(getString(R.string.ipcall_cancel_mute_audio))){ 
			startRing(1);
			btn.setText(R.string.ipcall_mute_audio);
			silentImg.setImageResource(R.drawable.silent_normal);
			CallingData.setSilent(false);
		} else{ 
			stopRing();
			btn.setText(R.string.ipcall_cancel_mute_audio);
			silentImg.setImageResource(R.drawable.silent_press);
			CallingData.setSilent(true);
		}
	}

	private void stopRing() {
		logD("stopRing");
		CallAudioPlayer.getInstance().stopPlay();
		// Stopping playback also ends the disconnect-prompt state, so the hang-up buttons go back
		// to really hanging up.
		isDisconnectedRing=false;
	}
	
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener(){
		@Override
		public void onCompletion(MediaPlayer player) {
			logD("completionListener onCompletion");
			activeFinishSelf();
            isDisconnectedRing = false;
            CallingData.setStatus(-1);
            callPageInRunning = false;
		}
	};
	
	private void setCompletionListener() {
		CallAudioPlayer.getInstance().setOnCompletionListener(completionListener);
	}

	private void startRing(int status){
		logD("startRing");
		// Family-number calls never play any tone. Status 1 uses the looping ringtone path, except
		// on one device model that goes through startPlay. Any other status uses startPlay with
		// the call type, for ringback and disconnect prompts.
		if(!familyNumberFlag && ringUri != null) {
			if(status == 1){
				if (Build.MODEL.equals("ZTE U930HD")) {
					CallAudioPlayer.getInstance().startPlay(ringUri,CallingData.getCalltype());
				} else {
					CallAudioPlayer.getInstance().startRing(ringUri);
				}
			}else {
				CallAudioPlayer.getInstance().startPlay(ringUri,CallingData.getCalltype());
			} 
		}
	}
	
	private boolean answerCall() {
		// Records an analytics event, then answers. The 20-second MSG_AUTO_DISCONNECT is queued
		// before the answer, so it also covers an answer that throws. Returns false only when
		// answering throws, after closing the wait dialog.
		MobclickAgent.onEvent(getBaseContext(), CommonConstant.UMENG_KEY_W_Answer_Call);
		try {
			logD("answerCall in ipcall activity,并发送 20秒连接超时消息");
			if (handler != null) {
				handler.sendEmptyMessageDelayed(MSG_AUTO_DISCONNECT, 20000);
			}
			
			//接听后音频启动之前进行校准
			if(CallingData.getCalltype()==CallType.CT_SIP_AV){
				SipService.instance().diCalibrationBeforeAudioStart(1);
			}
			//显示等待框
			openWaitDialog(0);
			CallService.instance().answerCall();
		} catch (RuntimeException e) {
			logE("answerCall异常:", e);
			makeToast(R.string.ip_call_acceptcall_fail);
			closeWaitDialog();
			return false;
		} catch (Exception e) {
			logE("answerCall异常:", e);
			closeWaitDialog();
			makeToast(R.string.ip_call_acceptcall_fail);
			return false;
		}
		return true;
	}

	private boolean makeMute() {
		
		// Flips microphone mute based on CallService's current state. Returns false after a toast
		// when the switch throws, so callers can leave their mute icon as it was.
		if (CallService.isMute()) {
			try {
				CallService.instance().makeMute(false);
			}
			catch(RuntimeException e)
			{
				logE("makeMute异常:", e);
				makeToast(R.string.ip_call_mute_cancel_fail);
				return false;
			}
			catch(Exception e)
			{
				logE("makeMute异常:", e);
				makeToast(R.string.ip_call_mute_cancel_fail);
				return false;
			}
		} else {
			try {
				CallService.instance().makeMute(true);
			}
			catch (RuntimeException e) {
				logE("makeMute异常:", e);
				makeToast(R.string.ip_call_mute_fail);
				return false;
			}
			catch (Exception e) {
				logE("makeMute异常:", e);
				makeToast(R.string.ip_call_mute_fail);
				return false;
			}
		}
		return true;
	}

	private boolean handupCall(boolean timeout) {
		// -1 means no reason code, which selects the plain hangupCall.
		return handupCallN(timeout, -1);
	}

	private boolean handupCallN(boolean timeout, int reason){
		logD("----handupCall-----");
		// The wait dialog is skipped when the activity was flagged as destroyed by the system. The
		// ten-second hang-up fallback is queued either way.
		if(!CallingData.isDestroyed())
			openWaitDialog(1);
		logD("handupCall in ipcall activity,并发送 10秒断开超时消息");
		if (handler != null) {
			handler.sendEmptyMessageDelayed(MSG_AUTO_DISCONNECT_HANGUP, 10000);
		}
		boolean isSuccess = true;
		try {
			//超时未操作,挂断电话
			if(!timeout){
				if(-1 != reason){
					CallService.instance().hangupCallN(reason);
				}else{
					CallService.instance().hangupCall();
				}
				b_activedEndCall = true;
			}else{
				CallService.instance().hangupCall2();
				if(CallingData.getStatus()==1){
					b_activedEndCall = true;
				}
			}
			//挂断后立即设置为false,客户端可以在收到dis之前进行跳转
			NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
		} catch (RuntimeException e) {
			logE("hangupCall异常:", e);
			isSuccess = false;
		} catch (Exception e) {
			logE("hangupCall异常:", e);
			isSuccess = false;
		}
		// Set even when hanging up threw, so that onDestroy takes the deliberate-finish branch.
		b_active_finish = true;
		return isSuccess;
	}
	
	private void initImageFetcher(){
		// Memory cache is 15% of the application's memory class. Thumbnails are fetched at the
		// contact-photo dimension.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(NetPhoneApplication.getContext(),
				CommonConstant.IMAGE_CACHE_DIR);
		// Set memory cache to 15% of mem class
		cacheParams.setMemCacheSizePercent(NetPhoneApplication.getContext(), 0.15f);
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.linkman_detail_photo_size);
		imageFetcher = new ImageFetcher(NetPhoneApplication.getContext(), mImageThumbSize);
		imageFetcher.addImageCache(new ImageCache(cacheParams)); 
	}
	
	private void setView() {
    	//可以在界面处于前台的时候接收到sip相关通知消息
        if (CallingData.getStatus() == 0) {
        	//跳转到外呼等待界面
        	addCallOutView();
        } else if (CallingData.getStatus() == 1) {
			// 跳转到来电界面
        	addCallInview();
		} else if (CallingData.getStatus() == 2) {
			// 通话中界面
            addConnectedView();
		}
	}
	
	private void addCallInview() {
		logBegin("");
		// Type 1 marks the call as incoming. handleSipEventDisconnected uses it with a zero
		// connected time to report a missed call, then switches it to 2.
		CallingData.setType(1);
		CallingData.setStatus(1);
		callViewLayout.removeAllViews();
		
		// 在界面中设置参数
		View view = LayoutInflater.from(this).inflate(R.layout.call_in, null);
		final TextView ipCallName = (TextView) view.findViewById(R.id.call_in_name);
		final TextView ipCallNumber = (TextView) view.findViewById(R.id.call_in_number);
		TextView ipCallinfo = (TextView) view.findViewById(R.id.call_in_info_hint);
		RoundCornerImageView imgView = (RoundCornerImageView) view.findViewById(R.id.call_in_photo);
		imgView.setRound(getResources().getDimensionPixelSize(R.dimen.call_in_photo_width_height_half));
		//拨打闪动动画
		circle1=(FamilyCircle) view.findViewById(R.id.call_in_circle);
		circle1.post(new Runnable() {
			@Override
			public void run() {
				circle1.setVisibility(View.VISIBLE);
				circle1.startAnimation(getMyWaveAnimSet());
			}
		});
		
		if (!CallingData.isCustomerservice()) {
			ipCallNumber.setText(CallingData.getCallShowNum());
			if(imageFetcher != null && !TextUtils.isEmpty(imgUrl)){
				imageFetcher.setLoadingImage(CommonUtil.getHeadIdBySex(CallingData.getSex()));
				imageFetcher.loadHttpImage(imgView, imgUrl,
						mImageThumbSize, mImageThumbSize,null);
			}else{
				imgView.setImageResource(CommonUtil.getHeadIdBySex(CallingData.getSex()));
			}
			//异步更新电话号码
			if(TextUtils.isEmpty(CallingData.getPhoneNum())){
				String mobile = QueryPhoneNumberHelper.getPhoneNumberByNubeNumer(
						CallingData.getNumber(), false, new QueryPhoneNumberHelper.QueryNumberLister() {
							@Override
							public void onStarted() {
							}
							@Override
							public void onFinished(boolean succ, String data) {
								if(succ && !TextUtils.isEmpty(data)){
									CallingData.setPhoneNum(data);
									displayNameUI(ipCallName,ipCallNumber);
								}
							}
				});
				if(!TextUtils.isEmpty(mobile)){
					CallingData.setPhoneNum(mobile);
					displayNameUI(ipCallName,ipCallNumber);
				}
			}
		}else{
			ipCallNumber.setVisibility(View.GONE);
			imgView.setImageResource(R.drawable.ipcall_customer_service);
		}
		displayNameUI(ipCallName,ipCallNumber);
		
		RelativeLayout audioAnswerLayout = (RelativeLayout) view.findViewById(R.id.audio_call_in_view);
		LinearLayout videoAnswerLayout = (LinearLayout) view.findViewById(R.id.video_call_in_view);
		callViewLayout.addView(view);

		// These controls are looked up from the activity, not from the inflated view, so the
		// lookup must come after addView above.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.call_in_info_content_2);
		final ImageView btnInfo1 = (ImageView) findViewById(R.id.btn_info_1);
		ImageView btnInfo2 = (ImageView) findViewById(R.id.btn_info_2);
		TextView txtInfo1 = (TextView) findViewById(R.id.txt_info_1);
		TextView txtInfo2 = (TextView) findViewById(R.id.txt_info_2);
		
		// Video calls get message reply and audio-only answer. Audio calls get refuse and message
		// reply. Customer-service calls refuse both the message and the audio-only option with a
		// toast.
		if (CallingData.getCalltype() == CallType.CT_SIP_AV) {
			ipCallinfo.setText(R.string.ip_call_vedio_call_from);
			videoAnswerLayout.setVisibility(View.VISIBLE);
			audioAnswerLayout.setVisibility(View.GONE);
			txtInfo1.setText(R.string.call_msg_reply);
			txtInfo2.setText(R.string.audio_answer);
			
			btnInfo2.setBackgroundResource(R.drawable.call_in_video2audio_answer_bg);
			btnInfo2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(getBaseContext(), CommonConstant.UMENG_KEY_W_VedioCalling_accept_forAU);
					if(CallingData.isCustomerservice()){
						makeToast(R.string.ip_call_toast_not_audio_accept_2_service);
					}else{
						stopRing();
						// Audio-only answer: the ringtone stops, SipService is told to skip video,
						// and then the normal answer path runs.
						SipService.instance().answerWithoutVideo();
						answerCall();
					}
				}
			});
			
			btnInfo1.setBackgroundResource(R.drawable.call_in_reply_msg_bg);
			btnInfo1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(getBaseContext(), CommonConstant.UMENG_KEY_W_Hangup_Call_bySms);
					MobclickAgent.onEvent(getBaseContext(), CommonConstant.UMENG_KEY_W_VedioCalling_hangup_bySms);
					if(CallingData.isCustomerservice()){
						makeToast(R.string.ip_call_toast_not_sendmsg_2_service);
					}else{
						final List<String> replyItems = getRejectCallMessage();
						BottomButtonMenu menuDlg = new BottomButtonMenu(IpCallActivity.this);
						menuDlg.setData(replyItems);
						menuDlg.generateBtnList(new BottomButtonMenu.DialogItemClickedListener() {
							@Override
							public void ondialogItemClicked(int which) {
								// Every item except the last sends that canned text after
								// refusing. The last item, the custom-reply entry that
								// getRejectCallMessage appends, refuses and opens a chat with the
								// caller instead.
								if (which < replyItems.size() - 1) {
									refuseCall();
									onSendTxtMsg(replyItems.get(which));
								} else {
									refuseCall();
									Intent i = new Intent(IpCallActivity.this, ChatActivity.class);
									i.putExtra("key_notice_frame_type", 3);
									i.putExtra("key_conversation_nubes",CallingData.getNumber());
									i.putExtra("key_conversation_shortname", CallingData.getName());
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
								}
							}
						});
						menuDlg.getButtonByIndex(replyItems.size() - 1)
								.setTextColor(getResources().getColor(R.color.dialog_msg_definebyself_text));
						menuDlg.showDialog();
					}
				}
			});
			
		} else {
			ipCallinfo.setText(R.string.ip_call_audio_call_from);
			audioAnswerLayout.setVisibility(View.VISIBLE);
			videoAnswerLayout.setVisibility(View.GONE);
			
			txtInfo1.setText(R.string.call_in_no_answer);
			txtInfo2.setText(R.string.call_msg_reply);

			btnInfo1.setBackgroundResource(R.drawable.call_in_audio_refuse_bg);
			btnInfo1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(getBaseContext(), CommonConstant.UMENG_KEY_W_Hangup_Call);
					MobclickAgent.onEvent(getBaseContext(), CommonConstant.UMENG_KEY_W_AudioCalling_hangup);
					
					logD("点击-btnrefuse-挂机");
					// An incoming view normally has status 1, so the outgoing guard passes. The
					// tap stops further taps, hangs up and marks the call refused, which
					// suppresses the missed-call notification.
					if (CallingData.getStatus() == 0 && !makeCallend) {
						logD("外呼页面，在收到make_call_end_notify前不可挂断");
					} else {
						logD("-btnrefuse-挂机中");
						NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
						btnInfo1.setClickable(false);
						handupCall(false);
						CallingData.setRefuse(true);
						logD(" 挂断电话  in ipcall activity");
					}
				}
			});
			
			btnInfo2.setBackgroundResource(R.drawable.call_in_reply_msg_bg);
			btnInfo2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(getBaseContext(), CommonConstant.UMENG_KEY_W_Hangup_Call_bySms);
					MobclickAgent.onEvent(getBaseContext(), CommonConstant.UMENG_KEY_W_AudioCalling_hangup_bySms);
					
					if(CallingData.isCustomerservice()){
						makeToast(R.string.ip_call_toast_not_sendmsg_2_service);
					}else{
						final List<String> replyItems = getRejectCallMessage();
						BottomButtonMenu menuDlg = new BottomButtonMenu(IpCallActivity.this);
						menuDlg.initScrollViewHeight(4);
						menuDlg.setData(replyItems);
						menuDlg.generateBtnList(new BottomButtonMenu.DialogItemClickedListener() {
							@Override
							public void ondialogItemClicked(int which) {
								if (which < replyItems.size() - 1) {
									refuseCall();
									onSendTxtMsg(replyItems.get(which));
								} else {
									refuseCall();
									Intent i = new Intent(IpCallActivity.this, ChatActivity.class);
									i.putExtra("key_notice_frame_type", 3);
									i.putExtra("key_conversation_nubes",CallingData.getNumber());
									i.putExtra("key_conversation_shortname", CallingData.getName());
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
								}
							}
						});
						menuDlg.getButtonByIndex(replyItems.size() - 1)
								.setTextColor(getResources().getColor(R.color.dialog_msg_definebyself_text));
						menuDlg.showDialog();
					}
				}
			}); 
			
		}
		
		Button btnanswer = (Button) findViewById(R.id.audio_call_in_answer);
		btnanswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getBaseContext(), CommonConstant.UMENG_KEY_W_AudioCalling_accept);
				logD("btnanswer-接听中");
				// A video call is about to leave this screen, so the sensors are dropped before
				// answering.
				if(CallingData.getCalltype() == CallType.CT_SIP_AV){
					//如果是视频接听，要在此处注销sensor
					unregisterSensorListener();
				}
				answerCall();
			}
		});
		
		Button btnVideoAnswer = (Button) findViewById(R.id.video_call_in_answer);
		btnVideoAnswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getBaseContext(), CommonConstant.UMENG_KEY_W_VedioCalling_accept_forAV);
				logD("btnanswer-接听中");
				unregisterSensorListener();
				answerCall();
			}
		});
		
		final Button btnVideoRefuse = (Button) findViewById(R.id.call_in_video_refuse_btn);
		btnVideoRefuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getBaseContext(), CommonConstant.UMENG_KEY_W_Hangup_Call);
				MobclickAgent.onEvent(getBaseContext(), CommonConstant.UMENG_KEY_W_VedioCalling_hangup);
				
				logD("点击-btnrefuse-挂机");
				if (CallingData.getStatus() == 0 && !makeCallend) {
					logD("外呼页面，在收到make_call_end_notify前不可挂断");
				} else {
					logD("-btnrefuse-挂机中");
					NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
					btnVideoRefuse.setClickable(false);
					handupCall(false);
					CallingData.setRefuse(true);
					logD(" 挂断电话  in ipcall activity");
				}
			}
		});
		logEnd("");
	}
	
	private List<String> getRejectCallMessage(){
		List<String> msgList = new ArrayList<String>();
		// The stored list is a JSON array of strings, and the custom-reply item is always appended
		// last. For example, ["Busy","Later"] gives [Busy, Later, reply_4]. An empty setting, an
		// empty array or bad JSON gives the three built-in replies plus reply_4.
		String msgs = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.MESSAGE_LIST_FOR_REJECT, "");
		if(!TextUtils.isEmpty(msgs)){
			try {
				JSONArray array = new JSONArray(msgs);
				if(array!=null && array.length()>0){
					for(int i = 0;i<array.length();i++){
						msgList.add(array.getString(i));
					}
					msgList.add(getString(R.string.call_in_msg_reply_4));
					return msgList;
				}
			} catch (JSONException e) {
				logE("reject call message jsonExp:", e);
			}
		}
		msgList.add(getString(R.string.call_in_msg_reply_1));
		msgList.add(getString(R.string.call_in_msg_reply_2));
		msgList.add(getString(R.string.call_in_msg_reply_3));
		msgList.add(getString(R.string.call_in_msg_reply_4));
		return msgList;
	}

	public void refuseCall() {
				//外呼时在收到Make_Call_End_Notify之前不可挂断
				if (CallingData.getStatus() == 0 && !makeCallend) {
					logD("外呼页面，在收到make_call_end_notify前不可挂断");
				} else {
					logD("-btnrefuse-挂机中");
					NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
					handupCall(false);
					CallingData.setRefuse(true);
					logD(" 挂断电话  in ipcall activity");
				}
	}
	
    public boolean onSendTxtMsg(final String txtMsg){
		// A send-file notice of text type is created on a background thread and handed to the file
		// task manager as a task. The method returns true at once, before that work runs.
		new Thread(new Runnable(){
  			@Override
  			public void run() {
  				String selfNubeNumber=NetPhoneApplication.getPreference().getKeyValue(
  						DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
  				String uuid=noticeDao.createSendFileNotice(
  						selfNubeNumber, CallingData.getNumber(), null, "", FileTaskManager.NOTICE_TYPE_TXT, 
  						txtMsg, null, null);
  				NetPhoneApplication.getFileTaskManager().addTask(uuid, null);
  			}
  		}).start();
		return true;
	}
    
	private void displayNameUI(TextView nameTV,TextView numberTV){
		// A name equal to the show number, or no name at all, leaves one line with the number. A
		// different name shows name plus number, except for customer service, whose number line
		// stays hidden.
		if (!TextUtils.isEmpty(name)) {
			if(name.equals(CallingData.getCallShowNum())){
				nameTV.setVisibility(View.VISIBLE);
				nameTV.setText(name);
				numberTV.setVisibility(View.GONE);
			}else{
				nameTV.setText(name);
				if (CallingData.isCustomerservice()) {
					numberTV.setVisibility(View.GONE);
				} else {
					numberTV.setVisibility(View.VISIBLE);
					numberTV.setText(CallingData.getCallShowNum());
				}
			}
		} else{
			nameTV.setVisibility(View.VISIBLE);
			nameTV.setText(CallingData.getCallShowNum());
			numberTV.setVisibility(View.GONE);
		}
	}

	/**
	 * 切换为外呼页面
	 */
	private void addCallOutView() {
		logBegin("");
		// The fake ringback is always queued two seconds from now. Shown within two seconds of the
		// start (for example 500 ms), it fires at 2.5 s. Shown later, it is queued only while no
		// ringback has begun, so the caller still hears one.
		int intervalTime=(int) (System.currentTimeMillis()-CallingData.getStarttime());
		final int delayTime=2000;
		logD("addCallOutView intervalTime="+intervalTime);
		if(handler!=null && intervalTime<=delayTime){
			logD("addCallOutView send MSG_CALL_2S_PLAYRING");
			handler.sendEmptyMessageDelayed(MSG_CALL_2S_PLAYRING, delayTime);
		}else{
			//AB呼叫还需要播放回铃音
			if(handler!=null && !isRingback){
				logD("addCallOutView send MSG_CALL_2S_PLAYRING 外呼页面展示时间超过2秒");
				handler.sendEmptyMessageDelayed(MSG_CALL_2S_PLAYRING, delayTime);
			}
		}
		// Type 0 marks the call as outgoing, which keeps it out of the missed-call branch of
		// handleSipEventDisconnected.
		CallingData.setType(0);
		CallingData.setStatus(0);
		callViewLayout.removeAllViews();
		
		View view = LayoutInflater.from(this).inflate(R.layout.call_out_view, null);
		final SurfaceView surface = (SurfaceView) view.findViewById(R.id.surface_view);
		TextView ipCallName = (TextView) view.findViewById(R.id.call_out_name);
		TextView ipCallNumber = (TextView) view.findViewById(R.id.call_out_number);
		RoundCornerImageView imgView = (RoundCornerImageView) view.findViewById(R.id.call_out_photo);
		imgView.setRound(getResources().getDimensionPixelSize(R.dimen.call_out_photo_width_height_half));
		final FamilyCircle inner_circle = (FamilyCircle) view.findViewById(R.id.call_inner_circle);
		final View mirrorView = view.findViewById(R.id.mirror_view);
		circle1=(FamilyCircle) view.findViewById(R.id.call_out_circle);
		
		if (!CallingData.isCustomerservice()) {
			ipCallNumber.setText(CallingData.getCallShowNum());
			if(imageFetcher != null && !TextUtils.isEmpty(imgUrl)){
				imageFetcher.setLoadingImage(CommonUtil.getHeadIdBySex(CallingData.getSex()));
				imageFetcher.loadHttpImage(imgView, imgUrl,
						mImageThumbSize, mImageThumbSize,null);
			}else{
				imgView.setImageResource(CommonUtil.getHeadIdBySex(CallingData.getSex()));
			}
			
		}else{
			ipCallNumber.setVisibility(View.GONE);
			imgView.setImageResource(R.drawable.ipcall_customer_service);
		}
		displayNameUI(ipCallName,ipCallNumber);
		
		callViewLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	
		final ImageView btnhangup = (ImageView) findViewById(R.id.btn_call_out_hang_up);
		btnhangup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getBaseContext(), CommonConstant.UMENG_KEY_W_Hangup_Call_ByCaller);
				
				if(CallingData.getCalltype()==CallType.CT_SIP_AV){
					MobclickAgent.onEvent(getBaseContext(), CommonConstant.UMENG_KEY_W_Vedio_OutCall_End_ByCaller);
				}
				if(CallingData.getCalltype()==CallType.CT_SIP_AUDIO){
					MobclickAgent.onEvent(getBaseContext(), CommonConstant.UMENG_KEY_W_Audio_OutCall_End_ByCaller);
				}
				
				logD("点击-btnhangup-挂机");
				// The guard blocks taps until handleMakeCallEnd. After that, a playing disconnect
				// prompt is just stopped and the page closed, and otherwise the call is hung up.
				if (CallingData.getStatus() == 0 && !makeCallend) {
					logD("外呼页面，在收到make_call_end_notify前不可挂断");
				} else {
					NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
					btnhangup.setClickable(false);
					if (isDisconnectedRing) {
						logD("-btnhangup-语音播报中");
						stopRing();
						activeFinishSelf();
						CallingData.setStatus(-1);
					} else {
						logD("-btnhangup-挂机中");
						handupCall(false);
						logD(" 挂断电话  in ipcall activity");
					}
				}
			}
		});
		
		// An outgoing video call shows a local camera preview instead of the ripple. The proximity
		// sensor is dropped so the screen stays on.
		if(CallingData.getCalltype() == CallType.CT_SIP_AV){
			circle1.setVisibility(View.INVISIBLE);
			
			//注销距离传感器
			if(mSensorManager != null && mProximity != null){
				mSensorManager.unregisterListener(accelermeterListener, mProximity);
				mProximity = null;
			}
			
			autoAdjustSurfaceViewSize(surface);
			surface.getHolder().setKeepScreenOn(true);
			surface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surface.getHolder().addCallback(new SurfaceHolder.Callback(){
				@Override
				public void surfaceChanged(SurfaceHolder holder,int format, int width, int height) {}
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					// Camera failure hides the preview and mirror and shows the solid violet
					// circle used for audio calls. Success draws a grey circle with alpha 51 over
					// the preview.
					boolean succ = openCamera(holder);
					if(!succ){
						surface.setVisibility(View.INVISIBLE);
						mirrorView.setVisibility(View.INVISIBLE);
						inner_circle.setCricleColor(getResources().getColor(R.color.inner_circle_violet_color));
						inner_circle.setVisibility(View.VISIBLE);
					}else{
						inner_circle.setCricleColor(getResources().getColor(R.color.inner_circle_gray_color));
						inner_circle.setCircleAlpha(51);
						inner_circle.setVisibility(View.VISIBLE);
					}
				}
				@Override //设置surface终止后要做的工作
				public void surfaceDestroyed(SurfaceHolder holder) {
					// The camera is released when the surface goes away, matching the open in
					// surfaceCreated.
					closeCamera();
				}
			});
		}else{
			surface.setVisibility(View.INVISIBLE);
			mirrorView.setVisibility(View.INVISIBLE);
			inner_circle.setCricleColor(getResources().getColor(R.color.inner_circle_violet_color));
			inner_circle.setVisibility(View.VISIBLE);
			circle1.setVisibility(View.VISIBLE);
			circle1.post(new Runnable() {
				@Override
				public void run() {
					circle1.setVisibility(View.VISIBLE);
					circle1.startAnimation(getMyWaveAnimSet());
				}
			});
		}

		logEnd("");
	}
	
    private boolean openCamera(SurfaceHolder holder){
    	boolean opened=false;
    	//默认使用1号摄像头
		int cameraFace = 1;
		int cameraCount = 0; 
		cameraCount = Camera.getNumberOfCameras();//摄像头总数 
		if(cameraCount<1){
			makeToast(R.string.ip_call_toast_open_camera_fail);
		}else{
			if(cameraCount<2 && 1==cameraFace){
				// 只有一个摄像头时使用0号摄像头
				cameraFace = 0;
			}
			try{
				camera = Camera.open(cameraFace);
				
				if (holder != null) {
					if(camera != null){
						Camera.Parameters parameters = camera.getParameters();
						// The preview is fixed at 640x480 and rotated 90 degrees for portrait.
						// autoAdjustSurfaceViewSize assumes the same 480:640 shape.
						parameters.setPreviewSize(640, 480);
						camera.setParameters(parameters);
						camera.setDisplayOrientation(90);
						camera.setPreviewDisplay(holder);
						camera.startPreview();
					}
				}
				opened=true;
			}catch(Exception e){
				logD(" openCamera fail: "+e.getLocalizedMessage());
				makeToast(R.string.ip_call_toast_open_camera_fail);
				if(camera!=null){
					camera.release();
				}
				camera=null;
			}
		}	
		return opened;
    }
    
    private void closeCamera(){
    	if(camera!=null){
	        camera.setPreviewCallback(null);
	        camera.stopPreview();
			camera.release();
			camera=null;
		}
	}
	
	//调整SurfaceView大小，初始尺寸是宽高比率是3:4，需等比例缩放
	private void autoAdjustSurfaceViewSize(SurfaceView surfaceview){
		int w= CommonUtil.getScreenWidth(getBaseContext());
		int h= CommonUtil.getScreenHeight(getBaseContext());
		if(surfaceview!=null){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceview.getLayoutParams();
			// The preview fills the screen height at a 480:640 shape, and negative side margins
			// centre-crop it. For a 1080x1920 screen, the width is 1920/640*480 = 1440 and each
			// margin is -(1440-1080)/2 = -180.
			params.width = (int)( ( (h*1.0f)/640 )*480) ;
			params.height =h;
			params.leftMargin = -(params.width-w)/2;
			params.rightMargin = -(params.width-w)/2;
			params.topMargin =0;
			params.bottomMargin=0;
			surfaceview.setLayoutParams(params);
		}
	}

	/**
	 * 切换为通话页面
	 */
	private void addConnectedView() {
		logBegin("");
		// For a video call this page hands off: it starts the video screen, updates the
		// notification to point there, stops the ringback and finishes. b_active_finish makes
		// onDestroy take the deliberate path.
		CallingData.setStatus(2);
		callViewLayout.removeAllViews();
		if(CallingData.getCalltype() == CallType.CT_SIP_AV){
			NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_AUDIOCALL_ID));
			//跳转到视频通话界面
			Intent intent = new Intent(getBaseContext(),IpVedioConnectedActivity.class);
			 startActivity(intent);
			 logD("addConnectedView entry IpVedioConnectedActivity");
			//confirm to update notification
			OutCallUtil.pushNotifacationForCallOn(1,
					CallingData.getCalltype(),
					CallingData.getStatus(), CallingData.getName(),
					CallingData.getNumber(), IpVedioConnectedActivity.class);
			b_active_finish=true;
			stopRing(); //必须手动停止播放
			unregisterSensorListener();
		    finish();
		}else{
			View view = LayoutInflater.from(this).inflate(R.layout.call_connected, null);
			TextView ipCallName = (TextView) view.findViewById(R.id.call_connect_name);
			TextView ipCallNumber = (TextView) view.findViewById(R.id.call_connect_number);
			mCallTime = (TextView) view.findViewById(R.id.call_connect_time);
			RoundCornerImageView imgView = (RoundCornerImageView) view.findViewById(R.id.call_connect_photo);
			imgView.setRound(getResources().getDimensionPixelSize(R.dimen.call_connect_photo_width_heigth_half));
			callViewLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			
			imgView.setVisibility(View.VISIBLE);
			if (!CallingData.isCustomerservice()) {
				if(imageFetcher != null && !TextUtils.isEmpty(imgUrl)){
					imageFetcher.setLoadingImage(CommonUtil.getHeadIdBySex(CallingData.getSex()));
					imageFetcher.loadHttpImage(imgView, imgUrl,
							mImageThumbSize, mImageThumbSize,null);
				}else{
					imgView.setImageResource(CommonUtil.getHeadIdBySex(CallingData.getSex()));
				}
				ipCallNumber.setText(CallingData.getCallShowNum());
			}else{
				imgView.setImageResource(R.drawable.ipcall_customer_service);
				ipCallNumber.setVisibility(View.GONE);
			}
			displayNameUI(ipCallName,ipCallNumber);
			
			final ImageView btnhangup2 = (ImageView) findViewById(R.id.btn_call_connect_hang_up);
			btnhangup2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					logD("点击-btnhangup-挂机");
					if (CallingData.getStatus() == 0 && !makeCallend) {
						logD("外呼页面，在收到make_call_end_notify前不可挂断");
					} else {
						logD("-btnhangup2-挂机中");
						NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
						logD("btnhangup2 onClick ");
						btnhangup2.setClickable(false);
						handupCall(false);
						logD(" 挂断电话  in ipcall activity");
					}
				}
			});
			
			// The mute icon starts from the current CallService mute state. It is read again after
			// each toggle and whenever handleNotificationMakemute fires from the notification.
			RelativeLayout muteLayout = (RelativeLayout) findViewById(R.id.call_connect_mute_layout);
			final ImageView muteImageView = (ImageView) findViewById(R.id.call_connect_mute_tag);
			if(CallService.isMute()){
				muteImageView.setImageResource(R.drawable.ipcall_mute_press);
			}else{
				muteImageView.setImageResource(R.drawable.ipcall_mute_normal);
			}
			muteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(getBaseContext(), CommonConstant.UMENG_KEY_W_Audio_mute_open_close);
					
					logD("-muteLayout-点击静音");
					makeMute();
					if(CallService.isMute()){
						muteImageView.setImageResource(R.drawable.ipcall_mute_press);
					}else{
						muteImageView.setImageResource(R.drawable.ipcall_mute_normal);
					}
					OutCallUtil.pushNotifacationForCallOn(0,
							CallingData.getCalltype(),
							CallingData.getStatus(), CallingData.getName(),
							CallingData.getNumber(), IpCallActivity.class);
				}
			});
			final RelativeLayout handsfreeLayout = (RelativeLayout) findViewById(R.id.call_connect_hands_free_layout);
			final ImageView handsfreeImageView = (ImageView) findViewById(R.id.call_connect_hands_free_tag);
			if(isHandsFree){
				handsfreeImageView.setImageResource(R.drawable.ipcall_hands_free_press);
			}else {
				handsfreeImageView.setImageResource(R.drawable.ipcall_hands_free_normal);
			}
			//免提开关
			handsfreeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(getBaseContext(), CommonConstant.UMENG_KEY_W_Audio_speaker_open_close);
					
					logD("-handsfreeLayout-点击免提");
					// Hands-free switches the audio mode along with the speaker, then recalibrates
					// audio: 1 with the speaker on and 0 off. The flag changes only after the
					// speaker state is confirmed.
					if (isHandsFree) {
						CallAudioPlayer.getInstance().setAudioMode(CommonConstant.AUDIO_MODE_IN_COMMUNICATION);
						SpeakerUtil.setSpeakerOnOrOff(getBaseContext(),false);
						if(!SpeakerUtil.isSpeakerOpened(getBaseContext())){
							handsfreeImageView.setImageResource(R.drawable.ipcall_hands_free_normal);
							//设置免提后音频校准
							SipService.instance().diCalibrationBeforeAudioStart(0);
							isHandsFree=false;
						}else{
							makeToast(getString(R.string.close_speaker_fail));
						}
					} else {
						CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
						SpeakerUtil.setSpeakerOnOrOff(getBaseContext(),true);
						if(SpeakerUtil.isSpeakerOpened(getBaseContext())){
							handsfreeImageView.setImageResource(R.drawable.ipcall_hands_free_press);
							//设置免提后音频校准
							SipService.instance().diCalibrationBeforeAudioStart(1);
							isHandsFree=true;
						}else{
							makeToast(getString(R.string.open_speaker_fail));
						}
					}
				}
			});	
			
			logEnd("");
		}
	}
	
	private void actionForServiceConnected(){
		if (CallingData.getStatus() == 0) {
			makeCallThread();
		}
	}
	
	private void makeCallThread(){
		// The running flag is set before the background thread starts. Each failed path (ACD
		// lookup, hang-up, disconnect) clears it.
		NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "true");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					logD("makeCallThread，开始外呼:phoneNumber="+CallingData.getNumber());
					//呼叫前加入本地通话数据（用户手机号和昵称）
					String mobile = NetPhoneApplication.getPreference().getKeyValue(
							DaoPreference.PrefType.LOGIN_MOBILE, "");
					String nickname = NetPhoneApplication.getPreference().getKeyValue(
							DaoPreference.PrefType.USER_NICKNAME, "");
					// The user's mobile and nickname are attached to the caller channel data
					// before dialling, so the far end receives them with the call.
					JSONObject obj = new JSONObject();
					obj.put(CallManageConstant.NEW_CALL_DATA_SUB_KEY_MOBILE, mobile);
					obj.put(CallManageConstant.NEW_CALL_DATA_SUB_KEY_NICKNAME, nickname);
					SipService.instance().SetCallerChannelAssociatedData(obj.toString());

					//外呼前告诉底层是否为视频呼叫
					if(CallingData.getCalltype()==CallType.CT_SIP_AV){//102视频
						logD("makeCallThread，视频呼叫----‘滴’声检测设置");
						SipService.instance().diCalibrationBeforeAudioStart(1);
					}
					
					String number = CallingData.getNumber();
					// For ACD numbers, the number dialled is the agent number from the ACD centre.
					// An empty answer fakes a disconnected broadcast carrying acdStatusCode, so
					// handleSipEventDisconnected plays the matching prompt. The code is then reset
					// to 0.
					if(CallingData.isPrefix400800()){
						number = getNumberFromACDCenter(number);
						if(TextUtils.isEmpty(number)){
							//如果查询不到转接号码，手动构造断开消息
							Intent intent = new Intent(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED);
							logD("ACD返回号码为空， 手动发送 DISCONNECTED广播");
							intent.putExtra("sip.event.args.reason", acdStatusCode);
							IpCallActivity.this.sendBroadcast(intent);
							acdStatusCode = 0;
							NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
							return;
						}
					}
					logD("makeCallThread，开始外呼:number="+number);
					CallService.instance().makeCall(number,CallingData.getCalltype());
				}catch (RuntimeException e){
					logE("makeCall异常:", e);
				}catch (Exception e){
					logE("makeCall异常:", e);
				}
			}
		}).start();
	}
	//当默认的 400，800外呼时，首先到ACD中心是否有空闲坐席可以用于转呼，如果有则外呼此人，否则提示人工服务全忙
	private int acdStatusCode = 0; //0为没有出错，其他为断开原因码
	private String getNumberFromACDCenter(String nubeSN) {
		String number = "";
		String token = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_ACCESSTOKENID, "");
		String uid = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_USER_UUID, "");
		String url = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.KEY_ACD_CENTER_URL, "");
		RequestParams parms = GetInterfaceParams.getACDInfoParams(nubeSN, token, uid);
		HttpUtils httpUtil = new HttpUtils();
		
		// Synchronous POST. It must run off the UI thread, as makeCallThread does. Status 0 with
		// an agent number gives that number. Status 0 without one, status -1, any other status, or
		// bad JSON sets the query-error code. Status 1 sets all-busy, and a missing or failed
		// response sets the timeout code.
		SyncResult result = httpUtil.sendSync(HttpRequest.HttpMethod.POST, url, parms);
		try{
			if(result != null && result.isOK()){
				JSONObject obj=new JSONObject(result.getResult());
				int status = obj.getInt("status");
				if(status == 0){
					number = obj.optString("agentNumber");
					if(TextUtils.isEmpty(number)){
						acdStatusCode = CallConstant.DISCONNECTED_4_ACD_QUERY_ERR;
					}
				}else if(status == 1){
					acdStatusCode = CallConstant.DISCONNECTED_4_ACD_ALL_BUSY; //排队
				}else if(status == -1){
					acdStatusCode = CallConstant.DISCONNECTED_4_ACD_QUERY_ERR;
				}else{
					acdStatusCode= CallConstant.DISCONNECTED_4_ACD_QUERY_ERR;
				}
			}else{
				acdStatusCode = CallConstant.DISCONNECTED_4_ACD_TIMEOUT;
			}
		}catch(JSONException e){
			LogUtil.e("JSONException", e);
			acdStatusCode = CallConstant.DISCONNECTED_4_ACD_QUERY_ERR;
			number = "";
		}
		return number;
	}
	
	@Override
	public void handleSipEventNewCall(Intent intent) {
		logD("handleSipEventNewCall in ipcall activity 直接拒接");
		// A second incoming SIP call is always rejected while this page is up.
		CallService.instance().rejectCall();
		if(hasDisconnectedRecieved){//点击同知栏后，若同知栏对应的电话已经dis了，点击主界面时，会在onRsume里处理当前通话状态
			NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
		}
	}

	@Override
	public void handleSipEventInprogress(Intent intent) {
		logD("handleSipEventInprogress in ipcall activity");
	}

	@Override
	public void handleSipEventRinging(Intent intent) {
		logD("handleSipEventRinging in ipcall activity");
			if (handler != null) {
				// Real ringing has arrived, so the answer timeout and the pending fake ringback
				// are cancelled. The real ringback starts only if the fake one has not.
				handler.removeMessages(MSG_AUTO_DISCONNECT);
				handler.removeMessages(MSG_CALL_2S_PLAYRING);
			}
			// 播放回铃音
			//在播放回铃音时，不会播放假的回铃音
			if(!isRingback){	
				logD("handleSipEventRinging  play ringback");
				isRingback = true;
				ringUri = Uri.parse("android.resource://com.valmezo.netphoneip/raw/ringback");
				startRing(0);
			}else{
				logD("handleSipEventRinging ringback already ring");
			}
	}

	@Override
	public void handleSipEventConnected(Intent intent) {
		logD("handleSipEventConnected in ipcall activity");
		//分别取消自动挂断及无操作自动挂断的消息
		if (handler != null) {
			// Once connected, the answer timeout, the no-action timeout and the fake ringback are
			// no longer needed.
			handler.removeMessages(MSG_AUTO_DISCONNECT);
			handler.removeMessages(MSG_TIMEOUT_DISCONNECT_HANGUP);
			handler.removeMessages(MSG_CALL_2S_PLAYRING);
		}
		
		if(echoTailSetBtn!=null){
			echoTailSetBtn.setVisibility(View.GONE); //通话接通之后没必要支持修改回声间距了
		}
		if(echoTailSetAd!=null && echoTailSetAd.isShowing()){
			echoTailSetAd.dismiss();
			echoTailSetAd = null;
		}
		if(refuseBtn!=null)refuseBtn.setClickable(true);
		closeWaitDialog();
		int type = 0;  //初始化为nonVideo
		if(intent!=null){
			// The reason extra holds the negotiated video format, defaulting to 101. With no
			// intent, type stays 0, which is treated as non-video.
			type = intent.getExtras().getInt("sip.event.args.reason", 101);
		}
		logD("handleSipEventConnected type = "+type);
		
		// The call is treated as audio when it was dialled as audio or negotiated down to
		// non-video (type 0). A video call that fell back switches its type, restores the
		// proximity sensor if a manager is still registered, and warns only the caller side.
		if (CallType.CT_SIP_AUDIO == CallingData.getCalltype() 
				|| 0 == type) { // 0 non_video
									
			logD("音频通话");
			if(familyNumberFlag){
				homeLinear.setVisibility(View.GONE);
				normalCallLinear.setVisibility(View.VISIBLE);
			}
			//音频通话只要接通(不管是否协商失败为音频，也不管是哪方呼叫)，通知栏一致显示‘正在通话中|挂断/免提/静音’
			OutCallUtil.pushNotifacationForCallOn(0, CallingData.getCalltype(),
					CallingData.getStatus(), CallingData.getName(), CallingData.getNumber(), IpCallActivity.class);
			if(CallType.CT_SIP_AV == CallingData.getCalltype()) { // 视频协商为音频
				CallingData.setCalltype(CallType.CT_SIP_AUDIO);
				
				//注册距离传感器
				if(mSensorManager != null && mProximity == null){
					mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
					mSensorManager.registerListener(accelermeterListener, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
				}
				// 只有A端才会弹出协商失败提示
				if(CallingData.getStatus() == 0){
					makeToast(R.string.ip_call_toast_B_vedio_2_audio);
				}
			}
		} else if (CallType.CT_SIP_AV == CallingData
				.getCalltype() //102
				&& 0 != type) {
			// Real video: the sensors and both wake locks are released here, before the video
			// screen takes over in addConnectedView.
			logD("视频通话");
			unregisterSensorListener();
			if(mSystemManager!=null){
				mSystemManager.releaseScreenOffWakeLock();
				mSystemManager.releaseWakeLock();
			}
		} 
		// The format and connected time are stored in CallingData. The duration tick reads the
		// connected time, and the missed-call check treats a non-zero value as answered.
		CallingData.setVideoformat(type);
		CallingData.setConnectedtime(System.currentTimeMillis());
		if (handler != null) {
			handler.sendEmptyMessageDelayed(MSG_DURATION, 1000);
		}
		// 通话开始 更换界面   
		stopRing();
		addConnectedView();
	}
	
	private boolean isExpectedValue(int reason) {
		// Reasons after which an ACD outgoing call is redialled once: lookup failures, no SIP
		// reply, busy, path failures, rejection and answer timeout. Anything else ends the call.
		boolean expected = false;
		switch(reason) {
			case CallConstant.DISCONNECTED_4_CALLER_GET_DST_INFO_FAILED:
			case CallConstant.DISCONNECTED_4_CALLER_NO_SIP_ANSWER_RESP_RECVD:
			case CallConstant.DISCONNECTED_4_CALLER_GET_DST_INFO_TIMEOUT:
			case CallConstant.QN_ERROR_CALLER_NO_ANY_SIP_RESP_RECVD:
			case CallConstant.DISCONNECTED_4_CALLEE_BUSY_HERE:
			case CallConstant.DISCONNECTED_4_CALLEE_GETPATH_FAILURE:
			case CallConstant.DISCONNECTED_4_CALLEE_GETCANDI_FAILURE:
			case CallConstant.DISCONNECTED_4_CALLEE_BUILDPATH_FAILURE:
			case CallConstant.DISCONNECTED_4_CALLEE_REJECT_STANGER:
			case CallConstant.DISCONNECTED_4_CALLEE_REJECT:
			case CallConstant.DISCONNECTED_4_ANSWER_TIMEOUT:
				expected = true;
				break;
			default:
				break;
		}
		return expected;
	}
	
	@Override
	public void handleSipEventDisconnected(Intent intent) {
		logD("handleSipEventDisconnected in ipcall activity");
		int reason = intent.getIntExtra("sip.event.args.reason", -1);
		logD("handleSipEventDisconnected reason="+reason);
		//对方挂断电话
		if(!b_activedEndCall && CallingData.getStatus() == 0 && handleCustomerDisconnected()) {
			//已外呼下一客服号码
		} else if(!b_activedEndCall && CallingData.getStatus() == 0 && CallingData.isPrefix400800() && CallingData.isTryAgain() && isExpectedValue(reason)){
			CallingData.setTryAgain(false);
			makeCallThread();
		}
		else {
			CallingData.setTryAgain(false);
			hasDisconnectedRecieved = true;
			// Vibrates only when a connected call was ended by the far side without a local
			// refuse.
			if (CallingData.getStatus() == 2 && !b_activedEndCall && !CallingData.isRefuse()) {
				OutCallUtil.vibratorWhenEndCall();
			}
			//取消所有handle消息
			if (handler != null) {
				handler.removeMessages(MSG_DURATION); //必须加
				handler.removeMessages(MSG_AUTO_DISCONNECT);
				handler.removeMessages(MSG_AUTO_DISCONNECT_HANGUP);
				handler.removeMessages(MSG_TIMEOUT_DISCONNECT_HANGUP);
				handler.removeMessages(MSG_CALL_2S_PLAYRING);
			}
			
			
			if(mSystemManager!=null){
				mSystemManager.releaseScreenOffWakeLock();
				mSystemManager.releaseWakeLock();
				// Releasing both locks and then taking the normal one back cancels any screen-off
				// lock from the proximity sensor. The screen stays on for the prompt or dialog.
				mSystemManager.acquireWakeLock();
			}
			if(refuseBtn!=null){
				refuseBtn.setClickable(false);
			}
			
			//取消同知栏通知
			logD("handleSipEventDisconnected cancel tongzhilan");
			NotificationUtil
			.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_AUDIOCALL_ID));
			CallingData.setEndtime(System.currentTimeMillis()); //对方挂断在此赋值
				
			// 来电未接通，推送未接来电通知
			if(CallingData.getType() == 1&&0L==CallingData.getConnectedtime()
					&&!CallingData.isRefuse()){
				CallingData.setType(2);
				String ids = NetPhoneApplication.getPreference().getKeyValue(
						DaoPreference.PrefType.KEY_NOTIFICATION_IDS, "");
				StringBuffer sb = new StringBuffer(ids);
				sb.append(CallingData.getNumber()).append(",");
				NetPhoneApplication.getPreference().setKeyValue(
						DaoPreference.PrefType.KEY_NOTIFICATION_IDS, sb.toString());
				OutCallUtil.pushNotifacationForNoAnswer(
						CallingData.getStatus(), CallingData.getCalltype(),
						CallingData.getName(), CallingData.getNumber(), IpCallActivity.class);
			}

			//所有对方挂断都关闭等待窗口
			closeWaitDialog();
			stopRing();
			//断开后关闭扬声器
			SpeakerUtil.setSpeakerOnOrOff(getBaseContext(), false);

			if (familyNumberFlag) {// 亲情号码：A端{B掉线,B呼后不接,B主动挂断}
				// A remote end on a family call shows the end text with the reason in brackets for
				// three seconds, through HOME_CALL_DISCONNECT_INFO. A local end closes at once.
				if (!b_activedEndCall) {
					setHomeCallDisconnectPage(getResources().getText(R.string.onekey_disconnect_info_2)
							+ "(" + reason + ")");
				} else {
					activeFinishSelf();
			        CallingData.setStatus(-1);
			        callPageInRunning = false;
			        logD("b_activedEndCall==true");
				}
			} else {// 普通号码
				// No error toast for reason 0 or a caller cancel. Every other reason is mapped to
				// a message by CallingData.
				if(0 != reason && CallConstant.DISCONNECTED_4_CALLER_CANCEL != reason){
					String errorMsg = CallingData.getCallingErrorMsg(reason);
					makeToast(errorMsg);
				}
				ringUri = null;
				//插入呼叫记录
				OutCallUtil.insertCallRecord(false);
				if(b_activedEndCall){
					//自己挂断后不需要播报语音，关闭页面即可  
					activeFinishSelf();
					CallingData.setStatus(-1);
					callPageInRunning =false;
				}else{
					// The chosen prompt plays only for the calling side. Status 1 leaves ringUri
					// null for these reasons, so an incoming call closes silently. Reasons 4820
					// and stranger rejection open a dialog and return with the page still open.
					if(CallConstant.DISCONNECTED_4_ACD_ALL_BUSY==reason || CallConstant.DISCONNECTED_4_ACD_QUERY_ERR==reason || CallConstant.DISCONNECTED_4_ACD_TIMEOUT==reason){
						if(CallingData.getStatus() != 1){
							ringUri = Uri.parse("android.resource://com.valmezo.netphoneip/raw/serv_fail");
						}
					}else if(4820==reason){	//提示SDK版本低对话框
						SDKVersionLowerAlertDialog();
						CallingData.setStatus(-1);
						callPageInRunning = false;
						return;
					}else if(CallConstant.DISCONNECTED_4_CALLEE_REJECT_STANGER==reason){	//私密对话框
						privateAlertDialog();
						CallingData.setStatus(-1);
						callPageInRunning = false;
						return;
					}else if(CallConstant.DISCONNECTED_4_CALLER_GET_DST_INFO_FAILED==reason || CallConstant.DISCONNECTED_4_CALLER_GET_DST_INFO_TIMEOUT==reason){
						if(CallingData.getStatus() != 1){
							ringUri = Uri.parse("android.resource://com.valmezo.netphoneip/raw/noconnected");
						}
					}else if(CallConstant.DISCONNECTED_4_MAKECALL_TIMEOUT==reason || CallConstant.DISCONNECTED_4_ANSWER_TIMEOUT==reason){
						if(CallingData.getStatus() != 1){
							ringUri = Uri.parse("android.resource://com.valmezo.netphoneip/raw/noconnected");
						}
					}else if(CallConstant.DISCONNECTED_4_CALLEE_BUSY_HERE==reason || 4866==reason){
						if(CallingData.getStatus() != 1){
							ringUri = Uri.parse("android.resource://com.valmezo.netphoneip/raw/busy");
						}
					}else if(CallConstant.DISCONNECTED_4_CALLEE_REJECT==reason){
						if(CallingData.getStatus() != 1){
							logD("handleSipEventDisconnected reason==6030");
							ringUri = Uri.parse("android.resource://com.valmezo.netphoneip/raw/busy2");
						}
					}else if(!CallingData.isCustomerservice()){
						// For a non-customer call with an unlisted reason, reasons 0, caller
						// cancel, 4821 and 4822 close silently. Any other reason shows a toast
						// with the code, and plays the no-connection prompt only on the calling
						// side.
						if(0==reason || CallConstant.DISCONNECTED_4_CALLER_CANCEL==reason || 4821==reason || 4822==reason){
							activeFinishSelf();
							CallingData.setStatus(-1);
							callPageInRunning = false;
							return;
						}
						makeToast(getString(R.string.ip_call_end_call_reason, reason));
						if(CallingData.getStatus()!=0){
							//非外呼状态不进行切断语音提示
							activeFinishSelf();
							CallingData.setStatus(-1);
							callPageInRunning = false;
							return;
							
						}else{
							ringUri = Uri.parse("android.resource://com.valmezo.netphoneip/raw/noconnected");
						}
					}else{
						// Customer-service calls with an unlisted reason play the service-failure
						// prompt on the calling side, except for reasons 0, 4821 and 4822.
						if(0==reason || 4821==reason || 4822==reason){
						}else{
							if(CallingData.getStatus()==0){
								ringUri = Uri.parse("android.resource://com.valmezo.netphoneip/raw/serv_fail");
							}
						}
					}
					if(null != ringUri){
						//客服号码使用客服提示音
						if(CallingData.isCustomerservice()){
							ringUri = Uri.parse("android.resource://com.valmezo.netphoneip/raw/serv_fail");
						}
						setCompletionListener();
						startRing(CallingData.getStatus());
						if(refuseBtn!=null){
							refuseBtn.setClickable(true);
						}
						isDisconnectedRing=true;
						//语音播放结束在监听中关闭页面
					}else{
						activeFinishSelf();
						CallingData.setStatus(-1);
						callPageInRunning = false;
					}
				}
			}
		}
	}

	private boolean handleCustomerDisconnected() {
	    // Returns true only when the customer-service list has another number. The number is moved
	    // on through CallingData and dialled again, and the caller then skips all end-of-call
	    // handling.
	    if(CallingData.isCustomerservice()){
	        if(!CallingData.hasNextServiceNumber()){
	            //没有下一客服号码，则直接挂断
	            return false;
	        }
	        //有则外呼下一客服号码
	        CallingData.getNextServiceNumber();
	        makeCallThread();
	        return true;
	    }
	    return false;
	}
	
	//主动关闭销毁页面
	public void activeFinishSelf(){
		// The flag is set before finish so that onStop and onDestroy treat this as a deliberate
		// close: they restore audio, reset CallingData and release the locks.
		b_active_finish=true;
		NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_AUDIOCALL_ID));
		stopRing();  //关闭语音播报
		unregisterSensorListener();
		finish();
	}
	
	@Override
	protected void onStop(){
	    super.onStop();
	    logD("onStop");
	    // Audio routing is restored only after a deliberate close of an ended call. Leaving the
	    // page during a live call keeps the call audio as it is.
	    if (b_active_finish && CallingData.getStatus() == -1) {
	    	SpeakerUtil.setSpeakerOnOrOff(getBaseContext(), false);
        	CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
        } 
	}

	@Override
	public void onBackPressed() {
		//禁用返回键退出Activity
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		logD("onDestroy");
		if(echoTailSetAd!=null && echoTailSetAd.isShowing()){
			echoTailSetAd.dismiss();
			echoTailSetAd = null;
		}
		// The handler is set to null after its pending messages are removed, so results posted
		// later by background threads are dropped.
		if (handler != null) {
			handler.removeMessages(MSG_TIMEOUT_DISCONNECT_HANGUP);
			handler.removeMessages(MSG_AUTO_DISCONNECT_HANGUP);
			handler.removeMessages(MSG_DURATION);
			handler.removeMessages(MSG_CALL_2S_PLAYRING);
			handler = null;
		}
		
		//注销sensor
		unregisterSensorListener();
		
		// The system destroyed the page with the call still live. CallingData only records that
		// fact: handupCallN then skips the wait dialog, and the next onResume clears it.
		if(!b_active_finish){
			//此处是被动销毁就是被系统销毁的情况
			CallingData.setDestroyed(true);
		} else {
			b_active_finish=false;
			// The audio calibration is reset only when the call has ended. A video hand-off keeps
			// its state for the next screen.
			if(CallingData.getStatus() == -1){
				SipService.instance().diCalibrationBeforeAudioStart(0);
			}
			//挂断后取消通知栏
			if(CallingData.getStatus() == -1){
				NotificationUtil.cancelNotifacationById(String.valueOf(
						NotificationUtil.NOTIFY_AUDIOCALL_ID));
				stopRing();
			} 
			if (mSystemManager != null) {
				mSystemManager.releaseScreenOffWakeLock();
				mSystemManager.releaseWakeLock();
			}
			CallingData.reset(false);
			//关闭图片缓存
			if (imageFetcher != null) {
				imageFetcher.flushCache();
				imageFetcher.closeCache();
				imageFetcher = null;
			}
			mSystemManager.pauseMusic(false);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Volume keys adjust the call volume during a connected call and silence the
				// ringtone while a call rings in. Otherwise they fall through to the default
				// handling.
				if (CallingData.getStatus() == 2) { //通话中调节扬声器音量
					SpeakerUtil.setCallVolume(getBaseContext(), true);
					return true;
				}else if(CallingData.getStatus() == 1){
					//来电按音量键停止响铃
					stopRing();
					return true;
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (CallingData.getStatus() == 2) { //通话中调节扬声器音量
					SpeakerUtil.setCallVolume(getBaseContext(), false);
					return true;
				}else if(CallingData.getStatus() == 1){
					//来电按音量键停止响铃
					stopRing();
					return true;
				}
				break;
			case KeyEvent.KEYCODE_HEADSETHOOK:  //79
				logD("KeyEvent.KEYCODE_HEADSETHOOK");
				// The headset button is ignored while a wait dialog is up. Otherwise it hangs up
				// an outgoing or connected call and answers a ringing one. It is always consumed.
				if(this.waitDialog==null){
					logD("KeyEvent.KEYCODE_HEADSETHOOK 111");
					if(CallingData.getStatus()==0){   //外呼
						handupCall(false);
						return true;
					//正在通话中
					}else if(CallingData.getStatus()==2){
						handupCall(false);
						return true;
					//来电状态
					}else if(CallingData.getStatus()==1){   //来电  
						answerCall();
						return true;
					}
				}
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	private void SDKVersionLowerAlertDialog(){
		CommonDialog builder = new CommonDialog(this,getLocalClassName(),201);
		builder.setTitle(R.string.ip_call_sdkversion_lower_dlg_title);
		builder.setMessage(R.string.ip_call_sdkversion_lower_dlg_content);
		builder.setPositiveButton(new CommonDialog.BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				// The upgrade button closes the call page, then opens the about page in a new
				// task, because the call activity is already finishing.
				activeFinishSelf();
				//去更新
				Intent aboutIntent = new Intent();
				aboutIntent.setClass(IpCallActivity.this, AboutChannelFoneActivity.class);
				aboutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(aboutIntent);
				logD("SDK版本低对话框，点击‘升级’");
			}
		}, R.string.ip_call_sdkversion_lower_dlg_positive_btn);
		builder.setCancleButton(new CommonDialog.BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				activeFinishSelf();
				logD("SDK版本低对话框，点击‘取消’");
			}
		}, R.string.btn_cancle);
		builder.setCancelable(false);
		builder.showDialog();
	}
	
	/**
     * 获取字符串的长度，中文占两个字符,英文数字占一个字符
     * @return int
     */
    public static int getWordCount(String s)
    {
        // Each character outside 0x00-0xff becomes two asterisks, so it counts as two. For
        // example, "ab中" becomes "ab**", which gives 4.
        s = s.replaceAll("[^\\x00-\\xff]", "**");
        return s.length();
    }
    
    //字符串光标控制器
    private int sectionPoint = 0; //光标所在位置
    private  String preText = "";//上次输入框中的文本
    private boolean isIll=false;
    
	private void privateAlertDialog(){
		// While this dialog is up, onResume must not close the page even though the call has
		// ended.
		isPopUp  =true;
		builder = new CommonDialog(this,getLocalClassName(),200);
		builder.setTitle(R.string.ip_call_active_dlg_title);
		builder.setStillShow(true);
		
		msgEditText=(EditText)builder.getContentView().findViewById(R.id.et_verify);
		sureBtn =(Button)builder.getContentView().findViewById(R.id.confirm_btn);
		msgLayout=(RelativeLayout)builder.getContentView().findViewById(R.id.et_verify_layout);
		msgLayout.setVisibility(View.VISIBLE);
		msgEditText.setVisibility(View.VISIBLE);
		iv_delete=(ImageView)builder.getContentView().findViewById(R.id.iv_delete3);
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				msgEditText.setText(null);
			}
		});
		
		final String nicknameString= NetPhoneApplication.getPreference().getKeyValue(
				DaoPreference.PrefType.USER_NICKNAME, "");
		final String remarkNameString= NetPhoneApplication.getPreference().getKeyValue(
				DaoPreference.PrefType.USER_REMARK_NAME, "");
		String nameString;
		// Prefills the stored remark name, falling back to the nickname. With neither, the field
		// is left empty with a hint and no delete icon.
		if(TextUtils.isEmpty(remarkNameString)){
			nameString = nicknameString;
		}else{
			nameString = remarkNameString;
		}		
		if (TextUtils.isEmpty(nameString)) {
			msgEditText.setText("");
			msgEditText.setHint(R.string.ip_call_active_dlg_hint);
			if (TextUtils.isEmpty(msgEditText.getText().toString().trim())) {
				iv_delete.setVisibility(View.GONE);
			}
		} else {
			iv_delete.setVisibility(View.VISIBLE);
			msgEditText.setText(nameString);
		}
		
		msgEditText.setSelection(msgEditText.getText().length());
		msgEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				if (s != null) {
					preText = s.toString();
				}
				if (!isIll) {
					sectionPoint = start;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if(TextUtils.isEmpty(text)){
					iv_delete.setVisibility(View.GONE);
					msgEditText.setHint(R.string.ip_call_active_dlg_hint);
				}else{
					iv_delete.setVisibility(View.VISIBLE);
				}
			}
		});
		
		builder.setMessageForPrivate(getString(R.string.ip_call_active_dlg_content));
		builder.setPositiveButton(new CommonDialog.BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				logD("发送验证对话框，点击‘发送’");
				// A fast second tap is ignored. An empty name shows a toast. A name different from
				// the nickname is saved as the remark name.
				if(CommonUtil.isFastDoubleClick())
					return;
				isPopUp = false;
				String inputName = msgEditText.getText().toString().trim();
				if(TextUtils.isEmpty(inputName)){
					makeToast(R.string.ip_call_active_dlg_toast_empty);
				}else{
					if(!inputName.equals(nicknameString)){
						NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.USER_REMARK_NAME , inputName);
					}
					// The 25 limit counts wide characters double, so 13 of them (26) are rejected.
					// Sending needs a network; it opens the wait dialog and lets the dialog close.
					// The result comes back through MSG_SEND_SELFINFO, which closes the page.
					if(getWordCount(inputName)<=25){
						if(!NetWorkUtil.isNetworkConnected(IpCallActivity.this)){//无网络
							makeToast(R.string.ip_call_active_dlg_toast_neterr);//请开启下或wifi网络
						}else{//有网络
						//带着个人信息和对方nubenumber去添加好友
							openWaitDialog(0);
							sendSelfInfomation(CallingData.getNumber());
							builder.setStillShow(false);
						}
					}else{
						makeToast(R.string.ip_call_active_dlg_toast_max);//字数必须小于等于25
					}
				}
			}
		}, R.string.btn_send);
		builder.setCancleButton(new CommonDialog.BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				isPopUp = false;
				//关闭通话界面
				activeFinishSelf();
				logD("发送验证对话框，点击‘取消’");
			}
		}, android.R.string.cancel);
		builder.setCancelable(false);
		builder.showDialog();
	}
	
	private void sendSelfInfomation(final String sendto) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread. Without a login number, it reports failure at once
				// through a message with a null obj. A missing user id is fetched by number and
				// saved. If that fails, it also reports failure.
				String nubenumber=daoference.getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
				if(TextUtils.isEmpty(nubenumber)){
					if (handler != null) {
						handler.sendEmptyMessage(MSG_SEND_SELFINFO);
					}
				}else{
					//从数据库取uuid,如果没有则从http请求返回值中获取
					String uid = daoference.getKeyValue(DaoPreference.PrefType.LOGIN_USER_UUID, "");
					if(TextUtils.isEmpty(uid)){
						NubeFriendPo friendpo=GetSelfInfo.getNubeFriendPoByNubeNumber(nubenumber);
						if(friendpo == null){
							if (handler != null) {
								handler.sendEmptyMessage(MSG_SEND_SELFINFO);
							}
							return;
						}
						uid = friendpo.getUid();
						daoference.setKeyValue(DaoPreference.PrefType.LOGIN_USER_UUID, uid);
					}
					String nickname = msgEditText.getText().toString().trim();
					String filepath = VCardUtil.customCreateVCF(getBaseContext(), nickname, nubenumber, uid);
					//同步发送vcard
					String url = taskManager.syncSendFile(filepath, 1);
					JSONArray j_pictures = new JSONArray();
					if(TextUtils.isEmpty(url)){
						if(handler!=null){
							Message msg = handler.obtainMessage();
							msg.what = MSG_SEND_SELFINFO;
							msg.obj = null;
							handler.sendMessage(msg);
						}
					}else{
						j_pictures.put(url);
						String body = j_pictures.toString();
						ImMessage msg = taskManager.createImMessageBean(body, nickname, "", 
								new String[]{sendto}, "vcard", 
								"Contacts", "");
						Intent intent = new Intent();
						intent.setAction(CallManageConstant.IM_SEND);
						intent.putExtra("action.SEND.msgbean", msg);
						sendBroadcast(intent);
					}
				}
			}
		}).start();
	}
	
	@Override
	public void handleSipEventFristIFrame(Intent intent){
	}

	@Override
	public void handleSipEventReinvite(Intent intent) {
	}

	@Override
	public void handleSipEventNetQosNotify(Intent intent) {
	}
	
	private void closeWaitDialog(){
		// Only the reference is dropped after stopping its animation. The next openWaitDialog then
		// creates a fresh dialog.
		if(waitDialog != null){
			waitDialog.clearAnimation();
			waitDialog = null;
		}
	}
	
	private void openWaitDialog(int opt) {
		logD("进入 openWaitDialog( " + opt + ")");
		// At most one wait dialog exists at a time. opt is only logged.
		if (waitDialog == null) {
			waitDialog = new CommonWaitDialog(this,getString(R.string.ip_call_please_waiting));
			waitDialog.startAnimation();
		}
	}


	@Override
	public void handleHeadsetPlug(Intent intent) {
		// 有线耳机插拔行为广播监听
		logD("into headsetreceiver!");

		final String action = intent.getAction();
		if (action.equals(AudioManager.ACTION_HEADSET_PLUG)) {
			// Plugging in a wired headset during a connected call turns the speaker off and resets
			// the speaker button label.
			if (intent.getIntExtra("state", 0) == 1) {
				logD("this is headphone plugged");
				// 插入有线耳机，如果正在通话，自动关闭扬声器
				if(CallingData.getStatus() == 2 && SpeakerUtil.isSpeakerOpened(getBaseContext())){
		    		//从扬声器切换听筒
		    		SpeakerUtil.setSpeakerOnOrOff(getBaseContext(), false);
		    		speakerbtn.setText(R.string.ipcall_open_speaker);
		        }
			} else {
				logD("this is headphone unplugged");
			}
		} else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
			logD("Intent.ACTION_MEDIA_BUTTON  1111");
		}
	}

	@Override
	public void handleSipEventAddVideoFail(Intent intent) {
	}

	@Override
	public void handleSipEventStartCameraPreview(Intent intent) {
	}
	
	@Override
	public void handleSipEventRemoteRotate(Intent intent) {
		int rotate = intent.getIntExtra("sip.event.args.reason",-1);
		logD("ipcall activity handleSipEventRemoteRotate "+rotate);
		CallingData.setRemoterotate(rotate);
	}

	@Override
	public void handleNetWorkInvalid(Intent intent) {
		//网络变为不可用
		CallingData.setStatus(-1);
		handupCallN(false, CallConstant.DISCONNECTED_4_NET_CHANGE);
		closeWaitDialog();
		makeToast(R.string.ip_call_network_error_inconnected); //网络异常，无法正常通话
		OutCallUtil.vibratorWhenEndCall();
		unregisterSensorListener();
		activeFinishSelf();
	}

	@Override
	public void handleMakeCallEnd(Intent intent) {
		logD("handleMakeCallEnd");
		// Outgoing hang-up is allowed from now on. The refuse button and the family cancel button
		// become clickable.
		makeCallend = true;
		if(refuseBtn!=null){
			refuseBtn.setClickable(true);
		}
		// 亲情号码界面的取消按钮
		if (familyCallCancel!= null) {
			familyCallCancel.setClickable(true);
		}
	}
	
	public void endCall() {
		familyCallInfo.setVisibility(View.INVISIBLE);
    	NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
		logD("familyCallCancel_btn  onClick ");
        // Family-call cancel follows the same rule as hang-up: while a prompt plays it only stops
        // the tone and closes; otherwise it hangs up.
        if(isDisconnectedRing) {
			stopRing();
			activeFinishSelf();
			CallingData.setStatus(-1);
		} else {
			logD("familyCallCancel--取消亲情号拨打--");
			handupCall(false);
			logD("挂断电话  in ipcall activity(home call-点击【取消】)");
		}
	}
	
	//AB接通方断开 展示3秒提示语window
	public void setHomeCallDisconnectPage(String info){
		// Hides cancel, shows the end text, and closes the page after three seconds through
		// HOME_CALL_DISCONNECT_INFO.
		familyCallCancel.setVisibility(View.INVISIBLE);
		familyCallInfo.setText(info);
		if(handler!=null){
			handler.sendEmptyMessageDelayed(HOME_CALL_DISCONNECT_INFO, 3000);
		}
	}
	
	private void stopWaveAnims(){
		//停止闪烁动画..
		if (familyCircle1!=null) {
			familyCircle1.clearAnimation();
			familyCircle1.setVisibility(View.INVISIBLE);
		}
		if (familyCircle2!=null) {
			familyCircle2.clearAnimation();
			familyCircle2.setVisibility(View.INVISIBLE);
		}
		if (familyCircle3!=null) {
			familyCircle3.clearAnimation();
			familyCircle3.setVisibility(View.INVISIBLE);
		}
	}
	
	private void startWaveAnims(){
		// The three circles start 0, 500 and 1000 ms apart on a 1500 ms cycle, so the rings stay a
		// third of a cycle apart.
		familyCircle1.post(new Runnable() {
			@Override
			public void run() {
				familyCircle1.setVisibility(View.VISIBLE);
				familyCircle1.startAnimation(getWaveAnimSet());
				
				familyCircle2.postDelayed(new Runnable() {
					@Override
					public void run() {
						familyCircle2.setVisibility(View.VISIBLE);
						familyCircle2.startAnimation(getWaveAnimSet());
					}
				}, 500);
				
				familyCircle3.postDelayed(new Runnable() {
					@Override
					public void run() {
						familyCircle3.setVisibility(View.VISIBLE);
						familyCircle3.startAnimation(getWaveAnimSet());
					}
				}, 1000);
			}
		});
	}
	
	//呼叫中圆形变大动画
	private AnimationSet getMyWaveAnimSet(){
		// The circle grows from 1.0 to 1.3 times its size about its centre every 1500 ms,
		// restarting for ever. The alpha part goes from 1 to 1, so opacity never changes.
		ScaleAnimation scaleAnim = new ScaleAnimation(
				1.0f, 1.3f, 1.0f, 1.3f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(1500);
		scaleAnim.setRepeatCount(Animation.INFINITE);
		scaleAnim.setRepeatMode(Animation.RESTART);
		scaleAnim.setInterpolator(new LinearInterpolator()); //线性匀速
		scaleAnim.setFillAfter(true);  //保持Animation结束的时候状态
		
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 1.0f); //透明度保持不变
		alphaAnim.setDuration(1500);
		alphaAnim.setRepeatCount(Animation.INFINITE);
		alphaAnim.setRepeatMode(Animation.RESTART);
		alphaAnim.setInterpolator(new LinearInterpolator());
		alphaAnim.setFillAfter(true);
		
		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(scaleAnim);
		animSet.addAnimation(alphaAnim);
		return animSet;
	}
	
	//亲情号码呼叫波纹动画
	private AnimationSet getWaveAnimSet(){
		// Each family ripple grows to 1.8 times its size while fading from opaque to clear over
		// 1500 ms. Both parts repeat for ever.
		ScaleAnimation scaleAnim = new ScaleAnimation(
				1.0f, 1.8f, 1.0f, 1.8f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(1500);
		scaleAnim.setRepeatCount(Animation.INFINITE);
		scaleAnim.setRepeatMode(Animation.RESTART);
		scaleAnim.setInterpolator(new LinearInterpolator()); //线性匀速
		scaleAnim.setFillAfter(true);  //保持Animation结束的时候状态
		
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f); //从不透明到透明
		alphaAnim.setDuration(1500);
		alphaAnim.setRepeatCount(Animation.INFINITE);
		alphaAnim.setRepeatMode(Animation.RESTART);
		alphaAnim.setInterpolator(new LinearInterpolator());
		alphaAnim.setFillAfter(true);
		
		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(scaleAnim);
		animSet.addAnimation(alphaAnim);
		return animSet;
	}

	@Override
	public void handleNotificationMakemute(Intent intent) {
		ImageView muteImageView = (ImageView) findViewById(R.id.call_connect_mute_tag);
		// The mute icon exists only in the connected audio view, so it is refreshed only for audio
		// calls.
		if(CallType.CT_SIP_AUDIO == CallingData.getCalltype()){
			if(CallService.isMute()){
				muteImageView.setImageResource(R.drawable.ipcall_mute_press);
			}else{
				muteImageView.setImageResource(R.drawable.ipcall_mute_normal);
			}
		}
	}

	@Override
	public void handleSipEventVideoEffects(int type) {
	}

	@Override
	public void handleResetCamera(Intent intent) {
		int reason = intent.getIntExtra("sip.event.args.reason", -1);
		logD("ipcall handleResetCamera reason:"+reason);
	}

	@Override
	public void handleRemoteCameraStatus(Intent intent) {
		int reason = intent.getIntExtra("sip.event.args.reason", -1);
		logD("ipcall handleRemoteCameraStatus reason:"+reason);
	}

	@Override
	public void handleMsgSendBackEnd(Intent intent) {
		//添加好友返回
		String tag = intent.getStringExtra("callback.msg.tag");
		// Only add-friend callbacks are handled. A success becomes an OK result, and a failure
		// posts null, which MSG_SEND_SELFINFO reports as a failure. The sticky broadcast is
		// removed so that it is not delivered again.
		if(tag.equals(ImMessage.IMMSG_TAG_ADDFRI)){
			boolean succ = intent.getBooleanExtra("callback.succ", true);
			SyncResult result = new SyncResult();
			result.setOK(succ);
			result.setErrorCode(0);
			result.setResult("");
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = MSG_SEND_SELFINFO;
				msg.obj = succ ? result : null;
				handler.sendMessage(msg);
			}
			removeStickyBroadcast(intent);
		}
	}

	@Override
	public void handleDeviceUnrelated(Intent intent) {
	}
}
