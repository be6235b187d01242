package com.valmezo.voipsdk.paramdef;

/**
 * 联系人在线状态, filled by the engine for each contact of a presence notify.
 */
public class PresenceParam {
	public String phoneNumber;		// 电话号码
	public int status;				// 在线状态值
	public int notifySequence;		// 序列号
}
