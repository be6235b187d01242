/*
 * A single callback with no arguments that signals a phone status change without carrying any
 * details.
 */
package com.valmezo.callback;

/**
 * @Description: 手机状态改变回调
 */
public interface IPhoneStatusChangedCallback {
	public void onPhoneStatusChanged();
}
