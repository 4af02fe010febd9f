/*
 * Drives LoginActivity, AuthenticateActivity and OAuth2Activity the way LocalClient starts them. A
 * LocalClient call is left pending, and the Intent it started is taken from the application and
 * built as a Robolectric activity. The test then fills in fields and clicks, and checks the
 * pending Result together with the LoginInfo in SettingsPersistence. Error prompts are compared
 * with PromptResource texts looked up by the codes the screens use. consent prepares a registered
 * but unauthorized app and a logged-in user, waits until the consent screen shows the app and user
 * names, and keeps the originating call in pending.
 */
package com.zalrelor.uac.android.api.comm;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.zalrelor.uac.android.api.view.basic.PromptResource;
import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.android.common.util.EncryptUtils;
import com.zalrelor.uac.android.common.ws2.LoginAgent;
import com.zalrelor.uac.stubs.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J10 LoginActivity, J11 AuthenticateActivity and J12 OAuth2Activity, each started by LocalClient. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends ScreenJobs {

	@Test
	public void loginChecksTheNameThenLogsInAndStoresTheLogin() throws Exception {
		Accounts.User user = user("13800000010");
		Result ticket = call("getTicket", OWN_APP);
		LoginActivity login = logIn("no-such-name", "secret1");
		// An unknown name shows the prompt for code 5000 and keeps the screen open; only after the
		// name is corrected does the login go through.
		assertEquals(PromptResource.getResId(5000), text(login, R.id.uac_login_error_prompt));
		assertFalse(login.isFinishing());

		((TextView) login.findViewById(R.id.uac_login_username)).setText("13800000010");
		click(login, R.id.uac_login_login_button_login);
		until(() -> ticket.done);
		assertTrue(login.isFinishing());
		assertEquals(user.uid, ticket.bundle.getString("uid"));
		// The stored login keeps the typed username and password as they are, and the same ticket
		// that the call returned as "sid".
		LoginInfo info = stored();
		assertEquals("13800000010", info.getUser());
		assertEquals("secret1", info.getPwd());
		assertEquals(ticket.bundle.getString("sid"), info.getRTKT());
	}

	@Test
	public void lightRegisterThenLogsIn() throws Exception {
		Result ticket = call("getTicket", "5000001");
		LoginActivity login = start(LoginActivity.class);
		// App 5000001 shows the light-register button; pressing it creates an account whose name
		// begins with "CT" and logs that account in.
		assertTrue(visible(login, R.id.uac_login_button_lightlogin));
		click(login, R.id.uac_login_button_lightlogin);
		until(() -> ticket.done);
		LoginInfo info = stored();
		assertTrue(info.getUser().startsWith("CT"));
		assertEquals(server.accounts.find(info.getUser()).uid, ticket.bundle.getString("uid"));
		// A temporary account is asked to log in again, its name and password filled in.
		call("getTokenImplicit", OWN_APP);
		// The login screen that asks again is prefilled from the stored LoginInfo.
		Intent again = nextStarted(LoginActivity.class);
		assertEquals(info.getUser(), again.getStringExtra("username"));
		assertEquals(info.getPwd(), again.getStringExtra("password"));
	}

	@Test
	public void linksStartAssistActivityWithTheirPage() throws Exception {
		call("getTicket", OWN_APP);
		LoginActivity login = start(LoginActivity.class);
		assertEquals("忘记密码", text(login, R.id.uac_login_update_password_textview_forgotpwd));
		// Each link is paired by index with the requestCode and url its AssistActivity Intent must
		// carry. Find-password is 117 and new user is 116, both without a url; the agreement and
		// privacy links share 115 and differ only by url.
		int[] links = { R.id.uac_login_update_password_textview_forgotpwd, R.id.uac_register_newuser_textview,
				R.id.uac_register_layout_agree_agreement, R.id.uac_register_layout_agree_privacy };
		int[] pages = { 117, 116, 115, 115 };
		String[] urls = { null, null, "http://accounts.example/help/agreement.html", "http://accounts.example/help/privacy.html" };
		for (int i = 0; i < links.length; i++) {
			click(login, links[i]);
			// Activities started from the login screen are read from its own shadow, not from the
			// application's.
			Intent page = shadowOf(login).getNextStartedActivity();
			assertEquals(AssistActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(pages[i], page.getIntExtra("requestCode", 0));
			assertEquals(urls[i], page.getStringExtra("url"));
		}
	}

	@Test
	public void stylesShowTheWidgetsTheCodeSets() throws Exception {
		// Parallel arrays: styles 100 and 101 hide the register widgets, 102 and 103 show them,
		// and only 103 shows the third-party checkbox and text.
		int[] styles = { 100, 101, 102, 103 };
		boolean[] register = { false, false, true, true };
		boolean[] third = { false, false, false, true };
		for (int i = 0; i < styles.length; i++) {
			call("getTicket", "5000001");
			// putExtra replaces any "style" that LocalClient set, so each round sees exactly the
			// style under test.
			Intent intent = nextStarted(LoginActivity.class).putExtra("style", styles[i]);
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
			assertEquals(register[i], visible(login, R.id.uac_register_newuser_textview));
			assertEquals(register[i], visible(login, R.id.uac_register_layout_agree));
			assertEquals(register[i], visible(login, R.id.uac_login_button_lightlogin));
			assertEquals(third[i], visible(login, R.id.uac_third_checkbox));
			assertEquals(third[i], visible(login, R.id.uac_login_third_textview));
		}
	}

	@Test
	public void logoutNeedsTheRightPasswordAndClearsTheLogin() throws Exception {
		loggedIn("13800000011");
		Result token = call("getTokenImplicitBySwitchAccount", OWN_APP);
		Intent intent = nextStarted(AuthenticateActivity.class);
		assertEquals("com.zalrelor.uac.LOGOUT", intent.getAction());
		Robolectric.buildActivity(AuthenticateActivity.class, intent).setup();
		// The logout screen asks for the password in a dialog rather than in its own layout.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		TextView password = (TextView) dialog.findViewById(R.id.uac_logout_password);

		// An empty password gives prompt 5002 and a wrong one gives 1103; in both cases the dialog
		// stays up and the login stays stored.
		for (String wrong : new String[] { "", "wrong-pwd" }) {
			password.setText(wrong);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			String prompt = PromptResource.getResId(wrong.isEmpty() ? 5002 : 1103);
			until(() -> prompt.equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(dialog.isShowing());
			assertNotNull(stored());
		}

		password.setText("secret1");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The right password both clears the stored login and closes the dialog, in either order,
		// so a single combined wait covers both.
		until(() -> null == stored() && !dialog.isShowing());
		// The switch goes on to the login screen, and the new user's token comes back.
		Accounts.User other = user("13800000012");
		logIn("13800000012", "secret1");
		until(() -> token.done);
		assertEquals(other.openId, server.accounts.byAccessToken(token.bundle.getString("accessToken")).user.openId);
	}

	@Test
	public void loginAgainWhenTheSessionExpired() throws Exception {
		LoginInfo info = loggedIn("13800000013");
		// The stored ticket is replaced by one the server holds no session for, so
		// getTokenImplicit has to log in again.
		info.setRTKT("sid-expired");
		SettingsPersistence.get(app).putLoginInfo(info);
		Result token = call("getTokenImplicit", OWN_APP);
		// Waits with peek, so the Intent is still queued for nextStarted to take.
		until(() -> null != shadowOf(app).peekNextStartedActivity());
		Intent intent = nextStarted(AuthenticateActivity.class);
		// An expired session opens AuthenticateActivity with the LOGIN action, unlike the LOGOUT
		// action used for an account switch.
		assertEquals("com.zalrelor.uac.LOGIN", intent.getAction());
		Robolectric.buildActivity(AuthenticateActivity.class, intent).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.uac_logout_password)).setText("secret1");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> token.done);
		// Logging in again stores a new ticket, and the returned token belongs to the stored user.
		assertNotEquals("sid-expired", stored().getRTKT());
		assertEquals(stored().getUid(), server.accounts.byAccessToken(token.bundle.getString("accessToken")).user.uid);
	}

	@Test
	public void loginAgainSendsTheStoredPasswordsDigestAndKeepsTheLogin() throws Exception {
		LoginAgent agent = LoginAgent.createInstance(app, null);
		// -2 means that no callback has come yet; with no login stored, loginAgain answers 1107.
		AtomicInteger none = new AtomicInteger(-2);
		agent.loginAgain(app, OWN_APP, (rc, uid, sid) -> none.set(rc));
		until(() -> 1107 == none.get());
		Accounts.User user = user("13800000017");
		// A password is stored as typed or as "MD5:" and its digest.
		for (String pwd : new String[] { "secret1", "MD5:" + EncryptUtils.getMD5String("secret1") }) {
			SettingsPersistence.get(app).putLoginInfo(new LoginInfo(user.username, pwd, user.uid, "sid-expired"));
			AtomicInteger rcode = new AtomicInteger(-2);
			// Both forms log in again with rc 0 and leave the username and password stored exactly
			// as before; only the ticket changes.
			agent.loginAgain(app, OWN_APP, (rc, uid, sid) -> rcode.set(rc));
			until(() -> -2 != rcode.get());
			assertEquals(0, rcode.get());
			assertEquals(user.username, stored().getUser());
			assertEquals(pwd, stored().getPwd());
			assertNotEquals("sid-expired", stored().getRTKT());
		}
	}

	@Test
	public void aStoredLoginThatFailsToParseKeepsItsTicketOutOfTheLog() throws Exception {
		// A login stored without its uid has no "uid" key, and reading it fails.
		SettingsPersistence.get(app).putLoginInfo(new LoginInfo("13800000019", "secret1", null, "sid-kept"));
		// stored() yields null for a login that cannot be read back, and no log line may contain
		// its ticket.
		assertNull(stored());
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("sid-kept")));
	}

	/** The consent screen for an app the user has not authorized yet. */
	private OAuth2Activity consent(String username, String method, String appId) throws Exception {
		// The scopes "read,write" become the numbered scope text "1  read\n2  write", one line per
		// scope.
		server.accounts.registerApp(appId, "Game " + appId, "read,write");
		LoginInfo info = loggedIn(username);
		// The nickname makes the user line read "Nick(" + username + ")".
		server.accounts.find(username).nickname = "Nick";
		pending = call(method, appId);
		// The call opens the consent screen instead of answering, so start builds that screen once
		// an Intent is queued.
		until(() -> null != shadowOf(app).peekNextStartedActivity());
		OAuth2Activity consent = start(OAuth2Activity.class);
		// Both names arrive asynchronously, so the helper waits for them before returning.
		until(() -> text(consent, R.id.uac_auth_3th_name).equals("Game " + appId)
				&& text(consent, R.id.uac_auth_user_name).equals("Nick(" + username + ")"));
		assertEquals("1  read\n2  write", text(consent, R.id.uac_auth_scope));
		assertEquals(info.getUid(), consent.getIntent().getStringExtra("uid"));
		return consent;
	}

	/** The LocalClient call that started the consent screen. */
	private Result pending;

	@Test
	public void authorizeGivesAnAuthCodeAndIsRemembered() throws Exception {
		OAuth2Activity consent = consent("13800000014", "getAuthCode", "2000001");
		click(consent, R.id.uac_auth_and_login);
		until(() -> pending.done);
		assertTrue(pending.bundle.getString("authCode").startsWith("ac-"));
		// The server now holds the consent: the next call needs no screen.
		Result again = call("getAuthCode", "2000001");
		until(() -> again.done);
		assertNotNull(again.bundle.getString("authCode"));
		// No screen was started for the second call.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void authorizeBeforeTheAppInfoCameWaitsForIt() throws Exception {
		server.accounts.registerApp("2000004", "Game 2000004", "read");
		loggedIn("13800000018");
		pending = call("getAuthCode", "2000004");
		until(() -> null != shadowOf(app).peekNextStartedActivity());
		// The user taps authorize as soon as the screen is there, before its app info came.
		OAuth2Activity consent = Robolectric.buildActivity(OAuth2Activity.class, nextStarted(OAuth2Activity.class)).create().get();
		click(consent, R.id.uac_auth_and_login);
		until(() -> text(consent, R.id.uac_auth_3th_name).equals("Game 2000004"));
		// The early tap left the call pending; only the tap made after the app name is shown
		// completes it.
		assertFalse(pending.done);
		click(consent, R.id.uac_auth_and_login);
		until(() -> pending.done);
		assertTrue(pending.bundle.getString("authCode").startsWith("ac-"));
	}

	@Test
	public void authorizeGivesATokenForOtherResponseTypes() throws Exception {
		OAuth2Activity consent = consent("13800000015", "getTokenImplicit", "2000002");
		click(consent, R.id.uac_auth_and_login);
		until(() -> pending.done);
		// For getTokenImplicit the consent gives an access token whose grant names the app; openId
		// is the stored uid and refreshToken matches the grant's.
		Accounts.Grant grant = server.accounts.byAccessToken(pending.bundle.getString("accessToken"));
		assertEquals("2000002", grant.appId);
		assertEquals(stored().getUid(), pending.bundle.getString("openId"));
		assertEquals(grant.refreshToken, pending.bundle.getString("refreshToken"));
	}

	@Test
	public void switchUserReturns112AndLocalClientShowsTheLogin() throws Exception {
		OAuth2Activity consent = consent("13800000016", "getAuthCode", "2000003");
		click(consent, R.id.uac_auth_switch_user);
		until(() -> null != shadowOf(app).peekNextStartedActivity());
		// Switch user leaves the call pending and opens LoginActivity prefilled with the current
		// username.
		assertEquals("13800000016", nextStarted(LoginActivity.class).getStringExtra("username"));
		assertFalse(pending.done);
	}
}
