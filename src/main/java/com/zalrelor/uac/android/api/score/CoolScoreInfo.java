/*
 * Fetches a user's score figures from the server asynchronously and hands them to caller-supplied
 * listeners as parsed integers. Each public method builds a request Bundle, records a start time,
 * and passes a response listener to requestAsync from CoolRequest2. That listener either parses
 * string fields, named by ScoreParams keys, out of the response Bundle, or forwards a transport
 * error. Every outcome is logged with the token and the elapsed milliseconds, and each response
 * leads to one call of either onResult or onError on the caller's listener.
 */
package com.zalrelor.uac.android.api.score;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.api.CoolRequest2;
import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Request;
import com.zalrelor.uac.android.api.Token;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.LOG;

public class CoolScoreInfo extends CoolRequest2 implements ScoreInfo {

	private static final String TAG = "CoolScoreInfo";
	
	public CoolScoreInfo(Context context, Token token) {
		super(context, token);
	}
	
	@Override
	public int getTotalScore(final OnTotalScoreListener listener) {
		LOG.d(TAG, "[token:"+getToken()+"] get total score ...");
		
		Bundle bundle = new Bundle();
		appendToken(bundle, getToken());
		
		// Captured before the request is sent so both callbacks can log the round-trip time in
		// millis.
		final long start = System.currentTimeMillis();
		// The int returned is whatever requestAsync returns; the score itself arrives only through
		// the listener.
		return requestAsync("POST", "/api/m/score/get_total_score", bundle, new Request.OnResponseListener() {
			@Override
			public void onResponse(Object response) {
				// Starts as failure and is set to 0 only after every parse succeeds, so a null or
				// non-Bundle response falls through to onError.
				int ret = Rcode.HTTP_RES_FAILURE;
				int total = 0;
				long millis = System.currentTimeMillis() - start;
				
				try {
					if ((null != response) && (response instanceof Bundle)) {
						Bundle bundle = (Bundle) response;
						String total_score = bundle.getString(ScoreParams.KEY_TOTAL_SCORE);
						// A missing key makes getString return null, and Integer.parseInt(null)
						// also throws NumberFormatException, so absent and malformed values take
						// the same failure path; for example "85" yields 85, while "8.5" fails.
						total = Integer.parseInt(total_score);
						ret = 0;
					}
				} catch (NumberFormatException e) {
					// ret stays 3002, which the finally block reports
				} finally {
					// Reporting sits in finally so the listener hears back on success, on a
					// non-Bundle response and on a parse failure alike.
					if (0 == ret) {
						LOG.i(TAG, "[token:"+getToken()+"][millis:"+millis+"] get total score("+total+") ok");
						listener.onResult(total);
					} else {
						LOG.e(TAG, "[token:"+getToken()+"][millis:"+millis+"] get total score failed("+ret+")");
						listener.onError(new ErrInfo(ret));
					}
				}
			}

			// Errors raised before any response is parsed are logged and handed to the caller
			// unchanged, not wrapped in a new ErrInfo.
			@Override
			public void onError(ErrInfo errInfo) {
				long millis = System.currentTimeMillis() - start;
				LOG.e(TAG, "[token:"+getToken()+"][millis:"+millis+"] get total score failed("+errInfo.getError()+")");
				listener.onError(errInfo);
			}
		});
	}

	@Override
	public int getDetailScoreInfo(final OnDetailScoreInfoListener listener) {
		LOG.d(TAG, "[token:"+getToken()+"] get detail score info ...");
		
		Bundle bundle = new Bundle();
		appendToken(bundle, getToken());
		
		final long start = System.currentTimeMillis();
		return requestAsync("POST", "/api/m/score/get_detail_score_info", bundle, new Request.OnResponseListener() {
			@Override
			public void onResponse(Object response) {
				int ret = Rcode.HTTP_RES_FAILURE;
				int total = 0;
				int exchanged = 0;
				int exchangable = 0;
				long millis = System.currentTimeMillis() - start;
				
				try {
					if ((null != response) && (response instanceof Bundle)) {
						Bundle bundle = (Bundle) response;
						
						String total_score = bundle.getString(ScoreParams.KEY_TOTAL_SCORE);
						String exchanged_score = bundle.getString(ScoreParams.KEY_EXCHANGED_SCORE);
						String exchangable_score = bundle.getString(ScoreParams.KEY_EXCHANGABLE_SCORE);
						// All three values must parse; if exchanged_score is "12" but
						// exchangable_score is missing, the NumberFormatException skips ret = 0
						// and the partly parsed values are discarded.
						total = Integer.parseInt(total_score);
						exchanged = Integer.parseInt(exchanged_score);
						exchangable = Integer.parseInt(exchangable_score);
						
						ret = 0;
					}
				} catch (NumberFormatException e) {
					// ret stays 3002, which the finally block reports
				} finally {
					if (0 == ret) {
						LOG.i(TAG, "[token:"+getToken()+"][millis:"+millis+"] get detail score info("+total+","+exchanged+","+exchangable+") ok");
						listener.onResult(total, exchanged, exchangable);
					} else {
						LOG.e(TAG, "[token:"+getToken()+"][millis:"+millis+"] get detail score info failed("+ret+")");
						listener.onError(new ErrInfo(ret));
					}
				}
			}

			@Override
			public void onError(ErrInfo errInfo) {
				long millis = System.currentTimeMillis() - start;
				LOG.e(TAG, "[token:"+getToken()+"][millis:"+millis+"] get detail score info failed("+errInfo.getError()+")");
				listener.onError(errInfo);
			}
		});
	}
	
	@Override
	public int getExchangeRate(final OnExchangeRateListener listener) {
		LOG.d(TAG, "[token:"+getToken()+"] get exchange rate ...");
		
		Bundle bundle = new Bundle();
		// The exchange rate is a GET that sends only the app id, not the token; with a null token
		// the request goes out with an empty Bundle.
		Token token = getToken();
		if (null != token) {
			append(bundle, "appid", token.getAppId());
		}
		
		final long start = System.currentTimeMillis();
		return requestAsync("GET", "/api/m/score/get_exchange_rate", bundle, new Request.OnResponseListener() {
			@Override
			public void onResponse(Object response) {
				int ret = Rcode.HTTP_RES_FAILURE;
				int rate = 0;								// 积分兑换金额的兑换率
				long millis = System.currentTimeMillis() - start;
				
				try {
					if ((null != response) && (response instanceof Bundle)) {
						Bundle bundle = (Bundle) response;

						String exchangeRate = bundle.getString(ScoreParams.KEY_EXCHANGE_RATE);
						rate = Integer.parseInt(exchangeRate);
						ret = 0;
					}
				} catch (NumberFormatException e) {
					// ret stays 3002, which the finally block reports
				} finally {
					if (0 == ret) {
						LOG.i(TAG, "[token:"+getToken()+"][millis:"+millis+"] get exchange rate("+rate+") ok");
						listener.onResult(rate);
					} else {
						LOG.e(TAG, "[token:"+getToken()+"][millis:"+millis+"] get exchange rate failed("+ret+")");
						listener.onError(new ErrInfo(ret));
					}
				}
			}

			@Override
			public void onError(ErrInfo errInfo) {
				long millis = System.currentTimeMillis() - start;
				LOG.e(TAG, "[token:"+getToken()+"][millis:"+millis+"] get exchange rate failed("+errInfo.getError()+")");
				listener.onError(errInfo);
			}
		});
	}
}
