package com.valmezo.sip.constant;

/**
 * 呼叫管理服务的广播动作
 */
public class CallManageConstant {

	/** 发送 IM 消息，消息在 "action.SEND.msgbean" 中 */
	public static final String IM_SEND = "com.valmezo.netphoneip.action.IM_SEND";
	/** 取消订阅好友在线状态，号码列表在 "broadcast_key_phone_list" 中 */
	public static final String CANCEL_PRESENCE_LIST_ACTION = "com.valmezo.netphoneip.action.CANCEL_PRESENCE_LIST";
}
