package com.valmezo.netphone.constant;

/**
 * Business constants: broadcast actions between the service and the screens.
 */
public class BizConstant {

	/** Asks the contact sync service to upload the friends waiting for upload (syncStat=0). */
	public static final String SYNC_START_ACTION = "com.valmezo.netphoneip.SYNC_START_ACTION";

	/** 取离线消息结束 */
	public static final String IM_CHECK_OFFLINEMSG_END = "com.valmezo.netphone.IM_CHECK_OFFLINEMSG_END";
}
