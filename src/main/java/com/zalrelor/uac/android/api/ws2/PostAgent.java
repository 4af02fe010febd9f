/*
 * Sends one POST whose body is the gzip-compressed UTF-8 form of a request string, then lets the
 * base class unzip and parse the reply. execute() checks the URL, compresses the body, clears old
 * results with reset(), and gives the transporter a listener that stores the transport code and,
 * on 0, unzips and parses the body.
 */
package com.zalrelor.uac.android.api.ws2;

import android.text.TextUtils;

import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.ws.HTTPAgent;
import com.zalrelor.uac.android.api.ws.HTTPTransporter;

import java.util.HashMap;
import java.util.Map;

public class PostAgent extends HTTPAgent {

	private static final String TAG = "PostAgent";

	private String url = null;
	private String req = null;

	public PostAgent(String url, String req) {
		this.url = url;
		this.req = req;
	}

	@Override
	public void execute() {
		if (TextUtils.isEmpty(url)) {
			LOG.e(TAG, "http get failed because url is empty");
			rcode = Rcode.HTTP_FAILURE;
			return;
		}
		HTTPTransporter transporter = HTTPTransporter.createInstance();
		byte[] buffer = null;
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept-Encoding", "gzip");
		headers.put("Content-Type", "application/octet-stream");
		headers.put("Charset", "UTF-8");
		// An empty request sends a null body instead of failing, while a non-empty one that cannot
		// be compressed stops before any network call.
		if (!TextUtils.isEmpty(req)) {
			buffer = zip(req);
			if (null == buffer) {
				LOG.e(TAG, "[req:" + req + "] zip failed");
				rcode = Rcode.ZIP_FAILURE;
				return;
			}
		}
		reset();
		boolean success = transporter.post(url, headers, buffer,
				new HTTPTransporter.OnRequestListener() {
					@Override
					public void onRequest(int rcode, byte[] resb) {
						PostAgent.this.rcode = rcode;
						if (PostAgent.this.rcode == 0) {
							PostAgent.this.response = unzip(resb);
							LOG.d(TAG, "[url:" + url
									+ "] post return body:\n" + response);
							parse(response);
						}
					}
		});
		if (!success) {
			rcode = Rcode.HTTP_FAILURE;
		}
	}

}
