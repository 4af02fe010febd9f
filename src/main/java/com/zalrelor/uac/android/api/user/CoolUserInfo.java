/*
 * Sends GET requests for basic or detailed user info through the inherited requestAsync, putting
 * the current token into the query bundle with appendToken. Each call records a start time and
 * wraps the caller's listener in a Request.OnResponseListener that logs the elapsed milliseconds
 * and turns the reply into one onResult or onError call. The int returned is whatever requestAsync
 * returns.
 */
package com.zalrelor.uac.android.api.user;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.api.CoolRequest2;
import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Request;
import com.zalrelor.uac.android.api.Token;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.LOG;

/**
 * Fetches user info asynchronously and hands the response Bundle on as it is, without checking
 * which keys it holds.
 */
public class CoolUserInfo extends CoolRequest2 implements UserInfo {

	private static final String TAG = "CoolUserInfo";
	
	/**
	 * The Token goes to CoolRequest2; this class reads it back only through getToken.
	 */
	public CoolUserInfo(Context context, Token token) {
		super(context, token);
	}
	
	@Override
	public int getBasicUserInfo(final OnUserInfoListener listener) {
		LOG.d(TAG, "[token:"+getToken()+"] get basic user info ...");
		
		Bundle bundle = new Bundle();
		// A new Bundle is made for each call, so requests share no parameter state.
		appendToken(bundle, getToken());
		
		// Taken before requestAsync, so millis in the callbacks covers queueing and the round
		// trip; a start of 1000 and a reply at 1350 logs millis 350.
		final long start = System.currentTimeMillis();
		return requestAsync("GET", "/api/m/user/get_basic_user_info", bundle, new Request.OnResponseListener() {
			@Override
			public void onResponse(Object response) {
				// Any Bundle counts as success, even an empty one. Only a null or non-Bundle
				// response becomes error 3002.
				int ret = Rcode.HTTP_RES_FAILURE;
				Bundle bundle = null;
				// Measured before the type check, so success and failure log the same elapsed
				// time.
				long millis = System.currentTimeMillis() - start;
				
				try {
					// instanceof is already false for null, so a null response takes the 3002 path
					// either way.
					if ((null != response) && (response instanceof Bundle)) {
						bundle = (Bundle) response;
						ret = 0;
					}
				} finally {
					// Exactly one of onResult or onError runs for each response.
					if (0 == ret) {
						LOG.i(TAG, "[token:"+getToken()+"][millis:"+millis+"] get basic user info("+bundle+") ok");
						listener.onResult(bundle);
					} else {
						LOG.e(TAG, "[token:"+getToken()+"][millis:"+millis+"] get basic user info failed("+ret+")");
						listener.onError(new ErrInfo(ret));
					}
				}
			}

			@Override
			public void onError(ErrInfo errInfo) {
				long millis = System.currentTimeMillis() - start;
				// Transport errors reach the listener unchanged, after logging.
				LOG.e(TAG, "[token:"+getToken()+"][millis:"+millis+"] get basic user info failed("+errInfo.getError()+")");
				listener.onError(errInfo);
			}
		});
	}
	
	@Override
	public int getDetailUserInfo(final OnUserInfoListener listener) {
		LOG.d(TAG, "[token:"+getToken()+"] get detail user info ...");
		
		Bundle bundle = new Bundle();
		appendToken(bundle, getToken());
		
		final long start = System.currentTimeMillis();
		// Same flow as getBasicUserInfo; only the endpoint differs.
		return requestAsync("GET", "/api/m/user/get_detail_user_info", bundle, new Request.OnResponseListener() {
			@Override
			public void onResponse(Object response) {
				int ret = Rcode.HTTP_RES_FAILURE;
				Bundle bundle = null;
				// Stays null unless the response is a Bundle, so onError never receives partial
				// data.
				long millis = System.currentTimeMillis() - start;
				
				try {
					if ((null != response) && (response instanceof Bundle)) {
						bundle = (Bundle) response;
						ret = 0;
					}
				} finally {
					if (0 == ret) {
						LOG.i(TAG, "[token:"+getToken()+"][millis:"+millis+"] get detail user info("+bundle+") ok");
						listener.onResult(bundle);
					} else {
						LOG.e(TAG, "[token:"+getToken()+"][millis:"+millis+"] get detail user info failed("+ret+")");
						listener.onError(new ErrInfo(ret));
					}
				}
			}

			@Override
			public void onError(ErrInfo errInfo) {
				// Elapsed time is logged for transport errors too, measured from the same start as
				// onResponse.
				long millis = System.currentTimeMillis() - start;
				LOG.e(TAG, "[token:"+getToken()+"][millis:"+millis+"] get detail user info failed("+errInfo.getError()+")");
				listener.onError(errInfo);
			}
		});
	}
}
