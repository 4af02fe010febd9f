/*
 * Fetches the contact details of the user a token identifies from a remote user-management
 * endpoint and exposes the phone and email from the JSON reply. execute builds a GET URL from the
 * token's open id, app id and access token. Its callback stores the parsed reply and a result code
 * in fields that ok, getPhone and getEmail read, so those see results only after the callback has
 * run.
 */
package com.zalrelor.uac.android.api.comm;

import com.zalrelor.uac.android.api.Token;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.ws.HTTPTransporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneInfo {

    private static final String TAG = "PhoneInfo";

    private Token token = null;
    private JSONObject responseObject = null;
    /**
     * Stays -1 until the callback assigns it, so ok() is false until a reply or failure code is
     * recorded.
     */
    private int rcode = -1;

    public PhoneInfo(Token token) {
        this.token = token;
    }

    public PhoneInfo execute() {
        StringBuffer sb = new StringBuffer();
        sb.append("https://usermgr.vendor.example/UserManage/get_contactinfo");
        sb.append("?openid=").append(token.getOpenId());
        sb.append("&appid=").append(token.getAppId());
        sb.append("&access_token=").append(token.getAccessToken());
        HTTPTransporter transporter = HTTPTransporter.createTransporter();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Encoding", "text/plain");
        transporter.get(sb.toString(), headers, new HTTPTransporter.OnRequestListener() {
            @Override
            public void onRequest(int rc, byte[] response) {
                try {
                    if (0 == rc) {
                        String res = new String(response, "UTF-8");
                        // Kept even when the reply carries a nonzero error, so the getters can
                        // still read it.
                        responseObject = new JSONObject(res);
                        if (null != responseObject && responseObject.has("error")) {
                            Object error = responseObject.get("error");
                            if (null != error) {
                                // The "error" value must be a string holding an integer: "0" gives
                                // rcode 0. Any other type or text throws, is caught below, and
                                // leaves rcode unchanged.
                                rcode = Integer.parseInt((String)error);
                            }
                        }
                    } else {
                        // A transport failure stores the transporter's nonzero code directly.
                        PhoneInfo.this.rcode = rc;
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "[rcode:" + rcode + "] get response failed(Exception)", e);
                }
            }
        });
        return this;
    }

    public boolean ok() {
        return 0 == rcode;
    }

    /**
     * Returns null when no reply was parsed, "mobile" is absent, or its value can't be read as a
     * string.
     */
    public String getPhone() {
        if (null != responseObject && responseObject.has("mobile")) {
            try {
                return responseObject.getString("mobile");
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    public String getEmail() {
        if (null != responseObject && responseObject.has("email")) {
            try {
                return responseObject.getString("email");
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }
}
