/*
 * Shows an authorization page asking the signed-in user to let a third-party app sign in, and
 * returns an auth code or token to the caller. doStart asks LoginAgent for the user info and the
 * app info, and fetches logos when their URLs are given. Callbacks do not touch views: they post
 * messages, which onHandleMessage handles on the thread that ran onCreate. Tapping the button, or
 * an optional 30-second countdown, calls doGetToken, which does nothing until the app info has
 * arrived. Every path out calls a finishView overload, which sets the activity result and reports
 * the outcome to the ActivityResponse passed in the intent.
 */
package com.zalrelor.uac.android.api.comm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.uac.android.api.view.basic.CustomResourceMgmt;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws2.LoginAgent;

import java.lang.ref.WeakReference;

public class OAuthOtherActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "OAuth2Activity";

	/**
	 * Progress codes are 0 and 1, and the rest run from MSG_WHAT_OFFSET + 1 to + 7. For example,
	 * START is 17 and USERLOGO is 23.
	 */
	private static final int MSG_WHAT_PROGRESS_SHOW = 0;
	private static final int MSG_WHAT_PROGRESS_HIDE = 1;
	public static final int MSG_WHAT_OFFSET = 16;
	private static final int MSG_WHAT_START = MSG_WHAT_OFFSET + 1;
	private static final int MSG_WHAT_ERROR = MSG_WHAT_OFFSET + 2;
	private static final int MSG_WHAT_APPINFO = MSG_WHAT_OFFSET + 3;
	private static final int MSG_WHAT_USERINFO = MSG_WHAT_OFFSET + 4;
	private static final int MSG_WHAT_COUNTDOWN = MSG_WHAT_OFFSET + 5;
	private static final int MSG_WHAT_APPLOGO = MSG_WHAT_OFFSET + 6;
	private static final int MSG_WHAT_USERLOGO = MSG_WHAT_OFFSET + 7;

	private ImageView iv3thLogo = null;
	/**
	 * Raw logo bytes are stored by the logo callback and then decoded when MSG_WHAT_APPLOGO is
	 * handled. userLogoContent works the same way with MSG_WHAT_USERLOGO.
	 */
	private byte[] appLogoContent = null;
	private TextView tv3thName = null;
	private ImageView ivUserLogo = null;
	private byte[] userLogoContent = null;
	private TextView tvUser = null;
	private TextView tvSwitchUser = null;

	private Button btnAuth = null;
	private TextView tvScope = null;
	private TextView tvPromptAllow = null;
	
	/**
	 * Stays null until app info comes back with rcode 0, and doGetToken returns early while it is
	 * null.
	 */
	private Bundle appInfo = null;
	private LoginAgent loginAgent = null;
	
	/**
	 * One field shared by all instances, replaced in each onCreate. Until that happens the
	 * sendMessage helpers drop their messages.
	 */
	private static THandler handler = null;
	/**
	 * Starts true, so countdown messages only reset the button text. Only doGetTokenDelayedOrNot
	 * sets it to false, and every user action and onDestroy set it back to true.
	 */
	private boolean abortCountdown = true;

	private TextView tvTitle = null;
	private ImageView ivBack = null;
	private ImageView ivDivideLine = null;
	private RelativeLayout headerLayout = null;
	private ProgressDialog progressDialog = null;
	
	private RelativeLayout authLayout = null;
	private ImageView ivZalrelor = null;
	private ImageView ivRelation = null;
	private TextView uacName = null;
	
	RelativeLayout userLayout = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is looked up by name through CustomResourceMgmt, and the R.id lookups below
		// expect its ids.
		View view = CustomResourceMgmt.getInstance(getApplicationContext()).getLayout("uac_other_auth");
		
		// show 1st view
		LOG.d(TAG, "on create ...");
		setContentView(view);
		initTitle(L10NString.getInstance().getString("umgr_title_auth"));
		
		authLayout = (RelativeLayout)findViewById(R.id.auth_layout);
		ivZalrelor = (ImageView)findViewById(R.id.uac_image);
		uacName = (TextView)findViewById(R.id.uac_name);
		ivRelation = (ImageView)findViewById(R.id.wave_line);
		iv3thLogo = (ImageView)findViewById(R.id.test_logo);
		tv3thName = (TextView)findViewById(R.id.test_name);
		
		userLayout = (RelativeLayout)findViewById(R.id.auth_login_user);
		ivUserLogo = (ImageView)findViewById(R.id.auth_user_logo);
		tvUser = (TextView)findViewById(R.id.auth_user_name);
		tvSwitchUser = (TextView)findViewById(R.id.auth_switch_user);
		
		btnAuth = (Button)findViewById(R.id.auth_and_login_btn);
		tvScope = (TextView)findViewById(R.id.auth_scope);
		tvPromptAllow = (TextView)findViewById(R.id.auth_scope_prompt_allow);
		// Lets a long prompt text scroll inside the view.
		tvPromptAllow.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		initView();
		btnAuth.setOnClickListener(this);
		tvSwitchUser.setOnClickListener(this);

		// Must exist before the sendMessage below, or MSG_WHAT_START would be dropped.
		handler = new THandler(this);
		
		// These are only logged here; doStart and doGetToken read the extras again.
		String appId = getIntent().getStringExtra("appId");
		String uid = getIntent().getStringExtra("uid");
		boolean countDown = getIntent().getBooleanExtra("countdown", false);
		// Posted instead of called, so doStart runs after onCreate has returned.
		sendMessage(MSG_WHAT_START);
		
		LOG.i(TAG, "[appId:" + appId + "][uid:" + uid + "][countDown:" + countDown
				+ "] on create done ...");
	}

	private void initView() {
		CustomResourceMgmt crMgmt = CustomResourceMgmt.getInstance(getApplicationContext());
		L10NString l10nString = L10NString.getInstance();
		authLayout.setBackground(crMgmt.getDrawable("uac_auth_user_bg", true));
		ivZalrelor.setImageDrawable(crMgmt.getDrawable("uac_logo", false));
		ivRelation.setImageDrawable(crMgmt.getDrawable("uac_auth_relation", false));
		iv3thLogo.setImageDrawable(crMgmt.getDrawable("uac_3th_default_logo", false));
		uacName.setText(l10nString.getString("umgr_zalrelor_name"));
		tv3thName.setText(l10nString.getString("umgr_3th_name"));
		
		userLayout.setBackground(crMgmt.getDrawable("uac_switch_user", true));
		ivUserLogo.setImageDrawable(crMgmt.getDrawable("uac_auth_user_default_logo", false));
		tvSwitchUser.setText(l10nString.getString("umgr_switch_user"));
		
		// The normal and pressed images give the button's press feedback, and the selector gives
		// its two text colors.
		btnAuth.setBackground(crMgmt.getStatusDrawable("uac_btn_green_normal_new", "uac_btn_green_pressed_new", true));
		btnAuth.setTextColor(crMgmt.createSelector("#868b8f","#ffffff"));
		btnAuth.setText(l10nString.getString("umgr_auth_and_login"));
		tvPromptAllow.setText(l10nString.getString("umgr_allow_3th_access"));
	}
	
	@Override
	protected void onDestroy() {
		// Any countdown tick still queued then takes the else branch and only restores the button
		// text.
		abortCountdown = true;
		super.onDestroy();
	}

	/**
	 * Runs on the handler's thread and dispatches on msg.what. The listener callbacks and
	 * countdown ticks reach the views only through here.
	 */
	public void onHandleMessage(Message msg) {
		L10NString l10nString = L10NString.getInstance();
		switch (msg.what) {
		case MSG_WHAT_PROGRESS_SHOW:
			if (null != progressDialog && !progressDialog.isShowing()) {
				progressDialog.setMessage(getResources().getString(msg.arg1));
				progressDialog.show();
			}
			break;
		case MSG_WHAT_PROGRESS_HIDE:
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			break;
		case MSG_WHAT_START:
			doStart();
			break;
		case MSG_WHAT_ERROR:
			showToastLonger(msg.arg1);
			break;
		// An empty appName keeps the default name and prompt, while the scope is set either way.
		case MSG_WHAT_APPINFO:
			String appName = msg.getData().getString("appName");
			if (!TextUtils.isEmpty(appName)) {
				tv3thName.setText(appName);
				
				String formatter = l10nString.getString("umgr_allow_3th_access_format");
				String allow = String.format(formatter, appName);
				tvPromptAllow.setText(allow);
			}
			setAppScope(msg.getData().getString("appScope"));
			break;
		case MSG_WHAT_USERINFO:
			// username comes from the stored login. A nickname "Ann" with user "ann01" shows as
			// "Ann(ann01)".
			String user = msg.getData().getString("username");
			String nickname = msg.getData().getString("nickname");
			if (!TextUtils.isEmpty(nickname)) {
				user = nickname + "(" + user + ")";
			}
			tvUser.setText(user);
			break;
		// After app info arrives, a tick with 30 is posted 1 s later. Each tick shows its count
		// and posts count - 1 after 1000 ms, so 30 down to 1 are shown. The tick with 0, about 31
		// s in, calls doGetToken.
		case MSG_WHAT_COUNTDOWN:
			int count = msg.arg1;
			if (!abortCountdown && count > 0) {
				String format = l10nString.getString("umgr_auth_and_login_format");
				btnAuth.setText(String.format(format, count));
				// go on
				count--;
				sendMessageDelayed(MSG_WHAT_COUNTDOWN, count, 1000);
			} else if (!abortCountdown && 0 == count) {
				// do getToken
				doGetToken();
			} else {
				LOG.i(TAG, "[abortCountdown:" + abortCountdown + "][count:" + count + "] countdown over ...");
				btnAuth.setText(l10nString.getString("umgr_auth_and_login"));
			}
			break;
		case MSG_WHAT_APPLOGO:
			setImage(iv3thLogo, appLogoContent);
			break;
		case MSG_WHAT_USERLOGO:
			setImage(ivUserLogo, userLogoContent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch sets abortCountdown, so a queued tick stops the countdown instead of firing
		// doGetToken later.
		switch (v.getId()) {
		case R.id.auth_and_login_btn:
			abortCountdown = true;
			doGetToken();
			break;
		case R.id.uac_title_back:
			abortCountdown = true;
			finishView(0, -1, null);
			break;
		case R.id.auth_switch_user:
			abortCountdown = true;
			doSwitchUser();
			break;
		default:
			break;
		}
	}

	protected void onClickBack() {
		abortCountdown = true;		
	}

	/**
	 * Goes through the handler so it can be called from LoginAgent callbacks.
	 */
	public void showProgress(boolean show, int showId) {
		if (show) {
			Message msg = new Message();
			msg.what = MSG_WHAT_PROGRESS_SHOW;
			msg.arg1 = showId;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(MSG_WHAT_PROGRESS_HIDE);
		}
	}

	public void showProgress(boolean show) {
		if (show) {
			Message msg = new Message();
			msg.what = MSG_WHAT_PROGRESS_SHOW;
			msg.obj = L10NString.getInstance().getString("umgr_please_holdon");
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(MSG_WHAT_PROGRESS_HIDE);
		}
	}

	public void showToastLonger(int resId) {
		String res = null;
		String resKey = "";
		// rcode 0 or below uses the generic failure text, and a positive one is mapped to a string
		// key through StringResource.
		if (resId <= 0) {
			resKey = "umgr_rcode_fail";
		} else {
			resKey = StringResource.getKeyByRcode(resId);
		}
		try {
			res = L10NString.getInstance().getString(resKey);
		} catch (Resources.NotFoundException e) {
			LOG.e(TAG, "[resId:" + resId + "] get string failed(NotFoundException)", e);
		}	
		try {
			// A lookup that failed or gave an empty string falls back to the generic failure text.
			if (TextUtils.isEmpty(res)){
				res = L10NString.getInstance().getString("umgr_rcode_fail");
				Toast.makeText(this, res, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, res, Toast.LENGTH_LONG).show();
			}
		} catch (Resources.NotFoundException e) {
			LOG.e(TAG, "show toast(" + resId + ") failed(NotFoundException)", e);
		}
	}

	/**
	 * Null content keeps the current image, usually the default logo. Decoding errors are only
	 * logged.
	 */
	private void setImage(ImageView view, byte[] content) {
		try {
			if (null != content) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
				view.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			LOG.e(TAG, "decode and set image bitmap failed(Exception)");
		}
	}

	// appScope: a,b,c
	private void setAppScope(String scope) {
		// For example, "read,write" becomes "1  read" and "2  write" on two lines. Empty input
		// keeps the current text.
		if (TextUtils.isEmpty(scope))
			return;
		String[] scopes = scope.split(",");
		StringBuffer sb = new StringBuffer();
		int index = 1;
		for (String tscope : scopes) {
			if (1 == index) {
				sb.append(index).append("  ").append(tscope);
			} else {
				sb.append("\n").append(index).append("  ").append(tscope);
			}
			index++;
		}

		tvScope.setText(sb.toString());
	}

	/**
	 * User info and app info are asked for in parallel; an app info error ends the page with the
	 * server's code.
	 */
	private void doStart() {
		showProgress(true);
		// The agent made here is also used by the logo and token requests, so those can only run
		// after doStart.
		loginAgent = LoginAgent.createInstance(getApplicationContext(), null);
		loginAgent.getUserInfo(getIntent().getStringExtra("uid"), new LoginAgent.OnUserInfoListener() {
			@Override
			public void onUserInfo(int rcode, String uid, Bundle userInfo) {
				// A failed user info lookup is ignored, and the default name and logo stay.
				if (0 == rcode) {
					handleUserInfoCallback(rcode, userInfo);
				}
			}
		});
		loginAgent.getAppInfo(getIntent().getStringExtra("appId"), new LoginAgent.OnAppInfoListener() {
			@Override
			public void onAppInfo(int rcode, String appId, Bundle info) {
				// The progress is hidden when app info returns, whether or not user info has come
				// back.
				showProgress(false);
				if (0 == rcode) {
					handleAppInfoCallback(rcode, appId, info);
					doGetTokenDelayedOrNot();
				} else {
					// The failing rcode goes to the caller through finishView and onResponse.
					finishView(RESULT_OK, rcode, null);
				}
			}
		});
	}

	/**
	 * Only non-empty fields go into the message, and the logo is fetched by a separate request.
	 */
	private void handleAppInfoCallback(int rcode, String appId, Bundle info) {
		String appName = info.getString("appName");
		String appLogoUrl = info.getString("appLogoUrl");
		String appScope = info.getString("appScope");
		Bundle data = new Bundle();

		if (!TextUtils.isEmpty(appName)) {
			data.putString("appName", appName);
		}
		if (!TextUtils.isEmpty(appLogoUrl)) {
			doGetAppLogo(appLogoUrl);
		}
		if (!TextUtils.isEmpty(appScope)) {
			data.putString("appScope", appScope);
		}
		
		sendMessage(MSG_WHAT_APPINFO, data);
		// Set after the message is posted but before doGetTokenDelayedOrNot runs, so a countdown
		// that reaches 0 finds it set.
		appInfo = info;
	}

	/**
	 * On a failing rcode nothing is posted, and the default app logo stays.
	 */
	private void doGetAppLogo(String appLogoUrl) {
		loginAgent.getLogo(appLogoUrl, new LoginAgent.OnLogoListener() {
			@Override
			public void onLogo(int rcode, byte[] logo) {
				if (0 == rcode) {
					appLogoContent = logo;
					sendMessage(MSG_WHAT_APPLOGO);
				}
			}
		});
	}
	
	private void doGetUserLogo(String appLogoUrl){
		loginAgent.getLogo(appLogoUrl, new LoginAgent.OnLogoListener() {
			@Override
			public void onLogo(int rcode, byte[] logo) {
				if (0 == rcode) {
					userLogoContent = logo;
					sendMessage(MSG_WHAT_USERLOGO);
				}
			}
		});
	}
	
	private void doGetTokenDelayedOrNot() {
		// 延迟进行getToken
		boolean countdown = getIntent().getBooleanExtra("countdown", false);
		if (countdown) {
			// Must be cleared before the first tick is posted, or that tick would end the
			// countdown at once.
			abortCountdown = false;
			sendMessageDelayed(MSG_WHAT_COUNTDOWN, 30, 1000L);
		}
	}

	private void handleUserInfoCallback(int rcode, Bundle userInfo) {
		String nickname = userInfo.getString("nickname");
		String userLogoUrl = userInfo.getString("headIconUrl");
		Bundle data = new Bundle();
		// The shown user name is taken from the stored default login, not from userInfo.
		data.putString("username", SettingsPersistence.get(getApplicationContext()).getDefaultLoginInfo().getUser());
		if (!TextUtils.isEmpty(nickname)) {
			data.putString("nickname", nickname);
		}
		if (!TextUtils.isEmpty(userLogoUrl)) {
			doGetUserLogo(userLogoUrl);
		}
		
		sendMessage(MSG_WHAT_USERINFO, data);
	}

	private void doSwitchUser(){
		abortCountdown = true;
		// Reaches finishView(int), which reports a result holding a "responseCode" of
		// RES_CODE_SWITCH_USER.
		this.finishView(Constants.RES_CODE_SWITCH_USER);
	}
	
	/**
	 * Does nothing until handleAppInfoCallback has set appInfo. Response type "code" gives
	 * an auth code, any other a token, both for the uid with the session of the kept login.
	 */
	private void doGetToken(){
		if (null == appInfo) {
			return;
		}
		String appScope = appInfo.getString("appScope");
		final String appId = getIntent().getStringExtra("appId");
		final String appKey = getIntent().getStringExtra("appKey");
		showProgress(true);
		String uid = getIntent().getStringExtra("uid");
		// The session id is the RTKT of the stored default login.
		String sid = SettingsPersistence.get(getApplicationContext()).getDefaultLoginInfo().getRTKT();
		if (TextUtils.equal(getIntent().getStringExtra("responseType"), "code")) {
			loginAgent.getAuthCode(uid, sid, appId, "", new LoginAgent.OnAuthCodeListener() {
				@Override
				public void onAuthCode(int rcode, String authCode) {
					Intent i = new Intent();
					i.putExtra("appId", appId);
					i.putExtra("appKey", appKey);
					i.putExtra("authCode", authCode);
					handleTokenCallback(rcode, i);
				}
			});
		} else {
			loginAgent.getToken(uid, sid, appId, appKey, appScope, new LoginAgent.OnTokenListener() {
				@Override
				public void onToken(int rcode, String appId, String openId, String thirdId, String token,
						String refreshToken, long expiresin) {
					Intent i = new Intent();
					// thirdId is added only when it is present. The other values are put in as
					// given, even when null.
					if (!TextUtils.isEmpty(thirdId)) {
						i.putExtra("thirdId", thirdId);
					}
					i.putExtra("appId", appId);
					i.putExtra("appKey", appKey);
					i.putExtra("openId", openId);
					i.putExtra("accessToken", token);
					i.putExtra("refreshToken", refreshToken);
					i.putExtra("expireTimeMillis", expiresin);
					handleTokenCallback(rcode, i);
				}
			});
		}
	}

	/**
	 * On rcode 0 the page finishes with the data. On ILLIGEL_APPKEY it finishes with only that
	 * rcode. Any other rcode shows a toast and keeps the page open, so the user can tap again.
	 */
	private void handleTokenCallback(int rcode, Intent data) {
		showProgress(false);
		if (0 == rcode) {
			finishView(RESULT_OK, 0, data);
		} else if (Rcode.ILLIGEL_APPKEY == rcode) {
			finishView(RESULT_OK, rcode, null);
		} else {
			sendMessage(MSG_WHAT_ERROR, rcode);
		}
	}

	/**
	 * Holds the activity only weakly, and a message handled after the activity has been collected
	 * is dropped.
	 */
	public static class THandler extends Handler {
		WeakReference<OAuthOtherActivity> reference = null;

		public THandler(OAuthOtherActivity activity) {
			reference = new WeakReference<OAuthOtherActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			OAuthOtherActivity activity = reference.get();
			if (null != activity) {
				activity.onHandleMessage(msg);
			}
		}
	}

	protected void initTitle(String resStr) {
		CustomResourceMgmt crMgmt = CustomResourceMgmt.getInstance(getApplicationContext());
		headerLayout = (RelativeLayout) findViewById(R.id.uac_title);
		tvTitle = (TextView) findViewById(R.id.uac_title_name);
		ivBack = (ImageView) findViewById(R.id.uac_title_back);
		ivDivideLine = (ImageView) findViewById(R.id.uac_title_divideline);
		
		headerLayout.setBackground(crMgmt.getDrawable("uac_title_bg_new", true));
		ivBack.setImageDrawable(crMgmt.getDrawable("uac_title_back_new", false));
		ivDivideLine.setBackground(crMgmt.getDrawable("uac_title_divideline_new", false));
		ivBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// RESULT_CANCELED is 0, so finishView(int) reports a cancel through onResponse(1,
				// null).
				OAuthOtherActivity.this.finishView(RESULT_CANCELED);
			}
		});

		// An empty title keeps the text from the layout.
		if (!TextUtils.isEmpty(resStr)) {
			tvTitle.setText(resStr);
		}
	}

	/**
	 * This and the other sendMessage helpers drop the message silently while handler is null.
	 */
	public void sendMessage(int what) {
		if (null != handler) {
			handler.sendEmptyMessage(what);
		}
	}

	public void sendMessage(int what, int arg1) {
		if (null != handler) {
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = arg1;
			handler.sendMessage(msg);
		}
	}

	public void sendMessageDelayed(int what, int arg1, long delayMillis) {
		if (null != handler) {
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = arg1;
			handler.sendMessageDelayed(msg, delayMillis);
		}
	}

	public void sendMessage(int what, int arg1, Bundle data) {
		if (null != handler) {
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = arg1;
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	public void sendMessage(int what, Bundle data) {
		if (null != handler) {
			Message msg = new Message();
			msg.what = what;
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	protected void finishView(int resultCode, int rcode, Intent rdata) {
		LOG.i(TAG, "[resultCode:" + resultCode + "][rcode:" + rcode + "][rdata:" + rdata
				+ "] finish view ...");
		// A new Intent is made when none is given, so the "rcode" extra can always be set.
		if (null == rdata) {
			rdata = new Intent();
		}
		rdata.putExtra("rcode", rcode);
		setResult(resultCode, rdata);
		// finish only asks for the activity to close, so the report below still runs.
		finish();

		// resultCode 0 reports a cancel, and a switch of user reports a result. The other codes
		// pass rcode through. For example, finishView(RESULT_OK, 0, data) ends in onResult with
		// data's extras, including "rcode" 0.
		if (0 == resultCode) {// 取消授权
			onResponse(1, rdata);
		} else if (Constants.RES_CODE_LOGIN_FORWARD == resultCode) {
			rdata.putExtra("responseCode", resultCode);
			onResponse(rcode, rdata);
		} else if (Constants.RES_CODE_SWITCH_USER == resultCode) {// 切换用户
			rdata.putExtra("responseCode", resultCode);
			onResponse(0, rdata);
		} else {
			onResponse(rcode, rdata);
		}

	}

	/**
	 * Unlike the three-argument form, every branch other than cancel reports 0, that is a result,
	 * and rdata is passed through as given.
	 */
	protected void finishView(int resultCode, Intent rdata) {
		LOG.i(TAG, "[resultCode:" + resultCode + "][rdata:" + rdata + "] finish view ...");
		setResult(resultCode, rdata);
		finish();

		if (0 == resultCode) {// 取消授权
			onResponse(1, rdata);
		} else if (Constants.RES_CODE_LOGIN_FORWARD == resultCode) {
			if (null != rdata) {
				rdata.putExtra("responseCode", resultCode);
			}
			onResponse(0, rdata);
		} else if (Constants.RES_CODE_SWITCH_USER == resultCode) {// 切换用户
			rdata.putExtra("responseCode", resultCode);
			onResponse(0, rdata);
		} else {
			onResponse(0, rdata);
		}
	}

	/**
	 * No result data is set, and only the switch-user case sends a bundle to the caller.
	 */
	protected void finishView(int resultCode) {
		LOG.i(TAG, "[resultCode:" + resultCode + "] finish view ...");
		setResult(resultCode);
		finish();

		if (0 == resultCode) {// 取消授权
			onResponse(1, null);
		} else if (Constants.RES_CODE_SWITCH_USER == resultCode) {// 切换用户
			Intent rdata = new Intent();
			rdata.putExtra("responseCode", resultCode);
			onResponse(0, rdata);
		} else {
			onResponse(0, null);
		}
	}

	private void onResponse(int rcode, Intent rdata) {
		// If the caller passed no ActivityResponse, nothing is reported.
		ActivityResponse response = getIntent().getParcelableExtra("activityResponse");
		if (null != response) {
			// rcode 0 delivers rdata's extras, or null without rdata. 1 means cancel, and any
			// other value is an error with its string key.
			if (0 == rcode) {
				Bundle bundle = null != rdata ? rdata.getExtras() : null;
				response.onResult(bundle);
			} else if (1 == rcode) {
				response.onCancel();
			} else {
				response.onError(rcode, StringResource.getKeyByRcode(rcode));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// The first back press reports a cancel, and the default handling then closes the page.
		if (KeyEvent.KEYCODE_BACK == keyCode && 0 == event.getRepeatCount()) {
			onResponse(1, null);
		}
		return super.onKeyDown(keyCode, event);
	};

}
