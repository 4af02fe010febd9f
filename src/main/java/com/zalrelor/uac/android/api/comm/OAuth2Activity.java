/*
 * Shows a consent screen where the stored login user authorizes an app, then returns that app's
 * token or authorization code to the caller. onCreate builds the views and posts a start message.
 * doStart loads the default login info and asks LoginAgent for user info and app info; their
 * callbacks post messages to the static THandler, and onHandleMessage updates the views on the
 * main thread. When app info arrives it is stored in appInfo, which doGetToken needs, and an
 * optional 30-second countdown may then request the token by itself. doGetToken calls LoginAgent
 * or, when a ticket was passed, WsApi, and the result goes through finishView to setResult and to
 * the ActivityResponse carried in the intent.
 */
package com.zalrelor.uac.android.api.comm;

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
import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.common.ws.WsApi;
import com.zalrelor.uac.android.common.ws2.LoginAgent;

import java.lang.ref.WeakReference;

/**
 * Handles its own clicks; every view change caused by a network callback is posted as a message
 * and done in onHandleMessage.
 */
public class OAuth2Activity extends HandlerActivity<OAuth2Activity> implements View.OnClickListener {
	private final static String TAG = "OAuth2Activity";

	/**
	 * The progress codes stay below MSG_WHAT_OFFSET, and the flow codes sit above it at 17 to 23,
	 * so the two groups never share a value.
	 */
	private static final int MSG_WHAT_PROGRESS_SHOW = 0;
	private static final int MSG_WHAT_PROGRESS_HIDE = 1;

	public static final int MSG_WHAT_OFFSET = 16;
	
	private static final int MSG_WHAT_START = MSG_WHAT_OFFSET + 1;
	private static final int MSG_WHAT_ERROR = MSG_WHAT_OFFSET + 2;
	
	private static final int MSG_WHAT_APPINFO  = MSG_WHAT_OFFSET + 3;
	private static final int MSG_WHAT_USERINFO = MSG_WHAT_OFFSET + 4;
	private static final int MSG_WHAT_COUNTDOWN = MSG_WHAT_OFFSET + 5;
	
	private static final int MSG_WHAT_APPLOGO  = MSG_WHAT_OFFSET + 6;
	private static final int MSG_WHAT_USERLOGO = MSG_WHAT_OFFSET + 7;
	
	private ImageView iv3thLogo  = null;
	/**
	 * Written by the logo callback just before MSG_WHAT_APPLOGO is posted, and read when that
	 * message is handled; userLogoContent works the same way with MSG_WHAT_USERLOGO.
	 */
	private byte[]     appLogoContent = null;
	
	private TextView  tv3thName = null;
	private ImageView  ivUserLogo = null;
	private byte[] userLogoContent = null;
	private TextView  tvUser     = null;
	private TextView  tvSwitchUser = null;
	
	private Button    btnAuth    = null;
	private TextView  tvScope   = null;
	private TextView  tvPromptAllow   = null;
	
	/**
	 * Set by doStart from storage; doGetToken uses its uid and RTKT, and handleUserInfoCallback
	 * uses its user name.
	 */
	private LoginInfo preferLoginInfo = null;
	/**
	 * Stays null until the app info callback succeeds, so authorizing before then does nothing.
	 */
	private Bundle appInfo = null;
	
	/**
	 * Replaced on each onCreate; the messages of every instance go through whichever handler was
	 * created last.
	 */
	private static THandler handler = null;
	
	/**
	 * Starts true so no countdown tick can request a token until doGetTokenDelayedOrNot clears it;
	 * the click handlers, onClickBack and onDestroy set it again.
	 */
	private boolean abortCountdown = true;
	
	private TextView 		   tvTitle = null;
	
	private ProgressDialog progressDialog = null;
	
	private RelativeLayout authLayout = null;
	private ImageView ivZalrelor = null;
	private ImageView ivRelation = null;
	
	private TextView uacName = null;
	
	RelativeLayout userLayout = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setScreenOrientation();
	    // A missing extra reads as 0, so by default the layout is requested with true.
	    int orientation = getIntent().getIntExtra("screenOrientation", 0);
	    View view = CustomResourceMgmt.getInstance(getApplicationContext()).getLayout(
                "uac_other_auth", orientation == 0);
	    LOG.d(TAG, "on create ...");

	    setContentView(view);
	    
	    initTitle(L10NString.getInstance().getString("umgr_title_auth"), R.id.uac_auth_header);
	    
	    authLayout = (RelativeLayout)findViewById(R.id.uac_auth_layout);
	    ivZalrelor = (ImageView)findViewById(R.id.uac_auth_logo);
	    uacName = (TextView)findViewById(R.id.uac_auth_name);
	    ivRelation = (ImageView)findViewById(R.id.uac_auth_relation);
	    
	    iv3thLogo = (ImageView)findViewById(R.id.uac_auth_3th_logo);
	    tv3thName = (TextView)findViewById(R.id.uac_auth_3th_name);
	    userLayout = (RelativeLayout)findViewById(R.id.uac_auth_user_layout);
	    ivUserLogo = (ImageView)findViewById(R.id.uac_auth_user_logo);
	    tvUser = (TextView)findViewById(R.id.uac_auth_user_name);
	    tvSwitchUser = (TextView)findViewById(R.id.uac_auth_switch_user);
	    
	    
	    btnAuth = (Button)findViewById(R.id.uac_auth_and_login);
	    tvScope = (TextView)findViewById(R.id.uac_auth_scope);
	    tvPromptAllow = (TextView)findViewById(R.id.uac_auth_scope_prompt_allow);
	    // Lets a long allow prompt scroll inside its own view.
	    tvPromptAllow.setMovementMethod(ScrollingMovementMethod.getInstance());
	    // Must come after every findViewById above, because initView writes into those fields.
	    initView();
	    btnAuth.setOnClickListener(this);
	    tvSwitchUser.setOnClickListener(this);
	    // Created before the start message is sent, because the sendMessage overloads drop any
	    // message while handler is null.
	    handler = new THandler(this);
	    
	    // These three values are read here only for the log; doStart and doGetToken read the
	    // intent again.
	    String appId = getIntent().getStringExtra("appId");
	    String uid = getIntent().getStringExtra("uid");
	    boolean countDown = getIntent().getBooleanExtra("countdown", false);
	    // Posting the start makes doStart run after onCreate has returned and the layout is set.
	    sendMessage(MSG_WHAT_START);
	    LOG.i(TAG, "[appId:" + appId + "][uid:" + uid + "][countDown:" + countDown + "] on create done ...");
	}
	
	private void initView(){
	    CustomResourceMgmt crMgmt = 
	    	CustomResourceMgmt.getInstance(getApplicationContext());
	    
	    L10NString l10nString = L10NString.getInstance();
	    
	    SDKUtils.setBackground(authLayout, 
	    		crMgmt.getDrawable("uac_auth_user_bg",true));
	    
	    ivZalrelor.setImageDrawable(
	    		crMgmt.getDrawable("uac_logo",false));
	    ivRelation.setImageDrawable(
	    		crMgmt.getDrawable("uac_auth_relation",false));
	    iv3thLogo.setImageDrawable(
	    		crMgmt.getDrawable("uac_3th_default_logo",false));
	    
	    uacName.setText(l10nString.getString("umgr_zalrelor_name"));
	    tv3thName.setText(l10nString.getString("umgr_3th_name"));
	    
	    SDKUtils.setBackground(userLayout, 
	    		crMgmt.getDrawable("uac_switch_user",true));
	    ivUserLogo.setImageDrawable(
	    		crMgmt.getDrawable("uac_auth_user_default_logo",false));
	    tvSwitchUser.setText(l10nString.getString("umgr_switch_user"));
	    
	    SDKUtils.setBackground(btnAuth, 
	    		crMgmt.getStatusDrawable("uac_btn_green_normal_new", "uac_btn_green_pressed_new",true));
	    btnAuth.setTextColor(crMgmt.createSelector("#868b8f","#ffffff"));
	    btnAuth.setText(l10nString.getString("umgr_auth_and_login"));
	    
	    tvPromptAllow.setText(l10nString.getString("umgr_allow_3th_access"));
	}
	
	@Override
	protected void onDestroy() {
	    // A tick that is still queued then takes the abort branch, which only resets the button
	    // text.
	    abortCountdown = true;
		super.onDestroy();
	}

	@Override
	public void onHandleMessage(Message msg) {
		L10NString l10nString = L10NString.getInstance();
		switch (msg.what) {
		case MSG_WHAT_PROGRESS_SHOW:
			// Shows only when a dialog exists and is not already showing; arg1 is read as a string
			// resource id.
			if(null != progressDialog && !progressDialog.isShowing()){
				int resId = msg.arg1;
				progressDialog.setMessage(getResources().getString(resId));
				progressDialog.show();
			}			
			break;
		case MSG_WHAT_PROGRESS_HIDE:
			if(null != progressDialog && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			break;
		case MSG_WHAT_START:
			doStart(); 
			break;
		case MSG_WHAT_ERROR:
			// arg1 holds the rcode, which showToastLonger turns into a message.
			showToastLonger(msg.arg1);
			break;
		case MSG_WHAT_APPINFO:
			String appName = msg.getData().getString("appName");
			// An empty name keeps the default name and allow prompt set in initView.
			if(!TextUtils.isEmpty(appName)){
			    tv3thName.setText(appName);
			    String formatter = l10nString.getString("umgr_allow_3th_access_format");
			    String allow = String.format(formatter, appName);
			    tvPromptAllow.setText(allow);
			}			
			setAppScope(msg.getData().getString("appScope"));
			break;
		case MSG_WHAT_USERINFO:
			String user = msg.getData().getString("username");
			String nickname = msg.getData().getString("nickname");
			// For example, nickname "nick" and user "u100" show as "nick(u100)"; with no nickname
			// only "u100" is shown.
			if(!TextUtils.isEmpty(nickname)){
				user = nickname + "(" + user + ")";
			}			
			tvUser.setText(user);
			break;
		// Ticks once a second: started with 30, it shows 30 at about 1 s and 1 at about 30 s, and
		// count 0 arrives at about 31 s. Count 0 requests the token unless the countdown was
		// aborted. A negative count, or an abort, stops the countdown and restores the plain
		// button text.
		case MSG_WHAT_COUNTDOWN:
			int count = msg.arg1;
			if(abortCountdown || count <= 0){
				if(0 == count && !abortCountdown){
					doGetToken();
				}else{
					LOG.i(TAG, "[abortCountdown:" + abortCountdown + "][count:" + count + "] countdown over ...");
					btnAuth.setText(l10nString.getString("umgr_auth_and_login"));
				}			
				return;
			}
			
			String format = l10nString.getString("umgr_auth_and_login_format");
			btnAuth.setText(String.format(format, count));
			// The decremented count travels in arg1 of the next tick, so no count is kept in a
			// field.
			count--;
			sendMessageDelayed(MSG_WHAT_COUNTDOWN, count, 1000);
			break;
		case MSG_WHAT_APPLOGO:
            setImage(iv3thLogo, appLogoContent);
            break;
        case MSG_WHAT_USERLOGO:
            setImage(ivUserLogo, userLogoContent);
            break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// RESULT_CANCELED makes finishView report onCancel, whatever rcode is passed.
		case R.id.uac_maint_center_title_back:
		    abortCountdown = true;
			finishView(RESULT_CANCELED, Rcode.FAIL, null);
			break;
		case R.id.uac_auth_and_login:
			abortCountdown = true;
			doGetToken();
			break;
		case R.id.uac_auth_switch_user:
		    abortCountdown = true;
			doSwitchUser();
			break;
		}
	}

	
	/**
	 * Only stops the countdown; it does not finish the screen or report a result.
	 */
	protected void onClickBack() {
	    abortCountdown = true;
	}
	
	/**
	 * Puts the resource id in arg1, where the MSG_WHAT_PROGRESS_SHOW case reads it.
	 */
	public void showProgress(boolean show, int resId){
		if(show){
			Message message  = new Message();
			message.what = MSG_WHAT_PROGRESS_SHOW;
			message.arg1 = resId;
			handler.sendMessage(message);
		}else{
			handler.sendEmptyMessage(MSG_WHAT_PROGRESS_HIDE);
		}
	}
	
	/*
	 * 显示进度
	 */
	@Override
	public void showProgress(boolean show) {
		if (show) {
			Message message = new Message();
			message.what = MSG_WHAT_PROGRESS_SHOW;
			message.obj = L10NString.getInstance().getString("umgr_please_holdon");
			handler.sendMessage(message);
		} else {
			handler.sendEmptyMessage(MSG_WHAT_PROGRESS_HIDE);
		}
	}
	
	@Override
	public void showToastLonger(int resId){
		String res = null;
		String resKey = "";
		// resId holds an rcode here; zero or a negative value goes straight to the generic failure
		// key.
		if(resId <= 0){
			resKey = "umgr_rcode_fail";				
		}else{
			resKey = StringResource.getKeyByRcode(resId);
		}	
		
		try {
			res = L10NString.getInstance().getString(resKey);
		} catch (Resources.NotFoundException e) {
			LOG.e(TAG, "[resId:" + resId + "] get string failed(NotFoundException)", e);
		}
		
		try {
			// A failed or empty lookup falls back to the generic failure text, so a toast still
			// appears unless that lookup also throws.
			if(TextUtils.isEmpty(res)){
				res = L10NString.getInstance().getString("umgr_rcode_fail");
				Toast t = Toast.makeText(OAuth2Activity.this, res, Toast.LENGTH_LONG);
				t.show();
			}else{
				Toast t = Toast.makeText(OAuth2Activity.this, res, Toast.LENGTH_LONG);
			    t.show();
			}
		} catch (Resources.NotFoundException e) {
			LOG.e(TAG, "show toast(" + resId + ") failed(NotFoundException)", e);
		}
	
	}
	
	/**
	 * Null content keeps the image that is already shown; an exception while decoding is logged
	 * and the image is left as it is.
	 */
	private void setImage(ImageView view, byte[] content){
		try {
			if(null != content){
				Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
				view.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			LOG.e(TAG, "decode and set image bitmap failed(Exception)");
		}    	
	}
	
	private void setAppScope(String scope){
		if(TextUtils.isEmpty(scope)){
			return;
		}

		// For example, "read,write" becomes "1  read" and "2  write" on two lines; the first entry
		// has no leading newline.
		String[] scopes = scope.split(",");

		StringBuffer sb = new StringBuffer();

		int index = 1;
		for(String tscope : scopes){
			if(1 == index)
				sb.append(index).append("  ").append(tscope);
			else
				sb.append("\n").append(index).append("  ").append(tscope);

			index++;
		}

		tvScope.setText(sb.toString());
	}
	
	private void doStart(){
		// The app info callback hides this progress on success and on failure; the user info
		// callback leaves it alone.
		showProgress(true);
		this.preferLoginInfo = getPersistence().getDefaultLoginInfo();
		if(null == preferLoginInfo){
			// With no stored default login, the screen ends at once and finishView passes
			// LOCAL_STORAGE_FAILURE on to onResponse.
			finishView(RESULT_OK, Rcode.LOCAL_STORAGE_FAILURE, null);
		}else{
			// Shows the stored name at once; MSG_WHAT_USERINFO replaces it with the nickname form
			// later.
			tvUser.setText(preferLoginInfo.getUser());
			//get user info
			getLoginAgent().getUserInfo(preferLoginInfo.getUid(), new LoginAgent.OnUserInfoListener() {
				
				@Override
				public void onUserInfo(int rcode, String uid, Bundle userInfo) {
					LOG.i(TAG, "[rcode:" + rcode + "][uid:" + uid + "] get userInfo callback");	
					// On a non-zero rcode the stored name stays and the default user logo is kept.
					if(0 == rcode)
					    handleUserInfoCallback(rcode, userInfo);
				}
			});
			
			//get app info
			String appId = getIntent().getStringExtra("appId");
			getLoginAgent().getAppInfo(appId, new LoginAgent.OnAppInfoListener() {
				
				@Override
				public void onAppInfo(int rcode, String appId, Bundle info) {
					LOG.i(TAG, "[rcode:" + rcode + "][appId:" + appId + "] get appInfo callback");
					showProgress(false);
					if(0 == rcode){
						// handleAppInfoCallback sets appInfo before the countdown starts, so a
						// tick that reaches zero finds it set.
						handleAppInfoCallback(rcode, appId, info);						
						// start count down
						doGetTokenDelayedOrNot();
					}else{
						// If app info fails, the screen ends and reports that rcode, since the
						// user cannot authorize without it.
						finishView(RESULT_OK, rcode, null);
					}
				}
			});		
		}
	}
	
	/**
	 * Only non-empty values go into the message bundle, so a missing name or scope leaves the
	 * defaults shown; the logo is fetched on its own.
	 */
	private void handleAppInfoCallback(int rcode, String appId,
			Bundle info) {
		String appName = info.getString("appName");
		String appLogoUrl = info.getString("appLogoUrl");
		String appScope = info.getString("appScope");
		Bundle data = new Bundle();
		if(!TextUtils.isEmpty(appName)){
			data.putString("appName", appName);
		}
		if(!TextUtils.isEmpty(appLogoUrl)){
			doGetAppLogo(appLogoUrl);
		}
		if(!TextUtils.isEmpty(appScope)){
			data.putString("appScope", appScope);
		}
		sendMessage(MSG_WHAT_APPINFO, data);
		// Stored last; doGetToken reads appScope from this bundle.
		this.appInfo = info;
	}
    
	private void doGetAppLogo(String appLogoUrl) {
		// A failed fetch posts nothing, so the default logo set in initView stays.
		getLoginAgent().getLogo(appLogoUrl, new LoginAgent.OnLogoListener() {
			
			@Override
			public void onLogo(int rcode, byte[] logo) {
				if(0 == rcode){
					appLogoContent = logo;
					sendMessage(MSG_WHAT_APPLOGO);
				}			
			}
		});
		
	}
	
	private void doGetUserLogo(String appLogoUrl) {
	    // Same flow as doGetAppLogo, but the bytes go to userLogoContent and the user logo view.
	    getLoginAgent().getLogo(appLogoUrl, new LoginAgent.OnLogoListener() {
	        
	        @Override
	        public void onLogo(int rcode, byte[] logo) {
	            if(0 == rcode){
	                userLogoContent = logo;
	                sendMessage(MSG_WHAT_USERLOGO);
	            }           
	        }
	    });
	    
	}
	
	private void doGetTokenDelayedOrNot() {
	    boolean countdown = getIntent().getBooleanExtra("countdown", false);
	    
	    // Without the "countdown" extra the user must press the button; with it, the first tick
	    // comes after 1 s and shows 30.
	    if(countdown){
	        abortCountdown = false;
	        sendMessageDelayed(MSG_WHAT_COUNTDOWN, 30, 1000);
	    }
    }

	private void handleUserInfoCallback(int rcode, Bundle userInfo) {
		// The user name always comes from preferLoginInfo, not from this bundle; only the nickname
		// and head icon come from the callback.
		String nickname = userInfo.getString("nickname");
		String userLogoUrl = userInfo.getString("headIconUrl");
		Bundle data = new Bundle();
		data.putString("username", preferLoginInfo.getUser());
		if(!TextUtils.isEmpty(nickname)){
			data.putString("nickname", nickname);
		}
		if(!TextUtils.isEmpty(userLogoUrl)){
		    doGetUserLogo(userLogoUrl);
		}
		sendMessage(MSG_WHAT_USERINFO, data);
	}
	
	private void doSwitchUser(){
	    abortCountdown = true;
	    // The new API's callers (started with their ticket) restart login on 111, LocalClient on 112.
		finishView(TextUtils.isEmpty(getIntent().getStringExtra("tkt")) ? Constants.RES_CODE_SWITCH_USER : 111);

	}
	
	private void doGetToken() {
		// Until the app info (and its scope) has come, authorize does nothing.
		if(null == appInfo){
			return;
		}
		// May be null when the app info had no scope; it is passed on as it is.
		String scope = appInfo.getString("appScope");
		
		final String appId = getIntent().getStringExtra("appId");
		final String appKey = getIntent().getStringExtra("appKey");
		
		String responseType = getIntent().getStringExtra("responseType");
		
		// Every callback below hides this progress before it handles its rcode.
		showProgress(true);
		String tkt = getIntent().getStringExtra("tkt");
		// A ticket in the intent takes the WsApi path and uses the intent's uid instead of
		// preferLoginInfo.
		if(!TextUtils.isEmpty(tkt)){
			doGetTokenByTicket(getIntent().getStringExtra("uid"), tkt, appId, responseType, scope);
			return;
		}
		// "code" asks for an authorization code with an empty scope argument; any other value,
		// including a missing one, asks for a token with the app's scope.
		if(TextUtils.equal(responseType, "code")){
			getLoginAgent().getAuthCode(preferLoginInfo.getUid(), preferLoginInfo.getRTKT(), 
					appId, "", new LoginAgent.OnAuthCodeListener() {
				
				@Override
				public void onAuthCode(int rcode, String authCode) {
					String prefix = "[rcode:" + rcode + "]";
					LOG.i(TAG, prefix + " get auth code callback");
					showProgress(false);
					if(0 == rcode){
						Intent i = new Intent();
						i.putExtra("appId", appId);
						i.putExtra("appKey", appKey);
						i.putExtra("authCode", authCode);
						finishView(RESULT_OK, 0, i);
					}else if(Rcode.ILLIGEL_APPKEY == rcode){
						finishView(RESULT_OK, rcode, null);
					}else{			
						sendMessage(MSG_WHAT_ERROR,rcode);
					}				
				}
			});
		}else{
			getLoginAgent().getToken(preferLoginInfo.getUid(), preferLoginInfo.getRTKT(),
					appId, appKey, scope, new LoginAgent.OnTokenListener() {
				
				
				@Override
				public void onToken(int rcode, String appId,
						String openId, String thirdId, String token, String refreshToken, long expiresin) {
					LOG.i(TAG, "[rcode:" + rcode + "][appId:" + appId + "][openId:" + openId
							+ "][thirdId:" + thirdId
							+ "][expiresin:" + expiresin
							+ "] get token callback");
					
					showProgress(false);
					if (0 == rcode) {
						Intent i = new Intent();
						// thirdId is added only when non-empty, so callers must allow it to be
						// missing.
						if(!TextUtils.isEmpty(thirdId)){
							i.putExtra("thirdId", thirdId);
						}		
						i.putExtra("appId", appId);
						i.putExtra("appKey", appKey);
						i.putExtra("openId", openId);
						i.putExtra("accessToken", token);
						i.putExtra("refreshToken", refreshToken);				
						i.putExtra("expireTimeMillis", expiresin);
						finishView(RESULT_OK, 0, i);			
					} else if (Rcode.ILLIGEL_APPKEY == rcode) {
						finishView(RESULT_OK, rcode, null);
					} else {
						sendMessage(MSG_WHAT_ERROR,rcode);
					}

				}
			});
		}
	}
	
	/**
	 * For the new API's callers, which give the user's ticket: the code or token comes from the
	 * web services, with whether the user still has to give a real name and ID card (idcard).
	 */
	private void doGetTokenByTicket(String uid, String tkt, final String appId, String responseType, String scope) {
		WsApi wsApi = WsApi.get(getApplicationContext(), null, null);
		if(TextUtils.equal(responseType, "code")){
			wsApi.getAuthCode(uid, tkt, appId, scope, new BasicWsApi.OnAuthCodeListener() {
				@Override
				public void onDone(int rcode, String code, int setidcard, int setidcardskip) {
					Intent i = new Intent();
					// The same code is put under both "code" and "authCode", so callers can read
					// either key.
					i.putExtra("code", code);
					i.putExtra("authCode", code);
					onTicketResult(rcode, appId, setidcard, setidcardskip, i);
				}
			});
		}else{
			wsApi.getTokenImplicit(uid, tkt, appId, scope, new BasicWsApi.OnTokenListener() {
				@Override
				public void onDone(int rcode, String openId, String accessToken, String refreshToken, long expiresin,
						int setidcard, int setidcardskip) {
					Intent i = new Intent();
					i.putExtra("openId", openId);
					i.putExtra("accessToken", accessToken);
					i.putExtra("refreshToken", refreshToken);
					i.putExtra("expireTimeMillis", expiresin);
					onTicketResult(rcode, appId, setidcard, setidcardskip, i);
				}
			});
		}
	}

	/**
	 * Both ticket calls end here; on success the appId and both idcard flags are added to the
	 * intent built by the callback.
	 */
	private void onTicketResult(int rcode, String appId, int setidcard, int setidcardskip, Intent i) {
		showProgress(false);
		if (0 == rcode) {
			i.putExtra("appId", appId);
			i.putExtra("idcard", setidcard);
			i.putExtra("idcardskip", setidcardskip);
			finishView(RESULT_OK, 0, i);
		} else if (Rcode.ILLIGEL_APPKEY == rcode) {
			finishView(RESULT_OK, rcode, null);
		} else {
			sendMessage(MSG_WHAT_ERROR, rcode);
		}
	}

	@Override
	public void sendMessage(int what){
		// Each overload below drops the message silently while handler is null, for example before
		// onCreate creates it.
		if(null != handler){
			handler.sendEmptyMessage(what);
		}
	}
	
	@Override
	public void sendMessage(int what, int arg1){
		if(null != handler){
			Message message  = new Message();
			message.what = what;
			message.arg1 = arg1;
			handler.sendMessage(message);
		}
	}
	
	@Override
	public void sendMessageDelayed(int what, int arg1, long delayMillis){
		// The countdown uses this overload to post its next tick a second later.
		if(null != handler){
			Message message  = new Message();
			message.what = what;
			message.arg1 = arg1;
			handler.sendMessageDelayed(message, delayMillis);
		}
	}
	
	@Override
	public void sendMessage(int what, int arg1, Bundle data){
		if(null != handler){
			Message message  = new Message();
			message.what = what;
			message.arg1 = arg1;
			message.setData(data);
			handler.sendMessage(message);
		}
	}
	
	@Override
	public void sendMessage(int what, Bundle data){
		if(null != handler){
			Message message  = new Message();
			message.what = what;
			message.setData(data);
			handler.sendMessage(message);
		}
	}

	@Override
	protected void finishView(int resultCode, int rcode, Intent rdata) {
		LOG.i(TAG, "[resultCode:" + resultCode
				+ "][rcode:" + rcode + "][rdata:" + rdata
				+ "] finish view ...");
		// A null intent is replaced so the rcode can always be returned to the caller.
		if(null == rdata){
			rdata = new Intent();
		}
		rdata.putExtra("rcode", rcode);
		setResult(resultCode, rdata);
		finish();
		// RESULT_CANCELED becomes onCancel; login forward and switch user also add responseCode;
		// otherwise the rcode decides, so RESULT_OK with 0 gives onResult with the intent's extras
		// and any other code other than 1 gives onError.
		if(RESULT_CANCELED == resultCode){
			onResponse(1, rdata);
		}else if(Constants.RES_CODE_LOGIN_FORWARD == resultCode){
			rdata.putExtra("responseCode", resultCode);
			onResponse(rcode, rdata);
		}else if(Constants.RES_CODE_SWITCH_USER == resultCode){
			rdata.putExtra("responseCode", resultCode);
			onResponse(0, rdata);
		}else{
			onResponse(rcode, rdata);
		}
	}

	@Override
	protected void finishView(int resultCode, Intent rdata) {
		LOG.i(TAG, "[resultCode:" + resultCode + "][rdata:" + rdata + "] finish view ...");
		setResult(resultCode, rdata);
		finish();
		if(RESULT_CANCELED == resultCode){
			onResponse(1, rdata);
		}else if(Constants.RES_CODE_LOGIN_FORWARD == resultCode){
			if(null != rdata)
				rdata.putExtra("responseCode", resultCode);
			onResponse(0, rdata);
		}else if(Constants.RES_CODE_SWITCH_USER == resultCode){
			rdata.putExtra("responseCode", resultCode);
			onResponse(0, rdata);
		}else{
			onResponse(0, rdata);
		}
	}

	
	@Override
	protected void finishView(int resultCode) {
		LOG.i(TAG, "[resultCode:" + resultCode + "] finish view ...");
		setResult(resultCode);
		finish();
		if(RESULT_CANCELED == resultCode){
			onResponse(1, null);
		}else if(Constants.RES_CODE_SWITCH_USER == resultCode || 111 == resultCode){
			Intent i = new Intent();
			i.putExtra("responseCode", resultCode);
			onResponse(0, i);
		}else{		
			onResponse(0, null);
		}
	}
	
	private void onResponse(int rcode, Intent rdata){
		// Without an ActivityResponse in the intent, no outcome is reported; only setResult
		// carries it.
		ActivityResponse response = getIntent().getParcelableExtra("activityResponse");
		if(null != response){
			// 0 gives onResult with the intent's extras, or null without an intent; 1 gives
			// onCancel; any other value gives onError with the string key of that rcode.
			if(0 == rcode){
				Bundle bundle = (null != rdata) ? rdata.getExtras() : null;
				response.onResult(bundle);
			}else if(1 == rcode){
				response.onCancel();
			}else{
				response.onError(rcode, StringResource.getKeyByRcode(rcode));
			}
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for repeat count 0 means a held back key reports the cancel only once, before
        // the default key handling runs.
        if (KeyEvent.KEYCODE_BACK == keyCode
                &&
              0 == event.getRepeatCount()) {
            onResponse(1, null); 
            
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Holds the activity only weakly, so a message still in the queue cannot keep a destroyed
	 * screen alive, and messages are dropped once it has been collected. Created in onCreate on
	 * the main thread, it handles messages on that thread's looper.
	 */
	public static class THandler extends Handler{
		WeakReference<OAuth2Activity> reference = null;

		public THandler(OAuth2Activity activity){
			reference = new WeakReference<OAuth2Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			OAuth2Activity activity = reference.get();
			if(null != activity){
				activity.onHandleMessage(msg);
			}
		}
	}
}
