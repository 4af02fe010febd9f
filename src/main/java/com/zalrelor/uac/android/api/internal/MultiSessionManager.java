/*
 * Runs a remote account-session API for one app: creating, refreshing and destroying sessions,
 * swapping a session for a token, checking a session, listing and unbinding devices, and
 * registering client ids. Each public method builds a log prefix, queues a background task with
 * Executor, and returns 0 at once. The task POSTs a JSON body, built with the inherited append
 * helper, to the endpoint path that a SessionParams constant selects. The task's finally block
 * then sends exactly one callback: the success helper when rcode is 0, otherwise
 * handleErrorCallback with that code. The helpers at the bottom deliver the callback through the
 * caller's Handler when one is given, or directly on the worker thread when it is not.
 */
package com.zalrelor.uac.android.api.internal;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Token;
import com.zalrelor.uac.android.common.util.EncryptUtils;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.ws.HTTPAgent;
import com.zalrelor.uac.android.common.ws.PostAgent;
import com.zalrelor.uac.android.common.ws.ProtocolBuilder;

import java.util.List;

/**
 * Inherits request building (getBuilder, append, device setters) from ProtocolBuilder and
 * implements SessionManager, keeping no per-call state in fields, so overlapping calls share only
 * appId and the device fields set at construction.
 */
public class MultiSessionManager extends ProtocolBuilder implements SessionManager {
	private static final String TAG = "MultiSessionManager";
	/**
	 * Set once by the constructor and never changed; it goes into every log prefix but into a
	 * request body only in getSession.
	 */
	private String appId = null;

	/**
	 * Builds a fresh instance on every call with no caching, so device id and model are read again
	 * each time.
	 */
	public static SessionManager get(Context context, String appId) {
		return new MultiSessionManager(context, appId);
	}

	/**
	 * Private, so instances come only from get.
	 */
	private MultiSessionManager(Context context, String appId) {
		this.appId = appId;
		// Device id and model are read once here and kept through the inherited setters for the
		// life of the instance.
		setDeviceId(SystemUtils.getDeviceId(context));
		setDeviceModel(SystemUtils.getDeviceModel());
	}

	@Override
	public int getSession(final Token token, final Handler handler, final OnSessionListener listener) {
		// Made final so the anonymous task can capture it; Token is added through its string form,
		// and the same prefix also names the Executor task.
		final String prefix = new StringBuilder().append("[appId:")
				.append(appId).append("][token:")
				.append(token).append("]")
				.toString();

		LOG.i(TAG, prefix + " get session ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				// -1 is the fallback code: if anything throws before rcode is assigned, the catch
				// leaves it at -1 and the finally reports ErrInfo(-1) to the listener.
				int rcode = -1;
				String session = null;

				// The elapsed time covers only the request inside the task, not time spent waiting
				// in the Executor queue, and is used only in log lines.
				long start = System.currentTimeMillis();
				long millis = 0;
				try {
					Uri.Builder ub = getBuilder("https://passport.vendor.example/uac", SessionParams.API_GETSESSION);

					HTTPAgent.Builder hb = new HTTPAgent.Builder();
					// The body sends every Token field; the two times go as decimal strings
					// through concatenation, so 3600000L is sent as "3600000".
					append(hb, "appid", appId);
					append(hb, "openid", token.getOpenId());
					append(hb, "access_token", token.getAccessToken());
					append(hb, "refresh_token", token.getRefreshToken());
					append(hb, "expire_millis", token.getExpireTimeMillis() + "");
					append(hb, "last_update_millis", token.getLastTimeMillis() + "");

					PostAgent agent = new PostAgent(ub.toString(), hb.buildJSON());
					agent.execute();

					millis = System.currentTimeMillis() - start;

					// On failure the agent's own code is passed on unchanged, so the listener sees
					// the service's or transport's code rather than -1.
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get session failed(" + rcode + ")");
					} else {
						// The "session" value from the response is delivered as it is, with no
						// check for null or empty.
						session = agent.getString("session");
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] get session ok(" + session + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get session failed(Exception)", e);
				} finally {
					// Running in finally means the listener is called on success, on a failure
					// code and after an exception alike, and only once per call.
					if (0 == rcode) {
						handleSessionCallback(session, handler, listener);
					} else {
						handleErrorCallback(new ErrInfo(rcode), handler, listener);						
					}
				}
			}
		});
		// The return value only says the task was queued; the real outcome always arrives through
		// the listener.
		return 0;
	}

	@Override
	public int refreshSession(String session, String password, final Handler handler, final OnSessionListener listener) {
		// The password is hashed on the caller's thread before the task is queued, and only this
		// hash is captured for the "pwd" field.
		final String md5 = EncryptUtils.getMD5String(password);
		final String prefix = new StringBuilder().append("[appId:")
				.append(appId).append("][session:")
				.append(session).append("]")
				.toString();

		LOG.i(TAG, prefix + " refresh session ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				// Same flow as getSession: -1 survives any exception and becomes the error code.
				int rcode = -1;
				String newSession = null;

				long start = System.currentTimeMillis();
				long millis = 0;
				try {
					Uri.Builder ub = getBuilder("https://passport.vendor.example/uac", SessionParams.API_REFRESHSESSION);

					HTTPAgent.Builder hb = new HTTPAgent.Builder();
					// The session passed in identifies which session to refresh; the new value
					// comes back under the same "session" key.
					append(hb, "session", session);
					append(hb, "pwd", md5);

					PostAgent agent = new PostAgent(ub.toString(), hb.buildJSON());
					agent.execute();

					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] refresh session failed(" + rcode + ")");
					} else {
						// The listener receives this new value, not the session that was passed
						// in.
						newSession = agent.getString("session");
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] refresh session ok(" + newSession + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] refresh session failed(Exception)", e);
				} finally {
					if (0 == rcode) {
						handleSessionCallback(newSession, handler, listener);
					} else {
						handleErrorCallback(new ErrInfo(rcode), handler, listener);						
					}
				}
			}
		});
		return 0;
	}

	@Override
	public int destroySession(String session, String password, final Handler handler, final OnResultListener listener) {
		// Hashed the same way as in refreshSession, sent as "pwd" next to the session being
		// destroyed.
		final String md5 = EncryptUtils.getMD5String(password);
		final String prefix = new StringBuilder().append("[appId:")
				.append(appId).append("][session:")
				.append(session).append("]")
				.toString();

		LOG.i(TAG, prefix + " destroy session ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = -1;

				long start = System.currentTimeMillis();
				long millis = 0;
				try {
					Uri.Builder ub = getBuilder("https://passport.vendor.example/uac", SessionParams.API_DESTROYSESSION);

					HTTPAgent.Builder hb = new HTTPAgent.Builder();
					append(hb, "session", session);
					append(hb, "pwd", md5);

					PostAgent agent = new PostAgent(ub.toString(), hb.buildJSON());
					agent.execute();

					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] destroy session failed(" + rcode + ")");
					} else {
						// A successful destroy carries no data, so the result callback only calls
						// onSuccess.
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] destroy session ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] destroy session failed(Exception)", e);
				} finally {
					if (0 == rcode) {
						handleResultCallback(handler, listener);
					} else {
						handleErrorCallback(new ErrInfo(rcode), handler, listener);						
					}
				}
			}
		});
		return 0;
	}

	@Override
	public int getToken(final String session, final Handler handler, final OnTokenListener listener) {
		final String prefix = new StringBuilder().append("[appId:")
				.append(appId).append("][session:")
				.append(session).append("]")
				.toString();

		LOG.i(TAG, prefix + " get token ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = -1;
				// Stays null on every failure path; only the success branch builds it, so onResult
				// never receives null from here.
				Token token = null;

				long start = System.currentTimeMillis();
				long millis = 0;
				try {
					Uri.Builder ub = getBuilder("https://passport.vendor.example/uac", SessionParams.API_GETTOKEN);

					HTTPAgent.Builder hb = new HTTPAgent.Builder();
					append(hb, "session", session);

					PostAgent agent = new PostAgent(ub.toString(), hb.buildJSON());
					agent.execute();

					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get token failed(" + rcode + ")");
					} else {
						// The Token is filled field by field from the response; the two time
						// fields are read with getLong, matching the decimal strings that
						// getSession sends.
						token = new Token();
						token.setAppId(agent.getString("appid"));
						token.setOpenId(agent.getString("openid"));
						token.setAccessToken(agent.getString("access_token"));
						token.setRefreshToken(agent.getString("refresh_token"));
						token.setExpireTimeMillis(agent.getLong("expire_millis"));
						token.setLastTimeMillis(agent.getLong("last_update_millis"));
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] get token ok(" + token + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get token failed(Exception)", e);
				} finally {
					if (0 == rcode) {
						handleTokenCallback(token, handler, listener);
					} else {
						handleErrorCallback(new ErrInfo(rcode), handler, listener);						
					}
				}
			}
		});
		return 0;
	}

	@Override
	public int authenticate(String session, final Handler handler, final OnResultListener listener) {
		final String prefix = new StringBuilder().append("[appId:")
				.append(appId).append("][session:")
				.append(session).append("]")
				.toString();

		LOG.i(TAG, prefix + " authenticate ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = -1;

				long start = System.currentTimeMillis();
				long millis = 0;
				try {
					Uri.Builder ub = getBuilder("https://passport.vendor.example/uac", SessionParams.API_AUTHENTICATE);

					HTTPAgent.Builder hb = new HTTPAgent.Builder();
					append(hb, "session", session);

					PostAgent agent = new PostAgent(ub.toString(), hb.buildJSON());
					agent.execute();

					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] authenticate failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] authenticate ok");
					}

				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] authenticate failed(Exception)", e);
				} finally {
					if (0 == rcode) {
						handleResultCallback(handler, listener);
					} else {
						handleErrorCallback(new ErrInfo(rcode), handler, listener);						
					}
				}
			}
		});
		return 0;
	}

	@Override
	public int getDeviceList(String session, final Handler handler, final OnDeviceListListener listener) {
		final String prefix = new StringBuilder().append("[appId:")
				.append(appId).append("][session:")
				.append(session).append("]")
				.toString();

		LOG.i(TAG, prefix + " get device list ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = -1;
				// Stays null unless the request succeeds, and then it holds whatever getBundles
				// returned.
				List<Bundle> devices = null;

				long start = System.currentTimeMillis();
				long millis = 0;
				try {
					Uri.Builder ub = getBuilder("https://passport.vendor.example/uac", SessionParams.API_GETDEVICELIST);

					HTTPAgent.Builder hb = new HTTPAgent.Builder();
					append(hb, "session", session);

					PostAgent agent = new PostAgent(ub.toString(), hb.buildJSON());
					agent.execute();

					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get device list failed(" + rcode + ")");
					} else {
						// The list of Bundles is passed to the listener as returned, with no
						// filtering or copying here.
						devices = agent.getBundles();
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] get device list ok(" + devices + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get device list failed(Exception)", e);
				} finally {
					if (0 == rcode) {
						handleDeviceListCallback(devices, handler, listener);
					} else {
						handleErrorCallback(new ErrInfo(rcode), handler, listener);						
					}
				}
			}
		});
		return 0;
	}

	@Override
	public int unbindDevice(String session, String password, String deviceId, final Handler handler, final OnResultListener listener) {
		// Unbinding needs the session, the hashed password and the target device id, sent under
		// "session", "pwd" and "devid".
		final String md5 = EncryptUtils.getMD5String(password);
		// The device id is added to the prefix so log lines for different devices under one
		// session can be told apart.
		final String prefix = new StringBuilder().append("[appId:")
				.append(appId).append("][session:")
				.append(session).append("][deviceId:")
				.append(deviceId).append("]")
				.toString();

		LOG.i(TAG, prefix + " unbind device ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = -1;

				long start = System.currentTimeMillis();
				long millis = 0;
				try {
					Uri.Builder ub = getBuilder("https://passport.vendor.example/uac", SessionParams.API_UNBIND);

					HTTPAgent.Builder hb = new HTTPAgent.Builder();
					append(hb, "session", session);
					append(hb, "devid", deviceId);
					append(hb, "pwd", md5);

					PostAgent agent = new PostAgent(ub.toString(), hb.buildJSON());
					agent.execute();

					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] unbind device failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] unbind device ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] unbind device failed(Exception)", e);
				} finally {
					if (0 == rcode) {
						handleResultCallback(handler, listener);
					} else {
						handleErrorCallback(new ErrInfo(rcode), handler, listener);						
					}
				}
			}
		});
		return 0;
	}

	@Override
	public int putClientId(String openId, String clientId, final Handler handler, final OnResultListener listener) {
		final String prefix = new StringBuilder().append("[appId:")
				.append(appId).append("][openId:")
				.append(openId).append("][clientId:")
				.append(clientId).append("]")
				.toString();

		LOG.i(TAG, prefix + " put clientId ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = -1;

				long start = System.currentTimeMillis();
				long millis = 0;
				try {
					Uri.Builder ub = getBuilder("https://passport.vendor.example/uac", SessionParams.API_PUTCLIENTID);

					HTTPAgent.Builder hb = new HTTPAgent.Builder();
					append(hb, "openid", openId);
					append(hb, "clientid", clientId);

					PostAgent agent = new PostAgent(ub.toString(), hb.buildJSON());
					agent.execute();

					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] put clientId failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] put clientId ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] put clientId failed(Exception)", e);
				} finally {
					if (0 == rcode) {
						handleResultCallback(handler, listener);
					} else {
						handleErrorCallback(new ErrInfo(rcode), handler, listener);						
					}
				}
			}
		});
		return 0;
	}

	@Override
	public int removeClientId(String openId, String clientId, final Handler handler, final OnResultListener listener) {
		final String prefix = new StringBuilder().append("[appId:")
				.append(appId).append("][openId:")
				.append(openId).append("][clientId:")
				.append(clientId).append("]")
				.toString();

		LOG.i(TAG, prefix + " remove clientId ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = -1;

				long start = System.currentTimeMillis();
				long millis = 0;
				try {
					Uri.Builder ub = getBuilder("https://passport.vendor.example/uac", SessionParams.API_REMOVECLIENTID);

					HTTPAgent.Builder hb = new HTTPAgent.Builder();
					append(hb, "openid", openId);
					append(hb, "clientid", clientId);

					PostAgent agent = new PostAgent(ub.toString(), hb.buildJSON());
					agent.execute();

					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] remove clientId failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] remove clientId ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] remove clientId failed(Exception)", e);
				} finally {
					if (0 == rcode) {
						handleResultCallback(handler, listener);
					} else {
						handleErrorCallback(new ErrInfo(rcode), handler, listener);						
					}
				}
			}
		});
		return 0;
	}

	/**
	 * Every listener type passed in here compiles as an OnErrorListener, so one helper serves all
	 * operations. With a Handler, the call is queued through Handler.post onto that Handler's
	 * thread and the post's return value is ignored. Without one, onError runs on the worker
	 * thread. A null listener drops the error without a callback.
	 */
	private void handleErrorCallback(final ErrInfo error, final Handler handler, final OnErrorListener listener) {
        if (null != handler) {
            // The null check for the listener is made inside the posted task, at the time it runs
            // on the Handler's thread.
            handler.post(new Executor.RunNoThrowable() {
				@Override
				public void rundo() {
					if (null != listener) { listener.onError(error); }
				}
            });
        } else if (null != listener) { listener.onError(error); }
	}

	/**
	 * Same dispatch rule as handleErrorCallback, but it delivers the session string through
	 * onResult.
	 */
	private void handleSessionCallback(final String session, final Handler handler, final OnSessionListener listener) {
        if (null != handler) {
            handler.post(new Executor.RunNoThrowable() {
				@Override
				public void rundo() {
					if (null != listener) { listener.onResult(session); }
				}
            });
        } else if (null != listener) { listener.onResult(session); }
	}

	/**
	 * Used by destroySession, authenticate, unbindDevice and both clientId methods, whose success
	 * carries no data.
	 */
	private void handleResultCallback(final Handler handler, final OnResultListener listener) {
        if (null != handler) {
            handler.post(new Executor.RunNoThrowable() {
				@Override
				public void rundo() {
					if (null != listener) { listener.onSuccess(); }
				}
            });
        } else if (null != listener) { listener.onSuccess(); }
	}

	/**
	 * Hands the Token built in getToken to onResult, on the Handler's thread when one is given.
	 */
	private void handleTokenCallback(final Token token, final Handler handler, final OnTokenListener listener) {
        if (null != handler) {
            handler.post(new Executor.RunNoThrowable() {
				@Override
				public void rundo() {
					if (null != listener) { listener.onResult(token); }
				}
            });
        } else if (null != listener) { listener.onResult(token); }
	}

	/**
	 * Delivers the device list from getDeviceList following the same Handler-or-direct rule as the
	 * other helpers.
	 */
	private void handleDeviceListCallback(final List<Bundle> devices, final Handler handler, final OnDeviceListListener listener) {
        if (null != handler) {
            handler.post(new Executor.RunNoThrowable() {
				@Override
				public void rundo() {
					if (null != listener) { listener.onResult(devices); }
				}
            });
        } else if (null != listener) { listener.onResult(devices); }
	}
}
