/*
 * Delivers one control panel digit key as a String, not as a char or int.
 */
package com.valmezo.callback;

/**
 * @Description: 控制面板数字键回调
 */
public interface ICtrlPanalDigitKeyCallback {
	public void onDigitKey(String digit);
}
