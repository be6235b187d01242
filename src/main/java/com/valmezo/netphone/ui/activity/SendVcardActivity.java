/*
 * Screen that only sets the plain title layout, a back button and the send-vCard title; onCreate
 * reads neither of the flag constants.
 */
package com.valmezo.netphone.ui.activity;

import android.os.Bundle;

import com.valmezo.netphoneip.R;

/**
 * 从通讯录邀请好友界面
 */
public class SendVcardActivity extends BaseActivity {

	public static final String ACTIVITY_FLAG = "activity_flag";
	/** 由添加好友界面打开 */
	public static final String JOIN_FRIEND_ACTIVITY = "join_friend_activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_title_layout);
		getTitleBar().enableBack();
		getTitleBar().setTitle(getString(R.string.send_vcard_title));
	}
}
