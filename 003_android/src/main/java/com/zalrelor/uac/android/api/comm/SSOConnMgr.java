package com.zalrelor.uac.android.api.comm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalrelor.uac.android.common.aidl.SSOInvoker;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class SSOConnMgr {

	private static final String TAG = "SSOConnMgr";

	public static interface OnConnListener {

		public void onConnected(SSOInvoker invoker);

	}

	private static SSOConnMgr connMgr = null;

	public static synchronized SSOConnMgr getSSOConnMgr(Context context) {
		if (null == connMgr) {
			connMgr = new SSOConnMgr(context);
		}
		return connMgr;
	}

	private Context context = null;
	private SSOInvoker invoker = null;

	private boolean isConnecting = false;

	private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private List<OnConnListener> listeners = new ArrayList<OnConnListener>();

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
			isConnecting = false;
			onServiceConnectedCallback(service);
		}

	};

	private SSOConnMgr(Context context) {
		this.context = context;
	}
	
	public void reset() {
		synchronized (this) {
			invoker = null;
		}
	}

	public boolean getConnection(final OnConnListener listener) {
		synchronized (this) {
			boolean result = false;
			if (null != invoker) {
				final SSOInvoker sso = invoker;
				result = true;
				listener.onConnected(sso);
			} else {
				addListener(listener);
				if (!isConnecting) {
					LOG.i(TAG, "connect the sso service ...");
					try {
						Intent i = new Intent("com.zalrelor.uac.START_SSO");
						result = context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
						// only wait for a connection when the bind was accepted
						isConnecting = result;
					} catch (Exception e) {
						LOG.e(TAG, "start sso stub service failed(Exception)", e);
						isConnecting = false;
						result = false;
					}
					if (!result) {
						removeListener(listener);
					}
				} else {
					LOG.i(TAG, "sso service is connecting ...");
					result = true;
				}
			}
			return result;
		}
	}

	private void onServiceConnectedCallback(IBinder service) {
		final SSOInvoker sso = SSOInvoker.Stub.asInterface(service);
		synchronized (this) {
			invoker = sso;
		}
		execute(new Runnable() {

			@Override
			public void run() {
				List<OnConnListener> cls = getAndClearListeners();
				for (OnConnListener listener : cls) {
					listener.onConnected(sso);
				}
			}
			
		});
	}
	
	private void execute(Runnable runnable) {
		if (!executor.isShutdown() && !executor.isTerminated()) {
			executor.execute(runnable);
		} else {
			LOG.e(TAG, "[executor:" + executor.hashCode() + "] executor is shutdown");
		}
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

}
