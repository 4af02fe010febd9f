/*
 * Builds and caches one instance per appId and forwards each call to the engine that face uses.
 * Old-face methods need an instance from createInstance, because they use coolAuth or coolRequest.
 * New-face methods need one from get, because they use resolver. Before get builds an instance, it
 * checks that the host manifest declares the required activities, and it returns null if any are
 * missing. The old-face request and requestAsync check connectivity first. Each new-face method
 * follows the same steps: build a log prefix, create a ResultFutureHandler, return it at once, and
 * on Executor add appId to the input and call the resolver. Any Throwable there becomes an ErrInfo
 * with code 2 delivered through that future.
 */
package com.zalrelor.uac.android.api.internal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.Configuration;
import com.zalrelor.uac.android.api.CoolRequest;
import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.Request;
import com.zalrelor.uac.android.api.Token;
import com.zalrelor.uac.android.api.auth.Account;
import com.zalrelor.uac.android.api.auth.CoolOAuth2;
import com.zalrelor.uac.android.api.auth.OAuth2;
import com.zalrelor.uac.android.api.auth.OAuth2Future;
import com.zalrelor.uac.android.api.comm.OnResultListener;
import com.zalrelor.uac.android.api.auth.Session;
import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.score.CoolScoreInfo;
import com.zalrelor.uac.android.api.score.ScoreInfo;
import com.zalrelor.uac.android.api.user.CoolUserInfo;
import com.zalrelor.uac.android.api.user.UserInfo;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.DDNS;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.FLOG;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.ToastHelper;
import com.zalrelor.uac.android.common.util.ValidUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-appId facade with two faces. The old API (createInstance, getInstance) works over
 * CoolOAuth2 and CoolRequest. The new API (get) works over TKTResolver: each of its calls runs the
 * resolver work on Executor and returns a ResultFutureHandler at once, which also notifies the
 * given listener. Each face caches its instances in its own static map.
 */
public class Zalrelor2 {
	
	private static final String TAG = "Zalrelor2" ;
	
	// error code returned when no network is available
	private static final int ERR_UNAVAILABLE_NETWORK = Rcode.NETWORK_UNAVAILABLE ;
	
	/**
	 * Written only inside the synchronized createInstance, and only after init returns 0;
	 * getInstance reads it without creating anything.
	 */
	private static Map<String, Zalrelor2> coolclouds = new HashMap<String, Zalrelor2>() ;
	
	/**
	 * Checked by get only when this class can be loaded; if it cannot, its manifest entry is not
	 * required.
	 */
	private static final String plug360loginClassName = "com.zalrelor.uac.android.qihuplug.view.LoginActivity";
	
	/**
	 * Keyed by appId and touched only inside the synchronized get, so only one instance is built
	 * per appId. A null appId is an ordinary HashMap key here. It is kept apart from coolclouds:
	 * an instance made by get has no CoolOAuth2, one made by createInstance no TKTResolver.
	 */
	private static Map<String,Zalrelor2> zalrelors = new HashMap<String, Zalrelor2>();
	/**
	 * Every entry must resolve to an activity in the calling package's manifest, or get returns
	 * null and caches nothing.
	 */
	private static String[] manifestConfigActivity = new String[]{
		"com.zalrelor.uac.android.api.view.AssistActivity",
		"com.zalrelor.uac.android.api.view.FindpwdActivity",
		"com.zalrelor.uac.android.api.view.RegisterActivity",
		"com.zalrelor.uac.android.api.view.LoginActivity",
		"com.zalrelor.uac.android.api.view.OAuth2Activity",
	};
	
	/**
	 * Holds the application context, not the one passed in, in both constructor paths.
	 */
	private Context context = null ;
	private String appId = null ;
	
	/**
	 * Set only by init, so coolAuth and coolRequest stay null on instances built by get.
	 */
	private CoolOAuth2 coolAuth = null ;
	private CoolRequest coolRequest = null ;
	
	/**
	 * Set only by the two-argument constructor, so resolver stays null on instances built by
	 * createInstance.
	 */
	private TKTResolver resolver = null;
	private String uacbrand = null;
	
	/**
	 * If appId is already cached, the existing instance is returned and context and appKey are
	 * ignored. For example, a second call with a different appKey still gets the first instance. A
	 * nonzero init result caches nothing, so the map lookup then returns null.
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
	 * Never builds an instance. It returns null, after logging, when createInstance has not cached
	 * this appId.
	 */
	public static Zalrelor2 getInstance(String appId) {
		Zalrelor2 zalrelor = coolclouds.get(appId) ;
		if ( null == zalrelor ) {
	         LOG.e ( TAG, "[appId:" + appId + "] instance uninitialized" ) ;   
		}
		
		return zalrelor ;
	}
	
	/**
	 * coolAuth must be built first, because coolRequest takes its token. A repeated call on the
	 * same instance replaces both objects.
	 */
	public int init ( Context context, String appId, String appKey ) {
		this.context = context.getApplicationContext() ;
		this.appId = appId ;
		coolAuth = new CoolOAuth2 ( this.context, appId, appKey ) ;
		coolRequest = new CoolRequest ( this.context, coolAuth.getToken() ) ;
		
		ContextUtils.setContext( this.context );
		
		return 0 ;
	}
	
	private Zalrelor2() {}
	
	/**
	 * Logs the process and thread ids, then sets up process-wide helpers (ContextUtils, DDNS,
	 * FLOG) before obtaining the resolver.
	 */
	private Zalrelor2(Context appctx, String appId) {
		context = appctx;
		this.appId = appId;
		int pid = android.os.Process.myPid();
		int tid = android.os.Process.myTid();
		LOG.i(TAG, "[pid:"+pid+"][tid:"+tid+"][appId:"+appId+"] initialize ...");
		ContextUtils.setContext(appctx);
		DDNS.initialize();
		FLOG.initialize(appctx);
		uacbrand = ValidUtils.checkBrand(appctx);
		resolver = TKTResolver.get(appctx);
	}
	
	/**
	 * This getter and the ones below down to isSSOEnabled read coolAuth, so they need an instance
	 * from createInstance.
	 */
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
	
	/**
	 * Passes null as the middle argument to coolAuth, as getDefaultAccount, login and logout below
	 * also do.
	 */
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
	
	/**
	 * Passes null for both the middle argument and the listener, so the caller learns the outcome
	 * only through the returned future.
	 */
	public OAuth2Future<Integer> showUserInfo( Context context ) {
		LOG.i ( TAG, "[appId:" + appId + "] show user info ..." ) ;
		return coolAuth.showUserInfo(context, null, null) ;
	}
	
	/**
	 * On no network, returns ERR_UNAVAILABLE_NETWORK without calling coolRequest; otherwise
	 * returns whatever coolRequest returns. The log lines include the whole input Bundle.
	 */
	public int request ( String method, String url, Bundle data, Request.OnResponseListener listener ) {
		LOG.i ( TAG, "[appId:" + appId + "][method:" + method + "][url:" + url + "][input:" + data + "] request ..." ) ;
		
		if ( !isNetworkAvailable() ) {
			LOG.e ( TAG, "[appId:" + appId + "][method:" + method + "][url:" + url + "][input:" + data + "] request but network unavailable ..." ) ;
			return ERR_UNAVAILABLE_NETWORK ;
		}
		
		return coolRequest.request(method, url, data, listener ) ;
	}
	
	public int requestAsync ( String method, String url, Bundle data, Request.OnResponseListener listener ) {
		LOG.i ( TAG, "[appId:" + appId + "][method:" + method + "][url:" + url + "][input:" + data + "] request async ..." ) ;
		
		if ( !isNetworkAvailable() ) {
			LOG.e ( TAG, "[appId:" + appId + "][method:" + method + "][url:" + url + "][input:" + data + "] request async but network unavailable ..." ) ;
			return ERR_UNAVAILABLE_NETWORK ;
		}
		
		return coolRequest.requestAsync(method, url, data, listener ) ;
	}

	/**
	 * Returns false when the connectivity service or the active network info is null; otherwise
	 * returns NetworkInfo.isAvailable. It reads the context field, so it needs an instance from
	 * either constructor path.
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

	/**
	 * appKey is discarded; only context and appId reach the cached lookup.
	 */
	public static Zalrelor2 get(Context context, String appId, String appKey) {
		return Zalrelor2.get(context, appId);
	}
	
	/**
	 * The manifest check runs only while appId is not cached. A failed check returns null without
	 * caching, so the next call checks again. Once cached, the instance is returned without any
	 * further check.
	 */
	public static synchronized Zalrelor2 get(Context context, String appId) {
		if(!zalrelors.containsKey(appId)) {
			if(!checkManifestConfig(context)) {
				return null;
			}
			Context appctx = context.getApplicationContext();
			Zalrelor2 zalrelor = new Zalrelor2(appctx, appId);
			zalrelors.put(appId, zalrelor);
		}
		return zalrelors.get(appId);
	}
	
	/**
	 * Stops at the first activity that is not found: it logs and toasts a message naming it and
	 * returns false. Any other Throwable returns false with no log or toast. The optional login
	 * activity is checked only after all required ones pass.
	 */
	private static boolean checkManifestConfig(Context context) {
		for(String activityName : manifestConfigActivity) {
			try {
				ComponentName cn = new ComponentName(context.getPackageName(), activityName);
				PackageManager pm = context.getPackageManager();
				pm.getActivityInfo(cn, 0);
			} catch(PackageManager.NameNotFoundException nnfe) {
				String errmsg = "没有在AndroidManifest.xml中检测到"+activityName+",请加上,详细信息请查看官网文档.";
				LOG.e(TAG, errmsg);
				ToastHelper.getInstance().shortToast(context, errmsg);
				return false;
			} catch(Throwable t) {
				return false;
			}
		}
		if(isJarLoaded(plug360loginClassName)) {
			try {
				ComponentName cn = new ComponentName(context.getPackageName(), plug360loginClassName);
				PackageManager pm = context.getPackageManager();
				pm.getActivityInfo(cn, 0);
			} catch(PackageManager.NameNotFoundException nnfe) {
				String errmsg = "没有在AndroidManifest.xml中检测到360账号登录插件"+plug360loginClassName+",请加上,详细信息请查看官网文档.";
				LOG.e(TAG, errmsg);
				ToastHelper.getInstance().shortToast(context, errmsg);
				return false;
			} catch(Throwable t) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Class.forName both loads and initializes the class. Any failure is logged and reported as
	 * false rather than thrown.
	 */
	private static boolean isJarLoaded(String className) {
		boolean isLoad = false;
		try {
			Class.forName(className);
			isLoad = true;
		} catch(ClassNotFoundException cne) {
			LOG.e(TAG, "[Class:"+className+"] invoke failed(ClassNotFoundException)"+cne);
		} catch(Throwable t) {
			LOG.e(TAG, "[Class:"+className+"] invoke failed(Throwable)"+t);
		}
		return  isLoad;
	}
	
	/**
	 * Builds a new object on each call; nothing is cached on the instance.
	 */
	public com.zalrelor.uac.android.api.support.ScoreInfo getScoreInfo() {
		return new com.zalrelor.uac.android.api.support.CoolScoreInfo(context);
	}
	
	public com.zalrelor.uac.android.api.support.UserInfo getUserInfo() {
		return new CoolUserInfo2(context);
	}
	
	
	/**
	 * Uses resolver, so this needs an instance from get.
	 */
	public boolean isSSOEnabled(Context mContext, Bundle input) {
		return resolver.isSSOEnabled(mContext, input);
	}
	
	/**
	 * The future is created and returned before any work runs; resolver completes it later from
	 * the Executor thread, and it also notifies listener. The prefix embeds appId and the input
	 * Bundle and labels every log line for this call.
	 */
	public OAuth2Future<Bundle> getDefaultAccount(
			final Context context, final Bundle input, 
			Handler handler, OnResultListener listener) {
		final String prefix = "[2.2.1][getDefaultAccount][appId:"+appId+"][input:"+input+"]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
		LOG.d(TAG, prefix + " get default account ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					// putParameter changes the caller's Bundle in place, unless input is null.
					Bundle params = putParameter(input, "appId", appId);
					resolver.getDefaultAccount(context, params, future);
				} catch(Throwable t) {
					LOG.e(TAG, prefix + " get default account failed(Throwable)", t);
					// Catches failures from putParameter and from the resolver call itself, and
					// reports them through the same future the caller already holds.
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}
		
	/**
	 * Takes an Activity rather than a Context and hands it to the resolver unchanged.
	 */
	public OAuth2Future<Bundle> checkSystemAccountPwd(
			final Activity mActivity, final Bundle input, 
			Handler handler, OnResultListener listener) {
		final String prefix = "[2.2.1][checkSystemAccountPwd][appId:"+appId+"][input:"+input+"]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
		LOG.d(TAG, prefix + " check System Account Pwd...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId", appId);
					resolver.checkSystemAccountPwd(mActivity, params, future);
				} catch(Throwable t) {
					LOG.e(TAG, prefix + " check System Account Pwd failed(Throwable)", t);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}
	
	public OAuth2Future<Bundle> login(
			final  Context mContext, final Bundle input, 
			Handler handler, OnResultListener listener) {
		final String prefix = "[2.2.1][login][appId:"+appId+"][input:"+input+"]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
		LOG.d(TAG, prefix + " login ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId", appId);
					// Calls relogin without setting loginType, unlike loginForce, which sends to
					// the same resolver method.
					resolver.relogin(mContext, params, future);
				} catch(Throwable t) {
					LOG.e(TAG, prefix + " login failed(Throwable)", t);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}
	
	public OAuth2Future<Bundle> loginByUser(
			final Activity mActivity, final Bundle input, 
			Handler handler, OnResultListener listener) {
		final String prefix = "[2.2.1][loginByUser][appId:"+appId+"][input:"+input+"]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
		LOG.d(TAG, prefix + " loginByUser ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId", appId);
					// Written after appId, so params reaches loginByUser with both keys set.
					KVUtils.put(params, "loginType", "uesr");
					resolver.loginByUser(mActivity, params, future);
				} catch(Throwable t) {
					LOG.e(TAG, prefix + " loginByUser failed(Throwable)", t);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}

	
	/**
	 * Same path as login plus a loginType of "force". For example, a null input becomes a new
	 * Bundle holding appId and loginType, which is then sent to relogin.
	 */
	public OAuth2Future<Bundle> loginForce(
			final Activity mActivity, final Bundle input, Handler handler, OnResultListener listener) {
		final String prefix = "[2.2.1][loginForce][appId:"+appId+"][input:"+input+"]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
		LOG.d(TAG, prefix + " loginForce ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId", appId);
					KVUtils.put(params, "loginType", "force");
					resolver.relogin(mActivity, params, future);
				} catch(Throwable t) {
					LOG.e(TAG, prefix + " loginForce failed(Throwable)", t);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}

	/**
	 * Marked deprecated but still delegates to the resolver in the same way.
	 */
	@Deprecated
	public OAuth2Future<Bundle> getTKTCached(
			final Context context, final Bundle input, Handler handler,
			OnResultListener listener) {
		final String prefix = "[2.2.1][getTKTCached][appId:"+appId+"][input:"+input+"]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
		LOG.d(TAG, prefix + " getTKTCached ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId", appId);
					resolver.getTKTCached(context, params, future);
				} catch(Throwable t) {
					LOG.e(TAG, prefix + " getTKTCached failed(Throwable)", t);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}

	public OAuth2Future<Bundle> authenticate(
			final Context context, final Bundle input, Handler handler,
			OnResultListener listener) {
		final String prefix = "[2.2.1][authenticate][appId:"+appId+"][input:"+input+"]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
		LOG.d(TAG, prefix + " authenticate ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId", appId);
					resolver.authenticate(context, params, future);
				} catch(Throwable t) {
					LOG.e(TAG, prefix + " authenticate failed(Throwable)", t);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}

	public OAuth2Future<Bundle> logout(
			final Context context, final Bundle input, Handler handler,
			OnResultListener listener) {
		final String prefix = "[2.2.1][logout][appId:"+appId+"][input:"+input+"]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
		LOG.d(TAG, prefix + " logout ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId", appId);
					resolver.logout(context, params, future);
				} catch(Throwable t) {
					LOG.e(TAG, prefix + " logout failed(Throwable)", t);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}

	public OAuth2Future<Bundle> showUserInfo(
			final Context context, final Bundle input,
			Handler handler, OnResultListener listener) {
		final String prefix = "[2.2.1][showUserInfo][appId:"+appId+"][input:"+input+"]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
		LOG.d(TAG, prefix + " show user info ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId", appId);
					resolver.showUserInfo(context, params, future);
				} catch(Throwable t) {
					LOG.e(TAG, prefix + " show user info failed(Throwable)", t);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}
	
	public OAuth2Future<Bundle> showUpgrade(
			final Context context, final Bundle input,
			Handler handler, OnResultListener listener) {
		final String prefix = "[2.2.1][showUpgrade][appId:"+appId+"][input:"+input+"]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
		LOG.d(TAG, prefix + " show upgrade info ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId", appId);
					resolver.showUpgrade(context, params, future);
				} catch(Throwable t) {
					LOG.e(TAG, prefix + " show user info failed(Throwable)", t);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}
	
	/**
	 * Takes no Context argument and passes the instance's application context field to the
	 * resolver instead.
	 */
	public OAuth2Future<Bundle> showOnlineDeviceInfo(
			final Bundle input,
			Handler handler, OnResultListener listener) {
		final String prefix = "[2.2.1][showUserInfo][appId:"+appId+"][input:"+input+"]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
		LOG.d(TAG, prefix + " show user info ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId", appId);
					resolver.showOnlineDeviceInfo(context, params, future);
				} catch(Throwable t) {
					LOG.e(TAG, prefix + " show Online Device info failed(Throwable)", t);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}
	
	/**
	 * A null input becomes a new Bundle. Otherwise the caller's own Bundle gets the key written by
	 * KVUtils.put and is returned, so the caller sees the change.
	 */
	private Bundle putParameter(Bundle input, String key, String value) {
		if(null==input) {
			input = new Bundle();
		}
		KVUtils.put(input, key, value);
		return input;
	}

}
