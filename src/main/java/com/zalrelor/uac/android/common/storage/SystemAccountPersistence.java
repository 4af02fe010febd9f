/*
 * Stores the login record as an Android account of type "com.zalrelor.uac": the account name is
 * the user, the account password is the DESEncoder.encB64 cipher keyed by that name, and uid and
 * rtkt, plus a copy of rtkt under "sid", go into its user data. Saving removes every account of
 * the type and then adds a fresh one, so reads take the first account found. updateUser reuses
 * that read-and-save path, while updatePwd only replaces the password of the named account. One
 * instance is shared through get.
 */
package com.zalrelor.uac.android.common.storage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.common.util.DESEncoder;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

public class SystemAccountPersistence implements Persistence {

	
	private final static String TAG = "SystemAccountPersistence";
	

	private static Persistence persistence = null;
	
	
	private final static String COLUMN_UID = "uid";
	private final static String COLUMN_PREFERRED = "preferred";
	private final static String COLUMN_RTKT = "rtkt";
	
	/**
	 * Obtained once from the application context and used for every account call.
	 */
	private AccountManager am = null;
	
	/**
	 * 获得持久化的接口实例
	 * 
	 * @param context
	 * @return 持久化接口实例
	 */
	public synchronized static Persistence get(Context context) {
		// Later calls ignore their context; synchronization keeps two threads from building
		// separate instances.
		if (null == persistence) {
			Context appctx = context.getApplicationContext();
			persistence = new SystemAccountPersistence(appctx);
		}
		
		return persistence;
	}
	

	private SystemAccountPersistence(Context context) {
		am = AccountManager.get(context);
	}

	
	/**
	 * 获取首选用户下的信息
	 * 
	 * @return 用户信息
	 */
	public LoginInfo getLoginInfo() {
		LoginInfo loginInfo = null;
		Account[] accounts = null;
		try {
			accounts = am.getAccountsByType("com.zalrelor.uac");
			
			if (null != accounts && accounts.length > 0) {
				// With several accounts only accounts[0] is read; the others are only counted in
				// the warning.
				if (accounts.length > 1) {
					LOG.w(TAG, "there're " + accounts.length + " login infos");
				}
			
				String user = accounts[0].name;
				// The account password is the cipher written by insertLoginInfo or updatePwd, so
				// it is decoded with the account name as key.
				String password = DESEncoder.decB64(am.getPassword(accounts[0]), user);
				String uid = am.getUserData(accounts[0], COLUMN_UID);
				String sid = am.getUserData(accounts[0], "sid");
				String rtkt = am.getUserData(accounts[0], COLUMN_RTKT);
				// An empty rtkt falls back to the sid entry: with rtkt "" and sid "t1" the
				// returned record carries "t1".
				rtkt = TextUtils.isEmpty(rtkt) ? sid : rtkt;
				loginInfo = new LoginInfo(user, password, uid, rtkt);

				LOG.i(TAG, "get login info (" + loginInfo + "");
			}
		} catch (Throwable t) {
			LOG.e(TAG, "get login info failed(Throwable)", t);
		}
		
		return loginInfo;
	}
	
	
	/**
	 * 换原先已有的帐户信息
	 * 
	 * @param loginInfo 待保存的登录信息
	 * @return 保存标志
	 */
	public boolean putLoginInfo(LoginInfo loginInfo) {
		if (null == loginInfo) {
			LOG.e(TAG, "login info is null while saving");
			return false;
		}
		
		// Removal must come first: AccountManager.addAccountExplicitly returns false when an
		// account with the same name and type exists, and removing all accounts of the type also
		// drops one saved under another user. The clear result is ignored.
		clearLoginInfo();
		
		return insertLoginInfo(loginInfo);
	}
	
	
	
	private boolean insertLoginInfo(LoginInfo loginInfo) {
		boolean result = false;
		
		try {
			Account account = new Account(loginInfo.getUser(), "com.zalrelor.uac");
			String cipher = DESEncoder.encB64(loginInfo.getPwd(), loginInfo.getUser());
			Bundle bundle = new Bundle();
			bundle.putString(COLUMN_UID, loginInfo.getUid());
			// preferred is always written as "1" and never read back by getLoginInfo.
			bundle.putString(COLUMN_PREFERRED, "1");
			//just use rtkt
			bundle.putString(COLUMN_RTKT, loginInfo.getRTKT());
			//sid also holds rtkt
			bundle.putString("sid", loginInfo.getRTKT());
			// False when the account could not be added, such as when one with this name still
			// exists.
			result = am.addAccountExplicitly(account, cipher, bundle);
			
			if (result) {
				LOG.i(TAG, "[loginInfo:" + loginInfo + "] insert login info ok");
			} else {
				LOG.e(TAG, "[loginInfo:" + loginInfo + "] insert login info failed");
			}
		} catch (Exception ex) {
			LOG.e(TAG, "[loginInfo:" + loginInfo + "insert login info failed(Exception)", ex);
		} catch (Throwable t) {
			LOG.e(TAG, "[loginInfo:" + loginInfo + "insert login info failed(Throwable)", t);
		}
		
		return result;
	}
	
	
	/**
	 * 退出已登录的帐户
	 * 
	 * @return 操作标志
	 */
	public boolean clearLoginInfo() {
		try {
			Account[] accounts = am.getAccountsByType("com.zalrelor.uac");
			if (null != accounts) {
				for (Account account : accounts) {
					// getResult blocks until the removal finishes, so the add in putLoginInfo runs
					// after the old account is gone; an exception from any removal skips the rest
					// of the loop and returns false.
					AccountManagerFuture<Boolean> future = am.removeAccount(account, null, null);
					future.getResult();
				}
			}
			
			LOG.i(TAG, "clear login info ok");
			return true;
		} catch (Throwable t) {
			LOG.e(TAG, "clear login info failed(Throwable)", t);
		}
		
		return false;
	}
	
	
	/**
	 * 更新已登录用户的密码
	 * 
	 * @param user 用户名
	 * @param pwd 待更新的新密码
	 * @return 操作标志
	 */
	public boolean updatePwd(String user, String pwd) {
		try {
			// Builds the account from user directly without checking that it exists; any exception
			// gives false.
			Account account = new Account(user, "com.zalrelor.uac");
			String cipher = DESEncoder.encB64(pwd, user);
			
			am.setPassword(account, cipher);

			LOG.i(TAG, "[user:" + user + "][pwd:...] update pwd ok");
			
			return true;
		} catch (Exception ex) {
			LOG.e(TAG, "[user:" + user + "][pwd:...] update pwd failed(Exception)", ex);
		} catch (Throwable t) {
			LOG.e(TAG, "[user:" + user + "][pwd:...] update pwd failed(Throwable)", t);
		}
		
		return false;
	}
	
	
	/**
	 * 更新已登录用户的用户名
	 * 
	 * @param oldUser 旧用户名
	 * @param newUser 待更新的新用户名
	 * @return 操作标志
	 */
	public boolean updateUser(String oldUser, String newUser) {
		boolean result = false;
		
		// Going through getLoginInfo and putLoginInfo decodes the password with the old name and
		// re-encodes it with the new one; oldUser is not used, and with no saved account the
		// result is false.
		LoginInfo loginInfo = getLoginInfo();
		if (null != loginInfo) {
			loginInfo.setUser(newUser);

			result = putLoginInfo(loginInfo);
		}
		
		return result;
	}
	
	
	/**
	 * 获取系统设置数据，不支持
	 * 
	 * @param key 数据对应KEY
	 * @param defVal 默认值
	 * @return 总是true
	 */
	public boolean getMetaBoolean(String key, boolean defVal) {
		LOG.w(TAG, "[method:getMetaBoolean] unsupported");
		return true;
	}

	
	/**
	 * 保存系统设置数据，不支持
	 * 
	 * @param key 数据对应KEY
	 * @param value 实际数据
	 * @return 总是true
	 */
	public boolean putMetaBoolean(String key, boolean value) {
		LOG.w(TAG, "[method:putMetaBoolean] unsupported");
		return true;
	}

	
	/**
	 * 删除系统设置数据，不支持
	 * 
	 * @param key 数据对应KEY
	 * @return 总是true
	 */
	public boolean removeMetaBoolean(String key) {
		LOG.w(TAG, "[method:removeMetaBoolean] unsupported");
		return true;
	}

	
	/**
	 * 获取默认的用户信息，不支持
	 * 
	 * @return 总是null
	 */
	public LoginInfo getDefaultLoginInfo() {
		// Unlike SettingsPersistence, returns null instead of the saved record.
		LOG.w(TAG, "[method:getDefaultLoginInfo] unsupported");
		return null;
	}

	
	/**
	 * 同步用户信息，不支持
	 * 
	 * @return 总是null
	 */
	public LoginInfo syncLoginInfo() {
		LOG.w(TAG, "[method:syncLoginInfo] unsupported");
		return null;
	}
	
	
	public String getUserItem(String uid, String key) {
		LOG.w(TAG, "[method:getUserItem] unsupported");
		return null;
	}

	
	public boolean putUserItem(String uid, String key, String value) {
		LOG.w(TAG, "[method:putUserItem] unsupported");
		return true;
	}

	
	public boolean removeUserItem(String uid, String key) {
		LOG.w(TAG, "[method:removeUserItem] unsupported");
		return true;
	}

	
	public Bundle getUserInfo(String uid) {
		LOG.w(TAG, "[method:getUserInfo] unsupported");
		return null;
	}

	
	public boolean putUserInfo(String uid, Bundle userInfo) {
		LOG.w(TAG, "[method:putUserInfo] unsupported");
		return true;
	}

	
	public boolean removeUserInfo(String uid) {
		LOG.w(TAG, "[method:removeUserInfo] unsupported");
		return true;
	}	
	
}
