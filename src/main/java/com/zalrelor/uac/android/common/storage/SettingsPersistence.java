/*
 * Stores the login record as one JSON string under the settings key KEY_LOGIN, read and written
 * through SettingsUtils. Reads go through fromJson, which decodes the pwd cipher with the user
 * name stored beside it; writes go through toJson, which encodes pwd keyed by the record's user,
 * so a stored cipher always matches its stored user. Clearing writes an empty string, which reads
 * back as null. One instance is shared through get; the meta, sync and user-item methods only log
 * and return a fixed value.
 */
package com.zalrelor.uac.android.common.storage;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.common.util.DESEncoder;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SettingsUtils;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPersistence implements Persistence {

	private final static String TAG = "SettingsPersistence";
	
	
	/**
	 * Created on the first get call; kept apart from the instance field in
	 * SystemAccountPersistence.
	 */
	private static Persistence persistence = null;
	
	
	/**
	 * The whole record lives under this one settings key; the COLUMN constants are the JSON keys
	 * inside that value.
	 */
	private final static String KEY_LOGIN = "persit.zalrelor.login";
	private final static String COLUMN_UID = "uid";
	private final static String COLUMN_USER = "user";
	private final static String COLUMN_PWD = "pwd";
	private final static String COLUMN_RTKT = "rtkt";
	
	private Context context = null;
	
	
	/**
	 * 获得持久化的接口实例
	 * 
	 * @param context
	 * @return 持久化接口实例
	 */
	public synchronized static Persistence get(Context context) {
		// Synchronized on the class so two threads cannot both create an instance; after the first
		// call the context argument is ignored and only the first caller's application context is
		// kept.
		if (null == persistence) {
			Context appctx = context.getApplicationContext();
			persistence = new SettingsPersistence(appctx);
		}
		
		return persistence;
	}


	private SettingsPersistence(Context context) {
		this.context = context;
	}
	
	
	/**
	 * 获取保存的用户信息
	 * 
	 * @return 用户信息
	 */
	public LoginInfo getLoginInfo() {
		LoginInfo loginfo = null;
		
		try {
			// A missing key yields the empty default, which fromJson turns into null, so callers
			// get null when nothing was saved or after clearLoginInfo.
			String json = SettingsUtils.getString(context, KEY_LOGIN, "");
			loginfo = fromJson(json);
			
			LOG.i(TAG, "get login info (" + loginfo + ")");
		} catch (Throwable t) {
			LOG.e(TAG, "get login info failed(Throwable)", t);
		}
		
		return loginfo;
	}
	

	/**
	 * 保存用户信息
	 * 
	 * @param loginInfo 待保存的用户信息
	 * @return 保存标志，true|false
	 */
	public boolean putLoginInfo(LoginInfo loginInfo) {
		if (null == loginInfo) {
			LOG.e(TAG, "put login info failed(illegal paramter)");
			return false;
		}
		
		// Clearing always reports true, so the returned flag comes only from insertLoginInfo.
		clearLoginInfo();
		
		return insertLoginInfo(loginInfo);
	}
	

	/*
	 * 插入用户记录
	 */
	private boolean insertLoginInfo(LoginInfo loginfo) {
		boolean result = false;
		
		try {
			result = SettingsUtils.putString(context, KEY_LOGIN, toJson(loginfo));
			if (result) {
				LOG.i(TAG, "[loginInfo:" + loginfo + "] insert login info ok");
			} else {
				LOG.e(TAG, "[loginInfo:" + loginfo + "] insert login info failed");
			}
		} catch (Throwable t) {
			LOG.e(TAG, "[user:" + loginfo.getUser() + "insert login info failed(Throwable)", t);
		}
		
		return result;
	}
	
	
	/**
	 * 删除用户信息
	 * 
	 * @return 操作标志，总是true
	 */
	public boolean clearLoginInfo() {
		try {
			// Writes an empty string instead of removing the key, which fromJson treats as no
			// record; the method returns true even when this write throws.
			SettingsUtils.putString(context, KEY_LOGIN, "");
			LOG.i(TAG, "clear login info ok");
		} catch (Throwable t) {
			LOG.e(TAG, "clear login info failed(Throwable)", t);
		}
		
		return true;
	}
	
	
	/**
	 * 更新用户密码
	 * 
	 * @param user 用户名
	 * @param pwd 待更新的新密码
	 * @return 操作标志，true|false
	 */
	public boolean updatePwd(String user, String pwd) {
		boolean result = false;
		
		try {
			// The user argument only appears in logs: whatever record is stored gets the new pwd.
			// With no stored record fromJson returns null, setPwd throws NullPointerException, and
			// the catch makes the method return false.
			String json = SettingsUtils.getString(context, KEY_LOGIN, "");
			LoginInfo loginfo = fromJson(json);
			
			loginfo.setPwd(pwd);
			
			result = SettingsUtils.putString(context, KEY_LOGIN, toJson(loginfo));
			if (result) {
				LOG.i(TAG, "[user:" + user + "][pwd:...] update pwd ok");
			} else {
				LOG.e(TAG, "[user:" + user + "][pwd:...] update pwd failed");
			}
		} catch (Throwable t) {
			LOG.e(TAG, "[user:" + user + "][pwd:...] update pwd failed(Throwable)", t);
		}
		
		return result;
	}
	
	
	/**
	 * 更新用户名
	 * 
	 * @param oldUser 旧用户名
	 * @param newUser 待更新的新用户名
	 * @return 操作标志，true|false
	 */
	public boolean updateUser(String oldUser, String newUser) {
		boolean result = false;
		
		try {
			String json = SettingsUtils.getString(context, KEY_LOGIN, "");
			LoginInfo loginfo = fromJson(json);
			
			// fromJson decoded pwd with the old name and toJson re-encodes it with the new one, so
			// a record saved for "a" and renamed to "b" still decodes on the next read.
			loginfo.setUser(newUser);
			
			result = SettingsUtils.putString(context, KEY_LOGIN, toJson(loginfo));
			if (result) {
				LOG.i(TAG, "[oldUser:" + oldUser + "][newUser:" + newUser + "] update user ok");
			} else {
				LOG.e(TAG, "[oldUser:" + oldUser + "][newUser:" + newUser + "] update user failed");
			}
		} catch (Throwable t) {
			LOG.e(TAG, "[oldUser:" + oldUser + "][newUser:" + newUser + "] update user failed(Throwable)", t);
		}
		
		return result;
	}
	

	private LoginInfo fromJson(String json) {
		try {
			if (TextUtils.isEmpty(json)) {
				return null;
			}
			
			JSONObject jo = new JSONObject(json);
			String user = jo.getString(COLUMN_USER);
			String cipher = jo.getString(COLUMN_PWD);
			// Decoding uses the user name from the same record, matching the key toJson used when
			// writing.
			String password = DESEncoder.decB64(cipher, user);
			String uid = jo.getString(COLUMN_UID);
			String rtkt = jo.getString(COLUMN_RTKT);
			
			return new LoginInfo(user, password, uid, rtkt);
		} catch (JSONException jex) {
			LOG.e(TAG, "[json:...] from json failed(JSONException)", jex);
		} catch (Throwable t) {
			LOG.e(TAG, "[json:...] from json failed(Throwable)", t);
		}
		
		return null;
	}
	
	
	/**
	 * Returns null for a null record or when building the JSON throws; otherwise the text holds
	 * user, uid and rtkt as given and pwd as the DESEncoder.encB64 output keyed by user.
	 */
	private String toJson(LoginInfo loginfo) {
		if (null == loginfo) {
			LOG.e(TAG, "to json failed(illegal paramter)");
			return null;
		}
		
		String user = loginfo.getUser();
		try {
			JSONObject jo = new JSONObject();
			
			KVUtils.put(jo, COLUMN_USER, user);
			KVUtils.put(jo, COLUMN_PWD, DESEncoder.encB64(loginfo.getPwd(), user));
			KVUtils.put(jo, COLUMN_UID, loginfo.getUid());
			KVUtils.put(jo, COLUMN_RTKT, loginfo.getRTKT());
			
			return jo.toString();
		} catch (JSONException jex) {
			LOG.e(TAG, "[user: " + user + "] to json failed(JSONException)", jex);
		} catch (Throwable t) {
			LOG.e(TAG, "[user: " + user + "] to json failed(Throwable)", t);
		}
		
		return null;
	}
	
	
	/**
	 * 获取系统设置数据，不支持
	 * 
	 * @param name 数据对应名称
	 * @param defaultValue 默认值
	 * @return 总是true
	 */
	public boolean getMetaBoolean(String name, boolean defaultValue) {
		LOG.w(TAG, "[method:getMetaBoolean] unsupported");
		// Returns true whatever defaultValue is, without reading anything.
		return true;
	}
	
	
	/**
	 * 保存系统设置数据，不支持
	 * 
	 * @param name 数据对应名称
	 * @param value 实际数据
	 * @return 总是true
	 */
	public boolean putMetaBoolean(String name, boolean value) {
		LOG.w(TAG, "[method:putMetaBoolean] unsupported");
		return true;
	}
	
	
	/**
	 * 删除系统设置数据，不支持
	 * 
	 * @param name 数据对应名称
	 * @return 总是true
	 */
	public boolean removeMetaBoolean(String name) {
		LOG.w(TAG, "[method:removeMetaBoolean] unsupported");
		return true;
	}
	
	
	/**
	 * 获取默认的用户信息
	 * 
	 * @return 用户信息
	 */
	public LoginInfo getDefaultLoginInfo() {
		// Same stored record as getLoginInfo; there is no separate default here.
		return getLoginInfo();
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

	
	/**
	 * Nothing is stored, so true here does not mean the value was saved.
	 */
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
