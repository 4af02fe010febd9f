/*
 * A Handler that acts only on the three dialog button messages, passing each to the
 * OnClickListener carried in the message together with the dialog and the button id; every other
 * message what, including the dismiss, falls through the switch and is dropped.
 */
package com.zalrelor.uac.android.api.comm;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Put in place of an AlertDialog's button handler: it passes button clicks to their listeners
 * but ignores the dismiss that follows, so the dialog stays open until its listener dismisses it.
 */
public class ButtonHandler extends Handler {

	/**
	 * A weak reference, so the handler does not keep the dialog alive; once the dialog is
	 * collected, get() returns null and that null is what the listener receives.
	 */
	private final WeakReference<DialogInterface> dialog;

	public ButtonHandler(DialogInterface dialog) {
		this.dialog = new WeakReference<DialogInterface>(dialog);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DialogInterface.BUTTON_POSITIVE:
		case DialogInterface.BUTTON_NEGATIVE:
		case DialogInterface.BUTTON_NEUTRAL:
			((DialogInterface.OnClickListener) msg.obj).onClick(dialog.get(), msg.what);
			break;
		}
	}
}
