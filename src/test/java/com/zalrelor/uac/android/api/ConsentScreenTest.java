/*
 * Robolectric tests for the consent screen OAuth2Activity shows when a logged-in user logs in to
 * an app not yet authorized, and for the real-name screen that can follow. consent logs a user in
 * with NewApiLoginTest's helpers, starts a login for the app, builds the OAuth2Activity that was
 * started, and idles until the app's name shows. Each test then clicks a button by its resource id
 * and checks either what reaches the shared Outcome or which activity starts next. tearDown takes
 * the app back out of realNameApps because the server is shared between tests.
 */
package com.zalrelor.uac.android.api;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalrelor.uac.android.api.NewApiLoginTest.Outcome;
import com.zalrelor.uac.android.api.comm.AuthenticateActivity;
import com.zalrelor.uac.android.api.comm.OAuth2Activity;
import com.zalrelor.uac.android.api.view.RnaDialogActivity;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.stubs.AccountServer;
import com.zalrelor.uac.stubs.Accounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J16: the consent screen of the new login, and the real-name screen after it. */
@RunWith(RobolectricTestRunner.class)
public class ConsentScreenTest {

	static final String APP_ID = NewApiLoginTest.APP_ID;

	Application app;
	AccountServer server;
	Activity host;
	Accounts.User user;
	Outcome outcome = new Outcome();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		server = AccountServer.get();
		// The name registered here is the text consent waits for on the screen.
		server.accounts.registerApp(APP_ID, "Game", "basic");
		// A started Activity serves as host, since login is called with an activity.
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.passportJson.realNameApps.remove(APP_ID);
	}

	/** Logs in for a code (or that responseType) with an app the user has not authorized yet: the consent screen opens. */
	OAuth2Activity consent(String name, String... responseType) throws Exception {
		user = NewApiLoginTest.loggedIn(app, server, name);
		// With no responseType argument the login asks for a code, and one argument replaces it,
		// as token does in the real-name test.
		Zalrelor.get(host, APP_ID).login(host, NewApiLoginTest.input(0 == responseType.length ? "code" : responseType[0]), null, outcome);
		final OAuth2Activity screen = Robolectric.buildActivity(OAuth2Activity.class,
				NewApiLoginTest.nextStarted(app, OAuth2Activity.class)).setup().get();
		// The title may be filled in later, so the loop idles up to 100 times, at least 10
		// seconds, until that view shows Game.
		for (int i = 0; i < 100 && !"Game".equals(text(screen, 2131427408)); i++) {
			idle();
		}
		assertEquals("Game", text(screen, 2131427408));
		return screen;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// The sleep gives work on other threads time to post back to the main looper before the
		// next idle.
		Thread.sleep(100);
	}

	@Test
	public void authorizeGivesTheCode() throws Exception {
		consent("j16-authorize").findViewById(2131427414).performClick();
		assertTrue(outcome.await().result.getString("code").startsWith("ac-"));
		// Authorizing adds the key uid + "/" + APP_ID to the server's authorized set.
		assertTrue(server.accounts.authorized.contains(user.uid + "/" + APP_ID));
	}

	@Test
	public void switchUserLogsInAgain() throws Exception {
		consent("j16-switch").findViewById(2131427412).performClick();
		Intent logout = NewApiLoginTest.nextStarted(app, AuthenticateActivity.class);
		// This button starts AuthenticateActivity with the logout action instead of ending the
		// login with a result.
		assertEquals("com.zalrelor.uac.LOGOUT", logout.getAction());
	}

	@Test
	public void anAppAskingForTheRealNameOpensTheIdCardScreen() throws Exception {
		server.passportJson.realNameApps.add(APP_ID);
		consent("j16-idcard", "token").findViewById(2131427414).performClick();
		RnaDialogActivity rna = Robolectric.buildActivity(RnaDialogActivity.class,
				NewApiLoginTest.nextStarted(app, RnaDialogActivity.class)).setup().get();
		View name = rna.getWindow().getDecorView();
		((TextView) name.findViewWithTag("uac_real_name_et")).setText("Zhang San");
		TextView idCard = (TextView) name.findViewWithTag("uac_identity_card_et");
		TextView prompt = (TextView) name.findViewWithTag("uac_identity_error_tv");

		// A ten-digit number is refused: the prompt shows the idcard error string and nothing is
		// stored for the user.
		idCard.setText("1234567890");
		name.findViewWithTag("uac_identity_ok_btn").performClick();
		idle();
		assertEquals(L10NString.getString("umgr_rcode_idcard_null_error"), prompt.getText().toString());
		assertFalse(server.passportJson.idCards.containsKey(user.uid));

		// This number is accepted, and the loop idles until the outcome's latch drops.
		idCard.setText("11010519491231002X");
		name.findViewWithTag("uac_identity_ok_btn").performClick();
		for (int i = 0; i < 100 && 1 == outcome.done.getCount(); i++) {
			idle();
		}
		Bundle token = outcome.await().result;
		assertSame(user, server.accounts.byAccessToken(token.getString("accessToken")).user);
		assertEquals(user.openId, token.getString("openId"));
		assertEquals(Accounts.TOKEN_LIFETIME, token.getLong("expireTimeMillis"));
		// idCards keeps the entered name at index 1 under the user's uid.
		assertEquals("Zhang San", server.passportJson.idCards.get(user.uid)[1]);
		// The real-name screen finishes itself once the number is accepted.
		assertTrue(rna.isFinishing());
	}
}
