package com.zalrelor.uac.android.api;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;

import com.zalrelor.uac.android.api.auth.OAuth2;
import com.zalrelor.uac.stubs.AccountServer;
import com.zalrelor.uac.stubs.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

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

	/** An instance whose token the stand-in issued to a user it knows. */
	private Zalrelor loggedIn(String appId, String username) {
		Zalrelor z = Zalrelor.createInstance(app, appId, "key");
		Accounts.User user = server.accounts.register(username, "secret");
		Accounts.Grant g = server.accounts.issue(appId, user);
		Token t = z.getToken();
		t.setOpenId(user.openId);
		t.setAccessToken(g.accessToken);
		t.setRefreshToken(g.refreshToken);
		t.setExpireTimeMillis(g.expireTimeMillis);
		return z;
	}

	@Test
	public void requestReachesTheServerWithTheToken() throws Exception {
		Zalrelor z = loggedIn("j7", "j7user");
		Bundle input = new Bundle();
		input.putString("q", "v");
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		final CountDownLatch done = new CountDownLatch(1);
		z.requestAsync("GET", "user/echo", input, new Request.OnResponseListener() {
			public void onResponse(Object response) { answer.set(response); done.countDown(); }
			public void onError(ErrInfo error) { answer.set(error.getError()); done.countDown(); }
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		Bundle b = (Bundle) answer.get();
		assertEquals("v", b.getString("q"));
		assertEquals(z.getToken().getOpenId(), b.getString("openid"));
	}
}
