/*
 * Turns a command name and parameter values into one XML request string: the UTF-8 declaration, a
 * Request root, a Command element, then one CDATA element for each non-null value. Every public
 * method is a fixed mapping onto build that lists tag names and values in alternating order.
 * Nearly all of them put DeviceId and DeviceModel last. RequestBuilder supplies the two device
 * values and wraps the string in a Requester, which compresses and sends it.
 */
package com.zalrelor.uac.android.api.ws;

/**
 * Builds the XML requests of the account server's "usermgr" protocol: one element per request,
 * named after the command, with one child element per parameter (its name with the first letter
 * in upper case, its value as CDATA). The reply is read by RequestBuilder.Requester.
 */
public class ProtocolBuilder {

	/**
	 * kv alternates tag name and value: kv[0] is a tag, kv[1] is its value, kv[2] the next tag,
	 * and so on.
	 */
	private static String build(String command, String... kv) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<Request><Command>").append(command).append("</Command>");
		// Stepping by two and requiring i + 1 < length means a trailing tag with no value is
		// dropped; with three items, only the first pair is written.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			// A null value omits the whole element, so an optional parameter can be passed as
			// null; an empty string still writes an empty CDATA element.
			if (null != kv[i + 1]) {
				// Example: tag Uid with value 42 appends <Uid><![CDATA[42]]></Uid>.
				sb.append('<').append(kv[i]).append("><![CDATA[").append(kv[i + 1]).append("]]></").append(kv[i]).append('>');
			}
		}
		// The root is closed even when no pair was written, giving a request that holds only the
		// Command element.
		return sb.append("</Request>").toString();
	}

	public static String buildLoginRequest(String username, String password, String appId, String deviceId, String deviceModel) {
		// Elements appear in argument order, so reordering the arguments here changes the element
		// order in the XML.
		return build("Login", "Username", username, "Password", password, "AppId", appId, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildLoginThirdRequest(String appId, String username, String password, String deviceId, String deviceModel) {
		// Same fields as Login, but with AppId first and the command LoginThird.
		return build("LoginThird", "AppId", appId, "Username", username, "Password", password, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildBindThirdRequest(String appId, String uid, String thirdId, String deviceId, String deviceModel) {
		return build("BindThird", "AppId", appId, "Uid", uid, "ThirdId", thirdId, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildCheckUserBindedRequest(String account, String deviceId, String deviceModel) {
		return build("CheckUserBinded", "Account", account, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildLogoutRequest(String uid, String sessionId, String deviceId, String deviceModel) {
		return build("Logout", "Uid", uid, "SessionId", sessionId, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildGetAppInfoRequest(String appId, String deviceId, String deviceModel) {
		return build("GetAppInfo", "AppId", appId, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildGetUserInfoRequest(String uid, String deviceId, String deviceModel) {
		return build("GetUserInfo", "Uid", uid, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildChangePasswordRequest(String uId, String sid, String oldPassword, String newPassword, String deviceId, String deviceModel) {
		// This command spells its tags UId and Sid, while Logout uses Uid and SessionId; XML tag
		// names are case-sensitive, so these are distinct elements.
		return build("ChangePassword", "UId", uId, "Sid", sid, "OldPassword", oldPassword, "NewPassword", newPassword, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildChangeUserInfoRequest(String uid, String sid, String value, String deviceId, String deviceModel, int modifyType) {
		// modifyType is turned into decimal text, for example 3 becomes "3". Being non-null it is
		// always written, and it comes after DeviceModel rather than before the device fields.
		return build("ChangeUserInfo", "Uid", uid, "Sid", sid, "Value", value, "DeviceId", deviceId, "DeviceModel", deviceModel, "ModifyType", String.valueOf(modifyType));
	}

	public static String buildCheckAuthRequest(String uid, String appId, String scope, String deviceId, String deviceModel) {
		// Scope is passed through as given; a null scope leaves the element out.
		return build("CheckAuth", "Uid", uid, "AppId", appId, "Scope", scope, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildRequestTokenRequest(String uid, String sessionId, String appId, String appKey, String scope, String deviceId, String deviceModel) {
		return build("RequestToken", "Uid", uid, "SessionId", sessionId, "AppId", appId, "AppKey", appKey, "Scope", scope, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildRequestTokenDirectlyRequest(String uid, String sessionId, String appId, String appKey, String scope, String deviceId, String deviceModel) {
		// Same parameters in the same order as RequestToken; only the command name differs.
		return build("RequestTokenDirectly", "Uid", uid, "SessionId", sessionId, "AppId", appId, "AppKey", appKey, "Scope", scope, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildAccessTokenRequest(String uid, String sessionId, String appId, String appKey, String scope, String authToken, String deviceId, String deviceModel) {
		// AuthToken sits between Scope and the device fields.
		return build("AccessToken", "Uid", uid, "SessionId", sessionId, "AppId", appId, "AppKey", appKey, "Scope", scope, "AuthToken", authToken, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildRefreshTokenRequest(String appId, String appKey, String refreshToken, String deviceId, String deviceModel) {
		// No Uid or SessionId here; the app is identified only by AppId and AppKey alongside the
		// token.
		return build("RefreshToken", "AppId", appId, "AppKey", appKey, "RefreshToken", refreshToken, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildValidateTokenRequest(String appId, String openId, String accessToken, String deviceId, String deviceModel) {
		return build("ValidateToken", "AppId", appId, "OpenId", openId, "AccessToken", accessToken, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildGetOpenIdRequest(String accessToken, String deviceId, String deviceModel) {
		return build("GetOpenId", "AccessToken", accessToken, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildRequestAuthCodeRequest(String username, String deviceId, String deviceModel) {
		return build("RequestAuthCode", "Username", username, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildFindPwdAuthCodeRequest(String username, String deviceId, String deviceModel) {
		return build("FindPwdAuthCode", "Username", username, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildValidateAuthCodeRequest(String username, String authCode, String deviceId, String deviceModel) {
		return build("ValidateAuthCode", "Username", username, "AuthCode", authCode, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildLightRegisterRequest(String appId, String deviceId, String deviceModel) {
		return build("LightRegister", "AppId", appId, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildRegisterRequest(String appId, String username, String password, String deviceId, String deviceModel) {
		return build("Register", "AppId", appId, "Username", username, "Password", password, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildBindPhoneNoRequestAuthCodeRequest(String appId, String uid, String sid, String phoneNo, String deviceId, String deviceModel) {
		return build("BindPhoneNoRequestAuthCode", "AppId", appId, "Uid", uid, "Sid", sid, "PhoneNo", phoneNo, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildBindPhoneNoValidateAuthCodeRequest(String appId, String uid, String sid, String phoneNo, String authCode, String deviceId, String deviceModel) {
		return build("BindPhoneNoValidateAuthCode", "AppId", appId, "Uid", uid, "Sid", sid, "PhoneNo", phoneNo, "AuthCode", authCode, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildBindPhoneNoRequest(String appId, String uid, String tempUser, String phoneNo, String password, String deviceId, String deviceModel) {
		// TempUser follows Uid and comes before PhoneNo and Password.
		return build("BindPhoneNo", "AppId", appId, "Uid", uid, "TempUser", tempUser, "PhoneNo", phoneNo, "Password", password, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildBindEmailRequest(String appId, String uid, String email, boolean rebind, String password, String deviceId, String deviceModel) {
		// rebind becomes the text "true" or "false", so the Rebind element is always present.
		return build("BindEmail", "AppId", appId, "Uid", uid, "Email", email, "Rebind", String.valueOf(rebind), "Password", password, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildResetPwdRequest(String username, String password, String authCode, String deviceId, String deviceModel) {
		// Password comes before AuthCode here, unlike ValidateAuthCode, which has only Username
		// and AuthCode.
		return build("ResetPwd", "Username", username, "Password", password, "AuthCode", authCode, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}

	public static String buildModifyPhotoRequest(String uid, String sid, String photoId, String deviceId, String deviceModel) {
		return build("ModifyPhoto", "Uid", uid, "Sid", sid, "PhotoId", photoId, "DeviceId", deviceId, "DeviceModel", deviceModel);
	}
}
