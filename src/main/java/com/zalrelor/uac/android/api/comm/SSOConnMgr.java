/*
 * Keeps one process-wide binding to the SSO service and hands its SSOInvoker to callers. A caller
 * either takes a future from connect or registers an OnConnListener through getConnection. While a
 * bind is pending, both kinds wait in queues, and isConnecting stops a second bindService from
 * being issued. When the service connects, the invoker is stored and a single-thread executor
 * drains both queues, completing the futures and notifying the listeners. Later calls get the
 * stored invoker at once, until reset or a disconnect clears it.
 */
package com.zalrelor.uac.android.api.comm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.aidl.SSOInvoker;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * single instance
 * 
 */
public class SSOConnMgr {
	private static final String TAG = "SSOConnMgr";
	
	/**
	 * Created by the first caller; that caller's context is the one used for every later
	 * bindService.
	 */
	private static SSOConnMgr connMgr = null;
	
	private Context context = null;
	private SSOInvoker invoker = null;
	private boolean isConnecting = false;
	private ScheduledExecutorService executor = null;
	/**
	 * Replaced, not cleared, by getAndClearFutures, so the drain loops over a list no other thread
	 * can still change.
	 */
	private List<BasicFutureListener> futures = null;
	private List<OnConnListener> listeners = new ArrayList<OnConnListener>();
	
	public synchronized static SSOConnMgr getSSOConnMgr(Context context) {
		if(null == connMgr) {
			connMgr = new SSOConnMgr(context);
		}
		return connMgr;
	}
	
	private SSOConnMgr(Context context) {
		this.context = context;
		// One thread, so the drain for a connection runs futures and listeners in order, one at a
		// time.
		this.executor = Executors.newSingleThreadScheduledExecutor();
		this.futures = new ArrayList<SSOConnMgr.BasicFutureListener>();
	}

	/**
	 * Clears only the invoker; the binding and isConnecting stay as they are, so the next call
	 * binds again unless a bind is already pending.
	 */
	public void reset() {
		synchronized (this) {
			this.invoker = null;
		}
	}
	
	public SSOFuture<SSOInvoker> connect(OnConnListener listener) {
		int rcode = Rcode.FAIL;
		BasicFutureListener future = new BasicFutureListener(null, listener);
		long millis = System.currentTimeMillis();
		try {
			// Any throw from doConnectSSO leaves rcode at Rcode.FAIL, and the future is failed
			// with it below, so connect never throws.
			doConnectSSO(future);
			rcode = 0;
		} catch(Throwable ignore) {
			millis = System.currentTimeMillis() - millis;
			LOG.e(TAG, "[millis:" + millis + "] do connect sso failed(Throwable)");
		}
		
		if(0 != rcode) {
			future.error(rcode);
		}
		return future;
	}
	
	private void doConnectSSO(BasicFutureListener future) {
		synchronized (this) {
			// Already connected: the future completes at once with the stored invoker and is never
			// queued.
			if(null != invoker) {
				future.set(invoker);
				return;
			}
			
			// Queued before bindService is called, so onServiceConnected always finds it in the
			// list.
			this.putFuture(future);
			
			// A bind is already pending: this future waits in the queue for the same connection.
			if(isConnecting) {
				LOG.i(TAG, "sso service is connecting, will listener ...");
				return;
			}
			
			int rcode = Rcode.FAIL;
			LOG.i(TAG, "connect sso service ...");
			try {
				Intent i = new Intent("com.zalrelor.uac.ACCESS_SSO").setPackage("com.zalrelor.uac.android");
				boolean ok = context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
				rcode = ok ? 0 : Rcode.SERVER_STARTUP_FAILURE;
				if(!ok) {
					LOG.e(TAG, "connect sso service failed");
				}
			} catch (Throwable ignore) {
				LOG.e(TAG, "connect sso service failed(Throwable)", ignore);
				// An exception from bindService yields error 2, while a refused bind yields
				// SERVER_STARTUP_FAILURE.
				rcode = 2;
			}
			
			// On failure the future leaves the queue before it is failed, so the later drain
			// cannot complete it a second time; isConnecting stays false, so the next call tries
			// again.
			if(0 != rcode) {
				isConnecting = false;
				removeFuture(future);
				future.error(rcode);
			} else {
				isConnecting = true;
			}
		}
	}
	
	/**
	 * Returns true when connected or when a bind is pending or was just accepted; it returns false
	 * only when bindService refused or threw.
	 */
	public boolean getConnection(final OnConnListener listener) {
		synchronized (this) {
			boolean result = false;
			if (null != invoker) {
				final SSOInvoker sso = invoker;
				result = true;
				// Called at once on the calling thread while this object's lock is held.
				listener.onConnected(sso);
			} else {
				addListener(listener);
				if (!isConnecting) {
					LOG.i(TAG, "connect the sso service ...");
					try {
						Intent i = new Intent("com.zalrelor.uac.ACCESS_SSO").setPackage("com.zalrelor.uac.android");
						result = context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
						// only wait for a connection when the bind was accepted
						isConnecting = result;
					} catch (Exception e) {
						LOG.e(TAG, "start sso stub service failed(Exception)", e);
						isConnecting = false;
						result = false;
					}
					// A listener whose bind failed is removed, so it is never called; its caller
					// learns of the failure only from the false return.
					if (!result) {
						removeListener(listener);
					}
				} else {
					LOG.i(TAG, "sso service is connecting ...");
					// Returns true while the listener is still waiting for the pending connection.
					result = true;
				}
			}
			return result;
		}
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			LOG.i(TAG, "on sso service disconnected ...");
			invoker = null;
			isConnecting = false;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LOG.i(TAG, "on sso service connected ...");
			// Cleared before the invoker is stored, so calls arriving in between start no new bind
			// while the drain is set up.
			isConnecting = false;
			onServiceConnectedCallback(service);
		}
	};
	
	private void onServiceConnectedCallback(IBinder service) {
		final SSOInvoker sso = SSOInvoker.Stub.asInterface(service);
		synchronized (this) {
			// The invoker is stored before the queues are drained, so any call racing the drain
			// takes the connected fast path instead of queuing.
			invoker = sso;
		}
		
		// ServiceConnection callbacks arrive on the main thread; the futures and listeners are
		// completed on the executor thread instead.
		execute(new Runnable() {
			@Override
			public void run() {
				List<BasicFutureListener> fls = getAndClearFutures();
				for(BasicFutureListener future : fls) {
					future.set(sso);
				}
				List<OnConnListener> cls = getAndClearListeners();
				for (OnConnListener listener : cls) {
					listener.onConnected(sso);
				}
			}
		});
	}
	
	private void execute(Runnable runnable) {
		// Once the executor is shut down, the drain is dropped with a log line and queued callers
		// are never completed.
		if(executor.isShutdown() || executor.isTerminated()) {
			LOG.e(TAG, "[executor:" + executor.hashCode() + "] executor is shutdown");
			return;
		}
		
		executor.execute(runnable);
	}
	
	private void putFuture(BasicFutureListener future) {
		synchronized (this) {
			// FutureTask does not override equals, so this check only skips adding the same object
			// twice.
			if(!futures.contains(future)) {
				futures.add(future);
			}
		}
	}
	
	private void removeFuture(BasicFutureListener future) {
		synchronized (this) {
			futures.remove(future);
		}
	}
	
	private List<BasicFutureListener> getAndClearFutures() {
		List<BasicFutureListener> fls = null;
		synchronized (this) {
			fls = futures;
			futures = new ArrayList<SSOConnMgr.BasicFutureListener>();
		}
		return fls;
	}
	
	private void addListener(OnConnListener listener) {
		synchronized (this) {
			if(!listeners.contains(listener)){
				listeners.add(listener);
			}
		}
	}

	private void removeListener(OnConnListener listener) {
		synchronized (this) {
			listeners.remove(listener);
		}
	}
	
	private List<OnConnListener> getAndClearListeners() {
		synchronized (this) {
			List<OnConnListener> cls = listeners;
			listeners = new ArrayList<OnConnListener>();
			return cls;
		}
	}
	
	public interface OnConnListener {
		
		public void onConnected(SSOInvoker sso);
		
	}
	
	public interface SSOFuture<V> {
		
		public V getResult();
		
		public V getResult(long timeout, TimeUnit unit);

		public int getError();
	}
	
	@SuppressWarnings({ "hiding" })
	public class BasicFutureListener extends FutureTask<SSOInvoker> implements SSOFuture<SSOInvoker> {
		private Handler handler = null;
		private OnConnListener listener = null;
		// Starts at Rcode.FAIL and becomes 0 only when set completes the future with an invoker.
		private int error = Rcode.FAIL;
		
		public BasicFutureListener(Handler handler, OnConnListener listener) {
			super(new Callable<SSOInvoker>() {
				public SSOInvoker call() throws Exception {
					throw new IllegalStateException("this should never be called"); // must not happen
				}
			});
			this.handler = handler;
			this.listener = listener;
		}
		
		@Override
		public int getError() {
			return this.error;
		}

		@Override
		public SSOInvoker getResult() {
			if(!isDone()) {
				ensureNotOnMainThread();
			}
			
			try {
				return get();
			} catch (InterruptedException ignore) {
				// An interrupt gives error 1 and an ExecutionException gives Rcode.FAIL; in both
				// cases the caller gets null and reads the reason from getError.
				error = 1;
				LOG.e(TAG, "wait future result failed(InterruptedException)", ignore);
			} catch (ExecutionException ignore) {
				error = Rcode.FAIL;
				LOG.e(TAG, "wait future result failed(ExecutionException)", ignore);
			}
			return null;
		}

		@Override
		public SSOInvoker getResult(long timeout, TimeUnit unit) {
			if(!isDone()) {
				ensureNotOnMainThread();
			}
			
			try {
				return get(timeout, unit);
			} catch (InterruptedException ignore) {
				error = 1;
				LOG.e(TAG, "wait future result failed(InterruptedException)", ignore);
			} catch (ExecutionException ignore) {
				error = Rcode.FAIL;
				LOG.e(TAG, "wait future result failed(ExecutionException)", ignore);
			} catch (TimeoutException ignore) {
				// Timing out gives error 4014 and a null result; the future itself stays pending
				// and can still be completed later.
				error = 4014;
				LOG.e(TAG, "wait future result failed(TimeoutException)", ignore);
			}
			return null;
		}

		public void error(int error) {
			// Completes the task with null, so waiters wake and get null; the error code is then
			// read through getError.
			super.set(null);
			this.error = error;
			handleDoneCallback(null, handler, listener);
		}
		
		@Override
		public void set(SSOInvoker invoker) {
			super.set(invoker);
			error = 0;
			handleDoneCallback(invoker, handler, listener);
		}
		
		private void handleDoneCallback(final SSOInvoker invoker, Handler handler, final OnConnListener listener) {
			// run on the handler's thread
			if(null != handler) {
				handler.post(new Executor.RunNoThrowable("callback for connected") {
					@Override
					public void rundo() {
						if(null != listener) {
							listener.onConnected(invoker);
						}
					}
				});
				
				return;
			}
			
			// may run on main or other thread
			try {
				// Exceptions thrown by the listener are caught and logged, so they never escape
				// set or error into the drain loop.
				if(null != listener)
					listener.onConnected(invoker);
			} catch(Throwable ignore) {
				LOG.e(TAG, "callback for connected failed(Throwable)", ignore);
			}
		}
		
		private void ensureNotOnMainThread() {
			Looper myLooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (null != myLooper && myLooper == mainLooper) {
				IllegalStateException e = new IllegalStateException(
						"calling on main thread may lead to deadlock and/or ANRs");
				LOG.e(TAG, "calling on main thread may lead to deadlock and/or ANRs", e);
				throw e;
			}
		}
	}
}
