/*
 * Holds the shared result state and helpers for one-shot HTTP calls. Subclasses implement
 * execute(), call reset() before a request and pass the unzipped body to parse(), which splits a
 * JSON object into a status code, a message, a list of bundles and a bundle of the remaining
 * string fields. Callers then read results through ok() and the getters. Builder assembles a
 * request JSON string, and zip()/unzip() convert between strings and gzip bytes in UTF-8.
 */
package com.zalrelor.uac.android.common.ws;

import android.os.Bundle;
import android.text.TextUtils;

import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.ZipUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HTTPAgent {
	
	private static final String TAG = "HTTPAgent";
	
	/**
	 * Collects pairs into one JSON object; null or empty values are left out, so an empty builder
	 * gives {}.
	 */
	public static class Builder {
		
		private JSONObject jo = new JSONObject();
		
		public Builder () {
		}

		public Builder append(String key, String value) {
			try {
				if (!TextUtils.isEmpty(value)) {
					jo.put(key, value);
				} else {
					LOG.w(TAG, "[key:" + key + "][value:" + value + "] value empty, ignore");
				}
			} catch (JSONException e) {
				LOG.d(TAG, "[key:" + key + "][value:" + value+ "] put to json object failed(JSONException): " + e.getMessage());
			}
			return this;
		}
		
		public String buildJSON() {
			return jo.toString();
		}
	}

	/**
	 * Stays -1 until a request or parse sets it, and ok() is true only for 0.
	 */
	protected int rcode = -1;

	protected String rmsg = null;

	protected String response = null;

	protected Bundle bundle = null;

	protected List<Bundle> bundles = null;

	public boolean ok() {
		if (rcode != 0) {
			return false;
		}
		return true;
	}
	
	public int getRcode() {
		return rcode;
	}

	public String getRmsg() {
		return rmsg;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public List<Bundle> getBundles() {
		return bundles;
	}

	public String getString(String key) {
		return getString(key, null);
	}
	
	/**
	 * A missing key or absent bundle yields "0" and so 0; a non-numeric value makes parseInt throw
	 * NumberFormatException.
	 */
	public int getInt(String key) {
		String value = getString(key, "0");
		return Integer.parseInt(value);
	}

	public long getLong(String key) {
		String value = getString(key, "0");
		return Long.parseLong(value);
	}
	
	private String getString(String key, String defaultValue) {
		if (null != bundle) {
			return bundle.getString(key, defaultValue);
		}
		return defaultValue;
	}

	public abstract void execute();

	protected void reset() {
		rcode = -1;
		rmsg = null;
		response = null;
		bundle = null;
		bundles = null;
	}

	/**
	 * For {"rtncode":"0","rtnmsg":"ok","uid":"7"} this sets rcode 0, rmsg "ok" and uid="7" in the
	 * bundle, and a "list" array becomes bundles. Keys match case-insensitively, and rtncode from
	 * the body replaces the transport code.
	 */
	protected boolean parse(String response) {
		if (TextUtils.isEmpty(response)) {
			LOG.e(TAG, "[response:" + response + "] response is empty");
			rcode = Rcode.HTTP_RECV_FAILURE;
			return true;
		}
		try {
			bundle = new Bundle();
			JSONObject jo = new JSONObject(response);
			JSONArray ja = jo.names();
			for (int i = 0; i < ja.length(); i++) {
				String name = ja.getString(i);
				if ("rtncode".equalsIgnoreCase(name)) {
					rcode = Integer.parseInt(jo.getString(name));
				} else if ("rtnmsg".equalsIgnoreCase(name)) {
					rmsg = jo.getString(name);
				} else if ("list".equalsIgnoreCase(name)) {
					bundles = JSONArray2Bundles(jo.getJSONArray(name));
				} else {
					bundle.putString(name, jo.getString(name));
				}
			}
			return true;
		} catch (JSONException e) {
			LOG.e(TAG, "[response:" + response
					+ "] json parse failed(Exception)", e);
			rcode = Rcode.JSON_PARSE_FAILURE;
		} catch (Exception e) {
			LOG.e(TAG, "[response:" + response
					+ "] json parse failed(Exception)", e);
			// Other errors, such as a non-numeric rtncode or an empty object whose names() is
			// null, end here.
			rcode = Rcode.HTTP_RES_FAILURE;
		}
		return true;
	}

	/**
	 * Returns null on any failure, which PostAgent reports as ZIP_FAILURE.
	 */
	protected static byte[] zip(String unzip) {
		try {
			byte[] data = unzip.getBytes("UTF-8");
			return ZipUtils.gz(data);
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "gzip failed(UnsupportedEncodingException)", e);
		} catch (Exception e) {
			LOG.e(TAG, "gzip failed(Exception)", e);
		}
		return null;
	}

	/**
	 * Returns null on failure, which parse() then treats as an empty response.
	 */
	protected String unzip(byte[] zip) {
		try {
			byte[] ungzip = ZipUtils.ungz(zip);
			return new String(ungzip, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "ungzip failed(UnsupportedEncodingException)", e);
		} catch (Exception e) {
			LOG.e(TAG, "ungzip failed(Exception)", e);
		}
		return null;
	}

	/**
	 * Each element must be an object, or getJSONObject throws and parse() reports
	 * JSON_PARSE_FAILURE.
	 */
	protected List<Bundle> JSONArray2Bundles(JSONArray ja) throws JSONException {
		if (null == ja) {
			return null;
		}
		List<Bundle> bundles = new ArrayList<Bundle>();
		Bundle bundle = null;
		for (int i = 0; i < ja.length(); i++) {
			bundle = JSONObject2Bundle(ja.getJSONObject(i));
			if (null != bundle) {
				bundles.add(bundle);
			}
		}
		return bundles;
	}

	protected Bundle JSONObject2Bundle(JSONObject jo) throws JSONException {
		if (null == jo) {
			return null;
		}
		JSONArray ja = jo.names();
		Bundle bundle = new Bundle();
		String name = null, value = null;
		for (int i = 0; null != ja && i < ja.length(); i++) {
			name = ja.getString(i);
			value = jo.getString(name);
			// Entries with an empty name or value are dropped, so {"a":"","b":"1"} yields a bundle
			// holding only b.
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
				bundle.putString(name, jo.getString(name));
			}
		}
		return bundle;
	}
	
}
