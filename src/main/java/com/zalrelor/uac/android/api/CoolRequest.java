/*
 * Sends token-authenticated GET and POST calls to one fixed HTTPS host and hands the parsed reply
 * to an OnResponseListener. request and requestAsync check the Token, time and log doRequest, and
 * turn any exception into an Rcode.FAIL error; requestAsync does the same work on an Executor
 * task. doRequest builds the URL with toUrl, which always puts openid, oauth_consumer_key and
 * access_token into the query string. It then runs a GetAgent, or a PostAgent whose body is the
 * input as JSON passed through zip. Each agent stores the transport code, the raw reply and a flat
 * Bundle parsed from the JSON, and callers read isOK and getResponse once execute returns.
 */
package com.zalrelor.uac.android.api;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ZipUtils;
import com.zalrelor.uac.android.common.ws.HTTPTransporter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoolRequest implements Request {
	private static final String TAG = "CoolRequest";

	/**
	 * Shared by every call: its validity is checked before each request, and its openid, app id
	 * and access token are copied into every query string.
	 */
	private Token token = null;

	/**
	 * The Context is not kept; only the Token is stored.
	 */
	public CoolRequest(Context ctx, Token tk) {
		token = tk;
	}

	public Token getToken() {
		return token;
	}

	/**
	 * Runs on the calling thread and reports through the listener before returning; the int result
	 * is always 0, so the outcome is known only from onResponse or onError. An invalid token fails
	 * at once with Rcode.ILLIGEL_ACCESS_TOKEN and makes no network call.
	 */
	@Override
	public int request(final String method, final String url, final Bundle input,
			final OnResponseListener listener) {
		long start = 0, time = 0;
		if (!token.isTokenValid()) {
			listener.onError(new ErrInfo(Rcode.ILLIGEL_ACCESS_TOKEN));
			return 0;
		}
		try {
			start = System.currentTimeMillis();
			doRequest(method, url, input, listener);
			time = System.currentTimeMillis() - start;
			LOG.i(TAG, "[method:" + method + "][url:" + url + "][input:" + input + "][time:" + time
					+ "MS] do request ok");
		} catch (Exception e) {
			time = System.currentTimeMillis() - start;
			LOG.e(TAG, "[method:" + method + "][url:" + url + "][input:" + input + "][time:" + time
					+ "MS] do request failed(Exception)", e);
			// Exceptions from doRequest, such as encoding or JSON errors, all become one
			// Rcode.FAIL error; the listener never sees the exception itself.
			listener.onError(new ErrInfo(Rcode.FAIL));
		}
		return 0;
	}

	/**
	 * Returns 0 at once; the token check and the request run later on an Executor task, so
	 * listener callbacks arrive on that worker thread, not the caller's.
	 */
	@Override
	public int requestAsync(final String method, final String url, final Bundle input,
			final OnResponseListener listener) {
		Runnable task = new Runnable() {
			public void run() {
				long start = 0, time = 0;
				if (!token.isTokenValid()) {
					listener.onError(new ErrInfo(Rcode.ILLIGEL_ACCESS_TOKEN));
					return;
				}
				try {
					start = System.currentTimeMillis();
					doRequest(method, url, input, listener);
					time = System.currentTimeMillis() - start;
					LOG.i(TAG, "[method:" + method + "][url:" + url + "][input:" + input + "][time:" + time
							+ "MS] do request ok");
				} catch (Exception e) {
					time = System.currentTimeMillis() - start;
					LOG.e(TAG, "[method:" + method + "][url:" + url + "][input:" + input + "][time:" + time
							+ "MS] do request failed(Exception)", e);
					listener.onError(new ErrInfo(Rcode.FAIL));
				}
			}
		};
		Executor.execute(task);
		return 0;
	}

	/**
	 * Only the exact strings "GET" and "POST" are handled; any other method matches neither
	 * branch, and no listener callback fires. A failing agent sends its rcode to onError, while
	 * success passes the parsed Bundle to onResponse.
	 */
	private void doRequest(String method, String url, Bundle input, OnResponseListener listener)
			throws UnsupportedEncodingException, JSONException {
		if ("GET".equals(method)) {
			String apiUrl = toUrl(url, input);
			GetAgent ga = new GetAgent(apiUrl);
			ga.execute();
			if (!ga.isOK()) {
				LOG.e(TAG, "[url:" + url + "] do request(get) failed(" + ga.getRcode() + ")");
				listener.onError(new ErrInfo(ga.getRcode()));
			} else {
				listener.onResponse(ga.getResponse());
			}
		} else if ("POST".equals(method)) {
			// For POST the query string carries only the token fields; the caller's input travels
			// in the body as JSON instead.
			String apiUrl = toUrl(url);
			PostAgent pa = new PostAgent(apiUrl, toJSON(input));
			pa.execute();
			if (!pa.isOK()) {
				LOG.e(TAG, "[url:" + url + "] do request(post) failed(" + pa.getRcode() + ")");
				listener.onError(new ErrInfo(pa.getRcode()));
			} else {
				listener.onResponse(pa.getResponse());
			}
		}
	}

	/**
	 * Joins the fixed scheme and host with the path, adding a leading slash if it is missing, then
	 * appends the token fields and input as the query. Example: url "user/get" with input {uid=5}
	 * gives the host + "/user/get?" followed by uid=5 and the three token fields, in the Bundle's
	 * key-set order.
	 */
	private String toUrl(String url, Bundle input) throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		sb.append("https://").append("usermgr.uac.example");
		if (url.startsWith("/")) {
			sb.append(url).append("?");
		} else {
			sb.append("/").append(url).append("?");
		}

		sb.append(toParameter(putToken2Bundle(input, token)));
		return sb.toString();
	}

	private String toUrl(String url) throws UnsupportedEncodingException {
		return toUrl(url, null);
	}

	/**
	 * The token fields go in first and putAll comes after, so an input key named openid,
	 * oauth_consumer_key or access_token replaces the token's value. A null input yields only the
	 * three token fields, and the caller's Bundle is not changed.
	 */
	private Bundle putToken2Bundle(Bundle input, Token token) {
		Bundle bundle = new Bundle();
		bundle.putString("openid", token.getOpenId());
		bundle.putString("oauth_consumer_key", token.getAppId());
		bundle.putString("access_token", token.getAccessToken());
		if (null != input) {
			bundle.putAll(input);
		}
		return bundle;
	}

	/**
	 * Copies every key with its value as stored into one flat JSONObject and returns its string
	 * form.
	 */
	private String toJSON(Bundle bundle) throws JSONException {
		JSONObject jo = new JSONObject();
		String key = null;
		Set<String> keys = bundle.keySet();
		for (Iterator<String> it = keys.iterator(); it.hasNext();) {
			key = it.next();
			jo.put(key, bundle.get(key));
		}
		return jo.toString();
	}

	/**
	 * Builds key=value pairs joined by '&', encoding each value as UTF-8 form data, so a space
	 * becomes '+'; keys are appended without encoding. Values are read with getString, so each
	 * entry is expected to be a String.
	 */
	private String toParameter(Bundle bundle) throws UnsupportedEncodingException {
		boolean first = true;
		String key = null, value = null;
		StringBuffer sb = new StringBuffer();
		Set<String> keys = bundle.keySet();
		for (Iterator<String> it = keys.iterator(); it.hasNext();) {
			if (first) {
				first = false;
			} else {
				sb.append("&");
			}
			key = it.next();
			value = URLEncoder.encode(bundle.getString(key), "UTF-8");
			sb.append(key).append("=").append(value);
		}
		return sb.toString();
	}

	/**
	 * Holds the result of one HTTP exchange: execute fills rcode, response and responseObject, and
	 * callers read isOK, getRcode and getResponse afterwards. rcode 0 means success; any other
	 * value comes from the transport, the reply's rtn_code or an Rcode constant.
	 */
	public static abstract class RequestAgent {
		protected int rcode = 0;
		protected String rmsg = null;
		protected String response = null;
		protected Bundle responseObject = null;

		public abstract void execute();

		/**
		 * Flattens the top-level JSON object into a Bundle of strings, so numbers, nested objects
		 * and arrays arrive as their text. A non-empty rtn_code becomes rcode; otherwise rcode is
		 * reset to 0. Example: {"rtn_code":"0","name":"a"} gives rcode 0 and a Bundle holding both
		 * keys. Bad JSON or a non-numeric rtn_code sets Rcode.JSON_PARSE_FAILURE, and other
		 * exceptions set Rcode.HTTP_RES_FAILURE.
		 */
		public boolean parse(String response) {
			responseObject = new Bundle(); // new response data
			try {
				JSONObject jo = new JSONObject(response);
				JSONArray ja = jo.names();

				// An empty object {} has no names, so ja is null here and the call ends in the
				// last catch.
				for (int i = 0; i < ja.length(); i++) {
					responseObject.putString(ja.getString(i), jo.getString(ja.getString(i)));
				}
				String rtnCode = responseObject.getString("rtn_code");
				if (!TextUtils.isEmpty(rtnCode)) {
					rcode = Integer.parseInt(rtnCode);
				} else {
					rcode = 0;
				}
				return true;
			} catch (JSONException e) {
				LOG.e(TAG, "[response:" + response + "] json parse failed(Exception)", e);
				rcode = Rcode.JSON_PARSE_FAILURE;
			} catch (NumberFormatException e) {
				LOG.e(TAG, "[response:" + response + "] json parse failed(NumberFormatException)", e);
				rcode = Rcode.JSON_PARSE_FAILURE;
			} catch (Exception e) {
				LOG.e(TAG, "[response:" + response + "] json parse failed(Exception)", e);
				rcode = Rcode.HTTP_RES_FAILURE;
			}
			return false;
		}

		public boolean isOK() {
			return 0 == rcode;
		}

		public int getRcode() {
			return rcode;
		}

		public Bundle getResponse() {
			return responseObject;
		}

		/**
		 * UTF-8 encodes the text and passes the bytes to ZipUtils.gz; any failure is logged and
		 * gives null, which PostAgent reports as Rcode.ZIP_FAILURE.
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
		 * Decodes the reply bytes as UTF-8 text; a failure is logged and gives null.
		 */
		protected String unzip(byte[] zip) {
			try {
				return new String(zip, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LOG.e(TAG, "ungzip failed(UnsupportedEncodingException)", e);
			} catch (Exception e) {
				LOG.e(TAG, "ungzip failed(Exception)", e);
			}
			return null;
		}
	}

	public static class GetAgent extends CoolRequest.RequestAgent {

		private String url = null;

		public GetAgent(String url) {
			this.url = url;
		}

		@Override
		public void execute() {
			HTTPTransporter transporter = HTTPTransporter.createTransporter();
			// Asks for gzip replies and labels the body as octet-stream with a UTF-8 Charset
			// header; PostAgent sends the same three headers.
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Accept-Encoding", "gzip");
			headers.put("Content-Type", "application/octet-stream");
			headers.put("Charset", "UTF-8");

			boolean ok = transporter.get(url, headers, new HTTPTransporter.OnRequestListener() {
				@Override
				public void onRequest(int rc, byte[] resb) {
					// The transport code becomes rcode, and parsing runs only when it is 0, so a
					// good transport can still end non-zero through the reply's rtn_code.
					rcode = rc;

					if (0 == rcode) {
						response = unzip(resb);
						parse(response);
					}
				}
			});
			// When get returns false, rcode is set to Rcode.HTTP_FAILURE.
			if (!ok) {
				rcode = Rcode.HTTP_FAILURE;
			}
		}
	}

	public static class PostAgent extends CoolRequest.RequestAgent {

		private String url = null;
		private String req = null;

		public PostAgent(String url, String req) {
			this.url = url;
			this.req = req;
		}

		@Override
		public void execute() {
			HTTPTransporter transporter = HTTPTransporter.createTransporter();
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Accept-Encoding", "gzip");
			headers.put("Content-Type", "application/octet-stream");
			headers.put("Charset", "UTF-8");
			// The JSON body goes through zip first; a null result stops before any network call.
			byte[] buffer = zip(req);

			if (null == buffer) {
				LOG.e(TAG, "[req:" + req + "] zip failed");
				rcode = Rcode.ZIP_FAILURE;
			} else {
				boolean ok = transporter.post(url, headers, buffer,
						new HTTPTransporter.OnRequestListener() {
							@Override
							public void onRequest(int rc, byte[] resb) {
								rcode = rc;

								if (0 == rcode) {
									response = unzip(resb);
									parse(response);
								}
							}
						});

				if (!ok) {
					rcode = Rcode.HTTP_FAILURE;
				}
			}
		}
	}
}
