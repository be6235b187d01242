package com.valmezo.netphone.commom;

import android.os.AsyncTask;

/**
 * 应用的异步任务基类：AsyncTask 的子类，不增加任何行为
 */
public abstract class NetPhoneAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
