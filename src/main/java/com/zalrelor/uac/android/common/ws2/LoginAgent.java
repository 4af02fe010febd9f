/*
 * Wraps the account operations of one device (logins, logout, third-party linking, tokens and auth
 * codes, registration, binding, password and profile changes, photo upload) behind calls that
 * capture their arguments in final locals, hand a Runnable to Executor.execute and return true
 * regardless of outcome. Each Runnable builds a request through the shared requestBuilder,
 * executes it, reads named response fields on success and reports through a listener in its
 * finally block. The code is 0 on success, the server's code on rejection, or -1 when an exception
 * escaped before a code was set. Successful logins, password changes and user-info reads are
 * mirrored into persistence. When isSSO is set, login and logout are also broadcast through
 * context.
 */
package com.zalrelor.uac.android.common.ws2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrelor.uac.android.api.ws.RequestBuilder;
import com.zalrelor.uac.android.api.ws.RequestBuilder.Requester;
import com.zalrelor.uac.android.api.ws.SimpleXmlParser;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.storage.Persistence;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.android.common.util.Base64;
import com.zalrelor.uac.android.common.util.DataEyeUtils;
import com.zalrelor.uac.android.common.util.EncryptUtils;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.ws.HTTPTransporter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances come only from createInstance. Every operation asks the same RequestBuilder for its
 * Requester, so the device id and model set in the constructor accompany all requests.
 */
public class LoginAgent {

	private static final String TAG = "LoginAgent";

	/**
	 * Holds the stored login record and the cached user info per uid. loginAgain,
	 * isTemporaryAccount and validatePassword read it, and the Runnables write to it only after
	 * the server accepted a call.
	 */
	private Persistence persistence = null;

	/**
	 * Created once in the constructor and shared by every Runnable. Each operation calls one of
	 * its build methods and then works only with the returned Requester.
	 */
	private RequestBuilder requestBuilder = null;
	
	/**
	 * Used for broadcasts and for the connectivity check. When it is null, sendMessage does
	 * nothing.
	 */
	private Context context = null;

	public boolean isSSO() {
		return isSSO;
	}

	public void setSSO(boolean isSSO) {
		this.isSSO = isSSO;
	}

	/**
	 * Defaults to false. When true, a fully successful login broadcasts the LOGIN action with Uid
	 * and Sid extras, and every logout that gets past the password check broadcasts LOGOUT.
	 */
	private boolean isSSO = false;

	/**
	 * A null persistence is replaced by SettingsPersistence.get(context), so an instance always
	 * starts with a store.
	 */
	public static LoginAgent createInstance(
			Context context, Persistence persistence) {
		if (null == persistence) {
			persistence = SettingsPersistence.get(context);
		}
		return new LoginAgent(context, persistence);
	}

	/**
	 * The device id is read through the application context, while the context itself is kept as
	 * passed and used later for broadcasts and network checks.
	 */
	private LoginAgent(Context context, Persistence persistence) {
		this.context = context;
		this.persistence = persistence;
		String deviceId = SystemUtils.getDeviceId(context.getApplicationContext());
		String deviceModel = SystemUtils.getDeviceModel();
		requestBuilder = RequestBuilder.createInstance();
		requestBuilder.setDeviceId(deviceId);
		requestBuilder.setDeviceModel(deviceModel);
	}

	/**
	 * Repeats a login with the credentials saved by an earlier successful login. The context
	 * argument is consulted only when persistence is null; broadcasts still use the constructor's
	 * context.
	 */
	public void loginAgain(Context context, String appId,
			final OnLoginListener tlistener) {
		if (null == persistence) {
			persistence = SettingsPersistence.get(context);
		}
		LoginInfo loginInfo = persistence.getLoginInfo();
		// A null or empty appId becomes "", so the request builder always receives a non-null id.
		if (TextUtils.isEmpty(appId)) {
			appId = "";
		}
		if (null != loginInfo) {
			final String password = loginInfo.getPwd();
			// The stored password is either plain or "MD5:" followed by its hash. The plain form
			// is hashed here and the prefixed form has its 4-character prefix stripped, so the
			// server receives the bare hash either way.
			String pwdMD5 = "";
			if (!password.startsWith("MD5:"))
				pwdMD5 = EncryptUtils.getMD5String(password);
			else
				pwdMD5 = password.substring(4);
			final String tuser = loginInfo.getUser();
			final String tpwd = pwdMD5;
			final String tappId = appId;
			LOG.i(TAG, "[user:" + tuser + "][appId:" + tappId
					+ "] loginAgain ...");
			Executor.execute(new Runnable() {
				@Override
				public void run() {
					// Remains -1 when an exception is thrown before the response is examined. The
					// listener then receives -1 with null uid and session id.
					int rcode = -1;
					String uid = null;
					String sessionId = null;
					try {
						Requester requester = requestBuilder.buildLoginRequest(
								tuser, tpwd, tappId);
						requester.execute();
						if (!requester.isOK()) {
							LOG.e(TAG, "[user:" + tuser
									+ "][appId:" + tappId + "] login failed("
									+ requester.getRcode() + ")");
							rcode = requester.getRcode();
						} else {
							uid = requester.getString("UserID");
							sessionId = requester.getString("Session");
							DataEyeUtils.report1Param(
									"com.dataeye.DCAccount",
									"login", String.class,
									uid);
							// Saves the password exactly as it was read, prefix included, so a
							// later loginAgain hashes or strips it the same way. Only uid and
							// session id are replaced by the fresh values.
							boolean ok = persistence
									.putLoginInfo(new LoginInfo(tuser, password,
											uid, sessionId));
							// A failed local save is reported as LOCAL_STORAGE_FAILURE even though
							// the server accepted the login. In that case uid and sessionId are
							// still passed to the listener.
							rcode = ok ? 0 : Rcode.LOCAL_STORAGE_FAILURE;
						}
					} catch (Exception e) {
						LOG.e(TAG, "[user:" + tuser
								+ "][appId:" + tappId + "] login failed(Exception)",
								e);
					} finally {
						// Running the callback in finally gives exactly one callback per attempt,
						// whether the request failed, succeeded or threw.
						if (null != tlistener) {
							tlistener.onLogin(rcode, uid, sessionId);
						}
					}
				}
			});
		} else if (null != tlistener) {
			// With no stored login, no request is made. The listener hears USER_UNLOGINED at once
			// on the calling thread, not from the Runnable.
			tlistener.onLogin(Rcode.USER_UNLOGINED, null, null);
		}
	}

	/**
	 * uid and sessionId are filled only after the server accepted the login; on rejection or
	 * exception both are null.
	 */
	public static interface OnLoginListener {
		public void onLogin(int rcode, String uid, String sessionId);
	}

	/**
	 * Sends the MD5 hash of the typed password but stores the plain password. A later
	 * validatePassword therefore takes its plain-comparison branch for accounts saved here, and
	 * loginAgain hashes the value again.
	 */
	public boolean login(String username, String password, String appId,
			OnLoginListener listener) {
		final String tuser = username, tpwd = password, tappId = appId;
		final String pwdMD5 = EncryptUtils.getMD5String(password);
		final OnLoginListener tlistener = listener;
		LOG.i(TAG, "[user:" + tuser + "][appId:" + tappId
				+ "] login ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				// Remains -1 if an exception escapes before a response code is read.
				int rcode = -1;
				String uid = null;
				String sessionId = null;
				try {
					Requester requester = requestBuilder.buildLoginRequest(
							tuser, pwdMD5, tappId);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "[user:" + tuser
								+ "][appId:" + tappId + "] login failed("
								+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						uid = requester.getString("UserID");
						sessionId = requester.getString("Session");
						boolean ok = persistence.putLoginInfo(new LoginInfo(
								tuser, tpwd, uid, sessionId));
						// The imported flag is set after the save attempt, whether or not
						// putLoginInfo succeeded.
						persistence.putMetaBoolean("imported", true);
						rcode = ok ? 0 : Rcode.LOCAL_STORAGE_FAILURE;
						// The report1Param call and the SSO broadcast happen only when both the
						// server login and the local save succeeded.
						if (0 == rcode) {
							DataEyeUtils.report1Param(
									"com.dataeye.DCAccount",
									"login", String.class,
									uid);
							if (isSSO) {
								Bundle bundle = new Bundle();
								bundle.putString("Uid", uid);
								bundle.putString("Sid", sessionId);
								sendMessage("com.zalrelor.uac.LOGIN", bundle);
							}
						}
					}
				} catch (Exception e) {
					LOG.e(TAG, "[user:" + tuser + "][appId:"
							+ tappId + "] login failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onLogin(rcode, uid, sessionId);
					}
				}
			}
		});
		return true;
	}

	/**
	 * thirdId, uid and srcHash are set only on success, with srcHash carrying the response's
	 * AccessToken field. account is set only when the server answers THIRD_BINDED.
	 */
	public static interface OnLoginThirdListener {
		public void onLoginThird(int rcode, String thirdId, String uid,
				String srcHash, String account);
	}

	/**
	 * The password goes to the builder exactly as given, unlike login, which hashes it. The
	 * request is executed against an explicit endpoint, as in bindThird and checkUserBinded, and
	 * nothing is stored locally.
	 */
	public boolean loginThird(String appId, String username, String password,
			OnLoginThirdListener listener) {
		final String tappId = appId, tuser = username, tpassword = password;
		final OnLoginThirdListener tlistener = listener;
		LOG.i(TAG, "[appId:" + appId + "][user:" + tuser
				+ "] login third ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				String thirdId = null;
				String uid = null;
				String srcHash = null;
				String account = null;
				try {
					Requester requester = requestBuilder.buildLoginThirdRequest(
							tappId, tuser, tpassword);
					requester.execute("http://usermgr.cloudservice.example/UserManage/usermgrnewprofilter/");
					if (!requester.isOK()) {
						LOG.e(TAG, "[appId:" + tappId + "][user:" + tuser
								+ "] login third failed(" + requester.getRcode()
								+ ")");
						// A THIRD_BINDED rejection still reports its non-zero code, but it also
						// returns the response's UserID as account.
						if (Rcode.THIRD_BINDED == requester
								.getRcode()) {
							account = requester.getString("UserID");
						}
						rcode = requester.getRcode();
					} else {
						thirdId = requester.getString("OwnId");
						uid = requester.getString("UserID");
						srcHash = requester.getString("AccessToken");
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[appId:" + tappId + "][user:" + tuser
							+ "] login third failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onLoginThird(rcode, thirdId, uid, srcHash,
								account);
					}
				}
			}
		});
		return true;
	}

	public static interface OnBindThirdListener {
		public void onBindThird(int rcode, String thirdId, String openId,
				String accessToken, String refreshToken, long expiresIn);
	}

	/**
	 * Requests OpenID, tokens and an expiry for uid and thirdId from the explicit endpoint.
	 * Nothing is stored locally, so the caller must keep the returned values.
	 */
	public boolean bindThird(String appId, String uid, String thirdId,
			OnBindThirdListener listener) {
		final String tappId = appId, tuid = uid, tthirdId = thirdId;
		final OnBindThirdListener tlistener = listener;
		LOG.i(TAG, "[appId:" + tappId + "][uid:" + tuid + "][thirdId:"
				+ tthirdId + "] bind third ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				String openId = null;
				String accessToken = null;
				String refreshToken = null;
				long expirein = 0;
				try {
					Requester requester = requestBuilder
							.buildBindThirdRequest(tappId, tuid, tthirdId);
					requester.execute("http://usermgr.cloudservice.example/UserManage/usermgrnewprofilter/");
					if (!requester.isOK()) {
						LOG.e(TAG, "[appId:" + tappId + "][uid:" + tuid
								+ "][thirdId:" + tthirdId
								+ "] bind third failed(" + requester.getRcode()
								+ ")");
						rcode = requester.getRcode();
					} else {
						openId = requester.getString("OpenID");
						accessToken = requester
								.getString("AccessToken");
						refreshToken = requester
								.getString("RefreshToken");
						String expire = requester
								.getString("Expiresin");
						// Long.valueOf throws on a missing or non-numeric Expiresin. The catch
						// then leaves rcode at -1 although the server accepted the request, and
						// the listener still receives the token strings already read.
						expirein = Long.valueOf(expire);
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[appId:" + tappId + "][uid:" + tuid
							+ "][thirdId:" + tthirdId
							+ "] bind third failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						// The thirdId handed back is the caller's own argument, not a server
						// field.
						tlistener.onBindThird(rcode, tthirdId, openId, accessToken,
								refreshToken, expirein);
					}
				}
			}
		});
		return true;
	}

	public static interface OnCheckUserBindedListener {
		public void onCheckUserBinded(int rcode, boolean binded);
	}

	/**
	 * Does not use isOK. A server code of 0 is reported as rcode 0 with binded false, and
	 * USERNAME_USED is reported as rcode 0 with binded true. Any other code is passed through with
	 * binded false.
	 */
	public boolean checkUserBinded(String account,
			OnCheckUserBindedListener listener) {
		final String taccount = account;
		final OnCheckUserBindedListener tlistener = listener;
		LOG.i(TAG, "[account:" + taccount + "] check user binded ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				boolean binded = false;
				try {
					Requester requester = requestBuilder
							.buildCheckUserBindedRequest(taccount);
					requester.execute("http://usermgr.cloudservice.example/UserManage/usermgrnewprofilter/");
					if (0 == requester.getRcode()) {
						rcode = 0;
						binded = false;
					} else if (Rcode.USERNAME_USED == requester
							.getRcode()) {
						rcode = 0;
						binded = true;
					} else {
						rcode = requester.getRcode();
					}
				} catch (Exception e) {
					LOG.e(TAG, "[account:" + taccount
							+ "] check user binded failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onCheckUserBinded(rcode, binded);
					}
				}
			}
		});
		return true;
	}

	/**
	 * A missing login record counts as temporary. Otherwise an account is temporary only when its
	 * user name starts with "CT": "CT123" is temporary, while "user42", an empty name or a null
	 * name is not.
	 */
	private boolean isTemporaryAccount() {
		LoginInfo loginInfo = persistence.getLoginInfo();
		if (null == loginInfo) {
			return true;
		} else {
			String user = loginInfo.getUser();
			return (!TextUtils.isEmpty(user) && user.startsWith("CT"));
		}
	}

	public static interface OnLogoutListener {
		public void onLogout(int rcode, String uid);
	}

	/**
	 * Unless the account is temporary, the given password must match the stored one before
	 * anything is sent. A mismatch reports PASSWORD_MISMATCH and leaves all local data untouched.
	 */
	public boolean logout(String uid, String sessionId, String password,
			OnLogoutListener listener) {
		final String tuid = uid, tsessionId = sessionId, tpassword = password;
		final OnLogoutListener tlistener = listener;
		LOG.i(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId + "] logout ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				try {
					// Temporary accounts skip the password check, so their sessions end without a
					// password.
					if (!isTemporaryAccount() && !validatePassword(tpassword)) {
						LOG.e(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId
								+ "] logout password mismatch");
						rcode = Rcode.PASSWORD_MISMATCH;
					} else {
						Requester requester = requestBuilder
								.buildLogoutRequest(tuid, tsessionId);
						// The server's answer is only logged. Local data is cleared and rcode
						// becomes 0 whatever the server returned, as long as no exception is
						// thrown.
						requester.execute();
						LOG.i(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId
								+ "] logout(" + requester.getRcode() + ")");
						// Both the login record and the cached user info for tuid are dropped
						// before the LOGOUT broadcast goes out.
						persistence.clearLoginInfo();
						persistence.removeUserInfo(tuid);
						if (isSSO) {
							sendMessage("com.zalrelor.uac.LOGOUT");
						}
						rcode = 0;
						DataEyeUtils
								.report("com.dataeye.DCAccount",
										"logout");
					}
				} catch (Exception e) {
					LOG.e(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId
							+ "] logout failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onLogout(rcode, tuid);
					}
				}
			}
		});
		return true;
	}

	public static interface OnAppInfoListener {
		public void onAppInfo(int rcode, String appId, Bundle appInfo);
	}

	/**
	 * Renames Appname, Appheadimage and Scopecode to appName, appLogoUrl and appScope, while
	 * Authorize keeps its name. The listener receives a null Bundle on rejection or exception,
	 * plus the appId it asked for.
	 */
	public boolean getAppInfo(String appId, OnAppInfoListener listener) {
		final String tappId = appId;
		final OnAppInfoListener tlistener = listener;
		LOG.i(TAG, "[appId:" + appId + "] get appInfo ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				Bundle appInfo = null;
				try {
					Requester requester = requestBuilder
							.buildGetAppInfoRequest(tappId);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "[appId:" + tappId + "] get appInfo failed("
								+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						appInfo = new Bundle();
						appInfo.putString("appName",
								requester.getString("Appname"));
						appInfo.putString("appLogoUrl",
								requester.getString("Appheadimage"));
						appInfo.putString("appScope",
								requester.getString("Scopecode"));
						appInfo.putString("Authorize",
								requester.getString("Authorize"));
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[appId:" + tappId
							+ "] get appInfo failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onAppInfo(rcode, tappId, appInfo);
					}
				}
			}
		});
		return true;
	}

	public static interface OnUserInfoListener {
		public void onUserInfo(int rcode, String uid, Bundle userInfo);
	}

	/**
	 * Uses the network when one is available and the cache otherwise. A successful fresh read also
	 * refreshes the cache, and both paths deliver bundles with the lower-case keys produced by
	 * old2New.
	 */
	public boolean getUserInfo(String uid, OnUserInfoListener listener) {
		final String tuid = uid;
		final OnUserInfoListener tlistener = listener;
		LOG.i(TAG, "[uid:" + tuid + "] get userInfo ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				Bundle userInfo = null;
				try {
					// Offline, rcode is 0 and the bundle is whatever persistence last cached for
					// tuid. The listener cannot tell cached data from fresh data.
					if (!isNetworkAvailable()) {
						// We allow using old information when network is not
						// available.
						userInfo = persistence.getUserInfo(tuid);
						// We set the rcode to be 0.
						rcode = 0;
					} else {
						Requester requester = requestBuilder
								.buildGetUserInfoRequest(tuid);
						requester.execute();
						if (!requester.isOK()) {
							LOG.e(TAG, "[uid:" + tuid
									+ "] get userInfo failed("
									+ requester.getRcode() + ")");
							rcode = requester.getRcode();
						} else {
							// The Body element of the raw response is parsed with the server's
							// field names and then renamed by old2New before caching, so the cache
							// never holds the server-side keys.
							SimpleXmlParser parser = new SimpleXmlParser(requester.getResponse());
							Bundle bundle = parser.getBundle("Body");
							
							userInfo = old2New(bundle);
							persistence.putUserInfo(tuid, userInfo);
							rcode = 0;
						}
					}
				} catch (Exception e) {
					LOG.e(TAG, "[uid:" + tuid
							+ "] get userInfo failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onUserInfo(rcode, tuid, userInfo);
					}
				}
			}
		});
		return true;
	}

	public static interface OnChangeListener {
		public void onChanged(int rcode);
	}

	/**
	 * Both the old and the new password are sent as hashes. On success, updatePwd receives the
	 * plain new password for account, matching what login stores.
	 */
	public boolean changePassword(String account, String uId, String sid,
			String oldPassord, String newPassword, OnChangeListener listener) {
		final String taccount = account;
		final String tuId = uId, tsid = sid, tnewPassword = newPassword;
		final String oldPwdMD5 = EncryptUtils.getMD5String(oldPassord);
		final String newPwdMD5 = EncryptUtils.getMD5String(newPassword);
		final OnChangeListener tlistener = listener;
		LOG.i(TAG, "[uId:" + tuId + "] get userInfo ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				try {
					Requester requester = requestBuilder
							.buildChangePasswordRequest(tuId, tsid, oldPwdMD5,
									newPwdMD5);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "[uId:" + tuId
								+ "] change password failed("
								+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						persistence.updatePwd(taccount, tnewPassword);
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[account:" + taccount
							+ "] change password failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onChanged(rcode);
					}
				}
			}
		});
		return true;
	}

	/**
	 * The server receives only value and modifyType, while the caller's whole userInfo bundle is
	 * cached on success. That bundle must therefore already contain the change and use the keys
	 * old2New produces.
	 */
	public boolean changeUserInfo(String uid, String sid, final Bundle userInfo,
			String value, int modifyType, OnChangeListener listener) {
		final String tuid = uid, tsid = sid;
		final String tvalue = value;
		final int tmodifyType = modifyType;
		final Bundle tuserInfo = userInfo;
		final OnChangeListener tlistener = listener;
		LOG.i(TAG, "[uid:" + tuid + "][sid:" + tsid + "] change userInfo ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				try {
					Requester requester = requestBuilder
							.buildChangeUserInfoRequest(tuid, tsid, tvalue,
									tmodifyType);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "[uid:" + tuid + "][sid:" + tsid
								+ "] change password failed("
								+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						persistence.putUserInfo(tuid, tuserInfo);
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[uid:" + tuid + "][sid:" + tsid
							+ "] change password failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onChanged(rcode);
					}
				}
			}
		});
		return true;
	}

	/**
	 * The listener echoes uid, appId and scope back, so only rcode carries the result.
	 */
	public static interface OnCheckAppAuthedListener {
		public void onCheckAppAuthed(int rcode, String uid, String appId,
				String scope);
	}

	public boolean checkAppAuthed(String uid, String appId, String scope,
			OnCheckAppAuthedListener listener) {
		final String tuid = uid, tappId = appId, tscope = scope;
		final OnCheckAppAuthedListener tlistener = listener;
		LOG.i(TAG, "[uid:" + tuid + "][appId:" + tappId + "][scope:" + scope
				+ "] check app authed ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				try {
					Requester requester = requestBuilder
							.buildCheckAuthRequest(tuid, tappId, tscope);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "[uid:" + tuid + "][appId:" + tappId
								+ "][tscope:" + tscope
								+ "] check app auth failed("
								+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[uid:" + tuid + "][appId:" + tappId
							+ "][tscope:" + tscope
							+ "] check app auth failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onCheckAppAuthed(rcode, tuid, tappId, tscope);
					}
				}
			}
		});
		return true;
	}

	public static interface OnTokenListener {
		public void onToken(int rcode, String appId, String openId,
				String thirdId, String token, String refreshToken,
				long expiresIn);
	}

	/**
	 * Routes by isInternalApp and returns whatever the chosen path returns. For example, "1019999"
	 * goes to getTokenDirectly, while "1020000" or "abc" goes to getTokenThird; both report
	 * through the same listener.
	 */
	public boolean getToken(String uid, String sid, String appId,
			String appKey, String scope, OnTokenListener listener) {
		if (isInternalApp(appId)) {
			return getTokenDirectly(uid, sid, appId, appKey, scope, listener);
		} else {
			return getTokenThird(uid, sid, appId, appKey, scope, listener);
		}
	}

	public static interface OnAuthCodeListener {
		public void onAuthCode(int rcode, String authCode);
	}

	/**
	 * Issues the same request as the first step of getTokenThird, with a null app key, and stops
	 * at the Authcode field. The code is null on failure.
	 */
	public boolean getAuthCode(String uid, String sid, String appId,
			String scope, OnAuthCodeListener listener) {
		final String tuid = uid, tsessionId = sid, tappId = appId, tscope = scope;
		final OnAuthCodeListener tlistener = listener;
		LOG.i(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId + "][appId:"
				+ tappId + "][scope:" + tscope + "] get auth code ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				String authToken = null;
				try {
					Requester requester = requestBuilder
							.buildRequestTokenRequest(tuid, tsessionId, tappId,
									null, tscope);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "[uid:" + tuid + "][sessionId:"
								+ tsessionId + "][appId:" + tappId
								+ "][scope:" + tscope
								+ "] request auth code failed("
								+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						authToken = requester
								.getString("Authcode");
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId
							+ "][appId:" + tappId + "][scope:" + tscope
							+ "] auth code failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onAuthCode(rcode, authToken);
					}
				}
			}
		});
		return true;
	}

	/**
	 * A parsed id below 1020000 is internal, including negative ids. An id at or above it, a null
	 * id, or anything Integer.parseInt rejects (letters, values beyond int range) is external.
	 */
	private boolean isInternalApp(String appId) {
		try {
			int ap = Integer.parseInt(appId);
			if (ap >= 1020000) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Runs two requests in order. The Authcode from the first is fed into buildAccessTokenRequest,
	 * and a rejection at either step is reported with that step's code. openId is always the
	 * caller's uid, never a server field.
	 */
	private boolean getTokenThird(String uid, String sessionId, String appId,
			String appKey, String scope, OnTokenListener listener) {
		final String tuid = uid, tsessionId = sessionId, tappId = appId, tappKey = appKey, tscope = scope;
		final OnTokenListener tlistener = listener;
		LOG.i(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId + "][appId:"
				+ appId + "][appKey:" + appKey + "][scope:" + scope
				+ "] get token third ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				String token = null;
				String refreshToken = null;
				long expiresin = 0;
				String openId = null;
				String thirdId = null;
				try {
					Requester requester = requestBuilder
							.buildRequestTokenRequest(tuid, tsessionId, tappId,
									tappKey, tscope);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "[uid:" + tuid + "][sessionId:"
								+ tsessionId + "][appId:" + tappId
								+ "][appKey:" + tappKey + "][scope:" + tscope
								+ "] request token third failed("
								+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						String authToken = requester
								.getString("Authcode");
						// The requester variable is reused, so from here on getRcode and getString
						// refer to the access-token response, not the Authcode response.
						requester = requestBuilder.buildAccessTokenRequest(
								tuid, tsessionId, tappId, tappKey, tscope,
								authToken);
						requester.execute();
						if (!requester.isOK()) {
							LOG.e(TAG, "[uid:" + tuid + "][sessionId:"
									+ tsessionId + "][appId:" + tappId
									+ "][appKey:" + tappKey + "][scope:"
									+ tscope + "] access token third failed("
									+ requester.getRcode() + ")");
							rcode = requester.getRcode();
						} else {
							token = requester
									.getString("AccessToken");
							refreshToken = requester
									.getString("RefreshToken");
							String expire = requester
									.getString("Expiresin");
							thirdId = requester
									.getString("OwnId");
							// Parsing Expiresin comes after the token fields are read. A
							// non-numeric value sends control to the catch with rcode still -1,
							// while token, refreshToken and thirdId are already set.
							expiresin = Long.valueOf(expire);
							openId = tuid;
							rcode = 0;
						}
					}
				} catch (Exception e) {
					LOG.e(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId
							+ "][appId:" + tappId + "][appKey:" + tappKey
							+ "][scope:" + tscope
							+ "] get token third failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onToken(rcode, tappId, openId, thirdId, token,
								refreshToken, expiresin);
					}
				}
			}
		});
		return true;
	}

	/**
	 * A single request returns the token fields without an Authcode step. Fields and the Expiresin
	 * parsing rule are the same as in the second step of getTokenThird.
	 */
	private boolean getTokenDirectly(String uid, String sessionId,
			String appId, String appKey, String scope, OnTokenListener listener) {
		final String tuid = uid, tsessionId = sessionId, tappId = appId, tappKey = appKey, tscope = scope;
		final OnTokenListener tlistener = listener;
		LOG.i(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId + "][appId:"
				+ appId + "][appKey:" + appKey + "][scope:" + scope
				+ "] get token directly ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				String token = null;
				String refreshToken = null;
				long expiresin = 0;
				String openId = null;
				String thirdId = null;
				try {
					Requester requester = requestBuilder
							.buildRequestTokenDirectlyRequest(tuid, tsessionId,
									tappId, tappKey, tscope);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "[uid:" + tuid + "][sessionId:"
								+ tsessionId + "][appId:" + tappId
								+ "][appKey:" + tappKey + "][scope:" + tscope
								+ "] request token directly failed("
								+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						token = requester.getString("AccessToken");
						refreshToken = requester
								.getString("RefreshToken");
						String expire = requester
								.getString("Expiresin");
						thirdId = requester.getString("OwnId");
						expiresin = Long.valueOf(expire);
						openId = tuid;
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId
							+ "][appId:" + tappId + "][appKey:" + tappKey
							+ "][scope:" + tscope
							+ "] request token directly failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onToken(rcode, tappId, openId, thirdId, token,
								refreshToken, expiresin);
					}
				}
			}
		});
		return true;
	}

	public static interface OnRequestAuthCodeListener {
		public void onRequestAuthCode(int rcode);
	}

	/**
	 * Only the result code is reported, and no value is read from the response. Pairs by name with
	 * validateAuthCode, which sends a code back for the same username.
	 */
	public boolean requestAuthCode(String username,
			OnRequestAuthCodeListener listener) {
		final String tusername = username;
		final OnRequestAuthCodeListener tlistener = listener;
		LOG.i(TAG, "[username:" + username + "] request authCode ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				try {
					Requester requester = requestBuilder
							.buildRequestAuthCodeRequest(tusername);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "[username:" + tusername
								+ "] request authCode failed("
								+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[username:" + tusername
							+ "] request authCode failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onRequestAuthCode(rcode);
					}
				}
			}
		});
		return true;
	}

	/**
	 * Same flow as requestAuthCode but built with buildFindPwdAuthCodeRequest. It shares
	 * OnRequestAuthCodeListener, so callers must tell the two apart themselves.
	 */
	public boolean requestFindPwdAuthCode(String username,
			OnRequestAuthCodeListener listener) {
		final String tusername = username;
		final OnRequestAuthCodeListener tlistener = listener;
		LOG.i(TAG, "[username:" + username + "] request findpwd authCode ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				try {
					Requester requester = requestBuilder
							.buildFindPwdAuthCodeRequest(tusername);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "[username:" + tusername
								+ "] request findpwd authCode failed("
								+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[username:" + tusername
							+ "] request findpwd authCode failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onRequestAuthCode(rcode);
					}
				}
			}
		});
		return true;
	}

	public static interface OnValidateAuthCodeListener {
		public void onValidateAuthCode(int rcode);
	}

	/**
	 * Only the result code is reported. No local state changes, whatever the outcome.
	 */
	public boolean validateAuthCode(String username, String authCode,
			OnValidateAuthCodeListener listener) {
		final String tusername = username, tauthCode = authCode;
		final OnValidateAuthCodeListener tlistener = listener;
		LOG.i(TAG, "[username:" + tusername + "][tauthCode:" + tauthCode
				+ "] validate auth code ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				try {
					Requester requester = requestBuilder
							.buildValidateAuthCodeRequest(tusername, tauthCode);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "[username:" + tusername + "][authCode:"
								+ tauthCode + "] validate token failed("
								+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[username:" + tusername + "][authCode:"
							+ tauthCode + "] validate token failed(Exception)",
							e);
				} finally {
					if (null != tlistener) {
						tlistener.onValidateAuthCode(rcode);
					}
				}
			}
		});
		return true;
	}

	public static interface OnRegisterListener {
		public void onRegister(int rcode, String user, String pwd);
	}

	/**
	 * The listener receives the user and the MD5 hash of pwd, never the plain password, and
	 * receives them even when registration failed or threw. Nothing is stored locally.
	 */
	public boolean register(String appId, String user, String pwd,
			String authCode, OnRegisterListener listener) {
		final String tappId = appId, tuser = user;
		final String pwdMD5 = EncryptUtils.getMD5String(pwd);
		final String tauthCode = authCode;
		final OnRegisterListener tlistener = listener;
		LOG.i(TAG, "[tappId:" + tappId + "][user:" + tuser
				+ "][tauthCode:" + tauthCode + "] register ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				try {
					Requester requester = requestBuilder.buildRegisterRequest(
							tappId, tuser, pwdMD5);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "[tappId:" + tappId + "][user:" + tuser
								+ "] register failed("
								+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[tappId:" + tappId + "][user:" + tuser
							+ "] register failed(Exception)",
							e);
				} finally {
					if (null != tlistener) {
						tlistener.onRegister(rcode, tuser, pwdMD5);
					}
				}
			}
		});
		return true;
	}

	/**
	 * The server's generated NickName and Password are passed to the listener as user and pwd;
	 * both are null on failure. Nothing is saved here, so a caller that wants to log in must keep
	 * them.
	 */
	public boolean registerLightly(String appId, OnRegisterListener listener) {
		final String tappId = appId;
		final OnRegisterListener tlistener = listener;
		LOG.i(TAG, "[appId:" + appId + "] register lightly ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				String user = null;
				String pwd = null;
				try {
					Requester requester = requestBuilder
							.buildLightRegisterRequest(tappId);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "[appId:" + tappId + "] register lightly failed("
								+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						user = requester.getString("NickName");
						pwd = requester.getString("Password");
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[appId:" + tappId + "] register lightly failed(Exception)",
							e);
				} finally {
					if (null != tlistener) {
						tlistener.onRegister(rcode, user, pwd);
					}
				}
			}
		});
		return true;
	}

	public static interface OnBindListener {
		public void onBind(int rcode);
	}

	/**
	 * Sends appId, uid, sid and phoneNo and reports only the code. bindPhoneNoValidateAuthCode
	 * sends the same four values plus authCode.
	 */
	public boolean bindPhoneNoRequestAuthCode(String appId, String uid,
			String sid, String phoneNo, OnBindListener listener) {
		final String tappId = appId;
		final String tuid = uid;
		final String tsid = sid;
		final String tphoneNo = phoneNo;
		final OnBindListener tlistener = listener;
		LOG.i(TAG, "[tappId:" + tappId + "][uid:" + tuid + "][sid:" + tsid
				+ "][phoneNo:" + tphoneNo + "] bind phone no ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				try {
					Requester requester = requestBuilder
							.buildBindPhoneNoRequestAuthCodeRequest(tappId,
									tuid, tsid, tphoneNo);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "[tappId:" + tappId + "][uid:" + tuid
								+ "][sid:" + tsid + "][phoneNo:" + tphoneNo
								+ "] bind failed(" + requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[tappId:" + tappId + "][uid:" + tuid
							+ "][sid:" + tsid + "][phoneNo:" + tphoneNo
							+ "] bind failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onBind(rcode);
					}
				}
			}
		});
		return true;
	}

	/**
	 * Reports only the server's code. Nothing is written locally, so cached user info does not yet
	 * show the new phone binding.
	 */
	public boolean bindPhoneNoValidateAuthCode(String appId, String uid,
			String sid, String phoneNo, String authCode, OnBindListener listener) {
		final String tappId = appId;
		final String tuid = uid;
		final String tsid = sid;
		final String tphoneNo = phoneNo;
		final String tauthCode = authCode;
		final OnBindListener tlistener = listener;
		LOG.i(TAG, "[tappId:" + tappId + "][uid:" + tuid + "][sid:" + tsid
				+ "][phoneNo:" + tphoneNo + "][authCode:" + tauthCode
				+ "] bind phone no ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				try {
					Requester requester = requestBuilder
							.buildBindPhoneNoValidateAuthCodeRequest(tappId,
									tuid, tsid, tphoneNo, tauthCode);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "[tappId:" + tappId + "][uid:" + tuid
								+ "][sid:" + tsid + "][phoneNo:" + tphoneNo
								+ "][authCode:" + tauthCode + "] bind failed("
								+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[tappId:" + tappId + "][uid:" + tuid
							+ "][sid:" + tsid + "][phoneNo:" + tphoneNo
							+ "][authCode:" + tauthCode + "] bind failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onBind(rcode);
					}
				}
			}
		});
		return true;
	}

	/**
	 * The password is hashed before sending, and tempUser is passed through unchanged. On success
	 * nothing is written locally, so cached user info does not yet show the binding.
	 */
	public boolean bindPhoneNo(String appId, final String uid,
			final String tempUser, final String phoneNo, String password, final OnBindListener listener) {
		final String tappId = appId;
		final String tuid = uid;
		final String pwdMD5 = EncryptUtils.getMD5String(password);
		final String tphoneNo = phoneNo;
		final OnBindListener tlistener = listener;
		LOG.i(TAG, "[tappId:" + tappId + "][uid:" + tuid + "][phoneNo:"
				+ tphoneNo + "] bind phone no ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				try {
					Requester requester = requestBuilder
							.buildBindPhoneNoRequest(tappId, tuid, tempUser,
									tphoneNo, pwdMD5);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "[tappId:" + tappId + "][uid:" + tuid
								+ "][phoneNo:" + tphoneNo
								+ "] bind failed(" + requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[tappId:" + tappId + "][uid:" + tuid
							+ "][phoneNo:" + tphoneNo
							+ "] bind failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onBind(rcode);
					}
				}
			}
		});
		return true;
	}

	/**
	 * rebind is forwarded unchanged to buildBindEmailRequest. The password is hashed as in
	 * bindPhoneNo, and only the code is reported.
	 */
	public boolean bindEmail(String appId, final String uid,
			final String email, final boolean rebind, String password,
			final OnBindListener listener) {
		final String tappId = appId;
		final String tuid = uid;
		final String pwdMD5 = EncryptUtils.getMD5String(password);
		final String temail = email;
		final OnBindListener tlistener = listener;
		final boolean trebind = rebind;
		LOG.i(TAG, "[tappId:" + tappId + "][uid:" + tuid + "][email:" + temail
				+ "] bind phone no ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				try {
					Requester requester = requestBuilder.buildBindEmailRequest(
							tappId, tuid, temail, trebind, pwdMD5);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "[tappId:" + tappId + "][uid:" + tuid
								+ "][email:" + temail + "][rebind:" + trebind
								+ "] bind failed("
								+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[tappId:" + tappId + "][uid:" + tuid
							+ "][email:" + temail + "][rebind:" + trebind
							+ "] bind failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onBind(rcode);
					}
				}
			}
		});
		return true;
	}

	public static interface OnResetPwdListener {
		public void onResetPwd(int rcode);
	}

	/**
	 * The server receives the hash of pwd. On success, updatePwd is given the plain pwd for user,
	 * consistent with what login and changePassword store.
	 */
	public boolean resetPassword(String user, String pwd, String authCode,
			OnResetPwdListener listener) {
		final String tuser = user, tpwd = pwd;
		final String pwdMD5 = EncryptUtils.getMD5String(pwd);
		final String tauthCode = authCode;
		final OnResetPwdListener tlistener = listener;
		LOG.i(TAG, "[user:" + tuser + "][tauthCode:"
				+ tauthCode + "] reset pwd ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				try {
					Requester requester = requestBuilder.buildResetPwdRequest(
							tuser, pwdMD5, tauthCode);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "[user:" + tuser
								+ "] reset pwd failed(" + requester.getRcode()
								+ ")");
						rcode = requester.getRcode();
					} else {
						persistence.updatePwd(tuser, tpwd);
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[user:" + tuser
							+ "] reset pwd failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onResetPwd(rcode);
					}
				}
			}
		});
		return true;
	}

	public static interface OnModifyPhotoListener {
		public void onModifyPhoto(int rcode, String response);
	}

	/**
	 * On success, the IconUrl field is cached under headIconUrl for uid (the key old2New uses) and
	 * handed to the listener. On rejection or exception, the listener gets an empty string.
	 */
	public boolean doModifyPhoto(String user, String uid, String sid,
			String photoId, OnModifyPhotoListener listener) {
		final String tuser = user;
		final String tuid = uid;
		final String tsid = sid;
		final String tphotoId = photoId;
		final OnModifyPhotoListener tlistener = listener;
		LOG.i(TAG, "[user:" + tuser + "][uid:" + uid + "][sid:" + sid
				+ "][photoId:" + photoId + "] doModifyPhoto...");

		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				String response = "";
				try {
					Requester requester = requestBuilder
							.buildModifyPhotoRequest(tuid, tsid, tphotoId);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "[user:" + tuser + "][uid:" + tuid
								+ "][sid:" + tsid + "]" + "[photoId:" + tphotoId
								+ "] modify photo failed("
								+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						response = requester.getResponse();
						response = requester.getString("IconUrl");
						persistence.putUserItem(
								tuid, "headIconUrl", response);
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[user:" + tuser + "][uid:" + tuid + "][sid:"
							+ tsid + "][photoId:" + tphotoId
							+ "] reset pwd failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onModifyPhoto(rcode, response);
					}
				}
			}
		});
		return true;
	}

	public static interface OnLogoListener {
		public void onLogo(int rcode, byte[] content);
	}

	/**
	 * The download's code and bytes are forwarded unchanged from HTTPTransporter's callback. Only
	 * an exception thrown while starting the download yields -1 with null content here. The
	 * listener is invoked directly, so a non-null one is required.
	 */
	public boolean getLogo(String logoUrl, OnLogoListener listener) {
		final String tlogoUrl = logoUrl;
		final OnLogoListener tlistener = listener;
		LOG.i(TAG, "[logoUrl:" + tlogoUrl + "] get logo ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HTTPTransporter transporter = HTTPTransporter
							.createTransporter();
					transporter.download(tlogoUrl, new HTTPTransporter.OnDownloadListener() {
						@Override
						public void onDownload(int rcode, byte[] content) {
							tlistener.onLogo(rcode, content);
						}
					}, null);
				} catch (Exception e) {
					LOG.e(TAG, "[logoUrl:" + tlogoUrl
							+ "] get logo failed(Exception)", e);
					tlistener.onLogo(-1, null);
				}
			}
		});
		return true;
	}

	public static interface OnUploadListener {
		public void onUpload(int rcode, String url);
	}

	public static interface OnDevicesAssociatedListener {
		public void onDevicesAssociated(int rcode, List<Bundle> devices);
	}

	/**
	 * Reads the whole file into memory and sends it as one upload whose Content-Range covers every
	 * byte. uid and sid travel in the query string, and the HTTPTransporter listener receives -1
	 * and null if reading or sending throws.
	 */
	public boolean uploadPhoto(final String uid, final String sid
			, final String path, final HTTPTransporter.OnRequestListener listener) {
		final String turl = "https://file.cloudservice.example/rest/2.0/upload/headimg?method=upload&access_token="
				+ sid + "&uid=" + uid + "&channel=uac";
		final String prefix = "[uid:" + uid + "] [sid:" + sid + "]"
				+ " [filePath:" + path + "]";
		LOG.i(TAG, prefix + " upload photo ...");
		final String tuid = uid, tsid = sid;
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] photoData;
				RandomAccessFile photoInput = null;
				try {
					File photoFile = new File(path);
					// The cast to int sizes the buffer. A missing file has length 0, and the
					// RandomAccessFile constructor then throws FileNotFoundException, which
					// reaches the catch.
					int len = (int) photoFile.length();
					photoInput = new RandomAccessFile(photoFile, "r");
					photoData = new byte[len];
					photoInput.readFully(photoData);
					photoInput.close();
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Accept-Encoding", "deflate");
					// getFileName turns the name into Base64 text; for example, a.jpg becomes
					// YS5qcGc=.
					headers.put("Content-Disposition", "attachment, filename=\""
							+ getFileName(photoFile.getName()) + "\"");
					// The range is computed from the file length: a 2048-byte file gives bytes
					// 0-2047/2048.
					headers.put("Content-Range", "bytes 0-" + (photoFile.length() - 1)
							+ "/" + photoFile.length());
					headers.put("Content-Type", "application/octet-stream");
					headers.put("Charset", "UTF-8");
					// The value is the current time in milliseconds, so it differs between uploads
					// started in different milliseconds.
					headers.put("Session-ID",  System.currentTimeMillis() + "");
					HTTPTransporter transporter = HTTPTransporter.createTransporter();
					transporter.upload(turl, photoData, headers, listener);
				} catch (Exception ex) {
					LOG.e(TAG, "[uid:" + tuid + "] [sid:" + tsid
							+ "] get logo failed(Exception)", ex);
					listener.onRequest(-1, null);
				} finally {
					// Closes the file again if an exception left it open. A close failure is only
					// logged and never reaches the listener.
					if (photoInput != null) {
						try {
							photoInput.close();
							photoInput = null;
						} catch (IOException e) {
							LOG.e(TAG, prefix
									+ "close file failed(Throwable)", e);
						}
					}
				}

			}
		});
		return true;
	}
	
	/**
	 * Returns "" when UTF-8 is reported unsupported. Otherwise, trim removes any leading or
	 * trailing whitespace from the encoded text.
	 */
	private String getFileName(String fileName){
		String name = "";
		try {
			byte[] base = Base64.encodeBase64(fileName.getBytes("UTF-8"));
			name = new String(base, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "file name base64 error!" + e.getMessage());
		}
		return name.trim();
	}
	
	
	/**
	 * Sends a bare action with no extras. Does nothing when the instance was built without a
	 * context.
	 */
	private void sendMessage(String action) {
		if (null != context) {
			Intent i = new Intent();
			i.setAction(action);
			context.sendBroadcast(i);
		}
	}

	/**
	 * Same as the single-argument form, but the bundle's entries become the intent's extras.
	 */
	private void sendMessage(String action, Bundle bundle) {
		if (null != context) {
			Intent intent = new Intent();
			intent.setAction(action);
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Renames the server's field names to the lower-case keys used by the cache and listeners.
	 * Keys absent from the input stay absent and unlisted keys are dropped; for example, a bundle
	 * with NickName and Foo yields one with only nickname.
	 */
	private Bundle old2New(Bundle oldBunle){
		Bundle newBundle = new Bundle();
		
		if(oldBunle.containsKey("NickName")){
			newBundle.putString("nickname", oldBunle.getString("NickName"));
		}
		
		if(oldBunle.containsKey("IconUrl")){
			newBundle.putString("headIconUrl", oldBunle.getString("IconUrl"));
		}
		
		if(oldBunle.containsKey("Name")){
			newBundle.putString("name", oldBunle.getString("Name"));
		}
		
		if(oldBunle.containsKey("BindPhoneNum")){
			newBundle.putString("phoneBinded",oldBunle.getString("BindPhoneNum") );
		}
		
		if(oldBunle.containsKey("BindEmail")){
			newBundle.putString("emailBinded", oldBunle.getString("BindEmail"));
		}
		
		if(oldBunle.containsKey("CompanyName")){
			newBundle.putString( "company",oldBunle.getString("CompanyName"));
		}
		
		if(oldBunle.containsKey("Sex")){
			newBundle.putString("sex", oldBunle.getString("Sex"));
		}
		
		if(oldBunle.containsKey("UserName")){
			newBundle.putString("username", oldBunle.getString("UserName"));
		}
		
		if(oldBunle.containsKey("BirthDay")){
			newBundle.putString("birthday", oldBunle.getString("BirthDay"));
		}
		
		return newBundle;
	}
	
	/**
	 * Inverse of old2New over the same nine keys. Any other key in the input is dropped.
	 */
	private Bundle new2Old(Bundle newBundle){
		Bundle oldBundle = new Bundle();
		
		if(newBundle.containsKey("nickname")){
			oldBundle.putString("NickName", newBundle.getString("nickname"));
		}
			
		
		if(newBundle.containsKey("headIconUrl")){
			oldBundle.putString("IconUrl",newBundle.getString("headIconUrl"));
		}
			
		
		if(newBundle.containsKey("name")){
			oldBundle.putString("Name",newBundle.getString("name"));
		}
			
		
		if(newBundle.containsKey("phoneBinded")){
			oldBundle.putString("BindPhoneNum",newBundle.getString("phoneBinded"));
		}
			
		
		if(newBundle.containsKey("emailBinded")){
			oldBundle.putString("BindEmail",newBundle.getString("emailBinded"));
		}
			
		
		if(newBundle.containsKey("company")){
			oldBundle.putString("CompanyName",newBundle.getString("company"));
		}
			
		
		if(newBundle.containsKey("sex")){
			oldBundle.putString("Sex",newBundle.getString("sex"));
		}
			
		
		if(newBundle.containsKey("username")){
			oldBundle.putString("UserName",newBundle.getString("username"));
		}
			
		
		if(newBundle.containsKey("birthday")){
			oldBundle.putString("BirthDay",newBundle.getString("birthday"));
		}
		
		return oldBundle;
	}
	
	
	/**
	 * Needs a non-null context. Returns false when there is no connectivity service or no active
	 * network, and otherwise returns the active network's isAvailable flag.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == connectivityManager) {
			return false;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return (null != networkInfo && networkInfo.isAvailable());
	}

	/**
	 * Accepts any password when there is no login record or no stored password. A stored "MD5:"
	 * value is compared with the prefix plus the hash of the given password, and any other stored
	 * value with the given password itself; stored "secret" matches only "secret".
	 */
	private boolean validatePassword(String password) {
		LoginInfo loginInfo = persistence.getLoginInfo();
		if (null == loginInfo) {
			return true;
		} else {
			String pwd = loginInfo.getPwd();
			if (TextUtils.isEmpty(pwd)) {
				return true;
			} else if (pwd.startsWith("MD5:")) {
				String md5 = "MD5:" + EncryptUtils.getMD5String(password);
				return pwd.equals(md5);
			} else {
				return pwd.equals(password);
			}
		}
	}
}
