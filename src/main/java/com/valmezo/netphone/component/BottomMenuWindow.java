/*
 * Holds only the callback type that bottom menu buttons fire when tapped.
 */
package com.valmezo.netphone.component;

/**
 * 底部菜单的按钮回调
 */
public class BottomMenuWindow {

	public interface MenuClickedListener {
		void onMenuClicked();
	}
}
