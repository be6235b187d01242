/*
 * Binds the back button, title text and right button found in the activity's content, which must
 * already hold the title_bar views, so create it after setContentView or findViewById returns null
 * here.
 */
package com.valmezo.netphone.component;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valmezo.netphoneip.R;

/**
 * 标题栏：返回按钮、标题、右侧按钮（布局 title_bar）
 */
public class TitleBar {

	private final Button backBtn;
	private final TextView titleTxt;
	private final Button rightBtn;

	public TitleBar(final Activity activity) {
		backBtn = (Button) activity.findViewById(R.id.back_btn);
		titleTxt = (TextView) activity.findViewById(R.id.title_txt);
		rightBtn = (Button) activity.findViewById(R.id.right_btn);
		// The default back action finishes the activity; setBack replaces it.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	/** 显示返回按钮，点击关闭界面 */
	public void enableBack() {
		backBtn.setVisibility(View.VISIBLE);
	}

	/** 显示返回按钮，文字为空时保持默认文字 */
	public void setBack(String text, View.OnClickListener listener) {
		// A null text keeps the button's current label, while an empty string would clear it.
		if (text != null) {
			backBtn.setText(text);
		}
		backBtn.setOnClickListener(listener);
		backBtn.setVisibility(View.VISIBLE);
	}

	public void setTitle(String title) {
		titleTxt.setText(title);
	}

	public void setRightBtnVisibility(int visibility) {
		rightBtn.setVisibility(visibility);
	}
}
