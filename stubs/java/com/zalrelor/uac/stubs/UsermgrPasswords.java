package com.zalrelor.uac.stubs;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The password and phone commands of the stand-in's XML "usermgr" protocol that
 * common.ws2.LoginAgent sends: change password (in a session), text a code to a phone (to bind it,
 * or to find the password of the account it is bound to), check a code, reset a password with
 * the code texted to the account's phone, and bind a phone whose code was checked. It holds the
 * last code texted to each phone and the phones whose code was checked; passwords arrive as
 * their MD5 and are kept so.
 */
public class UsermgrPasswords {

	private final Accounts accounts;
	private final Random random = new Random();

	/** The last code texted to each phone. */
	private final Map<String, String> texted = new ConcurrentHashMap<String, String>();

	/** Phones whose code was checked, which may then be bound. */
	private final Set<String> checked = ConcurrentHashMap.newKeySet();

	UsermgrPasswords(UsermgrXml usermgr) {
		this.accounts = usermgr.accounts;
		usermgr.command("ChangePassword", r -> {
			Accounts.User user = accounts.sessions.get(String.valueOf(r.get("Sid")));
			if (null == user || !user.uid.equals(r.get("UId"))) {
				return UsermgrXml.fail(1163);
			}
			if (!UsermgrAccounts.digest(user).equals(r.get("OldPassword"))) {
				return UsermgrXml.fail(1103);
			}
			user.passwordMd5 = r.get("NewPassword");
			return UsermgrXml.ok();
		});
		usermgr.command("RequestAuthCode", r -> {
			String phone = r.get("Username");
			return (null != accounts.find(phone)) ? UsermgrXml.fail(1128) : text(phone);
		});
		usermgr.command("FindPwdAuthCode", r -> {
			Accounts.User user = accounts.find(r.get("Username"));
			if (null == user) {
				return UsermgrXml.fail(1102);
			}
			return (null == user.phone) ? UsermgrXml.fail(1136) : text(user.phone);
		});
		usermgr.command("ValidateAuthCode", r -> {
			String phone = r.get("Username");
			if (null == phone || !String.valueOf(r.get("AuthCode")).equals(texted.get(phone))) {
				return UsermgrXml.fail(1133);
			}
			checked.add(phone);
			return UsermgrXml.ok();
		});
		usermgr.command("ResetPwd", r -> {
			Accounts.User user = accounts.find(r.get("Username"));
			if (null == user) {
				return UsermgrXml.fail(1102);
			}
			if (null == user.phone || !String.valueOf(r.get("AuthCode")).equals(texted.remove(user.phone))) {
				return UsermgrXml.fail(1133);
			}
			user.passwordMd5 = r.get("Password");
			return UsermgrXml.ok();
		});
		usermgr.command("BindPhoneNo", r -> {
			Accounts.User user = accounts.findByUid(r.get("Uid"));
			String phone = r.get("PhoneNo");
			if (null == user) {
				return UsermgrXml.fail(1102);
			}
			if (null == phone || !checked.remove(phone)) {
				return UsermgrXml.fail(1133);
			}
			if (null != accounts.find(phone)) {
				return UsermgrXml.fail(1128);
			}
			accounts.bindPhone(user, phone);
			user.passwordMd5 = r.get("Password");
			return UsermgrXml.ok();
		});
	}

	/** The code last texted to that phone, as its owner reads it. */
	public String textedTo(String phone) {
		return texted.get(phone);
	}

	private Map<String, String> text(String phone) {
		texted.put(phone, String.valueOf(100000 + random.nextInt(900000)));
		checked.remove(phone);
		return UsermgrXml.ok();
	}
}
