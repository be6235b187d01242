package com.valmezo.callback;

/**
 * @Description: IM相关回调
 */
public interface ImSpecialCallback {
	/**
	 * @Description: IM消息发送回执
	 *
	 * @param seq
	 * @param retcode
	 * @param createTime
	 */
	public void onSipSendMesssageReceipt(int seq,int retcode,long createTime);

	/**
	 * 返回客户端版本
	 * 
	 * @param seq
	 * @param retcode
	 * @param dstNum
	 * @param clientVersion
	 */
	public void onGetImClientVersion(int seq, int retcode, String dstNum, String clientVersion);

	void onSipNewMessageArrive(String msgs);
}
