/*
 * Shared base for the SDK's screens. A subclass calls the onCreate overload here first: it sets
 * crMgmt, appId and the root view, which the styling helpers then depend on. The helpers give
 * fields and buttons drawables and colours looked up by name. showPrompt, showProgress and
 * handleResultOnFinish post their work to the UI thread, so they can be called from any thread.
 */
package com.zalrelor.uac.android.api.view.basic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.WsApi;

/**
 * Base of the new API's screens: the layout by name, the look of their fields and buttons,
 * prompts and progress, and the result handed to the caller through the "activityResponse" extra.
 * The web-service callbacks arrive on worker threads, so the view updates go to the UI thread.
 */
public class BasicActivity extends Activity {

	private static final String TAG = "BasicActivity";

	protected View mRootView = null;
	protected CustomResourceMgmt crMgmt = null;
	protected String appId = null;

	private ProgressDialog progressDialog = null;

	/**
	 * An overload, not an override of Activity.onCreate(Bundle), so a subclass must call it itself
	 * from its own onCreate before using the helpers.
	 */
	protected void onCreate(Bundle savedInstanceState, String layoutName, String title, String titleColor) {
		super.onCreate(savedInstanceState);
		crMgmt = CustomResourceMgmt.get(this);
		// Taken from the launching intent's extras, so it can be null when the caller sent no
		// appId.
		appId = KVUtils.get(getIntent(), "appId");
		// The layout variant follows the orientation at creation. A rotation normally recreates
		// the activity, and with it this choice.
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		mRootView = crMgmt.getLayout(layoutName, landscape);
		setContentView(mRootView);
		// An empty title leaves the activity's own label as it is.
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
		LOG.d(TAG, "[layout:" + layoutName + "][appId:" + appId + "] on create ...");
	}

	protected void beautyEditText(EditText editText, String hint, String hintColor, Button clear) {
		beautyEditText(editText, hint, hintColor, clear, null);
	}

	/** The clear button shows while there is text; the ok button, when given, is enabled then. */
	protected void beautyEditText(EditText editText, String hint, String hintColor, final Button clear, final Button ok) {
		editText.setHint(hint);
		// Color.parseColor throws IllegalArgumentException on a malformed colour string.
		editText.setHintTextColor(Color.parseColor(hintColor));
		// Both buttons are set only by later text changes. So with text already in the field,
		// clear stays hidden and ok keeps its current state until the next edit.
		clear.setVisibility(View.INVISIBLE);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean empty = s.length() == 0;
				clear.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
				if (null != ok) {
					ok.setEnabled(!empty);
				}
			}
		});
	}

	protected void beautyCleanButton(Button button, View.OnClickListener listener) {
		SDKUtils.setBackground(button, crMgmt.getDrawable("uac_delete", false));
		button.setOnClickListener(listener);
	}

	protected void beautyConfirmButton(Button button, String text, String textColor, View.OnClickListener listener) {
		beautyButton(button, text, textColor, "uac_btn_green_normal_new", "uac_btn_green_pressed_new", listener);
	}

	protected void beautyCancelButton(Button button, String text, String textColor, View.OnClickListener listener) {
		beautyButton(button, text, textColor, "uac_btn_gray_normal_new", "uac_btn_gray_pressed_new", listener);
	}

	private void beautyButton(Button button, String text, String textColor, String normal, String pressed,
			View.OnClickListener listener) {
		// A state drawable built from the named normal and pressed images, so the button changes
		// look while pressed.
		SDKUtils.setBackground(button, crMgmt.getStatusDrawable(normal, pressed, true));
		button.setText(text);
		button.setTextColor(Color.parseColor(textColor));
		button.setOnClickListener(listener);
	}

	protected void showPrompt(final TextView prompt, final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				prompt.setText(text);
				// An empty text hides the prompt but keeps its space, because INVISIBLE is used
				// rather than GONE.
				prompt.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
			}
		});
	}

	protected void showPrompt(TextView prompt, int rcode) {
		// The result code is mapped to a prompt string by PromptResource before it is shown.
		showPrompt(prompt, PromptResource.getResId(rcode));
	}

	protected void showProgress(final boolean show) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (show) {
					// The dialog is built once and reused for every later show.
					if (null == progressDialog) {
						progressDialog = new ProgressDialog(BasicActivity.this);
						progressDialog.setMessage(L10NString.getString("umgr_please_holdon"));
						// It cannot be cancelled, so the back key does not close it, and it stays
						// until showProgress(false) is called.
						progressDialog.setCancelable(false);
					}
					progressDialog.show();
				} else if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	/** Hands the result to the caller and closes the screen. */
	protected void handleResultOnFinish(final Bundle result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The callback is read from the intent only now. Without it, the screen still
				// closes but the result goes nowhere.
				ActivityResponse response = getIntent().getParcelableExtra("activityResponse");
				if (null != response) {
					response.onResult(result);
				}
				// Runs after the callback, so the caller gets the result before the screen goes
				// away.
				finish();
			}
		});
	}

	protected WsApi getWsApi() {
		// A WsApi is fetched again on every call, and no instance is kept in this class.
		return WsApi.get(this, null, null);
	}
}
