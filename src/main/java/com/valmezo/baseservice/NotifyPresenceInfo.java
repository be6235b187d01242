package com.valmezo.baseservice;

/** 
* @ClassName: NotifyPresenceInfo 
* @Description: 在线状态通知信息
*/
class NotifyPresenceInfo {

	/** phone_number: 电话号码 */
	public String phone_number = null;

	/** status : 在线状态值 */
	public String status = null;
	
	/**notify_sequence : 序列号 */
	public String notify_sequence = null;
	
}
