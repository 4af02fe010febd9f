package com.zalrelor.example;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example host under Robolectric (the README's start command) and prints what it
 * logged.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The user grants the phone permission, as a host app asks for it.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

		Robolectric.buildActivity(ExampleActivity.class).setup();
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
			System.out.println("[example] " + item.msg);
		}
	}
}
