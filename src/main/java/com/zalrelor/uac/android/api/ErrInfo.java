/*
 * Carries an error as an integer code plus message and detail text, and serialises them as a JSON
 * string. Text passed as "unknown" is replaced by the prompt text that PromptResource maps to the
 * code. The message reported by getMessage is always re-derived from the current code.
 */
package com.zalrelor.uac.android.api;

import com.zalrelor.uac.android.api.view.basic.PromptResource;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONObject;

public class ErrInfo {
	
private static final String TAG = "ErrInfo";
	
	private int error = 1;
	
	private String message = "unknown";
	
	private String detail = "unknown";
	
	public ErrInfo() {
		this(1, "unknown", "unknown");
	}
	
	public ErrInfo(int error) {
		this(error, "unknown", "unknown");
	}
	
	public ErrInfo(int error, String message) {
		this(error, message, "unknown");
	}
	
	/**
	 * Passing the literal "unknown" for message or detail, as the shorter constructors do, makes
	 * it take the prompt text looked up for the error code instead.
	 */
	public ErrInfo(int error, String message, String detail) {
		this.error = error;
		if(TextUtils.equals(message, "unknown")) {
			this.message = PromptResource.getResId(error);
		} else {			
			this.message = message;
		}
		if (TextUtils.equals(detail, "unknown")) {
			this.detail = PromptResource.getResId(error);
		} else {
			this.detail = detail;
		}
	}
	
	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getMessage() {
		// Any value from setMessage or the constructor is overwritten here, so a code of 5 with no
		// prompt text reports "unknown".
		String errorMsg = PromptResource.getResId(error);
		if(TextUtils.isEmpty(errorMsg)) {
			errorMsg = "unknown";
		}
		message = errorMsg;
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	@Override
	public String toString() {
		JSONObject jo = new JSONObject();
		// Each key is put in its own try block, so a failure on one is logged and the other keys
		// are still written.
		try {
			jo.put("error", error);
		} catch(Throwable t) {
			LOG.e(TAG, "put error("+error+") failed(Throwable)", t);
		}
		try {
			// Empty text is left out of the JSON, so a reader may find only "error".
			if(!TextUtils.isEmpty(message)) {
				jo.put("message", message);
			}
		} catch(Throwable t) {
			LOG.e(TAG, "put message("+message+") failed(Throwable)", t);
		}
		try {
			if(!TextUtils.isEmpty(detail)) {
				jo.put("detail", detail);
			}
		} catch(Throwable t) {
			LOG.e(TAG, "put detail("+detail+") failed(Throwable)", t);
		}
		return jo.toString();
	}

}
