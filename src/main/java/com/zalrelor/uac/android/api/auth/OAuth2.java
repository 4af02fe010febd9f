package com.zalrelor.uac.android.api.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.ErrInfo;

/**
 * Every operation returns a future and also takes a Handler and listener. Callers can block on the
 * future or wait for the listener.
 */
public interface OAuth2 {

	boolean isSSOEnabled();

	/**
	 * 本机是否已登录UAC用户
	 * @param context Context
	 * 
	 */
	OAuth2Future<Boolean> isSystemLogin(Context context, Handler handler, OnAuthListener listener);	
	
	/**
	 * 获取本机上默认的UAC用户
	 * @param context Context
	 * @return UAC Session
	 */
	OAuth2Future<Session> getDefaultSession(Context context, Handler handler, OnAuthListener listener);

	/**
	 * 获取本机上默认的UAC用户账号信息
	 * @param context Context
	 * @return UAC 账号信息
	 */
	OAuth2Future<Account> getDefaultAccount(Context context, Handler handler, OnAuthListener listener);

	/**
	 * 打开登录界面
	 * @param context Context
	 * @return 回调结果，返回成功后，通过getResult()方法获取结果
	 */
	OAuth2Future<Bundle> login(Context context, String scope, Handler handler, OnAuthListener listener);

	/**
	 * 刷新Token
	 * @param context Context
	 * @return 回调结果，返回成功后，通过getResult()方法获取结果
	 */
	OAuth2Future<Bundle> refreshToken(Context context, Handler handler, OnAuthListener listener);

	/**
	 * 登出
	 * @param context Context
	 * @return 回调结果，返回成功后，通过getResult()方法获取结果
	 */
	OAuth2Future<Integer> logout(Context context, Handler handler, OnAuthListener listener);

	OAuth2Future<String> getAuthCode(Context context, String scope, Handler handler, OnAuthListener listener);
	
	/**
	 * 获取authcode并切换默认账号
	 */
	OAuth2Future<String> getAuthCodeBySwitchAccount(Context context, String account, String scope,
			Handler handler, OnAuthListener listener);

	OAuth2Future<Bundle> getToken(Context context, String account, Handler handler, OnAuthListener listener);

	OAuth2Future<Integer> showUserInfo(Context context, Handler handler, OnAuthListener listener);

	/**
	 * Receives the outcome of one auth call: a result object, an error, or a user cancel.
	 */
	public interface OnAuthListener {
		public void onDone(Object obj);
		public void onError(ErrInfo error);
		public void onCancel();
	}

}
