package com.zalrelor.uac.android.common.http;

import android.net.Uri;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.ws.HTTPAgent;

import java.util.List;

/**
 * Posts the body to the URL through common.ws.PostAgent, on each of the hosts in turn until one
 * answers (a host that cannot be reached gives 3000).
 */
public class PostAgent extends HTTPAgent {

	private static final String TAG = "PostAgent";

	private Uri uri = null;
	private List<String> hosts = null;
	private String req = null;

	public PostAgent(Uri uri, List<String> hosts, String req) {
		this.uri = uri;
		this.hosts = hosts;
		this.req = req;
	}

	@Override
	public void execute() {
		reset();
		rcode = 3000;
		for (String host : hosts) {
			String url = uri.buildUpon().authority(host).build().toString();
			com.zalrelor.uac.android.common.ws.PostAgent agent = new com.zalrelor.uac.android.common.ws.PostAgent(url, req);
			agent.execute();
			rcode = agent.getRcode();
			rmsg = agent.getRmsg();
			bundle = agent.getBundle();
			bundles = agent.getBundles();
			if (3000 != rcode) {
				return;
			}
			LOG.w(TAG, "[url:" + url + "] post failed, next host");
		}
	}
}
