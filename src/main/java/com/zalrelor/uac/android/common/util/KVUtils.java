/*
 * Wraps Bundle, Intent and JSONObject access so that a null container or null value becomes a
 * no-op or a default instead of an exception. Single-key copies go through a trimmed Bundle copy,
 * which keeps the value's stored type without the caller naming it.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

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

	/** Puts the value into the intent's extras unless it is null. */
	public static void put(Intent intent, String key, String value) {
		if (null != intent && null != value) {
			intent.putExtra(key, value);
		}
	}

	/** Copies the value of that key, whatever its type, from the bundle into the intent's extras. */
	public static void put(Intent intent, Bundle src, String key) {
		if (null != intent && null != src && src.containsKey(key)) {
			// Copies all of src, then strips every other key, leaving a one-entry bundle whose
			// value keeps its type: src {a: 1, b: "x"} with key "b" leaves {b: "x"}. The loop
			// walks src's keys while removing from the copy, so the set being iterated is never
			// modified.
			Bundle one = new Bundle(src);
			for (String k : src.keySet()) {
				if (!k.equals(key)) {
					one.remove(k);
				}
			}
			// putExtras merges, replacing any extra already stored under the same key.
			intent.putExtras(one);
		}
	}

	/**
	 * The same skip-on-null rule for JSON, so the key stays absent instead of holding JSON null.
	 */
	public static void put(JSONObject json, String key, String value) throws JSONException {
		if (null != json && null != value) {
			json.put(key, value);
		}
	}

	public static String get(Bundle bundle, String key) {
		// Also null when the key is missing or its value is not a String, because Bundle.getString
		// does not convert.
		return (null == bundle) ? null : bundle.getString(key);
	}

	public static void put(Bundle bundle, String key, boolean value) {
		if (null != bundle) {
			bundle.putBoolean(key, value);
		}
	}

	public static void put(Bundle bundle, String key, int value) {
		if (null != bundle) {
			bundle.putInt(key, value);
		}
	}

	public static void put(Bundle bundle, String key, long value) {
		if (null != bundle) {
			bundle.putLong(key, value);
		}
	}

	/** Copies the value of that key, whatever its type, from src into dst. */
	public static void put(Bundle dst, Bundle src, String key) {
		// The same trim-and-merge as the Intent version; putAll overwrites any value dst already
		// holds under that key.
		if (null != dst && null != src && src.containsKey(key)) {
			Bundle one = new Bundle(src);
			for (String k : src.keySet()) {
				if (!k.equals(key)) {
					one.remove(k);
				}
			}
			dst.putAll(one);
		}
	}

	public static String get(Intent intent, String key) {
		return (null == intent) ? null : intent.getStringExtra(key);
	}

	public static int getInt(Bundle bundle, String key, int defaultValue) {
		// The default also covers a missing key or a value of another type.
		return (null == bundle) ? defaultValue : bundle.getInt(key, defaultValue);
	}

	public static int getInt(Intent intent, String key, int defaultValue) {
		return (null == intent) ? defaultValue : intent.getIntExtra(key, defaultValue);
	}

	/** Copies every value of the bundle into the intent's extras. */
	public static void put(Intent intent, Bundle src) {
		if (null != intent && null != src) {
			intent.putExtras(src);
		}
	}

	public static void put(Intent intent, String key, int value) {
		if (null != intent) {
			intent.putExtra(key, value);
		}
	}

	public static String get(Bundle bundle, String key, String defaultValue) {
		// Gives defaultValue for a null bundle, a missing key, or a key explicitly mapped to null.
		return (null == bundle) ? defaultValue : bundle.getString(key, defaultValue);
	}

	/** The Bundle's values as one JSON object, each under its key. */
	public static String bundle2JSON(Bundle bundle) throws JSONException {
		JSONObject json = new JSONObject();
		// Needs a non-null bundle. String.valueOf turns every value into text, so int 3 becomes
		// "3" and a null value becomes the text "null".
		for (String key : bundle.keySet()) {
			json.put(key, String.valueOf(bundle.get(key)));
		}
		return json.toString();
	}
}
