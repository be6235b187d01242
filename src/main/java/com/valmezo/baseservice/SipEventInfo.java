/*
 * Bundles one SIP event's session handle, event id, reason and data text, all set by the
 * constructor.
 */
package com.valmezo.baseservice;

class SipEventInfo {
	public long call_session_handle;
	public int event_id;
	public int reason;
	public String data;
	public SipEventInfo(long call_session_handle, int event_id, int reason,
			String data) {
		super();
		this.call_session_handle = call_session_handle;
		this.event_id = event_id;
		this.reason = reason;
		this.data = data;
	}
}
