/*
 * Checks user input and a few device facts with plain boolean or string results; each input check
 * rejects null or empty text before any pattern or file test.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks of what the user types into the SDK's screens.
 */
public class ValidUtils {

	/** 18 characters: digits, the last one may be the letter X. */
	private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$");

	private static final int REAL_NAME_MAX_LENGTH = 20;

	public static boolean isRealNameValid(String name) {
		// Length counts UTF-16 units of the untrimmed name: "   " fails as blank, 20 characters
		// pass and 21 fail.
		return !TextUtils.isEmpty(name) && name.trim().length() > 0 && name.length() <= REAL_NAME_MAX_LENGTH;
	}

	public static boolean isIdCardValid(String idCard) {
		return !TextUtils.isEmpty(idCard) && ID_CARD.matcher(idCard).matches();
	}

	/** A temporary account (one the server made for a light register) is named "CT...". */
	public static boolean isTemporaryAccount(String username) {
		return !TextUtils.isEmpty(username) && username.startsWith("CT");
	}

	/** The brand of the device the SDK runs on, in lower case. */
	public static String checkBrand(Context context) {
		return (null == Build.BRAND) ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
	}

	public static boolean isLoaclFileExists(String path) {
		// isFile is false for directories and for paths the app cannot see.
		return !TextUtils.isEmpty(path) && new File(path).isFile();
	}

	/** An http or https URL with a host. */
	public static boolean isUrlValid(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		Uri uri = Uri.parse(url);
		return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && !TextUtils.isEmpty(uri.getHost());
	}
}
