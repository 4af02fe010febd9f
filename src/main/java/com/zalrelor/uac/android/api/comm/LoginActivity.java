/*
 * Runs a login screen. onCreate inflates the layout, binds and styles the views, then reads the
 * intent extras "style", "appId", "username" and "password" to pick which controls show, look up
 * the app name and prefill the fields. A login click validates the input and calls
 * LoginAgent.login; the other controls start AssistActivity or a light registration through
 * LoginAgent. Agent callbacks report through sendMessage, and onHandleMessage then shows an error,
 * finishes with RESULT_OK, or logs in with fresh credentials. layoutType is set in onCreate and
 * read later by showRegister and handleLoginSuccess.
 */
package com.zalrelor.uac.android.api.comm;

import android.content.Intent;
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
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.ws2.LoginAgent;

/**
 * Uses itself as the click listener for every bound control and as the checked-change listener for
 * the third-party checkbox.
 */
public class LoginActivity extends HandlerActivity<LoginActivity> 
    implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
    private static final String TAG = "LoginActivity";
	
	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on results carrying one
	 * of these three.
	 */
	private static final int REQ_CODE_FINDPWD = 1;
	private static final int REQ_CODE_REGISTER = 2;
    private static final int REQ_CODE_REGISTERLIGHT = 3;
	
    /**
     * Message "what" values routed through sendMessage into onHandleMessage, which picks the
     * branch for each.
     */
    private static final int MSG_WHAT_ERROR = 4;
    private static final int MSG_WHAT_LOGIN = 5;
    private static final int MSG_WHAT_APPINFO = 6;
    private static final int MSG_LOGIN_SUCCESS = 7;
    private static final int MSG_WHAT_REGISTERED = 8;
    
    private EditText tvUsername = null;/** 账号输入文本框 */
	private EditText etPassword = null;/** 密码输入文本框 */
	private Button btnLogin = null;/** 登录按钮 */
	private Button btnLoginLightly = null;/** 轻松登录按钮 */

	private TextView tvErrorPrompt = null;
	private CheckBox cbThirdLogin = null;
	private ImageView ivDivideLine = null;
	private TextView tvThirdLogin = null;
	private TextView tvForgetPwd = null;
	private TextView tvRegisterNewUser = null;
	private TextView tvAgreeTextView1 = null;
	private RelativeLayout agreeLayout = null;
	private TextView tvAgreement = null;
	private TextView tvPrivacy = null;
	private Button btnClearName = null;
	private Button btnClearPwd = null;
	
    /**
     * Chooses which optional controls showRegister displays and whether handleLoginSuccess
     * finishes the screen; it is replaced from the "style" extra in onCreate.
     */
    private int layoutType = Constants.LOGIN_WITH_REGIST_STYLE;

    private RelativeLayout loginLayout = null;/**基本布局*/
    private RelativeLayout userNameLayout = null;/**账号输入*/
    private RelativeLayout pwdLayout = null;/**密码输入*/
    private TextView tvagreeCaluse2 = null;//同意
    private TextView tvCaluseAnd = null;//和
	
	//protocol and privacy address.
	private static final String AGREE_URL = "http://accounts.example/help/agreement.html";
	private static final String PRIVACY_URL = "http://accounts.example/help/privacy.html";
	
	/**
	 * Filled only by a successful getAppInfo callback, and read in the Runnable that callback
	 * posts.
	 */
	private Bundle appInfo = null;
    
	/**
	 * Static, so each onCreate replaces the handler that earlier instances posted to.
	 */
	private static THandler handler = null;
	
	/**
	 * clickTime and nCount make up the click counter in onClick; nothing shown writes clickTime,
	 * so it stays 0.
	 */
	private long clickTime = 0;
	private int nCount = 0;
    
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setScreenOrientation();
		// An orientation extra of 0 (also the default when it is absent) makes the second argument
		// to getLayout true.
		int orientation = getIntent().getIntExtra("screenOrientation", 0);
        
		CustomResourceMgmt crMgmt = CustomResourceMgmt.getInstance(getApplicationContext());
		View layoutView = crMgmt.getLayout("uac_other_login", (orientation == 0));
		LOG.d(TAG, "on create ...");
        setContentView(layoutView);
        
		// 主页面标题
		initTitle(L10NString.getInstance().getString("umgr_title_login"), R.id.uac_login_header);
		
		// 登录框
		loginLayout = (RelativeLayout) findViewById(R.id.uac_login_layout);
		
		// 账号部分
		userNameLayout = (RelativeLayout) findViewById(R.id.uac_login_username_layout);
		tvUsername = (EditText) findViewById(R.id.uac_login_username);//用户名输入框
		
		// 密码部分
		pwdLayout = (RelativeLayout) findViewById(R.id.uac_login_password_layout);
		etPassword = (EditText) findViewById(R.id.uac_login_password);
		LOG.d(TAG,"etPassword class :"+etPassword.getClass());
		//忘记密码
		tvForgetPwd = (TextView) findViewById(R.id.uac_login_update_password_textview_forgotpwd);
		// 使用第三方登陆
		tvThirdLogin = (TextView) findViewById(R.id.uac_login_third_textview);
		// 登陆按钮
		btnLogin = (Button) findViewById(R.id.uac_login_login_button_login);
		// 游戏轻松登录按钮
		btnLoginLightly = (Button) findViewById(R.id.uac_login_button_lightlogin);
		
        
		 // 提示文本
        tvErrorPrompt = (TextView) findViewById(R.id.uac_login_error_prompt);
        
		
		
		// 注册界面部分
		tvRegisterNewUser = (TextView) findViewById(R.id.uac_register_newuser_textview);
		tvAgreeTextView1 = (TextView) findViewById(R.id.uac_register_agree_clause_1);
		
		//同意条款布局
		agreeLayout = (RelativeLayout) findViewById(R.id.uac_register_layout_agree);
		tvagreeCaluse2 = (TextView) findViewById(R.id.uac_register_agree_clause_2);
		tvAgreement = (TextView) findViewById(R.id.uac_register_layout_agree_agreement);
		tvCaluseAnd = (TextView) findViewById(R.id.uac_register_layout_agree_and);
		tvPrivacy = (TextView) findViewById(R.id.uac_register_layout_agree_privacy);
		
		// 清除
		btnClearName = (Button) findViewById(R.id.uac_login_text_username_button_clear);
		btnClearPwd = (Button) findViewById(R.id.uac_login_password_button_clear);
        
		cbThirdLogin = (CheckBox) findViewById(R.id.uac_third_checkbox);
		ivDivideLine = (ImageView) findViewById(R.id.uac_login_divide_line);
		
		// initView must run after all the findViewById calls above, because it styles every field
		// they assign.
		initView();
		
		// The text watchers are attached before setAccountInfo runs near the end of onCreate, so
		// prefilled text also shows the clear buttons.
		tvUsername.setOnClickListener(this);
		tvUsername.addTextChangedListener(mNameTextWatcher);
		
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
		
		// The handler must exist before setAppName, whose callback posts its UI update to it.
		handler = new THandler(this);
		setHandler(handler);
		
		if (null == getIntent()){
			 LOG.i(TAG, "input intent is null, will init");
			 initDefaultIntent();
		 } else {
			 // Style defaults to LOGIN_WITH_REGIST_STYLE when the extra is absent.
			 layoutType = getIntent().getIntExtra("style", Constants.LOGIN_WITH_REGIST_STYLE);
		 }
		 
		 // app
		final String appId = getIntent().getStringExtra("appId");
	 
		final String username = getIntent().getStringExtra("username");
	    final String password = getIntent().getStringExtra("password");
	    final String appName = getIntent().getStringExtra("appName");
		
	    // showRegister needs appId because the light-login button is shown only for appIds that
	    // isGame accepts.
	    showRegister(layoutType, appId);
		setAppName(appId);
		setAccountInfo(username,password);
		
	    LOG.i(TAG, "[appId:" + appId + "][username:" + username 
	              + "][appName:" + appName + "] on create done ...");
	}

	private void initView() {
		CustomResourceMgmt crMgmt = CustomResourceMgmt.getInstance(getApplicationContext());
		L10NString l10nString = L10NString.getInstance();
		
		//用户名
        SDKUtils.setBackground(userNameLayout, crMgmt.getDrawable("uac_input", true));
        tvUsername.setHint(l10nString.getString("umgr_please_input_username"));
        tvUsername.requestFocus();
        SDKUtils.setBackground(btnClearName, crMgmt.getDrawable("uac_delete", false));
		
        //密码
        SDKUtils.setBackground(pwdLayout, crMgmt.getDrawable("uac_input", true));
        etPassword.setHint(l10nString.getString("umgr_please_input_password"));
        SDKUtils.setBackground(btnClearPwd, crMgmt.getDrawable("uac_delete", false));
        //复选框
        SDKUtils.setBackground(cbThirdLogin,crMgmt.getStatusDrawable("uac_checkbg_unchecked", "uac_checkbg_checked", false));
        
		//注册
		tvRegisterNewUser.setText(l10nString.getString("umgr_whether_register_ornot"));
		
		//忘记密码
        tvForgetPwd.setText(l10nString.getString("umgr_whether_forget_password_ornot"));
        tvForgetPwd.requestFocus();
        
		//登录
		SDKUtils.setBackground(btnLogin, crMgmt.getStatusDrawable("uac_btn_green_normal_new","uac_btn_green_pressed_new", true));
		btnLogin.setTextColor(crMgmt.createSelector("#868b8f", "#ffffff"));
		btnLogin.setText(l10nString.getString("umgr_login"));
		
		//轻松登录
		SDKUtils.setBackground(btnLoginLightly, crMgmt.getStatusDrawable("uac_btn_gray_normal_new", "uac_btn_gray_pressed_new", true));
		btnLoginLightly.setTextColor(crMgmt.createSelector("#868b8f", "#000000"));
		btnLoginLightly.setText(l10nString.getString("umgr_login_lightly"));
		
		//同意
		tvAgreeTextView1.setText(l10nString.getString("umgr_login_agree_clause_1"));
		//同意
		tvagreeCaluse2.setText(l10nString.getString("umgr_agree_clause_2_user"));
		//协议
		tvAgreement.setText(l10nString.getString("umgr_agree_clause_2_agreement"));
		SDKUtils.setBackground(tvAgreement, crMgmt.getDrawable("uac_underline", true));
		//和
		tvCaluseAnd.setText(l10nString.getString("umgr_agree_clause_2_and"));
		//隐私
		tvPrivacy.setText(l10nString.getString("umgr_agree_clause_2_privacy"));
		SDKUtils.setBackground(tvPrivacy, crMgmt.getDrawable("uac_underline", true));
	}
	
	@Override
	public void onHandleMessage(Message msg) {
		// Each case handles one message posted by this class; whatever the branch, the message
		// then goes to super.onHandleMessage.
		switch(msg.what) {
            
		// arg1 holds the result code passed to sendMessage(MSG_WHAT_ERROR, code); StringResource
		// turns it into a localized string key for the prompt.
		case MSG_WHAT_ERROR: // 显示登录错误信息
		    tvErrorPrompt.setText(L10NString.getInstance().getString(
		                  StringResource.getKeyByRcode(msg.arg1)));
			break;

        // Sent by onActivityResult; the credentials are shown in the fields first, then used for
        // the login.
        case MSG_WHAT_LOGIN: // 登录
            Bundle data = msg.getData();
            final String username = data.getString("username");
            final String password = data.getString("password");
            setAccountInfo(username,password);
            handleLogin(username, password);
            break;
		case MSG_WHAT_APPINFO: // 获取应用信息结果
		    Bundle info = msg.getData();
		    String appName = info.getString("appName");
		    if(!com.zalrelor.uac.android.common.util.TextUtils.isEmpty(appName)) {
		    }
		    break;
            
		// Posted by the login callback when rcode is 0.
		case MSG_LOGIN_SUCCESS:// 登录成功
		    handleLoginSuccess();
			 break;
			 
		// Posted by the light registration callback, with the new username and password in its
		// Bundle.
		case MSG_WHAT_REGISTERED:
			handleRegistSuccess(msg.getData());
			break;
			
		}
		
		super.onHandleMessage(msg);
	}
	/**
	 * 注册成功处理
	 * @param data
	 */
	private void handleRegistSuccess(Bundle data){
		// The new credentials are put into the fields before logging in, so they stay visible if
		// the login then fails.
		String uesrname = data.getString("username");
		String pwd = data.getString("password");
		tvUsername.setText(uesrname);
		etPassword.setText(pwd);
		handleLogin(uesrname, pwd);
	}
	
	@Override
	public void onClick(View v) {
	    
		// When more than 1000 ms have passed since clickTime, the count restarts; the switch runs
		// only when the count reaches exactly 1, and any other count resets it to 0.
		if(System.currentTimeMillis() - clickTime > 1000){
	    	nCount = 0;
	    }
		nCount++;
		if(nCount == 1){
			switch(v.getId()) {
			// 清除
			case  R.id.uac_login_text_username_button_clear:
				// Clearing the text fires the watcher, which hides this clear button again.
				tvUsername.setText("");
				break;
			case R.id.uac_login_password_button_clear:
				etPassword.setText("");
				break;
				
			// 用户注册
			case R.id.uac_register_newuser_textview:
				startRegisterActivity();
				break;
			
			// 忘记密码
			case R.id.uac_login_update_password_textview_forgotpwd:
				startFindPwdActivity();
				break;
				
			// 登录
			case R.id.uac_login_login_button_login:
	            doLogin();
				break;
			// 轻松登录
			case R.id.uac_login_button_lightlogin:
				startRegisterLightActivity();
				break;
				
			// 用户协议
			case R.id.uac_register_layout_agree_agreement:
				getlink(AGREE_URL);
				break;
				
			// 隐私条款
			case R.id.uac_register_layout_agree_privacy:
				getlink(PRIVACY_URL);
				break;
			default:
				break;
		}
		}else{
			// A click that arrives while the count is above 1 does nothing but reset the counter.
			nCount = 0;
		}
	}


	
	/**
	 * Only the two login styles close the screen with RESULT_OK; under BOOT_STYLE or
	 * PERSONAL_CENTER_STYLE a successful login leaves the screen open.
	 */
	private void handleLoginSuccess() {
	    switch(layoutType) {
	    case Constants.LOGIN_WITH_REGIST_STYLE:
	    case Constants.LOGIN_WITH_THIRD_STYLE:
	        finishView(RESULT_OK);
	        break;  
	    }
	}
	
	private void initDefaultIntent() {}

	/**
	 * 登录之前先检测用户名和密码
	 */
	private void doLogin() {
	    // Checks run in order, and only the first failure is reported. A bad username stops the
	    // method before the password is checked, and each failure goes to MSG_WHAT_ERROR with its
	    // Rcode, not to the agent.
	    final String username = tvUsername.getText().toString();
	    final String password = etPassword.getText().toString();
	    if(!isUsernameValid(username)) {
	        sendMessage(MSG_WHAT_ERROR,Rcode.ILLEGAL_USERNAME);
	        return;
	    }
	    
	    if(!isPwdValid(password)) {
	        sendMessage(MSG_WHAT_ERROR,Rcode.ILLEGAL_PASSWORD);
	        return;
	    }
	    
	    // 最后登录
	    handleLogin(username, password);
	}
	
	/**
	 * 设置用户帐号信息（用户名，密码）
	 * @param username
	 * @param password
	 */
	private void setAccountInfo(String username,String password){
	    // A password is filled in only together with a non-empty username; a password alone is
	    // ignored.
	    if(!com.zalrelor.uac.android.common.util.TextUtils.isEmpty(username)) {
            tvUsername.setText(username);
            
            if(!com.zalrelor.uac.android.common.util.TextUtils.isEmpty(password)) {
                etPassword.setText(password);
                // For usernames that isTemporaryAccount accepts, this transformation method shows
                // the password as plain text so it can be read.
                if (isTemporaryAccount(username)){
                	etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                	etPassword.postInvalidate();
                }
            }
        }
	}
	
	/**
	 * 显示应用名称
	 * @param appId
	 */
	private void setAppName(String appId){
		// The agent call is asynchronous. On rcode 0 with a non-null Bundle, the result is kept in
		// appInfo and the label update is posted to the handler. Any other result leaves the
		// third-party label unchanged.
		if(!com.zalrelor.uac.android.common.util.TextUtils.isEmpty(appId)) {
            getLoginAgent().getAppInfo(appId,new LoginAgent.OnAppInfoListener() {
                @Override
                public void onAppInfo(int rcode, String appId, Bundle info) {
                    LOG.i(TAG,"[rcode:" + rcode +"][appId:" + appId 
                            + "] get app info callback");
                    if(0 == rcode && null != info) {
                        appInfo = info;
                        handler.post(new Runnable(){
                            @Override
                            public void run() {
                                try {
                                // An appName such as "Demo" fills the format string; an empty name
                                // leaves the label unchanged.
                                String appName = appInfo.getString("appName");
                                if(!com.zalrelor.uac.android.common.util.TextUtils.isEmpty(appName)) {
                                    String format = L10NString.getInstance().getString(
                                            "umgr_login_use_third_format", appName);
                                    tvThirdLogin.setText(format);
                                }
                                } catch(Throwable t) {
                                    // If reading or formatting the name throws, the default format
                                    // string is tried instead; if that throws too, it is ignored
                                    // and only the log line remains.
                                    try {
                                        String format = L10NString.getInstance().getString(
                                                "umgr_login_use_third_format_default");
                                        tvThirdLogin.setText(format);
                                    } catch(Throwable ignored) {}
                                    LOG.e(TAG, "[appInfo:" + appInfo + "] set app name failed(Throwable)");      
                                }
                            }
                        });
                        
                    }
                }
            });
        } else {
            LOG.w(TAG, "appId is empty while set app name");
        }
	}

	/**
	 * 执行登录反馈结果逻辑处理
	 * @param username
	 * @param password
	 */
	private void handleLogin(String username, String password) {
	    // Every login, whatever its source, reads appId from the launching intent rather than
	    // taking a parameter.
	    final String appId = getIntent().getStringExtra("appId");
	    // The progress indicator is turned off inside the callback, whatever the result.
	    showProgress(true);
	    getLoginAgent().login(
	            username, password,appId,
	            new LoginAgent.OnLoginListener() {
    	            @Override
    	            public void onLogin(int rcode, String uid, String sessionId) {
    	                LOG.i(TAG, "[rcode:" + rcode + "][uid:" + uid + "] login callback");
    	                
    	                showProgress(false);
                        // 登录成功
    	                if(0 == rcode) {
    	                    // Success and failure both go through sendMessage, so the finish or
    	                    // the error text happens in onHandleMessage; a non-zero rcode becomes
    	                    // the error key lookup there.
    	                    sendMessage(MSG_LOGIN_SUCCESS);
    	                }
    	                // 登录失败
    	                else {
    	                    sendMessage(MSG_WHAT_ERROR,rcode);
    	                }
    	            }
	    });
	}

    private void startFindPwdActivity() {
        String appId = getIntent().getStringExtra("appId");
        try{
            Intent i = new Intent(this, AssistActivity.class);
        	// The orientation extra is forwarded only when the caller supplied one, so
        	// AssistActivity sees no default 0 otherwise.
        	if(getIntent().hasExtra("screenOrientation")){
        		int screenOrientation = getIntent().getIntExtra("screenOrientation", 0);
            	i.putExtra("screenOrientation", screenOrientation);
            }
            i.putExtra("requestCode",117);
            i.putExtra("appId", appId);
            // Results come back in onActivityResult under REQ_CODE_FINDPWD.
            startActivityForResult(i, REQ_CODE_FINDPWD);
        } catch(Exception e) {
            LOG.e(TAG, "[appId:" + appId + "][reqeustCode:" + REQ_CODE_FINDPWD 
                    + "] start findpwd activity failed(Exception)", e);
        }
    }
    
	/**
	 * 启动注册界面
	 */
	private void startRegisterActivity() {
	    String appId = getIntent().getStringExtra("appId");
	    try {
	        Intent i = new Intent(this, AssistActivity.class);
	        i.putExtra("requestCode", 116);
	        if(getIntent().hasExtra("screenOrientation")){
	    		int screenOrientation = getIntent().getIntExtra("screenOrientation", 0);
	        	i.putExtra("screenOrientation", screenOrientation);
	        }
	        i.putExtra("appId", appId);
	        // Results come back in onActivityResult under REQ_CODE_REGISTER; a RES_CODE_LOGIN
	        // result there logs in with the returned credentials.
	        startActivityForResult(i, REQ_CODE_REGISTER);
	    } catch(Exception e) {
	        LOG.e(TAG, "[appId:" + appId + "][reqeustCode:" + REQ_CODE_REGISTER 
	                + "] start register activity failed(Exception)", e);
	    }
	   
	}

	/**
	 * 轻松登录注册
	 */
	private void startRegisterLightActivity() {
	    String appId = getIntent().getStringExtra("appId");
	    try {
	        // No activity is started here; the agent registers directly, and its callback hides
	        // the progress indicator.
	        showProgress(true);
	        //注册
	        getLoginAgent().registerLightly(appId,new LoginAgent.OnRegisterListener() {
                @Override
                public void onRegister(int rcode, String username, String password) {
                    LOG.i(TAG, "[rcode:" + rcode +"][user:" + username + "][pwd:" 
                            + username + "] register lightly callback");
                    
                    showProgress(false);
                    // On success the new credentials are packed under the same keys that
                    // handleRegistSuccess reads.
                    if(0 == rcode) {
                        Bundle data = new Bundle();
                        data.putString("username", username);
                        data.putString("password", password);
                        sendMessage(MSG_WHAT_REGISTERED,data);
                    } else {
                        sendMessage(MSG_WHAT_ERROR,rcode);
                    }
                }
            });
	    } catch (Exception e){
	    	LOG.e(TAG, "[appId:" + appId + "][reqeustCode:" + REQ_CODE_REGISTERLIGHT
	    			+ "] start register light activity failed(Exception)", e);
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    LOG.i(TAG, "[requestCode:" + requestCode +"][resultCode:" + resultCode
	              + "[data:" + data + "] on activity result ...");
        // 获取的结果
        if(REQ_CODE_FINDPWD != requestCode && REQ_CODE_REGISTER != requestCode
           && REQ_CODE_REGISTERLIGHT != requestCode) {
            // Results with any other request code are logged and passed on to the superclass
            // without acting on them.
            LOG.w(TAG, "[requestCode:" + requestCode + "] request code dismatch("
                       + REQ_CODE_FINDPWD + "," + REQ_CODE_REGISTER + "," +REQ_CODE_REGISTERLIGHT+ ")");
        } else {
            // Only RES_CODE_LOGIN triggers a login; the username and password are read from the
            // returned intent's extras and sent as MSG_WHAT_LOGIN.
            if(Constants.RES_CODE_LOGIN == resultCode) {
                String username = data.getStringExtra("username");
                String password = data.getStringExtra("password");
                // 登录
                Bundle bundle = new Bundle();
                bundle.putString("username", username);
                bundle.putString("password", password);
                sendMessage(MSG_WHAT_LOGIN,bundle);
            }
        }
		// The superclass always receives the result, whether or not a login was started here.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Keeps the username clear button in step with the field: INVISIBLE while empty, VISIBLE once
	 * any text is present.
	 */
	TextWatcher mNameTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(TextUtils.isEmpty(tvUsername.getText().toString())) {
				btnClearName.setVisibility(View.INVISIBLE);
			} else {
				btnClearName.setVisibility(View.VISIBLE);
			}
		}
		
	};
	
	/**
	 * Does the same for the password field and its clear button.
	 */
	TextWatcher mPwdTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(TextUtils.isEmpty(etPassword.getText().toString())) {
				btnClearPwd.setVisibility(View.INVISIBLE);
			} else {
				btnClearPwd.setVisibility(View.VISIBLE);
			}
		}
		
	};

    /**
     * Parses appId as an int and accepts only the range 5000000 inclusive to 6000000 exclusive.
     * For example, "5000123" gives true and "6000000" gives false; a null or non-numeric appId
     * throws, which is caught here and returned as false.
     */
    private boolean isGame(String appId) {
        try{
          int id = Integer.parseInt(appId);
          if(id >= 5000000 && id < 6000000) {
        	  return true;
          } else {
        	  return false;
          }
        } catch(Exception e) {
            return false;
        }
    }
    
    private void showRegister(int layoutType, String appId){
    	switch (layoutType) {
    	// BOOT_STYLE and PERSONAL_CENTER_STYLE hide the same set of optional controls and keep
    	// only the account fields, the login button and the forgot-password link.
    	case Constants.BOOT_STYLE:
    		tvThirdLogin.setVisibility(View.INVISIBLE);
    		ivDivideLine.setVisibility(View.INVISIBLE);
    		cbThirdLogin.setVisibility(View.INVISIBLE);
    		btnLoginLightly.setVisibility(View.INVISIBLE);
    		tvRegisterNewUser.setVisibility(View.INVISIBLE);
    		tvAgreeTextView1.setVisibility(View.INVISIBLE);
    		agreeLayout.setVisibility(View.INVISIBLE);
    		break;
    	case Constants.PERSONAL_CENTER_STYLE:
    		tvThirdLogin.setVisibility(View.INVISIBLE);
    		ivDivideLine.setVisibility(View.INVISIBLE);
    		cbThirdLogin.setVisibility(View.INVISIBLE);
    		btnLoginLightly.setVisibility(View.INVISIBLE);
    		tvRegisterNewUser.setVisibility(View.INVISIBLE);
    		tvAgreeTextView1.setVisibility(View.INVISIBLE);
    		agreeLayout.setVisibility(View.INVISIBLE);
    		break;
    	// Shows the agreement row, the divider and registration, and hides both third-party
    	// controls.
    	case Constants.LOGIN_WITH_REGIST_STYLE:
    			tvAgreeTextView1.setVisibility(View.VISIBLE);
    			agreeLayout.setVisibility(View.VISIBLE);
    	        
    	        cbThirdLogin.setVisibility(View.INVISIBLE);
    	        tvThirdLogin.setVisibility(View.INVISIBLE);
    	        
    	        ivDivideLine.setVisibility(View.VISIBLE);
    	        tvRegisterNewUser.setVisibility(View.VISIBLE);
    	        if(isGame(appId)) {
    	            btnLoginLightly.setVisibility(View.VISIBLE);
    	        } else {
    	            // GONE removes the button from the layout instead of just hiding it, unlike
    	            // the INVISIBLE used elsewhere.
    	            btnLoginLightly.setVisibility(View.GONE);
    	        }
    		break;
        // Same as the registration style, but the third-party checkbox and its label are also
        // shown. Any style value not listed leaves the layout's own visibility as it is.
        case Constants.LOGIN_WITH_THIRD_STYLE:
        			tvAgreeTextView1.setVisibility(View.VISIBLE);
        			agreeLayout.setVisibility(View.VISIBLE);
        	        
        	        cbThirdLogin.setVisibility(View.VISIBLE);
        	        tvThirdLogin.setVisibility(View.VISIBLE);
        	        
        	        ivDivideLine.setVisibility(View.VISIBLE);
        	        tvRegisterNewUser.setVisibility(View.VISIBLE);
        	        if(isGame(appId)) {
        	            btnLoginLightly.setVisibility(View.VISIBLE);
        	        } else {
        	            btnLoginLightly.setVisibility(View.GONE);
        	        }
        	        break;
    	}
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 使用第三方登陆
		switch(buttonView.getId()) {
		case R.id.uac_third_checkbox:
			// Checking hides light login and registration. Unchecking sets both VISIBLE without
			// consulting isGame, so it does not restore the GONE state from showRegister.
			if(cbThirdLogin.isChecked()) {
				btnLoginLightly.setVisibility(View.INVISIBLE);
				tvRegisterNewUser.setVisibility(View.INVISIBLE);
			} else {
	            btnLoginLightly.setVisibility(View.VISIBLE);
                tvRegisterNewUser.setVisibility(View.VISIBLE);
            }
			
			break;
		default:break;
		}
	}

	/**
	 * 跳转到网页
	 * @param url
	 */
	private void getlink(String url) {
		// An empty url is logged and nothing is started.
		if(com.zalrelor.uac.android.common.util.TextUtils.isEmpty(url)){
			LOG.e(TAG, "The url is url:" + url);
			return;
		}
		try {
			Intent intent = new Intent(this, AssistActivity.class);
			if(getIntent().hasExtra("screenOrientation")){
				int screenOrientation = getIntent().getIntExtra("screenOrientation", 0);
				intent.putExtra("screenOrientation", screenOrientation);
			}
			intent.putExtra("requestCode", 115);
			intent.putExtra("url", url);
			// Started without a result, so onActivityResult is not involved for these pages.
			startActivity(intent);
		} catch (Exception e) {
			LOG.e(TAG, "Get view error! url=" + url + " and error=" + e.getMessage());
		}
	}
}
