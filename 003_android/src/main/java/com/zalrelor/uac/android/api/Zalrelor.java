package com.zalrelor.uac.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.auth.CoolOAuth2;
import com.zalrelor.uac.android.api.auth.OAuth2;
import com.zalrelor.uac.android.api.auth.OAuth2Future;
import com.zalrelor.uac.android.api.score.CoolScoreInfo;
import com.zalrelor.uac.android.api.score.ScoreInfo;
import com.zalrelor.uac.android.api.user.CoolUserInfo;
import com.zalrelor.uac.android.api.user.UserInfo;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one instance per appId in a static map for the life of the process.
 */
public class Zalrelor {
	private static final String TAG = "Zalrelor";

	private static Map<String, Zalrelor> coolclouds = new HashMap<String, Zalrelor>();

	/**
	 * The first call for an appId creates the instance. Later calls with the same appId return it
	 * and ignore the new ctx and appKey.
	 */
	public synchronized static Zalrelor createInstance(Context ctx, String appId, String appKey) {
		if (!coolclouds.containsKey(appId)) {
			Zalrelor zalrelor = new Zalrelor();
			zalrelor.init(ctx, appId, appKey);
			coolclouds.put(appId, zalrelor);
		}
		return coolclouds.get(appId);
	}

	/**
	 * Unsynchronized read of the map. Logs and returns null when no instance exists for this
	 * appId.
	 */
	public static Zalrelor getInstance(String appId) {
		Zalrelor zalrelor = coolclouds.get(appId);

		if (null == zalrelor) {
			LOG.e(TAG, "[appId:" + appId + "] instance uninitialized");
		}
		return zalrelor;
	}

	/**
	 * With several instances, which one is returned depends on HashMap iteration order. Throws
	 * when none exists.
	 */
	public static Zalrelor getInstance() throws Exception {
		if (coolclouds.size() > 0) {
			Collection<Zalrelor> values = coolclouds.values();
			return (Zalrelor) values.iterator().next();
		} else {
			LOG.e(TAG, "there's no instance initialized");
			throw new Exception("there's no instance initialized");
		}
	}

	private Context context = null;
	private String appId = null;
	private CoolOAuth2 coolAuth = null;
	private CoolRequest coolRequest = null;

	public int init(Context ctx, String appId, String appKey) {
		// The application context is kept so that the static map never holds on to an Activity.
		context = ctx.getApplicationContext(); // not activity
		this.appId = appId;

		coolAuth = new CoolOAuth2(context, appId, appKey);
		coolRequest = new CoolRequest(context, coolAuth.getToken());

		ContextUtils.setContext(context);
		
		return 0;
	}

	private Zalrelor() {
	}

	public Token getToken() {
		return coolAuth.getToken();
	}

	public ScoreInfo createScoreInfo() {
		return new CoolScoreInfo(context, coolAuth.getToken());
	}

	public UserInfo createUserInfo() {
		return new CoolUserInfo(context, coolAuth.getToken());
	}
	public boolean isSSOEnabled(){
		return coolAuth.isSSOEnabled();
	}
	
	public OAuth2Future<Bundle> login(Context ctx, String scope, OAuth2.OnAuthListener listener) {
		LOG.i(TAG, "[appId:" + appId + "][scope:" + scope + "] login ...");
		return coolAuth.login(ctx, scope, null, listener);
	}

	public OAuth2Future<String> getAuthCode(Context ctx, String scope, Handler handler,OAuth2.OnAuthListener listener) {
		LOG.i(TAG, "[appId:" + appId + "][scope:" + scope + "] get auth code ...");
		return coolAuth.getAuthCode(ctx, scope, handler, listener);
	}
	
	public OAuth2Future<String> getAuthCodeBySwitchAccount(Context ctx, String scope,Handler handler, OAuth2.OnAuthListener listener) {
		LOG.i(TAG, "[appId:" + appId + "][scope:" + scope + "] get auth code by switch account ...");
		return coolAuth.getAuthCodeBySwitchAccount(ctx, null, scope,handler, listener);
	}

	public OAuth2Future<Bundle> refreshToken(Context ctx, OAuth2.OnAuthListener listener) {
		LOG.i(TAG, "[appId:" + appId + "] refresh token ...");
		return coolAuth.refreshToken(ctx, null, listener);
	}
	
	public OAuth2Future<Integer> logout(Context ctx, OAuth2.OnAuthListener listener) {
		LOG.i(TAG, "[appId:" + appId + "] login ...");
		return coolAuth.logout(ctx, null, listener);
	}

	/**
	 * Returns 3006 without calling the listener when no network is available. Otherwise it returns
	 * the delegate's value, and the outcome arrives through the listener.
	 */
	public int request(final String method, final String url, final Bundle input,
			final Request.OnResponseListener listener) {
		LOG.i(TAG, "[appId:" + appId + "][method:" + method + "][url:" + url + "][input:" + input
				+ "] request ...");

		if (!isNetworkAvailable()) {
			LOG.e(TAG, "[appId:" + appId + "][method:" + method + "][url:" + url + "][input:"
					+ input + "] request but network unavailable ...");
			return 3006;
		}
		return coolRequest.request(method, url, input, listener);
	}

	public int requestAsync(final String method, final String url, final Bundle input,
			final Request.OnResponseListener listener) {
		LOG.i(TAG, "[appId:" + appId + "][method:" + method + "][url:" + url + "][input:" + input
				+ "] request async ...");

		if (!isNetworkAvailable()) {
			LOG.e(TAG, "[appId:" + appId + "][method:" + method + "][url:" + url + "][input:"
					+ input + "] request async but network unavailable ...");
			return 3006;
		}
		return coolRequest.requestAsync(method, url, input, listener);
	}
	
	public OAuth2Future<Boolean> isSystemLogin(Context ctx,OAuth2.OnAuthListener listener){
		return coolAuth.isSystemLogin(ctx, null, listener);
	}

	public OAuth2Future<Integer> showUserInfo(Context ctx){
		LOG.i(TAG, "[appId:" + appId + "] show user info ...");
		return coolAuth.showUserInfo(ctx, null, null);
	}
	
	/**
	 * Checks only that an active network is reported available, not that the server can be
	 * reached. A missing ConnectivityManager counts as no network.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (null == connectivityManager) {
			return false;
		} else {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			return (null != networkInfo && networkInfo.isAvailable()) ? true : false;
		}
	}
}
