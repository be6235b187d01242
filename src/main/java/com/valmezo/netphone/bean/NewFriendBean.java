package com.valmezo.netphone.bean;

/**
 * One friend request (a t_newfriend row). Status 5: the person was found locally.
 */
public class NewFriendBean {
	private String nubeNumber;
	private int status;

	public String getNubeNumber() {
		return nubeNumber;
	}

	public void setNubeNumber(String nubeNumber) {
		this.nubeNumber = nubeNumber;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
