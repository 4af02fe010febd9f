/*
 * Maps a result code to its text in two lookups; getString and getResId return the same value, the
 * text itself rather than an id.
 */
package com.zalrelor.uac.android.api.view.basic;

import com.zalrelor.uac.android.api.comm.StringResource;

/**
 * The prompt text shown for a result code: StringResource names its key, L10NString gives the
 * text for the current brand.
 */
public class PromptResource {

	public static String getResId(int rcode) {
		return L10NString.getString(StringResource.getKeyByRcode(rcode));
	}

	public static String getString(int rcode) {
		return getResId(rcode);
	}
}
