/*
 * Declares three score lookups (total, detail and exchange rate), each returning an int and
 * reporting through its listener.
 */
package com.zalrelor.uac.android.api.support;

import android.os.Bundle;

/**
 * The user's score info for the new API: api.score.ScoreInfo's calls, each taking the login
 * (uid, tkt, appId) in a Bundle. Its listeners are api.score.ScoreInfo's.
 */
public interface ScoreInfo {

	/**
	 * An empty extension, so any implementation of it is also accepted wherever
	 * api.score.ScoreInfo's listener type is expected.
	 */
	interface OnTotalScoreListener extends com.zalrelor.uac.android.api.score.ScoreInfo.OnTotalScoreListener {
	}

	interface OnDetailScoreInfoListener extends com.zalrelor.uac.android.api.score.ScoreInfo.OnDetailScoreInfoListener {
	}

	interface OnExchangeRateListener extends com.zalrelor.uac.android.api.score.ScoreInfo.OnExchangeRateListener {
	}

	int getTotalScore(Bundle input, OnTotalScoreListener listener);

	int getDetailScoreInfo(Bundle input, OnDetailScoreInfoListener listener);

	int getExchangeRate(Bundle input, OnExchangeRateListener listener);
}
