package com.zalrelor.example;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.zalrelor.uac.stubs.AccountServer;
import com.zalrelor.uac.stubs.Accounts;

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
		// Its manifest declares the SDK's screens that the new entry point checks for.
		for (String name : new String[] { "AssistActivity", "FindpwdActivity", "RegisterActivity", "LoginActivity", "OAuth2Activity" }) {
			ActivityInfo info = new ActivityInfo();
			info.name = "com.zalrelor.uac.android.api.view." + name;
			info.packageName = app.getPackageName();
			shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
		}

		Robolectric.buildActivity(ExampleActivity.class).setup();

		// Again with a token that the stand-in account server issued earlier to a user it knows.
		AccountServer server = AccountServer.get();
		Accounts.User user = server.accounts.register("example-user", "example-password");
		Accounts.Grant grant = server.accounts.issue(ExampleActivity.APP_ID, user);
		Bundle saved = new Bundle();
		saved.putString("openId", user.openId);
		saved.putString("accessToken", grant.accessToken);
		saved.putString("refreshToken", grant.refreshToken);
		saved.putLong("expireTimeMillis", grant.expireTimeMillis);
		Intent intent = new Intent(app, ExampleActivity.class).putExtra("savedToken", saved);
		Robolectric.buildActivity(ExampleActivity.class, intent).setup();

		Thread.sleep(5000);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
			System.out.println("[example] " + item.msg);
		}
	}
}
