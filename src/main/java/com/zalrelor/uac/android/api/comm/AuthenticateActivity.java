/*
 * Shows a password confirmation dialog for the stored user, then runs a logout or a login through
 * the login agent, depending on the starting intent's action, and finishes with a result. onCreate
 * loads the login info before initialize builds the dialog, because initialize and the click
 * handlers read it. The positive button goes to one of two handlers, chosen by whether the account
 * is temporary. Both handlers dispatch to doLogout or doLogin, whose asynchronous callbacks either
 * finish with RESULT_OK or show an error toast and leave the dialog open. The cancel button
 * finishes with RESULT_CANCELED.
 */
package com.zalrelor.uac.android.api.comm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.uac.android.api.view.basic.CustomResourceMgmt;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.api.view.basic.PromptResource;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ToastHelper;
import com.zalrelor.uac.android.common.ws2.LoginAgent;

import java.lang.reflect.Field;

public class AuthenticateActivity extends HandlerActivity<AuthenticateActivity> {
	private static final String TAG = "AuthenticateActivity";
	
	private LoginInfo loginInfo = null;
	
	private View logoutView = null;
	private TextView tvFindpwd = null;
	private TextView tvUser = null;
	private EditText etPassword = null;
	private RelativeLayout uac_logout_layout;	
	CustomResourceMgmt crMgmt;
	
	private Context mContext;
	
	/**
	 * Static, so it is set in onCreate and cleared in onDestroy; otherwise the field would still
	 * point at a handler built from a destroyed instance.
	 */
	private static THandler handler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setScreenOrientation();
		
		LOG.d(TAG, "on create ...");
		
		mContext = this;
		
		handler = new THandler(this);
		setHandler(handler);

		// Must run before initialize, which calls loginInfo.getUser() when filling the prompt and
		// when checking for a temporary account.
		loginInfo = getPersistence().getLoginInfo();
		initialize();

		String action = getIntent().getAction();
		String appId = getInputString("appId");
		LOG.i(TAG, "[action:" + action + "][appId:" + appId + "] on create done ...");
	}

	@Override
	protected void onDestroy() {
		handler = null;
		super.onDestroy();
	}

	// Replaces the dialog's internal button handler by reflection before showing it.
	private void popUpDialog(AlertDialog dialog) {
		Object alertController = null;
		// If any reflection step fails, the exception is only printed and the dialog is still
		// shown with its default button handling.
		try {
			Field mAlertField = dialog.getClass().getDeclaredField("mAlert");
			mAlertField.setAccessible(true);
			alertController = mAlertField.get(dialog);
			Field handlerField = alertController.getClass().getDeclaredField("mHandler");
			handlerField.setAccessible(true);
			handlerField.set(alertController, new ButtonHandler(dialog));
		} catch (SecurityException e) {
			e.printStackTrace();
		}catch (NoSuchFieldException e) {
			e.printStackTrace();
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		}catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		dialog.show();
	}
	
	public void initialize() {
		// The boolean argument is true when the current configuration is landscape, so the layout
		// variant follows the device orientation at creation time.
		logoutView = CustomResourceMgmt.getInstance(getApplicationContext()).getLayout("uac_other_logout", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		uac_logout_layout = (RelativeLayout)logoutView.findViewById(R.id.uac_logout_layout);
		tvFindpwd = (TextView)logoutView.findViewById(R.id.uac_logout_findpwd);
		tvUser = (TextView)logoutView.findViewById(R.id.uac_logout_user);
		etPassword =(EditText)logoutView.findViewById(R.id.uac_logout_password);
		crMgmt = CustomResourceMgmt.getInstance(getApplicationContext());
		SDKUtils.setBackground(uac_logout_layout, crMgmt.getDrawable("uac_input", true));
		tvFindpwd.setText(L10NString.getInstance().getString("umgr_whether_forget_password_ornot"));
		tvUser.setText(L10NString.getInstance().getString("uac_logout_prompty_body", loginInfo.getUser()));
		
		tvFindpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				startFindPwdActivity();
			}
		});

		// Both branches set the same title and view. Only the hint, the input's enabled state, the
		// find-password link's visibility and the positive-button handler differ.
		AlertDialog.Builder builder= SDKUtils.buildAlertDialog(this);
		// Temporary accounts need no password input
		if (isTemporaryAccount(loginInfo.getUser())) {
			etPassword.setHint(L10NString.getInstance().getString("umgr_please_input_password_temp"));
			etPassword.setEnabled(false);
			tvFindpwd.setVisibility(View.INVISIBLE);
			builder.setTitle(L10NString.getInstance().getString("uac_logout_title")).setView(logoutView);
			builder.setPositiveButton(L10NString.getInstance().getString("uac_yes"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dInterface, int i) {
					handleClickTempCallback(dInterface);
				}
			});
		} else {
			etPassword.setHint(L10NString.getInstance().getString("umgr_please_input_password"));
			etPassword.setEnabled(true);
			tvFindpwd.setVisibility(View.VISIBLE);
			builder.setTitle(L10NString.getInstance().getString("uac_logout_title")).setView(logoutView);
			builder.setPositiveButton(L10NString.getInstance().getString("uac_yes"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dInterface, int i) {
					handleClickCallback(dInterface);
				}
			});
		}

		// Cancel dismisses the dialog and ends the activity without attempting either operation.
		builder.setNegativeButton(L10NString.getInstance().getString("uac_cancal"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dInterface, int i) {
				dInterface.dismiss();
				finishView(RESULT_CANCELED);
			}
		});
		
		AlertDialog dialog = builder.create();
		popUpDialog(dialog);
	}
	
	/**
	 * Uses a fixed password in place of the disabled input field, then dispatches on the intent
	 * action exactly as handleClickCallback does.
	 */
	private void handleClickTempCallback(DialogInterface dInterface) {
		String password = "123";
		if (TextUtils.isEmpty(password)) {
			ToastHelper.getInstance().shortToast(mContext, PromptResource.getResId(Rcode.ILLEGAL_PASSWORD));
			return;
		}
		
		String action = getIntent().getAction();

		if (TextUtils.equal(action, "com.zalrelor.uac.LOGOUT")) {
			doLogout(dInterface, loginInfo, password);
		} else if (TextUtils.equal(action, "com.zalrelor.uac.LOGIN")) {
			doLogin(dInterface, loginInfo, password);
		} else {
			ToastHelper.getInstance().shortToast(mContext, PromptResource.getResId(Rcode.FAIL));
		}
	}
	
	private void handleClickCallback(DialogInterface dInterface) {
		String password = etPassword.getText().toString();
		// An empty input shows the illegal-password toast and returns without dismissing, so the
		// user can type again.
		if (TextUtils.isEmpty(password)) {
			ToastHelper.getInstance().shortToast(mContext, PromptResource.getResId(Rcode.ILLEGAL_PASSWORD));
			return;
		}
		
		String action = getIntent().getAction();

		// The starting intent's action selects the operation. Any action other than these two
		// produces only a generic failure toast.
		if (TextUtils.equal(action, "com.zalrelor.uac.LOGOUT")) {
			doLogout(dInterface, loginInfo, password);
		} else if (TextUtils.equal(action, "com.zalrelor.uac.LOGIN")) {
			doLogin(dInterface, loginInfo, password);
		} else {
			ToastHelper.getInstance().shortToast(mContext, PromptResource.getResId(Rcode.FAIL));
		}
	}
	
	private void doLogout(final DialogInterface dInterface, LoginInfo loginInfo, String password) {
		// Progress is shown before the asynchronous call and hidden first thing in the callback,
		// whatever the outcome.
		showProgress(true);
				
		getLoginAgent().logout(loginInfo.getUid(), loginInfo.getRTKT(), password, new LoginAgent.OnLogoutListener() {
			@Override
			public void onLogout(int rcode, String uid) {
				showProgress(false);
				
				LOG.i(TAG, "[rcode:" + rcode + "] logout callback");
				
				// On success the dialog is dismissed explicitly. On any other code it stays up
				// with a toast, and the user can retry or cancel.
				if(canLogout(rcode)){
					// Normalised so the caller always receives 0. For example, a Rcode.USER_ABSENT
					// reply still finishes with RESULT_OK and code 0.
					rcode = 0;
					
					dInterface.dismiss();
					
					finishView(RESULT_OK, rcode, null);
				}else{
					ToastHelper.getInstance().shortToast(mContext, PromptResource.getResId(rcode));
				}
			}
		});
	}

	// Result codes after which the logout is treated as successful
	private boolean canLogout(int rcode) {
		// Besides 0, the listed account states and code 1163 all count as logged out. Any other
		// code, such as Rcode.FAIL, returns false and leads to a toast.
		return 0 == rcode
				|| Rcode.USER_UNLOGINED == rcode
				|| Rcode.USER_ABSENT == rcode
				|| Rcode.USER_DISABLED == rcode
				|| Rcode.USER_UNACTIVITED == rcode
				|| Rcode.USER_UNAUTHED == rcode
				|| 1163 == rcode;
	}
	
	private void doLogin(final DialogInterface dInterface, LoginInfo loginInfo, String password) {
		// Read from the intent's input and passed through to the login call unchanged.
		String appId = getInputString("appId");
		
		showProgress(true);
		
		getLoginAgent().login(loginInfo.getUser(), password, appId, new LoginAgent.OnLoginListener() {
			@Override
			public void onLogin(int rcode, String uid, String sid) {
				showProgress(false);
				
				LOG.i(TAG, "[rcode:" + rcode + "][uid:" + uid + "] login callback");
				
				// Unlike logout, login accepts only 0 as success.
				if(0==rcode){
					dInterface.dismiss();
					
					finishView(RESULT_OK, rcode, null);
				}else{
					ToastHelper.getInstance().shortToast(mContext, PromptResource.getResId(rcode));
				}
			}
		});
	}
	
	private void startFindPwdActivity() {
		
		// Null when the intent carries no appId extra. It is forwarded as is.
		String appId = getIntent().getStringExtra("appId");
		try {
			Intent i = new Intent(this,AssistActivity.class);
			// The orientation extra is copied only when the caller supplied it, so a missing extra
			// is never turned into the default 0.
			if(getIntent().hasExtra("screenOrientation"))
			{
				int screenOrientation = getIntent().getIntExtra("screenOrientation", 0);
				i.putExtra("screenOrientation", screenOrientation);
			}
			i.putExtra("requestCode", 117);
			i.putExtra("appId", appId);
			startActivity(i);
		} catch (Exception e) {
			// A failure to start the activity is only logged, and the dialog stays as it is.
			LOG.e(TAG, "[appId:" + appId + "] start findpwd activity failed(Exception)", e);
		}
	}	
}
