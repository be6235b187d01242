package com.valmezo.callback;

/**
 * 本机电话呼叫记录回调
 *
 */
public interface IPstnCallLogCallBack
{
	/**
	 * 
	 * @param callType 呼叫类型
	 * @param callerNumber 呼叫号码
	 * @param date 呼叫时间
	 */
	public void onCallLog(int callType,final String callerNumber,final String date);
}
