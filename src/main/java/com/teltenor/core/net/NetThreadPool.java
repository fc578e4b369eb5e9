/*
 * Keeps one static ThreadPoolExecutor behind a lazily created singleton and hands network
 * runnables to it. getEntity returns null whenever ThinkActionManager.getCopyRight is false, and
 * execute checks that flag again before it submits. The executor and the singleton are static
 * fields. Destroy shuts the executor down and clears both, so the next getEntity builds a fresh
 * pool.
 */
package com.teltenor.core.net;

import com.teltenor.core.base.ThinkActionManager;
import com.teltenor.core.unit.ThinkLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 类描述：建立http网络连接的线程池
 */
public class NetThreadPool {
	private static final String TAG = NetThreadPool.class.getName();
	private static ThreadPoolExecutor mThreadPoolExecutor;
	private static NetThreadPool mNetThreadPool = null;

	private NetThreadPool() {
		if (mThreadPoolExecutor == null) {
			getPool();
		}
	}

	/**
	 * 描述：获得线程池 连接器类型
	 */
	private void getPool() {
		// Runs eight core threads and at most eleven, and extra threads idle for 3 s are dropped.
		// Once the five-slot queue is full and eleven threads are busy, the oldest queued task is
		// discarded so the new one can enter.
		mThreadPoolExecutor = new ThreadPoolExecutor(
				8, 11,
				3L, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(5),
				new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	/**
	 * 描述：实例化本身单例模式
	 * @return
	 */
	public static NetThreadPool getEntity() {
		if (ThinkActionManager.getCopyRight() == false) {
			return null;
		}
		if (mNetThreadPool == null) {
			mNetThreadPool = new NetThreadPool();
		}
		return mNetThreadPool;
	}

	/**
	 * 描述：启动 线程池 处理线程任务
	 * @param runnable
	 */
	public void execute(Runnable runnable) {
		if (mNetThreadPool == null) {
			ThinkLog.e(TAG,
					"when down netfile is find NetThreadPool of mThreadPoolExecutor Initialization is null now  set pool");
			getPool();
		} else {
			ThinkLog.i(TAG, "down netfile start plase waite" + mThreadPoolExecutor.getActiveCount());
		}
		if (mThreadPoolExecutor != null && (ThinkActionManager.getCopyRight())) {
			mThreadPoolExecutor.execute(runnable);
		}
	}

	public void removeRunnable(Runnable runnable) {
		mThreadPoolExecutor.remove(runnable);
	}

	public void Destroy() {
		if (mThreadPoolExecutor != null) {
			mThreadPoolExecutor.shutdown();
		}
		mThreadPoolExecutor = null;
		mNetThreadPool = null;
	}
}
