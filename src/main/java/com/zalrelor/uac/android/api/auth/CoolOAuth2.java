/*
 * Implements the OAuth2 interface by sending each request either to an installed SSO client or,
 * when none is usable, to AssistActivity, which answers through a binder callback. Every public
 * operation returns at once with a typed future and runs its work as an Executor task. The SSO
 * client or the activity later completes the future through onResult, onError or onCancel. The
 * future wakes any thread blocked in getResult, then forwards the outcome to the caller's
 * OnAuthListener on the given Handler. A single Token holds the login state: login and getToken
 * write it, refreshToken updates it, and logout clears it; doLogin reads it to choose between
 * validating, refreshing and a full login.
 */
package com.zalrelor.uac.android.api.auth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.zalrelor.uac.android.api.Configuration;
import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Token;
import com.zalrelor.uac.android.api.comm.AssistActivity;
import com.zalrelor.uac.android.api.comm.Constants;
import com.zalrelor.uac.android.api.comm.OnResultListener;
import com.zalrelor.uac.android.api.comm.SSOClient;
import com.zalrelor.uac.android.api.ws.RequestBuilder;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.callback.IActivityResponse;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TextUtils;

import java.util.concurrent.TimeUnit;

/**
 * Every request carries appId. Some also carry appKey, and the token-based requests carry the
 * openId and access token from the shared Token.
 */
public class CoolOAuth2 implements OAuth2 {
	
	private static final String TAG = "CoolOAuth2";
	
    private Context context = null;
    private String appId = null;
    private String appKey = null;
    /**
     * Shared login state that every operation reads or writes from Executor threads. It starts
     * with only the appId set, so hasUser() decides how the first login call proceeds.
     */
    private Token token = new Token();
    /**
     * Built once with this device's id and model, then reused for every refresh and validate
     * request.
     */
    private RequestBuilder requestBuilder = null;
    
    /**
     * Copies appId into the token at once so token bundles carry it before any login has
     * completed.
     */
    public CoolOAuth2(Context context, String appId, String appKey) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        
        this.token.setAppId(appId);
        
        this.requestBuilder = new RequestBuilder();
        this.requestBuilder.setDeviceId(SystemUtils.getDeviceId(this.context));
        this.requestBuilder.setDeviceModel(SystemUtils.getDeviceModel());
    }
    
    public void setContext(Context context) {
    	this.context = context;
    }
    
    public Context getContext() {
        return this.context;
    }
    
    public String getAppId() {
        return this.appId;
    }
    
    /**
     * Changes only this field; the token keeps its earlier appId until handleTokenBundle copies
     * this field into it after the next login.
     */
    public void setAppId(String appId) {
    	this.appId = appId;
    }
    
    public Token getToken() {
        return this.token;
    }

    /**
     * Builds a new Configuration on each call from the current appId and appKey.
     */
    public Configuration getConfiguration() {
        return new Configuration(this.appId, this.appKey);
    }

    /**
     * Rechecks the installed packages on every call, so the answer can change if an SSO package is
     * installed or updated while the app runs.
     */
    @Override
    public boolean isSSOEnabled() {
        return isSSOSupported();
    }
    
    /**
     * Returns the future right away. The login finishes later, when the token check, refresh or
     * interactive login reports to the future. The scope is logged but not passed on by doLogin.
     */
    @Override
    public OAuth2Future<Bundle> login(Context context, String scope, Handler handler, OnAuthListener listener) {
        final String prefix = "[login][appId:" + this.appId + "][scope:" + scope + "]";
        // The future also serves as the result listener for the SSO client or activity, so those
        // callbacks complete it directly.
        final BundleFutureListener future = new BundleFutureListener(handler, listener);
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                long start = System.currentTimeMillis();
                long millis = 0;
                // Only exceptions thrown while the request is being dispatched are caught here.
                // Results that arrive later go through the future's own callbacks instead.
                try {
                    doLogin(scope, future);
                    millis = System.currentTimeMillis() - start;
                    LOG.i(TAG, prefix + "[millis:" + millis + "] do login");
                } catch (Exception e) {
                    millis = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + millis + "] do login failed(Exception)", e);
                    // Turns a dispatch failure into a generic FAIL error, so the caller's listener
                    // is always notified even when the request never went out.
                    future.onError(new ErrInfo(Rcode.FAIL));
                }
            }
        });
        return future;
    }

    /**
     * Refreshes using the stored refresh token without first checking whether a user is logged in.
     * If the server rejects the refresh, doRefreshToken falls back to an interactive login.
     */
    @Override
    public OAuth2Future<Bundle> refreshToken(Context context, Handler handler, OnAuthListener listener) {
        final String prefix = "[refreshToken][appId:" + this.appId + "]";
        final BundleFutureListener future = new BundleFutureListener(handler, listener);
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                long start = System.currentTimeMillis();
                long millis = 0;
                try {
                    doRefreshToken(future);
                    millis = System.currentTimeMillis() - start;
                    LOG.i(TAG, prefix + "[time:" + millis + "] do refresh token");
                } catch (Exception e) {
                    millis = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[time:" + millis + "] do refresh token failed(Exception)", e);
                    future.onError(new ErrInfo(Rcode.FAIL));
                }
            }
        });
        return future;
    }

    /**
     * Completes locally, with no SSO or network call. IntegerFutureListener ignores the bundle and
     * always produces 0, so a logout always reports done with 0.
     */
    @Override
    public OAuth2Future<Integer> logout(Context context, Handler handler, OnAuthListener listener) {
        final String prefix = "[logout][appId:" + this.appId + "]";
        final IntegerFutureListener future = new IntegerFutureListener(handler, listener);
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                long start = System.currentTimeMillis();
                long millis = 0;
                // Clears the shared Token, so the next login call finds no user and runs a full
                // doLoginAndAuth.
                token.clear();
                future.onResult(token.toBundle());
                millis = System.currentTimeMillis() - start;
                LOG.i(TAG, prefix + "[millis:" + millis + "] do logout");
            }
        });
        return future;
    }
    
    /**
     * The future's result is the authCode string taken from the returned bundle. No token is
     * stored along this path.
     */
    @Override
    public OAuth2Future<String> getAuthCode(Context context, String scope, Handler handler, OnAuthListener listener) {
        final String prefix = "[getAuthCode][appId:" + this.appId + "][scope:" + scope + "]";
        final StringFutureListener future = new StringFutureListener(handler, listener);
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                long start = System.currentTimeMillis();
                long millis = 0;
                try {
                    doGetAuthCode(scope, future);
                    millis = System.currentTimeMillis() - start;
                    LOG.i(TAG, prefix + "[millis:" + millis + "] do get auth code");
                } catch (Exception e) {
                    millis = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[time:" + millis + "] do get auth code failed(Exception)", e);
                    future.onError(new ErrInfo(Rcode.FAIL));
                }
            }
        });
        return future;
    }

    /**
     * Works like getAuthCode but also sends the account as username, so the SSO client or activity
     * can authorise a specific account.
     */
    @Override
    public OAuth2Future<String> getAuthCodeBySwitchAccount(Context context, String account, String scope, Handler handler, 
            OAuth2.OnAuthListener listener) {
        final String prefix = "[getAuthCodeBySwitchAccount][appId:" + this.appId + 
                "][account:" + account + "][scope:" + scope + "]";
        final StringFutureListener future = new StringFutureListener(handler, listener);
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                long start = System.currentTimeMillis();
                long millis = 0;
                try {
                    doGetAuthCodeBySwitchAccount(account, scope, future);
                    millis = System.currentTimeMillis() - start;
                    LOG.i(TAG, prefix + "[millis:" + millis + "] do switch account and get auth code");
                } catch (Exception e) {
                    millis = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[time:" + millis + "] do switch account and get auth code failed(Exception)", e);
                    future.onError(new ErrInfo(Rcode.FAIL));
                }
            }
        });
        return future;
    }

    /**
     * Resolves to true only when the SSO client reports login equal to "1". When no SSO client is
     * usable, it resolves to false instead of an error.
     */
    @Override
    public OAuth2Future<Boolean> isSystemLogin(Context context, Handler handler, OnAuthListener listener) {
        final String prefix = "[isSystemLogin][appId:" + this.appId + "]";
        final BooleanFutureListener future = new BooleanFutureListener(handler, listener);
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                long start = System.currentTimeMillis();
                long millis = 0;
                try {
                    isSSOLoginInternal(future);
                    millis = System.currentTimeMillis() - start;
                    LOG.i(TAG, prefix + "[millis:" + millis + "] do ask SSO login");
                } catch (Exception e) {
                    millis = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[time:" + millis + "] do ask SSO login failed(Exception)", e);
                    future.onError(new ErrInfo(Rcode.FAIL));
                }
            }
        });
        return future;
    }

    /**
     * Fails with SERVER_UNINSTALLED when no SSO client is usable, because no web fallback exists
     * for sessions.
     */
    @Override
    public OAuth2Future<Session> getDefaultSession(Context context, Handler handler, OnAuthListener listener) {
        final String prefix = "[getDefaultSession][appId:" + this.appId + "]";
        final SessionFutureListener future = new SessionFutureListener(handler, listener);
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                long start = System.currentTimeMillis();
                long millis = 0;
                try {
                    doGetDefaultSession(future);
                    millis = System.currentTimeMillis() - start;
                    LOG.i(TAG, prefix + "[millis:" + millis + "] do get default session");
                } catch (Exception e) {
                    millis = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[time:" + millis + "] do get default session failed(Exception)", e);
                    future.onError(new ErrInfo(Rcode.FAIL));
                }
            }
        });
        return future;
    }

    /**
     * Has the same SSO-only rule as getDefaultSession. The result is null when the reply lacks a
     * username or openId.
     */
    @Override
    public OAuth2Future<Account> getDefaultAccount(Context context, Handler handler, OnAuthListener listener) {
        final String prefix = "[getDefaultAccount][appId:" + this.appId + "]";
        final AccountFutureListener future = new AccountFutureListener(handler, listener);
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                long start = System.currentTimeMillis();
                long millis = 0;
                try {
                    doGetDefaultAccount(future);
                    millis = System.currentTimeMillis() - start;
                    LOG.i(TAG, prefix + "[millis:" + millis + "] do get default account");
                } catch (Exception e) {
                    millis = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[time:" + millis + "] do get default account failed(Exception)", e);
                    future.onError(new ErrInfo(Rcode.FAIL));
                }
            }
        });
        return future;
    }
    
    /**
     * Always runs the interactive login for the given account, whatever state the token is in, and
     * stores the returned token.
     */
    @Override
    public OAuth2Future<Bundle> getToken(Context context, String account, Handler handler, OnAuthListener listener) {
        final String prefix = "[getToken][appId:" + this.appId + "][account:" + account + "]";
        final BundleFutureListener future = new BundleFutureListener(handler, listener);
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                long start = System.currentTimeMillis();
                long millis = 0;
                try {
                    doLoginAndAuth(account, future);
                    millis = System.currentTimeMillis() - start;
                    LOG.i(TAG, prefix + "[millis:" + millis + "] do login and auth");
                } catch (Exception e) {
                    millis = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + millis + "] do login and auth failed(Exception)", e);
                    future.onError(new ErrInfo(Rcode.FAIL));
                }
            }
        });
        return future;
    }
    
    /**
     * The result integer is always 0 on success. The UI step is handled entirely by the SSO client
     * or AssistActivity.
     */
    @Override
    public OAuth2Future<Integer> showUserInfo(Context context, Handler handler, OnAuthListener listener) {
        final String prefix = "[showUserInfo][appId:" + this.appId + "]";
        final IntegerFutureListener future = new IntegerFutureListener(handler, listener);
        Executor.execute(new Executor.RunNoThrowable(prefix) {

            @Override
            public void rundo() {
                long start = System.currentTimeMillis();
                long millis = 0;
                try {
                    doShowUserInfo(future);
                    millis = System.currentTimeMillis() - start;
                    LOG.i(TAG, prefix + "[millis:" + millis + "] do show user info");
                } catch (Exception e) {
                    millis = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + millis + "] do show user info failed(Exception)", e);
                    future.onError(new ErrInfo(Rcode.FAIL));
                }
            }
            
        });
        return future;
    }
    
    /**
     * Chooses the cheapest path that still gives a usable token: validate a fresh token, refresh
     * an expired one, or log in again. Both network paths fall back to doLoginAndAuth with an
     * empty account when the server rejects them, so the caller always ends up with either a token
     * or an error from the login UI.
     */
    private void doLogin(String scope, BundleFutureListener listener) throws Exception {
        //1 如果token有用户信息
        if (this.token.hasUser()) {
            //2 如果token处于有效期内，则进行token校验，校验通过之后返回
            if (this.token.isTokenValid()) {
                LOG.i(TAG, "[openId:" + this.token.getOpenId() + "] do validate token");
                doValidateToken(listener);
            } 
            //3 如果token处于过期期内，则进行token刷新
            else {
                LOG.i(TAG, "[openId:" + this.token.getOpenId() + "] do refresh token");
                doRefreshToken(listener);
            }
        } 
        //4 如果token无用户信息
        else {
            // An empty username leaves the choice of account to the SSO client or the web login
            // page.
            doLoginAndAuth("", listener);
        }
    }
    
    /**
     * Sends the current openId and access token, which are empty or stale until a login has filled
     * the Token.
     */
    private void doShowUserInfo(IntegerFutureListener listener) throws Exception {
        Bundle request = new Bundle();
        request.putInt("requestCode", Constants.REQ_CODE_SHOWUSERINFO);
        KVUtils.put(request, "appId", this.appId);
        KVUtils.put(request, "openId", this.token.getOpenId());
        KVUtils.put(request, "accessToken", this.token.getAccessToken());
        
        // Uses the SSO client when a supported package is present; otherwise it falls back to
        // AssistActivity, passing the same request Bundle as intent extras.
        if (isSSOSupported()) {
            SSOClient client = new SSOClient(this.context);
            client.invoke("showUserInfo", request, new BasicResultHandler(-1, listener));
        } else {
            Intent i = AssistActivity.getIntent(this.context);
            i.putExtras(request);
            // The Stub is a binder callback wrapped in ActivityResponse so it can travel in the
            // intent. AssistActivity reports through it, and each call is forwarded to the future
            // unchanged.
            i.putExtra("activityResponse", new ActivityResponse(new IActivityResponse.Stub() {
                @Override
                public void onResult(Bundle value) throws RemoteException {
                    // A null value is accepted here because IntegerFutureListener.toResult ignores
                    // its argument.
                    listener.onResult(value);
                }

                @Override
                public void onError(int error, String message) throws RemoteException {
                    listener.onError(new ErrInfo(error, message));
                }

                @Override
                public void onCancel() throws RemoteException {
                    listener.onCancel();
                }
            }));
            this.context.startActivity(i);
        }
    }
    
    private void isSSOLoginInternal(BooleanFutureListener listener) throws Exception {
        // Passing null completes the future normally; BooleanFutureListener.toResult maps a null
        // bundle to false.
        if (!isSSOSupported()) {
            LOG.i(TAG, "[appId:" + appId + "] ask system login but sso uninstalled ...");
            //没有SSO客户端时，通过onResult通知调用方未登录
            listener.onResult(null);
            return;
        }
        
        // Sends only the appId with no credentials, as the client is asked only whether a user is
        // logged in.
        Bundle request = new Bundle();
        request.putInt("requestCode", Constants.REQ_CODE_ISLOGIN);
        KVUtils.put(request, "appId", this.appId);
        
        SSOClient client = new SSOClient(this.context);
        client.invoke("isLogin", request, new BasicResultHandler(-1, listener));
    }
    
    /**
     * The reply bundle is turned into an Account by AccountFutureListener.toResult.
     */
    private void doGetDefaultAccount(AccountFutureListener listener) throws Exception {
        if (!isSSOSupported()) {
            LOG.i(TAG, "[appId:" + appId + "] get default account but sso uninstalled ...");
            // Completes the future with an error at once, so the caller's listener hears about it
            // without waiting.
            listener.onError(new ErrInfo(Rcode.SERVER_UNINSTALLED));
            return;
        }
        
        Bundle request = new Bundle();
        request.putInt("requestCode", 104);
        KVUtils.put(request, "appId", this.appId);
        KVUtils.put(request, "appKey", this.appKey);
        
        SSOClient client = new SSOClient(this.context);
        client.invoke("getDefaultAccount", request, new BasicResultHandler(-1, listener));
    }
    
    /**
     * Sends the same request code and fields as doGetDefaultAccount. Only the method name passed
     * to invoke differs, and SessionFutureListener parses the reply into uid and sid.
     */
    private void doGetDefaultSession(SessionFutureListener listener) throws Exception {
        if (!isSSOSupported()) {
            LOG.i(TAG, "[appId:" + appId + "] get default session but sso uninstalled ...");
            listener.onError(new ErrInfo(Rcode.SERVER_UNINSTALLED));
            return;
        }
        
        Bundle request = new Bundle();
        request.putInt("requestCode", 104);
        KVUtils.put(request, "appId", this.appId);
        KVUtils.put(request, "appKey", this.appKey);
        
        SSOClient client = new SSOClient(this.context);
        client.invoke("getDefaultSession", request, new BasicResultHandler(-1, listener));
    }
    
    /**
     * Sends appKey and scope. The reply's authCode is read by StringFutureListener, and no token
     * state changes.
     */
    private void doGetAuthCode(String scope, StringFutureListener listener) throws Exception {
        Bundle request = new Bundle();
        request.putInt("requestCode", 105);
        KVUtils.put(request, "appId", this.appId);
        KVUtils.put(request, "appKey", this.appKey);
        KVUtils.put(request, "scope", scope);
        
        if (isSSOSupported()) {
            SSOClient client = new SSOClient(this.context);
            client.invoke("getAuthCode", request, new BasicResultHandler(-1, listener));
        } else {
            Intent i = AssistActivity.getIntent(this.context);
            i.putExtras(request);
            i.putExtra("activityResponse", new ActivityResponse(new IActivityResponse.Stub() {
                @Override
                public void onResult(Bundle value) throws RemoteException {
                    // The activity callback may deliver null, which is turned into error 4013 here
                    // rather than reaching toResult. The SSO path has no such check and passes its
                    // bundle straight to toResult.
                    if (null == value) {
                        LOG.e(TAG, "[appId:" + appId + "] empty response while getting auth code from wap");
                        listener.onError(new ErrInfo(4013));
                    } else {
                        listener.onResult(value);
                    }
                }

                @Override
                public void onError(int error, String message) throws RemoteException {
                    listener.onError(new ErrInfo(error, message));
                }

                @Override
                public void onCancel() throws RemoteException {
                    listener.onCancel();
                }
            }));
            this.context.startActivity(i);
        }
    }

    /**
     * The request is the same as in doGetAuthCode with username added. Both share the rule that a
     * null activity reply becomes error 4013.
     */
    private void doGetAuthCodeBySwitchAccount(String account, String scope, StringFutureListener listener) throws Exception {
        Bundle request = new Bundle();
        request.putInt("requestCode", 106);
        KVUtils.put(request, "appId", this.appId);
        KVUtils.put(request, "appKey", this.appKey);
        KVUtils.put(request, "scope", scope);
        KVUtils.put(request, "username", account);
        
        if (isSSOSupported()) {
            SSOClient client = new SSOClient(this.context);
            client.invoke("getAuthCodeBySwitchAccount", request, new BasicResultHandler(-1, listener));
        } else {
            Intent i = AssistActivity.getIntent(this.context);
            i.putExtras(request);
            i.putExtra("activityResponse", new ActivityResponse(new IActivityResponse.Stub() {
                @Override
                public void onResult(Bundle value) throws RemoteException {
                    if (null == value) {
                        LOG.e(TAG, "[appId:" + appId + "] empty response while getting auth code from wap");
                        listener.onError(new ErrInfo(4013));
                    } else {
                        listener.onResult(value);
                    }
                }

                @Override
                public void onError(int error, String message) throws RemoteException {
                    listener.onError(new ErrInfo(error, message));
                }

                @Override
                public void onCancel() throws RemoteException {
                    listener.onCancel();
                }
            }));
            this.context.startActivity(i);
        }
    }

    /**
     * Runs the interactive login and stores the result in the shared Token through
     * handleTokenBundle. The result is tagged loginType "sso" or "wap" by the path that served it.
     * doLogin, doRefreshToken and doValidateToken all rely on this method as their fallback.
     */
    private void doLoginAndAuth(String account, BundleFutureListener listener) throws Exception {
        Bundle request = new Bundle();
        request.putInt("requestCode", Constants.REQ_CODE_LOGIN);
        KVUtils.put(request, "appId", this.appId);
        KVUtils.put(request, "appKey", this.appKey);
        KVUtils.put(request, "username", account);
        
        if (isSSOSupported()) {
        	SSOClient client = new SSOClient(this.context);
        	// Overrides handleBundle so the token is stored on the thread that receives the SSO
        	// reply, before the future sees the bundle. If handleTokenBundle throws,
        	// BasicResultHandler reports error -1 instead.
        	client.invoke("login", request, new BasicResultHandler(-1, listener) {
                @Override
                protected Bundle handleBundle(Bundle bundle) {
                    bundle.putString("loginType", "sso");
                    return handleTokenBundle(bundle);
                }
            });
        } else {
            Intent i = AssistActivity.getIntent(this.context);
            i.putExtras(request);
            i.putExtra("activityResponse", new ActivityResponse(new IActivityResponse.Stub() {
                @Override
                public void onResult(Bundle value) throws RemoteException {
                    if (null == value) {
                        LOG.e(TAG, "[appId:" + appId + "] empty response while logining from wap");
                        listener.onError(new ErrInfo(4013));
                    } else {
                        // Writes the tag into the received bundle before handleTokenBundle copies
                        // it into the result it returns.
                        value.putString("loginType", "wap");
                        listener.onResult(handleTokenBundle(value));
                    }
                }

                @Override
                public void onError(int error, String message) throws RemoteException {
                    listener.onError(new ErrInfo(error, message));
                }

                @Override
                public void onCancel() throws RemoteException {
                    listener.onCancel();
                }
            }));
            this.context.startActivity(i);
        }
    }
    
    /**
     * Runs synchronously on the calling Executor thread. It updates the access token, refresh
     * token and expiry in place, keeps the openId, and completes the future directly without any
     * SSO round trip.
     */
    private void doRefreshToken(BundleFutureListener listener) throws Exception {
        RequestBuilder.Requester requester = this.requestBuilder.buildRefreshTokenRequest(this.appId, this.appKey, this.token.getRefreshToken());
        requester.execute();
        
        if (!requester.isOK()) {
            LOG.e(TAG, "[appId:" + this.appId + "] refresh token failed(" + requester.getRcode() + ")");
            // A rejected refresh falls back to a full interactive login, so the caller still gets
            // a token or a UI-driven error.
            doLoginAndAuth("", listener);
        } else {
            String newAccessToken = requester.getString("AccessToken");
            String newRefreshToken = requester.getString("RefreshToken");

            // Long.valueOf throws on a missing or non-numeric value. That exception propagates to
            // refreshToken's or login's catch and becomes a FAIL error.
            String expire = requester.getString("Expiresin");
            long newExpireTimeMillis = Long.valueOf(expire);
            long lastTimeMillis = System.currentTimeMillis();
            // The server value is added to the current wall-clock time, so it is treated as a
            // duration in milliseconds. For example, "7200000" received at 1,000,000 gives an
            // expiry of 7,201,000.
            newExpireTimeMillis += lastTimeMillis;
            
            this.token.setAccessToken(newAccessToken);
            this.token.setRefreshToken(newRefreshToken);
            this.token.setExpireTimeMillis(newExpireTimeMillis);
            // Records when this token was issued, which is the same instant the expiry was
            // computed from.
            this.token.setLastTimeMillis(lastTimeMillis);
            
            listener.onResult(this.token.toBundle());
        }
    }
    
    /**
     * Asks the server whether the stored token is still accepted. On success the stored token is
     * returned unchanged, with no fields updated.
     */
    private void doValidateToken(BundleFutureListener listener) throws Exception {
        String accessToken = this.token.getAccessToken();
        String openId = this.token.getOpenId();
        RequestBuilder.Requester requester = this.requestBuilder.buildValidateTokenRequest(this.appId, openId, accessToken);
        requester.execute();
        
        if (!requester.isOK()) {
            LOG.e(TAG, "[appId:" + this.appId + "][openId:" + openId + 
                "] validate token failed(" + requester.getRcode() + ")");
            // A rejected token triggers a fresh interactive login, not a refresh attempt.
            doLoginAndAuth("", listener);
        } else {
            listener.onResult(this.token.toBundle());
        }
    }
    
    // SSO is usable if any of these packages is installed with at least the required version
    private boolean isSSOSupported() {
    	String uac = "com.zalrelor.uac.android";
    	String sync = "com.android.coolwind";
    	String launcher = "com.yulong.android.launcher3";
    	int uacv = 2;
    	int syncv = 2014111501;
    	int launcherv = 2014111501;
    	// Checks run in order and stop at the first match, so each call makes at most three
    	// package manager lookups.
    	if (isSSOInstalled(uac, uacv) || isSSOInstalled(sync, syncv) || isSSOInstalled(launcher, launcherv)) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Returns false when the package is absent or older than versionCodeRequired. For example, an
     * installed versionCode of 1 against a required 2 gives false.
     */
    private boolean isSSOInstalled(String packageName, int versionCodeRequired) {
    	PackageManager pm = this.context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks for the basic PackageInfo only; a package that is not installed throws
            // NameNotFoundException and is not returned as null.
            packageInfo = pm.getPackageInfo(packageName, 0);
            if (null == packageInfo) {
                LOG.e(TAG, "[packageName:" + packageName + "] get package info failed(null)");
                return false;
            }
            if (packageInfo.versionCode >= versionCodeRequired) {
                LOG.d(TAG, "[packageName:" + packageName + "][versionCode:" + packageInfo.versionCode + "] >= [versionCodeRequired:" + versionCodeRequired + "] sso installed ...");
                return true;
            } else {
                LOG.i(TAG, "[packageName:" + packageName + "][versionCode:" + packageInfo.versionCode + "] < [versionCodeRequired:" + versionCodeRequired + "] sso uninstalled ...");
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LOG.w(TAG, "[packageName:" + packageName + "] get package info failed(NameNotFoundException)");
            return false;
        }
    }
    
    /**
     * Copies the login reply into the shared Token and returns the token's bundle. The extra
     * fields thirdId, src_hash and loginType are added to the returned bundle only and are never
     * stored in the Token.
     */
    private Bundle handleTokenBundle(Bundle bundle) {
        String openId = bundle.getString("openId");
        String accessToken = bundle.getString("accessToken");
        String refreshToken = bundle.getString("refreshToken");

        // Bundle.getLong returns 0 when the key is absent, so a reply without an expiry stores 0.
        long expireTimeMillis = bundle.getLong("expireTimeMillis");
        long lastTimeMillis = System.currentTimeMillis();
        // A positive value is relative to now and becomes absolute; for example, 3600000 at time
        // 5,000 becomes 3,605,000. A zero or negative value is stored as-is.
        if (expireTimeMillis > 0) {
            expireTimeMillis += lastTimeMillis;
        }
        
        // Resets the token's appId to the current field, so a change made through setAppId takes
        // effect in the Token here.
        this.token.setAppId(this.appId);
        this.token.setOpenId(openId);
        this.token.setAccessToken(accessToken);
        this.token.setRefreshToken(refreshToken);
        this.token.setExpireTimeMillis(expireTimeMillis);
        this.token.setLastTimeMillis(lastTimeMillis);
        
        // The bundle is taken before the extras are added, so later toBundle calls will not
        // include thirdId, src_hash or loginType.
        Bundle data = this.token.toBundle();
        
        //处理从客户端获取到的thirdId值,src_hash和loginType值
        String thirdId = bundle.getString("thirdId");
        String srcHash = bundle.getString("src_hash");
        String loginType = bundle.getString("loginType");
        KVUtils.put(data, "thirdId", thirdId);
        KVUtils.put(data, "src_hash", srcHash);
        KVUtils.put(data, "loginType", loginType);
        
        return data;
    }

    /**
     * With a Handler, the listener runs on that Handler's thread. Without one, it runs on whatever
     * thread completed the future, and any Throwable is caught and logged so the caller's code
     * cannot break the completing thread.
     */
    private void handleErrorCallback(final ErrInfo error, Handler handler, final OnAuthListener listener) {
        if (null != handler) {
            handler.post(new Executor.RunNoThrowable("callback for error") {
                @Override
                public void rundo() {
                    if (null != listener) {
                        listener.onError(error);
                    }
                }
                
            });
        } else {
            try {
                if (null != listener) {
                    listener.onError(error);
                }
            } catch (Throwable e) {
                LOG.e(TAG, "callback for error failed(Throwable)", e);
            }
        }
    }
    
    /**
     * Follows the same threading rule as handleErrorCallback, and delivers the typed result that
     * the future produced.
     */
    private void handleDoneCallback(final Object object, Handler handler, final OnAuthListener listener) {
        if (null != handler) {
            handler.post(new Executor.RunNoThrowable("callback for done") {

                @Override
                public void rundo() {
                    if (null != listener) {
                        listener.onDone(object);
                    }
                }
                
            });
        } else {
            try {
                if (null != listener) {
                    listener.onDone(object);
                }
            } catch (Throwable e) {
                LOG.e(TAG, "callback for done failed(Throwable)", e);
            }
        }
    }
    
    /**
     * Follows the same threading rule as handleErrorCallback, and carries no payload.
     */
    private void handleCancelCallback(Handler handler, final OnAuthListener listener) {
        if (null != handler) {
            handler.post(new Executor.RunNoThrowable("callback for cancel") {

                @Override
                public void rundo() {
                    if (null != listener) {
                        listener.onCancel();
                    }
                }
                
            });
        } else {
            try {
                if (null != listener) {
                    listener.onCancel();
                }
            } catch (Throwable e) {
                LOG.e(TAG, "callback for cancel failed(Throwable)", e);
            }
        }
    }
    
    /**
     * Wraps a result listener so the bundle can be transformed through handleBundle before
     * delivery. Cancel and error pass straight through. The requestCode argument is not stored.
     */
    private class BasicResultHandler implements OnResultListener {
        private OnResultListener listener = null;
        
        public BasicResultHandler(int requestCode, OnResultListener listener) {
            this.listener = listener;
        }
        
        @Override
        public void onResult(Bundle bundle) {
            Bundle data = null;
            int rcode = -1;
            // rcode becomes 0 only when handleBundle returns normally, so the finally block can
            // tell success from a thrown exception.
            try {
                data = handleBundle(bundle);
                rcode = 0;
            } finally {
                // On an exception, the listener receives error -1 and the exception still
                // propagates out of onResult once the finally block ends.
                if (0 == rcode) {
                    if (null != this.listener) {
                        this.listener.onResult(data);
                    }
                } else {
                    if (null != this.listener) {
                        this.listener.onError(new ErrInfo(rcode));
                    }
                }
            }
        }

        @Override
        public void onCancel() {
            if (null != this.listener) {
                this.listener.onCancel();
            }
        }

        @Override
        public void onError(ErrInfo error) {
            if (null != this.listener) {
                this.listener.onError(error);
            }
        }
        
        /**
         * The default passes the bundle through unchanged. doLoginAndAuth overrides it to store
         * the token.
         */
        protected Bundle handleBundle(Bundle bundle) {
            return bundle;
        }
    }
    
    /**
     * Works both as the caller's future and as the OnResultListener given to the SSO client or
     * activity. The first of onResult, onError or onCancel sets done, wakes blocked getResult
     * callers and dispatches the matching OnAuthListener callback.
     */
    private abstract class BasicFutureListener<V> implements OAuth2Future<V>, OnResultListener {
        public boolean done = false;
        public boolean cancel = false;
        /**
         * Starts as FAIL, so getError before completion reports failure. A successful onResult
         * replaces it with ErrInfo(0).
         */
        public ErrInfo error = new ErrInfo(Rcode.FAIL);
        /**
         * Each subclass constructor sets a type-specific initial value. getResult returns that
         * value when a wait ends without completion.
         */
        public V result = null;
        private Handler handler = null;
        private OnAuthListener listener = null;
        
        public BasicFutureListener(Handler handler, OnAuthListener listener) {
            this.handler = handler;
            this.listener = listener;
        }
        
        @Override
        public boolean isDone() {
            return this.done;
        }
        
        @Override
        public boolean isCanceled() {
            return this.cancel;
        }
        
        @Override
        public ErrInfo getError() {
            return this.error;
        }

        @Override
        public V getResult() {
            // Throws IllegalStateException when called on the main looper before completion,
            // because the wait could block the UI thread until an answer that may itself need that
            // thread.
            if (!this.done) {
                ensureNotOnMainThread();
            }
            synchronized (this) {
                // done is checked again under the monitor because completion may have happened
                // between the first check and taking the lock; it only returns early when done was
                // already set.
                if (!this.done) {
                    try {
                        wait();    
                    } catch (InterruptedException e) {
                        LOG.e(TAG, "wait future result failed(InterruptedException)", e);
                    }
                }
            }
            // After an InterruptedException the result returned is whatever value is current,
            // possibly the subclass's initial value.
            return this.result;
        }
        
        @Override
        public V getResult(long time, TimeUnit unit) {
            if (!done) {
                ensureNotOnMainThread();
            }
            synchronized (this) {
                if (!done) {
                    try {
                        // TimeUnit.toMillis(0) is 0, and Object.wait(0) waits with no time limit,
                        // so a zero timeout behaves like getResult(). After a real timeout, the
                        // initial value is returned.
                        wait(unit.toMillis(time));
                    } catch (InterruptedException e) {
                        LOG.e(TAG, "[time:][unit:" + unit + "] wait future result failed(InterruptedException)", e);
                    }
                }
            }
            return this.result;
        }

        @Override
        public void onResult(Bundle bundle) {
            // rcode stays -1 if toResult throws, which sends the finally block to the error
            // branch.
            int rcode = -1;
            try {
                this.result = toResult(bundle);
                rcode = 0;
            } finally {
                // Completion state is written before waking waiters, so a woken getResult caller
                // sees the final result and error.
                this.cancel = false;
                this.error = new ErrInfo(rcode);
                // done is set inside the same monitor as notifyAll, and waiters reacquire that
                // monitor before they return, so they always observe done as true.
                synchronized (BasicFutureListener.this) {
                    BasicFutureListener.this.notifyAll();
                    BasicFutureListener.this.done = true;
                }
                // When toResult fails, the listener gets RPC_FAILURE while the stored error is
                // ErrInfo(-1). The toResult exception then propagates to whoever called onResult.
                if (0 != rcode) {
                    handleErrorCallback(new ErrInfo(Rcode.RPC_FAILURE), this.handler, this.listener);
                } else {
                    handleDoneCallback(this.result, this.handler, this.listener);
                }
            }
        }
        
        @Override
        public void onCancel() {
            // A cancel leaves result at its initial value and records FAIL, so getError does not
            // report success.
            this.cancel = true;
            this.error = new ErrInfo(Rcode.FAIL);
            synchronized (BasicFutureListener.this) {
                BasicFutureListener.this.notifyAll();
                BasicFutureListener.this.done = true;
            }
            handleCancelCallback(this.handler, this.listener);
        }

        /**
         * Stores the error as given, so getError returns the same ErrInfo that the listener
         * receives.
         */
        @Override
        public void onError(ErrInfo error) {
            this.cancel = false;
            this.error = error;
            synchronized (BasicFutureListener.this) {
                BasicFutureListener.this.notifyAll();
                BasicFutureListener.this.done = true;
            }
            handleErrorCallback(error, this.handler, this.listener);
        }
        
        /**
         * Looper.myLooper() is null on threads without a looper, such as Executor workers, so
         * those are allowed to block.
         */
        private void ensureNotOnMainThread() {  
            Looper looper = Looper.myLooper();  
            if (looper != null && looper == Looper.getMainLooper()) {  
                IllegalStateException e = new IllegalStateException("calling on main thread may lead to deadlock and/or ANRs");
                LOG.e(TAG, "calling on main thread may lead to deadlock and/or ANRs", e);
                throw e;
            }  
        } 
        
        /**
         * Converts the reply bundle into the future's result type. An exception thrown here makes
         * onResult report RPC_FAILURE.
         */
        protected abstract V toResult(Bundle bundle);
        
    }
    
    /**
     * Passes the bundle through unchanged. The result may be null when the SSO client or activity
     * returns null.
     */
    private class BundleFutureListener extends BasicFutureListener<Bundle> {
        public BundleFutureListener(Handler handler, OnAuthListener listener) {
            super(handler, listener);
            this.result = null;
        }
        
        @Override
        protected Bundle toResult(Bundle bundle) {
            return bundle;
        }
    }
    
    private class StringFutureListener extends BasicFutureListener<String> {
        public StringFutureListener(Handler handler, OnAuthListener listener) {
            super(handler, listener);
            this.result = null;
        }
        
        @Override
        public String toResult(Bundle bundle) {
            // Reads only authCode. A null bundle makes this throw, which onResult turns into an
            // RPC_FAILURE error.
            return bundle.getString("authCode");
        }
    }
    
    private class IntegerFutureListener extends BasicFutureListener<Integer> {
        public IntegerFutureListener(Handler handler, OnAuthListener listener) {
            super(handler, listener);
            // -1 is what getResult returns before completion. Any successful completion yields 0
            // from toResult.
            this.result = -1;
        }

        @Override
        public Integer toResult(Bundle bundle) {
            // The bundle is ignored, so success is signalled only by the future completing
            // normally.
            return 0;
        }
    }
    
    /**
     * Starts at false, so an interrupted or timed-out wait reads as "not logged in".
     */
    private class BooleanFutureListener extends BasicFutureListener<Boolean> {
        public BooleanFutureListener(Handler handler, OnAuthListener listener) {
            super(handler, listener);
            this.result = false;
        }

        @Override
        protected Boolean toResult(Bundle bundle) {
            if (null == bundle) {
                return false;
            }
            String login = bundle.getString("login");
            // Only the exact string "1" means logged in. An absent key or any other value gives
            // false.
            return TextUtils.equal("1", login);
        }
        
    }
    
    /**
     * Produces a null session, not an error, when uid or sid is empty. Callers must null-check a
     * result that was reported as done.
     */
    private class SessionFutureListener extends BasicFutureListener<Session> {
        public SessionFutureListener(Handler handler, OnAuthListener listener) {
            super(handler, listener);
            this.result = null;
        }

        @Override
        protected Session toResult(Bundle bundle) {
            String uid = bundle.getString("uid");
            String sid = bundle.getString("sid");
            // Both fields must be non-empty; for example, uid "42" with an empty sid still gives
            // null.
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sid)) {
                LOG.e(TAG, "[uid:" + uid + "][sid:" + sid + "] empty uid or sid while getting session");
                return null;
            }
            Session session = new Session();
            session.setUid(uid);
            session.setSid(sid);
            return session;
        }
        
    }
    
    /**
     * Builds an Account from the SSO reply. localAvatarUrl is optional, while username and openId
     * are required.
     */
    private class AccountFutureListener extends BasicFutureListener<Account> {
        public AccountFutureListener(Handler handler, OnAuthListener listener) {
            super(handler, listener);
            this.result = null;
        }

        @Override
        protected Account toResult(Bundle bundle) {
            String username = bundle.getString("username");
            String openId = bundle.getString("openId");
            String localAvatarUrl = bundle.getString("localAvatarUrl");
            
            // When either required field is empty, the future still reports done, with a null
            // result.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(openId)) {
                LOG.e(TAG, "[username:" + username + "][openId:" + openId + "] empty account or openId while getting account");
                return null;
            }
            
            Account account = new Account();
            account.setAccount(username);
            account.setOpenId(openId); 
            account.setLocalAvatarUrl(localAvatarUrl);
            return account;
        }
    }

}
