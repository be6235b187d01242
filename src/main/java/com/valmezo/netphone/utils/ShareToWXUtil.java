/*
 * Wraps an IWXAPI instance so callers can check that the client app is installed and supports the
 * API, then share an invitation text built from a string resource that embeds the user's number.
 */
package com.valmezo.netphone.utils;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.valmezo.netphoneip.R;

/**
 * 分享邀请到微信
 */
public class ShareToWXUtil {

	private final Activity activity;
	private final IWXAPI api;

	public ShareToWXUtil(Activity activity, IWXAPI api) {
		this.activity = activity;
		this.api = api;
	}

	public boolean isWXAppInstalled() {
		return api.isWXAppInstalled();
	}

	public boolean isWXAppSupportAPI() {
		return api.isWXAppSupportAPI();
	}

	/**
	 * 发送邀请文字（含自己的视讯号）
	 * @param isWX true 发给微信好友，false 发到朋友圈
	 */
	public boolean sendTextToWX(boolean isWX, String nubeNumber) {
		// The number fills the resource's format argument, and the boolean from api.sendText is
		// returned unchanged.
		String text = activity.getString(R.string.add_friend_share_to_WX_content, nubeNumber);
		return api.sendText(text, isWX);
	}
}
