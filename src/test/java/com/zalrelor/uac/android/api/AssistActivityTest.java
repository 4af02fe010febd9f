/*
 * Robolectric tests for the login, auth-code and user-info jobs when the SDK turns to the web
 * pages AssistActivity shows, plus direct checks of each request code's page URL and of how its
 * callback is parsed. viaPage starts a job and catches the activity it launches. It opens that
 * activity through PassportPages and redirects it to the callback URL that the simulated user's
 * action produces from the loaded URL. The second half opens AssistActivity with a hand-made
 * intent whose activityResponse wraps a Response stub, so that stub's fields show what the page
 * reported.
 */
package com.zalrelor.uac.android.api;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zalrelor.uac.android.api.NetworkJobsTest.Outcome;
import com.zalrelor.uac.android.api.auth.OAuth2Future;
import com.zalrelor.uac.android.api.comm.AssistActivity;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.callback.IActivityResponse;
import com.zalrelor.uac.stubs.AccountServer;
import com.zalrelor.uac.stubs.Accounts;
import com.zalrelor.uac.stubs.PassportPages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import static com.zalrelor.uac.android.api.AccountAppJobsTest.await;
import static com.zalrelor.uac.android.api.AccountAppJobsTest.until;
import static com.zalrelor.uac.stubs.PassportPages.loadedUrl;
import static com.zalrelor.uac.stubs.PassportPages.redirect;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2, J4 and J5 through AssistActivity's passport pages when no account app is installed, and J9:
 * each page's URL and how its callback reaches the activityResponse.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistActivityTest {

	private Application app;
	private Accounts accounts;
	private PassportPages pages;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		accounts = AccountServer.get().accounts;
		// A fresh PassportPages is built over the shared accounts in each test, so submit checks
		// credentials against whatever the test registered.
		pages = new PassportPages(accounts);
	}

	/** Starts the job and plays the page the SDK opens with what the user does there. */
	private void viaPage(Runnable job, UnaryOperator<String> user) throws Exception {
		job.run();
		// A one-element array lets the lambda passed to until keep the intent it found. Polling is
		// needed because the job may start the activity only after run returns.
		Intent[] started = new Intent[1];
		until(() -> null != (started[0] = shadowOf(app).getNextStartedActivity()));
		AssistActivity page = PassportPages.open(started[0]);
		// The user function receives the URL the page loaded and returns the URL the page is then
		// redirected to.
		redirect(page, user.apply(loadedUrl(page)));
	}

	/** As above, giving what the job's listener got. */
	private Outcome viaPage(Consumer<Outcome> job, UnaryOperator<String> user) throws Exception {
		Outcome o = new Outcome();
		viaPage(() -> job.accept(o), user);
		await(o);
		return o;
	}

	@Test
	public void loginWithoutTokenGoesThroughThePassportPage() throws Exception {
		Accounts.User user = accounts.register("wap-j2", "secret");
		Zalrelor z = Zalrelor.createInstance(app, "wap-j2", "key");
		// Three logins on one instance: a wrong password gives 1103, a cancel on the page gives
		// onCancel, and the right password gives the result Bundle.
		assertEquals(1103, viaPage(o -> z.login(app, null, o), url -> pages.submit(url, "wap-j2", "wrong")).error);
		assertTrue(viaPage(o -> z.login(app, null, o), PassportPages::cancel).cancelled);
		Bundle b = (Bundle) viaPage(o -> z.login(app, null, o), url -> pages.submit(url, "wap-j2", "secret")).result;
		Token t = z.getToken();
		assertEquals("wap", b.getString("loginType"));
		assertEquals(user.openId, t.getOpenId());
		assertSame(user, accounts.byAccessToken(t.getAccessToken()).user);
		// The refresh token in the result Bundle must match the one now stored on the instance.
		assertEquals(t.getRefreshToken(), b.getString("refreshToken"));
		assertTrue(t.isTokenValid());
	}

	@Test
	public void authCodesComeFromThePassportPage() throws Exception {
		accounts.register("wap-j4", "secret");
		Zalrelor z = Zalrelor.createInstance(app, "wap-j4", "key");
		UnaryOperator<String> user = url -> pages.submit(url, "wap-j4", "secret");
		String code = (String) viaPage(o -> z.getAuthCode(app, "scope", null, o), user).result;
		String[] page106 = new String[1];
		// The user function records the switch-account page's URL before submitting, so that URL's
		// appkey parameter can be checked afterwards.
		String switched = (String) viaPage(o -> z.getAuthCodeBySwitchAccount(app, "scope", null, o), url -> user.apply(page106[0] = url)).result;
		assertEquals("key", Uri.parse(page106[0]).getQueryParameter("appkey"));
		assertTrue(code.startsWith("ac-"));
		assertTrue(switched.startsWith("ac-"));
		assertNotEquals(code, switched);
	}

	@Test
	public void userInfoPageChecksTheToken() throws Exception {
		Accounts.User user = accounts.register("wap-j5", "secret");
		Zalrelor z = Zalrelor.createInstance(app, "wap-j5", "key");
		z.getToken().setOpenId(user.openId);
		z.getToken().setAccessToken(accounts.issue("wap-j5", user).accessToken);
		// The first pass uses the issued token and expects error 0. The loop then puts in an
		// access token the server never issued, so the second pass expects 1005.
		for (int expected : new int[] { 0, 1005 }) {
			// A one-element array holds the future because the lambda cannot assign a local
			// variable.
			OAuth2Future<Integer>[] shown = new OAuth2Future[1];
			viaPage(() -> shown[0] = z.showUserInfo(app), url -> pages.submit(url, null, null));
			until(shown[0]::isDone);
			assertEquals(expected, shown[0].getError().getError());
			z.getToken().setAccessToken("at-unknown");
		}
	}

	/** What AssistActivity handed its activityResponse. */
	static class Response extends IActivityResponse.Stub {
		Bundle result;
		int error;
		boolean cancelled;

		public void onResult(Bundle value) { result = value; }
		public void onError(int error, String message) { this.error = error; }
		public void onCancel() { cancelled = true; }
	}

	private AssistActivity open(int requestCode, Bundle extras, Response response) {
		// The extras carry the app id, key, openId, access token and a URL, and requestCode
		// selects which page AssistActivity loads.
		Intent i = AssistActivity.getIntent(app).putExtras(extras).putExtra("requestCode", requestCode)
				.putExtra("activityResponse", new ActivityResponse(response));
		return PassportPages.open(i);
	}

	@Test
	public void eachPageOpensItsUrlAndReportsItsCallback() throws Exception {
		Accounts.User user = accounts.register("wap-j9", "secret");
		Bundle extras = new Bundle();
		extras.putString("appId", "wap-j9");
		extras.putString("appKey", "key");
		extras.putString("openId", user.openId);
		extras.putString("accessToken", accounts.issue("wap-j9", user).accessToken);
		extras.putString("url", "http://accounts.example/help/agreement.html");
		// Each row gives a request code, the expected path and the expected response_type, which
		// is null for 102. Besides these, switch=1 appears only for 106, and 102 carries openid
		// but no appkey.
		String[][] expected = { { "100", "/wap/login", "token" }, { "105", "/wap/login", "code" }, { "106", "/wap/login", "code" },
				{ "102", "/wap/show_user_info", null }, { "116", "/mobile/register/", "token" }, { "117", "/mobile/findpwd/", "token" } };
		for (String[] e : expected) {
			Uri url = Uri.parse(loadedUrl(open(Integer.parseInt(e[0]), extras, new Response())));
			assertEquals(e[0], "passport.coolyun.com", url.getHost());
			assertEquals(e[0], e[1], url.getPath());
			assertEquals(e[0], e[2], url.getQueryParameter("response_type"));
			assertEquals(e[0], "106".equals(e[0]) ? "1" : null, url.getQueryParameter("switch"));
			assertEquals(e[0], "wap-j9", url.getQueryParameter("appid"));
			assertEquals(e[0], "102".equals(e[0]) ? null : "key", url.getQueryParameter("appkey"));
			assertEquals(e[0], "102".equals(e[0]) ? user.openId : null, url.getQueryParameter("openid"));
			assertEquals(e[0], "auth://auth.coolyun.com", url.getQueryParameter("callback"));
			assertEquals(e[0], "0", url.getQueryParameter("titlebar"));
			assertEquals(e[0], "mobile", url.getQueryParameter("clientype"));
			// tm is only checked to be present.
			assertNotNull(e[0], url.getQueryParameter("tm"));
		}
		// The token that page 102 is given stays out of the log.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(extras.getString("accessToken"))));
		// Request code 115 loads the url extra exactly as given.
		assertEquals(extras.getString("url"), loadedUrl(open(115, extras, new Response())));
		Response unknown = new Response();
		open(999, extras, unknown);
		// An unknown request code such as 999 reaches the response as error 4011.
		assertEquals(4011, unknown.error);

		// Register (116) and find password (117) end signed in with a token of the server.
		Response registered = new Response();
		AssistActivity page = open(116, extras, registered);
		redirect(page, pages.submit(loadedUrl(page), "wap-j9-new", "secret"));
		assertEquals("wap-j9-new", accounts.byAccessToken(registered.result.getString("accessToken")).user.username);
		// expireTimeMillis equals Accounts.TOKEN_LIFETIME, so the page reports the lifetime
		// itself.
		assertEquals(Accounts.TOKEN_LIFETIME, registered.result.getLong("expireTimeMillis"));
		Response reset = new Response();
		page = open(117, extras, reset);
		redirect(page, pages.submit(loadedUrl(page), "wap-j9", "renewed"));
		assertEquals(user.openId, reset.result.getString("openId"));
		// The find-password page changes the stored password, so the new one now authenticates.
		assertSame(user, accounts.authenticate("wap-j9", "renewed"));

		// errorcode wins over usercancel, usercancel over rtncode; the back key cancels.
		Response error = new Response();
		// usercancel and errorcode are both present, and the error 1103 wins.
		redirect(open(100, extras, error), "auth://auth.coolyun.com?usercancel=1&errorcode=1103");
		assertEquals(1103, error.error);
		Response cancel = new Response();
		// rtncode 1005 is ignored because usercancel is set, so the result is onCancel.
		redirect(open(100, extras, cancel), "auth://auth.coolyun.com?rtncode=1005&usercancel=1");
		assertTrue(cancel.cancelled);
		Response rtncode = new Response();
		// With neither errorcode nor usercancel, a nonzero rtncode such as -2 becomes the error
		// code.
		redirect(open(100, extras, rtncode), "auth://auth.coolyun.com?rtncode=-2");
		assertEquals(-2, rtncode.error);
		// The code is the "code" parameter, not the end of "rtncode".
		Response code = new Response();
		redirect(open(105, extras, code), "auth://auth.coolyun.com?rtncode=0&code=ac-1");
		assertEquals("ac-1", code.result.getString("authCode"));
		Response back = new Response();
		page = open(100, extras, back);
		// The back key on the page ends the job with onCancel.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(back.cancelled);
	}
}
