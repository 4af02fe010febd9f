package com.zalrelor.uac.stubs;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The account commands of the stand-in's XML "usermgr" protocol that common.ws2.LoginAgent sends:
 * login and light register (which open a session), logout, app and user info (with the head image
 * that PassportUser's file service holds), the check whether a user authorized an app, auth codes
 * and access tokens. It holds the sessions it opened, the auth codes it issued and which user
 * authorized which app; users and apps are in {@link Accounts}.
 */
public class UsermgrAccounts {

	private final Accounts accounts;

	/** The server, whose PassportUser holds each user's head image. */
	private final AccountServer server;

	/** The user of each open session (in Accounts: the JSON services read them too). */
	private final Map<String, Accounts.User> sessions;

	/** Unused auth codes: code to "uid/appId". */
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();

	/** "uid/appId" of each app a user authorized. */
	private final Set<String> authorized;

	private long nextTemporary = System.currentTimeMillis() % 1000000;

	UsermgrAccounts(UsermgrXml usermgr, AccountServer server) {
		this.accounts = usermgr.accounts;
		this.server = server;
		this.sessions = accounts.sessions;
		this.authorized = accounts.authorized;
		usermgr.command("Login", r -> {
			Accounts.User user = accounts.find(r.get("Username"));
			if (null == user) {
				return UsermgrXml.fail(1102);
			}
			return digest(user).equals(r.get("Password")) ? session(user) : UsermgrXml.fail(1103);
		});
		usermgr.command("LightRegister", r -> {
			String password = UUID.randomUUID().toString().substring(0, 8);
			Accounts.User user = accounts.register(temporaryName(), password);
			Map<String, String> m = UsermgrXml.ok();
			m.put("NickName", user.username);
			m.put("Password", password);
			return m;
		});
		usermgr.command("Logout", r -> {
			Accounts.User user = sessions.get(String.valueOf(r.get("SessionId")));
			if (null == user || !user.uid.equals(r.get("Uid"))) {
				return UsermgrXml.fail(1163);
			}
			sessions.remove(r.get("SessionId"));
			return UsermgrXml.ok();
		});
		usermgr.command("GetAppInfo", r -> {
			Accounts.App app = accounts.app(r.get("AppId"));
			if (null == app) {
				return UsermgrXml.fail(2008);
			}
			Map<String, String> m = UsermgrXml.ok();
			m.put("Appname", app.name);
			m.put("Scopecode", app.scope);
			return m;
		});
		usermgr.command("GetUserInfo", r -> {
			Accounts.User user = accounts.findByUid(r.get("Uid"));
			if (null == user) {
				return UsermgrXml.fail(1102);
			}
			String head = server.passportUser.items.getOrDefault(user.uid, Map.of()).get("headimage");
			Map<String, String> m = UsermgrXml.ok();
			m.put("Body", "<NickName><![CDATA[" + user.nickname + "]]></NickName><UserName><![CDATA[" + user.username + "]]></UserName>"
					+ ((null == user.phone) ? "" : "<BindPhoneNum><![CDATA[" + user.phone + "]]></BindPhoneNum>")
					+ ((null == head) ? "" : "<IconUrl><![CDATA[" + head + "]]></IconUrl>"));
			return m;
		});
		usermgr.command("CheckAuth", r -> {
			if (null == accounts.app(r.get("AppId"))) {
				return UsermgrXml.fail(2008);
			}
			return authorized.contains(r.get("Uid") + "/" + r.get("AppId")) ? UsermgrXml.ok() : UsermgrXml.fail(2028);
		});
		usermgr.command("RequestToken", r -> {
			int rc = authorize(r);
			if (0 != rc) {
				return UsermgrXml.fail(rc);
			}
			String code = "ac-" + UUID.randomUUID();
			codes.put(code, r.get("Uid") + "/" + r.get("AppId"));
			Map<String, String> m = UsermgrXml.ok();
			m.put("Authcode", code);
			return m;
		});
		usermgr.command("AccessToken", r -> {
			int rc = authorize(r);
			if (0 == rc && !(r.get("Uid") + "/" + r.get("AppId")).equals(codes.remove(String.valueOf(r.get("AuthToken"))))) {
				rc = 2005;
			}
			return (0 == rc) ? token(r) : UsermgrXml.fail(rc);
		});
		usermgr.command("RequestTokenDirectly", r -> {
			int rc = authorize(r);
			return (0 == rc) ? token(r) : UsermgrXml.fail(rc);
		});
	}

	private Map<String, String> session(Accounts.User user) {
		String session = "sid-" + UUID.randomUUID();
		sessions.put(session, user);
		Map<String, String> m = UsermgrXml.ok();
		m.put("UserID", user.uid);
		m.put("Session", session);
		return m;
	}

	/** 0 when the session is the uid's and the app is known (the user then has authorized it), else the error code. */
	private int authorize(Map<String, String> r) {
		Accounts.User user = sessions.get(String.valueOf(r.get("SessionId")));
		if (null == user || !user.uid.equals(r.get("Uid"))) {
			return 1163;
		}
		if (null == accounts.app(r.get("AppId"))) {
			return 2008;
		}
		authorized.add(user.uid + "/" + r.get("AppId"));
		return 0;
	}

	private Map<String, String> token(Map<String, String> r) {
		Accounts.Grant grant = accounts.issue(r.get("AppId"), accounts.findByUid(r.get("Uid")));
		Map<String, String> m = UsermgrXml.ok();
		m.put("AccessToken", grant.accessToken);
		m.put("RefreshToken", grant.refreshToken);
		m.put("Expiresin", String.valueOf(Accounts.TOKEN_LIFETIME));
		return m;
	}

	private synchronized String temporaryName() {
		return "CT" + (nextTemporary++);
	}

	/** The MD5 that the XML protocol sends for the account's password. */
	static String digest(Accounts.User user) {
		return (null != user.passwordMd5) ? user.passwordMd5 : md5(user.password);
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
