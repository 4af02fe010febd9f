/*
 * Turns a user login into an OAuth2 result (an auth code, an implicit token, or a token pair that
 * also carries 360 fields) and reports it to one caller listener. Each public login method hands a
 * BasicResultHandler to the TKTResolver. The handler checks the login result and asks WsApi
 * whether the app is already authorized, then either fetches the token or code directly or starts
 * OAuth2Activity, and after it possibly RnaDialogActivity, for the user to confirm. A relogin or a
 * switch to a new account feeds back into the same login-result check, so the flow can loop until
 * it succeeds, fails or is cancelled. Every outcome ends in callbackResult, callbackError or
 * callbackCancel on the listener that was passed in.
 */
package com.zalrelor.uac.android.api.qiku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.comm.OAuth2Activity;
import com.zalrelor.uac.android.api.comm.OnResultListener;
import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.view.RnaDialogActivity;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.callback.IActivityResponse;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.common.ws.WsApi;

/**
 * Holds no per-request state: the Activity, input Bundle, TKTEntity and listener travel as
 * arguments and closure captures through each step.
 */
public class QikuAuth {

	private static final String TAG = "QikuAuth";
	
	/**
	 * Set once in the constructor and used for every login, relogin and logout call, so it must
	 * not be null.
	 */
	private TKTResolver resolver = null;
	/**
	 * Used for the three web calls in the flow: the authorization check, the token or code
	 * request, and the 360 token request.
	 */
	private WsApi wsApi = null;
	
	public QikuAuth(Context context, TKTResolver resolver) {
		this.resolver = resolver;
		wsApi = WsApi.get(context, null, null);
	}
	
	public boolean isSSOEnabled(Context mContext, Bundle input) {
		return resolver.isSSOEnabled(mContext, input);
	}
	
	
	/**
	 * Passes only the listed keys of input to the resolver, but the login result is later checked
	 * against the full input, so keys such as "code" or "360_user_plan" still reach the later
	 * steps.
	 */
	public void login(final Activity mActivity, final Bundle input, final ResultFutureHandler listener) {
		Bundle param = new Bundle();
		KVUtils.put(param, input, "screenOrientation");
		KVUtils.put(param, input, "responseType");
		KVUtils.put(param, input, "loginType");
		KVUtils.put(param, input, "scope");
		KVUtils.put(param, input, "appId");
		KVUtils.put(param, input, "from");
		KVUtils.put(param, input, "sso");
		KVUtils.put(param, input, "uacbrand");
		resolver.login(mActivity, param, new BasicResultHandler("login", listener) {

			@Override
			protected void handleResult(Bundle result) {
				handleLoginResult4OAuth2(mActivity, "login", input, result, listener);
			}
		});
	
	}
	
	/**
	 * Checks uid, then tkt, then username, in that order, and reports the first one that is empty
	 * as error 1007, 1016 or 1011. Only when all three are present does it build a TKTEntity and
	 * go on to the authorization check. The prefix names the calling flow in logs.
	 */
	private void handleLoginResult4OAuth2(Activity mActivity, String prefix, Bundle input, Bundle result, OnResultListener listener) {
		String uid = KVUtils.get(result, "uid");
		String tkt = KVUtils.get(result, "tkt");
		String account = KVUtils.get(result, "username");
		String loginsource = KVUtils.get(result, "loginsource");
		String inputaccount = KVUtils.get(result, "inputaccount");
		String Q = KVUtils.get(result, "Q");
		String T = KVUtils.get(result, "T");
		String qid = KVUtils.get(result, "qid");
		if(TextUtils.isEmpty(uid)) {
			callbackError(prefix, new ErrInfo(1007), listener);
			return;
		}
		
		if(TextUtils.isEmpty(tkt)) {
			callbackError(prefix, new ErrInfo(1016), listener);
			return;
		}
		
		if(TextUtils.isEmpty(account)) {
			callbackError(prefix, new ErrInfo(1011), listener);
			return;
		}
		
		doCheckAuthorize4OAuth2(mActivity, input, 
				new TKTEntity(uid, tkt, account, loginsource,inputaccount,Q,T,qid), listener);
	}
	
	/**
	 * Starts the consent screen for an app that is not yet authorized. The listener gets the
	 * outcome later through the "activityResponse" extra, not through a return value.
	 */
	private void doAuthorize4OAuth2(final Activity mActivity, final Bundle input, final TKTEntity entity, final OnResultListener listener) {
		String appId = KVUtils.get(input, "appId");
		final String uid = entity.getUID();
		final String tkt = entity.getTKT();
		final String inputaccount = entity.getInputAccount();
		final String loginsource = entity.getLoginSource();
		// With uid "42" and loginsource "360", this builds a prefix that starts
		// "[uid42][loginsource360]", which is used only when starting the activity fails.
		final String prefix = "[uid" + uid + 
				"][loginsource"  + loginsource + "]"
				+ "[inputaccount" + inputaccount + "]"
				+ "[appId:" + appId + "]";
		try {
			Intent i = new Intent(mActivity, OAuth2Activity.class);
			KVUtils.put(i, input, "screenOrientation");
			KVUtils.put(i, input, "responseType");
			KVUtils.put(i, input, "from");
			KVUtils.put(i, input, "scope");
			KVUtils.put(i, "uid", uid);
			KVUtils.put(i, "tkt", tkt);
			KVUtils.put(i, "loginsource", loginsource);
			KVUtils.put(i, "inputaccount", inputaccount);
			KVUtils.put(i, "appId", appId);
			// This onResult overrides the plain pass-through of BasicActivityResponse, so the
			// activity's result is routed here and does not go straight to the listener.
			i.putExtra("activityResponse", new ActivityResponse(new BasicActivityResponse(listener) {
				
				@Override
				public void onResult(Bundle result) {
					int resultCode = KVUtils.getInt(result, "responseCode", -1);
					int id_card = KVUtils.getInt(result, "idcard", 0);
					// A responseCode of 111 restarts login with the original input. A missing code
					// reads as -1 and takes the normal path.
					if(111 == resultCode) {
						doLoginByNewAccount(mActivity, input, listener);
					} else {
						KVUtils.put(result, "loginsource", loginsource);
						// An idcard value of 0, which is also the default when the key is missing,
						// finishes now. Any other value sends the result to the RnaDialogActivity
						// step first.
						if(id_card == 0){
							handleOAuth2Result(result, listener);
						}else {
							doBindIdCard(mActivity, result,entity,listener);
						}
						
					}
				}
				
			}));
			mActivity.startActivity(i);
		} catch(Throwable e) {
			LOG.e(TAG, "[appId:" + appId + "][uid:" + uid + "] start oauth2 activity failed(Throwable)", e);
			// Covers both building the Intent and startActivity. Any Throwable becomes error 2, so
			// the caller still gets exactly one callback.
			callbackError(prefix, new ErrInfo(2), listener);
		}
	}
	
	/**
	 * Here input is the result Bundle from OAuth2Activity, not the caller's request, so appId,
	 * scope and the other copied keys are read from that result.
	 */
	private void doBindIdCard(final Activity mActivity, final Bundle input, final TKTEntity entity, final OnResultListener listener) {
		String appId = KVUtils.get(input, "appId");
		final String uid = entity.getUID();
		final String tkt = entity.getTKT();
		final String inputaccount = entity.getInputAccount();
		final String loginsource = entity.getLoginSource();
		final String prefix = "[uid" + uid + 
				"][loginsource"  + loginsource + "]"
				+ "[inputaccount" + inputaccount + "]"
				+ "[appId:" + appId + "]";
		try {
			
			Intent i = new Intent(mActivity, RnaDialogActivity.class);
			KVUtils.put(i, input, "screenOrientation");
			KVUtils.put(i, input, "responseType");
			KVUtils.put(i, input, "from");
			KVUtils.put(i, input, "scope");
			KVUtils.put(i, "uid", uid);
			KVUtils.put(i, "tkt", tkt);
			KVUtils.put(i, "loginsource", loginsource);
			KVUtils.put(i, "inputaccount", inputaccount);
			KVUtils.put(i, "appId", appId);
			// "code" and "authCode" from the consent result are sent on so the second screen can
			// see them.
			KVUtils.put(i, input, "code");
			KVUtils.put(i, input, "authCode");
			i.putExtra("activityResponse", new ActivityResponse(new BasicActivityResponse(listener) {
				@Override
				public void onResult(Bundle result) {
					int resultCode = KVUtils.getInt(result, "responseCode", -1);
					if(111 == resultCode) {
						doLoginByNewAccount(mActivity, input, listener);
					} else {
						KVUtils.put(result, "loginsource", loginsource);
						// The token the consent screen gave (in input) goes on with this result.
						input.putAll(result);
						handleOAuth2Result(input, listener);
					}
				}
			}));
			mActivity.startActivity(i);
		} catch(Throwable e) {
			LOG.e(TAG, "[appId:" + appId + "][uid:" + uid + "] start oauth2 activity failed(Throwable)", e);
			callbackError(prefix, new ErrInfo(2), listener);
		}
	}
	
	/**
	 * Filters the result down to a fixed set of keys. Anything else, for example idcard or
	 * responseCode, is dropped before the listener sees it.
	 */
	private void handleOAuth2Result(Bundle result, OnResultListener listener) {
		Bundle bundle = new Bundle();
		KVUtils.put(bundle, result, "code");
		KVUtils.put(bundle, result, "openId");
		KVUtils.put(bundle, result, "accessToken");
		KVUtils.put(bundle, result, "refreshToken");
		KVUtils.put(bundle, result, "expireTimeMillis");
		KVUtils.put(bundle, result, "taccesstoken");
		KVUtils.put(bundle, result, "tuid");
		KVUtils.put(bundle, result, "loginsource");
		callbackResult("oauth2", bundle, listener);
	}
	
	/**
	 * Changes the caller's input Bundle in place, so every later step and retry in this flow also
	 * sends loginType "new".
	 */
	private void doLoginByNewAccount(final Activity mActivity, final Bundle input, final OnResultListener listener) {
		KVUtils.put(input, "loginType", "new");
		resolver.login(mActivity, input, new BasicResultHandler("login", listener) {

			@Override
			protected void handleResult(Bundle result) {
				handleLoginResult4OAuth2(mActivity, "login", input, result, listener);
			}
		});
	}
	
	/**
	 * Chooses between issuing a token now, asking the user for consent, or failing, based on the
	 * checkAuthorized result.
	 */
	private void doCheckAuthorize4OAuth2(final Activity mActivity, final Bundle input, final TKTEntity entity, final OnResultListener listener) {
		String uid = entity.getUID();
		String loginsource = entity.getLoginSource();
		String appId = KVUtils.get(input, "appId");
		String scope = KVUtils.get(input, "scope");
		// The pair loginsource "360" with this single appId skips the server check and goes
		// straight to issuing a token.
		if(TextUtils.equals(loginsource, "360") && TextUtils.equals(appId, "5000000640")) {
			doGetTokenOrAuthCode(mActivity, input, entity, listener);
		} else {
			final String prefix = "[uid:" + uid + "][appId:" + appId + "][scope:" + scope + "]";
			// rcode 0 means the app is authorized, so a token is issued. The codes listed in
			// isAckAuthronize start the consent screen, and any other code ends the flow with that
			// code as the error.
			wsApi.checkAuthorized(uid, appId, scope, new BasicWsApi.OnCommonListener() {
				@Override
				public void onDone(int rcode) {
					LOG.i(TAG, prefix + " check authorized callback(" + rcode + ")");
					if(0 == rcode) {
						doGetTokenOrAuthCode(mActivity, input, entity, listener);
					} else if(isAckAuthronize(rcode)){
						doAuthorize4OAuth2(mActivity, input, entity, listener);
					} else {
						callbackError(prefix, new ErrInfo(rcode), listener);
					}
				}
			});
		}
	}
	
	// Result codes after which the user is asked to authorize the app
	private boolean isAckAuthronize(int rcode) {
		// The four codes are compared exactly; no ranges are involved.
		return 2034 == rcode ||
				2028 == rcode || 
				2014 == rcode ||
				2015 == rcode;
	}
	
	/**
	 * Runs resolver.relogin and puts its result through the same checks as a first login, so the
	 * token step is tried again with the fresh tkt.
	 */
	private void doRelogin(final Activity mActivity, final Bundle input, final TKTEntity entity, final OnResultListener listener) {
		resolver.relogin(mActivity, input, new BasicResultHandler("relogin", listener) {

			@Override
			protected void handleResult(Bundle result) {
				handleLoginResult4OAuth2(mActivity, "logout", input, result, listener);
			}
		});
	}
	
	private void doGetTokenOrAuthCode(Activity mActivity, Bundle input, TKTEntity entity, OnResultListener listener) {
		// responseType selects the flow: "code", "token" or "360token". Any other value is an
		// illegal argument (4017) for the listener.
		String responseType = KVUtils.get(input, "responseType");
		if(TextUtils.equals(responseType, "code")) {
			doGetAuthCode(mActivity, input, entity, listener);
		} else if(TextUtils.equals(responseType, "token")) {
			doGetTokenImplicit(mActivity, input, entity, listener);
		} else if(TextUtils.equals(responseType, "360token")) {
			doGetqiku360TokenImplicit(mActivity, input, entity, listener);
		} else {
			LOG.e(TAG, "responseType error : " + responseType);
			callbackError("[responseType:" + responseType + "]", new ErrInfo(4017), listener);
		}
	}
	
	
	/**
	 * The first of two web calls. It gets the platform token, stores it along with the idcard
	 * flags and any "360_user_plan" from input, and then hands over to doGet360Token instead of
	 * reporting.
	 */
	private void doGetqiku360TokenImplicit(final Activity mActivity, final Bundle input, final TKTEntity entity, final OnResultListener listener) {
		String uid = entity.getUID();
		String tkt = entity.getTKT();
		final String loginSource = entity.getLoginSource();
		String appId = KVUtils.get(input, "appId");
		String scope = KVUtils.get(input, "scope");
		final String prefix = "[uid:" + uid + "][appId:" + appId + "][scope:" + scope + "]";
		wsApi.getTokenImplicit(uid, tkt, appId, scope, new BasicWsApi.OnTokenListener() {
			@Override
			public void onDone(int rcode, String openId, String accessToken, String refreshToken, long expiresin,int setidcard,int setidcardskip) {
				LOG.i(TAG, prefix + " doGet qiku 360 Token implicit one step(get qiku token) callback(" 
						+ rcode + "," + openId + "," + expiresin + ")");
				if(0 == rcode) {
					Bundle result = new Bundle();
					KVUtils.put(result, input, "360_user_plan");
					KVUtils.put(result, "openId", openId);
					KVUtils.put(result, "accessToken", accessToken);
					KVUtils.put(result, "refreshToken", refreshToken);
					KVUtils.put(result, "expireTimeMillis", expiresin);
					KVUtils.put(result, "loginsource", loginSource);
					KVUtils.put(result, "idcard",setidcard);
					KVUtils.put(result, "idcardskip",setidcardskip);
					// The result Bundle is passed on so the second call can add to it. The
					// listener receives it only after both calls have succeeded.
					doGet360Token(input, result, entity, listener);
				} else if (Rcode.isNeedRelogin(rcode) || Rcode.isUnbind(rcode)) {
					doRelogin(mActivity, input, entity, listener);
				}else{
					callbackError(prefix, new ErrInfo(rcode), listener);
				}
			}
		});
	}
	
	/**
	 * Adds "tuid" and "taccesstoken" to the Bundle built by the first call and reports it. A
	 * failure here reports only the error, and the token from the first call is not delivered.
	 */
	private void doGet360Token(Bundle input, final Bundle result, TKTEntity entity, final OnResultListener listener) {
		String uid = entity.getUID();
		String tkt = entity.getTKT();
		String appId = KVUtils.get(input, "appId");
		String scope = KVUtils.get(input, "scope");
		final String prefix = "[uid:" + uid + "][appId:" + appId + "][scope:" + scope + "]";
		// An empty string and the fixed "360" are passed as the fourth and fifth arguments
		// whatever the input holds.
		wsApi.getQihooToken(appId, uid, tkt, "", "360", new BasicWsApi.OnGetQihooTokenListener() {
			@Override
			public void onDone(int rcode, String rtnmsg, String taccesstoken,
					String tuid, String tcookie, String qcookie) {
				LOG.i(TAG, prefix + " doGet qiku 360 Token implicit two step(get 360 token) callback(" 
						+ rcode + "," + rtnmsg + "," + tuid + ")");
				if(0 == rcode) {
					KVUtils.put(result, "tuid", tuid);
					KVUtils.put(result, "taccesstoken", taccesstoken);
					callbackResult(prefix, result, listener);
				} else {
					callbackError(prefix, new ErrInfo(rcode), listener);
				}
			}
		});
	}
	
	/**
	 * On success it reports only "code". The setidcard and setidcardskip values from the callback
	 * are ignored in this flow.
	 */
	private void doGetAuthCode(final Activity mActivity, final Bundle input, final TKTEntity entity, final OnResultListener listener) {
		String uid = entity.getUID();
		String tkt = entity.getTKT();
		String appId = KVUtils.get(input, "appId");
		String scope = KVUtils.get(input, "scope");
		final String prefix = "[uid:" + uid + "][appId:" + appId + "][scope:" + scope + "]";
		wsApi.getAuthCode(uid, tkt, appId, scope, new BasicWsApi.OnAuthCodeListener() {
			@Override
			public void onDone(int rcode, String code,int setidcard,int setidcardskip) {
				LOG.i(TAG, prefix + " get auth code callback(" + rcode + ")");
				if(0 == rcode) {
					Bundle result = new Bundle();
					KVUtils.put(result, "code", code);
					callbackResult(prefix, result, listener);
				} else if (Rcode.isNeedRelogin(rcode) || Rcode.isUnbind(rcode)) {
					doRelogin(mActivity, input, entity, listener);
				} else {
					callbackError(prefix, new ErrInfo(rcode), listener);
				}
				
			}
		});
	}
	
	/**
	 * The result carries openId, both tokens, the expiry and the two idcard flags. It goes to the
	 * listener as is, without the handleOAuth2Result filter.
	 */
	private void doGetTokenImplicit(final Activity mActivity, final Bundle input, final TKTEntity entity, final OnResultListener listener) {
		String uid = entity.getUID();
		String tkt = entity.getTKT();
		String appId = KVUtils.get(input, "appId");
		String scope = KVUtils.get(input, "scope");
		final String prefix = "[uid:" + uid + "][appId:" + appId + "][scope:" + scope + "]";
		wsApi.getTokenImplicit(uid, tkt, appId, scope, new BasicWsApi.OnTokenListener() {
			@Override
			public void onDone(int rcode, String openId, String accessToken, String refreshToken, long expiresin,int setidcard,int setidcardskip) {
				LOG.i(TAG, prefix + " get token implicit callback(" + rcode + "," + openId + "," + expiresin + ")");
				if(0 == rcode) {
					Bundle result = new Bundle();
					KVUtils.put(result, "openId", openId);
					KVUtils.put(result, "accessToken", accessToken);
					KVUtils.put(result, "refreshToken", refreshToken);
					KVUtils.put(result, "expireTimeMillis", expiresin);
					KVUtils.put(result, "idcard",setidcard);
					KVUtils.put(result, "idcardskip",setidcardskip);
					callbackResult(prefix, result, listener);
				} else if (Rcode.isNeedRelogin(rcode) || Rcode.isUnbind(rcode)) {
					doRelogin(mActivity, input, entity, listener);
				} else {
					callbackError(prefix, new ErrInfo(rcode), listener);
				}
			}
		});
	}
	
	
	/**
	 * Passes straight through to the resolver, so none of the OAuth2 steps run.
	 */
	public void logout(Context context, Bundle params, ResultFutureHandler future){
		resolver.logout(context, params, future);
	}
	
	/**
	 * A null listener is skipped. An exception thrown by the listener is logged with only the key
	 * set of data and is not rethrown, so it cannot disturb the step that called it.
	 */
	private void callbackResult(String prefix, Bundle data, OnResultListener listener) {
		try {
			if(null != listener) {
				listener.onResult(data);
			}
		} catch(Throwable e) {
			LOG.e(TAG, prefix + "[data:" + (null == data ? null : data.keySet()) + "] callback result failed(Throwable)", e);
		}
	}
	
	/**
	 * Same guard as callbackResult. It is the single exit for every failure code in the flow.
	 */
	private void callbackError(String prefix, ErrInfo error, OnResultListener listener) {
		try {
			if(null != listener) {
				listener.onError(error);
			}
		} catch(Throwable e) {
			LOG.e(TAG, prefix + "[error:" + error + "] callback error failed(Throwable)", e);
		}
	}
	
	/**
	 * Reached only from cancel callbacks of the resolver or of a started activity; this class
	 * never cancels on its own.
	 */
	private void callbackCancel(String prefix, OnResultListener listener) {
		try {
			if(null != listener) {
				listener.onCancel();
			}
		} catch(Throwable e) {
			LOG.e(TAG, prefix + " callback cancel failed(Throwable)", e);
		}
	}
	
	/**
	 * Adapts resolver callbacks. Cancel and error pass straight to the wrapped listener, while a
	 * result goes to handleResult, which subclasses override to continue the flow.
	 */
	private class BasicResultHandler implements OnResultListener {

		private OnResultListener listener = null;
		private String context = null;
		
		public BasicResultHandler(String context, OnResultListener listener) {
			this.context = context;
			this.listener = listener;
		}
		
		@Override
		public void onResult(Bundle bundle) {
			// If the overriding step throws, for example while building the TKTEntity, the
			// listener gets error 2 in place of a result.
			try {
				handleResult(bundle);
			} catch(Throwable e) {
				LOG.e(TAG, context + " handle result failed(Throwable)", e);
				callbackError(context, new ErrInfo(2), listener);
			}
		}

		@Override
		public void onCancel() {
			LOG.i(TAG, context + " on cancel ...");
			callbackCancel(context, listener);
		}

		@Override
		public void onError(ErrInfo error) {
			LOG.e(TAG, context + " on error(" + error + ") ...");
			callbackError(context, error, listener);
		}
		
		/**
		 * The default, used only if a subclass does not override it, forwards the raw result
		 * unchanged.
		 */
		protected void handleResult(Bundle bundle) {
			LOG.d(TAG, context + " nothing to do on handle result ...");
			callbackResult(context, bundle, listener);
		}
	}
	
	/**
	 * Extends the IActivityResponse Stub so it can be wrapped in ActivityResponse and set as an
	 * Intent extra. Its onError builds an ErrInfo from the code and message.
	 */
	private class BasicActivityResponse extends IActivityResponse.Stub {
		
		private OnResultListener listener = null;
		
		public BasicActivityResponse(OnResultListener listener) {
			this.listener = listener;
		}

		@Override
		public void onResult(Bundle value) {
			// An empty prefix is used because this path has no request context for its log lines.
			callbackResult("", value, listener);
		}

		@Override
		public void onError(int error, String message) {
			callbackError("", new ErrInfo(error, message), listener);
		}

		@Override
		public void onCancel() {
			callbackCancel("", listener);
		}
		
	}

	/**
	 * Same as login, but it starts from resolver.relogin and hands the resolver the caller's full
	 * input.
	 */
	public void relogin(Activity mActivity, Bundle input,
			ResultFutureHandler listener) {
		resolver.relogin(mActivity, input, new BasicResultHandler("login", listener) {

			@Override
			protected void handleResult(Bundle result) {
				handleLoginResult4OAuth2(mActivity, "login", input, result, listener);
			}
		});
	}

	/**
	 * Same flow, starting from resolver.loginBySystem and logging with its own prefix.
	 */
	public void loginBySystem(Activity mActivity, Bundle input,
			ResultFutureHandler listener) {
		resolver.loginBySystem(mActivity, input, new BasicResultHandler("loginBySystem", listener) {

			@Override
			protected void handleResult(Bundle result) {
				handleLoginResult4OAuth2(mActivity, "loginBySystem", input, result, listener);
			}
		});
	}

	/**
	 * Same flow, starting from resolver.loginByUser.
	 */
	public void loginByUser(Activity mActivity, Bundle input,
			ResultFutureHandler listener) {
		resolver.loginByUser(mActivity, input, new BasicResultHandler("loginByUser", listener) {

			@Override
			protected void handleResult(Bundle result) {
				handleLoginResult4OAuth2(mActivity, "loginByUser", input, result, listener);
			}
		});
	}

}
