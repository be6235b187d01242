/*
 * Gives the user several ways to add or invite contacts: search by phone or 8-digit number, share
 * an invitation through WeChat or QQ, scan a code, and open the contact-invite, public-account and
 * nearby screens. onCreate reads the logged-in user's numbers, sets up the WeChat and QQ SDK
 * objects, then wires every control to onClick, which routes each tap to one helper. A search goes
 * through an AsyncTasks request whose callback opens ContactDetail for each returned user. A scan
 * result comes back through onActivityResult, which opens ContactDetail when the scanned number is
 * not yet a friend and then sends the scanned user a message broadcast on a background thread.
 */
package com.valmezo.netphoneip.wxapi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.AsyncTasks;
import com.valmezo.netphone.asyncTask.QueryPhoneNumberHelper;
import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.component.CommonDialog;
import com.valmezo.netphone.component.TitleBar;
import com.valmezo.netphone.constant.CommonConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.dao.FamilyNumberDao;
import com.valmezo.netphone.dao.NetPhoneDao;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.filetask.FileTaskManager;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.BaseActivity;
import com.valmezo.netphone.ui.activity.GetInterfaceParams;
import com.valmezo.netphone.ui.activity.NearbyActivity;
import com.valmezo.netphone.ui.activity.NubeContacts.ContactDetail;
import com.valmezo.netphone.ui.activity.SendVcardActivity;
import com.valmezo.netphone.ui.activity.publicno.SeekPublicNoActivity;
import com.valmezo.netphone.utils.AndroidUtil;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.netphone.utils.NetWorkUtil;
import com.valmezo.netphone.utils.ShareToWXUtil;
import com.valmezo.netphoneip.R;
import com.valmezo.sip.constant.CallManageConstant;
import com.cyleTro.bean.ImMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As its own click listener, the activity dispatches by view id in onClick, so any new control
 * needs both a listener in initWidget and a case there.
 */
public class WXEntryActivity extends BaseActivity implements View.OnClickListener {
	
	//微信
	private final String WX_APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Created and registered in initWX, and also handed to wxUtil, which performs the install
	 * checks and the send.
	 */
	private IWXAPI api;
	//请求码
	private final int REQUEST_CODE_SAN_ZBAR = 111;

	private ImageView searchView;
	private EditText searchEditText;
	private TextView inviteForWeixin;
	private TextView inviteForQQ;
	private TextView inviteForContact;
	private TextView inviteForOnekey;
	private TextView inviteForNearby;
	private TextView inviteForPublicNo;
	private CommonDialog dialog;
	
	private NetPhoneDao netphoneDao;
	
	private ShareToWXUtil wxUtil;

	private Tencent mTencent;	
	
	private static final String APP_ID="YOUR_QQ_APP_ID";
	
	/**
	 * Bound to the main thread when the activity is constructed, so its cases may dismiss the
	 * dialog and show toasts; the what codes it accepts are the MSG_ constants declared below it.
	 */
	private Handler myHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			      //发送申请成功
			case MSG_SEND_MESSAGE_SUCCESS:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case MSG_SEND_MESSAGE_FAILURE:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case MSG_TOAST_SUCCESS:
				// For MSG_TOAST_SUCCESS, msg.obj must hold a String, which is substituted into the
				// validation-waiting text.
				String nubeNumber=(String) msg.obj;
				Toast.makeText(WXEntryActivity.this,
						String.format(AndroidUtil.getString(R.string.add_friend_waiting_for_validation), nubeNumber), Toast.LENGTH_SHORT).show();					
				break;
			case MSG_TOAST_FAILURE:
				Toast.makeText(WXEntryActivity.this, AndroidUtil.getString(R.string.add_friend_set_family_failure), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	private final int MSG_SEND_MESSAGE_SUCCESS=1;//发送消息成功
	private final int MSG_SEND_MESSAGE_FAILURE=2;//发送消息失败
	private final int MSG_TOAST_SUCCESS=3;//正在发送好友申请
	private final int MSG_TOAST_FAILURE=4;//设置亲情号失败
	/**
	 * Alongside netphoneDao, built in onCreate from this activity's context.
	 */
	private FamilyNumberDao familyNumberDao;
	/**
	 * Both read once in onCreate, defaulting to "" when not logged in; searchFriend compares input
	 * against them so the user cannot look up themselves.
	 */
	private String mySelfNubeNum;
	private String mySelfPhoneNum;
	
	/**
	 * Posts back onto the main thread from the QQ listener callbacks in showResult.
	 */
	private Handler mHandler;
	/**
	 * Only ever dismissed in showResult; never shown anywhere in this class.
	 */
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logBegin();
		setContentView(R.layout.add_new_friend_layout);
		familyNumberDao = new FamilyNumberDao(this);
		netphoneDao=new NetPhoneDaoImpl(this);
		
		mySelfNubeNum=NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
		mySelfPhoneNum=NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_MOBILE, "");
		
		// initWX and initQQ run before initWidget attaches the click listeners, so wxUtil and
		// mTencent already exist by the time any button can use them.
		initWX();
		initQQ();
		
		initTitleBar();
		initWidget();
		logEnd();
	}
	
	/** 初始化微信应用
	 * 
	 * @return void   
	 */
	private void initWX(){
		// The true argument turns on signature checking in the WeChat SDK; registerApp must follow
		// so that later sends go out under this app id.
		api=WXAPIFactory.createWXAPI(this, WX_APP_ID,true);
		api.registerApp(WX_APP_ID);
		wxUtil=new ShareToWXUtil(this, api);
	}
	
	/** 初始化QQ
	 * 
	 * @return void   
	 */
	private void initQQ(){
		// Uses the application context, which lives longer than this activity.
		mTencent=Tencent.createInstance(APP_ID, getApplicationContext());
		mHandler = new Handler();
		mProgressDialog = new ProgressDialog(this);
	}
	

	/** 初始化标题栏
	 */
	private void initTitleBar() {
		TitleBar titleBar = this.getTitleBar();
		titleBar.enableBack();
		titleBar.setTitle(getResources().getString(R.string.search_contact_title));
	}
	
	private void initWidget() {
		searchView = (ImageView) findViewById(R.id.search_icon);
		searchEditText = (EditText) findViewById(R.id.search_text);
		// The keyboard's search or unspecified action runs the same check as tapping the search
		// icon; any other action returns false so the editor handles it as usual.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH 
					|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					return searchFriend(v);
				}
				return false;
			}
		});
		
		inviteForContact = (TextView) findViewById(R.id.invite_for_contact);
		inviteForWeixin = (TextView) findViewById(R.id.invite_for_weixin);
		inviteForQQ = (TextView) findViewById(R.id.invite_for_qq);
		inviteForOnekey = (TextView) findViewById(R.id.invite_for_onekey);
		inviteForNearby = (TextView) findViewById(R.id.invite_for_near);
		inviteForPublicNo = (TextView) findViewById(R.id.invite_for_public);
		
		searchView.setOnClickListener(this);
		inviteForContact.setOnClickListener(this);
		inviteForWeixin.setOnClickListener(this);
		inviteForQQ.setOnClickListener(this);
		inviteForOnekey.setOnClickListener(this);
		inviteForNearby.setOnClickListener(this);
		inviteForPublicNo.setOnClickListener(this);
	}
	
	
	/**
	 * Every branch but public accounts and nearby also logs an analytics event after its helper
	 * has run.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_for_contact:
			logD("点击添加通讯录好友");
			inviteFriend();
			MobclickAgent.onEvent(this, CommonConstant.UMENG_KEY_W_AddContacts_fromSystem);			
			break;
			
		case R.id.invite_for_weixin:
			logD("点击添加微信好友");			
			shareToWX(true);
			MobclickAgent.onEvent(this, CommonConstant.UMENG_KEY_W_AddContacts_fromWeiXin);			
			break;
			
		case R.id.invite_for_qq:
			logD("点击添加QQ好友");
			shareToQQ();
			MobclickAgent.onEvent(this, CommonConstant.UMENG_KEY_W_AddContacts_fromQQ);	

			break;
			
		case R.id.invite_for_onekey:
			logD("点击扫一扫添加好友");
			oneKeyVist();
			MobclickAgent.onEvent(this, CommonConstant.UMENG_KEY_W_AddContacts_ByScan);		
			
			break;
			
		case R.id.invite_for_public:
			logD("点击公众号项");
			invitePublic();
			break;

		case R.id.invite_for_near:
			logD("点击附近的人");
			goToNearby();
			break;

		case R.id.search_icon:
			logD("点击搜索好友");
			searchFriend(v);	
			MobclickAgent.onEvent(this, CommonConstant.UMENG_KEY_W_AddContacts_BySearch);
		
			break;
		}
	}
	/** 通过网络，查询要添加的联系人的信息
	 * @param account  
	 * @return void   
	 */
	private void search(String account) {
		// The last two flags and the message string configure how AsyncTasks reports progress; the
		// result arrives in getResluts, which runs on the main thread because it shows toasts and
		// starts activities.
		AsyncTasks task = new AsyncTasks(UrlConstant.getCommUrl(PrefType.KEY_BAIKU_UNIFIEDSERVICET_URL), 
				GetInterfaceParams.getSearchAccountParams(account), getString(R.string.wx_query_message), this, true, true);
		task.setListenerResult(new AsyncTasks.ListenerResult() {
			
			@Override
			public void getResluts(String reslut) {
				try {
					JSONObject resp = new JSONObject(reslut);
					// A status of "0" means success; for any other status the server's "message"
					// text is toasted as it stands.
					if("0".equals(resp.getString("status"))) {
						// "response" holds a JSON string rather than a nested object, so it is
						// parsed a second time before "users" is read.
						JSONArray array = (JSONArray) new JSONObject(resp.getString("response")).get("users");
						
						LogUtil.d("array = " + array.length() + "users" + array);
						if(array.length() > 0) {
							// Each user in the array starts its own ContactDetail, so two matches
							// open two detail screens one above the other.
							for(int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								
								try {
									if(jsonObject != null) {
										ContactFriendPo contactInfo = new ContactFriendPo();
										// optString yields "" for a missing key, so every field
										// below comes out as an empty string, never null, when the
										// server omits it.
										String mobileString = jsonObject.optString("mobile");
										if (TextUtils.isEmpty(mobileString)) {
											mobileString = "";
										}
										contactInfo.setNumber(mobileString);
										contactInfo.setNubeNumber(jsonObject.optString("nubeNumber"));
										LogUtil.d("number:" + contactInfo.getNumber());
										LogUtil.d("nubenumber:" + contactInfo.getNubeNumber());
										contactInfo.setUid(jsonObject.optString("uid"));
										contactInfo.setNickname(jsonObject.optString("nickName"));
										contactInfo.setName(jsonObject.optString("realName"));
										contactInfo.setHeadUrl(jsonObject.optString("headUrl"));
										// The sex is stored as the string form of whatever
										// CommonUtil.getSex returns for the gender text.
										contactInfo.setSex(String.valueOf(CommonUtil.getSex(jsonObject.optString("gender"))));
										
										Intent intent = new Intent(WXEntryActivity.this, ContactDetail.class);
										//将新查找到的好友手机号和视讯号信息加入手机号和视讯号缓存中
										QueryPhoneNumberHelper.addPhoneAndNubeToCache(contactInfo.getNumber(), contactInfo.getNubeNumber());
										intent.putExtra(ContactDetail.NUBE_NUMBER, jsonObject.optString("nubeNumber"));
										intent.putExtra(ContactDetail.FRIEND_INFO, contactInfo);
										WXEntryActivity.this.startActivity(intent);
									}else{

										showDialog(AndroidUtil.getString(R.string.contact_user_not_exist));
										
									}
								} catch (Exception e) {
									e.printStackTrace();
									logE("Exception", e);
								}
							}
						} else {
							// An empty users array is reported with the same not-exist dialog.
							showDialog(AndroidUtil.getString(R.string.contact_user_not_exist));
						}
					} else {
						logD("服务端查找不成功:" + resp.getString("message"));
						Toast.makeText(WXEntryActivity.this, resp.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch(JSONException e) {
					logE("查找JSON异常", e);
					Toast.makeText(WXEntryActivity.this, AndroidUtil.getString(R.string.add_friend_data_parsing_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.exeuteTask();
	}
	
	/**
	 * Called before each validation toast so that the soft keyboard does not hide the message.
	 */
	private void hideKeyborad(View v) {
		InputMethodManager imm = (InputMethodManager)
				v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	//查找好友，由视讯号或者手机号查找
	private boolean searchFriend(View v) {
		// A tap that lands too soon after the last one is ignored, though the method still returns
		// true.
		if(!CommonUtil.isFastDoubleClick()) {
			String account = searchEditText.getText().toString();
			if(android.text.TextUtils.isEmpty(account)) {
				hideKeyborad(v);
				CommonUtil.showToast(AndroidUtil.getString(R.string.add_friend_search_content_input));
				logD("Toast:请输入视讯号或者手机号码");
			} else if(!account.matches("^[1][3-8]\\d{9}$") && !account.matches("^[0-9]{8}$")) {
				hideKeyborad(v);
				CommonUtil.showToast(AndroidUtil.getString(R.string.add_friend_search_content_format_error));
				logD("Toast:格式不正确");
			} else {
				// The self-check matches on format, so an 11-digit input is compared only with the
				// user's mobile and an 8-digit input only with their own number.
				if(account.matches("^[1][3-8]\\d{9}$") && account.equals(mySelfPhoneNum)) {
					hideKeyborad(v);
					CommonUtil.showToast(AndroidUtil.getString(R.string.add_friend_not_search_own_phonenumber));
					logD("Toast:不能查询自己的手机号");
				} else if(account.matches("^[0-9]{8}$") && account.equals(mySelfNubeNum)) {
					hideKeyborad(v);
					CommonUtil.showToast(AndroidUtil.getString(R.string.add_friend_not_search_own_nubenumber));
					logD("Toast:不能查询自己的视讯号");
				} else {
					search(account);
				}
			}
		}
		// Always true, so an editor action that reaches this method counts as handled even when
		// validation fails.
		return true;
	}
	
	/** 邀请通迅录好友
	 * @return void   
	 */
	private void inviteFriend() {
		Intent intent = new Intent(this, SendVcardActivity.class);
		Bundle bundle = new Bundle();
		// The flag tells SendVcardActivity which mode to open in.
		bundle.putString(SendVcardActivity.ACTIVITY_FLAG, SendVcardActivity.JOIN_FRIEND_ACTIVITY);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 公众号项
	 */
	private void invitePublic() {
		Intent intent = new Intent(this, SeekPublicNoActivity.class);
		startActivity(intent);
	}
	/** 扫一扫添加好友
	* @return void   
	*/ 
	private void oneKeyVist() {
		// CAPTURESTYLE "add_nubeFriend" selects the scanner's mode; the scanned text returns under
		// REQUEST_CODE_SAN_ZBAR in onActivityResult.
		Intent openCameraIntent = new Intent(this, CaptureActivity.class);
		openCameraIntent.putExtra(CaptureActivity.TITLEBARNAME, getString(R.string.scan));
		openCameraIntent.putExtra(CaptureActivity.SHOWCONTEXT, getString(R.string.scan_message));
		openCameraIntent.putExtra(CaptureActivity.CAPTURESTYLE, "add_nubeFriend");
		startActivityForResult(openCameraIntent, REQUEST_CODE_SAN_ZBAR);
	}
	
	/** 去附近的人列表
	 * 
	 * @return void   
	 */
	private void goToNearby(){
		// The nearby list is opened only while a network is connected; otherwise just a toast
		// appears.
		if(!NetWorkUtil.isNetworkConnected(this)){
			CommonUtil.showToast(R.string.no_network_connect,this);
		}else{
			Intent intent=new Intent(this, NearbyActivity.class);
			startActivity(intent);
		}
		
	}
	
	/** 分享到微信
	 * @param isWX  
	 * @return void   
	 */
	private void shareToWX(boolean isWX) {
		// It checks install first and then API support, and the text is sent only when both pass;
		// the first argument is forwarded unchanged to sendTextToWX.
		if (!wxUtil.isWXAppInstalled()) {
			Toast.makeText(this, AndroidUtil.getString(R.string.add_friend_install_weixin_client),Toast.LENGTH_LONG).show();
			logD("请先安装微信客户端");
			return;
		} else if (!wxUtil.isWXAppSupportAPI()) {
			Toast.makeText(this,AndroidUtil.getString(R.string.add_friend_weixin_version_not_support_invitation),Toast.LENGTH_LONG).show();
			logD("你安装的微信版本不支持分享邀请功能");
		} else {
			// The user's own number is read fresh from preferences here instead of using
			// mySelfNubeNum.
			wxUtil.sendTextToWX(isWX,NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, ""));
		}
	}
	

	/** 通过qq分享邀请
	 * 
	 * @return void   
	 */
	private void shareToQQ() {
		String nubeNumber = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
		
		// Title, content and target URL each come from server-set preferences and fall back to
		// built-in values when empty.
		String title = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_GALNEFEN_INFO_6_TITLE, "");
		if (TextUtils.isEmpty(title)) {
			title = AndroidUtil.getString(R.string.add_friend_share_to_QQ_title);
		}
		
		String content = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_GALNEFEN_INFO_6_CONTENT, "");
		// The fallback text takes the number through String.format, while server text uses a
		// #nube# token instead: "Add me #nube#" with 12345678 becomes "Add me 12345678".
		if (TextUtils.isEmpty(content)) {
			content = AndroidUtil.getString(R.string.add_friend_share_to_QQ_content);
			content = String.format(content, nubeNumber);
		} else {
			content = content.replace("#nube#", nubeNumber);
		}
		
		String url = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_GALNEFEN_INFO_6_URL, "");
		if (TextUtils.isEmpty(url)) {
			url = "http://app.example/";
		}
	    final Bundle params = new Bundle();
	    params.putString("title", title);
	    params.putString("summary", content);
	    params.putString("targetUrl", url);
	    params.putString("appName", getString(R.string.app_name));

	    // The anonymous listener overrides onError and onCancel without calling up, so this share
	    // never shows BaseUiListener's error or cancel toasts; all three callbacks end in
	    // showResult.
	    mTencent.shareToQQ(WXEntryActivity.this, params, new BaseUiListener() {
	      
	      @Override
	      protected void doComplete(JSONObject values) {
	        showResult("shareToQQ:" , "onComplete");
	      }
	      
	      @Override
	      public void onError(UiError e) {
	        showResult("shareToQQ:" ,
	            "onError code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
	      }
	      
	      @Override
	      public void onCancel() {
	        showResult("shareToQQ", "onCancel");
	      }
	    });
	}
	  
	/**
	 * Adapts the Tencent IUiListener: onComplete forwards to the doComplete hook, empty by
	 * default, so subclasses override doComplete rather than onComplete.
	 */
	private class BaseUiListener implements IUiListener {
	    
	    @Override
	    public void onComplete(JSONObject response) {
	      doComplete(response);
	    }
	    
	    protected void doComplete(JSONObject values) {
	      
	    }
	    
	    @Override
	    public void onError(UiError e) {
	      // On the base path the toast comes first, then showResult dismisses any progress dialog.
	      Toast.makeText(WXEntryActivity.this, AndroidUtil.getString(R.string.add_friend_invitation_share_error),	    		  Toast.LENGTH_SHORT).show();
	      showResult("onError:" , "code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
	    }
	    
	    @Override
	    public void onCancel() {
	      Toast.makeText(WXEntryActivity.this, AndroidUtil.getString(R.string.add_friend_invitation_share_cancel), Toast.LENGTH_SHORT).show();
	      showResult("onCancel", "");
	    }
	}
	  
	private void showResult(final String base, final String msg) {
	    // Posting through mHandler means the dismiss runs on the main thread whatever thread the
	    // SDK callback used; base and msg do not affect the body.
	    this.mHandler.post(new Runnable() {
	      @Override
	      public void run() {
	        if (mProgressDialog.isShowing()) {
	          mProgressDialog.dismiss();
	        }
	      }
	    });
	  }
	  

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. A cancelled scan or a failed QQ result is
		// dropped here and never reaches the Tencent SDK.
		if (resultCode == RESULT_OK) {
			// The scan request code is handled here; any other code with RESULT_OK is passed on to
			// mTencent so the QQ SDK can finish its flow.
			if (requestCode == REQUEST_CODE_SAN_ZBAR) {
				final String TVNumber = data
						.getStringExtra("INTENT_TAG_CODE_RESULT_DATA");
				// The network is checked before the number format, so offline a badly formatted
				// scan shows only the no-network toast.
				if(!NetWorkUtil.isNetworkConnected(this)){
					Toast.makeText(this, R.string.no_network_connect,Toast.LENGTH_SHORT).show();
					
				}else if(TVNumber.matches("^[0-9]{8}$")){
				 //扫描到的视讯号不是好友则跳转到联系人详情，之后都透传消息给对方
					if(!netphoneDao. isNubeFriend(TVNumber)){
						logD("跳转到联系人详情页面");
						// Only the number is passed, so ContactDetail gets no FRIEND_INFO, unlike
						// the search path.
						Intent intent=new Intent(this, ContactDetail.class);
						intent.putExtra(ContactDetail.NUBE_NUMBER, TVNumber);
						startActivity(intent);
					}else {
						Toast.makeText(this, TVNumber+"已添加为好友", Toast.LENGTH_LONG).show();
					}
					
					// Runs whether or not the number is already a friend; the message is built and
					// broadcast off the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							sendMessageByImClient(TVNumber);
						}
					}).start();
				}else {
					Toast.makeText(this, AndroidUtil.getString(R.string.add_friend_nubenumber_format_error),Toast.LENGTH_SHORT).show();
				}
			} else {
				mTencent.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * 透传视讯号消息
	 */
	private void sendMessageByImClient(String nubeNumber){
		// The body is {"type":1,"nubeNumber":own number,"mobileNumber":own mobile}, both read from
		// preferences and "" when unset.
		JSONObject jsonObj=new JSONObject();
		try {
			jsonObj.put("type", 1);
			jsonObj.put("nubeNumber", NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, ""));
			jsonObj.put("mobileNumber", NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_MOBILE, ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 String body=jsonObj.toString();
		// The message is addressed to exactly one receiver, the scanned number, and tagged
		// "onekeyvisit"/"netphone" for the IM side.
		FileTaskManager taskManager=NetPhoneApplication.getFileTaskManager();
		String[] receiveArray = {nubeNumber};
		ImMessage msg=taskManager.createImMessageBean(body, "null", "", receiveArray, "onekeyvisit", "netphone", "");
		Intent intent=new Intent();
		intent.setAction(CallManageConstant.IM_SEND);
		intent.putExtra("action.SEND.msgbean", msg);
		// Sending is handed off through an IM_SEND broadcast carrying the message bean instead of
		// a direct call.
		sendBroadcast(intent);
	}
	
	/**
	 * 弹出用户不存在提示框
	 */
	private void showDialog(String message) {
		logD("弹出用户不存在提示框");
		
		// Each call replaces the shared dialog field, so myHandler and the button listener act on
		// the most recently shown dialog.
		dialog = new CommonDialog(this,getLocalClassName(),3);
		dialog.setMessage(message);
		dialog.setPositiveButton(new CommonDialog.BtnClickedListener() {

			@Override
			public void onBtnClicked() {
				dialog.dismiss();
				logD("用户不存在提示框消失");
			}
		},R.string.is_change_login_number_yes);
		dialog.showDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
