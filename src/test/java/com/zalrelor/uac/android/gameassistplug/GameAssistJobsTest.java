/*
 * Drives the game assistant through the Zalrelor entry point under Robolectric, as a host would.
 * Each test asks for the assistant under its own appId, finds the floating ball and the big view
 * among the host window manager's views, taps them with synthetic touch events, and polls the main
 * looper for answers that arrive later. setUp grants phone-state permission, clears any stored
 * login and builds a fresh host activity. Tests that need an account first register one on the
 * shared AccountServer and log it in through LoginAgent. Each test ends with onPause so its ball
 * leaves the window manager before tearDown clears the entry point's instance.
 */
package com.zalrelor.uac.android.gameassistplug;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelor.uac.android.api.Zalrelor;
import com.zalrelor.uac.android.api.comm.AssistActivity;
import com.zalrelor.uac.android.api.gameassist.FloatWindowSmallView;
import com.zalrelor.uac.android.api.gameassist.R;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.android.common.ws2.LoginAgent;
import com.zalrelor.uac.stubs.AccountServer;
import com.zalrelor.uac.stubs.Accounts;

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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J19 (2.2.6): the game assistant a host gets from Zalrelor.getGameAssistApi, as the example host does. */
@RunWith(RobolectricTestRunner.class)
public class GameAssistJobsTest {

	private Application app;
	private Activity host;
	/**
	 * Shared by every test in the process, so the usernames below carry System.nanoTime() to stay
	 * distinct.
	 */
	private AccountServer server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		server = AccountServer.get();
		// Without this, a login stored by an earlier test would still count, and
		// rowsPromptWhenNobodyIsLoggedIn would find a user.
		SettingsPersistence.get(app).clearLoginInfo();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		// The entry point keeps one instance for the process and logs its user out when another
		// appId asks for it; the next test (this class's or another's) starts without one.
		Field instance = Zalrelor.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		// The receiver is null because the field is static; if the field is renamed,
		// getDeclaredField throws NoSuchFieldException and every test fails here.
		instance.set(null, null);
	}

	@Test
	public void ballShowsHidesAndKeepsPlaceAndTransparency() {
		Zalrelor zalrelor = Zalrelor.get(host, "ga-ball");
		GameAssistApi assist = (GameAssistApi) zalrelor.getGameAssistApi(host);
		// A second call returns the same assistant rather than adding another ball.
		assertSame(assist, zalrelor.getGameAssistApi(host));
		assertNotNull(ball());

		assist.setFloatWindowLocation(30, 40);
		assist.setTransparency(0.5);
		assist.onPause();
		// onPause takes the ball's window away, and onResume adds it back with the location and
		// transparency set before the pause.
		assertNull(ball());
		assist.onResume();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball().getLayoutParams();
		assertEquals(WindowManager.LayoutParams.TYPE_PHONE, params.type);
		assertEquals(30, params.x);
		assertEquals(40, params.y);
		// Transparency is kept in 255 steps and rounded down: 0.5 × 255 = 127.5 becomes 127, which
		// reads back as 127/255 ≈ 0.498, so the comparison is against that quotient and not
		// against 0.5.
		assertEquals(127 / 255.0, assist.getTransparency(), 1e-9);

		// Left untouched for 2 s it goes half behind the nearer edge, as transparent as set.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// x = 30 is nearer the left edge, so the ball docks at 0.
		assertEquals(0, ((WindowManager.LayoutParams) ball().getLayoutParams()).x);
		ImageView icon = (ImageView) ball().findViewById(R.id.uac_gameassist_small_iv);
		// The icon's background alpha is the same 127, with a tolerance of 1 for rounding.
		assertEquals(127, ((ColorDrawable) icon.getBackground()).getAlpha(), 1);

		assist.setIsShowAssist(false);
		assertNull(ball());
		assist.setIsShowAssist(true);
		assertNotNull(ball());
		assist.onPause();
	}

	@Test
	public void bigViewRowsOfTheConfigAndTheirPages() throws Exception {
		Accounts.User user = server.accounts.register("ga-user-" + System.nanoTime(), "secret1");
		// The phone is "139" followed by the uid padded to eight digits, so uid 42 gives
		// "13900000042"; parseLong throws if the uid is not numeric, and a uid of nine or more
		// digits gives a longer number.
		server.accounts.bindPhone(user, String.format("139%08d", Long.parseLong(user.uid)));
		Zalrelor zalrelor = Zalrelor.get(host, "ga-rows");
		// The user is logged in before the assistant is made, so the stored account is there for
		// the rows to read.
		logIn(user);
		GameAssistConfig config = new GameAssistConfig();
		config.setHideGift(true);
		config.setmGameForumUrl("http://www.portal.example/forum/ga-rows");
		GameAssistApi assist = (GameAssistApi) zalrelor.getGameAssistApi(host, config);

		// click always returns true, so each until below clicks the row again on every poll and
		// stops only once the big view has left the window manager; clicks answered while still
		// loading leave it open.
		View big = tapBall();
		assertEquals(View.VISIBLE, row(big, "forum").getVisibility());
		assertEquals(View.VISIBLE, row(big, "info").getVisibility());
		assertEquals(View.VISIBLE, row(big, "message").getVisibility());
		assertEquals(View.GONE, row(big, "gift").getVisibility());
		// No pay app is installed.
		assertEquals(View.GONE, row(big, "pay").getVisibility());

		// Taps answer "loading" until the stored account is read; then message shows its notice and closes the view.
		until(() -> click(big, "message") && null == bigView());
		assertEquals(text("umgr_gameassist_developing"), ShadowToast.getTextOfLatestToast());

		View forum = tapBall();
		until(() -> click(forum, "forum") && null == bigView());
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(AssistActivity.class.getName(), page.getComponent().getClassName());
		// The page request goes out as requestCode 115 and carries the configured forum URL
		// unchanged.
		assertEquals(115, page.getIntExtra("requestCode", 0));
		assertEquals("http://www.portal.example/forum/ga-rows", page.getStringExtra("url"));

		View info = tapBall();
		until(() -> click(info, "info") && null == bigView());
		Intent content = shadowOf(app).getNextStartedActivity();
		assertEquals(GameAssistContentActivity.class.getName(), content.getComponent().getClassName());
		assertEquals(user.username, content.getStringExtra("username"));
		// Robolectric only records started intents, so the page is built from the captured intent
		// to check what it shows.
		Activity pages = Robolectric.buildActivity(GameAssistContentActivity.class, content).setup().get();
		// The nickname line fills in asynchronously, so the test waits for it; the phone line is
		// checked once that has appeared.
		until(() -> text("umgr_gameassist_user", user.nickname).equals(text(pages, R.id.uac_gameassist_info_tv1)));
		assertEquals(text("umgr_gameassist_binded_phone", user.phone), text(pages, R.id.uac_gameassist_info_tv2));
		assist.onPause();
	}

	@Test
	public void giftNoticeBuiltForumAndATemporaryAccountsInfoOpensItsUpgrade() throws Exception {
		Zalrelor zalrelor = Zalrelor.get(host, "ga-temp");
		// This account has a CT prefix, unlike the ga-user accounts; its info row then opens page
		// type 7 with the tempuser forward notice instead of the user page.
		Accounts.User user = server.accounts.register("CT" + System.nanoTime(), "secret1");
		logIn(user);
		GameAssistApi assist = (GameAssistApi) zalrelor.getGameAssistApi(host);
		View gift = tapBall();
		until(() -> click(gift, "gift") && null == bigView());
		assertEquals(text("umgr_gameassist_developing"), ShadowToast.getTextOfLatestToast());
		// With no forum page configured, the forum row builds its own.
		View forum = tapBall();
		until(() -> click(forum, "forum") && null == bigView());
		// The built URL carries the appId and the uid: for appId ga-temp and uid 42 it ends in
		// gamebbs?appid=ga-temp&uid=42.
		assertEquals("http://openapi.cloud.example/oauth2/gamebbs?appid=ga-temp&uid=" + user.uid, shadowOf(app).getNextStartedActivity().getStringExtra("url"));
		View big = tapBall();
		until(() -> click(big, "info") && null == bigView());
		Intent content = shadowOf(app).getNextStartedActivity();
		assertEquals(7, content.getIntExtra("ACTIVITY_TYPE", 0));
		Activity pages = Robolectric.buildActivity(GameAssistContentActivity.class, content).setup().get();
		// The upgrade: binding a phone, with its get-code button.
		until(() -> View.VISIBLE == pages.findViewById(R.id.uac_gameassist_content_ly3_bn).getVisibility());
		assertEquals(text("umgr_gameassist_tempuser_forward"), ShadowToast.getTextOfLatestToast());
		assist.onPause();
	}

	@Test
	public void configOfAnotherClassIsRefused() {
		Zalrelor zalrelor = Zalrelor.get(host, "ga-config");
		assertNull(zalrelor.getGameAssistApi(host, new Object()));
		// The toast arrives through the main looper, so the looper is idled before the toast is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("游戏助手配置类错误 详细见文档", ShadowToast.getTextOfLatestToast());
		assertNull(ball());
		// Not kept: a config of the right class then gets the assistant.
		GameAssistApi assist = (GameAssistApi) zalrelor.getGameAssistApi(host, new GameAssistConfig());
		assertNotNull(ball());
		assist.onPause();
	}

	@Test
	public void rowsPromptWhenNobodyIsLoggedIn() throws Exception {
		// There is no logIn here and setUp cleared the stored login, so no account is found.
		GameAssistApi assist = (GameAssistApi) Zalrelor.get(host, "ga-nobody").getGameAssistApi(host);
		View big = tapBall();
		String unlogined = text("umgr_rcode_user_unlogined");
		// Opening the big view already shows this prompt, once the account check answers.
		until(() -> unlogined.equals(ShadowToast.getTextOfLatestToast()));
		// The toasts are cleared so the next assertion sees only what the info click shows.
		ShadowToast.reset();
		click(big, "info");
		assertEquals(unlogined, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assist.onPause();
	}

	@Test
	public void touchOnTheBigViewsOwnMarginKeepsItOpen() {
		GameAssistApi assist = (GameAssistApi) Zalrelor.get(host, "ga-touch").getGameAssistApi(host);
		View big = tapBall();
		// The looper is idled so the big view is laid out and has a screen position to aim at.
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		big.getLocationOnScreen(at);
		assertTrue(at[0] > 0 && at[1] > 0);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// 10 px into the view's margin: a window gets x and y in itself, raw x and y on the screen.
			MotionEvent touch = MotionEvent.obtain(0, 0, action, at[0] + 10, at[1] + 10, 0);
			// For example, with the view at (100, 200) the event has raw (110, 210) and local (10,
			// 10).
			touch.offsetLocation(-at[0], -at[1]);
			big.dispatchTouchEvent(touch);
		}
		// The same big view is still in the window manager, so a touch inside its margin did not
		// dismiss it.
		assertSame(big, bigView());
		assist.onPause();
	}

	private void logIn(Accounts.User user) throws Exception {
		// -2 marks that no answer has come yet; a failed login sets a nonzero code, so until times
		// out instead of passing.
		AtomicInteger rcode = new AtomicInteger(-2);
		// The password must match the one used at register.
		LoginAgent.createInstance(app, SettingsPersistence.get(app)).login(user.username, "secret1", "ga", (rc, uid, sid) -> rcode.set(rc));
		until(() -> 0 == rcode.get());
	}

	private View window(Class<?> type) {
		// Only the host's window manager is searched, which is where both assistant windows are
		// found; the first view of the requested type wins.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews()) {
			if (type.isInstance(view)) {
				return view;
			}
		}
		// Null means there is no window of that type, as after onPause or setIsShowAssist(false).
		return null;
	}

	private View ball() {
		return window(FloatWindowSmallView.class);
	}

	private View bigView() {
		return window(FloatWindowBigView.class);
	}

	/** A tap on the ball: down and up at one point. */
	private View tapBall() {
		View ball = ball();
		ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		// This is null if the tap did not open the big view.
		return bigView();
	}

	private static View row(View big, String name) {
		// Rows are found by tag: "forum" gives "uac_float_big_forum_ly", and an unknown name gives
		// null, so click then throws NullPointerException.
		return big.findViewWithTag("uac_float_big_" + name + "_ly");
	}

	private static boolean click(View big, String name) {
		row(big, name).performClick();
		// Runs whatever the click posted to the main looper before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	private static String text(String key, Object... args) {
		return com.zalrelor.uac.android.api.view.basic.L10NString.getString(key, args);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds (the SDK answers on its worker threads). */
	private static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			// The loop allows at most 500 polls of about 10 ms each, roughly 5 s, before an
			// AssertionError.
			assertTrue(i < 500);
			shadowOf(Looper.getMainLooper()).idle();
			// The pause lets the SDK's worker threads make progress between idles.
			Thread.sleep(10);
		}
	}
}
