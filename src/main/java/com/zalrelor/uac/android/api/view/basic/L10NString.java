/*
 * Holds two in-memory tables of Chinese display texts keyed by string, one per brand, fills them
 * once during class initialization, and lets any caller look a text up by key. The static block
 * puts every built-in entry and then calls loadPrivateConfig, which reads a JSON array from a
 * custom resource and writes each replaceStr entry into both tables, so configured texts replace
 * built-in ones. getString picks a table from the brand Config reports at call time and falls back
 * to zh_rCN_ZalreLor_string. The varargs overload then formats the found text with the locale
 * captured at class load. Every field and method is static, and the singleton instance carries no
 * state.
 */
package com.zalrelor.uac.android.api.view.basic;

import com.zalrelor.uac.android.common.Config;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供界面多语管理
 * 
 */
public final class L10NString {

	/**
	 * Log tag shared by the two LOG.w calls in loadPrivateConfig and doReplceStr, so every warning
	 * raised while applying configured overrides appears under one name.
	 */
	private final static String TAG = "L10NString";

	/**
	 * Operation value that selects an override entry. loadPrivateConfig compares each entry's
	 * operation field with this string through TextUtils.equals and passes only matching entries
	 * to doReplceStr. Entries with any other operation are ignored, so a new kind of operation
	 * would need its own branch in that loop.
	 */
	private final static String REPLACETEXT = "replaceStr";

	/**
	 * Key-to-text tables, one per brand. Both are filled by the static block and then by
	 * loadPrivateConfig. ConcurrentHashMap rejects null keys and values, which is why getString
	 * checks the name before looking it up. The keys mostly mirror each other between the two
	 * maps. zh_rCN_ZalreLor_string is also the fallback for every brand, so a key meant for all
	 * brands has to be present at least there.
	 */
	private static Map<String, String> zh_rCN_ZalreLor_string = new ConcurrentHashMap<String, String>();
	/**
	 * Table read when Config reports the first brand value that getString tests. A key left out of
	 * it still returns the text of zh_rCN_ZalreLor_string for this brand. Entries here therefore
	 * matter where this brand's wording differs, or where the key exists here alone, as with the
	 * umgr_agree_clause_2_* keys.
	 */
	private static Map<String, String> zh_rCN_string = new ConcurrentHashMap<String, String>();
	private static String language = Locale.getDefault().toString();
	/**
	 * Taken once from the default locale when the class initializes, and used by getString(name,
	 * formatArgs) when formatting. A later change of the default locale is not seen for as long as
	 * this class stays loaded. The locale also governs how %d arguments are rendered, including
	 * the digit characters the formatter uses.
	 */
	private static Locale locale = Locale.getDefault();

	static {
		// Static initializers run in the order they appear. Both maps above already exist when
		// this block starts, every built-in put runs next, and loadPrivateConfig runs last. The
		// JVM initializes a class once and makes other threads wait until it has finished, so no
		// other thread can read a map through this class while it is still being filled.
		zh_rCN_string.put("umgr_third_forward_start", "1.登录及绑定账号");
		zh_rCN_string.put("umgr_third_forward_end", "2.迁移成功");
		zh_rCN_string.put("umgr_third_forward_useold", "已有奇酷账号");
		zh_rCN_string.put("umgr_third_forward_getnew", "创建奇酷账号并绑定");
		// A %s placeholder is replaced only when the text is read through getString(name,
		// formatArgs). The one-argument getString returns the template with %s still in it, so
		// callers must choose the overload that matches the stored text.
		zh_rCN_string.put("umgr_third_forward_oldaccount_tip", "您将要升级的%s账号是：");
		zh_rCN_string.put("umgr_third_forward_account", "您的奇酷账号：");
		zh_rCN_string.put("umgr_third_forward_passward", "您的奇酷账号密码：");
		zh_rCN_string.put("umgr_third_forward_account_hint", "请输入您的奇酷账号");
		zh_rCN_string.put("umgr_third_forward_pwd_hint", "请输入奇酷账号密码");

		// 退出登录
		zh_rCN_string.put("uac_logout_title", "注销账号");
		// Logout dialog texts. uac_logout_prompty_body takes one string argument. The other three
		// have no placeholder and can be read with either getString overload, because
		// String.format returns a text that has no percent sign unchanged.
		zh_rCN_string.put("uac_logout_prompty_body", "当前账号 %s");
		zh_rCN_string.put("uac_logout_pwd_is_null", "密码不能为空");
		zh_rCN_string.put("uac_logout_progress_text", "正在退出中");

		// 标题栏 title
		zh_rCN_string.put("umgr_title_login", "奇酷账号");
		// Title-bar texts. umgr_title_findpwd and the later umgr_findpwd hold the same text under
		// separate keys. The map treats them as unrelated, so changing or overriding one leaves
		// the other as it was.
		zh_rCN_string.put("umgr_title_register", "注册奇酷账号");
		zh_rCN_string.put("umgr_title_bind", "账号绑定");
		zh_rCN_string.put("umgr_title_findpwd", "找回密码");
		zh_rCN_string.put("umgr_title_auth", "账号授权");
		zh_rCN_string.put("umgr_title_agreement", "用户协议");
		zh_rCN_string.put("umgr_title_privacy", "隐私条款");
		zh_rCN_string.put("umgr_title_forward", "账号升级");
		//账号切换;
		zh_rCN_string.put("umgr_title_switch_user", "切换账号");
		
		zh_rCN_string.put("umgr_title_forwand_bind", "账号升级绑定");
		zh_rCN_string.put("umgr_title_password_manage", "密码管理");

		// 第三方需要 相关文本提示内容
		zh_rCN_string.put("umgr_please_holdon", "请稍候......");
		zh_rCN_string.put("umgr_please_login", "请登录奇酷账号");
		// The keys here that end in _format or _format1 hold one %s each and need the formatting
		// overload. umgr_login_use_third_format_default and umgr_login_use_third_default, stored
		// next to them, are the forms without a placeholder.
		zh_rCN_string.put("umgr_please_forward_format", "只需在此输入您的奇酷账号，即可将您的%s账号和奇酷账号绑定");
		zh_rCN_string.put("umgr_please_forward_default", "只需在此输入您的奇酷账号，即可将您的社区账号和奇酷账号绑定");
		zh_rCN_string.put("umgr_please_login_format", "使用奇酷账号登录 %s");
		zh_rCN_string.put("umgr_please_login_third_format1", "使用%s账号登录");
		zh_rCN_string.put("umgr_login_use_third_format", "%s账号登录");
		zh_rCN_string.put("umgr_login_use_third_format_default", "账号登录");
		zh_rCN_string.put("umgr_login_use_third_default", "社区账号登录");

		// 输入框 提示文本
		zh_rCN_string.put("umgr_please_input_username", "请输入手机号/邮箱");
		zh_rCN_string.put("umgr_please_input_phone", "请输入手机号");
		zh_rCN_string.put("umgr_please_input_email", "请输入邮箱");
		// The 6 to 20 range appears only inside display text, here and in umgr_psw_rules. Nothing
		// in this class checks a password or reads a number out of these texts; they are returned
		// exactly as stored.
		zh_rCN_string.put("umgr_please_input_password", "请输入6至20位密码");
		zh_rCN_string.put("umgr_please_input_password_temp", "临时账号退出不需要输入密码");
		zh_rCN_string.put("umgr_please_input_authcode", "短信验证码");
		zh_rCN_string.put("umgr_please_confirm_password", "请再次确认密码");
		zh_rCN_string.put("umgr_please_set_password", "请设置账号密码");
		zh_rCN_string.put("umgr_please_input_username_registered", "请输入注册或绑定的手机号");
		zh_rCN_string.put("umgr_please_input_authcode_received", "请输入您手机收到的验证码");
		// This value does not survive initialization. The reset-password section near the end of
		// this map puts umgr_please_input_new_password again with a different text, and a later
		// put on the same key replaces the earlier value, so getString returns that later text.
		zh_rCN_string.put("umgr_please_input_new_password", "请输入您的新密码");

		// 功能按钮
		zh_rCN_string.put("umgr_show_psw", "显示密码");
		zh_rCN_string.put("umgr_whether_forget_password_ornot", "忘记密码");
		zh_rCN_string.put("umgr_whether_register_ornot", "注册用户");
		// 普通登录
		zh_rCN_string.put("umgr_login", "登   录");
		zh_rCN_string.put("umgr_register", "注 册");
		zh_rCN_string.put("umgr_bind", "绑   定");
		zh_rCN_string.put("umgr_skip", "直接跳过");
		zh_rCN_string.put("umgr_login_lightly", "快速登录");

		// 同意用户协议
		zh_rCN_string.put("umgr_register_agree_clause_1", "注册账号即表示您同意遵守");
		// zh_rCN_ZalreLor_string holds a different sentence under umgr_login_agree_clause_1 and
		// under umgr_register_agree_clause_1. Because each map defines both keys, the fallback
		// never crosses over, and the active brand alone decides which sentence is shown.
		zh_rCN_string.put("umgr_login_agree_clause_1", "登录账号即表示您同意遵守");
		// These umgr_agree_clause_2_* keys exist only in this map. Lookups of them return null
		// whenever the brand selects zh_rCN_ZalreLor_string or matches neither branch.
		zh_rCN_string.put("umgr_agree_clause_2_user", "奇酷账号的");
		zh_rCN_string.put("umgr_agree_clause_2_agreement", "用户协议");
		zh_rCN_string.put("umgr_agree_clause_2_and", "、");
		zh_rCN_string.put("umgr_agree_clause_2_privacy", "隐私条款");

		// 用户协议引导页面
		zh_rCN_string.put("umgr_prologue_prompt_1", "奇酷账号可以同步短信、联系人、照片等");
		zh_rCN_string.put("umgr_prologue_prompt_2", "手机数据，享受积分和奇酷提供的多种服务");
		zh_rCN_string.put("umgr_login_registered", "使用已有账号登录");
		zh_rCN_string.put("umgr_prologue_register", "注册新账号");

		// 获取验证码
		zh_rCN_string.put("umgr_get_authcode", "获取验证码");
		// 提示密码规则
		zh_rCN_string.put("umgr_psw_rules", "您的密码必须为6至20位字符，且必须包含一个数字、一个字母。可以使用特殊字符，字母区分大小写");

		// 按钮注册等信息
		zh_rCN_string.put("umgr_last_step", "上一步");
		zh_rCN_string.put("umgr_next_step", "下一步");
		zh_rCN_string.put("umgr_complete_register", "完成注册");

		// 账号授权
		zh_rCN_string.put("umgr_phonenumber", "号码");
		zh_rCN_string.put("umgr_email", "邮箱");
		zh_rCN_string.put("umgr_login_directly", "直接登录");
		zh_rCN_string.put("umgr_registe_by_other", "其他方式注册");
		zh_rCN_string.put("umgr_complete", "完   成");
		zh_rCN_string.put("umgr_findpwd", "找回密码");
		// umgr_allow_3th_access is the form without a placeholder. umgr_allow_3th_access_format on
		// the next line takes one %s, so it must be read through the formatting overload.
		zh_rCN_string.put("umgr_allow_3th_access", "将允许当前应用使用您的奇酷账号进行以下操作");
		zh_rCN_string.put("umgr_allow_3th_access_format", "将允许 %s 使用您的奇酷账号进行以下操作");
		zh_rCN_string.put("umgr_auth_and_login", "授权并登录");
		// umgr_auth_and_login_format, like umgr_countdown_format below, uses %d, so its argument
		// must be an integral type such as Integer or Long. Passing a String makes String.format
		// throw IllegalFormatConversionException. Example: getString("umgr_countdown_format", 5)
		// returns "5 秒" from the template "%d 秒".
		zh_rCN_string.put("umgr_auth_and_login_format", "即将自动授权并登录（%d秒）");
		zh_rCN_string.put("umgr_zalrelor_name", "奇酷账号");
		zh_rCN_string.put("umgr_3th_name", "第三方");
		zh_rCN_string.put("umgr_countdown_format", "%d 秒");
		// umgr_register_complete_format and umgr_findpwd_complete_format each take one %s.
		// Example: with the argument X, each returns its stored template with X placed where %s
		// stands.
		zh_rCN_string.put("umgr_register_complete_format", "您的%s账号注册成功");
		zh_rCN_string.put("umgr_findpwd_complete_format", "您的%s账号密码找回成功");
		zh_rCN_string.put("umgr_register_light_user", "您已注册以下账号");
		zh_rCN_string.put("umgr_username_is", "用户名：");
		zh_rCN_string.put("umgr_login_account", "账号");
		zh_rCN_string.put("umgr_login_password", "密码");
		// umgr_use_current and umgr_switch_user are plain labels. Despite its name,
		// umgr_switch_format holds no placeholder, so formatting it with arguments returns the
		// text unchanged and ignores them.
		zh_rCN_string.put("umgr_use_current", "使用当前账号");
		zh_rCN_string.put("umgr_switch_user", "切换账号");
		zh_rCN_string.put("umgr_switch_format", "已经检测到您系统有账号登录");
		zh_rCN_string.put("umgr_coolpad_bbs", "社区");
		zh_rCN_string.put("umgr_user_present_in_bbs", "当前奇酷账号已经登录过%s");
		zh_rCN_string.put("umgr_third_binded", "请使用绑定奇酷账号登录");
		zh_rCN_string.put("umgr_gameassist_tempuser_forward_succeed", "临时账号升级成功");//临时账号升级成功;
		zh_rCN_string.put("uac_gameassist_loading", "正在获取用户信息");
		// The umgr_rcode_* messages start here. None of them holds a format specifier, so either
		// getString overload returns the text unchanged. Several keys carry the same text, for
		// example umgr_rcode_authcode_failure and umgr_rcode_activatecode_error further down. They
		// remain independent entries for both lookup and overrides.
		zh_rCN_string.put("umgr_rcode_illigel_request", "参数不合法"); // 参数不合法
		zh_rCN_string.put("umgr_rcode_user_unlogined", "用户尚未登录"); // 用户尚未登录
		zh_rCN_string.put("umgr_rcode_bind_device_error", "绑定设备发生错误"); // 绑定设备发生错误
		zh_rCN_string.put("umgr_rcode_register_failure", "注册失败"); // 注册失败
		zh_rCN_string.put("umgr_rcode_username_used", "用户名已经被使用");// 用户名已经被使用
		zh_rCN_string.put("umgr_rcode_accountid_illigel", "非法的用户ID"); // 非法的用户
		zh_rCN_string.put("umgr_rcode_user_absent", "用户不存在");// 用户不存在
		zh_rCN_string.put("umgr_rcode_password_mismatch", "用户密码不匹配");// 用户密码不匹配
		zh_rCN_string.put("umgr_rcode_get_uid_by_accountid_error", "根据账号ID获取用户ID失败");// 根据账号ID获取用户ID失败
		zh_rCN_string.put("umgr_rcode_user_disabled", "账号被停用，或者需要激活"); // 账号被停用，或者需要激活
		zh_rCN_string.put("umgr_rcode_user_probation_expired", "账号试用期已过"); // 账号试用期已过
		zh_rCN_string.put("umgr_rcode_device_register_user_too_much", "设备注册用户太多，超过限制"); // 设备注册用户太多，超过限制
		zh_rCN_string.put("umgr_rcode_link_failure", "链接失效"); // 链接失效
		zh_rCN_string.put("umgr_rcode_session_illigel", "SESSION不合法"); // SESSION不合法
		zh_rCN_string.put("umgr_rcode_modification_failure", "修改操作发生错误"); // 修改操作发生错误
		zh_rCN_string.put("umgr_rcode_database_failure", "数据库操作失败"); // 数据库操作失败
		zh_rCN_string.put("umgr_rcode_device_login_user_too_much", "设备登录用户太多，超过限制"); // 设备登录用户太多，超过限制
		zh_rCN_string.put("umgr_rcode_get_password_failure", "获取密码失败"); // 获取密码失败
		zh_rCN_string.put("umgr_rcode_incorrect_original_password", "原始密码不正确"); // 原始密码不正确
		zh_rCN_string.put("umgr_rcode_get_userinfo_failure", "获取用户信息失败"); // 获取用户信息失败
		zh_rCN_string.put("umgr_rcode_user_activated", "账号已经激活"); // 账号已经激活
		zh_rCN_string.put("umgr_rcode_activate_link_failure", "激活链接已失效"); // 激活链接已失效
		zh_rCN_string.put("umgr_rcode_userinfo_modification_failure", "修改个人信息失败"); // 修改个人信息失败
		zh_rCN_string.put("umgr_rcode_logout_failure", "账号注销失败"); // 账号注销失败
		zh_rCN_string.put("umgr_rcode_retry_beyond_maximum", "重试登录次数超过最大限度"); // 重试登录次数超过最大限度
		zh_rCN_string.put("umgr_rcode_private_password_modification_failure", "修改私密密码失败"); // 修改私密密码失败
		zh_rCN_string.put("umgr_rcode_phoneno_binded", "手机号已经被其他用户绑定，或者注册"); // 手机号已经被其他用户绑定，或者注册
		zh_rCN_string.put("umgr_rcode_device_disabled", "设备已经被停用"); // 设备已经被停用
		zh_rCN_string.put("umgr_rcode_authcode_failure", "验证码错误"); // 验证码错误
		zh_rCN_string.put("umgr_rcode_authcode_expired", "验证码过期"); // 验证码过期
		zh_rCN_string.put("umgr_rcode_user_unbind_phoneno", "用户还没有绑定手机号"); // 用户还没有绑定手机号
		zh_rCN_string.put("umgr_rcode_password_modification_failure", "修改密码失败");// 修改密码失败
		zh_rCN_string.put("umgr_rcode_password_modification_succeed", "修改密码成功");// 修改密码成功
		zh_rCN_string.put("umgr_rcode_phoneno_register_required", "该号码尚未注册");// 该号码尚未注册
		zh_rCN_string.put("umgr_rcode_illigel_private_password", "私密密码不合法"); // 私密密码不合法
		zh_rCN_string.put("umgr_rcode_illigel_device", "非法设备"); // 非法设备
		zh_rCN_string.put("umgr_rcode_user_unactivited", "账号未激活"); // 账号未激活
		zh_rCN_string.put("umgr_rcode_user_password_empty", "尚未设置用户密码"); // 尚未设置用户密码
		zh_rCN_string.put("umgr_rcode_network_failure", "网络操作失败"); // 网络操作失败
		zh_rCN_string.put("umgr_rcode_user_unauthed", "账号未验证");// 账号未验证
		zh_rCN_string.put("umgr_rcode_authcode_sent_beyond_maximum", "验证码发送次数超过最大限制");// 验证码发送次数超过最大限制
		// umgr_rcode_nickname_existed and umgr_rcode_nickname_present, which is put further down,
		// store the same text under two keys. An override through uacConfig has to name each key
		// it should change.
		zh_rCN_string.put("umgr_rcode_nickname_existed", "昵称已存在");
		zh_rCN_string.put("umgr_rcode_user_forbidden", "账号已被禁用"); // 账号已被禁用
		zh_rCN_string.put("umgr_rcode_session_expired", "会话Session失效"); // 会话Session失效
		zh_rCN_string.put("umgr_rcode_deviceid_absent", "设备号不存在"); // 设备号不存在
		zh_rCN_string.put("umgr_rcode_third_binded", "已经绑定了社区账号"); // 已经绑定了社区账号
		zh_rCN_string.put("umgr_rcode_api_unauthed", "应用使用API用户未授权");// 应用使用API用户未授权
		zh_rCN_string.put("umgr_rcode_illigel_response_type", "缺少响应类型或者响应类型非法"); // 缺少响应类型或者响应类型非法
		zh_rCN_string.put("umgr_rcode_appid_required", "缺少应用ID参数"); // 缺少应用ID参数
		zh_rCN_string.put("umgr_rcode_appkey_required", "缺少应用校验密码参数"); // 缺少应用校验密码参数
		zh_rCN_string.put("umgr_rcode_illigel_http_authorization", "HTTP包头中缺少鉴权信息"); // HTTP包头中缺少鉴权信息
		zh_rCN_string.put("umgr_rcode_illigel_grant_type", "缺少授权类型或者授权类型非法"); // 缺少授权类型或者授权类型非法
		zh_rCN_string.put("umgr_rcode_code_required", "缺少验证码参数"); // 缺少验证码参数
		zh_rCN_string.put("umgr_rcode_refresh_token_required", "缺少刷新令牌参数"); // 缺少刷新令牌参数
		zh_rCN_string.put("umgr_rcode_access_token_required", "缺少刷新令牌参数"); // 缺少刷新令牌参数
		zh_rCN_string.put("umgr_rcode_appid_absent", "应用ID不存在或者应用未注册"); // 应用ID不存在或者应用未注册
		zh_rCN_string.put("umgr_rcode_illigel_appkey", "应用应用校验密码非法或者不匹配"); // 应用应用校验密码非法或者不匹配
		zh_rCN_string.put("umgr_rcode_illigel_redirect_url", "非法的回调地址"); // 非法的回调地址
		zh_rCN_string.put("umgr_rcode_app_offline", "应用没有上线"); // 应用没有上线
		zh_rCN_string.put("umgr_rcode_illigel_access_token", "非法令牌参数"); // 非法令牌参数
		zh_rCN_string.put("umgr_rcode_access_token_expired", "过期的令牌"); // 过期的令牌
		zh_rCN_string.put("umgr_rcode_access_token_abolished", "令牌被废除"); // 令牌被废除
		zh_rCN_string.put("umgr_rcode_validate_access_token_failure", "验证令牌失败"); // 验证令牌失败
		zh_rCN_string.put("umgr_rcode_illigel_uid", "用户id不合法"); // 用户id不合法
		// umgr_rcode_device_binded, umgr_rcode_unbind_device_failure and
		// umgr_rcode_unbindlist_illegalthird are put into this map a second time further down with
		// the same text. The later put replaces the value, so editing only these copies has no
		// effect: the later puts write the old text back.
		zh_rCN_string.put("umgr_rcode_device_binded", "设备已经被解绑");// 设备已经被解绑
		zh_rCN_string.put("umgr_rcode_unbind_device_failure", "解除绑定失败");// 解除绑定失败
		zh_rCN_string.put("umgr_rcode_unbindlist_illegalthird", "所选设备列表为空"); // 所选设备列表为空
		zh_rCN_string.put("umgr_rcode_imsi_ccid_registered", "此号码已经注册"); // 此号码已经注册
		zh_rCN_string.put("umgr_rcode_account_is_not_active", "该账号未激活"); // 该账号未激活
		zh_rCN_string.put("umgr_rcode_login_error", "应用登录失败"); // 应用登录失败
		zh_rCN_string.put("umgr_rcode_activate_sms_unarrived", "激活短信尚未到达"); // 激活短信尚未到达
		// umgr_error_contains_keywords and the later umgr_rcode_contains_invalid_character share
		// one text. They are separate keys, and a lookup of one never returns the other.
		zh_rCN_string.put("umgr_error_contains_keywords", "包含非法字符"); // 包含非法字符
		zh_rCN_string.put("umgr_rcode_session_absent", "用户登录的会话ID不存在"); // 用户登录的会话ID不存在
		zh_rCN_string.put("umgr_rcode_session_overdue", "用户登录的SESSION过期失效"); // 用户登录的SESSION过期失效
		zh_rCN_string.put("umgr_rcode_logined_in_bbs", "奇酷账号已经在社区登录过"); // 奇酷账号已经在社区登录过
		zh_rCN_string.put("umgr_rcode_binded_by_third", "奇酷账号已经绑定了其他第三方账号"); // 奇酷账号已经绑定了其他第三方账号
		zh_rCN_string.put("umgr_rcode_bind_third_failure", "绑定第三方账号信息出现错误"); // 绑定第三方账号信息出现错误
		zh_rCN_string.put("umgr_rcode_activate_code_expired", "激活码过期"); // 激活码过期
		zh_rCN_string.put("umgr_rcode_illegal_signature", "签名不合法"); // 签名不合法
		zh_rCN_string.put("umgr_rcode_check_session_failure", "检查会话ID时发生错误"); // 检查会话ID时发生错误
		zh_rCN_string.put("umgr_rcode_cache_failure", "缓存发生故障"); // 缓存发生故障
		zh_rCN_string.put("umgr_rcode_encrypt_failure", "加密过程发生错误"); // 加密过程发生错误
		zh_rCN_string.put("umgr_rcode_ret_statu_invalid", "上报状态信息失败"); // 上报状态信息失败
		zh_rCN_string.put("umgr_rcode_login_third_server_failure", "登录第三方服务器失败"); // 登录第三方服务器失败
		zh_rCN_string.put("umgr_rcode_binded_by_zalrelor", "360账号已经被奇酷账号绑定"); // 360账号已经被奇酷账号绑定
		zh_rCN_string.put("umgr_rcode_ret_invalid", "事件结果为空或不合法"); // 事件结果为空或不合法
		zh_rCN_string.put("umgr_rcode_puv_invalid", "PV、UV事件为空或不合法"); // PV、UV事件为空或不合法
		zh_rCN_string.put("umgr_rcode_tm_invalid", "状态发生时间戳为空或不合法"); // 状态发生时间戳为空或不合法
		zh_rCN_string.put("umgr_rcode_generate_activate_code_failure", "生成激活码失败"); // 生成激活码失败
		zh_rCN_string.put("umgr_rcode_nickname_present", "昵称已经存在"); // 昵称已经存在
		zh_rCN_string.put("umgr_rcode_illegal_nickname", "获取绑定信息失败");// 获取绑定信息失败
		zh_rCN_string.put("umgr_rcode_get_bind_info_failure", "获取绑定信息失败"); // 获取绑定信息失败
		zh_rCN_string.put("umgr_rcode_bind_phone_error", "绑定手机号时发生错误"); // 绑定手机号时发生错误
		zh_rCN_string.put("umgr_rcode_illegal_thirdid", "第三方应用账号ID不合法");// 第三方应用账号ID不合法
		zh_rCN_string.put("umgr_rcode_get_appid_failure", "获取应用ID失败");// 获取应用ID失败
		zh_rCN_string.put("umgr_rcode_get_code_failure", "获取验证码失败");// 获取验证码失败
		zh_rCN_string.put("umgr_rcode_get_access_token_by_code_failure", "根据验证码获取数据访问令牌失败");// 根据验证码获取数据访问令牌失败
		zh_rCN_string.put("umgr_rcode_code_reused", "Code被重复使用");// Code被重复使用
		zh_rCN_string.put("umgr_rcode_get_access_token_failure", "获取数据访问令牌失败");// 获取数据访问令牌失败
		zh_rCN_string.put("umgr_rcode_get_refresh_token_failure", "获取刷新令牌失败");// 获取刷新令牌失败
		zh_rCN_string.put("umgr_rcode_get_app_scope_failure", "获取APP权限列表失败");// 获取APP权限列表失败
		zh_rCN_string.put("umgr_rcode_get_app_scope_on_user_failure", "获取指定用户对指定应用的授权列表失败");// 获取指定用户对指定应用的授权列表失败
		zh_rCN_string.put("umgr_rcode_get_api_failure", "获取API信息失败");// 获取API信息失败
		zh_rCN_string.put("umgr_rcode_authorize_scope_failure", "用户对指定APP授权失败");// 用户对指定APP授权失败
		zh_rCN_string.put("umgr_rcode_authorize_expiretime_failure", "用户对指定APP授权失败");// 用户对指定APP授权失败
		zh_rCN_string.put("umgr_rcode_api_unauthorized", "该应用使用API未经过用户授权");// 该应用使用API未经过用户授权
		zh_rCN_string.put("umgr_rcode_app_apply_permissions_required", "应用尚未申请该API的权限");// 应用尚未申请该API的权限
		zh_rCN_string.put("umgr_rcode_unsupport_request_method", "错误的http请求");// 错误的http请求
		zh_rCN_string.put("umgr_rcode_user_do_not_authorize", "用户没有对该API进行授权");// 用户没有对该API进行授权
		zh_rCN_string.put("umgr_rcode_third_app_not_authorize", "第三方应用没有对该api操作的权限");// 第三方应用没有对该api操作的权限
		zh_rCN_string.put("umgr_rcode_openid_is_null", "缺少参数openid");// 缺少参数openid
		// For this key the two maps differ only in punctuation. This text uses an ASCII comma and
		// ends with an exclamation mark, while zh_rCN_ZalreLor_string uses a full-width comma and
		// no closing mark.
		zh_rCN_string.put("umgr_rcode_http_failure", "无网络连接,请联网后重试!");// 网络连接失败
		zh_rCN_string.put("umgr_rcode_http_post_required", "网络请求方法错误");// 仅支持POST请求
		zh_rCN_string.put("umgr_rcode_http_req_failure", "网络请求错误");// 网络请求错误
		zh_rCN_string.put("umgr_rcode_http_res_failure", "网络响应错误");// 网络响应错误
		zh_rCN_string.put("umgr_rcode_http_recv_failure", "网络接收数据时发生错误");// 网络接收数据时发生错误
		zh_rCN_string.put("umgr_rcode_http_client_protocol_failure", "客户端协议错误");// 客户端协议错误
		zh_rCN_string.put("umgr_rcode_http_ioexception", "网络请求出现异常");// 网络请求出现异常
		zh_rCN_string.put("umgr_rcode_input_appid_mismatch", "输入的应用ID和登记的应用ID不匹配");// 输入的应用ID和登记的应用ID不匹配
		zh_rCN_string.put("umgr_rcode_json_parse_failure", "JSON解析失败");// JSON解析失败
		zh_rCN_string.put("umgr_rcode_server_uninstalled", "服务未安装");// 服务未安装
		zh_rCN_string.put("umgr_rcode_server_startup_failure", "服务启动失败");// 服务启动失败
		zh_rCN_string.put("umgr_rcode_illigel_appid_configuration", "不合法的应用ID配置信息");// 不合法的应用ID配置信息
		zh_rCN_string.put("umgr_rcode_response_mismatch", "响应和请求不匹配");// 响应和请求不匹配
		zh_rCN_string.put("umgr_rcode_rpc_failure", "远程调用失败");// 远程调用失败
		zh_rCN_string.put("umgr_rcode_json_encoding_failure", "JSON编码失败");// JSON编码失败
		zh_rCN_string.put("umgr_rcode_zip_failure", "数据压缩失败");// 数据压缩失败
		zh_rCN_string.put("umgr_rcode_req_unsupported", "不支持该请求");// 不支持该请求
		zh_rCN_string.put("umgr_rcode_rpc_connect_timeout", "远程调用连接超时");// 远程调用连接超时
		zh_rCN_string.put("umgr_rcode_invalid_response", "非法的响应数据");// 非法的响应数据
		zh_rCN_string.put("umgr_rcode_unzip_failure", "数据解压失败");// 数据解压失败
		zh_rCN_string.put("umgr_rcode_userid_required", "需要传入用户ID");// 需要传入用户ID
		zh_rCN_string.put("umgr_rcode_get_local_logininfo_failed", "获取本地登录信息失败");// 获取本地登录信息失败

		zh_rCN_string.put("umgr_rcode_rpc_no_response", "远程无响应"); // 远程无响应
		zh_rCN_string.put("umgr_rcode_send_message_failure", "一键激活时发送短信失败");// 一键激活时发送短信失败
		zh_rCN_string.put("umgr_rcode_activate_no_reponse", "一键激活无响应，没有轮训到注册结果");// 一键激活无响应，没有轮训到注册结果

		// umgr_rcode_ok and umgr_rcode_fail are ordinary entries. Lookup matches the full key
		// string with no prefix handling or code translation, so callers must pass these exact
		// names.
		zh_rCN_string.put("umgr_rcode_ok", "所有操作成功"); // 所有操作成功
		zh_rCN_string.put("umgr_rcode_fail", "出现未知类型错误"); // 出现未知类型错误
		zh_rCN_string.put("umgr_exception", "程序执行过程出现异常"); // 程序执行过程出现异常
		zh_rCN_string.put("umgr_http_method_unsupported", "不支持的HTTP请求方法"); // 不支持的HTTP请求方法
		zh_rCN_string.put("umgr_http_illegal_request", "HTTP请求非法"); // HTTP请求非法
		zh_rCN_string.put("umgr_http_timeout", "超时"); // 超时
		zh_rCN_string.put("umgr_error_local_storage_failure", "无法保存信息到本地"); // 无法保存信息到本地
		// The umgr_error_* texts describe input-check failures in words only. This class performs
		// none of the checks and returns the text for whatever key it is given.
		zh_rCN_string.put("umgr_error_illigel_username", "用户不合法");
		zh_rCN_string.put("umgr_rcode_sms_beyond_maximum", "短信发送超过最大限制");
		zh_rCN_string.put("umgr_error_illigel_authcode", "验证码不是数字");
		zh_rCN_string.put("umgr_error_illigel_pwd", "密码不符合规则");
		zh_rCN_string.put("umgr_error_illigel_confirm_pwd", "两次密码不相同");
		zh_rCN_string.put("umgr_rcode_illigel_phone",  "电话号码不符合规则");
		zh_rCN_string.put("umgr_rcode_illegal_activate_code", "验证码为空"); // 验证码为空
		zh_rCN_string.put("umgr_rcode_illigel_mail", "邮箱不符合规则");
		zh_rCN_string.put("umgr_rcode_modify_pwd_success", "密码修改成功");
		zh_rCN_string.put("umgr_rcode_illegal_siminfo", "SIM卡信息无效");
		zh_rCN_string.put("umgr_scope_unknown", "其它权限");
		zh_rCN_string.put("umgr_scope_getuserinfo", "获取用户基本信息");

		// Third-party account messages. They have no placeholders and exist in both maps under the
		// same key names. Some of them have brand-specific wording, so each brand resolves them
		// from its own map.
		zh_rCN_string.put("umgr_rcode_tuid_invalid", "第三方UID为空或者不合法");
		zh_rCN_string.put("umgr_rcode_ttoken_invalid", "第三方Token为空或者不合法");
		zh_rCN_string.put("umgr_rcode_tappid_invalid", "第三方APPID为空或者不合法");
		zh_rCN_string.put("umgr_rcode_tappname_invalid", "第三方APPNAME为空或者不合法");
		zh_rCN_string.put("umgr_rcode_tuid_not_bind", "用户尚未绑定奇酷账号");
		zh_rCN_string.put("umgr_rcode_login_system_error", "登录账号系统失败");
		zh_rCN_string.put("umgr_rcode_get_tuid_error", "获取第三方UID失败");
		zh_rCN_string.put("umgr_rcode_bind_account_failure", "绑定360账号失败");
		zh_rCN_string.put("umgr_rcode_operate_shadow_account_failure", "第三方登录失败");
		zh_rCN_string.put("umgr_rcode_update_bindaccount_error", "更新绑定表失败");
		zh_rCN_string.put("umgr_rcode_tappid_error", "第三应用名称不合法");
		zh_rCN_string.put("umgr_rcode_uac_already_binded", "奇酷账号已绑定360账号");
		zh_rCN_string.put("umgr_rcode_third_already_binded", "该账号已经被绑定，请使用新的账号");
		zh_rCN_string.put("umgr_rcode_userinfo_illegalthird", "第三方用户信息为空"); // 第三方用户信息为空
		// Second put of a key already stored above in this map with the same text.
		// ConcurrentHashMap.put replaces the value and returns the old one, which is ignored here.
		zh_rCN_string.put("umgr_rcode_unbindlist_illegalthird", "所选设备列表为空"); // 所选设备列表为空
		zh_rCN_string.put("umgr_rcode_unbind_device_failure", "解除绑定失败");// 解除绑定失败
		zh_rCN_string.put("umgr_rcode_device_binded", "设备已经被解绑");// 设备已经被解绑
		zh_rCN_string.put("umgr_rcode_third_unbind_error", "解绑第三方账号失败");

		zh_rCN_string.put("umgr_modify_success", "修改成功");

		// 三方网页
		zh_rCN_string.put("uac_dialog_cancel", "取消");
		zh_rCN_string.put("uac_dialog_ok", "确认");

		// 游戏助手
		zh_rCN_string.put("umgr_gameassist_forum", "论坛");
		zh_rCN_string.put("umgr_gameassist_info", "个人信息");
		zh_rCN_string.put("umgr_gameassist_gift", "礼包");
		zh_rCN_string.put("umgr_gameassist_message", "消息");
		zh_rCN_string.put("umgr_gameassist_account_tip", "账号信息");
		// umgr_gameassist_phone and umgr_gameassist_mail each hold one %s, so the formatting
		// overload is needed to fill it. Example: getString("umgr_gameassist_phone", "123") places
		// 123 after the colon.
		zh_rCN_string.put("umgr_gameassist_phone", "绑定手机号码:%s");
		zh_rCN_string.put("umgr_gameassist_mail", "绑定邮箱:%s");
		zh_rCN_string.put("umgr_gameassist_phone_tip", "绑定手机号码可以通过手机号码登录找回密码");
		zh_rCN_string.put("umgr_gameassist_email_tip", "绑定邮箱可以通过邮箱登录找回密码");
		zh_rCN_string.put("umgr_gameassist_pwd_manage_tip", "密码管理");
		zh_rCN_string.put("umgr_gameassist_pwd_url_tip", " 密码管理或修改密码功能请登录：");
		// Brand-specific value: zh_rCN_ZalreLor_string stores different text under
		// umgr_gameassist_pwd_url, and getString returns the one for the active brand. The value
		// is returned as plain text; nothing here parses or checks it.
		zh_rCN_string.put("umgr_gameassist_pwd_url", "passport.brand-a.example");
		// This value and the next three begin with a space that is part of the stored text and is
		// returned with it. A caller that trims them changes what is displayed.
		zh_rCN_string.put("umgr_gameassist_switch_account", " 切换账号");
		zh_rCN_string.put("umgr_gameassist_developing", " 功能正在开发中");
		zh_rCN_string.put("umgr_gameassist_upgrade", " 手机号码绑定");
		zh_rCN_string.put("umgr_gameassist_input_phone", " 手机号码：");
		zh_rCN_string.put("umgr_gameassist_code_tip", "验证码：");
		zh_rCN_string.put("umgr_gameassist_get_code", "获取验证码");
		zh_rCN_string.put("umgr_gameassist_pwd_tip", "输入密码：");
		zh_rCN_string.put("umgr_gameassist_confirm_pwd_tip", "确认密码：");
		zh_rCN_string.put("umgr_gameassist_submi", "确认");
		zh_rCN_string.put("umgr_gameassist_bind_phone_tip", "您的账号没有绑定手机号，请尽快绑定手机号码");

		zh_rCN_string.put("uac_logout_succeed", "退出成功");// 退出成功
		zh_rCN_string.put("uac_cancal", "取消");
		zh_rCN_string.put("uac_yes", "确认");
		
		//一键激活;
		zh_rCN_string.put("umgr_title_activate", "一键注册");
		zh_rCN_string.put("umgr_activate_clause", "一键注册将发送验证短信，短信费由运营商收取。");
		// umgr_activate_phone_present_format takes one %s. Its text contains full-width quotation
		// marks but no percent sign other than the specifier, so String.format leaves the rest
		// unchanged.
		zh_rCN_string.put("umgr_activate_phone_present_format", "手机号%s已注册，点击“手动注册”，您可以重新注册不同的手机号，或者您也可以使用当前已注册的号码直接登录奇酷账号！");
		zh_rCN_string.put("uac_dialog_other", "手动注册");
		zh_rCN_string.put("uac_dialog_activate", "一键注册");
		
		//360账号登录;
		zh_rCN_string.put("umgr_third_login_qihoo", "360");
		// umgr_third_login_and_bind is put twice in this section with the same text, and the
		// second put replaces the first with an equal value. %1$s is an explicit index, so
		// getString(name, formatArgs) fills it from the first argument.
		zh_rCN_string.put("umgr_third_login_and_bind", "登录并绑定%1$s账号");
		
		zh_rCN_string.put("umgr_third_bind_title", "账号绑定");
		// umgr_third_bind_message also uses the indexed %1$s and has no other placeholder. One
		// argument is therefore enough, and String.format ignores any extra ones.
		zh_rCN_string.put("umgr_third_bind_message", "系统检测到您的%1$s账号首次使用云服务，如果您之前有使注册统一账号使用过云服务，建议您绑定统一账号继续使用原有数据");
		zh_rCN_string.put("umgr_third_bind_cancel", "不绑定");
		zh_rCN_string.put("umgr_third_bind_ensure", "现在就去绑定");
		zh_rCN_string.put("umgr_third_login_and_bind", "登录并绑定%1$s账号");
		
		
		zh_rCN_string.put("umgr_third_login_jump_submit", "没有奇酷账号，直接360登录");
		zh_rCN_string.put("umgr_third_login_qihoo_tip", "使用360账号登录");
		
		zh_rCN_string.put("qihoo_accounts_image_captcha_hint", "请输入验证码");
		
		zh_rCN_string.put("umgr_third_login_coolyun_btn_tip", "登录奇酷账号");// 奇酷账号登录
		zh_rCN_string.put("umgr_third_login_coolyun_tip", "使用奇酷账号登录");// 使用奇酷账号登录
		
		zh_rCN_string.put("qihoo_accounts_login_account_hint", "请输入手机号/邮箱/用户名");// 请输入手机号
		zh_rCN_string.put("qihoo_accounts_login_password_hint", "请输入密码");// 请输入密码
		zh_rCN_string.put("qihoo_accounts_login_top_title", "360账号登录");// 360帐号登录
		zh_rCN_string.put("umgr_third_login_qihoo_btn_tip", "登录360账号");// 360帐号登录
		
		zh_rCN_string.put("umgr_coolaccount", "奇酷账号");
		// The _pwd_error_first and _pwd_error_last texts are two fragments, and neither contains a
		// placeholder. Any count shown between them has to be joined by the caller, because
		// neither text has a specifier to format it into.
		zh_rCN_string.put("qihoo_accounts_login_pwd_error_first", "密码错误，今天还有");
		zh_rCN_string.put("qihoo_accounts_login_pwd_error_last", "次登录机会");
		zh_rCN_string.put("qihoo_accounts_login_error_captcha", "验证码错误，请重新输入");
		zh_rCN_string.put("qihoo_accounts_login_error_active_email", "登录失败，请先激活登录邮箱");
		
		//智能登录;
		zh_rCN_string.put("umgr_third_login_bind_coolyun_btn_tip", "登录并绑定奇酷账号");// 奇酷账号登录

		// 错误提示
		zh_rCN_string.put("umgr_rcode_activatecode_error", "验证码错误");
		zh_rCN_string.put("umgr_rcode_mail_used", "邮箱已经被使用");
		zh_rCN_string.put("umgr_rcode_uid_illigel", "非法的UID");
		zh_rCN_string.put("umgr_rcode_email_illigel", "非法的邮箱地址");
		zh_rCN_string.put("umgr_rcode_imei_illigel", "非法的IMEI号");// 非法的IMEI号
		zh_rCN_string.put("umgr_rcode_ccid_illigel", "非法的CCID号");// 非法的CCID号
		
		zh_rCN_string.put("umgr_rcode_account_illigel", "账号不合法");// 账号不合法
		zh_rCN_string.put("umgr_rcode_contains_invalid_character", "包含非法字符");// 包含非法字符
		zh_rCN_string.put("umgr_rcode_get_360shadow_error", "系统错误");// 系统错误
		zh_rCN_string.put("umgr_rcode_refresh_360token_error", "刷新360token失败");// 刷新360token失败
		zh_rCN_string.put("umgr_rcode_notify_360_error", "通知360绑定关系失败");// 通知360绑定关系失败
		zh_rCN_string.put("umgr_rcode_cookie_to_token_error", "cookie换取token失败");// cookie换取token失败
		zh_rCN_string.put("umgr_rcode_account_not_bind_qihoo", "该账号未绑定奇虎账号");// 该账号未绑定奇虎账号
		zh_rCN_string.put("umgr_360_name", "360账号");// 360账号
		zh_rCN_string.put("umgr_rcode_easyactivate_error_manually", "注册验证失败，请手动获取验证码");// 注册验证失败，请手动获取验证码
		zh_rCN_string.put("umgr_title_findpwd_360", "找回360账号密码");
		
		/** 智能登录  **/ 
		zh_rCN_string.put("umgr_agree_clause_with", "及");
		zh_rCN_string.put("umgr_agree_clause_licens", "软件许可隐私协议");
		zh_rCN_string.put("umgr_login_joinuserplan", "参与");
		zh_rCN_string.put("umgr_login_userplan", "用户体验改善计划");
		zh_rCN_string.put("umgr_login_licens_title", "软件使用许可协议");
		zh_rCN_string.put("umgr_login_userplan_title", "用户体验改进计划");
		//360登录密码校验失败;
		zh_rCN_string.put("umgr_rcode_check360password_error_error", "校验360密码失败");
		//切换账号;
		zh_rCN_string.put("umgr_change_account_tip", "使用系统账号登录");
		// Three indexed placeholders: getString("umgr_change_account_msg", a, b, c) puts a at
		// %1$s, b at %2$s and c at %3$s. With fewer than three arguments String.format throws
		// MissingFormatArgumentException. Extra arguments are ignored.
		zh_rCN_string.put("umgr_change_account_msg", "检测到您正在使用%1$s账号：%2$s,是否使用此账号登录%3$s");
		zh_rCN_string.put("umgr_change_use_new", "换个账号");
		zh_rCN_string.put("umgr_change_use_old", "确认使用");
		
		// These two keys are short names rather than the prefixed form used elsewhere; any
		// non-empty string works as a key. zh_rCN_ZalreLor_string maps the first of them to
		// different text, so it follows the active brand.
		zh_rCN_string.put("qiku", "奇酷");
		zh_rCN_string.put("360", "360");
		
		//sdk 第三方登陆退出弹窗;
		zh_rCN_string.put("uac_sdk_logout_title", "退出登录");
		// uac_sdk_logout_msg takes one %s. The other entries in this section are plain labels.
		zh_rCN_string.put("uac_sdk_logout_msg", "您的%s应用将退出，不影响其他应用的登录状态");
		zh_rCN_string.put("uac_sdk_logout_logout", "确认退出");
		zh_rCN_string.put("uac_sdk_logout_switch", "换个账号");
		zh_rCN_string.put("uac_sdk_logout_cancel", "取消");
		
		//游戏助手 360 登陆;
		zh_rCN_string.put("umgr_gameassist_360account_tip", "您的账号为360账号");
		zh_rCN_string.put("umgr_gameassist_360pwd_url", "https://i.360.cn");
		zh_rCN_string.put("umgr_gameassist_pay", "充值");
		zh_rCN_string.put("zalrelor_setting_recommend", "分享");
		//重置密码;
		zh_rCN_string.put("umgr_please_input_new_password", "请输入6至20位新密码");
		zh_rCN_string.put("umgr_please_confirm_new_password", "请再次确认新密码");
		zh_rCN_string.put("uac_captcha_hint", "请输入图中验证码");
		zh_rCN_string.put("umgr_rcode_phone_beyond_maximum", "电话注册尝试次数过多");
		zh_rCN_string.put("umgr_rcode_captcha_error_null", "图形验证码为空");
		zh_rCN_string.put("umgr_rcode_captcha_error", "图形验证码错误");
		zh_rCN_string.put("umgr_rcode_captcha_key_error", "校验图形验证码不合法");
		
		
		
		// begin Language zh_rCN_ZalreLor;
		zh_rCN_ZalreLor_string.put("umgr_third_forward_start", "1.登录及绑定账号");
		zh_rCN_ZalreLor_string.put("umgr_third_forward_end", "2.迁移成功");
		// Brand-specific wording begins here. Keys such as umgr_third_forward_useold hold the
		// second brand's name, while many entries below carry the same text as in zh_rCN_string.
		zh_rCN_ZalreLor_string.put("umgr_third_forward_useold", "已有酷派账号");
		zh_rCN_ZalreLor_string.put("umgr_third_forward_getnew", "创建酷派账号并绑定");
		zh_rCN_ZalreLor_string.put("umgr_third_forward_oldaccount_tip",
				"您将要升级的%s账号是：");
		zh_rCN_ZalreLor_string.put("umgr_third_forward_account", "您的酷派账号：");
		zh_rCN_ZalreLor_string.put("umgr_third_forward_passward", "您的酷派账号密码：");
		zh_rCN_ZalreLor_string
				.put("umgr_third_forward_account_hint", "请输入您的酷派账号");
		zh_rCN_ZalreLor_string.put("umgr_third_forward_pwd_hint", "请输入酷派账号密码");

		// 退出登录
		zh_rCN_ZalreLor_string.put("uac_logout_title", "注销账号");
		zh_rCN_ZalreLor_string.put("uac_logout_prompty_body", "当前账号 %s");
		zh_rCN_ZalreLor_string.put("uac_logout_pwd_is_null", "密码不能为空");
		zh_rCN_ZalreLor_string.put("uac_logout_progress_text", "正在退出中");

		// 标题栏 title
		zh_rCN_ZalreLor_string.put("umgr_title_login", "酷派账号");
		zh_rCN_ZalreLor_string.put("umgr_title_register", "注册酷派账号");
		zh_rCN_ZalreLor_string.put("umgr_title_bind", "账号绑定");
		zh_rCN_ZalreLor_string.put("umgr_title_findpwd", "找回密码");
		zh_rCN_ZalreLor_string.put("umgr_title_auth", "账号授权");
		zh_rCN_ZalreLor_string.put("umgr_title_agreement", "用户协议");
		zh_rCN_ZalreLor_string.put("umgr_title_privacy", "隐私条款");
		zh_rCN_ZalreLor_string.put("umgr_title_forward", "账号升级");
		zh_rCN_ZalreLor_string.put("umgr_title_switch_user", "切换账号");
		zh_rCN_ZalreLor_string.put("umgr_title_forwand_bind", "账号升级绑定");
		zh_rCN_ZalreLor_string.put("umgr_title_password_manage", "密码管理");

		// 第三方需要 相关文本提示内容
		zh_rCN_ZalreLor_string.put("umgr_please_holdon", "请稍候......");
		zh_rCN_ZalreLor_string.put("umgr_please_login", "请登录酷派账号");
		zh_rCN_ZalreLor_string.put("umgr_please_forward_format",
				"只需在此输入您的酷派账号，即可将您的%s账号和酷派账号绑定");
		zh_rCN_ZalreLor_string.put("umgr_please_forward_default",
				"只需在此输入您的酷派账号，即可将您的社区账号和酷派账号绑定");
		zh_rCN_ZalreLor_string.put("umgr_please_login_format", "使用酷派账号登录 %s");
		zh_rCN_ZalreLor_string.put("umgr_please_login_third_format1",
				"使用%s账号登录");
		zh_rCN_ZalreLor_string.put("umgr_login_use_third_format", "%s账号登录");
		zh_rCN_ZalreLor_string.put("umgr_login_use_third_format_default",
				"账号登录");
		zh_rCN_ZalreLor_string.put("umgr_login_use_third_default", "社区账号登录");

		// 输入框 提示文本
		zh_rCN_ZalreLor_string.put("umgr_please_input_username", "请输入手机号/邮箱");
		zh_rCN_ZalreLor_string.put("umgr_please_input_phone", "请输入手机号");
		zh_rCN_ZalreLor_string.put("umgr_please_input_email", "请输入邮箱");
		zh_rCN_ZalreLor_string.put("umgr_please_input_password", "请输入6至20位密码");
		zh_rCN_ZalreLor_string.put("umgr_please_input_password_temp",
				"临时账号退出不需要输入密码");// 临时账号退出不需要输入密码
		zh_rCN_ZalreLor_string.put("umgr_please_input_authcode", "短信验证码");
		zh_rCN_ZalreLor_string.put("umgr_please_confirm_password", "请再次确认密码");
		zh_rCN_ZalreLor_string.put("umgr_please_set_password", "请设置账号密码");
		zh_rCN_ZalreLor_string.put("umgr_please_input_username_registered",
				"请输入注册或绑定的手机号");
		zh_rCN_ZalreLor_string.put("umgr_please_input_authcode_received",
				"请输入您手机收到的验证码");
		zh_rCN_ZalreLor_string.put("umgr_please_input_new_password", "请输入您的新密码");

		// 功能按钮
		zh_rCN_ZalreLor_string.put("umgr_show_psw", "显示密码");// 显示密码
		zh_rCN_ZalreLor_string.put("umgr_whether_forget_password_ornot", "忘记密码");// 忘记密码
		zh_rCN_ZalreLor_string.put("umgr_whether_register_ornot", "注册用户");// 注册用户
		zh_rCN_ZalreLor_string.put("umgr_login", "登   录");// 登 录
		// umgr_login_normal, umgr_login_dynamic and umgr_third_login are defined only in this map.
		// Under the first brand the lookup misses zh_rCN_string and returns these texts through
		// the fallback. Adding a non-empty text for one of these keys to zh_rCN_string would take
		// precedence for that brand.
		zh_rCN_ZalreLor_string.put("umgr_login_normal", "普通登录");// 普通登录
		zh_rCN_ZalreLor_string.put("umgr_login_dynamic", "动态码登录");// 动态码登录
		zh_rCN_ZalreLor_string.put("umgr_third_login", "其他方式登录");// 其他方式登录
		zh_rCN_ZalreLor_string.put("umgr_register", "注 册");// 注 册
		zh_rCN_ZalreLor_string.put("umgr_bind", "绑   定");// 绑 定
		zh_rCN_ZalreLor_string.put("umgr_skip", "直接跳过");// 直接跳过
		zh_rCN_ZalreLor_string.put("umgr_login_lightly", "快速登录");// 快速登录

		// 同意用户协议
		zh_rCN_ZalreLor_string.put("umgr_register_agree_clause_1",
				"点击注册即表示您同意并愿意遵守");// 点击注册即表示您同意并愿意遵守
		zh_rCN_ZalreLor_string.put("umgr_login_agree_clause_1",
				"未注册的手机号，首次登录时将自动注册");// 未注册的手机号，首次登录时将自动注册
		// Here the agreement fragments are split into register and login keys, unlike the
		// unprefixed umgr_agree_clause_2_* keys of zh_rCN_string. Only the register flow has _and
		// and _privacy entries. umgr_login_agree_clause_2_and and
		// umgr_login_agree_clause_2_privacy exist in neither map, so getString returns null for
		// them under any brand.
		zh_rCN_ZalreLor_string.put("umgr_register_agree_clause_2_user", "酷派账号的");
		zh_rCN_ZalreLor_string.put("umgr_login_agree_clause_2_user", "酷派账号，并代表您已同意");
		zh_rCN_ZalreLor_string.put("umgr_register_agree_clause_2_agreement",
				"用户协议");// 用户协议
		zh_rCN_ZalreLor_string.put("umgr_login_agree_clause_2_agreement",
				"用户协议");// 用户协议
		zh_rCN_ZalreLor_string.put("umgr_register_agree_clause_2_and", "和");// 和
		zh_rCN_ZalreLor_string.put("umgr_register_agree_clause_2_privacy",
				"隐私条款");// 隐私条款

		// 用户协议引导页面
		zh_rCN_ZalreLor_string.put("umgr_prologue_prompt_1",
				"酷派账号可以同步短信、联系人、照片等");// 酷派账号可以同步短信、联系人、照片等
		zh_rCN_ZalreLor_string.put("umgr_prologue_prompt_2",
				"手机数据，享受积分和酷派提供的多种服务");
		zh_rCN_ZalreLor_string.put("umgr_login_registered", "使用已有账号登录");// 使用已有账号登录
		zh_rCN_ZalreLor_string.put("umgr_prologue_register", "注册新账号");// 注册新账号

		// 获取验证码
		zh_rCN_ZalreLor_string.put("umgr_get_authcode", "获取验证码");// 获取验证码
		// 动态码获取按钮;
		zh_rCN_ZalreLor_string.put("umgr_get_dynamic_code", "获取动态码");// 获取动态码

		// 提示密码规则
		zh_rCN_ZalreLor_string
				.put("umgr_psw_rules",
						"您的密码必须为6至20位字符，且必须包含一个数字、一个字母。可以使用特殊字符，字母区分大小写");

		// 按钮注册等信息
		zh_rCN_ZalreLor_string.put("umgr_last_step", "上一步");// 上一步
		zh_rCN_ZalreLor_string.put("umgr_next_step", "下一步");// 下一步
		zh_rCN_ZalreLor_string.put("umgr_complete_register", "完成注册");// 完成注册

		// 账号授权
		zh_rCN_ZalreLor_string.put("umgr_phonenumber", "号码");// 号码
		zh_rCN_ZalreLor_string.put("umgr_email", "邮箱");// 邮箱
		zh_rCN_ZalreLor_string.put("umgr_login_directly", "直接登录");// 直接登录
		zh_rCN_ZalreLor_string.put("umgr_registe_by_other", "其他方式注册");// 其他方式注册
		zh_rCN_ZalreLor_string.put("umgr_complete", "完   成");// 完成
		zh_rCN_ZalreLor_string.put("umgr_findpwd", "找回密码");// 找回密码
		zh_rCN_ZalreLor_string.put("umgr_allow_3th_access",
				"将允许当前应用使用您的酷派账号进行以下操作");
		zh_rCN_ZalreLor_string.put("umgr_allow_3th_access_format",
				"将允许 %s 使用您的酷派账号进行以下操作");
		zh_rCN_ZalreLor_string.put("umgr_auth_and_login", "授权并登录");// 授权并登录
		zh_rCN_ZalreLor_string.put("umgr_auth_and_login_format", "即将自动授权并登录（%d秒）");// 即将自动授权并登录（%d秒）
		// umgr_zalrelor_name holds this brand's name here and the other brand's name in
		// zh_rCN_string. Any text built from it therefore follows the active brand.
		zh_rCN_ZalreLor_string.put("umgr_zalrelor_name", "酷派账号");// 酷派账号
		zh_rCN_ZalreLor_string.put("umgr_3th_name", "第三方");// 第三方
		zh_rCN_ZalreLor_string.put("umgr_countdown_format", "%d 秒");// %d 秒
		zh_rCN_ZalreLor_string.put("umgr_register_complete_format",
				"您的%s账号注册成功");// 您的%s账号注册成功
		zh_rCN_ZalreLor_string.put("umgr_findpwd_complete_format",
				"您的%s账号密码找回成功");// 您的%s账号密码找回成功
		zh_rCN_ZalreLor_string.put("umgr_register_light_user", "您已注册以下账号");// 您已注册以下账号
		zh_rCN_ZalreLor_string.put("umgr_username_is", "用户名：");// 用户名：
		zh_rCN_ZalreLor_string.put("umgr_login_account", "账号");// 账号
		zh_rCN_ZalreLor_string.put("umgr_login_password", "密码");// 密码
		zh_rCN_ZalreLor_string.put("umgr_use_current", "使用当前账号");// 使用当前账号
		zh_rCN_ZalreLor_string.put("umgr_switch_user", "切换账号");// 切换账号
		zh_rCN_ZalreLor_string.put("umgr_switch_format", "已经检测到您系统有账号登录");// 已经检测到您系统有账号登录
		zh_rCN_ZalreLor_string.put("umgr_coolpad_bbs", "社区");// 社区
		zh_rCN_ZalreLor_string.put("umgr_user_present_in_bbs",
				"当前酷派账号已经登录过%s");
		zh_rCN_ZalreLor_string.put("umgr_third_binded", "请使用绑定酷派账号登录");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_tempuser_forward_succeed",
				"临时账号升级成功");// 临时账号升级成功
		zh_rCN_ZalreLor_string.put("uac_gameassist_loading", "正在获取用户信息");
		// This umgr_rcode_* block repeats the keys of zh_rCN_string. Most texts are identical, and
		// those that name a brand differ. A new message key resolves for both brands only if it
		// goes into this map; added only to zh_rCN_string, it resolves only under the first brand.
		zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_request", "参数不合法"); // 参数不合法
		zh_rCN_ZalreLor_string.put("umgr_rcode_user_unlogined", "用户尚未登录"); // 用户尚未登录
		zh_rCN_ZalreLor_string.put("umgr_rcode_bind_device_error", "绑定设备发生错误"); // 绑定设备发生错误
		zh_rCN_ZalreLor_string.put("umgr_rcode_register_failure", "注册失败"); // 注册失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_username_used", "用户名已经被使用");// 用户名已经被使用
		zh_rCN_ZalreLor_string.put("umgr_rcode_accountid_illigel", "非法的用户ID"); // 非法的用户
		zh_rCN_ZalreLor_string.put("umgr_rcode_user_absent", "用户不存在");// 用户不存在
		zh_rCN_ZalreLor_string.put("umgr_rcode_password_mismatch", "用户密码不匹配");// 用户密码不匹配
		zh_rCN_ZalreLor_string.put("umgr_rcode_get_uid_by_accountid_error",
				"根据账号ID获取用户ID失败");// 根据账号ID获取用户ID失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_user_disabled", "账号被停用，或者需要激活"); // 账号被停用，或者需要激活
		zh_rCN_ZalreLor_string.put("umgr_rcode_user_probation_expired",
				"账号试用期已过"); // 账号试用期已过
		zh_rCN_ZalreLor_string.put("umgr_rcode_device_register_user_too_much",
				"设备注册用户太多，超过限制"); // 设备注册用户太多，超过限制
		zh_rCN_ZalreLor_string.put("umgr_rcode_link_failure", "链接失效"); // 链接失效
		zh_rCN_ZalreLor_string.put("umgr_rcode_session_illigel", "SESSION不合法"); // SESSION不合法
		zh_rCN_ZalreLor_string.put("umgr_rcode_modification_failure",
				"修改操作发生错误"); // 修改操作发生错误
		zh_rCN_ZalreLor_string.put("umgr_rcode_database_failure", "数据库操作失败"); // 数据库操作失败
		zh_rCN_ZalreLor_string.put(
				"umgr_rcode_device_login_user_too_much", "设备登录用户太多，超过限制"); // 设备登录用户太多，超过限制
		zh_rCN_ZalreLor_string.put("umgr_rcode_get_password_failure",
				"获取密码失败"); // 获取密码失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_incorrect_original_password",
				"原始密码不正确"); // 原始密码不正确
		zh_rCN_ZalreLor_string.put("umgr_rcode_get_userinfo_failure",
				"获取用户信息失败"); // 获取用户信息失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_user_activated", "账号已经激活"); // 账号已经激活
		zh_rCN_ZalreLor_string.put("umgr_rcode_activate_link_failure",
				"激活链接已失效"); // 激活链接已失效
		zh_rCN_ZalreLor_string.put("umgr_rcode_userinfo_modification_failure",
				"修改个人信息失败"); // 修改个人信息失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_logout_failure", "账号注销失败"); // 账号注销失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_retry_beyond_maximum",
				"重试登录次数超过最大限度"); // 重试登录次数超过最大限度
		zh_rCN_ZalreLor_string.put(
				"umgr_rcode_private_password_modification_failure", "修改私密密码失败"); // 修改私密密码失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_phoneno_binded",
				"手机号已经被其他用户绑定，或者注册"); // 手机号已经被其他用户绑定，或者注册
		zh_rCN_ZalreLor_string.put("umgr_rcode_device_disabled", "设备已经被停用"); // 设备已经被停用
		zh_rCN_ZalreLor_string.put("umgr_rcode_authcode_failure", "验证码错误"); // 验证码错误
		zh_rCN_ZalreLor_string.put("umgr_rcode_authcode_expired", "验证码过期"); // 验证码过期
		zh_rCN_ZalreLor_string.put("umgr_rcode_user_unbind_phoneno",
				"用户还没有绑定手机号"); // 用户还没有绑定手机号
		zh_rCN_ZalreLor_string.put("umgr_rcode_password_modification_failure",
				"修改密码失败");// 修改密码失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_password_modification_succeed",
				"修改密码成功");// 修改密码成功
		zh_rCN_ZalreLor_string.put("umgr_rcode_phoneno_register_required",
				"该号码尚未注册");// 该号码尚未注册
		zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_private_password",
				"私密密码不合法"); // 私密密码不合法
		zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_device", "非法设备"); // 非法设备
		zh_rCN_ZalreLor_string.put("umgr_rcode_user_unactivited", "账号未激活"); // 账号未激活
		zh_rCN_ZalreLor_string.put("umgr_rcode_user_password_empty",
				"尚未设置用户密码"); // 尚未设置用户密码
		zh_rCN_ZalreLor_string.put("umgr_rcode_network_failure", "网络操作失败"); // 网络操作失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_user_unauthed", "账号未验证");// 账号未验证
		zh_rCN_ZalreLor_string.put("umgr_rcode_authcode_sent_beyond_maximum",
				"验证码发送次数超过最大限制");// 验证码发送次数超过最大限制
		zh_rCN_ZalreLor_string.put("umgr_rcode_nickname_existed", "昵称已存在");
		zh_rCN_ZalreLor_string.put("umgr_rcode_user_forbidden", "账号已被禁用");// 账号已被禁用
		zh_rCN_ZalreLor_string.put("umgr_rcode_session_expired", "会话Session失效");// 会话Session失效
		zh_rCN_ZalreLor_string.put("umgr_rcode_deviceid_absent", "设备号不存在");// 设备号不存在
		zh_rCN_ZalreLor_string.put("umgr_rcode_third_binded", "已经绑定了社区账号");// 已经绑定了社区账号
		zh_rCN_ZalreLor_string.put("umgr_rcode_api_unauthed", "应用使用API用户未授权");// 应用使用API用户未授权
		zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_response_type",
				"缺少响应类型或者响应类型非法");// 缺少响应类型或者响应类型非法
		zh_rCN_ZalreLor_string.put("umgr_rcode_appid_required", "缺少应用ID参数");// 缺少应用ID参数
		zh_rCN_ZalreLor_string.put("umgr_rcode_appkey_required",
				"缺少应用校验密码参数");// 缺少应用校验密码参数
		zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_http_authorization",
				"HTTP包头中缺少鉴权信息");// HTTP包头中缺少鉴权信息
		zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_grant_type",
				"缺少授权类型或者授权类型非法");// 缺少授权类型或者授权类型非法
		zh_rCN_ZalreLor_string.put("umgr_rcode_code_required", "缺少验证码参数");// 缺少验证码参数
		zh_rCN_ZalreLor_string.put("umgr_rcode_refresh_token_required",
				"缺少刷新令牌参数");// 缺少刷新令牌参数
		zh_rCN_ZalreLor_string.put("umgr_rcode_access_token_required",
				"缺少刷新令牌参数");// 缺少刷新令牌参数
		zh_rCN_ZalreLor_string.put("umgr_rcode_appid_absent",
				"应用ID不存在或者应用未注册");// 应用ID不存在或者应用未注册
		zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_appkey",
				"应用应用校验密码非法或者不匹配");// 应用应用校验密码非法或者不匹配
		zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_redirect_url",
				"非法的回调地址");// 非法的回调地址
		zh_rCN_ZalreLor_string.put("umgr_rcode_app_offline", "应用没有上线");// 应用没有上线
		zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_access_token", "非法令牌参数");// 非法令牌参数
		zh_rCN_ZalreLor_string.put("umgr_rcode_access_token_expired", "过期的令牌");// 过期的令牌
		zh_rCN_ZalreLor_string.put("umgr_rcode_access_token_abolished", "令牌被废除");// 令牌被废除
		zh_rCN_ZalreLor_string
				.put("umgr_rcode_validate_access_token_failure", "验证令牌失败");// 验证令牌失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_uid", "用户id不合法");// 用户id不合法
		// umgr_rcode_device_binded, umgr_rcode_unbind_device_failure and
		// umgr_rcode_unbindlist_illegalthird are put again near the end of this block with the
		// same text. Those later puts decide the final value, so an edit made only to these copies
		// is overwritten.
		zh_rCN_ZalreLor_string.put("umgr_rcode_device_binded", "设备已经被解绑");// 设备已经被解绑
		zh_rCN_ZalreLor_string.put("umgr_rcode_unbind_device_failure",
				"解除绑定失败");// 解除绑定失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_unbindlist_illegalthird",
				"所选设备列表为空"); // 所选设备列表为空
		zh_rCN_ZalreLor_string.put("umgr_rcode_imsi_ccid_registered",
				"此号码已经注册"); // 此号码已经注册
		zh_rCN_ZalreLor_string.put("umgr_rcode_account_is_not_active",
				"该账号未激活"); // 该账号未激活
		zh_rCN_ZalreLor_string.put("umgr_rcode_login_error", "应用登录失败"); // 应用登录失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_activate_sms_unarrived",
				"激活短信尚未到达"); // 激活短信尚未到达
		zh_rCN_ZalreLor_string.put("umgr_error_contains_keywords",
				"包含非法字符"); // 包含非法字符
		zh_rCN_ZalreLor_string.put("umgr_rcode_session_absent",
				"用户登录的会话ID不存在"); // 用户登录的会话ID不存在
		zh_rCN_ZalreLor_string.put("umgr_rcode_session_overdue",
				"用户登录的SESSION过期失效"); // 用户登录的SESSION过期失效
		zh_rCN_ZalreLor_string.put("umgr_rcode_logined_in_bbs",
				"酷派账号已经在社区登录过");
		zh_rCN_ZalreLor_string.put("umgr_rcode_binded_by_third",
				"酷派账号已经绑定了其他第三方账号");
		zh_rCN_ZalreLor_string.put("umgr_rcode_bind_third_failure",
				"绑定第三方账号信息出现错误"); // 绑定第三方账号信息出现错误
		zh_rCN_ZalreLor_string.put("umgr_rcode_activate_code_expired",
				"激活码过期"); // 激活码过期
		zh_rCN_ZalreLor_string.put("umgr_rcode_illegal_signature", "签名不合法"); // 签名不合法
		zh_rCN_ZalreLor_string.put("umgr_rcode_check_session_failure",
				"检查会话ID时发生错误"); // 检查会话ID时发生错误
		zh_rCN_ZalreLor_string.put("umgr_rcode_cache_failure", "缓存发生故障"); // 缓存发生故障
		zh_rCN_ZalreLor_string.put("umgr_rcode_encrypt_failure",
				"加密过程发生错误"); // 加密过程发生错误
		zh_rCN_ZalreLor_string.put("umgr_rcode_ret_statu_invalid",
				"上报状态信息失败"); // 上报状态信息失败
		zh_rCN_ZalreLor_string.put(
				"umgr_rcode_login_third_server_failure", "登录第三方服务器失败"); // 登录第三方服务器失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_binded_by_zalrelor",
				"360账号已经被酷派账号绑定"); // 360账号已经被酷派账号绑定
		zh_rCN_ZalreLor_string.put("umgr_rcode_ret_invalid", "事件结果为空或不合法"); // 事件结果为空或不合法
		zh_rCN_ZalreLor_string.put("umgr_rcode_puv_invalid", "PV、UV事件为空或不合法"); // PV、UV事件为空或不合法
		zh_rCN_ZalreLor_string.put("umgr_rcode_tm_invalid",
				"状态发生时间戳为空或不合法"); // 状态发生时间戳为空或不合法
		zh_rCN_ZalreLor_string.put("umgr_rcode_generate_activate_code_failure",
				"生成激活码失败"); // 生成激活码失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_nickname_present", "昵称已经存在"); // 昵称已经存在
		zh_rCN_ZalreLor_string.put("umgr_rcode_illegal_nickname",
				"获取绑定信息失败");// 获取绑定信息失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_get_bind_info_failure",
				"获取绑定信息失败"); // 获取绑定信息失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_bind_phone_error",
				"绑定手机号时发生错误"); // 绑定手机号时发生错误
		zh_rCN_ZalreLor_string.put("umgr_rcode_illegal_thirdid",
				"第三方应用账号ID不合法");// 第三方应用账号ID不合法
		zh_rCN_ZalreLor_string.put("umgr_rcode_get_appid_failure", "获取应用ID失败");// 获取应用ID失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_get_code_failure", "获取验证码失败");// 获取验证码失败
		zh_rCN_ZalreLor_string.put(
				"umgr_rcode_get_access_token_by_code_failure", "根据验证码获取数据访问令牌失败");// 根据验证码获取数据访问令牌失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_code_reused", "Code被重复使用");// Code被重复使用
		zh_rCN_ZalreLor_string
				.put("umgr_rcode_get_access_token_failure", "获取数据访问令牌失败");// 获取数据访问令牌失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_get_refresh_token_failure",
				"获取刷新令牌失败");// 获取刷新令牌失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_get_app_scope_failure",
				"获取APP权限列表失败");// 获取APP权限列表失败
		zh_rCN_ZalreLor_string.put(
				"umgr_rcode_get_app_scope_on_user_failure", "获取指定用户对指定应用的授权列表失败");// 获取指定用户对指定应用的授权列表失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_get_api_failure", "获取API信息失败");// 获取API信息失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_authorize_scope_failure",
				"用户对指定APP授权失败");// 用户对指定APP授权失败
		zh_rCN_ZalreLor_string.put(
				"umgr_rcode_authorize_expiretime_failure", "用户对指定APP授权失败");// 用户对指定APP授权失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_api_unauthorized",
				"该应用使用API未经过用户授权");// 该应用使用API未经过用户授权
		zh_rCN_ZalreLor_string.put(
				"umgr_rcode_app_apply_permissions_required", "应用尚未申请该API的权限");// 应用尚未申请该API的权限
		zh_rCN_ZalreLor_string.put("umgr_rcode_unsupport_request_method",
				"错误的http请求");// 错误的http请求
		zh_rCN_ZalreLor_string.put("umgr_rcode_user_do_not_authorize",
				"用户没有对该API进行授权");// 用户没有对该API进行授权
		zh_rCN_ZalreLor_string.put("umgr_rcode_third_app_not_authorize",
				"第三方应用没有对该api操作的权限");// 第三方应用没有对该api操作的权限
		zh_rCN_ZalreLor_string.put("umgr_rcode_openid_is_null", "缺少参数openid");// 缺少参数openid
		zh_rCN_ZalreLor_string.put("umgr_rcode_http_failure", "无网络连接，请联网后重试");// 网络连接失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_http_post_required", "网络请求方法错误");// 仅支持POST请求
		zh_rCN_ZalreLor_string.put("umgr_rcode_http_req_failure", "网络请求错误");// 网络请求错误
		zh_rCN_ZalreLor_string.put("umgr_rcode_http_res_failure", "网络响应错误");// 网络响应错误
		zh_rCN_ZalreLor_string.put("umgr_rcode_http_recv_failure",
				"网络接收数据时发生错误");// 网络接收数据时发生错误
		zh_rCN_ZalreLor_string.put("umgr_rcode_http_client_protocol_failure",
				"客户端协议错误");// 客户端协议错误
		zh_rCN_ZalreLor_string.put("umgr_rcode_http_ioexception", "网络请求出现异常");// 网络请求出现异常
		zh_rCN_ZalreLor_string.put("umgr_rcode_input_appid_mismatch",
				"输入的应用ID和登记的应用ID不匹配");// 输入的应用ID和登记的应用ID不匹配
		zh_rCN_ZalreLor_string.put("umgr_rcode_json_parse_failure", "JSON解析失败");// JSON解析失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_server_uninstalled", "服务未安装");// 服务未安装
		zh_rCN_ZalreLor_string.put("umgr_rcode_server_startup_failure",
				"服务启动失败");// 服务启动失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_appid_configuration",
				"不合法的应用ID配置信息");// 不合法的应用ID配置信息
		zh_rCN_ZalreLor_string.put("umgr_rcode_response_mismatch", "响应和请求不匹配");// 响应和请求不匹配
		zh_rCN_ZalreLor_string.put("umgr_rcode_rpc_failure", "远程调用失败");// 远程调用失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_json_encoding_failure",
				"JSON编码失败");// JSON编码失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_zip_failure", "数据压缩失败");// 数据压缩失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_req_unsupported", "不支持该请求");// 不支持该请求
		zh_rCN_ZalreLor_string.put("umgr_rcode_rpc_connect_timeout",
				"远程调用连接超时");// 远程调用连接超时
		zh_rCN_ZalreLor_string
				.put("umgr_rcode_invalid_response", "非法的响应数据");// 非法的响应数据
		zh_rCN_ZalreLor_string.put("umgr_rcode_unzip_failure", "数据解压失败");// 数据解压失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_userid_required", "需要传入用户ID");// 需要传入用户ID
		zh_rCN_ZalreLor_string.put("umgr_rcode_get_local_logininfo_failed",
				"获取本地登录信息失败");// 获取本地登录信息失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_rpc_no_response", "远程无响应"); // 远程无响应
		zh_rCN_ZalreLor_string.put("umgr_rcode_send_message_failure",
				"一键激活时发送短信失败");// 一键激活时发送短信失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_activate_no_reponse",
				"一键激活无响应，没有轮训到注册结果");// 一键激活无响应，没有轮训到注册结果
		zh_rCN_ZalreLor_string.put("umgr_rcode_ok", "所有操作成功"); // 所有操作成功
		zh_rCN_ZalreLor_string.put("umgr_rcode_fail", "出现未知类型错误"); // 出现未知类型错误
		zh_rCN_ZalreLor_string
				.put("umgr_exception", "程序执行过程出现异常"); // 程序执行过程出现异常
		zh_rCN_ZalreLor_string.put("umgr_http_method_unsupported",
				"不支持的HTTP请求方法"); // 不支持的HTTP请求方法
		zh_rCN_ZalreLor_string.put("umgr_http_illegal_request",
				"HTTP请求非法"); // HTTP请求非法
		zh_rCN_ZalreLor_string.put("umgr_http_timeout", "超时"); // 超时
		zh_rCN_ZalreLor_string.put("umgr_error_local_storage_failure",
				"无法保存信息到本地"); // 无法保存信息到本地
		zh_rCN_ZalreLor_string.put("umgr_error_illigel_username", "用户不合法");
		zh_rCN_ZalreLor_string.put("umgr_rcode_sms_beyond_maximum",
				"短信发送超过最大限制");
		zh_rCN_ZalreLor_string.put("umgr_error_illigel_authcode",
				"验证码不是数字");
		zh_rCN_ZalreLor_string.put("umgr_error_illigel_pwd", "密码不符合规则");
		zh_rCN_ZalreLor_string.put("umgr_error_illigel_confirm_pwd",
				"两次密码不相同");
		zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_phone",
				"电话号码不符合规则");
		zh_rCN_ZalreLor_string.put("umgr_rcode_illegal_activate_code",
				"验证码为空"); // 验证码为空
		zh_rCN_ZalreLor_string.put("umgr_rcode_illigel_mail",
				"邮箱不符合规则");
		zh_rCN_ZalreLor_string.put("umgr_rcode_modify_pwd_success", "密码修改成功");
		zh_rCN_ZalreLor_string.put("umgr_rcode_illegal_siminfo", "SIM卡信息无效");
		zh_rCN_ZalreLor_string.put("umgr_scope_unknown", "其它权限");
		zh_rCN_ZalreLor_string.put("umgr_scope_getuserinfo", "获取用户基本信息");

		zh_rCN_ZalreLor_string.put("umgr_rcode_tuid_invalid", "第三方UID为空或者不合法");
		zh_rCN_ZalreLor_string.put("umgr_rcode_ttoken_invalid", "第三方Token为空或者不合法");
		zh_rCN_ZalreLor_string.put("umgr_rcode_tappid_invalid", "第三方APPID为空或者不合法");
		zh_rCN_ZalreLor_string.put("umgr_rcode_tappname_invalid",
				"第三方APPNAME为空或者不合法");
		zh_rCN_ZalreLor_string.put("umgr_rcode_tuid_not_bind", "用户尚未绑定酷派账号");
		zh_rCN_ZalreLor_string.put("umgr_rcode_login_system_error", "登录账号系统失败");
		zh_rCN_ZalreLor_string.put("umgr_rcode_get_tuid_error", "获取第三方UID失败");
		zh_rCN_ZalreLor_string.put("umgr_rcode_bind_account_failure", "绑定360账号失败");
		zh_rCN_ZalreLor_string.put(
				"umgr_rcode_operate_shadow_account_failure", "第三方登录失败");
		zh_rCN_ZalreLor_string
				.put("umgr_rcode_update_bindaccount_error", "更新绑定表失败");
		zh_rCN_ZalreLor_string.put("umgr_rcode_tappid_error", "第三应用名称不合法");
		zh_rCN_ZalreLor_string
				.put("umgr_rcode_uac_already_binded", "酷派账号已绑定360账号");
		zh_rCN_ZalreLor_string.put("umgr_rcode_third_already_binded",
				"该账号已经被绑定，请使用新的账号");
		zh_rCN_ZalreLor_string.put("umgr_rcode_userinfo_illegalthird",
				"第三方用户信息为空"); // 第三方用户信息为空
		// Repeated puts of keys already stored above with the same text. The stored result does
		// not change.
		zh_rCN_ZalreLor_string.put("umgr_rcode_unbindlist_illegalthird",
				"所选设备列表为空"); // 所选设备列表为空
		zh_rCN_ZalreLor_string
				.put("umgr_rcode_unbind_device_failure", "解除绑定失败");// 解除绑定失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_device_binded", "设备已经被解绑");// 设备已经被解绑
		zh_rCN_ZalreLor_string
				.put("umgr_rcode_third_unbind_error", "解绑第三方账号失败");

		zh_rCN_ZalreLor_string.put("umgr_modify_success", "修改成功");

		// 三方网页
		zh_rCN_ZalreLor_string.put("uac_dialog_cancel", "取消");
		zh_rCN_ZalreLor_string.put("uac_dialog_ok", "确认");

		// 游戏助手
		zh_rCN_ZalreLor_string.put("umgr_gameassist_forum", "论坛");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_info", "个人信息");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_gift", "礼包");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_message", "消息");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_account_tip", "账号信息");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_phone", "绑定手机号码:%s");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_mail", "绑定邮箱:%s");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_phone_tip",
				"绑定手机号码可以通过手机号码登录找回密码");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_email_tip",
				"绑定邮箱可以通过邮箱登录找回密码");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_pwd_manage_tip", "密码管理");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_pwd_url_tip",
				" 密码管理或修改密码功能请登录：");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_pwd_url",
				"passport.brand-b.example");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_switch_account", " 切换账号");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_developing", " 功能正在开发中");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_upgrade", " 手机号码绑定");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_input_phone", " 手机号码：");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_code_tip", "验证码：");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_get_code", "获取验证码");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_pwd_tip", "输入密码：");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_confirm_pwd_tip", "确认密码：");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_submi", "确认");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_bind_phone_tip",
				"您的账号没有绑定手机号，请尽快绑定手机号码");
		// 游戏助手（旧版）的账号页面
		zh_rCN_ZalreLor_string.put("umgr_gameassist_changepwd", "修改密码");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_me", "我的账号");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_user", "账号：%s");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_binded_phone", "绑定手机：%s");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_chanageuser", "切换账号");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_back", "返回");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_backgame", "返回游戏");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_yes", "确定");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_bindphone", "绑定手机");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_binphone_forward", "您的账号还未绑定手机，请先绑定手机");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_tempuser_forward", "您当前是临时账号，请先绑定手机升级");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_tempuser_changepwd_error", "临时账号不能修改密码，请先绑定手机");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_code_succeed", "验证码校验成功");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_forget_pwd", "忘记密码");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_forgetpwd", "忘记密码");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_information_tip", "绑定手机后可以用手机号登录和找回密码");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_input_newpwd_hint", "请输入新密码");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_input_oldpwd_hint", "请输入当前密码");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_input_phone_hint", "请输入手机号码");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_net_error", "网络不可用，请检查网络");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_newpwd", "新密码：");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_oldpwd", "旧密码：");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_phone_check", "手机验证");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_phone_code", "请输入验证码");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_phone_getcode", "获取验证码");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_set_pwd", "修改密码");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_setnewpwd", "设置新密码");

		// 退出登录
		zh_rCN_ZalreLor_string.put("uac_logout_succeed", "退出成功");// 退出成功

		zh_rCN_ZalreLor_string.put("uac_cancal", "取消");
		zh_rCN_ZalreLor_string.put("uac_yes", "确认");

		// 一键激活;
		zh_rCN_ZalreLor_string.put("umgr_title_activate", "一键注册");
		zh_rCN_ZalreLor_string.put("umgr_activate_clause", "一键注册将发送验证短信，短信费由运营商收取。");
		zh_rCN_ZalreLor_string.put("umgr_activate_phone_present_format",
				"手机号%s已注册，点击“手动注册”，您可以重新注册不同的手机号，或者您也可以使用当前已注册的号码直接登录酷派账号！");
		zh_rCN_ZalreLor_string.put("uac_dialog_other", "手动注册");
		zh_rCN_ZalreLor_string.put("uac_dialog_activate", "一键注册");

		// 360账号登录;
		zh_rCN_ZalreLor_string.put("umgr_third_login_qihoo", "360");
		// Put twice in this section with the same text, as in zh_rCN_string. The second put
		// replaces the first with an equal value.
		zh_rCN_ZalreLor_string.put("umgr_third_login_and_bind",
				"登录并绑定%1$s账号");

		zh_rCN_ZalreLor_string.put("umgr_third_bind_title", "账号绑定");
		zh_rCN_ZalreLor_string.put("umgr_third_bind_message",
				"系统检测到您的%1$s账号首次使用云服务，如果您之前有使注册统一账号使用过云服务，建议您绑定统一账号继续使用原有数据");
		zh_rCN_ZalreLor_string.put("umgr_third_bind_cancel", "不绑定");
		zh_rCN_ZalreLor_string.put("umgr_third_bind_ensure", "现在就去绑定");
		zh_rCN_ZalreLor_string.put("umgr_third_login_and_bind",
				"登录并绑定%1$s账号");

		zh_rCN_ZalreLor_string.put("umgr_third_login_jump_submit",
				"没有酷派账号，直接360登录");
		zh_rCN_ZalreLor_string.put("umgr_third_login_qihoo_tip", "使用360账号登录");

		zh_rCN_ZalreLor_string
				.put("qihoo_accounts_image_captcha_hint", "请输入验证码");

		zh_rCN_ZalreLor_string.put("umgr_third_login_coolyun_btn_tip",
				"登录酷派账号");
		zh_rCN_ZalreLor_string.put("umgr_third_login_coolyun_tip",
				"使用酷派账号登录");

		zh_rCN_ZalreLor_string.put("qihoo_accounts_login_account_hint",
				"请输入手机号/邮箱/用户名");// 请输入手机号
		zh_rCN_ZalreLor_string.put("qihoo_accounts_login_password_hint",
				"请输入密码");// 请输入密码
		zh_rCN_ZalreLor_string.put("qihoo_accounts_login_top_title",
				"360账号登录");// 360帐号登录
		zh_rCN_ZalreLor_string.put("umgr_third_login_qihoo_btn_tip",
				"登录360账号");// 360帐号登录

		zh_rCN_ZalreLor_string.put("umgr_coolaccount", "酷派账号");
		zh_rCN_ZalreLor_string.put("qihoo_accounts_login_pwd_error_first",
				"密码错误，今天还有");
		zh_rCN_ZalreLor_string.put("qihoo_accounts_login_pwd_error_last",
				"次登录机会");
		zh_rCN_ZalreLor_string.put("qihoo_accounts_login_error_captcha",
				"验证码错误，请重新输入");
		zh_rCN_ZalreLor_string.put(
				"qihoo_accounts_login_error_active_email", "登录失败，请先激活登录邮箱");

		// 智能登录;
		zh_rCN_ZalreLor_string.put("umgr_third_login_bind_coolyun_btn_tip",
				"登录并绑定酷派账号");

		// 错误提示
		zh_rCN_ZalreLor_string.put("umgr_rcode_activatecode_error", "验证码错误");
		zh_rCN_ZalreLor_string.put("umgr_rcode_mail_used", "邮箱已经被使用");
		zh_rCN_ZalreLor_string.put("umgr_rcode_uid_illigel", "非法的UID");
		zh_rCN_ZalreLor_string.put("umgr_rcode_email_illigel", "非法的邮箱地址");
		zh_rCN_ZalreLor_string.put("umgr_rcode_imei_illigel", "非法的IMEI号");// 非法的IMEI号
		zh_rCN_ZalreLor_string.put("umgr_rcode_ccid_illigel", "非法的CCID号");// 非法的CCID号

		zh_rCN_ZalreLor_string.put("umgr_rcode_account_illigel", "账号不合法");// 账号不合法
		zh_rCN_ZalreLor_string.put("umgr_rcode_contains_invalid_character",
				"包含非法字符");// 包含非法字符
		zh_rCN_ZalreLor_string.put("umgr_rcode_get_360shadow_error", "系统错误");// 系统错误
		zh_rCN_ZalreLor_string.put("umgr_rcode_refresh_360token_error",
				"刷新360token失败");// 刷新360token失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_notify_360_error",
				"通知360绑定关系失败");// 通知360绑定关系失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_cookie_to_token_error",
				"cookie换取token失败");// cookie换取token失败
		zh_rCN_ZalreLor_string.put("umgr_rcode_account_not_bind_qihoo",
				"该账号未绑定奇虎账号");// 该账号未绑定奇虎账号
		zh_rCN_ZalreLor_string.put("umgr_360_name", "360账号");// 360账号
		zh_rCN_ZalreLor_string.put("umgr_rcode_easyactivate_error_manually",
				"注册验证失败，请手动获取验证码");// 注册验证失败，请手动获取验证码
		zh_rCN_ZalreLor_string.put("umgr_title_findpwd_360", "找回360账号密码");

		/** 智能登录 **/
		zh_rCN_ZalreLor_string.put("umgr_agree_clause_with", "及");
		zh_rCN_ZalreLor_string.put("umgr_agree_clause_licens", "软件许可隐私协议");
		zh_rCN_ZalreLor_string.put("umgr_login_joinuserplan", "参与");
		zh_rCN_ZalreLor_string.put("umgr_login_userplan", "用户体验改善计划");
		zh_rCN_ZalreLor_string.put("umgr_login_licens_title", "软件使用许可协议");
		zh_rCN_ZalreLor_string.put("umgr_login_userplan_title", "用户体验改进计划");
		// 360登录密码校验失败;
		zh_rCN_ZalreLor_string.put("umgr_rcode_check360password_error_error",
				"校验360密码失败");
		// 切换账号;
		zh_rCN_ZalreLor_string.put("umgr_change_account_tip", "使用系统账号登录");
		zh_rCN_ZalreLor_string.put("umgr_change_account_msg",
				"检测到您正在使用%1$s账号：%2$s,是否使用此账号登录%3$s");
		zh_rCN_ZalreLor_string.put("umgr_change_use_new", "换个账号");
		zh_rCN_ZalreLor_string.put("umgr_change_use_old", "确认使用");

		// The first of these two short keys maps to different text than in zh_rCN_string, so it
		// follows the active brand. The second holds the same text in both maps.
		zh_rCN_ZalreLor_string.put("qiku", "酷派");
		zh_rCN_ZalreLor_string.put("360", "360");

		// sdk 第三方登陆退出弹窗;
		zh_rCN_ZalreLor_string.put("uac_sdk_logout_title", "退出登录");
		zh_rCN_ZalreLor_string.put("uac_sdk_logout_msg",
				"您的%s应用将退出，不影响其他应用的登录状态");
		zh_rCN_ZalreLor_string.put("uac_sdk_logout_logout", "确认退出");
		zh_rCN_ZalreLor_string.put("uac_sdk_logout_switch", "换个账号");
		zh_rCN_ZalreLor_string.put("uac_sdk_logout_cancel", "取消");

		// 游戏助手 360 登陆;
		zh_rCN_ZalreLor_string.put("umgr_gameassist_360account_tip", "您的账号为360账号");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_360pwd_url",
				"https://i.360.cn");
		zh_rCN_ZalreLor_string.put("umgr_gameassist_pay", "充值");
		zh_rCN_ZalreLor_string.put("zalrelor_setting_recommend", "分享");
		// 重置密码;
		zh_rCN_ZalreLor_string.put("umgr_please_input_new_password",
				"请输入6至20位新密码");
		zh_rCN_ZalreLor_string.put("umgr_please_confirm_new_password",
				"请再次确认新密码");
		zh_rCN_ZalreLor_string.put("uac_captcha_hint", "请输入图中验证码");
		zh_rCN_ZalreLor_string.put("umgr_rcode_phone_beyond_maximum",
				"电话注册尝试次数过多");
		zh_rCN_ZalreLor_string.put("umgr_rcode_captcha_error_null", "图形验证码为空");
		zh_rCN_ZalreLor_string.put("umgr_rcode_captcha_error", "图形验证码错误");
		zh_rCN_ZalreLor_string.put("umgr_rcode_captcha_key_error",
				"校验图形验证码不合法");
		// 游戏助手
		zh_rCN_ZalreLor_string.put("zalrelor_game_confirm_msg",
				"请再次点击,打开游戏助手");
		
		zh_rCN_ZalreLor_string.put("uac_real_name_hint", "最多输入20个字");
		// uac_identity_card_hint and umgr_rcode_idcard_null_error describe an 18-character format
		// in words only. This class stores them as display text and checks no input against them.
		zh_rCN_ZalreLor_string.put("uac_identity_card_hint", "18位数字或数字与字母X组合");
		zh_rCN_ZalreLor_string.put("uac_identity_confirm", "提交");
		zh_rCN_ZalreLor_string.put("uac_identity_cancel", "取消");
		zh_rCN_ZalreLor_string.put("umgr_rcode_idcard_null_error", "身份证号为数字或字母X组成的18位字符");
		zh_rCN_ZalreLor_string.put("umgr_rcode_realname_null_error", "请输入正确的姓名");

		// Runs after every built-in put so that a configured value wins. If this call were moved
		// above the puts, the matching put would later replace the configured text. It also runs
		// before instance below is created, because static fields declared after this block are
		// initialized afterwards.
		loadPrivateConfig();
	}

	/**
	 * Initialized after the static block, because static initializers run in text order, so the
	 * overrides are already applied when it exists. It has no fields and every method here is
	 * static, so calls made through it and through the class name behave the same.
	 */
	private static final L10NString instance = new L10NString();

	/**
	 * Returns the same object on every call. The first use of the class on any thread, including
	 * this call, runs the whole static block, uacConfig load included, before returning.
	 */
	public static L10NString getInstance() {
		return instance;
	}

	/**
	 * Returns the display text for name under the current brand. It returns null when both the
	 * selected map and zh_rCN_ZalreLor_string lack the name.
	 */
	public static String getString(String name) {
		// Returns null at once, without reading the brand. To the caller, an empty key therefore
		// looks the same as a missing one.
		if (TextUtils.isEmpty(name))
			return null;

		String string = null;

		// The brand is read on every call, not cached, so a change in Config.getUacBrand() takes
		// effect on the next lookup without rebuilding the maps. The first comparison selects
		// zh_rCN_string and the second selects zh_rCN_ZalreLor_string. Any other brand value
		// leaves string null and goes straight to the fallback below.
		if (TextUtils.equals(Config.getUacBrand(), "qiku")) {
			string = zh_rCN_string.get(name);
		} else if (TextUtils.equals(Config.getUacBrand(), "coolpad")) {
			string = zh_rCN_ZalreLor_string.get(name);
		}
		// This falls back to zh_rCN_ZalreLor_string in three cases: the selected map has no
		// entry, it holds an empty string, or the brand matched neither branch. So a key present
		// only in zh_rCN_ZalreLor_string (for example umgr_login_normal or uac_real_name_hint)
		// resolves for every brand. A key present only in zh_rCN_string (for example
		// umgr_agree_clause_2_user) resolves only when the brand selects that map, and is null
		// otherwise.
		return TextUtils.isEmpty(string) ? zh_rCN_ZalreLor_string.get(name)
				: string;

	}

	/**
	 * Reads the uacConfig text through CustomResourceMgmt, using the context from ContextUtils,
	 * and applies it once at the end of the static block. The expected shape is a JSON array of
	 * objects, each with an operation field. Example:
	 * [{"operation":"replaceStr","key":"umgr_login","str":"Sign in"}] sets umgr_login to Sign in
	 * in both maps.
	 */
	private static void loadPrivateConfig() {
		CustomResourceMgmt crMgmt = CustomResourceMgmt.get(ContextUtils
				.getContext());
		// The text is fetched under the fixed name uacConfig. The class has no way to reload it,
		// so a change to that resource reaches the maps only through a fresh class initialization.
		String config = crMgmt.getString("uacConfig");

		// An empty text skips parsing and leaves only the built-in texts in place.
		if (!TextUtils.isEmpty(config)) {

			// Only JSONException is caught. Any other unchecked exception thrown in this block, or
			// by the resource lookup above, leaves the static initializer. The first use of the
			// class then fails with ExceptionInInitializerError, and later uses fail with
			// NoClassDefFoundError.
			try {
				// Text that is not a JSON array fails here, before any entry is applied, and goes
				// straight to the catch below.
				JSONArray entries = new JSONArray(config);
				for (int i = 0; i < entries.length(); i++) {
					// getJSONObject and getString("operation") throw JSONException for an element
					// that is not an object or has no operation field. That ends the loop: entries
					// earlier in the array stay applied and every later one is skipped. Example:
					// for [A, 5, B] with A and B valid replaceStr entries, only A is applied.
					final JSONObject entry = entries.getJSONObject(i);
					final String operation = entry.getString("operation");
					// Several entries may name the same key. Each match writes immediately, so the
					// last entry for a key wins.
					if (TextUtils.equals(operation, REPLACETEXT)) {
						doReplceStr(entry);
					}
				}
			} catch (JSONException e) {
				// The failure is logged and swallowed. The class still initializes and keeps
				// whatever overrides were written before the failing point.
				LOG.w(TAG, "loadPrivateConfig error : " + e);
			}
		}
	}

	/**
	 * Writes one override into both maps under the same key, so that key's text no longer depends
	 * on the brand. A key that neither map held before is added and from then on resolves for
	 * every brand.
	 */
	private static void doReplceStr(final JSONObject entry) {

		// Failures are caught per entry here, unlike in loadPrivateConfig. A missing key or str
		// field drops only this entry, and the loop continues with the next one.
		try {
			final String key = entry.getString("key");
			final String value = entry.getString("str");
			// Both puts are needed. Writing only zh_rCN_string would leave the second brand on the
			// built-in text. Writing only zh_rCN_ZalreLor_string would not reach the first brand
			// whenever zh_rCN_string already holds a non-empty value for the key. Key and value
			// are both read before either put, so a missing field leaves both maps untouched.
			zh_rCN_string.put(key, value);
			zh_rCN_ZalreLor_string.put(key, value);
		} catch (Exception e) {
			LOG.w(TAG, "doExecute error : ", e);
		}

	}

	/**
	 * Looks the text up through the one-argument getString. For a single String argument the
	 * compiler picks that overload over this varargs one, so the call below is not recursive. The
	 * template found is then formatted with the locale captured at class initialization.
	 */
	public static String getString(String name, Object... formatArgs) {
		// raw is null when the key resolves in neither map. String.format then throws
		// NullPointerException, where the one-argument overload returns null.
		final String raw = getString(name);
		// Arguments beyond the specifiers are ignored, and too few arguments throw
		// MissingFormatArgumentException. A % that does not form a valid specifier throws an
		// IllegalFormatException subclass. Values written through uacConfig go through the same
		// formatting, so an override must keep the specifiers its callers supply arguments for.
		return String.format(locale, raw, formatArgs);
	}

}
