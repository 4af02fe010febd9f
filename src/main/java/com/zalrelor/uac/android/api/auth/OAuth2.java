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
	 * @param paramContext Context
	 * 
	 */
	OAuth2Future<Boolean> isSystemLogin(Context paramContext, Handler paramHandler, OnAuthListener paramOnAuthListener);	
	
	/**
	 * 获取本机上默认的UAC用户
	 * @param paramContext Context
	 * @return UAC Session
	 */
	OAuth2Future<Session> getDefaultSession(Context paramContext, Handler paramHandler, OnAuthListener paramOnAuthListener);

	/**
	 * 获取本机上默认的UAC用户账号信息
	 * @param paramContext Context
	 * @return UAC 账号信息
	 */
	OAuth2Future<Account> getDefaultAccount(Context paramContext, Handler paramHandler, OnAuthListener paramOnAuthListener);

	/**
	 * 打开登录界面
	 * @param paramContext Context
	 * @return 回调结果，返回成功后，通过getResult()方法获取结果
	 */
	OAuth2Future<Bundle> login(Context paramContext, String paramString, Handler paramHandler, OnAuthListener paramOnAuthListener);

	/**
	 * 刷新Token
	 * @param paramContext Context
	 * @return 回调结果，返回成功后，通过getResult()方法获取结果
	 */
	OAuth2Future<Bundle> refreshToken(Context paramContext, Handler paramHandler, OnAuthListener paramOnAuthListener);

	/**
	 * 登出
	 * @param paramContext Context
	 * @return 回调结果，返回成功后，通过getResult()方法获取结果
	 */
	OAuth2Future<Integer> logout(Context paramContext, Handler paramHandler, OnAuthListener paramOnAuthListener);

	OAuth2Future<String> getAuthCode(Context paramContext, String paramString, Handler paramHandler, OnAuthListener paramOnAuthListener);
	
	/**
	 * 获取authcode并切换默认账号
	 */
	OAuth2Future<String> getAuthCodeBySwitchAccount(Context paramContext, String paramString1, String paramString2,
			Handler paramHandler, OnAuthListener paramOnAuthListener);

	OAuth2Future<Bundle> getToken(Context paramContext, String paramString, Handler paramHandler, OnAuthListener paramOnAuthListener);

	OAuth2Future<Integer> showUserInfo(Context paramContext, Handler paramHandler, OnAuthListener paramOnAuthListener);

	/**
	 * Receives the outcome of one auth call: a result object, an error, or a user cancel.
	 */
	public interface OnAuthListener {
		public void onDone(Object obj);
		public void onError(ErrInfo error);
		public void onCancel();
	}

}
