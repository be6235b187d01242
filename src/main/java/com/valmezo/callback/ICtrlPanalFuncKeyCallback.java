/*
 * Delivers one control panel function key as an int code to the implementer.
 */
package com.valmezo.callback;

/**
 * @Description: 控制面板功能键回调
 */
public interface ICtrlPanalFuncKeyCallback {
	public void onFuncKey(int functionKey);
}
