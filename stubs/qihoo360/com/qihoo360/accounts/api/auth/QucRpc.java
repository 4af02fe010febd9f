/*
 * Stand-in for the outside 360 account SDK (com.qihoo360.accounts.*), which the host app ships:
 * only the classes and members the SDK calls. QucRpc sends the call to the 360 account server,
 * which stubs/hosts points at the stand-in server (stubs/java, QihooRpc).
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * One RPC to the 360 account server: a form POST of the method, the app's "from" and the
 * parameters, with the login cookies; the answer {errno, errmsg, data} is handed to the listener
 * on the given looper.
 */
public class QucRpc {

	private static final String URL = "http://rpc.account360.example/rpc";

	private final ClientAuthKey authKey;
	private final Handler handler;
	private final IQucRpcListener listener;

	public QucRpc(Context context, ClientAuthKey authKey, Looper looper, IQucRpcListener listener) {
		this.authKey = authKey;
		this.handler = new Handler(looper);
		this.listener = listener;
	}

	public void request(final String method, final ArrayList<NameValuePair> params, final Map<String, String> cookie,
			final Map<String, String> headers, final CoreConstant.ResponseDataType type, final String key) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int errno = 10000;
				String errmsg = null;
				String value = null;
				try {
					StringBuilder form = new StringBuilder("method=" + URLEncoder.encode(method, "UTF-8")
							+ "&from=" + URLEncoder.encode(authKey.getFrom(), "UTF-8"));
					for (NameValuePair p : params) {
						form.append('&').append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
								.append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
					}
					StringBuilder cookies = new StringBuilder();
					for (Map.Entry<String, String> e : cookie.entrySet()) {
						cookies.append(e.getKey()).append('=').append(e.getValue()).append("; ");
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(URL).openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Cookie", cookies.toString());
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					if (null != headers) {
						for (Map.Entry<String, String> e : headers.entrySet()) {
							conn.setRequestProperty(e.getKey(), e.getValue());
						}
					}
					try (OutputStream out = conn.getOutputStream()) {
						out.write(form.toString().getBytes("UTF-8"));
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					try (InputStream in = conn.getInputStream()) {
						in.transferTo(body);
					}
					JSONObject answer = new JSONObject(body.toString("UTF-8"));
					errno = answer.getInt("errno");
					errmsg = answer.optString("errmsg");
					JSONObject data = answer.optJSONObject("data");
					value = (null == data) ? null : data.optString(key);
				} catch (Exception e) {
					errmsg = String.valueOf(e);
				}
				final int ferrno = errno;
				final String ferrmsg = errmsg;
				final RpcResponseInfo info = new RpcResponseInfo(value);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (0 == ferrno) {
							listener.onRpcSuccess(info);
						} else {
							listener.onRpcError(ferrno, 0, ferrmsg, info);
						}
					}
				});
			}
		}).start();
	}
}
