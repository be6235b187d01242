package com.valmezo.sip.constant;

/**
 * Constants of the call management service: actions and the keys of call-associated data.
 */
public class CallManageConstant {

	/** 随路数据/消息扩展信息中主叫手机号的key */
	public static final String NEW_CALL_DATA_SUB_KEY_MOBILE = "mobile";

	/** 发送IM消息: extra "action.SEND.msgbean" (ImMessage) or "action.SEND.msgid" (the notice id) */
	public static final String IM_SEND = "com.valmezo.netphoneip.action.IM_SEND";
}
