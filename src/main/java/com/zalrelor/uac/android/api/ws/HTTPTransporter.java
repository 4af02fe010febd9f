/*
 * Sends HTTP POST and GET requests and buffers the responses in memory through one static Apache
 * HttpClient. The static initializer builds that client with a thread-safe pooled connection
 * manager, and every instance shares it. Each public method logs the URL and hands off to a
 * private do-method. The synchronous methods run that do-method on the caller's thread, while the
 * Async ones wrap it in a Runnable queued with no delay on the instance's
 * ScheduledExecutorService. Each do-method reports its outcome only through its listener, called
 * in a finally block: 0 for a 2xx response whose body was fully read, a failure code otherwise.
 */
package com.zalrelor.uac.android.api.ws;

import android.os.Build;

import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.LOG;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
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
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 通过HTTP访问接口，并支持同步访问和异步访问
 *
 */
public class HTTPTransporter {
	/**
	 * 打印日志的tag
	 */
	private static final String TAG = "HTTPTransporter";
	
	/**
	 * HTTP客户端
	 */
	private static HttpClient httpClient = null;
	
	/**
	 * 异步访问时使用的线程执行器
	 */
	private ScheduledExecutorService executor = null;
	
	/**
	 * 接收POST/GET请求服务器响应回调的监听器
	 */
	public static interface OnRequestListener {
		/**
		 * 当服务器响应时将被调用
		 * @param rcode 响应码
		 * @param data 服务器响应数据
		 */
		public void onRequest(int rcode, byte[] data);
	}
	
	/**
	 * 接收下载文件服务器响应回调的接口
	 */
	public static interface OnDownloadListener{
		/**
		 * 当服务器响应时将被调用
		 * @param rcode 响应码
		 * @param data 服务器响应数据
		 */
		public void onDownload(int rcode, byte[] data);
	}
	
	/**
	 * 接收上传文件服务器响应回调的接口
	 */
	public static interface OnUploadListener{
		/**
		 * 当服务器响应时将被调用
		 * @param rcode 响应码
		 */
		public void onUpload(int rcode);
	}
	
	/**
	 * 用于接收文件传输进度的接口
	 */
	public static interface OnTransListener{
		/**
		 * 当文件传输时将被回调，用于呈现文件传输进度
		 * @param transferred 已传输字节数
		 * @param total 总字节数
		 */
		public void onTransfer(long transferred, long total);
	}
	
	/**
	 * 创建一个支持异步访问的HTTP接口
	 * @param executor 执行异步访问的线程执行器
	 * @return
	 */
	public static HTTPTransporter createInstance(ScheduledExecutorService executor){
		// Instances made here can use both the synchronous and the Async methods for as long as
		// the executor is not shut down.
		return new HTTPTransporter(executor);
	}

	/**
	 * 创建一个不支持异步访问的HTTP接口
	 * @return
	 */
	public static HTTPTransporter createInstance(){
		// Only the synchronous methods are usable here until setExecutor supplies an executor,
		// since schedule reads the field directly.
		return new HTTPTransporter(null);
	}
	
	/**
	 * 构造函数
	 */
	private HTTPTransporter(ScheduledExecutorService executor){
		this.executor = executor;
	}
	
	/**
	 * 设置执行异步访问的线程执行器
	 * @param executor 线程执行器
	 */
	public void setExecutor(ScheduledExecutorService executor){
		// Only tasks scheduled after this call go to the new executor; tasks already queued stay
		// on the previous one.
		this.executor = executor;
	}
	
	/**
	 * 同步方式post请求数据到指定url地址
	 * @param url 服务器地址
	 * @param reqb 请求数据区
	 * @param listener 执行结果回调，接收服务器响应
	 * @return
	 */
	public boolean post(String url, Map<String, String> headers, byte[]reqb, OnRequestListener listener){
		LOG.d(TAG, "[url:" + url + "] http post ...");
		// Blocks the calling thread until the listener has returned.
		return doPost(url, headers, reqb, listener);
	}
	
	/**
	 * 同步方式get请求指定url的资源
	 * @param url
	 * @param headers
	 * @param listener
	 * @return
	 */
	public boolean get(String url, Map<String, String> headers, OnRequestListener listener){
		LOG.d(TAG, "[url:" + url + "] http get ...");
		return doGet(url, headers, listener);
	}
	
	/**
	 * 同步方式，下载指定地址下的文件
	 * @param url
	 * @param listener
	 * @return
	 */
	public boolean download(String url, OnDownloadListener listener, OnTransListener transListener){
		LOG.d(TAG, "[url:" + url + "] download file ...");
		// Blocks until the whole body is buffered; transListener, if given, is called on this same
		// thread after each chunk.
		return doDownload(url, listener, transListener);
	}
	
	/**
	 * 同步方式，上传文件到指定地址
	 * @param url
	 * @param listener
	 * @return
	 */
	public boolean uplaod(String url, OnUploadListener listener, OnTransListener transListener){
		LOG.d(TAG, "[url:" + url + "] uplaod file ...");
		// Delegates to doUpload, which issues a GET to url and reports only a result code to the
		// listener.
		return doUpload(url, listener, transListener);
	}
	
	/**
	 * 异步方式post请求数据到指定url地址
	 * @param url
	 * @param reqb
	 * @param listener
	 * @return
	 */
	public boolean postAsync(final String url, final Map<String, String> headers, final byte[]reqb, final OnRequestListener listener){
		LOG.d(TAG, "[url:" + url + "] http post async ...");
		// The zero delay means the task runs as soon as a pool thread is free, and the listener is
		// then called on that thread, not the caller's. If the executor is shut down, schedule
		// logs and drops the task, so the listener is never called, yet true is still returned.
		schedule(new Runnable() {
			@Override
			public void run() {
				doPost(url, headers, reqb, listener);
			}
		}, 0, TimeUnit.MICROSECONDS);
		return true;
	}
	
	/**
	 * 异步方式get请求指定url的资源
	 * @param url
	 * @param headers
	 * @param listener
	 * @return
	 */
	public boolean getAsync(final String url, final Map<String, String> headers, final OnRequestListener listener){
		LOG.d(TAG, "[url:" + url + "] http get async ...");
		// The headers map and listener are captured and read later on the pool thread, so the
		// caller should not modify the map after this call.
		schedule(new Runnable() {
			@Override
			public void run() {
				doGet(url, headers, listener);
			}
		}, 0, TimeUnit.MICROSECONDS);
		return true;
	}
	
	/**
	 * 异步方式，下载指定地址下的文件
	 * @param url
	 * @param listener
	 * @return
	 */
	public boolean downloadAsync(final String url, final OnDownloadListener listener, final OnTransListener transListener){
		LOG.d(TAG, "[url:" + url + "] download file async ...");
		// Progress callbacks also arrive on the executor thread, one per chunk of up to 4096
		// bytes.
		schedule(new Runnable() {
			@Override
			public void run() {
				doDownload(url, listener, transListener);
			}
		}, 0, TimeUnit.MICROSECONDS);
		return true;
	}
	
	/**
	 * 异步方式，上传文件到指定地址
	 * @param url
	 * @param listener
	 * @return
	 */
	public boolean uploadAsync(final String url, final OnUploadListener listener, final OnTransListener transListener){
		LOG.d(TAG, "[url:" + url + "] upload file async ...");
		schedule(new Runnable() {
			@Override
			public void run() {
				doUpload(url, listener, transListener);
			}
		}, 0, TimeUnit.MICROSECONDS);
		return true;
	}
	
	/**
	 * 用http post方式提交请求到服务器
	 * @param url 服务器地址
	 * @param reqb 请求数据区
	 * @param listener 响应回调接口
	 * @return
	 */
	private boolean doPost(String url, Map<String, String> headers, byte[]reqb, OnRequestListener listener){
		HttpPost post = null;
		HttpResponse response = null;
		HttpEntity res = null;
		ByteArrayEntity req = null;
		byte[] resb = null;
		StatusLine statusLine = null;
		// This value reaches the listener unchanged when, for example, map2Header throws on a null
		// headers map, which lands in the generic catch.
		int rcode = Rcode.HTTP_FAILURE;
		
		long start = 0;
		long reponseTime = 0;
		long recvTime = 0;
		
		try {
			post = new HttpPost(url);
			// Each map entry becomes one header, replacing any set before; pass an empty map for
			// no extra headers.
			post.setHeaders(map2Header(headers));
			// A null body sends the POST without an entity.
			if(reqb != null){
				req = new ByteArrayEntity(reqb);
				post.setEntity(req);
			}
			
	        start = System.currentTimeMillis();
			// Uses the shared pool: with at most 5 connections per route and 20 in total, a call
			// may wait up to 60000 ms for a free connection. If none frees up, it ends in the
			// IOException branch.
			response = httpClient.execute(post);
			// reponseTime covers sending the request and receiving the status line and headers;
			// the body read is timed separately as recvTime.
			reponseTime = System.currentTimeMillis() - start;
			
			start = System.currentTimeMillis();
			statusLine = response.getStatusLine();
			rcode = statusLine.getStatusCode();
			// Only 2xx counts as success, so every 3xx, 4xx and 5xx ends as HTTP_RES_FAILURE. A
			// 200 with a body gives rcode 0 and the bytes; a 2xx with no entity, such as 204,
			// gives HTTP_RECV_FAILURE and null data.
			if(rcode < 300 && rcode >= 200){
				res = response.getEntity();
				if(res != null){
					// Reads the whole body into memory; an IOException here becomes
					// HTTP_IOEXCEPTION with data still null.
					resb = EntityUtils.toByteArray(res);	
					recvTime = System.currentTimeMillis() - start;
					rcode = 0;
				}else{
					rcode = Rcode.HTTP_RECV_FAILURE;
				}
			}else{
				// Draining the error body returns the connection to the pool; without it the
				// connection would stay leased and the five per route would soon run out.
				EntityUtils.consumeQuietly(response.getEntity());
				rcode = Rcode.HTTP_RES_FAILURE;
			}
			
			LOG.i(TAG, "[url:" + url + "] do post ok, reponseTime:" + reponseTime + ", recvTime:" + recvTime + "\n" + 
					"response:"+ statusLine);
		} catch (ClientProtocolException e) {
			rcode = Rcode.HTTP_CLIENT_PROTOCOL_FAILURE;
			LOG.e(TAG, "[url:" + url + "] do post failed(ClientProtocolException)", e);
		} catch(IOException e){
			rcode = Rcode.HTTP_IOEXCEPTION;
			LOG.e(TAG, "[url:" + url + "] do post failed(IOException)", e);
		}catch (Exception e) {
			LOG.e(TAG, "[url:" + url + "] do post failed(Exception)", e);
		}finally{
			// The finally block makes exactly one listener call per request, whatever path was
			// taken; data is null unless rcode is 0.
			if(listener != null){
				listener.onRequest(rcode, resb);
			}
		}
		// Always true, so callers must take the outcome from the listener.
		return true;
	}
	
	/**
	 * 以http get方式提交请求到服务器
	 * @param url 服务器地址
	 * @param headers http头部字段
	 * @param listener
	 * @return
	 */
	private boolean doGet(String url, Map<String, String> headers, OnRequestListener listener){
		HttpGet get = null;
		HttpResponse response = null;
		HttpEntity res = null;
		byte[] resb = null;
		StatusLine statusLine = null;
		int rcode = Rcode.HTTP_FAILURE;
		
		long start = 0;
		long reponseTime = 0;
		long recvTime = 0;	
		
		try {
			get = new HttpGet(url);
			// As in doPost, a null headers map ends in the generic catch with Rcode.HTTP_FAILURE.
			get.setHeaders(map2Header(headers));
			
			start = System.currentTimeMillis();
			response = httpClient.execute(get);
			reponseTime = System.currentTimeMillis() - start;

			start = System.currentTimeMillis();
			statusLine = response.getStatusLine();
			rcode = statusLine.getStatusCode();
			// Status handling mirrors doPost: a 200 with a body yields 0 and the bytes, while a
			// 404 yields HTTP_RES_FAILURE.
			if(rcode < 300 && rcode >= 200){
				res = response.getEntity();
				if(res != null){
					resb = EntityUtils.toByteArray(res);	
					recvTime = System.currentTimeMillis() - start;
					rcode = 0;
				}else{
					rcode = Rcode.HTTP_RECV_FAILURE;
				}
			}else{
				EntityUtils.consumeQuietly(response.getEntity());
				rcode = Rcode.HTTP_RES_FAILURE;
			}
			LOG.i(TAG, "[url:" + url + "] do get ok, reponseTime:" + reponseTime + ", recvTime:" + recvTime + "\r\n" + 
					"response:"+ statusLine);
		} catch (ClientProtocolException e) {
			rcode = Rcode.HTTP_CLIENT_PROTOCOL_FAILURE;
			LOG.e(TAG, "[url:" + url + "] do get failed(ClientProtocolException)", e);
		} catch(IOException e){
			rcode = Rcode.HTTP_IOEXCEPTION;
			LOG.e(TAG, "[url:" + url + "] do get failed(IOException)", e);
		}catch (Exception e) {
			LOG.e(TAG, "[url:" + url + "] do get failed(Exception)", e);
		}finally{
			if(listener != null){
				listener.onRequest(rcode, resb);
			}
		}
		
		return true;
	}
	
	/**
	 * 下载文件
	 * @param url 下载地址
	 * @param listener 回调监听器
	 * @return
	 */
	private boolean doDownload(String url, OnDownloadListener listener, OnTransListener transListener){
		HttpGet get = null;
		HttpResponse response = null;
		HttpEntity res = null;
		InputStream is = null;
		// Whatever has been read stays in this buffer even if reading stops midway, and the
		// finally block passes it on. The listener therefore always gets a non-null array,
		// possibly empty or partial.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StatusLine statusLine = null;
		int rcode = Rcode.HTTP_FAILURE;
		
		long start = 0;
		long reponseTime = 0;
		long recvTime = 0;	
		
		// Each read fills at most 4096 bytes and triggers one progress callback.
		byte[] buffer = new byte[4096];
		int num = 0;
		long total = 0;
		long transferred = 0;
		
		try {
			// No headers are added beyond the client defaults such as the User-Agent.
			get = new HttpGet(url);
			
			start = System.currentTimeMillis();
			response = httpClient.execute(get);
			reponseTime = System.currentTimeMillis() - start;

			start = System.currentTimeMillis();
			statusLine = response.getStatusLine();
			rcode = statusLine.getStatusCode();
			if(rcode < 300 && rcode >= 200){
				res = response.getEntity();
				if(res != null){
					// getContentLength is negative when the server sends no length, so progress
					// receivers must handle total below zero. With a known 10000-byte body,
					// transferred grows to 10000 against a total of 10000.
					total = res.getContentLength();
					is = res.getContent();
					while(-1 != (num = is.read(buffer))){
						baos.write(buffer, 0, num);
						transferred += num;
						if(transListener != null){
							transListener.onTransfer(transferred, total);
						}
					}
					recvTime = System.currentTimeMillis() - start;
					// rcode becomes 0 only after the loop reaches end of stream, so any non-zero
					// value means the body was not fully received.
					rcode = 0;
				}else{
					rcode = Rcode.HTTP_RECV_FAILURE;
				}
			}else{
				// The error body is not read here; the finally block drains it.
				rcode = Rcode.HTTP_RES_FAILURE;
			}
			LOG.i(TAG, "[url:" + url + "] get file, reponseTime:" + reponseTime + ", recvTime:" + recvTime + "\r\n" + 
					"response:"+ statusLine);
		} catch (ClientProtocolException e) {
			LOG.e(TAG, "[url:" + url + "] get file failed(ClientProtocolException)", e);
		} catch(IOException e){
			LOG.e(TAG, "[url:" + url + "] get file failed(IOException)", e);
		}catch (Exception e) {
			LOG.e(TAG, "[url:" + url + "] get file failed(Exception)", e);
		}finally{
			// Closes the content stream and frees the pooled connection on every path where a
			// response arrived, including a read that failed midway.
			if(response != null){
				EntityUtils.consumeQuietly(response.getEntity());
			}
			if(listener != null){
				listener.onDownload(rcode, baos.toByteArray());
			}
		}
		return true;
	}
	
	/**
	 * 上传文件
	 * @param url 服务器地址
	 * @param listener 回调监听器
	 * @return
	 */
	private boolean doUpload(String url, OnUploadListener listener, OnTransListener transListener){
		// Builds a GET to url with no request body and reads the response as doDownload does. The
		// bytes gathered in baos are never passed on; only rcode reaches the listener.
		HttpGet get = null;
		HttpResponse response = null;
		HttpEntity res = null;
		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StatusLine statusLine = null;
		int rcode = Rcode.HTTP_FAILURE;
		
		long start = 0;
		long reponseTime = 0;
		long recvTime = 0;	
		
		byte[] buffer = new byte[4096];
		int num = 0;
		long total = 0;
		long transferred = 0;
		
		try {
			get = new HttpGet(url);
			
			start = System.currentTimeMillis();
			response = httpClient.execute(get);
			reponseTime = System.currentTimeMillis() - start;

			start = System.currentTimeMillis();
			statusLine = response.getStatusLine();
			rcode = statusLine.getStatusCode();
			if(rcode < 300 && rcode >= 200){
				res = response.getEntity();
				if(res != null){
					// Progress here counts bytes received from the response, with total negative
					// when no length is sent.
					total = res.getContentLength();
					is = res.getContent();
					while(-1 != (num = is.read(buffer))){
						baos.write(buffer, 0, num);
						transferred += num;
						if(transListener != null){
							transListener.onTransfer(transferred, total);
						}
					}
					recvTime = System.currentTimeMillis() - start;
					rcode = 0;
				}else{
					rcode = Rcode.HTTP_RECV_FAILURE;
				}
			}else{
				rcode = Rcode.HTTP_RES_FAILURE;
			}
			LOG.i(TAG, "[url:" + url + "] get file, reponseTime:" + reponseTime + ", recvTime:" + recvTime + "\r\n" + 
					"response:"+ statusLine);
		} catch (ClientProtocolException e) {
			LOG.e(TAG, "[url:" + url + "] get file failed(ClientProtocolException)", e);
		} catch(IOException e){
			LOG.e(TAG, "[url:" + url + "] get file failed(IOException)", e);
		}catch (Exception e) {
			LOG.e(TAG, "[url:" + url + "] get file failed(Exception)", e);
		}finally{
			if(response != null){
				EntityUtils.consumeQuietly(response.getEntity());
			}
			if(listener != null){
				// onUpload gets 0 only when the response was 2xx and its body was read to the end.
				listener.onUpload(rcode);
			}
		}
		return true;
	}
	
	
	/**
	 * 将命令添加到线程执行器
	 * @param runnable 待执行的命令
	 * @param delay 命令执行延迟
	 * @param unit 时间度量单位
	 * @return
	 */
	private ScheduledFuture<?> schedule(Runnable runnable, long delay, TimeUnit unit){
		// Checking the state first avoids submitting to a shut-down executor, which would throw
		// RejectedExecutionException; every caller ignores the null result.
		if(executor.isShutdown() || executor.isTerminated()){
			LOG.e(TAG, "[executor:" + executor.hashCode() + "] executor is shutdown");
			return null;
		}
		return executor.schedule(runnable, delay, unit);
	}
	
	/**
	 * 将Map结构表示的http 头部字段转换为数组格式的头部字段
	 * @param headerMap 头部字段
	 * @return
	 */
	private Header[] map2Header(Map<String, String> headerMap){
		int num = 0;
		// The array is sized to the map and filled in its iteration order, so two entries in a
		// HashMap become two headers in whatever order the map yields. An empty map gives an empty
		// array.
		Header[] headers = new Header[headerMap.size()];
		Set<Map.Entry<String, String>> entries = headerMap.entrySet();
		for(Map.Entry<String, String> entry : entries){
			headers[num++] = new BasicHeader(entry.getKey(), entry.getValue());
		}
		return headers;
	}
	
	/**
	 * 静态HttpCient初始化
	 */
	static{
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// http goes to port 80 over plain sockets, and https to 443 through the library's default
		// SSL socket factory.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		HttpParams params = new BasicHttpParams();
		// Built from the device's Android release string, so every request from all instances
		// carries the same User-Agent.
		String userAgent = "UAC/1.0.0 (Android " + Build.VERSION.RELEASE + "; Linux)";
		HttpProtocolParams.setUserAgent(params, userAgent);
		// This 60000 ms limit applies to waiting for a connection from the pool.
		ConnManagerParams.setTimeout(params, 60000);
		// Allows up to 5 parallel connections to one route and 20 overall; further requests from
		// executor threads wait in the pool.
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(5));
		ConnManagerParams.setMaxTotalConnections(params, 20);
		// The thread-safe manager is what lets the one static client serve many executor threads
		// at once.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, 
			schemeRegistry);
		
		// Created once when the class loads; every instance and thread shares this client and its
		// pool.
		httpClient = new DefaultHttpClient(conMgr, params);
	}
}
