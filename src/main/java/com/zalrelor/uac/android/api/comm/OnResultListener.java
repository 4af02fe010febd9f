/*
 * Callback for the outcome of a request: a result bundle, an error described by ErrInfo, or a
 * cancel.
 */
package com.zalrelor.uac.android.api.comm;

import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;

public interface OnResultListener {
	void onResult(Bundle response);
	void onError(ErrInfo info);
	void onCancel();
}
