/*
 * Queues work on one shared cached thread pool, which reuses idle threads and starts new ones as
 * needed. RunNoThrowable runs a subclass's rundo so that any Throwable, errors included, is logged
 * with the prefix instead of escaping to the pool thread.
 */
package com.zalrelor.uac.android.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background work on a shared thread pool.
 */
public class Executor {

	private static final String TAG = "Executor";

	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		pool.execute(runnable);
	}

	/**
	 * A Runnable whose failures are logged under its prefix instead of ending the thread.
	 */
	public abstract static class RunNoThrowable implements Runnable {
		/**
		 * Defaults to empty, so the no-argument form logs just " run failed(Throwable)".
		 */
		private String prefix = "";

		public RunNoThrowable() {
		}

		public RunNoThrowable(String prefix) {
			this.prefix = prefix;
		}

		@Override
		public void run() {
			try {
				rundo();
			} catch (Throwable t) {
				LOG.e(TAG, prefix + " run failed(Throwable)", t);
			}
		}

		public abstract void rundo();
	}
}
