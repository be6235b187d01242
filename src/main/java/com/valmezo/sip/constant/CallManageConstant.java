package com.valmezo.sip.constant;

/**
 * CallManageService 的广播常量
 */
public class CallManageConstant {

	/** 发送IM消息: extra "action.SEND.msgbean" (ImMessage) or "action.SEND.msgid" (the notice id) */
	public static final String IM_SEND = "com.valmezo.netphoneip.action.IM_SEND";
}
