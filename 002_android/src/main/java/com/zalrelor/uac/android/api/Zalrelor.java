package com.zalrelor.uac.android.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.qiku.QikuAuth;
import com.zalrelor.uac.android.api.support.CoolScoreInfo;
import com.zalrelor.uac.android.api.support.CoolUserInfo;
import com.zalrelor.uac.android.api.support.ScoreInfo;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.common.Config;
import com.zalrelor.uac.android.common.http.DDNS;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ToastHelper;
import com.zalrelor.uac.android.gameassistplug.GameAssistApi;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * 酷云接口类<br>
 */
public class Zalrelor {

    private static final String TAG = "ZalreLor";

    private static final String GAME_ASSIST_CLASS_NAME = "com.zalrelor.uac.android.gameassistplug.GameAssistContentActivity";
    private static final String GAME_ASSIST_API_CLASS_NAME = "com.zalrelor.uac.android.gameassistplug.GameAssistApi";
    private static final String GAME_ASSIST_API_CONFIG_CLASS_NAME = "com.zalrelor.uac.android.gameassistplug.GameAssistConfig";

    /**
     * Every entry must be declared in the host app's manifest. The first one missing makes get()
     * show a toast and return null.
     */
    private static final String[] SDK_ACTIVITY_LIST = {
        "com.zalrelor.uac.android.api.view.AssistActivity",
        "com.zalrelor.uac.android.api.view.FindpwdActivity",
        "com.zalrelor.uac.android.api.view.RegisterActivity",
        "com.zalrelor.uac.android.api.view.LoginActivity",
        "com.zalrelor.uac.android.api.view.OAuth2Activity"
    };

    private static Zalrelor sInstance = null;
    private Context mContext = null;
    private String appId = null;

    private String uacbrand = null;

    private QikuAuth mQikuAuth = null;

    /**
     * Static and keyed by appId, so cached assistants outlive instance replacement in get(). A
     * failed reflective build caches null, and later calls for that appId return null without
     * retrying.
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

        DDNS.initialize();

        // The brand is fixed here and sent as "uacbrand" with every login and logout request.
        uacbrand = "coolpad";
        Config.setUacBrand("coolpad");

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

        if (!checkManifestConfig(context)) {
            return null;
        }

        if (sInstance == null) {
            sInstance = new Zalrelor(context, appId);
        } else if (!TextUtils.equals(appId, sInstance.getAppId())) {
            // The old instance's logout is only queued on the Executor, so it may still run after
            // the new instance is constructed.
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
     * Class.forName also initializes the class. Catching Throwable also turns linkage errors into
     * false.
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
        if (!mGameAssists.containsKey(appId)) {
            Object mObject = new GameAssistApi(activity, resolver,appId, null);
            mGameAssists.put(appId, mObject);
        }
        return mGameAssists.get(appId);
    }

    /**
     * 获取游戏助手<br>
     *
     * @return 制定API入口的GameAssistApi实例
     */
    public synchronized Object getGameAssistApi(Activity activity,Object mGameAssistConfigObjects) {
        if (!mGameAssists.containsKey(appId)) {
            Object mObjects = null;

            Class<?> mGameAssistApiClass = null;
            Class<?> mGameAssistConfigClass = null;
            Constructor<?> con = null;

            try {
                mGameAssistConfigClass = Class.forName(GAME_ASSIST_API_CONFIG_CLASS_NAME);
                // The config is compared by exact class name, so a subclass is rejected. A null
                // config throws inside the try and ends with null cached.
                if (!TextUtils.equals(mGameAssistConfigObjects.getClass().getName(),
                        mGameAssistConfigClass.getName())){
                    ToastHelper.getInstance().shortToast(activity, "游戏助手配置类错误 详细见文档");
                    // Returning here skips the cache, so a later call with a correct config can
                    // still build the assistant.
                    return null;
                }
                mGameAssistApiClass = Class.forName(GAME_ASSIST_API_CLASS_NAME);
                // The constructor signature must match exactly: Activity, TKTResolver, String,
                // config class.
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
    public ScoreInfo getScoreInfo() {
        return new CoolScoreInfo(mContext);
    }

    /**
     * 获取用户信息接口<br>
     *
     * @return 用户信息接口实现类
     */
    public UserInfo getUserInfo() {
        return new CoolUserInfo(mContext);
    }

    /**
     * The parameter shadows the field of the same name.
     */
    public boolean isSSOEnabled(Context mContext, Bundle input) {
        return mQikuAuth.isSSOEnabled(mContext,input);
    }

    /**
     * 登录接口<br/>
     */
    public ResultFuture<Bundle> login(final Activity mActivity , final Bundle input, Handler handler,
            OnResultListener listener) {
        final String prefix = "[" + Release.VERSION + "][login][appId:" + appId + "][input:" + input + "]";
        final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
        LOG.d(TAG, prefix + " login ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                try {
                    // When input is non-null, putParameter returns that same Bundle, so the "sso"
                    // flag reaches mQikuAuth. When input is null, params is a new Bundle and the
                    // flag is not in it.
                    Bundle params = putParameter(input, "appId", appId);
                    KVUtils.put(input, "sso", false);
                    KVUtils.put(params, "uacbrand", uacbrand);

                    mQikuAuth.login(mActivity, params, future);
                } catch(Throwable e) {
                    LOG.e(TAG, prefix + " login failed(Throwable)", e);
                    // Failures are reported through the future and listener, never thrown to the
                    // caller.
                    future.onError(new ErrInfo(2));
                }
            }
        });
        return future;
    }

    /**
     * 新颁发code登录接口<br/>
     */
    public ResultFuture<Bundle> loginNew(final Activity mActivity , final Bundle input, Handler handler,
            OnResultListener listener) {
        final String prefix = "[" + Release.VERSION + "][login][appId:" + appId + "][input:" + input + "]";
        final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
        LOG.d(TAG, prefix + " loginNew ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                try {
                    final Bundle params = putParameter(input, "appId", appId);
                    KVUtils.put(input, "sso", false);
                    KVUtils.put(params, "uacbrand", uacbrand);
                    // Besides these two keys, the request is the same as login(). As in login(),
                    // they reach params only through a shared non-null input.
                    KVUtils.put(input,"loginType","new");
                    KVUtils.put(input, "responseType", "code");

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
     * Modifies and returns the caller's Bundle when one is given, and creates one when given null.
     */
    private Bundle putParameter(Bundle input, String key, String value) {
        if (null == input) {
            input = new Bundle();
        }
        KVUtils.put(input, key, value);
        return input;
    }
}
