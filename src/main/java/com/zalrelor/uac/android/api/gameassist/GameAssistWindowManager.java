/*
 * Creates, positions and removes two overlay windows, a draggable small button and a larger panel,
 * and is the touch listener of both: a tap on the button opens the panel, and a touch on the panel
 * closes it. Each view is created lazily. Its LayoutParams are built after the view is measured
 * and cleared on removal, so a later create starts again from the saved position. GameAssistApi's
 * RefreshTask calls isWindowShowing and updateSmallWindow.
 */
package com.zalrelor.uac.android.api.gameassist;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.zalrelor.uac.android.api.auth.CoolOAuth2;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.PreferenceUtil;

public class GameAssistWindowManager implements OnFloatWindowTouchEvent {
	/**
	 * 小悬浮窗的参数
	 */
	protected WindowManager.LayoutParams smallWindowParams;

	/**
	 * 大悬浮的参数
	 */
	private WindowManager.LayoutParams bigWindowParams;
	
	private static final String TAG = "GameAssistWindowManager";

	private FloatWindowSmallView mFloatWindowSmallView;

	private FloatWindowBigView mFloatWindowBigView;

	
	/**
	 * 用于控制在屏幕上添加或移除悬浮窗
	 */
	protected WindowManager mWindowManager;

	private Context mContext;
	String appId;
	String appKey;
	CoolOAuth2 mCoolOAuth2;
	
	public GameAssistWindowManager(Context context,CoolOAuth2 mCoolOAuth2, String appId, 
			String appKey) {
		mContext = context;
		this.appId = appId;
		this.appKey = appKey;
		this.mCoolOAuth2 = mCoolOAuth2;
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Each new manager writes the display size into shared statics, and the views use it for
		// default positions and edge decisions.
		GameAssistContant.screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		GameAssistContant.screenHeight = mWindowManager.getDefaultDisplay().getHeight();
	}
	
	/**
	 * 创建一个小悬浮窗。
	 */
	public void createSmallWindow() {
		// Does nothing if the small view exists, so repeated calls add no second window. The view
		// is built first because setSmallWindowParams reads its measured size, and setParams comes
		// before addView so the view and the window share one params object.
		if (mFloatWindowSmallView == null) {
			LOG.i(TAG, "create Small float Window start...");
			mFloatWindowSmallView = new FloatWindowSmallView(mContext);
			setSmallWindowParams();
			mFloatWindowSmallView.setParams(smallWindowParams);
			mWindowManager.addView(mFloatWindowSmallView, smallWindowParams);
			mFloatWindowSmallView.setOnTouchEventSmall(this);
			LOG.i(TAG, "create Small float Window end...");
		}
	}
	
	/**
	 * 将小悬浮窗从屏幕上移除。
	 */
	public void removeSmallWindow() {
		if (mFloatWindowSmallView != null) {
			LOG.i(TAG, "remove Small float Window...");
			// The params are cleared as well, so the next create reads the saved position again.
			mWindowManager.removeView(mFloatWindowSmallView);
			mFloatWindowSmallView = null;
			smallWindowParams = null;
		}
	}
	
	/**
	 * 创建大悬浮窗。
	 */
	public void createBigWindow() {
		if (mFloatWindowBigView == null) {
			LOG.i(TAG, "create Big float Window...");
			// The big view is constructed before its params, because their width and height come
			// from its viewWidth and viewHeight.
			mFloatWindowBigView = new FloatWindowBigView(mContext, mCoolOAuth2,appId,appKey);
			setBigWindowParams();
			mWindowManager.addView(mFloatWindowBigView, bigWindowParams);
			mFloatWindowBigView.invalidate();
			mFloatWindowBigView.setOnTouchEventBig(this);
		}
	}
	
	/**
	 * 关于大悬浮窗的位置
	 */
	@SuppressWarnings("deprecation")
	private void setBigWindowParams() {
		// Type, format, gravity and size are set only when the params are new, while x and y are
		// recomputed on every call.
		if (bigWindowParams == null) {
			bigWindowParams = new WindowManager.LayoutParams();
			bigWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			bigWindowParams.format = PixelFormat.RGBA_8888;
			smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			bigWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
			bigWindowParams.width = mFloatWindowBigView.viewWidth;
			bigWindowParams.height = mFloatWindowBigView.viewHeight;
		}
		
		/** 缓存的信息 */
		int smallX = PreferenceUtil.getInstance().getInt(
				GameAssistContant.LAST_LOCATION_X,
				GameAssistContant.screenWidth);
		// Reading the small view's size and smallWindowParams.height below requires the small
		// window to exist.
		int smallY = PreferenceUtil.getInstance().getInt(
				GameAssistContant.LAST_LOCATION_Y,
				GameAssistContant.screenHeight / 2);
		
		// Vertical placement is chosen when neither the space right of the button nor the space
		// left of it is wider than the panel. With screen 1080, panel 600, button 120 and smallX
		// 400, the right space is 560 and the left space is 400, both at most 600, so the panel
		// goes below or above.
		if (GameAssistContant.screenWidth - smallX - mFloatWindowSmallView.viewWidth <= bigWindowParams.width
				&& smallX <= bigWindowParams.width) {
			// 在屏幕中间，上下方向的弹框处理
			if (smallY + mFloatWindowSmallView.viewHeight / 2 < GameAssistContant.screenHeight / 2) {
				// 小悬浮窗在屏幕的上半部分，弹框在下方显示
					if (GameAssistContant.screenWidth
						- smallX
						- mFloatWindowSmallView.viewWidth
						/ 2 > GameAssistContant.screenWidth
						/ 2)
					bigWindowParams.x = smallX;
					else
					bigWindowParams.x = smallX
							- mFloatWindowBigView.viewWidth
							+ mFloatWindowSmallView.viewWidth;
				// The choice just above aligns left edges when the button's centre is left of the
				// screen middle, and otherwise aligns right edges; the panel then sits directly
				// below the button.
				bigWindowParams.y = smallY + mFloatWindowSmallView.viewHeight;
			} else {
				// 小悬浮窗在屏幕的下半部分，弹框在上方显示
				if (GameAssistContant.screenWidth
						- smallX
						- mFloatWindowSmallView.viewWidth
						/ 2 > GameAssistContant.screenWidth / 2)
					bigWindowParams.x = smallX;
				else
					bigWindowParams.x = smallX
							- mFloatWindowBigView.viewWidth
							+ mFloatWindowSmallView.viewWidth;
				// In the lower half the panel ends where the button starts, so it sits directly
				// above it.
				bigWindowParams.y = smallY - mFloatWindowBigView.viewHeight;
			}
		} else {
			// Right side when the space from smallX to the screen edge exceeds the panel width,
			// with x never less than the button width.
			if (GameAssistContant.screenWidth - smallX > bigWindowParams.width) {
				// 小悬浮窗在屏幕左半侧，大悬浮窗应在小悬浮窗右方出现
				bigWindowParams.x = smallX + mFloatWindowSmallView.viewWidth;
				if (bigWindowParams.x < mFloatWindowSmallView.viewWidth)
					bigWindowParams.x = mFloatWindowSmallView.viewWidth;
			} else {
				// 小悬浮窗在屏幕右半侧，大悬浮窗应在小悬浮窗左方出现
				if (smallX > GameAssistContant.screenWidth
						- mFloatWindowSmallView.viewWidth)
					smallX = GameAssistContant.screenWidth
							- mFloatWindowSmallView.viewWidth;
				// smallX is first clamped to the last x where the whole button fits, and the panel
				// then ends at the button's left edge.
				bigWindowParams.x = smallX - mFloatWindowBigView.viewWidth;
			}
			// Centred vertically on the button: smallY 500, button height 120 and panel height 400
			// give 500 + 60 - 200 = 360.
			bigWindowParams.y = smallY + smallWindowParams.height / 2
					- bigWindowParams.height / 2;

		}
		LOG.i(TAG, "Big float Window. X: " + bigWindowParams.x);
		LOG.i(TAG, "Big float Window. Y: " + bigWindowParams.y);
	}
	
	/**
	 * 关于小悬浮窗的位置
	 */
	@SuppressWarnings("deprecation")
	private void setSmallWindowParams() {
		// Built once per small view; with no saved position the button starts at x equal to the
		// screen width and y at half the screen height.
		if (smallWindowParams == null) {
			smallWindowParams = new WindowManager.LayoutParams();
			smallWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			smallWindowParams.format = PixelFormat.RGBA_8888;
			smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
			smallWindowParams.width = mFloatWindowSmallView.viewWidth;
			smallWindowParams.height = mFloatWindowSmallView.viewHeight;
			smallWindowParams.x = PreferenceUtil.getInstance().getInt(GameAssistContant.LAST_LOCATION_X, GameAssistContant.screenWidth);
			smallWindowParams.y = PreferenceUtil.getInstance().getInt(GameAssistContant.LAST_LOCATION_Y, GameAssistContant.screenHeight / 2);
		}
	}
	
	/**
	 * 将大悬浮窗从屏幕上移除。
	 */
	public void removeBigWindow() {
		if (mFloatWindowBigView != null) {
			LOG.i(TAG, "remove Big float Window...");
			mWindowManager.removeView(mFloatWindowBigView);
			mFloatWindowBigView = null;
			bigWindowParams = null;
		}
	}
	
	/**
	 * 是否有悬浮窗(包括小悬浮窗)显示在屏幕上
	 * 
	 * @return 有悬浮窗显示在桌面上返回true，没有的话返回false。
	 */
	public boolean isWindowShowing() {
		return mFloatWindowSmallView != null || mFloatWindowBigView != null;
	}

	/**
	 * 是否有大悬浮窗显示在屏幕上
	 * 
	 * @return 有大悬浮窗显示在桌面上返回true，没有的话返回false。
	 */
	public boolean isBigWindowShowing() {
		return mFloatWindowBigView != null;
	}

	/**
	 * 小悬浮窗超过2秒未被触摸且没有大悬浮窗显示时，将小悬浮窗隐藏一半。
	 */
	public void updateSmallWindow() {	
		// Runs on the main thread through RefreshTask. It hides only after at least 2000 ms
		// without a touch and while no panel is open, and the isHalf check stops it from laying
		// out again and rewriting preferences on every tick.
		long now = System.currentTimeMillis();
		if (mFloatWindowSmallView != null
				&& now - mFloatWindowSmallView.lastClickTime >= 2000
				&& !isBigWindowShowing()) {
			if (!mFloatWindowSmallView.isHalf) {
				mFloatWindowSmallView.hideHalf();
			}
		}
	}

	@Override
	public void onTouchEventBig(MotionEvent event) {
		// Any touch event the panel reports closes it.
		removeBigWindow();
		
	}


	@Override
	public void onTouchEventSmall(MotionEvent event) {
		// Called on a tap of the small button; does nothing if the panel is already open.
		createBigWindow();		
	}

}
