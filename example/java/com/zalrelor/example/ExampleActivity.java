package com.zalrelor.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Zalrelor;
import com.zalrelor.uac.android.api.auth.OAuth2;
import com.zalrelor.uac.android.api.internal.Zalrelor2;

/**
 * A host app's part: it makes the SDK instance with its appId and appKey, calls the SDK's jobs and
 * logs what comes back under the tag "Example".
 */
public class ExampleActivity extends Activity {

	public static final String TAG = "Example";
	public static final String APP_ID = "1010001";
	public static final String APP_KEY = "example-app-key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Zalrelor zalrelor = Zalrelor.createInstance(this, APP_ID, APP_KEY);
		Log.i(TAG, "createInstance: " + (zalrelor == Zalrelor.getInstance(APP_ID)));
		Log.i(TAG, "getToken appId: " + zalrelor.getToken().getAppId());
		Log.i(TAG, "isNetworkAvailable: " + zalrelor.isNetworkAvailable());
		Log.i(TAG, "isSSOEnabled: " + zalrelor.isSSOEnabled());

		Zalrelor2 zalrelor2 = Zalrelor2.createInstance(this, APP_ID, APP_KEY);
		Log.i(TAG, "Zalrelor2 getConfiguration appId: " + zalrelor2.getConfiguration().getAppId());

		zalrelor.logout(this, new Listener("logout"));
	}

	/** Logs each outcome of an SDK call. */
	private static class Listener implements OAuth2.OnAuthListener {
		private final String job;

		Listener(String job) {
			this.job = job;
		}

		@Override
		public void onDone(Object obj) {
			Log.i(TAG, job + " done: " + obj);
		}

		@Override
		public void onError(ErrInfo error) {
			Log.i(TAG, job + " error: " + error.getError());
		}

		@Override
		public void onCancel() {
			Log.i(TAG, job + " cancel");
		}
	}
}
