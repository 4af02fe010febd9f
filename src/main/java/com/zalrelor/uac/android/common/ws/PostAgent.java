/*
 * Posts a zipped request string to a URL and stores the result in fields inherited from HTTPAgent.
 * execute is synchronous: HTTPTransporter.post runs the listener before it returns, so rcode and
 * response are settled when execute returns.
 */
package com.zalrelor.uac.android.common.ws;

import android.text.TextUtils;

import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.HashMap;
import java.util.Map;

public class PostAgent extends HTTPAgent {
	private static final String TAG = "PostAgent";
	
	private String url = null;
	private String req = null;
	
	public PostAgent(String url,String req)
	{
		this.url = url;
		this.req = req;
	}
	
	@Override
	public void execute() {
		// A null or empty url fails at once, without creating a transporter.
		if(TextUtils.isEmpty(url))
		{
			LOG.e(TAG, "http get failed because url is empty");
			rcode = Rcode.HTTP_FAILURE;
			return;
		}
		
		HTTPTransporter transporter = HTTPTransporter.createTransporter();
		
		byte[] buffer = null;
		Map<String,String> headers = new HashMap<String,String>();
		headers.put("Accept-Encoding", "gzip");
		headers.put("Content-Type", "application/octet-stream");
		headers.put("Charset", "UTF-8");
		// An empty req is posted with no body.
		if(!TextUtils.isEmpty(req))
		{
			buffer = zip(req);
			if(null == buffer)
			{
				LOG.e(TAG, "[req:" + req + "] zip failed");
				rcode = Rcode.ZIP_FAILURE;
				return;
			}
		}
		
		// Reached only once the url and zip checks pass, so early failures keep their own rcode.
		reset();
		boolean ok = transporter.post(url, headers, buffer, new HTTPTransporter.OnRequestListener() {
			public void onRequest(int rcode, byte[] body) {
				PostAgent.this.rcode = rcode;
				// On a nonzero code, response and parse are left untouched here.
				if(0 == PostAgent.this.rcode)
				{
					PostAgent.this.response = unzip(body);
					LOG.d(TAG,"[url:" + url + "] post return body:\n" + PostAgent.this.response);
					parse(PostAgent.this.response);
				}
			}
		});
		
		if(!ok)
		{
			rcode = Rcode.HTTP_FAILURE;
		}
	}

}
