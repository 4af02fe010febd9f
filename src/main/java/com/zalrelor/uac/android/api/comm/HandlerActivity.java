/*
 * Base activity that shares login, settings and SMS agents across screens, drives a non-cancelable
 * progress dialog through a message handler, and reports how a screen ends to a callback passed in
 * the launching intent. onCreate builds the dialog and the process-wide agents, then sets an
 * analytics reporting mode through reflective calls; onResume and onPause forward to the same
 * agent. Subclasses must install a THandler with setHandler before showProgress or the sendMessage
 * helpers do anything. The handler routes each message back to onHandleMessage, and the finishView
 * variants set the result, finish, and then notify the ActivityResponse extra.
 */
package com.zalrelor.uac.android.api.comm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.uac.android.api.view.basic.CustomResourceMgmt;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.storage.Persistence;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.android.common.util.DataEyeUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws2.LoginAgent;
import com.zalrelor.uac.android.common.ws2.SMSAgent;

import java.lang.ref.WeakReference;

public class HandlerActivity<T> extends Activity {
	
	private static final String TAG = "HandlerActivity";

	private static final int MSG_WHAT_PROGRESS_SHOW = 0;
	private static final int MSG_WHAT_PROGRESS_HIDE = 1;

	public static final int MSG_WHAT_OFFSET = 16;

	private TextView tvTitle = null;
	private ImageView ivBack = null;
	private ImageView ivDivideLine = null;

	private RelativeLayout headerLayout = null;

	/**
	 * The three agents are static, so they are built once per process by the synchronized init
	 * methods and reused by every later instance of this activity and its subclasses.
	 */
	private static LoginAgent loginAgent = null;
	private static Persistence persistence = null;
	private static SMSAgent smsAgent = null;
	private ProgressDialog progressDialog = null;

	/**
	 * Stays null until a subclass calls setHandler, and is nulled again in onDestroy; while null,
	 * every message helper silently returns.
	 */
	private THandler handler = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		initProgressDialog();
		// Persistence must be initialised before the login agent, because initLoginAgent passes
		// the static persistence field to LoginAgent.createInstance; in the other order the agent
		// would receive null.
		initPersistence(this);
		initLoginAgent(this);
		initSMSAgent(this);
		
		try
		{
			// The reporting-mode constant and the setter are reached by class and member name, so
			// any failure, including the library being absent, is caught as Throwable and only
			// logged.
			int dcMode  = (int) DataEyeUtils.getField("com.dataeye.DCReportMode", "DC_AFTER_LOGIN");
			DataEyeUtils.report1Param("com.dataeye.DCAgent", "setReportMode",int.class, dcMode); 
		}catch(Throwable e)
		{
			LOG.w(TAG, "DataEye  DCReportMode erroe e: " + e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try
		{
			// Forwards this activity to the analytics agent's resume hook by reflection; failures
			// are logged, not rethrown.
			DataEyeUtils.report1Param("com.dataeye.DCAgent", "onResume", Context.class, this); 
		} catch (Throwable e)
		{
			LOG.w(TAG, "DataEye  DCAgent onResume e: " + e);
		}
	}

	protected void onPause() {
		super.onPause();
		try
		{
			DataEyeUtils.report1Param("com.dataeye.DCAgent", "onPause", Context.class, this); 
		} catch (Throwable e)
		{
			LOG.w(TAG, "DataEye  DCAgent onPause e: " + e);
		}
	}

	/**
	 * Dismissing the dialog here keeps a showing dialog from outliving its window. Clearing the
	 * handler turns later showProgress or sendMessage calls into no-ops.
	 */
	protected void onDestroy() {
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		handler = null;
		super.onDestroy();
	}

	/**
	 * @return the loginAgent
	 */
	public LoginAgent getLoginAgent() {
		return loginAgent;
	}

	/**
	 * @return the persistence
	 */
	public Persistence getPersistence() {
		return persistence;
	}

	/**
	 * @return the smsAgent
	 */
	public SMSAgent getSMSAgent() {
		return smsAgent;
	}

	private void initProgressDialog() {
		if (null == progressDialog) {
			// Created hidden and non-cancelable, so the user cannot close it; only a
			// MSG_WHAT_PROGRESS_HIDE message dismisses it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.hide();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating without a parent lets the root be cast to ViewGroup and handed to
		// setStatusBarTransparent, which treats its first child as the title bar.
		ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(
				layoutResID, null);
		super.setContentView(view);
		setStatusBarTransparent(view);
	}

	/**
	 * Variant for an already-built view. The status-bar adjustment runs only when asked, and the
	 * cast requires the view to be a ViewGroup.
	 */
	public void setContentView(View view, boolean setTransparent) {
		super.setContentView(view);
		if (setTransparent) {
			setStatusBarTransparent((ViewGroup) view);
		}
	}

	// 使状态栏透明
	@SuppressLint("NewApi")
	private void setStatusBarTransparent(ViewGroup view) {
		// 获取contentview的第一个子view
		ViewGroup title = (ViewGroup) view.getChildAt(0);
		// 仅在 SDK_INT >= 19 (4.4系统) 时处理
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Layout-fullscreen plus layout-stable lets the content draw under the status bar, so
			// the title is then stretched and its back button and title pushed down to stay clear
			// of it.
			View decorView = getWindow().getDecorView();
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			decorView.setSystemUiVisibility(option);
			// 设置状态栏透明
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// title处理
			if (title != null) {
				// 高度延伸到状态栏后需要处理如下
				ViewGroup.LayoutParams lp = title.getLayoutParams();
				lp.height = dip2px(getApplicationContext(), 72); // 设置高度为 48dp + 24dp
				title.setLayoutParams(lp);
				// 控件去除补齐 24dp 状态栏位置
				RelativeLayout back = (RelativeLayout) findViewById(R.id.uac_maint_center_title_back_layout);
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) back
						.getLayoutParams();
				rlp.topMargin = dip2px(getApplicationContext(), 24);
				back.setLayoutParams(rlp);
				
				ImageView line = (ImageView) findViewById(R.id.uac_maint_center_divide_line);
				line.setVisibility(View.INVISIBLE);
				
				RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.uac_maint_center_title_layout);
				RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) titleLayout
						.getLayoutParams();
				titleLp.topMargin = dip2px(getApplicationContext(), 24);
				titleLayout.setLayoutParams(titleLp);
			}
		}
	}

	/**
	 * Converts dp to pixels by scaling with screen density and rounding half up; for example 72 dp
	 * at density 2.0 gives 72*2+0.5 = 144.5, cast to 144 px.
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Synchronized and static so concurrent first creations build a single agent. Single sign-on
	 * is switched off on the new agent.
	 */
	private synchronized static void initLoginAgent(Context context) {
		if (null == loginAgent) {
			loginAgent = LoginAgent.createInstance(context
					.getApplicationContext(), persistence);
			loginAgent.setSSO(false);
		}
	}

	private synchronized static void initPersistence(Context context) {
		if (null == persistence) {
			persistence = SettingsPersistence.get(context
					.getApplicationContext());
		}
	}

	private synchronized static void initSMSAgent(Context context) {
		if (null == smsAgent) {
			smsAgent = new SMSAgent(context.getApplicationContext());
		}
	}

	/**
	 * Display/Hide progress dialog
	 * 
	 * @param show
	 *            if true, display the dialog; false, hide it.
	 * */
	public void showProgress(boolean show) {
		// Without an installed handler nothing is shown or hidden.
		if (handler == null) {
			return;
		}
		if (show) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_WHAT_PROGRESS_SHOW;
			// The localized wait text travels in msg.obj; onHandleMessage calls toString on it
			// when showing the dialog.
			msg.obj = L10NString.getInstance().getString("umgr_please_holdon");

			msg.sendToTarget();
		} else {
			handler.sendEmptyMessage(MSG_WHAT_PROGRESS_HIDE);
		}
	}

	/**
	 * Toast for a long period time.
	 * 
	 * @param id
	 *            reason code ID
	 * */
	public void showToastLonger(int id) {
		String res = null;
		String resKey=""; 
		// Zero or negative ids use the generic failure key. Positive ids are mapped to a string
		// key through StringResource.
		if (id <= 0) {
			resKey = "umgr_rcode_fail";
		} else {
			resKey = StringResource.getKeyByRcode(id);
		}
		try {
			res =L10NString.getInstance().getString(resKey);
		} catch (Resources.NotFoundException nfe) {
			LOG.e(TAG, "[resId:" + id + "] get string failed(NotFoundException)",
					nfe);
		}
		try {
			// A missing or empty lookup result falls back to the generic failure text, so some
			// toast is still shown.
			if(TextUtils.isEmpty(res)) {
				res=L10NString.getInstance().getString("umgr_rcode_fail");
				Toast t = Toast.makeText(this, res, Toast.LENGTH_LONG);
				t.show();
			} else {
				Toast t = Toast.makeText(this, res, Toast.LENGTH_LONG);
				t.show();
			}
		} catch (Resources.NotFoundException nfe) {
			LOG.e(TAG, "show toast(" + id + ") failed(NotFoundException)", nfe);
		}
	}

	/**
	 * Check if current user is a passerby
	 * @param username The username to check 
	 * @return true, This user is a passerby; false, otherwise.
	 * */
	public boolean isTemporaryAccount(String username) {
		// A passerby is recognised only by the "CT" prefix, so null or empty names return false.
		return (!TextUtils.isEmpty(username) && username.startsWith("CT"));
	}

	/**
	 * Check if username legal.
	 * 
	 * @param username
	 *            username to check. It may be a phone number/ or a e-mail.
	 * @return true return for username legal; false otherwise.
	 * */
	public boolean isUsernameValid(String username) {
		// if the username is temporary, returns true to login
		if (!TextUtils.isEmpty(username)
				&& (username.startsWith("CT")
						|| username.startsWith("CC"))) {
			return true;
		}
		return (TextUtils.isPhone(username) || TextUtils.isEmail(username));
	}

	/**
	 * Check if password legal.
	 * 
	 * @param password
	 *            password to check, length needs 6 at least.
	 * @return true return for password legal; false otherwise.
	 * */
	public boolean isPwdValid(String password) {
		// Only length is checked: "abcde" fails with 5 characters, while "abcdef" passes.
		return (!TextUtils.isEmpty(password) && password.length() >= 6);
	}

	/**
	 * Check if authCode legal.
	 * 
	 * @param authCode
	 *            authCode to check Only number is allowed.
	 * @return true return for authCode legal; false otherwise.
	 * */
	public boolean isAuthCodeValid(String authCode) {
		return TextUtils.isNumberic(authCode);
	}

	public void sendMessage(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	/**
	 * The int argument travels in arg1. The message comes from the handler's pool and is
	 * dispatched on the handler's thread.
	 */
	public void sendMessage(int what, int arg1) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Same as sendMessage(what, arg1), but dispatched after the given delay, which
	 * Handler.sendMessageDelayed takes in milliseconds.
	 */
	public void sendMessageDelayed(int what, int arg1, long time) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			handler.sendMessageDelayed(msg, time);
		}
	}
	
	public void sendMessage(int what, int arg1, Bundle data) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Builds a fresh Message instead of a pooled one; the bundle is attached with setData and read
	 * back with getData.
	 */
	public void sendMessage(int what, Bundle data) {
		if (handler == null) {
			return;
		}
		Message msg = new Message();
		msg.what = what;
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * Stores rcode as an "rcode" extra, creating an empty Intent when none is given, so the caller
	 * always receives it. RESULT_CANCELED maps to the cancel callback; any other result code maps
	 * to the result callback.
	 */
	protected void finishView(int resultCode, int rcode, Intent data) {
		LOG.i(TAG, "[resultCode:" + resultCode + "][rcode:" + rcode
				+ "][rdata:" + data + "] finish view ...");
		if (null == data) {
			data = new Intent();
		}
		data.putExtra("rcode", rcode);
		setResult(resultCode, data);
		finish();
		
		if (Activity.RESULT_CANCELED == resultCode) {
			onResponse(1, data);
		} else {
			onResponse(0, data);
		}
	}

	/**
	 * Passes data to setResult unchanged, so a null intent yields a result callback with a null
	 * bundle.
	 */
	protected void finishView(int resultCode, Intent data) {
		LOG.i(TAG, "[resultCode:" + resultCode + "][rdata:" + data
				+ "] finish view ...");
		setResult(resultCode, data);
		finish();
		
		if (Activity.RESULT_CANCELED == resultCode) {
			onResponse(1, data);
		} else {
			onResponse(0, data);
		}
	}

	protected void finishView(int resultCode) {
		LOG.i(TAG, "[resultCode:" + resultCode + "] finish view ...");

		setResult(resultCode);
		finish();
		if (Activity.RESULT_CANCELED == resultCode) {
			onResponse(1, null);
		} else {
			onResponse(0, null);
		}
	}

	/**
	 * The orientation is changed only when the launching intent carries the extra, so the default
	 * of 0 is used only if the extra exists but is not an int.
	 */
	protected void setScreenOrientation() {

		if (getIntent().hasExtra("screenOrientation")) {
			int screenOrientation = getIntent().getIntExtra("screenOrientation",
					0);
			setRequestedOrientation(screenOrientation);
		}
	}

	/**
	 * Like initTitle(String), but the header is found by the given layout id, and the back icon is
	 * applied as a background rather than as the image drawable.
	 */
	protected void initTitle(String title, int layoutId) {
		CustomResourceMgmt crMgmt = CustomResourceMgmt.getInstance(getApplicationContext());
		headerLayout = (RelativeLayout) findViewById(layoutId);
		tvTitle = (TextView) findViewById(R.id.uac_maint_center_title);
		ivBack = (ImageView) findViewById(R.id.uac_maint_center_title_back);
		ivDivideLine = (ImageView)findViewById(R.id.uac_maint_center_divide_line);
		
		// set main background drawable by xml or call-back 
		SDKUtils.setBackground(headerLayout,
    			crMgmt.getDrawable("uac_title_bg_new", true));
		
		SDKUtils.setBackground(ivBack,
    			 crMgmt.getDrawable("uac_title_back_new", false));
		 
		 SDKUtils.setBackground(ivDivideLine,
    			 crMgmt.getDrawable("uac_title_divideline_new", false));
		// Pressing the back icon finishes with RESULT_CANCELED, which ends in the caller's
		// onCancel callback.
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishView(Activity.RESULT_CANCELED);
			}

		});

		// An empty or null title keeps whatever text the layout already has.
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}
	}
	
	protected void initTitle(String title) {
		CustomResourceMgmt crMgmt = CustomResourceMgmt.getInstance(getApplicationContext());
		headerLayout = (RelativeLayout)findViewById(R.id.uac_login_header);
		tvTitle = (TextView) findViewById(R.id.uac_maint_center_title);
		ivBack = (ImageView) findViewById(R.id.uac_maint_center_title_back);
		ivDivideLine = (ImageView)findViewById(R.id.uac_maint_center_divide_line);
		
		// set main background drawable by xml or call-back 
		SDKUtils.setBackground(headerLayout,
		 crMgmt.getDrawable("uac_title_bg_new", true));
		
		ivBack.setImageDrawable(
    			 crMgmt.getDrawable("uac_title_back_new", false));
		 
		 SDKUtils.setBackground(ivDivideLine,
    			 crMgmt.getDrawable("uac_title_divideline_new", false));
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishView(Activity.RESULT_CANCELED);
			}

		});

		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event, with repeat count 0, notifies cancellation, so holding
		// the key does not repeat the callback. The event still goes to the default handling
		// afterwards.
		if (KeyEvent.KEYCODE_BACK == keyCode && 0 == event.getRepeatCount()) {
			onResponse(1, null);
		}
		return super.onKeyDown(keyCode, event);
	}

	// rcode 0: result, 1: cancel, otherwise: error
	private void onResponse(int rcode, Intent data) {
		// The callback is a parcelable extra of the launching intent. Without it, success, cancel
		// and error are all ignored.
		ActivityResponse response = getIntent().getParcelableExtra(
				"activityResponse");
		if (null != response) {
			if (0 == rcode) {
				Bundle bundle = null != data ? data.getExtras() : null;
				response.onResult(bundle);
			} else if (1 == rcode) {
				response.onCancel();
			} else {
				// Codes other than 0 and 1 are treated as errors, and the message text is resolved
				// through the same rcode-to-key mapping that showToastLonger uses.
				response.onError(rcode, L10NString.getInstance().getString(
						StringResource.getKeyByRcode(rcode)));
			}
		}
	}

	/**
	 * Handle messages
	 * */
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_PROGRESS_SHOW:// display progress dialog
			// The isShowing checks make repeated show or hide requests harmless; a second show
			// leaves the first message text in place.
			if (null != progressDialog && !progressDialog.isShowing()) {
				progressDialog.setMessage(msg.obj.toString());
				progressDialog.show();
			}

			break;
		case MSG_WHAT_PROGRESS_HIDE:// hide progress dialog
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			break;
		}
	}

	/**
	 * Get string data from input intent extra.
	 * 
	 * @param name
	 *            input extra key
	 * @return the extra string or null if there's no such key.
	 * */
	public String getInputString(String name) {
		// Logs and returns null when the key is absent, so callers can tell a missing extra apart
		// from a failed lookup.
		Intent data = getIntent();
		if (!data.hasExtra(name)) {
			LOG.w(TAG, "[key:" + name + "] there's no string in input intent");
			return null;
		}

		return data.getStringExtra(name);
	}

	public THandler getHandler() {
		return handler;
	}

	public void setHandler(THandler handler) {
		this.handler = handler;
	}

	public static class THandler extends Handler {

		/**
		 * A weak reference lets a destroyed activity be collected while messages are still queued.
		 * handleMessage then drops the message once the referent is gone.
		 */
		WeakReference<HandlerActivity<?>> reference = null;

		public THandler(HandlerActivity<?> activity) {
			reference = new WeakReference<HandlerActivity<?>>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HandlerActivity<?> activity = reference.get();
			if (null != activity) {
				activity.onHandleMessage(msg);
			}
		}
	}
}
