/*
 * Wraps one untitled Dialog built from a common layout; each setter fills one part of it and makes
 * that part visible. A static list records the dialogs currently shown, each with the page name it
 * was created with. showDialog adds the instance, and a dismissal through dismiss or through the
 * platform removes it. clearStkByActivityName uses that list to close every dialog recorded under
 * one name. Button clicks run the listener first and then close the dialog unless stillShow is
 * set.
 */
package com.valmezo.netphone.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmezo.netphoneip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的通用对话框：标题、内容、可加入的自定义view、确定/取消/关闭按钮.
 * 对话框按所属页面记录，页面重建时用clearStkByActivityName关掉上一个页面留下的对话框
 */
public class CommonDialog {
	/**
	 * Shared by every instance and also changed from dismiss callbacks, so each access locks on
	 * the list itself.
	 */
	private static final List<CommonDialog> dialogStack = new ArrayList<CommonDialog>();

	private final Activity mActivity;
	private final String activityName;
	private final Dialog dialog;
	private final View contentView;
	private final TextView titleTv;
	private final TextView messageTv;
	private final FrameLayout customLayout;
	private final Button positiveBtn;
	private final Button cancelBtn;
	private final ImageView closeBtn;
	/** 为true时点击按钮后对话框不自动关闭 */
	private boolean stillShow = false;

	public interface BtnClickedListener {
		void onBtnClicked();
	}

	public CommonDialog(Activity activity, String activityName, int id) {
		mActivity = activity;
		this.activityName = activityName;
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		contentView = LayoutInflater.from(activity).inflate(R.layout.common_dialog, null);
		dialog.setContentView(contentView);
		titleTv = (TextView) contentView.findViewById(R.id.tv_title);
		messageTv = (TextView) contentView.findViewById(R.id.dialog_message);
		customLayout = (FrameLayout) contentView.findViewById(R.id.dialog_custom_layout);
		positiveBtn = (Button) contentView.findViewById(R.id.confirm_btn);
		cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
		closeBtn = (ImageView) contentView.findViewById(R.id.dialog_close);
		// Covers dismissals that bypass dismiss(), such as a back-key cancel or a touch outside,
		// so a dialog closed that way also leaves the list.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				synchronized (dialogStack) {
					dialogStack.remove(CommonDialog.this);
				}
			}
		});
	}

	/** 关闭并清除某页面留下的全部对话框 */
	public static void clearStkByActivityName(String activityName) {
		// Matches are collected and removed under the lock, then dismissed after the loop; calling
		// dismiss inside the loop would remove from the list while it is being iterated.
		List<CommonDialog> found = new ArrayList<CommonDialog>();
		synchronized (dialogStack) {
			for (CommonDialog d : dialogStack) {
				// A null page name never matches, so dialogs created without one are left open.
				if (d.activityName != null && d.activityName.equals(activityName)) {
					found.add(d);
				}
			}
			dialogStack.removeAll(found);
		}
		for (CommonDialog d : found) {
			d.dismiss();
		}
	}

	public View getContentView() {
		return contentView;
	}

	public void setTitle(int resId) {
		setTitle(mActivity.getString(resId));
	}

	public void setTitle(String title) {
		titleTv.setText(title);
		titleTv.setVisibility(View.VISIBLE);
	}

	public void setMessage(String msg) {
		messageTv.setText(msg);
		messageTv.setVisibility(View.VISIBLE);
	}

	public void setMessage(int resId) {
		messageTv.setText(resId);
		messageTv.setVisibility(View.VISIBLE);
	}

	/** 私密提示，显示在输入框下面 */
	public void setMessageForPrivate(String msg) {
		TextView tv = (TextView) contentView.findViewById(R.id.dialog_private_message);
		tv.setText(msg);
		tv.setVisibility(View.VISIBLE);
	}

	public void addView(View view) {
		customLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		customLayout.setVisibility(View.VISIBLE);
	}

	/** 把一个布局加进对话框的内容区 */
	public void addSpecialView(int layoutRes) {
		// Inflated with attachToRoot true, so the layout becomes a child of the custom area;
		// repeated calls stack several layouts in the same FrameLayout.
		LayoutInflater.from(mActivity).inflate(layoutRes, customLayout, true);
		customLayout.setVisibility(View.VISIBLE);
	}

	public void setPositiveButton(BtnClickedListener listener, int resId) {
		setPositiveButton(listener, mActivity.getString(resId));
	}

	public void setPositiveButton(BtnClickedListener listener, String text) {
		setButton(positiveBtn, listener, text);
	}

	public void setCancleButton(BtnClickedListener listener, int resId) {
		setCancleButton(listener, mActivity.getString(resId));
	}

	public void setCancleButton(BtnClickedListener listener, String text) {
		setButton(cancelBtn, listener, text);
	}

	/** 右上角的关闭按钮 */
	public void setCloseButton(final BtnClickedListener listener) {
		closeBtn.setVisibility(View.VISIBLE);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onBtnClicked();
				}
				// Unlike the text buttons, the close button dismisses whatever stillShow says.
				dismiss();
			}
		});
	}

	private void setButton(Button btn, final BtnClickedListener listener, String text) {
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onBtnClicked();
				}
				// With stillShow true the dialog stays open after the listener returns, and the
				// listener has to close it itself.
				if (!stillShow) {
					dismiss();
				}
			}
		});
	}

	/**
	 * Read at click time, so it may be changed before or after the buttons are set.
	 */
	public void setStillShow(boolean stillShow) {
		this.stillShow = stillShow;
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
	}

	public void showDialog() {
		// A finishing page gets no dialog and no list entry.
		if (mActivity.isFinishing()) {
			return;
		}
		synchronized (dialogStack) {
			dialogStack.add(this);
		}
		dialog.show();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		// The isShowing check keeps a second call from dismissing again; the list removal runs
		// either way, and removing an absent entry changes nothing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		synchronized (dialogStack) {
			dialogStack.remove(this);
		}
	}
}
