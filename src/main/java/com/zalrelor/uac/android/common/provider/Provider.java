/*
 * Implementations supply one getTKT result per app id and a single device-wide getRTKT.
 */
package com.zalrelor.uac.android.common.provider;

/**
 * Where the SDK reads the login kept on the device: the ticket an app uses and the device's
 * login ticket.
 */
public interface Provider {

	TKTEntity getTKT(String appId);

	RTKTEntity getRTKT();
}
