/*
 * Drives the Zalrelor.get entry point against AccountServer under Robolectric. Each test first
 * seeds the server and SettingsPersistence with a logged-in user through loggedIn. It then calls
 * login, loginNew, logout or isSSOEnabled and checks either the Bundle an Outcome listener
 * received or the next Activity the Application was asked to start. Outcome turns the asynchronous
 * listener into a blocking wait, and nextStarted idles the main looper so that screens posted from
 * background work appear. Tests that expect a screen never await the Outcome, because the flow
 * rests at that screen until its ActivityResponse is answered by hand.
 */
package com.zalrelor.uac.android.api;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.zalrelor.uac.android.api.comm.AuthenticateActivity;
import com.zalrelor.uac.android.api.comm.LoginActivity;
import com.zalrelor.uac.android.api.comm.OAuth2Activity;
import com.zalrelor.uac.android.api.comm.OnResultListener;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.stubs.AccountApp;
import com.zalrelor.uac.stubs.AccountServer;
import com.zalrelor.uac.stubs.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J15: the new entry point Zalrelor.get and its login, over QikuAuth and TKTResolver. */
@RunWith(RobolectricTestRunner.class)
public class NewApiLoginTest {

	/**
	 * Default app id for tests that need no particular one; within a test, Zalrelor.get returns
	 * the same instance for it on every call.
	 */
	static final String APP_ID = "5000123";

	Application app;
	AccountServer server;
	/**
	 * Built through create, start and resume, so login can start screens from a live Activity.
	 */
	Activity host;
	/**
	 * Filled by the tests that log a user in, so token assertions can compare against the user the
	 * server registered.
	 */
	Accounts.User user;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Granted before any Zalrelor call, so every test runs with the phone-state permission
		// held.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Each test registers its own user name, such as "j15-types", so that users and sessions
		// on the shared server stay apart.
		server = AccountServer.get();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** What a listener was given. */
	static class Outcome implements OnResultListener {
		/**
		 * Counted down by whichever callback fires first; await then returns, and any later
		 * callback only overwrites fields.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * The fields are volatile because a callback may run on a thread other than the one
		 * blocked in await.
		 */
		volatile Bundle result;
		volatile int error;
		volatile boolean canceled;

		Outcome await() throws InterruptedException {
			// Waits at most 10 seconds, so a flow that never answers fails with "no answer"
			// instead of hanging the test.
			assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
			return this;
		}

		public void onResult(Bundle bundle) { result = bundle; done.countDown(); }
		public void onError(ErrInfo e) { error = e.getError(); done.countDown(); }
		public void onCancel() { canceled = true; done.countDown(); }
	}

	/** A user logged in earlier: the server's session and the stored login share the ticket. */
	static Accounts.User loggedIn(Application app, AccountServer server, String name) {
		Accounts.User user = server.accounts.register(name, "secret1");
		String tkt = "sid-" + name;
		// The session key "sid-" + name is also the ticket stored in LoginInfo, so the client's
		// stored ticket resolves to this user on the server.
		server.accounts.sessions.put(tkt, user);
		// putLoginInfo must return true; otherwise the test stops here instead of failing later on
		// an absent login.
		assertTrue(SettingsPersistence.get(app).putLoginInfo(new LoginInfo(name, "secret1", user.uid, tkt)));
		return user;
	}

	/**
	 * Only "responseType" is set; the tests choose "code", "token" or "360token" through it.
	 */
	static Bundle input(String responseType) {
		Bundle input = new Bundle();
		input.putString("responseType", responseType);
		return input;
	}

	/**
	 * Polls up to 100 times, 100 ms apart, which is about 10 seconds. Each round idles the main
	 * looper so posted work runs, then takes the next started Intent. The first Intent found must
	 * target screen; an Intent for any other class fails the assertion rather than being skipped.
	 */
	static Intent nextStarted(Application app, Class<?> screen) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (null != intent) {
				assertEquals(screen.getName(), intent.getComponent().getClassName());
				return intent;
			}
			Thread.sleep(100);
		}
		fail("no screen started");
		// Unreachable after fail; it exists only because the method returns a value.
		return null;
	}

	Zalrelor authorizedZalrelor(String name, String appId) {
		user = loggedIn(app, server, name);
		// Records consent under the key "uid/appId", so login answers directly instead of opening
		// OAuth2Activity.
		server.accounts.authorized.add(user.uid + "/" + appId);
		return Zalrelor.get(host, appId);
	}

	@Test
	public void getChecksTheManifest() {
		Zalrelor z = Zalrelor.get(app, APP_ID);
		assertNotNull(z);
		// The same appId and context give back the cached instance.
		assertSame(z, Zalrelor.get(app, APP_ID));
		// With FindpwdActivity no longer declared, get refuses and returns null.
		shadowOf(app.getPackageManager()).removeActivity(
				new ComponentName(app, "com.zalrelor.uac.android.api.view.FindpwdActivity"));
		assertNull(Zalrelor.get(app, APP_ID));
		// The toast is posted to the main looper, so the looper is idled before reading its text.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("FindpwdActivity"));
	}

	@Test
	public void loginGivesCodeTokenAnd360Token() throws Exception {
		Zalrelor z = authorizedZalrelor("j15-types", APP_ID);
		Outcome code = new Outcome();
		z.login(host, input("code"), null, code);
		// Authorization codes from the server begin with "ac-".
		assertTrue(code.await().result.getString("code").startsWith("ac-"));

		Outcome token = new Outcome();
		z.login(host, input("token"), null, token);
		Bundle t = token.await().result;
		assertEquals(user.openId, t.getString("openId"));
		assertEquals(user, server.accounts.byAccessToken(t.getString("accessToken")).user);
		assertNotNull(t.getString("refreshToken"));
		// expireTimeMillis holds the server's lifetime constant itself, not an absolute point in
		// time.
		assertEquals(Accounts.TOKEN_LIFETIME, t.getLong("expireTimeMillis"));
		// The default of -1 tells an absent "idcard" apart from the 0 that the login puts there.
		assertEquals(0, t.getInt("idcard", -1));

		Bundle in = input("360token");
		// This value from the input must come back unchanged in the result.
		in.putString("360_user_plan", "plan-a");
		Outcome qihoo = new Outcome();
		z.login(host, in, null, qihoo);
		Bundle q = qihoo.await().result;
		assertEquals(user.openId, q.getString("openId"));
		// tuid is "q" prefixed to the uid: a uid of "12" would give "q12".
		assertEquals("q" + user.uid, q.getString("tuid"));
		assertNotNull(q.getString("taccesstoken"));
		assertEquals("qiku", q.getString("loginsource"));
		assertEquals("plan-a", q.getString("360_user_plan"));
	}

	@Test
	public void anUnauthorizedAppGoesToTheConsentScreen() throws Exception {
		user = loggedIn(app, server, "j15-consent");
		// The user is logged in but has not authorized APP_ID, so no answer is awaited; the flow
		// rests at the consent screen.
		Zalrelor.get(host, APP_ID).login(host, input("code"), null, new Outcome());
		Intent consent = nextStarted(app, OAuth2Activity.class);
		// The screen receives the uid and the ticket that loggedIn stored.
		assertEquals(user.uid, consent.getStringExtra("uid"));
		assertEquals("sid-j15-consent", consent.getStringExtra("tkt"));
		assertEquals(APP_ID, consent.getStringExtra("appId"));
		assertEquals("code", consent.getStringExtra("responseType"));
	}

	@Test
	public void loginNewSwitchesAccountFirst() throws Exception {
		authorizedZalrelor("j15-new", APP_ID).loginNew(host, new Bundle(), null, new Outcome());
		Intent logout = nextStarted(app, AuthenticateActivity.class);
		// loginNew starts with AuthenticateActivity under the LOGOUT action, before any login
		// screen.
		assertEquals("com.zalrelor.uac.LOGOUT", logout.getAction());
		// The screen reports the logout; the login screen follows.
		((ActivityResponse) logout.getParcelableExtra("activityResponse")).onResult(new Bundle());
		assertEquals(APP_ID, nextStarted(app, LoginActivity.class).getStringExtra("appId"));
	}

	@Test
	public void withoutInputLoginSkipsTheAccountAppAndLoginNewGivesACode() throws Exception {
		user = loggedIn(app, server, "j15-noinput");
		AccountApp.install(app, server.accounts.register("j15-noinput-sso", "secret1"));
		Zalrelor z = Zalrelor.get(host, APP_ID);
		// login leaves the account app out: the stored login's user meets the consent screen.
		z.login(host, null, null, new Outcome());
		assertEquals(user.uid, nextStarted(app, OAuth2Activity.class).getStringExtra("uid"));
		// Authorizing now lets loginNew return a code once its logout and login screens are
		// answered.
		server.accounts.authorized.add(user.uid + "/" + APP_ID);
		Outcome code = new Outcome();
		z.loginNew(host, null, null, code);
		((ActivityResponse) nextStarted(app, AuthenticateActivity.class).getParcelableExtra("activityResponse")).onResult(new Bundle());
		((ActivityResponse) nextStarted(app, LoginActivity.class).getParcelableExtra("activityResponse")).onResult(new Bundle());
		assertTrue(code.await().result.getString("code").startsWith("ac-"));
	}

	@Test
	public void logoutClearsTheStoredLogin() throws Exception {
		authorizedZalrelor("j15-logout", APP_ID).logout(app);
		// logout clears the stored login asynchronously, so the loop polls for up to about 10
		// seconds.
		for (int i = 0; i < 100 && null != SettingsPersistence.get(app).getLoginInfo(); i++) {
			Thread.sleep(100);
		}
		assertNull(SettingsPersistence.get(app).getLoginInfo());
	}

	@Test
	public void ssoIsEnabledWithTheAccountApp() {
		Zalrelor z = Zalrelor.get(app, APP_ID);
		// isSSOEnabled is false until a package with this name and version code 2 is installed.
		assertFalse(z.isSSOEnabled(app, new Bundle()));
		PackageInfo accountApp = new PackageInfo();
		accountApp.packageName = "com.zalrelor.uac.android";
		accountApp.versionCode = 2;
		shadowOf(app.getPackageManager()).installPackage(accountApp);
		assertTrue(z.isSSOEnabled(app, new Bundle()));
	}

	@Test
	public void aTicketWithoutUidGives1007() throws Exception {
		// The uid is empty while a ticket is present; login answers with error 1007 instead of
		// opening a screen.
		SettingsPersistence.get(app).putLoginInfo(new LoginInfo("j15-nouid", "secret1", "", "sid-x"));
		Outcome o = new Outcome();
		Zalrelor.get(host, APP_ID).login(host, input("code"), null, o);
		assertEquals(1007, o.await().error);
	}
}
