package com.valmezo.netphone.bean;

/**
 * A Nube user's account info as the server gives it.
 */
public class NubeFriendPo {
	private String uid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
