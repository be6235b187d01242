package com.valmezo.callback;

/**
 * @Description: IM相关回调
 */
public interface ImSpecialCallback {
	/**
	 * @Description: IM消息发送回执
	 *
	 * @param cmdId
	 * @param retcode
	 * @param seqno
	 */
	public void onSipSendMesssageReceipt(int cmdId,int retcode,long seqno);

	/**
	 * 返回客户端版本
	 * 
	 * @param retcode
	 * @param type
	 * @param curVersion
	 * @param releaseNote
	 */
	public void onGetImClientVersion(int retcode, int type, String curVersion, String releaseNote);

	void onSipNewMessageArrive(String msgs);
}
