/*
 * Turns each account, OAuth, score and profile call into an HTTP agent. Every builder method names
 * a server path and lists its fields as alternating key and value strings, and post pairs them
 * into the body before wrapping the URL and body in a PostAgent. Only buildGetAppInfo differs: it
 * sends appid in the query of a GET. The device id and model given to createBuilder are stored on
 * the base builder for the shared query parameters.
 */
package com.zalrelor.uac.android.common.ws2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.zalrelor.uac.android.common.ws.GetAgent;
import com.zalrelor.uac.android.common.ws.HTTPAgent;
import com.zalrelor.uac.android.common.ws.PostAgent;
import com.zalrelor.uac.android.common.ws.ProtocolBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the JSON web-service requests of BasicWsApi: the URL carries the common query parameters
 * (ProtocolBuilder), the body is the JSON of the call's parameters, which the agents send gzipped;
 * empty parameters are left out.
 */
public class RequestBuilder extends ProtocolBuilder {

	/**
	 * Every request of this builder, GET and POST alike, goes under this base.
	 */
	private static final String BASE_URL = "https://passport.vendor.example/uac";

	/**
	 * Each call makes a new builder holding its own device id and model.
	 */
	public static RequestBuilder createBuilder(Context context, String deviceId, String deviceModel) {
		RequestBuilder builder = new RequestBuilder();
		builder.setDeviceId(deviceId);
		builder.setDeviceModel(deviceModel);
		return builder;
	}

	/**
	 * Private, so createBuilder is the only way to get a builder, and every builder has its device
	 * values set.
	 */
	private RequestBuilder() {
	}

	public HTTPAgent buildLogin(String account, String password, String appId) {
		return post("api/user/login", "account", account, "password", password, "appid", appId);
	}

	public HTTPAgent buildLoginThird(String account, String password, String appId) {
		return post("api/user/login_third", "account", account, "password", password, "appid", appId);
	}

	/**
	 * Logout identifies the session by sid and also sends the password.
	 */
	public HTTPAgent buildLogout(String uid, String sid, String password, String appId) {
		return post("api/user/logout", "uid", uid, "sid", sid, "password", password, "appid", appId);
	}

	public HTTPAgent buildGetAppInfo(String appId) {
		Uri.Builder ub = getBuilder(BASE_URL, "api/app/get_app_info");
		append(ub, "appid", appId);
		// GET rather than POST: appid travels as a query parameter next to the common ones, and
		// there is no body.
		return new GetAgent(ub.build().toString());
	}

	public HTTPAgent buildGetBasicUserInfo(String uid, String sid, String appId) {
		return post("api/user/get_basic_user_info", "uid", uid, "sid", sid, "appid", appId);
	}

	/**
	 * Sends the same three fields as buildAuthorizeCode; only the path differs.
	 */
	public HTTPAgent buildCheckAuthorized(String uid, String appId, String scope) {
		return post("api/oauth2/check_authorized", "uid", uid, "appid", appId, "scope", scope);
	}

	public HTTPAgent buildAuthorizeCode(String uid, String appId, String scope) {
		return post("api/oauth2/authorize", "uid", uid, "appid", appId, "scope", scope);
	}

	/**
	 * Ticket-based calls send tkt, where the session-based ones such as logout, basic user info
	 * and total score send sid.
	 */
	public HTTPAgent buildGetAuthCode(String uid, String tkt, String appId, String scope) {
		return post("api/oauth2/get_authcode", "uid", uid, "tkt", tkt, "appid", appId, "scope", scope);
	}

	public HTTPAgent buildGetTokenImplicit(String uid, String tkt, String appId, String scope) {
		return post("api/oauth2/get_token_implicit", "uid", uid, "tkt", tkt, "appid", appId, "scope", scope);
	}

	/**
	 * Same fields as buildRefreshQihooToken; only the path differs.
	 */
	public HTTPAgent buildGetQihooToken(String appId, String uid, String tkt, String accessToken, String from) {
		return post("api/oauth2/get_qihoo_token", "appid", appId, "uid", uid, "tkt", tkt,
				"access_token", accessToken, "from", from);
	}

	public HTTPAgent buildRequestToken(String code, String appId, String appKey) {
		return post("api/oauth2/request_token", "code", code, "appid", appId, "appkey", appKey);
	}

	/**
	 * The device id sent here goes in the body as devid, separately from the one given to
	 * createBuilder.
	 */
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
		// The three ints are turned into text first, so they are never empty and always sent:
		// offset 0 goes as "0".
		return post("api/score/get_exchange_records", "uid", uid, "sid", sid, "appid", appId, "type", type,
				"offset", String.valueOf(pageOffset), "size", String.valueOf(pageSize), "num", String.valueOf(pageNum));
	}

	public HTTPAgent buildGetConsumeRecords(String uid, String sid, String appId, String type, int pageOffset,
			int pageSize, int pageNum) {
		return post("api/score/get_consume_records", "uid", uid, "sid", sid, "appid", appId, "type", type,
				"offset", String.valueOf(pageOffset), "size", String.valueOf(pageSize), "num", String.valueOf(pageNum));
	}

	public HTTPAgent buildGetDetailScoreInfo(String uid, String tkt, String appId) {
		return post("api/score/get_detail_score_info", "uid", uid, "tkt", tkt, "appid", appId);
	}

	public HTTPAgent buildGetExchangeRate(String uid, String tkt, String appId) {
		return post("api/score/get_exchange_rate", "uid", uid, "tkt", tkt, "appid", appId);
	}

	public HTTPAgent buildChangeNickname(String appId, String uid, String tkt, String nickname) {
		return post("api/user/change_nickname", "uid", uid, "tkt", tkt, "appid", appId, "nickname", nickname);
	}

	/** The item goes as its own field, e.g. "sex": "1". */
	public HTTPAgent buildUpdateUserItem(String uid, String tkt, String key, String value, String appId) {
		return post("api/user/change_userinfo", "uid", uid, "tkt", tkt, "appid", appId, key, value);
	}

	public HTTPAgent buildUpdateHeadImage(String uid, String tkt, String key, String url, String appId) {
		// Same shape as buildUpdateUserItem on the head-image path; the caller names the field
		// that carries url.
		return post("api/user/change_headimage", "uid", uid, "tkt", tkt, "appid", appId, key, url);
	}

	public HTTPAgent buildGetFreeCallInfo(String appId, String uid, String tkt, String type, String phone, String loginSource) {
		return post("api/user/get_freecall_info", "appid", appId, "uid", uid, "tkt", tkt, "type", type,
				"phone", phone, "loginsource", loginSource);
	}

	public HTTPAgent buildGetBindDevice(String appId, String uid, String tkt, String flag) {
		return post("api/user/get_bind_device", "appid", appId, "uid", uid, "tkt", tkt, "flag", flag);
	}

	public HTTPAgent buildUpdateDeviceId(String uid, String rtkt, String newDeviceId, String oldDeviceId, String appId) {
		// The ticket passed as rtkt goes out under the name tkt; the new id is sent as devid and
		// the previous one as olddevid.
		return post("api/user/update_devid", "uid", uid, "tkt", rtkt, "appid", appId, "devid", newDeviceId,
				"olddevid", oldDeviceId);
	}

	public HTTPAgent buildRefreshQihooToken(String appId, String uid, String tkt, String accessToken, String from) {
		return post("api/oauth2/refresh_qihoo_token", "appid", appId, "uid", uid, "tkt", tkt,
				"access_token", accessToken, "from", from);
	}

	/** The input's text values, each under its key in lower case (appId goes as appid). */
	public HTTPAgent buildPostHttp(String path, Bundle input) {
		// Every key of input is sent. Bundle.getString yields null for a value that is not a
		// String, and the field order follows the bundle's iteration order.
		List<String> keyValues = new ArrayList<String>();
		for (String key : input.keySet()) {
			keyValues.add(key.toLowerCase());
			keyValues.add(input.getString(key));
		}
		return post(path, keyValues.toArray(new String[keyValues.size()]));
	}

	/** POSTs the key-value pairs as the JSON body to the path under the base URL. */
	private HTTPAgent post(String path, String... keyValues) {
		HTTPAgent.Builder body = new HTTPAgent.Builder();
		// Steps two at a time; i + 1 < length stops before a lone trailing key, so ("a", "1", "b")
		// sends only a. Pairs are added in argument order.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			append(body, keyValues[i], keyValues[i + 1]);
		}
		// The URL is the base with the path appended by ProtocolBuilder.getBuilder; buildJSON
		// turns the collected pairs into the body the PostAgent carries.
		return new PostAgent(getBuilder(BASE_URL, path).build().toString(), body.buildJSON());
	}
}
