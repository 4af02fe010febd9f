package com.zalrelor.uac.android.common.aidl;

import android.os.Bundle;
import com.zalrelor.uac.android.common.aidl.OnInvokeListener;

/** The account app's SSO service, bound by SSOConnMgr. */
interface SSOInvoker {
	int version();
	void invoke(String method, in Bundle input, OnInvokeListener listener);
}
