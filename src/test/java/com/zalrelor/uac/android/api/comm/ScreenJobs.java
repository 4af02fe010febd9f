package com.zalrelor.uac.android.api.comm;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.stubs.AccountServer;
import com.zalrelor.uac.stubs.Accounts;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of the SDK's own screens share: the stand-in, LocalClient as its caller uses it, and waiting. */
public abstract class ScreenJobs {

	protected Application app;
	protected AccountServer server;
	protected LocalClient client;

	protected static final String OWN_APP = "1010001";

	/** What a LocalClient call ended with. */
	protected static class Result implements OnResultListener {
		volatile Bundle bundle;
		volatile ErrInfo error;
		volatile boolean cancelled;
		volatile boolean done;

		public void onResult(Bundle response) { bundle = response; done = true; }
		public void onError(ErrInfo info) { error = info; done = true; }
		public void onCancel() { cancelled = true; done = true; }
	}

	@Before
	public void setUpScreens() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		server = AccountServer.get();
		// The entry point that hands out LocalClient has set the SDK's context by then.
		ContextUtils.setContext(app);
		// An app of the maker's own (its id starts with 101): it needs no consent.
		server.accounts.registerApp(OWN_APP, "Own app", "");
		SettingsPersistence.get(app).clearLoginInfo();
		client = new LocalClient(app);
	}

	protected Result call(String method, String appId) throws Exception {
		Bundle input = new Bundle();
		input.putString("appId", appId);
		Result result = new Result();
		assertEquals(0, client.invoke(method, input, result));
		return result;
	}

	/** Runs the main looper until the condition holds (the SDK answers on its worker threads). */
	protected static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}

	protected Intent nextStarted(Class<?> activity) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The activity that the SDK started last, created from the intent it was given. */
	protected <T extends Activity> T start(Class<T> activity) {
		return Robolectric.buildActivity(activity, nextStarted(activity)).setup().get();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static boolean visible(Activity activity, int id) {
		return View.VISIBLE == activity.findViewById(id).getVisibility();
	}

	/** A user the stand-in knows, with an app. */
	protected Accounts.User user(String username) {
		Accounts.User user = server.accounts.find(username);
		return (null != user) ? user : server.accounts.register(username, "secret1");
	}

	/** Logs the user in on the login screen that the SDK started. */
	protected LoginActivity logIn(String username, String password) throws Exception {
		LoginActivity login = start(LoginActivity.class);
		((TextView) login.findViewById(R.id.uac_login_username)).setText(username);
		((TextView) login.findViewById(R.id.uac_login_password)).setText(password);
		click(login, R.id.uac_login_login_button_login);
		return login;
	}

	protected static LoginInfo stored() {
		return SettingsPersistence.get(RuntimeEnvironment.getApplication()).getLoginInfo();
	}

	/** Stores a login of that user as the login screen does. */
	protected LoginInfo loggedIn(String username) throws Exception {
		user(username);
		Result ticket = call("getTicket", OWN_APP);
		logIn(username, "secret1");
		until(() -> ticket.done);
		return stored();
	}
}
