/*
 * Holds constants only: the event ids passed to the analytics service, grouped by screen, plus an
 * audio-mode value and an image cache folder name. The string value, not the field name, is what
 * gets reported, so changing a value reports under a new id.
 */
package com.valmezo.netphone.constant;

/**
 * 通用常量：音频模式、图片缓存目录、友盟统计事件id
 */
public class CommonConstant {
	/** 与AudioManager.MODE_IN_COMMUNICATION相同 */
	public static final int AUDIO_MODE_IN_COMMUNICATION = 3;
	/** 头像缩略图缓存目录 */
	public static final String IMAGE_CACHE_DIR = "images";

	/** sip注册失败的错误报告前缀 */
	public static final String UMENG_KEY_ERROR_SIPREG = "error_sipreg";

	// ---- 呼叫页面统计事件 ----
	public static final String UMENG_KEY_IPCALL = "ipcall";
	/**
	 * Event ids here keep their mixed-case values exactly as written, since the string itself is
	 * reported.
	 */
	public static final String UMENG_KEY_Answer = "answer";
	public static final String UMENG_KEY_W_Answer_Call = "W_Answer_Call";
	public static final String UMENG_KEY_W_AudioCalling_accept = "W_AudioCalling_accept";
	public static final String UMENG_KEY_W_AudioCalling_hangup = "W_AudioCalling_hangup";
	public static final String UMENG_KEY_W_AudioCalling_hangup_bySms = "W_AudioCalling_hangup_bySms";
	public static final String UMENG_KEY_W_Audio_OutCall_End_ByCaller = "W_Audio_OutCall_End_ByCaller";
	/**
	 * One id covers both turning mute on and off; the direction is not part of the id.
	 */
	public static final String UMENG_KEY_W_Audio_mute_open_close = "W_Audio_mute_open_close";
	public static final String UMENG_KEY_W_Audio_speaker_open_close = "W_Audio_speaker_open_close";
	public static final String UMENG_KEY_W_Hangup_Call = "W_Hangup_Call";
	public static final String UMENG_KEY_W_Hangup_Call_ByCaller = "W_Hangup_Call_ByCaller";
	public static final String UMENG_KEY_W_Hangup_Call_bySms = "W_Hangup_Call_bySms";
	public static final String UMENG_KEY_W_VedioCalling_accept_forAU = "W_VedioCalling_accept_forAU";
	public static final String UMENG_KEY_W_VedioCalling_accept_forAV = "W_VedioCalling_accept_forAV";
	public static final String UMENG_KEY_W_VedioCalling_hangup = "W_VedioCalling_hangup";
	public static final String UMENG_KEY_W_VedioCalling_hangup_bySms = "W_VedioCalling_hangup_bySms";
	/**
	 * Out-call end events keep audio and video apart.
	 */
	public static final String UMENG_KEY_W_Vedio_OutCall_End_ByCaller = "W_Vedio_OutCall_End_ByCaller";

	// ---- 视频通话页面统计事件 ----
	public static final String UMENG_KEY_W_Vedio_volume_change = "W_Vedio_volume_change";
	/**
	 * Camera switching and camera on/off are counted as separate events.
	 */
	public static final String UMENG_KEY_W_Vedio_switchCamera = "W_Vedio_switchCamera";
	public static final String UMENG_KEY_W_Vedio_camera_open_close = "W_Vedio_camera_open_close";
	public static final String UMENG_KEY_W_Vedio_mute_open_close = "W_Vedio_mute_open_close";
	public static final String UMENG_KEY_W_Vedio_effectBtn_click = "W_Vedio_effectBtn_click";
	public static final String UMENG_KEY_W_Vedio_sendEffect_succ = "W_Vedio_sendEffect_succ";
	/**
	 * The Monitor ids share this group with the video events.
	 */
	public static final String UMENG_KEY_W_Monitor_OpenMute = "W_Monitor_OpenMute";
	public static final String UMENG_KEY_W_Monitor_End = "W_Monitor_End";
	public static final String UMENG_KEY_W_Monitor_Duration = "W_Monitor_Duration";

	// 友盟统计事件：添加好友
	public static final String UMENG_KEY_W_AddContacts_fromSystem = "W_AddContacts_fromSystem";
	/**
	 * One id per source a friend can be added from, so the sources can be compared.
	 */
	public static final String UMENG_KEY_W_AddContacts_fromWeiXin = "W_AddContacts_fromWeiXin";
	public static final String UMENG_KEY_W_AddContacts_fromQQ = "W_AddContacts_fromQQ";
	public static final String UMENG_KEY_W_AddContacts_ByScan = "W_AddContacts_ByScan";
	public static final String UMENG_KEY_W_AddContacts_BySearch = "W_AddContacts_BySearch";
	// 友盟统计事件：名片
	public static final String UMENG_KEY_W_Card_Edit_Click = "W_Card_Edit_Click";
	/**
	 * Rename and delete are counted apart from the edit click itself.
	 */
	public static final String UMENG_KEY_W_Card_Edit_Rename = "W_Card_Edit_Rename";
	public static final String UMENG_KEY_W_Card_Edit_Delete = "W_Card_Edit_Delete";
	public static final String UMENG_KEY_W_Card_AddContact = "W_Card_AddContact";
	public static final String UMENG_KEY_W_Card_PhotoImg_Click = "W_Card_PhotoImg_Click";
	/**
	 * Keep each id spelled as it stands, XinBiao included, since reports match on the exact
	 * string.
	 */
	public static final String UMENG_KEY_W_Card_XinBiao_Click = "W_Card_XinBiao_Click";
	public static final String UMENG_KEY_W_Card_Audio = "W_Card_Audio";
	public static final String UMENG_KEY_W_Card_Vedio = "W_Card_Vedio";
	public static final String UMENG_KEY_W_Card_Message = "W_Card_Message";

	/** 友盟统计事件: 消息中拍摄视频发送 */
	public static final String UMENG_KEY_W_NewMsg_Send_Vedio_ByCamera = "W_NewMsg_Send_Vedio_ByCamera";
	/** 友盟统计事件: 消息中从相册选视频发送 */
	public static final String UMENG_KEY_W_NewMsg_Send_Vedio_fromAlbum = "W_NewMsg_Send_Vedio_fromAlbum";
	/** 友盟统计事件: 消息中拍照发送 */
	public static final String UMENG_KEY_W_NewMsg_Send_Img_ByCamera = "W_NewMsg_Send_Img_ByCamera";
	/** 友盟统计事件: 消息中从相册选图片发送 */
	public static final String UMENG_KEY_W_Send_Img_fromAlbum = "W_Send_Img_fromAlbum";
}
