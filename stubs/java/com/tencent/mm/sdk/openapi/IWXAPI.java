package com.tencent.mm.sdk.openapi;

/**
 * STAND-IN for the WeChat open SDK's API handle, which no registry serves. Only the members the
 * app calls; made by WXAPIFactory.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	/** WeChat's app is on the device */
	boolean isWXAppInstalled();

	/** the WeChat app on the device can take a share from another app */
	boolean isWXAppSupportAPI();

	/** hands a text to WeChat, to a chat (toSession) or to the moments; false if it can't */
	boolean sendText(String text, boolean toSession);
}
