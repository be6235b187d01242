package com.valmezo.netphone.commom;

import android.os.AsyncTask;

/**
 * 应用的异步任务基类，在 ThreadPoolManger 的线程池中执行
 */
public abstract class NetPhoneAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
