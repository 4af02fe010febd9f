/*
 * Runs each public SDK call once from onCreate and logs every outcome through one Listener class.
 * The older Zalrelor instance is created first, and the newer entry points Zalrelor.get and
 * Zalrelor2.get are called beside it. The intent's "savedToken" extra picks the path. With it, the
 * saved fields are written into the instance's Token, and login, refreshToken and the signed
 * requests run in a chain of nested onDone overrides. Without it, a logout runs first and its
 * onDone starts the account jobs. The game assistant fetched at the end is the only state the
 * activity keeps, and it follows onResume and onPause.
 */
package com.zalrelor.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Request;
import com.zalrelor.uac.android.api.Token;
import com.zalrelor.uac.android.api.Zalrelor;
import com.zalrelor.uac.android.api.auth.OAuth2;
import com.zalrelor.uac.android.api.comm.OnResultListener;
import com.zalrelor.uac.android.api.auth.OAuth2Future;
import com.zalrelor.uac.android.api.internal.Zalrelor2;
import com.zalrelor.uac.android.api.score.ScoreInfo;
import com.zalrelor.uac.android.api.user.UserInfo;
import com.zalrelor.uac.android.gameassistplug.GameAssistApi;
import com.zalrelor.uac.android.gameassistplug.GameAssistConfig;

/**
 * A host app's part: it makes the SDK instance with its appId and appKey, calls the SDK's jobs and
 * logs what comes back under the tag "Example".
 */
public class ExampleActivity extends Activity {

	/**
	 * ExampleLauncher reads back the logged lines by this tag, so every log call here must use it
	 * to show up in the printed output.
	 */
	public static final String TAG = "Example";
	/**
	 * The launcher issues its saved grant for this appId, so the saved-token run and the SDK
	 * instance agree on the app.
	 */
	public static final String APP_ID = "1010001";
	public static final String APP_KEY = "example-app-key";

	/**
	 * Set only at the end of onCreate; the lifecycle methods forward to it only when it is set.
	 */
	private GameAssistApi gameAssist = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Zalrelor zalrelor = Zalrelor.createInstance(this, APP_ID, APP_KEY);
		// Logs true when getInstance, given the same appId, hands back the very object
		// createInstance just made.
		Log.i(TAG, "createInstance: " + (zalrelor == Zalrelor.getInstance(APP_ID)));
		Log.i(TAG, "getToken appId: " + zalrelor.getToken().getAppId());
		Log.i(TAG, "isNetworkAvailable: " + zalrelor.isNetworkAvailable());
		Log.i(TAG, "isSSOEnabled: " + zalrelor.isSSOEnabled());

		// The new entry point: get checks that this host declares the SDK's screens. Its login for
		// a code opens the login screen when nobody is logged in yet.
		Zalrelor entry = Zalrelor.get(this, APP_ID);
		Log.i(TAG, "get: " + (null != entry));
		Log.i(TAG, "isSSOEnabled(ctx, input): " + entry.isSSOEnabled(this, new Bundle()));
		Bundle input = new Bundle();
		input.putString("responseType", "code");
		// Login goes through the new entry point with responseType "code"; its listener logs under
		// the job name "login (new)".
		entry.login(this, input, null, new Listener("login (new)"));

		final Zalrelor2 zalrelor2 = Zalrelor2.createInstance(this, APP_ID, APP_KEY);
		Log.i(TAG, "Zalrelor2 getConfiguration appId: " + zalrelor2.getConfiguration().getAppId());

		// The new API over the login stored on the device (1107 while there is none).
		Zalrelor2 newApi = Zalrelor2.get(this, APP_ID);
		Log.i(TAG, "Zalrelor2.get: " + (null != newApi));
		if (null != newApi) {
			// Each call gets its own Listener, so each log line names the job it belongs to.
			newApi.getDefaultAccount(this, null, null, new Listener("getDefaultAccount"));
			newApi.getTKTCached(this, null, null, new Listener("getTKTCached"));
			newApi.showOnlineDeviceInfo(null, null, new Listener("showOnlineDeviceInfo"));
		}

		// A token the host saved from an earlier login, if any: validated (or renewed) by login.
		Bundle saved = getIntent().getBundleExtra("savedToken");
		// The extra decides the whole flow: with a saved token the network chain runs; without
		// one, logout and the account jobs run.
		if (null != saved) {
			Token token = zalrelor.getToken();
			token.setOpenId(saved.getString("openId"));
			token.setAccessToken(saved.getString("accessToken"));
			token.setRefreshToken(saved.getString("refreshToken"));
			// A bundle without "expireTimeMillis" gives 0 here, because Bundle.getLong defaults to
			// 0.
			token.setExpireTimeMillis(saved.getLong("expireTimeMillis"));
			runNetworkJobs(zalrelor);
		} else {
			// The chain continues only from onDone: if logout reports an error or a cancel,
			// Listener just logs it and runAccountJobs never runs.
			zalrelor.logout(this, new Listener("logout") {
				@Override
				public void onDone(Object obj) {
					super.onDone(obj);
					runAccountJobs(zalrelor, zalrelor2);
				}
			});
		}

		// The game assistant over this activity from the new entry point: with a config that hides
		// the gift row, then (on the run with a saved token) without; one is kept per appId.
		if (null == saved) {
			GameAssistConfig config = new GameAssistConfig();
			config.setHideGift(true);
			// The returned object is cast to GameAssistApi; the config that hides the gift row is
			// passed only on the run without a saved token.
			gameAssist = (GameAssistApi) entry.getGameAssistApi(this, config);
		} else {
			gameAssist = (GameAssistApi) entry.getGameAssistApi(this);
		}
		// Assumes getGameAssistApi returned an object; a null here would throw on getTransparency.
		Log.i(TAG, "getGameAssistApi: " + gameAssist + ", transparency " + gameAssist.getTransparency());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != gameAssist) {
			// Forwarded after super.onResume, while onPause forwards before super.onPause, so the
			// assistant is active only inside the activity's resumed span.
			gameAssist.onResume();
		}
	}

	@Override
	protected void onPause() {
		if (null != gameAssist) {
			gameAssist.onPause();
		}
		super.onPause();
	}

	/** With no token: through the system account app if installed, else the SDK's passport pages. */
	private void runAccountJobs(final Zalrelor zalrelor, Zalrelor2 zalrelor2) {
		// Only login's onDone chains further work; these three calls and their listeners just log.
		zalrelor.isSystemLogin(this, new Listener("isSystemLogin"));
		zalrelor2.getDefaultAccount(this, new Listener("getDefaultAccount"));
		zalrelor2.getDefaultSession(this, new Listener("getDefaultSession"));
		zalrelor.login(this, null, new Listener("login") {
			@Override
			public void onDone(Object obj) {
				super.onDone(obj);
				Log.i(TAG, "getToken openId: " + zalrelor.getToken().getOpenId());
				zalrelor.getAuthCode(ExampleActivity.this, "", null, new Listener("getAuthCode"));
				zalrelor.getAuthCodeBySwitchAccount(ExampleActivity.this, "", null, new Listener("getAuthCodeBySwitchAccount"));
				final OAuth2Future<Integer> shown = zalrelor.showUserInfo(ExampleActivity.this);
				// getResult waits for the outcome, so it is read on a new thread instead of
				// blocking the thread that runs onDone.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "showUserInfo done: " + shown.getResult() + " error: " + shown.getError().getError());
					}
				}).start();
			}
		});
	}

	private void runNetworkJobs(final Zalrelor zalrelor) {
		// Fixed order: login validates or renews the saved token, refreshToken renews it again,
		// and only then are the signed requests sent.
		zalrelor.login(this, null, new Listener("login") {
			@Override
			public void onDone(Object obj) {
				super.onDone(obj);
				zalrelor.refreshToken(ExampleActivity.this, new Listener("refreshToken") {
					@Override
					public void onDone(Object obj) {
						super.onDone(obj);
						runRequests(zalrelor);
					}
				});
			}
		});
	}

	/** The calls signed with the (renewed) token. */
	private void runRequests(Zalrelor zalrelor) {
		Bundle input = new Bundle();
		input.putString("greeting", "hello");
		// The GET and POST calls share one input bundle, so both send the same "greeting" value.
		zalrelor.requestAsync("GET", "user/echo", input, new Listener("request GET"));
		zalrelor.requestAsync("POST", "user/echo", input, new Listener("request POST"));
		ScoreInfo score = zalrelor.createScoreInfo();
		score.getTotalScore(new Listener("getTotalScore"));
		score.getDetailScoreInfo(new Listener("getDetailScoreInfo"));
		score.getExchangeRate(new Listener("getExchangeRate"));
		UserInfo user = zalrelor.createUserInfo();
		user.getBasicUserInfo(new Listener("getBasicUserInfo"));
		user.getDetailUserInfo(new Listener("getDetailUserInfo"));
	}

	/** Logs each outcome of an SDK call. */
	private static class Listener implements OAuth2.OnAuthListener, OnResultListener, Request.OnResponseListener,
			UserInfo.OnUserInfoListener, ScoreInfo.OnTotalScoreListener, ScoreInfo.OnDetailScoreInfoListener,
			ScoreInfo.OnExchangeRateListener {
		/**
		 * The job name put in front of every log line this listener writes.
		 */
		private final String job;

		Listener(String job) {
			this.job = job;
		}

		@Override
		public void onDone(Object obj) {
			Log.i(TAG, job + " done: " + obj);
		}

		/**
		 * Every result form (Object, Bundle, int, three ints) ends in onDone, so an anonymous
		 * subclass that overrides onDone sees results from any of the SDK's listener interfaces.
		 */
		@Override
		public void onResponse(Object obj) {
			onDone(obj);
		}

		@Override
		public void onResult(Bundle bundle) {
			onDone(bundle);
		}

		@Override
		public void onResult(int value) {
			onDone(value);
		}

		@Override
		public void onResult(int total, int exchanged, int exchangable) {
			// Joins the three numbers with slashes; for example total 10, exchanged 3, exchangable
			// 7 logs "10/3/7".
			onDone(total + "/" + exchanged + "/" + exchangable);
		}

		@Override
		public void onError(ErrInfo error) {
			Log.i(TAG, job + " error: " + error.getError());
		}

		@Override
		public void onCancel() {
			Log.i(TAG, job + " cancel");
		}
	}
}
