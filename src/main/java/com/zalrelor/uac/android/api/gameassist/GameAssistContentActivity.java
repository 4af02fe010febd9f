/*
 * Runs the game assistant's account dialog as one activity that swaps pages: user info, change
 * password, bind phone, phone check, the two new-password steps and logout. onCreate reads uid,
 * sid and the requested page, and getUserdate may redirect or close before the first refresh,
 * which hides every view and lets the start method for the current type show its rows and set its
 * listeners. Login and SMS agent callbacks post messages that onHandleMessage turns into toasts,
 * filled fields, the logo or a countdown. A deeper page pushes a Bundle holding the old type onto
 * mStack, and back() pops it to redraw that page.
 */
package com.zalrelor.uac.android.api.gameassist;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.uac.android.api.comm.HandlerActivity;
import com.zalrelor.uac.android.api.view.basic.CustomResourceMgmt;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.api.view.basic.PromptResource;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.DataEyeUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ToastHelper;
import com.zalrelor.uac.android.common.ws2.LoginAgent;
import com.zalrelor.uac.android.common.ws2.SMSAgent;

import java.util.Stack;

public class GameAssistContentActivity extends HandlerActivity<GameAssistContentActivity> {
	public static String TAG = GameAssistContentActivity.class.getSimpleName();
	/**
	 * Message codes for onHandleMessage. For MSG_WHAT_ERROR, arg1 holds a server rcode or an Rcode
	 * constant that PromptResource turns into the toast text.
	 */
	private static final int MSG_WHAT_ERROR = 17;
	private final int GAMEASSIST_REFFESH = 18;
	private static final int MSG_WHAT_AUTHCODE_RECEIVED = 19;
	private static final int MSG_WHAT_FINDPWD_AUTHCODE_RECEIVED = 21;
	/**
	 * arg1 is the number of seconds still to show; each handled tick reposts itself with one less.
	 */
	private static final int MSG_WHAT_COUNTDOWN = 22;
	/**
	 * Posted once downloaded logo bytes are in userLogoContent.
	 */
	private static final int MSG_WHAT_USERLOGO = 23;
	
	private View rootView;

	private TextView uac_gameassist_head_left_tv;
	private TextView uac_gameassist_head_right_tv;

	private LinearLayout uac_gameassist_content_ly1;
	private TextView uac_gameassist_content_ly1_tv_left;
	private EditText uac_gameassist_content_ly1_et;
	private TextView uac_gameassist_content_ly1_tv_right;
	private LinearLayout uac_gameassist_content_ly2;
	private TextView uac_gameassist_content_ly2_tv_left;
	private EditText uac_gameassist_content_ly2_et;
	private TextView uac_gameassist_content_ly2_tv_right;
	private LinearLayout uac_gameassist_content_ly3;
	private EditText uac_gameassist_content_ly3_et;
	private Button uac_gameassist_content_ly3_bn;
	private TextView uac_gameassist_content_tv;
	private LinearLayout uac_gameassist_content_ly4;
	private Button uac_gameassist_content_ly4_yes_bn;
	private Button uac_gameassist_content_ly4_no_bn;
	private Button uac_gameassist_content_ly4_only_bn;
	private Button uac_gameassist_content_ly4_backtogame_bn;

	private RelativeLayout uac_gameassist_content_head;
	private LinearLayout uac_gameassist_content_body;
	private RelativeLayout uac_gameassist_info_body;
	private ImageView uac_gameassist_info_iv;
	private TextView uac_gameassist_info_tv1;
	private TextView uac_gameassist_info_tv2;
	private RelativeLayout uac_gameassist_auth_body;
	private ImageView uac_gameassist_auth_iv1;
	private ImageView uac_gameassist_auth_iv2;
	private ImageView uac_gameassist_auth_iv3;
	private CustomResourceMgmt mCustomResourceMgmt;
	private String appId;
	private String appKey;
	private String uid;
	private String sid;
	private String username;
	private String mPhoneNum;

	/**
	 * Hand-off between the logo callback and the handler: it is written just before
	 * MSG_WHAT_USERLOGO is sent and read when that message is handled.
	 */
	private byte[] userLogoContent = null;
	/**
	 * Current page, one of the GameAssistContant ACTIVITY_TYPE constants. refresh draws whatever
	 * this holds, so it must be set before each refresh.
	 */
	private int type = 0;
	/**
	 * Pages to return to, newest on top. Each Bundle holds that page's type under "type" and may
	 * hold field text to restore, such as "phone", "oldpwd" or "newpwd".
	 */
	private Stack<Bundle> mStack;
	/**
	 * True when no code countdown should run. It starts true and is cleared only when a code
	 * request succeeds; a received SMS code or an edit of the first field sets it again, and the
	 * next tick then ends the countdown.
	 */
	private boolean abortCountdown = true;
	private Context mContext;
	/**
	 * Set in onCreate; the countdown reposts itself only while this is non-null.
	 */
	private HandlerActivity.THandler handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// getExtras() returns null for an intent with no extras, so the caller must pass extras or
		// these reads throw NullPointerException.
		appId = this.getIntent().getExtras().getString("APP_ID");
		appKey = this.getIntent().getExtras().getString("appKey");
		uid = this.getIntent().getExtras().getString("uid");
		sid = this.getIntent().getExtras().getString("sid");
		// Without ACTIVITY_TYPE the dialog opens on the user info page.
		type = this.getIntent().getIntExtra("ACTIVITY_TYPE", GameAssistContant.ACTIVITY_TYPE_INFORMATION);
		if (getPersistence().getLoginInfo() != null) {
			// 此处进入后直接用用持久化的username
			username = getPersistence().getLoginInfo().getUser();
		}

		// The handler must exist before anything posts messages, since getUserdate below can send
		// GAMEASSIST_REFFESH at once.
		handler = new HandlerActivity.THandler(this);
		setHandler(handler);
		
		mCustomResourceMgmt = CustomResourceMgmt.getInstance(mContext.getApplicationContext());
		mStack = new Stack<Bundle>();
		
		// Pins the orientation the screen had at start, so turning the device does not rotate the
		// dialog while its state lives only in fields such as type and mStack.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

		// rootView is the content panel that onTouchEvent measures. initView must run before
		// initRes, because initRes styles the views that initView looks up.
		View view = mCustomResourceMgmt.getLayout("uac_gameassist_dialog", false);
		this.setContentView(view, false);
		this.rootView = view.findViewById(R.id.uac_gameassist_content);
		initView();
		initRes();

		// Without a network the activity closes before any page is drawn or any server call is
		// made.
		if (!SystemUtils.isConnectNet(mContext)) {
			ToastHelper.getInstance().shortToast(mContext, L10NString.getInstance().getString("umgr_gameassist_net_error"));
			finish();
		} else {
			getUserdate();
		}
		
		//---report data to dataeye
		try {
			// The analytics SDK is reached by reflection through class and field names, so any
			// Throwable, including a missing class, is only logged and onCreate still completes.
			int DCReportMode = (Integer) DataEyeUtils.getField("com.dataeye.DCReportMode",
					"DC_AFTER_LOGIN");
			DataEyeUtils.report1Param("com.dataeye.DCAgent", "setReportMode", int.class,
					DCReportMode);
		} catch (Throwable e) {
			LOG.w(TAG,"DataEye  DCReportMode erroe e: " + e);
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        try {
			// Same reflective pattern as in onCreate: the analytics agent gets the resume and
			// pause events, and failures are only logged.
			DataEyeUtils.report1Param("com.dataeye.DCAgent", "onResume", Context.class,
					mContext);
		} catch (Throwable e) {
			LOG.w(TAG,"DataEye  DCAgent onResume e: " + e);
		}
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        try {
			DataEyeUtils.report1Param("com.dataeye.DCAgent", "onPause", Context.class,
					mContext);
		} catch (Throwable e) {
			LOG.w(TAG,"DataEye  DCAgent onPause e: " + e);
		}
    }

	/**
	 * Decides the first page. Missing uid or sid closes the screen. A temporary account may only
	 * open the bind-phone page (type 2): the info page (type 0) leads there, and any other
	 * requested page closes. Otherwise the user info is fetched from the server before the first
	 * refresh.
	 */
	private void getUserdate() {
		LOG.i(TAG,"get LoginInfo from Persistence...");

		if (uid == null || sid == null) {
			LOG.i(TAG,"get LoginInfo from Persistence = null");
			ToastHelper.getInstance()
					.shortToast(
							mContext,
							L10NString.getInstance().getString("umgr_rcode_user_unlogined"));
			finish();
		} else {
			// username comes from persistence at this point and is null when no login info is
			// stored.
			if (this.isTemporaryAccount(username)) {
				if (type == GameAssistContant.ACTIVITY_TYPE_INFORMATION || type == GameAssistContant.ACTIVITY_TYPE_UPGRADE) {
					ToastHelper
							.getInstance()
							.shortToast(
									mContext,
									L10NString.getInstance().getString(
											"umgr_gameassist_tempuser_forward"));
					type = GameAssistContant.ACTIVITY_TYPE_UPGRADE;
					sendMessage(GAMEASSIST_REFFESH);
				} else {
					ToastHelper
							.getInstance()
							.shortToast(
									mContext,
									L10NString.getInstance().getString(
											"umgr_gameassist_tempuser_changepwd_error"));
					finish();
				}
			} else {
				// The progress indicator stays up until the callback answers.
				showProgress(true);
				getLoginAgent().getUserInfo(uid, new LoginAgent.OnUserInfoListener() {
					@Override
					public void onUserInfo(int rcode, String uid, Bundle bundle) {
						showProgress(false);
						// On success username becomes the server nickname, replacing the persisted
						// value; the info page shows this value.
						if (0 == rcode && bundle != null) {
							LOG.i(TAG,"get Base User Info from net succeed..."
									+ "content : " + bundle.toString());
							username = bundle.getString("nickname");
							if(!isBindPhone(bundle)){
								ToastHelper
								.getInstance()
						        .shortToast(
								  mContext,
								  L10NString.getInstance().getString(
										"umgr_gameassist_binphone_forward"));
								// Only the info page is redirected. For example, a change-password
								// request from an unbound user keeps its type and opens as asked.
								type = type == GameAssistContant.ACTIVITY_TYPE_INFORMATION ? GameAssistContant.ACTIVITY_TYPE_UPGRADE : type;
							}else{
								// Kept for the info page's bound-phone line.
								mPhoneNum = bundle.getString("phoneBinded");
							}
							sendMessage(GAMEASSIST_REFFESH);
						} else {
							LOG.i(TAG,"get Base User Info from net error...uid : "
									+ uid + "rcode : " + rcode
									+ "content : null");
							// This rcode gets the same handling as a temporary account: info
							// becomes bind-phone, bind-phone stays, and other pages close.
							if (rcode == 1122) {
								if (type == GameAssistContant.ACTIVITY_TYPE_INFORMATION || type == GameAssistContant.ACTIVITY_TYPE_UPGRADE) {
									ToastHelper
											.getInstance()
											.shortToast(
													mContext,
													L10NString.getInstance().getString(
															"umgr_gameassist_tempuser_forward"));
									type = GameAssistContant.ACTIVITY_TYPE_UPGRADE;
									sendMessage(GAMEASSIST_REFFESH);
								} else {
									ToastHelper
											.getInstance()
											.shortToast(
													mContext,
													L10NString.getInstance().getString(
															"umgr_gameassist_tempuser_changepwd_error"));
									finish();
								}
							} else {
								ToastHelper
										.getInstance()
										.shortToast(
												mContext,
												L10NString.getInstance().getString(
														"umgr_rcode_user_unlogined"));
								finish();
							}
						}
					}
				});
			}
		}
	}
	
    /**
     * True only when "phoneBinded" holds a non-empty string: a missing key, null or "" all mean no
     * phone. A single space counts as bound because the value is not trimmed.
     */
    protected boolean isBindPhone(Bundle userData) {
		return userData.containsKey("phoneBinded") && 
				             userData.getString("phoneBinded") != null &&
				             userData.getString("phoneBinded").length() > 0; 
	}

	@Override
	public void onHandleMessage(Message msg) {
		LOG.i(TAG,"send message msg.what : " + msg.what);
		super.onHandleMessage(msg);
		switch (msg.what) {
		case MSG_WHAT_ERROR:
			LOG.i(TAG,"send message msg.what : " + msg.what 
					  + " String : " 
					  + PromptResource.getString(msg.arg1));
			// Long toast on the application context. The page is left as it was, so the user can
			// correct the input and retry.
			ToastHelper.getInstance().longToast(getApplicationContext(), PromptResource.getString(msg.arg1));
			break;
		case GAMEASSIST_REFFESH:
			// getData() never returns null, so refresh receives an empty Bundle when sendMessage
			// carried no data.
			refresh(msg.getData());
			break;
		// Fills the code field with the code the SMS agent read for a bind-phone request.
		case MSG_WHAT_AUTHCODE_RECEIVED:
			uac_gameassist_content_ly3_et.setText(msg.getData().getString("authCode"));
			break;
		case MSG_WHAT_USERLOGO:
			setImage(uac_gameassist_info_iv, userLogoContent);
		case MSG_WHAT_FINDPWD_AUTHCODE_RECEIVED:
			uac_gameassist_content_ly3_et.setText(msg.getData().getString("authCode"));
			break;
		// Worked trace: handleRequestAuthCode sends 60, the button shows 60, and 59 is posted a
		// second later. After the tick that shows 1, a 0 arrives and the button text and click are
		// restored, about 60 seconds in all. Setting abortCountdown ends the countdown on the next
		// tick instead.
		case MSG_WHAT_COUNTDOWN:
			int count = msg.arg1;
			if (abortCountdown || count <= 0) {
				LOG.i(TAG,"[abortCountdown:" + abortCountdown + "][count:" + count + "] countdown over ...");
				uac_gameassist_content_ly3_bn.setText(L10NString.getInstance().getString("umgr_get_authcode"));
				uac_gameassist_content_ly3_bn.setClickable(true);
				return;
			}else{
		    	// umgr_countdown_format takes the seconds left as its format argument.
		    	uac_gameassist_content_ly3_bn.setText(String.format(L10NString.getInstance().getString("umgr_countdown_format"), count));
				count--;
				if(handler != null)
					sendMessageDelayed(MSG_WHAT_COUNTDOWN, count, 1000L);
			}
			break;
		}
	}
	
	/**
	 * Hides and clears everything, then builds the page for the current type. An unknown type
	 * leaves the dialog empty. Start methods that refill fields from the bundle run after
	 * hideAllView, so the restored text is not wiped.
	 */
	private void refresh(Bundle bundle) {
		LOG.i(TAG,"the type of view is " + type);

		hideAllView();

		// Each check is a separate if that reads type. No start method changes type while drawing,
		// so later checks see the same value.
		if (type == GameAssistContant.ACTIVITY_TYPE_INFORMATION) {// 用户信息界面
			startInfoView(bundle);
		}
		if (type == GameAssistContant.ACTIVITY_TYPE_CHANGEPWD) {// 设置密码
			startChangePwdView(bundle);
		}
		if (type == GameAssistContant.ACTIVITY_TYPE_UPGRADE) {// 绑定手机号
			startUpgradeView(bundle);
		}
		if (type == GameAssistContant.ACTIVITY_TYPE_PHONEVERIFICATION) {// 验证码验证
			startPhoneVerification(bundle);
		}
		if (type == GameAssistContant.ACTIVITY_TYPE_SETNEWPWD) {// 重置密码
			startSetNewPwdView(bundle);
		}
		if (type == GameAssistContant.ACTIVITY_TYPE_CHNAGENEWPWD) {// 绑定重置密码
			startChangeNewPwdView(bundle);
		}
		if (type == GameAssistContant.ACTIVITY_TYPE_LOGOUT) {// 注销
			startLogoutView(bundle);
		}
		
	}
	
	/**
	 * Logout page with one password field, a back button and a confirm button. It is reached from
	 * the info page's switch-account link after the info type was pushed, so back returns there.
	 */
	private void startLogoutView(final Bundle bundle) {
		uac_gameassist_content_head.setVisibility(View.VISIBLE);
		uac_gameassist_head_left_tv.setVisibility(View.VISIBLE);
		uac_gameassist_head_left_tv.setText(L10NString.getInstance().getString("uac_logout_progress_text"));
		
		uac_gameassist_content_body.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly1.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly1_et.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly1_et.setHint(L10NString.getInstance().getString("umgr_gameassist_input_oldpwd_hint"));
		
		uac_gameassist_content_ly4.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly4_no_bn.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly4_yes_bn.setVisibility(View.VISIBLE);
		
		//back按钮
		uac_gameassist_content_ly4_no_bn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		uac_gameassist_content_ly4_yes_bn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed password is trimmed, so leading or trailing spaces are not sent to
				// logout.
				String oldPwd = uac_gameassist_content_ly1_et.getText().toString().trim();
	    		changeUser(oldPwd);
			}
		});
	}

	/**
	 * Second step of the forgotten-password path. bundle is never null here. It comes from the
	 * phone check page with "phone" and "authCode", or it is an empty message Bundle when the
	 * intent asks for this page first, and then both keys read null.
	 */
	private void startChangeNewPwdView(final Bundle bundle) {
		uac_gameassist_content_head.setVisibility(View.VISIBLE);
		uac_gameassist_head_left_tv.setVisibility(View.VISIBLE);
		uac_gameassist_head_left_tv.setText(L10NString.getInstance().getString("umgr_gameassist_setnewpwd"));

		uac_gameassist_content_body.setVisibility(View.VISIBLE);

		uac_gameassist_content_ly1.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly1_et.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly1_et.setHint(L10NString.getInstance().getString("umgr_gameassist_input_newpwd_hint"));

		uac_gameassist_content_ly4.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly4_no_bn.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly4_yes_bn.setVisibility(View.VISIBLE);
		//back按钮重写事件
		uac_gameassist_content_ly4_no_bn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		uac_gameassist_content_ly4_yes_bn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at click time from the Bundle captured when the page was drawn, not from
				// any field; the new password is the only input on this page.
				String phone = bundle.getString("phone");
				String authCode = bundle.getString("authCode");
				String newPwd = uac_gameassist_content_ly1_et.getText().toString().trim();
				doChangePwd(phone, authCode, newPwd);
			}
		});
	}

	/**
	 * The code is checked before the password, so when both are bad only the code error shows. The
	 * reset is sent for the phone that got the code.
	 */
	protected void doChangePwd(final String phone, String authCode, String newPwd) {
		//检测验证码的合法性
		if(!isAuthCodeValid(authCode)){
			sendMessage(MSG_WHAT_ERROR, Rcode.ILLEGAL_AUTHCODE);
			return;
		}
		//检测密码的合法性
		if(!isPwdValid(newPwd)){
			sendMessage(MSG_WHAT_ERROR, Rcode.ILLEGAL_PASSWORD);
			return;
		}
		showProgress(true);
		// The reset is keyed by the phone and code. Success closes the whole dialog, and failure
		// leaves the typed password in place for another try.
		getLoginAgent().resetPassword(phone, newPwd, authCode, new LoginAgent.OnResetPwdListener() {
			@Override
			public void onResetPwd(int rcode) {
				showProgress(false);
				LOG.i(TAG,"[rcode:" + rcode + "] reset pwd callback");
			if(rcode == 0){
				ToastHelper.getInstance().shortToast(mContext, L10NString.getInstance().getString("umgr_rcode_password_modification_succeed"));
				finish();
			}else{
				sendMessage(MSG_WHAT_ERROR, rcode);
			}
		}
	});
	}

	/**
	 * A null content leaves the current image, which is the default logo here. BitmapFactory
	 * returns null for bytes it cannot decode, and setImageBitmap(null) then clears the image.
	 */
	private void setImage(ImageView view, byte[] content) {
		try{
			if (null != content) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0,
		                content.length);
				 view.setImageBitmap(bitmap);
			}
		}catch(Exception e){
			LOG.e(TAG, "decode and set image bitmap failed(Exception) e: "
			                    + e.getStackTrace());
		}
	}


	 /**
	  * A failed request, or a missing or empty icon URL, skips the download, and the default logo
	  * set in startInfoView stays.
	  */
	 private void handleUserInfoCallback(int rcode, Bundle userInfo) {
		// Example: rcode 0 with "headIconUrl" set starts the download. rcode 0 without that key
		// gives null. Any non-zero rcode gives null without reading the Bundle.
		String userLogoUrl = (0 == rcode && null != userInfo) ? userInfo.getString("headIconUrl") : null;
		if(!TextUtils.isEmpty(userLogoUrl)){
			doGetUserLogo(userLogoUrl);
		}
	 }

	/**
	 * The bytes travel through userLogoContent and MSG_WHAT_USERLOGO, so the image is set from
	 * onHandleMessage and not inside this callback.
	 */
	private void doGetUserLogo(String userLogoUrl) {
		showProgress(true);
        
    	getLoginAgent().getLogo(userLogoUrl, new LoginAgent.OnLogoListener() {
	       		
	       		@Override
	       		public void onLogo(int rcode, byte[] content) {
	       			showProgress(false);
	       			if(0 == rcode ) {
	       				userLogoContent = content;
	       				sendMessage(MSG_WHAT_USERLOGO);
	       			} else {
	       				// A failed download shows an error toast but keeps the default logo.
	       				sendMessage(MSG_WHAT_ERROR, rcode);
	       			}
	       	   	}
	    	});	
   }
	
	/**
	 * Final step of binding a phone. It is reached from handleValidateAuthCode with the validated
	 * "phone" and "authCode", or as the intent's first page with an empty Bundle. The password
	 * typed here is sent with that phone.
	 */
	private void startSetNewPwdView(final Bundle bundle) {
		uac_gameassist_content_head.setVisibility(View.VISIBLE);
		uac_gameassist_head_left_tv.setVisibility(View.VISIBLE);
		uac_gameassist_head_left_tv.setText(L10NString.getInstance().getString("umgr_gameassist_setnewpwd"));

		uac_gameassist_content_body.setVisibility(View.VISIBLE);

		uac_gameassist_content_ly1.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly1_et.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly1_et.setHint(L10NString.getInstance().getString("umgr_gameassist_input_newpwd_hint"));

		uac_gameassist_content_ly4.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly4_no_bn.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly4_yes_bn.setVisibility(View.VISIBLE);
		
		//back按钮监听
		uac_gameassist_content_ly4_no_bn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		uac_gameassist_content_ly4_yes_bn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = bundle.getString("phone");
				String authCode = bundle.getString("authCode");
				String newPwd = uac_gameassist_content_ly1_et.getText().toString().trim();

				doBindPhone(phone, authCode, newPwd);
			}
		});
	}

	/**
	 * Only the password is checked locally, because the phone was already validated with its code
	 * on the bind page. On success the bound phone becomes the login name.
	 */
	protected void doBindPhone(final String phoneNum, String authCode, final String inputPwd) {
		if(!isPwdValid(inputPwd)){
			showProgress(false);
			sendMessage(MSG_WHAT_ERROR, Rcode.ILLEGAL_PASSWORD);
			return;
		}
		showProgress(true);
		getLoginAgent().bindPhoneNo(appId, uid, username, phoneNum, inputPwd, new LoginAgent.OnBindListener() {
			@Override
			public void onBind(int rcode) {
				LOG.i(TAG,"[rcode:" + rcode + "][phoneNum:" + phoneNum + "] bindPhoneNo callback");
				showProgress(false);
				if(0==rcode){
					// Persistence is updated before logging in, so the stored name and password
					// already point at the phone when doLogin runs.
					getPersistence().updateUser(username,phoneNum);
					getPersistence().updatePwd(phoneNum, inputPwd);
					ToastHelper.getInstance().
					shortToast(mContext, L10NString.getInstance().getString("umgr_gameassist_tempuser_forward_succeed"));
					// Logs in again with the phone as the user name; the dialog closes only once
					// that login succeeds.
					doLogin(phoneNum,inputPwd);
				}else{
					sendMessage(MSG_WHAT_ERROR, rcode);
				}
			}
		});
	}
	
	/**
	 * A failed login shows an error toast and leaves the page open, with the bind already done on
	 * the server.
	 */
	protected void doLogin(String username,String password){
		getLoginAgent().login(username,password,appId,new LoginAgent.OnLoginListener() {
			@Override
			public void onLogin(int rcode, String uid, String sessionId) {
				if(rcode==0){
					// The session id is refreshed from what persistence holds after the new login,
					// not from the sessionId argument.
					sid=getPersistence().getLoginInfo().getRTKT();
					finish();
				}
				else{
					sendMessage(MSG_WHAT_ERROR, rcode);
				}
			}
		});
	}

	/**
	 * First step of the forgotten-password path, opened by the change-password page's link. Its
	 * code comes from the find-password request, unlike the code on the bind page.
	 */
	private void startPhoneVerification(Bundle bundle) {
		uac_gameassist_content_head.setVisibility(View.VISIBLE);
		uac_gameassist_head_left_tv.setVisibility(View.VISIBLE);
		uac_gameassist_head_left_tv.setText(L10NString.getInstance().getString("umgr_gameassist_phone_check"));

		uac_gameassist_content_body.setVisibility(View.VISIBLE);

		uac_gameassist_content_ly1.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly1_et.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly1_et.setHint(L10NString.getInstance().getString("umgr_gameassist_input_phone_hint"));

		uac_gameassist_content_ly3.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly3_et.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly3_et.setHint(L10NString.getInstance().getString("umgr_gameassist_phone_code"));
		uac_gameassist_content_ly3_bn.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly3_bn.setText(L10NString.getInstance().getString("umgr_gameassist_phone_getcode"));

		uac_gameassist_content_ly4.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly4_no_bn.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly4_yes_bn.setVisibility(View.VISIBLE);

		// The change-password link opens this page with null, so the field stays empty. When
		// back() returns here from the next page, the popped Bundle holds only "type", and the
		// phone field is empty again.
		if (bundle != null) {
			String phone = bundle.getString("phone");
			uac_gameassist_content_ly1_et.setText(phone != null ? phone : "");
		}

		uac_gameassist_content_ly3_bn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The phone is checked with isUsernameValid before a code is requested; a bad
				// value only shows a toast.
				String inputPhoneNum = uac_gameassist_content_ly1_et.getText().toString().trim();
				if(!isUsernameValid(inputPhoneNum)){
					ToastHelper.getInstance().shortToast(
							mContext, 
							L10NString.getInstance().getString("umgr_error_illigel_username"));
					return;
				}
				doResetPwdAuthCode(inputPhoneNum);
			}
		});
		uac_gameassist_content_ly4_no_bn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		uac_gameassist_content_ly4_yes_bn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", type);
				mStack.push(bundle);
				
				// Moves on without asking the server: the code is carried to the next page, where
				// isAuthCodeValid and then resetPassword check it.
				String authCode = uac_gameassist_content_ly3_et.getText().toString().trim();
				String phone = uac_gameassist_content_ly1_et.getText().toString().trim();

				bundle = new Bundle();
	    		bundle.putString("authCode", authCode);
	    		bundle.putString("phone", phone);
				// type is set before refresh, which draws whatever type holds.
				type = GameAssistContant.ACTIVITY_TYPE_CHNAGENEWPWD;
				refresh(bundle);
			}
		});
		// Editing the phone after requesting a code stops the countdown and frees the button.
		uac_gameassist_content_ly1_et.addTextChangedListener(mBindPhoneUserTextWatcher);
	}
	
	/**
	 * Requests a find-password code for the typed phone; the countdown and SMS handling are shared
	 * with the bind flow.
	 */
	protected void doResetPwdAuthCode(final String username) {
		showProgress(true);
		getLoginAgent().requestFindPwdAuthCode(username,new LoginAgent.OnRequestAuthCodeListener() {
			@Override
			public void onRequestAuthCode(int rcode) {
				showProgress(false);
				LOG.i(TAG,"[rcode:" + rcode + "] request findpwd authCode callback");
				handleRequestAuthCode(rcode,username);
			}
		});
	}

	/**
	 * Same as the one-argument handleRequestAuthCode, except that a received code is posted as
	 * MSG_WHAT_FINDPWD_AUTHCODE_RECEIVED.
	 */
	private void handleRequestAuthCode(int rcode, String username) {
		if(0 == rcode){
			// Cleared before the first tick, so the 60 below is shown instead of ending the
			// countdown at once.
			abortCountdown = false;
			sendMessage(MSG_WHAT_COUNTDOWN, 60);
			// The button stays unclickable until the countdown ends or is aborted.
			uac_gameassist_content_ly3_bn.setClickable(false);
			getSMSAgent().recvAuthCode(new SMSAgent.OnRecvListener() {
				@Override
				public void onReceived(String authCode) {
					Bundle data = new Bundle();
					data.putString("authCode", authCode);
					sendMessage(MSG_WHAT_FINDPWD_AUTHCODE_RECEIVED, data);
					// Set after posting the code, so the next countdown tick restores the button.
					// Filling the code field leaves this flag alone because the watcher is only on
					// the phone field.
					abortCountdown = true;
				}
			});
		}else{
			sendMessage(MSG_WHAT_ERROR, rcode);
		}
	}

	/**
	 * Bind-phone page, also shown to temporary and unbound accounts in place of the info page. Its
	 * flow is: request a code, validate the phone and code on the server, then set the password on
	 * the new-password page.
	 */
	private void startUpgradeView(Bundle bundle) {
		uac_gameassist_content_head.setVisibility(View.VISIBLE);
		uac_gameassist_head_left_tv.setVisibility(View.VISIBLE);
		uac_gameassist_head_left_tv.setText(L10NString.getInstance().getString("umgr_gameassist_bindphone"));

		uac_gameassist_content_body.setVisibility(View.VISIBLE);

		uac_gameassist_content_ly1.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly1_et.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly1_et.setHint(L10NString.getInstance().getString("umgr_gameassist_input_phone_hint"));

		uac_gameassist_content_ly3.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly3_et.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly3_et.setHint(L10NString.getInstance().getString("umgr_gameassist_phone_code"));
		uac_gameassist_content_ly3_bn.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly3_bn.setText(L10NString.getInstance().getString("umgr_gameassist_phone_getcode"));

		uac_gameassist_content_tv.setVisibility(View.VISIBLE);
		uac_gameassist_content_tv.setText(L10NString.getInstance().getString("umgr_gameassist_information_tip"));

		uac_gameassist_content_ly4.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly4_no_bn.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly4_yes_bn.setVisibility(View.VISIBLE);

		// A phone is present when back() returns from the new-password page, whose pushed Bundle
		// was filled in handleValidateAuthCode.
		if (bundle != null) {
			String phone = bundle.getString("phone");
			uac_gameassist_content_ly1_et.setText(phone != null ? phone : "");
		}

		uac_gameassist_content_ly3_bn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String inputUser = uac_gameassist_content_ly1_et.getText().toString().trim();
				if(!isUsernameValid(inputUser)){
					ToastHelper.getInstance().shortToast(
							mContext,
							L10NString.getInstance().getString("umgr_error_illigel_username"));
					return;
				}
				doRequestAuthCode(inputUser);
			}
		});
		uac_gameassist_content_ly4_no_bn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		uac_gameassist_content_ly4_yes_bn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String phone = uac_gameassist_content_ly1_et.getText().toString().trim();
				String authCode = uac_gameassist_content_ly3_et.getText().toString().trim();
				// Both values are trimmed and validated locally before the server sees them.
				doValidateAuthCode(phone, authCode);
			}
		});
		uac_gameassist_content_ly1_et.addTextChangedListener(mBindPhoneUserTextWatcher);
	}
	
	/**
	 * Change-password page with rows for the old and new password; the first row's right text is a
	 * forgot-password link.
	 */
	private void startChangePwdView(final Bundle bundle) {
		uac_gameassist_content_head.setVisibility(View.VISIBLE);
		uac_gameassist_head_left_tv.setVisibility(View.VISIBLE);
		uac_gameassist_head_left_tv.setText(L10NString.getInstance().getString("umgr_gameassist_set_pwd"));

		uac_gameassist_content_body.setVisibility(View.VISIBLE);

		uac_gameassist_content_ly1.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly1_tv_left.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly1_et.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly1_tv_right.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly1_tv_left.setText(L10NString.getInstance().getString("umgr_gameassist_oldpwd"));
		uac_gameassist_content_ly1_et.setHint(L10NString.getInstance().getString("umgr_gameassist_input_oldpwd_hint"));
		uac_gameassist_content_ly1_tv_right.setText(L10NString.getInstance().getString("umgr_gameassist_forget_pwd"));
		uac_gameassist_content_ly1_tv_right.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		uac_gameassist_content_ly1_tv_right.setTextColor(Color.RED);

		uac_gameassist_content_ly2.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly2_tv_left.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly2_et.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly2_tv_right.setText(L10NString.getInstance().getString("umgr_gameassist_forget_pwd"));
		// INVISIBLE, unlike GONE, keeps this right cell's space in the second row.
		uac_gameassist_content_ly2_tv_right.setVisibility(View.INVISIBLE);
		uac_gameassist_content_ly2_tv_left.setText(L10NString.getInstance().getString("umgr_gameassist_newpwd"));
		uac_gameassist_content_ly2_et.setHint(L10NString.getInstance().getString("umgr_gameassist_input_newpwd_hint"));

		uac_gameassist_content_ly4.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly4_no_bn.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly4_yes_bn.setVisibility(View.VISIBLE);

		// The old and new text come back when back() returns from the phone check page, whose link
		// stored them.
		if (bundle != null) {
			String oldPwd = bundle.getString("oldpwd");
			String newPwd = bundle.getString("newpwd");
			uac_gameassist_content_ly1_et.setText(oldPwd != null ? oldPwd : "");
			uac_gameassist_content_ly2_et.setText(newPwd != null ? newPwd : "");
		}

		// Saves both fields before leaving, because hideAllView empties them in the next refresh.
		uac_gameassist_content_ly1_tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", type);
				bundle.putString("oldpwd",uac_gameassist_content_ly1_et.getText().toString());
				bundle.putString("newpwd",uac_gameassist_content_ly2_et.getText().toString());
				
				mStack.push(bundle);
				type = GameAssistContant.ACTIVITY_TYPE_PHONEVERIFICATION;
				refresh(null);
			}
		});
		uac_gameassist_content_ly4_no_bn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		uac_gameassist_content_ly4_yes_bn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These are read untrimmed, unlike the fields on the other pages.
				String oldpwd = uac_gameassist_content_ly1_et.getText().toString();
				String newpwd = uac_gameassist_content_ly2_et.getText().toString();
				doModifyPwd(oldpwd,newpwd);
			}

		});
	}

	// 用户信息界面view
	private void startInfoView(Bundle bundle) {
		// The info type is drawn only after getUserdate found a bound phone, or by back() from the
		// logout page. So username holds the server nickname and mPhoneNum holds the bound phone.
		uac_gameassist_content_head.setVisibility(View.VISIBLE);
		uac_gameassist_head_left_tv.setVisibility(View.VISIBLE);
		uac_gameassist_head_left_tv.setText(L10NString.getInstance().getString("umgr_gameassist_me"));
		uac_gameassist_head_right_tv.setVisibility(View.VISIBLE);
		uac_gameassist_head_right_tv.setText(L10NString.getInstance().getString("umgr_gameassist_chanageuser"));
		//文字下划线
		uac_gameassist_head_right_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		uac_gameassist_content_body.setVisibility(View.VISIBLE);

		uac_gameassist_info_body.setVisibility(View.VISIBLE);
		uac_gameassist_info_iv.setVisibility(View.VISIBLE);
		uac_gameassist_info_tv1.setVisibility(View.VISIBLE);
		uac_gameassist_info_tv2.setVisibility(View.VISIBLE);
		// The default logo is set first and is replaced only if the download below succeeds.
		uac_gameassist_info_iv.setImageDrawable(mCustomResourceMgmt.getDrawable("uac_logo", false));
		
		uac_gameassist_content_ly4.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly4_only_bn.setVisibility(View.VISIBLE);
		uac_gameassist_content_ly4_only_bn.setVisibility(View.VISIBLE);
		
		//退出按钮
		uac_gameassist_content_ly4_only_bn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		//切换账号
		uac_gameassist_head_right_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A temporary account, or a login kept only by the account app (logout then checks no
				// password), logs out at once with an empty password. Others first go to page 6 to
				// enter their password.
				boolean isTmpUser = null == getPersistence().getLoginInfo() || isTemporaryAccount(getPersistence().getLoginInfo().getUser());
				
				if(isTmpUser){
					changeUser("");
				}else{
					Bundle bundle = new Bundle();
					bundle.putInt("type", type);
					mStack.push(bundle);
					type = GameAssistContant.ACTIVITY_TYPE_LOGOUT;
					sendMessage(GAMEASSIST_REFFESH);
				}
				
			}
		});
		
		uac_gameassist_info_tv1.setText(L10NString.getInstance().getString("umgr_gameassist_user", username));
		uac_gameassist_info_tv2.setText(L10NString.getInstance().getString("umgr_gameassist_binded_phone",  mPhoneNum));


		 // User info is fetched again each time this page is drawn, and each time a head icon URL
		 // comes back, the logo is downloaded.
		 getLoginAgent().getUserInfo(uid, new LoginAgent.OnUserInfoListener() {

	            @Override
	            public void onUserInfo(int rcode, String uid, Bundle userInfo) {
	                handleUserInfoCallback(rcode, userInfo);
	            }
	        });
	}
	
	/**
	 * Logs out the current uid and sid with the given password. Success closes the dialog after
	 * the listeners are told, and failure only shows an error toast.
	 */
	private void changeUser(String pwd) {
	        getLoginAgent().logout(uid, sid, pwd, new LoginAgent.OnLogoutListener() {
	            @Override
	            public void onLogout(int rcode, String uid) {
	                if (rcode == 0) {
	                	ToastHelper.getInstance().shortToast(mContext, L10NString.getInstance().getString("uac_logout_succeed"));
	                	
	                	//切换账号后 发送监听
	                    noticeSwitchAccount();
	                    	finish();
	                }else{
	                	sendMessage(MSG_WHAT_ERROR,rcode);
					}
	            }
	     });
	}
	
	/** Tells the assistant's switch-account listeners that the account was switched. */
	protected void noticeSwitchAccount() {
		GameAssistApi.noticeSwitchAccountListen(mContext);
	}

	/**
	 * Only the old password passes isPwdValid before the request. A rejected change shows the
	 * server's rcode as a toast and keeps the page.
	 */
	private void doModifyPwd(String oldPwd, String newPwd) {
		//判断用户密码的合法性
		if(!isPwdValid(oldPwd)){
			ToastHelper.getInstance().shortToast(
					mContext,
					L10NString.getInstance().getString("umgr_error_illigel_pwd") 
			        );
			return;
		}
		//判断uid,sid是否合法
		if(uid==null||sid==null){
			ToastHelper.getInstance().shortToast(
					mContext,
					L10NString.getInstance().getString("umgr_rcode_get_userinfo_failure")
			       );
			return;
		}
		//本地合法后的开始提交
		showProgress(true);
		// The persisted name or server nickname is sent with uid and sid; success closes the
		// dialog.
		getLoginAgent().changePassword(username,uid, sid, oldPwd, newPwd, new LoginAgent.OnChangeListener() {
			
			@Override
			public void onChanged(int rcode) {
				showProgress(false);
				if(0 == rcode){
					ToastHelper.getInstance().shortToast(mContext,
							L10NString.getInstance().getString("umgr_rcode_modify_pwd_success")
							);
					finish();
				}else{
					sendMessage(MSG_WHAT_ERROR, rcode);
				}
			}
		});
	}
	
	/**
	 * Requests a bind-phone code; the result goes to the one-argument handleRequestAuthCode.
	 */
	private void doRequestAuthCode(final String phoneNum) {
		showProgress(true);
		getLoginAgent().requestAuthCode(phoneNum,new LoginAgent.OnRequestAuthCodeListener() {
			
			@Override
			public void onRequestAuthCode(int rcode) {
				LOG.i(TAG,"[rcode:" + rcode + "][username:"+ phoneNum +"] request authCode callback");
				showProgress(false);
				handleRequestAuthCode(rcode);
			}
		});
	}

	/**
	 * On success it starts the 60-second countdown, locks the button and waits for the SMS agent
	 * to read the code. On failure the rcode becomes an error toast and the button stays usable.
	 */
	private void handleRequestAuthCode(int rcode) {
		if(0 == rcode){
			abortCountdown = false;
			sendMessage(MSG_WHAT_COUNTDOWN, 60);
			uac_gameassist_content_ly3_bn.setClickable(false);
			getSMSAgent().recvAuthCode(new SMSAgent.OnRecvListener() {
				@Override
				public void onReceived(String authCode) {
					Bundle data = new Bundle();
					data.putString("authCode", authCode);
					sendMessage(MSG_WHAT_AUTHCODE_RECEIVED, data);
					abortCountdown = true;
				}
			});
		}else{
			sendMessage(MSG_WHAT_ERROR, rcode);
		}
	}
	
	/**
	 * The local checks run phone first and then code, so a bad phone hides a bad code. Only rcode
	 * 0 from the server moves on.
	 */
	private void doValidateAuthCode(final String phoneNum, final String authCode) {
		//判断用户名的合法性
		if(!isUsernameValid(phoneNum)){
			sendMessage(MSG_WHAT_ERROR, Rcode.ILLEGAL_USERNAME);
			return;
		}
		//判断验证码的合法性
		if(!isAuthCodeValid(authCode)){
			sendMessage(MSG_WHAT_ERROR, Rcode.ILLEGAL_AUTHCODE);
			return;
		}
		showProgress(true);
		getLoginAgent().validateAuthCode(phoneNum,authCode,new LoginAgent.OnValidateAuthCodeListener() {
			@Override
			public void onValidateAuthCode(int rcode) {
				showProgress(false);
				if(rcode == 0){
					LOG.i(TAG,"[rcode:" + rcode + "] validate authCode callback");
					handleValidateAuthCode(rcode,phoneNum,authCode);
				}else{
					sendMessage(MSG_WHAT_ERROR, rcode);
				}
			}
		});
	}

	private void handleValidateAuthCode(int rcode,String phoneNum,String authCode) {
		if(0 == rcode){
			ToastHelper.getInstance().shortToast(
					mContext,
					L10NString.getInstance().getString("umgr_gameassist_code_succeed")
					);
			// The pushed Bundle keeps the phone together with the bind page's type, so back()
			// redraws the bind page with the phone filled in.
			Bundle bundle = new Bundle();
        	bundle.putString("phone", phoneNum);
        	bundle.putInt("type", type);
        	mStack.push(bundle);
        	
        	// The next page gets the validated phone and code in a fresh Bundle.
        	bundle = new Bundle();
        	bundle.putString("phone", phoneNum);
        	bundle.putString("authCode", authCode);
        	type = GameAssistContant.ACTIVITY_TYPE_SETNEWPWD;
        	// 只记录键名，不把验证码写进日志
        	LOG.d(TAG,"handleValidateAuthCode  mBundle : " + bundle.keySet());
        	
        	// Posted instead of refreshed directly, so the redraw runs when the handler delivers
        	// the message.
        	sendMessage(GAMEASSIST_REFFESH, bundle);
		}else{
			sendMessage(MSG_WHAT_ERROR, rcode);
		}
	}

	/**
	 * An empty stack closes the dialog, so back on the first page exits. Otherwise the popped
	 * Bundle both restores type and refills that page's fields.
	 */
	private void back() {
		if (mStack == null||mStack.isEmpty()) {
			finish();
		} else {
			Bundle bundle = mStack.pop();
			type = bundle.getInt("type");
			refresh(bundle);
		}
	}

	/**
	 * Sets default texts and backgrounds once; each start method then overwrites the header text
	 * and hints for its page.
	 */
	private void initRes() {
		SDKUtils.setBackground(uac_gameassist_content_head, mCustomResourceMgmt.getDrawable("uac_gameassist_dialog_head_bg", true));
		uac_gameassist_head_left_tv.setText(L10NString.getInstance().getString("umgr_gameassist_bindphone"));
		uac_gameassist_head_right_tv.setText(L10NString.getInstance().getString("umgr_gameassist_chanageuser"));

		SDKUtils.setBackground(uac_gameassist_content_body,
				mCustomResourceMgmt.getDrawable("uac_gameassist_dialog_content_bg", true));

		uac_gameassist_content_ly1_tv_left.setText(L10NString.getInstance().getString("umgr_gameassist_oldpwd"));
		SDKUtils.setBackground(uac_gameassist_content_ly1_et,
				mCustomResourceMgmt.getDrawable("uac_gameassist_et_bg", true));
		uac_gameassist_content_ly1_tv_right.setText(L10NString.getInstance().getString("umgr_gameassist_forgetpwd"));

		uac_gameassist_content_ly2_tv_left.setText(L10NString.getInstance().getString("umgr_gameassist_newpwd"));
		SDKUtils.setBackground(uac_gameassist_content_ly2_et,
				mCustomResourceMgmt.getDrawable("uac_gameassist_et_bg", true));
		uac_gameassist_content_ly2_tv_right.setText(L10NString.getInstance().getString("umgr_gameassist_forgetpwd"));

		SDKUtils.setBackground(uac_gameassist_content_ly3_et,
				mCustomResourceMgmt.getDrawable("uac_gameassist_et_bg", true));
		SDKUtils.setBackground(uac_gameassist_content_ly3_bn,
				mCustomResourceMgmt.getDrawable("uac_gameassist_getcode_bg", true));
		uac_gameassist_content_ly3_bn.setText(L10NString.getInstance().getString("umgr_gameassist_phone_getcode"));

		uac_gameassist_content_tv.setText(L10NString.getInstance().getString("umgr_gameassist_information_tip"));

		uac_gameassist_content_ly4_no_bn.setText(L10NString.getInstance().getString("umgr_gameassist_back"));
		SDKUtils.setBackground(
				uac_gameassist_content_ly4_no_bn,
				mCustomResourceMgmt.getStatusDrawable("uac_gameassist_back_normal", "uac_gameassist_back_press", true));
		uac_gameassist_content_ly4_yes_bn.setText(L10NString.getInstance().getString("umgr_gameassist_yes"));
		SDKUtils.setBackground(uac_gameassist_content_ly4_yes_bn,
				mCustomResourceMgmt.getStatusDrawable("uac_gameassist_yes_normal", "uac_gameassist_yes_press", true));
		uac_gameassist_content_ly4_only_bn.setText(L10NString.getInstance().getString("umgr_gameassist_back"));
		SDKUtils.setBackground(
				uac_gameassist_content_ly4_only_bn,
				mCustomResourceMgmt.getStatusDrawable("uac_gameassist_back_normal", "uac_gameassist_back_press", true));
		SDKUtils.setBackground(uac_gameassist_content_ly4_backtogame_bn,
				mCustomResourceMgmt.getStatusDrawable("uac_gameassist_yes_normal", "uac_gameassist_yes_press", true));
		uac_gameassist_content_ly4_backtogame_bn.setText(L10NString.getInstance().getString("umgr_gameassist_backgame"));
	}

	/**
	 * Looks up every view by id once. All other methods use these fields, so this must run right
	 * after setContentView.
	 */
	private void initView() {
		uac_gameassist_head_left_tv = (TextView) this.findViewById(R.id.uac_gameassist_head_left_tv);
		uac_gameassist_head_right_tv = (TextView) this.findViewById(R.id.uac_gameassist_head_right_tv);

		uac_gameassist_content_ly1 = (LinearLayout) this.findViewById(R.id.uac_gameassist_content_ly1);
		uac_gameassist_content_ly1_tv_left = (TextView) this.findViewById(R.id.uac_gameassist_content_ly1_tv_left);
		uac_gameassist_content_ly1_et = (EditText) this.findViewById(R.id.uac_gameassist_content_ly1_et);
		uac_gameassist_content_ly1_tv_right = (TextView) this.findViewById(R.id.uac_gameassist_content_ly1_tv_right);
		uac_gameassist_content_ly1_et.setCursorVisible(true);
		
		uac_gameassist_content_ly2 = (LinearLayout) this.findViewById(R.id.uac_gameassist_content_ly2);
		uac_gameassist_content_ly2_tv_left = (TextView) this.findViewById(R.id.uac_gameassist_content_ly2_tv_left);
		uac_gameassist_content_ly2_et = (EditText) this.findViewById(R.id.uac_gameassist_content_ly2_et);
		uac_gameassist_content_ly2_tv_right = (TextView) this.findViewById(R.id.uac_gameassist_content_ly2_tv_right);
		uac_gameassist_content_ly2_et.setCursorVisible(true);
		
		uac_gameassist_content_ly3 = (LinearLayout) this.findViewById(R.id.uac_gameassist_content_ly3);
		uac_gameassist_content_ly3_et = (EditText) this.findViewById(R.id.uac_gameassist_content_ly3_et);
		uac_gameassist_content_ly3_bn = (Button) this.findViewById(R.id.uac_gameassist_content_ly3_bn);
		uac_gameassist_content_ly3_et.setCursorVisible(true);

		uac_gameassist_content_tv = (TextView) this.findViewById(R.id.uac_gameassist_content_tv);

		uac_gameassist_content_ly4 = (LinearLayout) this.findViewById(R.id.uac_gameassist_content_ly4);
		uac_gameassist_content_ly4_yes_bn = (Button) this.findViewById(R.id.uac_gameassist_content_ly4_yes_bn);
		uac_gameassist_content_ly4_no_bn = (Button) this.findViewById(R.id.uac_gameassist_content_ly4_no_bn);
		uac_gameassist_content_ly4_only_bn = (Button) this.findViewById(R.id.uac_gameassist_content_ly4_only_bn);
		uac_gameassist_content_ly4_backtogame_bn = (Button) this.findViewById(R.id.uac_gameassist_content_ly4_backtogame_bn);

		uac_gameassist_content_head = (RelativeLayout) this.findViewById(R.id.uac_gameassist_content_head);
		uac_gameassist_content_body = (LinearLayout) this.findViewById(R.id.uac_gameassist_content_body);
		uac_gameassist_info_body = (RelativeLayout) this.findViewById(R.id.uac_gameassist_info_body);
		uac_gameassist_info_iv = (ImageView) this.findViewById(R.id.uac_gameassist_info_iv);
		uac_gameassist_info_tv1 = (TextView) this.findViewById(R.id.uac_gameassist_info_tv1);
		uac_gameassist_info_tv2 = (TextView) this.findViewById(R.id.uac_gameassist_info_tv2);

		uac_gameassist_auth_body = (RelativeLayout) this.findViewById(R.id.uac_gameassist_auth_body);
		uac_gameassist_auth_iv1 = (ImageView) this.findViewById(R.id.uac_gameassist_auth_iv1);
		uac_gameassist_auth_iv2 = (ImageView) this.findViewById(R.id.uac_gameassist_auth_iv2);
		uac_gameassist_auth_iv3 = (ImageView) this.findViewById(R.id.uac_gameassist_auth_iv3);
	}
	
    /**
     * Attached to the phone field by the bind and phone check pages. Any change, including the
     * empty text hideAllView sets on each refresh or a start method's restored phone, aborts a
     * running countdown and restores the get-code button.
     */
    TextWatcher mBindPhoneUserTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			LOG.d(TAG,"on Bind Phone User text changed, nothing to do ...");
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			uac_gameassist_content_ly1_et.setCursorVisible(true);
			
			LOG.d(TAG,"before Bind Phone User text changed, nothing to do ...");
		} 
		
		@Override
		public void afterTextChanged(Editable s) {
			LOG.d(TAG,"after Bind Phone User text changed, nothing to do ...");
			// Lets the next countdown tick end the countdown as well.
			abortCountdown = true;
			uac_gameassist_content_ly3_bn.setText(
					L10NString.getInstance().getString("umgr_gameassist_phone_getcode"));
			uac_gameassist_content_ly3_bn.setClickable(true);
		}
    };

    
    /**
     * Touches the activity receives outside rootView are reported as handled, while touches inside
     * return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if (!inRangeOfView(rootView,event)) {
    		return true;
		}
    	return false;
    }

	/**
	 * Compares the event's x and y with rootView's on-screen box, and points on the edges count as
	 * inside. Example: a view at (100, 200) that is 300 wide and 400 tall accepts x from 100 to
	 * 400 and y from 200 to 600.
	 */
	private boolean inRangeOfView(View view, MotionEvent ev) { 
		int[] location = new int[2]; 
		view.getLocationOnScreen(location);
		int x = location[0]; 
		int y = location[1]; 
		if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y
		         || ev.getY() > (y + view.getHeight())) { 
			return false; 
		} 
		return true; 
	}

	/**
	 * Hides every view and empties the three text fields, leaving each start method to show only
	 * its own rows. Button listeners are not removed here; a page replaces them when it sets them
	 * again.
	 */
	private void hideAllView() {

		uac_gameassist_head_left_tv.setVisibility(View.GONE);
		uac_gameassist_head_right_tv.setVisibility(View.GONE);

		uac_gameassist_content_ly1.setVisibility(View.GONE);
		uac_gameassist_content_ly1_tv_left.setVisibility(View.GONE);
		uac_gameassist_content_ly1_et.setVisibility(View.GONE);
		uac_gameassist_content_ly1_et.setText("");
		uac_gameassist_content_ly1_tv_right.setVisibility(View.GONE);

		uac_gameassist_content_ly2.setVisibility(View.GONE);
		uac_gameassist_content_ly2_tv_left.setVisibility(View.GONE);
		uac_gameassist_content_ly2_et.setVisibility(View.GONE);
		uac_gameassist_content_ly2_et.setText("");
		uac_gameassist_content_ly2_tv_right.setVisibility(View.GONE);

		uac_gameassist_content_ly3.setVisibility(View.GONE);
		uac_gameassist_content_ly3_et.setVisibility(View.GONE);
		uac_gameassist_content_ly3_et.setText("");
		uac_gameassist_content_ly3_bn.setVisibility(View.GONE);

		uac_gameassist_content_tv.setVisibility(View.GONE);

		uac_gameassist_content_ly4.setVisibility(View.GONE);
		uac_gameassist_content_ly4_yes_bn.setVisibility(View.GONE);
		uac_gameassist_content_ly4_no_bn.setVisibility(View.GONE);
		uac_gameassist_content_ly4_only_bn.setVisibility(View.GONE);
		uac_gameassist_content_ly4_backtogame_bn.setVisibility(View.GONE);

		uac_gameassist_content_head.setVisibility(View.GONE);
		uac_gameassist_content_body.setVisibility(View.GONE);
		uac_gameassist_info_body.setVisibility(View.GONE);
		uac_gameassist_info_iv.setVisibility(View.GONE);
		uac_gameassist_info_tv1.setVisibility(View.GONE);
		uac_gameassist_info_tv2.setVisibility(View.GONE);

		uac_gameassist_auth_body.setVisibility(View.GONE);
		uac_gameassist_auth_iv1.setVisibility(View.GONE);
		uac_gameassist_auth_iv2.setVisibility(View.GONE);
		uac_gameassist_auth_iv3.setVisibility(View.GONE);

	}
	
	/**
	 * The back key pops the page stack or closes the dialog through back(); the method returns
	 * false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){ 
			back();
		}
		return false;
	}
}
