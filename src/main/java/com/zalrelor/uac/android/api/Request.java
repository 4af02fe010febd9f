/*
 * Defines synchronous and asynchronous calls that deliver either a result or an ErrInfo to
 * OnResponseListener, not through the int return.
 */
package com.zalrelor.uac.android.api;

import android.os.Bundle;

public interface Request {
	public int request(final String method, final String url, final Bundle params,
			final OnResponseListener listener);

	public int requestAsync(final String method, final String url, final Bundle params,
			final OnResponseListener listener);

	public static interface OnResponseListener {
		public void onResponse(Object obj);
		public void onError(ErrInfo error);
	}
}
