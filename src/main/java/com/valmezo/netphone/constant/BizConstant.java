package com.valmezo.netphone.constant;

/**
 * Business constants: broadcast actions between the service and the screens.
 */
public class BizConstant {

	/** 取离线消息结束 */
	public static final String IM_CHECK_OFFLINEMSG_END = "com.valmezo.netphone.IM_CHECK_OFFLINEMSG_END";
}
