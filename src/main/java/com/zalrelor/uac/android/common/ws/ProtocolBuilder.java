/*
 * Builds request URIs and parameter sets for a web service by putting a path and a fixed group of
 * client parameters onto a base URL. getBuilder parses the base URL, adds the encoded path, then
 * adds client type, device id, device model, network type, gzip flag, protocol version and current
 * time through append. Each append skips and logs any pair whose key or value is empty. Device id
 * and model stay null until their setters run, so earlier URIs leave those parameters out.
 */
package com.zalrelor.uac.android.common.ws;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TimeUtils;

import java.util.Set;

public class ProtocolBuilder {
  private static final String TAG = "ProtocolBuilder";
  
  private static final String CLIENT_TYPE = "clientype";
  private static final String DEVICE_MODEL = "devmodel";
  private static final String DEVICE_ID = "devid";
  private static final String NETWORK_TYPE = "netype";
  private static final String IS_GZIP = "gz";
  private static final String PROTOCOL_VERSION = "pv";
  private static final String REQUEST_TIME = "tm";
  
  private String deviceModel = null;
  private String clientType = "mobile";
  private String deviceId = null;
  private String gzip = "1";
  private String protocolVersion = "1";
  
  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }
  
  public void setDeviceModel(String deviceModel) {
    this.deviceModel = deviceModel;
  }
  
  protected Uri.Builder getBuilder(String url, String path) {
    Uri.Builder builder = Uri.parse(url).buildUpon();
    // appendEncodedPath adds the path as given, without encoding it again, so the path must
    // already be percent-encoded.
    builder.appendEncodedPath(path);
    append(builder, CLIENT_TYPE, this.clientType);
    append(builder, DEVICE_ID, this.deviceId);
    append(builder, DEVICE_MODEL, this.deviceModel);
    // The network type is read on every call, so each URI shows the connection at build time.
    append(builder, NETWORK_TYPE, SystemUtils.getNetworkType(ContextUtils.getContext()));
    append(builder, IS_GZIP, this.gzip);
    append(builder, PROTOCOL_VERSION, this.protocolVersion);
    append(builder, REQUEST_TIME, TimeUtils.nowTime());
    return builder;
  }
  
  protected Uri.Builder append(Uri.Builder builder, String key, String value) {
    // A null or empty key or value drops the pair; for example, "devid" with deviceId still null
    // only logs a warning.
    if(!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
      builder.appendQueryParameter(key, value);
    } else {
      LOG.w(TAG, "[key:" + key + "][value:" + value + "] empty key or value");
    }
    return builder;
  }
  
  protected Uri.Builder append(Uri.Builder builder, Bundle bundle) {
    if(null != bundle) {
      Set<String> keys = bundle.keySet();
      for(String key : keys) {
        // Bundle.getString returns null for entries that are not strings, so the empty check skips
        // them.
        append(builder, key, bundle.getString(key));
      }
    }
    return builder;
  }
  
  protected HTTPAgent.Builder append(HTTPAgent.Builder builder, String key, String value) {
    if(!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
      builder.append(key, value);
    } else {
      LOG.w(TAG, "[key:" + key + "][value:" + value + "] empty key or value");
    }
    return builder;
  }
  
  protected HTTPAgent.Builder append(HTTPAgent.Builder builder, Bundle bundle) {
    if(null != bundle) {
      Set<String> keys = bundle.keySet();
      for(String key : keys) {
        append(builder, key, bundle.getString(key));
      }
    }
    return builder;
  }
}
