/*
 * Declares the view ids of the older login layout as fields of one nested class. Each field takes
 * the integer resource of the same name with an "rr_" prefix, so adding a view needs both a
 * matching integer resource and a field here. Names such as agree_caluse_2 are kept exactly as the
 * resources spell them, and code that switches on a view id must use these names unchanged.
 */
package com.zalrelor.uac.android.api.comm;

/**
 * The view ids of 003's older login screen (OtherLoginActivity) as constants, as its switch labels
 * need: each is the integer resource that layout uac_other_login_old gives its view as android:id.
 */
public final class RR {

	/**
	 * Nested as id so callers write RR.id.name, the same shape as an ordinary view id reference.
	 */
	public static final class id {
		public static final int agree_caluse_2 = R.integer.rr_agree_caluse_2;
		public static final int agree_caluse_2_and = R.integer.rr_agree_caluse_2_and;
		public static final int agree_textView1 = R.integer.rr_agree_textView1;
		public static final int agreement = R.integer.rr_agreement;
		public static final int btnClearName = R.integer.rr_btnClearName;
		public static final int btnClearPwd = R.integer.rr_btnClearPwd;
		public static final int btnLogin = R.integer.rr_btnLogin;
		public static final int btnLoginLightly = R.integer.rr_btnLoginLightly;
		public static final int cbThirdLogin = R.integer.rr_cbThirdLogin;
		public static final int divide_line = R.integer.rr_divide_line;
		public static final int etPassword = R.integer.rr_etPassword;
		public static final int etUsername = R.integer.rr_etUsername;
		public static final int login_third_line = R.integer.rr_login_third_line;
		public static final int privacy = R.integer.rr_privacy;
		public static final int tvErrorPrompt = R.integer.rr_tvErrorPrompt;
		public static final int tvForgetPwd = R.integer.rr_tvForgetPwd;
		public static final int tvRegisterNewUser = R.integer.rr_tvRegisterNewUser;
		public static final int tv_third_login = R.integer.rr_tv_third_login;
	}
}
