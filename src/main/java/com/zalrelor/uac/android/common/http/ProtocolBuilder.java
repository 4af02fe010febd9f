/*
 * Sets the device id and model once, at construction. Every method URL is then built from https
 * and the first Passport host through the parent's two-argument getBuilder.
 */
package com.zalrelor.uac.android.common.http;

import android.content.Context;
import android.net.Uri;

import com.zalrelor.uac.android.common.util.SystemUtils;

/**
 * common.ws.ProtocolBuilder for the passport's JSON calls: the device id and model come from the
 * context, and a method's URL is https on the first passport host.
 */
public class ProtocolBuilder extends com.zalrelor.uac.android.common.ws.ProtocolBuilder {

	public ProtocolBuilder(Context context) {
		setDeviceId(SystemUtils.getDeviceId(context));
		setDeviceModel(SystemUtils.getDeviceModel());
	}

	protected Uri.Builder getBuilder(String method) {
		// get(0) requires the Passport host list to be non-empty.
		return getBuilder("https://" + Host.Passport.getHosts().get(0), method);
	}
}
