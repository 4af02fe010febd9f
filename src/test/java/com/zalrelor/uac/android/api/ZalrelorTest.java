/*
 * Exercises the older Zalrelor and Zalrelor2 entry points on a Robolectric application. The tests
 * cover instance caching by appId, request refusal when ConnectivityManager reports no active
 * network, the version threshold for SSO, token clearing on logout, and the fallback values of the
 * telephony proxies. Each test creates its instances under its own appId, so the cached instances
 * of other tests do not interfere.
 */
package com.zalrelor.uac.android.api;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.zalrelor.uac.android.api.auth.OAuth2;
import com.zalrelor.uac.android.api.internal.Zalrelor2;
import com.zalrelor.uac.android.common.util.TelephoneManagerAdapter;
import com.zalrelor.uac.android.common.util.YLClassProxyUtil;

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

/** J1 and J6: the old entry points' instances, token, network, SSO check and logout. */
@RunWith(RobolectricTestRunner.class)
public class ZalrelorTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@Test
	public void instancesAreKeptPerAppId() throws Exception {
		Zalrelor z = Zalrelor.createInstance(app, "j1", "key");
		// A second createInstance with the same appId but another key returns the first instance
		// rather than a new one.
		assertSame(z, Zalrelor.createInstance(app, "j1", "other"));
		assertSame(z, Zalrelor.getInstance("j1"));
		// getInstance() without an appId returns an instance once any exists; "none" was never
		// created, so its lookup is null.
		assertNotNull(Zalrelor.getInstance());
		assertNull(Zalrelor.getInstance("none"));
		assertEquals("j1", z.getToken().getAppId());

		Zalrelor2 z2 = Zalrelor2.createInstance(app, "j1-2", "key2");
		assertSame(z2, Zalrelor2.getInstance("j1-2"));
		// Zalrelor2 exposes both the appId and the key it was created with through
		// getConfiguration.
		assertEquals("j1-2", z2.getConfiguration().getAppId());
		assertEquals("key2", z2.getConfiguration().getAppKey());
	}

	@Test
	public void requestIsRefusedOffline() {
		Zalrelor z = Zalrelor.createInstance(app, "j1-net", "key");
		assertTrue(z.isNetworkAvailable());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes isNetworkAvailable false, and both request and requestAsync
		// then return 3006.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(z.isNetworkAvailable());
		assertEquals(3006, z.request("GET", "api/x", new Bundle(), null));
		assertEquals(3006, Zalrelor2.createInstance(app, "j1-net2", "key").requestAsync("GET", "api/x", new Bundle(), null));
	}

	@Test
	public void ssoFollowsTheInstalledAccountAppVersion() {
		Zalrelor z = Zalrelor.createInstance(app, "j1-sso", "key");
		assertFalse(z.isSSOEnabled());
		// Version 2014111500 leaves SSO off; the next version up, 2014111501, turns it on.
		install("com.android.coolwind", 2014111500);
		assertFalse(z.isSSOEnabled());
		install("com.android.coolwind", 2014111501);
		assertTrue(z.isSSOEnabled());
	}

	@Test
	public void logoutClearsTheToken() throws Exception {
		Zalrelor z = Zalrelor.createInstance(app, "j6", "key");
		Token token = z.getToken();
		token.setOpenId("openid");
		token.setAccessToken("access");
		// An unexpired token with a user, so logout has something to clear.
		token.setExpireTimeMillis(System.currentTimeMillis() + 60000);
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicReference<Object> result = new AtomicReference<Object>();
		// Only onDone counts the latch down; an error or cancel would show up as the 5-second
		// await timing out.
		z.logout(app, new OAuth2.OnAuthListener() {
			public void onDone(Object obj) { result.set(obj); done.countDown(); }
			public void onError(ErrInfo error) { }
			public void onCancel() { }
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// onDone receives the integer 0, and the token no longer has a user afterwards.
		assertEquals(0, result.get());
		assertFalse(token.hasUser());
	}

	/** A device without the vendor's telephony class: each call gives its fallback. */
	@Test
	public void vendorTelephonyAbsentGivesTheFallbacks() {
		// Without the vendor class, each proxy returns its fallback: 0 for the phone id and
		// network type, and null for the strings.
		assertEquals(0, YLClassProxyUtil.CPTelephonyManager_getPreferredPhoneId(app));
		assertNull(YLClassProxyUtil.CPTelephonyManager_getDualDeviceId(app, 1));
		assertNull(TelephoneManagerAdapter.getInstance().gSimCard1Info(app));
		assertNull(YLClassProxyUtil.CPTelephonyManager_getDualNetworkOperatorName(app, 1));
		assertNull(YLClassProxyUtil.CPTelephonyManager_getDualNetworkOperator(app, 1));
		assertEquals(0, YLClassProxyUtil.CPTelephonyManager_getDualNetworkType(app, 1));
	}

	/**
	 * Registers a package that has only a name and a versionCode, which is all the SSO check in
	 * these tests reads.
	 */
	private void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(info);
	}
}
