/*
 * Draggable overlay button for the game assistant: it inflates its layout from an asset XML,
 * measures its natural size, moves its own window through WindowManager while the finger drags,
 * and saves each new position to preferences. A touch whose up position still equals its down
 * position goes to the listener as a tap, and every touch first restores the full icon through
 * showAll. GameAssistWindowManager must call setParams before the first touch or resize, because
 * showAll, hideHalf and updateViewPosition all write into that LayoutParams object. It also reads
 * viewWidth, viewHeight, isHalf and lastClickTime directly.
 */
package com.zalrelor.uac.android.api.gameassist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrelor.uac.android.api.view.basic.CustomResourceMgmt;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.PreferenceUtil;

import java.lang.reflect.Field;

@SuppressLint("ViewConstructor")
public class FloatWindowSmallView extends LinearLayout {
	
	/**
	 * 记录状态栏高度
	 */
	private int statusBarHeight;
	
	private final static String TAG = "FloatWindowSmallView";
	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager windowManager;
	
	private Context mContext;
	
	/**
	 * 小悬浮窗的参数
	 */
	private WindowManager.LayoutParams mParams;
	
	/**
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	private float xInScreen;
	
	/**
	 * 记录当前手指位置在屏幕上的纵坐标值
	 */
	private float yInScreen;
	
	/**
	 * 记录手指按下时在屏幕上的横坐标的值
	 */
	private float xDownInScreen;
	
	/**
	 * 记录手指按下时在屏幕上的纵坐标的值
	 */
	private float yDownInScreen;
	
	/**
	 * 记录手指按下时在小悬浮窗的View上的横坐标的值
	 */
	private float xInView;
	
	/**
	 * 记录手指按下时在小悬浮窗的View上的纵坐标的值
	 */
	private float yInView;

	/**
	 * Receives taps, and must be set through setOnTouchEventSmall before the first tap, since
	 * ACTION_UP calls it without a null check.
	 */
	private OnFloatWindowTouchEvent mOnFloatWindowTouchEvent;

	private ImageView uac_gameassist_small_iv;
	
	private LinearLayout rootView;
	
	private CustomResourceMgmt mCustomResourceMgmt;
	
	/**
	 * Open only during init; the finally block closes it and clears it.
	 */
	private XmlResourceParser mXmlResourceParser = null;
	
	private AssetManager mAssetManager;
	
	/**
	 * True while the edge icon is shown: hideHalf sets it, showAll clears it, and
	 * updateSmallWindow reads it so that the hide is not repeated.
	 */
	boolean isHalf = false;
	
	/**
	 * 记录小悬浮窗的宽度
	 */
	int viewWidth;

	/**
	 * 记录小悬浮窗的高度
	 */
	int viewHeight;
	
	public FloatWindowSmallView(Context context) {
		super(context);
		mContext = context;
		mCustomResourceMgmt = CustomResourceMgmt.getInstance(mContext);
		init();
	}

	/**
	 * 执行一些必要的初始化操作
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void init() {
		windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		
		try {
			// The layout is read as compiled XML from the assets folder rather than through a
			// layout id; any exception while opening or inflating it is only logged.
			mAssetManager = getResources().getAssets();
			mXmlResourceParser = mAssetManager.openXmlResourceParser("assets/layout/uac_gameassist_float_small.xml");
			LayoutInflater.from(mContext).inflate(mXmlResourceParser, this);
		} catch (Exception e) {
			LOG.e(TAG , e + "");
		} finally {
			if ( mXmlResourceParser != null) {
				mXmlResourceParser.close();
				mXmlResourceParser = null;
			}
		}
		
		rootView = (LinearLayout) findViewById(R.id.uac_gameassist_hide);
		uac_gameassist_small_iv = (ImageView) findViewById(R.id.uac_gameassist_small_iv);
		uac_gameassist_small_iv.setImageDrawable(mCustomResourceMgmt.getDrawable(
				"uac_gameassist_icon", false, 360));
		
		invalidate();
		// UNSPECIFIED on both axes gives the layout's natural size, which becomes the window size
		// because the view is not yet attached to a window.
		rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		viewWidth = rootView.getMeasuredWidth();
		viewHeight = rootView.getMeasuredHeight();
		
		LOG.d(TAG, "the Width of the rootView is : " + viewWidth);
		LOG.d(TAG, "the Hight of the rootView is : " + viewHeight);
		
		// Restores the last saved position, or the screen centre if none is saved; hideHalf uses
		// these values to pick a side until a touch replaces them. The defaults are 0 unless a
		// GameAssistWindowManager has already stored the screen size.
		xInScreen = PreferenceUtil.getInstance().getInt(GameAssistContant.LAST_LOCATION_X,   GameAssistContant.screenWidth / 2);
		yInScreen = PreferenceUtil.getInstance().getInt(GameAssistContant.LAST_LOCATION_Y,   GameAssistContant.screenHeight / 2);
	}

	/**
	 * Time in milliseconds of the latest touch event of any kind; updateSmallWindow half-hides the
	 * view once 2000 ms have passed since it.
	 */
	long lastClickTime;
	
	/**
	 * Sees every touch before any child does and never calls super, so neither the children nor
	 * onTouchEvent are reached from here. Each event stamps lastClickTime and calls showAll, so a
	 * half-hidden button grows back as soon as it is touched.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		lastClickTime = System.currentTimeMillis();		
		showAll();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			// The status bar offset is applied to the down and the current y alike, so the tap
			// check at ACTION_UP compares like with like.
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			break;
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			// 手指移动的时候更新悬浮窗的位置
			updateViewPosition();
			break;
		// A tap needs the down position to exactly equal the last recorded position, so a drag of
		// even one pixel calls no listener. ACTION_UP does not update xInScreen, so the comparison
		// uses the last MOVE position.
		case MotionEvent.ACTION_UP:
			// 如果手指离开屏幕时，xDownInScreen和xInScreen相等，且yDownInScreen和yInScreen相等，则视为触发了单击事件
			if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
				mOnFloatWindowTouchEvent.onTouchEventSmall(event);
			}	
			break;
		}
		return false;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
	 * 
	 * @param params
	 *            小悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		// The same object is passed to WindowManager.addView, so the x, y, width and height
		// written here take effect on the next updateViewLayout.
		mParams = params;
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition() {
		// Places the window so the point first touched stays under the finger: x is the raw finger
		// x minus the touch x inside the view. For example, a finger at 500 after touching at 30
		// gives x 470. Each move also commits the position to preferences, and
		// setSmallWindowParams and init read it back later.
		LOG.d(TAG, "small float is Moving...");
		// 更新浮动窗口位置参数
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		// 手动更新悬浮窗的位置，并记录悬浮窗位置，以便重新进入游戏时复原悬浮窗位置。
		windowManager.updateViewLayout(this, mParams);
		
		//更新位置信息放入缓存
		PreferenceUtil.getInstance().putInt(GameAssistContant.LAST_LOCATION_X, mParams.x);
		PreferenceUtil.getInstance().putInt(GameAssistContant.LAST_LOCATION_Y, mParams.y);
	}
	
	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// Looks the value up once, through reflection on the platform's internal dimension class,
		// and caches it. If the lookup throws, the field stays 0 and the next call tries again.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int resId = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(resId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LOG.d(TAG, " the Height of status Bar is: " + statusBarHeight);
		return statusBarHeight;
	}

	/**
	 * 隐藏一半。
	 */
	public void hideHalf() {
		
		isHalf = true;
		LOG.d(TAG, "show half the small float View");
		// The side comes from xInScreen, which holds the last finger x or the restored position,
		// compared with half the screen width.
		if(xInScreen < GameAssistContant.screenWidth / 2) {
			uac_gameassist_small_iv.setImageDrawable(mCustomResourceMgmt.getDrawable(
					"uac_gameassist_icon_left", false, 360));
		}else {
			uac_gameassist_small_iv.setImageDrawable(mCustomResourceMgmt.getDrawable(
					"uac_gameassist_icon_right", false, 360));
		}
		// Stored opacity from 0 to 255, set by setTransparency, with full opacity when nothing is
		// saved; it is applied to the white background behind the icon.
		int Alpha = PreferenceUtil.getInstance().getInt(
				GameAssistContant.SMALL_FLOAT_TRANSPARENCY, 255);
        uac_gameassist_small_iv.setBackgroundColor(Color.WHITE);
        uac_gameassist_small_iv.getBackground().setAlpha(Alpha);

		invalidate();
		// Measures again because the side-specific drawable can change the natural size, and the
		// window is resized to match.
		rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		viewWidth = rootView.getMeasuredWidth();
		viewHeight = rootView.getMeasuredHeight();

		mParams.width = viewWidth;
		mParams.height = viewHeight;
		// On the right the window starts half its width before the edge: a screen width of 1080
		// and a view width of 120 give x 1020. On the left it is placed at 0, and y is left
		// unchanged.
		mParams.x = xInScreen > GameAssistContant.screenWidth / 2 ? GameAssistContant.screenWidth
				- viewWidth / 2 : 0;
		windowManager.updateViewLayout(this, mParams);
		//更新位置信息放入缓存
		PreferenceUtil.getInstance().putInt(GameAssistContant.LAST_LOCATION_X, mParams.x);
		PreferenceUtil.getInstance().putInt(GameAssistContant.LAST_LOCATION_Y, mParams.y);
	}
	
	/**
	 * 显示全部。
	 */
	public void showAll() {
		// Undoes the icon and size set by hideHalf but leaves mParams.x and y as they are. It runs
		// on every touch event, so it measures and updates the layout even during a drag.
		isHalf = false;
		LOG.d(TAG, "show all the small float View");
		uac_gameassist_small_iv.setImageDrawable(mCustomResourceMgmt.getDrawable(
				"uac_gameassist_icon", false, 360));
		invalidate();
		rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		viewWidth = rootView.getMeasuredWidth();
		viewHeight = rootView.getMeasuredHeight();
		
		mParams.width = viewWidth;
		mParams.height = viewHeight;
		windowManager.updateViewLayout(this, mParams);
	}
	
	/**
	 * 小悬浮窗被点击时监听。
	 * 
	 * @param onFloatWindowTouchEvent
	 *            悬浮窗的监听函数
	 */
	public void setOnTouchEventSmall(OnFloatWindowTouchEvent onFloatWindowTouchEvent) {
		LOG.d(TAG, "touch the View out of the Small Float View");
		mOnFloatWindowTouchEvent = onFloatWindowTouchEvent;
	}

}
