/*
 * A single callback with no arguments, so it signals a call status change without carrying
 * details.
 */
package com.valmezo.callback;

/**
 * @Description: 呼叫状态改变回调
 */
public interface ICallStatusChangedCallback {
	public void onCallStatusChange();
}
