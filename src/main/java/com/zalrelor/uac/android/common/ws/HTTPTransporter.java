/*
 * Sends HTTP GET and POST requests through shared Apache HttpClient instances and reports each
 * outcome to a listener supplied by the caller. Each public method either runs the matching
 * private do-method on the calling thread or schedules it on the executor with no delay. Every
 * do-method asks APNManager for the current APN and uses a client routed through that APN's proxy
 * when one is returned, otherwise one shared direct client. Clients are built lazily and kept in
 * static fields, so all transporter instances share them. A result code of 0 means a 2xx response
 * whose body was read; anything else is a status or Rcode value.
 */
package com.zalrelor.uac.android.common.ws;

import android.os.Build;

import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ZipUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HTTPTransporter {
	private static final String TAG = "HTTPTransporter";
	
	/**
	 * Direct client, created on first use by getDefaultHttpClient and shared by every instance.
	 */
	private static HttpClient defaultHttpClient = null;
	/**
	 * Proxy clients keyed by APN name; HashMap is not thread-safe, so it is only touched inside
	 * the synchronized getProxyHttpClient.
	 */
	private static Map<String,HttpClient> proxyHttpClients = new HashMap<String,HttpClient>();
	
	/**
	 * schedule dereferences this, so the async methods need an instance built with an executor;
	 * the no-argument createTransporter leaves it null.
	 */
	private ScheduledExecutorService executor = null;
	private APNManager apnm = null;
	
	/**
	 * Receives only the result code from doUpload.
	 */
	public interface OnUploadListener
	{
		void onUpload(int rcode);
	}
	
	/**
	 * data is never null: it holds every byte read, which is an empty array if nothing arrived and
	 * a partial body if reading failed midway.
	 */
	public interface OnDownloadListener
	{
		void onDownload(int rcode,byte[] data);
	}
	
	/**
	 * Called after each chunk of up to 4096 bytes; total is the entity's Content-Length, which
	 * HttpEntity reports as negative when unknown.
	 */
	public interface OnTransListener
	{
		void onTransfer(long transferred,long total);
	}
	
	/**
	 * body is null unless rcode is 0, and can still be null with rcode 0 if gunzip of a proxied
	 * response failed.
	 */
	public interface OnRequestListener
	{
		void onRequest(int rcode,byte[] body);
	}
	
	public static HTTPTransporter createTransporter(ScheduledExecutorService executor)
	{
		return new HTTPTransporter(executor);
	}
	public static HTTPTransporter createTransporter()
	{
		return new HTTPTransporter(null);
	}

	private HTTPTransporter(ScheduledExecutorService executor)
	{
		apnm = APNManager.getAPNManager(ContextUtils.getContext());
		this.executor = executor;
	}
	
	/**
	 * Blocks the calling thread; the listener has already run when this returns, and the return
	 * value is true on every path.
	 */
	public boolean post(String url, Map<String,String> headers,
			byte[] reqb, OnRequestListener listener)
	{
		LOG.d(TAG, "[url:" + url + "] http post ...");
		return doPost(url, headers, reqb, listener);
	}
	
	public boolean get(String url,Map<String,String> headers,OnRequestListener listener)
	{
		LOG.d(TAG, "[url:" + url + "] http get ...");
		return doGet(url, headers, listener);
	}
	
	/**
	 * Unlike post and get, sends no extra headers and never decompresses the body.
	 */
	public boolean download(String url,OnDownloadListener listener,OnTransListener transListener)
	{
		LOG.d(TAG, "[url:" + url + "] download file ...");
		return doDownload(url,listener,transListener);
	}
	
	public boolean upload(String url, byte[] reqb, Map<String,String> headers, OnRequestListener listener)
	{
		return doPost(url, headers, reqb, listener);
	}
	
    /**
     * Delegates to doUpload, which sends a GET to url and reports only the result code.
     */
    public boolean uplaod(String url,Map<String,String> headers,OnUploadListener listener,OnTransListener transListener)
    {
    	LOG.d(TAG, "[url:" + url + "] uplaod file ...");
    	return doUpload(url,listener,transListener);
    }

	/**
	 * Returns true as soon as the task is handed to schedule, even when the executor was shut down
	 * and nothing was queued; the listener then fires on an executor thread.
	 */
	public boolean postAsync(final String url, final Map<String,String> headers,
			final byte[] reqb, final OnRequestListener listener)
	{
		LOG.d(TAG, "[url:" + url + "] http post async ...");
		schedule(new Runnable(){
			public void run()
			{
				doPost(url, headers, reqb, listener);
			}
		}, 0, TimeUnit.MICROSECONDS);
		return true;
	}
	
	public boolean getAsync(final String url, final Map<String,String> headers, final OnRequestListener listener)
	{
		LOG.d(TAG, "[url:" + url + "] http get async ...");
		schedule(new Runnable(){
			public void run()
			{
				doGet(url, headers, listener);
			}
		}, 0, TimeUnit.MICROSECONDS);
		return true;
	}
	
	public boolean downloadAsync(final String url, final OnDownloadListener listener, final OnTransListener transListener)
	{
		LOG.d(TAG, "[url:" + url + "] download file async ...");
		schedule(new Runnable(){
			public void run()
			{
				doDownload(url,listener,transListener);
			}
		}, 0, TimeUnit.MICROSECONDS);
		return true;
	}
	
    public boolean uploadAsync(final String url, final OnUploadListener listener, final OnTransListener transListener)
    {
    	LOG.d(TAG, "[url:" + url + "] upload file async ...");
    	schedule(new Runnable(){
			public void run()
			{
				doUpload(url,listener,transListener);
			}
		}, 0, TimeUnit.MICROSECONDS);
    	return true;
    }
    
    /**
     * The client is chosen per call from the current APN, so a network change between calls
     * switches clients. Result mapping: a 200 with a body gives rcode 0 and the bytes; a 2xx with
     * no entity gives HTTP_RECV_FAILURE; a 404 gives HTTP_RES_FAILURE. The finally block calls the
     * listener once on every path.
     */
    private boolean doPost(String url, Map<String,String> headers, byte[] reqb, OnRequestListener listener)
    {
    	HttpPost post = null;
    	HttpResponse response = null;
    	byte [] resb = null;
    	long start = 0, respMillis = 0 ,recvMillis = 0;
    	// Stays HTTP_FAILURE if an exception occurs before the status is read; the generic
    	// Exception and Throwable branches leave whatever was last assigned, e.g. the raw status
    	// code.
    	int rcode = Rcode.HTTP_FAILURE;
    	StatusLine statusLine = null;
    	boolean proxy = false;
    	HttpClient httpClient = null;
		try {
			APNManager.APNEntry entry = apnm.getAPN();
			if(null != entry) {
				proxy = true;
				httpClient = getProxyHttpClient(entry);
			} else {
				proxy = false;
				httpClient = getDefaultHttpClient();
			}
			 
			post = new HttpPost(url);
			post.setHeaders(map2Header(headers));
			if (null != reqb) {
				ByteArrayEntity entity = new ByteArrayEntity(reqb);
				post.setEntity(entity);
			}
			
			// respMillis covers sending the request and receiving the headers; the timer is then
			// restarted so recvMillis covers only reading the body.
			start = System.currentTimeMillis();
			response = httpClient.execute(post);
			respMillis = System.currentTimeMillis() - start;
			
			start = System.currentTimeMillis();
			statusLine = response.getStatusLine();
			rcode = statusLine.getStatusCode();
			
			if(rcode < 300 && rcode >= 200) { 
				HttpEntity res = response.getEntity();
				if (res!=null) {
					// Only proxied responses are checked for gzip; a direct response is passed on
					// as received.
					if(proxy && isCompressed(res)){
						LOG.d(TAG, "[url:" + url
								+ "] decompress response compressed by proxy server");
						resb = decompress(EntityUtils.toByteArray(res));
					} else {
						resb = EntityUtils.toByteArray(res);
					}
					recvMillis = System.currentTimeMillis() - start;
					rcode = 0;
				} else {
					rcode = Rcode.HTTP_RECV_FAILURE;
				}
			} else {
				// Reading and discarding the error body releases the connection back to the pool;
				// otherwise it would keep holding one of the five per-route connections.
				EntityUtils.consumeQuietly(response.getEntity());
				rcode = Rcode.HTTP_RES_FAILURE;
			}
			LOG.i(TAG, "[url:" + url + "][respMillis:" + respMillis
					+ "][recvMillis:" + recvMillis + "][rcode:" + rcode
					+ "] do post done(" + statusLine + ")");
		} catch (ClientProtocolException e) {
			// Measured from the last timer restart, so it covers either the request phase or the
			// body-reading phase, depending on where the failure happened.
			long millis = System.currentTimeMillis() - start;
			rcode = Rcode.HTTP_CLIENT_PROTOCOL_FAILURE;
			LOG.e(TAG, "[url:" + url + "][millis:" + millis
					+ "] do post failed(ClientProtocolException)", e);
		} catch (IOException e) {
			long millis = System.currentTimeMillis() - start;
			rcode = Rcode.HTTP_IOEXCEPTION;
			LOG.e(TAG, "[url:" + url + "][millis:" + millis
					+ "] do post failed(IOException)", e);
		} catch (Exception e) {
			long millis = System.currentTimeMillis() - start;
			LOG.e(TAG, "[url:" + url + "][millis:" + millis
					+ "] do post failed(Exception)", e);
		} catch (Throwable e) {
			long millis = System.currentTimeMillis() - start;
			LOG.e(TAG, "[url:" + url + "][millis:" + millis
					+ "] do post failed(Throwable)", e);
		} finally {
			if (null != listener) {
				listener.onRequest(rcode, resb);
			}
		}
		return true;
    }
    
    /**
     * Same client choice, timing and result codes as doPost, without a request body.
     */
    private boolean doGet(String url, Map<String,String> headers, OnRequestListener listener)
    {
    	HttpGet get = null;
    	HttpResponse response = null;
    	long start = 0, respMillis = 0, recvMillis = 0;
    	int rcode = Rcode.HTTP_FAILURE;
    	byte[] resb = null;
    	StatusLine statusLine = null;
    	boolean proxy = false;
    	HttpClient httpClient = null;
		try {
			APNManager.APNEntry entry = apnm.getAPN();
			if(null != entry) {
				proxy = true;
				httpClient = getProxyHttpClient(entry);
			} else { 
				proxy = false;
				httpClient = getDefaultHttpClient();
			}
			
			get = new HttpGet(url);
			get.setHeaders(map2Header(headers));
	
			start = System.currentTimeMillis();
			response = httpClient.execute(get);
			respMillis = System.currentTimeMillis() - start;
			
			start = System.currentTimeMillis();
			statusLine = response.getStatusLine();
			rcode = statusLine.getStatusCode();
			
			if(rcode < 300 && rcode >= 200) { 
				HttpEntity res = response.getEntity();
				if (res != null) {
					if(proxy && isCompressed(res)){
						LOG.d(TAG, "[url:" + url
								+ "] decompress response compressed by proxy server");
						resb = decompress(EntityUtils.toByteArray(res));
					} else {
						resb = EntityUtils.toByteArray(res);
					}
					recvMillis = System.currentTimeMillis() - start;
					rcode = 0;
				} else {
					rcode = Rcode.HTTP_RECV_FAILURE;
				}
			} else {
				EntityUtils.consumeQuietly(response.getEntity());
				rcode = Rcode.HTTP_RES_FAILURE;
			}
			LOG.i(TAG, "[url:" + url + "][respMillis:" + respMillis
					+ "][recvMillis:" + recvMillis + "][rcode:" + rcode
					+ "] do get done(" + statusLine + ")");
		} catch (ClientProtocolException e) {
			long millis = System.currentTimeMillis() - start;
			rcode = Rcode.HTTP_CLIENT_PROTOCOL_FAILURE;
			LOG.e(TAG, "[url:" + url + "][millis:" + millis 
					+ "] do get failed(ClientProtocolException)", e);
		} catch (IOException e) {
			long millis = System.currentTimeMillis() - start;
			rcode = Rcode.HTTP_IOEXCEPTION;
			LOG.e(TAG, "[url:" + url + "][millis:" + millis 
					+ "] do get failed(IOException)", e);
		} catch (Exception e) {
			long millis = System.currentTimeMillis() - start;
			LOG.e(TAG, "[url:" + url + "][millis:" + millis 
					+ "] do get failed(Exception)", e);
		} catch (Throwable e) {
			long millis = System.currentTimeMillis() - start;
			LOG.e(TAG, "[url:" + url + "][millis:" + millis 
					+ "] do get failed(Throwable)", e);
		} finally {
			if (null != listener) {
				listener.onRequest(rcode, resb);
			}
		}
		return true;
    }
    
    /**
     * Reads the body by hand in 4096-byte chunks so progress can be reported, and never gunzips.
     * The finally block drains the entity whenever a response arrived, which covers the non-2xx
     * branch and a read cut short by an exception.
     */
    private boolean doDownload(String url, OnDownloadListener listener, OnTransListener transListener)
    {
    	HttpGet get = null;
    	HttpResponse response = null;
    	long start = 0, respMillis = 0, recvMillis = 0;
    	// No catch branch assigns rcode, so a failure after the status line is read reports the
    	// raw status, e.g. a connection dropped during a 200 body reports 200 with the partial
    	// bytes.
    	int rcode = Rcode.HTTP_FAILURE;
    	StatusLine statusLine = null;
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	byte[] buffer = new byte[1024*4];
    	int num = 0;
    	long total = 0;
    	long transferred = 0;
		try {
			get = new HttpGet(url);
			
			start = System.currentTimeMillis();
			response = getHttpClient().execute(get);
			respMillis = System.currentTimeMillis() - start;

			start = System.currentTimeMillis();
			statusLine = response.getStatusLine();
			rcode = statusLine.getStatusCode();
			
			if(rcode < 300 && rcode >= 200) { 
				HttpEntity res = response.getEntity();
				if (null != res) {
					// Negative for a body of unknown length, such as a chunked response; every
					// progress callback then passes that negative total.
					total = res.getContentLength();
					InputStream is = res.getContent();
					while(-1 != (num = is.read(buffer))) {
						baos.write(buffer, 0, num);
						transferred += num;
						if(null != transListener) {
							transListener.onTransfer(transferred, total);
						}
					}
					recvMillis = System.currentTimeMillis() - start;
					rcode = 0;
				} else {
					rcode = Rcode.HTTP_RECV_FAILURE;
				}
			}else {
				rcode = Rcode.HTTP_RES_FAILURE;
			}
			LOG.i(TAG, "[url:" + url + "][respMillis:" + respMillis
					+ "][recvMillis:" + recvMillis + "][rcode:" + rcode
					+ "] do download done(" + statusLine + ")");
		} catch (ClientProtocolException e) {
			long millis = System.currentTimeMillis() - start;
			LOG.e(TAG, "[url:" + url + "][millis:" + millis 
					+ "] do download failed(ClientProtocolException)", e);
		} catch (IOException e) {
			long millis = System.currentTimeMillis() - start;
			LOG.e(TAG, "[url:" + url + "][millis:" + millis 
					+ "] do download failed(IOException)", e);
		} catch (Exception e) {
			long millis = System.currentTimeMillis() - start;
			LOG.e(TAG, "[url:" + url + "][millis:" + millis 
					+ "] do download failed(Exception)", e);
		} catch (Throwable e) {
			long millis = System.currentTimeMillis() - start;
			LOG.e(TAG, "[url:" + url + "][millis:" + millis 
					+ "] do download failed(Throwable)", e);
		} finally{
			if (null != response) {
				EntityUtils.consumeQuietly(response.getEntity());
			}
			if(null != listener)
			{
				listener.onDownload(rcode, baos.toByteArray());
			}
		}
    	return true;
    }
    
    /**
     * Follows doDownload step for step, including the GET to url and the chunked read, but keeps
     * the received bytes and passes only the result code to the listener.
     */
    private boolean doUpload(String url, OnUploadListener listener, OnTransListener transListener)
    {
    	HttpGet get = null;
    	HttpResponse response = null;
    	long start = 0, respMillis = 0, recvMillis = 0;
    	int rcode = Rcode.HTTP_FAILURE;
    	StatusLine statusLine = null;
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	byte[] buffer = new byte[1024*4];
    	int num = 0;
    	long total = 0;
    	long transferred = 0;
		try {
			get = new HttpGet(url);
			
			start = System.currentTimeMillis();
			response = getHttpClient().execute(get);
			respMillis = System.currentTimeMillis() - start;

			start = System.currentTimeMillis();
			statusLine = response.getStatusLine();
			rcode = statusLine.getStatusCode();
			if(rcode < 300 && rcode >= 200) { 
				HttpEntity res = response.getEntity();
				if (null != res) {
					total = res.getContentLength();
					InputStream is = res.getContent();
					while(-1 != (num = is.read(buffer))) {
						baos.write(buffer, 0, num);
						transferred += num;
						if(null != transListener) {
							transListener.onTransfer(transferred, total);
						}
					}
					recvMillis = System.currentTimeMillis() - start;
					rcode = 0;
				} else {
					rcode = Rcode.HTTP_RECV_FAILURE;
				}
			} else {
				rcode = Rcode.HTTP_RES_FAILURE;
			}
			LOG.i(TAG, "[url:" + url + "][respMillis:" + respMillis
					+ "][recvMillis:" + recvMillis + "][rcode:" + rcode
					+ "] do upload done(" + statusLine + ")");
		} catch (ClientProtocolException e) {
			long millis = System.currentTimeMillis() - start;
			LOG.e(TAG, "[url:" + url + "][millis:" + millis 
					+ "] do upload failed(ClientProtocolException)", e);
		} catch (IOException e) {
			long millis = System.currentTimeMillis() - start;
			LOG.e(TAG, "[url:" + url + "][millis:" + millis 
					+ "] do upload failed(IOException)", e);
		} catch (Exception e) {
			long millis = System.currentTimeMillis() - start;
			LOG.e(TAG, "[url:" + url + "][millis:" + millis 
					+ "] do upload failed(Exception)", e);
		} catch (Throwable e) {
			long millis = System.currentTimeMillis() - start;
			LOG.e(TAG, "[url:" + url + "][millis:" + millis 
					+ "] do upload failed(Throwable)", e);
		} finally{
			if (null != response) {
				EntityUtils.consumeQuietly(response.getEntity());
			}
			if(null != listener)
			{
				listener.onUpload(rcode);
			}
		}
    	return true;
    }
    
	/**
	 * When the executor is shut down or terminated this only logs and returns null; callers ignore
	 * the future, so the task never runs.
	 */
	private ScheduledFuture<?> schedule(Runnable runnable, long delay, TimeUnit unit) {
		if (!executor.isShutdown() && !executor.isTerminated()) {
			return executor.schedule(runnable, delay, unit);
		} else {
			LOG.e(TAG, "[executor:" + executor.hashCode() + "] executor is shutdown");
		}
		return null;
	}

	/**
	 * Matches any Content-Encoding value containing gzip regardless of case, e.g. GZIP or x-gzip;
	 * a missing or empty header counts as uncompressed.
	 */
	private boolean isCompressed(HttpEntity respEntity) {
		Header header = respEntity.getContentEncoding();
		if (null != header) {
			String value = header.getValue();
			if (!TextUtils.isEmpty(value)) {
				if (value.toLowerCase(Locale.getDefault()).contains("gzip")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns null on any decompression error, and the caller still sets rcode 0, so the listener
	 * sees success with a null body.
	 */
	private byte[] decompress(byte[] zip) {
		try {
			return ZipUtils.ungz(zip);
		} catch (Exception e) {
			LOG.e(TAG, "ungzip failed(Exception)", e);
			return null;
		}
	}
	
	/**
	 * Makes the same APN choice that doPost and doGet make inline, without recording whether a
	 * proxy was picked.
	 */
	private HttpClient getHttpClient() {
		APNManager.APNEntry entry = apnm.getAPN();
		if(null != entry) {
			return getProxyHttpClient(entry);
		}
		return getDefaultHttpClient();
	}

	/**
	 * Synchronized so that concurrent first calls build only one client.
	 */
	private static synchronized HttpClient getDefaultHttpClient() {
		if (null == defaultHttpClient) {
			LOG.i(TAG, "create default instance of http client");
			defaultHttpClient = createHttpClient(null);
		}
		return defaultHttpClient;
	}

	/**
	 * Cached by APN name only: once a client exists for an APN, later entries with that name but a
	 * different proxy host or port still get the first client.
	 */
	private static synchronized HttpClient getProxyHttpClient(APNManager.APNEntry entry) {
		String apn = entry.getApn();
		
		if (proxyHttpClients.containsKey(apn)) {
			return proxyHttpClients.get(apn);
		}
		
		String proxy = entry.getProxy();
		int port = entry.getPort();
		
		HttpHost httpHost = new HttpHost(proxy, port);
		LOG.i(TAG, "[apn:" + apn + "][proxy:" + proxy 
				+ "][port:" + port + "] create proxy instance of http client");
		
		HttpClient proxyHttpClient = createHttpClient(httpHost);
		proxyHttpClients.put(apn, proxyHttpClient);
		
		return proxyHttpClient;
	}

	/**
	 * Pool limits are 20 connections in total and 5 per route. A request waits up to 5 s for a
	 * free pooled connection, 10 s to connect and 20 s between reads. ThreadSafeClientConnManager
	 * lets the cached client serve several threads at once.
	 */
	private static HttpClient createHttpClient(HttpHost proxy) {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry
				.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		BasicHttpParams parameters = new BasicHttpParams();
		HttpProtocolParams.setUserAgent(parameters, "UAC/1.0.0 (Android "
				+ Build.VERSION.RELEASE + "; Linux)");

		final long connectionManagerTimeout = 5 * 1000;
		ConnManagerParams.setTimeout(parameters, connectionManagerTimeout);

		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(5);
		ConnManagerParams.setMaxConnectionsPerRoute(parameters, connPerRoute);

		ConnManagerParams.setMaxTotalConnections(parameters, 20);

		HttpConnectionParams.setConnectionTimeout(parameters, 10000);

		HttpConnectionParams.setSoTimeout(parameters, 20000);

		ThreadSafeClientConnManager tsccm = new ThreadSafeClientConnManager(
				parameters, schemeRegistry);
		HttpClient httpClient = new DefaultHttpClient(tsccm, parameters);

		if (null != proxy) {
			// This key is HttpClient's default-proxy route parameter, so every request from this
			// client goes through the given host and port.
			httpClient.getParams().setParameter("http.route.default-proxy",
					proxy);
		}
		return httpClient;
	}
	
	/**
	 * Requires a non-null map. Headers follow the map's iteration order, which a HashMap leaves
	 * unspecified, and each key yields exactly one header.
	 */
	private Header[] map2Header(Map<String,String> headerMap)
	{
		int num = 0;
		Header[] headers = new Header[headerMap.size()];
		
		Set<Map.Entry<String, String>> entries = headerMap.entrySet();
		for(Map.Entry<String, String> entry : entries)
		{
			headers[num++] = new BasicHeader(entry.getKey(), entry.getValue());
		}
		
		return headers;
	}
}
