/*
 * Five control panel system key callbacks: an int volume, plus back, home, menu and search.
 */
package com.valmezo.callback;

/**
 * @Description: 控制面板系统按键回调
 */
public interface ICtrlPanalSystemKeyCallback {
	public void onVol(int vol);
	public void onBack();
	public void onHome();
	public void onMenu();
	public void onSearch();
}
