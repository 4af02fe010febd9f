/*
 * Returns the current wall-clock time as decimal milliseconds since the epoch.
 */
package com.zalrelor.uac.android.common.util;

/**
 * The request time stamp sent as the "tm" query value.
 */
public class TimeUtils {

	public static String nowTime() {
		return String.valueOf(System.currentTimeMillis());
	}
}
