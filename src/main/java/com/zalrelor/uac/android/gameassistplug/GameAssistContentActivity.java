package com.zalrelor.uac.android.gameassistplug;

import android.content.Intent;
import android.os.Bundle;

/**
 * The account pages that the big view's info row opens, with the stored login (appId, uid, tkt,
 * username, loginsource) and a page: 7 to upgrade a temporary account, 2 for a 360 account, or
 * none. They are the older assistant's pages, which read the app id as APP_ID, the ticket as sid
 * and codes of their own; its info page (0) takes each account on to the page it needs: a
 * temporary account or one with no phone to binding a phone (and setting a password), any other
 * to its info, and from there to switch user.
 */
public class GameAssistContentActivity extends com.zalrelor.uac.android.api.gameassist.GameAssistContentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		intent.putExtra(com.zalrelor.uac.android.api.gameassist.GameAssistContant.APP_ID, intent.getStringExtra("appId"));
		intent.putExtra("sid", intent.getStringExtra("tkt"));
		intent.putExtra(GameAssistContant.ACTIVITY_TYPE,
				com.zalrelor.uac.android.api.gameassist.GameAssistContant.ACTIVITY_TYPE_INFORMATION);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void noticeSwitchAccount() {
		GameAssistApi.noticeSwitchAccountListen();
	}
}
