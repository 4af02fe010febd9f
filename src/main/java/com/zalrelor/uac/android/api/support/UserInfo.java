/*
 * Declares the user-info calls of the new API. Most take a Bundle and return an int, while a few
 * take a Context and appId instead.
 */
package com.zalrelor.uac.android.api.support;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.auth.OAuth2Future;
import com.zalrelor.uac.android.api.comm.OnResultListener;

import java.util.List;

/**
 * The user's info for the new API: api.user.UserInfo's calls, each taking the login in a Bundle,
 * and the calls that change it. Its OnUserInfoListener is api.user.UserInfo's.
 */
public interface UserInfo {

	/**
	 * An empty extension, so an implementation also satisfies api.user.UserInfo's listener type.
	 */
	interface OnUserInfoListener extends com.zalrelor.uac.android.api.user.UserInfo.OnUserInfoListener {
	}

	/**
	 * Its own listener, because bound devices come back as a list of Bundles beside the main
	 * result Bundle.
	 */
	interface OnGetBindListener {
		void onResult(Bundle result, List<Bundle> devices);

		void onError(ErrInfo errInfo);
	}

	int getBasicUserInfo(Bundle input, OnUserInfoListener listener);

	int getDetailUserInfo(Bundle input, OnUserInfoListener listener);

	int getBindDevice(Bundle input, OnGetBindListener listener);

	int getUserPhoto(Bundle input, OnUserInfoListener listener);

	int changeUserInfo(Bundle input, OnUserInfoListener listener);

	int getQihooToken(Bundle input, OnUserInfoListener listener);

	int refreshQihooToken(Bundle input, OnUserInfoListener listener);

	/**
	 * Takes a Context and appId rather than a login Bundle, unlike the Bundle-based calls.
	 */
	int getUserInfoAnd360Bind(Context context, String appId, OnUserInfoListener listener);

	int updateDeviceId(Context context, Bundle input, OnUserInfoListener listener);

	/**
	 * Returns void, so no int comes back here; the outcome reaches the caller only through the
	 * listener.
	 */
	void getFreeCall(Context context, String appId, String type, OnUserInfoListener listener);

	int doPostHttp(String method, Bundle input, OnUserInfoListener listener);

	int doThirdPostHttp(String method, Bundle input, OnUserInfoListener listener);

	/**
	 * Returns an OAuth2Future for the result as well as taking a Handler and an OnResultListener.
	 */
	OAuth2Future<Bundle> getBasicUserInfoSync(Bundle input, Handler handler, OnResultListener listener);
}
