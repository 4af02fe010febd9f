/*
 * Turns an integer result code, matched against the Rcode constants plus two raw numbers, into a
 * fixed key string that names the message for that outcome. Everything runs through one static
 * switch: each case assigns its key and breaks, and codes with no case fall through to the generic
 * failure key. The class keeps no fields, so calls share no state and need no particular order.
 */
package com.zalrelor.uac.android.api.comm;

import com.zalrelor.uac.android.common.Rcode;

/**
 * Only a static lookup lives here; an instance would carry nothing.
 */
public class StringResource {

	/**
	 * Never returns null or an empty string, because every path through the switch, including
	 * default, assigns a key before the return. For example, rcode equal to
	 * Rcode.PASSWORD_MISMATCH yields "umgr_rcode_password_mismatch", while an unlisted value such
	 * as -1 yields "umgr_rcode_fail".
	 */
	public static String getKeyByRcode(int rcode) {
		// This empty starting value never reaches the caller; it exists only so the variable is
		// definitely assigned before the switch.
		String key = "";
		// Case labels must be compile-time constants with distinct values. If two Rcode names ever
		// shared a value, or matched 1068 or 1069 below, this switch would stop compiling rather
		// than pick one key silently.
		switch (rcode) {
		// Success has its own key too, so callers may pass any code here, not just failures.
		case Rcode.OK:
			key = "umgr_rcode_ok";
			break;
		case Rcode.FAIL:
			key = "umgr_rcode_fail";
			break;

		case Rcode.USER_ABSENT:
			key = "umgr_rcode_user_absent";
			break;
		case Rcode.REGISTER_FAILURE:
			key = "umgr_rcode_register_failure";
			break;
		case Rcode.USERNAME_USED:
			key = "umgr_rcode_username_used";
			break;
		case Rcode.USER_ACTIVATED:
			key = "umgr_rcode_user_activated";
			break;
		case Rcode.ACTIVATE_LINK_FAILURE:
			key = "umgr_rcode_activate_link_failure";
			break;
		case Rcode.USER_UNACTIVITED:
			key = "umgr_rcode_user_unactivited";
			break;

		case Rcode.GET_USERINFO_FAILURE:
			key = "umgr_rcode_get_userinfo_failure";
			break;
		case Rcode.AUTHCODE_FAILURE:
			key = "umgr_rcode_authcode_failure";
			break;
		case Rcode.USERINFO_MODIFICATION_FAILURE:
			key = "umgr_rcode_userinfo_modification_failure";
			break;
		case Rcode.USER_UNBIND_PHONENO:
			key = "umgr_rcode_user_unbind_phoneno";
			break;
		// These two cases match bare numbers rather than Rcode names, so they stay tied to exactly
		// 1068 and 1069 even if the constants in Rcode are renumbered.
		case 1068:
			key = "umgr_rcode_idcard_null_error";
			break;
		case 1069:
			key = "umgr_rcode_realname_null_error";
			break;

		case Rcode.PASSWORD_MODIFICATION_FAILURE:
			key = "umgr_rcode_password_modification_failure";
			break;
		case Rcode.GET_PASSWORD_FAILURE:
			key = "umgr_rcode_get_password_failure";
			break;
		
		case Rcode.LOGOUT_FAILURE:
			key = "umgr_rcode_logout_failure";
			break;
		case Rcode.PASSWORD_MISMATCH:
			key = "umgr_rcode_password_mismatch";
			break;
		case Rcode.USER_FORBIDDEN:
			key = "umgr_rcode_user_forbidden";
			break;

		// The returned key, not the constant name, is what the caller sees. ILLEGAL_PHONE returns
		// a key spelled "illigel", so any change to a key's spelling must be matched wherever that
		// key is looked up.
		case Rcode.ILLEGAL_PHONE:
			key = "umgr_rcode_illigel_phone";
			break;
		case Rcode.ILLIGEL_REQUEST:
			key = "umgr_rcode_illigel_request";
			break;
		case Rcode.NETWORK_FAILURE:
			key = "umgr_rcode_network_failure";
			break;
		case Rcode.DATABASE_FAILURE:
			key = "umgr_rcode_database_failure";
			break;
			
		case Rcode.SERVER_UNINSTALLED:
			key = "umgr_rcode_server_uninstalled";
			break;
		case Rcode.JSON_PARSE_FAILURE:
			key = "umgr_rcode_json_parse_failure";
			break;
		case Rcode.SERVER_STARTUP_FAILURE:
			key = "umgr_rcode_server_startup_failure";
			break;
		case Rcode.ZIP_FAILURE:
			key = "umgr_rcode_zip_failure";
			break;
			
		case Rcode.UNZIP_FAILURE:
			key = "umgr_rcode_unzip_failure";
			break;
		case Rcode.RPC_FAILURE:
			key = "umgr_rcode_rpc_failure";
			break;
		case Rcode.RESPONSE_MISMATCH:
			key = "umgr_rcode_response_mismatch";
			break;
		case Rcode.ILLIGEL_APPID_CONFIGURATION:
			key = "umgr_rcode_illigel_appid_configuration";
			break;
			
		// The HTTP_* codes below each keep a separate key, so a request failure, a response
		// failure and an I/O exception stay distinguishable to the caller.
		case Rcode.HTTP_FAILURE:
			key = "umgr_rcode_http_failure";
			break;
		case Rcode.HTTP_REQ_FAILURE:
			key = "umgr_rcode_http_req_failure";
			break;
		case Rcode.HTTP_RES_FAILURE:
			key = "umgr_rcode_http_res_failure";
			break;

		case Rcode.HTTP_RECV_FAILURE:
			key = "umgr_rcode_http_recv_failure";
			break;	
		
		case Rcode.HTTP_CLIENT_PROTOCOL_FAILURE:
			key = "umgr_rcode_http_client_protocol_failure";
			break;
		case Rcode.HTTP_IOEXCEPTION:
			key = "umgr_rcode_http_ioexception";
			break;
		case Rcode.GET_LOCAL_LOGININFO_FAILED:
			key = "umgr_rcode_get_local_logininfo_failed";
			break;

		case Rcode.ILLIGEL_RESPONSE_TYPE:
			key = "umgr_rcode_illigel_response_type";
			break;
		case Rcode.APPID_REQUIRED:
			key = "umgr_rcode_appid_required";
			break;
		case Rcode.APPKEY_REQUIRED:
			key = "umgr_rcode_appkey_required";
			break;
		case Rcode.ILLIGEL_HTTP_AUTHORIZATION:
			key = "umgr_rcode_illigel_http_authorization";
			break;
			
		case Rcode.ILLIGEL_GRANT_TYPE:
			key = "umgr_rcode_illigel_grant_type";
			break;
		case Rcode.CODE_REQUIRED:
			key = "umgr_rcode_code_required";
			break;
		case Rcode.REFRESH_TOKEN_REQUIRED:
			key = "umgr_rcode_refresh_token_required";
			break;
		case Rcode.ACCESS_TOKEN_REQUIRED:
			key = "umgr_rcode_access_token_required";
			break;
			
		case Rcode.ILLIGEL_ACCESS_TOKEN:
			key = "umgr_rcode_illigel_access_token";
			break;
		case Rcode.ACCESS_TOKEN_EXPIRED:
			key = "umgr_rcode_access_token_expired";
			break;
		case Rcode.VALIDATE_ACCESS_TOKEN_FAILURE:
			key = "umgr_rcode_validate_access_token_failure";
			break;
			
		case Rcode.GET_APPID_FAILURE:
			key = "umgr_rcode_get_appid_failure";
			break;
		case Rcode.GET_CODE_FAILURE:
			key = "umgr_rcode_get_code_failure";
			break;
		case Rcode.GET_ACCESS_TOKEN_BY_CODE_FAILURE:
			key = "umgr_rcode_get_access_token_by_code_failure";
			break;
		case Rcode.GET_ACCESS_TOKEN_FAILURE:
			key = "umgr_rcode_get_access_token_failure";
			break;
			
		case Rcode.GET_REFRESH_TOKEN_FAILURE:
			key = "umgr_rcode_get_refresh_token_failure";
			break;
			
		// APPID_ABSENT and APPID_REQUIRED map to different keys even though both concern the app
		// id.
		case Rcode.APPID_ABSENT:
			key = "umgr_rcode_appid_absent";
			break;
			
		case Rcode.GET_APP_SCOPE_FAILURE:
			key = "umgr_rcode_get_app_scope_failure";
			break;
			
		case Rcode.GET_APP_SCOPE_ON_USER_FAILURE:
			key = "umgr_rcode_get_app_scope_on_user_failure";
			break;
			
		case Rcode.GET_API_FAILURE:
			key = "umgr_rcode_get_api_failure";
			break;
			
		case Rcode.ILLIGEL_APPKEY:
			key = "umgr_rcode_illigel_appkey";
			break;
			
		case Rcode.INPUT_APPID_MISMATCH:
			key = "umgr_rcode_input_appid_mismatch";
			break;
			
		case Rcode.USERID_REQUIRED:
			key = "umgr_rcode_userid_required";
			break;
			
		case Rcode.CODE_REUSED:
			key = "umgr_rcode_code_reused";
			break;
			
		case Rcode.ACCESS_TOKEN_ABOLISHED:
			key = "umgr_rcode_access_token_abolished";
			break;
		
		case Rcode.ILLIGEL_REDIRECT_URL:
			key = "umgr_rcode_illigel_redirect_url";
			break;

		case Rcode.ILLIGEL_DEVICE:
			key = "umgr_rcode_illigel_device";
			break;

		// Session and login states such as USER_UNLOGINED and SESSION_EXPIRED each get their own
		// key rather than sharing the generic failure key.
		case Rcode.USER_UNLOGINED:
			key = "umgr_rcode_user_unlogined";
			break;

		case Rcode.INCORRECT_ORIGINAL_PASSWORD:
			key = "umgr_rcode_incorrect_original_password";
			break;

		case Rcode.AUTHCODE_SENT_BEYOND_MAXIMUM:
			key = "umgr_rcode_authcode_sent_beyond_maximum";
			break;
			
		case Rcode.APP_APPLY_PERMISSIONS_REQUIRED:
			key = "umgr_rcode_app_apply_permissions_required";
			break;

		case Rcode.PRIVATE_PASSWORD_MODIFICATION_FAILURE:
			key = "umgr_rcode_private_password_modification_failure";
			break;
			
		case Rcode.USER_PASSWORD_EMPTY:
			key = "umgr_rcode_user_password_empty";
			break;
			
		case Rcode.ILLEGAL_MAIL:
			key = "umgr_rcode_illigel_mail";
			break;
			
		case Rcode.NICKNAME_EXISTED:
			key = "umgr_rcode_nickname_existed";
			break;
			
		case Rcode.DEVICEID_ABSENT:
			key = "umgr_rcode_deviceid_absent";
			break;
			
		case Rcode.API_UNAUTHORIZED:
			key = "umgr_rcode_api_unauthorized";
			break;
			
		case Rcode.DEVICE_REGISTER_USER_TOO_MUCH:
			key = "umgr_rcode_device_register_user_too_much";
			break;
			
		case Rcode.USER_UNAUTHED:
			key = "umgr_rcode_user_unauthed";
			break;
			
		case Rcode.PHONENO_REGISTER_REQUIRED:
			key = "umgr_rcode_phoneno_register_required";
			break;
			
		case Rcode.PHONENO_BINDED:
			key = "umgr_rcode_phoneno_binded";
			break;
			
		case Rcode.USER_DISABLED:
			key = "umgr_rcode_user_disabled";
			break;
			
		case Rcode.USER_PROBATION_EXPIRED:
			key = "umgr_rcode_user_probation_expired";
			break;
			
		case Rcode.DEVICE_LOGIN_USER_TOO_MUCH:
			key = "umgr_rcode_device_login_user_too_much";
			break;
			
		case Rcode.ILLIGEL_PRIVATE_PASSWORD:
			key = "umgr_rcode_illigel_private_password";
			break;
			
		case Rcode.AUTHCODE_EXPIRED:
			key = "umgr_rcode_authcode_expired";
			break;
			
		case Rcode.APP_OFFLINE:
			key = "umgr_rcode_app_offline";
			break;
			
		case Rcode.SESSION_EXPIRED:
			key = "umgr_rcode_session_expired";
			break;
			
		case Rcode.AUTHORIZE_EXPIRETIME_FAILURE:
			key = "umgr_rcode_authorize_expiretime_failure";
			break;
			
		// This key does not mirror its constant name: ILLEGAL_ACCESS_UID returns
		// "umgr_rcode_illigel_uid".
		case Rcode.ILLEGAL_ACCESS_UID:
			key = "umgr_rcode_illigel_uid";
			break;
			
		case Rcode.AUTHORIZE_SCOPE_FAILURE:
			key = "umgr_rcode_authorize_scope_failure";
			break;
			
		// These four cases return keys with the "umgr_error_" prefix instead of "umgr_rcode_".
		// Code that selects or builds keys by the "umgr_rcode_" prefix would not find them.
		case Rcode.ILLEGAL_USERNAME:
			key = "umgr_error_illigel_username";
			break;
		case Rcode.ILLEGAL_AUTHCODE:
			key = "umgr_error_illigel_authcode";
			break;
		case Rcode.ILLEGAL_PASSWORD:
			key = "umgr_error_illigel_pwd";
			break;
		case Rcode.ILLEGAL_CONFIRM_PASSWORD:
			key = "umgr_error_illigel_confirm_pwd";
			break;
		case Rcode.THIRD_BINDED:
			key = "umgr_rcode_third_binded";
			break;
		case Rcode.MODIFICATION_FAILURE:
			key = "umgr_rcode_modification_failure";
			break;
		case Rcode.LINK_FAILURE:
			key = "umgr_rcode_link_failure";
			break;
		case Rcode.DEVICE_DISABLED:
			key = "umgr_rcode_device_disabled";
			break;
		case Rcode.HTTP_POST_REQUIRED:
			key = "umgr_rcode_http_post_required";
			break;
		// Any code without a case, including a constant later added to Rcode but not here, gets
		// the same key as Rcode.FAIL. A caller therefore cannot tell an unmapped code from a plain
		// failure by the key alone.
		default:
			key = "umgr_rcode_fail";
		}
		// A single return after the switch works because every case ends in break after setting
		// key.
		return key;
	}
}
