/*
 * Wraps an IActivityResponse so it can travel inside a Bundle or Intent. writeToParcel writes the
 * binder, and CREATOR rebuilds the wrapper on the receiving side. The three forwarding methods
 * call through to the wrapped object and log a RemoteException instead of rethrowing it, so a
 * caller that has gone away does not crash the screen.
 */
package com.zalrelor.uac.android.common.callback;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.zalrelor.uac.android.common.util.LOG;

/**
 * Carries an IActivityResponse binder in an Intent extra ("activityResponse"), so that a screen
 * can hand its result back to whoever started it, in this process or another.
 */
public class ActivityResponse implements Parcelable {

	private static final String TAG = "ActivityResponse";

	private IActivityResponse response = null;

	public ActivityResponse(IActivityResponse response) {
		this.response = response;
	}

	private ActivityResponse(Parcel in) {
		// asInterface gives the local object within the same process and a proxy across processes.
		this.response = IActivityResponse.Stub.asInterface(in.readStrongBinder());
	}

	public void onResult(Bundle value) {
		try {
			this.response.onResult(value);
		} catch (RemoteException e) {
			LOG.e(TAG, "on result failed(RemoteException)", e);
		}
	}

	public void onError(int error, String message) {
		try {
			this.response.onError(error, message);
		} catch (RemoteException e) {
			LOG.e(TAG, "[error:" + error + "] on error failed(RemoteException)", e);
		}
	}

	public void onCancel() {
		try {
			this.response.onCancel();
		} catch (RemoteException e) {
			LOG.e(TAG, "on cancel failed(RemoteException)", e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the binder is written, and the Parcel constructor reads back exactly that single
		// field.
		dest.writeStrongBinder(this.response.asBinder());
	}

	public static final Parcelable.Creator<ActivityResponse> CREATOR = new Parcelable.Creator<ActivityResponse>() {
		@Override
		public ActivityResponse createFromParcel(Parcel in) {
			return new ActivityResponse(in);
		}

		@Override
		public ActivityResponse[] newArray(int size) {
			return new ActivityResponse[size];
		}
	};
}
