/*
 * Looks up the device's login in two places: first the SDK's own settings, then the system
 * account, and turns it into ticket objects for callers. A single instance is created lazily and
 * bound to the application context, so every caller shares it. getTKT adds how the user logged in.
 * When the SDK's own login is used, that part comes from fixed defaults. Otherwise it comes from
 * the user data that getSystemLogin reads out of AccountManager.
 */
package com.zalrelor.uac.android.api.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.android.common.storage.SystemAccountPersistence;
import com.zalrelor.uac.android.common.util.KVUtils;

/**
 * The login kept on this device: the SDK's own (SettingsPersistence), else the system account's
 * (SystemAccountPersistence). Its ticket is the session the login got (LoginInfo.rtkt); every app
 * uses that same ticket. The SDK's own login is made with login source "qiku"; the system
 * account's data says how it logged in (loginsource, and a 360 login's Q, T and qid).
 */
public class LocalComplexProvider implements Provider {

	/**
	 * One process-wide instance, created on the first call to get and then returned to every later
	 * caller.
	 */
	private static Provider provider = null;

	private Context context = null;

	public synchronized static Provider get(Context context) {
		if (null == provider) {
			// The application context is kept rather than the caller's, so the long-lived instance
			// never holds on to an Activity.
			provider = new LocalComplexProvider(context.getApplicationContext());
		}
		return provider;
	}

	private LocalComplexProvider(Context context) {
		this.context = context;
	}

	@Override
	public TKTEntity getTKT(String appId) {
		LoginInfo loginInfo = getLoginInfo();
		if (null == loginInfo) {
			return null;
		}
		// The system account's data is read only when the SDK's own settings hold no login.
		// Otherwise login stays null and the source and 360 fields rest on the defaults passed to
		// KVUtils.get: "qiku" and empty strings.
		Bundle login = (null == SettingsPersistence.get(context).getLoginInfo()) ? getSystemLogin(context) : null;
		return new TKTEntity(loginInfo.getUid(), loginInfo.getRTKT(), loginInfo.getUser(),
				KVUtils.get(login, "loginsource", "qiku"), loginInfo.getUser(),
				KVUtils.get(login, "Q", ""), KVUtils.get(login, "T", ""), KVUtils.get(login, "qid", ""));
	}

	/**
	 * How the system account logged in, from the data its account app keeps with it, under the
	 * keys of a login result: loginsource, and a 360 login's Q, T and qid.
	 */
	public static Bundle getSystemLogin(Context context) {
		Bundle login = new Bundle();
		AccountManager am = AccountManager.get(context);
		// Only the first account of this type is read; getAccountsByType gives an empty array when
		// there is none.
		Account[] accounts = am.getAccountsByType("com.zalrelor.uac");
		for (String key : new String[] { "loginsource", "Q", "T", "qid" }) {
			// With no account, every key is still put, with a null value, so the Bundle always
			// carries all four keys.
			KVUtils.put(login, key, (accounts.length > 0) ? am.getUserData(accounts[0], key) : null);
		}
		return login;
	}

	@Override
	public RTKTEntity getRTKT() {
		LoginInfo loginInfo = getLoginInfo();
		// Only uid and ticket are needed here, so no system-account data is read.
		return (null == loginInfo) ? null : new RTKTEntity(loginInfo.getUid(), loginInfo.getRTKT());
	}

	/**
	 * The SDK's own login takes precedence; the system account is only a fallback, and null means
	 * neither has one.
	 */
	private LoginInfo getLoginInfo() {
		LoginInfo loginInfo = SettingsPersistence.get(context).getLoginInfo();
		if (null == loginInfo) {
			loginInfo = SystemAccountPersistence.get(context).getLoginInfo();
		}
		return loginInfo;
	}
}
