/*
 * Shows a modal dialog that asks for a real name and an identity-card number and binds them to the
 * account passed in the launching Intent. The user cannot dismiss the dialog with the back key, so
 * it closes only through the cancel button or a successful bind. On confirm, both fields are
 * validated locally, then BasicWsApi.bindIdCard is called with the Intent's uid and tkt and the
 * device id. A zero rcode finishes the activity with a Bundle of appId, code and authCode, and any
 * other code is shown in the error text view.
 */
package com.zalrelor.uac.android.api.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.uac.android.api.view.basic.BasicActivity;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ValidUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;

public class RnaDialogActivity extends BasicActivity implements View.OnClickListener {

	private static final String TAG = "RnaDialogActivity";
	
	private RelativeLayout uacrnalayoutinputidentity,uacrnalayoutinputname;
	private Button uacrnaclearinputname,uacrnaclearinputidentity;
	private EditText uacrealnameet,uacidentitycardet;
	private Button uacidentityokbtn,uacidentitycancelbtn;
	private TextView uacidentityerrortv;
	private LinearLayout uacdialogwraper;
	
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//ignore super call
		super.onCreate(savedInstanceState,"uac_rna_dialog","","");
		// initView must run first because beautyView styles the fields that initView looks up.
		initView();
		beautyView();
		String uid = KVUtils.get(getIntent(),"uid");
		String inputaccount = KVUtils.get(getIntent(), "inputaccount");
		String loginsource = KVUtils.get(getIntent(), "loginsource");
		LOG.d(TAG,"[uid:" + uid + "][appId:" + appId + "][inputaccount:" + inputaccount + "][loginsource:" + loginsource + "] on create done ...");
	}
	
	private void initView() {
		// Views are found by tag rather than id. A tag missing from the layout leaves the field
		// null, and a view of another type makes the cast throw.
		uacidentityokbtn = (Button) mRootView.findViewWithTag("uac_identity_ok_btn");
		uacidentitycancelbtn = (Button) mRootView.findViewWithTag("uac_identity_cancel_btn");
		uacidentitycardet = (EditText) mRootView.findViewWithTag("uac_identity_card_et");
		uacrealnameet = (EditText) mRootView.findViewWithTag("uac_real_name_et");
		uacrnalayoutinputidentity = (RelativeLayout) mRootView.findViewWithTag("uac_rna_layout_input_identity");
		uacrnaclearinputidentity = (Button) mRootView.findViewWithTag("uac_rna_clear_input_identity");
		uacrnalayoutinputname = (RelativeLayout) mRootView.findViewWithTag("uac_rna_layout_input_name");
		uacrnaclearinputname = (Button) mRootView.findViewWithTag("uac_rna_clear_input_name");
		uacidentityerrortv = (TextView)mRootView.findViewWithTag("uac_identity_error_tv");
		uacdialogwraper = (LinearLayout)mRootView.findViewWithTag("uac_dialog_wraper");
		
		SDKUtils.setBackground(uacdialogwraper,crMgmt.getDrawable("uac_rna_background",true));
		
		// The confirm button starts disabled. Of the beautyEditText calls, only the identity-card
		// one is given this button.
		uacidentityokbtn.setEnabled(false);
	}
	
	private void beautyView(){
		beautyEditText(uacrealnameet,L10NString.getString("uac_real_name_hint"),"#d0d0d0",uacrnaclearinputname);
		beautyCleanButton(uacrnaclearinputname,this);
		beautyEditText(uacidentitycardet,L10NString.getString("uac_identity_card_hint"),"#d0d0d0",uacrnaclearinputidentity,uacidentityokbtn);
		beautyCleanButton(uacrnaclearinputidentity,this);
		beautyConfirmButton(uacidentityokbtn,L10NString.getString("uac_identity_confirm"),"#ffffff",this);
		beautyCancelButton(uacidentitycancelbtn,L10NString.getString("uac_identity_cancel"),"#808080",this);
	}
	
	@Override
	public void onClick(View v) {
		
		// Clears any error left from an earlier attempt before handling the new click.
		showPrompt(uacidentityerrortv, "");
		
		// String.valueOf turns a null tag into "null", which matches no branch, so untagged views
		// do nothing.
		String tag = String.valueOf(v.getTag());
		
		
		if (TextUtils.equals(tag,"uac_identity_cancel_btn")) {
			
			// When "idcard" is missing it defaults to 1. In that case cancelling finishes with the
			// same result Bundle as a successful bind, so the flow goes on without binding. Any
			// other value finishes with no result.
			int id_card_skip = KVUtils.getInt(getIntent(), "idcard",1);
			if (id_card_skip == 1) {
				Bundle result = new Bundle();
				KVUtils.put(result, "appId",appId);
				KVUtils.put(result, "code",KVUtils.get(getIntent(), "code"));
				KVUtils.put(result, "authCode", KVUtils.get(getIntent(), "authCode"));
				handleResultOnFinish(result);
			} else {
				finish();
			}
		}else if (android.text.TextUtils.equals(tag,"uac_rna_clear_input_name")) {
            uacrealnameet.setText("");
        }else if (android.text.TextUtils.equals(tag,"uac_rna_clear_input_identity")) {
            uacidentitycardet.setText("");
        }else if (TextUtils.equals(tag,"uac_identity_ok_btn")) {
            doPostBindIdCard();
        }
	}
	
	@Override
	public void onBackPressed() {
		//ignore super call
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Consuming the back key here, together with the empty onBackPressed, means cancel or a
		// successful bind are the only ways out.
		case KeyEvent.KEYCODE_BACK:
			// 截取back按钮操作
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void doPostBindIdCard() {
		String name = uacrealnameet.getText().toString();
		String id_card = uacidentitycardet.getText().toString();
		
		// The name is checked before the card, so when both are invalid only prompt 1069 appears.
		if(!ValidUtils.isRealNameValid(name)){
			showPrompt(uacidentityerrortv,1069);
			return;
		}
		if(!ValidUtils.isIdCardValid(id_card)){
			showPrompt(uacidentityerrortv,1068);
			return;
		}
		
		// The progress indicator stays on until the bind callback turns it off, whatever code it
		// gets.
		this.showProgress(true);
		
		String uid = KVUtils.get(getIntent(),"uid");
		String tkt = KVUtils.get(getIntent(), "tkt");
		String inputaccount = KVUtils.get(getIntent(), "inputaccount");
		String loginsource = KVUtils.get(getIntent(), "loginsource");
		String deviceId = SystemUtils.getDeviceId(this);
		
		LOG.w(TAG,"[uid:" + uid + "][appId:" + appId + "][inputaccount:" + inputaccount + "][loginsource:" + loginsource + "] on create done ...");
		
		getWsApi().bindIdCard(uid,tkt,deviceId,id_card, name,new BasicWsApi.OnCommonListener() {
			@Override
			public void onDone(int rcode) {
				RnaDialogActivity.this.showProgress(false);
				// Success returns the same three fields as the skip path of cancel, so the caller
				// handles both cases alike.
				if(0 == rcode){
					Bundle result = new Bundle();
					KVUtils.put(result, "appId",appId);
					KVUtils.put(result, "code",KVUtils.get(getIntent(), "code"));
					KVUtils.put(result, "authCode", KVUtils.get(getIntent(), "authCode"));
					handleResultOnFinish(result);
				}else{
					showPrompt(uacidentityerrortv, rcode);
				}
			}
		});
	}
   
   @Override
   public boolean onTouchEvent(MotionEvent event) {
	   // The Activity gets only touches that no view consumed, meaning taps on empty space. In
	   // that case the keyboard is hidden.
	   try {
		   if (null != this.getCurrentFocus()) {
			   /**
			    * 点击空白位置 隐藏软键盘
			    */
			   InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			   // When a view has focus, the event is reported as handled only if the keyboard was
			   // actually hidden, and super is not called.
			   return inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		   }
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
	   return super.onTouchEvent(event);
   }
}
