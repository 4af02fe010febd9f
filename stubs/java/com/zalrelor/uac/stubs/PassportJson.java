package com.zalrelor.uac.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The JSON web services of common.ws.BasicWsApi on the stand-in server
 * (passport.vendor.example/uac/api/...): the body is gzip(JSON) of the call's parameters, the reply
 * gzip(JSON) with rtncode. It answers the calls of the new entry points: whether a user authorized
 * an app, auth codes and tokens for a user's ticket (the session a login opened), the 360 token,
 * and binding the user's real name and ID card. It holds the apps that ask for a real name
 * (their codes and tokens then carry setidcard until the user bound an ID card) and the ID cards
 * bound.
 */
public class PassportJson {

	private final Accounts accounts;

	/** Apps whose users must give their real name and ID card. */
	public final Set<String> realNameApps = ConcurrentHashMap.newKeySet();

	/** The ID card and name each uid bound. */
	public final Map<String, String[]> idCards = new ConcurrentHashMap<String, String[]>();

	PassportJson(AccountServer server) {
		this.accounts = server.accounts;
		server.route("passport.vendor.example", "/uac/api/", exchange -> handle(exchange));
	}

	private void handle(HttpExchange exchange) throws Exception {
		JSONObject params = new JSONObject(new String(AccountServer.gunzip(AccountServer.body(exchange)), StandardCharsets.UTF_8));
		String call = exchange.getRequestURI().getPath().replaceFirst("^/uac/api/", "");
		String uid = params.optString("uid");
		String appId = params.optString("appid");
		Accounts.User user = accounts.sessions.get(params.optString("tkt"));
		JSONObject reply = new JSONObject().put("rtncode", 0);
		if ("oauth2/check_authorized".equals(call)) {
			if (!accounts.authorized.contains(uid + "/" + appId)) {
				reply.put("rtncode", 2028);
			}
		} else if (null == user || !user.uid.equals(uid)) {
			reply.put("rtncode", 1163);
		} else if ("user/bind_idcard".equals(call)) {
			idCards.put(uid, new String[] { params.getString("idcard"), params.getString("name") });
		} else if ("oauth2/get_qihoo_token".equals(call)) {
			reply.put("tuid", "q" + uid).put("taccesstoken", accounts.issueQihooToken(appId, user));
		} else if ("oauth2/get_authcode".equals(call) || "oauth2/get_token_implicit".equals(call)) {
			// Asking with the user's ticket authorizes the app for the user.
			accounts.authorized.add(uid + "/" + appId);
			boolean setIdCard = realNameApps.contains(appId) && !idCards.containsKey(uid);
			reply.put("setidcard", setIdCard ? "1" : "0").put("setidcardskip", "0");
			if (call.endsWith("get_authcode")) {
				reply.put("authcode", accounts.issueCode(appId, user));
			} else {
				Accounts.Grant grant = accounts.issue(appId, user);
				reply.put("openid", user.openId).put("access_token", grant.accessToken)
						.put("refresh_token", grant.refreshToken).put("expiresin", String.valueOf(Accounts.TOKEN_LIFETIME));
			}
		} else {
			reply.put("rtncode", 4011);
		}
		AccountServer.reply(exchange, 200, AccountServer.gzip(reply.toString().getBytes(StandardCharsets.UTF_8)));
	}
}
