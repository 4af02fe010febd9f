/*
 * Null-tolerant string tests: every pattern check first rejects null or empty text, so none of
 * them throws on such input.
 */
package com.zalrelor.uac.android.common.util;

import java.util.regex.Pattern;

/**
 * String checks used by the SDK's requests and screens.
 */
public class TextUtils {

	/**
	 * Eleven digits starting with 1: "12345678901" passes, while "1234567890" and "+112345678901"
	 * fail.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern NUMBER = Pattern.compile("^\\d+$");

	public static boolean isEmpty(String s) {
		return null == s || s.length() == 0;
	}

	/** True when any of the texts is empty. */
	public static boolean isEmpty(String... texts) {
		for (String s : texts) {
			if (isEmpty(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Two nulls count as equal; equal is only an alias.
	 */
	public static boolean equals(String a, String b) {
		return (null == a) ? null == b : a.equals(b);
	}

	public static boolean equal(String a, String b) {
		return equals(a, b);
	}

	public static boolean isPhone(String s) {
		return !isEmpty(s) && PHONE.matcher(s).matches();
	}

	public static boolean isEmail(String s) {
		return !isEmpty(s) && EMAIL.matcher(s).matches();
	}

	public static boolean isNumberic(String s) {
		return !isEmpty(s) && NUMBER.matcher(s).matches();
	}
}
