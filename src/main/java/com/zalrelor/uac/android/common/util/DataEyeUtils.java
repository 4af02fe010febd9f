/*
 * Resolves the analytics class by name on every call and swallows every Throwable, so a missing
 * class or member, an access failure or an exception inside the invoked method each end in one
 * warning line.
 */
package com.zalrelor.uac.android.common.util;

/**
 * Reports to the optional analytics package by reflection. When the host app does not ship it,
 * every call only logs and returns.
 */
public class DataEyeUtils {

	private static final String TAG = "DataEyeUtils";

	/** The value of a static field of that class, or null. */
	public static Object getField(String className, String field) {
		try {
			// A null receiver works only for static fields, and getField sees public fields only,
			// inherited ones included.
			return Class.forName(className).getField(field).get(null);
		} catch (Throwable t) {
			LOG.w(TAG, "[class:" + className + "][field:" + field + "] get field failed: " + t);
			return null;
		}
	}

	/** Calls the static method of that class with one argument. */
	public static void report1Param(String className, String method, Class<?> paramType, Object param) {
		try {
			// getMethod matches parameter types exactly: a method declared with int needs
			// int.class, not Integer.class, though param itself may be the boxed value.
			Class.forName(className).getMethod(method, paramType).invoke(null, param);
		} catch (Throwable t) {
			LOG.w(TAG, "[class:" + className + "][method:" + method + "] report failed: " + t);
		}
	}

	/** Calls the static method of that class without arguments. */
	public static void report(String className, String method) {
		try {
			Class.forName(className).getMethod(method).invoke(null);
		} catch (Throwable t) {
			LOG.w(TAG, "[class:" + className + "][method:" + method + "] report failed: " + t);
		}
	}
}
