/*
 * Callbacks through which the small and big overlay views pass touches to GameAssistWindowManager,
 * which implements both.
 */
package com.zalrelor.uac.android.api.gameassist;

import android.view.MotionEvent;

public interface OnFloatWindowTouchEvent {
	/**
	 * 定义大悬浮窗被触发时执行的动作。
	 * 
	 * @param event
	 */
	public void onTouchEventBig(MotionEvent event);
	
	/**
	 * 定义小悬浮窗被触发时执行的动作。
	 * 
	 * @param event
	 */
	public void onTouchEventSmall(MotionEvent event);
}
