/*
 * Shows the public-account search screen as a plain layout under a title bar with a back button
 * and the page title.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.os.Bundle;

import com.valmezo.netphone.ui.activity.BaseActivity;
import com.valmezo.netphoneip.R;

/**
 * 查找公众号界面
 */
public class SeekPublicNoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_title_layout);
		getTitleBar().enableBack();
		getTitleBar().setTitle(getString(R.string.seek_public_no_title));
	}
}
