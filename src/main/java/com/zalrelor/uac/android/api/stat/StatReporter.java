/*
 * Reports usage records as JSON to the user-management server. Error records are posted at once.
 * Info records are joined into a shared, newline-separated buffer and sent as one batch once it
 * grows past 4096 characters. Every post runs on one background thread, and the body is deflated
 * before it is sent. Builder lets callers assemble a record from arbitrary keys and then hand it
 * to the same submit path.
 */
package com.zalrelor.uac.android.api.stat;

import android.net.Uri;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.ZipUtils;
import com.zalrelor.uac.android.api.ws.HTTPTransporter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class StatReporter {
    private static final String TAG = "StatReporter";
    
    /**
     * Pending info records, guarded by the class lock in addAndPatch. It is set to null after each
     * flush and created again on the next record.
     */
    private static StringBuffer buffer = null;
    /**
     * A single worker, so posts go out one at a time in the order they were submitted.
     */
    private static ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    
    private static final String INFO_URL  = "/statreport/info";
    private static final String ERROR_URL = "/statreport/error";
    
    /**
     * Compared with the buffer's length in characters, not in encoded bytes.
     */
    private static final int MAX_BUFFER_SIZE = 1024 * 4;
    
    public static void i(String uid, String acc, String puv, int r, long tc) {
        submit("info", toJson(uid, acc, puv, r, tc));
    }
    
    public static void e(String uid, String acc, String puv, int r, long tc) {
        submit("error", toJson(uid, acc, puv, r, tc));
    }
    
    public static Builder build() {
        return new Builder();
    }
    
    private static void submit(String level, String stat) {
        if (isEmpty(stat)) {
            return;
        }
        
        // Any level other than "error", including null, takes the batched info path.
        if ("error".equals(level)) {
            final String url = Uri.parse("https://usermgr.example").buildUpon().encodedPath(ERROR_URL).toString();
            final String fstat = stat;
            executor.execute(new Runnable() { public void run() {
                doSubmit(url, fstat);
            }});
        } else {
            // Returns the whole batch once it is due, or null while records are still being
            // collected.
            final String stats = addAndPatch(stat);
            if (null != stats) {
                final String url = Uri.parse("https://usermgr.example").buildUpon().encodedPath(INFO_URL).toString();
                executor.execute(new Runnable() { public void run() {
                    doSubmit(url, stats);
                }});
            }
        }
    }
    
    private static synchronized String addAndPatch(String stat) {
        // Callers pass only non-empty records; an empty one on a null buffer would reach
        // buffer.length() with buffer still null.
        if (!isEmpty(stat)) {
            if (null == buffer) {
                buffer = new StringBuffer(MAX_BUFFER_SIZE);
            } else if (buffer.length() > 0) {
                // A separator goes only between records, so the first record of a batch has no
                // leading newline.
                buffer.append("\n");
            }
            buffer.append(stat);
        }
        
        // The flush happens only after the length exceeds 4096, and batches are never split. For
        // example, 4000 characters plus a newline and a 150-character record gives 4151, which is
        // sent whole. Records below the threshold wait for the next info call.
        if (buffer.length() > MAX_BUFFER_SIZE) {
            String stats = buffer.toString();
            buffer = null;
            return stats;
        }
        return null;
    }
    
    private static void doSubmit(final String url, final String stat) {
        HTTPTransporter transporter = HTTPTransporter.createInstance(null);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Encoding", "gzip");
        headers.put("Content-Type",     "application/octet-stream");
        headers.put("Charset",             "UTF-8");
        
        // If deflating fails, the record or batch is dropped after logging, and nothing is posted.
        final byte[] reqb = ZipUtils.deflater(stat);
        if (null == reqb) {
            LOG.e(TAG, "[stat:"+stat+"] zip failed");
            return;
        }
        
        // The response is only logged; nothing retries, so a failed post loses its records.
        transporter.post(url, headers, reqb, new HTTPTransporter.OnRequestListener() {
            
            @Override
            public void onRequest(int rcode, byte[] response) {
                LOG.i(TAG, "[rcode:"+rcode+"][stat:"+stat+"] http post failed");
            }
        });
    }
    
    private static String toJson(String uid, String acc, String puv, int r, long tc) {
        JSONObject jo = new JSONObject();
        // Empty uid, acc and puv are left out of the record, while ret and tc are always written
        // as strings. For example, r=0 and tc=120 give "ret":"0","tc":"120".
        try {if (!isEmpty(uid)) jo.put("uid", uid);} catch (JSONException e) {LOG.d(TAG, "put uid to json object failed(JSONException): " + e.getMessage());}
        try {if (!isEmpty(acc)) jo.put("acc", acc);} catch (JSONException e) {LOG.d(TAG, "put acc to json object failed(JSONException): " + e.getMessage());}
        try {if (!isEmpty(puv)) jo.put("puv", puv);} catch (JSONException e) {LOG.d(TAG, "put puv to json object failed(JSONException): " + e.getMessage());}
        try {jo.put("ret",          r + "");                         } catch (JSONException e) {LOG.d(TAG, "put r to json object failed(JSONException): "   + e.getMessage()); }
        try {jo.put("tc",             tc + "");                     } catch (JSONException e) {LOG.d(TAG, "put tc to json object failed(JSONException): "     + e.getMessage()); }
        return jo.toString();
    }
    
    private static boolean isEmpty(String s) {
        return null == s || s.length() <= 0;
    }
    
    public static class Builder {
        
        /**
         * Later appends with the same key replace the earlier value, because JSONObject.put
         * overwrites.
         */
        private JSONObject jo = new JSONObject();
        
        public Builder append(String key, String value) {
            // Empty or null values are skipped, so the key stays absent and does not hold an empty
            // string.
            try {if (!isEmpty(value)) jo.put(key, value);} catch (JSONException e) {LOG.d(TAG, "[key:"+key+"][value:"+value+"] put to json object failed(JSONException): " + e.getMessage());}
            return this;
        }
        
        public void submit(String level) {
            // The level follows the same routing as above: "error" is sent now, and anything else
            // is batched.
            StatReporter.submit(level, jo.toString());
        }
    }
}
