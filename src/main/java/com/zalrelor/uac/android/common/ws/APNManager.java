/*
 * Reads the proxy from system properties on every getAPN call, so a change takes effect on the
 * next request. The singleton keeps the first context it is given and uses it only to ask for the
 * active network.
 */
package com.zalrelor.uac.android.common.ws;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells HTTPTransporter which proxy the current network goes through: the proxy that the system
 * reports (http.proxyHost / http.proxyPort), named after the active network. No proxy, no entry.
 */
public class APNManager {

	private static APNManager instance = null;

	private final Context context;

	private APNManager(Context context) {
		this.context = context;
	}

	/**
	 * Later calls return the same instance and ignore their context argument.
	 */
	public static synchronized APNManager getAPNManager(Context context) {
		if (null == instance) {
			instance = new APNManager(context);
		}
		return instance;
	}

	public APNEntry getAPN() {
		String proxy = System.getProperty("http.proxyHost");
		if (null == proxy || proxy.length() == 0) {
			return null;
		}
		// An unset port means 80; a non-numeric value throws NumberFormatException out of getAPN.
		int port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
		String apn = "default";
		if (null != context) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = (null == cm) ? null : cm.getActiveNetworkInfo();
			// Without a connectivity service, an active network or extra info, the entry is named
			// "default".
			if (null != info && null != info.getExtraInfo()) {
				apn = info.getExtraInfo();
			}
		}
		return new APNEntry(apn, proxy, port);
	}

	/**
	 * Immutable triple returned by getAPN.
	 */
	public static class APNEntry {
		private final String apn;
		private final String proxy;
		private final int port;

		public APNEntry(String apn, String proxy, int port) {
			this.apn = apn;
			this.proxy = proxy;
			this.port = port;
		}

		public String getApn() {
			return apn;
		}

		public String getProxy() {
			return proxy;
		}

		public int getPort() {
			return port;
		}
	}
}
