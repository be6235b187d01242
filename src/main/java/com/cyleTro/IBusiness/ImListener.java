package com.cyleTro.IBusiness;

import com.cyleTro.bean.ImMessage;

import java.util.List;

/**
 * Gets incoming message batches and the per-message result of each send, keyed by messageId.
 */
public interface ImListener {
	/**
	 * 
	 * @param list,消息类型为: ImMessage bean
	 */
	public  void  onNewMessage(List<ImMessage> list);
	/**
	 * 
	 * @param messageId
	 * @param code,返回码
	 * @param state,错误描述
	 * @param time
	 */
	public void onSendMessageBack(String messageId,int code,String state,long time);

}
