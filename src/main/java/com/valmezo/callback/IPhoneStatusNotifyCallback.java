package com.valmezo.callback;

public interface IPhoneStatusNotifyCallback {
	/**
	 *  电话状态事件通知
	 * @param evtId
	 */
	void onPSEventtNotify(int evtId);

}
