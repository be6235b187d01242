package com.valmezo.netphone.constant;

/**
 * Broadcast actions of the app's business services.
 */
public class BizConstant {
	/** Asks the contact sync service to upload the friends waiting for upload (syncStat=0). */
	public static final String SYNC_START_ACTION = "com.valmezo.netphoneip.SYNC_START_ACTION";
}
