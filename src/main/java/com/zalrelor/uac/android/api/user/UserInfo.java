/*
 * Declares the user profile contract: constants naming the Bundle keys for profile fields and
 * account-binding flags, a listener that receives either the profile as a raw Bundle or an
 * ErrInfo, and two query methods for basic and detailed information.
 */
package com.zalrelor.uac.android.api.user;

import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;

/**
 * 用户的基本信息
 */
public interface UserInfo {
	
	/**
	 * Constant names do not always match the key text; KEY_GENDER is "sex", KEY_SIGNATURE is
	 * "mood", and the avatar keys are headIconUrl and highDefUrl, so look fields up by constant
	 * rather than by guessing.
	 */
	public class UserParams {
		public static final String KEY_NICKNAME = "nickname";
		public static final String KEY_GENDER = "sex";
		public static final String KEY_BIRTHDAY = "birthday";
		public static final String KEY_FULLNAME = "fullname";
		public static final String KEY_AGE = "age";
		public static final String KEY_SIGNATURE = "mood";
		public static final String KEY_AVATAR_URL = "headIconUrl";			// 小图
		public static final String KEY_AVATAR_HD_URL = "highDefUrl";		// 高清图
		public static final String KEY_EDUCATION = "education";
		public static final String KEY_GRADUATED_UNIVERSITY = "graduatedUniversity";
		public static final String KEY_CAREER = "career";
		public static final String KEY_COMPANY = "company";
		public static final String KEY_POSITION = "position";
		public static final String KEY_CITY = "city";
		public static final String KEY_ADDRESS = "address";
		public static final String KEY_POSTCODE = "postcode";
		
		public static final String KEY_BIND_PHONE = "phoneBinded";
		public static final String KEY_BIND_EMAIL = "emailBinded";
		public static final String KEY_BIND_QQ = "qqBinded";
		public static final String KEY_BIND_SINAWEIBO = "sinaWeiboBinded";
		public static final String KEY_BIND_MSN = "msnBinded";
	}
	
	interface OnUserInfoListener {
		/**
		 * Unlike the score listeners, the caller gets the whole Bundle and must read the fields
		 * from it itself.
		 */
		public void onResult(Bundle bundle);
		public void onError(ErrInfo errInfo);
	}
	
	/**
	 * 获取基本用户信息
	 */
	int getBasicUserInfo(final OnUserInfoListener listener);
	
	/**
	 * 获取详细的用户信息
	 */
	int getDetailUserInfo(final OnUserInfoListener listener);
}
