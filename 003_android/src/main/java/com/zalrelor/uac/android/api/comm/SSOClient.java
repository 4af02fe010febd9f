package com.zalrelor.uac.android.api.comm;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.common.aidl.OnInvokeListener;
import com.zalrelor.uac.android.common.aidl.SSOInvoker;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;

public class SSOClient {

	private static final String TAG = "SSOClient";
	private SSOConnMgr connMgr = null;
	
	public SSOClient(Context context) {
		connMgr = SSOConnMgr.getSSOConnMgr(context);
	}

	public int invoke(final String method, final Bundle input, final OnResultListener listener)  throws Exception{
		final String prefix = "[invoke]"
							+ "[method:" + method + "]"
							+ "[input:" + input + "]";
		final long connStartMillis = System.currentTimeMillis();
		boolean result = false;
		result = connMgr.getConnection(new SSOConnMgr.OnConnListener() {

			@Override
			public void onConnected(final SSOInvoker invoker) {
				final long connMillis = System.currentTimeMillis() - connStartMillis;
				Executor.execute(new Executor.RunNoThrowable(prefix) {
					
					@Override
					public void rundo() {
						final long invokeStartMillis = System.currentTimeMillis();
						long invokeMillis = 0L;
						try {
							doInvoke(prefix, connMillis, invoker, method, input, listener);
						} catch (DeadObjectException e) {
							invokeMillis = System.currentTimeMillis() - invokeStartMillis;
							LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(DeadObjectException), will invoke again", e);
							reinvoke(method, input, listener);
						} catch (RemoteException e) {
							invokeMillis = System.currentTimeMillis() - invokeStartMillis;
							LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(RemoteException)", e);
							listener.onError(new ErrInfo(4006));
						} catch (Throwable e) {
							invokeMillis = System.currentTimeMillis() - invokeStartMillis;
							LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(Throwable)", e);
							listener.onError(new ErrInfo(4006));
						}
					}
				});
			}
			
		});
		if(!result){
			listener.onError(new ErrInfo(4003));
		}
		return 0;
	}
	
	private int reinvoke(final String method, final Bundle input, final OnResultListener listener) {
		final String prefix = "[invoke]"
				+ "[method:" + method + "]"
				+ "[input:" + input + "]";
		final long connStartMillis = System.currentTimeMillis();
		boolean result = false;
		try {
			connMgr.reset();
			result = connMgr.getConnection(new SSOConnMgr.OnConnListener() {

				@Override
				public void onConnected(final SSOInvoker invoker) {
					final long connMillis = System.currentTimeMillis() - connStartMillis;
					Executor.execute(new Executor.RunNoThrowable(prefix) {
						
						@Override
						public void rundo() {
							final long invokeStartMillis = System.currentTimeMillis();
							long invokeMillis = 0L;
							try {
								doInvoke(prefix, connMillis, invoker, method, input, listener);
							} catch (DeadObjectException e) {
								invokeMillis = System.currentTimeMillis() - invokeStartMillis;
								LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(DeadObjectException)", e);
								listener.onError(new ErrInfo(4006));
							} catch (RemoteException e) {
								invokeMillis = System.currentTimeMillis() - invokeStartMillis;
								LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(RemoteException)", e);
								listener.onError(new ErrInfo(4006));
							} catch (Throwable e) {
								invokeMillis = System.currentTimeMillis() - invokeStartMillis;
								LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(Throwable)", e);
								listener.onError(new ErrInfo(4006));
							}
						}
					});
				}
				
			});
		} catch (Throwable e) {
			final long connMillis = System.currentTimeMillis() - connStartMillis;
			LOG.e(TAG, prefix + "[connMillis:" + connMillis + "] get connection failed(Throwable)", e);
			result = false;
		}
		
		if(!result){
			listener.onError(new ErrInfo(4006));
		}
		return 0;
	}
	
	private void doInvoke(final String prefix, final long connMillis, final SSOInvoker invoker,
			final String method, final Bundle input, final OnResultListener listener) throws DeadObjectException, RemoteException {
		final long invokeStartMillis = System.currentTimeMillis();
		invoker.invoke(method, input, new OnInvokeListener.Stub() {

			@Override
			public void onResult(Bundle output) throws RemoteException {
				long invokeMillis = System.currentTimeMillis() - invokeStartMillis;
				String ctx = prefix + "[connMillis:" + connMillis + "]" 
									+ "[invokeMillis:" + invokeMillis + "]";
				LOG.i(TAG, ctx + "[output:" + output + "] invoke callback ok");
				listener.onResult(output);
			}

			@Override
			public void onError(int rcode, String message)
					throws RemoteException {
				long invokeMillis = System.currentTimeMillis() - invokeStartMillis;
				String ctx = prefix + "[connMillis:" + connMillis + "]" 
									+ "[invokeMillis:" + invokeMillis + "]";
				LOG.e(TAG, ctx + "[rcode:" + rcode + "]" 
								+ "[message:" + message + "] invoke callback error");
				listener.onError(new ErrInfo(rcode, message));
			}

			@Override
			public void onCancel() throws RemoteException {
				long invokeMillis = System.currentTimeMillis() - invokeStartMillis;
				String ctx = prefix + "[connMillis:" + connMillis + "]" 
									+ "[invokeMillis:" + invokeMillis + "]";
				LOG.e(TAG, ctx + " invoke callback cancel");
				listener.onCancel();
			}
			
		});
	}
	
}
