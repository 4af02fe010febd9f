/*
 * Declares an asynchronous contract for sessions, tokens, bound devices and push client ids. Each
 * method takes a Handler and a listener and returns an int. Every listener extends
 * OnErrorListener, so a failure arrives through onError with an ErrInfo, while success arrives
 * through a callback shaped to the call: no value, a session string, a Token or a list of device
 * Bundles. SessionParams holds the request paths and Bundle key names that implementations share.
 */
package com.zalrelor.uac.android.api.internal;

import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Token;

import java.util.List;

public interface SessionManager {
	/**
	 * Only constants: request paths grouped under session, devmgr and push, plus the Bundle key
	 * names used to read and write session fields.
	 */
	public class SessionParams {
		public static final String API_GETSESSION = "api/session/get_session" ;
		public static final String API_REFRESHSESSION = "api/session/refresh_session" ;
		public static final String API_DESTROYSESSION = "api/session/destroy_session" ;
		public static final String API_GETTOKEN = "api/session/get_token" ;
		public static final String API_AUTHENTICATE = "api/session/authenticate" ;
		public static final String API_GETDEVICELIST = "api/devmgr/get_device_list" ;
		public static final String API_UNBIND = "api/devmgr/unbind" ;
		public static final String API_PUTCLIENTID = "api/push/put_clientid" ;
		public static final String API_REMOVECLIENTID = "api/push/remove_clientid" ;
        public static final String API_GETCLIENTIDLIST ="api/push/get_clientid_list" ;
        public static final String API_GETCLIENTID ="api/push/get_clientid" ;

		public static final String KEY_SESSION = "session" ;
		public static final String KEY_OPENID = "openid" ;
		public static final String KEY_PASSWORD = "pwd" ;
		public static final String KEY_APPID = "appid" ;
		public static final String KEY_ACCESSTOKEN = "access_token" ;
		public static final String KEY_REFRESHTOKEN = "refresh_token" ;
		public static final String KEY_EXPIREINMILLIS = "expire_millis" ;
		public static final String KEY_LASTUPDATEINMILLIS = "last_update_millis" ;
		public static final String KEY_DEVICEID = "devid" ;
		public static final String KEY_CLIENTID = "clientid" ;
	}
	
	/**
	 * Common base of every listener below, so any call's failure can be handled through this
	 * single method.
	 */
	public interface OnErrorListener {
		void onError ( ErrInfo errInfo ) ;
	}
	
	/**
	 * For calls whose success carries no data: destroySession, authenticate, unbindDevice,
	 * putClientId and removeClientId.
	 */
	public interface OnResultListener extends OnErrorListener {
		void onSuccess () ;
	}
	
	public interface OnSessionListener extends OnErrorListener  {
		void onResult ( String session ) ;
	}
	
	public interface OnTokenListener extends OnErrorListener {
		void onResult ( Token token ) ;
	}

	/**
	 * Each device in the result is a Bundle rather than a typed object.
	 */
	public interface OnDeviceListListener extends OnErrorListener {
		void onResult ( List<Bundle> devList ) ;
	}
	
	/**
	 * The only session call that starts from a Token instead of an existing session string.
	 */
	int getSession ( Token token, Handler handler, OnSessionListener listener ) ;
	
	/**
	 * refreshSession, destroySession and unbindDevice take the password along with the session. The
	 * other session calls need only the session.
	 */
	int refreshSession ( String session, String password, Handler handler, OnSessionListener listener ) ;
	
	int destroySession ( String session, String password, Handler handler, OnResultListener listener ) ;
	
	int getToken ( String session, Handler handler, OnTokenListener listener ) ; 
	
	int authenticate ( String session, Handler handler, OnResultListener listener ) ; 

	int getDeviceList ( String session, Handler handler, OnDeviceListListener listener ) ;
	
	int unbindDevice ( String session, String password, String deviceId, Handler handler, OnResultListener listener ) ;

	/**
	 * The push client-id calls are keyed by openId, not by a session.
	 */
	int putClientId ( String openId, String clientId, Handler handler, OnResultListener listener ) ;

	int removeClientId ( String openId, String clientId, Handler handler, OnResultListener listener ) ;

}
