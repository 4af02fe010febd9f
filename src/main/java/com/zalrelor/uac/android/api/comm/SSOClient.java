/*
 * Wraps a connection manager to call a remote single-sign-on service over Binder. version() blocks
 * for up to 500 ms per attempt and returns the service's API version, resetting the connection and
 * trying once more after a DeadObjectException. invoke() asks for a connection without blocking,
 * runs the call on Executor, and retries once through reinvoke() when the binder turns out to be
 * dead. doInvoke() is a blocking variant that leaves the retry to its caller. Every path hands the
 * remote call to doInvokeMethod(), which relays the service's callbacks to the caller's
 * OnResultListener. The one connMgr, set in the constructor, is shared by all of these paths.
 */
package com.zalrelor.uac.android.api.comm;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.aidl.OnInvokeListener;
import com.zalrelor.uac.android.common.aidl.SSOInvoker;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.concurrent.TimeUnit;

public class SSOClient {

    private static final String TAG = "SSOClient";

    /**
     * Comes from the static SSOConnMgr.getSSOConnMgr factory. Both the connect and reset calls in
     * this class go through it, so a reset here affects every later call.
     */
    private SSOConnMgr connMgr = null;

    public SSOClient(Context context) {
        connMgr = SSOConnMgr.getSSOConnMgr(context);
    }

    /**
     * Returns the service's API version, or -1 if it cannot be read even after one connection
     * reset.
     */
    public int version() {
        int version = -1;

        // try to connect sso service and query version
        boolean reset = false;
        try {
            version = doGetVersion(true);
        } catch (DeadObjectException e) {
            reset = true; // 表明connection或SSOInvoke失效,将尝试reset connection
        }

        // if connection dead, reset connection and try again
        if (reset) {
            LOG.i(TAG, "reset sso connection and get version again");
            try {
                connMgr.reset();
                version = doGetVersion(false);
            } catch (DeadObjectException e) {
                LOG.e(TAG, "get sso api version failed(DeadObjectException)", e);
            }
        }

        return version;
    }

    /**
     * Returns -1 when no invoker arrives within 500 ms or any call fails. A DeadObjectException
     * escapes only when canThrowDeadObjectException is true.
     */
    private int doGetVersion(boolean canThrowDeadObjectException) throws DeadObjectException {

        // start is reused. It first times the wait for the invoker and is then restarted to time
        // the version call alone.
        long start = System.currentTimeMillis();
        long connMillis = 0;
        long invokeMillis = 0;
        int version = -1;
        try {
            // try connect sso service to get invoker
            SSOConnMgr.SSOFuture<SSOInvoker> sf = connMgr.connect(null);
            // Waits at most 500 ms for the connection. A null result is treated as "no service",
            // not as an error.
            SSOInvoker invoker = sf.getResult(500, TimeUnit.MILLISECONDS);
            connMillis = System.currentTimeMillis() - start;

            // get version
            start = System.currentTimeMillis();
            if (null != invoker) {
                version = invoker.version();
                invokeMillis = System.currentTimeMillis() - start;
                LOG.i(TAG, "[version][connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "][version:" + version
                        + "] get sso version done");
            } else { // no invoker available, report no version
                version = -1;
                invokeMillis = System.currentTimeMillis() - start;
                LOG.e(TAG, "[version][connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "][version:" + version
                        + "] connect failed");
            }
        } catch (DeadObjectException e) {
            invokeMillis = System.currentTimeMillis() - start;
            // 表明connection或SSOInvoke失效,将尝试reset connection
            if (canThrowDeadObjectException) {
                LOG.e(TAG, "[version][connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "][version:" + version
                        + "] get sso version failed(DeadObjectException), will invoke again", e);
                throw e;
            } else {
                LOG.e(TAG, "[version][connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "][version:" + version
                        + "] get sso version failed(DeadObjectException)", e);
                version = -1;
            }
        } catch (RemoteException e) {
            version = -1;
            invokeMillis = System.currentTimeMillis() - start;
            LOG.e(TAG, "[version][connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "][version:" + version
                    + "] get sso version failed(RemoteException)", e);
        } catch (Throwable e) {
            version = -1;
            invokeMillis = System.currentTimeMillis() - start;
            LOG.e(TAG, "[version][connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "][version:" + version
                    + "] get sso version failed(Throwable)", e);
        }

        return version;
    }

    /**
     * Always returns 0. The outcome reaches the listener through onResult, onError or onCancel,
     * possibly later and on another thread.
     */
    public int invoke(final String method, final Bundle input, final OnResultListener listener) throws Exception {
        // Built from method and the Bundle's toString, and reused as the tag of every log line and
        // of the Executor task for this call.
        final String prefix = "[invoke]"
                            + "[method:" + method + "]"
                            + "[input:" + input + "]";
        final long connStartMillis = System.currentTimeMillis();
        boolean result = false;
        result = connMgr.getConnection(new SSOConnMgr.OnConnListener() {

            @Override
            public void onConnected(final SSOInvoker invoker) {
                final long connMillis = System.currentTimeMillis() - connStartMillis;
                // The remote call runs inside an Executor task rather than directly in
                // onConnected. connMillis is captured first, so it measures only the wait for the
                // connection.
                Executor.execute(new Executor.RunNoThrowable(prefix) {

                    @Override
                    public void rundo() {
                        final long invokeStartMillis = System.currentTimeMillis();
                        long invokeMillis = 0L;
                        try {
                            doInvokeMethod(prefix, connMillis, invoker, method, input, listener);
                        } catch (DeadObjectException e) {
                            invokeMillis = System.currentTimeMillis() - invokeStartMillis;
                            LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(DeadObjectException), will invoke again", e);
                            // Only a dead binder is retried. reinvoke() reports its own failures
                            // to the listener instead of retrying again, which bounds the call to
                            // two attempts.
                            reinvoke(method, input, listener);
                        } catch (RemoteException e) {
                            invokeMillis = System.currentTimeMillis() - invokeStartMillis;
                            LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(RemoteException)", e);
                            listener.onError(new ErrInfo(Rcode.RPC_FAILURE));
                        } catch (Throwable e) {
                            invokeMillis = System.currentTimeMillis() - invokeStartMillis;
                            LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(Throwable)", e);
                            listener.onError(new ErrInfo(Rcode.RPC_FAILURE));
                        }
                    }
                });
            }

        });
        if(!result){
            listener.onError(new ErrInfo(Rcode.SERVER_STARTUP_FAILURE));
        }
        return 0;
    }

    /**
     * Resets the shared connection, reconnects and repeats the call once. Every failure, including
     * a second DeadObjectException or a throw from reset() or getConnection(), ends as RPC_FAILURE
     * on the listener. The return value is always 0 and is not used by invoke().
     */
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
                                doInvokeMethod(prefix, connMillis, invoker, method, input, listener);
                            } catch (DeadObjectException e) {
                                invokeMillis = System.currentTimeMillis() - invokeStartMillis;
                                LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(DeadObjectException)", e);
                                listener.onError(new ErrInfo(Rcode.RPC_FAILURE));
                            } catch (RemoteException e) {
                                invokeMillis = System.currentTimeMillis() - invokeStartMillis;
                                LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(RemoteException)", e);
                                listener.onError(new ErrInfo(Rcode.RPC_FAILURE));
                            } catch (Throwable e) {
                                invokeMillis = System.currentTimeMillis() - invokeStartMillis;
                                LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(Throwable)", e);
                                listener.onError(new ErrInfo(Rcode.RPC_FAILURE));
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

        // Unlike invoke(), a connection refusal here is reported as RPC_FAILURE, not
        // SERVER_STARTUP_FAILURE.
        if(!result){
            listener.onError(new ErrInfo(Rcode.RPC_FAILURE));
        }
        return 0;
    }

    /**
     * listener must not be null, since every failure path reports to it.
     */
    public int doInvoke(final String prefix, final String method, final Bundle input, final boolean canThrowDeadObjectException,
            final OnResultListener listener) throws Exception {

        long start = System.currentTimeMillis();
        long connMillis = 0;
        long invokeMillis = 0;
        try {
            // try connect sso service and do invoke
            SSOConnMgr.SSOFuture<SSOInvoker> sf = connMgr.connect(null);
            SSOInvoker invoker = sf.getResult(500, TimeUnit.MILLISECONDS);
            connMillis = System.currentTimeMillis() - start;

            // do invoke
            start = System.currentTimeMillis();
            // A null invoker means no connection arrived within the wait. It is reported as
            // SERVER_STARTUP_FAILURE without touching the service.
            if (null == invoker) {
                LOG.i(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] connect failed");
                listener.onError(new ErrInfo(Rcode.SERVER_STARTUP_FAILURE));
            } else {
                doInvokeMethod(prefix, connMillis, invoker, method, input, listener);
                // invokeMillis is still 0 on this path, because doInvokeMethod returns once the
                // call is dispatched. The real call time is logged by the callbacks.
                LOG.i(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] do invoke method done");
            }
        } catch (DeadObjectException e) {
            invokeMillis = System.currentTimeMillis() - start;
            // 表明sso service has exited suddenly
            if (canThrowDeadObjectException) {
                LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(DeadObjectException), will invoke again", e);
                throw e;
            } else {
                LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(DeadObjectException)", e);
                listener.onError(new ErrInfo(4015));
            }
        } catch (RemoteException e) {
            invokeMillis = System.currentTimeMillis() - start;
            LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(RemoteException)", e);
            listener.onError(new ErrInfo(Rcode.RPC_FAILURE));
        } catch (Throwable e) {
            invokeMillis = System.currentTimeMillis() - start;
            LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(Throwable)", e);
            listener.onError(new ErrInfo(Rcode.RPC_FAILURE));
        }

        return 0;
    }

    /**
     * Wraps listener in an OnInvokeListener.Stub that the service calls back across processes,
     * possibly on a binder thread. Each callback logs its elapsed time and forwards to the
     * matching listener method, turning onError's code and text into an ErrInfo.
     * DeadObjectException and RemoteException from invoker.invoke propagate, so each caller
     * decides whether to retry.
     */
    private void doInvokeMethod(final String prefix, final long connMillis, SSOInvoker invoker, String method, Bundle input, final OnResultListener listener) throws DeadObjectException,
            RemoteException {

        // start is captured before the remote call. Each callback therefore logs the time from the
        // call until that callback arrives, not just until invoke() returns.
        final long start = System.currentTimeMillis();
        // The Stub is called back from the service process through Binder, so these methods may
        // run on a binder thread rather than the caller's thread.
        invoker.invoke(method, input, new OnInvokeListener.Stub() {
            @Override
            public void onResult(Bundle result) throws RemoteException {
                long invokeMillis = System.currentTimeMillis() - start;
                String p = prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "]";
                LOG.i(TAG, p + " invoke callback(" + result + ")");
                listener.onResult(result);
            }

            @Override
            public void onError(int errcode, String errstr) throws RemoteException {
                long invokeMillis = System.currentTimeMillis() - start;
                String p = prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "]";
                LOG.e(TAG, p + " invoke callback(" + errcode + "," + errstr + ")");
                listener.onError(new ErrInfo(errcode, errstr));
            }

            @Override
            public void onCancel() throws RemoteException {
                long invokeMillis = System.currentTimeMillis() - start;
                String p = prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "]";
                LOG.e(TAG, p + " invoke callback(cancel)");
                listener.onCancel();
            }
        });
    }
}
