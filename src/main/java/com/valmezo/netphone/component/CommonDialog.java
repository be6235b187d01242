package com.valmezo.netphone.component;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.netphoneip.R;

/**
 * 公共对话框: a title, a body that callers fill, and up to two buttons; a button closes the
 * dialog and then calls its listener.
 */
public class CommonDialog {

	public interface BtnClickedListener {
		void onBtnClicked();
	}

	private final Dialog dialog;
	private final View contentView;
	private final LinearLayout bodyLayout;

	public CommonDialog(Context context, String activityName, int id) {
		LogUtil.d("CommonDialog " + activityName + " id:" + id);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		contentView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
		bodyLayout = (LinearLayout) contentView.findViewById(R.id.dialog_body);
		dialog.setContentView(contentView);
	}

	public void setPositiveButton(BtnClickedListener listener, int strRes) {
		bindButton(R.id.confirm_btn, listener, strRes);
	}

	public void setCancleButton(BtnClickedListener listener, int strRes) {
		bindButton(R.id.cancel_btn, listener, strRes);
	}

	private void bindButton(int btnId, final BtnClickedListener listener, int strRes) {
		Button btn = (Button) contentView.findViewById(btnId);
		btn.setText(strRes);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onBtnClicked();
				}
			}
		});
	}

	public void addView(View view) {
		bodyLayout.addView(view);
	}

	public void addSpecialView(int layoutRes) {
		LayoutInflater.from(dialog.getContext()).inflate(layoutRes, bodyLayout, true);
	}

	public View getContentView() {
		return contentView;
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void showDialog() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}
}
