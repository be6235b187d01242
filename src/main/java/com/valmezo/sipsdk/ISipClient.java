package com.valmezo.sipsdk;

/**SIP节点操作API接口类*/
public interface ISipClient {

    /**
     * A function that initiates a debug log.
     *
     * @param message Message string.
     */
    void logD(String message);


    /**
     * A function that initiates an error log.
     *
     * @param message Message string.
     */
    void logE(String message);

    /**
     * A function that initiates an warn log.
     *
     * @param message Message string.
     */
    void logW(String message);

    /**
     * A function that initiates an info log.
     *
     * @param message Message string.
     */
    void logI(String message);
    
    /**
     * 事件通知回调函数
     * @param eventId 事件类型标识event_id
     * @param priority 事件优先级
     * @param msg 事件的消息内容message
     */
	void handleSipEvent(int eventId, int priority, String msg);
}
