package com.valmezo.netphone.constant;

/**
 * 公共常量
 */
public class CommonConstant {

	/** 友盟统计事件: 消息中拍摄视频发送 */
	public static final String UMENG_KEY_W_NewMsg_Send_Vedio_ByCamera = "W_NewMsg_Send_Vedio_ByCamera";
	/** 友盟统计事件: 消息中从相册选视频发送 */
	public static final String UMENG_KEY_W_NewMsg_Send_Vedio_fromAlbum = "W_NewMsg_Send_Vedio_fromAlbum";
	/** 友盟统计事件: 消息中拍照发送 */
	public static final String UMENG_KEY_W_NewMsg_Send_Img_ByCamera = "W_NewMsg_Send_Img_ByCamera";
	/** 友盟统计事件: 消息中从相册选图片发送 */
	public static final String UMENG_KEY_W_Send_Img_fromAlbum = "W_Send_Img_fromAlbum";
}
