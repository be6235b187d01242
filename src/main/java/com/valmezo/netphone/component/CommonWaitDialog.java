/*
 * Shows a non-cancelable untitled dialog with one message line until clearAnimation is called; the
 * back key cannot close it, so each startAnimation needs a matching clearAnimation.
 */
package com.valmezo.netphone.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.valmezo.netphoneip.R;

/**
 * 模态的等待框：转圈加提示文字，不可取消
 */
public class CommonWaitDialog {
	private final Dialog dialog;

	public CommonWaitDialog(Context context, String msg) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.common_wait_dialog);
		((TextView) dialog.findViewById(R.id.wait_msg)).setText(msg);
		dialog.setCancelable(false);
	}

	/** 显示等待框 */
	public void startAnimation() {
		// Showing over a page whose window is gone throws; that is swallowed and the caller goes
		// on without a dialog.
		try {
			dialog.show();
		} catch (RuntimeException e) {
			// 页面已关闭
		}
	}

	/** 关闭等待框 */
	public void clearAnimation() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
