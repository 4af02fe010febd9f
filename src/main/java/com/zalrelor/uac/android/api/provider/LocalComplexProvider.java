package com.zalrelor.uac.android.api.provider;

import android.content.Context;

import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.android.common.storage.SystemAccountPersistence;

/**
 * The login kept on this device: the SDK's own (SettingsPersistence), else the system account's
 * (SystemAccountPersistence). Its ticket is the session the login got (LoginInfo.rtkt); every app
 * uses that same ticket, with login source "qiku".
 */
public class LocalComplexProvider implements Provider {

	private static Provider provider = null;

	private Context context = null;

	public synchronized static Provider get(Context context) {
		if (null == provider) {
			provider = new LocalComplexProvider(context.getApplicationContext());
		}
		return provider;
	}

	private LocalComplexProvider(Context context) {
		this.context = context;
	}

	@Override
	public TKTEntity getTKT(String appId) {
		LoginInfo loginInfo = getLoginInfo();
		if (null == loginInfo) {
			return null;
		}
		return new TKTEntity(loginInfo.getUid(), loginInfo.getRTKT(), loginInfo.getUser(), "qiku",
				loginInfo.getUser(), "", "", "");
	}

	@Override
	public RTKTEntity getRTKT() {
		LoginInfo loginInfo = getLoginInfo();
		return (null == loginInfo) ? null : new RTKTEntity(loginInfo.getUid(), loginInfo.getRTKT());
	}

	private LoginInfo getLoginInfo() {
		LoginInfo loginInfo = SettingsPersistence.get(context).getLoginInfo();
		if (null == loginInfo) {
			loginInfo = SystemAccountPersistence.get(context).getLoginInfo();
		}
		return loginInfo;
	}
}
