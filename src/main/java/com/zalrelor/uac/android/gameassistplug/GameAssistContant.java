/*
 * Holds shared constants for the game assistant. They include preference key names, under which
 * GameAssistApi stores transparency and floating-window position, and web page addresses, some
 * with %s slots for String.format. There are also integer codes 0 to 7 for assistant screens, two
 * string keys for message and forum URLs, and the screen width and height.
 */
package com.zalrelor.uac.android.gameassistplug;

public class GameAssistContant {

    /**
     * 游戏小退最后位置
     */
    public static final String LAST_LOCATION_X = "LAST_LOCATION_X";
    /**
     * Written as a pair by setFloatWindowLocation, in pixels from the left and top edges.
     */
    public static final String LAST_LOCATION_Y = "LAST_LOCATION_Y";
    public static final String ACTIVITY_TYPE = "ACTIVITY_TYPE";

    /**
     * cp网页论坛地址
     */
    public static final String CP_GAMEASSIST_FORUMURL = "http://openapi.assistcloud.example/oauth2/gamebbs?appid=%s&uid=%s";

    /**
     * 游戏小退透明度
     */
    public static final String SMALL_FLOAT_TRANSPARENCY = "SMALL_FLOAT_TRANSPARENCY";

	/**
	 * Password-recovery page addresses; only the third takes a %s, filled with the account name.
	 */
	public static final String PASSPORT_ZALRELOR_URL = "https://passport.accountcloud.example/mobile/forget/?titlebar=0";
    public static final String PASSPORT_IVVI_URL = "http://passport.phonecloud.example/mobile/forget/?titlebar=0";
    public static final String PASSPORT_360_URL = "http://i.360.cn/findpwdwap?client=app&account=%s";
	
	/**
	 * 消息,0 大厅 1 用户基本信息,2  修改个人信息，3 密码4  礼包 ,5 用户，6 升级,7
	 */
	/** 消息,0 */
	public static final int GAMEASSIST_TYPE_MESSAGE = 0;
	/** 大厅1  */
	public static final int GAMEASSIST_TYPE_FORUM = 1;
	/** 用户基本信息,2 */
	public static final int GAMEASSIST_TYPE_INFO = 2;
	/** 修改个人信息，3 */
	public static final int GAMEASSIST_TYPE_MORE_INFO = 3;
	/** 密码4  */
	public static final int GAMEASSIST_TYPE_CHANGEPWD = 4;
	/** 礼包 ,5*/
	public static final int GAMEASSIST_TYPE_GIFT = 5;
	
	/** 用户，6  */
	public static final int GAMEASSIST_TYPE_CHANGEUSER = 6;
	
	/** 升级,7 */
	public static final int GAMEASSIST_TYPE_UPGRADE = 7;
	
	/** 消息ID  */
	public static final String KEY_MESSAGE_URL = "message_url";
	/** 论坛 */
	public static final String KEY_FORUM_URL = "forum_url";
	
	/**
	 * 设备屏幕宽高
	 */
	public static int screenWidth = 0;
	/**
	 * Unlike the other members, these two are mutable statics shared across the process, and they
	 * hold 0 until assigned.
	 */
	public static int screenHeight = 0;
	
	
	
}
