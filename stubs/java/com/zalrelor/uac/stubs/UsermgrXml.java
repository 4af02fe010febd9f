package com.zalrelor.uac.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The XML "usermgr" protocol of the stand-in server: the request is Base64(gzip(XML)) built by
 * api.ws.ProtocolBuilder (a Command element and one element per parameter), the reply is
 * Base64(gzip(XML)) with RtnCode and the fields that RequestBuilder.Requester reads.
 */
public class UsermgrXml {

	/** Answers one command from its parameters: the reply's fields, RtnCode first. */
	public interface Command {
		Map<String, String> answer(Map<String, String> request);
	}

	private static final Pattern FIELD = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)\\]\\]>|([^<]*))</\\1>", Pattern.DOTALL);

	private final Map<String, Command> commands = new ConcurrentHashMap<String, Command>();

	protected final Accounts accounts;

	/** The scheme ("http" or "https") the last command came over. */
	public volatile String lastScheme;

	UsermgrXml(AccountServer server) {
		this.accounts = server.accounts;
		server.route("usermgr.service.example", "/UserManage/", exchange -> handle(exchange));
		command("ValidateToken", r -> {
			Accounts.Grant g = accounts.byAccessToken(r.get("AccessToken"));
			boolean ok = null != g && g.user.openId.equals(r.get("OpenId")) && g.appId.equals(r.get("AppId"));
			return ok ? ok() : fail(1005);
		});
		command("RefreshToken", r -> {
			Accounts.Grant g = accounts.refresh(r.get("AppId"), r.get("RefreshToken"));
			if (null == g) {
				return fail(1006);
			}
			Map<String, String> m = ok();
			m.put("AccessToken", g.accessToken);
			m.put("RefreshToken", g.refreshToken);
			m.put("Expiresin", String.valueOf(Accounts.TOKEN_LIFETIME));
			m.put("OpenID", g.user.openId);
			return m;
		});
		command("GetOpenId", r -> {
			Accounts.Grant g = accounts.byAccessToken(r.get("AccessToken"));
			if (null == g) {
				return fail(1005);
			}
			Map<String, String> m = ok();
			m.put("OpenID", g.user.openId);
			return m;
		});
	}

	public void command(String name, Command command) {
		commands.put(name, command);
	}

	/** The command that answers that name now. */
	public Command command(String name) {
		return commands.get(name);
	}

	public static Map<String, String> ok() {
		return fail(0);
	}

	public static Map<String, String> fail(int rtnCode) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("RtnCode", String.valueOf(rtnCode));
		return m;
	}

	private void handle(HttpExchange exchange) throws Exception {
		lastScheme = (exchange instanceof HttpsExchange) ? "https" : "http";
		byte[] body = AccountServer.body(exchange);
		String xml = new String(AccountServer.gunzip(Base64.getMimeDecoder().decode(body)), StandardCharsets.UTF_8);
		Map<String, String> request = new LinkedHashMap<String, String>();
		Matcher m = FIELD.matcher(xml.replaceFirst("^.*?<Request>", ""));
		while (m.find()) {
			request.put(m.group(1), null != m.group(2) ? m.group(2) : m.group(3));
		}
		Command command = commands.get(String.valueOf(request.get("Command")));
		Map<String, String> reply = (null == command) ? fail(1001) : command.answer(request);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>");
		for (Map.Entry<String, String> e : reply.entrySet()) {
			// A value that is itself XML (a Body of fields) goes in as elements, any other as CDATA.
			String value = e.getValue().startsWith("<") ? e.getValue() : "<![CDATA[" + e.getValue() + "]]>";
			sb.append('<').append(e.getKey()).append('>').append(value).append("</").append(e.getKey()).append('>');
		}
		sb.append("</Response>");
		byte[] out = Base64.getEncoder().encode(AccountServer.gzip(sb.toString().getBytes(StandardCharsets.UTF_8)));
		AccountServer.reply(exchange, 200, out);
	}
}
