package com.zalrelor.uac.android.api.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.Configuration;
import com.zalrelor.uac.android.api.CoolRequest;
import com.zalrelor.uac.android.api.Request;
import com.zalrelor.uac.android.api.Token;
import com.zalrelor.uac.android.api.auth.Account;
import com.zalrelor.uac.android.api.auth.CoolOAuth2;
import com.zalrelor.uac.android.api.auth.OAuth2;
import com.zalrelor.uac.android.api.auth.OAuth2Future;
import com.zalrelor.uac.android.api.auth.Session;
import com.zalrelor.uac.android.api.score.CoolScoreInfo;
import com.zalrelor.uac.android.api.score.ScoreInfo;
import com.zalrelor.uac.android.api.user.CoolUserInfo;
import com.zalrelor.uac.android.api.user.UserInfo;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-appId facade over CoolOAuth2 and CoolRequest. Instances are cached in a static map and can
 * be made only through createInstance.
 */
public class Zalrelor2 {
	
	private static final String TAG = "Zalrelor2" ;
	
	// error code returned when no network is available
	private static final int ERR_UNAVAILABLE_NETWORK = 3006 ;
	
	/**
	 * Holds only instances whose init returned 0. It is written under the class lock in
	 * createInstance.
	 */
	private static Map<String, Zalrelor2> coolclouds = new HashMap<String, Zalrelor2>() ;
	
	private Context context = null ;
	private String appId = null ;
	
	private CoolOAuth2 coolAuth = null ;
	private CoolRequest coolRequest = null ;
	
	/**
	 * The first successful call for an appId wins. Later calls return the cached instance and
	 * ignore their context and appKey. Returns null if init does not return 0.
	 */
	public static synchronized Zalrelor2 createInstance ( Context context, String appId, String appKey ) {
		if ( !coolclouds.containsKey(appId) ) {
			Zalrelor2 zalrelor = new Zalrelor2() ;
			if ( 0 == zalrelor.init(context, appId, appKey) ) {
				coolclouds.put(appId, zalrelor) ;
			}
		}
		
		return coolclouds.get(appId) ;
	}
	
	/**
	 * Returns null, after logging an error, until createInstance has succeeded for this appId.
	 */
	public static Zalrelor2 getInstance(String appId) {
		Zalrelor2 zalrelor = coolclouds.get(appId) ;
		if ( null == zalrelor ) {
	         LOG.e ( TAG, "[appId:" + appId + "] instance uninitialized" ) ;   
		}
		
		return zalrelor ;
	}
	
	public int init ( Context context, String appId, String appKey ) {
		// Keeps the application context so the statically cached instance does not hold on to an
		// Activity. A null context throws here.
		this.context = context.getApplicationContext() ;
		this.appId = appId ;
		coolAuth = new CoolOAuth2 ( this.context, appId, appKey ) ;
		// coolAuth must be built first, because the request helper is handed its token.
		coolRequest = new CoolRequest ( this.context, coolAuth.getToken() ) ;
		
		ContextUtils.setContext( this.context );
		
		// Always 0, so createInstance caches every instance it builds.
		return 0 ;
	}
	
	private Zalrelor2() {}
	
	public Configuration getConfiguration() {
		return coolAuth.getConfiguration() ;
	}
	
	public Token getToken() {
		return coolAuth.getToken() ;
	}

	public ScoreInfo createScoreInfo () {
		return new CoolScoreInfo(context, coolAuth.getToken()) ;
	}
	
	public UserInfo createUserInfo () {
		return new CoolUserInfo(context, coolAuth.getToken()) ;
	}
	
	public boolean isSSOEnabled() {
		return coolAuth.isSSOEnabled() ;
	}
	
	public OAuth2Future<Session> getDefaultSession (Context context, OAuth2.OnAuthListener authListener) {
		LOG.i ( TAG, "[appId:" + appId + "] get default session ..." ) ;
		return coolAuth.getDefaultSession(context,null,authListener) ;
	}
	
	public OAuth2Future<Account> getDefaultAccount ( Context context, OAuth2.OnAuthListener authListener ) {
		LOG.i ( TAG, "[appId:" + appId + "] get default account ..." ) ;
		return coolAuth.getDefaultAccount(context,null,authListener) ;
	}
	
	public OAuth2Future<Bundle> login ( Context context, String account, OAuth2.OnAuthListener authListener ) {
		LOG.i ( TAG, "[appId:" + appId + "][account:" + account + "] login ..." ) ;
		return coolAuth.login(context, account, null, authListener) ;
	}
	
	public OAuth2Future<String> getAuthCode( Context context, String scope, Handler authActHandler, OAuth2.OnAuthListener authListener ) {
		LOG.i ( TAG, "[appId:" + appId + "][scope:" + scope + "] get auth code ..." ) ;
		return coolAuth.getAuthCode(context, scope, authActHandler, authListener) ;
	}
	
	public OAuth2Future<Integer> logout ( Context context, OAuth2.OnAuthListener authListener ) {
		LOG.i ( TAG, "[appId:" + appId + "] logout ..." ) ;
		return coolAuth.logout(context, null, authListener) ;
	}
	
	public OAuth2Future<Integer> showUserInfo( Context context ) {
		LOG.i ( TAG, "[appId:" + appId + "] show user info ..." ) ;
		return coolAuth.showUserInfo(context, null, null) ;
	}
	
	/**
	 * Checks connectivity first. When offline it returns ERR_UNAVAILABLE_NETWORK and the listener
	 * is never called.
	 */
	public int request ( String method, String url, Bundle data, Request.OnResponseListener listener ) {
		LOG.i ( TAG, "[appId:" + appId + "][method:" + method + "][url:" + url + "][input:" + data + "] request ..." ) ;
		
		if ( !isNetworkAvailable() ) {
			LOG.e ( TAG, "[appId:" + appId + "][method:" + method + "][url:" + url + "][input:" + data + "] request but network unavailable ..." ) ;
			return ERR_UNAVAILABLE_NETWORK ;
		}
		
		return coolRequest.request(method, url, data, listener ) ;
	}
	
	/**
	 * Same offline rule as request: 3006 is returned and the listener is not called.
	 */
	public int requestAsync ( String method, String url, Bundle data, Request.OnResponseListener listener ) {
		LOG.i ( TAG, "[appId:" + appId + "][method:" + method + "][url:" + url + "][input:" + data + "] request async ..." ) ;
		
		if ( !isNetworkAvailable() ) {
			LOG.e ( TAG, "[appId:" + appId + "][method:" + method + "][url:" + url + "][input:" + data + "] request async but network unavailable ..." ) ;
			return ERR_UNAVAILABLE_NETWORK ;
		}
		
		return coolRequest.requestAsync(method, url, data, listener ) ;
	}

	/**
	 * False when the connectivity service or the active network is missing. Otherwise it reports
	 * isAvailable, not whether a connection is established.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = 
				((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)) ;
		if ( null == connectivityManager ) {
			return false ;
		}
		
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo() ;
		if ( null == networkInfo  ) {
			return false ;
		}
		
		return networkInfo.isAvailable() ;
	}
	
}
