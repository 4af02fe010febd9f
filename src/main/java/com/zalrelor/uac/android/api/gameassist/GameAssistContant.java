/*
 * Shared constants for the game assistant: preference keys, activity-type codes, and the screen
 * size that GameAssistWindowManager records when it is constructed.
 */
package com.zalrelor.uac.android.api.gameassist;

public class GameAssistContant {
	/**
	 * Preference keys for the small window's saved x and y, written on drag and on hide and read
	 * when the window is built.
	 */
	public static final String LAST_LOCATION_X = "LAST_LOCATION_X";
	public static final String LAST_LOCATION_Y = "LAST_LOCATION_Y";
	public static final String ACTIVITY_TYPE = "ACTIVITY_TYPE";
	/**
	 * Format string whose two %s slots take the appid and uid values, in that order.
	 */
	public static final String CP_GAMEASSIST_FORUMURL = "http://openapi.example/oauth2/gamebbs?appid=%s&uid=%s";
	/**
	 * Preference key for the small button's alpha, stored as an int from 0 to 255.
	 */
	public static final String SMALL_FLOAT_TRANSPARENCY = "SMALL_FLOAT_TRANSPARENCY";
	
	/** 标识打开信息界面的SystemSettingsActivity的按钮类型 */
	public static final int ACTIVITY_TYPE_INFORMATION = 0;
	
	/** 标识打开修改密码界面的SystemSettingsActivity的按钮类型 */
	public static final int ACTIVITY_TYPE_CHANGEPWD = 1;
	
	/** 标识打开版本升级界面的SystemSettingsActivity的按钮类型 */
	public static final int ACTIVITY_TYPE_UPGRADE = 2;
	
	/** 标识打开手机验证界面的SystemSettingsActivity的按钮类型 */
	public static final int ACTIVITY_TYPE_PHONEVERIFICATION = 3;
	
	/** 标识打开为没有设置密码用户设置密码界面的SystemSettingsActivity的按钮类型 */
	public static final int ACTIVITY_TYPE_SETNEWPWD = 4;
	
	/** 标识打开修改密码界面的SystemSettingsActivity的按钮类型 */
	public static final int ACTIVITY_TYPE_CHNAGENEWPWD = 5;
	
	public static final int ACTIVITY_TYPE_LOGOUT = 6;
	
	
	/** 保存的应用程序的appId */
	public static final String APP_ID = "APP_ID";
	
	/**
	 * 记录手机横屏宽度
	 */
	public static int screenWidth = 0;
	
	
	/**
	 * 记录手机横屏高度
	 */
	public static int screenHeight = 0;
	
	
}
