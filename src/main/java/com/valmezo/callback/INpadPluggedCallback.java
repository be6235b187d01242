package com.valmezo.callback;

/**
 * @Description: npad插拔回调
 */
public interface INpadPluggedCallback {
	/** 
	 * npad插入或拔出时回调
	 * 
	 * @param isPlugged  true 插入  false 拔出
	 * 
	 */
	public void onPlugged(boolean isPlugged);
}
