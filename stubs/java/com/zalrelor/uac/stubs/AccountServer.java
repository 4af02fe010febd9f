package com.zalrelor.uac.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the account servers (a sign-in service is not rebuilt here): a plain HTTP and HTTPS
 * server on 127.0.0.1 that answers the SDK's requests from what it was sent and what it holds
 * (the accounts it registered, the tokens and tickets it issued, see {@link Accounts}).
 *
 * The SDK's host names reach it through a setting, not the code: the JVM's hosts file
 * (-Djdk.net.hosts.file=stubs/hosts) maps them to 127.0.0.1, and the HTTPS side uses the key store
 * named by -Dstub.keystore, whose certificate the client trusts through -Djavax.net.ssl.trustStore.
 * It listens on the address that file gives, at the URLs' own ports (80 and 443).
 *
 * Each protocol registers its routes (host and path prefix); {@link #get()} starts the server once.
 */
public class AccountServer {

	public static final String STORE_PASSWORD = "stubpass";

	private static AccountServer server = null;

	public final Accounts accounts = new Accounts();

	/** The protocols whose state or commands others reach. */
	public UsermgrXml usermgr;
	public UsermgrPasswords passwords;
	public UacApi uacApi;
	public PassportJson passportJson;
	public QihooRpc qihooRpc;
	public PassportUser passportUser;

	private final List<Route> routes = new CopyOnWriteArrayList<Route>();

	public static synchronized AccountServer get() {
		if (null == server) {
			try {
				server = new AccountServer();
				server.start();
			} catch (Exception e) {
				throw new IllegalStateException("stand-in account server failed to start", e);
			}
		}
		return server;
	}

	private void start() throws Exception {
		// It listens where the hosts file points the SDK's names.
		InetAddress loopback = InetAddress.getByName("usermgr.service.example");
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					dispatch(exchange);
				}
			});
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		usermgr = new UsermgrXml(this);
		new UsermgrAccounts(usermgr, this);
		passwords = new UsermgrPasswords(usermgr);
		new RestApi(this);
		uacApi = new UacApi(this);
		passportJson = new PassportJson(this);
		qihooRpc = new QihooRpc(this);
		passportUser = new PassportUser(this);
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls.p12"))) {
			ks.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** Answers one request. */
	public interface Handler {
		void handle(HttpExchange exchange) throws Exception;
	}

	/** Sends requests for that host whose path starts with the prefix to the handler. */
	public void route(String host, String pathPrefix, Handler handler) {
		routes.add(0, new Route(host, pathPrefix, handler));
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = (null == host) ? "" : host.replaceFirst(":\\d+$", "");
			String path = exchange.getRequestURI().getPath();
			Route best = null;
			for (Route r : routes) {
				if (r.host.equals(host) && path.startsWith(r.prefix) && (null == best || r.prefix.length() > best.prefix.length())) {
					best = r;
				}
			}
			if (null == best) {
				reply(exchange, 404, "no such page".getBytes(StandardCharsets.UTF_8));
			} else {
				best.handler.handle(exchange);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static class Route {
		final String host;
		final String prefix;
		final Handler handler;

		Route(String host, String prefix, Handler handler) {
			this.host = host;
			this.prefix = prefix;
			this.handler = handler;
		}
	}

	// ---- helpers for the protocols ----

	public static byte[] body(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			return in.readAllBytes();
		}
	}

	public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** The query's parameters, decoded, in their order. */
	public static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (null != raw) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
		return params;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	public static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
			gz.write(data);
		}
		return bos.toByteArray();
	}

	public static byte[] gunzip(byte[] data) throws IOException {
		try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return gz.readAllBytes();
		}
	}
}
