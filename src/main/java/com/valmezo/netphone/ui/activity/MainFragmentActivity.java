/*
 * Start screen that shows the logged-in number, starts CallManageService on every create, and
 * dials back when it is opened by a missed-call callback intent. The intent is checked both in
 * onCreate and in onNewIntent, so a callback is handled whether the screen is new or already
 * running.
 */
package com.valmezo.netphone.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.valmezo.baseservice.CallType;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.ipcall.OutCallUtil;
import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.netphoneip.R;
import com.valmezo.sip.service.CallManageService;

/**
 * 应用的启动页面：启动呼叫管理服务，处理未接来电通知的"回拨"
 */
public class MainFragmentActivity extends Activity {
	/** 要显示的页签序号 */
	public static final String TAB_INDICATOR_INDEX = "tab_indicator_index";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment_activity);
		String nube = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
		((TextView) findViewById(R.id.main_account)).setText(getString(R.string.main_account, nube));

		startService(new Intent(this, CallManageService.class));
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this newer intent, so a later recreation sees it with
		// the extra already removed.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * 从未接来电通知的"回拨"进入时，回拨该号码
	 */
	private void handleIntent(Intent intent) {
		// Only an intent whose btn_id extra is NOTICE_CALLBACK dials; the call type defaults to
		// SIP audio.
		if (intent == null || !"NOTICE_CALLBACK".equals(intent.getStringExtra("btn_id"))) {
			return;
		}
		String nube = intent.getStringExtra("nubeNumber");
		int callType = intent.getIntExtra("callType", CallType.CT_SIP_AUDIO);
		LogUtil.d("NOTICE_CALLBACK nube:" + nube + " callType:" + callType);
		if (!TextUtils.isEmpty(nube)) {
			// Removes the missed-call notification tagged with this number before calling it.
			NotificationUtil.cancelNotifacationById(nube);
			OutCallUtil.makeNormalCall(this, nube, callType);
		}
		// 只回拨一次，页面重建时不再回拨
		intent.removeExtra("btn_id");
	}
}
