/*
 * Holds one user's OAuth credentials for an app as mutable fields that callers fill through
 * setters. isTokenValid builds on hasUser and then checks the stored expiry against the device
 * clock. clear resets everything but appId. toJSON and toBundle export only the fields that are
 * set, under the same key names, and toString reuses toJSON.
 */
package com.zalrelor.uac.android.api;

import android.os.Bundle;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Token {

    private final static String TAG = "Token";

    private String appId = null;
    private String openId = null;
    private String accessToken = null;
    private String refreshToken = null;
    /**
     * Absolute wall-clock time in milliseconds, compared directly with System.currentTimeMillis();
     * 0 means unset and keeps the key out of both exports.
     */
    private long expireTimeMillis = 0;
    /**
     * Reset by clear, but not read by isTokenValid and not written by toJSON or toBundle.
     */
    private long lastTimeMillis = 0;

    // App ID
    public String getAppId() {
        return appId;
    }

    public void setAppId(String app) {
        this.appId = app;
    }

    // Access Token
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        this.accessToken = token;
    }

    // Refresh Token
    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    // Open ID
    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    // Expire Time Millis
    public long getExpireTimeMillis() {
        return expireTimeMillis;
    }

    public void setExpireTimeMillis(long expireTimeMillis) {
        this.expireTimeMillis = expireTimeMillis;
    }
    
    // Last Time Millis
    public long getLastTimeMillis() {
        return lastTimeMillis;
    }

    public void setLastTimeMillis(long lastTimeMillis) {
        this.lastTimeMillis = lastTimeMillis;
    }

    /**
     * Token是否有效
     * 
     * @return true:有效
     */
    public boolean isTokenValid() {
        // The comparison is strict, so the token counts as expired at the exact expiry
        // millisecond. With expireTimeMillis still 0, the current time is always greater, so this
        // returns false even when a user is recorded.
        return hasUser() && System.currentTimeMillis() < expireTimeMillis;
    }

    /**
     * 是否记录了用户信息，即：openid、token
     * 
     * @return true：有记录
     */
    public boolean hasUser() {
        // Only openId and accessToken are checked; a missing refreshToken or appId does not affect
        // the result.
        return !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken);
    }

    /**
     * 清除Token数据
     */
    public void clear() {
        // appId is deliberately left untouched, so the object stays tied to the same app after the
        // user data is wiped.
        this.openId = null;
        this.accessToken = null;
        this.refreshToken = null;
        this.expireTimeMillis = 0;
        this.lastTimeMillis = 0;
    }

    /**
     * 转换为JSON数据
     * 
     * @return JSONObject
     */
    public JSONObject toJSON() {
        JSONObject jo = new JSONObject();
        // Each put has its own try block, so a failure on one field is logged and skipped while
        // the remaining fields are still written.
        try {
            if (!TextUtils.isEmpty(appId)) {
                jo.put("appId", appId);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put appId(" + appId + ") failed(JSONException)", e);
        }
        try {
            if (!TextUtils.isEmpty(openId)) {
                jo.put("openId", openId);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put openId(" + openId + ") failed(JSONException)", e);
        }
        try {
            if (!TextUtils.isEmpty(accessToken)) {
                jo.put("accessToken", accessToken);
            }
        } catch (JSONException e) {
            // Unlike appId and openId, the token values are kept out of the log message.
            LOG.e(TAG, "put accessToken failed(JSONException)", e);
        }
        try {
            if (!TextUtils.isEmpty(refreshToken)) {
                jo.put("refreshToken", refreshToken);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put refreshToken failed(JSONException)", e);
        }
        try {
            // Zero or negative expiry values are omitted, so a reader must treat a missing key as
            // "no expiry known".
            if (expireTimeMillis > 0) {
                jo.put("expireTimeMillis", expireTimeMillis);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put expireTimeMillis(" + expireTimeMillis + ") failed(JSONException)", e);
        }
        return jo;
    }

    /**
     * 转换为Bundle数据
     * 
     * @return Bundle
     */
    public Bundle toBundle() {
        // Uses the same keys and omission rules as toJSON; no try blocks are needed because Bundle
        // puts do not throw JSONException.
        Bundle data = new Bundle();
        if (!TextUtils.isEmpty(appId)) {
            data.putString("appId", appId);
        }
        if (!TextUtils.isEmpty(openId)) {
            data.putString("openId", openId);
        }
        if (!TextUtils.isEmpty(accessToken)) {
            data.putString("accessToken", accessToken);
        }
        if (!TextUtils.isEmpty(refreshToken)) {
            data.putString("refreshToken", refreshToken);
        }
        if (expireTimeMillis > 0) {
            data.putLong("expireTimeMillis", expireTimeMillis);
        }
        return data;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }

}
