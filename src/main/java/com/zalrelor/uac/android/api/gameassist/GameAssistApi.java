/*
 * Entry point for the game assistant overlay. The host enables it with setIsShowAssist(true) and
 * forwards onPause and onResume; the class then owns a GameAssistWindowManager and a Timer whose
 * RefreshTask runs every 2000 ms. Each tick removes the windows if showing was turned off, or else
 * asks the manager to half-hide an idle small window, posting that work to the main thread. The
 * transparency and position setters only write preferences, which the overlay views read when they
 * next lay out.
 */
package com.zalrelor.uac.android.api.gameassist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalrelor.uac.android.api.auth.CoolOAuth2;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GameAssistApi {
	public final String TAG = "GameAssistApi";
	
	/** 定义监听账号切换时的监听 
	 *  监听后想要进行的操作需实现SwitchingAccount接口 */
	public static List<SwitchingAccount> mSwitchingAccountList = new ArrayList<SwitchingAccount>();
	private GameAssistWindowManager mGameAssistWindowManager;
	private Context mContext;
	
	private String appKey;
	private String appId;
	private CoolOAuth2 mCoolOAuth2;
	
	/**
	 * 通知所有账号切换的监听
	 */
	public static void noticeSwitchAccountListen(Context context) {
		// Calls each registered listener in the order it was added. The list is static, so
		// listeners added through any instance are notified, and a listener added twice runs
		// twice.
		for (SwitchingAccount switchingAccount : mSwitchingAccountList) {
			switchingAccount.onSwitchingAccounts();
		}
	}
	
	private Handler handler;
	private Timer timer;
	
	/**
	 * 监听账号切换的接口
	 */
	public interface SwitchingAccount {
		
		/**
		 * 实现此方法以达到账号切换时想要执行的操作
		 */
		void onSwitchingAccounts();
	}
	
	private boolean isShowAssist;

	public void addOnSwitchingAccountListen(SwitchingAccount switchingAccount) {
		// No duplicate check is made.
		mSwitchingAccountList.add(switchingAccount);
	}
	
	public GameAssistApi(Context context,CoolOAuth2 mCoolOAuth2, String appId, String appKey) {
		LOG.i(TAG, "GameAssistService start...");
		// The application context is kept and used to initialise the shared PreferenceUtil, which
		// every getter and setter here and the overlay views rely on.
		this.mContext = context.getApplicationContext();
		this.appKey = appKey;
		this.appId = appId;
		this.mCoolOAuth2 = mCoolOAuth2;
		handler = new Handler(Looper.getMainLooper());
		PreferenceUtil.getInstance().init(mContext);
		LOG.i(TAG, "GameAssistService isShowAssist : " + isShowAssist);
		// isShowAssist still holds its default false at this point, so this branch does not run;
		// the timer and small window start from setIsShowAssist(true).
		if (timer == null && isShowAssist) {
			timer = new Timer();
			mGameAssistWindowManager = new GameAssistWindowManager(mContext, mCoolOAuth2, appId, appKey);
			mGameAssistWindowManager.createSmallWindow();
			// The first tick runs at once, then one runs every 2000 ms on the Timer's own thread.
			timer.scheduleAtFixedRate(new RefreshTask(), 0, 2000);
		}
	}
	
	public void onPause() {
		LOG.i(TAG, "GameAssistService onPause...");
		// Clearing both timer and manager lets onResume build fresh ones; isShowAssist keeps its
		// value.
		if (timer != null) {
			timer.cancel();
			mGameAssistWindowManager.removeBigWindow();
			mGameAssistWindowManager.removeSmallWindow();
			mGameAssistWindowManager = null;
			timer = null;
		}
	}
	
	public void onResume() {
		LOG.i(TAG, "GameAssistService onResume...");
		// Runs only when showing was requested and no timer exists, so repeated onResume calls
		// never start a second timer.
		if (timer == null && isShowAssist) {
			timer = new Timer();
			mGameAssistWindowManager = new GameAssistWindowManager(mContext, mCoolOAuth2, appId, appKey);
			mGameAssistWindowManager.createSmallWindow();
			timer.scheduleAtFixedRate(new RefreshTask(), 0, 2000);
		}
	}
	
	private boolean getIsShowAssist(){
		return isShowAssist;
	}
	
	/**
	 * 设置是否显示悬浮按钮（默认为不显示）
	 * 
	 * @param 
	 * true 显示悬浮按钮
	 * false 不显示悬浮按钮
	 * @return 无
	 */
	public void setIsShowAssist(boolean isShow){
		// Setting false does not stop the timer here. RefreshTask removes the windows on its next
		// run, and setting true again brings the small window back on the running timer.
		isShowAssist = isShow;
		if (timer == null && isShowAssist) {
			timer = new Timer();
			mGameAssistWindowManager = new GameAssistWindowManager(mContext, mCoolOAuth2, appId, appKey);
			mGameAssistWindowManager.createSmallWindow();
			timer.scheduleAtFixedRate(new RefreshTask(), 0, 2000);
		} else if (isShowAssist) {
			// createSmallWindow returns early if the small view exists, so this only restores a
			// window that RefreshTask removed.
			mGameAssistWindowManager.createSmallWindow();
		}
	}
	
	/**
	 * 获取悬浮按钮的透明度
	 * 
	 * @return double 
	 * 透明度（0~1）
	 */
	public double getTransparency() {
		return PreferenceUtil.getInstance().getInt(GameAssistContant.SMALL_FLOAT_TRANSPARENCY, 255) / 255.0;
	}

	
	/**
	 * 设置悬浮按钮的透明度
	 * 
	 * @param double
	 * 透明度（0~1）
	 * @return 无
	 */
	public void setTransparency(double transparency) {
		// Clamps the value to 0..1 and stores it as an int alpha with truncation: 0.5 becomes 127,
		// which getTransparency reads back as about 0.498.
		transparency = (transparency < 0 ? 0 : transparency);
		transparency = (transparency > 1 ? 1 : transparency);
		PreferenceUtil.getInstance().putInt(GameAssistContant.SMALL_FLOAT_TRANSPARENCY,(int) (transparency * 255));
	}

	/**
	 * 设置悬浮按钮的位置
	 * 
	 * @param int x
	 *            悬浮按钮在屏幕的x轴的位置
	 * @param int y
	 *            悬浮按钮在屏幕的y轴的位置
	 * @return 无
	 */
	public void setFloatWindowLocation(int x, int y) {
		// Only the stored position changes. An existing window keeps its place until it is
		// recreated, and the next drag or hideHalf overwrites these values.
		PreferenceUtil.getInstance().putInt(GameAssistContant.LAST_LOCATION_X, x);
		PreferenceUtil.getInstance().putInt(GameAssistContant.LAST_LOCATION_Y, y);
	}
	
	class RefreshTask extends TimerTask {

		@Override
		public void run() {
			LOG.i(TAG, "RefreshTask : " + toString());
			 // Both checks run on each tick, on the manager read once: onPause may clear the field
			 // meanwhile. Removal is done on the main thread through the handler.
			 GameAssistWindowManager manager = mGameAssistWindowManager;
			 if (manager != null
					&& !getIsShowAssist()
					&& manager.isWindowShowing()) {
				// 设置为不显示悬浮按钮，同时当前有悬浮窗显示，则移除悬浮窗。
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mGameAssistWindowManager != null) {
							mGameAssistWindowManager.removeSmallWindow();
							mGameAssistWindowManager.removeBigWindow();
						}
					}
				});
			} 
			 // The idle wait is left to updateSmallWindow, which needs 2000 ms without touches;
			 // with a tick every 2000 ms, the icon hides between 2 and about 4 seconds after the
			 // last touch.
			 if (getIsShowAssist() && manager != null && manager.isWindowShowing()) {
				// 设置为显示悬浮按钮，同时当前有悬浮窗显示，则更新小悬浮窗（超时后半隐）。
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The field is checked again because the post runs later, on the main
						// thread.
						if (mGameAssistWindowManager != null) {
							mGameAssistWindowManager.updateSmallWindow();	
                   	 	}                    	 
					}
				});
			}
		}
	}
	
	
	
	
}
