/*
 * Carries one message as mutable fields that all start non-null: Strings are "" and receivers is
 * an empty array, so a freshly built instance can be logged or stored without null checks. Setters
 * store whatever they receive, including null. setReceivers keeps the caller's array rather than a
 * copy, so later changes to that array show through. toString joins every field into one line for
 * logs.
 */
package com.cyleTro.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One IM message, sent or received. It travels as an intent extra, so it is Serializable.
 * The tag tells the caller what the send was for; it comes back with the send result.
 */
public class ImMessage implements Serializable {

	/**
	 * A fixed serialVersionUID keeps instances written earlier readable while field changes stay
	 * compatible; changing the value breaks reading any instance serialized with the old one.
	 */
	private static final long serialVersionUID = 1L;

	/** 普通消息 */
	public static final String IMMSG_TAG_NORMAL = "normal";
	/** 群消息：走ImServer的sendGroupMessage，接收者为群id */
	public static final String IMMSG_TAG_GROUP = "group";
	/** 好友邀请（vcard） */
	public static final String IMMSG_TAG_ADDFRI = "addfri";
	/** 通过好友邀请（multitrust） */
	public static final String IMMSG_TAG_ADDFRI_FB = "addfri_fb";
	/** 一键拜访（onekeyvisit） */
	public static final String IMMSG_TAG_GOHOME = "gohome";

	private String msgId = "";
	private String tag = "";
	private String app = "";
	private String[] receivers = new String[0];
	private String sender = "";
	private String type = "";
	private String msgHead = "";
	private String title = "";
	private String body = "";
	/**
	 * createTime is the only field that starts at 0. MessageReceiveAsyncTask treats a value that
	 * is not above 0 as unset and uses the current time instead.
	 */
	private long createTime;
	/**
	 * An empty gid means a one-to-one message. When MessageReceiveAsyncTask sees a non-empty gid,
	 * it files the message under the group's thread rather than the sender's.
	 */
	private String gid = "";
	private String extendedInfo = "";

	public ImMessage() {
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String[] getReceivers() {
		return receivers;
	}

	public void setReceivers(String[] receivers) {
		this.receivers = receivers;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsgHead() {
		return msgHead;
	}

	public void setMsgHead(String msgHead) {
		this.msgHead = msgHead;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getExtendedInfo() {
		return extendedInfo;
	}

	public void setExtendedInfo(String extendedInfo) {
		this.extendedInfo = extendedInfo;
	}

	@Override
	public String toString() {
		// Arrays.toString renders receivers as [a, b] and prints null for a null array instead of
		// throwing; other null fields also print as null.
		return "ImMessage[msgId=" + msgId + "|tag=" + tag + "|app=" + app + "|receivers="
				+ Arrays.toString(receivers) + "|sender=" + sender + "|type=" + type + "|msgHead=" + msgHead
				+ "|title=" + title + "|body=" + body + "|createTime=" + createTime + "|gid=" + gid
				+ "|extendedInfo=" + extendedInfo + "]";
	}
}
