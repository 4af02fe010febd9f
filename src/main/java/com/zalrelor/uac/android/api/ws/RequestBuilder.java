/*
 * Pairs the per-command XML from ProtocolBuilder with the device id and model stored on the
 * builder, and returns a Requester holding that text. A Requester is then executed: it gzips and
 * Base64-encodes the request, posts it through HTTPTransporter, and on transport code 0 decodes
 * and unzips the reply into response. Callers then read isOK, getRcode and field values, which are
 * pulled out of the reply text by tag name. setDeviceId and setDeviceModel must be called before
 * the build methods, because each build copies the current values into the string at once.
 */
package com.zalrelor.uac.android.api.ws;

import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.Base64;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.ZipUtils;
import com.zalrelor.uac.android.common.ws.HTTPTransporter;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求创建者
 * 
 */
public class RequestBuilder {
	private static final String TAG = "RequestBuilder";
	
	/** 设备ID */
	private String deviceId = null;
	
	/** 设备型号 */
	private String deviceModel = null;
	
	/** 构造函数 */
	public RequestBuilder() {
		
	}
	
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		// A null device id leaves the DeviceId element out of every request built afterwards.
		this.deviceId = deviceId;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}




	/** 创建请求创建者 */
	public static RequestBuilder createInstance() {
		// Each call returns a new builder with unset device fields; nothing is shared between
		// instances.
		return new RequestBuilder();
	}

//*************************************** 以下是创建请求的方法 **********************************************//
	
	/** 创建一般登录请求 */
	public Requester buildLoginRequest(String username, String password, String appId) {
		// The device fields are read now, so changing them later does not alter this Requester.
		String request = ProtocolBuilder.buildLoginRequest(username, password, appId, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建第三方登录请求 */
	public Requester buildLoginThirdRequest(String appId, String username, String password) {
		String request = ProtocolBuilder.buildLoginThirdRequest(appId, username, password, deviceId, deviceModel);
		return new Requester(request);
	}	
	
	/** 创建第三方绑定参数 */
	public Requester buildBindThirdRequest(String appId, String uid, String thirdId) {
		String request = ProtocolBuilder.buildBindThirdRequest(appId, uid, thirdId, deviceId, deviceModel);
		return new Requester(request);
	}

	/** 创建检查用户是否绑定请求 */
	public Requester buildCheckUserBindedRequest(String account) {
		String request = ProtocolBuilder.buildCheckUserBindedRequest(account, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建退出登录请求 */
	public Requester buildLogoutRequest(String uid, String sessionId) {
		String request = ProtocolBuilder.buildLogoutRequest(uid, sessionId, deviceId, deviceModel);
		return new Requester(request);
	}

	/** 创建获取App信息请求 */
	public Requester buildGetAppInfoRequest(String appId) {
		String request = ProtocolBuilder.buildGetAppInfoRequest(appId, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建获取用户信息请求 */
	public Requester buildGetUserInfoRequest(String uid) {
		String request = ProtocolBuilder.buildGetUserInfoRequest(uid, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建修改密码请求 */
	public Requester buildChangePasswordRequest(String uId, String sid, String oldPassword, String newPassword) {
		String request = ProtocolBuilder.buildChangePasswordRequest(uId, sid, oldPassword, newPassword, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建修改用户信息请求 */
	public Requester buildChangeUserInfoRequest(String uid, String sid, String value, int modifyType) {
		// Argument order differs from ProtocolBuilder's, which takes modifyType last, after the
		// device fields.
		String request = ProtocolBuilder.buildChangeUserInfoRequest(uid, sid, value, deviceId, deviceModel, modifyType);
		return new Requester(request);
	}
	
	/** 创建检查授权请求 */
	public Requester buildCheckAuthRequest(String uid, String appId, String scope) {
		String request = ProtocolBuilder.buildCheckAuthRequest(uid, appId, scope, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建请求AuthToken（授权码）请求 */
	public Requester buildRequestTokenRequest(String uid, String sessionId, String appId, String appKey, String scope) {
		String request = ProtocolBuilder.buildRequestTokenRequest(uid, sessionId, appId, appKey, scope, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建请求AuthToken（授权码）请求 */
	public Requester buildRequestTokenDirectlyRequest(String uid, String sessionId, String appId, String appKey, String scope) {
		String request = ProtocolBuilder.buildRequestTokenDirectlyRequest(uid, sessionId, appId, appKey, scope, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建请求AccessToken请求 */
	public Requester buildAccessTokenRequest(String uid, String sessionId, String appId, String appKey, String scope, String authToken) {
		String request = ProtocolBuilder.buildAccessTokenRequest(uid, sessionId, appId, appKey, scope, authToken, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建请求刷新Token请求 */
	public Requester buildRefreshTokenRequest(String appId, String appKey, String refreshToken) {
		String request = ProtocolBuilder.buildRefreshTokenRequest(appId, appKey, refreshToken, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建验证Token请求 */
	public Requester buildValidateTokenRequest(String appId, String openId, String accessToken) {
		String request = ProtocolBuilder.buildValidateTokenRequest(appId, openId, accessToken, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建从Token获取OpenId请求 */
	public Requester buildGetOpenIdRequest(String accessToken) {
		String request = ProtocolBuilder.buildGetOpenIdRequest(accessToken, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建请求验证码请求 */
	public Requester buildRequestAuthCodeRequest(String username) {
		String request = ProtocolBuilder.buildRequestAuthCodeRequest(username, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建获取找回密码验证码请求 */
	public Requester buildFindPwdAuthCodeRequest(String username) {
		String request = ProtocolBuilder.buildFindPwdAuthCodeRequest(username,deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建验证验证码请求 */
	public Requester buildValidateAuthCodeRequest(String username, String authCode) {
		String request = ProtocolBuilder.buildValidateAuthCodeRequest(username, authCode, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建注册轻用户请求 */
	public Requester buildLightRegisterRequest(String appId) {
		String request = ProtocolBuilder.buildLightRegisterRequest(appId, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建注册请求 */
	public Requester buildRegisterRequest(String appId, String username, String password) {
		String request = ProtocolBuilder.buildRegisterRequest(appId, username, password, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建绑定手机请求验证码请求 */
	public Requester buildBindPhoneNoRequestAuthCodeRequest(String appId, String uid, String sid, String phoneNo) {
		String request = ProtocolBuilder.buildBindPhoneNoRequestAuthCodeRequest(appId, uid, sid, phoneNo, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建绑定手机验证验证码请求 */
	public Requester buildBindPhoneNoValidateAuthCodeRequest(String appId, String uid, String sid, String phoneNo, String authCode) {
		String request = ProtocolBuilder.buildBindPhoneNoValidateAuthCodeRequest(appId, uid, sid, phoneNo, authCode, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建绑定手机请求 */
	public Requester buildBindPhoneNoRequest(String appId, String uid, String tempUser, String phoneNo, String password) {
		String request = ProtocolBuilder.buildBindPhoneNoRequest(appId, uid, tempUser, phoneNo, password, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建绑定邮箱请求 */
	public Requester buildBindEmailRequest(String appId, String uid, String email, boolean rebind, String password) {
		String request = ProtocolBuilder.buildBindEmailRequest(appId, uid, email, rebind, password, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建重置密码请求 */
	public Requester buildResetPwdRequest(String username, String password, String authCode) {
		String request = ProtocolBuilder.buildResetPwdRequest(username, password, authCode, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/** 创建修改头像请求 */
	public Requester buildModifyPhotoRequest(String uid, String sid, String photoId) {
		String request = ProtocolBuilder.buildModifyPhotoRequest(uid, sid, photoId, deviceId, deviceModel);
		return new Requester(request);
	}	
	
//************************************************ 以下是请求器 ************************************************************//	
	public static class Requester {		
		/** 请求 */
		private String request = null;
		
		/** 协议返回码(0为成功,其它为失败) */
		private int rcode = 0;
		
		/** 响应 */
		private String response = null;
		
		
		/** 构造函数 */
		public Requester(String request) {
			// Only stores the XML; nothing is encoded or sent until an execute method runs.
			this.request = request;
		}
		
		/** 执行请求 */
		public void execute(String url,byte[] reqb) {
			// Posts reqb as given, without zipEncode, and reads the reply as plain UTF-8 text
			// instead of through decodeUnzip, so the caller supplies the body in whatever form the
			// url expects.
			HTTPTransporter transporter = HTTPTransporter.createTransporter();
			
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Accept-Encoding", "gzip");
			headers.put("Content-Type", "application/octet-stream");
			headers.put("Charset", "UTF-8");
			// Returns without posting and without touching rcode or response.
			if(null == reqb) {
				LOG.e(TAG, "fill is null");
				return;
			}
			
			// post's boolean reports whether the call went through; the listener receives the
			// transport code and body and stores them on this Requester.
			boolean ok = transporter.post(url, headers, reqb, new HTTPTransporter.OnRequestListener() {
				@Override
				public void onRequest(int rc, byte[] resb) {
					// A nonzero rc is kept as the result code and the body is ignored.
					rcode = rc;
					if(0 == rcode) {
						try {
							response = new String(resb, "UTF-8");
						}catch(UnsupportedEncodingException e) {
							LOG.e(TAG, "byte to string error!"+e.getMessage());
						}
					}
				}
			});
			// A false return from post overrides whatever the listener stored with
			// Rcode.HTTP_FAILURE.
			if(!ok) {
				rcode = Rcode.HTTP_FAILURE;
			}
		}
		
		/** 执行请求 */
		public void execute() {
			// Same flow as execute(url), but posts to the fixed account-server endpoint.
			HTTPTransporter transporter = HTTPTransporter.createTransporter();
			
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Accept-Encoding", "gzip");
			headers.put("Content-Type", "application/octet-stream");
			headers.put("Charset", "UTF-8");
			// The XML is turned into UTF-8 bytes, gzipped, then Base64-encoded; the reply is
			// expected in the same form and reversed by decodeUnzip.
			byte[] reqb = zipEncode(request);
			if(null == reqb) {
				LOG.e(TAG, "request zip and encode failed");
				// Setting rcode means getRcode reports a failure even though nothing was sent.
				rcode = 3004;
				return;
			}
			
			boolean ok = transporter.post("https://usermgr.service.example/UserManage/usermgrnewprofilter/", headers, reqb, new HTTPTransporter.OnRequestListener() {
				@Override
				public void onRequest(int rc, byte[] resb) {
					rcode = rc;
					if(0 == rcode) {
						// decodeUnzip returns null for a bad reply, leaving rcode 0 with a null
						// response; getRcode then reports Rcode.UNZIP_FAILURE and isOK returns
						// false.
						response = decodeUnzip(resb);
					}
				}
			});
			if(!ok) {
				rcode = Rcode.HTTP_FAILURE;
			}
		}

		/** 执行请求 */
		public void execute(String url) {
			HTTPTransporter transporter = HTTPTransporter.createTransporter();
			
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Accept-Encoding", "gzip");
			headers.put("Content-Type", "application/octet-stream");
			headers.put("Charset", "UTF-8");
			byte[] reqb = zipEncode(request);
			if(null == reqb) {
				LOG.e(TAG, "request zip and encode failed");
				rcode = 3004;
				return;
			}
			
			boolean ok = transporter.post(url, headers, reqb, new HTTPTransporter.OnRequestListener() {
				@Override
				public void onRequest(int rc, byte[] resb) {
					rcode = rc;
					if(0 == rcode) {
						response = decodeUnzip(resb);
					}
				}
			});
			if(!ok) {
				rcode = Rcode.HTTP_FAILURE;
			}
		}

		/** 检查是否执行请求成功 */
		public boolean isOK() {
			// Success needs transport code 0 and a reply whose RtnCode parses to 0. A reply with
			// no RtnCode element falls back to the default 0 and so also counts as success.
			if(0 == rcode) {
				if(null != response){
					int rtnCode = getInt("RtnCode", 0);
					return 0 == rtnCode;
				}
				return false; 
			}
			return false;
		}
		
		/** 获取返回码 */
		public int getRcode() {
			// A transport or local failure code is reported first, then Rcode.UNZIP_FAILURE when
			// there is no reply text, and otherwise the server's RtnCode.
			if(0 != rcode) {
				return rcode;
			}
			if(null == response) {
				return Rcode.UNZIP_FAILURE;
			}
			return getInt("RtnCode", 0);
		}

		/** 获取整型值 */
		public int getInt(String key, int defaultValue) {
			// Integer.valueOf throws on a null or non-numeric value; the exception is caught and
			// logged, so a missing key yields defaultValue. Example: <Count>12</Count> gives 12,
			// while <Count>abc</Count> gives defaultValue.
			String value = getString(key);
			try {
				return Integer.valueOf(value);
			}catch(Exception e) {
				LOG.e(TAG, "["+"key:"+key+"][value:"+value+"] get int failed(Exception)", e);
			}
			return defaultValue;
		}
		
		/** 获取长整型值 */
		public long getLong(String key, long defaultValue) {
			// Same as getInt but parses a long, with the same fallback to defaultValue.
			String value = getString(key);
			try {
				return Long.valueOf(value);
			}catch(Exception e) {
				LOG.e(TAG, "["+"key:"+key+"][value:"+value+"] get long failed(Exception)", e);
			}
			return defaultValue;
		}
		
		/** 获取响应消息 */
		public String getResponse() {
			return response;
		}
		/**
		 * Returns the text between the first opening tag and the first matching closing tag
		 * anywhere in the reply, so with repeated keys only the first occurrence counts. Example:
		 * both <Uid><![CDATA[42]]></Uid> and <Uid>42</Uid> yield 42. response must be non-null;
		 * the result is null when neither opening form is present.
		 */
		public String getString(String key) {
			//先获取带CDATA标签的,再获取不带CDATA标签的
			String keyStart = "<"+key+">";
			String keyEnd = "</"+key+">";
			String ckeyStart = "<"+key+"><![CDATA[";
			String ckeyEnd = "]]></"+key+">";
			String value = null;
			int spos = 0;
			int epos = 0;
			spos = response.indexOf(ckeyStart);
			if(spos >=0){
				// Moving past the marker makes spos the index of the value's first character.
				spos += ckeyStart.length();
				epos = response.indexOf(ckeyEnd);
				value = response.substring(spos, epos);
				return value;
			}
			spos = response.indexOf(keyStart);
			if(spos >= 0){
				spos += keyStart.length();
				epos = response.indexOf(keyEnd);
				value = response.substring(spos, epos);
				return value;
			}
			return null;
		}



		/** 压缩编码请求 */
		private byte[] zipEncode(String value) {
			// UTF-8 bytes, then gzip, then Base64. Any exception ends in null, which the execute
			// methods turn into a failure code without sending.
			try {
				byte[] ustr = value.getBytes("UTF-8");
				byte[] gzip = ZipUtils.gz(ustr);
				return Base64.encodeBase64(gzip);
			}catch(UnsupportedEncodingException e) {
				LOG.e(TAG, "gzip and encode failed(UnsupportedEncodingException)", e);
			}catch(Exception e) {
				LOG.e(TAG, "gzip and encode failed(Exception)", e);
			}
			return null;
		}
		
		/** 解码解压缩响应 */
		private String decodeUnzip(byte[] value) {
			try {
				// Reverses zipEncode: Base64 decode, gunzip, then UTF-8 text; returns null on any
				// failure.
				byte[] ustr = Base64.decodeBase64(value);
				byte[] ungzip =  ZipUtils.ungz(ustr);
				return new String(ungzip, "UTF-8");
			}catch(UnsupportedEncodingException e) {
				LOG.e(TAG, "["+"value:"+value+"] decode and ungzip failed(UnsupportedEncodingException)", e);
			}catch(Exception e) {
				LOG.e(TAG, "["+"value:"+value+"] decode and ungzip failed(Exception)", e);
			}
			return null;
		}

	}
}
