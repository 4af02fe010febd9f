/*
 * Runs a login screen whose controls, texts and backgrounds are loaded at runtime from
 * CustomResourceMgmt and L10NString. The integer "style" extra picks which extra controls are
 * shown, and the "appId" extra is passed to the app-info fetch, the login call, quick registration
 * and the two AssistActivity screens. Background work (the Executor app-info fetch, LoginAgent
 * login and quick registration) passes its results to sendMessage with the message codes that
 * onHandleMessage switches on, and the views are updated there. Credentials from quick
 * registration or from a child screen's result go through MSG_WHAT_LOGIN, which fills both fields
 * and then starts a login.
 */
package com.zalrelor.uac.android.api.comm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.uac.android.api.view.basic.CustomResourceMgmt;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.api.ws.RequestBuilder;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.ws2.LoginAgent;

/**
 * The class is its own click and checked-change listener, so onClick and onCheckedChanged receive
 * events from every view registered in onCreate and choose a branch by view id.
 */
public class OtherLoginActivity extends OtherAuthHandlerActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	private static final String TAG = "LoginActivity";

	/**
	 * Request codes for startActivityForResult; onActivityResult acts on a result only when its
	 * request code is one of these three.
	 */
	private static final int REQ_CODE_FINDPWD = 100;
	private static final int REQ_CODE_REGISTER = 102;
	private static final int REQ_CODE_REGISTERLIGHT = 103;

	/**
	 * Message codes; each value selects one branch of onHandleMessage, and any other value only
	 * reaches the parent handler.
	 */
	private static final int MSG_WHAT_ERROR = 17;
	private static final int MSG_WHAT_LOGIN = 18;
	private static final int MSG_WHAT_APPINFO = 20;
	private static final int MSG_LOGIN_SUCCESS = 22;

	private EditText etUsername = null;
	private EditText etPassword = null;
	private Button btnLogin = null;
	private Button btnLoginLightly = null;
	private TextView tvErrorPrompt = null;
	private CheckBox cbThirdLogin = null;
	private ImageView ivDivideLine = null;
	private TextView tvThirdLogin = null;
	private TextView tvForgetPwd = null;
	private TextView tvRegisterNewUser = null;
	private TextView tvAgreeTextView1 = null;
	private RelativeLayout clauseLayout = null;
	private TextView tvAgreement = null;
	private TextView tvPrivacy = null;
	private Button btnClearName = null;
	private Button btnClearPwd = null;

	/**
	 * Overwritten from the "style" extra in onCreate; this initial value stays when the intent is
	 * null.
	 */
	private int layoutType = Constants.LOGIN_WITH_REGIST_STYLE;
	private RelativeLayout loginLayout = null;
	private RelativeLayout userNameLayout = null;
	private RelativeLayout pwdLayout = null;
	private TextView tvagreeCaluse2 = null;
	private TextView tvCaluseAnd = null;

	private static final String AGREE_URL = "http://passport.vendor.example/help/agreement.html";
	private static final String PRIVACY_URL = "http://passport.vendor.example/help/privacy.html";
	
	/**
	 * Replaced with the whole app-info Bundle on each MSG_WHAT_APPINFO.
	 */
	private Bundle appInfo = null;
	private static THandler handler = null;

	/**
	 * Debounce state shared by every onClick: the time of the previous click in milliseconds and
	 * the number of clicks counted since the count was last reset.
	 */
	private long clickTime = 0;
	private int nCount = 0;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The layout is looked up by name through CustomResourceMgmt, not by a compiled layout
		// resource id.
		View view = CustomResourceMgmt.getInstance(getApplicationContext()).getLayout("uac_other_login");
		LOG.d(TAG, "on create ...");
		setContentView(view);
		initTitle(L10NString.getInstance().getString("umgr_title_login"));

		loginLayout = (RelativeLayout) findViewById(R.integer.uac_old_login_layout);
		/* 输入用户名的文本框 */
		userNameLayout = (RelativeLayout)findViewById(R.integer.uac_old_username_layout);
		etUsername = (EditText) findViewById(RR.id.etUsername);
		/* 输入密码的文本框 */
		pwdLayout = (RelativeLayout)findViewById(R.integer.uac_old_password_layout);
		etPassword = (EditText) findViewById(RR.id.etPassword);
		/* 忘记密码文字 */
		tvForgetPwd = (TextView) findViewById(RR.id.tvForgetPwd); 
		/* 第三方登录文字 */
		tvThirdLogin = (TextView) findViewById(RR.id.tv_third_login);
		/* 登录按钮 */
		btnLogin = (Button) findViewById(RR.id.btnLogin);
		/* 快速登陆按钮 */
		btnLoginLightly = (Button) findViewById(RR.id.btnLoginLightly);
		/* 错误提示 */
		tvErrorPrompt = (TextView) findViewById(RR.id.tvErrorPrompt);
		/* 注册新用户 */
		tvRegisterNewUser = (TextView) findViewById(RR.id.tvRegisterNewUser);
		/* 登陆补充说明 */
		tvAgreeTextView1  = (TextView) findViewById(RR.id.agree_textView1);
		/* 协议所在行 */
		clauseLayout = (RelativeLayout) findViewById(RR.id.login_third_line);
		/* 您登陆表示已经认同 */
		tvagreeCaluse2 = (TextView) findViewById(RR.id.agree_caluse_2);
		/* 协议链接 */
		tvAgreement = (TextView) findViewById(RR.id.agreement);
		/* 和 */
		tvCaluseAnd = (TextView)findViewById(RR.id.agree_caluse_2_and);
		/* 隐私声明链接 */
		tvPrivacy = (TextView) findViewById(RR.id.privacy);
		/* 清空用户名 */
		btnClearName = (Button) findViewById(RR.id.btnClearName);
		/* 清空密码 */
		btnClearPwd = (Button) findViewById(RR.id.btnClearPwd);
		/* 第三方登录勾选框 */
		cbThirdLogin = (CheckBox) findViewById(RR.id.cbThirdLogin);
		/* 分割线 */
		ivDivideLine = (ImageView) findViewById(RR.id.divide_line);
		// initView styles the fields assigned above, so it has to run after all the lookups;
		// called earlier it would dereference null views.
		initView();

		etUsername.setOnClickListener(this);

		etUsername.addTextChangedListener(mNameTextWatcher);
		etPassword.setOnClickListener(this);
		etPassword.addTextChangedListener(mPwdTextWatcher);
		tvForgetPwd.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnLoginLightly.setOnClickListener(this);
		tvRegisterNewUser.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
		tvPrivacy.setOnClickListener(this);
		btnClearName.setOnClickListener(this);
		btnClearPwd.setOnClickListener(this);
		cbThirdLogin.setOnCheckedChangeListener(this);

		// handler is static, so each new instance of this activity replaces the handler stored by
		// any earlier one.
		handler = new THandler(this);
		setHandler(handler);

		if (null == getIntent()) {
			LOG.i(TAG, "input intent is null, will init");
			initDefaultIntent();
		} else {
			// The "style" extra defaults to 102. It drives both showRegister, which picks the
			// visible controls, and handleLoginSuccess, where only 102 and 103 close the screen.
			layoutType = getIntent().getIntExtra("style", Constants.LOGIN_WITH_REGIST_STYLE);
		}
		// A missing extra gives null, and the calls below accept that: showRegister passes it to
		// isGame, which returns false, while setAppName and setAccountInfo return early on an
		// empty value.
		String appId = getIntent().getStringExtra("appId");
		String username = getIntent().getStringExtra("username");
		String password = getIntent().getStringExtra("password");
		String appName = getIntent().getStringExtra("appName");
		// setAccountInfo calls setText, which fires the text watchers, so the clear buttons become
		// visible for prefilled credentials.
		showRegister(layoutType, appId);
		setAppName(appId);
		setAccountInfo(username, password);

		// The password is masked so it never reaches the log.
		LOG.i(TAG, "[appId:" + appId + "][username:" + username + "[password:"
				+  "******" + "][appName:" + appName + "] on create done ...");
	}

	/**
	 * Backgrounds, hints and labels are set at runtime from CustomResourceMgmt and L10NString
	 * rather than taken from the inflated layout.
	 */
	private void initView(){
		CustomResourceMgmt crMgmt = CustomResourceMgmt.getInstance(getApplicationContext());
		L10NString l10nString = L10NString.getInstance();
		userNameLayout.setBackground(crMgmt.getDrawable("uac_input", true));
		etUsername.setHint(l10nString.getString("umgr_please_input_username"));
		btnClearName.setBackground(crMgmt.getDrawable("uac_delete",false));
		pwdLayout.setBackground(crMgmt.getDrawable("uac_input", true));
		etPassword.setHint(l10nString.getString("umgr_please_input_password"));
		btnClearPwd.setBackground(crMgmt.getDrawable("uac_delete",false));
		cbThirdLogin.setBackground(crMgmt.getStatusDrawable("uac_checkbg_unchecked", "uac_checkbg_checked", false));
		tvRegisterNewUser.setText(l10nString.getString("umgr_whether_register_ornot"));
		tvForgetPwd.setText(l10nString.getString("umgr_whether_forget_password_ornot"));

		//设置按钮背景，文字，颜色
		btnLogin.setBackground(crMgmt.getStatusDrawable("uac_btn_green_normal_new", "uac_btn_green_pressed_new", true));
		btnLogin.setTextColor(crMgmt.createSelector("#868b8f", "#ffffff"));
		btnLogin.setText(l10nString.getString("umgr_login"));
		btnLoginLightly.setBackground(crMgmt.getStatusDrawable("uac_btn_gray_normal_new", "uac_btn_gray_pressed_new", true));
		btnLoginLightly.setTextColor(crMgmt.createSelector("#868b8f", "#000000"));
		btnLoginLightly.setText(l10nString.getString("umgr_login_lightly"));

		//设置协议
		tvAgreeTextView1.setText(l10nString.getString("umgr_login_agree_clause_1"));
		tvagreeCaluse2.setText(l10nString.getString("umgr_agree_clause_2_user"));
		tvAgreement.setText(l10nString.getString("umgr_agree_clause_2_agreement"));
		tvAgreement.setBackground(crMgmt.getDrawable("uac_underline", true));
		tvCaluseAnd.setText(l10nString.getString("umgr_agree_clause_2_and"));
		tvPrivacy.setText(l10nString.getString("umgr_agree_clause_2_privacy"));
		tvPrivacy.setBackground(crMgmt.getDrawable("uac_underline", true));

	}

	@Override
	public void onHandleMessage(Message msg) {
		// The views are changed here and not in the Executor runnable or the LoginAgent callbacks,
		// which only hand their results over through sendMessage.
		switch (msg.what) {
		case MSG_WHAT_ERROR:
			// arg1 holds an rcode that StringResource turns into a localized string key.
			tvErrorPrompt.setText(L10NString.getInstance().getString(StringResource.getKeyByRcode(msg.arg1)));
			break;
		case MSG_WHAT_LOGIN: {
			// The Bundle comes from startRegisterLightActivity or onActivityResult, and both put
			// in the same two keys. The fields are filled before the login starts, so the screen
			// shows the account being used.
			Bundle data = msg.getData();
			String username = data.getString("username");
			String password = data.getString("password");
			setAccountInfo(username, password);
			handleLogin(username, password);
			}
			break;
		case MSG_WHAT_APPINFO: {
			appInfo = msg.getData();
			String appName = msg.getData().getString("appName");
			// An empty or missing name leaves the current third-login text in place.
			if (!com.zalrelor.uac.android.common.util.TextUtils.isEmpty(appName)) {
				// The key names a format string, and appName is its single argument.
				tvThirdLogin.setText(L10NString.getInstance().getString("umgr_login_use_third_format", appName));
			}
			}
			break;
		case MSG_LOGIN_SUCCESS: {
			handleLoginSuccess();
			}
			break;
		default:
			break;
		}
		// Every message, handled here or not, is passed on to the parent handler afterwards.
		super.onHandleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		// 1秒内的连续点击只处理第一次
		if (System.currentTimeMillis() - clickTime > 1000) {
			nCount = 0;
			}
		clickTime = System.currentTimeMillis();
		nCount ++;
		if (1 != nCount) {
			nCount = 0;
			return;
			}

		// Clearing a field fires its text watcher, which hides the matching clear button again.
		switch (v.getId()) {
		case RR.id.tvForgetPwd: {
			startFindPwdActivity();
			}
			break;
		case RR.id.btnLogin: {
			doLogin();
			}
			break;
			case RR.id.btnLoginLightly: {
				startRegisterLightActivity();
				}
				break;
		case RR.id.tvRegisterNewUser: {
			startRegisterActivity();
			}
			break;
		case RR.id.agreement:{
			getlink(AGREE_URL);
			}
			break;
			case RR.id.privacy:{
				getlink(PRIVACY_URL);
			}
			break;
		case RR.id.btnClearPwd:
			etPassword.setText("");
			break;
		case RR.id.btnClearName:
			etUsername.setText("");
			break;
		default:
			break;
		}

	}
	
	/**
	 * For styles 100, 101 and any other value, a successful login leaves this screen open.
	 */
	private void handleLoginSuccess() {
		switch (layoutType) {
		case Constants.LOGIN_WITH_REGIST_STYLE:
		case Constants.LOGIN_WITH_THIRD_STYLE:
			finishView(Activity.RESULT_OK);
			break;
		default:
			break;
		}
	}

	private void initDefaultIntent() {
	}

	private void doLogin() {

		// The text is read once, when the click happens; later edits do not change the values that
		// are checked and sent.
		String username = new String(etUsername.getText()
				.toString());
		String password = new String(etPassword.getText().toString());

		// The username is checked first, so when both inputs are invalid only 5000 is reported,
		// never 5002.
		if (!isUsernameValid(username)) {
			sendMessage(MSG_WHAT_ERROR, Rcode.ILLEGAL_USERNAME);
		} else if (!isPwdValid(password)) {
			sendMessage(MSG_WHAT_ERROR, Rcode.ILLEGAL_PASSWORD);
		} else {
			handleLogin(username, password);
		}
	}
	
	/**
	 * An empty username leaves both fields untouched. A password is only filled in after a
	 * username.
	 */
	private void setAccountInfo(String username, String password) {
		if (com.zalrelor.uac.android.common.util.TextUtils.isEmpty(username)) {
			return;
			}
		etUsername.setText(username);
		if (com.zalrelor.uac.android.common.util.TextUtils.isEmpty(password)) {
			return;
			}
		etPassword.setText(password);
		// For accounts that isTemporaryAccount accepts, the password is shown as plain text
		// instead of masked.
		if (isTemporaryAccount(username)) {
			etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			etPassword.postInvalidate();
			}
	}
	
	private void setAppName(final String appId) {
		if (com.zalrelor.uac.android.common.util.TextUtils.isEmpty(appId)) {
			LOG.w(TAG, "appId is empty while set app name");
			return;
			}
		// The app-info request runs on Executor. When it fails, no message is sent and the
		// third-login text keeps its inflated value.
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				RequestBuilder.Requester requester = RequestBuilder.createInstance().buildGetAppInfoRequest(appId);
				requester.execute();
				if (requester.isOK()) {
					Bundle info = new Bundle();
					// The value is read from the response under "Appname" and stored under
					// "appName", the key that onHandleMessage reads.
					info.putString("appName", requester.getString("Appname"));
					sendMessage(MSG_WHAT_APPINFO, info);
				}
			}
		});
	}

	private void handleLogin(String username, String password) {
		// The appId is read from the launching intent on every call, so it is null when the extra
		// was absent.
		String appId = getIntent().getStringExtra("appId");

		// The progress indicator turned on here is turned off in the callback whatever the
		// outcome.
		showProgress(true);
		LoginAgent.createInstance(getApplicationContext(), null).login(username, password, appId, new LoginAgent.OnLoginListener() {
			@Override
			public void onLogin(int rcode, String uid, String sessionId) {
				showProgress(false);
				// An rcode of 0 means success. Any other value goes to MSG_WHAT_ERROR, where
				// StringResource maps it to a message key.
				if (0 == rcode) {
					sendMessage(MSG_LOGIN_SUCCESS);
				} else {
					sendMessage(MSG_WHAT_ERROR, rcode);
				}
			}
		});
	}

	private void startFindPwdActivity() {
		String appId = getIntent().getStringExtra("appId");
		// The intents for finding a password and for registering differ only in the "requestCode"
		// extra, 117 here and 116 there. The activity request code is what tells their results
		// apart in onActivityResult.
		Intent i = new Intent(this, AssistActivity.class);
		i.putExtra("requestCode", 117);
		i.putExtra("appId", appId);
		startActivityForResult(i, REQ_CODE_FINDPWD);
	}

	private void startRegisterActivity() {
		String appId = getIntent().getStringExtra("appId");
		Intent i = new Intent(this, AssistActivity.class);
		i.putExtra("requestCode", 116);
		i.putExtra("appId", appId);
		startActivityForResult(i, REQ_CODE_REGISTER);
	}

	/**
	 * Registers a temporary account, which is then filled in and logged in through MSG_WHAT_LOGIN.
	 */
	private void startRegisterLightActivity() {
		String appId = getIntent().getStringExtra("appId");
		showProgress(true);
		// Uses the same progress handling as handleLogin. On success the returned credentials go
		// back through MSG_WHAT_LOGIN, and a nonzero rcode is shown as an error.
		LoginAgent.createInstance(getApplicationContext(), null).registerLightly(appId, new LoginAgent.OnRegisterListener() {
			@Override
			public void onRegister(int rcode, String username, String password) {
				showProgress(false);
				if (0 == rcode) {
					Bundle data = new Bundle();
					data.putString("username", username);
					data.putString("password", password);
					sendMessage(MSG_WHAT_LOGIN, data);
				} else {
					sendMessage(MSG_WHAT_ERROR, rcode);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LOG.i(TAG, "[requestCode:" + requestCode + "]"
				+ "[resultCode:" + resultCode + "[data:" + data + "]"
				+ " on activity result ...");
		// Results for any other request code are only logged and otherwise ignored.
		if (REQ_CODE_FINDPWD != requestCode
				&& REQ_CODE_REGISTER != requestCode
				&& REQ_CODE_REGISTERLIGHT != requestCode) {
			LOG.w(TAG, "[requestCode:" + requestCode + "]"
					+ " request code dismatch(" + REQ_CODE_FINDPWD
					+ "," + REQ_CODE_REGISTER
					+ "," + REQ_CODE_REGISTERLIGHT + ")");
		} else if (Constants.RES_CODE_LOGIN == resultCode) {
			// A result code of 110 from any of the three child screens carries credentials back.
			// They are posted as MSG_WHAT_LOGIN so the fields are filled and the login starts from
			// onHandleMessage.
			String username = data.getStringExtra("username");
			String password = data.getStringExtra("password");
			Bundle bundle = new Bundle();
			bundle.putString("username", username);
			bundle.putString("password", password);
			sendMessage(MSG_WHAT_LOGIN, bundle);
		}
		// The parent receives every result after any login message has been posted.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Instance field initializers run before onCreate, so both watchers already exist when
	 * addTextChangedListener is called.
	 */
	TextWatcher mNameTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// INVISIBLE keeps the button's space, so the input does not shift while typing. The
			// button is shown only while the field has text.
			if (TextUtils.isEmpty(etUsername.getText().toString())) {
				btnClearName.setVisibility(View.INVISIBLE);
			} else {
				btnClearName.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * Follows the same visibility rule as mNameTextWatcher, applied to the password field and its
	 * clear button.
	 */
	TextWatcher mPwdTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(etPassword.getText().toString())) {
				btnClearPwd.setVisibility(View.INVISIBLE);
			} else {
				btnClearPwd.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * Only a numeric appId in [5000000, 6000000) counts. For example, "5000001" gives true and
	 * "6000000" gives false. A null or non-numeric id makes parseInt throw, which yields false.
	 */
	private boolean isGame(String appId) {		
		try {
			int ap = Integer.parseInt(appId);	
			if( ap >= 5000000 && ap < 6000000 ){
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
			}
	}
	
	/**
	 * 100 and 101 hide every extra control. 102 adds the agreement line and registration but keeps
	 * the third-party checkbox hidden. 103 shows the checkbox as well. Other values leave the
	 * inflated layout as is. Quick login is only made visible for game app ids.
	 */
	private void showRegister(int layoutType, String appId) {
		switch (layoutType) {
		case Constants.BOOT_STYLE:
				tvThirdLogin.setVisibility(View.INVISIBLE);
				ivDivideLine.setVisibility(View.INVISIBLE);
				cbThirdLogin.setVisibility(View.INVISIBLE);
				btnLoginLightly.setVisibility(View.INVISIBLE);
				tvRegisterNewUser.setVisibility(View.INVISIBLE);
				tvAgreeTextView1.setVisibility(View.INVISIBLE);
				clauseLayout.setVisibility(View.INVISIBLE);
			break;
		case Constants.PERSONAL_CENTER_STYLE:
				tvThirdLogin.setVisibility(View.INVISIBLE);
				ivDivideLine.setVisibility(View.INVISIBLE);
				cbThirdLogin.setVisibility(View.INVISIBLE);
				btnLoginLightly.setVisibility(View.INVISIBLE);
				tvRegisterNewUser.setVisibility(View.INVISIBLE);
				tvAgreeTextView1.setVisibility(View.INVISIBLE);
				clauseLayout.setVisibility(View.INVISIBLE);
			break;
		case Constants.LOGIN_WITH_REGIST_STYLE:
				tvAgreeTextView1.setVisibility(View.VISIBLE);
				clauseLayout.setVisibility(View.VISIBLE);
				cbThirdLogin.setVisibility(View.INVISIBLE);
				tvThirdLogin.setVisibility(View.INVISIBLE);
				ivDivideLine.setVisibility(View.VISIBLE);
				tvRegisterNewUser.setVisibility(View.VISIBLE);
				// Quick login can be made visible only in styles 102 and 103. When isGame is false
				// its visibility is left as inflated.
				if (isGame(appId)) {
					btnLoginLightly.setVisibility(View.VISIBLE);
				}
			break;
		case Constants.LOGIN_WITH_THIRD_STYLE:
				tvAgreeTextView1.setVisibility(View.VISIBLE);
				clauseLayout.setVisibility(View.VISIBLE);
				
				cbThirdLogin.setVisibility(View.VISIBLE);
				tvThirdLogin.setVisibility(View.VISIBLE);
				ivDivideLine.setVisibility(View.VISIBLE);
				tvRegisterNewUser.setVisibility(View.VISIBLE);
				if(isGame(appId)){
					btnLoginLightly.setVisibility(View.VISIBLE);
				}
			break;
		default:
			break;
		}
	}
	

	/**
	 * In onCreate only cbThirdLogin is registered with this listener, so the default branch is
	 * reached only for any other view that gets registered.
	 */
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		switch (buttonView.getId()) {
		case RR.id.cbThirdLogin:
			// Checking third-party login hides quick login and registration. Unchecking shows both
			// again whatever isGame returned.
			if (cbThirdLogin.isChecked()) {
				btnLoginLightly.setVisibility(View.INVISIBLE);
				tvRegisterNewUser.setVisibility(View.INVISIBLE);
			} else {
				btnLoginLightly.setVisibility(View.VISIBLE);
				tvRegisterNewUser.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Opens the URL in an activity that handles ACTION_VIEW. If no such activity exists,
	 * startActivity throws ActivityNotFoundException, which the catch below logs.
	 */
	private void getlink(String url) {
		// An empty url is logged and nothing is opened.
		if (com.zalrelor.uac.android.common.util.TextUtils.isEmpty(url))
		{
			LOG.e(TAG, "The url is url:" + url);
			return;
		}
		try{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
		catch(Exception e){
			LOG.e(TAG,"Get view error! url="+url+" and error="+e.getMessage());
		}
	}	

}
