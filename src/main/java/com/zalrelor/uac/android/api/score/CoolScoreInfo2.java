/*
 * Each public method builds a fresh Bundle, fills it through appendSessionId with the uid, sid and
 * appid set by the constructor, adds any paging fields, and passes it to the inherited
 * requestAsyncBySid with a fixed HTTP method and endpoint path. The int that requestAsyncBySid
 * returns is handed back unchanged, and the response goes to the caller's listener. The three
 * session fields are set only in the constructor.
 */
package com.zalrelor.uac.android.api.score;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrelor.uac.android.api.CoolRequest2;
import com.zalrelor.uac.android.api.Request;
import com.zalrelor.uac.android.common.util.LOG;

/**
 * Score requests by session (uid, sid), answered through Request.OnResponseListener; ScoreInfo's
 * methods with the typed score listeners are left to a subclass.
 */
public abstract class CoolScoreInfo2 extends CoolRequest2 implements ScoreInfo {
    private static final String TAG = "CoolScoreInfo2";
    
    /**
     * Kept here as well as passed to super, because appendSessionId reads these copies; appid is
     * never passed to super.
     */
    private String uid = null;
    private String sid = null;
    private String appid = null;
    
    public CoolScoreInfo2(Context context, String uid, String sid, String appid) {
        super(context, uid, sid);
        this.uid = uid;
        this.sid = sid;
        this.appid = appid;
    }
    
    public int getTotalScore(Request.OnResponseListener listener) {
        LOG.i(TAG, "[uid:" + uid + "] get total score ...");
        
        Bundle bundle = new Bundle();
        appendSessionId(bundle); // Add uid / sid / appid
        return requestAsyncBySid("POST", "/score/m/get_total_score", bundle, listener);
    }

    public int getDetailScoreInfo(Request.OnResponseListener listener) {
        LOG.i(TAG, "get detail score info ...");
        
        Bundle bundle = new Bundle();
        appendSessionId(bundle); // Add uid / sid / appid
        return requestAsyncBySid("POST", "/score/m/get_detail_score_info", bundle, listener);
    }

    public int getExchangeRate(Request.OnResponseListener listener) {
        LOG.i(TAG, "get exchange rate ...");
        
        Bundle bundle = new Bundle();
        appendSessionId(bundle); // Add uid / sid / appid
        // The only call in this class sent as GET; the others use POST.
        return requestAsyncBySid("GET", "/score/m/get_exchange_rate", bundle, listener);
    }

    public int getExchangeRecords(int pageOffset, int pageSize, String startDate, Request.OnResponseListener listener) {
        LOG.i(TAG, "get exchange records ...");
        
        Bundle bundle = new Bundle();
        appendSessionId(bundle); // Add uid / sid / appid
        // Paging values go out as decimal strings, so pageOffset 20 becomes "20"; no range check
        // is made here.
        bundle.putString("page_offset", pageOffset + "");
        bundle.putString("page_size", pageSize + "");
        // A null or empty startDate leaves start_date out of the request rather than sending it
        // empty.
        if (!TextUtils.isEmpty(startDate)) {
            bundle.putString("start_date", startDate);
        }
        return requestAsyncBySid("POST", "/score/m/get_exchange_records", bundle, listener);
    }

    public int getConsumeRecords(int pageOffset, int pageSize, String startDate, Request.OnResponseListener listener) {
            LOG.i(TAG, "get consume records ...");
            
            Bundle bundle = new Bundle();
            appendSessionId(bundle); // Add uid / sid / appid
            // Same field layout as getExchangeRecords, so both endpoints take the same paging
            // parameters.
            bundle.putString("page_offset", pageOffset + "");
            bundle.putString("page_size", pageSize + "");
            if (!TextUtils.isEmpty(startDate)) {
                bundle.putString("start_date", startDate);
            }
            return requestAsyncBySid("POST", "/score/m/get_consume_records", bundle, listener);
    }
    
    private Bundle appendSessionId(Bundle bundle) {
        // If uid or sid is null, nothing is added, not even appid, yet the caller still sends the
        // request.
        if (null != bundle && null != uid && null != sid) {
            append(bundle, "uid", uid);
            append(bundle, "sid", sid);
            if (null != appid) {
                append(bundle, "appid", appid);
            }
        }
        return bundle;
    }
    
    /**
     * Skips the put when key or value is null or empty, so an empty uid string is dropped
     * silently; the bundle is returned for chaining.
     */
    public Bundle append(Bundle bundle, String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            bundle.putString(key, value);
        }
        return bundle;
    }
}
