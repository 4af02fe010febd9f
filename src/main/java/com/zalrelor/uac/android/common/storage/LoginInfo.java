/*
 * Holds one login record of four mutable strings (user, pwd, uid, rtkt) with no checks on any of
 * them. Both storage classes build instances when reading and take them apart when writing, and
 * their log lines print instances through toString, which hides pwd and rtkt.
 */
package com.zalrelor.uac.android.common.storage;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo {

	private final static String TAG = "LoginInfo";
	
	
	private String user = null;
	private String pwd = null;
	private String uid = null;
	private String rtkt = null;
	
	public LoginInfo(String user, String pwd, String uid, String rtkt) {
		this.user = user;
		this.pwd = pwd;
		this.uid = uid;
		this.rtkt = rtkt;
	}	
	
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRTKT() {
		return rtkt;
	}

	public void setRTKT(String rtkt) {
		this.rtkt = rtkt;
	}
	
	/**
	 * Each field is put only when TextUtils.isEmpty reports it non-empty, so a record with all
	 * fields null or empty prints as {}; pwd and rtkt are written as "..." in place of their
	 * values.
	 */
	public String toString() {
		JSONObject jo = new JSONObject();
		try {
			if (!TextUtils.isEmpty(this.user)) {
				jo.put("user", this.user);
			}
		} catch (JSONException jex) {
			LOG.e(TAG, "put user(" + this.user + ") failed(JSONException)", jex);
		}
		
		try {
			if (!TextUtils.isEmpty(this.pwd)) {
				jo.put("pwd", "...");
			}
		} catch (JSONException jex) {
			LOG.e(TAG, "put pwd(...) failed(JSONException)", jex);
		}
		
		try {
			if (!TextUtils.isEmpty(this.uid)) {
				jo.put("uid", this.uid);
			}
		} catch (JSONException jex) {
			LOG.e(TAG, "put uid(" + this.uid + ") failed(JSONException)", jex);
		}
		
		try {
			if (!TextUtils.isEmpty(this.rtkt)) {
				jo.put("rtkt", "...");
			}
		} catch (JSONException jex) {
			LOG.e(TAG, "put rtkt(...) failed(JSONException)", jex);
		}
		
		return jo.toString();
	}
	
	
	/**
	 * Returns null for empty input, for text that is not a JSON object, and when any of the four
	 * keys is missing, because getString throws on a missing key. Output of toString is therefore
	 * no round-trip input: empty fields make parsing fail, and pwd and rtkt would come back as
	 * "...".
	 */
	public static LoginInfo parse(String json) {
		try {
			if (TextUtils.isEmpty(json)) {
				return null;
			}
			
			JSONObject jo = new JSONObject(json);
			String user = jo.getString("user");
			String pwd = jo.getString("pwd");
			String uid = jo.getString("uid");
			String rtkt = jo.getString("rtkt");
			
			return new LoginInfo(user, pwd, uid, rtkt);
		} catch (JSONException jex) {
			LOG.e(TAG, "[json:...] parse json failed(JSONException)", jex);
		} catch (Throwable t) {
			LOG.e(TAG, "[json:...] parse json failed(Throwable)", t);
		}
		
		return null;
	}
	
}
