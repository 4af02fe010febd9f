package com.zalrelor.uac.android.common.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Small helpers the SDK's screens share.
 */
public class SDKUtils {

	public static void setBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}
}
