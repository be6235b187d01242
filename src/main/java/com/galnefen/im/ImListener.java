/*
 * Declares the callbacks an implementer receives for IM upload results, send status, new messages,
 * and online-channel send and arrival events.
 */
package com.galnefen.im;

/**
 * 
 * IM深业务回调函数
 *
 */
public interface ImListener
{
	void IM_onUploadCb(String seqId, String url);
	void IM_onSendCb(String msgId, int statusCode);
	void IM_onNewArriveCb(String sender, String nikename, String msgType, String title,
			String recvs, String msgId, String text, String thumUrl);
	void IM_OnlineSendCb(String msgId, String uniqueId);
	void IM_OnlineNewArrive(String strJson);
}
