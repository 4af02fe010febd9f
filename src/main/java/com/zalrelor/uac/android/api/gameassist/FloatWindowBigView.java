/*
 * Builds the expanded floating panel with three entries: a forum web page, account information,
 * and password change. The constructor inflates the layout from an XML file in assets and asks
 * CoolOAuth2 for the default session, which fills uid and sid later on the main thread. It then
 * wires each entry to start an activity and measures the panel's natural size. Every entry click
 * and every touch outside rootView notifies mOnFloatWindowTouchEvent, so setOnTouchEventBig must
 * be called before the panel receives input.
 */
package com.zalrelor.uac.android.api.gameassist;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.auth.CoolOAuth2;
import com.zalrelor.uac.android.api.auth.OAuth2;
import com.zalrelor.uac.android.api.auth.Session;
import com.zalrelor.uac.android.api.comm.AssistActivity;
import com.zalrelor.uac.android.api.view.basic.CustomResourceMgmt;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.ToastHelper;

public class FloatWindowBigView extends LinearLayout {

	private static final String TAG = "FloatWindowBigView";
	private Context mContext;
	private String uid;
	private String sid;
	private String appId;
	private String appKey;
	CoolOAuth2 mCoolOAuth2;
	private View rootView;// 整个FloatView
	private ImageView forum_iv, info_iv, changepwd_iv;
	private RelativeLayout forum_ly, info_ly, changepwd_ly;
	private TextView forum_tv, info_tv, changepwd_tv;
	/**
	 * Natural size of rootView, measured once at the end of init(). Package-visible so other
	 * classes in this package can read it.
	 */
	int viewWidth;
	int viewHeight;

	private OnFloatWindowTouchEvent mOnFloatWindowTouchEvent;
	private XmlResourceParser mXmlResourceParser = null;
	private AssetManager mAssetManager;
	private CustomResourceMgmt mCustomResourceMgmt;

	public FloatWindowBigView(Context context , CoolOAuth2 mCoolOAuth2, String appId, String appKey) {
		super(context);
		this.appId = appId;
		this.appKey = appKey;
		mContext = context;
		this.mCoolOAuth2 = mCoolOAuth2;
		this.mCustomResourceMgmt = CustomResourceMgmt.getInstance(mContext);
		init();
	}

	private void init() {
		try {
			// The layout is inflated from a compiled XML in assets rather than from an R.layout
			// id. Failures are only logged, and the parser is closed in finally either way.
			mAssetManager = getResources().getAssets();
			mXmlResourceParser = mAssetManager.openXmlResourceParser("assets/layout/uac_gameassist_float_big.xml");
			LayoutInflater.from(mContext).inflate(mXmlResourceParser, this);
		} catch (Exception e) {
			LOG.e(TAG, "" + e);
		} finally {
			if (null != mXmlResourceParser) {
				mXmlResourceParser.close();
				mXmlResourceParser = null;
			}
			// In the constructor both fields are still null, so the session lookup always starts
			// here. Its result arrives asynchronously.
			if (uid == null || sid == null) {
			    this.getBindInfo();
            }
		}

		rootView = findViewById(R.id.uac_float_big_ly);
		forum_iv = (ImageView) findViewById(R.id.uac_float_big_forum_iv);
		info_iv = (ImageView) findViewById(R.id.uac_float_big_info_iv);
		changepwd_iv = (ImageView) findViewById(R.id.uac_float_big_changepwd_iv);
		forum_ly = (RelativeLayout) findViewById(R.id.uac_float_big_forum_ly);
		info_ly = (RelativeLayout) findViewById(R.id.uac_float_big_info_ly);
		changepwd_ly = (RelativeLayout) findViewById(R.id.uac_float_big_changepwd_ly);
		forum_tv = (TextView) findViewById(R.id.uac_float_big_forum_tv);
		info_tv = (TextView) findViewById(R.id.uac_float_big_info_tv);
		changepwd_tv = (TextView) findViewById(R.id.uac_float_big_changepwd_tv);
		
		// Icons are looked up by name through CustomResourceMgmt at DENSITY_HIGH, and the labels
		// through L10NString.
		forum_iv.setImageDrawable(mCustomResourceMgmt.getDrawable("uac_gameassist_forum", false, DisplayMetrics.DENSITY_HIGH));
		info_iv.setImageDrawable(mCustomResourceMgmt.getDrawable("uac_gameassist_myhome", false, DisplayMetrics.DENSITY_HIGH));
		changepwd_iv.setImageDrawable(mCustomResourceMgmt.getDrawable("uac_gameassist_chpwd", false, DisplayMetrics.DENSITY_HIGH));
		
		forum_tv.setText(L10NString.getInstance().getString("umgr_gameassist_forum"));
		info_tv.setText(L10NString.getInstance().getString("umgr_gameassist_info"));
		changepwd_tv.setText(L10NString.getInstance().getString("umgr_gameassist_changepwd"));
		
		
		forum_ly.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LOG.d(TAG, "touch the View of forum Button...");
				Intent intent = new Intent(mContext, AssistActivity.class);
				intent.putExtra("requestCode", 115);
				// The forum link needs only appId and uid. If the session has not arrived yet,
				// String.format writes uid as the text "null".
				String url = String.format("http://openapi.vendor.example/oauth2/gamebbs?appid=%s&uid=%s", appId, uid);
				intent.putExtra("url", url);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				mOnFloatWindowTouchEvent.onTouchEventBig(null);
			}
		});
		info_ly.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LOG.d(TAG, "touch the View of information Button...");
				// Account pages need both uid and sid. Without them the user sees the
				// not-logged-in toast instead. The listener is notified in both cases.
				if (uid != null && sid != null) {
					Intent intent = new Intent(mContext,
							GameAssistContentActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// appId is passed under both the "APP_ID" and "appId" keys.
					// GameAssistContentActivity selects its page from ACTIVITY_TYPE.
					intent.putExtra("ACTIVITY_TYPE", GameAssistContant.ACTIVITY_TYPE_INFORMATION);
					intent.putExtra("APP_ID", appId);
					intent.putExtra("appId", appId);
					intent.putExtra("appKey", appKey);
					intent.putExtra("uid", uid);
					intent.putExtra("sid", sid);
					mContext.startActivity(intent);
				} else {
				    ToastHelper.getInstance().shortToast(mContext, L10NString.getInstance().getString("umgr_rcode_user_unlogined"));
				}
				mOnFloatWindowTouchEvent.onTouchEventBig(null);
			}
		});
		changepwd_ly.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LOG.d(TAG, "touch the View of changpassword Button...");
				if (uid != null && sid != null) {
					Intent intent = new Intent(mContext,
							GameAssistContentActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("ACTIVITY_TYPE", GameAssistContant.ACTIVITY_TYPE_CHANGEPWD);
					intent.putExtra("APP_ID", appId);
					intent.putExtra("appId", appId);
					intent.putExtra("appKey", appKey);
					intent.putExtra("uid", uid);
					intent.putExtra("sid", sid);
					mContext.startActivity(intent);
				} else {
                    ToastHelper.getInstance().shortToast(mContext, L10NString.getInstance().getString("umgr_rcode_user_unlogined"));
				}
				mOnFloatWindowTouchEvent.onTouchEventBig(null);
			}
		});

		invalidate();
		// Measuring with UNSPECIFIED for both axes yields the panel's unconstrained content size,
		// independent of any parent.
		rootView.measure(
				MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED));
		viewWidth = rootView.getMeasuredWidth();
		viewHeight = rootView.getMeasuredHeight();
		LOG.i(TAG, "the Width of the rootView is : " + viewWidth);
		LOG.i(TAG, "the Hight of the rootView is : " + viewHeight);
	}

	/**
	 * 设置触摸事件监听器
	 */
	public void setOnTouchEventBig(
			OnFloatWindowTouchEvent mOnFloatWindowTouchEvent) {
		LOG.d(TAG, "touch the View out of the Big Float View");
		this.mOnFloatWindowTouchEvent = mOnFloatWindowTouchEvent;
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches inside rootView are not consumed here. Touches outside pass the MotionEvent to
		// the listener and are consumed. Entry clicks instead pass null.
		if (inRangeOfView(rootView, event)) {
			LOG.d(TAG, "touch the View in of the Big Float View");
			return false;
		} else {
			mOnFloatWindowTouchEvent.onTouchEventBig(event);
			return true;
		}
	}
	/**
	 * Never intercepting lets the entry layouts receive their clicks before this view's own
	 * onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * 获取默认会话中的账户信息
	 */
	private void getBindInfo() {
		// Callbacks are delivered through a main-looper Handler. On cancel or error, uid and sid
		// stay null, so the two account entries keep showing the toast.
		mCoolOAuth2.getDefaultSession(mContext, new Handler(Looper.getMainLooper()), new OAuth2.OnAuthListener() {
			@Override
			public void onDone(Object object) {
				Session session = (Session) object;
				uid = session.getUid();
				sid = session.getSid();
				LOG.d(TAG, "getDefaultSession succed uid : " + uid + "sid : " + sid);
			}


			@Override
			public void onCancel() {
				LOG.d(TAG, "getDefaultSession onCancel");
			}

			@Override
			public void onError(ErrInfo error) {
				LOG.d(TAG, "getDefaultSession error " + error.toString());
			}
		});
     }
		
	
	/**
	 * Compares raw screen coordinates against the view's on-screen rectangle, edges included. For
	 * a view at (100,200) sized 300x150, any rawX from 100 to 400 with rawY from 200 to 350 counts
	 * as inside.
	 */
	private boolean inRangeOfView(View view, MotionEvent ev) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth())
				|| ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())) {
			return false;
		}
		return true;
	}
}
