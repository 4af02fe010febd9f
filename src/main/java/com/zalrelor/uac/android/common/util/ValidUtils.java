package com.zalrelor.uac.android.common.util;

import java.util.regex.Pattern;

/**
 * Checks of what the user types into the SDK's screens.
 */
public class ValidUtils {

	/** 18 characters: digits, the last one may be the letter X. */
	private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$");

	private static final int REAL_NAME_MAX_LENGTH = 20;

	public static boolean isRealNameValid(String name) {
		return !TextUtils.isEmpty(name) && name.trim().length() > 0 && name.length() <= REAL_NAME_MAX_LENGTH;
	}

	public static boolean isIdCardValid(String idCard) {
		return !TextUtils.isEmpty(idCard) && ID_CARD.matcher(idCard).matches();
	}
}
