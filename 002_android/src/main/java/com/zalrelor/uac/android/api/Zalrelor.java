package com.zalrelor.uac.android.api;

import android.app.Activity;

import com.zalrelor.uac.android.api.support.CoolScoreInfo;
import com.zalrelor.uac.android.api.support.CoolUserInfo;
import com.zalrelor.uac.android.api.support.ScoreInfo;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.gameassistplug.GameAssistApi;

/**
 * 酷云接口类<br>
 * The rest of this class stands merged in 003's api/Zalrelor.java; these members join it when
 * api.support and gameassistplug are built.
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

    /**
     * 获取积分接口<br>
     *
     * @return 积分接口实现类
     */
    public ScoreInfo getScoreInfo() {
        return new CoolScoreInfo(mContext);
    }

    /**
     * 获取用户信息接口<br>
     *
     * @return 用户信息接口实现类
     */
    public UserInfo getUserInfo() {
        return new CoolUserInfo(mContext);
    }

}
