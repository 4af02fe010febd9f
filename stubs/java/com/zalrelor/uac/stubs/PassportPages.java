package com.zalrelor.uac.stubs;

import android.content.Intent;
import android.webkit.WebView;

import com.zalrelor.uac.android.api.comm.AssistActivity;
import com.zalrelor.uac.android.api.comm.R;

import org.robolectric.Robolectric;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the passport web pages that AssistActivity opens (Robolectric's WebView loads
 * nothing): given the URL the activity loaded and what the user does there, it gives the URL the
 * page redirects to, the request's own "callback" address with the fields AssistActivity reads,
 * computed from the stand-in server's {@link Accounts} (tokens and auth codes issued there).
 *
 * {@link #open} and {@link #redirect} run such a page in Robolectric: the activity is started from
 * the SDK's intent and the redirect goes to its WebViewClient, as a WebView would hand it over.
 */
public class PassportPages {

	private final Accounts accounts;

	public PassportPages(Accounts accounts) {
		this.accounts = accounts;
	}

	/**
	 * Where the page goes once the user signs in (login pages), registers (register page) or sets
	 * a new password (find-password page) with these, or leaves the user-info page; null for a
	 * page that has no callback.
	 */
	public String submit(String url, String username, String password) {
		URI uri = URI.create(url);
		Map<String, String> q = query(uri);
		String callback = q.get("callback");
		String appId = q.get("appid");
		String path = String.valueOf(uri.getPath());
		Accounts.User user;
		if (null == callback) {
			return null;
		} else if (path.startsWith("/wap/show_user_info")) {
			Accounts.Grant g = accounts.byAccessToken(q.get("access_token"));
			boolean ok = null != g && g.user.openId.equals(q.get("openid")) && g.appId.equals(appId);
			// It hands back the user and the token it was shown with (OAuth2Dialog checks that token).
			return callback + "?" + (ok ? "openid=" + g.user.openId + "&access_token=" + g.accessToken : "rtncode=1005");
		} else if (path.startsWith("/mobile/register")) {
			user = accounts.register(username, password);
			if (null == user) {
				return callback + "?errorcode=1101";
			}
		} else if (path.startsWith("/mobile/findpwd")) {
			user = accounts.find(username);
			if (null != user) {
				user.password = password;
			}
		} else if (path.startsWith("/wap/login")) {
			user = accounts.authenticate(username, password);
		} else {
			return null;
		}
		if (null == user) {
			return callback + "?errorcode=1103";
		}
		if ("code".equals(q.get("response_type"))) {
			return callback + "?code=" + accounts.issueCode(appId, user);
		}
		Accounts.Grant g = accounts.issue(appId, user);
		return callback + "?openid=" + user.openId + "&access_token=" + g.accessToken + "&refresh_token="
				+ g.refreshToken + "&expires_in=" + Accounts.TOKEN_LIFETIME;
	}

	/** Where the page goes when the user closes it. */
	public static String cancel(String url) {
		return query(URI.create(url)).get("callback") + "?usercancel=1";
	}

	/** Starts the AssistActivity of that intent. */
	public static AssistActivity open(Intent intent) {
		return Robolectric.buildActivity(AssistActivity.class, intent).setup().get();
	}

	/** The page the activity's WebView was asked to load. */
	public static String loadedUrl(AssistActivity page) {
		return shadowOf(webView(page)).getLastLoadedUrl();
	}

	/** The page navigates to that URL: the activity's WebViewClient is asked, as a WebView would. */
	public static void redirect(AssistActivity page, String url) {
		WebView webView = webView(page);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	private static WebView webView(AssistActivity page) {
		return (WebView) page.findViewById(R.id.uac_other_webview);
	}

	private static Map<String, String> query(URI uri) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (null != uri.getRawQuery()) {
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}
}
