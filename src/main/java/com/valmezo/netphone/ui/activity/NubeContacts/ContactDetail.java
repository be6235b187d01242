/*
 * Shows the detail page for one contact, identified by a nube number, using either a friend layout
 * (the number is in the local friend table) or a stranger layout. obtainData reads the intent
 * extras and resolves currentInfo from one of three sources: the local database, a serialized
 * extra or an asynchronous server search. It also sets isAppData, and initPageByParams then draws
 * initFriendView or initStrangerView from those two fields; the remote callback's found-user
 * branch, the add-friend handler message and the activity result all redraw through that same
 * pair. Friends can have their stored name edited, the family mark toggled or the row deleted, and
 * each change is followed by a sync service start. Strangers can be added through SetFeedbackTask,
 * whose outcome reaches MyHandler as a message. The image fetcher is paused in onPause, resumed in
 * onResume and closed in onDestroy.
 */
package com.valmezo.netphone.ui.activity.NubeContacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.baseservice.CallType;
import com.valmezo.biz.work.UseBizserviceHelper;
import com.valmezo.common.bitmapUtil.ImageCache;
import com.valmezo.common.bitmapUtil.ImageFetcher;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.AsyncTasks;
import com.valmezo.netphone.asyncTask.QueryPhoneNumberHelper;
import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.bean.NewFriendBean;
import com.valmezo.netphone.commom.NetPhoneAsyncTask;
import com.valmezo.netphone.commom.ThreadPoolManger;
import com.valmezo.netphone.component.BottomButtonMenu;
import com.valmezo.netphone.component.BottomMenuWindow;
import com.valmezo.netphone.component.CommonDialog;
import com.valmezo.netphone.component.CommonWaitDialog;
import com.valmezo.netphone.component.RoundCornerImageView;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.CommonConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.dao.FamilyNumberDao;
import com.valmezo.netphone.dao.NetPhoneDao;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.dao.NewFriendDao;
import com.valmezo.netphone.dao.NoticesDao;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.ui.activity.BaseActivity;
import com.valmezo.netphone.ui.activity.ChatActivity;
import com.valmezo.netphone.ui.activity.GetInterfaceParams;
import com.valmezo.netphone.ui.activity.OriginalContactIconActivity;
import com.valmezo.netphone.ui.activity.ShowNameUtil;
import com.valmezo.netphone.ui.activity.ipcall.OutCallUtil;
import com.valmezo.netphone.utils.AndroidUtil;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.netphone.utils.NetWorkUtil;
import com.valmezo.netphoneip.R;
import com.valmezo.sip.constant.CallManageConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人详情界面，包括本地（好友）联系人和陌生人
 *
 */
public class ContactDetail extends BaseActivity implements android.view.View.OnClickListener
{
	/**界面参数**/
	public static String NUBE_NUMBER = "nube_number";
	public static String NEW_FRIEND_ID = "new_friend_id";
	public static String FRIEND_INFO = "friend_info";  //用于传递陌生人信息
	public static String IS_MATCH_INFO = "is_match_info";
	public static String IS_FAMILY_NUMBER = "is_family_NUMBER";
    /**
     * Extra keys under which the contact_image click passes the head URL and sex to
     * OriginalContactIconActivity; both values are empty strings when currentInfo is null.
     */
    public static String CURRENT_HEAD_URL ="current_head_url";
    public static String CURRENT_SEX ="current_sex";
    //设置红点标记
	public static String IS_NEW_STATE= "is_new_state";
	
	private Button btn_right;
	/**
	 * Request code checked in onActivityResult; any result other than RESULT_CANCELED for it is
	 * treated as a successful add and triggers a toast, a sync and a redraw.
	 */
	private static final int RESULT_CODE_FOR_ADDFRIEND = 103;
	private LayoutInflater inflater;
	private NetPhoneDao dao;//本地数据库操作
	private FamilyNumberDao familyDao;
	private TextView nubeNumberEt;
	private Button btn_add_friend;
	private RoundCornerImageView linkmanImg;//用户头像，无头像显示默认
	private TextView nicknameText;//昵称(本地)
	private TextView nameText;//姓名（网络端）;
	private LinearLayout nicknameLayout;// 昵称布局
	private LinearLayout contactDetails;
	private ImageButton btn_back;
	private RelativeLayout btn_voice;// 拨号
	private RelativeLayout btn_video;// 拨视频
	private RelativeLayout btn_send_msg;// 发消息	
	private ImageView btn_family_friend;// 心标志
	private ImageFetcher imageFetcher;
	/**
	 * Ids for showCustomDialog that only select the branch; they are not the key codes handed to
	 * CommonDialog.
	 */
	private static final int KEY_UPDATE_CONTACT_NAME = 100;// 修改备注名状态码
	private static final int KEY_DELETE_CONTACT = 102;// 删除好友
	private CommonDialog dialog;
	private LinearLayout empty_info; //空界面
	private Handler handler;
	/**
	 * Used by the add-friend flow to read a stranger's new-friend status and by SetFeedbackTask to
	 * delete that record.
	 */
	private NewFriendDao newFriendDao;
	
	private TextView tipText;//空界面提示语
	/**
	 * Text-watcher state for the rename dialog: preText holds the text before the latest edit,
	 * sectionPoint the cursor position to restore after an illegal edit is undone, and isIll stays
	 * true while that undo runs so the re-entrant watcher calls do not move sectionPoint.
	 */
	private String preText = "";
	private int sectionPoint  = 0;
	private boolean isIll = false;//是否插入非法字符
	//是否为应用联系人信息
	private boolean isAppData = false;
	/**
	 * Number the page is about. obtainData and the remote callback may replace it with the
	 * resolved nube number, and calls and the presence broadcast use it.
	 */
	private String nubeNumber = "";
	/**
	 * Clear button of the most recently built rename dialog, kept in a field so the text watcher
	 * can show it only while the input is non-empty.
	 */
	private ImageView iv_delete;
	//当前联系人信息
	private ContactFriendPo currentInfo;
	/**
	 * Created in SetFeedbackTask.onPreExecute only when null, and cleared in onPostExecute,
	 * MyHandler and onStop.
	 */
	private CommonWaitDialog waitDialog = null;
	/**
	 * Set only when a server search returns status "0"; once true it stays true, and the
	 * add_friend click uses it to pick the "user not exist" message over the generic error.
	 */
	private boolean isSuccessQueryInfo = false;
	
	//临时姓名
	private String tempnameString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		this.logBegin();
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_detail);
		getLayoutInflater();
		inflater = LayoutInflater.from(this); // 实例化LayoutInflater对象
		dao = new NetPhoneDaoImpl(this);
		newFriendDao = new NewFriendDao(this);
		this.familyDao = new FamilyNumberDao(this);
		// Built here on the UI thread, so handleMessage runs on that thread.
		this.handler = new MyHandler();
		//初始化图片显示
		initImageFetcher();
		initWiget();
		// Order matters: widgets and imageFetcher must exist before obtainData, because its remote
		// query can call initPageByParams from the callback. initPageByParams in turn needs the
		// currentInfo and isAppData values that obtainData sets.
		obtainData();
		initPageByParams();
		this.logEnd();
	}
	
	/**
	 * 恢复图片加载并刷新头像
	 */
	@Override
	protected void onResume() 
	{
		this.logBegin();
		super.onResume();
		// Undoes onPause's setExitTasksEarly(true) so head loads continue; the invalidate redraws
		// the avatar.
		if(this.imageFetcher != null)
		{
			this.imageFetcher.setExitTasksEarly(false);
		}
		if(this.linkmanImg != null)
		{
			this.linkmanImg.invalidate();
		}
		this.logEnd();
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		this.logBegin();
		super.onNewIntent(intent);
		// The new intent replaces the old one before obtainData reads its extras. currentInfo is
		// cleared first, so a number that finds no friend does not keep the previous contact.
		setIntent(intent);
		this.currentInfo = null;
		this.obtainData();
		initPageByParams();
		if(this.imageFetcher != null)
		{
			this.imageFetcher.setExitTasksEarly(false);
		}
		if(this.linkmanImg != null)
		{
			this.linkmanImg.invalidate();
		}
		this.logEnd();
	}
	
	/**
	 * 根据类型（是否好友）展示界面
	 */
	private void initPageByParams() 
	{
		// isAppData is only set true together with a non-null currentInfo, which initFriendView
		// dereferences without a check.
		if(isAppData)
		{
			initFriendView();
		}else
		{
			initStrangerView();
		}
	}
	
	//图片加载类初始化
	private void initImageFetcher()
	{
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, CommonConstant.IMAGE_CACHE_DIR);
		// Set memory cache to 15% of mem class
		cacheParams.setMemCacheSizePercent(this, 0.15f);
		// Fetched heads are sized to the contact_img_width dimension; both view builders pass
		// getImageWidth for width and height.
		int mImageThumbSize = this.getResources().getDimensionPixelSize(R.dimen.contact_img_width);
		this.imageFetcher = new ImageFetcher(ContactDetail.this, mImageThumbSize);
        this.imageFetcher.addImageCache(new ImageCache(cacheParams));
	}
	
	/**
	 * UI初始化
	 */
	private void initWiget()
	{
		this.nubeNumberEt = (TextView)findViewById(R.id.contact_nubenumber);// 飘号，只读
		this.btn_voice = (RelativeLayout) findViewById(R.id.contact_voice);// 拨号
		this.btn_video = (RelativeLayout) findViewById(R.id.contact_vedio);// 拨视频
		this.btn_send_msg = (RelativeLayout) findViewById(R.id.contact_message);// 发消息
		this.btn_family_friend = (ImageView) findViewById(R.id.family_friend);// 心标志
		this.btn_back = (ImageButton) findViewById(R.id.back_btn);
		this.btn_right = (Button)findViewById(R.id.right_btn);
		this.empty_info = (LinearLayout)findViewById(R.id.empty_info_layouts);
		this.tipText = (TextView)findViewById(R.id.tip_txt);
		this.btn_add_friend = (Button) findViewById(R.id.add_friend);
		this.contactDetails = (LinearLayout)findViewById(R.id.msg);
		this.nicknameLayout = (LinearLayout)findViewById(R.id.contact_nickname_layout);
		this.nameText = (TextView)findViewById(R.id.nube_name);
		this.nicknameText = (TextView) findViewById(R.id.contact_nickname);
		this.linkmanImg = (RoundCornerImageView) findViewById(R.id.contact_image);
		this.linkmanImg.setRound(this.getResources().getDimensionPixelSize(R.dimen.contact_img_half_width));
		this.btn_voice.setOnClickListener(this);
		this.btn_video.setOnClickListener(this);
		this.btn_send_msg.setOnClickListener(this);
		this.btn_family_friend.setOnClickListener(this);
		this.btn_back.setOnClickListener(this);
		this.btn_right.setOnClickListener(this);
		this.btn_add_friend.setOnClickListener(this);
		this.nicknameText.setOnClickListener(this);
		// This activity is the single listener for all nine views; onClick dispatches on the view
		// id.
		this.linkmanImg.setOnClickListener(this);
	}
	
	/**
	 * 展示本地好友信息
	 */
	private void initFriendView()
    {
		this.logD("本地联系人详情");
    	this.btn_right.setVisibility(View.VISIBLE);
    	//设置显示头像
		if(!TextUtils.isEmpty(this.currentInfo.getHeadUrl()))
		{
			// With a head URL, the sex-based default shows while the image loads over HTTP;
			// without one, the default is set directly.
			if(this.imageFetcher != null)
			{
				this.imageFetcher.setLoadingImage(CommonUtil.getHeadIdBySex(this.currentInfo.getSex()));
				this.imageFetcher.loadHttpImage(linkmanImg, currentInfo.getHeadUrl(), this.imageFetcher.getImageWidth(), 
						this.imageFetcher.getImageWidth(), null);
			}
		}else
		{
			linkmanImg.setImageResource(CommonUtil.getHeadIdBySex(this.currentInfo.getSex()));
		}
		nicknameText.setVisibility(View.VISIBLE);
		// With no stored name, the name is taken from the phone's local contacts by matching this
		// friend's number. A hit is written back to the database and a sync is started, so later
		// visits find it stored; a miss shows the "set name" prompt.
		if(TextUtils.isEmpty(this.currentInfo.getName()))
		{
			this.tempnameString = getLocalName(currentInfo.getNubeNumber());
			if(!TextUtils.isEmpty(this.tempnameString))
			{
				this.nicknameText.setText(this.tempnameString);
				Log.d("tester", "手机里的名字："+this.tempnameString);
				this.currentInfo.setName(this.tempnameString);
				this.dao.upDateNubeContactNameById(this.currentInfo.getContactId(), this.tempnameString, 0);
				UseBizserviceHelper.startSyncService(this);
			}else
			{
				this.nicknameText.setText(this.getString(R.string.contact_detail_set_name));
			}
		}else
		{
			nicknameText.setText(this.currentInfo.getName());
		}
		//初始化飘号
		String showNumberString = ShowNameUtil.getShowNumber(ShowNameUtil.getNameElement(null, null, currentInfo.getNumber(), currentInfo.getNubeNumber()));
		// The number row is hidden when it would repeat the displayed name, e.g. when a stored
		// name equals the number shown for the friend.
		if(showNumberString.equals(nicknameText.getText()))
		{
			nubeNumberEt.setVisibility(View.INVISIBLE);
		}
		else
		{
			nubeNumberEt.setText(new StringBuilder(getString(R.string.contact_nubenumber))
			.append(showNumberString).toString());
			nubeNumberEt.setVisibility(View.VISIBLE);
		}
		this.btn_family_friend.setVisibility(View.VISIBLE);
		// The family mark comes from the contact row's user type, with "1" meaning marked; the
		// family_friend click toggles the same value.
		if("1".equals(dao.getUserTypeByNumber(currentInfo.getContactId())))
			btn_family_friend.setSelected(true);
		else
			btn_family_friend.setSelected(false);
		// nameText shows the server-side nickname, blank when there is none, beneath the local
		// name shown in nicknameText.
		nicknameLayout.setVisibility(View.VISIBLE);
		if(TextUtils.isEmpty(this.currentInfo.getNickname()))
			nameText.setText("");
		else
			nameText.setText(this.currentInfo.getNickname());
		this.empty_info.setVisibility(View.GONE);
		this.contactDetails.setVisibility(View.VISIBLE);
    }
	
	/**
	 * 展示陌生人界面
	 */
	private void initStrangerView()
    {
		this.logD("陌生人详情");
		this.btn_right.setVisibility(View.INVISIBLE);
		// currentInfo is null while the remote search is pending or has found nothing. The name is
		// then built from the cached phone number and the nube number alone, and the head falls
		// back to the default man image.
		if(this.currentInfo == null)
		{
			LogUtil.d("无数据");
			String number = QueryPhoneNumberHelper.getPhoneNumberByNubeNumerFromLocal(this.nubeNumber);
			String userName = ShowNameUtil.getShowName(ShowNameUtil.getNameElement(null, null, number, this.nubeNumber));
			this.nicknameText.setText(userName);
			nubeNumberEt.setVisibility(View.INVISIBLE);
			tipText.setText(getResources().getString(R.string.no_friend_type).replace("{0}", userName));
			linkmanImg.setImageResource(R.drawable.contact_head_default_man);
		}else
		{
			LogUtil.d("有数据");
			if(!TextUtils.isEmpty(this.currentInfo.getHeadUrl()))
			{
				if(this.imageFetcher != null)
				{
					this.imageFetcher.setLoadingImage(CommonUtil.getHeadIdBySex(this.currentInfo.getSex()));
					this.imageFetcher.loadHttpImage(linkmanImg, currentInfo.getHeadUrl(), this.imageFetcher.getImageWidth(), 
							this.imageFetcher.getImageWidth(), null);
				}
			}else
			{
				linkmanImg.setImageResource(CommonUtil.getHeadIdBySex(this.currentInfo.getSex()));
			}
			// The stranger's display name uses the server nickname, number and nube number; no
			// local name is passed.
			String userName = ShowNameUtil.getShowName(ShowNameUtil.getNameElement(null, currentInfo.getNickname(), currentInfo.getNumber(), currentInfo.getNubeNumber()));
			this.nicknameText.setText(userName);
			String showNumberString = ShowNameUtil.getShowNumber(ShowNameUtil.getNameElement(null, null, currentInfo.getNumber(), currentInfo.getNubeNumber()));
			if(showNumberString.equals(nicknameText.getText()))
			{
				nubeNumberEt.setVisibility(View.INVISIBLE);	
			}else
			{
				nubeNumberEt.setVisibility(View.VISIBLE);
				nubeNumberEt.setText(new StringBuilder(getString(R.string.contact_nubenumber))
				.append(showNumberString).toString());
			}
			tipText.setText(getResources().getString(R.string.no_friend_type).replace("{0}", userName));
		}
		// The family mark and details are hidden and the empty_info panel is shown. btn_right is
		// hidden above, so rename and delete cannot be reached from this view.
		this.btn_family_friend.setVisibility(View.INVISIBLE);
		this.empty_info.setVisibility(View.VISIBLE);
		this.contactDetails.setVisibility(View.INVISIBLE);
    }
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		// Drops any pending wait dialog when the page stops; onPreExecute builds a fresh one only
		// while this field is null.
		if(waitDialog != null)
		{
			waitDialog.clearAnimation();
			waitDialog = null;
		}
	}
	    
    @Override
    protected void onDestroy() 
    {
    	this.logBegin();
		super.onDestroy();
		//清理图片缓存
		if(imageFetcher != null)
		{
			// Flushes and closes the image cache and nulls the fetcher, so the null checks in
			// onPause, onResume and the view builders skip it afterwards.
			imageFetcher.flushCache();
			imageFetcher.closeCache();
			imageFetcher = null;
		}
		this.logEnd();
	}
    
    /**
     * 获取界面传递来的参数
     */
	private void obtainData()
	{
    	//获取获取界面的联系人信息
		this.logD("获取界面参数");
		//初始化界面数据
		Bundle b = this.getIntent().getExtras();
		// With no extras nothing is resolved, and currentInfo and isAppData keep their current
		// values.
		if(b != null)
		{
			this.nubeNumber = b.getString(NUBE_NUMBER);
            LogUtil.d("nubeNumber="+this.nubeNumber);
            
            if(b.containsKey(IS_NEW_STATE))
			{
            	String tempStateString = b.getString(IS_NEW_STATE);
            	// A value of "0" marks the family-number entry for this number as read.
            	if("0".equals(tempStateString))
            	{
            		this.familyDao.updateRead(this.nubeNumber);
            	}
			}
            if(!TextUtils.isEmpty(this.nubeNumber))
            {
            	// Length picks the lookup. 8 characters are searched as a nube number; 11
            	// characters are searched first as a nube number and then as a phone number. Any
            	// other length leaves currentInfo null and takes the stranger path below.
            	if(this.nubeNumber.length() == 8)
                {
                	//本地数据库里查找这个好友的用户信息
                	this.currentInfo = this.dao.queryFriendInfoByNube(this.nubeNumber);	
                }else if(this.nubeNumber.length() == 11)
                {
                	this.currentInfo = this.dao.queryFriendInfoByNube(this.nubeNumber);				
					// An 11-character value stored as a nube number is deleted together with its
					// family entry and a sync is started; the phone lookup that follows then
					// replaces currentInfo.
					if(currentInfo != null)
					{
						LogUtil.d("删除脏数据");
						//如果存在脏数据,需要移除
						deleteContact(true);
						//同步更新服务器数据
						UseBizserviceHelper.startSyncService(this);
					}
					currentInfo = this.dao.queryFriendInfoByPhone(this.nubeNumber);
					if(currentInfo != null)
					{
						// The friend record takes the looked-up phone value as its number, so
						// display and caching use it.
						currentInfo.setNumber(this.nubeNumber);
					}
                }
            }
			if(this.currentInfo == null)
			{
				this.isAppData = false;
				//从陌生人界面获取数据
				if(b.containsKey(FRIEND_INFO))
				{
					// A serialized stranger is used directly only when its nube number has 8
					// characters. Otherwise the server is queried with the intent's number, and an
					// empty nube number leaves currentInfo null with no query.
					ContactFriendPo friendInfo = (ContactFriendPo)b.getSerializable(FRIEND_INFO);
					String nube = friendInfo.getNubeNumber();
					if(!TextUtils.isEmpty(nube))
					{
						if(nube.length() == 8)
						{
							this.currentInfo = friendInfo;
							this.nubeNumber = nube;
						}else
						{
							this.queryInfoFromRemote();
						}
					}
				}else
				{
					// No local friend and no stranger extra: the server search fills currentInfo
					// later, asynchronously.
					this.queryInfoFromRemote();
				}
			}
			else
			{
				this.isAppData = true;
				// nubeNumber is normalized to the friend's own nube number, so an 11-character
				// phone input is replaced here.
				this.nubeNumber = this.currentInfo.getNubeNumber();
				//如果该用户为飘心，则需要将该好友从飘心表中删除
				if(familyDao.existFamilyNumber(nubeNumber)) 
				{
					// A family-table entry for this friend is deleted and the contact's user type
					// is set to 1 instead, which initFriendView reads for the heart mark.
					familyDao.deleteFamilyNumber(nubeNumber);
					dao.upDateNubeContactUserTypeById(currentInfo.getContactId(),1);
				}
				// Caches the number/nube pair for QueryPhoneNumberHelper, whose local lookup the
				// stranger view uses for its name.
				QueryPhoneNumberHelper.addPhoneAndNubeToCache(this.currentInfo.getNumber(), this.currentInfo.getNubeNumber());
			}	
		}
	}
    
    /**
     * 当返回本界面时重置参数状态
     */
    private void resetParams()
    {
    	// Runs after an add succeeds and re-reads the friend by nube number; a null result falls
    	// back to the server search. Only the name, family mark and default head are set here,
    	// because callers then call initPageByParams, which redraws everything, including a head
    	// URL.
    	if(!TextUtils.isEmpty(this.nubeNumber))
        {
        	this.currentInfo = this.dao.queryFriendInfoByNube(this.nubeNumber);	
        }
    	if(this.currentInfo == null)
		{
    		this.isAppData = false;
			this.queryInfoFromRemote();//刷新回退后的界面
		}else
		{
			nicknameText.setText(this.currentInfo.getName());
			if(familyDao.existFamilyNumber(nubeNumber)) 
			{
				familyDao.deleteFamilyNumber(nubeNumber);
				dao.upDateNubeContactUserTypeById(currentInfo.getContactId(),1);
			}
       	    linkmanImg.setImageResource(CommonUtil.getHeadIdBySex(this.currentInfo.getSex()));	
       	    this.isAppData = true;
		}
    }
    
    /**
     * 从远端查询联系人相关信息
     */
    private void queryInfoFromRemote()
	{
    	// Does nothing for an empty number. With no network only the error helper runs, and
    	// currentInfo stays unchanged.
    	if(!TextUtils.isEmpty(this.nubeNumber))
        {
        	if(!NetWorkUtil.isNetworkConnected(this))
			{
        		NetWorkUtil.networkError(ContactDetail.this);
			}else
			{
				AsyncTasks task = new AsyncTasks(UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_BAIKU_UNIFIEDSERVICET_URL),
						GetInterfaceParams.getSearchAccountParams(this.nubeNumber),this.getString(R.string.wx_query_message), ContactDetail.this, true, false);
				task.setListenerResult(new AsyncTasks.ListenerResult()
				{
					@Override
					public void getResluts(String reslut)
					{
						try
						{
							JSONObject resp = new JSONObject(reslut);
							// Only status "0" counts as a successful search; any other status
							// shows the query error toast.
							if("0".equals(resp.getString("status")))
							{
								isSuccessQueryInfo = true;
								JSONObject respJsonObject = new JSONObject(resp.getString("response"));
								JSONArray array = (JSONArray) respJsonObject.get("users");
								if(array.length() > 0)
								{
                                    // Only the first user is used. If that nube number is already
                                    // a local friend, the friend view is shown; otherwise a
                                    // stranger record is built from the reply, with a missing
                                    // mobile stored as an empty string.
                                    JSONObject jsonObject = array.getJSONObject(0);
									try
									{
										//如果存在好友信息则跳转到好友界面
										nubeNumber = jsonObject.optString("nubeNumber");
										currentInfo = dao.queryFriendInfoByNube(nubeNumber);
										if(currentInfo == null)
										{
											currentInfo = new ContactFriendPo();
											String mobileString = jsonObject.optString("mobile");
											if(TextUtils.isEmpty(mobileString))
											{
												mobileString = "";
											}
											//获取对应的联系人数据
											currentInfo.setNubeNumber(nubeNumber);
											currentInfo.setNumber(mobileString);
											currentInfo.setUid(jsonObject.optString("uid"));
											currentInfo.setNickname(jsonObject.optString("nickName"));
											currentInfo.setName(jsonObject.optString("realName"));
											currentInfo.setHeadUrl(jsonObject.optString("headUrl"));
											currentInfo.setSex(jsonObject.optString("gender"));
											isAppData = false;
										}else
										{
											isAppData = true;
										}
										initPageByParams();
										//更新缓存数据
										QueryPhoneNumberHelper.addPhoneAndNubeToCache(currentInfo.getNumber(),currentInfo.getNubeNumber());
									}catch(Exception exception)
									{
										logE("ContactDetail queryInfoFromRemote :", exception);
									}
								}else
								{
									// No user found: for a number that
									// OutCallUtil.isACDAccessNumber accepts, a minimal record with
									// empty name fields is kept. This branch does not redraw the
									// page.
									if(OutCallUtil.isACDAccessNumber(nubeNumber))
									{
										currentInfo = new ContactFriendPo();
										currentInfo.setNubeNumber(nubeNumber);
										currentInfo.setHeadUrl("");
										currentInfo.setNickname("");
										currentInfo.setName("");
									}
								}
							}else
							{
								showToast(getString(R.string.query_remote_error_message));
								logD("Toast:"+getString(R.string.query_remote_error_message));
							}
						} catch (JSONException e)
						{
							// A reply that fails to parse is reported with the same toast as a
							// non-zero status.
							logE("ContactDetail queryInfoFromRemote JSONException ", e);
							showToast(getString(R.string.query_remote_error_message));
							logD("Toast:"+getString(R.string.query_remote_error_message));
						}
					}
				});	
				task.exeuteTask();
			}
        }
	}
	
	
	/**
	 * 弹出自定义对话框
	 * 1、修改备注名;2、删除联系人
	 */
	private void showCustomDialog(final int id) 
	{
		final EditText edtInput;
		CommonDialog dialog = null;
		int keyCode = 0;
		// 获取自定义对话框视图
		View textEntryView = inflater.inflate(R.layout.dialog_layout, null);
		// 获取自定义对话框中的编辑框
		edtInput = (EditText) textEntryView.findViewById(R.id.edtInput);
		// currentInfo must be non-null for both dialog ids. The input starts with the current name
		// and the cursor at its end; an empty name gets a different hint.
		if(TextUtils.isEmpty(this.currentInfo.getName()))
		{
			edtInput.setHint(R.string.update_contact_empty_hint_message);
		}else
		{
			edtInput.setText(this.currentInfo.getName());
			edtInput.setHint(R.string.update_contact_hint_message);
			edtInput.setSelection(edtInput.getText().length());
		}
		// 删除输入框内容
		iv_delete = (ImageView) textEntryView.findViewById(R.id.iv_delete3);
		
		if(!TextUtils.isEmpty(edtInput.getText().toString())){
			iv_delete.setVisibility(View.VISIBLE);
		}else{
			iv_delete.setVisibility(View.GONE);
		}
		iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edtInput.setText(null);
			}
		});
		edtInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Before each change, the old text is remembered, along with the change start as
				// the cursor target unless an illegal edit is being undone.
				if(s!=null){
	            	preText = s.toString();
	            }
				//如果上一次已经插入了非法字符，则不需要设置　始端和终端
	            if(!isIll)
	            {
	            	sectionPoint = start;
	            }
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					iv_delete.setVisibility(View.GONE);
				} else {
					iv_delete.setVisibility(View.VISIBLE);
				}
				
				// When checkIllegalChar returns false, the edit is undone by restoring the earlier
				// text. That setText re-enters this watcher, and isIll keeps sectionPoint from
				// being overwritten there. Example: with text "ab" and an illegal character typed
				// at 2, sectionPoint is 2, the text goes back to "ab", the cursor moves to 2 and
				// isIll clears.
				String content = s.toString();
				if(!CommonUtil.checkIllegalChar(content))
				{
					isIll = true;
					edtInput.setText(preText);
					showToast(getString(R.string.contact_detail_illegal_characters));
					logD("输入字符非法");
					//设置插入点位
					if (edtInput.getText() != null) {
                        // If the saved position is beyond the trimmed earlier text, the cursor is
                        // left where setText put it and isIll stays true.
                        if (sectionPoint > preText.trim().length()) {
                            return;
                        }
                        edtInput.setSelection(sectionPoint);
                        isIll = false;
                    }
				}
			}
		});
		switch (id) 
		{
			case KEY_UPDATE_CONTACT_NAME:
				this.logD("弹出修改备注名对话框");
				keyCode = 414;// 修改备注名
				dialog = new CommonDialog(ContactDetail.this,getLocalClassName(), keyCode);
				dialog.setTitle(R.string.rename_dialog_title);
				dialog.addView(textEntryView);
				dialog.setCancleButton(null, R.string.cancel_message);
				// Save trims the input and rejects an empty result. Otherwise it writes the name
				// to the database, starts sync, hides the keyboard and redraws the friend view
				// from the updated currentInfo.
				dialog.setPositiveButton(new CommonDialog.BtnClickedListener()
				{
					public void onBtnClicked()
	             	{
						logD("点击了修改备注名对话框中的保存按钮");
	             	   	if (TextUtils.isEmpty(edtInput.getText().toString().trim()))
	             	   	{
	             	   		showToast(getString(R.string.contact_detail_empty_prompt));
	             	   		logD("Toast:姓名不能为空");
	             	   	}else
	             	   	{
	                 	   	if(currentInfo == null)
	                 	   	{ 
	                 	   		showToast(getString(R.string.contact_detail_loading_exception_prompt));
	                 	   		logD("Toast:联系人资料加载异常，请重新操作");
	                 	   	}else
	                 	   	{
		                   	    //保存联系人修改信息备注信息，并将更新同步到服务器
		             	   		dao.upDateNubeContactNameById(currentInfo.getContactId(), edtInput.getText().toString().trim(),0);
		             	   		UseBizserviceHelper.startSyncService(ContactDetail.this);
		             	   		CommonUtil.hideSoftInputFromWindow(ContactDetail.this);
		             	   		currentInfo.setName(edtInput.getText().toString().trim());
		             	   		initFriendView();
	                 	   	}
	             	   }
	             	}
				},R.string.save_message);
				break;
			case KEY_DELETE_CONTACT:
				keyCode = 415;// 删除联系人
				dialog = new CommonDialog(ContactDetail.this,getLocalClassName(), keyCode);
				dialog.setMessage(R.string.delete_contact_message);
				dialog.setCancleButton(null, R.string.cancel_message);
				// Confirming removes the contact row and its new-friend record, starts sync and
				// closes the page.
				dialog.setPositiveButton(new CommonDialog.BtnClickedListener() 
				{
					public void onBtnClicked() 
					{
						logD("点击了提示框中的删除按钮");
						if (currentInfo == null)
						{
							showToast(getString(R.string.contact_detail_loading_exception_prompt));
							logD("Toast:联系人资料加载异常，请重新操作");
						}else
						{
							//删除界面联系人记录，并将同步更新服务器记录
							deleteContact(false);
							UseBizserviceHelper.startSyncService(ContactDetail.this);
							finish();
						}
					}
				},R.string.contact_detail_delete);
				break;
		}
		// dialog stays null only for an id other than the two keys, and then nothing is shown.
		if (dialog != null) {
			dialog.showDialog();
			if(KEY_UPDATE_CONTACT_NAME == id)
	        {
		        // The focus request and soft keyboard run 300 ms after showDialog, on the UI thread.
		        edtInput.postDelayed(new Runnable()
		        {  
		            public void run()
		            {  
		            	edtInput.setFocusable(true);
		                edtInput.setFocusableInTouchMode(true);  
		                edtInput.requestFocus();  
		                InputMethodManager inputManager = (InputMethodManager)edtInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		                inputManager.showSoftInput(edtInput, 0); 
		            }
		        }, 300); 
	        }
		}
	}
	
	/**
	 * 删除联系人(可能是脏数据)
	 * @param isFamilyFriendTemp 是否为删除脏数据（飘心）
	 */
	private void deleteContact(boolean isFamilyFriendTemp) 
	{
		// Requires a non-null currentInfo. obtainData passes true to drop an 11-character record
		// together with its family entry; the delete dialog passes false.
		this.dao.deleteNubeContactById(currentInfo.getContactId());
		//移除新朋友记录表中好友记录
		NewFriendDao friendDao = new NewFriendDao(this);
        // The new-friend record for the same nube number is removed too; the result only affects
        // logging.
        boolean deleteSuccess = friendDao.deleteFriendStatusByNumber(currentInfo.getNubeNumber(), "-1");
        if(deleteSuccess)
        {
            this.logD("添加好友删除已存在的新朋友记录" + currentInfo.getNubeNumber());
        }
		if(isFamilyFriendTemp)
		{
			//如果为删除脏数据（心标）,则同时从心标表中删除
			List<String> familyList = new ArrayList<String>();
			familyList.add(currentInfo.getNubeNumber());
			familyDao.deleteFamilyNumbers(familyList);
		}
	}
	
	/**
	 * 好友列表状态取消订阅
	 */
	private void subFriendStatus()
	{
		//取消订阅该飘号在线状态
		Intent sipIntent = new Intent();
		List<String> contactList = null;
        // Broadcasts the cancel-presence action with a list extra that holds only the current
        // nubeNumber.
        sipIntent.setAction(CallManageConstant.CANCEL_PRESENCE_LIST_ACTION);
        contactList = new ArrayList<String>();
        contactList.add(nubeNumber);
        sipIntent.putStringArrayListExtra("broadcast_key_phone_list", (ArrayList<String>) contactList);
        sendBroadcast(sipIntent);
        this.logD("发送取消订阅好友列表状态广播："+CallManageConstant.CANCEL_PRESENCE_LIST_ACTION);
	}
	
	/**
	 * 编辑按钮
	 */	
	private void configPoupWindow()
	{
		this.logD("点击联系人详情界面编辑按钮");
		// The first menu button opens the rename dialog and the second the delete confirmation;
		// each also records an analytics event.
		final BottomButtonMenu bottomMenu = new BottomButtonMenu(this);
		bottomMenu.addButtonFirst(new BottomMenuWindow.MenuClickedListener()
		{
			@Override
			public void onMenuClicked()
			{
				logD("点击了修改备注名");
				showCustomDialog(KEY_UPDATE_CONTACT_NAME);
				MobclickAgent.onEvent(ContactDetail.this,CommonConstant.UMENG_KEY_W_Card_Edit_Rename);
			}
		}, getResources().getString(R.string.update_contact_name));
		bottomMenu.addButtonSecond(new BottomMenuWindow.MenuClickedListener() 
		{
			@Override
			public void onMenuClicked() 
			{
				logD("点击了删除联系人");
				showCustomDialog(KEY_DELETE_CONTACT);
				MobclickAgent.onEvent(ContactDetail.this,CommonConstant.UMENG_KEY_W_Card_Edit_Delete);
			}
		}, getResources().getString(R.string.delete_contact));
		bottomMenu.show();
	}

	/**
	 * 添加好友：根据新朋友状态更新本地数据库
	 */
	private class SetFeedbackTask extends NetPhoneAsyncTask<String, Void, SyncResult> 
	{
		/**
		 * Task-local copies of the two parameters; they shadow the activity's nubeNumber inside
		 * this class.
		 */
		private String nubeNumber = "";
		private String newFriendStatues = "";
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			if (waitDialog == null) 
			{
				waitDialog = new CommonWaitDialog(ContactDetail.this, AndroidUtil.getString(R.string.contact_user_wait_prompt));
				waitDialog.startAnimation();
			}
		}
		@Override
		protected SyncResult doInBackground(String... params) 
		{
			// Only copies the nube number and status and returns null, so all database work
			// happens in onPostExecute on the UI thread.
			if(params != null && params.length >= 2)
			{
				nubeNumber = params[0];
				newFriendStatues = params[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(SyncResult result) 
		{
			super.onPostExecute(result);
			if (waitDialog != null) 
			{
				waitDialog.clearAnimation();
				waitDialog = null;
			}
			try 
			{
				// Status 5 from an existing new-friend record: if matchContactBynubenumber is
				// true, the linkman entry is deleted and no message is sent. Otherwise its status
				// is updated, the new-friend row is removed and message 2 refreshes the page. Any
				// other status, including "not_new_friend", inserts currentInfo as a new linkman.
				if (String.valueOf(5).equals(newFriendStatues)) 
				{
					logD("添加的该陌生人已被本地发现");
					if(dao.matchContactBynubenumber(nubeNumber))
					{
						dao.deleteLinkman(nubeNumber);
					}else
					{
						dao.updateLinkmanStatus(nubeNumber);
						newFriendDao.deleteNewFriendByNubenumber(nubeNumber);
						handler.sendEmptyMessage(2);//更新界面状态
					}
				} else 
				{
					logD("添加的该陌生人没有被本地发现过，直接插入t_nubefriend");
					dao.insertLinkman(currentInfo);
					handler.sendEmptyMessage(2);//更新界面状态
				}
			} catch (Exception e) 
			{
				logE("加为好友插入数据库失败",e);
				// Any exception from these database calls sends message 0, which shows the failure
				// toast.
				handler.sendEmptyMessage(0);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}
			
	/**
	 * Scans every local phone contact for one whose simplified number equals the number stored for
	 * this nube number, ignoring case. With several matches the last one wins; with none the
	 * result is an empty string. The matched name has illegal characters filtered out.
	 */
	public String getLocalName(String nubenumber)
	{
		List<ContactFriendPo> localcontactlist = dao.getLocationLinkmanData();
		
		String phoneString = dao.getNumber(nubenumber);
	    String localName = "";
		for(int local = 0 ; local < localcontactlist.size(); local++)
		{
			
			final ContactFriendPo localContactFriendPo = localcontactlist.get(local);
			String temp = CommonUtil.simpleFormatMoPhone(localContactFriendPo.getNumber());
			if(temp.equalsIgnoreCase(phoneString))
			{
				localName = CommonUtil.fliteIllegalChar(localContactFriendPo.getName());
			}
		}
		
		return localName;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		this.logBegin();
		// Canceled results are ignored entirely.
		if(resultCode != RESULT_CANCELED)
		{
			switch (requestCode) 
			{
				case RESULT_CODE_FOR_ADDFRIEND:
				{
					//添加后
					this.showToast(AndroidUtil.getString(R.string.contact_user_add_success));
					this.logD("Toast:添加联系人成功");
					//发送同步广播
					UseBizserviceHelper.startSyncService(ContactDetail.this);
					//刷新本地最新数据
					resetParams();
					//刷新界面状态
					initPageByParams();
				}
				break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
			this.logEnd();
		}
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		this.logBegin();
		if(this.imageFetcher != null)
		{
			//关闭图片缓存执行线程任务后需要注意是否更新UI
			this.imageFetcher.setPauseWork(false);
			// Stops image work while the page is not in the foreground; onResume and onNewIntent
			// set it back to false.
			this.imageFetcher.setExitTasksEarly(true);
			this.imageFetcher.flushCache();
		}
		this.logEnd();
	}
	
	public void showToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Every message first clears the wait dialog. Message 2 follows a successful add: it
			// re-reads the friend, redraws the page, records analytics, shows a toast and
			// broadcasts SYNC_START_ACTION. Message 0 shows the failure toast, and other values
			// only clear the dialog.
			if (waitDialog != null) 
			{
				waitDialog.clearAnimation();
				waitDialog = null;
			}
			switch (msg.what)
			{
				//更新界面状态
				case 2:
					//刷新本地最新数据
					resetParams();
					//刷新界面状态
					initPageByParams();
					//友盟统计
					MobclickAgent.onEvent(ContactDetail.this,CommonConstant.UMENG_KEY_W_Card_AddContact);
					//界面弹出信息
					CommonUtil.showToast(AndroidUtil.getString(R.string.contact_user_add_success));
					logD("Toast:添加联系人成功");
					//同步联系人
					Intent intent = new Intent(BizConstant.SYNC_START_ACTION);
				    sendBroadcast(intent);
				    logD("发送开始同步广播:"+BizConstant.SYNC_START_ACTION);
					break;
				//添加失败
				case 0:
					CommonUtil.showToast(AndroidUtil.getString(R.string.contact_user_add_failure));
					logD("Toast:添加联系人失败");
					break;
			}
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			//编辑
			case R.id.right_btn:
				this.logD("点击编辑按钮");	
				//友盟统计
				MobclickAgent.onEvent(this,CommonConstant.UMENG_KEY_W_Card_Edit_Click);
				//防止快速点击
				if(!CommonUtil.isFastDoubleClick())
				{
					configPoupWindow();//修改备注
				}
				break;
			//返回
			case R.id.back_btn:
				this.logD("点击返回按钮");				
				finish();
				break;
			//查看原图
			case R.id.contact_image:
				Intent intent = new Intent(this,OriginalContactIconActivity.class);
				String headurl = "";
				String sex = "";
				// Without a loaded contact, the image viewer receives an empty URL and sex.
				if(currentInfo !=null ){
					headurl =currentInfo.getHeadUrl();
					sex = currentInfo.getSex();
				}
				intent.putExtra(CURRENT_HEAD_URL,headurl);
				intent.putExtra(CURRENT_SEX,sex);
				this.startActivity(intent);
				//友盟统计
				MobclickAgent.onEvent(this,CommonConstant.UMENG_KEY_W_Card_PhotoImg_Click);
				break;
			//修改备注名
			case R.id.contact_nickname:
				//友盟统计
				if(isAppData)
				{
					// Only friends can rename from the name label; for strangers the click does
					// nothing.
					showCustomDialog(KEY_UPDATE_CONTACT_NAME);
					MobclickAgent.onEvent(this,CommonConstant.UMENG_KEY_W_Card_Edit_Rename);
				}	
				break;
			//添加飘心标
			case R.id.family_friend:
				//防止快速点击
				if(!CommonUtil.isFastDoubleClick())
				{
					//友盟统计
					MobclickAgent.onEvent(this,CommonConstant.UMENG_KEY_W_Card_XinBiao_Click);
					logD("点击心标按钮");
					if(isAppData)
					{
						// Toggles the user type between 1 and 0 in the database, mirrors it in the
						// heart's selected state and starts sync; the click is ignored for
						// strangers.
						if("1".equals(dao.getUserTypeByNumber(currentInfo.getContactId()))){
							dao.upDateNubeContactUserTypeById(currentInfo.getContactId(),0);
							btn_family_friend.setSelected(false);
							showToast(getString(R.string.contact_detail_cancel_star));
							logD("Toast:已取消心标用户");
						}else{
							dao.upDateNubeContactUserTypeById(currentInfo.getContactId(),1);
							btn_family_friend.setSelected(true);
							showToast(getString(R.string.contact_detail_set_star));	
							logD("Toast:已设置为心标用户");
						}
						UseBizserviceHelper.startSyncService(this);
					}
				}
				break;
			//音频
			case R.id.contact_voice:
				this.logD("点击拨打语音按钮");		
				// Calls use nubeNumber, which is still the raw intent value when no contact was
				// resolved.
				OutCallUtil.makeNormalCall(this, nubeNumber, CallType.CT_SIP_AUDIO);
				MobclickAgent.onEvent(this,CommonConstant.UMENG_KEY_W_Card_Audio);
				break;
			//视频
			case R.id.contact_vedio:
				this.logD("点击拨打视频按钮");
				OutCallUtil.makeNormalCall(this, nubeNumber, CallType.CT_SIP_AV);
				MobclickAgent.onEvent(this,CommonConstant.UMENG_KEY_W_Card_Vedio);
				break;
			//发送消息
			case R.id.contact_message:
				this.logD("点击发送消息按钮");
				Intent i = new Intent(this, ChatActivity.class);
				i.putExtra(ChatActivity.KEY_NOTICE_FRAME_TYPE, 3);
				i.putExtra(ChatActivity.KEY_CONVERSATION_TYPE, NoticesDao.THREAD_TYPE_SINGLE);
				// currentInfo must be non-null here. The chat title falls back from the local name
				// to the nickname, the phone number and finally the nube number, taking the first
				// non-empty one.
				i.putExtra(ChatActivity.KEY_CONVERSATION_NUBES, currentInfo.getNubeNumber());
				String name = currentInfo.getName();
				if(TextUtils.isEmpty(name))
				{
					name = currentInfo.getNickname();
					if(TextUtils.isEmpty(name))
					{
						name = currentInfo.getNumber();
						if(TextUtils.isEmpty(name))
						{
							name = currentInfo.getNubeNumber();
						}
					}
				}
				i.putExtra(ChatActivity.KEY_CONVERSATION_SHORTNAME, name);
				startActivity(i);
				//友盟统计
				MobclickAgent.onEvent(this,CommonConstant.UMENG_KEY_W_Card_Message);
				break;
			case R.id.add_friend:
				logD("陌生人详情界面：点击添加好友按钮");
				if(!NetWorkUtil.isNetworkConnected(this))
				{
					CommonUtil.showToast(R.string.no_network_connect,this);
					this.logD("Toast:"+this.getString(R.string.no_network_connect));
				}else
				{
					// The add runs these checks in order: network, a loaded contact, not the
					// logged-in user's own number (empty when no login value is stored), and an
					// 8-character nube number. Only then does SetFeedbackTask run.
					if(this.currentInfo != null)
					{
						String owner = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER,"");
						if(this.currentInfo.getNubeNumber().equals(owner))
						{
							this.showToast(this.getString(R.string.contact_detail_add_myself_prompt));
							this.logD("Toast:您不能添加自己为好友");
						}else
						{
							if(TextUtils.isEmpty(this.currentInfo.getNubeNumber()) || this.currentInfo.getNubeNumber().length()!=8)
							{
								this.showToast(AndroidUtil.getString(R.string.contact_user_info_error));
								this.logD("Toast:联系人信息出错，请稍候重试");
							}else
							{
								this.logD("联系人详情界面  ： 点击添加按钮 更新数据状态");
								String newFriendStatues = "";
								NewFriendBean friend = newFriendDao.getNewFriendByNubeNumber(currentInfo.getNubeNumber());
								// The existing new-friend status, or "not_new_friend" when there
								// is no record, becomes the task's second parameter.
								if(friend != null)
								{
									newFriendStatues = String.valueOf(friend.getStatus());
									//添加好友，添加完成后，刷新界面
									new SetFeedbackTask().executeOnExecutor(ThreadPoolManger.THREAD_POOL_EXECUTOR,
											new String[]{currentInfo.getNubeNumber(),newFriendStatues});
								}else
								{
									newFriendStatues = "not_new_friend";
									new SetFeedbackTask().executeOnExecutor(ThreadPoolManger.THREAD_POOL_EXECUTOR,
											new String[]{currentInfo.getNubeNumber(),newFriendStatues});
								}
								 
							}
						}
					}else
					{
						// No contact is loaded. After a successful search this means the user does
						// not exist; otherwise the search failed or has not finished, so the
						// generic error is shown.
						if(this.isSuccessQueryInfo)
						{
							this.showToast(AndroidUtil.getString(R.string.contact_user_not_exist));
							this.logD("showDialog:用户不存在");
						}else
						{
							this.showToast(AndroidUtil.getString(R.string.contact_user_info_error));
							this.logD("Toast:联系人信息出错，请稍候重试");
						}
					}
				}
				break;
			default:
				break;
		}
	}
}
