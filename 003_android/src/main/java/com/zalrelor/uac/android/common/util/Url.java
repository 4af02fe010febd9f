package com.zalrelor.uac.android.common.util;

public class Url {

    public final static String UMGR =
         "http://usermgr.service.example/UserManage/usermgrnewprofilter/";
    public final static String THIRD_LOGIN =
         "http://usermgr.service.example/UserManage/usermgrnewprofilter/";
    public static final String HOST_UMGR = "usermgr.service.example";
    public static final String HOST_UAC = "passport.service.example";
    public static final String UAC_WAP_URL = "http://" + HOST_UAC + "/wap";
    public static final String UAC_MOBILE = "http://" + HOST_UAC + "/uac";
    public static final String UAC_API = "http://openapi.service.example/api/m";
    public static final String REDIRECT_URI = "auth://auth.service.example";
    public static final String GET_PHONE_URL =
            "http://usermgr.service.example/UserManage/get_contactinfo";
    
    public static final String SCORE_URL = "http://www.portal.example/uac";
    
    public static final String FILE_URL = "http://file.service.example/rest/2.0/upload/headimg";
}
