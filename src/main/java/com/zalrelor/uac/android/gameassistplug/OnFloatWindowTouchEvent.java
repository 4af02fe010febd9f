/*
 * Callbacks a host implements to receive touch coordinates from big, small and brand floating
 * windows, plus a user-switch notification.
 */
package com.zalrelor.uac.android.gameassistplug;

public interface OnFloatWindowTouchEvent {
    /** 大悬浮窗点击事件 */
    public void onTouchEventBig(float x, float y);

    /** 小悬浮窗点击事件 */
    public void onTouchEventSmall(float x, float y);

    /** 品牌悬浮窗点击事件 */
    public void onTouchEventBrand(float x, float y);
    
    /** 切换用户 */
    public void changeuserListen();
}
