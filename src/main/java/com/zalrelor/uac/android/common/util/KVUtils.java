package com.zalrelor.uac.android.common.util;

import android.os.Bundle;

/**
 * Null-safe reads and writes of the key-value bundles that the SDK passes around.
 */
public class KVUtils {

	/** Puts the value unless it is null, so that an absent value stays absent. */
	public static void put(Bundle bundle, String key, String value) {
		if (null != bundle && null != value) {
			bundle.putString(key, value);
		}
	}

	public static String get(Bundle bundle, String key) {
		return (null == bundle) ? null : bundle.getString(key);
	}
}
