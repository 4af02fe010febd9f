/*
 * Exposes score queries (total, detailed breakdown and exchange rate) on top of BasicWsApi. Each
 * method reads "uid", "tkt" and "appId" from the input Bundle and starts the matching web-service
 * call. It then returns 0 at once. When the call finishes, the callback logs the outcome. It then
 * turns a zero rcode into onResult with the values and any other rcode into onError with an
 * ErrInfo built from that code. One BasicWsApi instance is created per object and shared by all
 * three queries.
 */
package com.zalrelor.uac.android.api.support;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.ws.BasicWsApi;

public class CoolScoreInfo implements ScoreInfo {
	
	private static final String TAG = "CoolScoreInfo";
	
	private BasicWsApi wsApi = null;
	
	public CoolScoreInfo(Context context) {
		wsApi = new BasicWsApi(context, null);
	}

	@Override
	public int getTotalScore(
			Bundle input,
			final OnTotalScoreListener listener) {
		// The same three keys are read by every query, so callers must put them in the Bundle
		// under exactly these names.
		String uid = KVUtils.get(input, "uid");
		String tkt = KVUtils.get(input, "tkt");
		String appId = KVUtils.get(input, "appId");
		final String prefix = "[getTotalScore][uid:"+uid+"][appId:"+appId+"]";
		wsApi.getTotalScore(uid, tkt, appId, new BasicWsApi.OnTotalScoreListener() {
			
			@Override
			public void onDone(int rcode, int total) {
				LOG.i(TAG, prefix + " get total score(" + rcode + "," + total + ")");
				// A null listener is allowed; the result is then only logged.
				if (null != listener) {
					if (0 == rcode) {						
						listener.onResult(total);						
					} else {
						// The ErrInfo takes its message and detail text from the prompt lookup for
						// this rcode.
						listener.onError(new ErrInfo(rcode));
					}
				}
			}
		});
		// The return value says nothing about success: the outcome arrives only through the
		// listener.
		return 0;
	}

	@Override
	public int getDetailScoreInfo(
			Bundle input,
			final OnDetailScoreInfoListener listener) {
		String uid = KVUtils.get(input, "uid");
		String tkt = KVUtils.get(input, "tkt");
		String appId = KVUtils.get(input, "appId");
		final String prefix = "[getDetailScoreInfo][uid:"+uid+"][appId:"+appId+"]";
		wsApi.getDetailScoreInfo(uid, tkt, appId, new BasicWsApi.OnDetailScoreInfoListener() {
			
			@Override
			public void onDone(int rcode, int total, int exchanged,
					int exchangable) {
				LOG.i(TAG, prefix + " get detail score info(" + rcode + "," + total + exchanged+ "," + exchangable + ")");
				if(null != listener) {
					// The three values are passed in the order total, exchanged, exchangable.
					if(0 == rcode) {
					    listener.onResult(total, exchanged, exchangable);
					}else {
						listener.onError(new ErrInfo(rcode));
					}
			    }
			}
		});
		return 0;
	}

	@Override
	public int getExchangeRate(
			Bundle input,
			final OnExchangeRateListener listener) {
		String uid = KVUtils.get(input, "uid");
		String tkt = KVUtils.get(input, "tkt");
		String appId = KVUtils.get(input, "appId");
		final String prefix = "[getExchangeRate][uid:"+uid+"][appId:"+appId+"]";
		wsApi.getExchangeRate(uid, tkt, appId, new BasicWsApi.OnExchangeRateListener() {
			
			@Override
			public void onDone(int rcode, int rate) {
				LOG.i(TAG, prefix + " get detail score info(" + rcode + "," + rate + ")");
				if(null != listener) {
					if(0 == rcode) {
					    listener.onResult(rate);
					}else {
						listener.onError(new ErrInfo(rcode));
					}
				}
				
			}
		});
		// Like the other queries, returns 0 before the rate is known.
		return 0;
	}
	
	

}
