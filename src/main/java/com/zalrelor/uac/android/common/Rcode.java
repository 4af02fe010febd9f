/*
 * Gives names to integer result codes and provides two helpers that test a code for specific
 * cases. Codes are grouped by number range. 0 and -1 stand alone; 1 and the 1100s cover account
 * and user conditions. The 2000s cover app IDs, keys, codes and tokens, and the 3000s cover HTTP
 * and network failures. The 4000s cover mismatches, JSON parsing, compression and similar
 * processing failures, and the 5000s cover rejected input and local storage. The codes are plain
 * ints, compared with == as the two helpers do.
 */
package com.zalrelor.uac.android.common;

public class Rcode {

    /**
     * Zero and minus one sit outside every numbered range below.
     */
    public static final int OK = 0;
    public static final int FAIL = -1;

    /**
     * These input-check codes run from 5000 to 5006, with no gaps, in declaration order.
     */
    public static final int ILLEGAL_USERNAME = 5000;
    public static final int ILLEGAL_AUTHCODE = 5001;
    public static final int ILLEGAL_PASSWORD = 5002;
    public static final int ILLEGAL_CONFIRM_PASSWORD = 5003;
    public static final int LOCAL_STORAGE_FAILURE = 5004;
    public static final int ILLEGAL_PHONE = 5005;
    public static final int ILLEGAL_MAIL = 5006;

    /**
     * ILLIGEL_REQUEST is 1, set apart from the 1100s that follow. Those are not declared in
     * numeric order (1107 and 1108 come before 1101), and not every number between 1101 and 1186
     * is used. Check any new value against the existing ones here before adding it, so two names
     * never share a number.
     */
    public static final int ILLIGEL_REQUEST = 1;
    public static final int USER_UNLOGINED = 1107;
    public static final int REGISTER_FAILURE = 1108;
    public static final int USERNAME_USED = 1101;
    public static final int USER_ABSENT = 1102;
    public static final int PASSWORD_MISMATCH = 1103;
    public static final int USER_DISABLED = 1104;
    public static final int USER_PROBATION_EXPIRED = 1105;
    public static final int DEVICE_REGISTER_USER_TOO_MUCH = 1106;
    public static final int LINK_FAILURE = 1129;
    public static final int MODIFICATION_FAILURE = 1109;
    public static final int DATABASE_FAILURE = 1122;
    public static final int DEVICE_LOGIN_USER_TOO_MUCH = 1110;
    public static final int GET_PASSWORD_FAILURE = 1111;
    public static final int INCORRECT_ORIGINAL_PASSWORD = 1112;
    public static final int GET_USERINFO_FAILURE = 1113;
    public static final int USER_ACTIVATED = 1114;
    public static final int ACTIVATE_LINK_FAILURE = 1115;
    public static final int USERINFO_MODIFICATION_FAILURE = 1116;
    public static final int LOGOUT_FAILURE = 1118;
    public static final int PRIVATE_PASSWORD_MODIFICATION_FAILURE = 1119;
    public static final int PHONENO_BINDED = 1128;
    public static final int DEVICE_DISABLED = 1130;
    public static final int AUTHCODE_FAILURE = 1133;
    public static final int AUTHCODE_EXPIRED = 1134;
    public static final int USER_UNBIND_PHONENO = 1136;
    public static final int PASSWORD_MODIFICATION_FAILURE = 1138;
    public static final int PHONENO_REGISTER_REQUIRED = 1139;
    public static final int ILLIGEL_PRIVATE_PASSWORD = 1140;
    public static final int ILLIGEL_DEVICE = 1146;
    public static final int USER_UNACTIVITED = 1147;
    public static final int USER_PASSWORD_EMPTY = 1149;
    public static final int NETWORK_FAILURE = 1151;
    public static final int USER_UNAUTHED = 1155;
    public static final int AUTHCODE_SENT_BEYOND_MAXIMUM = 1156;
    public static final int NICKNAME_EXISTED = 1157;
    public static final int USER_FORBIDDEN = 1158;
    public static final int SESSION_EXPIRED = 1163;
    public static final int DEVICEID_ABSENT = 1167;
    public static final int THIRD_BINDED = 1186;

    /**
     * This block runs from 2000 to 2035, with no codes from 2029 to 2033.
     */
    public static final int ILLIGEL_RESPONSE_TYPE = 2000;
    public static final int APPID_REQUIRED = 2001;
    public static final int APPKEY_REQUIRED = 2002;
    public static final int ILLIGEL_HTTP_AUTHORIZATION = 2003;
    public static final int ILLIGEL_GRANT_TYPE = 2004;
    public static final int CODE_REQUIRED = 2005;
    public static final int REFRESH_TOKEN_REQUIRED = 2006;
    public static final int ACCESS_TOKEN_REQUIRED = 2007;
    public static final int APPID_ABSENT = 2008;
    public static final int ILLIGEL_APPKEY = 2009;
    public static final int ILLIGEL_REDIRECT_URL = 2010;
    public static final int APP_OFFLINE = 2011;
    public static final int HTTP_POST_REQUIRED = 2012;
    public static final int ILLIGEL_ACCESS_TOKEN = 2013;
    public static final int ACCESS_TOKEN_EXPIRED = 2014;
    public static final int ACCESS_TOKEN_ABOLISHED = 2015;
    public static final int VALIDATE_ACCESS_TOKEN_FAILURE = 2016;
    public static final int GET_APPID_FAILURE = 2017;
    public static final int GET_CODE_FAILURE = 2018;
    public static final int GET_ACCESS_TOKEN_BY_CODE_FAILURE = 2019;
    public static final int CODE_REUSED = 2020;
    public static final int GET_ACCESS_TOKEN_FAILURE = 2021;
    public static final int GET_REFRESH_TOKEN_FAILURE = 2022;
    public static final int GET_APP_SCOPE_FAILURE = 2023;
    public static final int GET_APP_SCOPE_ON_USER_FAILURE = 2024;
    public static final int GET_API_FAILURE = 2025;
    public static final int AUTHORIZE_SCOPE_FAILURE = 2026;
    public static final int AUTHORIZE_EXPIRETIME_FAILURE = 2027;
    public static final int API_UNAUTHORIZED = 2028;
    public static final int APP_APPLY_PERMISSIONS_REQUIRED = 2034;
    public static final int ILLEGAL_ACCESS_UID = 2035;

    /**
     * This block runs from 3000 to 3006 with no gaps. NETWORK_UNAVAILABLE is 3006, while
     * NETWORK_FAILURE is 1151. They are separate values, so a test for one never matches the
     * other.
     */
    public static final int HTTP_FAILURE = 3000;
    public static final int HTTP_REQ_FAILURE = 3001;
    public static final int HTTP_RES_FAILURE = 3002;
    public static final int HTTP_RECV_FAILURE = 3003;
    public static final int HTTP_CLIENT_PROTOCOL_FAILURE = 3004;
    public static final int HTTP_IOEXCEPTION = 3005;
    public static final int NETWORK_UNAVAILABLE = 3006;
    
    /**
     * This block runs from 4000 to 4011 with no gaps, declared in order.
     */
    public static final int INPUT_APPID_MISMATCH = 4000;
    public static final int JSON_PARSE_FAILURE = 4001;
    public static final int SERVER_UNINSTALLED = 4002;
    public static final int SERVER_STARTUP_FAILURE = 4003;
    public static final int ILLIGEL_APPID_CONFIGURATION = 4004;
    public static final int RESPONSE_MISMATCH = 4005;
    public static final int RPC_FAILURE = 4006;
    public static final int ZIP_FAILURE = 4007;
    public static final int UNZIP_FAILURE = 4008;
    public static final int USERID_REQUIRED = 4009;
    public static final int GET_LOCAL_LOGININFO_FAILED = 4010;
    public static final int REQ_UNSUPPORTED = 4011;

    /**
     * The ticket the code or token was asked with is no longer valid: log in again.
     */
    public static boolean isNeedRelogin(int rcode) {
        // Only 1163 gives true. ACCESS_TOKEN_EXPIRED (2014), ACCESS_TOKEN_ABOLISHED (2015) and
        // USER_UNLOGINED (1107) all give false, so this check alone does not cover those codes.
        return SESSION_EXPIRED == rcode;
    }

    /**
     * Returns true only for USER_UNBIND_PHONENO (1136). PHONENO_BINDED (1128) and THIRD_BINDED
     * (1186) both give false, because the test is a single equality with no range or set of codes.
     */
    public static boolean isUnbind(int rcode) {
        return USER_UNBIND_PHONENO == rcode;
    }
}
