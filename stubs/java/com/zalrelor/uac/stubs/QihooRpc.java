package com.zalrelor.uac.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the 360 account server's RPC (rpc.account360.example/rpc), which the stand-in 360
 * account SDK (stubs/qihoo360, QucRpc) calls: a form POST of the method and its parameters with
 * the login cookies Q and T; the reply is JSON {errno, errmsg, data}. It holds the 360 accounts it
 * knows (qid, their Q and T cookies, the secure mobile) and answers CommonAccount.getSecurityInfo.
 */
public class QihooRpc {

	public static class Account {
		final String Q;
		final String T;
		final String secmobile;

		public Account(String Q, String T, String secmobile) {
			this.Q = Q;
			this.T = T;
			this.secmobile = secmobile;
		}
	}

	/** The accounts by qid. */
	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();

	QihooRpc(AccountServer server) {
		server.route("rpc.account360.example", "/rpc", exchange -> handle(exchange));
	}

	private void handle(HttpExchange exchange) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(AccountServer.body(exchange), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		Map<String, String> cookies = new HashMap<String, String>();
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		for (String c : (null == header ? "" : header).split(";\\s*")) {
			int eq = c.indexOf('=');
			if (eq > 0) {
				cookies.put(c.substring(0, eq), c.substring(eq + 1));
			}
		}
		JSONObject reply = new JSONObject();
		Account account = accounts.get(String.valueOf(form.get("qid")));
		if (!"CommonAccount.getSecurityInfo".equals(form.get("method"))) {
			reply.put("errno", 10001).put("errmsg", "unknown method");
		} else if (null == account || !account.Q.equals(cookies.get("Q")) || !account.T.equals(cookies.get("T"))) {
			reply.put("errno", 5010).put("errmsg", "not logged in");
		} else {
			reply.put("errno", 0).put("errmsg", "").put("data", new JSONObject().put("secmobile", account.secmobile));
		}
		AccountServer.reply(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
	}
}
