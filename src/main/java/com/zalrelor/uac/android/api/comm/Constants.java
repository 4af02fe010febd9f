/*
 * Extends Params so that every shared key and path, together with the ones added here, can be
 * reached through this one class. It adds app identifiers, string keys each followed by the int
 * codes declared for that key, action strings, an account type, and the bind and modify type
 * codes. As with Params, all members are static compile-time constants with no behaviour.
 */
package com.zalrelor.uac.android.api.comm;

import com.zalrelor.uac.android.api.Params;

public class Constants extends Params {

	public final static String UAC_APPID = "YOUR_UAC_APP_ID";
	public final static String UAC_APPKEY = "";

	/**
	 * 请求类型
	 */
	public static final String REQ_CODE = "requestCode";
	/**
	 * The int code sets reuse numbers across keys: REQ_CODE_LOGIN and BOOT_STYLE are both 100. A
	 * code only has meaning together with the key it is read under, here REQ_CODE or STYLE.
	 */
	public static final int REQ_CODE_LOGIN = 100;
	public static final int REQ_CODE_ISLOGIN = 101;

	//显示用户信息
	public static final int REQ_CODE_SHOWUSERINFO = 102;

	//获取用户信息
	public static final int REQ_CODE_GETUSERINFO = 103;

	/**
	 * 相应类型
	 */
	public static final String RES_CODE = "responseCode";
	/**
	 * Response codes run from 110 to 113, which keeps them apart from the request codes 100 to 103
	 * declared under REQ_CODE.
	 */
	public static final int RES_CODE_LOGIN = 110;
	public static final int RES_CODE_REGISTER = 111;
	public static final int RES_CODE_SWITCH_USER = 112;
	public static final int RES_CODE_LOGIN_FORWARD = 113;

	/**
	 * SETTINGS申明
	 */
	public static final String STYLE = "style";
	public static final int BOOT_STYLE = 100;
	public static final int PERSONAL_CENTER_STYLE = 101;
	public static final int LOGIN_WITH_REGIST_STYLE = 102;
	public static final int LOGIN_WITH_THIRD_STYLE = 103;

	public static final String APP_NAME = "appName";
	public static final String APP_LOGOURL = "appLogoUrl";
	public static final String APP_SCOPE = "appScope";
	public static final String APP_AUTHORIZE = "Authorize";
	public static final String CLAUSE_TITLE_RESID = "clauseTitleId";

	public static final String MSG_WHAT = "what";
	public static final String RCODE = "rcode";
	public static final String KEY_LOGIN = "login";
	public static final String COUNTDOWN = "countdown";
	public static final String AUTH_CODE = "authCode";

	public static final String ACTION_UAC_LOGIN = "com.zalrelor.uac.LOGIN";
	public static final String ACTION_UAC_LOGOUT = "com.zalrelor.uac.LOGOUT";

	public static final String BBS_APPID = "YOUR_BBS_APP_ID";

	public static final String ACCOUNT_TYPE = "com.zalrelor.uac";

	public static final String CALL_TYPE = "callType";
	/**
	 * The values 0 and 1 here are also used by BIND_PHONE_TYPE and BIND_MAIL_TYPE. Only the keys
	 * CALL_TYPE and BIND_TYPE tell the two sets apart.
	 */
	public static final int NO_LOGIN_COMPLETE = 0;
	public static final int LOGIN_COMLETE = 1;

	public static final String BIND_TYPE = "bindType";
	public static final int BIND_PHONE_TYPE = 0;
	public static final int BIND_MAIL_TYPE = 1;

	public static final String MODIFY_TYPE = "modify_type";
	/**
	 * Modify codes start at 1 rather than 0, so a 0 read under MODIFY_TYPE matches none of them.
	 */
	public static final int MODIFY_NICKNAME_TYPE = 1;
	public static final int MODIFY_SIGN_TYPE = 2;
	public static final int MODIFY_GENDER_TYPE = 3;
	public static final int MODIFY_BIRTHDAY_TYPE = 4;
	public static final int MODIFY_SCHOOL_TYPE = 5;
	public static final int MODIFY_COMPANY_TYPE = 6;
}
