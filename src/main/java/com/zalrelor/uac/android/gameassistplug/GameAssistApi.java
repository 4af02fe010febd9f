/*
 * Attaches a floating game-assistant window to a host Activity and keeps it in step with that
 * Activity's lifecycle. The constructor builds a GameAssistWindowManager, shows its small window
 * and starts a Timer that runs RefreshTask every two seconds. onPause tears down the timer, the
 * task and the windows, and onResume rebuilds whatever is missing. RefreshTask checks the show
 * flag on the Timer thread and posts window removal to the main Looper through the shared Handler.
 * A static listener list lets callers hear about account switches, and the transparency and
 * position setters persist values through PreferenceUtil under keys from GameAssistContant.
 */
package com.zalrelor.uac.android.gameassistplug;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GameAssistApi {
	
    public final String TAG = "GameAssistApi";	
    private final long PERIOD = 2 * 1000;
    private final long DELAY = 0;
    private Activity mActivity;
	private Timer timer;
	private RefreshTask mRefreshTask;
	private Handler handler;
    private boolean isShowAssist = true;
    private TKTResolver resolver;
    private String appId;
    /**
     * Static, so the list is shared by every GameAssistApi instance; noticeSwitchAccountListen
     * calls each listener in it on the caller's thread.
     */
    public static List<SwitchingAccount> mSwitchingAccountList = new ArrayList<SwitchingAccount>();
    public static void noticeSwitchAccountListen() {
    	for(SwitchingAccount switchingAccount : mSwitchingAccountList){
    		switchingAccount.onSwitchingAccounts();
    	}
    }
    public void addOnSwitchingAccountListen(SwitchingAccount mAccount) {
    	// Clearing first means the list holds at most one listener, the most recently added, so
    	// the contains check that follows never finds a match.
    	mSwitchingAccountList.clear();
    	if(!mSwitchingAccountList.contains(mAccount))
    		mSwitchingAccountList.add(mAccount);
    }
    public interface SwitchingAccount {
		public void onSwitchingAccounts();
    }

	private GameAssistWindowManager mGameAssistWindowManager;
	private GameAssistConfig mGameAssistConfig;

    /**
     * @param activity 使用插件的Activity
     * @param resolver 自定义TokenResolve
     * @param appid  应用id
     * @param config 游戏助手配置
     */
    public GameAssistApi(Activity activity, TKTResolver resolver, String appid,GameAssistConfig config) {
		LOG.i(TAG, " start...");
		this.mActivity = activity;
		this.appId = appid;
		this.resolver = resolver;
		this.mGameAssistConfig = config;
		// Bound to the main Looper so that RefreshTask, which runs on the Timer's background
		// thread, can hand window work back to the UI thread.
		this.handler = new Handler(Looper.getMainLooper());
		// PreferenceUtil must be initialised here before the transparency and location accessors
		// below can read or write through it.
		PreferenceUtil.getInstance().init(activity);
		LOG.i(TAG, " isShowAssist : " + isShowAssist);
		// On a fresh instance the flag is true and all three fields are null, so this branch runs;
		// the task fires at once (DELAY 0) and then every 2000 ms.
		if (isShowAssist && timer == null && mGameAssistWindowManager == null	&& mRefreshTask == null) {
			this.timer = new Timer();
			this.mGameAssistWindowManager = new GameAssistWindowManager(activity, resolver, appid, config);
			mGameAssistWindowManager.createSmallWindow(appid);
			this.mRefreshTask = new RefreshTask();
			timer.scheduleAtFixedRate(mRefreshTask, DELAY, PERIOD);
		}
    }

    /**
     * 在activity所在的onPause()中调用此函数
     */
    public void onPause() {
    	LOG.i(TAG, " onPause...");
    	if (timer != null) {
    		// A cancelled Timer cannot be reused, so it is discarded and onResume creates a new
    		// one.
    		timer.cancel();
    		timer = null;
    	}

    	if (mRefreshTask != null) {
    		mRefreshTask.cancel();
    		mRefreshTask = null;
    	}

    	// 在此处理activity的onPause()代码。
    	if (mGameAssistWindowManager != null) {
    		mGameAssistWindowManager.removeBigWindow();
    		mGameAssistWindowManager.removeSmallWindow();
    		mGameAssistWindowManager.removeBrandWindow();
    		// Dropping the manager makes onResume build a fresh one from the stored activity,
    		// resolver, appId and config.
    		mGameAssistWindowManager = null;
    	}
    	System.gc();
    }

    /**
     * 在activity所在的onResume()中调用此方法。
     */
    public void onResume() {
    	LOG.i(TAG, " onResume...");
    	// 在此处理activity的onResume()代码。
    	if (isShowAssist) {
    		if (mRefreshTask == null) {
    			mRefreshTask = new RefreshTask();
    		}
    		// A new Timer is made, and the task scheduled on it, only when onPause or
    		// setIsShowAssist(false) has cleared the old one.
    		if (timer == null) {
    			timer = new Timer();
    			timer.scheduleAtFixedRate(mRefreshTask, DELAY, PERIOD);

    		}

    		if (mGameAssistWindowManager == null) {
    			mGameAssistWindowManager = new GameAssistWindowManager(
    					mActivity, resolver, appId, mGameAssistConfig);
    		}

    		// The small window is created only when none is showing, so a resume that keeps the
    		// manager does not add a second one.
    		if (!mGameAssistWindowManager.isWindowShowing()) {
    			mGameAssistWindowManager.createSmallWindow(appId);
    		}
    	}

    }

    /**
     * 定时检查：游戏助手被设置为不显示时，在主线程移除仍在显示的窗口
     */
    private class RefreshTask extends TimerTask {

    	@Override
    		public void run() {
    			// Read once: setIsShowAssist(false) or onPause may clear the field meanwhile.
    			GameAssistWindowManager manager = mGameAssistWindowManager;
    			if (manager != null) {
    				if (getIsShowAssist() == false) {
    					if (manager.isWindowShowing()) {
    						// Removal is posted to the main thread, and the field is checked again
    						// there because it may be cleared between posting and running.
    						handler.post(new Runnable() {
    							@Override
    								public void run() {
    								if (mGameAssistWindowManager != null) {
    									mGameAssistWindowManager.removeBigWindow();
    									mGameAssistWindowManager.removeSmallWindow();
    								}
    							}
    						});
    					}
    				}
    			}
    		}
    }

    /**
     * 内部调用，用于标识是否显示游戏助手窗口
     */
    private boolean getIsShowAssist() {
    	return isShowAssist;
    }

    /**
     * 设置为False，则游戏助手所有窗口都不显示
     * 
     * @param isShow
     *            设置是否显示游戏助手功能,true为显示，false为不显示，默认显示
     */
    @Deprecated
    public void setIsShowAssist(boolean isShow) {
	// true recreates any missing task, timer and manager and shows the small window. false cancels
	// the task and timer, removes the big and small windows and drops the manager, and the flag
	// stays false, so a later onResume shows nothing.
	isShowAssist = isShow;
	if (isShowAssist) {
	    if (mRefreshTask == null) {
		mRefreshTask = new RefreshTask();
	    }
	    if (timer == null) {
		timer = new Timer();
	    }
	    if (mGameAssistWindowManager == null) {
		mGameAssistWindowManager = new GameAssistWindowManager(
			mActivity, resolver, appId, mGameAssistConfig);
	    }

	    if (!mGameAssistWindowManager.isWindowShowing()) {
		mGameAssistWindowManager.createSmallWindow(appId);
		timer.scheduleAtFixedRate(mRefreshTask, DELAY, PERIOD);
	    }

	} else {
	    if (mRefreshTask != null) {
		mRefreshTask.cancel();
		mRefreshTask = null;
	    }
	    if (timer != null) {
		timer.cancel();
		timer = null;
	    }
	    if (mGameAssistWindowManager != null) {
		mGameAssistWindowManager.removeBigWindow();
		mGameAssistWindowManager.removeSmallWindow();
		mGameAssistWindowManager = null;
	    }
	    System.gc();
	}
    }
	
	/**
     * 获取小图标透明度
     * @return 范围0.0-1.0
     */
    public double getTransparency() {
    	// The value is stored as an int from 0 to 255 and defaults to 255, which returns 1.0; a
    	// stored 127 returns 127/255 ≈ 0.498.
    	return PreferenceUtil.getInstance().getInt(GameAssistContant.SMALL_FLOAT_TRANSPARENCY, 255) / 255.0;
    }
    /**
     * 更改小图标的透明度
     * @param value 范围0.0-1.0
     */
    public void setTransparency(double value) {
    	// Clamps to 0.0–1.0, then the int cast truncates: -0.2 stores 0, 1.5 stores 255, and 0.5
    	// stores 127 because 127.5 loses its fraction.
    	value = value < 0.0 ? 0 : value;
    	value = value > 1.0 ? 1.0 : value;
    	int transparency = (int)(value*255);
    	PreferenceUtil.getInstance().putInt(GameAssistContant.SMALL_FLOAT_TRANSPARENCY, transparency);
    }

    /**
     * 更改小图标的位置
     * @param x 起始位置距离左边距离（px）
     * @param y 起始位置距离上边距离（px）
     */
    public void setFloatWindowLocation(int x, int y){
    	// Only persists the coordinates; nothing in this method moves a window already on screen.
    	PreferenceUtil.getInstance().putInt(GameAssistContant.LAST_LOCATION_X, x);
    	PreferenceUtil.getInstance().putInt(GameAssistContant.LAST_LOCATION_Y, y);
    }
}
