/*
 * Shows the about screen and puts this package's versionName into the about_version string on the
 * version label. If the package lookup throws, the version part of the text is left empty.
 */
package com.valmezo.netphone.ui.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.valmezo.netphoneip.R;

/**
 * 关于：应用名称与版本
 */
public class AboutChannelFoneActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_channelfone);
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// 本应用总能找到
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
	}
}
