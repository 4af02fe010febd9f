/*
 * A single static field with no synchronisation; it is null until setUacBrand is called.
 */
package com.zalrelor.uac.android.common;

/**
 * Process-wide SDK settings: the brand whose texts the screens show.
 */
public class Config {

	private static String uacBrand = null;

	public static String getUacBrand() {
		return uacBrand;
	}

	public static void setUacBrand(String brand) {
		uacBrand = brand;
	}
}
