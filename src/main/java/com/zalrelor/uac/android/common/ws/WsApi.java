/*
 * Wraps the base web-service calls for login, logout and password change so that each successful
 * server result also updates local storage before the caller's listener is told. The factory falls
 * back to settings-backed persistence when none is passed, and that one store is shared by all
 * three callbacks. A server success becomes Rcode.LOCAL_STORAGE_FAILURE when the local write
 * fails, so callers see one combined result code. Each method always returns true; the real
 * outcome arrives only through the listener.
 */
package com.zalrelor.uac.android.common.ws;

import android.content.Context;
import android.os.Handler;

import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.storage.Persistence;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.android.common.util.LOG;

/**
 * Web services api.
 */
public class WsApi extends BasicWsApi {

    private static final String TAG = "WsApi";

    private Persistence persistence = null;

    public static WsApi get(Context context, Handler handler, Persistence persistence) {
        if (null == persistence) {
            persistence = SettingsPersistence.get(context);
        }
        return new WsApi(context, handler, persistence);
    }
    
    /**
     * Private so instances come only from get, which guarantees a non-null persistence.
     */
    private WsApi(Context context, Handler handler, Persistence persistence) {
        super(context, handler);
        this.persistence = persistence;
    }
    
    @Override
    public boolean login(final String account, final String password, final String appId,
            final OnLoginListener listener) {
        // The caller's listener is wrapped so the server's rcode can be acted on locally before it
        // is passed on.
        super.login(account, password, appId, new OnLoginListener() {
            @Override
            public void onDone(int rcode, final String uid, String sid) {
                if (0 == rcode) {
                    // Saves account, password and the server-issued uid and sid; for example,
                    // server rcode 0 with a failed write reaches the listener as
                    // LOCAL_STORAGE_FAILURE.
                    boolean ok = persistence.putLoginInfo(new LoginInfo(account, password, uid, sid));
                    rcode = ok ? 0 : Rcode.LOCAL_STORAGE_FAILURE;
                    if (0 != rcode) {
                        LOG.e(TAG, "[account:" + account + "][uid:" + uid + "] set login info failed");
                    }
                }
                // The listener is optional; with null, the storage side effect still happens but
                // nobody is notified.
                if (null != listener) {
                    listener.onDone(rcode, uid, sid);
                }
            }
        });
        return true;
    }
    
    @Override
    public boolean logout(final String uid, final String sid, final String password, final String appId,
            final OnCommonListener listener) {
        super.logout(uid, sid, password, appId, new OnCommonListener() {
            @Override
            public void onDone(int rcode) {
                // Local data is cleared only when the server confirms; on a non-zero rcode the
                // stored login and user info stay as they were.
                if (0 == rcode) {
                	// 退出登录后清除本地信息
                    persistence.clearLoginInfo();
                    persistence.removeUserInfo(uid);
                }
                if (null != listener) {
                    listener.onDone(rcode);
                }
            }
        });
        return true;
    }
    
    /**
     * account is never sent to the server; it only selects which stored entry gets the new
     * password after success.
     */
    public boolean changePassword(final String account, String uid, String sid, String oldPassword,
            final String newPassword, String appId, final OnCommonListener listener) {
        super.changePassword(uid, sid, oldPassword, newPassword, appId, new OnCommonListener() {
            @Override
            public void onDone(int rcode) {
                if (0 == rcode) {
                    boolean ok = persistence.updatePwd(account, newPassword);
                    rcode = ok ? 0 : Rcode.LOCAL_STORAGE_FAILURE;
                    if (0 != rcode) {
                        LOG.e(TAG, "[account:" + account + "] save pwd failed");
                    }
                }
                if (null != listener) {
                    listener.onDone(rcode);
                }
            }
        });
        return true;
    }
 }
