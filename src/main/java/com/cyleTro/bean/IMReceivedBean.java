/*
 * Holds one received message as plain mutable fields, each with a getter and a setter and no
 * checks, so every value is stored exactly as passed. A bean can be built empty and filled through
 * setters, or built in one call through the full constructor, whose seventeen arguments follow the
 * field order. Nothing in the class converts or validates the times, flags or ids.
 */
package com.cyleTro.bean;

/**
 * One row of the received table r_notices (see IMReceivedTable).
 */
public class IMReceivedBean {

	private String id;
	private String msgId;
	private long receivedTime;
	private String app;
	private String receiver;
	private long sendTime;
	private String sender;
	private String title;
	private String type;
	private int status;
	private String body;
	/**
	 * isNew, isRead and isReport are ints, not booleans, so any value is kept as given, not only 0
	 * or 1.
	 */
	private int isNew;
	private int isRead;
	/**
	 * failReplyId and threadsId are free-form Strings; this class does not tie them to any other
	 * row.
	 */
	private String failReplyId;
	private String threadsId;
	private int isReport;
	private String extInfo;

	/**
	 * The no-argument form leaves every String field null and every number 0, so code that reads a
	 * partly filled bean must allow for null text.
	 */
	public IMReceivedBean() {
	}

	/**
	 * Arguments are positional. Eleven are Strings and receivedTime and sendTime are both longs,
	 * so swapping the two times, or putting any two Strings out of place, still compiles and
	 * stores wrong data without any error.
	 */
	public IMReceivedBean(String id, String msgId, long receivedTime, String app, String receiver, long sendTime,
			String sender, String title, String type, int status, String body, int isNew, int isRead,
			String failReplyId, String threadsId, int isReport, String extInfo) {
		this.id = id;
		this.msgId = msgId;
		this.receivedTime = receivedTime;
		this.app = app;
		this.receiver = receiver;
		this.sendTime = sendTime;
		this.sender = sender;
		this.title = title;
		this.type = type;
		this.status = status;
		this.body = body;
		this.isNew = isNew;
		this.isRead = isRead;
		this.failReplyId = failReplyId;
		this.threadsId = threadsId;
		this.isReport = isReport;
		this.extInfo = extInfo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getFailReplyId() {
		return failReplyId;
	}

	public void setFailReplyId(String failReplyId) {
		this.failReplyId = failReplyId;
	}

	public String getThreadsId() {
		return threadsId;
	}

	public void setThreadsId(String threadsId) {
		this.threadsId = threadsId;
	}

	public int getIsReport() {
		return isReport;
	}

	public void setIsReport(int isReport) {
		this.isReport = isReport;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}
}
