/*
 * Calls LocalClient methods by name through the ScreenJobs helpers and checks each Result. It
 * covers answers built from the stored login, the error for an unknown method, codes and tokens
 * for an app that needs no consent, and the login screen coming first when nothing is stored. done
 * blocks until a call finishes, so it fits only calls that open no screen. Tests that expect a
 * screen use call and drive that screen before waiting.
 */
package com.zalrelor.uac.android.api.comm;

import android.os.Bundle;

import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.stubs.PassportPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J13: LocalClient.invoke(...) as its caller uses it, each method to its result. */
@RunWith(RobolectricTestRunner.class)
public class LocalClientTest extends ScreenJobs {

	/**
	 * Starts the invocation and blocks in until on the Result's done flag; a call that opens a
	 * screen would leave this waiting.
	 */
	private Result done(String method, String appId) throws Exception {
		Result result = call(method, appId);
		until(() -> result.done);
		return result;
	}

	@Test
	public void answersFromTheStoredLogin() throws Exception {
		// Nothing is stored yet, so isLogin answers "0" and both the account and the session
		// lookups give 1107.
		assertEquals("0", done("isLogin", null).bundle.getString("login"));
		assertEquals(1107, done("getDefaultAccount", null).error.getError());
		assertEquals(1107, done("getDefaultSession", null).error.getError());

		LoginInfo info = loggedIn("13800000020");
		assertEquals("1", done("isLogin", null).bundle.getString("login"));
		Bundle account = done("getDefaultAccount", null).bundle;
		// The account's openId is the stored uid itself.
		assertEquals(info.getUid(), account.getString("openId"));
		assertEquals("13800000020", account.getString("username"));
		// getDefaultSession and getTicket give the same pair: the uid and the stored ticket under
		// "sid".
		for (String method : new String[] { "getDefaultSession", "getTicket" }) {
			Bundle session = done(method, null).bundle;
			assertEquals(info.getUid(), session.getString("uid"));
			assertEquals(info.getRTKT(), session.getString("sid"));
		}
		// None of these answers started a screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void unknownMethodGives4011() throws Exception {
		assertEquals(4011, done("noSuchMethod", null).error.getError());
	}

	@Test
	public void showUserInfoShowsTheUserOfTheTokenLocalClientGave() throws Exception {
		loggedIn("13800000024");
		// The token bundle from getTokenImplicit becomes the input of showUserInfo, with
		// requestCode 102 and the appId added.
		Bundle input = done("getTokenImplicit", OWN_APP).bundle;
		input.putInt("requestCode", 102);
		input.putString("appId", OWN_APP);
		Result result = new Result();
		client.invoke("showUserInfo", input, result);
		AssistActivity page = PassportPages.open(nextStarted(AssistActivity.class));
		// The page that AssistActivity loaded is submitted without credentials, and the resulting
		// redirect completes the call.
		PassportPages.redirect(page, new PassportPages(server.accounts).submit(PassportPages.loadedUrl(page), null, null));
		until(() -> result.done);
		assertNull(result.error);
		assertEquals(input.getString("openId"), result.bundle.getString("openId"));
	}

	@Test
	public void codeAndTokenOfAnAppThatNeedsNoConsent() throws Exception {
		LoginInfo info = loggedIn("13800000021");
		assertTrue(done("getAuthCode", OWN_APP).bundle.getString("authCode").startsWith("ac-"));
		Bundle token = done("getTokenImplicit", OWN_APP).bundle;
		assertEquals(info.getUid(), token.getString("openId"));
		// The grant found by the access token names OWN_APP, so the token was issued for the
		// calling app.
		assertEquals(OWN_APP, server.accounts.byAccessToken(token.getString("accessToken")).appId);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withoutALoginTheLoginScreenComesFirst() throws Exception {
		user("13800000022");
		for (String method : new String[] { "getAuthCode", "getAuthCodeBySwitchAccount" }) {
			// Each round clears the login, so both methods start from the login screen.
			SettingsPersistence.get(app).clearLoginInfo();
			Result code = call(method, OWN_APP);
			logIn("13800000022", "secret1");
			until(() -> code.done);
			assertTrue(code.bundle.getString("authCode").startsWith("ac-"));
		}
	}

	@Test
	public void aFailedAuthorizationCheckReachesTheCaller() throws Exception {
		loggedIn("13800000023");
		// For appId "2999999" the authorization check answers 2008, and the caller receives that
		// code unchanged.
		assertEquals(2008, done("getAuthCode", "2999999").error.getError());
	}
}
