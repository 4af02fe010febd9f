package com.zalrelor.uac.android.common.aidl;

import android.os.Bundle;

/** The outcome of one call on the account app's SSO service. */
interface OnInvokeListener {
	void onResult(in Bundle value);
	void onError(int error, String message);
	void onCancel();
}
