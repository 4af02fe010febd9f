package com.zalrelor.uac.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user, score and device calls of the new entry points on the stand-in server
 * (passport.vendor.example/uac/api/...; gzip(JSON) both ways, rtncode): by a ticket (uid and tkt
 * or sid, the sessions in Accounts) or by a token (openid, access_token, appid: the "_by_token"
 * calls and the info calls of 002's CoolUserInfo). It holds each user's info items, bound phone
 * and scores (UacApi's), the device each session was opened on (the devid the first request of
 * that ticket carried), and the head images uploaded to the file service (file.uac.example), which
 * it serves back.
 */
public class PassportUser {

	private static final String[] CALLS = { "user/get_basic_user_info", "user/get_detail_user_info",
			"user/change_nickname_by_token", "user/change_headimg_by_token", "user/change_userinfo_by_token",
			"user/set_pwd", "user/change_nickname", "user/change_userinfo", "user/change_headimage",
			"user/get_freecall_info", "user/get_bind_device", "user/update_devid", "oauth2/refresh_qihoo_token",
			"score/get_total_score", "score/get_detail_score_info", "score/get_exchange_rate" };

	private final Accounts accounts;
	private final UacApi uacApi;

	/** Info items (headimage, sex, ...) per uid. */
	public final Map<String, Map<String, String>> items = new ConcurrentHashMap<String, Map<String, String>>();
	/** The phone each uid bound. */
	public final Map<String, String> phones = new ConcurrentHashMap<String, String>();
	/** The device id of each session (ticket). */
	public final Map<String, String> devices = new ConcurrentHashMap<String, String>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	PassportUser(AccountServer server) {
		this.accounts = server.accounts;
		this.uacApi = server.uacApi;
		for (String call : CALLS) {
			server.route("passport.vendor.example", "/uac/api/" + call, exchange -> handle(exchange, call));
		}
		server.route("file.uac.example", "/rest/2.0/upload/headimg", exchange -> upload(exchange));
		server.route("file.uac.example", "/headimg/", exchange -> AccountServer.reply(exchange,
				files.containsKey(exchange.getRequestURI().getPath()) ? 200 : 404,
				files.getOrDefault(exchange.getRequestURI().getPath(), new byte[0])));
	}

	private void handle(HttpExchange exchange, String call) throws Exception {
		JSONObject p = new JSONObject(new String(AccountServer.gunzip(AccountServer.body(exchange)), StandardCharsets.UTF_8));
		String tkt = p.has("tkt") ? p.optString("tkt") : p.optString("sid");
		Accounts.User user = accounts.sessions.get(tkt);
		if (null == user || !user.uid.equals(p.optString("uid"))) {
			Accounts.Grant grant = accounts.byAccessToken(p.optString("access_token"));
			boolean byToken = null != grant && grant.user.openId.equals(p.optString("openid")) && grant.appId.equals(p.optString("appid"));
			user = byToken ? grant.user : null;
		} else {
			devices.putIfAbsent(tkt, String.valueOf(AccountServer.query(exchange).get("devid")));
		}
		JSONObject reply = new JSONObject().put("rtncode", 0);
		Map<String, String> mine = (null == user) ? null : items.computeIfAbsent(user.uid, k -> new ConcurrentHashMap<String, String>());
		int[] score = (null == user) ? null : uacApi.scores.getOrDefault(user.uid, new int[2]);
		if (null == user) {
			reply.put("rtncode", 1163);
		} else if (call.endsWith("_user_info")) {
			reply.put("uid", user.uid).put("username", user.username).put("nickname", user.nickname)
					.put("phone", phones.getOrDefault(user.uid, ""));
			for (Map.Entry<String, String> e : mine.entrySet()) {
				if (call.contains("detail") || "headimage".equals(e.getKey())) {
					reply.put(e.getKey(), e.getValue());
				}
			}
		} else if (call.contains("change_nickname")) {
			user.nickname = p.getString("nickname");
		} else if (call.contains("change_head")) {
			mine.put("headimage", p.getString("headimage"));
		} else if (call.contains("change_userinfo")) {
			String key = p.has("change_key") ? p.getString("change_key") : null;
			for (java.util.Iterator<String> it = p.keys(); it.hasNext();) {
				String k = it.next();
				if (null == key ? !k.matches("uid|tkt|appid") : k.equals(key)) {
					mine.put(k, p.getString(k));
				}
			}
		} else if ("user/set_pwd".equals(call)) {
			if (!md5(user.password).equals(p.optString("oldpassword"))) {
				reply.put("rtncode", 1005);
			} else {
				user.password = p.getString("newpassword");
			}
		} else if ("user/get_freecall_info".equals(call)) {
			String phone = p.has("phone") ? p.getString("phone") : phones.get(user.uid);
			if (null == phone) {
				reply.put("rtncode", 1136);
			} else {
				reply.put("uid", user.uid).put("phone", phone).put("jid", user.uid + "@call." + p.optString("type"))
						.put("pwd", UUID.randomUUID().toString().substring(0, 8));
			}
		} else if ("user/get_bind_device".equals(call)) {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Accounts.User> s : accounts.sessions.entrySet()) {
				if (s.getValue() == user && devices.containsKey(s.getKey())) {
					list.put(new JSONObject().put("sid", s.getKey()).put("devid", devices.get(s.getKey())));
				}
			}
			reply.put("list", list);
		} else if ("user/update_devid".equals(call)) {
			if (!p.optString("olddevid").equals(devices.get(tkt))) {
				reply.put("rtncode", 1005);
			} else {
				devices.put(tkt, p.getString("devid"));
			}
		} else if ("oauth2/refresh_qihoo_token".equals(call)) {
			reply.put("tuid", "q" + user.uid).put("taccesstoken", accounts.issueQihooToken(p.optString("appid"), user));
		} else if (call.endsWith("get_exchange_rate")) {
			String rate = uacApi.exchangeRates.get(p.optString("appid"));
			reply.put("exchange_rate", null == rate ? String.valueOf(UacApi.DEFAULT_EXCHANGE_RATE) : rate);
		} else {
			reply.put("total_score", String.valueOf(score[0])).put("exchanged_score", String.valueOf(score[1]))
					.put("exchangable_score", String.valueOf(score[0] - score[1]));
		}
		AccountServer.reply(exchange, 200, AccountServer.gzip(reply.toString().getBytes(StandardCharsets.UTF_8)));
	}

	/** Keeps the uploaded image of a session's user and answers where it is served. */
	private void upload(HttpExchange exchange) throws Exception {
		Map<String, String> q = AccountServer.query(exchange);
		Accounts.User user = accounts.sessions.get(String.valueOf(q.get("access_token")));
		JSONObject reply = new JSONObject();
		if (null == user || !user.uid.equals(q.get("uid"))) {
			reply.put("rtncode", 1163);
		} else {
			String path = "/headimg/" + user.uid + "-" + UUID.randomUUID();
			files.put(path, AccountServer.body(exchange));
			reply.put("rtncode", 0).put("detail", new JSONArray().put(new JSONObject().put("path", "http://file.uac.example" + path)));
		}
		AccountServer.reply(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
