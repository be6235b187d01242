/*
 * Holds the broadcast action strings exchanged between the call-managing service and the UI, plus
 * the JSON keys of incoming-call data. Most actions are PREFIX plus the field's own name, so they
 * stay distinct as long as the names differ. Sender and receiver must both use these constants,
 * and the declared permission, for a broadcast to match.
 */
package com.valmezo.sip.constant;

/**
 * 呼叫管理服务(CallManageService)与界面之间的广播action及来电数据的json key.
 * 每个action取值各不相同，以包名为前缀。
 */
public class CallManageConstant {
	/**
	 * Changing this changes every derived action at once; a receiver registered with an old
	 * literal string would stop matching.
	 */
	private static final String PREFIX = "com.valmezo.netphoneip.sip.";
	/** 服务与界面收本应用广播所要求的权限(签名级，AndroidManifest.xml 中声明并申请)，别的应用发来的不收 */
	public static final String BROADCAST_PERMISSION = "com.valmezo.netphoneip.permission.CALL_BROADCAST";

	// ---- 界面/业务发给服务的命令 ----
	/** 服务器账号改变 */
	public static final String USER_CHANGE_ACTION = PREFIX + "USER_CHANGE_ACTION";
	/** 发送sip短消息，extra: number(";"分隔), content */
	public static final String SN_ACTION = PREFIX + "SN_ACTION";
	/** 服务器登录 */
	public static final String SIP_REGISTER_ACTION = PREFIX + "SIP_REGISTER_ACTION";
	/** 发布在线状态，extra: status */
	public static final String PUB_PRESENCE_ACTION = PREFIX + "PUB_PRESENCE_ACTION";
	/**
	 * Value is PREFIX plus the field name, e.g.
	 * com.valmezo.netphoneip.sip.SUB_PRESENCE_LIST_ACTION.
	 */
	public static final String SUB_PRESENCE_LIST_ACTION = PREFIX + "SUB_PRESENCE_LIST_ACTION";
	/** 取消订阅好友在线状态，号码列表在 "broadcast_key_phone_list" 中 */
	public static final String CANCEL_PRESENCE_LIST_ACTION = "com.valmezo.netphoneip.action.CANCEL_PRESENCE_LIST";
	/**
	 * Uses PREFIX, while the cancel action just above has its own full string, so the two differ
	 * in more than the last word.
	 */
	public static final String GET_PRESENCE_LIST_ACTION = PREFIX + "GET_PRESENCE_LIST_ACTION";
	/** 强制登录，extra: KEY_BROADCAST_INTENT_DATA(boolean) */
	public static final String FORCE_LOGIN_SIP_ACTION = PREFIX + "FORCE_LOGIN_SIP_ACTION";
	/** 网络恢复 */
	public static final String NEWWORK_RECOVERY_ACTION = PREFIX + "NEWWORK_RECOVERY_ACTION";
	/** 退出app中 */
	public static final String ACTION_EXIT_APP_ING = PREFIX + "ACTION_EXIT_APP_ING";
	/** 发布自己的在线状态 */
	public static final String PRESENCE_SELF_ACTION = PREFIX + "PRESENCE_SELF_ACTION";
	/** 设置离线信息(服务也在注册成功后发出) */
	public static final String SET_OFFLINE_INFO = PREFIX + "SET_OFFLINE_INFO";
	/**
	 * The value repeats the field name exactly as spelled, so a receiver has to use this constant
	 * rather than retype the string.
	 */
	public static final String VEDIO_FORMAT_SET_ACTION = PREFIX + "VEDIO_FORMAT_SET_ACTION";
	/**
	 * Value is PREFIX + "SPEEX_QUALITY_SET_ACTION", and it sits in the command group with its
	 * neighbours.
	 */
	public static final String SPEEX_QUALITY_SET_ACTION = PREFIX + "SPEEX_QUALITY_SET_ACTION";
	/**
	 * Unlike most names here it has no _ACTION suffix, yet it follows the same PREFIX-plus-name
	 * rule.
	 */
	public static final String CHANGE_MEDIA_AUTOADJUST_STATUS = PREFIX + "CHANGE_MEDIA_AUTOADJUST_STATUS";
	/** 收取IM离线消息 */
	public static final String IM_CHECK = PREFIX + "IM_CHECK";
	/** 发送IM消息，extra: action.SEND.msgbean 或 action.SEND.msgid */
	public static final String IM_SEND = "com.valmezo.netphoneip.action.IM_SEND";

	// ---- 服务发出的通知 ----
	public static final String INVALID_NETWORK_ACTION = PREFIX + "INVALID_NETWORK_ACTION";
	/**
	 * Success and failure of registration are separate actions, so a receiver that handles both
	 * outcomes must put both in its filter.
	 */
	public static final String SIP_REG_OK_ACTION = PREFIX + "SIP_REG_OK_ACTION";
	public static final String SIP_REG_NOT_OK_ACTION = PREFIX + "SIP_REG_NOT_OK_ACTION";
	/**
	 * TOKEN_INVALID, OFFSITE_LOGIN and OFFSITE_KICK are three distinct strings, and a filter for
	 * one does not match the others.
	 */
	public static final String TOKEN_INVALID = PREFIX + "TOKEN_INVALID";
	public static final String OFFSITE_LOGIN = PREFIX + "OFFSITE_LOGIN";
	public static final String OFFSITE_KICK = PREFIX + "OFFSITE_KICK";
	/**
	 * Differs from PRESENCE_SELF_ACTION above, so a filter for one misses the other.
	 */
	public static final String PRESENCE_ACTION = PREFIX + "PRESENCE_ACTION";
	/**
	 * Publish results come as two actions, OK and NOK, rather than one action with a result extra.
	 */
	public static final String PUB_PRESENCE_OK_ACTION = PREFIX + "PUB_PRESENCE_OK_ACTION";
	public static final String PUB_PRESENCE_NOK_ACTION = PREFIX + "PUB_PRESENCE_NOK_ACTION";
	/**
	 * Short-message send results and received messages are three separate actions, so each needs
	 * its own filter entry.
	 */
	public static final String SEND_SHORT_MSG_OK_ACTION = PREFIX + "SEND_SHORT_MSG_OK_ACTION";
	public static final String SEND_SHORT_MSG_NOK_ACTION = PREFIX + "SEND_SHORT_MSG_NOK_ACTION";
	public static final String RECEIVED_SHORT_MSG = PREFIX + "RECEIVED_SHORT_MSG";

	// ---- 呼叫事件，extra: sip.event.args.eventid/reason/data ----
	public static final String SIPEVENT_ACTION_NEWCALL = PREFIX + "SIPEVENT_ACTION_NEWCALL";
	/**
	 * Each call state has its own action, so a screen can register only for the states it handles;
	 * all of them carry the extras named in the group header.
	 */
	public static final String SIPEVENT_ACTION_INPROGRESS = PREFIX + "SIPEVENT_ACTION_INPROGRESS";
	public static final String SIPEVENT_ACTION_RINGING = PREFIX + "SIPEVENT_ACTION_RINGING";
	public static final String SIPEVENT_ACTION_CONNECTED = PREFIX + "SIPEVENT_ACTION_CONNECTED";
	public static final String SIPEVENT_ACTION_TERMINATING = PREFIX + "SIPEVENT_ACTION_TERMINATING";
	public static final String SIPEVENT_ACTION_DISCONNECTED = PREFIX + "SIPEVENT_ACTION_DISCONNECTED";
	public static final String SIPEVENT_ACTION_FIRST_IFRAME = PREFIX + "SIPEVENT_ACTION_FIRST_IFRAME";
	public static final String SIPEVENT_ACTION_REINVITE = PREFIX + "SIPEVENT_ACTION_REINVITE";
	public static final String SIPEVENT_ACTION_NET_QOS = PREFIX + "SIPEVENT_ACTION_NET_QOS";
	public static final String SIPEVENT_ACTION_ADDVIDEO_FAIL = PREFIX + "SIPEVENT_ACTION_ADDVIDEO_FAIL";
	public static final String SIPEVENT_ACTION_START_CAMERA_PREVIEW = PREFIX + "SIPEVENT_ACTION_START_CAMERA_PREVIEW";
	public static final String SIPEVENT_ACTION_REMOTE_ROTATE = PREFIX + "SIPEVENT_ACTION_REMOTE_ROTATE";
	/**
	 * Like the other call events, its value is PREFIX plus the field name.
	 */
	public static final String SIPEVENT_ACTION_MAKECALL_END = PREFIX + "SIPEVENT_ACTION_MAKECALL_END";
	public static final String SIPEVENT_ACTION_RESET_CAMERA = PREFIX + "SIPEVENT_ACTION_RESET_CAMERA";
	public static final String SIPEVENT_ACTION_REMOTE_CAMERA_STATUS = PREFIX + "SIPEVENT_ACTION_REMOTE_CAMERA_STATUS";
	/** 视频特效短消息，extra: KEY_BROADCAST_INTENT_DATA = "SM3VE:<n>" */
	public static final String SIPEVENT_ACTION_VIDEO_EFFECTS = PREFIX + "SIPEVENT_ACTION_VIDEO_EFFECTS";
	/** 看家短消息，extra: KEY_BROADCAST_INTENT_DATA = nube + "SM3HK:..." */
	public static final String SIPEVENT_ACTION_HOUSE_KEEPING = PREFIX + "SIPEVENT_ACTION_HOUSE_KEEPING";
	/** 通知栏静音按钮，extra: btnContent */
	public static final String SIPEVENT_ACTION_NOTIFICATION_MAKEMUTE = PREFIX + "SIPEVENT_ACTION_NOTIFICATION_MAKEMUTE";

	// ---- 来电数据(json)的key ----
	public static final String NEW_CALL_DATA_KEY_URI = "uri";
	/** 主叫随路数据，其值为json字符串 */
	public static final String NEW_CALL_DATA_KEY_CAD = "cad";
	/**
	 * Plain key strings matched case-sensitively, so JSON built with "AccessNum" would not be
	 * found with this key.
	 */
	public static final String NEW_CALL_DATA_SUB_KEY_ACCESSNUM = "accessNum";
	public static final String NEW_CALL_DATA_SUB_KEY_MOBILE = "mobile";
	public static final String NEW_CALL_DATA_SUB_KEY_NICKNAME = "nickname";
}
