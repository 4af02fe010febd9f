/*
 * Entry point that holds per-app SDK state and forwards calls to the auth and request layers. Two
 * setups sit side by side. createInstance keeps one instance per appId in a static map, each wired
 * through init to a CoolOAuth2 and a CoolRequest that share one Token, and getInstance reads from
 * that map; the coolAuth-based methods need init to have run. get keeps a single sInstance, checks
 * first that the manifest declares the SDK activities, replaces the instance with a logout when
 * the appId changes, and wires QikuAuth with a TKTResolver. login, loginNew and logout run
 * QikuAuth on Executor.
 */
package com.zalrelor.uac.android.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.auth.CoolOAuth2;
import com.zalrelor.uac.android.api.auth.OAuth2;
import com.zalrelor.uac.android.api.auth.OAuth2Future;
import com.zalrelor.uac.android.api.comm.OnResultListener;
import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.qiku.QikuAuth;
import com.zalrelor.uac.android.api.score.CoolScoreInfo;
import com.zalrelor.uac.android.api.score.ScoreInfo;
import com.zalrelor.uac.android.api.user.CoolUserInfo;
import com.zalrelor.uac.android.api.user.UserInfo;
import com.zalrelor.uac.android.common.Config;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.DDNS;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ToastHelper;
import com.zalrelor.uac.android.gameassistplug.GameAssistApi;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Zalrelor {
	private static final String TAG = "Zalrelor";

	/**
	 * Keyed by appId; written only inside createInstance, under the class lock.
	 */
	private static Map<String, Zalrelor> coolclouds = new HashMap<String, Zalrelor>();

	/**
	 * The first call for an appId builds and initialises the instance; later calls return it
	 * unchanged and ignore their ctx and appKey.
	 */
	public synchronized static Zalrelor createInstance(Context ctx, String appId, String appKey) {
		if (!coolclouds.containsKey(appId)) {
			Zalrelor zalrelor = new Zalrelor();
			zalrelor.init(ctx, appId, appKey);
			coolclouds.put(appId, zalrelor);
		}
		return coolclouds.get(appId);
	}

	public static Zalrelor getInstance(String appId) {
		Zalrelor zalrelor = coolclouds.get(appId);

		if (null == zalrelor) {
			LOG.e(TAG, "[appId:" + appId + "] instance uninitialized");
		}
		return zalrelor;
	}

	/**
	 * Returns whichever instance the HashMap iterates first, which with several appIds does not
	 * follow creation order; with none it logs and throws.
	 */
	public static Zalrelor getInstance() throws Exception {
		if (coolclouds.size() > 0) {
			Collection<Zalrelor> values = coolclouds.values();
			return values.iterator().next();
		} else {
			LOG.e(TAG, "there's no instance initialized");
			throw new Exception("there's no instance initialized");
		}
	}

	private Context context = null;
	private String appId = null;
	private CoolOAuth2 coolAuth = null;
	private CoolRequest coolRequest = null;

	/**
	 * Keeps the application context so the instance holds no Activity. CoolRequest gets the Token
	 * that coolAuth returns at this point. Always returns 0.
	 */
	public int init(Context ctx, String appId, String appKey) {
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

	/**
	 * Each call builds a new object bound to coolAuth's current Token.
	 */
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
	 * Offline, it returns Rcode.NETWORK_UNAVAILABLE without calling the listener; otherwise it
	 * returns CoolRequest's result, and the outcome arrives through the listener.
	 */
	public int request(final String method, final String url, final Bundle input,
			final Request.OnResponseListener listener) {
		LOG.i(TAG, "[appId:" + appId + "][method:" + method + "][url:" + url + "][input:" + input
				+ "] request ...");

		if (!isNetworkAvailable()) {
			LOG.e(TAG, "[appId:" + appId + "][method:" + method + "][url:" + url + "][input:"
					+ input + "] request but network unavailable ...");
			return Rcode.NETWORK_UNAVAILABLE;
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
			return Rcode.NETWORK_UNAVAILABLE;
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
	 * True only when an active network exists and reports itself available; a missing
	 * ConnectivityManager counts as offline. Reads context, which only init sets.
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


    /**
     * Class names looked up with Class.forName to detect the game assist activity and to build
     * GameAssistApi with its config type.
     */
    private static final String GAME_ASSIST_CLASS_NAME = "com.zalrelor.uac.android.gameassistplug.GameAssistContentActivity";
    private static final String GAME_ASSIST_API_CLASS_NAME = "com.zalrelor.uac.android.gameassistplug.GameAssistApi";
    private static final String GAME_ASSIST_API_CONFIG_CLASS_NAME = "com.zalrelor.uac.android.gameassistplug.GameAssistConfig";

    /**
     * Each activity listed here must be declared in the host app's manifest, or get returns null.
     */
    private static final String[] SDK_ACTIVITY_LIST = {
        "com.zalrelor.uac.android.api.view.AssistActivity",
        "com.zalrelor.uac.android.api.view.FindpwdActivity",
        "com.zalrelor.uac.android.api.view.RegisterActivity",
        "com.zalrelor.uac.android.api.view.LoginActivity",
        "com.zalrelor.uac.android.api.view.OAuth2Activity"
    };

    /**
     * Singleton kept by get, separate from the coolclouds map filled by createInstance.
     */
    private static Zalrelor sInstance = null;
    private Context mContext = null;

    private String uacbrand = null;

    private QikuAuth mQikuAuth = null;

    /**
     * Static cache keyed by appId and shared by both getGameAssistApi overloads, so the first
     * overload to run for an appId decides the cached object, even a null from a failed reflective
     * build.
     */
    private static Map<String, Object> mGameAssists= new HashMap<String, Object>();

    private TKTResolver resolver = null;

    /**
     * 构造函数<br>
     *
     * @param appctx 应用程序上下文
     * @param appId 应用ID
     */
    private Zalrelor(final Context appctx, final String appId) {
        mContext = appctx;
        this.appId = appId;
        int pid = android.os.Process.myPid();
        int tid = android.os.Process.myTid();
        LOG.i(TAG, "[pid:" + pid + "][tid:" + tid + "][appId:" + appId + "] initialize ...");

        ContextUtils.setContext(mContext);

        // DDNS.initialize runs on each construction, including when get replaces the instance.
        DDNS.initialize();

        // The brand is fixed here and also passed to Config; login and logout send it as uacbrand.
        uacbrand = "coolpad";
        Config.setUacBrand("coolpad");

        // The same resolver goes to QikuAuth and to every GameAssistApi built later.
        resolver = TKTResolver.get(mContext);
        mQikuAuth = new QikuAuth(mContext, resolver);
    }

    /**
     * 获取Coolcloud实例<br>
     *
     * @param context 应用程序上下文
     * @return Coolcloud实例
     */
    public synchronized static Zalrelor get(Context context, String appId) {
        LOG.d(TAG, "get()  -- start");

        // A missing manifest entry returns null before any instance exists, so callers must handle
        // null.
        if (!checkManifestConfig(context)) {
            return null;
        }

        if (sInstance == null) {
            sInstance = new Zalrelor(context, appId);
        } else if (!TextUtils.equals(appId, sInstance.getAppId())) {
            sInstance.logout(context);
            sInstance = new Zalrelor(context, appId);
        }

        LOG.d(TAG, "get()  -- end");
        return sInstance;
    }

    /**
     * 检查AndroidManifest.xml中是否声明了SDK所需的Activity<br>
     */
    private static boolean checkManifestConfig(Context context) {
        PackageManager pm = context.getPackageManager();
        // Resolves each listed activity against the host package; the first one that is not
        // declared logs, shows the message as a toast and returns false.
        for (String activity : SDK_ACTIVITY_LIST) {
            try {
                ComponentName cn = new ComponentName(context.getPackageName(), activity);
                pm.getActivityInfo(cn, 0);
            } catch (PackageManager.NameNotFoundException e) {
                String msg = "未在AndroidManifest.xml中声明" + activity + "，请添加，详见官网API文档";
                LOG.e(TAG, msg);
                ToastHelper.getInstance().shortToast(context, msg);
                return false;
            }
        }
        // The game assist activity is checked only when its class loads; when it does not load, a
        // toast is shown but the result stays true.
        if (isJarLoaded(GAME_ASSIST_CLASS_NAME)) {
            try {
                ComponentName cn = new ComponentName(context.getPackageName(), GAME_ASSIST_CLASS_NAME);
                pm.getActivityInfo(cn, 0);
            } catch (PackageManager.NameNotFoundException e) {
                String msg = "未在AndroidManifest.xml中声明游戏悬浮窗插件" + GAME_ASSIST_CLASS_NAME +"，请添加，详见官网API文档";
                LOG.e(TAG, msg);
                ToastHelper.getInstance().shortToast(context, msg);
                return false;
            }
        } else {
            String msg = "游戏悬浮窗插件初始化异常";
            LOG.e(TAG, msg);
            ToastHelper.getInstance().shortToast(context, msg);
        }
        return true;
    }
    /**
     * Reports whether Class.forName finds the class; any failure, linkage errors included, is
     * logged as a warning and gives false.
     */
    private static boolean isJarLoaded(String className) {
        boolean isLoad = false;
        try {
            Class.forName(className);
            isLoad = true;
        } catch (ClassNotFoundException e) {
            LOG.w(TAG,"[Class:" + className + "] invoke failed(ClassNotFoundException)" + e);
        } catch (Throwable e) {
            LOG.w(TAG,"[Class:" + className + "] invoke failed(Throwable)" + e);
        }
        return isLoad;
    }
    /**
     * 获取游戏助手<br>
     *
     * @return 制定API入口的GameAssistApi实例
     */
    public synchronized Object getGameAssistApi(Activity activity) {
        // Built once per appId with a null config; later calls return the cached object and ignore
        // the activity passed in.
        if (!mGameAssists.containsKey(appId)) {
            mGameAssists.put(appId, new GameAssistApi(activity, resolver,appId, null));
        }
        return mGameAssists.get(appId);
    }

    /**
     * 获取游戏助手<br>
     *
     * @return 制定API入口的GameAssistApi实例
     */
    public synchronized Object getGameAssistApi(Activity activity,Object mGameAssistConfigObjects) {
        // Builds GameAssistApi by reflection with the caller's config object, whose runtime class
        // name must equal GameAssistConfig's exactly; a mismatch, a subclass included, shows a
        // toast and returns null without caching. A null config throws inside the try and ends
        // with a cached null.
        if (!mGameAssists.containsKey(appId)) {
            Object mObjects = null;

            Class<?> mGameAssistApiClass = null;
            Class<?> mGameAssistConfigClass = null;
            Constructor<?> con = null;

            try {
                mGameAssistConfigClass = Class.forName(GAME_ASSIST_API_CONFIG_CLASS_NAME);
                if (!TextUtils.equals(mGameAssistConfigObjects.getClass().getName(),
                        mGameAssistConfigClass.getName())){
                    ToastHelper.getInstance().shortToast(activity, "游戏助手配置类错误 详细见文档");
                    return null;
                }
                mGameAssistApiClass = Class.forName(GAME_ASSIST_API_CLASS_NAME);
                con = mGameAssistApiClass.getConstructor(Activity.class, TKTResolver.class, String.class, mGameAssistConfigClass);
                mObjects = con.newInstance(activity, resolver, appId, mGameAssistConfigObjects);
            } catch (InstantiationException e) {
                LOG.e(TAG, "getGameAssistApi init failed(InstantiationException)", e);
            } catch (IllegalAccessException e) {
                LOG.e(TAG, "getGameAssistApi init failed(IllegalAccessException)", e);
            } catch (InvocationTargetException e) {
                LOG.e(TAG,  "getGameAssistApi init failed(InvocationTargetException)", e);
            } catch (NoSuchMethodException e) {
                LOG.e(TAG,  "getGameAssistApi init failed(NoSuchMethodException)", e);
            } catch (ClassNotFoundException e) {
                LOG.e(TAG,  "getGameAssistApi init failed(ClassNotFoundException)", e);
            } catch (Throwable e) {
                LOG.e(TAG,  "getGameAssistApi init failed(Throwable)", e);
            }

            // Runs even after a reflection failure, so the map holds null, containsKey stays true
            // and later calls also return null.
            mGameAssists.put(appId, mObjects);
        }
        return mGameAssists.get(appId);
    }

    /**
     * 获取应用ID<br>
     *
     * @return 应用ID
     */
    private String getAppId() {
        return appId;
    }

    /**
     * 获取积分接口<br>
     *
     * @return 积分接口实现类
     */
    public com.zalrelor.uac.android.api.support.ScoreInfo getScoreInfo() {
        // Builds a new support CoolScoreInfo on each call from mContext, which only the get path
        // sets.
        return new com.zalrelor.uac.android.api.support.CoolScoreInfo(mContext);
    }

    /**
     * 获取用户信息接口<br>
     *
     * @return 用户信息接口实现类
     */
    public com.zalrelor.uac.android.api.support.UserInfo getUserInfo() {
        return new com.zalrelor.uac.android.api.support.CoolUserInfo(mContext);
    }

    /**
     * The mContext parameter hides the field; the context passed in is the one QikuAuth receives.
     */
    public boolean isSSOEnabled(Context mContext, Bundle input) {
        return mQikuAuth.isSSOEnabled(mContext,input);
    }

    /**
     * 登录接口<br/>
     */
    public OAuth2Future<Bundle> login(final Activity mActivity , final Bundle input, Handler handler,
            OnResultListener listener) {
        // Returns the future at once; the parameters are built and QikuAuth.login runs on an
        // Executor thread, and results come back through the future built from the given handler
        // and listener.
        final String prefix = "[" + Release.VERSION + "][login][appId:" + appId + "][input:" + input + "]";
        final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
        LOG.d(TAG, prefix + " login ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                try {
                    // putParameter writes appId into the caller's own input Bundle when one is
                    // given, so that Bundle is changed; sso is set to false.
                    Bundle params = putParameter(input, "appId", appId);
                    KVUtils.put(params, "sso", false);
                    KVUtils.put(params, "uacbrand", uacbrand);

                    mQikuAuth.login(mActivity, params, future);
                } catch(Throwable e) {
                    LOG.e(TAG, prefix + " login failed(Throwable)", e);
                    // Any throw during setup or during the login call is reported to the future as
                    // ErrInfo(2).
                    future.onError(new ErrInfo(2));
                }
            }
        });
        return future;
    }

    /**
     * 新颁发code登录接口<br/>
     */
    public OAuth2Future<Bundle> loginNew(final Activity mActivity , final Bundle input, Handler handler,
            OnResultListener listener) {
        // The log prefix matches login's "[login]", so only the message text tells the two calls
        // apart in logs.
        final String prefix = "[" + Release.VERSION + "][login][appId:" + appId + "][input:" + input + "]";
        final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
        LOG.d(TAG, prefix + " loginNew ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                try {
                    final Bundle params = putParameter(input, "appId", appId);
                    KVUtils.put(params, "sso", false);
                    KVUtils.put(params, "uacbrand", uacbrand);
                    // Besides these two keys, the request is the same as login().
                    KVUtils.put(params,"loginType","new");
                    KVUtils.put(params, "responseType", "code");

                    mQikuAuth.login(mActivity, params, future);
                } catch(Throwable e) {
                    LOG.e(TAG, prefix + " loginNew failed(Throwable)", e);
                    future.onError(new ErrInfo(2));
                }
            }
        });
        return future;
    }
    /**
     * 登出接口<br/>
     */
    public void logout(final Context context) {
        // Nothing is returned and no listener is passed, so errors are only logged. Called from
        // get, the task uses this old instance's appId and QikuAuth even though sInstance may
        // already point to its replacement.
        final String prefix = "[" + Release.VERSION + "][logout][appId:" + appId + "]";
        LOG.d(TAG, prefix + " logout ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                try {
                    Bundle params = putParameter(null, "appId", appId);
                    KVUtils.put(params, "uacbrand", uacbrand);
                    mQikuAuth.logout(context,params, null);
                } catch (Throwable e) {
                    LOG.e(TAG, prefix + " logout failed(Throwable)", e);
                }
            }
        });
    }


    /**
     * Creates a Bundle when input is null; otherwise it writes into and returns the caller's own
     * Bundle.
     */
    private Bundle putParameter(Bundle input, String key, String value) {
        if (null == input) {
            input = new Bundle();
        }
        KVUtils.put(input, key, value);
        return input;
    }
}
