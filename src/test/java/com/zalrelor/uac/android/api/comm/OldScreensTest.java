/*
 * Starts the older OtherLoginActivity, OAuthOtherActivity and SSOAgentActivity directly, as a host
 * app would, and records what each one reports. screen builds an Intent whose ActivityResponse
 * appends one line per callback to calls and keeps result bundles in results. agent gives
 * SSOAgentActivity a UserAgent with a request and a listener through its static setter before
 * building the activity. The SSO tests run both branches: with the account app installed the agent
 * starts that app's activity for a result, and without it the agent loads the passport pages in a
 * WebView dialog.
 */
package com.zalrelor.uac.android.api.comm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Zalrelor;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.callback.IActivityResponse;
import com.zalrelor.uac.stubs.AccountApp;
import com.zalrelor.uac.stubs.Accounts;
import com.zalrelor.uac.stubs.PassportPages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J14: 003's older screens, started by a host as their extras and static starters show. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends ScreenJobs {

	/**
	 * Holds one line per callback, such as "result 112", "error 1005" or "cancel". It is
	 * copy-on-write because callbacks may run on other threads while a test reads it.
	 */
	private final List<String> calls = new CopyOnWriteArrayList<String>();
	/** The bundles that the screens and the UserAgent handed back. */
	private final List<Bundle> results = new CopyOnWriteArrayList<Bundle>();

	@Before
	public void setUp() throws Exception {
		// Every test has a "j14" instance and a registered "j14" app with read and write scopes,
		// which the default screen Intent and the SSO requests point at.
		Zalrelor.createInstance(app, "j14", "key");
		server.accounts.registerApp("j14", "J14 app", "read,write");
	}

	private Intent screen(Class<?> activity) {
		Intent i = new Intent(app, activity);
		i.putExtra("appId", "j14");
		i.putExtra("activityResponse", new ActivityResponse(new IActivityResponse.Stub() {
			// A null bundle is kept as an empty one, so results counts every answer, while calls
			// records its absent responseCode as "result null".
			public void onResult(Bundle b) { results.add(null == b ? new Bundle() : b); calls.add("result " + (null == b ? null : b.get("responseCode"))); }
			public void onError(int code, String msg) { calls.add("error " + code); }
			public void onCancel() { calls.add("cancel"); }
		}));
		return i;
	}

	/** Logs in on OtherLoginActivity (style 102, a game's appId) as a host starts it, prefilled. */
	private OtherLoginActivity otherLogin(String username, String password) {
		// Replacing appId with 5000001 makes this screen serve that app rather than j14.
		Intent i = screen(OtherLoginActivity.class).putExtra("appId", "5000001");
		OtherLoginActivity a = Robolectric.buildActivity(OtherLoginActivity.class, i.putExtra("username", username).putExtra("password", password)).setup().get();
		// Clicks login at once; the answer arrives asynchronously, so callers wait on results or
		// isFinishing.
		click(a, RR.id.btnLogin);
		return a;
	}

	private SSOAgentActivity sso(int requestCode, Bundle login, boolean installed) {
		return agent(requestCode, login, installed).get();
	}

	/** Runs SSOAgentActivity for a UserAgent with that request; page 102 shows the user of the login given. */
	private ActivityController<SSOAgentActivity> agent(int requestCode, Bundle login, boolean installed) {
		UserAgent agent = new UserAgent();
		// Request 100 logs in and 102 shows user info; openId and accessToken are copied only when
		// an earlier login bundle is given.
		agent.getRequest().putInt("requestCode", requestCode);
		agent.getRequest().putString("appId", "j14");
		agent.getRequest().putString("appKey", "key");
		if (null != login) {
			agent.getRequest().putString("openId", login.getString("openId"));
			agent.getRequest().putString("accessToken", login.getString("accessToken"));
		}
		// installed chooses the branch: the account app's activity or the WebView dialog.
		agent.setAgentInstalled(installed);
		agent.setListener(new UserAgent.OnBundleListener() {
			public void onBundle(Bundle b) { results.add(b); }
			public void onCancel() { calls.add("cancel"); }
			public void onError(ErrInfo e) { calls.add("error " + e.getError()); }
		});
		// The UserAgent is handed over through a static setter rather than the Intent, so it is
		// set before the activity is built.
		SSOAgentActivity.setUserAgent(agent);
		return Robolectric.buildActivity(SSOAgentActivity.class, SSOAgentActivity.getIntent(app)).setup();
	}

	private static WebView page() {
		// The pages live in the latest dialog, and its WebView is found by walking the decor view
		// tree.
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
	}

	@Test
	public void otherLoginOpensWithFieldsAndLinksAndCancelsThroughFinishView() {
		Intent i = screen(OtherLoginActivity.class);
		i.putExtra("appId", "5000001");
		i.putExtra("username", "13800000000");
		i.putExtra("password", "secret1");
		OtherLoginActivity a = Robolectric.buildActivity(OtherLoginActivity.class, i).setup().get();
		assertEquals("13800000000", ((EditText) a.findViewById(RR.id.etUsername)).getText().toString());
		assertEquals("secret1", ((EditText) a.findViewById(RR.id.etPassword)).getText().toString());
		// The light-login button is visible for app 5000001.
		assertEquals(View.VISIBLE, a.findViewById(RR.id.btnLoginLightly).getVisibility());
		assertEquals(L10NString.getString("umgr_title_login"), ((TextView) a.findViewById(2131296455)).getText().toString());

		// The privacy link opens the help page with ACTION_VIEW rather than through
		// AssistActivity.
		a.findViewById(RR.id.privacy).performClick();
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://passport.vendor.example/help/privacy.html", link.getDataString());

		// Clicking the view with this id finishes with RESULT_CANCELED, and the host's
		// ActivityResponse receives exactly one onCancel.
		a.findViewById(2131296452).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertEquals("[cancel]", calls.toString());
	}

	@Test
	public void otherLoginReportsAnInvalidUsernameBeforeThePassword() {
		OtherLoginActivity a = Robolectric.buildActivity(OtherLoginActivity.class, screen(OtherLoginActivity.class)).setup().get();
		((EditText) a.findViewById(RR.id.etUsername)).setText("nobody");
		a.findViewById(RR.id.btnLogin).performClick();
		// The prompt is posted to the main looper, which is idled before the prompt is read.
		shadowOf(a.getMainLooper()).idle();
		// An unknown username is reported with the text for code 5000 before any password check.
		assertEquals(L10NString.getString(StringResource.getKeyByRcode(5000)), ((TextView) a.findViewById(RR.id.tvErrorPrompt)).getText().toString());
		assertFalse(a.isFinishing());
	}

	@Test
	public void otherLoginLogsTwoUsersInAndShowsTheServersError() throws Exception {
		Accounts.User user = user("13800000020");
		server.accounts.registerApp("5000001", "Game", "read");
		OtherLoginActivity wrong = otherLogin("13800000020", "wrong-pwd");
		// A wrong password keeps the screen open with the text for code 1103, and the third-party
		// line names "Game" once the app info has loaded.
		until(() -> L10NString.getString(StringResource.getKeyByRcode(1103)).equals(text(wrong, RR.id.tvErrorPrompt))
				&& L10NString.getString("umgr_login_use_third_format", "Game").equals(text(wrong, RR.id.tv_third_login)));
		assertFalse(wrong.isFinishing());

		OtherLoginActivity a = otherLogin("13800000020", "secret1");
		until(() -> a.isFinishing());
		// The stored ticket now maps to this user on the server.
		assertEquals(user, server.accounts.sessions.get(stored().getRTKT()));
		// The second user: a temporary account that light register makes, logged in at once.
		OtherLoginActivity b = Robolectric.buildActivity(OtherLoginActivity.class, screen(OtherLoginActivity.class).putExtra("appId", "5000001")).setup().get();
		click(b, RR.id.btnLoginLightly);
		until(() -> b.isFinishing());
		assertEquals(server.accounts.find(stored().getUser()), server.accounts.sessions.get(stored().getRTKT()));
		assertTrue(stored().getUser().startsWith("CT"));
		// Both successful logins report onResult with no responseCode; the failed attempt reported
		// nothing.
		assertEquals("[result null, result null]", calls.toString());
	}

	@Test
	public void otherLoginOpensTheRegisterAndFindPasswordPages() {
		int[] links = { RR.id.tvRegisterNewUser, RR.id.tvForgetPwd };
		// Register opens page 116 and find-password opens 117; both are started for a result and
		// carry the j14 appId.
		int[] pages = { 116, 117 };
		for (int n = 0; n < links.length; n++) {
			OtherLoginActivity a = Robolectric.buildActivity(OtherLoginActivity.class, screen(OtherLoginActivity.class)).setup().get();
			click(a, links[n]);
			ShadowActivity.IntentForResult page = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(AssistActivity.class.getName(), page.intent.getComponent().getClassName());
			assertEquals(pages[n], page.intent.getIntExtra("requestCode", 0));
			assertEquals("j14", page.intent.getStringExtra("appId"));
		}
	}

	@Test
	public void oauthOtherShowsTheAppAndGivesACodeOrAToken() throws Exception {
		Accounts.User user = user("13800000021");
		user.nickname = "Nick";
		otherLogin("13800000021", "secret1");
		// The first entry in results is the login itself, and each authorization adds one more,
		// hence the count n + 2.
		until(() -> 1 == results.size());
		String[] responseTypes = { "code", "token" };
		for (int n = 0; n < responseTypes.length; n++) {
			// Apps 2001000 and 2001001 are registered fresh, one for each response type.
			String appId = "200100" + n;
			server.accounts.registerApp(appId, "Game " + n, "read,write");
			Intent i = screen(OAuthOtherActivity.class).putExtra("appId", appId).putExtra("uid", user.uid).putExtra("appKey", "key");
			OAuthOtherActivity a = Robolectric.buildActivity(OAuthOtherActivity.class, i.putExtra("responseType", responseTypes[n])).setup().get();
			String name = "Game " + n;
			until(() -> name.equals(text(a, R.id.test_name)));
			assertEquals("1  read\n2  write", text(a, R.id.auth_scope));
			until(() -> "Nick(13800000021)".equals(text(a, R.id.auth_user_name)));
			click(a, R.id.auth_and_login_btn);
			int count = n + 2;
			until(() -> count == results.size());
		}
		// results[1] holds the code for "code", and results[2] holds the token for "token",
		// granted to 2001001 for the logged-in user.
		assertTrue(results.get(1).getString("authCode").startsWith("ac-"));
		Accounts.Grant grant = server.accounts.byAccessToken(results.get(2).getString("accessToken"));
		assertEquals("2001001", grant.appId);
		assertEquals(user, grant.user);
	}

	@Test
	public void oauthOtherSwitchUserReturns112AndBackCancels() {
		OAuthOtherActivity a = Robolectric.buildActivity(OAuthOtherActivity.class, screen(OAuthOtherActivity.class)).setup().get();
		assertEquals(L10NString.getString("umgr_switch_user"), ((TextView) a.findViewById(R.id.auth_switch_user)).getText().toString());
		a.findViewById(R.id.auth_switch_user).performClick();
		assertTrue(a.isFinishing());
		// Switch user finishes with result code 112 and reports it as the responseCode; on a
		// second screen, Back reports cancel.
		assertEquals(112, shadowOf(a).getResultCode());

		OAuthOtherActivity b = Robolectric.buildActivity(OAuthOtherActivity.class, screen(OAuthOtherActivity.class)).setup().get();
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("[result 112, cancel]", calls.toString());
	}

	@Test
	public void oauthOtherWaitsForTheAppsInfoBeforeAuthorizing() throws Exception {
		// create() only, with the click made before the app info loads; once the info has arrived
		// the screen is still open, so the early click authorized nothing.
		OAuthOtherActivity a = Robolectric.buildActivity(OAuthOtherActivity.class, screen(OAuthOtherActivity.class)).create().get();
		click(a, R.id.auth_and_login_btn);
		until(() -> "J14 app".equals(text(a, R.id.test_name)));
		assertFalse(a.isFinishing());
	}

	@Test
	public void ssoAgentRunsLoginAndUserInfoThroughTheAccountAppsActivity() throws Exception {
		Accounts.User user = user("sso-j14");
		AccountApp accountApp = AccountApp.install(app, user);
		// installed follows whether any activity answers the SSO action, so it reflects
		// AccountApp.install.
		boolean installed = !app.getPackageManager().queryIntentActivities(new Intent("com.zalrelor.uac.android.SSO"), 0).isEmpty();
		SSOAgentActivity a = sso(100, null, installed);
		// The agent starts the account app's activity for a result, and answer delivers that app's
		// reply to it.
		assertEquals(AccountApp.PACKAGE, shadowOf(a).peekNextStartedActivityForResult().intent.getPackage());
		accountApp.answer(a);
		assertTrue(a.isFinishing());
		Bundle login = results.get(0);
		assertEquals("sso", login.getString("loginType"));
		assertEquals(user.uid, login.getString("openId"));
		assertEquals(user, server.accounts.byAccessToken(login.getString("accessToken")).user);

		// The login bundle feeds the 102 request, whose answer carries its requestCode back.
		accountApp.answer(sso(102, login, installed));
		assertEquals(102, results.get(1).getInt("requestCode"));
		// Neither request produced an error or a cancel.
		assertEquals("[]", calls.toString());
	}

	@Test
	public void ssoAgentAnswersAfterItIsRecreated() throws Exception {
		AccountApp accountApp = AccountApp.install(app, user("sso-j14-turned"));
		// recreate() destroys and rebuilds the activity before the account app answers; the
		// rebuilt instance still delivers the login and finishes.
		SSOAgentActivity a = agent(100, null, true).recreate().get();
		accountApp.answer(a);
		assertEquals("sso", results.get(0).getString("loginType"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void ssoAgentRunsLoginAndUserInfoThroughTheDialog() throws Exception {
		Accounts.User user = user("j14wap");
		PassportPages pages = new PassportPages(server.accounts);
		SSOAgentActivity a = sso(100, null, false);
		// The login page URL carries the request's appid and appkey.
		assertTrue(shadowOf(page()).getLastLoadedUrl().startsWith("https://passport.example/wap/login?appid=j14&appkey=key"));
		// The page signs the user in and redirects to the callback with the grant it was issued.
		shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), pages.submit(shadowOf(page()).getLastLoadedUrl(), "j14wap", "secret1"));
		until(() -> 1 == results.size());
		Bundle login = results.get(0);
		// Type and openId are joined, so one assertion checks both.
		assertEquals("wap " + user.openId, login.getString("loginType") + " " + login.getString("openId"));
		assertEquals(user, server.accounts.byAccessToken(login.getString("accessToken")).user);
		assertTrue(a.isFinishing());

		sso(102, login, false);
		// Request 102 loads show_user_info for j14, and submitting that page without credentials
		// returns the user's openId.
		assertTrue(shadowOf(page()).getLastLoadedUrl().startsWith("https://passport.example/wap/show_user_info?appid=j14"));
		shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), pages.submit(shadowOf(page()).getLastLoadedUrl(), null, null));
		until(() -> 2 == results.size());
		assertEquals(user.openId, results.get(1).getString("openId"));
		assertEquals("[]", calls.toString());
	}

	@Test
	public void ssoAgentReportsTheServersErrorForAnUnknownToken() throws Exception {
		sso(100, null, false);
		// A callback URL with a token the server does not know ends in onError with 1005 and no
		// result.
		shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), "auth://auth.example?access_token=at-unknown");
		until(() -> !calls.isEmpty());
		assertEquals("[error 1005]", calls.toString());
	}

	/**
	 * Depth-first search that returns the first view, view itself included, that is an instance of
	 * type, or null when none is.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int n = 0; view instanceof ViewGroup && n < ((ViewGroup) view).getChildCount(); n++) {
			T found = find(((ViewGroup) view).getChildAt(n), type);
			if (null != found) {
				return found;
			}
		}
		return null;
	}
}
