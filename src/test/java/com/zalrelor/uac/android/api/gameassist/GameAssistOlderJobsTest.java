/*
 * Drives GameAssistApi's floating ball, its big view and the account pages those open, end to end
 * against AccountServer. Before each test, setUp registers a fresh user, resets the SDK's
 * connection to the account app and installs an AccountApp signed in as that user. It then logs in
 * through LoginAgent so a login is stored, and builds the assistant on a plain host activity;
 * tearDown pauses the assistant. A test shows the ball and opens a row of the big view with open.
 * It then types and clicks on the GameAssistContentActivity, and waits with until for a toast, a
 * page change or an effect on the server. window finds the ball and the big view among the windows
 * held by Robolectric's window manager.
 */
package com.zalrelor.uac.android.api.gameassist;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalrelor.uac.android.api.auth.CoolOAuth2;
import com.zalrelor.uac.android.api.comm.SSOConnMgr;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.api.view.basic.PromptResource;
import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.ws2.LoginAgent;
import com.zalrelor.uac.stubs.AccountApp;
import com.zalrelor.uac.stubs.AccountServer;
import com.zalrelor.uac.stubs.Accounts;
import com.zalrelor.uac.stubs.UsermgrXml;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19 (older): the assistant a host builds with new GameAssistApi(context, coolOAuth2, appId,
 * appKey) over the account signed in on the device's account app, and its account pages.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAssistOlderJobsTest {

	/**
	 * The same id goes to CoolOAuth2 and to GameAssistApi, and open checks that the pages it
	 * starts carry it.
	 */
	private static final String APP_ID = "ga-older";

	private Application app;
	private AccountServer server;
	private Accounts.User user;
	private GameAssistApi assist;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ContextUtils.setContext(app);
		server = AccountServer.get();
		// The nanoTime suffix gives each test a username no earlier test has registered.
		user = server.accounts.register("older" + System.nanoTime(), "secret1");
		// The SDK keeps its connection to the account app for the process; each test's device has its own.
		SSOConnMgr.getSSOConnMgr(app).reset();
		AccountApp.install(app, user);
		// The user logged in with the SDK's login, which stored the login.
		assertEquals(0, logIn(user.username, "secret1"));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		assist = new GameAssistApi(host, new CoolOAuth2(host, APP_ID, "key"), APP_ID, "key");
	}

	@After
	public void tearDown() {
		// Pausing the assistant also takes its ball down
		// (hiddenBallShowsAgainAndAPauseBeforeItsRemoval relies on this), so no ball window is
		// left behind.
		assist.onPause();
	}

	@Test
	public void ballBigViewInfoAndSwitchUser() throws Exception {
		// With a phone bound, the info page shows the user's details. Without one it opens on
		// binding a phone, as infoOfAnAccountWithNoPhoneBindsOneAndSetsItsPassword shows.
		server.accounts.bindPhone(user, phone());
		// No ball window exists until setIsShowAssist(true) adds it.
		assertNull(window(FloatWindowSmallView.class));
		assist.setIsShowAssist(true);
		assertNotNull(window(FloatWindowSmallView.class));
		AtomicInteger switched = new AtomicInteger();
		assist.addOnSwitchingAccountListen(switched::incrementAndGet);

		GameAssistContentActivity pages = open(R.id.uac_float_big_info_ly);
		until(() -> text(pages, R.id.uac_gameassist_info_tv1).equals(L10NString.getString("umgr_gameassist_user", user.nickname)));
		assertEquals(L10NString.getString("umgr_gameassist_binded_phone", user.phone), text(pages, R.id.uac_gameassist_info_tv2));

		// The head's right-hand text starts logout, and the head's left text switches to the
		// logout prompt.
		click(pages, R.id.uac_gameassist_head_right_tv);
		assertEquals(L10NString.getString("uac_logout_progress_text"), text(pages, R.id.uac_gameassist_head_left_tv));
		type(pages, R.id.uac_gameassist_content_ly1_et, "wrong1");
		click(pages, R.id.uac_gameassist_content_ly4_yes_bn);
		// A wrong password leaves the page open with the toast for prompt 1103; the correct
		// password then goes through.
		until(() -> PromptResource.getString(1103).equals(ShadowToast.getTextOfLatestToast()));
		type(pages, R.id.uac_gameassist_content_ly1_et, "secret1");
		click(pages, R.id.uac_gameassist_content_ly4_yes_bn);
		until(() -> L10NString.getString("uac_logout_succeed").equals(ShadowToast.getTextOfLatestToast()));
		// A successful logout finishes the pages, calls the switching listener exactly once and
		// clears the stored login.
		assertTrue(pages.isFinishing());
		assertEquals(1, switched.get());
		assertNull(SettingsPersistence.get(app).getLoginInfo());
	}

	@Test
	public void switchUserLoggedInOnlyOnTheAccountApp() throws Exception {
		server.accounts.bindPhone(user, phone());
		// With the stored login cleared, only the account app's session is left. The session count
		// taken just after shows that logout closes exactly one session.
		SettingsPersistence.get(app).clearLoginInfo();
		int sessions = sessions();
		assist.setIsShowAssist(true);
		AtomicInteger switched = new AtomicInteger();
		assist.addOnSwitchingAccountListen(switched::incrementAndGet);
		GameAssistContentActivity pages = open(R.id.uac_float_big_info_ly);
		until(() -> text(pages, R.id.uac_gameassist_info_tv1).equals(L10NString.getString("umgr_gameassist_user", user.nickname)));
		// Logout asks no password of a login the SDK did not store: the account app's session closes at once.
		click(pages, R.id.uac_gameassist_head_right_tv);
		until(() -> L10NString.getString("uac_logout_succeed").equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(pages.isFinishing());
		assertEquals(1, switched.get());
		assertEquals(sessions - 1, sessions());
	}

	@Test
	public void changePasswordThenForgotByPhoneCode() throws Exception {
		server.accounts.bindPhone(user, phone());
		// The info the pages read gives a nickname, which is not the name the password is reset for.
		user.nickname = "Nick" + user.uid;
		assist.setIsShowAssist(true);
		GameAssistContentActivity pages = open(R.id.uac_float_big_changepwd_ly);
		// The change-password page counts as ready once its second input field is visible.
		until(() -> visible(pages, R.id.uac_gameassist_content_ly2_et));
		type(pages, R.id.uac_gameassist_content_ly1_et, "secret1");
		type(pages, R.id.uac_gameassist_content_ly2_et, "secret2");
		click(pages, R.id.uac_gameassist_content_ly4_yes_bn);
		until(() -> L10NString.getString("umgr_rcode_modify_pwd_success").equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(pages.isFinishing());
		// A fresh login with secret2 shows that the change reached the server and not just the
		// page.
		assertEquals(0, logIn(user.username, "secret2"));

		GameAssistContentActivity forgot = open(R.id.uac_float_big_changepwd_ly);
		until(() -> visible(forgot, R.id.uac_gameassist_content_ly2_et));
		// The right-hand text of the first row switches the page to resetting the password by a
		// phone check, as the head text then shows.
		click(forgot, R.id.uac_gameassist_content_ly1_tv_right);
		assertEquals(L10NString.getString("umgr_gameassist_phone_check"), text(forgot, R.id.uac_gameassist_head_left_tv));
		type(forgot, R.id.uac_gameassist_content_ly1_et, user.phone);
		click(forgot, R.id.uac_gameassist_content_ly3_bn);
		// server.passwords records the code texted to each phone, and the test types that code as
		// a user would.
		until(() -> null != server.passwords.textedTo(user.phone));
		type(forgot, R.id.uac_gameassist_content_ly3_et, server.passwords.textedTo(user.phone));
		click(forgot, R.id.uac_gameassist_content_ly4_yes_bn);
		assertEquals(L10NString.getString("umgr_gameassist_setnewpwd"), text(forgot, R.id.uac_gameassist_head_left_tv));
		type(forgot, R.id.uac_gameassist_content_ly1_et, "secret3");
		click(forgot, R.id.uac_gameassist_content_ly4_yes_bn);
		until(() -> L10NString.getString("umgr_rcode_password_modification_succeed").equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(forgot.isFinishing());
		// The login uses the phone as the name, so it checks both the reset and that the bound
		// phone works as a login name.
		assertEquals(0, logIn(user.phone, "secret3"));
	}

	@Test
	public void infoOfAnAccountWithNoPhoneBindsOneAndSetsItsPassword() throws Exception {
		assist.setIsShowAssist(true);
		GameAssistContentActivity pages = open(R.id.uac_float_big_info_ly);
		until(() -> visible(pages, R.id.uac_gameassist_content_ly3_bn));
		assertEquals(L10NString.getString("umgr_gameassist_bindphone"), text(pages, R.id.uac_gameassist_head_left_tv));
		String phone = phone();
		type(pages, R.id.uac_gameassist_content_ly1_et, phone);
		click(pages, R.id.uac_gameassist_content_ly3_bn);
		until(() -> null != server.passwords.textedTo(phone));
		// The prefix 9 makes a wrong code. The page must stay on the step with the toast for
		// prompt 1133, then accept the real code.
		type(pages, R.id.uac_gameassist_content_ly3_et, "9" + server.passwords.textedTo(phone));
		click(pages, R.id.uac_gameassist_content_ly4_yes_bn);
		until(() -> PromptResource.getString(1133).equals(ShadowToast.getTextOfLatestToast()));
		type(pages, R.id.uac_gameassist_content_ly3_et, server.passwords.textedTo(phone));
		click(pages, R.id.uac_gameassist_content_ly4_yes_bn);
		// The send-code button hides when the page leaves the bind step for the set-password step.
		until(() -> !visible(pages, R.id.uac_gameassist_content_ly3_bn));
		assertEquals(L10NString.getString("umgr_gameassist_setnewpwd"), text(pages, R.id.uac_gameassist_head_left_tv));
		type(pages, R.id.uac_gameassist_content_ly1_et, "phone1");
		click(pages, R.id.uac_gameassist_content_ly4_yes_bn);
		until(pages::isFinishing);
		// Binding updates the server's record of the user, and the stored login's user becomes the
		// phone.
		assertEquals(phone, user.phone);
		assertEquals(phone, SettingsPersistence.get(app).getLoginInfo().getUser());
		assertEquals(0, logIn(phone, "phone1"));
	}

	@Test
	public void hiddenBallShowsAgainAndAPauseBeforeItsRemoval() throws Exception {
		assist.setIsShowAssist(true);
		// Hiding removes the ball asynchronously, so the test waits for the window to go before
		// showing the ball again.
		assist.setIsShowAssist(false);
		until(() -> null == window(FloatWindowSmallView.class));
		assist.setIsShowAssist(true);
		assertNotNull(window(FloatWindowSmallView.class));

		assist.setIsShowAssist(false);
		// This idle runs what hiding posted at once. The loop then waits, at most 500 rounds of 10
		// ms, until the looper has a new task queued: the removal the next tick posts.
		shadowOf(Looper.getMainLooper()).idle();
		// The next tick posts the removal; the host pauses before it runs.
		for (int i = 0; shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			assertTrue(i < 500);
			Thread.sleep(10);
		}
		// The pause comes before that queued removal runs. After idling, the ball must be gone, so
		// a pause racing a pending removal still leaves no ball.
		assist.onPause();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(window(FloatWindowSmallView.class));
	}

	@Test
	public void temporaryAccountOpensTheBindPhonePageItAsksFor() throws Exception {
		// The name starts with CT, and the test expects an account named this way to have its
		// pages open on binding a phone.
		Accounts.User temp = server.accounts.register("CT" + System.nanoTime(), "secret1");
		assertEquals(0, logIn(temp.username, "secret1"));
		LoginInfo login = SettingsPersistence.get(app).getLoginInfo();
		// The pages are built straight from an intent holding the stored login's uid and ticket as
		// sid, not reached through the ball.
		Intent intent = new Intent(app, GameAssistContentActivity.class).putExtra("ACTIVITY_TYPE", 2)
				.putExtra("APP_ID", APP_ID).putExtra("uid", login.getUid()).putExtra("sid", login.getRTKT());
		GameAssistContentActivity pages = Robolectric.buildActivity(GameAssistContentActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The page stays open and its head shows the bind-phone title, so it opened the page it
		// was asked for.
		assertFalse(pages.isFinishing());
		assertEquals(L10NString.getString("umgr_gameassist_bindphone"), text(pages, R.id.uac_gameassist_head_left_tv));
	}

	@Test
	public void infoPageWhoseHeadImageRequestFails() throws Exception {
		server.accounts.bindPhone(user, phone());
		assist.setIsShowAssist(true);
		// The info page asks for the user's info again, for the head image; that answer fails.
		UsermgrXml.Command info = server.usermgr.command("GetUserInfo");
		AtomicInteger asked = new AtomicInteger();
		// The && short-circuits, so asked counts only this user's requests. The second of those
		// fails with 1102, and every other request gets the original answer.
		server.usermgr.command("GetUserInfo", r -> user.uid.equals(r.get("Uid")) && 2 == asked.incrementAndGet() ? UsermgrXml.fail(1102) : info.answer(r));
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
		// A crash on an SDK worker thread reaches the default handler, so capturing it lets the
		// test assert that none happened.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
		try {
			GameAssistContentActivity pages = open(R.id.uac_float_big_info_ly);
			until(() -> 2 <= asked.get());
			// This gives a crash from the failed answer up to about 500 ms to surface.
			for (int i = 0; i < 50 && null == crash.get(); i++) {
				Thread.sleep(10);
			}
			assertNull(crash.get());
			// The user line still shows the nickname from the first, successful answer.
			assertEquals(L10NString.getString("umgr_gameassist_user", user.nickname), text(pages, R.id.uac_gameassist_info_tv1));
		} finally {
			// Both the handler and the command are restored even if an assertion fails, so later
			// tests see the normal server.
			Thread.setDefaultUncaughtExceptionHandler(handler);
			server.usermgr.command("GetUserInfo", info);
		}
	}

	private int sessions() {
		// Counts the server's sessions that belong to this test's user.
		return (int) server.accounts.sessions.values().stream().filter(user::equals).count();
	}

	private String phone() {
		// Builds the number as 138 followed by the uid zero-padded to eight digits; for example,
		// uid "42" gives "13800000042". The uid must be numeric, and each user gets a different
		// number.
		return String.format("138%08d", Long.parseLong(user.uid));
	}

	private int logIn(String username, String password) throws Exception {
		// -2 means no answer yet. The callback replaces it with the login's result code, and the
		// tests expect 0.
		AtomicInteger rcode = new AtomicInteger(-2);
		LoginAgent.createInstance(app, SettingsPersistence.get(app)).login(username, password, APP_ID, (rc, uid, sid) -> rcode.set(rc));
		until(() -> -2 != rcode.get());
		return rcode.get();
	}

	private View window(Class<?> type) {
		// The shadow window manager lists every view added as a window. The first view of the type
		// is returned, or null if there is none.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (type.isInstance(view)) {
				return view;
			}
		}
		return null;
	}

	/**
	 * Taps the ball and that row of the big view until the row opens the account pages (it needs
	 * the device's session, which the big view fetches when it opens), then creates them.
	 */
	private GameAssistContentActivity open(int row) throws Exception {
		// A one-element array lets the lambda pass the started intent out.
		Intent[] started = new Intent[1];
		until(() -> {
			View ball = window(FloatWindowSmallView.class);
			// A down and an up at one point are taken as a tap, which opens the big view.
			ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
			View big = window(FloatWindowBigView.class);
			// About 200 ms of idling lets the big view open and fetch the session before its row
			// is clicked.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
			big.findViewById(row).performClick();
			// Clicking a row must always close the big view, even when no page starts.
			assertNull(window(FloatWindowBigView.class));
			started[0] = shadowOf(app).getNextStartedActivity();
			// Until the session has arrived, the click starts nothing, so until retries the whole
			// tap.
			return null != started[0];
		});
		assertEquals(GameAssistContentActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals(APP_ID, started[0].getStringExtra(GameAssistContant.APP_ID));
		return Robolectric.buildActivity(GameAssistContentActivity.class, started[0]).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean visible(Activity activity, int id) {
		return View.VISIBLE == activity.findViewById(id).getVisibility();
	}

	/** Runs the main looper until the condition holds (the SDK answers on its worker threads). */
	private static void until(BooleanSupplier condition) throws InterruptedException {
		// The test fails after 500 rounds of 10 ms, about 5 s. Unlike ScreenJobs.until, this loop
		// does not idle once more after the condition holds.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue(i < 500);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
