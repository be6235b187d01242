/*
 * Carries one IM message's type, title, sender, id, send time, text, thumbnail URL and nickname as
 * public strings. The full constructor or whoever assigns the fields fills them, and toString
 * prints them all on one line.
 */
package com.galnefen.im;

public class JsonBean {

    /**
     *	1 SDK约定的IM消息属性。
     *   2 应用实现后，返回给APP以下属性值。
     */

    /**
     * 4 IM消息类型
     */
    public String msgType;
    /**
     * 8 IM消息的标题，长短IM消息都适用
     */
    public String title;

    /**
     * 8 发送者,ObjectID 出站IM。 CallID 入站IM
     */
    public String sender;


    /**
     * 8 消息ID，长短IM消息都适用。
     */
    public String msgId;

    /**
     * 8 发送时间
     */
    public String sendTime;


	public String text;
	public String thumUrl;
	public String nikeName;

	/**
	 * Leaves every field null, so callers assign the public fields one by one.
	 */
	public JsonBean(){

	}
	public JsonBean(String msgType, String title, String sender,
			String[] recvs, int recvslen, String msgId, String text,
			String thumUrl, String nikeName,String sendTime) {
		super();
		this.msgType = msgType;
		this.title = title;
		this.sender = sender;
		this.msgId = msgId;
		this.text = text;
		this.thumUrl = thumUrl;
		this.nikeName = nikeName;
		this.sendTime = sendTime;
	}
	@Override
	public String toString() {
		return "JsonBean [msgType=" + msgType + ", title=" + title
				+ ", sender=" + sender + ", msgId=" + msgId + ", text=" + text
				+ ", thumUrl=" + thumUrl + ", nikeName=" + nikeName + ", sendTime=" + sendTime +"]";
	}
	
}
