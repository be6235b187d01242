/*
 * Plain serializable holder for one friend's identity and profile fields, each exposed through a
 * getter and a setter with no checks or defaults, so every field stays null until set.
 */
package com.valmezo.netphone.bean;

import java.io.Serializable;

/**
 * One friend (a t_nubefriend row, or a stranger found by a search).
 */
public class ContactFriendPo implements Serializable {
	/**
	 * Fixed so that instances serialized before fields were added still read back; changing the
	 * value makes earlier serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String contactId;
	private String name;
	private String nickname;
	private String number;
	private String nubeNumber;
	private String headUrl;
	private String sex;
	private String uid;

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNubeNumber() {
		return nubeNumber;
	}

	public void setNubeNumber(String nubeNumber) {
		this.nubeNumber = nubeNumber;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
