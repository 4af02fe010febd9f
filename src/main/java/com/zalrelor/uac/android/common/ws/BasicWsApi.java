/*
 * Wraps the account web service for an Android client: each public method logs a prefix, hands one
 * request to Executor and returns true at once, and the result arrives later through a listener. A
 * worker builds an HTTPAgent from the shared RequestBuilder, executes it, checks ok() and reads
 * named fields from the answer. rcode stays -1 unless the request succeeds or the agent reports
 * its own code. A finally block always wraps the result in a CallbackHandler, which posts it to
 * the instance's Handler, or calls it in place when no Handler is set. Later methods share this
 * pattern through the private call helper and its Call objects, while the two logo transfers use
 * HTTPTransporter directly.
 */
package com.zalrelor.uac.android.common.ws;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.EncryptUtils;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.Url;
import com.zalrelor.uac.android.common.ws2.RequestBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BasicWsApi {
	
	private static final String TAG = "BasicWsApi";
	
	/**
	 * Read each time a result is delivered, because every CallbackHandler is built in a worker's
	 * finally block; replacing or nulling this field changes where requests still in flight are
	 * delivered. Null means listeners run on the worker thread.
	 */
	public Handler handler = null;
	/**
	 * One builder serves every request of this instance and is shared by all worker threads; the
	 * constructor makes it once from the device id and model.
	 */
	public RequestBuilder requestBuilder = null;
	/**
	 * Used only by the uid-based getUserLogo, for its cache directory.
	 */
	private Context context = null;
	
	/**
	 * The handler may be null, in which case CallbackHandler calls listeners on the worker thread
	 * instead of posting them.
	 */
	public BasicWsApi(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.requestBuilder = RequestBuilder.createBuilder(context, SystemUtils.getDeviceId(context), SystemUtils.getDeviceModel());
	}
	
	/**
	 * Marker type with no methods, so that CallbackHandler and call can take any of the listener
	 * interfaces below.
	 */
	public interface OnListener {};
	
	/**
	 * rcode is 0 on success, the agent's own code when the server refuses, and -1 when an
	 * exception ends the request.
	 */
	public interface OnCommonListener extends OnListener {
		void onDone(int rcode);
	}
	
	/**
	 * uid and sid are both null unless rcode is 0.
	 */
	public interface OnLoginListener extends OnListener {
		void onDone(int rcode, String uid, String sid);
	};
	
	public boolean login(final String account, final String password,
			final String appId, final OnLoginListener listener) {
		// The password is hashed on the caller's thread, so the worker captures only the digest,
		// never the plain password.
		final String md5 = EncryptUtils.getMD5String(password);
		final String prefix = "[login][account:" + account + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " login ...");
		
		// The prefix is given to RunNoThrowable as well as used in logs; login returns true
		// without waiting for rundo, so the return value says nothing about the outcome.
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				// Starts at -1 so that any path that never reaches the success assignment,
				// including an exception, reports failure.
				int rcode = -1;
				
				String uid = null;
				String sid = null;
				
				// millis spans building, sending and reading the answer, and is used only in log
				// lines.
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildLogin(account, md5, appId);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;
					
					// On a refused request the agent's own code is passed on and uid and sid stay
					// null; the return still runs the finally block, so the listener is called
					// once.
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] login failed(" + rcode + ")");
						return;
					}
					
					uid = agent.getString("uid");
					sid = agent.getString("sid");
					
					// Set only after both fields are read, so an exception from getString leaves
					// rcode at -1.
					rcode = 0;
					
					LOG.i(TAG, prefix + "[millis:" + millis + "] "
							+ "login result(" + rcode + ")"
							+ "(" + uid + "," + sid + ")");
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] login failed(Exception)", e);
					
				} finally {
					// Locals are copied to finals because the anonymous CallbackHandler can only
					// capture effectively final values; this block runs on every path, so each
					// login call gives exactly one callback.
					final int frcode = rcode;
					final String fuid = uid;
					final String fsid = sid;					
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(frcode, fuid, fsid);
						}
					}.exec();
				}
			}
			
		});
		
		return true;
	}
	
	public interface OnLoginThirdListener extends OnListener {
		void onDone(int rcode, String thirdId, String uid, String srcHash);
	};
	
	/**
	 * Unlike login, the password goes to buildLoginThird as given, without the MD5 step. The
	 * answer's access_token field reaches the listener as srcHash, next to thirdid and uid.
	 */
	public boolean loginThird(final String account, final String password,
			final String appId, final OnLoginThirdListener listener) {
		final String prefix = "[loginThird][account:" + account + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " login third ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				int rcode = -1;
				
				String thirdId = null;
				String uid = null;
				String srcHash = null;
				
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildLoginThird(account, password, appId);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;
					
					if (!agent.ok()) {
						rcode = agent.getRcode();
						
						LOG.e(TAG, prefix + "[millis:" + millis + "] login third failed(" + rcode + ")");
						return;
					}
					
					thirdId = agent.getString("thirdid");
					uid = agent.getString("uid");
					srcHash = agent.getString("access_token");
					
					rcode = 0;
					
					LOG.i(TAG, prefix + "[millis:" + millis + "] login third ok(" + thirdId + "," + uid + ")");
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] login third failed(Exception)", e);
					
				} finally {
					final int frcode = rcode;
					final String fthirdId = thirdId;
					final String fuid = uid;
					final String fsrcHash = srcHash;
	
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(frcode, fthirdId, fuid, fsrcHash);
						}
					}.exec();
				}
			}
		});
		
		return true;
	}
	
	/**
	 * Sends the session pair with the MD5 of the password; only rcode reaches the listener, and
	 * nothing is read from the answer.
	 */
	public boolean logout(final String uid, final String sid, final String password,
			final String appId, final OnCommonListener listener) {
		final String md5 = EncryptUtils.getMD5String(password);
		final String prefix = "[logout][uid:" + uid + "][sid:" + sid + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " logout ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				int rcode = -1;
				
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildLogout(uid, sid, md5, appId);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;
					
					if (!agent.ok()) {
						rcode = agent.getRcode();
						
						LOG.e(TAG, prefix + "[millis:" + millis + "] logout failed(" + rcode + ")");
						return;
					}
					
					rcode = 0;
					
					LOG.i(TAG, prefix + "[millis:" + millis + "] logout ok");
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] logout failed(Exception)", e);
					
				} finally {
					final int frcode = rcode;
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(frcode);
						}
					}.exec();
				}
			}
			
		});
		
		return true;
	}
	
	public interface OnBundleListener extends OnListener {
		void onDone(int rcode, Bundle bundle);
	}
	
	/**
	 * On success the whole answer comes from agent.getBundle(); on failure the listener gets a
	 * null bundle.
	 */
	public boolean getAppInfo(final String appId, final OnBundleListener listener) {
		final String prefix = "[getAppInfo][appId:" + appId + "]";
		LOG.d(TAG, prefix + " get appInfo ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				int rcode = -1;
				
				Bundle appInfo = null;
				
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildGetAppInfo(appId);
					agent.execute();

					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();

						LOG.e(TAG, prefix + "[millis:" + millis + "] get app info failed(" + rcode + ")");
						return;
					}

					appInfo = agent.getBundle();

					rcode = 0;
					
					LOG.i(TAG, prefix + "[millis:" + millis + "] get app info ok(" + appInfo + ")");
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get app info failed(Exception)", e);
					
				} finally {
					final int frcode = rcode;
					final Bundle fappInfo = appInfo;
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(frcode, fappInfo);
						}
					}.exec();
				}
			}
			
		});
		
		return true;
	}
	
	/**
	 * Same flow as getAppInfo, with uid and sid naming the session whose basic info is fetched.
	 */
	public boolean getBasicUserInfo(final String uid, final String sid, final String appId, final OnBundleListener listener) {
		final String prefix = "[getBasicUserInfo][uid:" + uid + "][sid:" + sid + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " get basic user info ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				int rcode = -1;
				
				Bundle userInfo = null;
				
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildGetBasicUserInfo(uid, sid, appId);
					agent.execute();

					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();

						LOG.e(TAG, prefix + "[millis:" + millis + "] get basic user info failed(" + rcode + ")");
						return;
					}

					userInfo = agent.getBundle();

					rcode = 0;
					
					LOG.i(TAG, prefix + "[millis:" + millis + "] get basic user info ok(" + userInfo + ")");
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get basic user info failed(Exception)", e);
					
				} finally {
					final int frcode = rcode;
					final Bundle fuserInfo = userInfo;
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(frcode, fuserInfo);
						}
					}.exec();
				}
			}
			
		});
		
		return true;
	}
	
	/**
	 * rcode 0 means the server accepted the request for this uid, appId and scope; no field of the
	 * answer is read.
	 */
	public boolean checkAuthorized(final String uid, final String appId, final String scope, final OnCommonListener listener) {
		final String prefix = "[checkAuthorized][uid:" + uid + "][appId:" + appId + "][scope:" + scope + "]";
		LOG.d(TAG, prefix + "] check authorized ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				int rcode = -1;
				
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildCheckAuthorized(uid, appId, scope);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;
					
					if (!agent.ok()) {
						rcode = agent.getRcode();
						
						LOG.e(TAG, prefix + "[millis:" + millis + "] check authorized failed(" + rcode + ")");
						return;
					}
					
					rcode = 0;
					
					LOG.i(TAG, prefix + "[millis:" + millis + "] check authorized ok");
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] check authorized failed(Exception)", e);
					
				} finally {
					final int frcode = rcode;
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(frcode);
						}
					}.exec();
				}
			}
		});
		
		return true;
	}
	
	/**
	 * On failure the strings are null and expiresin is 0, so callers must check rcode first.
	 */
	public interface OnTokenListener extends OnListener {
		void onDone(int rcode, String openId, String accessToken, String refreshToken, long expiresin, int setidcard, int setidcardskip);
	}
	
	/**
	 * Runs two requests in order on one worker: first an authorization code for uid, appId and
	 * scope, then an exchange of that code with appKey for the tokens. A refusal in the first step
	 * returns before the second request is sent.
	 */
	public boolean getToken(final String uid, final String sid, final String appId, final String appKey, final String scope, final OnTokenListener listener) {
		final String prefix = "[uid:" + uid + "][sid:" + sid + "][appId:" + appId + "][scope:" + scope + "]";
		LOG.d(TAG, prefix + " get token ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				int rcode = -1;
				
				String openId = null;
				String accessToken = null;
				String refreshToken = null;
				long expiresin = 0L;
				
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildAuthorizeCode(uid, appId, scope);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;
					
					if (!agent.ok()) {
						rcode = agent.getRcode();
						
						LOG.e(TAG, prefix + "[millis:" + millis + "] authorize code failed(" + rcode + ")");
						return;
					}
					
					// exchange the authorization code for the tokens
					String authCode = agent.getString("authcode");
					// agent is reused for the second request; millis is still counted from the
					// first start, so the success log shows both requests together.
					agent = requestBuilder.buildRequestToken(authCode, appId, appKey);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;
					
					if (!agent.ok()) {
						rcode = agent.getRcode();
						
						LOG.e(TAG, prefix + "[millis:" + millis + "] request token failed(" + rcode + ")");
						return;
					}
					
					openId = agent.getString("openid");
					accessToken = agent.getString("access_token");
					refreshToken = agent.getString("refresh_token");
					String expire = agent.getString("expiresin");
					// expiresin arrives as text and goes through Long.valueOf, which throws
					// NumberFormatException for null or non-numeric text; that lands in the catch
					// with rcode still -1, while openId and the tokens already read are still
					// handed to the listener.
					expiresin = Long.valueOf(expire);
					
					rcode = 0;
					
					LOG.i(TAG, prefix + "[millis:" + millis + "] request token ok("
							+ openId + "," + expiresin + ")");
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "] get token failed(Exception)", e);
					
				} finally {
					final int frcode = rcode;
					final String fopenId = openId;
					final String faccessToken = accessToken;
					final String frefreshToken = refreshToken;
					final long fexpiresin = expiresin;
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							// This flow reads no setidcard values, so both are always passed as 0.
							listener.onDone(frcode, fopenId, faccessToken, frefreshToken, fexpiresin, 0, 0);
						}
					}.exec();
				}
			}
		});
		
		return true;
	}
	
	/**
	 * Asks the server to issue an activation code for phone; only rcode reaches the listener.
	 */
	public boolean registerPhoneGetActivateCode(final String phone, final String appId, final OnCommonListener listener) {
		final String prefix = "[phone:" + phone + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " register phone get activate code ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				int rcode = -1;
				
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildRegisterPhoneGetActivateCode(phone, appId);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;
					
					if (!agent.ok()) {
						rcode = agent.getRcode();
						
						LOG.e(TAG, prefix + "[millis:" + millis + "] register phone get activate code failed(" + rcode + ")");
						return;
					}
					
					rcode = 0;
					
					LOG.i(TAG, prefix + "[millis:" + millis + "] register phone get activate code ok");
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] register phone get activate code failed(Exception)", e);
					
				} finally {
					final int frcode = rcode;
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(frcode);
						}
					}.exec();
				}
			}
			
		});
		
		return true;
	}

	public interface OnRegisterListener extends OnListener {
		void onDone(int rcode, String accountId);
	}
	
	/**
	 * The password is hashed before the worker starts; activateCode and nickname are sent as
	 * given, and accountid is the only field read back.
	 */
	public boolean registerPhone(final String phone, final String activateCode, final String password,
			final String nickname, final String appId, final OnRegisterListener listener) {
		final String md5 = EncryptUtils.getMD5String(password);
		final String prefix = "[phone:" + phone + "][activateCode:" + activateCode
				+ "][nickname:" + nickname + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " register phone ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				int rcode = -1;
				
				String accountId = null;
				
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildRegisterPhone(phone, activateCode, md5, nickname, appId);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;
					
					if (!agent.ok()) {
						rcode = agent.getRcode();
						
						LOG.e(TAG, prefix + "[millis:" + millis + "] register phone failed(" + rcode + ")");
						return;
					}
					
					rcode = 0;
					
					accountId = agent.getString("accountid");
					
					LOG.i(TAG, prefix + "[millis:" + millis + "] register phone ok(" + accountId + ")");
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] register phone failed(Exception)", e);
					
				} finally {
					final int frcode = rcode;
					final String faccountId = accountId;
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(frcode, faccountId);
						}
					}.exec();
				}
			}
			
		});
		
		return true;
	}
	
	/**
	 * Same flow as registerPhoneGetActivateCode, against the builder's findpwd request; only rcode
	 * is delivered.
	 */
	public boolean findpwdPhoneGetActivateCode(final String phone, final String appId, final OnCommonListener listener) {
		final String prefix = "[phone:" + phone + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " findpwd phone get activate code ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				int rcode = -1;
				
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildFindpwdPhoneGetActivateCode(phone, appId);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;
					
					if (!agent.ok()) {
						rcode = agent.getRcode();
						
						LOG.e(TAG, prefix + "[millis:" + millis + "] findpwd phone get activate code failed(" + rcode + ")");
						return;
					}
					
					rcode = 0;
					
					LOG.i(TAG, prefix + "[millis:" + millis + "] findpwd phone get activate code ok");
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] findpwd phone get activate code failed(Exception)", e);
					
				} finally {
					final int frcode = rcode;
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(frcode);
						}
					}.exec();
				}
			}
			
		});
		
		return true;
	}
	
	/**
	 * The activation code and the MD5 of the new password go in one request; nothing is read from
	 * the answer.
	 */
	public boolean findpwdPhoneSetPwd(final String phone, final String activateCode,
			final String password, final String appId, final OnCommonListener listener) {
		final String md5 = EncryptUtils.getMD5String(password);
		final String prefix = "[phone:" + phone + "][activateCode:" + activateCode + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " findpwd phone set pwd ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				int rcode = -1;
				
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildFindpwdPhoneSetPwd(phone, activateCode, md5, appId);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;
					
					if (!agent.ok()) {
						rcode = agent.getRcode();
						
						LOG.e(TAG, prefix + "[millis:" + millis + "] findpwd phone set pwd failed(" + rcode + ")");
						return;
					}
					
					rcode = 0;
					
					LOG.i(TAG, prefix + "[millis:" + millis + "] findpwd phone set pwd ok");
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] findpwd phone set pwd failed(Exception)", e);
					
				} finally {
					final int frcode = rcode;
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(frcode);
						}
					}.exec();
				}
			}
			
		});
		
		return true;
	}
	
	public interface OnRegisterQuicklyListener extends OnListener {
		void onDone(int rcode, String accountId, String account, String password, String nickname);
	}
	
	/**
	 * Needs only appId; the server supplies account, password and nickname, and all four fields go
	 * to the listener, each null on failure.
	 */
	public boolean registerQuickly(final String appId, final OnRegisterQuicklyListener listener) {
		final String prefix = "[appId:" + appId + "]";
		LOG.d(TAG, prefix + " register quickly ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				int rcode = -1;
				
				String accountId = null;
				String account = null;
				String password = null;
				String nickname = null;
				
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildQuickRegister(appId);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;
					
					if (!agent.ok()) {
						rcode = agent.getRcode();
						
						LOG.e(TAG, prefix + "[millis:" + millis + "] register quickly failed(" + rcode + ")");
						return;
					}
					
					accountId = agent.getString("accountid");
					account = agent.getString("account");
					password = agent.getString("password");
					nickname = agent.getString("nickname");
					
					rcode = 0;
					
					// The password is left out of this log line, while the other three fields are
					// logged.
					LOG.i(TAG, prefix + "[millis:" + millis + "] register quickly ok("
							+ accountId + "," + account + "," + nickname + ")");
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] register quickly failed(Exception)", e);
					
				} finally {
					final int frcode = rcode;
					final String faccountId = accountId;
					final String faccount = account;
					final String fpassword = password;
					final String fnickname = nickname;
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(frcode, faccountId, faccount, fpassword, fnickname);
						}
					}.exec();
				}
			}
			
		});
		
		return true;
	}
	
	/**
	 * Hashes both the old and the new password on the caller's thread and sends both digests with
	 * the session pair in one request.
	 */
	public boolean changePassword(final String uid, final String sid, final String oldPassword,
			final String newPassword, final String appId, final OnCommonListener listener) {
		final String oldmd5 = EncryptUtils.getMD5String(oldPassword);
		final String newmd5 = EncryptUtils.getMD5String(newPassword);
		final String prefix = "[uid:" + sid + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " change password ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				int rcode = -1;
				
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildSetPwd(uid, sid, oldmd5, newmd5, appId);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;
					
					if (!agent.ok()) {
						rcode = agent.getRcode();
						
						LOG.e(TAG, prefix + "[millis:" + millis + "] change password failed("
								+ rcode + ")");
						return;
					}
					
					rcode = 0;
					
					LOG.i(TAG, prefix + "[millis:" + millis + "] change password result(" + rcode + ")");
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] change password failed(Exception)", e);
					
				} finally {
					final int frcode = rcode;
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(frcode);
						}
					}.exec();
				}
			}
			
		});
		
		return true;
	}
	
	/**
	 * content holds the raw downloaded bytes; the catch below delivers null with rcode -1.
	 */
	public interface OnLogoListener extends OnListener {
		void onDownload(int rcode, byte[] content);
	}
	
	/**
	 * Downloads the bytes at logoUrl with a new HTTPTransporter instead of the RequestBuilder; the
	 * transporter's rcode and content are passed through unchanged.
	 */
	public boolean getUserLogo(final String logoUrl, final OnLogoListener listener) {
		final String prefix = "[logoUrl:" + logoUrl + "]";
		LOG.d(TAG, prefix + " get user logo ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				final long start = System.currentTimeMillis();
				try {
					HTTPTransporter transporter = HTTPTransporter.createTransporter();
					transporter.download(logoUrl, new HTTPTransporter.OnDownloadListener() {
						@Override
						public void onDownload(final int rcode, final byte[] content) {
							long millis = System.currentTimeMillis() - start;
							LOG.i(TAG, prefix + "[millis:" + millis + "] "
									+ "get user logo result(" + rcode + ")");
							
							new CallbackHandler(prefix, handler, listener) {
								public void callback() {
									listener.onDownload(rcode, content);
								}
							}.exec();
						}
					}, null);
						
				} catch (Throwable e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get user logo failed(Throwable)", e);
					
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDownload(-1, null);
						}
					}.exec();
				}
			}
			
		});
		
		return true;
	}
	
	public interface OnTotalScoreListener extends OnListener {
		void onDone(int rcode, int totalScore);
	}
	
	/**
	 * total_score is read with getInt; the score is 0 on failure, so a caller must tell a real
	 * zero from a failure by rcode.
	 */
	public boolean getTotalScore(final String uid, final String sid, final String appId, final OnTotalScoreListener listener) {
		final String prefix = "[uid:" + uid + "][sid:" + sid + "]";
		LOG.d(TAG, prefix + " get total score ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				int rcode = -1;
				
				int totalScore = 0;
				
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildGetTotalScore(uid, sid, appId);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;
					
					if (!agent.ok()) {
						rcode = agent.getRcode();
						
						LOG.e(TAG, prefix + "[millis:" + millis + "] get total score failed("
								+ rcode + ")");
						return;
					}
					
					totalScore = agent.getInt("total_score");
					
					rcode = 0;
					
					LOG.i(TAG, prefix + "[millis:" + millis + "] get total score ok(" + totalScore + ")");
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get total score failed(Exception)", e);
					
				} finally {
					final int frcode = rcode;
					final int ftotalScore = totalScore;
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(frcode, ftotalScore);
						}
					}.exec();
				}
			}
			
		});
		
		return true;
	}
	
	public interface OnBundlesListener extends OnListener {
		void onDone(int rcode, List<Bundle> bundles);
	}
	
	/**
	 * pageOffset, pageSize and pageNum go to the builder unchanged, and the fourth builder
	 * argument is always an empty string here. The list comes straight from agent.getBundles() on
	 * success and is null on failure.
	 */
	public boolean getExchangeRecords(final String uid, final String sid, final String appId,
			final int pageOffset, final int pageSize, final int pageNum, final OnBundlesListener listener) {
		final String prefix = "[uid:" + uid + "][sid:" + sid + "][appId:"
				+ appId + "][pageOffset:" + pageOffset + "][pageSize:" + pageSize + "][pageNum:" + pageNum + "]";
		LOG.d(TAG, prefix + " get exchange records ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				int rcode = -1;
				
				List<Bundle> bundles = null;
				
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildGetExchangeRecords(uid, sid, appId, "", pageOffset, pageSize, pageNum);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;
					
					if (!agent.ok()) {
						rcode = agent.getRcode();
						
						LOG.e(TAG, prefix + "[millis:" + millis + "] get exchange records failed("
								+ rcode + ")");
						return;
					}
					
					bundles = agent.getBundles();
					
					rcode = 0;
					
					LOG.i(TAG, prefix + "[millis:" + millis + "] get exchange records ok(" + bundles.size() + ")");
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get exchange records failed(Exception)", e);
					
				} finally {
					final int frcode = rcode;
					final List<Bundle> fbundles = bundles;
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(frcode, fbundles);
						}
					}.exec();
				}
			}
			
		});
		
		return true;
	}
	
	/**
	 * Same flow as getExchangeRecords, using the builder's consume-records request.
	 */
	public boolean getConsumeRecords(final String uid, final String sid, final String appId,
			final int pageOffset, final int pageSize, final int pageNum, final OnBundlesListener listener) {
		final String prefix = "[uid:" + uid + "][sid:" + sid + "][appId:"
				+ appId + "][pageOffset:" + pageOffset + "][pageSize:" + pageSize + "][pageNum:" + pageNum + "]";
		LOG.d(TAG, prefix + " get consume records ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				int rcode = -1;
				
				List<Bundle> bundles = null;
				
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildGetConsumeRecords(uid, sid, appId, "", pageOffset, pageSize, pageNum);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;
					
					if (!agent.ok()) {
						rcode = agent.getRcode();
						
						LOG.e(TAG, prefix + "[millis:" + millis + "] get consume records failed("
								+ rcode + ")");
						return;
					}
					
					bundles = agent.getBundles();
					
					rcode = 0;
					
					LOG.i(TAG, prefix + "[millis:" + millis + "] get consume records ok(" + bundles.size() + ")");
				} catch (Exception e) {
					LOG.e(TAG, prefix + "[millis:" + millis + "] get consume records failed(Exception)", e);
					
				} finally {
					final int frcode = rcode;
					final List<Bundle> fbundles = bundles;
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(frcode, fbundles);
						}
					}.exec();
				}
			}
			
		});
		
		return true;
	}
	
	public interface OnAuthCodeListener extends OnListener {
		void onDone(int rcode, String code, int setidcard, int setidcardskip);
	}
	
	/**
	 * Takes a ticket tkt instead of sid; on success the listener gets the authcode with the
	 * setidcard and setidcardskip integers, which are null and zeros on failure.
	 */
	public boolean getAuthCode(final String uid, final String tkt, final String appId, final String scope, final OnAuthCodeListener listener) {
		final String prefix = "[getAuthCode][uid:" + uid + "][appId:" + appId + "][scope:" + scope + "]";
		LOG.d(TAG, prefix + " get auth code ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				int rcode = -1;
				
				String code = null;
				int setidcard = 0;
				int setidcardskip = 0;
				
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildGetAuthCode(uid, tkt, appId, scope);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;
					
					if (!agent.ok()) {
						rcode = agent.getRcode();
						
						LOG.e(TAG, prefix + "[millis:" + millis + "] get auth code failed(" + rcode + ")");
						return;
					}
					
					code = agent.getString("authcode");
					setidcard = agent.getInt("setidcard");
					setidcardskip = agent.getInt("setidcardskip");
					
					rcode = 0;
					
					LOG.i(TAG, prefix + "[millis:" + millis + "] get auth code ok(" + setidcard + "," + setidcardskip + ")");
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get auth code failed(Exception)", e);
					
				} finally {
					final int frcode = rcode;
					final String fcode = code;
					final int fsetidcard = setidcard;
					final int fsetidcardskip = setidcardskip;
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(frcode, fcode, fsetidcard, fsetidcardskip);
						}
					}.exec();
				}
			}
		});
		
		return true;
	}
	
	/**
	 * Gets the tokens in one request with the ticket, unlike getToken's two steps; expiresin is
	 * read as a number with getLong, and the real setidcard values are passed on.
	 */
	public boolean getTokenImplicit(final String uid, final String tkt, final String appId, final String scope, final OnTokenListener listener) {
		final String prefix = "[getTokenImplicit][uid:" + uid + "][appId:" + appId + "][scope:" + scope + "]";
		LOG.d(TAG, prefix + " get token implicit ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				int rcode = -1;
				
				String openId = null;
				String accessToken = null;
				String refreshToken = null;
				long expiresin = 0L;
				int setidcard = 0;
				int setidcardskip = 0;
				
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildGetTokenImplicit(uid, tkt, appId, scope);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;
					
					if (!agent.ok()) {
						rcode = agent.getRcode();
						
						LOG.e(TAG, prefix + "[millis:" + millis + "] get token implicit failed(" + rcode + ")");
						return;
					}
					
					openId = agent.getString("openid");
					accessToken = agent.getString("access_token");
					refreshToken = agent.getString("refresh_token");
					expiresin = agent.getLong("expiresin");
					setidcard = agent.getInt("setidcard");
					setidcardskip = agent.getInt("setidcardskip");
					
					rcode = 0;
					
					LOG.i(TAG, prefix + "[millis:" + millis + "] get token implicit ok(" + openId + "," + expiresin + ")");
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get token implicit failed(Exception)", e);
					
				} finally {
					final int frcode = rcode;
					final String fopenId = openId;
					final String faccessToken = accessToken;
					final String frefreshToken = refreshToken;
					final long fexpiresin = expiresin;
					final int fsetidcard = setidcard;
					final int fsetidcardskip = setidcardskip;
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(frcode, fopenId, faccessToken, frefreshToken, fexpiresin, fsetidcard, fsetidcardskip);
						}
					}.exec();
				}
			}
		});
		
		return true;
	}
	
	public interface OnGetQihooTokenListener extends OnListener {
		void onDone(int rcode, String rtnmsg, String taccesstoken, String tuid, String tcookie, String qcookie);
	}
	
	/**
	 * rtnmsg is read from agent.getRmsg() before the ok() check, so the server's message reaches
	 * the listener even when the request is refused; the four token and cookie fields are read
	 * only on success.
	 */
	public boolean getQihooToken(final String appId, final String uid, final String tkt, final String accessToken,
			final String from, final OnGetQihooTokenListener listener) {
		final String prefix = "[getQihooToken][uid:" + uid + "][appId:" + appId + "][from:" + from + "]";
		LOG.d(TAG, prefix + " get qihoo token ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				int rcode = -1;
				
				String rtnmsg = null;
				String taccesstoken = null;
				String tuid = null;
				String tcookie = null;
				String qcookie = null;
				
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildGetQihooToken(appId, uid, tkt, accessToken, from);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;
					rtnmsg = agent.getRmsg();
					
					if (!agent.ok()) {
						rcode = agent.getRcode();
						
						LOG.e(TAG, prefix + "[millis:" + millis + "] get qihoo token failed(" + rcode + ")");
						return;
					}
					
					taccesstoken = agent.getString("taccesstoken");
					tuid = agent.getString("tuid");
					tcookie = agent.getString("tcookie");
					qcookie = agent.getString("qcookie");
					
					rcode = 0;
					
					LOG.i(TAG, prefix + "[millis:" + millis + "] get qihoo token ok(" + tuid + ")");
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get qihoo token failed(Exception)", e);
					
				} finally {
					final int frcode = rcode;
					final String frtnmsg = rtnmsg;
					final String ftaccesstoken = taccesstoken;
					final String ftuid = tuid;
					final String ftcookie = tcookie;
					final String fqcookie = qcookie;
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(frcode, frtnmsg, ftaccesstoken, ftuid, ftcookie, fqcookie);
						}
					}.exec();
				}
			}
		});
		
		return true;
	}
	
	/**
	 * Sends the id card number and name with the ticket and a device id given by the caller; the
	 * log prefix holds only uid.
	 */
	public boolean bindIdCard(final String uid, final String tkt, final String deviceId, final String idCard,
			final String name, final OnCommonListener listener) {
		final String prefix = "[bindIdCard][uid:" + uid + "]";
		LOG.d(TAG, prefix + " bind id card ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				int rcode = -1;
				
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					HTTPAgent agent = requestBuilder.buildBindIdCard(uid, tkt, deviceId, idCard, name);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;
					
					if (!agent.ok()) {
						rcode = agent.getRcode();
						
						LOG.e(TAG, prefix + "[millis:" + millis + "] bind id card failed(" + rcode + ")");
						return;
					}
					
					rcode = 0;
					
					LOG.i(TAG, prefix + "[millis:" + millis + "] bind id card ok");
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] bind id card failed(Exception)", e);
					
				} finally {
					final int frcode = rcode;
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(frcode);
						}
					}.exec();
				}
			}
		});
		
		return true;
	}
	
	public interface OnDetailScoreInfoListener extends OnListener {
		void onDone(int rcode, int totalScore, int exchangedScore, int exchangableScore);
	}
	
	/**
	 * Goes through call, where build makes the request, read runs only when the agent is ok, and
	 * callback runs through the handler. score starts as three zeros, so callback can index it
	 * when read never ran.
	 */
	public boolean getDetailScoreInfo(final String uid, final String tkt, final String appId, final OnDetailScoreInfoListener listener) {
		return call("[getDetailScoreInfo][uid:" + uid + "][appId:" + appId + "]", listener, new Call() {
			int[] score = new int[3];
			HTTPAgent build() {
				return requestBuilder.buildGetDetailScoreInfo(uid, tkt, appId);
			}
			void read(HTTPAgent agent) {
				score = new int[] { agent.getInt("total_score"), agent.getInt("exchanged_score"), agent.getInt("exchangable_score") };
			}
			void callback(int rcode) {
				listener.onDone(rcode, score[0], score[1], score[2]);
			}
		});
	}
	
	public interface OnExchangeRateListener extends OnListener {
		void onDone(int rcode, int rate);
	}
	
	/**
	 * rate stays 0 unless read ran, so callers tell a zero rate from a failure by rcode.
	 */
	public boolean getExchangeRate(final String uid, final String tkt, final String appId, final OnExchangeRateListener listener) {
		return call("[getExchangeRate][uid:" + uid + "][appId:" + appId + "]", listener, new Call() {
			int rate = 0;
			HTTPAgent build() {
				return requestBuilder.buildGetExchangeRate(uid, tkt, appId);
			}
			void read(HTTPAgent agent) {
				rate = agent.getInt("exchange_rate");
			}
			void callback(int rcode) {
				listener.onDone(rcode, rate);
			}
		});
	}
	
	public interface OnGetUserLogoListener extends OnListener {
		void onDone(int rcode, String photoPath);
	}
	
	/** Downloads the logo into the cache directory (one file per uid) and gives its path. */
	public boolean getUserLogo(final String uid, String logoUrl, final OnGetUserLogoListener listener) {
		// Wraps the listener in an OnLogoListener for the byte-based getUserLogo, so the file
		// write below runs wherever that listener is delivered, which is the handler's thread when
		// one is set.
		return getUserLogo(logoUrl, new OnLogoListener() {
			public void onDownload(int rcode, byte[] content) {
				String path = null;
				if (0 == rcode) {
					// Each uid maps to one file name, so a new download replaces the file left by
					// the previous one for that uid.
					File file = new File(context.getCacheDir(), "uac_logo_" + uid);
					try (FileOutputStream out = new FileOutputStream(file)) {
						// A null content with rcode 0 makes write throw; the catch turns that into
						// rcode -1 with a null path.
						out.write(content);
						path = file.getAbsolutePath();
					} catch (Exception e) {
						LOG.e(TAG, "[uid:" + uid + "] save user logo failed(Exception)", e);
						rcode = -1;
					}
				}
				// Called directly, not through another CallbackHandler, because this code already
				// runs where the outer delivery placed it; path is non-null only when the file was
				// written.
				listener.onDone(rcode, path);
			}
		});
	}
	
	/**
	 * Has no read step, so the empty default Call.read runs and only rcode is delivered.
	 */
	public boolean changNickname(final String appId, final String uid, final String tkt, final String nickname, final OnCommonListener listener) {
		return call("[changNickname][uid:" + uid + "][appId:" + appId + "]", listener, new Call() {
			HTTPAgent build() {
				return requestBuilder.buildChangeNickname(appId, uid, tkt, nickname);
			}
			void callback(int rcode) {
				listener.onDone(rcode);
			}
		});
	}
	
	/**
	 * Sets the one user field named by key to value; key appears in the log prefix, value does
	 * not.
	 */
	public boolean updateUserItem(final String uid, final String tkt, final String key, final String value,
			final String appId, final OnCommonListener listener) {
		return call("[updateUserItem][uid:" + uid + "][appId:" + appId + "][key:" + key + "]", listener, new Call() {
			HTTPAgent build() {
				return requestBuilder.buildUpdateUserItem(uid, tkt, key, value, appId);
			}
			void callback(int rcode) {
				listener.onDone(rcode);
			}
		});
	}
	
	public interface OnUploadLogoListener extends OnListener {
		void onDone(int rcode, String detail);
	}
	
	/** Uploads the file to the file service; detail is its JSON array of stored files ([{path}]). */
	public boolean uploadLogo(final String uid, final String tkt, final String localPath, final OnUploadLogoListener listener) {
		final String prefix = "[uploadLogo][uid:" + uid + "][localPath:" + localPath + "]";
		LOG.d(TAG, prefix + " upload logo ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				// One-element arrays let the anonymous OnRequestListener write results back; rcode
				// stays -1 if anything before or during the upload throws.
				final int[] rcode = { -1 };
				final String[] detail = { null };
				try {
					// The query string is built by plain concatenation, with tkt sent as
					// access_token and a fixed channel; the body is the file's raw bytes, sent as
					// application/octet-stream.
					String url = Url.FILE_URL + "?method=upload&access_token=" + tkt + "&uid=" + uid + "&channel=uac";
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/octet-stream");
					// Reads the whole file into memory; a missing or unreadable path throws here,
					// and the listener then gets -1 with a null detail.
					byte[] data = Files.readAllBytes(new File(localPath).toPath());
					HTTPTransporter.createTransporter().upload(url, data, headers, new HTTPTransporter.OnRequestListener() {
						public void onRequest(int code, byte[] body) {
							rcode[0] = code;
							// A transport code of 0 only means a reply arrived; the service's
							// rtncode then replaces it, so a refused upload reports the service's
							// own code.
							if (0 == code) {
								try {
									JSONObject jo = new JSONObject(new String(body, "UTF-8"));
									rcode[0] = jo.getInt("rtncode");
									// optString gives an empty string, not null, when detail is
									// absent from the reply.
									detail[0] = jo.optString("detail");
								} catch (Exception e) {
									LOG.e(TAG, prefix + " parse upload reply failed(Exception)", e);
									// Unparseable body or a missing rtncode both end here, with
									// Rcode.JSON_PARSE_FAILURE and detail left as it was.
									rcode[0] = Rcode.JSON_PARSE_FAILURE;
								}
							}
						}
					});
					// rcode[0] and detail[0] are read right after upload returns, so they hold the
					// reply only if onRequest has already run by then.
					LOG.i(TAG, prefix + " upload logo result(" + rcode[0] + ")");
				} catch (Exception e) {
					LOG.e(TAG, prefix + " upload logo failed(Exception)", e);
				} finally {
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							listener.onDone(rcode[0], detail[0]);
						}
					}.exec();
				}
			}
		});
		return true;
	}
	
	/**
	 * Sends key and url for the head image and passes the answer Bundle on success, null
	 * otherwise.
	 */
	public boolean updateHeadImage(final String uid, final String tkt, final String key, final String url,
			final String appId, final OnBundleListener listener) {
		return call("[updateHeadImage][uid:" + uid + "][appId:" + appId + "]", listener, new Call() {
			Bundle bundle = null;
			HTTPAgent build() {
				return requestBuilder.buildUpdateHeadImage(uid, tkt, key, url, appId);
			}
			void read(HTTPAgent agent) {
				bundle = agent.getBundle();
			}
			void callback(int rcode) {
				listener.onDone(rcode, bundle);
			}
		});
	}
	
	public interface OnGetFreeCallListener extends OnListener {
		void onDone(int rcode, String uid, String phone, String jid, String pwd);
	}
	
	public boolean getFreeCallInfo(final String appId, final String uid, final String tkt, final String type,
			final String phone, final String loginSource, final OnGetFreeCallListener listener) {
		return call("[getFreeCallInfo][uid:" + uid + "][appId:" + appId + "][type:" + type + "]", listener, new Call() {
			// Starts as four nulls so callback can index it when read never ran; on success it
			// holds uid, phone, jid and pwd, in that order.
			String[] info = new String[4];
			HTTPAgent build() {
				return requestBuilder.buildGetFreeCallInfo(appId, uid, tkt, type, phone, loginSource);
			}
			void read(HTTPAgent agent) {
				info = new String[] { agent.getString("uid"), agent.getString("phone"), agent.getString("jid"), agent.getString("pwd") };
			}
			void callback(int rcode) {
				listener.onDone(rcode, info[0], info[1], info[2], info[3]);
			}
		});
	}
	
	public interface OnGetBindDeviceListener extends OnListener {
		void onDone(int rcode, List<Bundle> devices);
	}
	
	public boolean getBindDevice(final String appId, final String uid, final String tkt, final String flag,
			final OnGetBindDeviceListener listener) {
		// flag goes to the builder unchanged, and type likewise in getFreeCallInfo above.
		return call("[getBindDevice][uid:" + uid + "][appId:" + appId + "][flag:" + flag + "]", listener, new Call() {
			List<Bundle> devices = null;
			HTTPAgent build() {
				return requestBuilder.buildGetBindDevice(appId, uid, tkt, flag);
			}
			void read(HTTPAgent agent) {
				// A missing list becomes an empty one, so the listener sees null only when the
				// request failed.
				devices = (null == agent.getBundles()) ? new ArrayList<Bundle>() : agent.getBundles();
			}
			void callback(int rcode) {
				listener.onDone(rcode, devices);
			}
		});
	}
	
	/**
	 * Sends rtkt with both the new and the old device id; only rcode is delivered.
	 */
	public boolean updateDeviceId(final String uid, final String rtkt, final String newDeviceId, final String oldDeviceId,
			final String appId, final OnCommonListener listener) {
		return call("[updateDeviceId][uid:" + uid + "][appId:" + appId + "]", listener, new Call() {
			HTTPAgent build() {
				return requestBuilder.buildUpdateDeviceId(uid, rtkt, newDeviceId, oldDeviceId, appId);
			}
			void callback(int rcode) {
				listener.onDone(rcode);
			}
		});
	}
	
	public boolean refreshQihooToken(final String appId, final String uid, final String tkt, final String accessToken,
			final String from, final OnGetQihooTokenListener listener) {
		// Same fields as getQihooToken, but through call: rtnmsg is read inside read, so it is
		// null whenever the request is refused, unlike getQihooToken, which reads it before ok().
		return call("[refreshQihooToken][uid:" + uid + "][appId:" + appId + "][from:" + from + "]", listener, new Call() {
			String[] token = new String[5];
			HTTPAgent build() {
				return requestBuilder.buildRefreshQihooToken(appId, uid, tkt, accessToken, from);
			}
			void read(HTTPAgent agent) {
				token = new String[] { agent.getRmsg(), agent.getString("taccesstoken"), agent.getString("tuid"),
						agent.getString("tcookie"), agent.getString("qcookie") };
			}
			void callback(int rcode) {
				listener.onDone(rcode, token[0], token[1], token[2], token[3], token[4]);
			}
		});
	}
	
	/** Posts the input to the web service method (its path under api/) and gives the answer. */
	public boolean doPostHttp(String method, Bundle input, OnBundleListener listener) {
		return postHttp("api/" + method, input, listener);
	}
	
	/** As doPostHttp, for the methods of the third-party platforms (under api/third/). */
	public boolean doPostThirdHttp(String method, Bundle input, OnBundleListener listener) {
		return postHttp("api/third/" + method, input, listener);
	}
	
	/**
	 * Shared body of the two public post methods; the path, already carrying its api prefix, is
	 * both sent and used as the log prefix.
	 */
	private boolean postHttp(final String path, final Bundle input, final OnBundleListener listener) {
		return call("[" + path + "]", listener, new Call() {
			Bundle bundle = null;
			HTTPAgent build() {
				return requestBuilder.buildPostHttp(path, input);
			}
			void read(HTTPAgent agent) {
				bundle = agent.getBundle();
			}
			void callback(int rcode) {
				listener.onDone(rcode, bundle);
			}
		});
	}
	
	/** One request of the calls above: build, then read the answer when its rcode is 0. */
	private abstract static class Call {
		abstract HTTPAgent build();
		
		/**
		 * Empty by default, for calls that only need rcode.
		 */
		void read(HTTPAgent agent) {
		}
		
		abstract void callback(int rcode);
	}
	
	/** Sends the call's request on Executor and gives its rcode to the call through the handler. */
	private boolean call(final String prefix, OnListener listener, final Call call) {
		LOG.d(TAG, prefix + " ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			public void rundo() {
				// Stays -1 only when build, execute or read throws; otherwise it becomes whatever
				// the agent reports, on success too.
				int rcode = -1;
				long start = System.currentTimeMillis();
				try {
					HTTPAgent agent = call.build();
					agent.execute();
					// read runs only when ok(), but rcode is taken from the agent in both cases
					// and only after read; if read throws, rcode stays -1 and the Call keeps
					// whatever read had already set.
					if (agent.ok()) {
						call.read(agent);
					}
					rcode = agent.getRcode();
					LOG.i(TAG, prefix + "[millis:" + (System.currentTimeMillis() - start) + "] result(" + rcode + ")");
				} catch (Exception e) {
					LOG.e(TAG, prefix + "[millis:" + (System.currentTimeMillis() - start) + "] failed(Exception)", e);
				} finally {
					final int frcode = rcode;
					// The listener passed in is used only for CallbackHandler's null check; the
					// result goes through call.callback, which holds its own listener.
					new CallbackHandler(prefix, handler, listener) {
						public void callback() {
							call.callback(frcode);
						}
					}.exec();
				}
			}
		});
		return true;
	}
	
	public interface OnBindAndAuthListener extends OnListener {
		void onDone(int rcode, String openId, String accessToken, String refreshToken, long expiresin);
	}
	
	/**
	 * Delivers a result to the listener: posted to the handler when one is set,
	 * otherwise invoked on the calling thread.
	 */
	public static abstract class CallbackHandler {
		private String prefix = null;
		private Handler handler = null;
		private OnListener listener = null;
		
		public CallbackHandler(String prefix, Handler handler, OnListener listener) {
			this.handler = handler;
			this.prefix = prefix;
			this.listener = listener;
		}
		
		/**
		 * With no handler, callback runs synchronously on the thread calling exec, which here is
		 * the Executor worker; a null listener skips the callback in both branches.
		 */
		public void exec() {
			if (null == this.handler) {
				if (null != listener) {
					callback();
				}
				
				return;
			}
			
			// The null check is repeated inside the posted task, which runs later on the handler's
			// thread; prefix names that task for RunNoThrowable.
			handler.post(new Executor.RunNoThrowable(this.prefix) {
				public void rundo() {
					if (null == listener) {
						return;
					}
				
					callback();
				}
			});
		}
		
		/**
		 * Subclasses capture their own listener and result values; the listener field here only
		 * decides whether callback runs.
		 */
		protected abstract void callback();
	}
}
