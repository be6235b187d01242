/*
 * Base screen that prefixes log lines with the class's local name and builds its TitleBar lazily
 * on the first getTitleBar call; the subclasses shown here call it only after setContentView.
 */
package com.valmezo.netphone.ui.activity;

import android.app.Activity;

import com.valmezo.netphone.component.TitleBar;
import com.valmezo.netphone.utils.LogUtil;

/**
 * 界面基类：日志与标题栏
 */
public class BaseActivity extends Activity {

	private TitleBar titleBar;

	public void logBegin() {
		LogUtil.begin(getLocalClassName());
	}

	public void logEnd() {
		LogUtil.end(getLocalClassName());
	}

	public void logD(String msg) {
		LogUtil.d(getLocalClassName() + " " + msg);
	}

	public void logE(String msg, Throwable e) {
		LogUtil.e(getLocalClassName() + " " + msg, e);
	}

	/** 标题栏，由布局中包含的 title_bar 构成 */
	public TitleBar getTitleBar() {
		if (titleBar == null) {
			titleBar = new TitleBar(this);
		}
		return titleBar;
	}
}
