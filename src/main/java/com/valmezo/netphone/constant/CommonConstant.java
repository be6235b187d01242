package com.valmezo.netphone.constant;

/**
 * 公共常量
 */
public class CommonConstant {

	/** 头像图片缓存目录 */
	public static final String IMAGE_CACHE_DIR = "images";

	// 友盟统计事件：添加好友
	public static final String UMENG_KEY_W_AddContacts_fromSystem = "W_AddContacts_fromSystem";
	public static final String UMENG_KEY_W_AddContacts_fromWeiXin = "W_AddContacts_fromWeiXin";
	public static final String UMENG_KEY_W_AddContacts_fromQQ = "W_AddContacts_fromQQ";
	public static final String UMENG_KEY_W_AddContacts_ByScan = "W_AddContacts_ByScan";
	public static final String UMENG_KEY_W_AddContacts_BySearch = "W_AddContacts_BySearch";
	// 友盟统计事件：名片
	public static final String UMENG_KEY_W_Card_Edit_Click = "W_Card_Edit_Click";
	public static final String UMENG_KEY_W_Card_Edit_Rename = "W_Card_Edit_Rename";
	public static final String UMENG_KEY_W_Card_Edit_Delete = "W_Card_Edit_Delete";
	public static final String UMENG_KEY_W_Card_AddContact = "W_Card_AddContact";
	public static final String UMENG_KEY_W_Card_PhotoImg_Click = "W_Card_PhotoImg_Click";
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
