package com.zalrelor.uac.stubs;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What the stand-in account server holds: the accounts registered with it, the tokens and auth
 * codes it issued to apps for them and the sessions it opened for them.
 */
public class Accounts {

	/** How long an access token lives, in milliseconds (the unit the SDK adds to its clock). */
	public static final long TOKEN_LIFETIME = 3600 * 1000L;

	private final AtomicLong nextUid = new AtomicLong(10001);
	private final Map<String, User> users = new ConcurrentHashMap<String, User>();
	private final Map<String, Grant> byAccessToken = new ConcurrentHashMap<String, Grant>();
	private final Map<String, Grant> byRefreshToken = new ConcurrentHashMap<String, Grant>();
	private final Map<String, App> apps = new ConcurrentHashMap<String, App>();
	/** Auth codes, under "appId/code", and the account each stands for. */
	private final Map<String, User> byCode = new ConcurrentHashMap<String, User>();
	/** 360 access tokens, under "appId/token", and the account each stands for. */
	private final Map<String, User> byQihooToken = new ConcurrentHashMap<String, User>();

	/** The user of each open session: the ticket (sid, tkt) a login gave. */
	public final Map<String, User> sessions = new ConcurrentHashMap<String, User>();

	/** "uid/appId" of each app a user authorized. */
	public final Set<String> authorized = ConcurrentHashMap.newKeySet();

	public static class User {
		public final String uid;
		public final String username;
		public volatile String password;
		public final String openId;
		public volatile String nickname;
		/** The phone bound to the account, or null. */
		public volatile String phone;
		/** Set when the password was last set through the XML protocol, which sends only its MD5. */
		public volatile String passwordMd5;

		User(String uid, String username, String password) {
			this.uid = uid;
			this.username = username;
			this.password = password;
			// A user's openId is its uid, as the SDK's LoginAgent takes it.
			this.openId = uid;
			this.nickname = username;
		}
	}

	/** An app known to the server: its name and the scopes it asks for (comma-separated). */
	public static class App {
		public final String appId;
		public final String name;
		public final String scope;

		App(String appId, String name, String scope) {
			this.appId = appId;
			this.name = name;
			this.scope = scope;
		}
	}

	public static class Grant {
		public final String appId;
		public final User user;
		public final String accessToken;
		public final String refreshToken;
		public final long expireTimeMillis;

		Grant(String appId, User user, long lifetime) {
			this.appId = appId;
			this.user = user;
			this.accessToken = "at-" + UUID.randomUUID();
			this.refreshToken = "rt-" + UUID.randomUUID();
			this.expireTimeMillis = System.currentTimeMillis() + lifetime;
		}

		public boolean valid() {
			return System.currentTimeMillis() < expireTimeMillis;
		}
	}

	/** Registers the account, or returns null when the name is taken. */
	public User register(String username, String password) {
		User user = new User(String.valueOf(nextUid.getAndIncrement()), username, password);
		return (null == users.putIfAbsent(username, user)) ? user : null;
	}

	public User find(String username) {
		return (null == username) ? null : users.get(username);
	}

	public User findByUid(String uid) {
		for (User u : users.values()) {
			if (u.uid.equals(uid)) {
				return u;
			}
		}
		return null;
	}

	/** The account when the password matches, else null. */
	public User authenticate(String username, String password) {
		User user = find(username);
		return (null != user && user.password.equals(password)) ? user : null;
	}

	public App registerApp(String appId, String name, String scope) {
		App app = new App(appId, name, scope);
		apps.put(appId, app);
		return app;
	}

	public App app(String appId) {
		return (null == appId) ? null : apps.get(appId);
	}

	public Grant issue(String appId, User user) {
		return issue(appId, user, TOKEN_LIFETIME);
	}

	public Grant issue(String appId, User user, long lifetime) {
		Grant grant = new Grant(appId, user, lifetime);
		byAccessToken.put(grant.accessToken, grant);
		byRefreshToken.put(grant.refreshToken, grant);
		return grant;
	}

	/** The grant of that access token if it is still valid, else null. */
	public Grant byAccessToken(String accessToken) {
		Grant grant = (null == accessToken) ? null : byAccessToken.get(accessToken);
		return (null != grant && grant.valid()) ? grant : null;
	}

	/** Swaps a refresh token of that app for a new grant; null when unknown or of another app. */
	public Grant refresh(String appId, String refreshToken) {
		Grant old = (null == refreshToken) ? null : byRefreshToken.get(refreshToken);
		if (null == old || !old.appId.equals(appId)) {
			return null;
		}
		byRefreshToken.remove(refreshToken);
		byAccessToken.remove(old.accessToken);
		return issue(appId, old.user);
	}

	/** A one-time auth code that app may later swap for a token of that account. */
	public String issueCode(String appId, User user) {
		String code = "ac-" + UUID.randomUUID();
		byCode.put(appId + "/" + code, user);
		return code;
	}

	/** A 360 access token that app gets for that account (its 360 uid is "q" + uid). */
	public String issueQihooToken(String appId, User user) {
		String token = "qt-" + UUID.randomUUID();
		byQihooToken.put(appId + "/" + token, user);
		return token;
	}

	/** Binds the phone to the account, which then also goes by it. */
	public void bindPhone(User user, String phone) {
		user.phone = phone;
		users.put(phone, user);
	}

	/** Opens a session (a ticket the account's own client keeps) for that account. */
	public String openSession(User user) {
		String sid = "sid-" + UUID.randomUUID();
		sessions.put(sid, user);
		return sid;
	}
}
