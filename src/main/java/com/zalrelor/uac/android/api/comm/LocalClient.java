/*
 * Answers account requests that a caller names as a string, and every answer goes back through an
 * OnResultListener. invoke finds the public method with a (Bundle, OnResultListener) signature and
 * calls it. Each entry point reads the stored LoginInfo and either answers at once or starts a
 * login, authenticate or OAuth2 activity whose binder callback resumes the flow. After login, the
 * "responseType" key that the entry point wrote into the input Bundle decides between a ticket, a
 * server authorization check, or fetching a token or auth code. Persistence and agent are built
 * once and shared by every flow.
 */
package com.zalrelor.uac.android.api.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.callback.IActivityResponse;
import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.storage.Persistence;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws2.LoginAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LocalClient {
    
    private static final String      TAG         = "LocalClient";
    private Context                  context     = null;
    /**
     * Source of the current LoginInfo. Flows read it on entry and read it again after a login or
     * authenticate activity reports success, because those activities may have replaced the stored
     * session.
     */
    private Persistence              persistence = null;
    /**
     * Built over the same persistence. It performs the network steps (authorization check, token,
     * auth code) and reports each through an asynchronous listener.
     */
    private LoginAgent               agent       = null;
    
    public LocalClient(Context context) {
        this.context = context;
        persistence = SettingsPersistence.get(context);
        agent = LoginAgent.createInstance(context, persistence);
        agent.setSSO(false);
    }
    
    // Dispatches to the public method of this class named by method, via reflection
    public int invoke(String method, Bundle input, final OnResultListener listener) throws Exception {
        String prefix = "[method:" + method + "][input:" + input + "]";
        LOG.i(TAG, prefix + " do invoke ...");
        try {
            // getMethod only finds public methods with exactly these parameter types, so private
            // helpers such as doOAuth2 can never be dispatched. An unknown name surfaces as
            // NoSuchMethodException and is reported as REQ_UNSUPPORTED.
            Method caller = getClass().getMethod(method, new Class[] { Bundle.class, OnResultListener.class });
            // Exceptions thrown inside the target, including a failing startActivity in
            // showUserInfo, arrive wrapped in InvocationTargetException and are reported as FAIL.
            // Flows that start an activity or a LoginAgent call return here before their outcome
            // is known.
            caller.invoke(this, new Object[] { input, listener });
        } catch (NoSuchMethodException e) {
            // The declared method names are added to the log only, to show what could have been
            // called.
            LOG.e(TAG, prefix + "[methods:" + getMethods() + "] invoke failed(NoSuchMethodException)", e);
            callbackError(prefix, Rcode.REQ_UNSUPPORTED, null, listener);
        } catch (IllegalAccessException e) {
            LOG.e(TAG, prefix + " invoke failed(IllegalAccessException)", e);
            callbackError(prefix, Rcode.FAIL, null, listener);
        } catch (IllegalArgumentException e) {
            LOG.e(TAG, prefix + " invoke failed(IllegalArgumentException)", e);
            // An argument mismatch is reported with code 4017, not one of the Rcode constants used
            // by the other branches.
            callbackError(prefix, 4017, null, listener);
        } catch (InvocationTargetException e) {
            LOG.e(TAG, prefix + " invoke failed(InvocationTargetException)", e);
            callbackError(prefix, Rcode.FAIL, null, listener);
        } catch (Exception e) {
            LOG.e(TAG, prefix + " invoke failed(Exception)", e);
            callbackError(prefix, Rcode.FAIL, null, listener);
        } catch (Throwable e) {
            LOG.e(TAG, prefix + " invoke failed(Throwable)", e);
            callbackError(prefix, Rcode.FAIL, null, listener);
        }
        // Every Throwable is caught above and reported through the listener, so the return value
        // is always 0 and says nothing about the outcome.
        return 0;
    }
    
    /**
     * Never reports an error: the answer is the string "1" or "0" under "login". It reads
     * getDefaultLoginInfo, whereas the other entry points read getLoginInfo.
     */
    public void isLogin(Bundle input, final OnResultListener listener) {
        LoginInfo loginInfo = persistence.getDefaultLoginInfo();
        if (null == loginInfo) {
            Bundle output = new Bundle();
            KVUtils.put(output, "login", "0");
            callbackResult("", output, listener);
        } else {
            Bundle output = new Bundle();
            KVUtils.put(output, "login", "1");
            callbackResult("", output, listener);
        }
    }
    
    /**
     * Does not start a login. With no stored LoginInfo it reports USER_UNLOGINED, otherwise it
     * returns the uid under the key "openId".
     */
    public void getDefaultAccount(Bundle input, final OnResultListener listener) {
        LoginInfo loginInfo = persistence.getLoginInfo();
        if (null == loginInfo) {
            callbackError("", Rcode.USER_UNLOGINED, null, listener);
        } else {
            Bundle output = new Bundle();
            KVUtils.put(output, "openId", loginInfo.getUid());
            KVUtils.put(output, "username", loginInfo.getUser());
            callbackResult("", output, listener);
        }
    }
    
    /**
     * Same lookup as getDefaultAccount, but the stored RTKT value is returned as "sid".
     */
    public void getDefaultSession(Bundle input, final OnResultListener listener) {
        LoginInfo loginInfo = persistence.getLoginInfo();
        if (null == loginInfo) {
            callbackError("", Rcode.USER_UNLOGINED, null, listener);
        } else {
            Bundle output = new Bundle();
            KVUtils.put(output, "uid", loginInfo.getUid());
            KVUtils.put(output, "sid", loginInfo.getRTKT());
            callbackResult("", output, listener);
        }
    }
    
    /**
     * Writes "tkt" into the caller's own Bundle. If login is needed, handleLoginCallback sees this
     * value and returns uid/sid through doGetTicket instead of fetching a token.
     */
    public void getTicket(Bundle input, final OnResultListener listener) {
        KVUtils.put(input, "responseType", "tkt");
        LoginInfo loginInfo = persistence.getLoginInfo();
        if (null == loginInfo) {
            doLoginForOAuth(input, null, null, listener);
        } else {
            Bundle output = new Bundle();
            KVUtils.put(output, "uid", loginInfo.getUid());
            KVUtils.put(output, "sid", loginInfo.getRTKT());
            callbackResult("", output, listener);
        }
    }
    
    /**
     * Performs no login check. All input extras are forwarded to AssistActivity, and its result,
     * error or cancel is relayed unchanged. startActivity is not guarded here, so a failure
     * reaches invoke's handlers.
     */
    public void showUserInfo(Bundle input, final OnResultListener listener) {
        Intent intent = AssistActivity.getIntent(context);
        intent.putExtras(input);
        // The activity reports back through this binder stub rather than an activity result, so
        // the listener is answered after startActivity has already returned.
        intent.putExtra("activityResponse", new ActivityResponse(new IActivityResponse.Stub() {
            
            @Override
            public void onResult(Bundle value) throws RemoteException {
                callbackResult("", value, listener);
            }
            
            @Override
            public void onError(int error, String message) throws RemoteException {
                callbackError("", error, message, listener);
            }
            
            @Override
            public void onCancel() throws RemoteException {
                callbackCancel("", listener);
            }
        }));
        context.startActivity(intent);
    }
    
    /**
     * With a stored login, the appId decides the path. For example, "101abc" goes straight to
     * doGetTokenOrAuthCode, while "2001" or an empty appId first runs doCheckForAuthorize.
     */
    public void getAuthCode(Bundle input, final OnResultListener listener) {
        KVUtils.put(input, "responseType", "code");
        LoginInfo loginInfo = persistence.getLoginInfo();
        if (null == loginInfo) {
            doLoginForOAuth(input, null, null, listener);
        } else {
            String appId = KVUtils.get(input, "appId");
            if (isUserAuthorizeRequired(appId)) {
                doCheckForAuthorize(input, loginInfo, null, listener);
            } else {
                doGetTokenOrAuthCode(input, loginInfo, null, listener);
            }
        }
    }
    
    /**
     * With a stored login, the current account is first logged out through AuthenticateActivity
     * and only then is a fresh login shown. The appId check happens later, in handleLoginCallback.
     */
    public void getAuthCodeBySwitchAccount(Bundle input, final OnResultListener listener) {
        KVUtils.put(input, "responseType", "code");
        LoginInfo loginInfo = persistence.getLoginInfo();
        if (null != loginInfo) {
            doReloginBySwitchAccount(input, loginInfo, listener);
        } else {
            doLoginForOAuth(input, null, null, listener);
        }
    }
    
    /**
     * A stored user starting with "CT" is not used directly. Login is shown again with that user
     * and password prefilled, and the flow continues from handleLoginCallback.
     */
    public void getTokenImplicit(Bundle input, final OnResultListener listener) {
        KVUtils.put(input, "responseType", "token");
        LoginInfo loginInfo = persistence.getLoginInfo();
        if (null == loginInfo) {
            doLoginForOAuth(input, null, null, listener);
        } else if (isTemporaryAccount(loginInfo.getUser())) {
            doLoginForOAuth(input, loginInfo.getUser(), loginInfo.getPwd(), listener);
        } else {
            String appId = KVUtils.get(input, "appId");
            if (isUserAuthorizeRequired(appId)) {
                doCheckForAuthorize(input, loginInfo, null, listener);
            } else {
                doGetTokenOrAuthCode(input, loginInfo, null, listener);
            }
        }
    }
    
    public void getTokenImplicitBySwitchAccount(Bundle input, final OnResultListener listener) {
        KVUtils.put(input, "responseType", "token");
        LoginInfo loginInfo = persistence.getLoginInfo();
        if (null != loginInfo) {
            doReloginBySwitchAccount(input, loginInfo, listener);
        } else {
            doLoginForOAuth(input, null, null, listener);
        }
    }
    
    /**
     * Only success chains onward, and the returned bundle is ignored in favour of an empty login.
     * Error and cancel from the logout activity end the flow at the listener through
     * BasicActivityResponse.
     */
    private void doReloginBySwitchAccount(final Bundle input, final LoginInfo loginInfo, final OnResultListener listener) {
        String appId = KVUtils.get(input, "appId");
        String uid = loginInfo.getUid();
        String account = loginInfo.getUser();
        String prefix = "[uid:" + uid + "][account:" + account + "][appId:" + appId + "]";
        try {
            Intent intent = new Intent(context, AuthenticateActivity.class);
            intent.setAction("com.zalrelor.uac.LOGOUT");
            KVUtils.put(intent, input, "screenOrientation");
            KVUtils.put(intent, "appId", appId);
            intent.putExtra("activityResponse", new ActivityResponse(new BasicActivityResponse(listener) {
                
                @Override
                public void onResult(Bundle value) {
                    doLoginForOAuth(input, null, null, listener);
                }
            }));
            // NEW_TASK lets startActivity work from a Context that is not an Activity. SINGLE_TOP
            // stops a second copy being stacked if the activity is already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LOG.e(TAG, "[appId:" + appId + "][uid:" + uid + "] start oauth2 activity failed(Exception)", e);
            callbackError(prefix, Rcode.FAIL, null, listener);
        }
    }
    
    /**
     * Reached only when getToken or getAuthCode returns a code that isNeedRelogin accepts. After
     * the LOGIN action succeeds, the same request is retried with no extra bundle, so any login
     * extras from earlier are not merged.
     */
    private void doReloginByAuthenticate(final Bundle input, LoginInfo loginInfo, final OnResultListener listener) {
        String uid = loginInfo.getUid();
        String account = loginInfo.getUser();
        String appId = KVUtils.get(input, "appId");
        String prefix = "[uid:" + uid + "][account:" + account + "][appId:" + appId + "]";
        try {
            Intent intent = new Intent(context, AuthenticateActivity.class);
            intent.setAction("com.zalrelor.uac.LOGIN");
            KVUtils.put(intent, input, "screenOrientation");
            KVUtils.put(intent, "appId", appId);
            intent.putExtra("activityResponse", new ActivityResponse(new BasicActivityResponse(listener) {
                
                @Override
                public void onResult(Bundle value) {
                    // Read again rather than reusing loginInfo, because authentication may have
                    // stored a new session.
                    LoginInfo loginfo = persistence.getLoginInfo();
                    doGetTokenOrAuthCode(input, loginfo, null, listener);
                }
            }));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LOG.e(TAG, prefix + " start authenticate activity failed(Exception)", e);
            callbackError(prefix, Rcode.FAIL, null, listener);
        }
    }
    
    /**
     * account and password are null for a fresh login and filled in for the temporary-account and
     * switch-user cases. The activity's result bundle becomes the extra that is merged into the
     * final token or auth-code output.
     */
    private void doLoginForOAuth(final Bundle input, String account, String password, final OnResultListener listener) {
        String appId = KVUtils.get(input, "appId");
        String prefix = "[appId" + appId + "][account:" + account + "]";
        try {
            Intent intent = new Intent(context, LoginActivity.class);
            KVUtils.put(intent, input, "screenOrientation");
            KVUtils.put(intent, "appId", appId);
            KVUtils.put(intent, "username", account);
            KVUtils.put(intent, "password", password);
            intent.putExtra("activityResponse", new ActivityResponse(new BasicActivityResponse(listener) {
                
                @Override
                public void onResult(Bundle extra) {
                    handleLoginCallback(input, extra, listener);
                }
            }));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LOG.e(TAG, prefix + " start login activity failed(Exception)", e);
            callbackError(prefix, Rcode.FAIL, null, listener);
        }
        
    }
    
    /**
     * Carries responseType to the consent activity. A result whose responseCode is
     * RES_CODE_SWITCH_USER sends the user back to login with the current credentials prefilled.
     * Any other result, including one without responseCode (read as -1), is passed to the listener
     * unchanged.
     */
    private void doOAuth2(final Bundle input, final LoginInfo loginInfo, final OnResultListener listener) {
        String appId = KVUtils.get(input, "appId");
        String uid = loginInfo.getUid();
        final String prefix = "[uid" + uid + "][appId:" + appId + "]";
        try {
            Intent intent = new Intent(context, OAuth2Activity.class);
            KVUtils.put(intent, input, "screenOrientation");
            KVUtils.put(intent, "uid", uid);
            KVUtils.put(intent, "appId", appId);
            KVUtils.put(intent, input, "responseType");
            intent.putExtra("activityResponse", new ActivityResponse(new BasicActivityResponse(listener) {
                
                @Override
                public void onResult(Bundle data) {
                    int resultCode = data.getInt("responseCode", -1);
                    if (Constants.RES_CODE_SWITCH_USER == resultCode) {
                        doLoginForOAuth(input, loginInfo.getUser(), loginInfo.getPwd(), listener);
                    } else {
                        callbackResult(prefix, data, listener);
                    }
                }
            }));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LOG.e(TAG, "[appId:" + appId + "][uid:" + uid + "] start oauth2 activity failed(Exception)", e);
            callbackError(prefix, Rcode.FAIL, null, listener);
        }
    }
    
    /**
     * Asks the server whether the user has authorized appId, with an empty scope. rcode 0 proceeds
     * to the token or auth code, and the four listed codes open the consent screen. Any other code
     * is reported as the error itself. The callback's uid and appId shadow the outer ones and are
     * only logged.
     */
    private void doCheckForAuthorize(final Bundle input, final LoginInfo loginInfo, final Bundle extra, final OnResultListener listener) {
        String uid = loginInfo.getUid();
        final String appId = KVUtils.get(input, "appId");
        agent.checkAppAuthed(uid, appId, "", new LoginAgent.OnCheckAppAuthedListener() {
            
            @Override
            public void onCheckAppAuthed(int rcode, final String uid, final String appId, String scope) {
                String prefix = "[rcode:" + rcode + "][uid:" + uid + "][appId:" + appId + "]";
                LOG.i(TAG, prefix + " check authorized callback");
                if (0 == rcode) {
                    doGetTokenOrAuthCode(input, loginInfo, extra, listener);
                } else if (Rcode.APP_APPLY_PERMISSIONS_REQUIRED == rcode
                        || Rcode.API_UNAUTHORIZED == rcode
                        || 2014 == rcode
                        || 2015 == rcode) {
                    doOAuth2(input, loginInfo, listener);
                } else {
                    callbackError(prefix, rcode, null, listener);
                }
            }
        });
    }
    
    /**
     * Same output keys as getTicket's immediate branch, used once login has finished.
     */
    private void doGetTicket(LoginInfo loginInfo, final OnResultListener listener) {
        Bundle output = new Bundle();
        KVUtils.put(output, "uid", loginInfo.getUid());
        KVUtils.put(output, "sid", loginInfo.getRTKT());
        callbackResult("", output, listener);
    }
    
    /**
     * Only the exact value "code" selects the auth-code request. Any other value, including null,
     * takes the token path.
     */
    private void doGetTokenOrAuthCode(Bundle input, LoginInfo loginInfo, Bundle extra, OnResultListener listener) {
        String responseType = KVUtils.get(input, "responseType");
        if (TextUtils.equal(responseType, "code")) {
            doGetAuthCode(input, loginInfo, extra, listener);
        } else {
            doGetTokenImplicit(input, loginInfo, extra, listener);
        }
    }
    
    /**
     * The token is requested with the stored uid and RTKT as session. The callback's appId shadows
     * the local one and is only used for logging.
     */
    private void doGetTokenImplicit(final Bundle input, final LoginInfo loginInfo, final Bundle extra, final OnResultListener listener) {
        String uid = loginInfo.getUid();
        String sid = loginInfo.getRTKT();
        String appId = KVUtils.get(input, "appId");
        agent.getToken(uid, sid, appId, null, "", new LoginAgent.OnTokenListener() {
            
            @Override
            public void onToken(int rcode, String appId, String openId, String thirdId, String accessToken, String refreshToken, long expiresTimeMillis) {
                // Both tokens are masked so they never reach the log.
                String prefix = "[rcode:" + rcode + "][appId:" + appId + "][openId:" + openId + "][thirdId:" + "" + "][accessToken:***][refreshToken:***][expiresin:" + expiresTimeMillis + "]";
                LOG.i(TAG, prefix + " get token callback");
                if (0 == rcode) {
                    Bundle output = new Bundle();
                    // Login extras go in first, so the fixed keys written next overwrite any extra
                    // with the same name.
                    if (null != extra) {
                        output.putAll(extra);
                    }
                    KVUtils.put(output, "thirdId", "");
                    KVUtils.put(output, "openId", openId);
                    KVUtils.put(output, "accessToken", accessToken);
                    KVUtils.put(output, "refreshToken", refreshToken);
                    // The expiry is stored as a long under "expireTimeMillis", whereas the
                    // callback parameter is named expiresTimeMillis.
                    output.putLong("expireTimeMillis", expiresTimeMillis);
                    callbackResult(prefix, output, listener);
                } else if (isNeedRelogin(rcode)) {
                    doReloginByAuthenticate(input, loginInfo, listener);
                } else {
                    callbackError(prefix, rcode, null, listener);
                }
            }
        });
    }
    
    /**
     * Mirrors doGetTokenImplicit, but returns a single "authCode" key and masks the code in the
     * log. Re-login and error handling are the same.
     */
    private void doGetAuthCode(final Bundle input, final LoginInfo loginInfo, final Bundle extra, final OnResultListener listener) {
        String uid = loginInfo.getUid();
        String sid = loginInfo.getRTKT();
        String appId = KVUtils.get(input, "appId");
        agent.getAuthCode(uid, sid, appId, "", new LoginAgent.OnAuthCodeListener() {
            
            @Override
            public void onAuthCode(int rcode, String code) {
                String prefix = "[rcode:" + rcode + "][code:***]";
                LOG.i(TAG, prefix + " get auth code callback");
                if (0 == rcode) {
                    Bundle output = new Bundle();
                    if (null != extra) {
                        output.putAll(extra);
                    }
                    KVUtils.put(output, "authCode", code);
                    callbackResult(prefix, output, listener);
                } else if (isNeedRelogin(rcode)) {
                    doReloginByAuthenticate(input, loginInfo, listener);
                } else {
                    callbackError(prefix, rcode, null, listener);
                }
            }
        });
    }
    
    /**
     * Runs after LoginActivity reports success, so a missing stored LoginInfo is treated as
     * LOCAL_STORAGE_FAILURE. "tkt" is checked first, so ticket requests never go through the
     * authorization check.
     */
    private void handleLoginCallback(Bundle input, Bundle extra, OnResultListener listener) {
        String appId = KVUtils.get(input, "appId");
        LoginInfo loginInfo = persistence.getLoginInfo();
        if (null == loginInfo) {
            callbackError("", Rcode.LOCAL_STORAGE_FAILURE, null, listener);
        } else {
            String responseType = KVUtils.get(input, "responseType");
            if (TextUtils.equal(responseType, "tkt")) {
                doGetTicket(loginInfo, listener);
            } else if (!isUserAuthorizeRequired(appId)) {
                doGetTokenOrAuthCode(input, loginInfo, extra, listener);
            } else {
                doCheckForAuthorize(input, loginInfo, extra, listener);
            }
        }
    }
    
    /**
     * 1163 is the only code that triggers doReloginByAuthenticate. Every other non-zero code is
     * reported to the listener.
     */
    private boolean isNeedRelogin(int rcode) {
        return (1163 == rcode);
    }
    
    /**
     * Null or empty users are never temporary. For example, "CT42" is temporary and "ct42" is not,
     * because the prefix check is case-sensitive.
     */
    private boolean isTemporaryAccount(String user) {
        return (!TextUtils.isEmpty(user) && user.startsWith("CT"));
    }
    
    /**
     * Returns true for null, empty or any appId not starting with "101". For example, "1015" needs
     * no check, while "2101" and "" do.
     */
    private boolean isUserAuthorizeRequired(String appId) {
        return (TextUtils.isEmpty(appId) || !appId.startsWith("101"));
    }
    
    /**
     * Joins declared method names with ";" for the failure log. This list includes private methods
     * and excludes inherited ones, so it is wider than what invoke can dispatch.
     */
    private String getMethods() {
        StringBuffer sb = new StringBuffer(128);
        boolean first = true;
        Method[] methods = getClass().getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (first) {
                first = false;
            } else {
                sb.append(";");
            }
            sb.append(methods[i].getName());
        }
        return sb.toString();
    }
    
    /**
     * Every Throwable from the listener is caught and logged, so a faulty listener cannot break
     * the binder or LoginAgent callback that delivered the result. A null listener simply drops
     * the result.
     */
    private void callbackResult(String prefix, Bundle data, OnResultListener listener) {
        try {
            if (null != listener) {
                listener.onResult(data);
            }
        } catch (Throwable e) {
            LOG.e(TAG, prefix + "[data:" + data + "] callback result failed(Throwable)", e);
        }
        
    }
    
    /**
     * message may be null: the preset failures in this class pass null and only activity errors
     * supply text.
     */
    private void callbackError(String prefix, int error, String message, OnResultListener listener) {
        try {
            if (null != listener) {
                listener.onError(new ErrInfo(error, message));
            }
        } catch (Throwable e) {
            LOG.e(TAG, prefix + "[error:" + error + "][message:" + message + "] callback error failed(Throwable)", e);
        }
        
    }
    
    /**
     * Like callbackResult, a null listener is skipped and listener exceptions are only logged.
     */
    private void callbackCancel(String prefix, OnResultListener listener) {
        try {
            if (null != listener) {
                listener.onCancel();
            }
        } catch (Throwable e) {
            LOG.e(TAG, prefix + " callback cancel failed(Throwable)", e);
        }
    }
    
    /**
     * The default relay for activity outcomes. Subclasses override only onResult to chain the next
     * step, so error and cancel always end the flow at the listener. It is non-static so it can
     * reach the outer callback helpers.
     */
    private class BasicActivityResponse extends IActivityResponse.Stub {
        private OnResultListener listener = null;
        
        public BasicActivityResponse(OnResultListener listener) {
            this.listener = listener;
        }
        
        @Override
        public void onResult(Bundle value) {
            callbackResult("", value, listener);
        }
        
        @Override
        public void onError(int error, String message) {
            callbackError("", error, message, listener);
        }
        
        @Override
        public void onCancel() {
            callbackCancel("", listener);
        }
    }
    
}
