/*
 * Drives an Activity's comment input bar: a text field with a send button, an attachment grid
 * (photo, video, audio, vcard) and a press-to-record audio panel. Every actual send goes to the
 * host through SendCallbackInterface. The constructor finds views by id in the Activity and
 * registers all listeners, so the host must forward touches on the record panel to
 * handleRecordLayoutTouchEvent and call onPause and onDestroy. Recording is a small state machine
 * (IDLE, READY, ING) driven by delayed posts, with a background thread that ticks the seconds
 * counter on the UI thread. The text watcher treats "@name" followed by U+2005 as one unit for
 * picking and deleting group members.
 */
package com.valmezo.netphone.component;

import android.text.TextUtils;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.CommonConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.ui.activity.onekeyvisit.FamilyCircle;
import com.valmezo.netphone.ui.adapter.NoticeGridViewAdapter;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.netphone.utils.NetWorkUtil;
import com.valmezo.netphone.utils.SoundMeter;
import com.valmezo.netphoneip.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 呼加评论菜单
 * 
 */
public class NoticeCommentMenu{
	private static final String TAG = "NoticeCommentMenu";
	/**
	 * The text send button and the more button accept a null callback, which skips the pre-send
	 * check; the menu actions check for null before calling.
	 */
	private SendCallbackInterface callback = null; // 发送消息呼叫接口
	private GridView noticeGridView = null;	
	/**
	 * True means releasing the finger sends the clip. It is set when recording actually starts,
	 * flipped by ACTION_MOVE inside or outside the button, and cleared by sendRecordedFile when
	 * the clip is rejected.
	 */
	private boolean isRecordSend = false;
	/**
	 * Set while the 500 ms delayed stop-and-send is pending, so stopRecord calls in that window
	 * return early.
	 */
	private boolean isRecordStopping = false;	//已在延迟停止并发送录音
	/**
	 * Holds the most recently built dialog from the video or photo menus; the button handlers and
	 * onDestroy dismiss it through this field.
	 */
	private CommonDialog dialog;
	private SoundMeter recorder = null;
	/**
	 * Counts timer ticks, one per second, and is changed only on the UI thread. The first tick
	 * shows 00:00 and moves it to 1, so the elapsed time is roughly this value minus one.
	 */
	private int rcdSeconds = 0;		//已录音时间
	private Activity chatActivity;
	private FamilyCircle familyCircleA;
	private FamilyCircle familyCircleB;
	/**
	 * Shared by the edit text and focusTv focus listeners: the first focus gain of either one is
	 * swallowed, so the keyboard or the grid does not pop up from the initial focus.
	 */
	private boolean initFlag = true;
	private LinearLayout moreSelctLayout;
	private RelativeLayout recordLayout;
	private Button commentSendBtn;
	private ImageButton moreSelectBtn;
	/**
	 * A focus target: when it gains focus, its listener hides the keyboard and opens the
	 * attachment grid.
	 */
	private TextView focusTv;
	private ImageView noticeRecordBtn;
	private TextView noticeRecordTime;
	private TextView noticeRecordTip;
	private EditText commentEditText;
	private ProgressBar rcdProgressBar;
	/**
	 * The live timer. Each startRecord replaces it, and stopRecording cancels it and sets it to
	 * null.
	 */
	private RcdRunnable rcdProgressRun = null;
	/**
	 * Increases for each new timer so that cancellation logs can name which timer stopped.
	 */
	private int rcdIndex = 0;
	/**
	 * Text length and mention start captured in beforeTextChanged for afterTextChanged to compare
	 * against.
	 */
	private int beforeLength = 0;
	private int beforePos = 0;
	/**
	 * When true, a one-character insert of '@' opens the member picker. Multi-character inserts
	 * (setText, paste) set it false so inserted text ending in '@' does not trigger it. Each
	 * non-empty change sets it back to true.
	 */
	private boolean selectGroupflag = true;
	private String saveString = "";
	private boolean deleFlag = false;
	/**
	 * Recording states: IDLE, then READY during the 100 ms delay after a press, then ING while the
	 * recorder runs.
	 */
	private static final int RECORDING_STATUS_IDLE = 0;
	private static final int RECORDING_STATUS_READY = 1;
	private static final int RECORDING_STATUS_ING = 2;
	private int recordingStatus = RECORDING_STATUS_IDLE;	//标识是否正在录音
	/**
	 * Values that NoticeGridViewAdapter passes to sendType; the constructor's switch maps each one
	 * to a menu action.
	 */
	public static final int MSG_TYPE_PIC = 1;
	public static final int MSG_TYPE_VIDEO = 2;
	public static final int MSG_TYPE_AUDIO = 3;
	public static final int MSG_TYPE_VCARD = 4;
	/**
	 * Implemented by the host. This component only manages the UI and calls these methods to do
	 * the actual sending.
	 */
	public interface SendCallbackInterface {
		/*-------------------------普通消息文件接口--------------------------*/
		/**
		* 发送文本消息
		*/
		boolean onSendTxtMsg(String content);
		/**
		 * 在发送消息前，执行与网络、IM 服务等相关的检查, 用户实现该接口，对即将发送的消息进行一些检查
	     * 例如，是否与服务器建立好连接等等；如果返回 false，组件不会向下再执行, 如果返回 true，组件则发送消息
	     * @return
	     */
		boolean doPreSendCheck();

		/**选择群聊成员
		 */
		void onSelectGroupMemeber();

		/*-------------------------普通消息文图片接口--------------------------*/
		/**
		* 从相册中，选择图片后，发送出去
		*/
		void onSendPicFromNative();

		/**
		* 拍摄照片后，发送出去
		*/
		void onSendPicFromCamera();

		/*-------------------------普通消息视频接口--------------------------*/
		/**
		 * 从相册中选择视频发送
		 */
		void onSendVideoFromNative();
		/**
		 * 拍摄视频后，发送出去
		 */
		void onSendVideoFromCamera();
		/*-------------------------音频消息接口--------------------------*/
		/**
		* 发送音频消息
		*/
		void onSendAudio(String filepath, int filelength);
		/**
		* 发送名片
		*/
		void onSendVcard();
	}

	/**
	 * Looks up every view by id in the Activity, so the Activity's layout must already be set and
	 * must contain all these ids.
	 */
	public NoticeCommentMenu(Activity activity, SendCallbackInterface callback) {
		LogUtil.begin("");
		this.callback = callback;
		this.chatActivity = activity;
		this.familyCircleA = (FamilyCircle)this.chatActivity.findViewById(R.id.notice_circle_a);
		this.familyCircleB = (FamilyCircle)this.chatActivity.findViewById(R.id.notice_circle_b);
		//获取附件菜单布局
		this.moreSelctLayout=(LinearLayout)this.chatActivity.findViewById(R.id.ll_attachment_panel);
		this.recordLayout = (RelativeLayout)this.chatActivity.findViewById(R.id.notice_record);
		this.commentSendBtn = (Button)this.chatActivity.findViewById(R.id.notice_send_btn);
		this.moreSelectBtn = (ImageButton)this.chatActivity.findViewById(R.id.notice_more_select_btn);
		this.focusTv = (TextView)this.chatActivity.findViewById(R.id.focus_tv);
		this.noticeRecordBtn = (ImageView)this.chatActivity.findViewById(R.id.notice_record_btn);
		this.noticeRecordTime = (TextView)this.chatActivity.findViewById(R.id.notice_record_time);
	    this.noticeRecordTip = (TextView)this.chatActivity.findViewById(R.id.notice_record_hint);
	    this.commentEditText = (EditText)this.chatActivity.findViewById(R.id.notice_comment_text);
	    //初始化录音进度条
	    this.rcdProgressBar = (ProgressBar)this.chatActivity.findViewById(R.id.rcd_progress_bar);
		//初始化附件菜单
		NoticeGridViewAdapter noticeGridViewAdapter = new NoticeGridViewAdapter(this.chatActivity);
		noticeGridView = (GridView) this.chatActivity.findViewById(R.id.attachment_gridview);

		noticeGridView.setAdapter(noticeGridViewAdapter);
		noticeGridViewAdapter.setComentNoticeListener1(new NoticeGridViewAdapter.ComentNoticeListener1() {
			@Override
			public void sendType(int type) {
				switch (type) {
					case MSG_TYPE_PIC:
						sharePhotoMenu();
						break;
					case MSG_TYPE_VIDEO:
						shareVideoMenu();
						break;
					case MSG_TYPE_AUDIO:
						shareRecord();
						break;
					case MSG_TYPE_VCARD:
						shareVcard();
						break;
					default:
						break;
				}
			}
		});
		// Listeners are registered only after every view field has been resolved, because they
		// refer to those fields.
		this.initOnclik();
		this.recorder = new SoundMeter(activity);
		Log.d(TAG, "end");
	}

	/**
	 * 更新EditText显示内容
	 */
	public void setDraftTxt(String draftTxt){
		// A non-empty draft clears selectGroupflag so that restoring text ending in '@' does not
		// open the picker. For a one-character draft "@", after is 1, so beforeTextChanged would
		// not clear the flag by itself. An empty draft moves focus to focusTv, whose listener
		// opens the grid unless this is the first focus event.
		if(!TextUtils.isEmpty(draftTxt)){
			this.selectGroupflag = false;
			this.commentEditText.setText(draftTxt);
			this.commentEditText.setSelection(draftTxt.length());
			this.commentEditText.requestFocus();
		}else{
			this.commentEditText.setText("");
			if(!this.focusTv.hasFocus()){
				this.focusTv.requestFocus();
				this.selectGroupflag = true;
			}
		}
	}
	
	/**
	 * 群聊时，点击人物后，编辑框特殊显示
	 * @param name
	 */
	public void setSpecialtxt(String name){
		LogUtil.d("编辑栏有@某人"+name);
		int pos = this.commentEditText.getSelectionStart();
		String textStr = this.commentEditText.getEditableText().toString();
		StringBuffer sb = new StringBuffer();
		sb.append(textStr);
		sb.insert(pos, name+'\u2005');
		String setText = sb.toString();
		this.commentEditText.setText(setText);
		this.commentEditText.setSelection(name.length()+pos+1);
		this.commentEditText.requestFocus();
		CommonUtil.showSoftInputFromWindow(this.chatActivity);
	}
	
	/**
	 * 获取草稿编辑框的焦点
	 */
	public void requestInputFocus() {
		// If the field lacks focus, requesting it fires the focus listener, which hides the panels
		// and shows the keyboard. If it already has focus, no focus event would fire, so the same
		// work is done here directly.
		if(!this.commentEditText.hasFocus()){
			this.commentEditText.setSelection(this.commentEditText.getText().length());
			this.commentEditText.requestFocus();
		}else{
			if (this.moreSelctLayout.getVisibility() == View.VISIBLE) {
				this.moreSelctLayout.setVisibility(View.GONE);
			}
			if(this.recordLayout.getVisibility() == View.VISIBLE){
				this.recordLayout.setVisibility(View.GONE);
			}
			CommonUtil.showSoftInputFromWindow(this.chatActivity);
		}
	}
	
	/**
	 * 获取输入框的草稿
	 * @return
	 */
	public String obtainInputTxt(){
		// Trimmed copy, used only to decide whether there is anything to send. sendMessage sends
		// the untrimmed text.
		return this.commentEditText.getText().toString().trim();
	}
	
	/**
	 * 录音布局，附加菜单布局隐藏
	 */
	public void setHide(){
		if(this.moreSelctLayout.getVisibility() == View.VISIBLE){
			this.moreSelctLayout.setVisibility(View.GONE);
		}
		if(this.recordLayout.getVisibility() == View.VISIBLE){
			this.recordLayout.setVisibility(View.GONE);
		}
	}
	
	private void initOnclik(){
		//录音
		this.noticeRecordBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Puts back the idle hint when the record button loses focus.
				if (!hasFocus){
					noticeRecordTip.setText(R.string.tv_pressed_recording);
				}
			}
		});

		//输入框焦点
		this.commentEditText
		.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LogUtil.d("输入框 onFocusChange:"+hasFocus);
				// The first focus gain is skipped through initFlag. Later gains close the
				// attachment and record panels and show the keyboard.
				if (hasFocus) {
					if(initFlag){
						initFlag = false;
					}else{
					if (moreSelctLayout.getVisibility() == View.VISIBLE) {
						moreSelctLayout.setVisibility(View.GONE);
					}
					if(recordLayout.getVisibility() == View.VISIBLE){
						recordLayout.setVisibility(View.GONE);
					}
					CommonUtil.showSoftInputFromWindow(chatActivity);
					}
				}
			}
		});
		this.commentEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes the touch only when it has just taken focus. Once the field is focused,
				// it returns false so the EditText handles taps normally.
				boolean focused = false;
				if (!commentEditText.hasFocus()) {
					commentEditText.requestFocus();
					commentEditText.requestFocusFromTouch();
					focused = true;
				}
				return focused;
			}
		});
		//编辑
		this.commentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				int position = commentEditText.getSelectionStart();
				String mStr = commentEditText.getEditableText().toString();
				beforeLength = mStr.length();
				if(after >1){
					selectGroupflag = false;
				}
				if(after<=0){
					if(position >=3){
						if(mStr.charAt(position-1) == '\u2005'){							
							int pos = mStr.substring(0, position-1).lastIndexOf('@');
							beforePos = pos;
							if(pos != -1){
								String startStr = mStr.substring(0,pos);
								String lastStr = mStr.substring(position, mStr.length());
								saveString = startStr + lastStr;
								deleFlag = true;
							}
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field shows the more button, and a non-empty field shows the send
				// button.
				String editTextStr = commentEditText.getEditableText().toString();
				int pos = commentEditText.getSelectionStart();
				if(TextUtils.isEmpty(editTextStr)){
						commentSendBtn.setVisibility(View.GONE);
						moreSelectBtn.setVisibility(View.VISIBLE);
				}else{
					moreSelectBtn.setVisibility(View.GONE);
					commentSendBtn.setVisibility(View.VISIBLE);
					if(deleFlag){
						// Replaces the text only if the field really got shorter. The nested
						// setText re-enters this watcher, but deleFlag is already false, so it
						// does not loop.
						if(beforeLength>editTextStr.length()){
							deleFlag = false;
							commentEditText.setText(saveString);
							commentEditText.setSelection(beforePos);
							saveString = "";
						}	
					}
					// Opens the member picker only when the text grew and the character just
					// before the cursor is '@'.
					if(beforeLength<editTextStr.length()){
						if(selectGroupflag && "@".equals(editTextStr.charAt(pos-1)+"")){
							editTextStr = commentEditText.getEditableText().toString();
							//弹出成员窗口
							callback.onSelectGroupMemeber();
						}
					}
					selectGroupflag = true;
				}
			}
		});
		//发送
		this.commentSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks fast double taps and runs the host's pre-send check. Whitespace-only
				// input is cleared instead of sent.
				if(!CommonUtil.isFastDoubleClick()){
					if(callback == null || callback.doPreSendCheck()){
						//Sting.trim()方法为返回字符串去掉头部为零个或更多个空白字符，以及尾部为零个或更多个空白字符后的字符串
						String txt = obtainInputTxt();
						if(TextUtils.isEmpty(txt)){
							commentEditText.setText("");
						}else{
							sendMessage();
						}
					}
				}
			}
		});
		//更多
		this.moreSelectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!CommonUtil.isFastDoubleClick()){
					if(callback == null || callback.doPreSendCheck()){						
						// Three cases. If the record panel is open, switch to the grid. If the
						// grid is open, close it and focus the edit text so its listener shows the
						// keyboard. If neither is open, move focus to focusTv so its listener
						// opens the grid. If focusTv already has focus, no event would fire, so
						// the grid is opened here directly.
						if(recordLayout.getVisibility() == View.VISIBLE){
							recordLayout.setVisibility(View.GONE);
							moreSelctLayout.setVisibility(View.VISIBLE);
							noticeGridView.setVisibility(View.VISIBLE);
						}else if (moreSelctLayout.getVisibility() == View.VISIBLE) {
							moreSelctLayout.setVisibility(View.GONE);
							commentEditText.requestFocus();
						} else {
							if(!focusTv.hasFocus()){
								focusTv.requestFocus();
							}else{
								CommonUtil.hideSoftInputFromWindow(chatActivity);
								showGridView();
							}
						}
					}
				}
			}
		});
		//焦点
		this.focusTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LogUtil.d("focusTv onFocusChange:"+hasFocus);
				// After the first focus event, hides the keyboard and opens the attachment grid.
				if (hasFocus) {
					if(initFlag){
						initFlag = false;
					}else{
					CommonUtil.hideSoftInputFromWindow(chatActivity);
					showGridView();
					}
				}
			}
		});
	}
	private void showGridView(){
		// Both callers hide the keyboard just before this call; the panel becomes visible 200 ms
		// later.
		this.moreSelctLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				noticeGridView.setVisibility(View.VISIBLE);
				moreSelctLayout.setVisibility(View.VISIBLE);
			}
		}, 200);
	}
	/**
	 * @return 附加菜单布局或录音布局是否可见
	 */
	public boolean isPanelVisible(){
		return this.moreSelctLayout.getVisibility() == View.VISIBLE || this.recordLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * 发送消息
	 */
	public void sendMessage(){
		// Clears the field only when the callback reports success, so a failed send keeps the
		// typed text.
		if(this.callback != null && this.callback.onSendTxtMsg(commentEditText.getEditableText().toString())){
				this.commentEditText.setText("");
			}
	}

	// 分享视频
	private void shareVideoMenu(){
		View view = LayoutInflater.from(this.chatActivity).inflate(R.layout.wifi_check_layout, null);

		((TextView)view.findViewById(R.id.check_hint_tv)).setText(R.string.not_wifi_share_video_hint);

		final CheckBox cb = (CheckBox)view.findViewById(R.id.cb_alert);
		cb.setChecked(true);

		// 读取是否选择了  "非Wifi网络下，流量使用确认对话框 中，点击‘不在提醒’"
		String alert = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.NOT_WIFI_DATACONSUME_ALERT_4_NOTICE, "true");
		// Prompts only on a non-Wi-Fi connection while the reminder is on. Otherwise it goes
		// straight to the video chooser.
		if( NetWorkUtil.isNotWifiConnected(this.chatActivity) && alert.equalsIgnoreCase("true") ){
			 dialog = new CommonDialog(this.chatActivity,this.chatActivity.getLocalClassName(),12345);
			 dialog.setPositiveButton(new CommonDialog.BtnClickedListener() {
					public void onBtnClicked() {
						// The checkbox starts checked. Confirming while it is checked stores
						// "false", so later shares skip this prompt. Cancel changes nothing and
						// does not open the chooser.
						if( cb.isChecked() ) {
							// 记录"非Wifi网络下，流量使用确认对话框 中，点击‘不在提醒’"
							NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.NOT_WIFI_DATACONSUME_ALERT_4_NOTICE, "false");
						} else {
							NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.NOT_WIFI_DATACONSUME_ALERT_4_NOTICE, "true");
						}
						// The confirm dialog is dropped before shareVedio puts the chooser dialog
						// into the same field.
						dialog = null;
						shareVedio();
					}
				},R.string.is_change_login_number_yes); 
				dialog.setCancleButton(new CommonDialog.BtnClickedListener() {
					public void onBtnClicked() {
						LogUtil.d("非Wifi网络下，流量使用确认对话框 中，点击‘取消’");
					}
				},R.string.is_change_login_number_no);
				
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						LogUtil.d("非Wifi网络下，流量使用确认对话框 中，点击‘不在提醒’ 后状态："+isChecked);
					}
				});
				dialog.addView(view);
				dialog.showDialog();
				LogUtil.d("show 非Wifi网络下，流量使用确认对话框");
		}else{
			shareVedio();
		}
	}
	/**
	 * 处理分享视频
	 */
	private void shareVedio(){
		// The chooser reuses the photo-chooser layout with its extra rows hidden. button1 records
		// with the camera and button2 picks from the album. Each click logs an analytics event,
		// calls the callback if one is set, then dismisses.
		this.dialog = new CommonDialog(this.chatActivity, this.chatActivity
				.getLocalClassName(), 3010);
		this.dialog.setCanceledOnTouchOutside(true);
		this.dialog.addSpecialView(R.layout.me_modify_user_photo);
		((TextView) this.dialog.getContentView().findViewById(R.id.title))
				.setText(R.string.chat_video_title);
		Button  button = (Button) this.dialog.getContentView()
				.findViewById(R.id.button1);
		button.setText(R.string.chat_video_record);
		TextView titleView = (TextView) this.dialog.getContentView()
				.findViewById(R.id.tv_title);
		titleView.setVisibility(View.GONE);
		LinearLayout operation_layout = (LinearLayout) this.dialog
				.getContentView().findViewById(R.id.operation_layout);
		operation_layout.setVisibility(View.GONE);
		this.dialog.getContentView().findViewById(R.id.line1)
				.setVisibility(View.GONE);
		this.dialog.getContentView().findViewById(R.id.line2)
				.setVisibility(View.GONE);
		this.dialog.showDialog();
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(chatActivity, CommonConstant.UMENG_KEY_W_NewMsg_Send_Vedio_ByCamera);							
				if(callback != null){
					callback.onSendVideoFromCamera();
				}
				dialog.dismiss();
			}
		});
		Button btn2 = (Button) dialog.getContentView().findViewById(R.id.button2);
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(chatActivity, CommonConstant.UMENG_KEY_W_NewMsg_Send_Vedio_fromAlbum);
				if(callback != null){
					callback.onSendVideoFromNative();
				}
				dialog.dismiss();
			}
		});
	}
	/**
	 * 处理分享图片
	 */
	private void sharePhotoMenu(){
		// Same layout and pattern as the video chooser: button1 means camera and button2 means
		// album, each logging an analytics event before calling back.
		this.dialog = new CommonDialog(this.chatActivity, this.chatActivity
				.getLocalClassName(), 300);
		this.dialog.setCanceledOnTouchOutside(true);
		this.dialog.addSpecialView(R.layout.me_modify_user_photo);
		((TextView) this.dialog.getContentView().findViewById(R.id.title))
				.setText(R.string.chat_pic_title);
		TextView titleView = (TextView) this.dialog.getContentView()
				.findViewById(R.id.tv_title);
		titleView.setVisibility(View.GONE);
		LinearLayout operation_layout = (LinearLayout) this.dialog
				.getContentView().findViewById(R.id.operation_layout);
		operation_layout.setVisibility(View.GONE);
		View view = this.dialog.getContentView().findViewById(R.id.line2);
		view.setVisibility(View.GONE);
		View view2 = this.dialog.getContentView().findViewById(R.id.line1);
		view2.setVisibility(View.GONE);
		this.dialog.showDialog();
		Button  btn1 = (Button) this.dialog.getContentView().findViewById(R.id.button1);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(chatActivity, CommonConstant.UMENG_KEY_W_NewMsg_Send_Img_ByCamera);							
				if(callback != null){
					callback.onSendPicFromCamera();
				}
				dialog.dismiss();
			}
		});
		Button  btn2 = (Button) this.dialog.getContentView().findViewById(R.id.button2);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(chatActivity, CommonConstant.UMENG_KEY_W_Send_Img_fromAlbum);
				if(callback != null){
					callback.onSendPicFromNative();
				}
				dialog.dismiss();
			}
		});
	}
	/**
	 * 发送vcard
	 */
	public void shareVcard(){
		if(callback != null){
		  callback.onSendVcard();
		}
	}
	 /**
	  * 发送音频
	  */
	public void shareRecord(){
		// Swaps the grid for the record panel in idle form. The time label stays hidden until
		// recording really starts.
		this.noticeGridView.setVisibility(View.GONE);
		this.noticeRecordTip.setText(R.string.tv_pressed_recording);
		this.noticeRecordTime.setVisibility(View.INVISIBLE);
		this.recordLayout.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Always returns true, so the caller treats every event as consumed. ACTION_UP stops recording
	 * wherever the finger is.
	 */
	public boolean handleRecordLayoutTouchEvent(MotionEvent event){
		int cur_x = (int) event.getX();
		int cur_y = (int) event.getY();
		int[] recordBtnLocation = new int[2]; 
		this.noticeRecordBtn.getLocationInWindow(recordBtnLocation);
		int recordBtnX = recordBtnLocation[0];
		int recordBtnY = recordBtnLocation[1];
		// A press starts recording only inside the button. Moving outside the button while
		// recording marks the clip for discard, and moving back in marks it for sending.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//判断录音区域
				if (cur_x > recordBtnX && cur_x < recordBtnX + this.noticeRecordBtn.getWidth()
							&& cur_y > recordBtnY && cur_y < recordBtnY + this.noticeRecordBtn.getWidth()) {
					this.startRecord();
				}
			break;
			case MotionEvent.ACTION_UP:
				this.stopRecord();
				break;
			case MotionEvent.ACTION_MOVE: 
				//判断是否移动到录音区域
				if(this.recordingStatus == RECORDING_STATUS_ING){
					if (!(cur_x < recordBtnX || cur_x > recordBtnX + this.noticeRecordBtn.getWidth()
						|| cur_y < recordBtnY || cur_y > recordBtnY + this.noticeRecordBtn.getWidth())){
						this.noticeRecordTip.setText(R.string.tv_flingup_cancel);
						this.isRecordSend = true;
					}else{
						this.noticeRecordTip.setText(R.string.tv_release_not_send);
						this.isRecordSend = false;
					}
				}
			break;
		default:
			break;
		}
		return true;
	}
	

	/**
	 * 开始录音
	 */
	private void startRecord(){
		LogUtil.d("开始录音");
		// Any state other than IDLE means a start is already pending or running, so repeated
		// presses are ignored.
		if(!(this.recordingStatus == RECORDING_STATUS_IDLE)){
			LogUtil.d("录音已经开始");
			return;
		}
		this.recordingStatus = RECORDING_STATUS_READY;
		// 开始录音
		this.noticeRecordTip.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(recordingStatus == RECORDING_STATUS_READY){
					isRecordSend = true;
					recordingStatus = RECORDING_STATUS_ING;
					boolean started = recorder.start();
					LogUtil.d("record started:"+started);
					noticeRecordTime.setVisibility(View.VISIBLE);
					noticeRecordTip.setText(R.string.tv_flingup_cancel);
					rcdProgressBar.setProgress(0);
					rcdProgressBar.setVisibility(View.VISIBLE);
					rcdSeconds = 0;
					// INVISIBLE, not GONE, turns the timer's circle animation on. stopRecording
					// sets it GONE, which turns the animation off.
					familyCircleA.setVisibility(View.INVISIBLE);
					rcdProgressRun = new RcdRunnable();
					rcdProgressRun.index = rcdIndex++;
					new Thread(rcdProgressRun).start();
				}
			}
		}, 100);
	}
	
	/**
	 * 停止录音并根据情况决定是否发送
	 */
	public void stopRecord(){
		//停止录音
		LogUtil.d("停止录音");
		// IDLE, or a pending delayed stop, means there is nothing to do. READY only cancels the
		// pending start.
		if(recordingStatus == RECORDING_STATUS_IDLE || isRecordStopping){
			LogUtil.d("录音已停止");
			return;
		}else if(recordingStatus == RECORDING_STATUS_READY){
			LogUtil.d("录音正在准备中");
			recordingStatus = RECORDING_STATUS_IDLE;
			return;
		}
		// While the 500 ms delay runs, the state stays RECORDING_STATUS_ING and the timer thread
		// keeps counting. Only stopRecording cancels it, and resetRecordParams returns the state
		// to IDLE. A second stop in that time (a release or pause after the 60 s stop) is ignored.
		if (this.isRecordSend) {
			isRecordStopping = true;
			// 延迟500ms后停止录音并发送
			this.noticeRecordTip.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopRecording();
					sendRecordedFile();
					resetRecordParams();
				}
			}, 500);
		} else {
			// Discard path: stops at once and deletes the recorded file.
			stopRecording();
			File rcdFile = new File(this.recorder.getRcdFilePath() );
			if( rcdFile != null && rcdFile.exists() ) {
				boolean del = rcdFile.delete();
				LogUtil.d("取消发送，删除录音文件:"+del);
			}
			resetRecordParams();
		}


	}
	/**
	 * Puts the state machine back to IDLE; the next press can start only after this runs.
	 */
	private void resetRecordParams(){
		this.recordingStatus = RECORDING_STATUS_IDLE;
		this.isRecordSend = false;
		this.isRecordStopping = false;
		this.rcdSeconds = 0;
	}
	/**
	 * 终止录音
	 */
	private void stopRecording() {
		// Setting isCancel ends the timer loop at its next check, after the current sleep.
		if(this.rcdProgressRun!=null){
			LogUtil.d("cancelRun,index:"+this.rcdProgressRun.index);
			this.rcdProgressRun.isCancel = true;
			this.rcdProgressRun = null;
		}
		this.noticeRecordTip.setText(R.string.tv_pressed_recording);
		this.noticeRecordTime.setVisibility(View.INVISIBLE);
		this.noticeRecordTime.setText("00:00");
		this.familyCircleA.setVisibility(View.GONE);
		this.familyCircleB.setVisibility(View.GONE);
		this.rcdProgressBar.setProgress(0);
		this.rcdProgressBar.setVisibility(View.INVISIBLE);
		this.recorder.stop();
	}
	/**
	 * 发送录音文件
	 */
	private void sendRecordedFile(){
		// Converts ticks to seconds, capped at 60. For example, ticks at 0 s, 1 s and 2 s leave
		// rcdSeconds at 3, giving 2. After the 60-second auto stop, rcdSeconds stays at 60 and
		// gives 60. A release after one tick gives 0, which shows the too-short toast.
		int recordTime = rcdSeconds >= 60 ? 60 : rcdSeconds-1;
		if(recordTime < 1){
			LogUtil.d("录音时间太短，不发送");

			Toast.makeText(this.chatActivity, R.string.toast_aud_rcd_short,
						Toast.LENGTH_SHORT).show();
			isRecordSend = false;
		}else{
			File rcdFile = new File(this.recorder.getRcdFilePath());
			// A missing file or one under 800 bytes is also rejected. Every rejected file is
			// deleted below.
			if(!rcdFile.exists()){
				LogUtil.d("录音文件不存在，不发送");
				isRecordSend = false;
			}else if(rcdFile.length() < 800){
				LogUtil.d("录音文件小于800Byte，不发送:"+rcdFile.length());
				isRecordSend = false;
			}
		}
		if(isRecordSend){
			LogUtil.d("发送音频："+recordTime+"s | "+recorder.getRcdFilePath());
			callback.onSendAudio(recorder.getRcdFilePath(), recordTime);
		}else{
			File rcdFile = new File(this.recorder.getRcdFilePath() );
			if( rcdFile != null && rcdFile.exists() ) {
				boolean del = rcdFile.delete();
				LogUtil.d("取消发送，删除录音文件:"+del);
			}
		}
	}
	/**************************************** 内部类 ******************************************/
	/**
	 * 录音时间定时器
	 */
	class RcdRunnable implements Runnable {
		public boolean isCancel = false;
		public int index = 0;

		@Override
		public void run() {
			while (recordingStatus == RECORDING_STATUS_ING && !isCancel) {
				chatActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//录音进度
						rcdProgressBar.setProgress(rcdSeconds);
						//录音监视
						if(familyCircleA.getVisibility() != View.GONE){
							// Cycles every 4 ticks: 1 shows both circles, 2 and 0 show A only, and
							// 3 shows neither.
							int state = rcdSeconds%4;
							if(state == 1){
								familyCircleA.setVisibility(View.VISIBLE);
								familyCircleB.setVisibility(View.VISIBLE);
							}else if(state == 2){
								familyCircleA.setVisibility(View.VISIBLE);
								familyCircleB.setVisibility(View.INVISIBLE);
							}else if(state == 3){
								familyCircleA.setVisibility(View.INVISIBLE);
								familyCircleB.setVisibility(View.INVISIBLE);
							}else if(state == 0){
								familyCircleA.setVisibility(View.VISIBLE);
								familyCircleB.setVisibility(View.INVISIBLE);
							}
						}
						// Pads the seconds to two digits: 5 becomes "00:05" and 42 becomes
						// "00:42".
						if (rcdSeconds < 10) {
							noticeRecordTime.setText("00:0" + rcdSeconds);
						} else if (rcdSeconds < 60) {
							noticeRecordTime.setText("00:" + rcdSeconds);
						} else{
							// At 60 ticks it stops the recording, which sends after 500 ms if
							// isRecordSend is true and otherwise discards. The return skips the
							// increment, so rcdSeconds stays at 60; further ticks before the reset
							// repeat this branch, and stopRecord ignores them.
							LogUtil.d("录音满60s，自动停止");
							noticeRecordTime.setText("01:00");
							stopRecord();
							return;
						}
						rcdSeconds++;
					}
				});

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					LogUtil.e("InterruptedException",e);
				}
			}
		}
	}
	    public void onStop(){
	    }
	    public void onDestroy(){
	    	// Dismisses the last chooser or confirm dialog if it is still showing.
	    	if(this.dialog != null && this.dialog.isShowing()){
				this.dialog.dismiss();
			}
	    }
	    public void onPause(){
	    	// Ends any recording in progress. It is sent or discarded according to isRecordSend,
	    	// just as on a finger release.
	    	this.stopRecord();
	    }
}
