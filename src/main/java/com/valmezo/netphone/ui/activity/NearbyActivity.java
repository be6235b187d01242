/*
 * Screen that only sets the plain title layout, then enables the back button and sets the nearby
 * title on its title bar.
 */
package com.valmezo.netphone.ui.activity;

import android.os.Bundle;

import com.valmezo.netphoneip.R;

/**
 * 附近的人界面
 */
public class NearbyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_title_layout);
		getTitleBar().enableBack();
		getTitleBar().setTitle(getString(R.string.nearby_title));
	}
}
