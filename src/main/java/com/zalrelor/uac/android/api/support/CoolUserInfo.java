/*
 * Sends a user's account requests to a passport server and reports each outcome to an
 * OnUserInfoListener. Each supported request goes through doPostHttp, which checks the openId,
 * accessToken and appId entries, stamps the caller's Bundle with an eventId and an access_token
 * copy, and queues the post on Executor. buildDoPostHttp then sends every Bundle entry as a JSON
 * body through a PostAgent. changeUserInfo reads "changetype" to pick one of three change
 * endpoints, all of which end in doPostHttp. The remaining interface methods return
 * Rcode.REQ_UNSUPPORTED or do nothing.
 */
package com.zalrelor.uac.android.api.support;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.auth.OAuth2Future;
import com.zalrelor.uac.android.api.comm.OnResultListener;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.http.Host;
import com.zalrelor.uac.android.common.http.PostAgent;
import com.zalrelor.uac.android.common.http.ProtocolBuilder;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.DESEncoder;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.HTTPAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CoolUserInfo extends ProtocolBuilder implements UserInfo {

	private static final String TAG = "CoolUserInfo";
	
	public CoolUserInfo(Context mContext) {
		super(mContext);
	}

	@Override
	public int getBasicUserInfo(Bundle oBundle,
			OnUserInfoListener oOnUserInfoListener) {
		// Asynchronous: returns 0 once the post is queued, or 4017 at once when an id or token is
		// empty. The data arrives later through the listener.
		return doPostHttp("uac/api/user/get_basic_user_info", oBundle, oOnUserInfoListener);
	}

	@Override
	public int getDetailUserInfo(Bundle oBundle,
			OnUserInfoListener oOnUserInfoListener) {
		return doPostHttp("uac/api/user/get_detail_user_info", oBundle, oOnUserInfoListener);
	}

	@Override
	public int getBindDevice(Bundle oBundle,
			OnGetBindListener oOnGetBindListener) {
		// Not supported: always returns 4011 and never calls the listener.
		return Rcode.REQ_UNSUPPORTED;
	}

	@Override
	public int getUserPhoto(Bundle oBundle,
			OnUserInfoListener oOnUserInfoListener) {
		return Rcode.REQ_UNSUPPORTED;
	}

	@Override
	public int changeUserInfo(Bundle oBundle,
			OnUserInfoListener oOnUserInfoListener) {
		
		// These four entries are checked here, before dispatch, because "changetype" is needed to
		// choose the endpoint. doPostHttp then checks the first three again.
		String openId = KVUtils.get(oBundle, "openId");
		String accessToken = KVUtils.get(oBundle, "accessToken");
		String appId = KVUtils.get(oBundle, "appId");
		String changeType = KVUtils.get(oBundle, "changetype");
		if(TextUtils.isEmpty(openId,accessToken,appId,changeType) && null != oOnUserInfoListener){
			LOG.e(TAG,"changeUserInfo failed(Throwable) illegal argument");
			oOnUserInfoListener.onError(new ErrInfo(4017));
			return 4017;
		}
		
		// doPostHttp builds a new eventId and overwrites this entry, so the id logged here need
		// not match the one that is posted.
		String eventId = createEventId(appId,openId);
		KVUtils.put(oBundle, "eventId", eventId);
		
		String prefix = "[changeUserInfo]" + "[eventId:" + eventId + "]" + "[openId:" + openId + "]" + "[appId:" + appId + "][changeType:" + changeType + "]";
		
		LOG.e(TAG,prefix + "do change user info");
		
		if(TextUtils.equals(changeType, "nickname")){
			doChangeNickName(oBundle,oOnUserInfoListener);
		}else if(TextUtils.equals(changeType, "headimage")){
			doChangeHeadImage(oBundle,oOnUserInfoListener);
		}else if(TextUtils.equals(changeType, "basic")){
			// Copies the value under the key the caller names. For example, change_key "gender"
			// with change_value "1" adds gender=1, which is then posted as "gender":"1". The
			// change_key and change_value entries are posted too.
			String changeKey = KVUtils.get(oBundle, "change_key");
			String changeValue = KVUtils.get(oBundle, "change_value");
			KVUtils.put(oBundle, changeKey, changeValue);
			doChangeBasicInfo(oBundle, oOnUserInfoListener);
		}else{
			LOG.w(TAG,prefix +" Change BasicInfo failed( illegal argument)");
			if(null != oOnUserInfoListener){
				oOnUserInfoListener.onError(new ErrInfo(4017));
			}
			return 4017;
		}
		
		// The dispatched call's return code is not passed on. Once a branch is chosen this returns
		// 0, and success or failure comes only through the listener.
		return 0;
	}
	
	/**
	 * 修改基本信息
	 */
	private int doChangeBasicInfo(Bundle oBundle,
			OnUserInfoListener oOnUserInfoListener) {
		return doPostHttp("uac/api/user/change_userinfo_by_token", oBundle, oOnUserInfoListener);
	}
	
	/**
	 * 修改头像
	 */
	private int doChangeHeadImage(Bundle oBundle,OnUserInfoListener oOnUserInfoListener) {
		return doPostHttp("uac/api/user/change_headimg_by_token", oBundle, oOnUserInfoListener);
	}
	
	/**
	 * 修改昵称
	 */
	private int doChangeNickName(Bundle oBundle,OnUserInfoListener oOnUserInfoListener) {
		return doPostHttp("uac/api/user/change_nickname_by_token", oBundle, oOnUserInfoListener);
	}

	@Override
	public int getQihooToken(Bundle oBundle,
			OnUserInfoListener oOnUserInfoListener) {
		return Rcode.REQ_UNSUPPORTED;
	}

	@Override
	public int refreshQihooToken(Bundle oBundle,
			OnUserInfoListener oOnUserInfoListener) {
		return Rcode.REQ_UNSUPPORTED;
	}
	
	@Override
	public int getUserInfoAnd360Bind(Context mContext, String appId,
			OnUserInfoListener oOnUserInfoListener) {
		return Rcode.REQ_UNSUPPORTED;
	}
	
	@Override
	public int updateDeviceId(Context mContext, Bundle oBundle,
			OnUserInfoListener oOnUserInfoListener) {
		return Rcode.REQ_UNSUPPORTED;
	}
	
	@Override
	public void getFreeCall(Context mContext, String appId,
			String type, OnUserInfoListener listener) {}

	@Override
	public int doPostHttp(final String method, final Bundle input,
			final OnUserInfoListener listener) {
		
		// The input Bundle belongs to the caller and is changed in place. eventId and access_token
		// are added to it before the background task reads it.
		final String openId = KVUtils.get(input, "openId");
		final String accessToken = KVUtils.get(input, "accessToken");
		final String appId = KVUtils.get(input, "appId");
		if(TextUtils.isEmpty(openId,accessToken,appId) && null != listener){
			LOG.e(TAG, method + "failed(Throwable) illegal argument");
			listener.onError(new ErrInfo(4017));
			return 4017;
		}
		
		final String eventId = createEventId(appId,openId);
		KVUtils.put(input, "eventId", eventId);
		// Both the original "accessToken" entry and this "access_token" copy are posted, because
		// every key is sent.
		KVUtils.put(input, "access_token", accessToken);

		final String prefix = "[" + method + "][eventId:" + eventId + "][openId:" + openId + "][appId:" + appId + "] ";
		// The request runs off the calling thread, so the return value below only reports that the
		// validation passed.
		Executor.execute(new Executor.RunNoThrowable(prefix){
			
			@Override
			public void rundo(){
				
				Bundle result = null;
				// Starts as a nonzero code so that a thrown exception leaves the failure value in
				// place. The finally block then reports onError with code 1.
				int rcode = 1;
				
				long start = System.currentTimeMillis();
				long millis = 0;
				
				try {
					LOG.d(TAG, prefix + "do post start ...");
					
					HTTPAgent agent = buildDoPostHttp(method,input);
					agent.execute();
					
					millis = (System.currentTimeMillis()-start);
					
					if(!agent.ok()){
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "]" + "  info failed(" + rcode + ")" + "do post end...");
					}else{
						result = agent.getBundle();
						rcode = 0;
						// Adds rcode 0 to the server's Bundle, so listeners see the code next to
						// the response fields.
						KVUtils.put(result, "rcode", rcode);
						LOG.i(TAG, prefix + "[millis:" + millis + "]" + "  info ok(" + result + ")" + "do post end...");
					}
					
				}catch (Exception e) {
					millis = (System.currentTimeMillis()-start);
					LOG.e(TAG, prefix + "[millis:" + millis + "]" + "  failed(Exception)",e);
				}finally{
					// The finally block means the listener is called exactly once, on success, on
					// a failed status or on an exception.
					if(null != listener){
						if(0 == rcode){
							listener.onResult(result);
						}else{
							listener.onError(new ErrInfo(rcode));
						}
					}
				}
			}
		});
		
		return 0;
	}

	@Override
	public int doThirdPostHttp(String method, Bundle input,
			OnUserInfoListener listener) {
		return Rcode.REQ_UNSUPPORTED;
	}
	
	private HTTPAgent buildDoPostHttp(String method,Bundle oBundle) {
		Uri.Builder ub = getBuilder(method);
		
		String reqb = "";
		try {
			// Lowercases the keys only; the values (tokens, ids, names) go as given. If conversion
			// fails, the body stays empty.
			JSONObject json = new JSONObject();
			for (String key : oBundle.keySet()) {
				// String.valueOf turns a null value into the text "null" and numbers into their
				// decimal text. Keys that differ only by case map to one JSON key, and whichever
				// is iterated last wins.
				json.put(key.toLowerCase(), String.valueOf(oBundle.get(key)));
			}
			reqb = json.toString();
		} catch (JSONException e) {
			LOG.e(TAG,"buildDoGetHttp" + "[method : " + method + "][input" + oBundle + "] JSONException ",e);
		} catch (Throwable e){
			LOG.e(TAG,"buildDoGetHttp" + "[method : " + method + "][input" + oBundle + "] Throwable ",e);
		}
		
		// The request URI comes from ProtocolBuilder.getBuilder for the method path, and the post
		// goes to the Host.Passport host list.
		return new PostAgent(ub.build(), Host.Passport.getHosts(),reqb);
	}	
	
	private String createEventId(String appId,String uid){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String systemTime = df.format(new Date());
		long currentTimeMillis = System.currentTimeMillis();
		// Used as the device id only when ContextUtils has no Context to read the real one from.
		String deviceId = System.currentTimeMillis() + "";
		Context context = ContextUtils.getContext();
		if(context != null){
			deviceId = SystemUtils.getDeviceId(context);
		}
		String prefix = "[2.2.6]" + "[createEventId]" + "[appId:" + appId + "]" + "[uid:" + uid + "]" + "[deviceId:" + deviceId + "]" + "[systemTime:" + systemTime + "]";
		LOG.d(TAG, prefix + "do createEventId");
		// The millisecond timestamp goes into the plaintext and also serves as the DES key, so two
		// calls in different milliseconds give different ids.
		String plain = "appId : " + appId + "]" + "[uid:" + uid + "deviceId : " + deviceId + "systemTime :" + currentTimeMillis;
		// If encryption throws, the eventId is just the timestamp digits, for example
		// "1700000000000".
		String cipher = currentTimeMillis + "";
		try {
			cipher = DESEncoder.encB64(plain, currentTimeMillis + "");
		} catch (Exception e) {
			LOG.e(TAG, prefix + "[createEventId failed(Throwable)" , e);
		}
		return cipher;
	}
	

	@Override
	public OAuth2Future<Bundle> getBasicUserInfoSync(Bundle oBundle, Handler handler,
			OnResultListener oOnResultListener) {
		return null;
	}
	
}
