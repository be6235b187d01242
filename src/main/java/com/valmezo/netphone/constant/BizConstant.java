package com.valmezo.netphone.constant;

/**
 * 业务常量
 */
public class BizConstant {

	/** 开始同步联系人的广播 */
	public static final String SYNC_START_ACTION = "com.valmezo.netphoneip.action.SYNC_START";
}
