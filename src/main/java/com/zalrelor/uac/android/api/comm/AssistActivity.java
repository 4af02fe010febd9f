/*
 * Shows account web pages in an embedded WebView and reports what the user did through an
 * ActivityResponse carried in the launching intent. The "requestCode" extra selects the page:
 * onCreate either builds an https URL with the app's and the device's parameters or takes a
 * caller's URL, then hands it to createView. createView installs a WebViewClient that watches each
 * navigation for the auth callback prefix and reads that URL's query parameters through getString,
 * getInt and getLong. The result goes out as exactly one of onError, onCancel or onResult (via
 * handleLoginCallback and toBundle), and the activity then finishes. The spinner, image and
 * animation fields are cleared both when a page finishes and in onDestroy.
 */
package com.zalrelor.uac.android.api.comm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.uac.android.api.view.basic.CustomResourceMgmt;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TimeUtils;

/**
 * 帮助器Activity
 * 内嵌Webview之Activity, 处理各个操作,包括登陆，注册，找回密码，查看用户信息
 */
@SuppressLint({"NewApi"})
public class AssistActivity extends Activity {
    private static final String TAG = "AssistActivity";
    // Path segments go through appendEncodedPath, so their slashes are kept as written rather than
    // percent-escaped.
    private static final String WAP_LOGIN = "wap/login";
    private static final String WAP_REGISTER = "mobile/register/";
    private static final String WAP_FINDPWD = "mobile/findpwd/";
    private static final String WAP_SHOWUSERINFO = "wap/show_user_info";
    // Set in onCreate and read by shouldOverrideUrlLoading, which logs the milliseconds elapsed
    // since creation.
    private long startMillis = 0l;
    // Found in initView. It must be set before createView, which configures it and adds the
    // spinner to its parent.
    private WebView mWebView;
    private ImageView mImageView = null;
    private RotateAnimation animation;
    // Created in createView and added beside the WebView. It is hidden when a page finishes and
    // released in onDestroy.
    private ProgressBar progressBar = null;

    // Assigned before setContentView and initView, because the layout and the header drawables are
    // both fetched through it.
    private CustomResourceMgmt mCustomResourceMgmt;
    private TextView tvTitle = null;
    private ImageView ivBack = null;
    private ImageView ivDivideLine = null;
    private RelativeLayout headerLayout = null;
    private Context mContext;

    // Base intent that the other overload and outside callers fill in. FLAG_ACTIVITY_NEW_TASK lets
    // it start from a context that is not an activity. These overloads take a Context, so a bare
    // getIntent() inside the activity still reaches Activity's own method.
    public static Intent getIntent(Context appctx) {
        Intent intent = new Intent(appctx, AssistActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** The page at url (request code 115) under the text of titleKey as its title. */
    public static Intent getIntent(Context appctx, String titleKey, String url) {
        Intent intent = getIntent(appctx);
        // 115 selects the onCreate branch that loads url unchanged, with no device or app
        // parameters added.
        intent.putExtra("requestCode", 115);
        intent.putExtra("url", url);
        intent.putExtra("titleKey", titleKey);
        return intent;
    }

    // Acts only when the extra is present, so without it the activity keeps its declared
    // orientation. The default of 0 is therefore never used.
    protected void setScreenOrientation(){
        if(getIntent().hasExtra("screenOrientation")){
            int screenOrientation = getIntent().getIntExtra("screenOrientation", 0);
            setRequestedOrientation(screenOrientation);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.d(TAG, "on create ...");

        // Requested before the layout is chosen. The layout choice reads the configuration
        // orientation at that moment.
        setScreenOrientation();

        startMillis = System.currentTimeMillis();

        mContext = this;
        Bundle input = getIntent().getExtras();
        // Missing key yields -1, which matches no branch and ends in the unsupported-request path.
        int requestCode = input.getInt("requestCode", -1);

        mCustomResourceMgmt = CustomResourceMgmt.getInstance(mContext);
        // Passes true for the landscape variant of the layout when the current configuration is
        // landscape.
        View view = mCustomResourceMgmt.getLayout("uac_other_assist", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        setContentView(view);
        // The root view is cast to ViewGroup, and its first child is treated as the header to
        // resize.
        setStatusBarTransparent((ViewGroup)view);
        // Runs after setContentView because findViewById needs the inflated hierarchy.
        initView();

        // Any exception while building the URL or starting the load is reported as Rcode.FAIL, and
        // the activity closes.
        try {
            // Token login. Every built URL shares the device parameters (type, id, model, network
            // type, timestamp), pv=1 and titlebar=0. The branches differ only in path,
            // response_type and a few parameters, so a change to the common set has to be repeated
            // in each one.
            if (Constants.REQ_CODE_LOGIN == requestCode) {
                String appId = input.getString("appId");
                String appKey = input.getString("appKey");
                Uri.Builder ub = new Uri.Builder();
                ub.scheme("https").authority("passport.coolyun.com");
                ub.appendEncodedPath(WAP_LOGIN);
                ub.appendQueryParameter("response_type", "token");
                ub.appendQueryParameter("appid", appId);
                ub.appendQueryParameter("appkey", appKey);
                // This value must match the prefix tested in shouldOverrideUrlLoading. Change both
                // together, or callbacks will be loaded as ordinary pages.
                ub.appendQueryParameter("callback", "auth://" + "auth.coolyun.com");
                ub.appendQueryParameter("cache", "1");
                ub.appendQueryParameter("titleback", "1");
                ub.appendQueryParameter("clientype", SystemUtils.getDeviceType());
                ub.appendQueryParameter("devid", SystemUtils.getDeviceId(this));
                ub.appendQueryParameter("devmodel", SystemUtils.getDeviceModel());
                ub.appendQueryParameter("netype", SystemUtils.getNetworkType(this));
                ub.appendQueryParameter("pv", "1");
                ub.appendQueryParameter("titlebar", "0");
                ub.appendQueryParameter("tm", TimeUtils.nowTime());
                createView(this, ub.toString());
            } else if (105 == requestCode) {
                String appId = input.getString("appId");
                String appKey = input.getString("appKey");
                Uri.Builder ub = new Uri.Builder();
                ub.scheme("https").authority("passport.coolyun.com");
                ub.appendEncodedPath(WAP_LOGIN);
                ub.appendQueryParameter("response_type", "code");
                ub.appendQueryParameter("appid", appId);
                ub.appendQueryParameter("appkey", appKey);
                ub.appendQueryParameter("callback", "auth://" + "auth.coolyun.com");
                ub.appendQueryParameter("cache", "1");
                ub.appendQueryParameter("titleback", "1");
                ub.appendQueryParameter("clientype", SystemUtils.getDeviceType());
                ub.appendQueryParameter("devid", SystemUtils.getDeviceId(this));
                ub.appendQueryParameter("devmodel", SystemUtils.getDeviceModel());
                ub.appendQueryParameter("netype", SystemUtils.getNetworkType(this));
                ub.appendQueryParameter("pv", "1");
                ub.appendQueryParameter("titlebar", "0");
                ub.appendQueryParameter("tm", TimeUtils.nowTime());
                createView(this, ub.toString());
            } else if (106 == requestCode) {
                String appId = input.getString("appId");
                String appKey = input.getString("appKey");
                Uri.Builder ub = new Uri.Builder();
                ub.scheme("https").authority("passport.coolyun.com");
                ub.appendEncodedPath(WAP_LOGIN);
                ub.appendQueryParameter("response_type", "code");
                ub.appendQueryParameter("appid", appId);
                ub.appendQueryParameter("appkey", appKey);
                ub.appendQueryParameter("callback", "auth://" + "auth.coolyun.com");
                ub.appendQueryParameter("switch", "1");
                ub.appendQueryParameter("cache", "1");
                ub.appendQueryParameter("titleback", "1");
                ub.appendQueryParameter("titlebar", "0");
                ub.appendQueryParameter("clientype", SystemUtils.getDeviceType());
                ub.appendQueryParameter("devid", SystemUtils.getDeviceId(this));
                ub.appendQueryParameter("devmodel", SystemUtils.getDeviceModel());
                ub.appendQueryParameter("netype", SystemUtils.getNetworkType(this));
                ub.appendQueryParameter("pv", "1");
                ub.appendQueryParameter("tm", TimeUtils.nowTime());
                createView(this, ub.toString());
            } else if (Constants.REQ_CODE_SHOWUSERINFO == requestCode) {
                String appId = input.getString("appId");
                String openId = input.getString("openId");
                String accessToken = input.getString("accessToken");
                Uri.Builder ub = new Uri.Builder();
                ub.scheme("https").authority("passport.coolyun.com");
                ub.appendEncodedPath(WAP_SHOWUSERINFO);
                ub.appendQueryParameter("appid", appId);
                ub.appendQueryParameter("openid", openId);
                ub.appendQueryParameter("access_token", accessToken);
                ub.appendQueryParameter("callback", "auth://" + "auth.coolyun.com");
                ub.appendQueryParameter("cache", "1");
                ub.appendQueryParameter("titleback", "1");
                ub.appendQueryParameter("clientype", SystemUtils.getDeviceType());
                ub.appendQueryParameter("devid", SystemUtils.getDeviceId(this));
                ub.appendQueryParameter("devmodel", SystemUtils.getDeviceModel());
                ub.appendQueryParameter("netype", SystemUtils.getNetworkType(this));
                ub.appendQueryParameter("pv", "1");
                ub.appendQueryParameter("titlebar", "0");
                ub.appendQueryParameter("tm", TimeUtils.nowTime());
                createView(this, ub.toString());
            } else if(116 == requestCode){
                String appId = input.getString("appId");
                String appKey = input.getString("appKey");
                Uri.Builder ub = new Uri.Builder();
                ub.scheme("https").authority("passport.coolyun.com");
                ub.appendEncodedPath(WAP_REGISTER);
                ub.appendQueryParameter("response_type", "token");
                ub.appendQueryParameter("appid", appId);
                ub.appendQueryParameter("appkey", appKey);
                ub.appendQueryParameter("callback", "auth://" + "auth.coolyun.com");
                ub.appendQueryParameter("cache", "1");//是否缓存网页
                ub.appendQueryParameter("titleback", "1");
                ub.appendQueryParameter("clientype", SystemUtils.getDeviceType());
                ub.appendQueryParameter("devid", SystemUtils.getDeviceId(this));
                ub.appendQueryParameter("devmodel", SystemUtils.getDeviceModel());
                ub.appendQueryParameter("netype", SystemUtils.getNetworkType(this));
                ub.appendQueryParameter("pv", "1");
                ub.appendQueryParameter("titlebar", "0");
                ub.appendQueryParameter("tm", TimeUtils.nowTime());
                LOG.i(TAG, "REQ_CODE_REGISTER url : " + ub.toString());
                createView(this, ub.toString());
            } else if(117 == requestCode){
                String appId = input.getString("appId");
                String appKey = input.getString("appKey");
                Uri.Builder ub = new Uri.Builder();
                ub.scheme("https").authority("passport.coolyun.com");
                ub.appendEncodedPath(WAP_FINDPWD);
                ub.appendQueryParameter("response_type", "token");
                ub.appendQueryParameter("appid", appId);
                ub.appendQueryParameter("appkey", appKey);
                ub.appendQueryParameter("callback", "auth://" + "auth.coolyun.com");
                ub.appendQueryParameter("cache", "1");//是否缓存网页
                ub.appendQueryParameter("titleback", "1");
                ub.appendQueryParameter("clientype", SystemUtils.getDeviceType());
                ub.appendQueryParameter("devid", SystemUtils.getDeviceId(this));
                ub.appendQueryParameter("devmodel", SystemUtils.getDeviceModel());
                ub.appendQueryParameter("netype", SystemUtils.getNetworkType(this));
                ub.appendQueryParameter("pv", "1");
                ub.appendQueryParameter("tm", TimeUtils.nowTime());
                ub.appendQueryParameter("titlebar", "0");
                LOG.i(TAG, "REQ_CODE_FINDPWD url : " + ub.toString());
                createView(this, ub.toString());
            } else if (115 == requestCode){
                // The URL is loaded exactly as the caller supplied it (see the 115 getIntent
                // overload).
                String url = getIntent().getExtras().getString("url");
                createView(this, url);
            } else {
                // Only the extras' key names are logged, not their values. The caller then gets
                // REQ_UNSUPPORTED.
                LOG.e(TAG, "[requestCode:" + requestCode + "]" + "[input:" + input.keySet() + "] request code unsupported");
                onError(Rcode.REQ_UNSUPPORTED, null);
                finish();
            }
        } catch (Exception e) {
            LOG.e(TAG, "[requestCode:" + requestCode + "]" + "[input:" + input.keySet() + "] url failed(Exception)", e);
            onError(Rcode.FAIL, null);
            finish();
        }
        // Reached on every path, including after finish(), because finish only schedules the close
        // and does not return early.
        LOG.i(TAG, "[input:" + input.keySet() + "] on create done ...");
    }

    // The title text comes from L10NString, looked up by the "titleKey" extra, or by
    // "umgr_title_login" when no key was passed.
    private void initView(){
        String titleKey = getIntent().getStringExtra("titleKey");
        initTitle(L10NString.getInstance().getString(null == titleKey ? "umgr_title_login" : titleKey), R.id.uac_assist_header);
        mWebView = (WebView)findViewById(R.id.uac_other_webview);
    }

    // Binds the header views by fixed ids and applies the header drawables. The back arrow
    // finishes without calling onCancel, unlike the Back key in onKeyDown, so the response gets no
    // callback from it.
    protected void initTitle(String resStr, int resId) {
        headerLayout = (RelativeLayout) findViewById(resId);
        tvTitle = (TextView) findViewById(R.id.uac_maint_center_title);
        ivBack = (ImageView) findViewById(R.id.uac_maint_center_title_back);
        ivDivideLine = (ImageView) findViewById(R.id.uac_maint_center_divide_line);
        SDKUtils.setBackground(headerLayout, mCustomResourceMgmt.getDrawable("uac_title_bg_new", true));
        SDKUtils.setBackground(ivDivideLine, mCustomResourceMgmt.getDrawable("uac_title_divideline_new", false));
        ivBack.setImageDrawable(mCustomResourceMgmt.getDrawable("uac_title_back_new", false));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AssistActivity.this.finish();
            }
        });
        // An empty or null string leaves the title text that the layout already holds.
        if(!TextUtils.isEmpty(resStr))
            tvTitle.setText(resStr);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports a cancel before finishing. The key event is still passed on to super below.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onCancel();
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    // From API 19 (KitKat) on, content is drawn under a translucent status bar. The header grows
    // to 72dp, and the back and title blocks gain a 24dp top margin so they clear the bar. The
    // divider is hidden. On earlier versions nothing changes.
    private void setStatusBarTransparent(ViewGroup view) {
        ViewGroup title = (ViewGroup)view.getChildAt(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
            android.view.Window window = getWindow();
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (title != null) {
                ViewGroup.LayoutParams lp = title.getLayoutParams();
                // At density 2.0 this is 72*2+0.5 = 144.5, which truncates to 144 px.
                lp.height = dip2px(getApplicationContext(), 72);
                title.setLayoutParams(lp);
                RelativeLayout back = (RelativeLayout)findViewById(R.id.uac_maint_center_title_back_layout);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)back.getLayoutParams();
                rlp.topMargin = dip2px(getApplicationContext(), 24);
                back.setLayoutParams(rlp);
                ImageView line = (ImageView)findViewById(R.id.uac_maint_center_divide_line);
                line.setVisibility(View.INVISIBLE);
                RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.uac_maint_center_title_layout);
                RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams)titleLayout.getLayoutParams();
                titleLp.topMargin = dip2px(getApplicationContext(), 24);
                titleLayout.setLayoutParams(titleLp);
            }
        }
    }

    // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For example,
    // 24dp at density 1.33 gives 31.92+0.5 = 32.42, so 32 px.
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // Stops the animation and drops the view references before super.onDestroy, matching the
    // cleanup in onPageFinished.
    protected void onDestroy() {
        if(animation!=null){
            animation.cancel();
            animation = null;
        }
        if(null != mImageView) {
            mImageView.setVisibility(View.GONE);
            mImageView = null;
        }
        if(null != progressBar) {
            progressBar.setVisibility(View.GONE);
            progressBar = null;
        }
        super.onDestroy();
    }

    private void createView(Context context, String url) {
        // The settings are applied before the first loadUrl, so the first page already loads with
        // images blocked.
        setWebViewAttributes(mWebView);
        // The progress overlay is added after the WebView, so the spinner draws on top of the page.
        progressBar = new ProgressBar(this);
        progressBar.setIndeterminateDrawable(mCustomResourceMgmt.getDrawable("uac_progress_bg", false));
        RelativeLayout.LayoutParams prlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        prlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((ViewGroup) mWebView.getParent()).addView(progressBar, prlp);
        mWebView.setWebViewClient(new WebViewClient() {
            // Returns true on every path, so the WebView does not navigate on its own. Other URLs
            // are loaded again in this same view. Callback checks go in order: errorcode above 0,
            // then usercancel above 0, then any nonzero rtncode (negatives included), otherwise
            // success. For example, "...?errorcode=0&usercancel=1" leads to onCancel. Missing or
            // non-numeric values read as 0, so a bare callback counts as success.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                long millis = System.currentTimeMillis() - startMillis;
                LOG.i(TAG, "[url:" + withoutQuery(url) + "]" + "[millis:" + millis + "] should override url loading ...");
                // Plain prefix comparison. Any URL starting with the callback string is treated as
                // a result and never loaded.
                if (url.startsWith("auth://" + "auth.coolyun.com")) {
                    int errorCode = AssistActivity.this.getInt(url, "errorcode");
                    int cancel = AssistActivity.this.getInt(url, "usercancel");
                    int rcode = AssistActivity.this.getInt(url, "rtncode");
                    if(errorCode > 0){
                        AssistActivity.this.onError(errorCode, null);
                        AssistActivity.this.finish();
                    } else if(cancel > 0){
                        AssistActivity.this.onCancel();
                        AssistActivity.this.finish();
                    } else if(0 !=rcode){
                        AssistActivity.this.onError(rcode, null);
                        AssistActivity.this.finish();
                    }else {
                        AssistActivity.this.handleLoginCallback(url);
                    }
                } else {
                    view.loadUrl(url);
                }

                return true;
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Only logs. The decision is left to the default WebViewClient handling.
                LOG.w(TAG, "[error:" + error + "] on received ssl error ...");
                // the default implementation cancels the load
                super.onReceivedSslError(view, handler, error);
            }

            // A load error is reported to the caller as Rcode.HTTP_FAILURE, and the activity
            // closes.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LOG.e(TAG, "[errorCode:" + errorCode + "]" + "[description:" + description + "]" + "[failingUrl:" + failingUrl + "] on received error ...");
                AssistActivity.this.onError(Rcode.HTTP_FAILURE, null);
                AssistActivity.this.finish();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Runs for each finished page, and later pages repeat the same steps. The spinner is
            // only hidden, not released, so that onDestroy can still clear it.
            public void onPageFinished(WebView view, String url) {
                LOG.d(TAG, "[url:" + withoutQuery(url) + "] on page finished ...");
                // Undoes setBlockNetworkImage(true) from setWebViewAttributes, so images load only
                // after the page itself has finished.
                view.getSettings().setBlockNetworkImage(false);
                if(null != animation){
                    animation.cancel();
                    animation = null;
                }
                if(null != mImageView) {
                    mImageView.setVisibility(View.GONE);
                    mImageView.clearAnimation();
                    mImageView = null;
                }
                if (null != progressBar) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

        });
        // The default WebChromeClient, with no overridden callbacks.
        mWebView.setWebChromeClient(new WebChromeClient());

        LOG.i(TAG, "[url:" + withoutQuery(url) + "] load url ...");
        mWebView.loadUrl(url);
        // Downloads are not fetched by the WebView. Each one is handed to whichever app handles
        // ACTION_VIEW for its URI.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                LOG.i(TAG, "[url:" + url + "] download url ...");
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                AssistActivity.this.startActivity(intent);
            }
        });
    }

    // Drops query and fragment so that tokens in them don't reach the log
    private static String withoutQuery(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf('?');
        int hash = url.indexOf('#');
        if (hash >= 0 && (index < 0 || hash < index)) {
            index = hash;
        }
        return index >= 0 ? url.substring(0, index) : url;
    }

    // rcode becomes 0 only once toBundle has returned. The finally block then reports exactly one
    // outcome and finishes. Throwable is caught, so Errors raised during parsing also end in
    // onError(Rcode.FAIL).
    private void handleLoginCallback(String url) {
        Bundle data = null;
        int rcode = Rcode.FAIL;
        try {
            data = toBundle(url);
            rcode = 0;
        } catch (Throwable e) {
            LOG.e(TAG, "[url:" + withoutQuery(url) + "] url to bundle failed(Throwable)", e);
        } finally {
            if (0 == rcode) {
                onResult(data);
            } else {
                onError(rcode, null);
            }
            finish();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void setWebViewAttributes(WebView wv) {
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBlockNetworkImage(true);
    }

    // Copies callback parameters into bundle keys, skipping any that are empty or missing. "code"
    // is read after "authcode" and overwrites authCode when both are present. For example,
    // "...?openid=42&authcode=x&code=abc" gives openId "42" and authCode "abc".
    private Bundle toBundle(String url) {
        String value = null;
        Bundle bundle = new Bundle();
        value = getString(url, "ownid");//第三方openid
        if (!TextUtils.isEmpty(value)) {
            bundle.putString("thirdId", value);
        }
        value = getString(url, "src_hash");//本次登录的标识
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
        // The raw expires_in number is stored with no unit conversion, and only when it is above
        // 0.
        long expires = getLong(url, "expires_in");
        if (expires > 0) {
            bundle.putLong("expireTimeMillis", expires);
        }
        value = getString(url, "authcode");
        if (!TextUtils.isEmpty(value)) {
            bundle.putString("authCode", value);
        }
        value = getString(url, "code");
        if (!TextUtils.isEmpty(value)) {
            bundle.putString("authCode", value);
        }

        return bundle;
    }

    // Returns 0 for a missing, empty or non-numeric value, so a genuine 0 cannot be told apart
    // from those cases.
    public long getLong(String url, String key) {
        String value = getString(url, key);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }

        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            LOG.e(TAG, "[url:" + withoutQuery(url) + "]" + "[key:" + key + "] parse long failed(NumberFormatException)", e);
        }
        return 0;
    }

    // Same rules as getLong. A value outside int range, such as "3000000000", fails parseInt, is
    // logged, and yields 0.
    public int getInt(String url, String key) {
        String value = getString(url, key);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            LOG.e(TAG, "[url:" + withoutQuery(url) + "]" + "[key:" + key + "] parse int failed(NumberFormatException)", e);
        }
        return 0;
    }

    // Returns the text after "key=" up to the next '&', or to the end of the string. That text can
    // include a fragment: "a=1#x" gives "1#x". Values are returned still percent-encoded, and a
    // missing key gives "". A match at position 0 is accepted without a separator before it.
    public String getString(String url, String key) {
        String segStart = key + "=";
        String segEnd = "&";
        int start = 0;
        start = url.indexOf(segStart);
        // Only a whole parameter name counts: "code=" inside "errorcode=" is skipped.
        while (start > 0 && "?&#".indexOf(url.charAt(start - 1)) < 0) {
            start = url.indexOf(segStart, start + 1);
        }
        if (start >= 0) {
            start += segStart.length();
        } else {
            return "";
        }

        // The search starts at the value, so an '&' earlier in the URL cannot end it.
        int end = url.indexOf(segEnd, start);
        if (end >= start) {
            return url.substring(start, end);
        }

        return url.substring(start);
    }

    // The response is read from the intent on every call. Without an "activityResponse" extra the
    // outcome is dropped with no log. onError and onCancel below follow the same rule.
    private void onResult(Bundle data) {
        ActivityResponse response = getIntent().getParcelableExtra("activityResponse");
        if (null != response) {
            response.onResult(data);
        }
    }

    private void onError(int error, String message) {
        ActivityResponse response = getIntent().getParcelableExtra("activityResponse");
        if (null != response) {
            response.onError(error, message);
        }
    }

    private void onCancel() {
        ActivityResponse response = getIntent().getParcelableExtra("activityResponse");
        if (null != response) {
            response.onCancel();
        }
    }

}
