/*
 * Builds the expanded floating-assistant panel. It inflates a layout from an asset XML, finds five
 * entry rows by tag, and gives each row an icon and a localized label. Rows are hidden according
 * to the GameAssistConfig and to whether the payment package is installed at a high enough
 * version. Construction also starts an asynchronous local-account lookup; its result, merged with
 * the configured page URLs, becomes mInput, and clicks are refused until that lookup reports back
 * and mInput holds a username. An accepted click opens the forum page or the account activity, or
 * runs the payment chain (account lookup, tkt authentication, implicit token, external activity),
 * and then asks the listener to close the panel with (-1, -1).
 */
package com.zalrelor.uac.android.gameassistplug;

import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.comm.AssistActivity;
import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.view.basic.CustomResourceMgmt;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.api.view.basic.PromptResource;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ToastHelper;
import com.zalrelor.uac.android.common.util.ValidUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;

/**
 * The panel is both the container and the single click listener for every entry row; onClick tells
 * the rows apart by their tag strings.
 */
public class FloatWindowBigView extends LinearLayout implements View.OnClickListener{
	private final static String TAG = "FloatWindowBigView";

	/**
	 * Receives onTouchEventBig(-1, -1) to close the panel and changeuserListen after a logged-in
	 * account arrives. It is called without a null check, so it must be set before any touch,
	 * click or account result arrives.
	 */
	private OnFloatWindowTouchEvent mOnFloatWindowTouchEvent;

	private Context mContext;

	private View rootView;

	/**
	 * Held only while the layout is being inflated; the finally block below closes it and sets it
	 * back to null.
	 */
	private XmlResourceParser mXmlResourceParser = null;

	private LinearLayout uac_float_big_ly_layout;

	/**
	 * Each row's tag, as looked up in initView, is the string that onClick compares against to
	 * choose an action.
	 */
	private RelativeLayout forum_ly,account_ly,message_ly,pay_ly,gift_ly; //pay_ly，买点; 
	private ImageView forum_iv,account_iv,message_iv,pay_iv,gift_iv;
	private TextView forum_tv,account_tv,message_tv,pay_tv,gift_tv;
	
	private AssetManager mAssetManager;

	private CustomResourceMgmt mCustomResourceMgmt;

	private String appId;
    private TKTResolver resolver;
    private GameAssistConfig mGameAssistConfig;

	/**
	 * Starts with only the config's page URLs. getUserInfo replaces it with the account result,
	 * and checkLogin, stratInfo and startForm all read from it.
	 */
	private Bundle mInput = new Bundle();
	/**
	 * Set true by every callback of getUserInfo, and by the error and cancel callbacks of
	 * doStartQiKuPay1. Until then, onClick shows a loading toast and does nothing else.
	 */
	private boolean isReady = false;

	/**
	 * The config may be null; in that case no row is hidden by configuration and no page URL is
	 * stored.
	 */
	public FloatWindowBigView(Context context, TKTResolver resolver, final String appId,
			GameAssistConfig mGameAssistConfig, OnFloatWindowTouchEvent mOnFloatWindowTouchEvent) {
		super(context);
		this.appId = appId;
		this.mContext = context;
		this.resolver = resolver;
        this.mGameAssistConfig = mGameAssistConfig;
        
		this.mOnFloatWindowTouchEvent = mOnFloatWindowTouchEvent;
		// Must be set before initView runs, because initView loads every icon through it.
		mCustomResourceMgmt = CustomResourceMgmt.get(mContext);
		initView();
	}

	private void initView() {
		LOG.d(TAG, "initView");
       
		// Any failure while opening or inflating is only logged, not rethrown. The tag lookups
		// that follow depend on rootView having been set.
		try {
			mAssetManager = getResources().getAssets();
			mXmlResourceParser = mAssetManager
					.openXmlResourceParser("assets/layout/uac_gameassist_float_big.xml");
			// With a non-null root, inflate attaches the layout to this view and returns that
			// root, so rootView is this panel itself.
			rootView = LayoutInflater.from(mContext).inflate(mXmlResourceParser, this);
		} catch (Exception e) {
			LOG.e(TAG, "init Big Float View error : ", e);
		} finally {
			if (mXmlResourceParser != null) {
				mXmlResourceParser.close();
				mXmlResourceParser = null;
			}
		}
		uac_float_big_ly_layout = (LinearLayout) rootView
				.findViewWithTag("uac_float_big_ly");
		forum_ly = (RelativeLayout) rootView
				.findViewWithTag("uac_float_big_forum_ly");
		forum_iv = (ImageView) rootView
				.findViewWithTag("uac_float_big_forum_iv");
		forum_tv = (TextView) rootView
				.findViewWithTag("uac_float_big_forum_tv");
		// Every icon is requested at DENSITY_XHIGH, and every label comes from a localized string
		// key.
		SDKUtils.setBackground(forum_iv,mCustomResourceMgmt.getDrawable("uac_gameassist_forum", false, DisplayMetrics.DENSITY_XHIGH));
		forum_tv.setText(L10NString.getString("umgr_gameassist_forum"));
		account_ly = (RelativeLayout) rootView
				.findViewWithTag("uac_float_big_info_ly");
		account_iv = (ImageView) rootView
				.findViewWithTag("uac_float_big_info_iv");
		account_tv = (TextView) rootView
				.findViewWithTag("uac_float_big_info_tv");
		SDKUtils.setBackground(account_iv,mCustomResourceMgmt.getDrawable("uac_gameassist_info", false, DisplayMetrics.DENSITY_XHIGH));
		account_tv.setText(L10NString.getString("umgr_gameassist_info"));
		message_ly = (RelativeLayout) rootView
				.findViewWithTag("uac_float_big_message_ly");
		message_iv = (ImageView) rootView
				.findViewWithTag("uac_float_big_message_iv");
		message_tv = (TextView) rootView
				.findViewWithTag("uac_float_big_message_tv");
		SDKUtils.setBackground(message_iv,mCustomResourceMgmt.getDrawable("uac_gameassist_message", false, DisplayMetrics.DENSITY_XHIGH));
		message_tv.setText(L10NString.getString("umgr_gameassist_message"));
		pay_ly = (RelativeLayout) rootView
				.findViewWithTag("uac_float_big_pay_ly");
		pay_iv = (ImageView) rootView.findViewWithTag("uac_float_big_pay_iv");
		pay_tv = (TextView) rootView.findViewWithTag("uac_float_big_pay_tv");
		SDKUtils.setBackground(pay_iv,mCustomResourceMgmt.getDrawable("uac_gameassist_pay", false, DisplayMetrics.DENSITY_XHIGH));
		pay_tv.setText(L10NString.getString("umgr_gameassist_pay"));
		gift_ly = (RelativeLayout) rootView
				.findViewWithTag("uac_float_big_gift_ly");
		gift_iv = (ImageView) rootView.findViewWithTag("uac_float_big_gift_iv");
		gift_tv = (TextView) rootView.findViewWithTag("uac_float_big_gift_tv");
		SDKUtils.setBackground(gift_iv,mCustomResourceMgmt.getDrawable("uac_gameassist_gift", false, DisplayMetrics.DENSITY_XHIGH));
		gift_tv.setText(L10NString.getString("umgr_gameassist_gift"));
		
		// Listeners are set on all five rows before any visibility change. A row set to GONE keeps
		// its listener but cannot receive clicks.
		forum_ly.setOnClickListener(this);
		account_ly.setOnClickListener(this);
		message_ly.setOnClickListener(this);
		gift_ly.setOnClickListener(this);
		pay_ly.setOnClickListener(this);
		// The pay row is hidden whenever the payment package check fails. configGameAssist repeats
		// the check and can hide more rows, but it never shows a hidden row again.
		if(!checkQiKuPay()) {
			pay_ly.setVisibility(View.GONE);
		}
		if(mGameAssistConfig != null) {
            configGameAssist();
        }
		// The account lookup runs on the Executor once the config's pages are in mInput, and may
		// finish after the view is measured; isReady stays false until one of its callbacks runs.
		getUserInfo();

		invalidate();
		// UNSPECIFIED specs measure the content at its natural size. The resulting width and
		// height are stored in the package-visible viewWidth and viewHeight fields.
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		rootView.measure(widthSpec, heightSpec);
		viewWidth = rootView.getMeasuredWidth();
		viewHeight = rootView.getMeasuredHeight();
		LOG.i(TAG, " rootView Width : " + viewWidth + "Height : " + viewHeight);

	}
	
    private void configGameAssist() {
        LOG.d(TAG, "[mGameAssistConfig:" + mGameAssistConfig.toString() + "] configGameAssist...");
        // Each flag can only hide a row, so the config cannot bring back the pay row once
        // checkQiKuPay has hidden it.
        if(mGameAssistConfig.isHideForum()) {
            forum_ly.setVisibility(View.GONE);
        }
        
        if(mGameAssistConfig.isHideInfo()) {
            account_ly.setVisibility(View.GONE);
        }
        
        if(mGameAssistConfig.isHideGift()) {
            gift_ly.setVisibility(View.GONE);
        }
        
        if(mGameAssistConfig.isHideMessage()) {
            message_ly.setVisibility(View.GONE);
        }
        
        if(mGameAssistConfig.isHidePay() || !checkQiKuPay()) {
            pay_ly.setVisibility(View.GONE);
        }
        
        // A URL is stored only when it is non-empty. startForm tests whether the key exists, so an
        // empty forum URL leads to the built default URL instead.
        if(!TextUtils.isEmpty(mGameAssistConfig.getmGameForumUrl())) {
            KVUtils.put(mInput, "forum_url", mGameAssistConfig.getmGameForumUrl());
        }
        
        if(!TextUtils.isEmpty(mGameAssistConfig.getmGameMessageUrl())) {
            KVUtils.put(mInput, "message_url", mGameAssistConfig.getmGameMessageUrl());
        }
    }

	/**
	 * Replaces the listener given to the constructor; later closes and account notifications go to
	 * the new one.
	 */
	public void setOnTouchEventBig(
			OnFloatWindowTouchEvent mOnFloatWindowTouchEvent) {
		LOG.d(TAG, "touch the View out of the Big Float View");
		this.mOnFloatWindowTouchEvent = mOnFloatWindowTouchEvent;
	}
	/**
	 * The natural size of the panel as measured at the end of initView.
	 */
	int viewWidth, viewHeight;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!inRangeOfView(rootView, event)) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mOnFloatWindowTouchEvent.onTouchEventBig(-1, -1);
			}
			return true;
		} else {
			LOG.d(TAG, "touch the View in of the Big Float View");
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	private void getUserInfo() {
		// This outer Bundle is always empty and is used only in the log prefix; the lookup sends
		// the separate Bundle built inside rundo.
		final Bundle input = new Bundle();
		final String prefix = "[2.2.6][getAccountInfo][appId:" + appId  + "][input:" + input + "]";
		// 获取本地账号
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				try {
					final Bundle input = new Bundle();
					// The lookup is keyed by appId alone.
					KVUtils.put(input, "appId", appId);
					resolver.getLocalAccountInfo(mContext, input, new ResultFutureHandler(null, null, null) {

						@Override
						public void onResult(Bundle result) {
							isReady = true;
							if(result != null) {
								LOG.i(TAG, prefix + " getLocalAccountInfo onResult : " + result.keySet());
								// The whole result, with the config's pages, becomes mInput. It is later
								// copied into the account activity's intent and read for uid and username.
								result.putAll(mInput);
								mInput = result;
								// mInput stays replaced even when no username is present, so later
								// clicks keep failing checkLogin and show the not-logged-in toast.
								if(checkLogin()) {
										KVUtils.put(mInput, "appId", appId);
										LOG.d(TAG, prefix + " succeed : result " + result.keySet());
										//通知刷新账号信息
										mOnFloatWindowTouchEvent.changeuserListen();
								} else {
									ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_rcode_user_unlogined"));
								}
							} else {
								ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_rcode_user_unlogined"));
                            }
							
						}

						@Override
						public void onError(ErrInfo error) {
							// Error and cancel also mark the panel ready. A click after them gets
							// past the loading check and then stops at the login check.
							isReady = true;
							ToastHelper.getInstance().shortToast(mContext, PromptResource.getResId(error.getError()));
							LOG.i(TAG, prefix + " getLocalAccountInfo error : " + error.toString());
						}

						@Override
						public void onCancel() {
							isReady = true;
							LOG.i(TAG, prefix + " getLocalAccountInfo cancel");
						}
					});
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " login failed(Throwable)", e);
				}
			}
		});

	}

	/**
	 * Compares the event's raw screen coordinates with the view's on-screen rectangle, edges
	 * included. Example: a view at (100, 200) that is 300 wide gives rawX 400 as inside and 401 as
	 * outside.
	 */
	private boolean inRangeOfView(View view, MotionEvent ev) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		if (ev.getRawX() < x || ev.getRawX() > x + view.getWidth() || ev.getRawY() < y
				|| ev.getRawY() > y + view.getHeight()) {
			return false;
		}
		return true;
	}

	/**
	 * True only when mInput holds a non-empty username. Before the lookup finishes, mInput holds
	 * only config URLs, so this returns false.
	 */
	private boolean checkLogin() {
        String username = KVUtils.get(mInput, "username");
        return !TextUtils.isEmpty(username);
    }

	/**
	 * The order is readiness, then login, then dispatch by tag. Refused clicks return early and
	 * leave the panel open. Every accepted click closes it at the end, including the message and
	 * gift rows, which only show a toast.
	 */
	public void onClick(View v) {
		if(!isReady) {
			ToastHelper.getInstance().shortToast(mContext, L10NString.getString("uac_gameassist_loading"));
			return;
		}
		if(!checkLogin()) {
			ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_rcode_user_unlogined"));
			return;
		}
		// String.valueOf turns a null tag into the text "null", which matches no branch, so such a
		// click only closes the panel.
		String tag = String.valueOf(v.getTag());
		if (TextUtils.equals(tag, "uac_float_big_message_ly")) {
			ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_gameassist_developing"));
		} else if (TextUtils.equals(tag, "uac_float_big_forum_ly")) {
			/** 游戏论坛 **/
			startForm();
		} else if (TextUtils.equals(tag, "uac_float_big_info_ly")) {
			/** 账号信息 **/
			stratInfo();
		} else if (TextUtils.equals(tag, "uac_float_big_gift_ly")) {
			ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_gameassist_developing"));
		} else if (TextUtils.equals(tag, "uac_float_big_pay_ly")) {
			doStartQiKuPay1();
		}
		mOnFloatWindowTouchEvent.onTouchEventBig(-1, -1);
	}
	
    /**
     * True only when the package is installed and its versionCode is above 1000; for example, 1000
     * gives false and 1001 gives true. A package that is not installed makes getPackageInfo throw,
     * which is caught and gives false.
     */
    public boolean checkQiKuPay() {
        boolean isSupportQikuPay = false;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo("com.android.qikupay.apk", 0);
            if(pInfo != null) {
                if(pInfo.versionCode > 1000) {
                    isSupportQikuPay = true;
                }
            }
        } catch (Throwable t) {
            isSupportQikuPay = false;
            LOG.w(TAG, "checkQiKuPay (Throwable)" + t);
        }
        return isSupportQikuPay;
    }

    /**
     * Step one of the payment chain. It fetches the local account again instead of reading mInput,
     * and passes on uid, tkt and username.
     */
    public void doStartQiKuPay1() {
        final Bundle input = new Bundle();
        final String prefix = "[2.2.6][doStartQiKuPay1][appId:" + appId  + "][input:" + input + "]";
        // 获取本地账号
        Executor.execute(new Executor.RunNoThrowable(prefix) {

            @Override
            public void rundo() {
                try {
                    final Bundle input = new Bundle();
                    KVUtils.put(input, "appId", appId);
                    resolver.getLocalAccountInfo(mContext, input, new ResultFutureHandler(null, null, null) {

                        @Override
                        public void onResult(Bundle result) {
                            if(result != null) {
                                String uid = KVUtils.get(result, "uid");
                                String tkt = KVUtils.get(result, "tkt");
                                String account = KVUtils.get(result, "username");
                                // The uid and tkt pair is checked with the project's
                                // TextUtils.isEmpty; when that check reports empty, a
                                // not-logged-in toast is shown and the chain stops.
                                if(TextUtils.isEmpty(uid, tkt)) {
                                    ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_rcode_user_unlogined"));
                                } else {
                                    doStartQiKuPay2(uid, tkt, account);
                                }
                            } else {
                                ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_rcode_user_unlogined"));
                            }
                        }

                        @Override
                        public void onError(ErrInfo error) {
                            isReady = true;
                            ToastHelper.getInstance().shortToast(mContext, PromptResource.getResId(error.getError()));
                            LOG.w(TAG, prefix + " doStartQiKuPay1 error : " + error.toString());
                        }

                        @Override
                        public void onCancel() {
                            isReady = true;
                            ToastHelper.getInstance().shortToast(mContext, "支付取消.");
                            LOG.i(TAG, prefix + " doStartQiKuPay1 cancel");
                        }
                    });

                } catch (Throwable e) {
                    LOG.e(TAG, prefix + " doStartQiKuPay1 failed(Throwable)", e);
                }
            }
        });
    }
    
    /**
     * Step two re-authenticates the account with authenticateType "tkt". Any non-null result moves
     * on to step three; the result's contents are not read.
     */
    public void doStartQiKuPay2(final String uid, final String tkt, final String account) {
        final Bundle input = new Bundle();
        final String prefix = "[2.2.6][doStartQiKuPay2][appId:" + appId  + "][uid:" + uid + "][account:"+ account + "][input:" + input + "]";
        Executor.execute(new Executor.RunNoThrowable(prefix) {

            @Override
            public void rundo() {
                try {
                    final Bundle input = new Bundle();
                    KVUtils.put(input, "appId", appId);
                    KVUtils.put(input, "authenticateType", "tkt");
                    KVUtils.put(input, "uid", uid);
                    KVUtils.put(input, "tkt", tkt);
                    KVUtils.put(input, "username", account);
                    resolver.authenticate(mContext, input, new ResultFutureHandler(null, null, null) {

                        @Override
                        public void onResult(Bundle result) {
                            if(result != null) {
                                doStartQiKuPay3(uid, tkt);
                            } else {
                                ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_rcode_user_unlogined"));
                            }
                        }

                        @Override
                        public void onError(ErrInfo error) {
                            ToastHelper.getInstance().shortToast(mContext, PromptResource.getResId(error.getError()));
                            LOG.i(TAG, prefix + " doStartQiKuPay2 error : " + error.toString());
                        }

                        @Override
                        public void onCancel() {
                            ToastHelper.getInstance().shortToast(mContext, "校验Session取消.");
                            LOG.i(TAG, prefix + " doStartQiKuPay2 cancel");
                        }
                    });

                } catch (Throwable e) {
                    LOG.e(TAG, prefix + " doStartQiKuPay2 failed(Throwable)", e);
                }
            }
        });
    }

    /**
     * Step three exchanges uid and tkt for an implicit token for the fixed app id string. An rcode
     * of 0 means success; any other rcode is turned into a prompt toast.
     */
    private void doStartQiKuPay3(final String uid, final String tkt) {
        new BasicWsApi(mContext, null).getTokenImplicit(uid, tkt, "QIKUPAY_APP_ID_PLACEHOLDER", "", new BasicWsApi.OnTokenListener() {
            @Override
            public void onDone(int rcode, String openId, String accessToken, String refreshToken, long expiresin, int setidcard, int setidcardskip) {
                if(rcode == 0) {
                    // Converting expiresin to text always yields at least one digit, so that
                    // argument is never an empty string.
                    if(TextUtils.isEmpty(openId, accessToken, refreshToken, "" + expiresin)) {
                        ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_rcode_user_unlogined"));
                    } else {
                        doStartQiKuPay4(openId, accessToken);
                    }
                } else {
                    ToastHelper.getInstance().shortToast(mContext, PromptResource.getResId(rcode));
                }
            }
        });
    }
    
    /**
     * Step four checks the package and its version again before launching the external activity
     * with the chosen extras. It builds nothing if the check fails. Any throwable, such as a
     * missing activity, is only logged.
     */
    private void doStartQiKuPay4(final String openId, final String accessToken) {
       try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo("com.android.qikupay.apk", 0);
            if(pInfo != null) {
                if(pInfo.versionCode > 1000) {
                    Intent intent = new Intent();  
                    intent.setClassName("com.android.qikupay.apk", "com.android.qikupay.apk.ExternalActivity");
                    intent.putExtra("ExternalType", "ActivityCharge");
                    intent.putExtra("ExternalAppId", "QIKUPAY_APP_ID_PLACEHOLDER");
                    intent.putExtra("ExternalOpenId", openId);
                    intent.putExtra("ExternalTokenId", accessToken);
                    mContext.startActivity(intent);
                }
            }
        } catch (Throwable t) {
            LOG.w(TAG, "doStartQiKuPay4 (Throwable)" + t);
        }
     }
	
	/**
	 * Copies every entry of mInput into the intent, then chooses ACTIVITY_TYPE. A temporary
	 * account whose login source is missing, blank or the default value opens as UPGRADE; the
	 * other recognized source opens as INFO. Any other source is logged, and the activity still
	 * starts with no ACTIVITY_TYPE.
	 */
	private void stratInfo() {
	    try {
            Intent intent = new Intent(mContext, GameAssistContentActivity.class);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            KVUtils.put(intent, mInput);
            String account = KVUtils.get(mInput, "username", "");
            // When the key is absent, the default value is returned, so a missing source counts
            // the same as the default source in the check below.
            String loginSource = KVUtils.get(mInput, "loginsource", "qiku");
            LOG.d(TAG, "loginSource : " + loginSource);
            // Example: a temporary username with no loginsource key takes the UPGRADE branch. A
            // temporary username with the other recognized source fails the first test and takes
            // the INFO branch.
            if(ValidUtils.isTemporaryAccount(account) && (TextUtils.isEmpty(loginSource) || TextUtils.isEmpty(loginSource.trim()) || TextUtils.equals(loginSource, "qiku"))) {
                KVUtils.put(intent, "ACTIVITY_TYPE" , GameAssistContant.GAMEASSIST_TYPE_UPGRADE);
            } else if(TextUtils.equals(loginSource, "360")){
                KVUtils.put(intent, "ACTIVITY_TYPE" , GameAssistContant.GAMEASSIST_TYPE_INFO);
            } else {
                LOG.e(TAG, "unknown loginSorce : " + loginSource);
            }
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	private void startForm() {
		final String url;
		// The config's forum page opens as it is. Otherwise a missing uid becomes an empty string
		// rather than the text "null": with appId "a1" and no uid the URL ends in "appid=a1&uid=".
		url = mInput.containsKey("forum_url") ? KVUtils.get(mInput, "forum_url") : String
				.format("http://openapi.cloud.example/oauth2/gamebbs?appid=%s&uid=%s",appId,
								(KVUtils.get(mInput, "uid") == null ? "": KVUtils.get(mInput, "uid")));
		// The activity is given the forum label key as its title resource and the resolved URL.
		// NEW_TASK is added for the same reason as in stratInfo.
		Intent intent = AssistActivity.getIntent(mContext, "umgr_gameassist_forum", url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	private PropertyValuesHolder move_left, alpha_ani;
	private int screen_w;
	private AnimatorSet mShowAnimatorSet, mHideAnimatorSet;

	/**
	 * Moves the inner layout and swaps the background to match the screen side the panel sits on.
	 * For the left side it uses a 20-pixel left margin; otherwise it uses 30 on the left and 2 on
	 * the right. The margins are raw pixels, not dp.
	 */
	public void changeBg(boolean left) {
		// The cast requires the inner layout's parent to be a LinearLayout, since its layout
		// params come from that parent.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) uac_float_big_ly_layout.getLayoutParams();
		if (left) {
			lp.setMargins(20, 0, 0, 0);
			uac_float_big_ly_layout.setLayoutParams(lp);
			uac_float_big_ly_layout.invalidate();

			SDKUtils.setBackground(rootView,
					mCustomResourceMgmt.getDrawable(
							"uac_gameassist_left_bg", true, DisplayMetrics.DENSITY_XHIGH));
		} else {
			lp.setMargins(30, 0, 2, 0);
			uac_float_big_ly_layout.setLayoutParams(lp);
			uac_float_big_ly_layout.invalidate();

			SDKUtils.setBackground(
					rootView,
					mCustomResourceMgmt.getDrawable(
							"uac_gameassist_right_bg", true, DisplayMetrics.DENSITY_XHIGH));
		}
	}
}
