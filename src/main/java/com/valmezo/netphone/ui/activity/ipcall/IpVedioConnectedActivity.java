/*
 * Runs the screen of a connected video call. onCreate fixes the screen orientation from the
 * rotation values in CallingData, builds the button group and a volume overlay, and finds the
 * accelerometer. onResume routes audio, starts the local camera preview and registers the
 * accelerometer, and the remote video starts when CameraCallBack sees its surface created. One
 * Handler carries all delayed work: the duration tick, auto-hiding the buttons, resizing the self
 * view, a fallback hang-up and the invite timeout. onDestroy nulls that Handler, so each sender
 * checks it for null. b_active_finish records that the call end was already handled here, so
 * onStop and onDestroy neither post a notification nor hang up a second time.
 */
package com.valmezo.netphone.ui.activity.ipcall;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.baseservice.CallConstant;
import com.valmezo.baseservice.CallService;
import com.valmezo.baseservice.CallType;
import com.valmezo.baseservice.SipService;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.component.CommonDialog;
import com.valmezo.netphone.component.CommonWaitDialog;
import com.valmezo.netphone.component.QnSwitch;
import com.valmezo.netphone.constant.CommonConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.ui.activity.NotificationUtil;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.netphone.utils.SpeakerUtil;
import com.valmezo.netphoneip.R;
import com.valmezo.sip.service.CallAudioPlayer;
import com.valmezo.sip.service.SystemManger;
import com.valmezo.sipsdk.UCSipSdkJni;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Also serves as the touch listener of the root layout, where vertical swipes change the call
 * volume and the overlay shows the level as a percentage.
 */
public class IpVedioConnectedActivity extends CallBaseActivity implements
		View.OnTouchListener {

	public static final String T_TAG = "IPVideoConnected";
	
	
	private LinearLayout buttonGroup = null;		//视频通话操作按钮组
	private ImageView   initbgImg = null;           //视频显示之前显示背景
	private ImageView  netQosSignalImg = null;      //视频网络信号强度显示
	private ImageButton openCameraBtn = null;		//打开相机按钮
	private ImageButton muteBtn = null;				//静音按钮
	private ImageButton beautyBtn = null;					//美颜按钮
	private ImageButton closeBtn = null;			//挂断按钮
	private QnSwitch muteSw = null;					//静音开关
	private ImageView X1CloseBtn = null;			//X1监控挂断图片按钮
	private VideoEffectHelper effectHelper = null;  //视频特效帮助类
	private SurfaceView remoteVideoSurfaceview = null;// 对方视频显示视图
	private SurfaceView localVideoSurfaceview = null;// 本方视频显示视图
	/**
	 * initVedioSurface adds this to the remote holder on every onResume, so one final instance is
	 * reused instead of creating a new callback each time.
	 */
	private final CameraCallBack remoteCallBack = new CameraCallBack(); // 对方视频surface回调，只添加一次
	private ImageButton switchCameraBtn = null;		 //切换摄像头按钮
	private TextView duration=null;	//通话时长
	
	private RelativeLayout allView = null;
	private SystemManger mSystemManager;
	
	/**
	 * Every path that ends the call here sets this. While it is false, onStop posts an
	 * ongoing-call notification and onDestroy hangs the call up itself.
	 */
	private boolean b_active_finish = false; // 是否主动挂断电话 防止发第二次响应
	private boolean isCameraOpen = true;     //相机是否已经打开
	private boolean isShowBtns = false;		 //按钮组是否呈现
	/**
	 * Recomputed from the connected timestamp on each tick, not incremented, so late ticks cause
	 * no drift. The X1 close button also reports it as the monitor duration.
	 */
	private int secCount = 0;				 //通话计时的秒钟计数
	private SensorManager sensorManager;	//重力加速度Manager
	private Sensor sensorAcceleromete = null; //重力加速度传感器
	private CommonWaitDialog waitDialog;
	
	private final int MSG_UPDATE_DURATION=0;	//更新通话计时
	private final int MSG_SHOW_BUTTON=1;		//显示按钮
	private final int	MSG_ADJUST_SELFVIEW = 2;//调整自己的view大小
	private final int	MSG_AUTO_HANGUP_DELAY = 3;		//挂断电话
	private final int	MSG_CANCLE_INVITE_DIALOG = 4;	//取消邀请对话框
	private final int	MSG_ADJUST_SELFVIEW_DIRECTION = 5;//调整自己的view方向
	
	/**
	 * Last device rotation in degrees derived from the accelerometer: 0, 90, 180 or 270. It starts
	 * at 90.
	 */
	private int rorate_degree = 90;
	/**
	 * Counts accelerometer events so that only every third one is pushed to SipService and the
	 * screen orientation.
	 */
	private long count = 0;
	private int remoteVideoHeight=0;	//视频通话中，对方视频显示视图（SurfaceView）的高度
	private int remoteVideoWidth=0;		//视频通话中，对方视频显示视图（SurfaceView）的宽度
	/**
	 * Start at 1, not 0. Until a delayed MSG_ADJUST_SELFVIEW stores the real size, adjustLocalView
	 * can only shrink the self view to 1x1.
	 */
	private int localVideoHeight=1;		//视频通话中，本方视频显示视图（SurfaceView）的高度
	private int localVideoWidth=1;		//视频通话中，本方视频显示视图（SurfaceView）的宽度
	
	/**
	 * Created on the thread that builds the activity, so all delayed UI work runs on the main
	 * thread. It is set to null in onDestroy.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			logD("video handleMessage Message:" + msg.what);
			switch (msg.what) {
			case MSG_UPDATE_DURATION:
				if (duration != null) {
					// Elapsed whole seconds since connect; for example, 65,400 ms gives 65, which
					// secToTime formats. The message re-posts itself every 1000 ms until onDestroy
					// or a disconnect removes it.
					secCount = (int)((System.currentTimeMillis()-CallingData.getConnectedtime())/1000);
					duration.setText(CommonUtil.secToTime(secCount));
					if (handler != null) {
						handler.sendEmptyMessageDelayed(MSG_UPDATE_DURATION,
								1000);
					}
				}
				break;
			case MSG_SHOW_BUTTON:// 隐藏按钮组
				floatView(false);
				break;
			case MSG_ADJUST_SELFVIEW:
				// first=false, so the chosen self size is also stored in localVideoWidth/Height.
				// adjustLocalView then lays it out for the current orientation.
				adjustSelfSurfaceSize(localVideoSurfaceview,false);
				if( getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
				{
					adjustLocalView(Configuration.ORIENTATION_LANDSCAPE);
				}
				else if( getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
				{
					adjustLocalView(Configuration.ORIENTATION_PORTRAIT);
				}
				break;
			// Fallback posted 10 s after a hang-up by the close button or the X1 close button. It
			// does the same cleanup as handleSipEventDisconnected in case that event does not
			// arrive first.
			case MSG_AUTO_HANGUP_DELAY:
				closeWaitDialog();
				b_active_finish = true;
				CallingData.setEndtime(System.currentTimeMillis());
				// Status 2 is the connected state checked throughout this class. If the call never
				// reached it and the type is 1, the type becomes 2 before the call record is
				// written.
				if(CallingData.getStatus()!=2&&CallingData.getType()==1)
				{
					CallingData.setType(2);
				}
				if(!CallingData.isMonitorX1())
				{
					OutCallUtil.insertCallRecord(true);//视频通话记录写进数据库
				}
				// Status -1 and reset(true) clear the shared call state, and callPageInRunning is
				// cleared, before the activity finishes.
				CallingData.setStatus(-1);
				CallingData.reset(true);
				IpCallActivity.callPageInRunning = false;
				unregisterSensorListener();
				finish();						
				break;
			// Fires 5 s after InviteDialog shows. The pending update is rejected and any dialog
			// still shown is dismissed.
			case MSG_CANCLE_INVITE_DIALOG:
				CallService.instance().rejectUpdate();
				if(inviteDialog!=null)
				{
					inviteDialog.dismiss();
					inviteDialog = null;
				}
				logD("5\u79d2\u5ef6\u65f6\u5230\u8fbe");
				break;
			case MSG_ADJUST_SELFVIEW_DIRECTION:setCameraDisplayOrientation();break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Handles both accelerometer and proximity events and tells them apart by sensor type, because
	 * one listener object serves both.
	 */
	private SensorEventListener proxiListener = new SensorEventListener() {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		public void onSensorChanged(SensorEvent event) {
			if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER)
			{
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				// The dominant axis decides the rotation. For example, x=0.5, y=9.6, z=1.2 gives
				// axis 1 and y>0, so 90. A dominant z, when the device lies flat, leaves
				// rorate_degree unchanged.
				int maxfactor = getMaxDimenFactor(x, y, z);
				switch (maxfactor) {
				case 0: if( x > 0 ) rorate_degree = 0; if( x < 0 ) rorate_degree = 180; break;
				case 1: if( y > 0 ) rorate_degree = 90; if( y < 0 ) rorate_degree = 270; break;
				case 2:
				default: 
					break;
				}
				count++;
				// Only every third event reaches SipService and the screen, which limits how often
				// the orientation can flip.
				if( count % 3 == 0 ) {
					SipService.instance().setLocalRotate(rorate_degree);
					CallingData.setLocalrotate(rorate_degree);
					int remoteRotate = CallingData.getRemoterotate();
					// The screen follows the device only once the peer has sent a rotation (>= 0).
					// With -1 the landscape lock set in onCreate stays.
					if(remoteRotate >= 0)
					{
						setScreenOrientation(rorate_degree);	
					    SipService.instance().setLocalUIRotate(rorate_degree);
					}					
					logD("3D\u91cd\u529b\u52a0\u901f\u5ea6\u611f\u5e94\u5668\u8ba1\u7b97\u51fa\u7684\u503c rorate_degree:" + rorate_degree);
				}
			}
			else if(event.sensor.getType()==Sensor.TYPE_PROXIMITY)
			{
				if(mSystemManager != null) {
					float thisVal = event.values[0];
					logD("Sensor.TYPE_PROXIMITY value:" + thisVal);
					// A reading below the threshold means something is near the sensor. The normal
					// wake lock is swapped for the screen-off lock, and the reverse happens once
					// it moves away.
					if (thisVal < IpCallActivity.LEVEL_CLOSE_SCREEN) {
						// 贴近时熄灭屏幕
						mSystemManager.releaseWakeLock();
						mSystemManager.acquireScreenOffWakeLock();
					} else {
						mSystemManager.releaseScreenOffWakeLock();
						mSystemManager.acquireWakeLock();
					}				
				}	
			}			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceStated) {
		super.onCreate(savedInstanceStated);
		logBegin("onCreate in video activity");
		// Keeps the screen on for the whole call and lets the activity show above the lock screen.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		if (CallingData.getRemoterotate() == -1)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 强制横屏
			logD("\u5bf9\u65b9\u4f20\u9012\u7684\u89d2\u5ea6\u503c\u4e3a-1\u6216\u6ca1\u6709\u6536\u5230\u5bf9\u65b9\u7684\u89d2\u5ea6\u503c");
		}	
		else
		{	
			if(CallingData.isMonitorX1()) //监控强制横屏
			{
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
				logD("X1\u76d1\u63a7\uff0c\u8981\u6c42\u6a2a\u5c4f");
			}
			else
			{
				//根据自己的角度设置横竖屏
				int degree = CallingData.getLocalrotate();
				logD("\u5df1\u65b9\u7684\u89d2\u5ea6\u503c\u4e3a\uff1a" + degree);
				// Local rotation 0/180 locks landscape and 90/270 locks portrait. Any other value
				// leaves the requested orientation as it was.
				if( degree == 0 || degree == 180 )
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				if( degree == 90 || degree == 270 )
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
				}
			}
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.vedio_call_view);
		
		// Must exist before initView, whose first step is effectHelper.initView().
		effectHelper = new VideoEffectHelper(IpVedioConnectedActivity.this);
		
		if(CallingData.isMonitorX1())
		{
			// X1 monitor sessions start muted; the X1 mute switch later reflects this through
			// CallService.isMute().
			CallService.instance().makeMute(true);
		}
		// initView must run first, because initControl attaches listeners to allView and to the
		// buttons that initView finds.
		initView();
		initControl();
		//初始化音量
		maxCallVolume = SpeakerUtil.getMaxCallVolume(getBaseContext());
		// MAX_VOLUME_Y pixels span the full volume range. For example, a maximum of 5 gives 80 px
		// per volume step.
		stepPerVolume = MAX_VOLUME_Y / maxCallVolume;
		allView.setOnTouchListener(this);
		// The overlay is inflated once, centred in the root layout, and stays hidden until a swipe
		// moves past the dead zone.
		if (volumnView == null) {
			volumnView = ((LayoutInflater) getBaseContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.speaker_progress_layout, null);
			volumePgTv = (TextView) volumnView.findViewById(R.id.volume_txt);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			volumnView.setLayoutParams(lp);
			allView.addView(volumnView);
			volumnView.setVisibility(View.GONE);
		}
		SpeakerUtil.getAndSaveCurrVolume(getBaseContext());	
		
		//获取重力加速度传感器
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorAcceleromete = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);		
		
		mSystemManager = new SystemManger(this);
		// Other audio is paused for the call; onDestroy calls pauseMusic(false).
		mSystemManager.pauseMusic(true);
		
		// Covers a first I-frame that arrived before this activity existed. The placeholder is
		// hidden now and the flag is cleared; later frames go through handleSipEventFristIFrame.
		if(CallingData.isRecieverdIFrame() && isCameraOpen){
			if(initbgImg != null)
			initbgImg.setVisibility(View.GONE);
			CallingData.setRecieverdIFrame(false);
		}
		logEnd("onCreate in video activity");
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// With a headset the speaker is turned off and communication mode is used; without one the
		// speaker is on in normal mode. handleHeadsetPlug repeats this choice when a headset is
		// plugged in or removed.
		logBegin("onResume in video activity");
		//进入视频具体事务处理
		 if(SpeakerUtil.isHeadsetOn(getBaseContext()))		
		 {
			 SpeakerUtil.setSpeakerOnOrOff(getBaseContext(), false);
			 CallAudioPlayer.getInstance().setAudioMode(CommonConstant.AUDIO_MODE_IN_COMMUNICATION);			 
		 }
		 else
		 {
			 SpeakerUtil.setSpeakerOnOrOff(getBaseContext(), true);
			 CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
		 }	
		// Runs on every resume. It restarts the local preview, adds the remote surface callback
		// and posts the duration tick.
		initVedioSurface();
		if (handler != null) 
		{
			// The camera display orientation is applied again 1 s later, through
			// MSG_ADJUST_SELFVIEW_DIRECTION.
			handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW_DIRECTION, 1000);
		}
		if(effectHelper != null) 
		{
			effectHelper.onResume();
		}
		// X1 monitor sessions keep their landscape lock, so the accelerometer is not registered
		// for them. onStop unregisters it for all calls.
		if(!CallingData.isMonitorX1())
		{
			if( sensorManager != null && sensorAcceleromete != null )
				sensorManager.registerListener(proxiListener, sensorAcceleromete, SensorManager.SENSOR_DELAY_NORMAL);			
		}
		//根据当前状态设置相机大小
		if( getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			adjustLocalView(Configuration.ORIENTATION_LANDSCAPE);
		}
		else if( getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			adjustLocalView(Configuration.ORIENTATION_PORTRAIT);
		}
		// If the call is no longer connected by the time the screen resumes, the activity closes.
		// b_active_finish is set first so onDestroy does not hang up again.
		if (2 != CallingData.getStatus()) 
		{
			b_active_finish = true;
			finish();
		}
		else
		{
			logEnd("onResume in video activity");
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		logBegin("onStop in video activity");
		
		// An X1 monitor session is hung up as soon as its screen leaves the foreground.
		if (CallingData.isMonitorX1() && 2 == CallingData.getStatus()) 
		{	
			CallService.instance().hangupCall();
			b_active_finish = true;
		}
		
		if(effectHelper != null) 
		{
			effectHelper.onStop();
		}
		if(sensorManager!=null)
		{
			sensorManager.unregisterListener(proxiListener, sensorAcceleromete);
		}
		// 音量滑条状态
		endVolumeTip();
		// A call still running in the background gets an ongoing-call notification that opens this
		// activity again.
		if (!b_active_finish) 
		{
			OutCallUtil.pushNotifacationForCallOn(1,
					CallType.CT_SIP_AV, CallingData.getStatus(),
					CallingData.getName(), CallingData.getNumber(),IpVedioConnectedActivity.class);			
		}
		closeWaitDialog();
		// Leaving the screen rejects any pending video invite instead of leaving it open.
		if(inviteDialog!=null)
		{
			inviteDialog.dismiss();			
			CallService.instance().rejectUpdate();
			inviteDialog = null;
		}
		logEnd("onStop in video activity");
	}
	
	/*
	 * 重力加速度
	 * @return 0表示x轴 1表示y轴 2表示z轴
	 */	 
	public static int getMaxDimenFactor(float x,float y,float z)
	{
		// The comparisons are strict, so ties fall through to 2. For example, x=7, y=7, z=0
		// returns 2, and the rotation is left unchanged.
		if(Math.abs(x)>Math.abs(y)&&Math.abs(x)>Math.abs(z))
		{
			return 0;
		}
		else if(Math.abs(y)>Math.abs(x)&&Math.abs(y)>Math.abs(z))
		{
			return 1;
		}
		else if(Math.abs(z)>Math.abs(y)&&Math.abs(z)>Math.abs(x))
		{
			
		}
		return 2;
	}
	/**
	 * Also nulls sensorManager, so later unregister calls do nothing and onResume's null check
	 * skips registering again.
	 */
	private void unregisterSensorListener()
	{
		if(sensorManager != null)
		{
			if(sensorAcceleromete != null)
			{
				sensorManager.unregisterListener(proxiListener, sensorAcceleromete);
			}
			sensorManager = null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		logBegin("onDestroy in video activity");

		if(effectHelper != null) 
		{
			effectHelper.onDestroy();
		}
		// When no other path ended the call, it is hung up here so that it does not outlive its
		// screen.
		if (!b_active_finish) 
		{
			CallService.instance().hangupCall();  // 防止异常 主动先把通话挂断
			b_active_finish = true;
		}
		
		SipService.instance().diCalibrationBeforeAudioStart(0);
		// Pending hang-up and tick messages are dropped and the handler is nulled. Every later
		// sender checks for null and posts nothing.
		if (handler != null) 
		{
			handler.removeMessages(MSG_AUTO_HANGUP_DELAY);
			handler.removeMessages(MSG_UPDATE_DURATION);
			handler = null;
		}

		// b_active_finish is set by this point, so the notification, the running flag and the
		// audio mode are reset on each destroy.
		if (b_active_finish) {
			NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_AUDIOCALL_ID));
			NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
			CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);

		}
		// Speaker, wake locks and music are restored. After mSystemManager is nulled, proximity
		// events are ignored by the null check in proxiListener.
		SpeakerUtil.setSpeakerOnOrOff(getBaseContext(), false);
		mSystemManager.releaseScreenOffWakeLock();
		mSystemManager.releaseWakeLock();
		mSystemManager.pauseMusic(false);
		mSystemManager = null;
		unregisterSensorListener();
		logEnd("onDestroy in video activity");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so back does nothing and volume keys do not reach the
		// default volume handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 通话中屏蔽返回键
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// A hardware volume step changes the volume directly, so any swipe overlay is hidden
			// and the leftover partial step from earlier swipes is discarded.
			endVolumeTip();
			lastVolumeY = 0;
			SpeakerUtil.setCallVolume(getBaseContext(), true);
			MobclickAgent.onEvent(getBaseContext(),
					CommonConstant.UMENG_KEY_W_Vedio_volume_change);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			endVolumeTip();
			lastVolumeY = 0;
			SpeakerUtil.setCallVolume(getBaseContext(), false);
			MobclickAgent.onEvent(getBaseContext(),
					CommonConstant.UMENG_KEY_W_Vedio_volume_change);
			return true;
		case KeyEvent.KEYCODE_HEADSETHOOK: // 耳机按键挂断
			endVolumeTip();
			// The headset button hangs up only a connected call. The wait dialog stays until the
			// connected or disconnected event closes it.
			if (CallingData.getStatus() == 2) 
			{
				openWaitDialog();
				CallService.instance().hangupCall();
				b_active_finish = true;
			}
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void emulSelfAdaptionQVGA2Audio() {
		SipService.sendMessage(SipService.instance().getCurCallHandle(),
				CallConstant.reset_camera_notify, 0, "test");
		UCSipSdkJni.UpdateLocalCamera(0);
	}

	/*
	 * 音量调节处理
	 */
	private View volumnView = null;
	/**
	 * Raised on each ACTION_DOWN and reset by endVolumeTip. ACTION_MOVE does nothing while it is
	 * 0.
	 */
	private int movingVolumeStatus = 0;
	private int currentVolume = 0;
	private int movedVolume = 0;
	private int down_y = 0; // 在应用监听手势ACTION_DOWN事件时，记录触发点的Y轴坐标
	private int down_x = 0; // 在应用监听手势ACTION_DOWN事件时，记录触发点的X轴坐标
	private TextView volumePgTv = null;
	private int maxCallVolume = 0;
	/**
	 * The nominal swipe height for the full range; onCreate divides it by the maximum call volume
	 * to get stepPerVolume.
	 */
	private static final int MAX_VOLUME_Y = 400; // 音量最大值，对应滑动时屏幕移动的高度值
	/**
	 * Within one volume step, every 4 px of travel adds 1 to the percentage shown.
	 */
	private static final int VOLUME_Y_PERCENT = 4; // 音量百分比的低位改变值对应屏幕移动的高度值
	/**
	 * Dead zone: a swipe must travel 8 px before the volume starts to change.
	 */
	private static final int MIN_Y_MOVING = 8;     //音量开始改变的最小高度值
	private int stepPerVolume = 80;
	/**
	 * Percentage points past the last whole step. endVolumeTip turns them back into pixels so the
	 * next swipe continues from them.
	 */
	private int lastVolumePoint = 0; // 上次手势滑动后剩余的百分比百位数
	private int lastVolumeY = 0;     //上次手势滑动Y值
	private int lastDistance = 0;	//上次手势滑动距离
	private int volumePer = 0;     //音量滑动显示百分比
	private boolean startMovingVol = false;
	/*
	 * onTouch 函数 手势滑动监听
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, except for some ACTION_UP events, so a plain tap still reaches allView's
		// click listener.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: // 手指压下屏幕
			logD("MotionEvent.ACTION_DOWN");
			// Raw screen coordinates are used, so the readings do not shift as views move.
			down_x = (int) event.getRawX();
			down_y = (int) event.getRawY();
			logD("MotionEvent.ACTION_DOWN down_y:" + down_y);
			movingVolumeStatus++;
			// Volume steps of the whole gesture are counted from this starting volume.
			currentVolume = SpeakerUtil.getCurrentVolume(getBaseContext());
			movedVolume = currentVolume;
			logD("MotionEvent.ACTION_DOWN currentVolume:" + currentVolume);
			break;
		case MotionEvent.ACTION_MOVE: // 手指在屏幕上移动，该事件会不断地触发
			if (movingVolumeStatus <= 0)// OnTouch接口实现会被执行多次，只有更改音量开始后才继续处理
			{
				break;
			}
			int current_x = (int) event.getRawX();
			int current_y = (int) event.getRawY();
			// Old minus new, so moving up gives a positive distance and raises the volume. The
			// reference point moves with each event, so each distance covers one event.
			int distanceX = down_x - current_x;
			int distanceY = down_y - current_y;
			down_x = current_x;
			down_y = current_y;
			// Mostly horizontal moves are ignored, so only vertical travel counts.
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				break;
			}
			//音量已到最小或最大时，继续同方向滑动的距离无效
			if(volumePer<=0&&distanceY<0 || volumePer>=100&&distanceY>0)
			{
				
			}
			else
			{
				// Travel past either end is not accumulated. For example, at 100% pushing further
				// up adds nothing, so reversing direction takes effect at once.
				lastDistance += distanceY;		
			}
			// The first 8 px are gathered only to pass the dead zone. They are then discarded, so
			// counting starts from zero.
			if (!startMovingVol) 
			{
				if (Math.abs(lastDistance) >= MIN_Y_MOVING)
					startMovingVol = true;
				else
					break;
				lastDistance = 0;
			} 
			// Leftover pixels from the previous swipe are added once and then cleared.
			lastDistance += lastVolumeY;
			lastVolumeY = 0;
			// Integer division truncates toward zero. For example, with 80 px per step, a start
			// volume of 3 and 170 px, steps is 2 and resultVolume is 5. The remainder of 10 px
			// gives 10/4 = 2 extra percentage points.
			int steps = lastDistance / stepPerVolume;
			int resultVolume = currentVolume + steps;
			logD("MotionEvent.ACTION_MOVE resultVolume:" + resultVolume
					+ "|lastDistance=" + lastDistance + "|lastVolumeY="
					+ lastVolumeY + "|distanceY=" + distanceY);
			// At the top, leftover pixels count only when moving down; at the bottom, only when
			// moving up. Any other leftover is dropped.
			if (resultVolume >= maxCallVolume) 
			{
				resultVolume = maxCallVolume;
				
				if(lastDistance < 0)
					lastVolumePoint = (lastDistance % stepPerVolume)/VOLUME_Y_PERCENT; 
				else 
					lastVolumePoint = 0;
			} 
			else if (resultVolume <= 0) 			
			{
				resultVolume = 0;
				if(lastDistance > 0)
					lastVolumePoint = (lastDistance % stepPerVolume)/VOLUME_Y_PERCENT;
				else
					lastVolumePoint = 0;
			} 
			else 
			{
				lastVolumePoint = (lastDistance % stepPerVolume)/VOLUME_Y_PERCENT;
			}
			// For example, volume 5 of 7 with 2 extra points gives 500/7 + 2 = 73. Values of 1 or
			// less are shown as 1%.
			volumePer =  resultVolume * 100 / maxCallVolume + lastVolumePoint ;
			//最小显示1%
			if(volumePer <= 1)
				volumePgTv.setText("1%");
			else
				volumePgTv.setText(volumePer + "%");
			
			// The first visible move sets the volume straight away. Later moves set it, and record
			// an analytics event, only when the step changes.
			if (volumnView.getVisibility() != View.VISIBLE) {
				volumnView.setVisibility(View.VISIBLE);
				SpeakerUtil.setCallVolume(getBaseContext(), resultVolume);
				movedVolume = resultVolume;
			}
			if (movedVolume != resultVolume) {
				SpeakerUtil.setCallVolume(getBaseContext(), resultVolume);
				movedVolume = resultVolume;
				MobclickAgent.onEvent(getBaseContext(),
						CommonConstant.UMENG_KEY_W_Vedio_volume_change);
			}
			break;
		case MotionEvent.ACTION_UP:
			logD("MotionEvent.ACTION_UP");
			// Returns true only when the overlay was showing, so finishing a volume swipe is not
			// also taken as a click on allView.
			return endVolumeTip();
		default:
			break;
		}
		return false;
	}

	/**
	 * Resets the gesture state, so the next ACTION_MOVE needs a new ACTION_DOWN and must pass the
	 * dead zone again.
	 */
	private boolean endVolumeTip() {
		movingVolumeStatus = 0;
		lastDistance = 0;
		startMovingVol = false;
		// For example, 2 leftover points become 8 px of head start for the next swipe.
		lastVolumeY = lastVolumePoint * VOLUME_Y_PERCENT;
		if (volumnView.getVisibility() == View.VISIBLE) {
			volumnView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
	private void initMonitorX1OpBtnView()
	{
		// The X1 layout is inflated again into the cleared button group each time the buttons are
		// shown.
		if(buttonGroup!=null)
		{
			buttonGroup.removeAllViews();
			View view = LayoutInflater.from(this).inflate(R.layout.detect_x1_opt_layout, buttonGroup);
			RelativeLayout muteLayout = (RelativeLayout)view.findViewById(R.id.mute_layout);
			// The switch is set from the current mute state before its listener is attached, so
			// this does not call makeMute or send an analytics event.
			muteSw = (QnSwitch) view.findViewById(R.id.mute_sw);
			if (CallService.isMute()) 
			{
				muteSw.setChecked(true);
			}
			else
			{
				muteSw.setChecked(false);
			}
			
			// Tapping the row or flipping the switch restarts the 10 s auto-hide timer.
			muteLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (handler != null) {
						handler.removeMessages(MSG_SHOW_BUTTON);
						handler.sendEmptyMessageDelayed(MSG_SHOW_BUTTON, 10000);
					}
				}
			});
			
			muteSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					MobclickAgent.onEvent(getBaseContext(),
							CommonConstant.UMENG_KEY_W_Monitor_OpenMute);
					if (isChecked) 
					{
						CallService.instance().makeMute(true);
					}
					else
					{
						CallService.instance().makeMute(false);
					}
					if (handler != null) {
						handler.removeMessages(MSG_SHOW_BUTTON);
						handler.sendEmptyMessageDelayed(MSG_SHOW_BUTTON, 10000);
					}
				}
			});
		}
	}
	private void initOpBtnView()
	{
		// Uses the requested orientation, not the current configuration. Landscape and reverse
		// landscape share the land layout, and every other value uses the portrait layout.
		int curr_orientation = getRequestedOrientation();
		if (curr_orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || curr_orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) 
		{
			logD("\u6a2a\u5c4f ");
			if (buttonGroup != null) {
				buttonGroup.removeAllViews();
				LayoutInflater.from(this).inflate(R.layout.vedio_call_opbtn_land, buttonGroup);
			}
		}
		else
		{
			logD("\u7ad6\u5c4f ");
			if (buttonGroup != null) {
				buttonGroup.removeAllViews();
				LayoutInflater.from(this).inflate(R.layout.vedio_call_opbtn_portrait, buttonGroup);
			}
		}
	}
	/*
	 * @Decription 初始化视频视图
	 */
	private void initView() 
	{
		// Inflating into buttonGroup replaces its children, so any button references from before
		// must be looked up again, as floatView does.
		effectHelper.initView();
		allView = (RelativeLayout) findViewById(R.id.rt_remote_video);
		buttonGroup = (LinearLayout) findViewById(R.id.ipcall_button_group);
		initbgImg = (ImageView) findViewById(R.id.init_bg);
		netQosSignalImg = (ImageView)findViewById(R.id.net_signal_qos_icon);
		X1CloseBtn = (ImageView) findViewById(R.id.x1_vedio_close_btn);
		// The X1 close button hangs up and finishes at once. It also posts the 10 s fallback,
		// which onDestroy removes when it nulls the handler.
		if (CallingData.isMonitorX1())
		{
			X1CloseBtn.setVisibility(View.VISIBLE);
			X1CloseBtn.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getBaseContext(),CommonConstant.UMENG_KEY_W_Monitor_End);
					MobclickAgent.onEventValue(getBaseContext(), CommonConstant.UMENG_KEY_W_Monitor_Duration, null,secCount);
					if(handler!=null)
					{
						handler.sendEmptyMessageDelayed(MSG_AUTO_HANGUP_DELAY, 10000);
					}	
					b_active_finish = true;
					CallService.instance().hangupCall();
					finish();
				}
			});
		}
		else
		{
			X1CloseBtn.setVisibility(View.GONE);
		}
		if(buttonGroup != null)
		{
			initOpBtnView();
			// These lookups depend on initOpBtnView having inflated the layout that matches the
			// orientation.
			openCameraBtn = (ImageButton) buttonGroup
					.findViewById(R.id.open_camera_btn);
			muteBtn = (ImageButton) buttonGroup.findViewById(R.id.mute_btn);
			
			beautyBtn = (ImageButton) buttonGroup
					.findViewById(R.id.speaker_btn);
			closeBtn = (ImageButton) buttonGroup
					.findViewById(R.id.end_vediocall_btn);
			switchCameraBtn = (ImageButton) buttonGroup
					.findViewById(R.id.switch_camera);
		}
		remoteVideoSurfaceview = (SurfaceView) findViewById(R.id.remote_video_surfaceview);
		localVideoSurfaceview = (SurfaceView) findViewById(R.id.local_video_surfaceview);
		localVideoSurfaceview.setFocusable(true);
		remoteVideoSurfaceview.setFocusable(true);
		duration=(TextView)findViewById(R.id.video_call_time);
		duration.setText("00:00");
		if (CallService.isMute()) 
		{
			muteBtn.setImageResource(R.drawable.connected_op_mac_pressed);
		}
		// The buttons start hidden. floatView also binds their icons and listeners.
		floatView(false);
	}

	private void initVedioSurface() 
	{
		// 多个摄像头时先隐藏切换摄像头按钮
		if (Camera.getNumberOfCameras() > 1) 
		{
			if(switchCameraBtn != null)
			{
				switchCameraBtn.setVisibility(View.INVISIBLE);	
			}								
		}
		// Without both surface views, video cannot be shown, so the call is hung up instead.
		if (localVideoSurfaceview == null || remoteVideoSurfaceview == null) 
		{
			logD("initVedioSurface surfaceview is null, hangup call");
			CallService.instance().hangupCall();  // 防止异常 主动先把通话挂断
			b_active_finish = true;
		}
		else
		{
			localVideoSurfaceview.setVisibility(View.VISIBLE);
			remoteVideoSurfaceview.setVisibility(View.VISIBLE);
			// The local preview starts at once. The remote preview starts only when CameraCallBack
			// sees the remote surface created.
			SipService.instance().startCameraPreview(localVideoSurfaceview);
			SurfaceHolder remote = remoteVideoSurfaceview.getHolder();
			remote.setKeepScreenOn(true);
			remote.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			remote.setSizeFromLayout();
			remote.addCallback(remoteCallBack);
			
			/** 将自己的surfaceview设置到最上层 */
			localVideoSurfaceview.setZOrderMediaOverlay(true);
			// X1 sessions send no local video: the camera stops, video is muted and the self view
			// becomes a 1x1 placeholder.
			if(CallingData.isMonitorX1())
			{
				SipService.getService().stopCamera_();
				SipService.getService().setVideoMute(true);
				adjustSurfaceSize(localVideoSurfaceview, 1, 1);// 初始化开始时没有自己画面
				isCameraOpen=false;
			}
			else
			{
				// first=true sizes the self view without storing the size. The stored values come
				// from MSG_ADJUST_SELFVIEW 2 s later.
				adjustSelfSurfaceSize(localVideoSurfaceview,true);
				if (handler != null) 
				{
					handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW, 2000);
				}		    
			}
			adjustRomoteSurfaceSizeByOrientation();
			// The displayed time comes from CallingData's connected time, so resetting secCount
			// here does not restart the clock.
			secCount=0;
			if(handler!=null)
			{
				handler.sendEmptyMessageDelayed(MSG_UPDATE_DURATION, 1000);			
			}
		}
	}

	private boolean enableSwitchCamera() 
	{
		return (Camera.getNumberOfCameras() > 1);
	}

	private void floatView(boolean show) 
	{
		// Margins are set for the current screen before the buttons show. adjustButtonGruopSize
		// does nothing for X1 sessions.
		adjustButtonGruopSize();
		if (CallingData.isMonitorX1())
		{
			if(show)
			{
				initMonitorX1OpBtnView();
				X1CloseBtn.setVisibility(View.VISIBLE);
				if (buttonGroup != null) {
					buttonGroup.setVisibility(View.VISIBLE);
				}
				isShowBtns=true; 
				if (handler != null) 
				{
					handler.removeMessages(MSG_SHOW_BUTTON);
					handler.sendEmptyMessageDelayed(MSG_SHOW_BUTTON, 10000);
				}
			}
			else
			{
				X1CloseBtn.setVisibility(View.INVISIBLE);
				if (buttonGroup != null) 
				{
					buttonGroup.setVisibility(View.INVISIBLE);
				}
				isShowBtns=false;
			}
		}
		else
		{
		// The layout is inflated again on each call, so the buttons are looked up again, their
		// icons refreshed and their listeners attached again to the new views.
		initOpBtnView();
		if (buttonGroup != null) 
		{
			openCameraBtn = (ImageButton) buttonGroup.findViewById(R.id.open_camera_btn);
			muteBtn = (ImageButton) buttonGroup.findViewById(R.id.mute_btn);
			beautyBtn = (ImageButton) buttonGroup.findViewById(R.id.speaker_btn);
			closeBtn = (ImageButton) buttonGroup.findViewById(R.id.end_vediocall_btn);
			switchCameraBtn = (ImageButton) buttonGroup.findViewById(R.id.switch_camera);
			if(isCameraOpen)
			{
				openCameraBtn.setImageResource(R.drawable.connected_op_camera_pressed);		
			}
			else
			{
				openCameraBtn.setImageResource(R.drawable.connected_op_camera);
			}
			
			if (CallService.isMute())
			{
				muteBtn.setImageResource(R.drawable.connected_op_mac_pressed);
			}
			else
			{
				muteBtn.setImageResource(R.drawable.connected_op_mac);
			}	
			initOpBtnListener();
			// Shown buttons hide themselves 5 s later. X1 buttons use 10 s.
			if (show) 
			{
				openCameraBtn.setVisibility(View.VISIBLE);
				openCameraBtn.setClickable(true);
				muteBtn.setVisibility(View.VISIBLE);
				beautyBtn.setVisibility(View.VISIBLE);
				closeBtn.setVisibility(View.VISIBLE);	
				switchCameraBtn.setVisibility(View.VISIBLE);
				isShowBtns=true;
				if (handler != null) 
				{
					handler.removeMessages(MSG_SHOW_BUTTON);
					handler.sendEmptyMessageDelayed(MSG_SHOW_BUTTON, 5000);
				}
				logD("floatView true");
			} 
			else 
			{
				openCameraBtn.setVisibility(View.GONE);
				muteBtn.setVisibility(View.GONE);
				beautyBtn.setVisibility(View.GONE);
				closeBtn.setVisibility(View.GONE);
				switchCameraBtn.setVisibility(View.GONE);
				isShowBtns = false;
				logD("floatView false");
			}
		}
		}

	}

	/** 视频操作按钮初始化监听事件 */
	private void initControl() 
	{	
		// A tap on the video either toggles the button group or, while the effects layer has not
		// been closed by hand, lets effectHelper toggle that layer instead.
		allView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(effectHelper != null)
				{
					if(effectHelper.isCloseEffectslyByManual()) //美颜效果层已手动关闭时切换按钮组显示
					{
						floatView(!isShowBtns);
					}
					else
					{
						effectHelper.changeEffectLayoutVisibility();
					}					
				}
				else
				{
					floatView(!isShowBtns);	
				}								
			}
		});
		
		initOpBtnListener();		
	}
	private void initOpBtnListener()
	{
		// X1 sessions use initMonitorX1OpBtnView's controls instead, so these button listeners are
		// skipped.
		if(!CallingData.isMonitorX1())
		{
			switchCameraBtn.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					MobclickAgent
							.onEvent(getBaseContext(),
									CommonConstant.UMENG_KEY_W_Vedio_switchCamera);
					// Switching needs the camera on and more than one camera. The display
					// orientation is applied at once, and the self size 2 s later.
					if (!isCameraOpen) 
					{
						tipToast(R.string.ip_vedio_please_open_camera);
					}  
					else if (enableSwitchCamera()) 
					{
						SipService.instance().switchCamera();
						setCameraDisplayOrientation();
						if (handler != null) 
						{
							handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW,2000);// 2000毫秒后调整自己的窗口大小
						}
					} 
					else 
					{
						tipToast(R.string.ip_vedio_single_not_switch);
					}
				}
			});
			
			openCameraBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(android.view.View v) {
					MobclickAgent.onEvent(getBaseContext(),
							CommonConstant.UMENG_KEY_W_Vedio_camera_open_close);
					// Rapid repeated toggles are refused with a toast before any camera state
					// changes.
					if (OutCallUtil.isFastDoubleClick(3)) {
						tipToast(R.string.ip_vedio_frequently_change);
						return;
					}

					// Turning the camera off stops it, mutes the outgoing video and shrinks the
					// self view to the 1x1 placeholder.
					if (isCameraOpen) 
					{
						SipService.getService().stopCamera_();
						SipService.getService().setVideoMute(true);
						adjustSurfaceSize(localVideoSurfaceview, 1, 1);
						isCameraOpen = false;
						openCameraBtn.setImageResource(R.drawable.connected_op_camera);
						logD("UpdateLocalCamera(0)");	
					}					
					else
					{
						// Outgoing video is unmuted only when a video format greater than 0 is
						// set. The self view gets its size back 1 s later through
						// MSG_ADJUST_SELFVIEW.
						if(CallingData.getVideoformat() > 0)
						{
							SipService.getService().setVideoMute(false);
						}
						// 先隐藏再显示，刷新本方画面
						localVideoSurfaceview.setVisibility(View.INVISIBLE);
						localVideoSurfaceview.setVisibility(View.VISIBLE);
						isCameraOpen = true;
						openCameraBtn
								.setImageResource(R.drawable.connected_op_camera_pressed);
						logD("UpdateLocalCamera(1)");
						if(handler!=null)
						{
							handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW,1000);
						}			
					}
				}
			});
			
			muteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getBaseContext(),
							CommonConstant.UMENG_KEY_W_Vedio_mute_open_close);
					// The icon follows the new mute state, and the notification is posted again
					// with the current call values.
					if (CallService.isMute()) 
					{
						CallService.instance().makeMute(false);
						muteBtn.setImageResource(R.drawable.connected_op_mac);
					}
					else
					{
						CallService.instance().makeMute(true);
						muteBtn.setImageResource(R.drawable.connected_op_mac_pressed);
					}
					// 更新通知栏
					OutCallUtil.pushNotifacationForCallOn(
							1,
							CallingData.getCalltype(), CallingData.getStatus(),
							CallingData.getName(), CallingData.getNumber(),IpVedioConnectedActivity.class);
				}
			});
			
			beautyBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getBaseContext(),
							CommonConstant.UMENG_KEY_W_Vedio_effectBtn_click);
				    //隐藏原始按钮组
					floatView(false);
					// The normal buttons are hidden first, so the effects layout replaces them on
					// screen.
					if(effectHelper!= null) 
					{
						effectHelper.showEffectsLayout(2);
					}	
					
				}
			});
			
			// Ends the call from this screen. The wait dialog covers the gap until the disconnect
			// event or the 10 s fallback message.
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openWaitDialog();
					closeBtn.setImageResource(R.drawable.connected_op_end_pressed);
					logD("--\u6302\u65ad \u89c6\u9891\u7535\u8bdd \u53d1\u900110\u79d2\u81ea\u52a8\u6302\u65ad\u6d88\u606f --");
					// If no disconnect event arrives, MSG_AUTO_HANGUP_DELAY does the cleanup after
					// 10 s.
					if (handler != null) {
						handler.sendEmptyMessageDelayed(MSG_AUTO_HANGUP_DELAY, 10000);
					}	
					CallService.instance().hangupCall();
					b_active_finish = true;
					NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_AUDIOCALL_ID));
				}
			});
		}
	}

	public void setCameraDisplayOrientation() {
		// Does nothing when SipService has no camera open.
		int cameraId = SipService.instance().getCameraType();
		Camera camera = SipService.instance().getCurOpenCamera();
		if (camera != null) {

			Camera.CameraInfo info = new Camera.CameraInfo();// 定义CameraInfo变量，用以存放获得到的摄像头信息
			// An out-of-range id is treated as the back camera, so getCameraInfo gets a valid
			// index.
			if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras())// 如果摄像头不存在
			{
				cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;// 则将其id设为0
			}
			Camera.getCameraInfo(cameraId, info);// 获取对应id摄像头的信息
			WindowManager windowManager = getWindowManager();
			int rotation = windowManager.getDefaultDisplay().getRotation();// 获取默认（主）显示器的旋转角度
			int degrees = 0;
			switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}
			logD("degrees = " + degrees);
			int result;

			// Sensor orientation and display rotation are combined. For example, a front camera
			// with orientation 270 on a display rotated 90 gives (270+90)%360 = 0, then
			// (360-0)%360 = 0. A back camera with orientation 90 on an unrotated display gives 90.
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {// 如果是前置摄像头
				result = (info.orientation + degrees) % 360;
				result = (360 - result) % 360;// 前置摄像头画面为镜像，需要反向补偿
			} else {// back-facing 后置摄像头
				result = (info.orientation - degrees + 360) % 360;
			}
			logD("result = " + result);
			// The result is applied only when SDK_INT is 14 or higher.
			if (Build.VERSION.SDK_INT >= 14) {
				camera.setDisplayOrientation(result);
			}
		}
	}

	private int getRorateW(int screen_orientation)
	{
		// Frame width of the negotiated format. An unmatched format keeps the 352x288 default.
		int video_w = 352;
		int video_h = 288;
		switch (CallingData.getVideoformat()) 
		{
			case CallConstant.video_format_qcif : 
			{
				video_w = 176;
				video_h = 144;
			} break;
			case CallConstant.video_format_qvga : 
			{
				video_w = 320;
				video_h = 180;
			} break;			
			case CallConstant.video_format_cif:
			{
				video_w = 352;
				video_h = 288;
			} break;
			case CallConstant.video_format_vga:
			{
				video_w = 640;
				video_h = 360;
			} break;
		}
		logD("getRorateW() vedio format case " + CallingData.getVideoformat());
		int remoteRotate = CallingData.getRemoterotate();
		logD("getRorateW() remoteRotate = " + remoteRotate);
		// When the peer is rotated by 90 or 270, the width takes the frame height for either
		// screen orientation. For example, VGA 640x360 gives 360.
		if (remoteRotate == 90 || remoteRotate == 270) {
			if (screen_orientation == 0) {
				video_w = video_h;
			} else {
				video_w = video_h;
			}
		}
		return video_w;
	}


	private int getRorateH(int screen_orientation)
	{
		int video_w = 352;
		int video_h = 288;
		switch (CallingData.getVideoformat()) 
		{
			case CallConstant.video_format_qcif : 
			{
				video_w = 176;
				video_h = 144;
			} break;
			case CallConstant.video_format_qvga : 
			{
				video_w = 320;
				video_h = 180;
			} break;			
			case CallConstant.video_format_cif:
			{
				video_w = 352;
				video_h = 288;
			} break;
			case CallConstant.video_format_vga:
			{
				video_w = 640;
				video_h = 360;
			} break;
		}
		logD("getRorateH() vedio format case " + CallingData.getVideoformat());
		int remoteRotate = CallingData.getRemoterotate();
		logD("getRorateH() remoteRotate = " + remoteRotate);
		// Mirrors getRorateW: when the peer is rotated by 90 or 270, the height becomes the frame
		// width. For example, VGA gives 640.
		if (remoteRotate == 90 || remoteRotate == 270) {
			if (screen_orientation == 0) {
				video_h = video_w;
			} else {
				video_h = video_w;
			}
		}
		return video_h;
	}
	private float getRatio(int w, int h, int screen_orientation) {
		float ratio = 1.0f;
		// Screen sizes of zero or less give a ratio of 1.0 and are not divided.
		if (w <= 0 || h <= 0) {
			ratio = 1.0f;
		} else {
			float video_w = getRorateW(screen_orientation);
			float video_h = getRorateH(screen_orientation);
			logD("getRatio video_w = " + video_w +" video_h =" + video_h);
			float float_w = (float) w / video_w;
			logD("getRatio float_w="+float_w);
			float float_h = (float) h / video_h;
			logD("getRatio float_h="+float_h);
			// Scales along the longer screen side. For example, 1920x1080 with unrotated VGA gives
			// 1920/640 = 3.0.
			if (w > h) {
				ratio = (float) w / video_w;
			} else {
				ratio = (float) h / video_h;
			}
		}
		return ratio;
	}

	
	/**
	 * Returns null when there is no open camera, no parameters or no preview size.
	 */
	public Camera.Size getPreferredPreviewSize() {
		Camera.Size size = null;
		Camera camera = SipService.instance().getCurOpenCamera();
		if (camera != null) {
			Camera.Parameters para = camera.getParameters();
			if (para != null) {
				size = para.getPreviewSize();
				if (size != null) {
					logD("getPreviewSize width=" + size.width + " height"
							+ size.height);
				} else {
					logD("getPreviewSize null");
				}
			}
		}
		return size;
	}
	
	public ArrayList<Integer> getSelfPreviewSize() 
	{
		// add(index, value) inserts and shifts earlier entries back, so after each case the chosen
		// width and height sit at indexes 0 and 1. For example, a 1080 short side without CIF
		// gives [376, 282, 250, 188].
		ArrayList<Integer> size = new ArrayList<Integer>();// 0 宽 1 高
		size.add(0, 250);
		size.add(1, 188);
		boolean iscif = false;
		
		// CIF and QCIF get their own sizes, and every other format uses the second set.
		if (CallConstant.video_format_cif == CallingData.getVideoformat() || CallConstant.video_format_qcif == CallingData.getVideoformat()) 
		{
			iscif = true;
		} 
		
		int screenWidth = CommonUtil.getScreenWidth(getBaseContext());
		int screenHeight = CommonUtil.getScreenHeight(getBaseContext());
		// The size is chosen by the shorter screen side, so it stays the same when the device
		// rotates.
		int shortSide = screenWidth > screenHeight ? screenHeight : screenWidth;
		switch(shortSide)
		{
		case 480:
		{
			if (iscif) 
			{
				size.add(0, 156);
				size.add(1, 128);
			}
			else
			{
				size.add(0, 166);
				size.add(1, 125);
			}		
		}break;
		case 540:
		case 720:
		case 768:
		{
			if (iscif) 
			{
				size.add(0, 234);
				size.add(1, 191);
			}
			else
			{
				size.add(0, 250);
				size.add(1, 188);
			}	
		}break;
		case 1080:
		{
			if (iscif) 
			{
				size.add(0, 352);
				size.add(1, 288);
			}
			else
			{
				size.add(0, 376);
				size.add(1, 282);
			}	
		}break;
		case 1440:
		{
			if (iscif) 
			{
				size.add(0, 468);
				size.add(1, 382);
			}
			else
			{
				size.add(0, 500);
				size.add(1, 376);
			}	
		}break;
		// Short sides not listed above fall into three bands: below 480, between 480 and 1080, and
		// 1080 or more. For example, 800 with CIF gives 234x191.
		default:
		{
			if(iscif)
			{				
				if(shortSide < 480)
				{
					size.add(0, 156);
					size.add(1, 128);
				}
				else if(shortSide > 480 && shortSide < 1080)
				{
					size.add(0, 234);
					size.add(1, 191);
				}
				else
				{
					size.add(0, 352);
					size.add(1, 288);
				}
					
			}
			else
			{
				if(shortSide < 480)
				{
					size.add(0, 166);
					size.add(1, 125);
				}
				else if(shortSide > 480 && shortSide < 1080)
				{
					size.add(0, 250);
					size.add(1, 188);
				}
				else
				{
					size.add(0, 376);
					size.add(1, 282);
				}
			}
		}break;				
		}
		
		logD("getSelfPreviewSize width=" + size.get(0) +" height=" + size.get(1));
		return size;
	}
	
	private void adjustRomoteSurfaceSizeByOrientation() 
	{
		// Sizes the remote view to 16:9, or to 9:16 when the peer rotation is not 0 or 180; this
		// includes -1. Negative margins centre a view wider or taller than the screen.
		int w = CommonUtil.getScreenWidth(getBaseContext());
		int h = CommonUtil.getScreenHeight(getBaseContext());
		logD("ScreenWidth  = " + w + " ScreenHeight =" + h);
		int remoteRotate = CallingData.getRemoterotate();
		if (w > h) 
		{
			float ratio = getRatio(w, h, 0);
			// Landscape: the height fills the screen. For example, 1920x1080 unrotated gives 1920
			// wide with zero margins.
			if (remoteRotate == 0 || remoteRotate == 180) 
			{
				remoteVideoHeight = h;
				remoteVideoWidth = h * 16 / 9;
			}
			else 
			{
				remoteVideoHeight = h;
				remoteVideoWidth = h * 9 / 16;
				
			}
			
			logD("ORIENTATION_LANDSCAPE view_w = " + remoteVideoWidth
					+ " view_h =" + remoteVideoHeight + " ratio =" + ratio);
			if (remoteVideoSurfaceview != null) 
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) remoteVideoSurfaceview
						.getLayoutParams();
				params.width = remoteVideoWidth;
				params.height = remoteVideoHeight;
				// For example, on a 1920x1080 screen with a rotated peer, the width is 607, so
				// each side margin is -(607-1920)/2 = 656.
				params.leftMargin = -(remoteVideoWidth - w)/2;
				params.rightMargin = -(remoteVideoWidth - w)/2;
				params.topMargin = 0;
				params.bottomMargin = 0;
				remoteVideoSurfaceview.setLayoutParams(params);
			}
		} else 
		{
			float ratio = getRatio(w, h, 1);
			
			// Portrait: the width fills the screen. For example, 1080x1920 unrotated gives 607
			// high with 656 px top and bottom margins.
			if (remoteRotate == 0 || remoteRotate == 180) 
			{
				remoteVideoWidth = w;
				remoteVideoHeight = w * 9 / 16;
			}
			else 
			{
				remoteVideoWidth = w;
				remoteVideoHeight = w * 16 / 9;
				
			}
			
			logD("ORIENTATION_PORTIAT view_w = " + remoteVideoWidth
					+ " view_h =" + remoteVideoHeight + " ratio =" + ratio);
			if (remoteVideoSurfaceview != null) 
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) remoteVideoSurfaceview
						.getLayoutParams();
				params.width = remoteVideoWidth;
				params.height = remoteVideoHeight;
				// A view taller than the screen gets negative top and bottom margins, which crop
				// it evenly.
				params.topMargin = -(remoteVideoHeight - h)/2;
				params.bottomMargin = -(remoteVideoHeight - h)/2;
				params.leftMargin = 0;
				params.rightMargin = 0;
				remoteVideoSurfaceview.setLayoutParams(params);
			}
		}
	}
	
	/**
	 * Used to hide the self view. It stays a 1x1 surface instead of being removed.
	 */
	public void adjustSurfaceSize(SurfaceView surfaceview, int w, int h)
	{
		logD("adjustSurfaceSize   w = " + w + " h =" + h);
		// Sizes below 1 are raised to 1, so the smallest result is 1x1.
		if(h <= 1)
			h = 1;
		if(w <= 1)
			w = 1;
		if (surfaceview != null) 
		{
			ViewGroup.LayoutParams params = surfaceview.getLayoutParams();
			params.width = w;
			params.height = h;
			surfaceview.setLayoutParams(params);
		}
		logD("adjustSurfaceSize end");
	}
	
	/**
	 * Both branches lay out the width from size[0] and the height from size[1]. adjustLocalView
	 * swaps them for portrait.
	 */
	public void adjustSelfSurfaceSize(SurfaceView surfaceview, boolean first)
	{
		int w = CommonUtil.getScreenWidth(getBaseContext());
		int h = CommonUtil.getScreenHeight(getBaseContext());
		ArrayList<Integer> size = getSelfPreviewSize();
		logD("adjustSelfSurfaceSize   w = " + w + " h =" + h);
		
		int mlocalVideoHight;
		int mlocalVideoWidth;
		if (w > h) //横屏
		{
			if (surfaceview != null)
			{
				ViewGroup.LayoutParams params = surfaceview.getLayoutParams();
				mlocalVideoHight = size.get(1);
				mlocalVideoWidth = size.get(0);				
				params.width = mlocalVideoWidth;
				params.height = mlocalVideoHight;				
				surfaceview.setLayoutParams(params);
				// Only later calls (first=false) store the size that adjustLocalView reuses on
				// rotation.
				if(!first)
				{
					localVideoWidth = mlocalVideoWidth;
					localVideoHeight = mlocalVideoHight;
				}
				logD("w>h   w = " + localVideoWidth + " h =" + localVideoHeight);
			}
		} else 
		{
			if ( surfaceview != null)
			{
				ViewGroup.LayoutParams params = surfaceview.getLayoutParams();
				mlocalVideoWidth = size.get(0);
				mlocalVideoHight = size.get(1);
				
				params.width = mlocalVideoWidth;
				params.height = mlocalVideoHight;
				surfaceview.setLayoutParams(params);
				if(!first)
				{
					localVideoWidth = mlocalVideoWidth;
					localVideoHeight = mlocalVideoHight;
				}
				logD("w<h   w = " + localVideoWidth + " h =" + localVideoHeight);
			}
		}
		logD("adjustSelfSurfaceSize end");
	}
	
	@SuppressWarnings("deprecation")
	private void adjustSurfaceSizeByOrientation() {
		// Sizes the remote view at 4:3 of the short screen side. The self view is fixed at
		// 320x240, or 176x144 below 480 px.
		int w = CommonUtil.getScreenWidth(getBaseContext());
		int h = CommonUtil.getScreenHeight(getBaseContext());
		if (w > h) {
			remoteVideoHeight = h;
			remoteVideoWidth = h * 4 / 3;
			

			logD("ORIENTATION_LANDSCAPE view_w = " + remoteVideoWidth
					+ " view_h =" + remoteVideoHeight);

			if (remoteVideoSurfaceview != null) {
				ViewGroup.LayoutParams params = remoteVideoSurfaceview
						.getLayoutParams();
				params.width = remoteVideoWidth;
				params.height = remoteVideoHeight;
				remoteVideoSurfaceview.setLayoutParams(params);
			}

			if (localVideoSurfaceview != null) {
				ViewGroup.LayoutParams params = localVideoSurfaceview
						.getLayoutParams();

				// 480 px on the short side decides between the two fixed self-view sizes.
				if (h >= 480) {
					localVideoHeight = 240;
					localVideoWidth = 320;
				} else {
					localVideoHeight = 144;
					localVideoWidth = 176;
				}

				params.width = localVideoWidth;
				params.height = localVideoHeight;

				localVideoSurfaceview.setLayoutParams(params);
			}

		} else if (h > w) {

			remoteVideoWidth = w;
			remoteVideoHeight = w * 3 / 4;

			logD("ORIENTATION_PORTIAT view_w = " + remoteVideoWidth
					+ " view_h =" + remoteVideoHeight);

			if (remoteVideoSurfaceview != null) {
				ViewGroup.LayoutParams params = remoteVideoSurfaceview
						.getLayoutParams();
				params.width = remoteVideoWidth;
				params.height = remoteVideoHeight;
				remoteVideoSurfaceview.setLayoutParams(params);
			}

			if (localVideoSurfaceview != null) {
				ViewGroup.LayoutParams params = localVideoSurfaceview
						.getLayoutParams();

				if (w >= 480) {
					localVideoWidth = 320;
					localVideoHeight = 240;
				} else {
					localVideoWidth = 176;
					localVideoHeight = 144;
				}

				params.width = localVideoWidth;
				params.height = localVideoHeight;
				localVideoSurfaceview.setLayoutParams(params);
			}
		}
		// Adds keep-screen-on to the window flags the window already has.
		WindowManager.LayoutParams mParams = getWindow().getAttributes();
		mParams.flags |=WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setFlags(mParams.flags, mParams.flags);
	}
	
	private void adjustButtonGruopSize()
	{
		// X1 sessions keep their layout margins; only normal calls are adjusted.
		if(!CallingData.isMonitorX1())
		{
			int w = CommonUtil.getScreenWidth(getBaseContext());
			int h = CommonUtil.getScreenHeight(getBaseContext());
			
			if (w > h) 
			{
				logD("\u6a2a\u5c4f");
				// For example, a 1920x1080 screen gives (1920-1080)/4 = 210 px on each side.
				// Portrait uses a fixed 20 px.
				int margin = ( w - h )/4;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonGroup.getLayoutParams();
				params.leftMargin = margin;
				params.rightMargin = margin;
				buttonGroup.setLayoutParams(params);				
			}
			else
			{
				logD("\u7ad6\u5c4f");
				int margin = 20;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonGroup.getLayoutParams();
				params.leftMargin = margin;
				params.rightMargin = margin;
				buttonGroup.setLayoutParams(params);	
			}
		}
	}
	
	private void setScreenOrientation( int degree )
	{
		// Each rotation requests its orientation only when it differs from the current request,
		// which avoids needless relayouts: 0 gives landscape, 180 reverse landscape, 90 portrait
		// and 270 reverse portrait.
		int curr_orientation = getRequestedOrientation();
		// The buttons are hidden before the rotation, and the camera display orientation is
		// applied again 1 s later.
		if( degree == 0 && curr_orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE )
		{
			logD("\u6a2a\u5c4f \u5411\u5de6\u6216\u5411\u53f3 degree\uff1a"+degree);
			floatView(false);
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );	
			 if (handler != null) 
			 {
			      handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW_DIRECTION, 1000);
			  }
		}
		if( degree == 180 && curr_orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE )
		{
			logD("\u6a2a\u5c4f \u5411\u5de6\u6216\u5411\u53f3 degree\uff1a"+degree);
			floatView(false);
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );			
			if (handler != null) 
			{
			      handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW_DIRECTION, 1000);
			}
		}
		
		if( degree == 90 && curr_orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT )
		{
			logD("\u7ad6\u5c4f \u5411\u4e0a\u6216\u5411\u4e0bdegree\uff1a"+degree);
			floatView(false);
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			 if (handler != null) 
			 {
			      handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW_DIRECTION, 1000);
			 }
		}
		if( degree == 270 && curr_orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT )
		{
			logD("\u7ad6\u5c4f \u5411\u4e0a\u6216\u5411\u4e0bdegree\uff1a"+degree);
			floatView(false);
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
			 if (handler != null) 
			 {
			      handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW_DIRECTION, 1000);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A swipe in progress is ended before the views are resized for the new orientation.
		super.onConfigurationChanged(newConfig);

		logD("onConfigurationChanged");
		endVolumeTip();
		// 改变本方显示窗口大小
		adjustLocalView(newConfig.orientation);
	}
	
	/**
	 * A closed camera keeps the 1x1 placeholder. After the self view, the camera orientation, the
	 * remote view and the button margins are also set again.
	 */
	private void adjustLocalView(int screen_orientation)
	{
		if( screen_orientation==Configuration.ORIENTATION_LANDSCAPE) //横屏
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) localVideoSurfaceview
					.getLayoutParams();
			logD("ORIENTATION_LANDSCAPE localVideoHight"+localVideoHeight);
			logD("ORIENTATION_LANDSCAPE localVideoWidth"+localVideoWidth);
			if(isCameraOpen)
			{
				params.height = localVideoHeight;
				params.width = localVideoWidth;
			}
			else
			{
				params.height = 1;
				params.width = 1;
			}			
			localVideoSurfaceview.setLayoutParams(params);
			localVideoSurfaceview.setZOrderMediaOverlay(true);
			setCameraDisplayOrientation();			
			adjustRomoteSurfaceSizeByOrientation();
			adjustButtonGruopSize();
		}
		else
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) localVideoSurfaceview
					.getLayoutParams();
			
			logD("2 width"+localVideoHeight);
			logD("2 height"+localVideoWidth);
			// Portrait swaps the stored landscape size. For example, 250x188 becomes 188 wide and
			// 250 tall.
			if(isCameraOpen)
			{
				params.height = localVideoWidth;
				params.width = localVideoHeight;
			}
			else
			{
				params.height = 1;
				params.width = 1;
			}			
			localVideoSurfaceview.setLayoutParams(params);
			localVideoSurfaceview.setZOrderMediaOverlay(true);
			setCameraDisplayOrientation();
			adjustRomoteSurfaceSizeByOrientation();
			adjustButtonGruopSize();
		}
	}
	@Override
	public void handleSipEventNewCall(Intent intent) {
		
	}

	@Override
	public void handleSipEventInprogress(Intent intent) {
		
	}

	@Override
	public void handleSipEventRinging(Intent intent) {
		
	}

	@Override
	public void handleSipEventConnected(Intent intent) {
		// Closes a wait dialog left open by an earlier hang-up or invite.
		closeWaitDialog();
	}

	@Override
	public void handleSipEventDisconnected(Intent intent) {
		try 
		{
			NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_AUDIOCALL_ID));
		} catch (Exception e) {
			logE("Exception", e);
		}	
		// Stops the tick and the fallback hang-up, since this handler now does that cleanup.
		if (handler != null) {
			handler.removeMessages(MSG_AUTO_HANGUP_DELAY);
			handler.removeMessages(MSG_UPDATE_DURATION);
		}
		// Vibrates only when a connected call was ended by the other side, not by this screen and
		// not by a refusal.
		if(CallingData.getStatus()==2&&!b_active_finish&&!CallingData.isRefuse())
		{
			OutCallUtil.vibratorWhenEndCall();
		}		
		closeWaitDialog();
		b_active_finish = true;
		unregisterSensorListener();
		// finish() only schedules destruction, so the state reset and toasts below still run.
		finish();
		CallingData.setEndtime(System.currentTimeMillis());
		if(!CallingData.isMonitorX1())
		{
			OutCallUtil.insertCallRecord(true);//视频通话记录写进数据库
		}
		CallingData.setStatus(-1);
		CallingData.reset(true);
		IpCallActivity.callPageInRunning = false;	
		// Monitor reasons get their own toasts. Any other nonzero reason shows the error text from
		// CallingData, and 0 shows nothing.
		int reason = intent.getIntExtra("sip.event.args.reason", -1);
		logD("in video call handleSipEventDisconnected reason="+reason);
		if(reason == CallConstant.DISCONNECTED_4_MONITOR_CALL_RUNNING)
		{
			makeToast(R.string.x1_disconnected_errcode_60003);
		}
		else if( reason == CallConstant.DISCONNECTED_4_MONITOR_RELATION_CANCEL )
		{
			makeToast(R.string.x1_disconnected_errcode_60004 );
		}
		else if( reason == CallConstant.DISCONNECTED_4_MONITOR_CLOSED )
		{
			makeToast(R.string.x1_disconnected_errcode_60005 );
		}
		else if( reason == CallConstant.DISCONNECTED_4_MONITOR_CAMERA_OPEN_FAILED )
		{
			makeToast(R.string.x1_disconnected_errcode_60006 );
		}
		else if (reason!=0) 
		{
			String errorMsg = CallingData.getCallingErrorMsg(reason);
			makeToast(errorMsg);
		}
	}

	@Override
	public void handleSipEventFristIFrame(Intent intent) {
		// The first I-frame means remote video is drawing, so the placeholder image is hidden.
		if(remoteVideoSurfaceview!=null)
		{
			if(initbgImg != null)
				initbgImg.setVisibility(View.GONE);
		}
		
		logD("handleSipEventFristIFrame");
		
	}

	
	
	
	private void showTipVideoFormat() {
		// Formats other than the four listed show no toast.
		switch (CallingData.getVideoformat()) {
		case CallConstant.video_format_qcif:
			tipToast(R.string.ip_vedio_format_qcif);
			break;
		case CallConstant.video_format_cif:
			tipToast(R.string.ip_vedio_format_cif);
			break;
		case CallConstant.video_format_vga:
			tipToast(R.string.ip_vedio_format_vga);
			break;
		case CallConstant.video_format_qvga:
			tipToast(R.string.ip_vedio_format_qvga);
			break;
		}
	}

	private CommonDialog inviteDialog = null;
	
	private void InviteDialog() 
	{
		logBegin("\u663e\u793a\u89c6\u9891\u9080\u8bf7\u5bf9\u8bdd\u6846");
		// Each of accept, reject and cancel clears inviteDialog, so the 5 s timeout and onStop see
		// that nothing is pending.
		inviteDialog = new CommonDialog(this,this.getLocalClassName(),100);
		inviteDialog.setTitle(R.string.ip_vedio_reinvite_dlg_title);
		inviteDialog.setMessage(R.string.ip_vedio_reinvite_dlg_content);
		inviteDialog.setPositiveButton(new CommonDialog.BtnClickedListener() {
			
			@Override
			public void onBtnClicked() {
				CallService.instance().acceptUpdate();
				inviteDialog = null;
			}
		}, R.string.ip_vedio_reinvite_dlg_btn_agree);
		inviteDialog.setCancleButton(new CommonDialog.BtnClickedListener() {
			
			@Override
			public void onBtnClicked() {
				CallService.instance().rejectUpdate();
				inviteDialog = null;
			}
		},R.string.ip_vedio_reinvite_dlg_btn_refuse);
		
		inviteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				CallService.instance().rejectUpdate();
				inviteDialog = null;
			}
		});
		// If nothing is chosen within 5 s, MSG_CANCLE_INVITE_DIALOG rejects and dismisses.
		inviteDialog.showDialog();
		if (handler != null) 
		{
			handler.sendEmptyMessageDelayed(MSG_CANCLE_INVITE_DIALOG, 5000); // 5秒没有确定对话框立刻消失
		}
		logEnd("\u663e\u793a\u89c6\u9891\u9080\u8bf7\u5bf9\u8bdd\u6846");
	}

	/**
	 * Ties the remote preview to the remote surface's lifetime. Failures are logged and not
	 * thrown.
	 */
	public class CameraCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			logD("\u89c6\u9891\u901a\u8bdd \u5bf9\u65b9\u89c6\u9891\u663e\u793aSurfaceView\u56de\u8c03 startRemotePreview() ...");
			try {
				SipService.instance().startRemotePreview(remoteVideoSurfaceview);

			} catch (RuntimeException e) {
				logE("\u89c6\u9891\u901a\u8bdd \u6253\u5f00\u89c6\u9891\u9884\u89c8\u5f02\u5e38:", e);
			} catch (Exception e) {
				logE("\u89c6\u9891\u901a\u8bdd \u6253\u5f00\u89c6\u9891\u9884\u89c8\u5f02\u5e38:", e);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			logD("\u89c6\u9891\u901a\u8bdd \u5bf9\u65b9\u89c6\u9891\u663e\u793aSurfaceView\u56de\u8c03 stopRemotePreview() ...");
			try {
				SipService.instance().stopRemotePreview();
			} catch (RuntimeException e) {
				logE("\u89c6\u9891\u901a\u8bdd  \u5173\u95ed\u89c6\u9891\u9884\u89c8\u5f02\u5e38:", e);
			} catch (Exception e) {
				logE("\u89c6\u9891\u901a\u8bdd  \u5173\u95ed\u89c6\u9891\u9884\u89c8\u5f02\u5e38:", e);
			}
		}
	}

	@Override
	public void handleSipEventReinvite(Intent intent) {

	}

	@Override
	public void handleSipEventNetQosNotify(Intent intent) {
		// 网络信号强度：1非常好 2较好 3一般 4差
		int reason = intent.getIntExtra("sip.event.args.reason", -1);
		// Quality codes 1 to 4 choose an icon. Other codes leave the current icon.
		if (reason == 1) {
			if (netQosSignalImg != null) {
				netQosSignalImg.setImageResource(R.drawable.net_signal_verygood);
			}
		} else if (reason == 2) {
			if (netQosSignalImg != null) {
				netQosSignalImg.setImageResource(R.drawable.net_signal_good);
			}
		} else if (reason == 3) {
			if (netQosSignalImg != null) {
				netQosSignalImg.setImageResource(R.drawable.net_signal_normal);
			}
		} else if (reason == 4) {
			if (netQosSignalImg != null) {
				netQosSignalImg.setImageResource(R.drawable.net_signal_bad);
			}
		}
	}
	
	private void tipToast(String txt)
	{
		// Empty text shows no toast.
		if(!TextUtils.isEmpty(txt))
		{
			Toast.makeText(getBaseContext(), txt, Toast.LENGTH_SHORT).show();
			logD("toast show:" + txt);
		}
	}
	private void tipToast(int res_id)
	{
		// Resource ids of 0 or less show no toast.
		if(res_id > 0)
		{
			Toast.makeText(getBaseContext(), res_id, Toast.LENGTH_SHORT).show();
			logD("toast show:" + getString(res_id));
		}
	}
	
	private void closeWaitDialog()
	{
		// Stops the animation and drops the reference, so the next open creates a new dialog.
		if( waitDialog != null )
		{
			waitDialog.clearAnimation();
			waitDialog = null;
		}
	}
	
	private void openWaitDialog()
	{
		// Any current dialog is closed first, so only one wait dialog exists at a time.
		closeWaitDialog();
		if(waitDialog==null)
		{
			waitDialog = new CommonWaitDialog(this,getString(R.string.ip_call_please_waiting));
			waitDialog.startAnimation();
		}
	}
	
	private void openInvateWaitDialog()
	{
		closeWaitDialog();
		if( waitDialog == null )
		{
			waitDialog = new CommonWaitDialog(this,getString(R.string.ip_vedio_waiting_B_accepting));
			
			waitDialog.startAnimation();
		}
	}
	@Override
	public void handleHeadsetPlug(Intent intent) {
		logD("into headsetreceiver!");
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
			// A state extra of 1 means a headset was plugged in. Any other value, including a
			// missing extra, counts as unplugged.
			if (intent.getIntExtra("state", 0) == 1) {// 耳机插入
				logD("this is headphone plugged");
				if(SpeakerUtil.isSpeakerOpened(getBaseContext()))
					SpeakerUtil.setSpeakerOnOrOff(getBaseContext(), false);
				CallAudioPlayer.getInstance().setAudioMode(CommonConstant.AUDIO_MODE_IN_COMMUNICATION);
			} else {// 未插入耳机
				logD("this is headphone unplugged");
				if (!SpeakerUtil.isSpeakerOpened(getBaseContext())) {
					SpeakerUtil.setSpeakerOnOrOff(getBaseContext(), true);
				}
				CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
			}
		} else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
			logD("Intent.ACTION_MEDIA_BUTTON  2222");
		}
	}
	
	@Override
	public void handleSipEventAddVideoFail(Intent intent) {
		closeWaitDialog();
		tipToast(R.string.ip_vedio_reinvite_fail);
		// Makes the camera button clickable again after the failed video invite.
		openCameraBtn.setClickable(true);
	}

	@Override
	public void handleSipEventStartCameraPreview(Intent intent) {
		setCameraDisplayOrientation(); 
	}

	@Override
	public void handleSipEventRemoteRotate(Intent intent) {
		int rotate = intent.getIntExtra("sip.event.args.reason",-1);
		// The new peer rotation is stored before the remote view is resized, because the resize
		// reads it from CallingData.
		CallingData.setRemoterotate(rotate);
		logD("handleSipEventRemoteRotate rotate= "+rotate);
		adjustRomoteSurfaceSizeByOrientation();
	}
	
	@Override
	public void handleNetWorkInvalid(Intent intent) {
		openWaitDialog();
		endVolumeTip();
		// Hangs up with the network-change reason and closes the screen. b_active_finish stops
		// onDestroy from hanging up again.
		CallService.instance().hangupCallN(CallConstant.DISCONNECTED_4_NET_CHANGE);
		tipToast(R.string.ip_call_network_error_inconnected);
		OutCallUtil.vibratorWhenEndCall();
		unregisterSensorListener();
		b_active_finish = true;
		finish();
	}
	
	@Override
	public void handleMakeCallEnd(Intent intent) {
		
	}
	
	@Override
	public void handleResetCamera(Intent intent) {
		
		int reason = intent.getIntExtra("sip.event.args.reason", -1);

		logD("handleResetCamera reason=" + reason);
		if(handler!=null)//调整自己的摄像头方向
		{
			handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW_DIRECTION, 1000);
		}
		// The reason carries the new video format and is stored only when a nonzero format is
		// already set.
		if (CallingData.getVideoformat() != 0) {
			logD("handleResetCamera setVideoformat " + reason);
			CallingData.setVideoformat(reason);
		}
	}
	
	@Override
	public void handleRemoteCameraStatus(Intent intent) {
		int reason = intent.getIntExtra("sip.event.args.reason", -1);
		// Reasons 0 and 2 show the placeholder with different toasts, reason 1 hides it, and other
		// values change nothing.
		if (reason == 0 || reason == 2)
		{
			initbgImg.setVisibility(View.VISIBLE);
			if (reason == 0) 
			{
				tipToast(R.string.ip_vedio_B_closeVedio);
			} 
			else 
			{
				tipToast(R.string.ip_vedio_netlow_cant_show_B_vedio);
			}
		}
		else if(reason == 1)
		{
			initbgImg.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void handleNotificationMakemute(Intent intent) 
	{
		// Brings the mute icon in line with a mute change made from the notification.
		if (!CallService.isMute()) 
		{
			muteBtn.setImageResource(R.drawable.connected_op_mac);
		}
		else
		{
			muteBtn.setImageResource(R.drawable.connected_op_mac_pressed);
		}
	}
	
	@Override
	public void handleSipEventVideoEffects(int type) {
		if(effectHelper != null)
		{
			effectHelper.handleEffectEvent(type);
		}
	}

	@Override
	public void handleMsgSendBackEnd(Intent intent) {
	}

	@Override
	public void handleDeviceUnrelated(Intent intent) {
		Bundle bundle = intent.getExtras();
		if(bundle != null)
		{
			String nube = bundle.getString("nubeNumber");
			// Only acts when the unlinked number is this call's number and the session is an X1
			// monitor. The call is then hung up, the running flag cleared and the screen closed.
			if(CallingData.getNumber().equals(nube) && CallingData.isMonitorX1()){	
				CallService.instance().hangupCall();
				NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
				makeToast(R.string.x1_disconnected_errcode_60004);
				b_active_finish = true;
				finish();
			}
		}
	}
}
