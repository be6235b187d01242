/*
 * Starts contact sync indirectly by broadcasting SYNC_START_ACTION; the receiver of that broadcast
 * does the upload, and this call returns at once.
 */
package com.valmezo.biz.work;

import android.content.Context;
import android.content.Intent;

import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.utils.LogUtil;

/**
 * 业务服务入口
 */
public class UseBizserviceHelper {

	/** 通知同步服务上传待同步的联系人 */
	public static void startSyncService(Context context) {
		LogUtil.d("start sync");
		context.sendBroadcast(new Intent(BizConstant.SYNC_START_ACTION));
	}
}
