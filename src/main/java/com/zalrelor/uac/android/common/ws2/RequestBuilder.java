package com.zalrelor.uac.android.common.ws2;

import android.content.Context;
import android.net.Uri;

import com.zalrelor.uac.android.common.ws.GetAgent;
import com.zalrelor.uac.android.common.ws.HTTPAgent;
import com.zalrelor.uac.android.common.ws.PostAgent;
import com.zalrelor.uac.android.common.ws.ProtocolBuilder;

/**
 * Builds the JSON web-service requests of BasicWsApi: the URL carries the common query parameters
 * (ProtocolBuilder), the body is the JSON of the call's parameters, which the agents send gzipped;
 * empty parameters are left out.
 */
public class RequestBuilder extends ProtocolBuilder {

	private static final String BASE_URL = "https://passport.vendor.example/uac";

	public static RequestBuilder createBuilder(Context context, String deviceId, String deviceModel) {
		RequestBuilder builder = new RequestBuilder();
		builder.setDeviceId(deviceId);
		builder.setDeviceModel(deviceModel);
		return builder;
	}

	private RequestBuilder() {
	}

	public HTTPAgent buildLogin(String account, String password, String appId) {
		return post("api/user/login", "account", account, "password", password, "appid", appId);
	}

	public HTTPAgent buildLoginThird(String account, String password, String appId) {
		return post("api/user/login_third", "account", account, "password", password, "appid", appId);
	}

	public HTTPAgent buildLogout(String uid, String sid, String password, String appId) {
		return post("api/user/logout", "uid", uid, "sid", sid, "password", password, "appid", appId);
	}

	public HTTPAgent buildGetAppInfo(String appId) {
		Uri.Builder ub = getBuilder(BASE_URL, "api/app/get_app_info");
		append(ub, "appid", appId);
		return new GetAgent(ub.build().toString());
	}

	public HTTPAgent buildGetBasicUserInfo(String uid, String sid, String appId) {
		return post("api/user/get_basic_user_info", "uid", uid, "sid", sid, "appid", appId);
	}

	public HTTPAgent buildCheckAuthorized(String uid, String appId, String scope) {
		return post("api/oauth2/check_authorized", "uid", uid, "appid", appId, "scope", scope);
	}

	public HTTPAgent buildAuthorizeCode(String uid, String appId, String scope) {
		return post("api/oauth2/authorize", "uid", uid, "appid", appId, "scope", scope);
	}

	public HTTPAgent buildGetAuthCode(String uid, String tkt, String appId, String scope) {
		return post("api/oauth2/get_authcode", "uid", uid, "tkt", tkt, "appid", appId, "scope", scope);
	}

	public HTTPAgent buildGetTokenImplicit(String uid, String tkt, String appId, String scope) {
		return post("api/oauth2/get_token_implicit", "uid", uid, "tkt", tkt, "appid", appId, "scope", scope);
	}

	public HTTPAgent buildGetQihooToken(String appId, String uid, String tkt, String accessToken, String from) {
		return post("api/oauth2/get_qihoo_token", "appid", appId, "uid", uid, "tkt", tkt,
				"access_token", accessToken, "from", from);
	}

	public HTTPAgent buildRequestToken(String code, String appId, String appKey) {
		return post("api/oauth2/request_token", "code", code, "appid", appId, "appkey", appKey);
	}

	public HTTPAgent buildBindIdCard(String uid, String tkt, String deviceId, String idCard, String name) {
		return post("api/user/bind_idcard", "uid", uid, "tkt", tkt, "devid", deviceId, "idcard", idCard, "name", name);
	}

	public HTTPAgent buildRegisterPhoneGetActivateCode(String phone, String appId) {
		return post("api/register/phone_get_activate_code", "phone", phone, "appid", appId);
	}

	public HTTPAgent buildRegisterPhone(String phone, String activateCode, String password, String nickname, String appId) {
		return post("api/register/phone", "phone", phone, "activatecode", activateCode, "password", password,
				"nickname", nickname, "appid", appId);
	}

	public HTTPAgent buildFindpwdPhoneGetActivateCode(String phone, String appId) {
		return post("api/findpwd/phone_get_activate_code", "phone", phone, "appid", appId);
	}

	public HTTPAgent buildFindpwdPhoneSetPwd(String phone, String activateCode, String password, String appId) {
		return post("api/findpwd/phone_set_pwd", "phone", phone, "activatecode", activateCode, "password", password,
				"appid", appId);
	}

	public HTTPAgent buildQuickRegister(String appId) {
		return post("api/register/quick", "appid", appId);
	}

	public HTTPAgent buildSetPwd(String uid, String sid, String oldPassword, String newPassword, String appId) {
		return post("api/user/set_pwd", "uid", uid, "sid", sid, "oldpassword", oldPassword, "newpassword", newPassword,
				"appid", appId);
	}

	public HTTPAgent buildGetTotalScore(String uid, String sid, String appId) {
		return post("api/score/get_total_score", "uid", uid, "sid", sid, "appid", appId);
	}

	public HTTPAgent buildGetExchangeRecords(String uid, String sid, String appId, String type, int pageOffset,
			int pageSize, int pageNum) {
		return post("api/score/get_exchange_records", "uid", uid, "sid", sid, "appid", appId, "type", type,
				"offset", String.valueOf(pageOffset), "size", String.valueOf(pageSize), "num", String.valueOf(pageNum));
	}

	public HTTPAgent buildGetConsumeRecords(String uid, String sid, String appId, String type, int pageOffset,
			int pageSize, int pageNum) {
		return post("api/score/get_consume_records", "uid", uid, "sid", sid, "appid", appId, "type", type,
				"offset", String.valueOf(pageOffset), "size", String.valueOf(pageSize), "num", String.valueOf(pageNum));
	}

	/** POSTs the key-value pairs as the JSON body to the path under the base URL. */
	private HTTPAgent post(String path, String... keyValues) {
		HTTPAgent.Builder body = new HTTPAgent.Builder();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			append(body, keyValues[i], keyValues[i + 1]);
		}
		return new PostAgent(getBuilder(BASE_URL, path).build().toString(), body.buildJSON());
	}
}
