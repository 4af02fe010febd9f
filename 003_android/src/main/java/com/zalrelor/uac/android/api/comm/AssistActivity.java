package com.zalrelor.uac.android.api.comm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.api.view.basic.CustomResourceMgmt;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TimeUtils;

/**
 * Hosts the passport web page in a WebView. It reports the result through the ActivityResponse
 * passed in the intent, then finishes.
 */
public class AssistActivity extends Activity {

	private static final String TAG = "AssistActivity";

	private static final String WAP_LOGIN = "wap/login";
	
	private static final String WAP_SHOWUSERINFO = "wap/show_user_info";
	private long startMillis = 0;
	
	private ProgressBar progressBar = null;
	private CustomResourceMgmt mCustomResourceMgmt;

	public static Intent getIntent(Context appctx) {
		Intent intent = new Intent(appctx, AssistActivity.class);
		// Lets callers start this activity from a non-Activity context such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.d(TAG, "on create ...");
		
		// Used only to log elapsed time in shouldOverrideUrlLoading.
		startMillis = System.currentTimeMillis();
		Bundle input = getIntent().getExtras();
		int requestCode = input.getInt("requestCode", -1);
		try {
			// 100 asks for a token, 105 for an auth code, and 106 for an auth code with the
			// account list shown. 102 opens the user-info page with the caller's token.
			if (100 == requestCode) {
				String appId = input.getString("appId");
				String appKey = input.getString("appKey");
				
				Uri.Builder ub = new Uri.Builder();
				ub.scheme("https").authority("passport.coolyun.com");
				ub.appendEncodedPath(WAP_LOGIN);
				ub.appendQueryParameter("response_type", "token");
				ub.appendQueryParameter("appid", appId);
				ub.appendQueryParameter("appkey", appKey);
				ub.appendQueryParameter("callback", "auth://auth.coolyun.com");
				ub.appendQueryParameter("cache", "1");
				ub.appendQueryParameter("titleback", "1");
				ub.appendQueryParameter("clientype", SystemUtils.getDeviceType());
				ub.appendQueryParameter("devid", SystemUtils.getDeviceId(this));
				ub.appendQueryParameter("devmodel", SystemUtils.getDeviceModel());
				ub.appendQueryParameter("netype", SystemUtils.getNetworkType(this));
				ub.appendQueryParameter("pv", "1");
				ub.appendQueryParameter("tm", TimeUtils.nowTime());
				
				setContentView(createView(this, ub.toString()));
			} else if (105 == requestCode) {
				String appId = input.getString("appId");
				String appKey = input.getString("appKey");
				
				Uri.Builder ub = new Uri.Builder();
				ub.scheme("https").authority("passport.coolyun.com");
				ub.appendEncodedPath(WAP_LOGIN);
				ub.appendQueryParameter("response_type", "code");
				ub.appendQueryParameter("appid", appId);
				ub.appendQueryParameter("appkey", appKey);
				ub.appendQueryParameter("callback", "auth://auth.coolyun.com");
				ub.appendQueryParameter("cache", "1");
				ub.appendQueryParameter("titleback", "1");
				ub.appendQueryParameter("clientype", SystemUtils.getDeviceType());
				ub.appendQueryParameter("devid", SystemUtils.getDeviceId(this));
				ub.appendQueryParameter("devmodel", SystemUtils.getDeviceModel());
				ub.appendQueryParameter("netype", SystemUtils.getNetworkType(this));
				ub.appendQueryParameter("pv", "1");
				ub.appendQueryParameter("tm", TimeUtils.nowTime());
				
				setContentView(createView(this, ub.toString()));
			} else if (106 == requestCode) {	
				String appId = input.getString("appId");
				String appKey = input.getString("appKey");
				
				Uri.Builder ub = new Uri.Builder();
				ub.scheme("https").authority("passport.coolyun.com");
				ub.appendEncodedPath(WAP_LOGIN);
				ub.appendQueryParameter("response_type", "code");
				ub.appendQueryParameter("appid", appId);
				ub.appendQueryParameter("appkey", appKey);
				ub.appendQueryParameter("callback", "auth://auth.coolyun.com");
				// 是否显示账号列表
				ub.appendQueryParameter("switch", "1");
				ub.appendQueryParameter("cache", "1");
				ub.appendQueryParameter("titleback", "1");
				ub.appendQueryParameter("clientype", SystemUtils.getDeviceType());
				ub.appendQueryParameter("devid", SystemUtils.getDeviceId(this));
				ub.appendQueryParameter("devmodel", SystemUtils.getDeviceModel());
				ub.appendQueryParameter("netype", SystemUtils.getNetworkType(this));
				ub.appendQueryParameter("pv", "1");
				ub.appendQueryParameter("tm", TimeUtils.nowTime());
				
				setContentView(createView(this, ub.toString()));
			} else if (102 == requestCode) {	
				String appId = input.getString("appId");
				String openId = input.getString("openId");
				String accessToken = input.getString("accessToken");
				
				Uri.Builder ub = new Uri.Builder();
				ub.scheme("https").authority("passport.coolyun.com");
				ub.appendEncodedPath(WAP_SHOWUSERINFO);
				ub.appendQueryParameter("appid", appId);
				ub.appendQueryParameter("openid", openId);
				ub.appendQueryParameter("access_token", accessToken);
				ub.appendQueryParameter("callback", "auth://auth.coolyun.com");
				ub.appendQueryParameter("cache", "1");
				ub.appendQueryParameter("titleback", "1");
				ub.appendQueryParameter("clientype", SystemUtils.getDeviceType());
				ub.appendQueryParameter("devid", SystemUtils.getDeviceId(this));
				ub.appendQueryParameter("devmodel", SystemUtils.getDeviceModel());
				ub.appendQueryParameter("netype", SystemUtils.getNetworkType(this));
				ub.appendQueryParameter("pv", "1");
				ub.appendQueryParameter("tm", TimeUtils.nowTime());
				
				setContentView(createView(this, ub.toString()));
			} else {
				// Unknown request codes report error 4011 and close without showing a page.
				LOG.e(TAG, "[requestCode:"+requestCode+"][input:"+input+"] request code unsupported");
				onError(4011, null);
				this.finish();
			}
		} catch (Exception e) {
			// Any exception while building the page reports -1 and closes.
			LOG.e(TAG, "[requestCode:"+requestCode+"][input:"+input+"] url failed(Exception)", e);
			onError(-1, null);
			this.finish();
		}
		LOG.i(TAG, "[input:"+input+"] on create done ...");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back counts as a user cancel and is reported before the activity closes.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			onCancel();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// The reference is dropped so a late onPageFinished, which checks for null, leaves the
		// view alone.
		if(null != progressBar) {
			progressBar.setVisibility(View.GONE);
			progressBar = null;
		}
		super.onDestroy();
	}
	
	private View createView(Context context, final String url) {
		
		// The WebView layer is added first and the progress overlay second, so the spinner draws
		// on top of the page.
		FrameLayout parent = new FrameLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		parent.setLayoutParams(params);
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		
		progressBar = new ProgressBar(this);
		mCustomResourceMgmt = CustomResourceMgmt.getInstance(getApplicationContext());
		progressBar.setIndeterminateDrawable(mCustomResourceMgmt.getDrawable("uac_progress_bg", false));
		RelativeLayout mRelativeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams prlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		prlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRelativeLayout.addView(progressBar, prlp);
		
		WebView wv = new WebView(context);
		view.addView(wv, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		setWebViewAttributes(wv);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only URLs on the callback scheme are intercepted. Every other URL loads in this
				// same WebView, and true is returned so the WebView does not also load it.
				long millis = System.currentTimeMillis() - startMillis;
				LOG.i(TAG, "[url:"+url+"][millis:"+millis+"] should override url loading ...");
				if (url.startsWith("auth://auth.coolyun.com")) {
					// Missing or non-numeric parameters read as 0. Precedence is errorcode, then
					// usercancel, then a non-zero rtncode; only if all are clear is the URL parsed
					// as a success.
					int errorCode = getInt(url, "errorcode");
					int cancel = getInt(url, "usercancel");
					int rcode = getInt(url, "rtncode");
					
					if (errorCode > 0) {
						onError(errorCode, null);
						AssistActivity.this.finish();
					} else if (cancel > 0) {
						onCancel();
						AssistActivity.this.finish();
					} else if (0 != rcode) {
						onError(rcode, null);
						AssistActivity.this.finish();
					} else {
						handleLoginCallback(url);
					}
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LOG.d(TAG, "[url:"+url+"] on page finished ...");
				WebSettings webSettings = view.getSettings();
				// Images are blocked in setWebViewAttributes until a page finishes, then allowed.
				webSettings.setBlockNetworkImage(false);
				if (null != progressBar) {
					progressBar.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				LOG.w(TAG, "[error:"+error+"] on received ssl error ...");
				// default handling cancels the load
				super.onReceivedSslError(view, handler, error);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LOG.e(TAG, "[errorCode:"+errorCode+"][description:"+description+"][failingUrl:"+failingUrl+"] on received error ...");
				// Any load failure reports 3000 and closes the activity.
				onError(3000, null);
				AssistActivity.this.finish();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		wv.setWebChromeClient(new WebChromeClient());
		LOG.i(TAG, "[url:"+url+"] load url ...");
		wv.loadUrl(url);
		wv.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				LOG.i(TAG, "[url:"+url+"] download url ...");
				// Downloads are handed to another app via ACTION_VIEW rather than handled here.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		parent.addView(view);
		parent.addView(mRelativeLayout);
		return parent;
	}

	private void handleLoginCallback(String url) {
		int rcode = -1;
		Bundle data = null;
		try {
			// If toBundle throws, rcode stays -1. The finally block still runs after the return,
			// so error -1 is reported and the activity closes. Either way the activity finishes
			// once.
			data = toBundle(url);
			rcode = 0;
		} catch (Throwable e) {
			LOG.e(TAG, "[url:" + url + "] url to bundle failed(Throwable)", e);
			return;
		} finally {
			if (0 == rcode) {
				onResult(data);
			} else {
				onError(rcode, null);
			}
			AssistActivity.this.finish();
		}

	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewAttributes(WebView wv) {
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setBlockNetworkImage(true);
	}
	
	/**
	 * Only non-empty values are copied. For example, access_token maps to accessToken and ownid
	 * maps to thirdId.
	 */
	private Bundle toBundle(String url) {
		String value = null;
		Bundle bundle = new Bundle();
		value = getString(url, "ownid");
		if (!TextUtils.isEmpty(value)) {
			bundle.putString("thirdId", value);
		}
		value = getString(url, "src_hash");
		if (!TextUtils.isEmpty(value)) {
			bundle.putString("src_hash", value);
		}
		value = getString(url, "openid");
		if (!TextUtils.isEmpty(value)) {
			bundle.putString("openId", value);
		}
		value = getString(url, "access_token");
		if (!TextUtils.isEmpty(value)) {
			bundle.putString("accessToken", value);
		}
		value = getString(url, "refresh_token");
		if (!TextUtils.isEmpty(value)) {
			bundle.putString("refreshToken", value);
		}
		long expires = getLong(url, "expires_in");
		if (expires > 0) {
			// expires_in is stored under expireTimeMillis exactly as parsed.
			bundle.putLong("expireTimeMillis", expires);
		}
		value = getString(url, "authcode");
		if (!TextUtils.isEmpty(value)) {
			bundle.putString("authCode", value);
		}
		// When both are present, "code" is written after "authcode" and replaces it.
		value = getString(url, "code");
		if (!TextUtils.isEmpty(value)) {
			bundle.putString("authCode", value);
		}
		return bundle;
	}
	
	/**
	 * Returns 0 for a missing or non-numeric value, so 0 also means absent.
	 */
	public long getLong(String url, String key) {
		String value = getString(url, key);
		if (TextUtils.isEmpty(value))
			return 0;

		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			LOG.e(TAG, "[url:" + url + "][key:" + key + "] parse long failed(NumberFormatException)", e);
			return 0;
		}
	}

	public int getInt(String url, String key) {
		String value = getString(url, key);
		if (TextUtils.isEmpty(value))
			return 0;

		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			LOG.e(TAG, "[url:" + url + "][key:" + key + "] parse int failed(NumberFormatException)", e);
			return 0;
		}
	}

	public String getString(String url, String key) {
		String segStart = key + "=";
		String segEnd = "&";
		int start = url.indexOf(segStart);
		int end = 0;
		if (start >= 0) {
			start += segStart.length();
			end = url.indexOf(segEnd, start);
			if (end >= start) {
				return url.substring(start, end);
			}
			return url.substring(start);
		}
		return "";
	}

	private void onResult(Bundle data) {
		// Without an "activityResponse" extra, the result is dropped silently. The same applies to
		// onError and onCancel.
		ActivityResponse response = (ActivityResponse) getIntent().getParcelableExtra("activityResponse");
		if (null != response) {
			response.onResult(data);
		}
	}
	
	private void onError(int error, String message) {
		ActivityResponse response = (ActivityResponse) getIntent().getParcelableExtra("activityResponse");
		if (null != response) {
			response.onError(error, message);
		}
	}

	private void onCancel() {
		ActivityResponse response = (ActivityResponse) getIntent().getParcelableExtra("activityResponse");
		if (null != response) {
			response.onCancel();
		}
	}
}
