/*
 * Collects fixed service addresses as string constants: base URLs for the user-management,
 * passport, open API, score and file services, their bare host names, and one redirect URI under a
 * custom scheme.
 */
package com.zalrelor.uac.android.common.util;

public class Url {
	public static final String UMGR = "http://usermgr.uac.example/UserManage/usermgrnewprofilter/";
	/**
	 * Same string as UMGR, so both names reach one endpoint.
	 */
	public static final String THIRD_LOGIN ="http://usermgr.uac.example/UserManage/usermgrnewprofilter/";
	
	/**
	 * Host names alone, with no scheme or path.
	 */
	public static final String HOST_UMGR = "usermgr.uac.example";
	public static final String HOST_UAC = "passport.uac.example";
	public static final String UAC_WAP_URL = "http://passport.uac.example/wap";
	public static final String UAC_MOBILE = "http://passport.uac.example/uac" ;
	public static final String UAC_API = "http://openapi.uac.example/api/m";
	public static final String REDIRECT_URI= "auth://auth.uac.example";
	public static final String GET_PHONE_URL = "http://usermgr.uac.example/UserManage/get_contactinfo";
	public static final String CHECK_SESSION_URL = "http://usermgr.uac.example/UserManage/check_user_login";
	
	public static final String SCORE_URL = "http://www.score.example/uac";
	public static final String FILE_URL = "https://file.uac.example/rest/2.0/upload/headimg";
}
