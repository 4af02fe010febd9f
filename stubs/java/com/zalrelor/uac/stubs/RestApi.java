package com.zalrelor.uac.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The REST calls of CoolRequest on the stand-in server (any path on usermgr.uac.example): the
 * token goes in the query (openid, oauth_consumer_key, access_token), a POST body is gzip(JSON),
 * and the reply is plain JSON with rtn_code. A valid token's call is answered with the user it
 * belongs to and what was sent (the path, the method and each parameter).
 */
public class RestApi {

	private final Accounts accounts;

	RestApi(AccountServer server) {
		this.accounts = server.accounts;
		server.route("usermgr.uac.example", "/", exchange -> handle(exchange));
	}

	private void handle(HttpExchange exchange) throws Exception {
		Map<String, String> query = AccountServer.query(exchange);
		JSONObject reply = new JSONObject();
		Accounts.Grant grant = accounts.byAccessToken(query.remove("access_token"));
		String openId = query.remove("openid");
		String appId = query.remove("oauth_consumer_key");
		if (null == grant || !grant.user.openId.equals(openId) || !grant.appId.equals(appId)) {
			reply.put("rtn_code", 1005);
		} else {
			reply.put("rtn_code", 0);
			reply.put("openid", openId);
			reply.put("nickname", grant.user.nickname);
			reply.put("path", exchange.getRequestURI().getPath());
			reply.put("method", exchange.getRequestMethod());
			for (Map.Entry<String, String> e : query.entrySet()) {
				reply.put(e.getKey(), e.getValue());
			}
			if ("POST".equals(exchange.getRequestMethod())) {
				JSONObject body = new JSONObject(new String(AccountServer.gunzip(AccountServer.body(exchange)), StandardCharsets.UTF_8));
				for (java.util.Iterator<String> it = body.keys(); it.hasNext();) {
					String key = it.next();
					reply.put(key, body.get(key));
				}
			}
		}
		AccountServer.reply(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
	}
}
