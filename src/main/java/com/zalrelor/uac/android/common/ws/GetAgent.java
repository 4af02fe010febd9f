/*
 * Issues one GET with no body and feeds the reply through the base class: reset() clears old
 * results, and the listener stores the transport code and, on 0, unzips and parses the body into
 * rcode, rmsg and bundles.
 */
package com.zalrelor.uac.android.common.ws;

import android.text.TextUtils;

import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.HashMap;
import java.util.Map;

public class GetAgent extends HTTPAgent {

	private static final String TAG = "GetAgent";

	private String url = null;

	public GetAgent(String url) {
		this.url = url;
	}

	@Override
	public void execute() {
		if (TextUtils.isEmpty(url)) {
			LOG.e(TAG, "http post failed because url is empty");
			rcode = Rcode.HTTP_FAILURE;
			return;
		}
		HTTPTransporter transporter = HTTPTransporter.createTransporter();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept-Encoding", "gzip");
		headers.put("Content-Type", "application/octet-stream");
		headers.put("Charset", "UTF-8");
		reset();
		boolean success = transporter.get(url, headers,
				new HTTPTransporter.OnRequestListener() {
					@Override
					public void onRequest(int rcode, byte[] resb) {
						GetAgent.this.rcode = rcode;
						if (GetAgent.this.rcode == 0) {
							GetAgent.this.response = unzip(resb);
							LOG.d(TAG, "[url:" + url
									+ "] get return body:\n" + response);
							parse(response);
						}
					}
		});
		// A false result from get() replaces whatever code is in rcode at this point with
		// HTTP_FAILURE.
		if (!success) {
			rcode = Rcode.HTTP_FAILURE;
		}
	}

}
