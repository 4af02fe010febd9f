/*
 * Wraps account web-service calls behind the UserInfo interface: user info, avatars, profile
 * edits, free-call numbers, bound devices, third-party tokens and device-id sync. Each public
 * method reads its parameters from a Bundle by key, checks the required ones, logs, and passes the
 * work to the shared BasicWsApi instance. In each callback a zero rcode becomes listener.onResult
 * with a Bundle, and any other rcode becomes onError with an ErrInfo. The int return reports only
 * early validation failures, since the outcome arrives later through the listener. The free-call
 * and phone lookups first read the stored ticket from the local provider, then branch on its login
 * source, which can chain an RPC, a basic-info request and a final web-service call.
 */
package com.zalrelor.uac.android.api.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.auth.OAuth2Future;
import com.zalrelor.uac.android.api.comm.OnResultListener;
import com.zalrelor.uac.android.api.provider.LocalComplexProvider;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.util.Device;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.FLOG;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ValidUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CoolUserInfo2 implements UserInfo {
	/**
	 * Log tag used by both LOG and FLOG in every method of this class.
	 */
	private static final String TAG = "CoolUserInfo2";
	/**
	 * Single web-service client shared by all requests of this instance; it is created once in the
	 * constructor and never replaced.
	 */
	private BasicWsApi wsApi = null;

	public CoolUserInfo2(Context context) {
		// The second constructor argument is passed as null; every request and callback in this
		// class goes through this client.
		wsApi = new BasicWsApi(context, null);
	}

	/**
	 * 获取用户基本信息
	 * 
	 * @param input
	 *            uid、tkt、appId
	 */
	public int getBasicUserInfo(Bundle input,
			final OnUserInfoListener listener) {
		// Delegates to doPostHttp, so the user-info Bundle returned by the service reaches the
		// listener unchanged and this call returns 0 once the request is issued.
		return doPostHttp("user/get_basic_user_info", input, listener);
	}

	/**
	 * 获取完整用户信息
	 * 
	 * @param input
	 *            uid、tkt、appId
	 */
	public int getDetailUserInfo(Bundle input,
			final OnUserInfoListener listener) {
		// Same flow as getBasicUserInfo, differing only in the method path sent to the service.
		return doPostHttp("user/get_detail_user_info", input, listener);
	}

	/**
	 * 获取用户头像的本地缓存
	 * 
	 * @param input
	 *            uid、logo_url或headimage
	 */
	public int getUserPhoto(Bundle input, final OnUserInfoListener listener) {
		final String uid = KVUtils.get(input, "uid");
		// The older "logo_url" key is checked first; "headimage" is read only when it is empty, so
		// a Bundle holding both keys uses logo_url.
		String photoUrl = KVUtils.get(input, "logo_url");// 兼容旧的接口头像URL
		if (TextUtils.isEmpty(photoUrl)) {
			photoUrl = KVUtils.get(input, "headimage");// getBasicUserInfo接口上来的头像地址
		}
		final String prefix = "[getCachePhoto][uid:" + uid + "][photoUrl:"
				+ photoUrl + "]";
		// Both uid and a photo URL are required; with a listener present the error is reported
		// through it and 4017 is also returned.
		if (TextUtils.isEmpty(uid, photoUrl)) {
			if (null != listener) {
				listener.onError(new ErrInfo(4017));
				return 4017;
			}
		}
		LOG.d(TAG, prefix + "do stsrt get Cache Photo info");
		// The photo is resolved asynchronously to a local path; the method returns 0 before onDone
		// runs.
		wsApi.getUserLogo(uid, photoUrl, new BasicWsApi.OnGetUserLogoListener() {
			public void onDone(int rcode, String photoPath) {
				LOG.i(TAG, prefix + " get Cache Photo info( rcode:" + rcode
						+ ", photoPath:" + photoPath + ")");
				if (null != listener) {
					Bundle result = new Bundle();
					// On success the same path is stored under two keys, so callers reading either
					// localAvatarUrl or logo_path get the same value.
					if (0 == rcode) {
						// compatible old
						result.putString("localAvatarUrl", photoPath);
						// 接口返回数据
						result.putString("logo_path", photoPath);
						listener.onResult(result);
					} else {
						listener.onError(new ErrInfo(rcode));
					}
				}
			}
		});
		return 0;
	}

	/**
	 * 修改密码或用户信息
	 * 
	 * @param input
	 *            uid、tkt、appId、changetype及对应的字段
	 */
	public int changeUserInfo(Bundle input, final OnUserInfoListener listener) {
		String uid = KVUtils.get(input, "uid");
		String tkt = KVUtils.get(input, "tkt");
		String appId = KVUtils.get(input, "appId");
		// changetype selects the branch: "password" changes the password, and "userinfo" edits one
		// profile field named by userinfo_key. Any other value issues no request and returns 0
		// without calling the listener.
		String changeType = KVUtils.get(input, "changetype");
		final String prefix = " change UserInfo " + "[uid:" + uid + "][appId:"
				+ appId + "]" + "][changeType:" + changeType + "]";
		// changeType :password表示修改密码; userinfo表示修改用户信息
		if (TextUtils.equals(changeType, "password")) {
			String oldPassword = KVUtils.get(input, "oldpassword");
			String newPassword = KVUtils.get(input, "newpassword");
			// All five values, including both passwords, must be non-empty before the password
			// request is sent.
			if (TextUtils.isEmpty(uid, tkt, appId, oldPassword, newPassword)) {
				if (null != listener) {
					listener.onError(new ErrInfo(4017));
					return 4017;
				}
			}
			// Passwords are deliberately replaced by "..." in the log line, unlike the key and
			// value logged in the userinfo branch.
			LOG.i(TAG,
					prefix + "[oldPassword : ..." + " ][newPassword : ..."
							+ " ]start...");
			wsApi.changePassword(uid, tkt, oldPassword, newPassword, appId,
					new BasicWsApi.OnCommonListener() {
						public void onDone(int rcode) {
							LOG.i(TAG, prefix + " change Password ( rode:"
									+ rcode + ")");
							if (null != listener) {
								Bundle result = new Bundle();
								if (0 == rcode) {
									// Success carries only code 0; the service returns no other
									// data for a password change.
									result.putInt("code", 0);
									listener.onResult(result);
								} else {
									listener.onError(new ErrInfo(rcode));
								}
							}
						}
					});

		} else if (TextUtils.equals(changeType, "userinfo")) {
			String key = KVUtils.get(input, "userinfo_key");
			String value = KVUtils.get(input, "userinfo_value");
			LOG.i(TAG, prefix + "[key : " + key + " ][value : " + value
					+ " ]start...");
			if (TextUtils
					.isEmpty(uid, tkt, changeType, appId, key, value)) {
				if (null != listener) {
					listener.onError(new ErrInfo(4017));
					return 4017;
				}
			} else {
				// A headimage value is routed by its form: an existing local file is uploaded
				// first, a valid URL is applied directly, and anything else fails with 4017.
				if (TextUtils.equals(key, "headimage")) {
					if (ValidUtils.isLoaclFileExists(value)) {// 本地文件
						changUserPhotoFromLocal(appId, uid, tkt, value,
								listener);
					} else if (ValidUtils.isUrlValid(value)) {// 网络URL文件
						changUserPhotoFromNet(appId, uid, tkt, value, listener);
					} else {
						LOG.e(TAG, prefix
								+ "changUserPhoto error photo is not url&local");
						if (null != listener) {
							listener.onError(new ErrInfo(4017));
						}
						return 4017;
					}
				} else if (TextUtils.equals(key, "nickname")) {
					LOG.d(TAG, prefix + "do change nickname info");
					wsApi.changNickname(appId, uid, tkt, value,
							new BasicWsApi.OnCommonListener() {
								public void onDone(int rcode) {
									LOG.i(TAG,
											prefix
													+ " change User Info nickname ( rode:"
													+ rcode + ")");
									if (null != listener) {
										Bundle result = new Bundle();
										if (0 == rcode) {
											result.putInt("code", 0);
											listener.onResult(result);
										} else {
											listener.onError(new ErrInfo(rcode));
										}
									}
								}
							});

				} else {
					LOG.d(TAG, prefix + "do other user info");
					wsApi.updateUserItem(uid, tkt, key, value, appId,
							new BasicWsApi.OnCommonListener() {
								public void onDone(int rcode) {
									LOG.i(TAG,
											prefix
													+ " change User Info Other UserItem ( rode:"
													+ rcode + ")");
									if (null != listener) {
										Bundle result = new Bundle();
										if (0 == rcode) {
											result.putInt("code", 0);
											listener.onResult(result);
										} else {
											listener.onError(new ErrInfo(rcode));
										}
									}
								}
							});
				}
			}
		}
		return 0;
	}

	/**
	 * Uploads a local image, then applies the uploaded file's URL through changUserPhotoFromNet,
	 * so a local photo takes two sequential requests and the listener hears from the second one.
	 */
	private void changUserPhotoFromLocal(final String appId, final String uid,
			final String tkt, final String localPath,
			final OnUserInfoListener listener) {
		final String prefix = " changUserPhotoFromLocal " + "[uid:" + uid
				+ "][appId:" + appId + "][tkt:..." + "][localPath:"
				+ localPath + "]";
		LOG.d(TAG, prefix + "do chang user photo from local");
		wsApi.uploadLogo(uid, tkt, localPath, new BasicWsApi.OnUploadLogoListener() {

			@Override
			public void onDone(int rcode, String detail) {
				LOG.i(TAG, prefix + " changUserPhotoFromLocal ( rode:" + rcode
						+ "detail:" + detail + ")");
				// A zero rcode with an empty detail string is treated as a failure and reported
				// with rcode 0 through onError.
				if ((0 == rcode)
						&& !TextUtils.isEmpty(detail)) {
					try {
						// detail is parsed as a JSON array and only the first element's "path" is
						// used; e.g. [{"path":"u1"},{"path":"u2"}] applies "u1".
						JSONArray fileArray = new JSONArray(detail);
						if (fileArray != null && fileArray.length() > 0) {
							JSONObject json = fileArray.getJSONObject(0);
							String fileUrl = json.getString("path");
							changUserPhotoFromNet(appId, uid, tkt, fileUrl,
									listener);
						} else if (null != listener) {
							listener.onError(new ErrInfo(Rcode.JSON_PARSE_FAILURE));
						}

					} catch (Throwable t) {
						if (null != listener) {
							listener.onError(new ErrInfo(Rcode.JSON_PARSE_FAILURE));
						}
						LOG.e(TAG, prefix + "changUserPhotoFromLocal error"
								+ t);
					}
				} else if (null != listener) {
					listener.onError(new ErrInfo(rcode));
				}
			}
		});
	}

	/**
	 * Sets the headimage item to a URL; the Bundle returned by the service is ignored and only
	 * code 0 is passed on.
	 */
	private void changUserPhotoFromNet(final String appId, final String uid,
			final String tkt, final String photoUrl,
			final OnUserInfoListener listener) {
		final String prefix = " changUserPhotoFromNet " + "[uid:" + uid
				+ "][appId:" + appId + "][tkt:..." + "][localPath:"
				+ photoUrl + "]";
		LOG.d(TAG, prefix + "do chang user photo from net");
		// The item key is fixed to "headimage", so this method can only change the avatar.
		wsApi.updateHeadImage(uid, tkt, "headimage", photoUrl, appId,
				new BasicWsApi.OnBundleListener() {
					public void onDone(int rcode, Bundle userInfo) {
						LOG.i(TAG, prefix
								+ " change User Info headimage ( rode:" + rcode
								+ ")");
						if (null != listener) {
							if (0 == rcode) {
								Bundle result = new Bundle();
								result.putInt("code", 0);
								listener.onResult(result);
							} else {
								listener.onError(new ErrInfo(rcode));
							}
						}
					}
				});
	}

	/**
	 * 获取当前用户免费通话号码
	 * 
	 * @param type
	 *            通话类型
	 */
	public void getFreeCall(Context mContext, String appId, final String type,
			final OnUserInfoListener listener) {
		// The provider is looked up before appId is checked, but it is used only after the check
		// passes.
		Provider mProvider = LocalComplexProvider.get(mContext);
		if (TextUtils.isEmpty(appId)) {
			listener.onError(new ErrInfo(4017));
			return;
		}
		// The stored ticket for this appId supplies uid, tkt, login source and the RPC credentials
		// used further down; a missing or invalid ticket fails with 4016.
		TKTEntity mTKTEntity = mProvider.getTKT(appId);
		if (mTKTEntity == null || !TKTEntity.valid(mTKTEntity)) {
			listener.onError(new ErrInfo(4016));
		} else {
			String loginSource = mTKTEntity.getLoginSource();
			// The login source chooses the flow: one source first asks the RPC service for a phone
			// number, and the other goes straight to the free-call request with an empty phone.
			// Any other source fails with error 2.
			if (TextUtils.equals(loginSource, "360")) {
				get360FreeCall(mContext, mTKTEntity, appId, type, listener);

			} else if (TextUtils.equals(loginSource, "qiku")) {
				getQikuFreeCall("", appId, type, mTKTEntity, listener);

			} else {
				LOG.w(TAG,
						"getFreeCall error loginSource error");
				listener.onError(new ErrInfo(2));
			}
		}
	}

	/**
	 * Resolves a phone number and then requests the free-call info. It uses the RPC phone when it
	 * is non-empty; otherwise, and also on RPC error, it falls back to the "phone" field of
	 * getBasicUserInfo. If both are empty it reports USER_UNBIND_PHONENO.
	 */
	private void get360FreeCall(Context mContext, final TKTEntity mTKTEntity,
			final String appId, final String type,
			final OnUserInfoListener listener) {
		final String prefix = "get 360 free call";
		LOG.d(TAG,
				"get 360 free call" + "start...");
		doGet360FreeCall(mContext, mTKTEntity, new IQucRpcListener() {
			@Override
			public void onRpcSuccess(RpcResponseInfo rpcResponseInfo) {
				LOG.i(TAG,
						"get 360 free call" + "[rpcResponseInfo :"
								+ rpcResponseInfo.toString()
								+ "] (onRpcSuccess)");
				// The RPC was asked for a string response, so the phone number is read as the
				// whole response string.
				String phone = rpcResponseInfo.getString();
				if (TextUtils.isEmpty(phone)) {
					LOG.i(TAG,
							"get 360 free call" + "360 phone null get qiku phone");
					Bundle input = new Bundle();
					KVUtils.put(input, "uid", mTKTEntity.getUID());
					KVUtils.put(input, "tkt", mTKTEntity.getTKT());
					KVUtils.put(input, "appId", appId);
					// Reuses this class's own getBasicUserInfo with a Bundle rebuilt from the
					// stored ticket, so the fallback follows the same doPostHttp path as an
					// outside caller.
					getBasicUserInfo(input, new OnUserInfoListener() {
						@Override
						public void onResult(Bundle userInfo) {
							String phone = KVUtils.get(userInfo, "phone");
							if (TextUtils.isEmpty(phone)) {
								LOG.i(TAG,
										"get 360 free call"
												+ "360 phone null qiku phone null");
								listener.onError(new ErrInfo(Rcode.USER_UNBIND_PHONENO));
							} else {
								LOG.i(TAG,
										"get 360 free call"
												+ "360 phone null qiku phone not null");
								getQikuFreeCall(phone, appId, type, mTKTEntity,
										listener);
							}
						}

						@Override
						public void onError(ErrInfo error) {
							// Errors from the fallback lookup are passed through unchanged, so the
							// caller cannot tell them apart from a direct getBasicUserInfo
							// failure.
							listener.onError(error);
						}
					});
				} else {
					getQikuFreeCall(phone, appId, type, mTKTEntity, listener);
				}
			}

			@Override
			public void onRpcError(int errorCode, int subErrorCode,
					String errorMessage, RpcResponseInfo rpcResponseInfo) {
				// An RPC error is logged and not reported; the flow continues with the same
				// basic-info fallback used for an empty phone.
				LOG.w(TAG, "get 360 free call" + "[ i :"
						+ errorCode + "][i1 : " + subErrorCode + "][s"
						+ errorMessage + "](onRpcError)");
				LOG.i(TAG,
						"get 360 free call" + "360 phone null get qiku phone");
				Bundle input = new Bundle();
				KVUtils.put(input, "uid", mTKTEntity.getUID());
				KVUtils.put(input, "tkt", mTKTEntity.getTKT());
				KVUtils.put(input, "appId", appId);
				getBasicUserInfo(input, new OnUserInfoListener() {
					@Override
					public void onResult(Bundle userInfo) {
						String phone = KVUtils.get(userInfo, "phone");
						if (TextUtils.isEmpty(phone)) {
							LOG.i(TAG,
									"get 360 free call"
											+ "360 phone null qiku phone null");
							listener.onError(new ErrInfo(Rcode.USER_UNBIND_PHONENO));
						} else {
							LOG.i(TAG,
									"get 360 free call"
											+ "360 phone null qiku phone not null");
							getQikuFreeCall(phone, appId, type, mTKTEntity,
									listener);

						}
					}

					@Override
					public void onError(ErrInfo error) {
						listener.onError(error);
					}
				});
			}
		});

	}

	/**
	 * 通过360账号的getSecurityInfo接口获取手机号
	 * 
	 * @param mTKTEntity
	 *            提供Q、T、qid
	 * @param listener
	 */
	private void doGet360FreeCall(final Context mContext,
			final TKTEntity mTKTEntity, final IQucRpcListener listener) {
		// The request is built on a background executor. The QucRpc client is given the main
		// looper and the caller's listener, so that looper is where the listener is handed its
		// results.
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				final String Q = mTKTEntity.getQ();
				final String T = mTKTEntity.getT();
				final String qid = mTKTEntity.getqid();
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				// The qid goes in the form parameters, while Q and T are sent as cookies; all
				// three come from the stored ticket.
				params.add(new BasicNameValuePair("qid", qid));
				Map<String, String> cookie = new HashMap<String, String>();
				cookie.put("Q", Q);
				cookie.put("T", T);
				ClientAuthKey mAuthKey = new ClientAuthKey(
						"YOUR_APP_FROM", "YOUR_SIGN_KEY", "YOUR_CRYPT_KEY");
				QucRpc getSecurityInfo = new QucRpc(mContext, mAuthKey,
						Looper.getMainLooper(), listener);
				// Calls the getSecurityInfo method and asks for a plain string response holding
				// the secmobile field.
				getSecurityInfo.request("CommonAccount.getSecurityInfo",
						params, cookie, null,
						CoreConstant.ResponseDataType.RESPONSE_STRING,
						"secmobile");
			}
		});

	}

	/**
	 * inputPhone may be empty, as it is on the direct login-source branch; the login source is
	 * forwarded so the service can tell which flow produced the phone.
	 */
	private void getQikuFreeCall(final String inputPhone, final String appId,
			final String type, final TKTEntity mTKTEntity,
			final OnUserInfoListener listener) {
		final String uid = mTKTEntity.getUID();
		final String tkt = mTKTEntity.getTKT();
		final String loginSource = mTKTEntity.getLoginSource();
		final String prefix = " get qiku free call " + "[uid:" + uid
				+ "][appId:" + appId + "]" + "[Phone:" + inputPhone + "]"
				+ "[loginSource:" + loginSource + "]" + "][type:" + type + "]";
		LOG.d(TAG, prefix + "do get free call");
		wsApi.getFreeCallInfo(appId, uid, tkt, type, inputPhone, loginSource,
				new BasicWsApi.OnGetFreeCallListener() {
					// These callback parameters shadow the outer uid, so the "uid" placed in the
					// result is the one returned by the service, not the stored ticket's uid.
					public void onDone(int rcode, String uid, String phone,
							String jid, String pwd) {
						LOG.i(TAG, prefix + "get free call ( rcode:" + rcode
								+ ")");
						if (null != listener) {
							Bundle result = new Bundle();
							if (0 == rcode) {
								// A successful result carries code 0 plus uid, phone, pwd and jid
								// as strings, any of which may be null if the service omits them.
								result.putInt("code", 0);
								result.putString("uid", uid);
								result.putString("phone", phone);
								result.putString("pwd", pwd);
								result.putString("jid", jid);
								listener.onResult(result);
							} else {
								listener.onError(new ErrInfo(rcode));
							}
						}
					}

				});
	}

	/**
	 * 获取绑定的设备信息
	 */
	public int getBindDevice(Bundle input,final OnGetBindListener listener) {
		String uid = KVUtils.get(input, "uid");
		String tkt = KVUtils.get(input, "tkt");
		String appId = KVUtils.get(input, "appId");
		// Each of uid, tkt and appId is checked separately; with a listener present an empty one
		// fails with 4017.
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(tkt)
				|| TextUtils.isEmpty(appId)) {
			if (null != listener) {
				listener.onError(new ErrInfo(4017));
				return 4017;
			}
		}
		final String prefix = "get bind device " + "[uid:" + uid + "][appId:"
				+ appId + "]";
		LOG.d(TAG, prefix + "do get bind device");
		// The fourth argument is the fixed string "0"; updateDeviceId makes the same call with an
		// empty string and the refresh ticket.
		wsApi.getBindDevice(appId, uid, tkt, "0",
				new BasicWsApi.OnGetBindDeviceListener() {
					public void onDone(int rcode, List<Bundle> bundles) {
						LOG.i(TAG, prefix + "get bind device ( rode:" + rcode
								+ ")");
						if (null != listener) {
							Bundle result = new Bundle();
							if (0 == rcode) {
								result.putInt("code", 0);
								// The device list is passed as a separate argument, and the result
								// Bundle holds only code 0.
								listener.onResult(result, bundles);
							} else {
								listener.onError(new ErrInfo(rcode));
							}
						}
					}

				});
		return 0;
	}

	/**
	 * 同步获取用户基本信息
	 * 
	 * @param input
	 *            uid,tkt,appId
	 * @param listener
	 */
	public OAuth2Future<Bundle> getBasicUserInfoSync(Bundle input,
			Handler handler, OnResultListener listener) {
		final String uid = KVUtils.get(input, "uid");
		final String tkt = KVUtils.get(input, "tkt");
		final String appId = KVUtils.get(input, "appId");
		final String prefix = "[2.2.1][getBasicUserInfoSync][appId:" + appId
				+ "]";
		// The future is built before validation so that even a parameter error is delivered
		// through it and returned to the caller.
		final ResultFutureHandler future = new ResultFutureHandler(prefix,
				handler, listener);
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(tkt)
				|| TextUtils.isEmpty(appId)) {
			if (null != future) {
				future.onError(new ErrInfo(4017));
				return future;
			}
		}
		LOG.d(TAG, prefix + " get basic user info sync ...");
		// Unlike getBasicUserInfo, this calls the dedicated getBasicUserInfo request and not
		// doPostHttp, and completes the future instead of a user-info listener.
		wsApi.getBasicUserInfo(uid, tkt, appId,
				new BasicWsApi.OnBundleListener() {
					@Override
					public void onDone(final int rcode, final Bundle userInfo) {
						LOG.i(TAG, prefix + " get basic user info sync("
								+ rcode + "," + userInfo + ")");
						if (null != future) {
							if (0 == rcode) {
								future.onResult(userInfo);
							} else {
								future.onError(new ErrInfo(rcode));
							}
						}
					}
				});
		// Returned right after the request is issued; the result or error is set on the future
		// when the callback runs.
		return future;
	}

	/**
	 * 对接第三方平台请求qihootoken
	 * 
	 * @param input
	 *            uid,tkt,appId,accessToken
	 * @param listener
	 */
	public int getQihooToken(Bundle input, final OnUserInfoListener listener) {
		String uid = KVUtils.get(input, "uid");
		String tkt = KVUtils.get(input, "tkt");
		String appId = KVUtils.get(input, "appId");
		final String access_token = KVUtils.get(input, "accessToken");
		// Only uid and appId are required; tkt and accessToken may be empty and are forwarded as
		// they are.
		if (TextUtils.isEmpty(uid, appId)) {
			if (null != listener) {
				listener.onError(new ErrInfo(4017));
				return 4017;
			}
		}
		final String prefix = " getQihooToken " + "[uid:" + uid + "][appId:"
				+ appId + "]" + "][tkt:..." + "][access_token:..." + "]";
		LOG.d(TAG, prefix + " get qihoo token...");
		// The login source is fixed to "360". Of the callback values, only tuid and taccesstoken
		// reach the caller; rtnmsg and both cookies are dropped.
		wsApi.getQihooToken(appId, uid, tkt, access_token, "360",
				new BasicWsApi.OnGetQihooTokenListener() {

					@Override
					public void onDone(int rcode, String rtnmsg,
							String taccesstoken, String tuid, String tcookie,
							String qcookie) {
						LOG.i(TAG, prefix + "getQihooToken ( rode:" + rcode
								+ ")");
						if (null != listener) {
							Bundle result = new Bundle();
							if (0 == rcode) {
								result.putInt("code", 0);
								result.putString("tuid", tuid);
								result.putString("taccesstoken", taccesstoken);
								listener.onResult(result);
							} else {
								listener.onError(new ErrInfo(rcode));
							}
						}
					}

				});
		return 0;
	}

	/**
	 * 刷新qihootoken
	 * 
	 * @param input
	 *            uid,tkt,appId,accessToken
	 * @param listener
	 */
	public int refreshQihooToken(Bundle input,
			final OnUserInfoListener listener) {
		String uid = KVUtils.get(input, "uid");
		String tkt = KVUtils.get(input, "tkt");
		String appId = KVUtils.get(input, "appId");
		final String access_token = KVUtils.get(input, "accessToken");
		// Same validation and result mapping as getQihooToken; only the service call differs.
		if (TextUtils.isEmpty(uid, appId)) {
			if (null != listener) {
				listener.onError(new ErrInfo(4017));
				return 4017;
			}
		}
		final String prefix = " refreshQihooToken " + "[uid:" + uid
				+ "][appId:" + appId + "]" + "][tkt:..." + "][access_token:..."
				+ "]";
		LOG.d(TAG, prefix + " refresh qihoo token...");
		wsApi.refreshQihooToken(appId, uid, tkt, access_token, "360",
				new BasicWsApi.OnGetQihooTokenListener() {

					@Override
					public void onDone(int rcode, String rtnmsg,
							String taccesstoken, String tuid, String tcookie,
							String qcookie) {
						LOG.i(TAG, prefix + "refreshQihooToken ( rode:" + rcode
								+ ")");
						if (null != listener) {
							Bundle result = new Bundle();
							if (0 == rcode) {
								result.putInt("code", 0);
								result.putString("tuid", tuid);
								result.putString("taccesstoken", taccesstoken);
								listener.onResult(result);
							} else {
								listener.onError(new ErrInfo(rcode));
							}
						}
					}

				});
		return 0;
	}

	/**
	 * 获取当前用户信息及360账号绑定的手机号
	 * 
	 * @param mContext
	 * @param appId
	 * @param listener
	 */
	public int getUserInfoAnd360Bind(Context mContext, String appId,
			final OnUserInfoListener listener) {
		Provider mProvider = LocalComplexProvider.get(mContext);
		// Unlike getFreeCall, this variant also returns the error code after notifying the
		// listener.
		if (TextUtils.isEmpty(appId)) {
			listener.onError(new ErrInfo(4017));
			return 4017;
		}
		TKTEntity mTKTEntity = mProvider.getTKT(appId);
		if (mTKTEntity == null || !TKTEntity.valid(mTKTEntity)) {
			listener.onError(new ErrInfo(4016));
			return 4016;
		} else {
			String uid = mTKTEntity.getUID();
			String tkt = mTKTEntity.getTKT();
			String loginSource = mTKTEntity.getLoginSource();
			// One login source resolves the phone through the RPC path, the other returns the
			// plain basic user info, and any other source fails with error 2.
			if (TextUtils.equals(loginSource, "360")) {
				get360QikuCall(mContext, mTKTEntity, appId, listener);

			} else if (TextUtils.equals(loginSource, "qiku")) {
				Bundle input = new Bundle();
				KVUtils.put(input, "uid", uid);
				KVUtils.put(input, "tkt", tkt);
				KVUtils.put(input, "appId", appId);
				getBasicUserInfo(input, listener);
			} else {
				LOG.w(TAG,
						"get Call error loginSource error");
				listener.onError(new ErrInfo(2));
			}
		}
		return 0;
	}

	/**
	 * Unlike get360FreeCall, no free-call request follows. A non-empty RPC phone is returned in a
	 * Bundle holding only uid, tkt, appId and phone; otherwise the full basic user info is
	 * returned, so the result shape depends on which path ran.
	 */
	private void get360QikuCall(Context mContext, final TKTEntity mTKTEntity,
			final String appId, final OnUserInfoListener listener) {
		final String uid = mTKTEntity.getUID();
		final String tkt = mTKTEntity.getTKT();
		final String prefix = "get 360 call";
		LOG.d(TAG, "get 360 call"
				+ "start...");
		doGet360FreeCall(mContext, mTKTEntity, new IQucRpcListener() {
			@Override
			public void onRpcSuccess(RpcResponseInfo rpcResponseInfo) {
				LOG.i(TAG, "get 360 call" + "][rpcResponseInfo :"
						+ rpcResponseInfo.toString() + "] (onRpcSuccess)");
				String phone = rpcResponseInfo.getString();
				Bundle input = new Bundle();
				KVUtils.put(input, "uid", uid);
				KVUtils.put(input, "tkt", tkt);
				KVUtils.put(input, "appId", appId);
				if (TextUtils.isEmpty(phone)) {
					getBasicUserInfo(input, listener);
				} else {
					KVUtils.put(input, "phone", phone);
					// The input Bundle itself is the result here; no service request is made on
					// this path.
					listener.onResult(input);
				}
			}

			@Override
			public void onRpcError(int errorCode, int subErrorCode,
					String errorMessage, RpcResponseInfo rpcResponseInfo) {
				LOG.i(TAG,
						"get 360 call" + "[ i :" + errorCode + "][i1 : "
								+ subErrorCode + "][s" + errorMessage
								+ "]  (onRpcError)");
				Bundle input = new Bundle();
				KVUtils.put(input, "uid", uid);
				KVUtils.put(input, "tkt", tkt);
				KVUtils.put(input, "appId", appId);
				// An RPC error falls back to basic user info without being reported to the
				// listener.
				getBasicUserInfo(input, listener);
			}
		});
	}

	/**
	 * Generic POST bridge used by the user-info getters: the method path and input Bundle go to
	 * the web service, and the response Bundle is passed through as is.
	 */
	public int doPostHttp(String method, Bundle input,
			final OnUserInfoListener listener) {
		wsApi.doPostHttp(method, input, new BasicWsApi.OnBundleListener() {

			@Override
			public void onDone(int rcode, Bundle bundle) {
				if (rcode == 0) {
					if (listener != null) {
						listener.onResult(bundle);
					}
				} else {
					if (listener != null) {
						listener.onError(new ErrInfo(rcode));
					}
				}
			}
		});
		return 0;
	}

	@Override
	public int doThirdPostHttp(String method, Bundle input,
			final OnUserInfoListener listener) {
		// Same mapping as doPostHttp but sent through the client's third-party POST request.
		wsApi.doPostThirdHttp(method, input, new BasicWsApi.OnBundleListener() {

			@Override
			public void onDone(int rcode, Bundle bundle) {
				if (rcode == 0) {
					if (listener != null) {
						listener.onResult(bundle);
					}
				} else {
					if (listener != null) {
						listener.onError(new ErrInfo(rcode));
					}
				}
			}
		});
		return 0;
	}

	@Override
	public int updateDeviceId(final Context mContext, Bundle input,
			final OnUserInfoListener listener) {
		final String appId = KVUtils.get(input, "appId");
		final String uid = KVUtils.get(input, "uid");
		Provider mProvider = LocalComplexProvider.get(mContext);
		// Both appId and uid are required; unlike most methods, the listener is not null-checked
		// here.
		if (TextUtils.isEmpty(appId, uid)) {
			listener.onError(new ErrInfo(4017));
			return 4017;
		}
		final RTKTEntity mRTKTEntity = mProvider.getRTKT();
		// The stored refresh ticket must exist, be valid and belong to the same uid; otherwise the
		// call fails with 4016 and makes no request.
		if (mRTKTEntity == null || !RTKTEntity.valid(mRTKTEntity)
				|| !TextUtils.equals(uid, mRTKTEntity.getUID())) {
			listener.onError(new ErrInfo(4016));
			return 4016;
		} else {
			final String rtkt = mRTKTEntity.getRTKT();
			// Two device ids are read now and compared later against the server record: the one
			// from the system and the one kept in settings.
			final String newDeviceId = SystemUtils.getSystemDeviceId(mContext);
			final String settingDeviceId = SystemUtils
					.getSettingsDeviceId(mContext);
			// Authenticates with the refresh ticket instead of tkt and passes an empty fourth
			// argument; a null list is treated like an error and reported with its rcode.
			wsApi.getBindDevice(appId, uid, rtkt, "",
					new BasicWsApi.OnGetBindDeviceListener() {
						@Override
						public void onDone(int rcode, List<Bundle> bundles) {
							if (rcode == 0
									&& bundles != null) {
								doDealUpdateDeviceId(mContext, bundles, rtkt,
										newDeviceId, settingDeviceId, uid,
										appId, listener);
							} else {
								FLOG.w(TAG,
										"getBindDevice error rcode : " + rcode);
								if (listener != null) {
									listener.onError(new ErrInfo(rcode));
								}
							}
						}

					});
		}
		return 0;
	}

	/**
	 * Decides whether the server-side device id should be replaced by the current system id, and
	 * updates settings only after the server accepts.
	 */
	private void doDealUpdateDeviceId(final Context mContext,
			List<Bundle> bundles, final String rtkt, final String newDeviceId,
			final String settingDeviceId, final String uid, final String appId,
			final OnUserInfoListener listener) {
		String netDeviceId = "";
		// The bound device whose sid equals the refresh ticket is taken as this device; if none
		// matches, netDeviceId stays empty.
		for (Bundle deviceBundle : bundles) {
			String devid = KVUtils.get(deviceBundle, "devid");
			String sid = KVUtils.get(deviceBundle, "sid");
			if (TextUtils.equals(sid, rtkt)) {
				netDeviceId = devid;
				break;
			}
		}
		final String prefix = "[netDeviceId : " + netDeviceId + "]"
				+ "[settingDeviceId : " + settingDeviceId + "]" + "[uid : "
				+ uid + "]" + "[appId : " + appId + "]" + "[newDeviceId : "
				+ newDeviceId + "]" + "[rtkt : ..." + "]";
		// The update runs only when the new id is valid, differs from the server's and the
		// server's matches settings. Example: server "A", settings "A", system "B" leads to an
		// update from A to B. With server "A" and system "A", or with server "A" and settings "C",
		// the call is ignored.
		if (!(Device.valid(newDeviceId)) || TextUtils.equals(netDeviceId, newDeviceId)
				|| !TextUtils.equals(netDeviceId, settingDeviceId)) {
			FLOG.i(TAG, prefix + "ignore...");
			if (listener != null) {
				Bundle result = new Bundle();
				// Note the key "rcode" here, where the other methods use "code"; the skipped case
				// is also reported as success.
				result.putInt("rcode", 0);
				listener.onResult(result);
			}
		} else {
			FLOG.i(TAG,
					prefix
							+ "netDevicdID == settingDeviceId netDevicdID != SystemDevicdID sync SystemDevicdID netDevicdID");
			wsApi.updateDeviceId(uid, rtkt, newDeviceId, netDeviceId, appId,
					new BasicWsApi.OnCommonListener() {
						@Override
						public void onDone(int rcode) {
							if (rcode == 0) {
								FLOG.d(TAG, prefix + "update Device Id ok");
								if (listener != null) {
									Bundle result = new Bundle();
									result.putInt("rcode", 0);
									listener.onResult(result);
								}
								// Settings are updated only after the server accepts the change
								// and after onResult has run, so a listener reading settings
								// inside onResult still sees the old id.
								SystemUtils.replaceSettingsDeviceId(mContext,
										newDeviceId, settingDeviceId);
							} else {
								FLOG.d(TAG, prefix
										+ "update Device Id error rcode : "
										+ rcode);
								if (listener != null) {
									listener.onError(new ErrInfo(rcode));
								}
							}
						}
					});

		}
	}

}
