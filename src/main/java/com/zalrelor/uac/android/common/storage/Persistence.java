/*
 * Declares storage for one saved login record, meta flags and per-uid user items. Callers get one
 * of the two implementations through their static get methods and use them through this type.
 */
package com.zalrelor.uac.android.common.storage;

import android.os.Bundle;

public interface Persistence {

	public abstract LoginInfo getLoginInfo();

	public abstract boolean putLoginInfo(LoginInfo loginInfo);

	public abstract boolean clearLoginInfo();

	/**
	 * Both implementations return false on failure; only the account-based one uses user to pick
	 * the record it changes.
	 */
	public abstract boolean updatePwd(String user, String pwd);

	public abstract boolean updateUser(String oldUser, String newUser);

	public abstract boolean getMetaBoolean(String key, boolean defaultVal);

	public abstract boolean putMetaBoolean(String key, boolean value);

	public abstract boolean removeMetaBoolean(String key);

	public abstract LoginInfo getDefaultLoginInfo();

	public abstract LoginInfo syncLoginInfo();

	public abstract String getUserItem(String uid, String key);

	public abstract boolean putUserItem(String uid, String key, String value);

	public abstract boolean removeUserItem(String uid, String key);

	public abstract Bundle getUserInfo(String uid);

	public abstract boolean putUserInfo(String uid, Bundle userInfo);

	public abstract boolean removeUserInfo(String uid);
	
}
