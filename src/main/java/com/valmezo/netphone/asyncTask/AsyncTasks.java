/*
 * Runs one POST request off the main thread and hands the response text to a listener. exeuteTask
 * builds an AsyncTask on the app's shared pool. onPreExecute optionally shows a progress dialog on
 * the given activity, and doInBackground sends the request synchronously. onPostExecute dismisses
 * the dialog and, unless the activity is finishing, either passes the result to the listener or
 * logs the URL and shows an error toast. The listener field is read only when the result arrives,
 * so setListenerResult may be called after exeuteTask but before the request ends.
 */
package com.valmezo.netphone.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.commom.NetPhoneAsyncTask;
import com.valmezo.netphone.commom.ThreadPoolManger;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.netphoneip.R;

/**
 * 网络请求任务：显示等待提示，后台 POST 请求，结果交给监听者
 */
public class AsyncTasks {

	/**
	 * Called on the main thread, only for a response whose isOK is true.
	 */
	public interface ListenerResult {
		void getResluts(String reslut);
	}

	private final String url;
	private final RequestParams params;
	private final String waitMsg;
	private final Activity activity;
	private final boolean showWait;
	private final boolean cancelable;
	private ListenerResult listenerResult;

	/**
	 * @param showWait 请求期间显示等待提示 waitMsg
	 * @param cancelable 等待提示可取消，取消后不再回调结果
	 */
	public AsyncTasks(String url, RequestParams params, String waitMsg, Activity activity, boolean showWait, boolean cancelable) {
		this.url = url;
		this.params = params;
		this.waitMsg = waitMsg;
		this.activity = activity;
		this.showWait = showWait;
		this.cancelable = cancelable;
	}

	public void setListenerResult(ListenerResult listenerResult) {
		this.listenerResult = listenerResult;
	}

	public void exeuteTask() {
		new NetPhoneAsyncTask<Void, Void, SyncResult>() {
			private ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				if (showWait) {
					dialog = new ProgressDialog(activity);
					dialog.setMessage(waitMsg);
					dialog.setCancelable(cancelable);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface d) {
							// Cancelling the task makes AsyncTask call onCancelled instead of
							// onPostExecute, so no result or error toast follows, and the worker
							// thread is interrupted.
							cancel(true);
						}
					});
					dialog.show();
				}
			}

			@Override
			protected SyncResult doInBackground(Void... p) {
				return new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, url, params, null);
			}

			@Override
			protected void onPostExecute(SyncResult result) {
				// The dialog exists only when showWait was true, so the null check covers requests
				// shown without a wait prompt.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The dialog is dismissed before this check, so a finishing page still loses its
				// dialog but gets neither the callback nor the toast.
				if (activity.isFinishing()) {
					return;
				}
				if (result.isOK()) {
					if (listenerResult != null) {
						listenerResult.getResluts(result.getResult());
					}
				} else {
					LogUtil.e("request failed: " + url);
					CommonUtil.showToast(activity.getString(R.string.query_remote_error_message));
				}
			}
		}.executeOnExecutor(ThreadPoolManger.THREAD_POOL_EXECUTOR);
	}
}
