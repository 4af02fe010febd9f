/*
 * Holds one account request: its parameters Bundle, the listener for the outcome, and whether the
 * account app is installed. SSOAgentActivity reads these to choose its path and passes the account
 * app's result to onActivityResult, which turns it into exactly one listener call. Successful
 * results are copied into a new Bundle tagged with the request code, keeping only the keys that
 * are present.
 */
package com.zalrelor.uac.android.api.comm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.TextUtils;

public class UserAgent {

	/**
	 * Starts as an empty Bundle, so getRequest returns non-null unless setRequest is given null.
	 */
	private Bundle request = new Bundle();
	
	/**
	 * Must be set before onActivityResult runs, since that method calls it without a null check.
	 */
	private OnBundleListener listener = null;
	
	private boolean agentInstalled = false;
	
	public Bundle getRequest() {
		return request;
	}

	public void setRequest(Bundle request) {
		this.request = request;
	}

	public OnBundleListener getListener() {
		return listener;
	}

	public void setListener(OnBundleListener listener) {
		this.listener = listener;
	}

	public boolean isAgentInstalled() {
		return agentInstalled;
	}

	public void setAgentInstalled(boolean agentInstalled) {
		this.agentInstalled = agentInstalled;
	}

	public void onActivityResult(int requestCode,int resultCode,Intent data) {
		// For non-OK results, RESULT_CANCELED becomes onCancel and any other code becomes
		// RPC_FAILURE.
		if(Activity.RESULT_OK != resultCode) {
			if(Activity.RESULT_CANCELED == resultCode) {
				this.listener.onCancel();
				
			} else {
				this.listener.onError(new ErrInfo(Rcode.RPC_FAILURE));
				
			}
			
		} else if(data == null) {
			this.listener.onError(new ErrInfo(Rcode.RPC_FAILURE));
			
		} else {
			// A missing rcode extra defaults to RPC_FAILURE, so the account app must send rcode 0
			// to report success.
			int rcode = data.getIntExtra("rcode", Rcode.RPC_FAILURE);
			if( 0 != rcode ) {
				this.listener.onError(new ErrInfo(rcode));
				
			} else {
				if( Constants.REQ_CODE_LOGIN == requestCode ) {
					this.listener.onBundle(login2Bundle(data,requestCode));
					
				} else {
					if( Constants.REQ_CODE_ISLOGIN == requestCode ) {
						// For example, an OK result with rcode 0 and no login extra reports login
						// as false.
						boolean login = data.getBooleanExtra("login", false);
						Bundle bundle = new Bundle();
						bundle.putBoolean("login", login);
						bundle.putInt("requestCode", Constants.REQ_CODE_ISLOGIN);
						this.listener.onBundle(bundle);
					
					} else if( Constants.REQ_CODE_SHOWUSERINFO == requestCode ) {
						Bundle bundle = new Bundle();
						bundle.putInt("requestCode", Constants.REQ_CODE_SHOWUSERINFO);
						this.listener.onBundle(bundle);
						
					} else if( Constants.REQ_CODE_GETUSERINFO == requestCode ) {
						this.listener.onBundle(user2Bundle(data,requestCode));
						
					} else {
						// A request code outside the four known ones is reported as
						// RESPONSE_MISMATCH.
						this.listener.onError(new ErrInfo(Rcode.RESPONSE_MISMATCH));
						
					}
				}
			}
		}
	}
	
	private Bundle login2Bundle(Intent data,int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("requestCode", requestCode);
		putString(data, bundle, "loginType");
		putString(data, bundle, "appId");
		putString(data, bundle, "openId");
		putString(data, bundle, "uid");
		putString(data, bundle, "thirdId");
		putString(data, bundle, "src_hash");
		putString(data, bundle, "accessToken");
		putString(data, bundle, "refreshToken");
		putString(data, bundle, "refreshToken");
		putLong(data, bundle, "expireTimeMillis");
		return bundle;
	}
	
	private Bundle user2Bundle(Intent data,int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("requestCode", requestCode);
		putString(data, bundle, "nickname");
		putString(data, bundle, "headIconUrl");
		putString(data, bundle, "company");
		putString(data, bundle, "sex");
		putString(data, bundle, "username");
		putString(data, bundle, "birthday");
		return bundle;
	}
	
	/**
	 * Copies a string extra only when the project's TextUtils.isEmpty finds it non-empty, so
	 * absent and empty values leave the key out.
	 */
	private void putString(Intent data,Bundle bundle,String key) {
		String value = data.getStringExtra(key);
		if(!TextUtils.isEmpty(value)) {
			bundle.putString(key, value);
		}
	}
	
	/**
	 * hasExtra guards the copy, so the -1 default only applies when the extra exists with a
	 * different type.
	 */
	private void putLong(Intent data,Bundle bundle,String key) {
		if(data.hasExtra(key)) {
			bundle.putLong(key, data.getLongExtra(key, -1));
		}
	}
	
	/**
	 * Receives the result of a request: onBundle with data tagged by requestCode, onCancel, or
	 * onError with an ErrInfo code.
	 */
	public interface OnBundleListener {
		
		void onBundle(Bundle bundle);
		
		void onCancel();
		
		void onError(ErrInfo errInfo);
	}
	
}
