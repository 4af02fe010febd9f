/*
 * Runs one account request for a UserAgent, either through the installed account app when
 * UserAgent says it is present, or through OAuth2Dialog otherwise. Callers store the agent with
 * setUserAgent and then start the activity with getIntent. onCreate takes the agent from that
 * static slot, rejects unsupported request codes and posts a message, so the chosen path starts
 * after onCreate returns. The account app's answer comes back in onActivityResult and is passed to
 * UserAgent; the dialog path reports to the listener directly and finishes this activity itself.
 */
package com.zalrelor.uac.android.api.comm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.api.ws.RequestBuilder;

import java.lang.ref.WeakReference;

public class SSOAgentActivity extends Activity {

	private static final String TAG = "SSOAgentActivity";
	
	/**
	 * These message codes only need to differ from each other.
	 */
	private static final int MSG_WHAT_SSO = 17;
	
	private static final int MSG_WHAT_WAP = 18;
	
	/**
	 * Hand-off slot from setUserAgent to the next onCreate, which clears it so an old agent is not
	 * picked up again.
	 */
	private static UserAgent sUserAgent = null;
	
	private UserAgent userAgent = null;
	
	private RequestBuilder requestBuilder = null;
	
	/**
	 * Replaced on each onCreate; THandler holds only a weak reference to the activity.
	 */
	private static THandler handler = null;
	
	public static void setUserAgent(UserAgent userAgent) {
		LOG.i(TAG, "[userAgent:"+userAgent+"] set user agent");
		sUserAgent = userAgent;
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context such as
	 * the application context.
	 */
	public static Intent getIntent(Context applicationContext) {
		Intent i = new Intent(applicationContext,SSOAgentActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.d(TAG, "on create ...");
		this.requestBuilder = RequestBuilder.createInstance();
		this.requestBuilder.setDeviceId(SystemUtils.getDeviceId(this));
		this.requestBuilder.setDeviceModel(SystemUtils.getDeviceModel());
		handler = new THandler(this);
		// A recreated instance (e.g. after rotation) keeps the request it was started for.
		this.userAgent = (null != savedInstanceState) ? (UserAgent) getLastNonConfigurationInstance() : sUserAgent;
		// The slot is cleared even on the saved-state path, so it never outlives one launch.
		sUserAgent = null;
		if(userAgent == null) {
			LOG.e(TAG, "get user agent failed, ignore");
			finish();
			return;
			
		} else {
			int requestCode = userAgent.getRequest().getInt("requestCode");
			// Any code other than these four is refused with REQ_UNSUPPORTED before any UI is
			// shown.
			if(Constants.REQ_CODE_LOGIN != requestCode 
				&& Constants.REQ_CODE_ISLOGIN != requestCode
				&& Constants.REQ_CODE_SHOWUSERINFO != requestCode
				&& Constants.REQ_CODE_GETUSERINFO != requestCode) {
				userAgent.getListener().onError(new ErrInfo(Rcode.REQ_UNSUPPORTED));
				finish();
				
			} else {
				if(userAgent.isAgentInstalled()) {
					Message message = new Message();
					message.what = MSG_WHAT_SSO;
					message.arg1 = requestCode;
					// Started once: the account app's answer comes to the recreated instance.
					if(null == savedInstanceState) {
						handler.sendMessage(message);
					}
					
				} else {
					// The dialog path posts on every creation, including a recreation, so a
					// recreated activity shows a new dialog.
					Message message = new Message();
					message.what = MSG_WHAT_WAP;
					message.arg1 = requestCode;
					handler.sendMessage(message);
	
				}
				
			}
		}
		// This also runs after the unsupported-code finish above, since only the null-agent branch
		// returns early.
		String appId = userAgent.getRequest().getString("appId");
		String appKey = userAgent.getRequest().getString("appKey");
		LOG.i(TAG, "[appId:"+appId+"][appKey:"+appKey+"] on create done ...");
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return this.userAgent;
	}
	
	private void onHandleMessage(Message msg) {
		switch(msg.what) {
			case MSG_WHAT_SSO:
				startSSO(msg.arg1);
				break;
			case MSG_WHAT_WAP:
				startWAP(msg.arg1);
				break;
		}
	}
	
	private void startSSO(int requestCode) {
		String appId = userAgent.getRequest().getString("appId");
		String appKey = userAgent.getRequest().getString("appKey");
		String openId = userAgent.getRequest().getString("openId");
		String accessToken = userAgent.getRequest().getString("accessToken");
		try{
			LOG.d(TAG, "[appId:"+appId+"[appKey:"+appKey+"][requestCode:"+requestCode+"] start sso");
            // setPackage limits resolution of this action to the account app's package.
            Intent i = new Intent("com.zalrelor.uac.android.SSO");
            i.setPackage("com.zalrelor.uac.android");
            i.putExtra("appId", appId);
            i.putExtra("appKey", appKey);
            i.putExtra("requestCode", requestCode);
            i.putExtra("openId", openId);
            i.putExtra("accessToken", accessToken);
            // The request code is both passed as an extra and used as the result key, so
            // onActivityResult and UserAgent can dispatch on it.
            startActivityForResult(i, requestCode);
			LOG.i(TAG, "[appId:"+appId+"[appKey:"+appKey+"][requestCode:"+requestCode+"] start sso ok");
            
		} catch (Exception e) {
			LOG.e(TAG, "[appId:"+appId+"[appKey:"+appKey+"][requestCode:"+requestCode+"] start sso activity failed(Exception)", e);
			
			userAgent.getListener().onError(new ErrInfo(Rcode.SERVER_STARTUP_FAILURE));
            finish();
            
        }
		
	}
	
	private void startWAP(int requestCode) {
		String appId = userAgent.getRequest().getString("appId");
		String appKey = userAgent.getRequest().getString("appKey");
		String openId = userAgent.getRequest().getString("openId");
		String accessToken = userAgent.getRequest().getString("accessToken");
		try {
			LOG.i(TAG, "[appId:"+appId+"[appKey:"+appKey+"][requestCode:"+requestCode+"] start wap");
			Bundle bundle = new Bundle();
			bundle.putString("appId", appId);
			bundle.putString("appKey", appKey);
			bundle.putString("openId", openId);
			bundle.putString("accessToken", accessToken);
			bundle.putInt("requestCode", requestCode);
			// This activity is the dialog's context, so the dialog's finishDialog also finishes
			// it.
			OAuth2Dialog authDialog = OAuth2Dialog.createDialog(this,bundle,userAgent.getListener());
			authDialog.show();
		
			LOG.i(TAG, "[appId:"+appId+"[appKey:"+appKey+"][requestCode:"+requestCode+"] start wap ok");
			
		} catch (Exception e) {
			LOG.e(TAG, "[appId:"+appId+"[appKey:"+appKey+"][requestCode:"+requestCode+"] start wap failed(Exception)", e);
			
			userAgent.getListener().onError(new ErrInfo(Rcode.SERVER_STARTUP_FAILURE));
            finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LOG.i(TAG, "[requestCode:"+requestCode+"][resultCode:"+resultCode+"[data:"+data+"] on activity result ...");
		try{
			if(data != null) {
				// Marks the result as coming from the account app; login2Bundle copies loginType
				// into the login bundle.
				data.putExtra("loginType", "sso");
			}
			this.userAgent.onActivityResult(requestCode, resultCode, data);
			
		} catch(Exception e) {
			LOG.e(TAG, "[requestCode:"+requestCode+"][resultCode:"+resultCode+"[data:"+data+"] callback failed(Exception)", e);
			
		} finally {
			// The activity finishes in every case, even if the callback throws.
			finish();
		}
		
	}
	
	/**
	 * Static so it holds no hidden reference to the activity; a message that arrives after the
	 * activity has been collected is dropped.
	 */
	private static class THandler extends Handler {
		
		WeakReference<SSOAgentActivity> reference = null;
		
		public THandler(SSOAgentActivity activity) {
			this.reference = new WeakReference<SSOAgentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SSOAgentActivity activity = this.reference.get();
			if(activity != null) {
				activity.onHandleMessage(msg);
			}
		}
		
	}
	
	
}
