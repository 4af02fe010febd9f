/*
 * Sends usage and error statistics to a stats endpoint. Each report becomes a JSON string, and
 * submit routes it by level to a single background thread, which gzips it and POSTs it with device
 * details in the query. Error reports go straight to the error path; every other level first
 * passes through addAndPatch, which joins pending text under a lock and hands it back. Builder
 * lets callers assemble a report field by field before the same submit step. Nothing is returned
 * to the caller, and the outcome appears only in the log.
 */
package com.zalrelor.uac.android.common.stat;

import android.net.Uri;
import android.text.TextUtils;

import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TimeUtils;
import com.zalrelor.uac.android.common.util.ZipUtils;
import com.zalrelor.uac.android.common.ws.HTTPTransporter;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class StatReporter
{
	private static final String TAG = "StatReporter";
	
	private static final String INFO_URL = "uac/m/statreport/info";
	private static final String ERROR_URL = "uac/m/statreport/error";
	
	/**
	 * Info report: any of uid, acc and puv that is empty is left out of the JSON, while r and tc
	 * are always sent.
	 */
	public static void i(String uid, String acc, String puv, int r, long tc)
	{
		submit("info", toJson(uid, acc, puv, r, tc));
	}
	
	public static void e(String uid, String acc, String puv, int r, long tc)
	{
		submit("error", toJson(uid, acc, puv, r, tc));
	}
	
	public static Builder build()
	{
		return new Builder();
	}
	
	private static void submit(String level, String stat)
	{
		// Empty text is dropped here, which also means addAndPatch never receives an empty stat
		// from this caller.
		if (isEmpty(stat))
		{
			return ;
		}
		
		if ("error".equals(level))
		{
			final String fstat = stat;
			
			executor.execute(new Runnable()
			{
				public void run()
				{
					doSubmit(getBuilder(ERROR_URL).toString(), fstat);
				}
			});
		}
		else
		{
			// Null only when nothing is pending, so no empty post is queued.
			final String stats = addAndPatch(stat);
			
			if (null != stats)
			{
				executor.execute(new Runnable()
				{
					public void run()
					{
						doSubmit(getBuilder(INFO_URL).toString(), stats);
					}
				});
			}
		}
	}
	
	/**
	 * Returns the gzipped UTF-8 bytes, or null after logging when encoding or compression fails;
	 * doSubmit treats null as a reason to drop the report.
	 */
	protected static byte[] zip(String unzip)
	{
		try
		{
			byte[] data = unzip.getBytes("UTF-8");
			return ZipUtils.gz(data);
		}
		catch (UnsupportedEncodingException e)
		{
			LOG.e(TAG, "gzip failed(UnsupportedEncodingException)", e);
		}
		catch (Exception e)
		{
			LOG.e(TAG, "gzip failed(Exception)", e);
		}
		
		return null;
	}
	
	/**
	 * Joins the new text to any pending text with a newline, then takes everything and resets the
	 * buffer to null, all under the class lock. Because every call with text drains the buffer,
	 * the returned string is just the text passed in: {"ret":"0"} comes back unchanged. submit
	 * passes only non-empty text, so the buffer exists when its length is read.
	 */
	private static synchronized String addAndPatch(String stat)
	{
		if (!isEmpty(stat))
		{
			if (null == buffer)
			{
				buffer = new StringBuffer(MAX_BUFFER_SIZE);
			}
			else if (buffer.length() > 0)
			{
				// 添加回车
				buffer.append("\n");
			}
			
			buffer.append(stat);
		}
		
		if (buffer.length() > 0)
		{
			String stats = buffer.toString();
			buffer = null;
			
			return stats;
		}
		
		return null;
	}
	
	/**
	 * Runs on the executor thread. The listener only logs the response code, so a failed post is
	 * neither retried nor reported to the caller.
	 */
	private static void doSubmit(String url, final String stat)
	{
		HTTPTransporter transporter = HTTPTransporter.createTransporter();
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept-Encoding", "gzip");
		headers.put("Content-Type", "application/octet-stream");
		headers.put("Charset", "UTF-8");
		
		byte[] reqb = zip(stat);
		
		if (null == reqb)
		{
			LOG.e(TAG, "[stat:" + stat + "] zip failed");
			return ;
		}
		
		transporter.post(url, headers, reqb, new HTTPTransporter.OnRequestListener()
		{
			public void onRequest(int rcode, byte[] response)
			{
				LOG.i(TAG, "[rcode:" + rcode + "][stat:" + stat + "] post stat done ...");
			}
		});
	}
	
	/**
	 * A new URL is built for every post, so tm carries the send time, and devid and netype are
	 * read again each time; values that come back empty are left out by append rather than sent
	 * blank.
	 */
	protected static Uri.Builder getBuilder(String path)
	{
		Uri.Builder builder = new Uri.Builder().scheme("https").authority("passport.example");
		
		// /uac/m/statreport/info
		// /uac/m/statreport/error
		builder.appendEncodedPath(path);
		
		// client type
		append(builder, "clientype", SystemUtils.getDeviceType());
		// devid ...
		append(builder, "devid", SystemUtils.getDeviceId(ContextUtils.getContext()));
		// device model
		append(builder, "devmodel", SystemUtils.getDeviceModel());
		// network type
		append(builder, "netype", SystemUtils.getNetworkType(ContextUtils.getContext()));
		
		// gzip
		append(builder, "gz", "1");
		// version
		append(builder, "pv", "1");
		// time
		append(builder, "tm", TimeUtils.nowTime());
		
		return builder;
	}
	
	protected static Uri.Builder append(Uri.Builder builder, String key, String value)
	{
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
		{
			builder.appendQueryParameter(key, value);
		}
		else
		{
			LOG.w(TAG, "[key:" + key + "][value:" + value + "] empty key or value");
		}
		
		return builder;
	}
	
	private static boolean isEmpty(String s)
	{
		return null == s || s.length() <= 0;
	}
	
	/**
	 * Each put sits in its own try, so one failure does not lose the other fields. ret and tc are
	 * stored as strings: toJson(null, "a", null, 0, 120L) yields acc "a", ret "0" and tc "120",
	 * with no uid or puv.
	 */
	private static String toJson(String uid, String acc, String puv, int r, long tc)
	{
		JSONObject jo = new JSONObject();
		
		try
		{
			if (!isEmpty(uid))
			{
				jo.put("uid", uid);
			}
		}
		catch (JSONException e)
		{
			LOG.d(TAG, "put uid to json object failed(JSONException): " + e.getMessage());
		}
		
		try
		{
			if (!isEmpty(acc))
			{
				jo.put("acc", acc);
			}
		}
		catch (JSONException e)
		{
			LOG.d(TAG, "put acc to json object failed(JSONException): " + e.getMessage());
		}
		
		try
		{
			if (!isEmpty(puv))
			{
				jo.put("puv", puv);
			}
		}
		catch (JSONException e)
		{
			LOG.d(TAG, "put puv to json object failed(JSONException): " + e.getMessage());
		}
		
		try
		{
			jo.put("ret", "" + r);
		}
		catch (JSONException e)
		{
			LOG.d(TAG, "put r to json object failed(JSONException): " + e.getMessage());
		}
		
		try
		{
			jo.put("tc", "" + tc);
		}
		catch (JSONException e)
		{
			LOG.d(TAG, "put tc to json object failed(JSONException): " + e.getMessage());
		}
		
		return jo.toString();
	}
	
	/**
	 * Only the initial capacity of the StringBuffer; it grows past this if the text is longer.
	 */
	private static final int MAX_BUFFER_SIZE = 4096;
	
	/**
	 * One worker thread, so posts run one at a time in the order submit queued them.
	 */
	private static ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private static StringBuffer buffer = null;
	
	/**
	 * Free-form report: fields with empty values are skipped. submit passes the level through, so
	 * only "error" reaches the error path and any other string is treated as info.
	 */
	public static class Builder
	{
		private JSONObject jo = new JSONObject();
		
		public Builder append(String key, String value)
		{
			try
			{
				if (!isEmpty(value))
				{
					jo.put(key, value);
				}
			}
			catch (JSONException e)
			{
				LOG.d(TAG, "[key:" + key + "][value:" + value + "] put to json object failed(JSONException): " + e.getMessage());
			}
			
			return this;
		}
		
		public void submit(String level)
		{
			StatReporter.submit(level, jo.toString());
		}
	}
}
