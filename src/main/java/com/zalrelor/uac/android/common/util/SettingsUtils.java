/*
 * Reads and writes string values in Android system settings, turning every failure into a logged
 * warning plus a fallback result instead of an exception.
 */
package com.zalrelor.uac.android.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class SettingsUtils {

    private static final String TAG = "SettingsUtils";
    
    public static boolean putString(Context context, String name, String value) {
        boolean res = false;
        // Bad arguments are only logged; execution still enters the try block, whose catch turns
        // any failure into a false result.
        if (null == context || empty(name)) {
            LOG.w(TAG, "[name:"+name+"][value:"+value+"] put string failed(illegal paramter)");
        }
        try {
            // A null value is written as an empty string, so getString later returns "" instead of
            // its default.
            value = (null == value) ? "" : value;
            ContentResolver resolver = context.getContentResolver();
            res = Settings.System.putString(resolver, name, value);
        } catch (Throwable e) {
            LOG.w(TAG, "[name:"+name+"][value:"+value+"] put string failed(Throwable): " + e.getMessage());
        }
        return res;
    }
    
    public static String getString(Context context, String name, String defaultValue) {
        String res = defaultValue;
        if (null == context || empty(name)) {
            LOG.w(TAG, "[name:"+name+"][defaultValue:"+defaultValue+"] get string failed(illegal paramter)");
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            String value = Settings.System.getString(resolver, name);
            // Only a missing setting (null) falls back to defaultValue; a stored empty string is
            // returned as is.
            res = (null == value) ? defaultValue : value;
        } catch (Throwable e) {
            LOG.w(TAG, "[name:"+name+"][defaultValue:"+defaultValue+"] put string failed(Throwable): " + e.getMessage());
        }
        return res;
    }
    
    private static boolean empty(String text) {
        return (null == text || text.length() <= 0);
    }
    
}
