package com.zalrelor.uac.android.common.callback;

import android.os.Bundle;

/** The result of an SDK screen, handed back to the one that started it. */
interface IActivityResponse {
	void onResult(in Bundle value);
	void onError(int error, String message);
	void onCancel();
}
