/*
 * Shows a full-screen dialog with its own title bar and a WebView that runs a web login or
 * user-info page, then turns the page's final redirect into a call on UserAgent.OnBundleListener.
 * onCreate builds the page URL from the request Bundle. createView builds the views and sets up a
 * WebViewClient that checks every navigation for the callback address. A callback with an error or
 * cancel flag is reported at once. A successful one goes to handleLoginCallback, which parses the
 * query with toBundle and may fetch an open id before delivering the data. Every exit goes through
 * finishDialog, which also ends the host activity.
 */
package com.zalrelor.uac.android.api.comm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.api.ws.RequestBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OAuth2Dialog extends Dialog {

	private static final String TAG = "OAuth2Dialog";
	
	/**
	 * Used to read assets and resources and, when it is an Activity, finished together with the
	 * dialog.
	 */
	private Context context = null;
	
	/**
	 * Carries requestCode plus appId, appKey, openId and accessToken as the caller put them; only
	 * requestCode decides which page is built.
	 */
	private Bundle request = null;
	
	/**
	 * Receives the outcome through onBundle, onCancel or onError; it is called without a null
	 * check, so callers must pass one.
	 */
	private UserAgent.OnBundleListener listener = null;
	
	private RequestBuilder requestBuilder = null;
	
	/**
	 * The only way to create the dialog, since the constructor is private.
	 */
	public static OAuth2Dialog createDialog(Context context,Bundle request,UserAgent.OnBundleListener listener) {
		return new OAuth2Dialog(context,request,listener);
		
	}
	
	private OAuth2Dialog(Context context,Bundle request,UserAgent.OnBundleListener listener) {
		// The full-screen platform theme makes the dialog cover the whole window.
		super(context,android.R.style.Theme);
		this.context = context;
		this.request = request;
		this.listener = listener;
		// The open id request built later in handleLoginCallback carries this device id and model.
		this.requestBuilder = new RequestBuilder();
		this.requestBuilder.setDeviceId(SystemUtils.getDeviceId(this.context));
		this.requestBuilder.setDeviceModel(SystemUtils.getDeviceModel());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LOG.i(TAG, "[request:"+this.request+"] on create ...");
		super.onCreate(savedInstanceState);
		// The platform title is dropped because createView draws its own header.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		StringBuffer buf = new StringBuffer();
		// Defaults to -1 when the key is absent, which matches neither branch below.
		int requestCode = this.request.getInt("requestCode", -1);
		try {
			if(Constants.REQ_CODE_LOGIN == requestCode) {
				String appId = this.request.getString("appId");
				String appKey = this.request.getString("appKey");
				// The callback address is percent-encoded because it is itself a URL placed inside
				// a query parameter; the server redirects there when done, and
				// shouldOverrideUrlLoading watches for that redirect.
				buf.append("https://passport.example/wap").append("/login?")
								.append("appid=").append(appId).append("&")
								.append("appkey=").append(appKey).append("&")
								.append("callback=").append(URLEncoder.encode("auth://auth.example","UTF-8")).append("&")
								.append("cache=0&")
								.append("titlebar=0");
				
			} else if(Constants.REQ_CODE_SHOWUSERINFO == requestCode) {
				String appId = this.request.getString("appId");
				String openId = this.request.getString("openId");
				String accessToken = this.request.getString("accessToken");
				// Uses the same parameters as login, but with openid and access_token in place of
				// appkey so the page can identify the signed-in user.
				buf.append("https://passport.example/wap").append("/show_user_info?")
								.append("appid=").append(appId).append("&")
								.append("openid=").append(openId).append("&")
								.append("access_token=").append(accessToken).append("&")
								.append("callback=").append(URLEncoder.encode("auth://auth.example","UTF-8")).append("&")
								.append("cache=0&")
								.append("titlebar=0");
			}
			// If URL encoding throws, this call is skipped and the dialog has no content view.
			setContentView(createView(this.context,buf.toString()));
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG,"[request:"+this.request+"] url failed(UnsupportedEncodingException)", e);
		}
		
		LOG.i(TAG, "[request:"+this.request+"] on create done ...");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is treated as a user cancel: the listener receives onCancel, and both the dialog
		// and the host activity close.
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			this.listener.onCancel();
			finishDialog();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a FrameLayout holding a vertical LinearLayout: a fixed-height header with back
	 * button, divider and title, then the WebView filling the rest. The WebView starts loading url
	 * before the view is returned.
	 */
	private View createView(Context context,String url) {
		//outer view
		FrameLayout out = new FrameLayout(context);
		out.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

		//first level
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		
		//title bar
		RelativeLayout header = new RelativeLayout(context);
        setBackground(header,"header_background.9.png", Color.rgb(0, 0, 0));
        // The header height and the button and divider sizes below are raw pixels, not dp, while
        // the title size is given in dip.
        view.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,96));
        
        //back button
        ImageView backView = new ImageView(context);
        // An explicit id is needed so the divider can be placed RIGHT_OF this button.
        backView.setId(1000);
        RelativeLayout.LayoutParams brl = new RelativeLayout.LayoutParams(90,64);
        brl.addRule(RelativeLayout.CENTER_VERTICAL);
        header.addView(backView, brl);
        // If the asset cannot be read, createBitmap returns null; the button then shows no image
        // but still accepts clicks.
        backView.setImageBitmap(createBitmap("header_back.png"));
        backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OAuth2Dialog.this.listener.onCancel();
				finishDialog();
			}
		});
        
        //line between back button and title
        ImageView lineView = new ImageView(context);
        RelativeLayout.LayoutParams lrl = new RelativeLayout.LayoutParams(4,80);
        lrl.addRule(RelativeLayout.RIGHT_OF,backView.getId());
        lrl.addRule(RelativeLayout.CENTER_VERTICAL);
        setBackground(lineView,"header_divideline.9.png", Color.WHITE);
        header.addView(lineView,lrl);
        
        //title
        TextView titleView = new TextView(context);
        titleView.setText("酷账户");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		RelativeLayout.LayoutParams trl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		trl.addRule(RelativeLayout.CENTER_IN_PARENT);
        header.addView(titleView, trl);
        
        //web view
		WebView wv = new WebView(context);
		view.addView(wv,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		wv.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						LOG.i(TAG, "[url:"+url+"] should override url loading ...");
						// Only the callback redirect is handled here, and its checks run in a
						// fixed order: errorcode above 0, then usercancel above 0, then any
						// non-zero rtncode, otherwise success. Missing or non-numeric values parse
						// as 0. For example, a callback with usercancel=1&rtncode=3 reports
						// onCancel, and one carrying none of the three keys reaches
						// handleLoginCallback.
						if(url.startsWith("auth://auth.example")) {
							int errorCode = getInt(url,"errorcode");
							int cancel = getInt(url,"usercancel");
							int rcode = getInt(url,"rtncode");
							if(errorCode > 0) {
								OAuth2Dialog.this.listener.onError(new ErrInfo(errorCode));
								finishDialog();
								
							} else if(cancel > 0) {
								OAuth2Dialog.this.listener.onCancel();
								finishDialog();
								
							} else if(rcode != 0) {
								OAuth2Dialog.this.listener.onError(new ErrInfo(rcode));
								finishDialog();
								
							} else {
								handleLoginCallback(url);
							}
							
						} else {
							 // Other links load in this same WebView, and returning true keeps the
							 // platform from handing them elsewhere.
							 view.loadUrl(url);
						}
						return true;
					}

					@Override
					public void onReceivedSslError(WebView view,
							SslErrorHandler handler, SslError error) {
						LOG.i(TAG,"[error:"+error+"] on received ssl error ...");
						//default handling cancels the load
						super.onReceivedSslError(view, handler, error);
						
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						LOG.i(TAG, "[errorCode:"+errorCode+"][description:"+description+"][failingUrl:"+failingUrl+"] on received error ...");
						// Any page load error, whatever its code, ends the flow with HTTP_FAILURE.
						OAuth2Dialog.this.listener.onError(new ErrInfo(Rcode.HTTP_FAILURE));
						finishDialog();
						super.onReceivedError(view, errorCode, description, failingUrl);
					}
			
		});
		wv.setWebChromeClient(new WebChromeClient());
		// JavaScript is enabled before the first load so the page's scripts run from the start.
		setWebViewAttributes(wv);
		wv.loadUrl(url);
        
        out.addView(view);
		return out;
	}

	/**
	 * Hands parsing and delivery to Executor.execute, while finishDialog runs at once without
	 * waiting, so the dialog and host activity are gone before the listener is called. A non-empty
	 * thirdId marks a third-party account and is delivered as parsed. Otherwise the access token
	 * is exchanged for an open id by a blocking requester, and a failed request reports its rcode
	 * through onError.
	 */
	private void handleLoginCallback(final String url) {
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				
            	Bundle data = toBundle(url);
            	String thirdId = data.getString("thirdId");
            	if(!TextUtils.isEmpty(thirdId)) {//第三方账户用户
            		data.putString("loginType", "wap");
            		OAuth2Dialog.this.listener.onBundle(data);
                	
            	} else {
                	//开始调用OpenId接口
                	String accessToken = data.getString("accessToken");
                	RequestBuilder.Requester requester = OAuth2Dialog.this.requestBuilder.buildGetOpenIdRequest(accessToken);
                	requester.execute();
                	if(!requester.isOK()) {
                		LOG.e(TAG,"get openId failed("+requester.getRcode()+")");
                		OAuth2Dialog.this.listener.onError(new ErrInfo(requester.getRcode()));
                		
                	} else {
                		String openId = requester.getString("OpenID");
                		// The fetched OpenID replaces any openid the callback itself carried.
                		data.putString("openId", openId);
                		data.putString("loginType", "wap");
                		OAuth2Dialog.this.listener.onBundle(data);
                	}
            	}
            	
			}
		});
		finishDialog();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewAttributes(WebView wv) {
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
	}
	
	/**
	 * Maps callback query keys to bundle keys (ownid to thirdId, openid to openId, access_token to
	 * accessToken, refresh_token to refreshToken, src_hash unchanged) and leaves out empty ones.
	 * The result is always tagged REQ_CODE_LOGIN.
	 */
	private Bundle toBundle(String url) {
		String value = null;
		Bundle bundle = new Bundle();
		bundle.putInt("requestCode", Constants.REQ_CODE_LOGIN);
		value = getString(url,"ownid");
		if(!TextUtils.isEmpty(value)) {
			bundle.putString("thirdId", value);
		}
		value = getString(url,"src_hash");
		if(!TextUtils.isEmpty(value)) {
			bundle.putString("src_hash", value);
		}
		value = getString(url,"openid");
		if(!TextUtils.isEmpty(value)) {
			bundle.putString("openId", value);
		}
		value = getString(url,"access_token");
		if(!TextUtils.isEmpty(value)) {
			bundle.putString("accessToken", value);
		}
		value = getString(url,"refresh_token");
		if(!TextUtils.isEmpty(value)) {
			bundle.putString("refreshToken", value);
		}
		// expires_in is stored unchanged under expireTimeMillis; a value that is 0, missing or
		// unparsable is left out.
		long expires = getLong(url,"expires_in");
		if(expires > 0) {
			bundle.putLong("expireTimeMillis", expires);
		}
		return bundle;
	}
	
	/**
	 * Returns 0 for a missing, empty or non-numeric value, so callers cannot tell these cases from
	 * a real 0.
	 */
	public long getLong(String url,String key) {
		String value = getString(url,key);
		if(TextUtils.isEmpty(value)) {
			return 0;
		}
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			LOG.e(TAG,"[url:"+url+"][key:"+key+"] parse long failed(NumberFormatException)", e);
			return 0;
		}
	}
	
	/**
	 * Follows the same rules as getLong; a number beyond int range also fails to parse and yields
	 * 0.
	 */
	public int getInt(String url,String key) {
		String value = getString(url,key);
		if(TextUtils.isEmpty(value)) {
			return 0;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			LOG.e(TAG,"[url:"+url+"][key:"+key+"] parse int failed(NumberFormatException)", e);
			return 0;
		}
	}
	
	/**
	 * Finds the first occurrence of key= in the url and returns the text up to the next & or to
	 * the end. For x?id=7&n=42, key id gives 7, and key n gives 42 because no & follows; an absent
	 * key gives an empty string. The value is returned exactly as it appears, with no
	 * percent-decoding.
	 */
	public String getString(String url,String key) {
		String segStart = key + "=";
		String segEnd = "&";
		int start = url.indexOf(segStart);
		int end = 0;
		if(start >= 0) {
			start += segStart.length();
			end = url.indexOf(segEnd, start);
			return end < start ? url.substring(start) : url.substring(start,end);
		}
		return "";
	}
	
	@SuppressLint("NewApi")
	private void setBackground(View view,String fileName,int defaultColor) {
		Drawable drawable = createNineDrawable(fileName);
		if(drawable == null) {
			view.setBackgroundColor(defaultColor);
		} else {
			try {
				view.setBackground(drawable);
			} catch (Throwable e) {
				LOG.e(TAG,"[fileName:"+fileName+"] set background failed(Throwable)",e);
				view.setBackgroundColor(defaultColor);
			}
		}
	}
	
	/**
	 * Returns the decoded asset, or null if it cannot be opened; the stream is closed in every
	 * case.
	 */
	private Bitmap createBitmap(String fileName) {
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = context.getAssets().open(fileName);
			bitmap = BitmapFactory.decodeStream(is);
			return bitmap;
			
		} catch (IOException e) {
			LOG.e(TAG, "parse assist xml failed(IOException)",e);
			
		} finally {
			try{
				if(is != null) {
					is.close();
				}
			} catch(IOException e) {
				LOG.e(TAG, "close InputStream failed(IOException)",e);
			}
			is = null;
		}
		return null;
	}
	
	/**
	 * Returns a NinePatchDrawable only when the decoded bitmap carries a nine-patch chunk. Plain
	 * images and unreadable assets give null, which setBackground replaces with its fallback
	 * color.
	 */
	private Drawable createNineDrawable(String fileName) {
		InputStream is = null;
		try {
			is = context.getAssets().open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			byte[] chunk = bitmap.getNinePatchChunk();
			boolean isNine = NinePatch.isNinePatchChunk(chunk);
			if(isNine) {
				// The empty Rect means no padding is taken from the image.
				return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
			} else {
				LOG.e(TAG, "[fileName:"+fileName+"] is not nine drawble");
			}
			
		} catch (IOException e) {
			LOG.e(TAG, "parse assist xml failed(IOException)",e);
			
		} finally {
			try{
				if(is != null) {
					is.close();
				}
			} catch(IOException e) {
				LOG.e(TAG, "close InputStream failed(IOException)",e);
			}
			is = null;
		}
		return null;
	}
	
	/**
	 * Dismisses the dialog and, when the context is an Activity such as SSOAgentActivity, finishes
	 * it too, so no empty host screen remains.
	 */
	private void finishDialog() {
		dismiss();
		if(context instanceof Activity) {
			Activity activity = (Activity)context;
			activity.finish();
		}
	}
}
