/*
 * A Robolectric test that starts ExampleActivity three times against the account stubs and prints
 * the lines it logged. The first run has no saved token and no account app. The second carries a
 * grant that the stub server issued to the registered user. The third has no token again, but the
 * account app is installed with that user signed in. After each start, followPages pumps the main
 * looper and answers any AssistActivity the SDK launched by submitting the registered user's name
 * and password.
 */
package com.zalrelor.example;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.zalrelor.uac.android.api.comm.AssistActivity;
import com.zalrelor.uac.stubs.AccountApp;
import com.zalrelor.uac.stubs.AccountServer;
import com.zalrelor.uac.stubs.Accounts;
import com.zalrelor.uac.stubs.PassportPages;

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

		AccountServer server = AccountServer.get();
		// The same name and password are submitted on every passport page in followPages.
		Accounts.User user = server.accounts.register("example-user", "example-password");
		PassportPages pages = new PassportPages(server.accounts);

		// No account app on the device: the SDK opens its passport pages, where the user signs in.
		Robolectric.buildActivity(ExampleActivity.class).setup();
		followPages(app, pages, 5000);

		// Again with a token that the stand-in account server issued earlier to the user.
		Accounts.Grant grant = server.accounts.issue(ExampleActivity.APP_ID, user);
		Bundle saved = new Bundle();
		saved.putString("openId", user.openId);
		saved.putString("accessToken", grant.accessToken);
		saved.putString("refreshToken", grant.refreshToken);
		saved.putLong("expireTimeMillis", grant.expireTimeMillis);
		Intent intent = new Intent(app, ExampleActivity.class).putExtra("savedToken", saved);
		Robolectric.buildActivity(ExampleActivity.class, intent).setup();
		followPages(app, pages, 5000);

		// Again with no token, now with the system account app installed and the user signed in on it.
		AccountApp.install(app, user);
		Robolectric.buildActivity(ExampleActivity.class).setup();
		followPages(app, pages, 5000);

		// ShadowLog keeps every log line from all three runs; only those under the example's tag
		// are printed.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
			System.out.println("[example] " + item.msg);
		}
	}

	/** For a while runs the main looper and plays each passport page the SDK opens: the user signs in. */
	private static void followPages(Application app, PassportPages pages, long millis) throws InterruptedException {
		// The loop polls every 10 ms until the deadline passes, and it runs the full time even
		// when no page opens, so each call lasts about 5000 ms.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			// Only AssistActivity starts are answered; any other started activity is taken off the
			// queue and dropped.
			if (null != next && AssistActivity.class.getName().equals(next.getComponent().getClassName())) {
				AssistActivity page = PassportPages.open(next);
				// Submitting the form yields the page the passport flow would load next, and
				// redirecting the opened page there completes the sign-in.
				PassportPages.redirect(page, pages.submit(PassportPages.loadedUrl(page), "example-user", "example-password"));
			}
		}
	}
}
