package com.valmezo.common.xutils.http;

/**
 * What a synchronous request brought back: whether it succeeded (HTTP 2xx), the status code and
 * the response text ("" when there is none).
 */
public class SyncResult {

	private boolean ok;
	private int errorCode;
	private String result = "";

	public boolean isOK() {
		return ok;
	}

	public void setOK(boolean ok) {
		this.ok = ok;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/** What went wrong, "" for a success. */
	public String getErrorMsg() {
		return ok ? "" : "HTTP error " + errorCode;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result == null ? "" : result;
	}
}
