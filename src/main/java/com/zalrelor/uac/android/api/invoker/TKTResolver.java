/*
 * A process-wide resolver that turns each account request from the new entry points into a ticket
 * bundle or an error on an OnResultListener. Most methods copy the input, build a log prefix from
 * appId, then choose a source. The source is the account app's SSOClient when isSSOAllowed is
 * true; otherwise it is LocalClient, the stored LoginInfo from SettingsPersistence, the web API,
 * or a screen started with an ActivityResponse. Screens report back through start, and
 * startForTicket then reads the stored login again, so a screen only has to store the login, not
 * return it. Listener exceptions are caught and logged by callbackResult and callbackError.
 */
package com.zalrelor.uac.android.api.invoker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.comm.AssistActivity;
import com.zalrelor.uac.android.api.comm.AuthenticateActivity;
import com.zalrelor.uac.android.api.comm.LocalClient;
import com.zalrelor.uac.android.api.comm.LoginActivity;
import com.zalrelor.uac.android.api.comm.OnResultListener;
import com.zalrelor.uac.android.api.comm.SSOClient;
import com.zalrelor.uac.android.api.provider.LocalComplexProvider;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.callback.IActivityResponse;
import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.storage.Persistence;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.android.common.storage.SystemAccountPersistence;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.common.ws2.LoginAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the ticket (uid and tkt) of the logged-in user for the new entry points: from the system
 * account app when one is installed and the caller allows it ("sso"), else from the SDK's own login
 * (LocalClient, the stored login and the login screens). Every login result carries uid, tkt,
 * username, loginsource and inputaccount (Q, T and qid only for a 360 login).
 */
public class TKTResolver {

	private static final String TAG = "TKTResolver";

	/**
	 * Written as loginsource into every ticket built from the stored login, and used as the
	 * default when an SSO session has no loginsource.
	 */
	private static final String LOGIN_SOURCE = "qiku";

	private static TKTResolver resolver = null;

	private Context context = null;
	private Persistence persistence = null;
	private LocalClient local = null;
	private SSOClient sso = null;
	private LoginAgent agent = null;
	private BasicWsApi wsApi = null;

	public static synchronized TKTResolver get(Context context) {
		if (null == resolver) {
			// Keeps the application context, so the singleton never holds on to the activity that
			// first asked for it.
			resolver = new TKTResolver(context.getApplicationContext());
		}
		return resolver;
	}

	private TKTResolver(Context context) {
		this.context = context;
		persistence = SettingsPersistence.get(context);
		local = new LocalClient(context);
		sso = new SSOClient(context);
		agent = LoginAgent.createInstance(context, persistence);
		wsApi = new BasicWsApi(context, null);
	}

	// SSO is usable if any of these packages is installed with at least the required version
	public boolean isSSOEnabled(Context context, Bundle input) {
		// For example, the first package at versionCode 1 fails its minimum of 2, so SSO then
		// counts as enabled only if one of the other two packages is at 2014111501 or above.
		return isSSOInstalled(context, "com.zalrelor.uac.android", 2)
				|| isSSOInstalled(context, "com.android.coolwind", 2014111501)
				|| isSSOInstalled(context, "com.yulong.android.launcher3", 2014111501);
	}

	/**
	 * The stored (or account app's) login; with none, or with loginType "new", the user logs in
	 * on the login screen first.
	 */
	public void login(Activity activity, Bundle input, OnResultListener listener) {
		// The input is copied, so request codes and keys added later never change the caller's
		// bundle.
		final Bundle params = new Bundle(input);
		final String prefix = "[login][appId:" + KVUtils.get(params, "appId") + "][loginType:" + KVUtils.get(params, "loginType") + "]";
		LOG.i(TAG, prefix + " login ...");
		try {
			// loginType "new" takes priority: switching accounts ignores both SSO and the stored
			// ticket.
			if ("new".equals(KVUtils.get(params, "loginType"))) {
				doLoginBySwitchAccount(activity, params, listener);
			} else if (isSSOAllowed(params)) {
				doGetSSOTicket(params, listener);
			} else {
				// LocalClient answers with {uid, sid}; TicketHandler renames these into the keys
				// of a login result.
				local.getTicket(params, new TicketHandler(prefix, listener));
			}
		} catch (Throwable e) {
			LOG.e(TAG, prefix + " login failed(Throwable)", e);
			// Any throw while choosing or starting the path reaches the listener as error -1.
			callbackError(prefix, new ErrInfo(-1), listener);
		}
	}

	/**
	 * The ticket was refused: the user enters the password again (or logs in when nothing is
	 * stored) and gets a new ticket.
	 */
	public void relogin(Context context, Bundle input, OnResultListener listener) {
		Bundle params = new Bundle(input);
		String prefix = "[relogin][appId:" + KVUtils.get(params, "appId") + "]";
		LOG.i(TAG, prefix + " relogin ...");
		// loginType "force" (Zalrelor2.loginForce) always logs in on the login screen.
		if (null == persistence.getLoginInfo() || "force".equals(KVUtils.get(params, "loginType"))) {
			doLoginByUser(context, params, listener);
		} else {
			// With a stored login, the password screen runs with the LOGIN action, and success
			// yields the ticket read back from storage.
			startForTicket(context, prefix, authenticateIntent("com.zalrelor.uac.LOGIN", params), listener);
		}
	}

	/** The login of the system account, as the account app or the system's accounts hold it. */
	public void loginBySystem(Activity activity, Bundle input, OnResultListener listener) {
		Bundle params = new Bundle(input);
		String prefix = "[loginBySystem][appId:" + KVUtils.get(params, "appId") + "]";
		try {
			// This path calls isSSOEnabled directly, so an input "sso" of false does not keep it
			// away from the account app.
			if (isSSOEnabled(context, params)) {
				doGetSSOTicket(params, listener);
				return;
			}
			LoginInfo loginInfo = SystemAccountPersistence.get(context).getLoginInfo();
			if (null == loginInfo) {
				callbackError(prefix, new ErrInfo(1107), listener);
			} else {
				Bundle ticket = toTicket(loginInfo);
				// putAll runs after toTicket, so any key getSystemLogin returns with the same name
				// replaces the ticket's value.
				ticket.putAll(LocalComplexProvider.getSystemLogin(context));
				callbackResult(prefix, ticket, listener);
			}
		} catch (Throwable e) {
			LOG.e(TAG, prefix + " login by system failed(Throwable)", e);
			callbackError(prefix, new ErrInfo(-1), listener);
		}
	}

	/** Always the login screen, whatever is stored. */
	public void loginByUser(Activity activity, Bundle input, OnResultListener listener) {
		doLoginByUser(activity, new Bundle(input), listener);
	}

	/** Logs the stored login out on the server and clears it. */
	public void logout(Context context, Bundle input, final OnResultListener listener) {
		final String prefix = "[logout][appId:" + KVUtils.get(input, "appId") + "]";
		LoginInfo loginInfo = persistence.getLoginInfo();
		if (null == loginInfo) {
			callbackError(prefix, new ErrInfo(1107), listener);
			return;
		}
		// The stored uid, tkt and password are sent; on rcode 0 the listener receives only the uid
		// reported back.
		agent.logout(loginInfo.getUid(), loginInfo.getRTKT(), loginInfo.getPwd(), new LoginAgent.OnLogoutListener() {
			@Override
			public void onLogout(int rcode, String uid) {
				LOG.i(TAG, prefix + "[uid:" + uid + "] logout callback(" + rcode + ")");
				if (0 == rcode) {
					Bundle result = new Bundle();
					KVUtils.put(result, "uid", uid);
					callbackResult(prefix, result, listener);
				} else {
					callbackError(prefix, new ErrInfo(rcode), listener);
				}
			}
		});
	}

	/** The stored login without any screen; username is absent when nobody is logged in. */
	public void getLocalAccountInfo(Context context, Bundle input, OnResultListener listener) {
		String prefix = "[getLocalAccountInfo][appId:" + KVUtils.get(input, "appId") + "]";
		LoginInfo loginInfo = persistence.getLoginInfo();
		// With nobody logged in, the result holds only appId; otherwise it is a full ticket plus
		// appId.
		Bundle result = (null == loginInfo) ? new Bundle() : toTicket(loginInfo);
		KVUtils.put(result, "appId", KVUtils.get(input, "appId"));
		callbackResult(prefix, result, listener);
	}

	/** The user confirms the password of the login the ticket belongs to. */
	public void authenticate(Context context, Bundle input, OnResultListener listener) {
		Bundle params = new Bundle(input);
		String prefix = "[authenticate][appId:" + KVUtils.get(params, "appId") + "][uid:" + KVUtils.get(params, "uid") + "]";
		LoginInfo loginInfo = persistence.getLoginInfo();
		if (null == loginInfo) {
			callbackError(prefix, new ErrInfo(1107), listener);
		} else {
			startForTicket(context, prefix, authenticateIntent("com.zalrelor.uac.LOGIN", params), listener);
		}
	}

	/** The account logged in: {openId (its uid), username}, from the account app or the stored login. */
	public void getDefaultAccount(Context context, Bundle input, OnResultListener listener) {
		Bundle params = new Bundle(input);
		String prefix = "[getDefaultAccount][appId:" + KVUtils.get(params, "appId") + "]";
		try {
			if (isSSOAllowed(params)) {
				// Marks the account app request with requestCode 104, the same code doGetSSOTicket
				// uses.
				params.putInt("requestCode", 104);
				sso.invoke("getDefaultAccount", params, listener);
			} else {
				local.getDefaultAccount(params, listener);
			}
		} catch (Throwable e) {
			LOG.e(TAG, prefix + " get default account failed(Throwable)", e);
			callbackError(prefix, new ErrInfo(-1), listener);
		}
	}

	/** The user enters the stored account's password again; the server checks it by logging in. */
	public void checkSystemAccountPwd(Activity activity, Bundle input, OnResultListener listener) {
		Bundle params = new Bundle(input);
		String prefix = "[checkSystemAccountPwd][appId:" + KVUtils.get(params, "appId") + "]";
		if (null == persistence.getLoginInfo()) {
			callbackError(prefix, new ErrInfo(1107), listener);
		} else {
			// Uses start rather than startForTicket, so the listener gets the screen's own result
			// bundle, not a ticket.
			start(activity, prefix, authenticateIntent("com.zalrelor.uac.LOGIN", params), listener);
		}
	}

	/** The ticket of the login kept (account app or stored), without any screen; 1107 when none. */
	public void getTKTCached(Context context, Bundle input, OnResultListener listener) {
		Bundle params = new Bundle(input);
		String prefix = "[getTKTCached][appId:" + KVUtils.get(params, "appId") + "]";
		try {
			if (isSSOAllowed(params)) {
				doGetSSOTicket(params, listener);
			} else {
				// The stored session without any screen; TicketHandler turns its {uid, sid} into a
				// ticket.
				local.getDefaultSession(params, new TicketHandler(prefix, listener));
			}
		} catch (Throwable e) {
			LOG.e(TAG, prefix + " get tkt cached failed(Throwable)", e);
			callbackError(prefix, new ErrInfo(-1), listener);
		}
	}

	/**
	 * The user info page (AssistActivity 102) with a token the stored login gets for the app; with
	 * the account app, its page with the token its login gives for the app.
	 */
	public void showUserInfo(Context context, Bundle input, final OnResultListener listener) {
		final Bundle params = new Bundle(input);
		final String prefix = "[showUserInfo][appId:" + KVUtils.get(params, "appId") + "]";
		try {
			if (isSSOAllowed(params)) {
				// The account app's login gives its account's token for the app, which the page shows.
				params.putInt("requestCode", 100);
				sso.invoke("login", params, new ForwardHandler(prefix, listener) {
					@Override
					public void onResult(Bundle token) {
						try {
							params.putInt("requestCode", 102);
							KVUtils.put(params, "openId", KVUtils.get(token, "openId"));
							KVUtils.put(params, "accessToken", KVUtils.get(token, "accessToken"));
							sso.invoke("showUserInfo", params, listener);
						} catch (Throwable e) {
							LOG.e(TAG, prefix + " show user info failed(Throwable)", e);
							callbackError(prefix, new ErrInfo(-1), listener);
						}
					}
				});
				return;
			}
			LoginInfo loginInfo = persistence.getLoginInfo();
			if (null == loginInfo) {
				callbackError(prefix, new ErrInfo(1107), listener);
				return;
			}
			// The stored uid and tkt obtain a token for the caller's appId; a non-zero rcode goes
			// to the listener as the error.
			wsApi.getTokenImplicit(loginInfo.getUid(), loginInfo.getRTKT(), KVUtils.get(params, "appId"), "",
					new BasicWsApi.OnTokenListener() {
						@Override
						public void onDone(int rcode, String openId, String accessToken, String refreshToken,
								long expiresin, int setidcard, int setidcardskip) {
							if (0 != rcode) {
								callbackError(prefix, new ErrInfo(rcode), listener);
								return;
							}
							params.putInt("requestCode", 102);
							KVUtils.put(params, "openId", openId);
							KVUtils.put(params, "accessToken", accessToken);
							// The local page gets the same requestCode 102 and token keys as the
							// account app's page.
							local.showUserInfo(params, listener);
						}
					});
		} catch (Throwable e) {
			LOG.e(TAG, prefix + " show user info failed(Throwable)", e);
			callbackError(prefix, new ErrInfo(-1), listener);
		}
	}

	/**
	 * The account upgrade has no page of its own: the user of the stored login registers a full
	 * account on the register page (AssistActivity 116).
	 */
	public void showUpgrade(Context context, Bundle input, OnResultListener listener) {
		Bundle params = new Bundle(input);
		String prefix = "[showUpgrade][appId:" + KVUtils.get(params, "appId") + "]";
		if (null == persistence.getLoginInfo()) {
			callbackError(prefix, new ErrInfo(1107), listener);
			return;
		}
		Intent intent = new Intent(context, AssistActivity.class);
		intent.putExtras(params);
		// Set after putExtras, so this requestCode replaces any "requestCode" the caller put in
		// input.
		intent.putExtra("requestCode", 116);
		start(context, prefix, intent, listener);
	}

	/**
	 * The devices the stored login's user is logged in on (no screen shows them): {code 0,
	 * devices (each {devid, sid})}.
	 */
	public void showOnlineDeviceInfo(Context context, Bundle input, final OnResultListener listener) {
		final String prefix = "[showOnlineDeviceInfo][appId:" + KVUtils.get(input, "appId") + "]";
		LoginInfo loginInfo = persistence.getLoginInfo();
		if (null == loginInfo) {
			callbackError(prefix, new ErrInfo(1107), listener);
			return;
		}
		wsApi.getBindDevice(KVUtils.get(input, "appId"), loginInfo.getUid(), loginInfo.getRTKT(), "0",
				new BasicWsApi.OnGetBindDeviceListener() {
					@Override
					public void onDone(int rcode, List<Bundle> devices) {
						if (0 != rcode) {
							callbackError(prefix, new ErrInfo(rcode), listener);
							return;
						}
						Bundle result = new Bundle();
						result.putInt("code", 0);
						// Copied into an ArrayList because putParcelableArrayList requires one.
						result.putParcelableArrayList("devices", new ArrayList<Bundle>(devices));
						callbackResult(prefix, result, listener);
					}
				});
	}

	private boolean isSSOAllowed(Bundle input) {
		// "sso" defaults to true; for example, with no "sso" key and an account app installed this
		// returns true, while "sso" set to false always returns false.
		return input.getBoolean("sso", true) && isSSOEnabled(context, input);
	}

	private boolean isSSOInstalled(Context context, String packageName, int versionCodeRequired) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			// An installed package below the required versionCode counts as absent, the same as
			// one that is not installed.
			return null != packageInfo && packageInfo.versionCode >= versionCodeRequired;
		} catch (PackageManager.NameNotFoundException e) {
			LOG.d(TAG, "[packageName:" + packageName + "] sso uninstalled ...");
			return false;
		}
	}

	/** The account app's session, then its account for the user name. */
	private void doGetSSOTicket(final Bundle input, final OnResultListener listener) throws Exception {
		final String prefix = "[sso][appId:" + KVUtils.get(input, "appId") + "]";
		// Both SSO calls share this bundle, so getDefaultAccount is also sent with requestCode
		// 104.
		input.putInt("requestCode", 104);
		sso.invoke("getDefaultSession", input, new ForwardHandler(prefix, listener) {
			@Override
			public void onResult(final Bundle session) {
				try {
					sso.invoke("getDefaultAccount", input, new ForwardHandler(prefix, listener) {
						@Override
						public void onResult(Bundle account) {
							Bundle result = new Bundle();
							KVUtils.put(result, "uid", KVUtils.get(session, "uid"));
							// The session's sid becomes the tkt, and the account's username fills
							// both username and inputaccount.
							KVUtils.put(result, "tkt", KVUtils.get(session, "sid"));
							KVUtils.put(result, "username", KVUtils.get(account, "username"));
							KVUtils.put(result, "inputaccount", KVUtils.get(account, "username"));
							KVUtils.put(result, "loginsource", KVUtils.get(session, "loginsource", LOGIN_SOURCE));
							KVUtils.put(result, session, "Q");
							KVUtils.put(result, session, "T");
							KVUtils.put(result, session, "qid");
							callbackResult(prefix, result, listener);
						}
					});
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " get default account failed(Throwable)", e);
					callbackError(prefix, new ErrInfo(-1), listener);
				}
			}
		});
	}

	/** The user confirms leaving the stored account, then logs in on the login screen. */
	private void doLoginBySwitchAccount(final Context from, final Bundle input, final OnResultListener listener) {
		String prefix = "[switchAccount][appId:" + KVUtils.get(input, "appId") + "]";
		// With no stored login there is nothing to leave, so the confirm screen is skipped.
		if (null == persistence.getLoginInfo()) {
			doLoginByUser(from, input, listener);
			return;
		}
		start(from, prefix, authenticateIntent("com.zalrelor.uac.LOGOUT", input), new ForwardHandler(prefix, listener) {
			@Override
			public void onResult(Bundle value) {
				// The confirm screen's result bundle is ignored; any success leads to the login
				// screen, while an error or cancel goes to the listener through ForwardHandler.
				doLoginByUser(from, input, listener);
			}
		});
	}

	private void doLoginByUser(Context from, Bundle input, OnResultListener listener) {
		String prefix = "[loginByUser][appId:" + KVUtils.get(input, "appId") + "]";
		Intent intent = new Intent(context, LoginActivity.class);
		// Only screenOrientation and appId are passed on to the screen; other input keys are not.
		KVUtils.put(intent, input, "screenOrientation");
		KVUtils.put(intent, "appId", KVUtils.get(input, "appId"));
		startForTicket(from, prefix, intent, listener);
	}

	private Intent authenticateIntent(String action, Bundle input) {
		Intent intent = new Intent(context, AuthenticateActivity.class);
		intent.setAction(action);
		KVUtils.put(intent, input, "screenOrientation");
		KVUtils.put(intent, "appId", KVUtils.get(input, "appId"));
		return intent;
	}

	/** Starts the screen; when it reports success the stored login gives the ticket. */
	private void startForTicket(Context from, final String prefix, Intent intent, final OnResultListener listener) {
		start(from, prefix, intent, new ForwardHandler(prefix, listener) {
			@Override
			public void onResult(Bundle value) {
				LoginInfo loginInfo = persistence.getLoginInfo();
				if (null == loginInfo) {
					// The screen reported success but no login was stored, so the listener gets
					// 5004 instead of a ticket.
					callbackError(prefix, new ErrInfo(5004), listener);
				} else {
					callbackResult(prefix, toTicket(loginInfo), listener);
				}
			}
		});
	}

	/** Starts the screen from the caller's context, its outcome going to the handler. */
	private void start(Context from, String prefix, Intent intent, final OnResultListener handler) {
		try {
			// The outcome of the started screen comes back through this IActivityResponse stub,
			// which maps each outcome onto the matching handler method.
			intent.putExtra("activityResponse", new ActivityResponse(new IActivityResponse.Stub() {
				@Override
				public void onResult(Bundle value) {
					handler.onResult(value);
				}

				@Override
				public void onError(int error, String message) {
					handler.onError(new ErrInfo(error, message));
				}

				@Override
				public void onCancel() {
					handler.onCancel();
				}
			}));
			// FLAG_ACTIVITY_NEW_TASK lets the screen start from a non-Activity context such as the
			// application context; SINGLE_TOP reuses an instance already on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			from.startActivity(intent);
		} catch (Throwable e) {
			LOG.e(TAG, prefix + " start activity failed(Throwable)", e);
			// A failed start reaches the handler as error -1, so callers that use ForwardHandler
			// pass it on like any other error.
			handler.onError(new ErrInfo(-1));
		}
	}

	private Bundle toTicket(LoginInfo loginInfo) {
		Bundle ticket = new Bundle();
		KVUtils.put(ticket, "uid", loginInfo.getUid());
		KVUtils.put(ticket, "tkt", loginInfo.getRTKT());
		KVUtils.put(ticket, "username", loginInfo.getUser());
		KVUtils.put(ticket, "inputaccount", loginInfo.getUser());
		// The source is always LOGIN_SOURCE here, whatever account the stored login holds.
		KVUtils.put(ticket, "loginsource", LOGIN_SOURCE);
		return ticket;
	}

	private void callbackResult(String prefix, Bundle data, OnResultListener listener) {
		try {
			if (null != listener) {
				listener.onResult(data);
			}
		} catch (Throwable e) {
			LOG.e(TAG, prefix + " callback result failed(Throwable)", e);
		}
	}

	private void callbackError(String prefix, ErrInfo error, OnResultListener listener) {
		try {
			if (null != listener) {
				listener.onError(error);
			}
		} catch (Throwable e) {
			LOG.e(TAG, prefix + "[error:" + error + "] callback error failed(Throwable)", e);
		}
	}

	/** Hands errors and cancels on to the listener; subclasses handle the result. */
	private abstract class ForwardHandler implements OnResultListener {
		private String prefix = null;
		private OnResultListener listener = null;

		ForwardHandler(String prefix, OnResultListener listener) {
			this.prefix = prefix;
			this.listener = listener;
		}

		@Override
		public void onError(ErrInfo error) {
			callbackError(prefix, error, listener);
		}

		@Override
		public void onCancel() {
			try {
				// Guarded like callbackError, so an exception from the listener's onCancel is
				// logged and does not spread.
				if (null != listener) {
					listener.onCancel();
				}
			} catch (Throwable e) {
				LOG.e(TAG, prefix + " callback cancel failed(Throwable)", e);
			}
		}
	}

	/** LocalClient's ticket ({uid, sid}) with the keys of a login result. */
	private class TicketHandler extends ForwardHandler {
		/**
		 * Holds its own copies because ForwardHandler's fields are private.
		 */
		private String prefix = null;
		private OnResultListener listener = null;

		TicketHandler(String prefix, OnResultListener listener) {
			super(prefix, listener);
			this.prefix = prefix;
			this.listener = listener;
		}

		@Override
		public void onResult(Bundle value) {
			Bundle ticket = new Bundle();
			KVUtils.put(ticket, "uid", KVUtils.get(value, "uid"));
			KVUtils.put(ticket, "tkt", KVUtils.get(value, "sid"));
			// username and inputaccount are filled only when a login is stored; without one the
			// ticket carries only uid, tkt and loginsource.
			LoginInfo loginInfo = persistence.getLoginInfo();
			if (null != loginInfo) {
				KVUtils.put(ticket, "username", loginInfo.getUser());
				KVUtils.put(ticket, "inputaccount", loginInfo.getUser());
			}
			KVUtils.put(ticket, "loginsource", LOGIN_SOURCE);
			callbackResult(prefix, ticket, listener);
		}
	}
}
