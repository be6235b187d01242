/*
 * Builds a dialog pinned to the bottom of the screen, with a scrollable list of buttons above a
 * fixed cancel button. Buttons are inflated from one item layout and appended in call order,
 * either from the strings given to setData when generateBtnList runs, or one at a time through the
 * add methods. Every button first dismisses the dialog and then calls its listener. showDialog
 * caps the list height when a visible limit is set, then shows the window at full width.
 */
package com.valmezo.netphone.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.valmezo.netphoneip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从屏幕底部弹出的按钮菜单，最后是"取消"按钮.
 * 两种用法：setData + generateBtnList 按序号回调；addButtonFirst/addButtonSecond 逐个加按钮
 */
public class BottomButtonMenu {
	private final Context mContext;
	private final Dialog dialog;
	private final LinearLayout btnList;
	private final ScrollView scrollView;
	private final List<Button> buttons = new ArrayList<Button>();
	/**
	 * Read only by generateBtnList, so setData must come before it; changing the list later adds
	 * no buttons.
	 */
	private List<String> data = new ArrayList<String>();
	/** 超过这个数目的按钮需要滚动，0 为不限 */
	private int maxVisibleCount = 0;

	public interface DialogItemClickedListener {
		void ondialogItemClicked(int which);
	}

	public BottomButtonMenu(Context context) {
		mContext = context;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.bottom_button_menu, null);
		dialog.setContentView(view);
		scrollView = (ScrollView) view.findViewById(R.id.menu_scroll);
		btnList = (LinearLayout) view.findViewById(R.id.menu_btn_list);
		view.findViewById(R.id.menu_cancel_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void setData(List<String> data) {
		this.data = data;
	}

	/** 最多同时显示count个按钮，多出的滚动显示 */
	public void initScrollViewHeight(int count) {
		maxVisibleCount = count;
	}

	/** 按setData的文字生成按钮，点击时关闭菜单并回调序号 */
	public void generateBtnList(final DialogItemClickedListener listener) {
		// The index passed to the listener is the position in data, which equals the button's
		// index in buttons only when no button was added before.
		for (int i = 0; i < data.size(); i++) {
			final int which = i;
			addButton(data.get(i), new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					if (listener != null) {
						listener.ondialogItemClicked(which);
					}
				}
			});
		}
	}

	/**
	 * Indices count every added button in insertion order, from either way of adding; an
	 * out-of-range index throws IndexOutOfBoundsException.
	 */
	public Button getButtonByIndex(int index) {
		return buttons.get(index);
	}

	public void addButtonFirst(BottomMenuWindow.MenuClickedListener listener, String text) {
		addMenuButton(listener, text);
	}

	public void addButtonSecond(BottomMenuWindow.MenuClickedListener listener, String text) {
		addMenuButton(listener, text);
	}

	private void addMenuButton(final BottomMenuWindow.MenuClickedListener listener, String text) {
		addButton(text, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onMenuClicked();
				}
			}
		});
	}

	private void addButton(String text, View.OnClickListener listener) {
		Button btn = (Button) LayoutInflater.from(mContext).inflate(R.layout.bottom_button_menu_item, btnList, false);
		btn.setText(text);
		btn.setOnClickListener(listener);
		btnList.addView(btn);
		buttons.add(btn);
	}

	public void showDialog() {
		// Example: a limit of 3 with 5 buttons and an item height of 48 px sets the scroll view to
		// 144 px, so the other two scroll; with 3 or fewer buttons the inflated height is kept.
		if (maxVisibleCount > 0 && buttons.size() > maxVisibleCount) {
			int itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.bottom_menu_item_height);
			ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
			lp.height = itemHeight * maxVisibleCount;
			scrollView.setLayoutParams(lp);
		}
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	public void show() {
		showDialog();
	}
}
