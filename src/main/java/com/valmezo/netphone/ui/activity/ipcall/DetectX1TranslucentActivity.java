/*
 * Runs the screen for a video call. It shows the remote video on a SurfaceView sized to the screen
 * orientation, a call timer, mute and hang-up buttons, and a network-quality icon. A Handler
 * drives the timer. onResume starts it, and each tick reads the connected time from CallingData
 * and schedules the next tick. onStop removes pending messages and nulls the handler. Of the SIP
 * events from the base class, a disconnect or an invalid network closes the screen and a QoS
 * notice changes the icon. Leaving the screen while the call status is 2 hangs up, and onDestroy
 * clears the call-running preference and resets CallingData.
 */
package com.valmezo.netphone.ui.activity.ipcall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmezo.baseservice.CallService;
import com.valmezo.baseservice.SipService;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.netphoneip.R;

public class DetectX1TranslucentActivity extends CallBaseActivity {

	private ImageButton muteBtn = null;			//静音按钮
	private ImageButton closeBtn = null;		//挂断按钮
	private ImageView netQosSignalImg = null; 		//网络质量
	private TextView duration = null;				//显示通话时长
	private final int MSG_UPDATE_DURATION = 0;
	private final int MSG_AUTO_HANGUP_DELAY = 3;	//延时关闭界面
	/**
	 * On each MSG_UPDATE_DURATION it takes whole seconds since the connected time and posts itself
	 * again 1000 ms later, for example 65400 ms elapsed gives 65 for secToTime.
	 * MSG_AUTO_HANGUP_DELAY only finishes the activity.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_UPDATE_DURATION: 
				if(duration != null){	
					int secCount = (int) ((System.currentTimeMillis()-CallingData.getConnectedtime())/1000);
					duration.setText(CommonUtil.secToTime(secCount));
					// Checking the field here means no further tick is posted once onStop has set
					// it to null.
					if(handler!=null){
						handler.sendEmptyMessageDelayed(MSG_UPDATE_DURATION, 1000);
					}
						   
				}
			break;
			case MSG_AUTO_HANGUP_DELAY:
				 finish();	
			}
		}
	};
	/**
	 * Set only by addBtn2Window and cleared by removeBtnLayout, so a non-null value means the
	 * bottom overlay is attached to the window manager.
	 */
	private RelativeLayout layout=null;

	private MySurfaceView mySurfView = null;
	private SurfaceView remoteVideoSurfaceview = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//点亮屏幕 锁屏时显示 全屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
							 WindowManager.LayoutParams.FLAG_FULLSCREEN|
							 WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// requestWindowFeature has to come before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		setContentView(R.layout.detect_x1_activity_opt_popupwin);
		// Must run after setContentView, because every findViewById lookup in initOptView would
		// otherwise return null.
		initOptView();
	}
	/**
	 * Inflates a separate layout and adds it as a TYPE_SYSTEM_ALERT window, full width and 80 px
	 * tall at the bottom. Adding that window type needs the system-alert-window permission, or
	 * addView throws.
	 */
	private void addBtn2Window() {
		//添加view 到系统窗口
		layout= (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.detect_x1_activity_opt, null);
	 	WindowManager windowManager = getWindowManager();		
	 	WindowManager.LayoutParams wp = new WindowManager.LayoutParams();
	 	wp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
	 	wp.gravity = Gravity.BOTTOM | Gravity.CENTER;	
	 	wp.width = WindowManager.LayoutParams.FILL_PARENT;
	 	wp.height = 80;
	    windowManager.addView(layout, wp);	    
	    layout.invalidate();	    
  	  	windowManager.updateViewLayout(layout, wp); 

	}
	/**
	 * Nulling the field after removeView makes a second call do nothing instead of removing an
	 * unattached view.
	 */
	private void removeBtnLayout(){
		if(layout!=null){
			 WindowManager windowManager = getWindowManager();				
			 windowManager.removeView(layout);
			 layout=null;
		}
	}
	private void initOptView() {
		// The surface lookup must come first, since the sizing call below returns early on a null
		// surface. Passing false sizes it without regard to the remote rotation.
		initSurfaceView();
		adjustRomoteSurfaceSizeByOrientation(remoteVideoSurfaceview, false);
		netQosSignalImg = (ImageView)findViewById(R.id.net_signal_qos_icon);
		duration = (TextView)findViewById(R.id.video_call_time);
		muteBtn = (ImageButton)findViewById(R.id.mute_btn);
		closeBtn = (ImageButton)findViewById(R.id.end_vediocall_btn);
		duration.setText("00:00");
		
		muteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current mute state comes from CallService rather than from the button, and
				// the pressed icon marks the muted state.
				if(CallService.isMute()==true){
					CallService.instance().makeMute(false);
					muteBtn.setImageResource(R.drawable.monitor_vedio_mute_normal);
				}else{
					CallService.instance().makeMute(true);
					muteBtn.setImageResource(R.drawable.monitor_vedio_mute_press);
				}
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() is called right after the hang-up, and the delayed
				// MSG_AUTO_HANGUP_DELAY finish is a fallback. onStop removes it if the activity
				// stops first.
				closeBtn.setImageResource(R.drawable.monitor_vedio_camera_press);
				if(handler!=null){
					handler.sendEmptyMessageDelayed(MSG_AUTO_HANGUP_DELAY, 10 *1000);
				}
				CallService.instance().hangupCall();
				finish();
			}
		});
		
	
	}


	private void initMySurfaceView() {
	}

	@SuppressWarnings("deprecation")
	private void initSurfaceView() {
		remoteVideoSurfaceview = (SurfaceView) findViewById(R.id.remote_video_surfaceview);		
		remoteVideoSurfaceview.setFocusable(true);
		SurfaceHolder remoteHolder = remoteVideoSurfaceview.getHolder();
		remoteHolder.setKeepScreenOn(true);
		// This setting is deprecated and ignored on newer Android versions, which is why the
		// method suppresses deprecation warnings.
		remoteHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		remoteHolder.setSizeFromLayout();
		remoteHolder.addCallback(new CameraCallBack());
	
	}
	
	/**
	 * Ties remote preview to the surface lifetime, starting it when the surface exists and
	 * stopping it when the surface goes away. Start failures are logged and stop failures are
	 * swallowed, so neither one crashes the activity.
	 */
	public  class CameraCallBack implements SurfaceHolder.Callback{		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try{
					SipService.instance().startRemotePreview(remoteVideoSurfaceview);					
					
			}catch(RuntimeException runtimeException){
				logE("startRemotePreview fail", runtimeException);
			}catch(Exception exception){
				logE("startRemotePreview fail", exception);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			try{

					SipService.instance().stopRemotePreview();
			}catch(RuntimeException runtimeException){
			}catch(Exception exception){
			}
		}
	
	}
	
	/**
	 * Left empty so the back key does nothing. The screen closes only through hang-up, disconnect
	 * or network-failure handling.
	 */
	@Override
	public void onBackPressed() {
		
	}

	/**
	 * 描述：根据屏幕方向调节远端视频surface的大小.
	 * @param remoteVideoSurfaceview 远端视频surface
	 * @param followRemoteRotate 是否参考远端画面的旋转方向
	 */
	public void adjustRomoteSurfaceSizeByOrientation(SurfaceView remoteVideoSurfaceview,
			boolean followRemoteRotate) {
		// w > h counts as landscape, and a square screen falls into the portrait branch.
		// Multiplying before dividing avoids early truncation. In portrait with w=1080, h=1920,
		// following the remote rotation at rotation 0 gives view_h = 1080*9/16 = 607, and the top
		// margin is -(607-1920)/2 = 656, which centres the video vertically.
		if (remoteVideoSurfaceview == null) {
			
			logD("remoteVideoSurfaceview == null ");
			return;
		}			
		int view_w = 0;
		int view_h = 0;
		int w = CommonUtil.getScreenWidth(getBaseContext());
		int h = CommonUtil.getScreenHeight(getBaseContext());
		int remoteRotate = CallingData.getRemoterotate();
		if(w>h){				
				if(followRemoteRotate == true){
					if(remoteRotate == 0 || remoteRotate == 180){
						view_w = h*16/9;
						view_h = h;
					}else{
						view_w = h*9/16;
						view_h = h;
					}
				}else{
					view_w = h*16/9;
					// Subtracts 80 px, the same height addBtn2Window gives the bottom overlay. For
					// example, 1920x1080 with false gives 1920x1000 with zero side margins.
					view_h = h- 80 ;
				}
			   logD("ORIENTATION_LANDSCAPE view_w = "+view_w+" view_h ="+view_h);

				if(remoteVideoSurfaceview != null){
				// The landscape branch casts to FrameLayout.LayoutParams and the portrait branch
				// to RelativeLayout.LayoutParams. Each cast holds only if the surface's parent in
				// the layout is of that type, otherwise it throws a ClassCastException.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) remoteVideoSurfaceview
						.getLayoutParams();
						params.width = view_w;
						params.height = view_h;
						params.leftMargin = -(view_w-w)/2;						 
						params.rightMargin = -(view_w-w)/2;
						params.topMargin = 0;
						params.bottomMargin = 0 ;
						remoteVideoSurfaceview.setLayoutParams(params);
				}
		}else{
				if(followRemoteRotate==true){
					if(remoteRotate == 0 || remoteRotate == 180){
						view_w = w;
						view_h = w*9/16;
					}else{
						view_w = w;
						view_h = w*16/9;
					}
				}else{
						view_w = w;
						view_h = w*16/9;
				}
				logD("ORIENTATION_PORTIAT view_w = "+view_w+" view_h ="+view_h);
				if(remoteVideoSurfaceview != null){
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) remoteVideoSurfaceview
							.getLayoutParams();
							params.width = view_w;
							params.height = view_h;
							params.topMargin = -(view_h-h)/2;						 
							params.bottomMargin = -(view_h-h)/2;
							params.leftMargin = 0;
							params.rightMargin = 0;
							remoteVideoSurfaceview.setLayoutParams(params);
				}
		}
	}
														   
	
	@Override
	protected void onResume() {
		super.onResume();		
		// Posts the first timer tick. Once onStop has nulled the handler, a later resume posts
		// nothing.
		remoteVideoSurfaceview.setVisibility(View.VISIBLE);
		if(handler!=null){
			handler.sendEmptyMessageDelayed(MSG_UPDATE_DURATION,1000);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//通话中离开界面则挂断
		if(CallingData.getStatus() == 2){
			CallService.instance().hangupCall();
		}	
		
	}
	@Override
	protected void onStop() {
		super.onStop();		
		if(handler!=null){
			// Both message types are removed before the field is nulled, so no queued tick or
			// delayed finish runs after stop.
			handler.removeMessages(MSG_AUTO_HANGUP_DELAY);
			handler.removeMessages(MSG_UPDATE_DURATION);
			handler=null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();  
		// Clears the running-call flag and calls diCalibrationBeforeAudioStart with 0 before
		// CallingData is reset, so the next call starts from cleared state.
		NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
		SipService.instance().diCalibrationBeforeAudioStart(0);
		CallingData.reset(true);
	}
	
	/**
	 * Maps reason 1 to 4 to the icons from very good down to bad. Any other value, including -1,
	 * leaves the icon unchanged.
	 */
	protected void updateSignalQosIcon(int reason){
		if(reason == 1){
		  if(netQosSignalImg != null){
			 netQosSignalImg.setImageResource(R.drawable.net_signal_verygood);		
		  }
		}else if(reason == 2){
		  if(netQosSignalImg != null){
			 netQosSignalImg.setImageResource(R.drawable.net_signal_good);		
		  }
		}else if(reason == 3){
		  if(netQosSignalImg != null){		  
			 netQosSignalImg.setImageResource(R.drawable.net_signal_normal);
		  }
		}else if(reason == 4){
			if(netQosSignalImg != null){		  
			    netQosSignalImg.setImageResource(R.drawable.net_signal_bad);
			}
		}		
	}
	//-----------------------------------------------SIP CallBack---------------------------------------------------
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
		
	}
	@Override
	public void handleSipEventDisconnected(Intent intent) {
		NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
		// Status is set to -1 before the reset, so onPause, triggered by finish(), sees no status
		// 2 and does not hang up again.
		CallingData.setStatus(-1);
		CallingData.reset(true);
		finish();
	}
 
	@Override
	public void handleSipEventFristIFrame(Intent intent) {

	} 
	@Override
	public void handleSipEventReinvite(Intent intent) {

	}
	@Override
	public void handleSipEventNetQosNotify(Intent intent) {
		// A missing extra yields -1, which updateSignalQosIcon ignores.
		int reason = intent.getIntExtra("sip.event.args.reason", -1);
		updateSignalQosIcon(reason);		
	}

	@Override
	public void handleHeadsetPlug(Intent intent) {

		
	}

	@Override
	public void handleSipEventVideoEffects(int state) {
		
	}

	@Override
	public void handleMakeCallEnd(Intent intent) {
		
	}

	@Override
	public void handleResetCamera(Intent intent) {
		
	}


	@Override
	public void handleRemoteCameraStatus(Intent intent) {
		
	}

	@Override
	public void handleSipEventStartCameraPreview(Intent intent) {
	}

	@Override
	public void handleSipEventAddVideoFail(Intent intent) {
		
	}

	@Override
	public void handleNotificationMakemute(Intent intent) {
		
	}
	@Override
	public void handleSipEventRemoteRotate(Intent intent) {
		// The rotation is only logged here, and the surface is not resized.
		int rotate = intent.getIntExtra("sip.event.args.reason", -1);
		logD("handleSipEventRemoteRotate rotate= "+rotate);
	}
	@Override
	public void handleNetWorkInvalid(Intent intent) {
		// The toast is shown before finish so the user sees why the call screen closed.
		makeToast(R.string.ip_call_network_error_inconnected);
		finish();
	}
	@Override
	public void handleDeviceUnrelated(Intent intent) {

	}

	@Override
	public void handleMsgSendBackEnd(Intent intent) {

	}

}
