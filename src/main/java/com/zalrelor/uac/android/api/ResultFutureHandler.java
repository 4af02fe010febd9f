/*
 * Joins an asynchronous call to both a blocking future and a listener. The work reports through
 * onResult, onError or onCancel. Each of these records the outcome, marks the future done and
 * wakes waiters through finish, then forwards to the caller's listener. A waiting getResult blocks
 * on this object's monitor until finish runs, and it refuses to wait on the main thread.
 */
package com.zalrelor.uac.android.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zalrelor.uac.android.api.auth.OAuth2Future;
import com.zalrelor.uac.android.api.comm.OnResultListener;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.concurrent.TimeUnit;

/**
 * The future a call returns, and the listener its work reports to: it keeps the outcome for
 * getResult and hands it on to the caller's listener, posted to the handler when one is given.
 */
public class ResultFutureHandler implements OAuth2Future<Bundle>, OnResultListener {

	private static final String TAG = "ResultFutureHandler";

	private boolean done = false;
	private boolean cancel = false;
	/**
	 * Holds -1 until an outcome arrives, 0 after a result, the reported error after onError, and
	 * -1 again after a cancel.
	 */
	private ErrInfo error = new ErrInfo(-1);
	private Bundle result = null;
	private String prefix = null;
	private Handler handler = null;
	private OnResultListener listener = null;

	public ResultFutureHandler(String prefix, Handler handler, OnResultListener listener) {
		this.prefix = prefix;
		this.handler = handler;
		this.listener = listener;
	}

	@Override
	public boolean isDone() {
		return done;
	}

	@Override
	public boolean isCanceled() {
		return cancel;
	}

	@Override
	public ErrInfo getError() {
		return error;
	}

	@Override
	public Bundle getResult() {
		// The main-thread check is skipped once done, so a finished future can be read from any
		// thread without blocking.
		if (!done) {
			ensureNotOnMainThread();
		}
		synchronized (this) {
			if (!done) {
				try {
					// Waits once; the notifyAll in finish releases it, and the result recorded
					// before finish is then returned.
					wait();
				} catch (InterruptedException e) {
					LOG.e(TAG, prefix + " wait future result failed(InterruptedException)", e);
				}
			}
		}
		return result;
	}

	@Override
	public Bundle getResult(long time, TimeUnit unit) {
		if (!done) {
			ensureNotOnMainThread();
		}
		synchronized (this) {
			if (!done) {
				try {
					// When the time runs out before an outcome, the wait simply ends and result is
					// still null.
					wait(unit.toMillis(time));
				} catch (InterruptedException e) {
					LOG.e(TAG, prefix + "[time:" + time + "][unit:" + unit + "] wait future result failed(InterruptedException)", e);
				}
			}
		}
		return result;
	}

	@Override
	public void onResult(final Bundle bundle) {
		result = bundle;
		cancel = false;
		error = new ErrInfo(0);
		// finish runs before the callback, so a listener that calls getResult finds done already
		// set and does not block.
		finish();
		callback(new Executor.RunNoThrowable(prefix + " callback for result") {
			@Override
			public void rundo() {
				listener.onResult(bundle);
			}
		});
	}

	@Override
	public void onError(final ErrInfo error) {
		this.cancel = false;
		this.error = error;
		finish();
		callback(new Executor.RunNoThrowable(prefix + " callback for error") {
			@Override
			public void rundo() {
				listener.onError(error);
			}
		});
	}

	@Override
	public void onCancel() {
		cancel = true;
		error = new ErrInfo(-1);
		finish();
		callback(new Executor.RunNoThrowable(prefix + " callback for cancel") {
			@Override
			public void rundo() {
				listener.onCancel();
			}
		});
	}

	private synchronized void finish() {
		done = true;
		notifyAll();
	}

	private void callback(Runnable callback) {
		// A null listener means the caller only uses the future; the outcome is still recorded and
		// waiters are still woken.
		if (null == listener) {
			return;
		}
		if (null != handler) {
			// With a handler, the listener runs later on the handler's thread; without one, it
			// runs at once on the thread that reported the outcome.
			handler.post(callback);
		} else {
			callback.run();
		}
	}

	private void ensureNotOnMainThread() {
		Looper looper = Looper.myLooper();
		if (looper != null && looper == Looper.getMainLooper()) {
			IllegalStateException e = new IllegalStateException("calling on main thread may lead to deadlock and/or ANRs");
			LOG.e(TAG, prefix + " calling on main thread may lead to deadlock and/or ANRs", e);
			throw e;
		}
	}
}
