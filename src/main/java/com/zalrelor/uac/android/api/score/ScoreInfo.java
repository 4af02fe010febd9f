/*
 * Declares the score API contract: Bundle key names for score requests and responses, plus one
 * callback interface per query, each with an onResult of its own shape and a shared onError.
 */
package com.zalrelor.uac.android.api.score;

import com.zalrelor.uac.android.api.ErrInfo;

/**
 * 用户的积分信息
 */
public interface ScoreInfo {
	
	/**
	 * Key strings used on the wire; CoolScoreInfo reads total_score, exchanged_score,
	 * exchangable_score and exchange_rate from string-valued response fields.
	 */
	public class ScoreParams {
		public static final String KEY_TOTAL_SCORE = "total_score";					// 应用总积分
		public static final String KEY_EXCHANGED_SCORE = "exchanged_score";			// 已提现积分
		public static final String KEY_EXCHANGABLE_SCORE = "exchangable_score";		// 可提现积分
		public static final String KEY_EXCHANGE_RATE = "exchange_rate";				// 积分兑换金额的兑换率
		public static final String KEY_EXCHANGE_ID = "exchangeid";
		
		public static final String KEY_SCORE = "score";
		public static final String KEY_DATE = "date";
		public static final String KEY_SUMMARY = "summary";
		
		public static final String KEY_PAGE_OFFSET = "page_offset";
		public static final String KEY_PAGE_SIZE = "page_size";
		public static final String KEY_START_DATE = "start_date";
		public static final String KEY_CONSUME_ID = "consumeid";
	}
	
	/**
	 * Common failure callback, so every result listener exposes the same onError.
	 */
	interface OnErrorListener {
		public void onError(ErrInfo errInfo);
	}
	
	interface OnTotalScoreListener extends OnErrorListener {
		public void onResult(int totalScore);
	}
	
	interface OnDetailScoreInfoListener extends OnErrorListener {
		/**
		 * Arguments arrive in the order total, exchanged, exchangable.
		 */
		public void onResult(int totalScore, int exchangedScore, int exchangableScore);
	}
	
	interface OnExchangeRateListener extends OnErrorListener {
		public void onResult(int exchangeRate);
	}
	
	int getTotalScore(final OnTotalScoreListener listener);
	int getDetailScoreInfo(final OnDetailScoreInfoListener listener);
	int getExchangeRate(final OnExchangeRateListener listener);
}
