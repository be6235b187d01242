package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * STAND-IN for the QQ open SDK, which no registry serves. shareToQQ hands title, summary, link and
 * app name to the QQ app through a share intent started for a result; onActivityResult reports
 * that result to the listener. Without QQ on the device the listener gets an error.
 */
public class Tencent {

	static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final int REQUEST_QQ_SHARE = 10103;

	private final Context context;
	private IUiListener shareListener;

	private Tencent(Context context) {
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(context);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		try {
			context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onError(new UiError(-6, "QQ is not installed", null));
			return;
		}
		shareListener = listener;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(QQ_PACKAGE);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
		intent.putExtra(Intent.EXTRA_TEXT, params.getString("summary") + " " + params.getString("targetUrl"));
		intent.putExtra("appName", params.getString("appName"));
		activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_QQ_SHARE || shareListener == null) {
			return false;
		}
		IUiListener listener = shareListener;
		shareListener = null;
		if (resultCode == Activity.RESULT_OK) {
			listener.onComplete(new JSONObject());
		} else {
			listener.onCancel();
		}
		return true;
	}
}
