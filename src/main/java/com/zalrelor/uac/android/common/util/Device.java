/*
 * Rejects device ids that are empty or consist only of zeros and hyphens: "000-000" fails,
 * "000-001" passes.
 */
package com.zalrelor.uac.android.common.util;

/**
 * Checks on the device id SystemUtils builds ("meid-imei", a part that could not be read is
 * all zeros).
 */
public class Device {

	/** An id is valid when it was read at all: not empty and not made of zeros alone. */
	public static boolean valid(String deviceId) {
		return !TextUtils.isEmpty(deviceId) && !deviceId.matches("[0-]+");
	}
}
