/*
 * Each constant keeps its host names as a fixed-size list in declaration order; callers such as
 * ProtocolBuilder take index 0.
 */
package com.zalrelor.uac.android.common.http;

import java.util.Arrays;
import java.util.List;

/**
 * The servers the SDK's JSON calls go to, each with the hosts that serve it, tried in order.
 */
public enum Host {

	Passport("passport.vendor.example");

	private final List<String> hosts;

	Host(String... hosts) {
		this.hosts = Arrays.asList(hosts);
	}

	public List<String> getHosts() {
		return hosts;
	}
}
