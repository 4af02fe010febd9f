/*
 * Keeps one process-wide application context behind a weak reference. setContext stores the
 * application context of whatever it is given, and getContext returns it, or null before any set
 * or once it has been collected.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextUtils
{
	private static final String TAG = "ContextUtils";
	
	public static synchronized void setContext(Context context)
	{
		if (null != context)
		{
			if (null == reference)
			{
				Context appctx = context.getApplicationContext();
				LOG.i(TAG, "[appctx:" + appctx + "][old:null] set application context");
				reference = new WeakReference<Context>(appctx);
			}
			else
			{
				Context oldctx = reference.get();
				Context appctx = context.getApplicationContext();
				
				// Identity check, so repeated calls from the same application leave the reference
				// untouched.
				if (oldctx != appctx)
				{
					LOG.i(TAG, "[appctx:" + appctx + "][old:" + oldctx + "] replace application context");
					reference = new WeakReference<Context>(appctx);
				}
			}
		}
	}

	public static Context getContext()
	{
		if (null != reference)
		{
			return reference.get();
		}
		
		return null;
	}
	
	private static WeakReference<Context> reference = null;
}
