/*
 * Checks Zalrelor2's calls and its UserInfo and ScoreInfo objects against AccountServer. setUp
 * clears the SDK's static singletons by reflection, so each test's new Robolectric application
 * gets fresh ones. It also makes the package manager know the SDK's view activities and takes the
 * Zalrelor2 for app id j17. A test stores a login directly with storeLogin or installs an
 * AccountApp. It then passes an Outcome as the listener and blocks in await while the main looper
 * runs. Calls that open a screen are completed by taking the started intent with started and
 * calling the ActivityResponse it carries, as the screen would.
 */
package com.zalrelor.uac.android.api.internal;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.auth.OAuth2Future;
import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.provider.LocalComplexProvider;
import com.zalrelor.uac.android.api.comm.AuthenticateActivity;
import com.zalrelor.uac.android.api.comm.LoginActivity;
import com.zalrelor.uac.android.api.comm.OnResultListener;
import com.zalrelor.uac.android.api.comm.SSOConnMgr;
import com.zalrelor.uac.android.api.support.ScoreInfo;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.android.common.storage.SystemAccountPersistence;
import com.zalrelor.uac.stubs.AccountApp;
import com.zalrelor.uac.stubs.AccountServer;
import com.zalrelor.uac.stubs.Accounts;
import com.zalrelor.uac.stubs.QihooRpc;
import com.zalrelor.uac.stubs.UacApi;
import com.zalrelor.uac.android.api.Zalrelor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J17 (Zalrelor2's calls) and J18 (user and score info of the new API) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Zalrelor2JobsTest {

	private Application app;
	private AccountServer server;
	private Zalrelor2 z;
	private Accounts.User user;
	private String tkt;

	@Before
	public void setUp() {
		// Each test has its own application: the singletons the SDK keeps start again on it.
		reset(TKTResolver.class, "resolver");
		reset(LocalComplexProvider.class, "provider");
		reset(SettingsPersistence.class, "persistence");
		reset(SystemAccountPersistence.class, "persistence");
		reset(Zalrelor2.class, "zalrelors");
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		server = AccountServer.get();
		// Adding these activity components to the package manager lets intents for them resolve in
		// the test application.
		for (String name : new String[] { "Assist", "Findpwd", "Register", "Login", "OAuth2" }) {
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(
					new ComponentName(app, "com.zalrelor.uac.android.api.view." + name + "Activity"));
		}
		// The instance is kept per app id; j17CallsWithoutScreens checks that a later get with a
		// key returns this same one.
		z = Zalrelor2.get(app, "j17");
	}

	/**
	 * The field must be static, since it is set on null. A map-typed field gets an empty HashMap,
	 * so code that looks things up in it still works, and any other field is nulled so its next
	 * get builds a new instance. A missing field fails setUp with an AssertionError.
	 */
	private static void reset(Class<?> type, String field) {
		try {
			Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, Map.class.isAssignableFrom(f.getType()) ? new HashMap<Object, Object>() : null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A login the stand-in opened, stored as the SDK's own login screens store it. */
	private void storeLogin() {
		// Putting the ticket straight into the server's sessions opens a session without a login
		// round trip, and the random name keeps users apart across tests.
		user = server.accounts.register("j17-" + UUID.randomUUID(), "secret");
		tkt = "tkt-" + UUID.randomUUID();
		server.accounts.sessions.put(tkt, user);
		SettingsPersistence.get(app).putLoginInfo(new LoginInfo(user.username, "secret", user.uid, tkt));
	}

	/** What a listener was given: the result (one or more values), or the error code. */
	static class Outcome implements OnResultListener, UserInfo.OnUserInfoListener, UserInfo.OnGetBindListener,
			ScoreInfo.OnTotalScoreListener, ScoreInfo.OnDetailScoreInfoListener, ScoreInfo.OnExchangeRateListener {
		/**
		 * The latch opens on the first callback. A later callback can overwrite result but cannot
		 * close the latch again.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		volatile Object result;
		/**
		 * error stays 0 unless onError or onCancel ran; onCancel sets -2.
		 */
		volatile int error;

		/**
		 * Waits up to 1000 rounds of 10 ms. On an error the result is null, so callers read error
		 * after await.
		 */
		Object await() throws InterruptedException {
			// The main looper runs meanwhile: the account app's service connects there.
			for (int i = 0; i < 1000 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue("no answer", done.await(0, TimeUnit.SECONDS));
			return result;
		}

		Bundle bundle() throws InterruptedException {
			return (Bundle) await();
		}

		void set(Object value) { result = value; done.countDown(); }
		public void onResult(Bundle bundle) { set(bundle); }
		/**
		 * Only the device list is kept, so await returns the list and not the bundle.
		 */
		public void onResult(Bundle bundle, List<Bundle> devices) { set(devices); }
		public void onResult(int value) { set(value); }
		/**
		 * The three values are packed in order; j18ScoreInfo expects 50, 20 and 30.
		 */
		public void onResult(int total, int exchanged, int exchangable) { set(new int[] { total, exchanged, exchangable }); }
		public void onError(ErrInfo e) { error = e.getError(); done.countDown(); }
		public void onCancel() { error = -2; done.countDown(); }
	}

	/** The screen a call started; the test answers for it as the screen would. */
	private Intent started() throws InterruptedException {
		// Polls up to 200 rounds of 50 ms, about 10 s, running the main looper before each look,
		// since the call may start its screen from there.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (null != intent) {
				return intent;
			}
			Thread.sleep(50);
		}
		fail("no screen started");
		return null;
	}

	/**
	 * Calling onResult on the response the intent carries completes the waiting call as if the
	 * screen had returned value.
	 */
	private static void answer(Intent screen, Bundle value) {
		((ActivityResponse) screen.getParcelableExtra("activityResponse")).onResult(value);
	}

	@Test
	public void j17CallsWithoutScreens() throws Exception {
		assertSame(z, Zalrelor2.get(app, "j17", "key"));
		SettingsPersistence.get(app).clearLoginInfo();
		Outcome none = new Outcome();
		// With no stored login the call ends in error 1107 without opening any screen.
		z.getDefaultAccount(app, null, null, none).isDone();
		none.await();
		assertEquals(1107, none.error);

		storeLogin();
		Outcome account = new Outcome();
		z.getDefaultAccount(app, null, null, account);
		assertEquals(user.uid, account.bundle().getString("openId"));
		assertEquals(user.username, account.bundle().getString("username"));

		Outcome ticket = new Outcome();
		OAuth2Future<Bundle> future = z.getTKTCached(app, null, null, ticket);
		ticket.await();
		// The future gives the same ticket and uid that the listener was given.
		assertEquals(tkt, future.getResult().getString("tkt"));
		assertEquals(user.uid, future.getResult().getString("uid"));

		Outcome devices = new Outcome();
		z.showOnlineDeviceInfo(null, null, devices);
		List<Bundle> list = devices.bundle().getParcelableArrayList("devices");
		// The one device listed is the session storeLogin opened.
		assertEquals(1, list.size());
		assertEquals(tkt, list.get(0).getString("sid"));

		Outcome logout = new Outcome();
		z.logout(app, null, null, logout);
		assertEquals(user.uid, logout.bundle().getString("uid"));
		// Logout removes the ticket from the server's sessions.
		assertFalse(server.accounts.sessions.containsKey(tkt));
	}

	@Test
	public void j17CallsThroughScreens() throws Exception {
		storeLogin();
		// create() alone is enough for an activity that only starts other screens.
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		Bundle ok = new Bundle();
		ok.putInt("rcode", 0);

		Outcome check = new Outcome();
		z.checkSystemAccountPwd(activity, null, null, check);
		Intent screen = started();
		assertEquals(AuthenticateActivity.class.getName(), screen.getComponent().getClassName());
		// checkSystemAccountPwd starts AuthenticateActivity with the LOGIN action.
		assertEquals("com.zalrelor.uac.LOGIN", screen.getAction());
		answer(screen, ok);
		assertEquals(0, check.bundle().getInt("rcode"));

		Outcome login = new Outcome();
		z.login(app, null, null, login);
		screen = started();
		assertEquals(AuthenticateActivity.class.getName(), screen.getComponent().getClassName());
		answer(screen, ok);
		// The screen answered only rcode 0, yet the listener gets the stored login's ticket.
		assertEquals(tkt, login.bundle().getString("tkt"));

		Outcome authenticate = new Outcome();
		z.authenticate(app, null, null, authenticate);
		answer(started(), ok);
		assertEquals(user.uid, authenticate.bundle().getString("uid"));

		Outcome force = new Outcome();
		z.loginForce(activity, null, null, force);
		screen = started();
		assertEquals(LoginActivity.class.getName(), screen.getComponent().getClassName());
		answer(screen, ok);
		assertEquals(user.username, force.bundle().getString("username"));

		Outcome byUser = new Outcome();
		z.loginByUser(activity, null, null, byUser);
		screen = started();
		assertEquals(LoginActivity.class.getName(), screen.getComponent().getClassName());
		// Cancelling the screen reaches the listener as onCancel, which Outcome records as -2.
		screen.<ActivityResponse>getParcelableExtra("activityResponse").onCancel();
		byUser.await();
		assertEquals(-2, byUser.error);

		Outcome upgrade = new Outcome();
		z.showUpgrade(app, null, null, upgrade);
		screen = started();
		// showUpgrade's screen is started with requestCode 116.
		assertEquals(116, screen.getIntExtra("requestCode", -1));
		answer(screen, ok);
		assertEquals(0, upgrade.bundle().getInt("rcode"));

		// Once the stored login is cleared, showUserInfo ends in error 1107.
		SettingsPersistence.get(app).clearLoginInfo();
		Outcome userInfo = new Outcome();
		z.showUserInfo(app, null, null, userInfo);
		userInfo.await();
		assertEquals(1107, userInfo.error);
	}

	/** The account app's users: each one's info page, and a 360 user's free-call number from the 360 account. */
	@Test
	public void j17j18WithTheAccountApp() throws Exception {
		// Resetting the connection makes the SDK ask the AccountApp installed in this test.
		SSOConnMgr.getSSOConnMgr(app).reset();
		Accounts.User first = server.accounts.register("j17-app-" + UUID.randomUUID(), "secret");
		Accounts.User second = server.accounts.register("j17-360-" + UUID.randomUUID(), "secret");
		AccountApp accountApp = AccountApp.install(app, first);
		Outcome shown = new Outcome();
		z.showUserInfo(app, null, null, shown);
		assertEquals(first.openId, shown.bundle().getString("openId"));

		// The account is keyed by qid-uid and carries the phone that getFreeCall must return
		// below.
		server.qihooRpc.accounts.put("qid-" + second.uid, new QihooRpc.Account("Q-" + second.uid, "T", "13900000001"));
		// Signing the second user in on the account app replaces the first user, as the next
		// showUserInfo shows.
		accountApp.signIn(second, "qid-" + second.uid, "Q-" + second.uid, "T");
		Outcome shownAgain = new Outcome();
		z.showUserInfo(app, null, null, shownAgain);
		assertEquals(second.openId, shownAgain.bundle().getString("openId"));
		Outcome ticket = new Outcome();
		z.getTKTCached(app, null, null, ticket);
		// The ticket now names loginsource 360 and the qid given at sign-in.
		assertEquals("360", ticket.bundle().getString("loginsource"));
		assertEquals("qid-" + second.uid, ticket.bundle().getString("qid"));
		Outcome call = new Outcome();
		z.getUserInfo().getFreeCall(app, "j17", "voip", call);
		assertEquals("13900000001", call.bundle().getString("phone"));
	}

	@Test
	public void j18UserInfo() throws Exception {
		storeLogin();
		server.passportUser.phones.put(user.uid, "13800000000");
		UserInfo info = z.getUserInfo();
		Bundle input = new Bundle();
		input.putString("uid", user.uid);
		input.putString("tkt", tkt);
		input.putString("appId", "j17");

		// Each request copies input, so every call shares uid, tkt and appId but keeps its own
		// extra keys.
		Bundle nick = new Bundle(input);
		nick.putString("changetype", "userinfo");
		nick.putString("userinfo_key", "nickname");
		nick.putString("userinfo_value", "Newname");
		Outcome changed = new Outcome();
		info.changeUserInfo(nick, changed);
		assertEquals(0, changed.bundle().getInt("code"));
		Outcome basic = new Outcome();
		info.getBasicUserInfo(input, basic);
		assertEquals("Newname", basic.bundle().getString("nickname"));

		File photo = File.createTempFile("head", ".png");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		// Built from nick, this request keeps changetype userinfo and replaces only the key and
		// the value, here a file path.
		Bundle head = new Bundle(nick);
		head.putString("userinfo_key", "headimage");
		head.putString("userinfo_value", photo.getPath());
		Outcome uploaded = new Outcome();
		info.changeUserInfo(head, uploaded);
		// The upload must finish before the detail read, or headimage would still be the old URL.
		uploaded.await();
		Outcome detail = new Outcome();
		info.getDetailUserInfo(input, detail);
		String url = detail.bundle().getString("headimage");
		Bundle logo = new Bundle();
		logo.putString("uid", user.uid);
		logo.putString("headimage", url);
		Outcome cached = new Outcome();
		info.getUserPhoto(logo, cached);
		// The cached photo file holds exactly the three bytes uploaded.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(cached.bundle().getString("logo_path")).toPath()));
		// With no listener the uploaded photo still becomes the head image.
		info.changeUserInfo(head, null);
		// With no listener there is no callback to wait on, so the test polls the server for up to
		// about 5 s until headimage changes.
		for (int i = 0; i < 500 && url.equals(server.passportUser.items.get(user.uid).get("headimage")); i++) {
			Thread.sleep(10);
		}
		assertNotEquals(url, server.passportUser.items.get(user.uid).get("headimage"));

		Bundle pwd = new Bundle(input);
		pwd.putString("changetype", "password");
		pwd.putString("oldpassword", "wrong");
		pwd.putString("newpassword", "next");
		Outcome refused = new Outcome();
		info.changeUserInfo(pwd, refused);
		refused.await();
		// A wrong old password fails with error 1005.
		assertEquals(1005, refused.error);

		Outcome devices = new Outcome();
		info.getBindDevice(input, devices);
		// Bound devices come through the two-argument onResult, so await returns a List.
		assertEquals(tkt, ((List<Bundle>) devices.await()).get(0).getString("sid"));

		Outcome call = new Outcome();
		info.getFreeCall(app, "j17", "voip", call);
		assertEquals("13800000000", call.bundle().getString("phone"));

		Bundle qihoo = new Bundle(input);
		qihoo.putString("accessToken", "at");
		Outcome refreshed = new Outcome();
		info.refreshQihooToken(qihoo, refreshed);
		// The refresh answers with a tuid of q followed by the uid.
		assertEquals("q" + user.uid, refreshed.bundle().getString("tuid"));

		Outcome posted = new Outcome();
		info.doPostHttp("user/get_basic_user_info", input, posted);
		assertEquals(user.username, posted.bundle().getString("username"));

		Outcome device = new Outcome();
		info.updateDeviceId(app, input, device);
		assertEquals(0, device.bundle().getInt("rcode"));

		// Changing input in place is safe here because this is its last use; a ticket the server
		// does not know fails with 1163.
		input.putString("tkt", "stale");
		Outcome stale = new Outcome();
		info.getBasicUserInfo(input, stale);
		stale.await();
		assertEquals(1163, stale.error);
	}

	@Test
	public void j18ScoreInfo() throws Exception {
		storeLogin();
		// The scores are a total of 50 with 20 exchanged, so the detail call should report 50, 20
		// and 30 still exchangeable.
		server.uacApi.scores.put(user.uid, new int[] { 50, 20 });
		ScoreInfo score = z.getScoreInfo();
		Bundle input = new Bundle();
		input.putString("uid", user.uid);
		input.putString("tkt", tkt);
		input.putString("appId", "j17");
		Outcome total = new Outcome();
		score.getTotalScore(input, total);
		Outcome detail = new Outcome();
		score.getDetailScoreInfo(input, detail);
		Outcome rate = new Outcome();
		score.getExchangeRate(input, rate);
		// All three requests are issued before any wait, and each Outcome has its own latch, so
		// the answers can come in any order.
		assertEquals(50, total.await());
		assertArrayEquals(new int[] { 50, 20, 30 }, (int[]) detail.await());
		assertEquals(UacApi.DEFAULT_EXCHANGE_RATE, rate.await());
		input.putString("tkt", "stale");
		Outcome stale = new Outcome();
		score.getTotalScore(input, stale);
		stale.await();
		assertEquals(1163, stale.error);
	}

	/** 002's CoolUserInfo (Zalrelor.getUserInfo) reads and changes the info of an app's token. */
	@Test
	public void j18UserInfoByToken() throws Exception {
		storeLogin();
		// The grant gives an access token for app j18 and this user.
		Accounts.Grant grant = server.accounts.issue("j18", user);
		UserInfo info = Zalrelor.get(app, "j18").getUserInfo();
		Bundle input = new Bundle();
		input.putString("openId", user.openId);
		input.putString("appId", "j18");
		Outcome missing = new Outcome();
		// With no accessToken, the call returns 4017 at once instead of answering through the
		// listener.
		assertEquals(4017, info.getBasicUserInfo(new Bundle(input), missing));
		input.putString("accessToken", grant.accessToken);

		// Even with a token, a bundle with no changetype is refused with 4017.
		assertEquals(4017, info.changeUserInfo(new Bundle(input), null));
		Bundle nick = new Bundle(input);
		nick.putString("changetype", "nickname");
		nick.putString("nickname", "TokenNick");
		Outcome changed = new Outcome();
		info.changeUserInfo(nick, changed);
		changed.await();
		// error still 0 means the change answered through onResult, not onError.
		assertEquals(0, changed.error);
		Bundle basic = new Bundle(input);
		basic.putString("changetype", "basic");
		basic.putString("change_key", "sex");
		basic.putString("change_value", "1");
		Outcome changedBasic = new Outcome();
		info.changeUserInfo(basic, changedBasic);
		changedBasic.await();

		Outcome read = new Outcome();
		// A fresh copy for each call keeps input free of anything the call adds to its bundle.
		info.getBasicUserInfo(new Bundle(input), read);
		assertEquals("TokenNick", read.bundle().getString("nickname"));
		Outcome detail = new Outcome();
		info.getDetailUserInfo(new Bundle(input), detail);
		assertEquals("1", detail.bundle().getString("sex"));
	}
}
