/*
 * Keeps one signed-in user, its session id and its login bundle in volatile fields. signIn sets
 * them, and they are read by the binder stub's invoke and by SSOActivity through its app field,
 * which answer sets before setup. install registers the package, the bound service and the
 * activity's intent filter with Robolectric's shadows, then calls signIn. signIn also replaces
 * every system account of ACCOUNT_TYPE with one holding the uid and session.
 */
package com.zalrelor.uac.stubs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalrelor.uac.android.common.aidl.OnInvokeListener;
import com.zalrelor.uac.android.common.aidl.SSOInvoker;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the system account app (not rebuilt here): its bound SSO service answers the SDK's
 * SSOInvoker calls from the account signed in on it, and so does its {@link SSOActivity} for
 * SSOAgentActivity. Tokens, auth codes and the session come from the stand-in server's
 * {@link Accounts} (its tokens then pass the server's token checks).
 *
 * {@link #install} puts it on a Robolectric device the way the SDK finds and binds it: the package
 * that CoolOAuth2 looks for, at the version it needs, this service behind the intent that
 * SSOConnMgr binds, and its activity behind the action that SSOAgentActivity starts.
 */
public class AccountApp extends Service {

	public static final String PACKAGE = "com.zalrelor.uac.android";
	public static final int VERSION_CODE = 2;
	public static final String ACTION_SSO = "com.zalrelor.uac.ACCESS_SSO";
	public static final String ACTION_SSO_ACTIVITY = "com.zalrelor.uac.android.SSO";
	/** The answer to version(): the SSO interface it speaks. */
	public static final int SSO_VERSION = 1;
	/** The error when a call needs an account and none is signed in. */
	public static final int NOT_LOGGED_IN = 1107;
	/** The type of the system account that holds the login. */
	public static final String ACCOUNT_TYPE = "com.zalrelor.uac";

	private final Accounts accounts = AccountServer.get().accounts;
	private volatile Accounts.User user = null;
	private volatile String sid = null;
	/** How the account logged in: loginsource, and a 360 login's Q, T and qid. */
	private volatile Bundle login = new Bundle();

	/** Installs the app with that account signed in (none when null) and returns its service. */
	public static AccountApp install(Application app, Accounts.User user) {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.versionCode = VERSION_CODE;
		shadowOf(app.getPackageManager()).installPackage(info);
		AccountApp service = Robolectric.setupService(AccountApp.class);
		service.signIn(user);
		Intent bind = new Intent(ACTION_SSO).setPackage(PACKAGE);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(PACKAGE, AccountApp.class.getName()), service.onBind(bind));
		ComponentName activity = new ComponentName(PACKAGE, SSOActivity.class.getName());
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, new IntentFilter(ACTION_SSO_ACTIVITY));
		return service;
	}

	/** Signs that account in on the device (a new session), or signs out when null. */
	public void signIn(Accounts.User user) {
		signIn(user, null, null, null);
	}

	/**
	 * As above, with the account's 360 login when qid is given (the qid and the cookies Q and T
	 * that the 360 server knows). The login is kept as the system account (uid, rtkt and how the
	 * account logged in), and the session answer says how it logged in.
	 */
	public void signIn(Accounts.User user, String qid, String Q, String T) {
		this.user = user;
		this.sid = (null == user) ? null : accounts.openSession(user);
		Bundle login = new Bundle();
		login.putString("loginsource", (null == qid) ? "qiku" : "360");
		if (null != qid) {
			login.putString("Q", Q);
			login.putString("T", T);
			login.putString("qid", qid);
		}
		this.login = login;
		AccountManager am = AccountManager.get(getApplicationContext());
		for (Account account : am.getAccountsByType(ACCOUNT_TYPE)) {
			am.removeAccountExplicitly(account);
		}
		if (null != user) {
			Bundle data = new Bundle(login);
			data.putString("uid", user.uid);
			data.putString("rtkt", sid);
			am.addAccountExplicitly(new Account(user.username, ACCOUNT_TYPE), null, data);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return invoker;
	}

	private final SSOInvoker.Stub invoker = new SSOInvoker.Stub() {
		@Override
		public int version() {
			return SSO_VERSION;
		}

		@Override
		public void invoke(String method, Bundle input, OnInvokeListener listener) throws RemoteException {
			Accounts.User u = user;
			String appId = input.getString("appId");
			Bundle output = new Bundle();
			switch (method) {
			case "isLogin":
				output.putString("login", (null == u) ? "0" : "1");
				break;
			case "getDefaultAccount":
			case "getDefaultSession":
				if (null == u) {
					listener.onError(NOT_LOGGED_IN, "no account signed in");
					return;
				}
				if ("getDefaultAccount".equals(method)) {
					output.putString("username", u.username);
					output.putString("openId", u.openId);
				} else {
					output.putString("uid", u.uid);
					output.putString("sid", sid);
					output.putAll(login);
				}
				break;
			case "login":
			case "getAuthCode":
			case "getAuthCodeBySwitchAccount":
				// With nobody signed in the app shows its login screen; a stand-in has none, so the
				// user leaves it.
				if (null == u) {
					listener.onCancel();
					return;
				}
				if ("login".equals(method)) {
					Accounts.Grant g = accounts.issue(appId, u);
					output.putString("openId", u.openId);
					output.putString("accessToken", g.accessToken);
					output.putString("refreshToken", g.refreshToken);
					output.putLong("expireTimeMillis", Accounts.TOKEN_LIFETIME);
				} else {
					output.putString("authCode", accounts.issueCode(appId, u));
				}
				break;
			case "showUserInfo":
				// It shows the user of the token it was given.
				Accounts.Grant g = accounts.byAccessToken(input.getString("accessToken"));
				if (null == g || !g.user.openId.equals(input.getString("openId"))) {
					listener.onError(1005, "invalid token");
					return;
				}
				output.putString("openId", g.user.openId);
				output.putString("nickname", g.user.nickname);
				break;
			default:
				listener.onError(4011, "unsupported method " + method);
				return;
			}
			listener.onResult(output);
		}
	};

	/** The app's activity answers what caller last started for result, and caller receives its answer. */
	public void answer(Activity caller) {
		ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		ActivityController<SSOActivity> controller = Robolectric.buildActivity(SSOActivity.class, new Intent(asked.intent));
		controller.get().app = this;
		SSOActivity activity = controller.setup().get();
		shadowOf(caller).receiveResult(asked.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
	}

	/**
	 * The activity behind ACTION_SSO_ACTIVITY: login (requestCode 100) gives the signed-in account
	 * a token for the app, or is left when nobody is signed in; user info
	 * (102) shows the user of the token it was given.
	 */
	public static class SSOActivity extends Activity {
		AccountApp app;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent in = getIntent();
			Intent out = new Intent().putExtra("rcode", 0);
			Accounts.User u = app.user;
			int requestCode = in.getIntExtra("requestCode", 0);
			if (100 == requestCode && null == u) {
				setResult(RESULT_CANCELED);
			} else if (100 == requestCode) {
				Accounts.Grant g = app.accounts.issue(in.getStringExtra("appId"), u);
				setResult(RESULT_OK, out.putExtra("openId", u.openId).putExtra("uid", u.uid).putExtra("accessToken", g.accessToken)
						.putExtra("refreshToken", g.refreshToken).putExtra("expireTimeMillis", Accounts.TOKEN_LIFETIME));
			} else if (102 == requestCode) {
				Accounts.Grant g = app.accounts.byAccessToken(in.getStringExtra("accessToken"));
				setResult(RESULT_OK, out.putExtra("rcode", (null != g && g.user.openId.equals(in.getStringExtra("openId"))) ? 0 : 1005));
			} else {
				setResult(RESULT_OK, out.putExtra("rcode", 4011));
			}
			finish();
		}
	}
}
