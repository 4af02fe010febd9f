/*
 * Holds the string keys and relative request paths that the rest of the client shares, so each key
 * has one spelling wherever a value is stored, read or sent. The class has no behaviour. Every
 * member is a public static final String initialised with a literal, which makes it a compile-time
 * constant. Java inlines such constants into the classes that use them, so changing a value here
 * requires rebuilding those classes. Constants extends this class, so the same names can be
 * reached through either class.
 */
package com.zalrelor.uac.android.api;

public class Params {

	/**
	 * KEY_LOGIN_TYPE is the key, and the two constants after it are the only values declared for
	 * it here.
	 */
	public static final String KEY_LOGIN_TYPE = "loginType";
	public static final String LOGIN_TYPE_WAP = "wap";
	public static final String LOGIN_TYPE_SSO = "sso";

	public static final String APP_ID = "appId";
	public static final String APP_KEY = "appKey";
	public static final String OPEN_ID = "openId";

	public static final String SCOPE = "scope";

	public static final String ACCESS_TOKEN = "accessToken";
	public static final String REFRESH_TOKEN = "refreshToken";
	public static final String EXPIRE_TIME_MILLISECONDS = "expireTimeMillis";
	public static final String LAST_TIME_MILLISECONDS = "lastTimeMillis";

	public static final String THIRD_ID = "thirdId";
	public static final String UID = "uid";
	/**
	 * The key string does not follow the constant name: THIRD_TOKEN is written and read as
	 * src_hash. When matching stored or transmitted data, search by the string rather than the
	 * name.
	 */
	public static final String THIRD_TOKEN = "src_hash";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String NICKNAME = "nickname";
	/**
	 * As with THIRD_TOKEN, the strings for GENDER, SIGNATURE, AVATAR_URL and AVATAR_HD_URL differ
	 * from their names (sex, mood, headIconUrl, highDefUrl). A rename on either side only keeps
	 * working if the string matches what the other side uses.
	 */
	public static final String GENDER = "sex";
	public static final String BIRTHDAY = "birthday";

	public static final String NAME = "name";
	public static final String AGE = "age";
	public static final String SIGNATURE = "mood";
	public static final String AVATAR_URL = "headIconUrl";
	public static final String AVATAR_HD_URL = "highDefUrl";
	public static final String EDUCATION = "education";
	public static final String GRADUATED = "graduated";
	public static final String CAREER = "career";
	public static final String COMPANY = "company";
	public static final String POSITION = "position";
	public static final String CITY = "city";
	public static final String ADDRESS = "address";
	public static final String POSTCODE = "postcode";
	
	/**
	 * Each of these keys ends in Binded rather than matching its BIND_ constant name, so it is the
	 * string, not the name, that has to match.
	 */
	public static final String BIND_PHONE = "phoneBinded";
	public static final String BIND_EMAIL = "emailBinded";
	public static final String BIND_QQ = "qqBinded";
	public static final String BIND_SINAWEIBO = "sinaWeiboBinded";
	public static final String BIND_MSN = "msnBinded";

	/**
	 * This path has a different shape from the ones below: it has neither an /api/m nor an /m
	 * segment.
	 */
	public static final String API_GETUSERINFO = "/UserManage/get_user_info";
	
	public static final String API_USER_GETBASICUSERINFO = "/api/m/user/get_basic_user_info";
	public static final String API_USER_GETDETAILUSERINFO ="/api/m/user/get_detail_user_info";
	
	/**
	 * The score paths come in pairs. API_ names sit under /api/m/score and M_ names under
	 * /score/m, with the same final segment; for example, exchange maps to /api/m/score/exchange
	 * and /score/m/exchange. Keeping the two sets parallel means adding each new operation to
	 * both.
	 */
	public static final String API_SCORE_GETTOTALSCORE = "/api/m/score/get_total_score";
	/**
	 * This constant must be referred to exactly as spelled. Its path matches
	 * API_SCORE_GETTOTALSCORE apart from the prefix.
	 */
	public static final String M_SCROE_GETTOTALSCROE = "/score/m/get_total_score";
	public static final String API_SCORE_GETDETAILSCOREINFO = "/api/m/score/get_detail_score_info";
	public static final String M_SCORE_GETDETAILSCOREINFO = "/score/m/get_detail_score_info";
	public static final String API_SCORE_GETEXCHANGERATE = "/api/m/score/get_exchange_rate";
	public static final String M_SCORE_GETEXCHANGERATE = "/score/m/get_exchange_rate";
	public static final String API_SCORE_EXCHANGE = "/api/m/score/exchange";
	public static final String M_SCORE_EXCHANGE = "/score/m/exchange";
	public static final String API_SCORE_GETEXCHANGERECORDS = "/api/m/score/get_exchange_records";
	public static final String M_SCORE_GETEXCHANGERECORDS = "/score/m/get_exchange_records";
	public static final String API_SCORE_CONSUME = "/api/m/score/consume";
	public static final String M_SCORE_CONSUME = "/score/m/consume";
	public static final String API_SCORE_GETCONSUMERECORDS = "/api/m/score/get_consume_records";
	public static final String M_SCORE_GETCONSUMERECORDS = "/score/m/get_consume_records";
}
