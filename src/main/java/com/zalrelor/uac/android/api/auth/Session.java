/*
 * Holds a session's uid and sid, which are set and read through plain accessors. toString
 * serializes whichever of the two is non-empty into JSON text; any empty value is left out instead
 * of being written as null.
 */
package com.zalrelor.uac.android.api.auth;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话信息类
 */
public class Session {

    private final static String TAG = "Session";

    private String uid = null;
    private String sid = null;

    /**
     * 获取UID
     * @return UID
     */
    public String getUid() {
        return uid;
    }

    /**
     * 设置UID
     * @param uid 唯一标识符
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 获取SID
     * @return SID
     */
    public String getSid() {
        return sid;
    }

    /**
     * 设置SID
     * @param sid 会话标识符
     */
    public void setSid(String sid) {
        this.sid = sid;
    }
    
    @Override
    public String toString() {
        JSONObject jo = new JSONObject();
        // Separate try blocks keep a failed uid put from stopping the sid put; each failure is
        // only logged.
        try {
            if (!TextUtils.isEmpty(uid)) {
                jo.put("uid", uid);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put uid(" + uid + ") failed(JSONException)", e);
        }
        try {
            if (!TextUtils.isEmpty(sid)) {
                jo.put("sid", sid);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "put sid(" + sid + ") failed(JSONException)", e);
        }
        return jo.toString();
    }

}
