/*
 * One pool of four threads shared by background tasks; further tasks wait in the queue until a
 * thread frees.
 */
package com.valmezo.netphone.commom;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 应用的后台任务线程池
 */
public class ThreadPoolManger {

	public static final Executor THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(4);
}
