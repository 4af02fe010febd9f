/*
 * Runs the same request flow as CoolRequest on top of ProtocolBuilder and the shared ws GetAgent
 * and PostAgent, and passes the agent's message along in ErrInfo. The constructor picks the
 * credential: one stores a Token, checked by request and requestAsync, the other stores uid and
 * sid, checked by requestbySid and requestAsyncBySid. Both record the device id and model through
 * setBasicInfo. Every entry point funnels into doRequest, which builds the URL under a fixed base,
 * reports through the listener, and turns any Throwable, Errors included, into Rcode.FAIL.
 */
package com.zalrelor.uac.android.api;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.GetAgent;
import com.zalrelor.uac.android.common.ws.HTTPAgent;
import com.zalrelor.uac.android.common.ws.PostAgent;
import com.zalrelor.uac.android.common.ws.ProtocolBuilder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class CoolRequest2 extends ProtocolBuilder implements Request {
	private static final String TAG = "CoolRequest2";

	/**
	 * Only the token or the uid/sid pair is set, depending on the constructor; the other stays
	 * null.
	 */
	private Token token = null;
	private String uid = null;
	private String sid = null;

	public CoolRequest2(Context ctx, Token tk) {
		token = tk;

		setBasicInfo(ctx);
	}

	public CoolRequest2(Context ctx, String uid, String sid) {
		this.uid = uid;
		this.sid = sid;

		setBasicInfo(ctx);
	}

	/**
	 * Copies the device id and model into the setters inherited from ProtocolBuilder.
	 */
	private void setBasicInfo(Context ctx) {
		setDeviceId(SystemUtils.getDeviceId(ctx));
		setDeviceModel(SystemUtils.getDeviceModel());
	}

	public Token getToken() {
		return token;
	}
	
	public String getUid(){
		return uid;
	}
	
	public String getSid(){
		return sid;
	}

	/**
	 * Runs synchronously and always returns 0; the outcome reaches the caller only through the
	 * listener.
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
		} catch (Throwable e) {
			time = System.currentTimeMillis() - start;
			LOG.e(TAG, "[method:" + method + "][url:" + url + "][input:" + input + "][time:" + time
					+ "MS] do request failed(Throwable)", e);
			listener.onError(new ErrInfo(Rcode.FAIL));
		}
		return 0;
	}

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
				} catch (Throwable e) {
					time = System.currentTimeMillis() - start;
					LOG.e(TAG, "[method:" + method + "][url:" + url + "][input:" + input + "][time:" + time
							+ "MS] do request failed(Throwable)", e);
					listener.onError(new ErrInfo(Rcode.FAIL));
				}
			}
		};
		Executor.execute(task);
		return 0;
	}
	
	/**
	 * Adds openid, access_token and appid from the token, creating a Bundle when none is given; a
	 * null token returns the input as it was, possibly null. The app id goes under "appid" here,
	 * not "oauth_consumer_key" as in CoolRequest.
	 */
	public Bundle appendToken(Bundle bundle, Token token){
		if(null != token){
			if(null == bundle){
				bundle = new Bundle();
			}
			append(bundle, "openid", token.getOpenId());
			append(bundle, "access_token", token.getAccessToken());
			append(bundle, "appid", token.getAppId());
		}
		return bundle;
	}
	
	/**
	 * Writes the pair only when neither key nor value is empty by TextUtils.isEmpty, so an absent
	 * field is left out rather than stored as empty.
	 */
	public Bundle append(Bundle bundle, String key, String value){
		if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
			bundle.putString(key, value);
		}
		return bundle;
	}
	
	/**
	 * Same flow as request, but gated on a non-empty uid and sid, failing with
	 * Rcode.ILLEGAL_ACCESS_UID otherwise; the token is not consulted.
	 */
	public int requestbySid(final String method, final String url, final Bundle input,
			final OnResponseListener listener){
		long start = 0, time = 0;
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sid)) {
			listener.onError(new ErrInfo(Rcode.ILLEGAL_ACCESS_UID));
			return 0;
		}
		try {
			start = System.currentTimeMillis();
			doRequest(method, url, input, listener);
			time = System.currentTimeMillis() - start;
			LOG.i(TAG, "[method:" + method + "][url:" + url + "][input:" + input + "][time:" + time
					+ "MS] do request ok");
		} catch (Throwable e) {
			time = System.currentTimeMillis() - start;
			LOG.e(TAG, "[method:" + method + "][url:" + url + "][input:" + input + "][time:" + time
					+ "MS] do request failed(Throwable)", e);
			listener.onError(new ErrInfo(Rcode.FAIL));
		}
		return 0;
	}

	/**
	 * Returns 0 at once; the uid/sid check and the request run on an Executor task and report from
	 * that thread.
	 */
	public int requestAsyncBySid(final String method, final String url, final Bundle input,
			final OnResponseListener listener){
		Runnable task = new Runnable() {
			public void run() {
				long start = 0, time = 0;
				if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sid)) {
					listener.onError(new ErrInfo(Rcode.ILLEGAL_ACCESS_UID));
					return;
				}
				try {
					start = System.currentTimeMillis();
					doRequest(method, url, input, listener);
					time = System.currentTimeMillis() - start;
					LOG.i(TAG, "[method:" + method + "][url:" + url + "][input:" + input + "][time:" + time
							+ "MS] do request ok");
				} catch (Throwable e) {
					time = System.currentTimeMillis() - start;
					LOG.e(TAG, "[method:" + method + "][url:" + url + "][input:" + input + "][time:" + time
							+ "MS] do request failed(Throwable)", e);
					listener.onError(new ErrInfo(Rcode.FAIL));
				}
			}
		};
		Executor.execute(task);
		return 0;
	}
	
	/**
	 * Both branches start from the same fixed base through getBuilder. GET adds the input to the
	 * URI query with the inherited append overload, while POST turns it into a JSON body with
	 * HTTPAgent.Builder.buildJSON and leaves the URI without it. A null input sends no parameters,
	 * and a method other than GET or POST calls neither listener method.
	 */
	private void doRequest(String method, String url, Bundle input, OnResponseListener listener)
			throws UnsupportedEncodingException, JSONException {
		if ("GET".equals(method)) {
			Uri.Builder ub = getBuilder("https://www.uac-api.example/uac", url);
			if(null != input){
				append(ub, input);
			}
			GetAgent agent = new GetAgent(ub.toString());
			agent.execute();
			if (!agent.ok()) {
				LOG.e(TAG, "[url:" + url + "] do request(get) failed(" + agent.getRcode() + ")");
				// On failure the agent's rcode and rmsg both go into ErrInfo.
				listener.onError(new ErrInfo(agent.getRcode(), agent.getRmsg()));
			} else {
				listener.onResponse(agent.getBundle());
			}
		} else if ("POST".equals(method)) {
			Uri.Builder ub = getBuilder("https://www.uac-api.example/uac", url);
			HTTPAgent.Builder hb = new HTTPAgent.Builder();
			if(null != input){
				append(hb, input);
			}
			PostAgent agent = new PostAgent(ub.toString(), hb.buildJSON());
			agent.execute();
			if (!agent.ok()) {
				LOG.e(TAG, "[url:" + url + "] do request(post) failed(" + agent.getRcode() + ")");
				listener.onError(new ErrInfo(agent.getRcode(), agent.getRmsg()));
			} else {
				listener.onResponse(agent.getBundle());
			}
		}
	}
}
