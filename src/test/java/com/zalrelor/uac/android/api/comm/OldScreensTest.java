package com.zalrelor.uac.android.api.comm;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.zalrelor.uac.stubs.AccountServer;
import com.zalrelor.uac.stubs.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J14: 003's older screens, started by a host as their extras and static starters show. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

	private Application app;
	private final List<String> calls = new CopyOnWriteArrayList<String>();
	private final CountDownLatch done = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Zalrelor.createInstance(app, "j14", "key");
	}

	private Intent screen(Class<?> activity) {
		Intent i = new Intent(app, activity);
		i.putExtra("activityResponse", new ActivityResponse(new IActivityResponse.Stub() {
			public void onResult(Bundle b) { calls.add("result " + b.get("responseCode")); }
			public void onError(int code, String msg) { calls.add("error " + code); }
			public void onCancel() { calls.add("cancel"); }
		}));
		return i;
	}

	private UserAgent agent(boolean installed) {
		UserAgent agent = new UserAgent();
		agent.getRequest().putInt("requestCode", 100);
		agent.getRequest().putString("appId", "j14");
		agent.getRequest().putString("appKey", "key");
		agent.setAgentInstalled(installed);
		agent.setListener(new UserAgent.OnBundleListener() {
			public void onBundle(Bundle b) { calls.add(b.getString("loginType") + " " + b.getString("openId") + " " + b.getString("accessToken")); done.countDown(); }
			public void onCancel() { calls.add("cancel"); done.countDown(); }
			public void onError(ErrInfo e) { calls.add("error " + e.getError()); done.countDown(); }
		});
		return agent;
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
		assertEquals(View.VISIBLE, a.findViewById(RR.id.btnLoginLightly).getVisibility());
		assertEquals(L10NString.getString("umgr_title_login"), ((TextView) a.findViewById(2131296455)).getText().toString());

		a.findViewById(RR.id.privacy).performClick();
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://passport.vendor.example/help/privacy.html", link.getDataString());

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
		shadowOf(a.getMainLooper()).idle();
		assertEquals(L10NString.getString(StringResource.getKeyByRcode(5000)), ((TextView) a.findViewById(RR.id.tvErrorPrompt)).getText().toString());
		assertFalse(a.isFinishing());
	}

	@Test
	public void oauthOtherSwitchUserReturns112AndBackCancels() {
		OAuthOtherActivity a = Robolectric.buildActivity(OAuthOtherActivity.class, screen(OAuthOtherActivity.class)).setup().get();
		assertEquals(L10NString.getString("umgr_switch_user"), ((TextView) a.findViewById(R.id.auth_switch_user)).getText().toString());
		a.findViewById(R.id.auth_switch_user).performClick();
		assertTrue(a.isFinishing());
		assertEquals(112, shadowOf(a).getResultCode());

		OAuthOtherActivity b = Robolectric.buildActivity(OAuthOtherActivity.class, screen(OAuthOtherActivity.class)).setup().get();
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("[result 112, cancel]", calls.toString());
	}

	@Test
	public void ssoAgentRunsLoginThroughTheAccountAppsActivity() throws Exception {
		ComponentName accountApp = new ComponentName("com.android.coolwind", "com.android.coolwind.SSOActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(accountApp);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(accountApp, new IntentFilter("com.zalrelor.uac.android.SSO"));
		Intent sso = new Intent("com.zalrelor.uac.android.SSO");
		SSOAgentActivity.setUserAgent(agent(!app.getPackageManager().queryIntentActivities(sso, 0).isEmpty()));

		SSOAgentActivity a = Robolectric.buildActivity(SSOAgentActivity.class, SSOAgentActivity.getIntent(app)).setup().get();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(sso.getAction(), started.intent.getAction());
		assertEquals(100, started.requestCode);
		assertEquals("j14", started.intent.getStringExtra("appId"));

		Intent answer = new Intent().putExtra("rcode", 0).putExtra("openId", "open1").putExtra("accessToken", "at1");
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, answer);
		assertEquals("[sso open1 at1]", calls.toString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void ssoAgentRunsLoginThroughTheDialogAndFetchesTheOpenId() throws Exception {
		AccountServer server = AccountServer.get();
		Accounts.User user = server.accounts.register("j14wap", "secret");
		SSOAgentActivity.setUserAgent(agent(false));
		SSOAgentActivity a = Robolectric.buildActivity(SSOAgentActivity.class, SSOAgentActivity.getIntent(app)).setup().get();
		WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://passport.example/wap/login?appid=j14&appkey=key"));

		// The page signs the user in and redirects to the callback with the grant it was issued.
		Accounts.Grant g = server.accounts.issue("j14", server.accounts.authenticate("j14wap", "secret"));
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "auth://auth.example?access_token=" + g.accessToken
				+ "&refresh_token=" + g.refreshToken + "&expires_in=" + Accounts.TOKEN_LIFETIME);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals("[wap " + user.openId + " " + g.accessToken + "]", calls.toString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void ssoAgentReportsTheServersErrorForAnUnknownToken() throws Exception {
		AccountServer.get();
		SSOAgentActivity.setUserAgent(agent(false));
		Robolectric.buildActivity(SSOAgentActivity.class, SSOAgentActivity.getIntent(app)).setup();
		WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "auth://auth.example?access_token=at-unknown");
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals("[error 1005]", calls.toString());
	}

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
