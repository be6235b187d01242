/*
 * Lets the user look up accounts by the number or phone number they type and, when a phone-shaped
 * query finds nothing, offers to send an SMS invitation to it. A search starts from either the
 * icon tap or the keyboard's search action. Both hide the keyboard, the list and the empty view,
 * then call loadActivityPage, which posts the query through AsyncTasks and fills contactList in
 * the callback. The adapter is built in onCreate around that same contactList instance, so the
 * callback clears and refills the list in place. A static field exposes the live screen and is
 * cleared in onDestroy.
 */
package com.valmezo.netphone.ui.activity.NubeContacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.AsyncTasks;
import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.component.TitleBar;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.ui.activity.BaseActivity;
import com.valmezo.netphone.ui.activity.GetInterfaceParams;
import com.valmezo.netphone.ui.adapter.SearchContactListAdapter;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.netphoneip.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNBFriendActivity extends BaseActivity {
	private ImageView searchView;
	private EditText searchEditText;
	/**
	 * Shared with searchAdapter from onCreate onward; each successful response clears and refills
	 * this instance rather than replacing it.
	 */
	private List<ContactFriendPo> contactList = new ArrayList<ContactFriendPo>();
	/**
	 * Holds only the entry being built in the response loop; each iteration replaces it before it
	 * is added to contactList.
	 */
	private ContactFriendPo friendInfo;
	private SearchContactListAdapter searchAdapter;
	private Button inviteButton;
	private LinearLayout emptyLayout;
	private ListView searchList;
	/**
	 * Points at the current instance from onCreate until onDestroy resets it to null, so other
	 * code can reach the open screen.
	 */
	public static SearchNBFriendActivity searchNBFriendActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_friend_layout);
		searchNBFriendActivity=this;
		// Built before initWiget because initWiget attaches it to the list view.
		searchAdapter = new SearchContactListAdapter(SearchNBFriendActivity.this, contactList);
		initWiget();
	}
	
	/**
	 * 根据用户填写的手机号码，调用短信程序
	 */
	private void sendSMSWithBody(String number){
		// Falls back to an empty string when no login number is stored, so the invitation then
		// carries no number.
		String nubeNumber=NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
		String smsbody=NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.KEY_GALNEFEN_INFO_7, "");
		// A stored template wins and gets the number by replacing the literal #nube# token; only
		// when it is empty is the bundled string used, with the number filled in through
		// String.format.
		if(TextUtils.isEmpty(smsbody)){
			smsbody = getResources().getString(R.string.invite_friend_sms_content);
			smsbody=String.format(smsbody,nubeNumber);
		}else{
			smsbody=smsbody.replace("#nube#", nubeNumber);
		}
		// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number with the
		// body prefilled; the user still sends it.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO); 
		sendIntent.setData(Uri.parse("smsto:" + number));
		sendIntent.putExtra("sms_body", smsbody); 
		startActivity(sendIntent); 
    }
	
	private void initWiget(){
		
		TitleBar titleBar = getTitleBar();
		titleBar.enableBack();
		titleBar.setTitle(getResources().getString(R.string.search_contact_title));
		searchView=(ImageView)findViewById(R.id.search_icon);
		searchEditText=(EditText)findViewById(R.id.search_text);
		searchList=(ListView)findViewById(R.id.search_listview);
		emptyLayout=(LinearLayout)findViewById(R.id.contact_empty_lay);
		// The list starts GONE, which is the state afterTextChanged checks before it toggles the
		// invite button while the user types.
		emptyLayout.setVisibility(View.INVISIBLE);
		searchList.setVisibility(View.GONE);
		searchList.setAdapter(searchAdapter);
		inviteButton=(Button)findViewById(R.id.invite_register);
		inviteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!CommonUtil.isFastDoubleClick()) {
					// Without a SIM only a toast appears; otherwise the raw field text becomes the
					// SMS recipient and this screen closes.
					if(!CommonUtil.checkSimCard(SearchNBFriendActivity.this)){
						Toast.makeText(SearchNBFriendActivity.this, "没有检测到sim卡,请检查sim卡", Toast.LENGTH_SHORT).show();
					}else{
						sendSMSWithBody(searchEditText.getText().toString());
						SearchNBFriendActivity.this.finish();
					}
				}
			}
		});
		searchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!CommonUtil.isFastDoubleClick()) {
					String searchStr=searchEditText.getText().toString();
					if(TextUtils.isEmpty(searchStr)){
						CommonUtil.showToast("请输入视讯号或者手机号码");
						logD("Toast: 请输入视讯号或者手机号码");
					}else{
						//隐藏软键盘
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						// Hiding old results before the request means stale rows are not shown
						// while waiting, and typing can toggle the invite button again.
						searchList.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.INVISIBLE);
						loadActivityPage();
					}
					
				}
			}

		});
		// Repeats the icon's search logic for the keyboard search key or an IME_NULL action such
		// as Enter. It returns true for those actions even when the click is suppressed or the
		// text is empty, so the event is consumed; other actions return false.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {   
            @Override  
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {  
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||  
                    actionId == EditorInfo.IME_NULL) {  
                	if (!CommonUtil.isFastDoubleClick()) {
    					String searchStr=searchEditText.getText().toString();
    					if(TextUtils.isEmpty(searchStr)){
    						CommonUtil.showToast("请输入视讯号或者手机号码");
    						logD("Toast: 请输入视讯号或者手机号码");
    					}else{
    						//隐藏软键盘
    						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    						searchList.setVisibility(View.GONE);
    						emptyLayout.setVisibility(View.INVISIBLE);
    						loadActivityPage();
    					}
    				}
                    return true;  
                }  
                return false;  
            }  
        });
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The invite button only reacts to typing while no result list is shown. The
				// pattern accepts 11 digits starting with 1, e.g. "10000000000".
				if(View.GONE == searchList.getVisibility() && !TextUtils.isEmpty(s.toString())){
					if(s.toString().matches("^[1][0-9]{10}$")){
						inviteButton.setVisibility(View.VISIBLE);
					}else{
						inviteButton.setVisibility(View.INVISIBLE);
					}

				}
				
			}
		});
	}
	private void loadActivityPage(){
		
		// Captured as final so the callback judges the invite button by the query that was sent,
		// not by later edits to the field.
		final String searchStr = searchEditText.getText().toString();
		if (!TextUtils.isEmpty(searchStr)) {
			String url = UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_BAIKU_UNIFIEDSERVICET_URL);
			AsyncTasks task = new AsyncTasks(url,
				GetInterfaceParams.getSearchAccountParams(searchStr),
				getString(R.string.wx_query_message), SearchNBFriendActivity.this,
				true, true);

			task.setListenerResult(new AsyncTasks.ListenerResult() {

				@Override
				public void getResluts(String reslut) {
					try {
						JSONObject resp = new JSONObject(reslut);
						// Status "0" is the only success path; any other status logs the server
						// message and shows a generic error toast.
						if ("0".equals(resp.getString("status"))) {
							contactList.clear();
							JSONArray array;
							JSONObject message = new JSONObject(resp.getString("response"));
							// A missing response or users key throws JSONException, which reaches
							// the outer catch and shows the same toast.
							array = (JSONArray) message.get("users");
							LogUtil.d("array = "+array.length()+"users"+array);
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonObject = array.getJSONObject(i);
									friendInfo = new ContactFriendPo();
									try {
										friendInfo.setNumber(jsonObject.optString("mobile"));
										friendInfo.setNubeNumber(jsonObject.optString("nubeNumber"));
										friendInfo.setUid(jsonObject.optString("uid"));
										friendInfo.setNickname(jsonObject.optString("nickName"));
										friendInfo.setName(jsonObject.optString("realName"));
										friendInfo.setHeadUrl(jsonObject.optString("headUrl"));
									} catch (Exception e) {
										e.printStackTrace(); }

									// A nickname equal to the account number is blanked, e.g.
									// nickName "8001" with nubeNumber "8001" becomes "".
									if (friendInfo.getNickname().equals(friendInfo.getNubeNumber())) {
										friendInfo.setNickname("");
									}

									contactList.add(friendInfo);
								}
							}
							// Runs for empty results too, so rows from an earlier search are
							// replaced.
							searchAdapter.setContactList(contactList);
							// 如果列表数目大于0，显示
							if (contactList.size()>0) {
								emptyLayout.setVisibility(View.GONE);
								searchList.setVisibility(View.VISIBLE);
							} else {
								// 没有搜索结果，显示空布局
								searchList.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.VISIBLE);
								// Same phone pattern as the text watcher: "13800000000" shows the
								// invite button, "8001" hides it.
								if(searchStr.matches("^[1][0-9]{10}$")){
									inviteButton.setVisibility(View.VISIBLE);
								}else{
									inviteButton.setVisibility(View.INVISIBLE);
								}
							}

						} else {
							logD("查找异常"+resp.getString("message"));
							Toast.makeText(SearchNBFriendActivity.this,"查找出错", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						logE("查找异常", e);
						Toast.makeText(SearchNBFriendActivity.this,"查找出错", Toast.LENGTH_SHORT).show();
					}	
				}
			});
			task.exeuteTask();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (searchNBFriendActivity != null) {
			searchNBFriendActivity = null;
		}
	}	
}
