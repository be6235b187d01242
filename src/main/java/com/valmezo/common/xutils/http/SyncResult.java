package com.valmezo.common.xutils.http;

/**
 * 同步请求的结果
 */
public class SyncResult {

	private boolean ok;
	private int errorCode;
	private String result;

	public boolean isOK() {
		return ok;
	}

	public void setOK(boolean ok) {
		this.ok = ok;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
