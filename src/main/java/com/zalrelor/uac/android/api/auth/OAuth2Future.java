/*
 * Read-only view of an asynchronous auth call: done or cancelled state, error, and result with
 * optional timeout.
 */
package com.zalrelor.uac.android.api.auth;

import com.zalrelor.uac.android.api.ErrInfo;

import java.util.concurrent.TimeUnit;

public interface OAuth2Future<V extends Object> {
	boolean isDone();
	ErrInfo getError();
	boolean isCanceled();
	V getResult();
	V getResult(long timeout, TimeUnit unit);
}
