/*
 * Holds one queued outgoing row as plain fields and turns it back into an ImMessage through
 * parseImMessage. The receivers String is split into the String[] that ImMessage uses. The id,
 * hostId, status and token fields have no counterpart in ImMessage, so the conversion drops them.
 */
package com.cyleTro.bean;

/**
 * One row of the send table s_notices (see IMSendTable). Receivers are kept ';'-joined.
 */
public class IMSendBean {

	private String id;
	private String hostId;
	private int status;
	private String token;
	private String msghead;
	private String sender;
	private String msgId;
	private String receivers;
	private String title;
	private String app;
	private String type;
	private String body;
	private String tag;
	private String exinfo;

	public IMSendBean() {
	}

	public IMSendBean(String id, String hostId, int status, String token, String msghead, String sender,
			String msgId, String receivers, String title, String app, String type, String body, String tag,
			String exinfo) {
		this.id = id;
		this.hostId = hostId;
		this.status = status;
		this.token = token;
		this.msghead = msghead;
		this.sender = sender;
		this.msgId = msgId;
		this.receivers = receivers;
		this.title = title;
		this.app = app;
		this.type = type;
		this.body = body;
		this.tag = tag;
		this.exinfo = exinfo;
	}

	/**
	 * 发送表记录转回ImMessage，用于重发
	 */
	public static ImMessage parseImMessage(IMSendBean bean) {
		// createTime and gid are never set here, so the copy keeps ImMessage's defaults of 0 and
		// the empty string.
		ImMessage im = new ImMessage();
		im.setMsgId(bean.getMsgId());
		im.setTag(bean.getTag());
		im.setApp(bean.getApp());
		// A null value becomes an empty array. Otherwise split drops trailing empty pieces: "a;b;"
		// gives [a, b], "a;;b" keeps an empty middle entry, and "" gives the one-entry array [""].
		im.setReceivers(bean.getReceivers() == null ? new String[0] : bean.getReceivers().split(";"));
		im.setSender(bean.getSender());
		im.setType(bean.getType());
		// Only msgHead gets a null guard. A null title, body, tag or other field passes straight
		// through and replaces ImMessage's "" default.
		im.setMsgHead(bean.getMsghead() == null ? "" : bean.getMsghead());
		im.setTitle(bean.getTitle());
		im.setBody(bean.getBody());
		im.setExtendedInfo(bean.getExinfo());
		return im;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMsghead() {
		return msghead;
	}

	public void setMsghead(String msghead) {
		this.msghead = msghead;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getReceivers() {
		return receivers;
	}

	public void setReceivers(String receivers) {
		this.receivers = receivers;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getExinfo() {
		return exinfo;
	}

	public void setExinfo(String exinfo) {
		this.exinfo = exinfo;
	}
}
