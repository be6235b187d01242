package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * STAND-IN for the zbar scanner screen, whose camera scanner is a device that can't be had here.
 * It shows the title and hint it is given; a decoded code (decoded()) ends it with RESULT_OK and
 * the code under INTENT_TAG_CODE_RESULT_DATA, as the scanner does.
 */
public class CaptureActivity extends Activity {

	public static final String TITLEBARNAME = "TITLEBARNAME";
	public static final String SHOWCONTEXT = "SHOWCONTEXT";
	public static final String CAPTURESTYLE = "CAPTURESTYLE";
	public static final String RESULT_DATA = "INTENT_TAG_CODE_RESULT_DATA";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra(TITLEBARNAME));
		TextView hint = new TextView(this);
		hint.setText(getIntent().getStringExtra(SHOWCONTEXT));
		layout.addView(title);
		layout.addView(hint);
		setContentView(layout);
	}

	/** the scanner decoded a code */
	public void decoded(String code) {
		Intent data = new Intent();
		data.putExtra(RESULT_DATA, code);
		setResult(RESULT_OK, data);
		finish();
	}
}
