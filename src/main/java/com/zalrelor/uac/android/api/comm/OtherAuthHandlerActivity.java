/*
 * Base screen for account-authenticator activities that shows a blocking progress dialog, toasts
 * localized result messages, checks typed credentials and reports how the screen closes. Callers
 * must install a THandler through setHandler before using showProgress or sendMessage, because all
 * progress and message traffic is posted to that handler. The handler calls back into
 * onHandleMessage, which shows or hides the dialog created in onCreate. Each finishView variant
 * sets the activity result, finishes, then tells any ActivityResponse passed in the launching
 * intent whether the screen returned a result or was cancelled.
 */
package com.zalrelor.uac.android.api.comm;

import android.accounts.AccountAuthenticatorActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.uac.android.api.view.basic.CustomResourceMgmt;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import java.lang.ref.WeakReference;

public class OtherAuthHandlerActivity extends AccountAuthenticatorActivity {

    private static final String TAG = "HandlerActivity"; 
	
	public static final int MSG_WHAT_OFFSET = 16;

	private static final int MSG_WHAT_PROGRESS_SHOW   = 0;
	private static final int MSG_WHAT_PROGRESS_HIDE   = 1;
	
	private TextView  tvTitle    = null;
	private ImageView ivBack     = null;
	private ImageView ivDivideLine = null;
	private RelativeLayout headerLayout = null;
	
	private ProgressDialog progressDialog = null;
	/**
	 * Starts null and is only assigned through setHandler; every send method below dereferences it
	 * without a check.
	 */
	private THandler handler = null;

	
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The dialog exists from creation on, so progress messages can rely on it until onDestroy
		// clears it.
		initProgressDialog();
	}

	@Override
    protected void onDestroy() {		
		if (null != progressDialog) {
			// Dismisses before the window goes away so a visible dialog is not left attached to a
			// destroyed activity.
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if (null != handler) {
		    handler = null;
        }
		
        super.onDestroy();
    }


    private void initProgressDialog(){
		if (null == progressDialog) {
			progressDialog = new ProgressDialog(this);
			// Not cancelable, so the back key cannot dismiss it while a request is running; only a
			// hide message closes it.
			progressDialog.setCancelable(false);
			progressDialog.hide();
		}
	}
	
    
    /**
     * rsId is a string resource id that onHandleMessage resolves through getResources when the
     * dialog is shown.
     */
    public void showProgress(boolean showDialog, int rsId) {
		if (showDialog){		    
            Message message = new Message();
            message.what    = MSG_WHAT_PROGRESS_SHOW;
            message.arg1    = rsId;
            handler.sendMessage(message);
		} else {
		    handler.sendEmptyMessage(MSG_WHAT_PROGRESS_HIDE);
		}
	}
    

    public void showProgress(boolean showDialog) {
        if (showDialog) {           
            Message message = new Message();
            message.what    = MSG_WHAT_PROGRESS_SHOW;
            // A CharSequence in obj takes precedence over arg1 in onHandleMessage, so the
            // localized default text is used here.
            message.obj     = L10NString.getInstance().getString("umgr_please_holdon");
            handler.sendMessage(message);
        } else {
            handler.sendEmptyMessage(MSG_WHAT_PROGRESS_HIDE);
        }
    }
    
    
	/**
	 * Maps a result code to a localized message, for example rcode 0 or -3 to the key
	 * umgr_rcode_fail and positive codes through StringResource.getKeyByRcode.
	 */
	public void showToastLonger(int rcode) {
		String res = null;
		String resKey = "";
		
		if (rcode <= 0) {
			resKey = "umgr_rcode_fail";
		} else {
		    resKey = StringResource.getKeyByRcode(rcode);
		}

		try {
			res = L10NString.getInstance().getString(resKey);
		} catch (Resources.NotFoundException e) {
		    // A failed lookup leaves res null, which the empty check below turns into the generic
		    // failure text.
		    LOG.e(TAG, "[resId:" + rcode + "] get string failed(NotFoundException)", e);
		}
		
     
        try {
            if (TextUtils.isEmpty(res)) {
                res = L10NString.getInstance().getString("umgr_rcode_fail");
                Toast.makeText(this, res, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, res, Toast.LENGTH_LONG).show();
            }
       } catch (Resources.NotFoundException e) {
           LOG.e(TAG, "show toast(" + rcode + ") failed(NotFoundException)", e);
       }
		
	}
	
	/**
	 * Only the CT prefix marks a temporary account, so null or empty input yields false.
	 */
	public boolean isTemporaryAccount(String account) {
		if (!TextUtils.isEmpty(account)
				&& account.startsWith("CT")) {
			return true;
		}

		return false;
	}

	public boolean isUsernameValid(String username) {
	    // Prefixed accounts such as CC123 pass without the phone or email format check applied
	    // below.
	    if (!TextUtils.isEmpty(username)
	            && (username.startsWith("CT")
	                || username.startsWith("CC"))) {
            return true;
        }
	    
		if (TextUtils.isPhone(username) || TextUtils.isEmail(username)) {
			return true;
		}
		
		return false;
	}

	public boolean isPwdValid(String pwd) {
		// Requires at least six characters, so 12345 is rejected and 123456 accepted.
		if (!TextUtils.isEmpty(pwd) && pwd.length() >= 6) {
			return true;
		}

		return false;
	}

	public boolean isAuthCodeValid(String authcode) {
		if (TextUtils.isNumberic(authcode)){
			return true;
		}

		return false;
	}
	
	
	/**
	 * The message overloads only differ in which of arg1, a delayed send and a data Bundle they
	 * fill before posting to the installed handler.
	 */
	public void sendMessage(int what) {
		handler.sendEmptyMessage(what);
	}
	
	public void sendMessage(int what, int arg1) {
	    Message message = new Message();
	    message.what    = what;
	    message.arg1    = arg1;
	    handler.sendMessage(message);
	}
	
	public void sendMessageDelayed(int what, int arg1, long delayMillis) {
        Message message = new Message();
        message.what    = what;
        message.arg1    = arg1;
        handler.sendMessageDelayed(message, delayMillis);
	}
	
	public void sendMessage(int what, int arg1, Bundle bundle) {
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		message.setData(bundle);
		handler.sendMessage(message);
	}
	
	public void sendMessage(int what, Bundle bundle) {
		Message message = new Message();
		message.what = what;
		message.setData(bundle);
		handler.sendMessage(message);
	}

	

	protected void finishView(int resultCode, int rcode, Intent rdata) {
        LOG.i(TAG, "[resultCode:" + resultCode + "][rcode:" + rcode + "][rdata:" + rdata + "] finish view ...");
        
		// A missing intent is replaced so the rcode extra can always be attached and delivered to
		// the caller.
		if (null == rdata) {
            rdata = new Intent();
        }
		rdata.putExtra("rcode", rcode);
		
		// The result must be set before finish so the launching activity receives it.
		setResult(resultCode, rdata);
		finish();
		
		// RESULT_CANCELED becomes a cancel callback; any other result code, including RESULT_OK,
		// becomes a result callback carrying the intent extras.
		if (RESULT_CANCELED == resultCode) {
            onResponse(1, rdata);
        } else {
            onResponse(0, rdata);
        }
	}
	
	protected void finishView(int resultCode, Intent rdata) {
	    LOG.i(TAG, "[resultCode:" + resultCode + "][rdata:" + rdata + "] finish view ...");
		// Unlike the overload above, rdata is passed as given and no rcode extra is added.
		setResult(resultCode, rdata);
		finish();
		
        
        if (RESULT_CANCELED == resultCode) {
            onResponse(1, rdata);
        } else {
            onResponse(0, rdata);
        }
	}
	
	
	protected void finishView(int resultCode) {
        LOG.i(TAG, "[resultCode:" + resultCode + "] finish view ...");
        setResult(resultCode);
        finish();
        
        if (RESULT_CANCELED == resultCode) {
            onResponse(1, null);
        } else {
            onResponse(0, null);
        }
    }

	
	/**
     * 初始化 Title
     * 
     * @param rsStr
     */
    protected void initTitle(String rsStr) {
        CustomResourceMgmt crMgmt = CustomResourceMgmt.getInstance(getApplicationContext());
        
        headerLayout = (RelativeLayout) this.findViewById(R.integer.uac_old_title);
        tvTitle      = (TextView) this.findViewById(R.integer.uac_old_title_name);
        ivBack       = (ImageView) this.findViewById(R.integer.uac_old_title_back);
        ivDivideLine = (ImageView) this.findViewById(R.integer.uac_old_title_divideline);
        
        // Header images come from CustomResourceMgmt by name; the boolean differs only for the
        // background drawable.
        headerLayout.setBackground(crMgmt.getDrawable("uac_title_bg_new", true));
        ivBack.setImageDrawable(crMgmt.getDrawable("uac_title_back_new", false));
        ivDivideLine.setBackground(crMgmt.getDrawable("uac_title_divideline_new", false));
 
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Pressing the header back image closes the screen as cancelled, which also
            	// triggers onResponse's cancel path.
            	finishView(RESULT_CANCELED);
            }
        });
        
        // An empty title leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(rsStr)) {
            tvTitle.setText(rsStr);
        }
    }

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits the cancel callback to the first event of a held key; the key
		// is still passed on to the default handling afterwards.
		if (KeyEvent.KEYCODE_BACK == keyCode && 0 == event.getRepeatCount()) {
           onResponse(1, null);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	// rcode 0: result delivered, 1: cancelled, otherwise an error code
	private void onResponse(int rcode, Intent rdata) {
        // The listener travels as a Parcelable extra of the launching intent; without it, closing
        // the screen reports nothing.
        ActivityResponse response = getIntent().getParcelableExtra("activityResponse");
        
        if (null != response) {
            if (0 == rcode) {
                Bundle bundle = null;
                if (null != rdata) {
                    bundle = rdata.getExtras();
                }
                
            	response.onResult(bundle);
            } else if (1 == rcode) {
                response.onCancel();
            } else {
            	// Any code other than 0 or 1 is turned into a localized message through the same
            	// rcode key lookup used for toasts.
            	response.onError(rcode, L10NString.getInstance().getString(StringResource.getKeyByRcode(rcode)));
            }
        }
    }
	
	public void onHandleMessage(Message message) {
	    switch (message.what) {
            case MSG_WHAT_PROGRESS_SHOW:
                // A show request while the dialog is already visible is ignored, so its message is
                // not replaced.
                if (null != progressDialog && !progressDialog.isShowing()) {
                    if (message.obj instanceof CharSequence) {
                        progressDialog.setMessage((CharSequence) message.obj);
                    } else {
                        // Reached when obj is not a CharSequence; arg1 must then hold a valid
                        // string resource id or getString throws.
                        int rsId = message.arg1;
                        progressDialog.setMessage(getResources().getString(rsId));
                    }
                    progressDialog.show();
                }
                break;

            case MSG_WHAT_PROGRESS_HIDE:
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                break;

            default:
                break;
        }
	}

	
	public THandler getHandler() {
        return handler;
    }

    public void setHandler(THandler handler) {
        this.handler = handler;
    }

    public static class THandler extends Handler {
	        /**
	         * A weak reference keeps queued messages from holding the activity alive; once it has
	         * been collected, handleMessage drops the message.
	         */
	        WeakReference<OtherAuthHandlerActivity> reference = null; 
	    
	        public THandler(OtherAuthHandlerActivity activity) {
	            reference = new WeakReference<OtherAuthHandlerActivity>(activity);
	        }

            public void handleMessage(Message message) {
	            OtherAuthHandlerActivity activity = reference.get();
	            if (null != activity) {
	                activity.onHandleMessage(message);
                }
	        }
	    }
}
