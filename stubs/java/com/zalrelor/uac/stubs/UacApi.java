package com.zalrelor.uac.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The score and user-info calls of CoolRequest2 on the stand-in server (www.uac-api.example/uac):
 * openid, access_token and appid come in the query (GET) or the gzip(JSON) body (POST); the reply
 * is gzip(JSON) with rtncode and rtnmsg. Scores are kept per user: the total the user earned and
 * what was exchanged; the exchange rate is kept per app and asked for with the appid alone.
 */
public class UacApi {

	public static final int DEFAULT_EXCHANGE_RATE = 100;

	private final Accounts accounts;

	/** Earned and exchanged score per uid. */
	public final Map<String, int[]> scores = new ConcurrentHashMap<String, int[]>();

	/** The exchange rate per app, as the reply carries it. */
	public final Map<String, String> exchangeRates = new ConcurrentHashMap<String, String>();

	UacApi(AccountServer server) {
		this.accounts = server.accounts;
		server.route("www.uac-api.example", "/uac/", exchange -> handle(exchange));
	}

	private void handle(HttpExchange exchange) throws Exception {
		Map<String, String> params = AccountServer.query(exchange);
		if ("POST".equals(exchange.getRequestMethod())) {
			JSONObject body = new JSONObject(new String(AccountServer.gunzip(AccountServer.body(exchange)), StandardCharsets.UTF_8));
			for (java.util.Iterator<String> it = body.keys(); it.hasNext();) {
					String key = it.next();
				params.put(key, body.getString(key));
			}
		}
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		JSONObject reply = new JSONObject();
		Accounts.Grant grant = accounts.byAccessToken(params.get("access_token"));
		if (path.endsWith("/api/m/score/get_exchange_rate")) {
			// The rate is the app's: the request carries only its appid.
			String rate = exchangeRates.get(String.valueOf(params.get("appid")));
			reply.put("rtncode", 0).put("exchange_rate", null == rate ? String.valueOf(DEFAULT_EXCHANGE_RATE) : rate);
		} else if (null == grant || !grant.user.openId.equals(params.get("openid")) || !grant.appId.equals(params.get("appid"))) {
			reply.put("rtncode", 1005).put("rtnmsg", "invalid token");
		} else {
			reply.put("rtncode", 0).put("rtnmsg", "ok");
			Accounts.User user = grant.user;
			int[] score = scores.containsKey(user.uid) ? scores.get(user.uid) : new int[2];
			if (path.endsWith("/api/m/score/get_total_score")) {
				reply.put("total_score", String.valueOf(score[0]));
			} else if (path.endsWith("/api/m/score/get_detail_score_info")) {
				reply.put("total_score", String.valueOf(score[0]));
				reply.put("exchanged_score", String.valueOf(score[1]));
				reply.put("exchangable_score", String.valueOf(score[0] - score[1]));
			} else if (path.endsWith("/api/m/user/get_basic_user_info")) {
				reply.put("openid", user.openId).put("nickname", user.nickname);
			} else if (path.endsWith("/api/m/user/get_detail_user_info")) {
				reply.put("openid", user.openId).put("nickname", user.nickname).put("username", user.username);
			} else {
				reply.put("rtncode", 1001).put("rtnmsg", "unknown api");
			}
		}
		AccountServer.reply(exchange, 200, AccountServer.gzip(reply.toString().getBytes(StandardCharsets.UTF_8)));
	}
}
