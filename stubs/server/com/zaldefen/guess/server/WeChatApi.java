// Stand-in of WeChat's open API (sign-in tokens and user profiles), which can't be reached here: a plain JDK server on 127.0.0.1.
package com.zaldefen.guess.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The app reads it at the system property "wechat.api" (Const.getWeChatApiUrl).
 *
 * <pre>
 *   GET /sns/oauth2/access_token?appid&amp;secret&amp;code&amp;grant_type   {access_token, openid} for a code signIn handed out, once
 *   GET /sns/userinfo?access_token&amp;openid                          the account's {openid, nickname, headimgurl, sex}
 *   otherwise                                                     {errcode, errmsg}
 * </pre>
 */
public class WeChatApi {
	private final Map<String, JSONObject> codes = new HashMap<>();
	private final Map<String, JSONObject> tokens = new HashMap<>();
	private final HttpServer http;

	public WeChatApi() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** A WeChat user confirms the app's sign-in in WeChat: gives the code WeChat hands the app. The account is {openid, nickname, headimgurl, sex}. */
	public synchronized String signIn(JSONObject account) {
		String code = UUID.randomUUID().toString();
		codes.put(code, account);
		return code;
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void serve(HttpExchange exchange) throws IOException {
		Map<String, String> query = GuessServer.query(exchange);
		JSONObject answer;
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/sns/oauth2/access_token") && codes.containsKey(query.get("code"))) {
				JSONObject account = codes.remove(query.get("code"));
				String token = UUID.randomUUID().toString();
				tokens.put(token, account);
				answer = new JSONObject().put("access_token", token).put("openid", account.getString("openid"));
			} else if (path.equals("/sns/userinfo") && tokens.containsKey(query.get("access_token"))
					&& tokens.get(query.get("access_token")).getString("openid").equals(query.get("openid"))) {
				answer = tokens.get(query.get("access_token"));
			} else {
				answer = new JSONObject().put("errcode", 40001).put("errmsg", "invalid code or token");
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		GuessServer.reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
	}
}
