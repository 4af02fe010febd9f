/*
 * Exposes one public constant holding a dotted version string.
 */
package com.zalrelor.uac.android.api;

/**
 * 记录版本号<br>
 */
public class Release {

    /**
     * Compile-time constant, so other classes may inline its value when compiled.
     */
    public static final String VERSION = "2.2.6";
}
