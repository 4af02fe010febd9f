/*
 * Plain holder for an account's openId, account name and local avatar path, set and read through
 * accessors. toString renders the non-empty fields as a JSON object string, and empty fields
 * produce no key at all.
 */
package com.zalrelor.uac.android.api.auth;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户信息类
 */
public class Account {

    private final static String TAG = "Account";

    private String openId = null;
    private String account = null;
    private String localAvatarUrl = null;

    /**
     * 获取Open ID
     * 
     * @return Open ID
     */
    public String getOpenId() {
        return openId;
    }

    /**
     * 设置Open ID
     * 
     * @param openId
     *            Open ID
     */
    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * 获取账户名
     * 
     * @return 账户名
     */
    public String getAccount() {
        return account;
    }

    /**
     * 设置账户名
     * 
     * @param account
     *            账户名
     */
    public void setAccount(String account) {
        this.account = account;
    }
    
    /**
     * 获取头像路径
     * @return 本地头像的绝对路径
     */
    public String getLocalAvatarUrl() {
		return localAvatarUrl;
	}

    /**
     * 设置头像的绝对路径
     * @param localAvatarUrl 头像的绝对路径
     */
	public void setLocalAvatarUrl(String localAvatarUrl) {
		this.localAvatarUrl = localAvatarUrl;
	}
	
	@Override
	public String toString() {
	    JSONObject jo = new JSONObject();
	    // Each field is put in its own try block, so one failed put is logged and the other fields
	    // are still added.
	    try {
	        if (!TextUtils.isEmpty(openId)) {
	            jo.put("openId", openId);
	        }
	    } catch (JSONException e) {
	        LOG.e(TAG, "put openId(" + openId + ") failed(JSONException)", e);
	    }
	    try {
	        if (!TextUtils.isEmpty(account)) {
	            jo.put("account", account);
	        }
	    } catch (JSONException e) {
	        LOG.e(TAG, "put account(" + account + ") failed(JSONException)", e);
	    }
	    try {
	        if (!TextUtils.isEmpty(localAvatarUrl)) {
	            jo.put("localAvatarUrl", localAvatarUrl);
	        }
	    } catch (JSONException e) {
	        LOG.e(TAG, "put localAvatarUrl(" + localAvatarUrl + ") failed(JSONException)", e);
	    }
	    // If all three fields are empty, the result is the text of an empty JSON object.
	    return jo.toString();
	}

}
