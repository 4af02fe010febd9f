package com.zalrelor.uac.android.api;

import android.app.Activity;

import com.zalrelor.uac.android.gameassistplug.GameAssistApi;

/**
 * 酷云接口类<br>
 * The rest of this class stands merged in 003's api/Zalrelor.java; this member joins it when
 * gameassistplug is built.
 */
public class Zalrelor {

    /**
     * 获取游戏助手<br>
     *
     * @return 制定API入口的GameAssistApi实例
     */
    public synchronized Object getGameAssistApi(Activity activity) {
        if (!mGameAssists.containsKey(appId)) {
            Object mObject = new GameAssistApi(activity, resolver,appId, null);
            mGameAssists.put(appId, mObject);
        }
        return mGameAssists.get(appId);
    }

}
