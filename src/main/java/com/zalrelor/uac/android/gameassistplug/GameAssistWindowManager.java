package com.zalrelor.uac.android.gameassistplug;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.common.util.LOG;

/**
 * The windows of the 2.2.6 assistant: the ball of the older assistant (its position, its half
 * hide) with this package's big view, put beside the ball on the side of the screen it is on.
 * The older assistant's timer collapses the ball; GameAssistApi here has none, so the ball gets
 * the same 2-second check from this class while it shows.
 */
public class GameAssistWindowManager extends com.zalrelor.uac.android.api.gameassist.GameAssistWindowManager
		implements OnFloatWindowTouchEvent {

	private static final String TAG = "GameAssistWindowManager";
	private static final long PERIOD = 2 * 1000;

	private final Activity mActivity;
	private final TKTResolver resolver;
	private final String appId;
	private final GameAssistConfig mGameAssistConfig;
	private FloatWindowBigView mFloatWindowBigView;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable mUpdateTask = new Runnable() {
		@Override
		public void run() {
			updateSmallWindow();
			handler.postDelayed(this, PERIOD);
		}
	};

	@SuppressWarnings("deprecation")
	public GameAssistWindowManager(Activity activity, TKTResolver resolver, String appId, GameAssistConfig config) {
		super(activity, null, appId, null);
		this.mActivity = activity;
		this.resolver = resolver;
		this.appId = appId;
		this.mGameAssistConfig = config;
		GameAssistContant.screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		GameAssistContant.screenHeight = mWindowManager.getDefaultDisplay().getHeight();
	}

	public void createSmallWindow(String appId) {
		LOG.i(TAG, "[appId:" + appId + "] create small window");
		createSmallWindow();
		handler.removeCallbacks(mUpdateTask);
		handler.postDelayed(mUpdateTask, PERIOD);
	}

	@Override
	public void removeSmallWindow() {
		handler.removeCallbacks(mUpdateTask);
		super.removeSmallWindow();
	}

	/**
	 * The big view goes right of the ball when the ball is on the left half of the screen, else
	 * left of it, centred on the ball's height. Its flags stay 0, as the older big window's do: a
	 * touch-modal window gets the touches outside it, which close it.
	 */
	@Override
	public void createBigWindow() {
		if (mFloatWindowBigView == null) {
			LOG.i(TAG, "create Big float Window...");
			mFloatWindowBigView = new FloatWindowBigView(mActivity, resolver, appId, mGameAssistConfig, this);
			boolean left = smallWindowParams.x + smallWindowParams.width / 2 < GameAssistContant.screenWidth / 2;
			mFloatWindowBigView.changeBg(left);
			mFloatWindowBigView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
			params.format = PixelFormat.RGBA_8888;
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.width = mFloatWindowBigView.getMeasuredWidth();
			params.height = mFloatWindowBigView.getMeasuredHeight();
			params.x = left ? smallWindowParams.x + smallWindowParams.width : smallWindowParams.x - params.width;
			params.y = smallWindowParams.y + smallWindowParams.height / 2 - params.height / 2;
			mWindowManager.addView(mFloatWindowBigView, params);
		}
	}

	@Override
	public void removeBigWindow() {
		if (mFloatWindowBigView != null) {
			LOG.i(TAG, "remove Big float Window...");
			mWindowManager.removeView(mFloatWindowBigView);
			mFloatWindowBigView = null;
		}
	}

	/** Nothing here shows a brand window, so there is none to remove. */
	public void removeBrandWindow() {
		LOG.d(TAG, "remove brand window: none shown");
	}

	@Override
	public boolean isWindowShowing() {
		return super.isWindowShowing() || mFloatWindowBigView != null;
	}

	@Override
	public boolean isBigWindowShowing() {
		return mFloatWindowBigView != null;
	}

	@Override
	public void onTouchEventBig(float x, float y) {
		removeBigWindow();
	}

	@Override
	public void onTouchEventSmall(float x, float y) {
		createBigWindow();
	}

	@Override
	public void onTouchEventBrand(float x, float y) {
		removeBrandWindow();
	}

	@Override
	public void changeuserListen() {
		LOG.d(TAG, "[appId:" + appId + "] account of the big view loaded");
	}
}
