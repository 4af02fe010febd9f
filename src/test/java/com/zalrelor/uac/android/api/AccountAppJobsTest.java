/*
 * Robolectric tests that drive login, auth-code and account-query jobs through an account app
 * installed on the simulated device, which the SDK reaches over a bound service. Each test
 * registers a user with the shared AccountServer's accounts and installs the app for that user, or
 * later signs it out with null. It then starts a job whose listener is an Outcome and waits with
 * await, which pumps the main looper because the service connection completes there. setUp resets
 * the SSO connection manager first.
 */
package com.zalrelor.uac.android.api;

import android.Manifest;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.zalrelor.uac.android.api.NetworkJobsTest.Outcome;
import com.zalrelor.uac.android.api.auth.Account;
import com.zalrelor.uac.android.api.auth.OAuth2Future;
import com.zalrelor.uac.android.api.auth.Session;
import com.zalrelor.uac.android.api.comm.OnResultListener;
import com.zalrelor.uac.android.api.comm.SSOClient;
import com.zalrelor.uac.android.api.comm.SSOConnMgr;
import com.zalrelor.uac.android.api.internal.Zalrelor2;
import com.zalrelor.uac.stubs.AccountApp;
import com.zalrelor.uac.stubs.AccountServer;
import com.zalrelor.uac.stubs.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J2, J4 and J5 through the system account app's SSO service (the stand-in AccountApp). */
@RunWith(RobolectricTestRunner.class)
public class AccountAppJobsTest {

	private Application app;
	private Accounts accounts;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		accounts = AccountServer.get().accounts;
		// The SDK keeps its connection for the process; each test's device has an app of its own.
		SSOConnMgr.getSSOConnMgr(app).reset();
	}

	/** Runs the main looper (the bound service connects there) until the condition holds. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked once before the loop, so an answer that is already in returns
		// without idling the looper.
		boolean met = condition.getAsBoolean();
		// The deadline is 30 seconds of wall time. Each pass idles the main looper and then sleeps
		// 10 ms so other threads can post their answers before the next check.
		for (long end = System.currentTimeMillis() + 30000; !met && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			met = condition.getAsBoolean();
		}
		// On timeout the test fails with "no answer" instead of returning with the condition
		// unmet.
		assertTrue("no answer", met);
	}

	static Object await(Outcome o) throws InterruptedException {
		// A zero latch only means some callback ran. For an error or a cancel the result stays
		// null, so callers read error or cancelled themselves.
		until(() -> 0 == o.done.getCount());
		return o.result;
	}

	@Test
	public void loginWithoutTokenGoesThroughTheAccountApp() throws Exception {
		Accounts.User user = accounts.register("sso-j2", "secret");
		AccountApp accountApp = AccountApp.install(app, user);
		Zalrelor z = Zalrelor.createInstance(app, "sso-j2", "key");
		Outcome o = new Outcome();
		// With a null second argument and no token on the instance, the account app answers, and
		// loginType "sso" in the Bundle shows that path was taken.
		z.login(app, null, o);
		Bundle b = (Bundle) await(o);
		Token t = z.getToken();
		assertEquals("sso", b.getString("loginType"));
		assertEquals(user.openId, t.getOpenId());
		// assertSame proves the instance's new access token was issued for this very user object.
		assertSame(user, accounts.byAccessToken(t.getAccessToken()).user);
		assertTrue(t.isTokenValid());

		// Nobody signed in on the device: the user leaves the app's login screen.
		accountApp.signIn(null);
		Outcome cancel = new Outcome();
		Zalrelor.createInstance(app, "sso-j2-none", "key").login(app, null, cancel);
		await(cancel);
		assertTrue(cancel.cancelled);
	}

	@Test
	public void aRefusedBindReachesTheListener() throws Exception {
		AccountApp.install(app, accounts.register("sso-refused", "secret"));
		// declareActionUnbindable makes Robolectric refuse to bind the SSO action, so the job must
		// report the failure as error 4003 instead of hanging.
		shadowOf(app).declareActionUnbindable(AccountApp.ACTION_SSO);
		Outcome o = new Outcome();
		Zalrelor.createInstance(app, "sso-refused", "key").getAuthCode(app, "", null, o);
		await(o);
		assertEquals(4003, o.error);
		// SSOClient.doInvoke, which waits for the connection itself, hears it too.
		class Direct extends Outcome implements OnResultListener {}
		Direct direct = new Direct();
		new SSOClient(app).doInvoke("", "getAuthCode", new Bundle(), false, direct);
		await(direct);
		assertEquals(4003, direct.error);
	}

	@Test
	public void anAppTargetingLollipopBindsTheAccountApp() throws Exception {
		// From Lollipop on, Android refuses implicit service intents to the apps that target it.
		app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.LOLLIPOP;
		AccountApp.install(app, accounts.register("sso-lollipop", "secret"));
		Outcome o = new Outcome();
		Zalrelor.createInstance(app, "sso-lollipop", "key").getAuthCode(app, "", null, o);
		assertTrue(((String) await(o)).startsWith("ac-"));
	}

	@Test
	public void authCodesComeFromTheAccountApp() throws Exception {
		AccountApp.install(app, accounts.register("sso-j4", "secret"));
		Zalrelor z = Zalrelor.createInstance(app, "sso-j4", "key");
		Outcome code = new Outcome();
		Outcome switched = new Outcome();
		z.getAuthCode(app, "scope", null, code);
		// Both calls are in flight at once, and the different codes show that the switch-account
		// call gets a code of its own.
		z.getAuthCodeBySwitchAccount(app, "scope", null, switched);
		assertTrue(((String) await(code)).startsWith("ac-"));
		assertTrue(((String) await(switched)).startsWith("ac-"));
		assertNotEquals(code.result, switched.result);
	}

	@Test
	public void accountQueriesAnswerFromTheAppsAccount() throws Exception {
		Zalrelor z = Zalrelor.createInstance(app, "sso-j5", "key");
		Zalrelor2 z2 = Zalrelor2.createInstance(app, "sso-j5", "key");
		// No account app: not logged in, and neither account nor session.
		Outcome login = new Outcome();
		Outcome account = new Outcome();
		Outcome session = new Outcome();
		z.isSystemLogin(app, login);
		z2.getDefaultAccount(app, account);
		z2.getDefaultSession(app, session);
		// With no account app, isSystemLogin answers false through onDone, while the account and
		// session queries fail with 4002.
		assertEquals(false, await(login));
		await(account);
		await(session);
		assertEquals(4002, account.error);
		assertEquals(4002, session.error);

		Accounts.User user = accounts.register("sso-j5", "secret");
		AccountApp accountApp = AccountApp.install(app, user);
		login = new Outcome();
		account = new Outcome();
		session = new Outcome();
		z.isSystemLogin(app, login);
		z2.getDefaultAccount(app, account);
		z2.getDefaultSession(app, session);
		assertEquals(true, await(login));
		assertEquals("sso-j5", ((Account) await(account)).getAccount());
		assertEquals(user.openId, ((Account) account.result).getOpenId());
		assertEquals(user.uid, ((Session) await(session)).getUid());
		assertNotNull(((Session) session.result).getSid());

		// The app shows the user of the instance's token.
		Accounts.Grant g = accounts.issue("sso-j5", user);
		// The token is filled in by hand from a fresh grant, so showUserInfo has a valid openId
		// and access token. Error 0 on the future means success.
		z.getToken().setOpenId(user.openId);
		z.getToken().setAccessToken(g.accessToken);
		OAuth2Future<Integer> shown = z.showUserInfo(app);
		// showUserInfo returns a future instead of calling a listener, so the looper is pumped
		// until isDone.
		until(shown::isDone);
		assertEquals(0, shown.getError().getError());

		accountApp.signIn(null);
		login = new Outcome();
		account = new Outcome();
		z.isSystemLogin(app, login);
		z2.getDefaultAccount(app, account);
		assertEquals(false, await(login));
		await(account);
		// After sign-out the account query fails with AccountApp.NOT_LOGGED_IN, which is not the
		// 4002 seen when no app is installed.
		assertEquals(AccountApp.NOT_LOGGED_IN, account.error);
	}
}
