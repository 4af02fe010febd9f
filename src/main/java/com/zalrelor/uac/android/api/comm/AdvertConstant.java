/*
 * Shared static flags and download paths; the non-final fields can be reassigned at runtime by any
 * caller.
 */
package com.zalrelor.uac.android.api.comm;

public class AdvertConstant {
	public static final String TAG = "advert";
	public static boolean isFromGameCenter = true;
	public static boolean ISFROMASSET = true;
	public static boolean DELETEAPK_INSTALLED = false;  // 是否删除安装文件
	public static String ADVERT_DOWNLOAD_BASE_PATH_DATA = "/mnt/sdcard";
	public static String APK_PATH_DATA = "/apk/force_install/";
	/**
	 * This value is computed once, during class initialization, so later changes to the two parts
	 * above do not update it.
	 */
	public static String FORCE_INSTALL_DOWNLOAD_APK_PATH = ADVERT_DOWNLOAD_BASE_PATH_DATA + APK_PATH_DATA;
	public static final boolean DOWNLOAD_NEED_PROMPT = false;  // 下载前是否提示用户
}
