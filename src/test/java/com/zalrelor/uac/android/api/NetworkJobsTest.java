/*
 * Robolectric tests that run token login and refresh, signed requests, and score and user-info
 * calls against the shared AccountServer. loggedIn builds an instance whose token fields come from
 * a grant the server issued, so each test starts from a known token and can then spoil it with an
 * unknown access token, an expiry of zero or a negative lifetime. Every listener is an Outcome,
 * whose single latch is released by the first callback that runs. Its await blocks for up to ten
 * seconds without pumping the looper.
 */
package com.zalrelor.uac.android.api;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.zalrelor.uac.android.api.auth.OAuth2;
import com.zalrelor.uac.android.api.score.ScoreInfo;
import com.zalrelor.uac.android.api.user.UserInfo;
import com.zalrelor.uac.android.common.ws.GetAgent;
import com.zalrelor.uac.android.common.ws.PostAgent;
import com.zalrelor.uac.stubs.AccountServer;
import com.zalrelor.uac.stubs.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J2 (token part), J3, J7 and J8 against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

	private Application app;
	private AccountServer server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		server = AccountServer.get();
	}

	/** What a listener was given: the result, or the error code. */
	static class Outcome implements OAuth2.OnAuthListener, Request.OnResponseListener, UserInfo.OnUserInfoListener,
			ScoreInfo.OnTotalScoreListener, ScoreInfo.OnDetailScoreInfoListener, ScoreInfo.OnExchangeRateListener {
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * The fields are volatile because a callback may run on another thread than the one that
		 * reads them.
		 */
		volatile Object result;
		volatile int error;
		volatile boolean cancelled;

		Object await() throws InterruptedException {
			// Fails with "no answer" after ten seconds. For an error or a cancel it returns null,
			// so callers read error or cancelled.
			assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
			return result;
		}

		void set(Object value) { result = value; done.countDown(); }
		public void onDone(Object obj) { set(obj); }
		public void onResponse(Object obj) { set(obj); }
		public void onResult(Bundle bundle) { set(bundle); }
		public void onResult(int value) { set(value); }
		public void onResult(int total, int exchanged, int exchangable) { set(new int[] { total, exchanged, exchangable }); }
		/**
		 * Only the code is kept, and result stays null.
		 */
		public void onError(ErrInfo e) { error = e.getError(); done.countDown(); }
		public void onCancel() { cancelled = true; done.countDown(); }
	}

	/** An instance whose token the stand-in issued to a user it registered. */
	private Zalrelor loggedIn(String appId, long lifetime) {
		Zalrelor z = Zalrelor.createInstance(app, appId, "key");
		Accounts.User user = server.accounts.register(appId + "-user", "secret");
		Accounts.Grant g = server.accounts.issue(appId, user, lifetime);
		Token t = z.getToken();
		t.setOpenId(user.openId);
		t.setAccessToken(g.accessToken);
		t.setRefreshToken(g.refreshToken);
		// Expiry is now plus the lifetime, so a lifetime of -1 gives a token that expired a
		// millisecond before it was set.
		t.setExpireTimeMillis(System.currentTimeMillis() + lifetime);
		return z;
	}

	@Test
	public void loginValidatesAStillValidToken() throws Exception {
		Zalrelor z = loggedIn("j2-valid", Accounts.TOKEN_LIFETIME);
		String access = z.getToken().getAccessToken();
		Outcome o = new Outcome();
		z.login(app, null, o);
		assertEquals(access, ((Bundle) o.await()).getString("accessToken"));
		// lastScheme shows that the check of the token went over https.
		assertEquals("https", server.usermgr.lastScheme);
	}

	@Test
	public void loginAndRefreshTokenRenewAnExpiredToken() throws Exception {
		// With a lifetime of -1 the token has already expired, so login must obtain a new access
		// token for the same user.
		Zalrelor z = loggedIn("j2-expired", -1);
		String old = z.getToken().getAccessToken();
		Outcome o = new Outcome();
		z.login(app, null, o);
		o.await();
		String renewed = z.getToken().getAccessToken();
		assertNotEquals(old, renewed);
		assertSame(server.accounts.byAccessToken(renewed).user, server.accounts.find("j2-expired-user"));

		Outcome r = new Outcome();
		z.refreshToken(app, r);
		Bundle b = (Bundle) r.await();
		// refreshToken issues yet another access token, and the refresh token it returns matches
		// the one the instance now stores.
		assertNotEquals(renewed, b.getString("accessToken"));
		assertEquals(z.getToken().getRefreshToken(), b.getString("refreshToken"));
		assertTrue(z.getToken().isTokenValid());
	}

	@Test
	public void aRefusedTokenFallsBackToTheLoginPage() throws Exception {
		Zalrelor z = loggedIn("j3-refused", Accounts.TOKEN_LIFETIME);
		// The server knows neither token, so login cannot reuse or renew them and opens the page
		// with request code 100 for this app id.
		z.getToken().setAccessToken("unknown");
		z.getToken().setRefreshToken("unknown");
		z.login(app, null, new Outcome());
		Intent started = null;
		// Polls up to 100 times at 50 ms, about five seconds.
		for (int i = 0; i < 100 && null == started; i++) {
			Thread.sleep(50);
			started = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(100, started.getIntExtra("requestCode", 0));
		assertEquals("j3-refused", started.getStringExtra("appId"));
	}

	@Test
	public void requestsReachTheServerWithTheToken() throws Exception {
		Zalrelor z = loggedIn("j7", Accounts.TOKEN_LIFETIME);
		Bundle input = new Bundle();
		input.putString("q", "v");
		for (String method : new String[] { "GET", "POST" }) {
			Outcome o = new Outcome();
			// The path has no leading slash. The echo returns the method, the parameters and the
			// openid, which shows the token's openId was sent.
			z.requestAsync(method, "user/echo", input, o);
			Bundle b = (Bundle) o.await();
			assertEquals(method, b.getString("method"));
			assertEquals("v", b.getString("q"));
			assertEquals(z.getToken().getOpenId(), b.getString("openid"));
		}
		Outcome sync = new Outcome();
		// With a leading slash the echo reports the path as /user/echo.
		z.request("GET", "/user/echo", input, sync);
		assertEquals("/user/echo", ((Bundle) sync.await()).getString("path"));
	}

	@Test
	public void requestErrorsReachTheListener() throws Exception {
		Zalrelor z = loggedIn("j7-err", Accounts.TOKEN_LIFETIME);
		z.getToken().setAccessToken("not-issued");
		Outcome refused = new Outcome();
		z.request("GET", "user/echo", new Bundle(), refused);
		refused.await();
		assertEquals(1005, refused.error);

		// The token is now both unissued and past its expiry, and requestAsync reports 2013, not
		// the 1005 of the unissued token alone.
		z.getToken().setExpireTimeMillis(0);
		Outcome expired = new Outcome();
		z.requestAsync("GET", "user/echo", new Bundle(), expired);
		expired.await();
		assertEquals(2013, expired.error);
	}

	@Test
	public void scoreAndUserInfoComeFromTheServer() throws Exception {
		Zalrelor z = loggedIn("j8", Accounts.TOKEN_LIFETIME);
		Accounts.User user = server.accounts.find("j8-user");
		// uid maps to {120, 20}, so the detail is total 120, exchanged 20 and exchangable 120 - 20
		// = 100.
		server.uacApi.scores.put(user.uid, new int[] { 120, 20 });
		// The rate is stored as the string "50" and reaches the listener as the int 50.
		server.uacApi.exchangeRates.put("j8", "50");
		ScoreInfo score = z.createScoreInfo();

		Outcome total = new Outcome();
		score.getTotalScore(total);
		assertEquals(120, total.await());
		Outcome detail = new Outcome();
		score.getDetailScoreInfo(detail);
		assertArrayEquals(new int[] { 120, 20, 100 }, (int[]) detail.await());
		Outcome rate = new Outcome();
		score.getExchangeRate(rate);
		assertEquals(50, rate.await());

		UserInfo info = z.createUserInfo();
		Outcome basic = new Outcome();
		info.getBasicUserInfo(basic);
		assertEquals(user.nickname, ((Bundle) basic.await()).getString("nickname"));
		Outcome detailed = new Outcome();
		info.getDetailUserInfo(detailed);
		assertEquals(user.username, ((Bundle) detailed.await()).getString("username"));

		// Once the access token is unknown, score calls fail with 1005 just as plain requests do.
		z.getToken().setAccessToken("not-issued");
		Outcome refused = new Outcome();
		score.getTotalScore(refused);
		refused.await();
		assertEquals(1005, refused.error);
	}

	@Test
	public void anExchangeRateThatIsNoNumberIsReportedOnce() throws Exception {
		Zalrelor z = loggedIn("j8-rate", Accounts.TOKEN_LIFETIME);
		server.uacApi.exchangeRates.put("j8-rate", "none");
		Outcome rate = new Outcome();
		z.createScoreInfo().getExchangeRate(rate);
		rate.await();
		// The sleep leaves time for any later callback to arrive before error is read.
		Thread.sleep(200);
		assertEquals(3002, rate.error);
	}

	@Test
	public void errorAnswersGiveTheirConnectionsBack() {
		// More error answers than the pool keeps connections for one host.
		for (int i = 0; i < 4; i++) {
			// Each agent's rcode is read right after execute and is 3002 for the missing path.
			// Four rounds of each agent check that later requests still get a connection.
			GetAgent get = new GetAgent("https://www.uac-api.example/missing");
			get.execute();
			assertEquals(3002, get.getRcode());
			PostAgent post = new PostAgent("https://www.uac-api.example/missing", "{}");
			post.execute();
			assertEquals(3002, post.getRcode());
		}
	}
}
