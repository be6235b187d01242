package com.valmezo.sip.constant;

/**
 * Constants of the call management service: actions and the keys of call-associated data.
 */
public class CallManageConstant {

	/** 随路数据/消息扩展信息中主叫手机号的key */
	public static final String NEW_CALL_DATA_SUB_KEY_MOBILE = "mobile";

	/** 发送IM消息: extra "action.SEND.msgbean" (ImMessage) or "action.SEND.msgid" (the notice id) */
	public static final String IM_SEND = "com.valmezo.netphoneip.action.IM_SEND";
	/** 取消订阅好友在线状态，号码列表在 "broadcast_key_phone_list" 中 */
	public static final String CANCEL_PRESENCE_LIST_ACTION = "com.valmezo.netphoneip.action.CANCEL_PRESENCE_LIST";
}
