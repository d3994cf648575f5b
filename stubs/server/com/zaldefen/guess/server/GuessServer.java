// Stand-in of the app's own server, which can't be had here: a plain JDK program, state in memory.
package com.zaldefen.guess.server;

import com.elvarex.common.memcached.MemcachedHandler;
import com.elvarex.common.security.RSACoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaldefen.guess.business.common.protocol.ProcessStatus.Status;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in of the app's own server on 127.0.0.1. Requests are served one at a time.
 *
 * <pre>
 * Wire format (the app's BaseProcess):
 *   POST /some/path.html   body: JSON text, or RSACoder text under the public key below, or empty;
 *                          header "token": the session token a login handed out
 *   answer 200             {"result_code": int, "body": ...}, the codes of ProcessStatus's table;
 *                          404 for a path nobody registered
 * Paths of the frame:
 *   POST /user/get_public_key.html    body {"public_key": Base64 X.509}
 *   POST /file/get_upload_token.html  body {"token": t}, needs a session
 *   POST /upload?key=K&amp;token=T        the file's bytes; 200 {"key": K}, 401 for a token not handed
 *                                     out or whose session ended
 *   GET  /K                           the bytes stored under K
 * </pre>
 *
 * A job's paths are added with on(path, handler). A handler returns the body of a result_code 0
 * answer (or null for none), or throws Fail for another code; Call.user() gives the session's user.
 * Catalogue data only the server owns is in seed.json beside this file. The areas' paths are in
 * Accounts, Guesses, SquareStore, TasksMessages and People; the helpers they share are at the end here.
 */
public class GuessServer {

	public interface Handler {
		Object handle(Call call) throws Exception;
	}

	/** Thrown by a handler to answer with a result code other than 0. */
	public static class Fail extends Exception {
		public final Status status;

		public Fail(Status status) {
			super(status.name());
			this.status = status;
		}
	}

	public class Call {
		public final String path;
		/** The request's JSON, decrypted when it came as RSA text; empty without a body. */
		public final JSONObject in;
		public final String token;

		Call(String path, JSONObject in, String token) {
			this.path = path;
			this.in = in;
			this.token = token;
		}

		/** The session's user id; answers ErrLoginTimeOut without a session. */
		public String user() throws Fail {
			String user = token == null ? null : sessions.get(token);
			if (user == null) {
				throw new Fail(Status.ErrLoginTimeOut);
			}
			return user;
		}
	}

	/** Catalogue data: stubs/server/com/zaldefen/guess/server/seed.json, read from the project root. */
	public final JSONObject seed;
	/** Session token -> user id. */
	public final Map<String, String> sessions = new HashMap<>();
	/** Uploaded files by key. */
	public final Map<String, byte[]> files = new HashMap<>();
	/** Users by id: JSON records under the wire's field names (user_id, cell_num, password, nickname...; Accounts lists the account's). */
	public final Map<String, JSONObject> users = new LinkedHashMap<>();
	/** Messages left for users: {message_id, to, type, title, content, extra, time, read}. */
	public final List<JSONObject> messages = new ArrayList<>();
	/** Guesses in publishing order: the /quiz/add.html request's fields under its names plus quiz_id, user_id,
	 *  order_num (publishing sequence), participant_num and comment_num, kept current by the guess paths. */
	public final List<JSONObject> quizzes = new ArrayList<>();
	/** Accounts: its verify codes. */
	public final Accounts accounts;
	/** The square and store area; tests pay its WeChat trades. */
	public final SquareStore store;
	/** Tasks and messages: taskProgress counts through it. */
	final TasksMessages tasks;
	/** Friends, addresses, the change balance's history, coupons. */
	public final People people;

	private final Map<String, Handler> handlers = new HashMap<>();
	/** Upload token -> the session token it was handed to. */
	private final Map<String, String> uploadTokens = new HashMap<>();
	private final RSACoder coder = new RSACoder();
	private final HttpServer http;
	/** The last time now() gave. */
	private long clock;

	/** Starts the server on the port, or on a free one for 0. */
	public GuessServer(int port) throws Exception {
		coder.setMemcachedHandler(new Memory());
		coder.generateKey();
		seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/com/zaldefen/guess/server/seed.json")), StandardCharsets.UTF_8));
		on("/user/get_public_key.html", call -> new JSONObject().put("public_key", publicKey()));
		on("/file/get_upload_token.html", call -> {
			call.user();
			String uploadToken = UUID.randomUUID().toString();
			uploadTokens.put(uploadToken, call.token);
			return new JSONObject().put("token", uploadToken);
		});
		accounts = new Accounts(this);
		new Guesses(this);
		store = new SquareStore(this);
		tasks = new TasksMessages(this);
		people = new People(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public static void main(String[] args) throws Exception {
		GuessServer server = new GuessServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Stand-in server at " + server.url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The RSA public key, Base64 X.509. */
	public String publicKey() throws Exception {
		return coder.getPublicKey();
	}

	public void on(String path, Handler handler) {
		handlers.put(path, handler);
	}

	/** Decrypts RSA text the app made with the public key, such as a pay_encrypt inside a request. */
	public String decrypt(String text) throws Exception {
		return coder.decryptByPrivateKey(text, coder.getPrivateKey());
	}

	/** Adds a user with empty balances and gives its id. */
	public String newUser(String cellNum, String password, String nickname) throws Exception {
		String id = String.valueOf(users.size() + 1);
		users.put(id, new JSONObject().put("user_id", id).put("cell_num", cellNum).put("password", password)
				.put("nickname", nickname).put("gender", 0).put("birthday", "").put("grade", 1));
		return id;
	}

	/** Leaves a message for a user, as an action that tells another user does. */
	public JSONObject leaveMessage(String to, int type, String title, String content, JSONObject extra) throws Exception {
		JSONObject message = new JSONObject().put("message_id", String.valueOf(messages.size() + 1)).put("to", to)
				.put("type", type).put("title", title).put("content", content).put("extra", extra)
				.put("time", now()).put("read", false);
		messages.add(message);
		return message;
	}

	/**
	 * Counts one action of the user toward the tasks with this code (seed.json "tasks"): init_info,
	 * publish_guess, join_guess, add_friend, login, comment, share, invite.
	 */
	public void taskProgress(String userId, String code) throws Exception {
		tasks.progress(userId, code);
	}

	/** Opens a session for the user and gives its token. */
	public String login(String userId) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, userId);
		return token;
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			answer(exchange);
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, new byte[0]);
		}
	}

	private void answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		byte[] request = exchange.getRequestBody().readAllBytes();
		if ("GET".equals(exchange.getRequestMethod())) {
			byte[] file = files.get(path.substring(1));
			reply(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
		} else if (path.equals("/upload")) {
			Map<String, String> query = query(exchange);
			String session = uploadTokens.get(query.get("token"));
			if (session == null || !sessions.containsKey(session) || query.get("key") == null) {
				reply(exchange, 401, new byte[0]);
			} else {
				files.put(query.get("key"), request);
				reply(exchange, 200, new JSONObject().put("key", query.get("key")).toString().getBytes(StandardCharsets.UTF_8));
			}
		} else if (!handlers.containsKey(path)) {
			reply(exchange, 404, new byte[0]);
		} else {
			JSONObject answer = new JSONObject();
			try {
				Object body = handlers.get(path).handle(new Call(path, read(request), exchange.getRequestHeaders().getFirst("token")));
				answer.put("result_code", Status.Success.code).putOpt("body", body);
			} catch (Fail fail) {
				answer.put("result_code", fail.status.code);
			} catch (Exception e) {
				e.printStackTrace();
				answer.put("result_code", Status.ErrUnkown.code);
			}
			reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject read(byte[] request) throws Exception {
		String text = new String(request, StandardCharsets.UTF_8).trim();
		if (text.isEmpty()) {
			return new JSONObject();
		}
		return new JSONObject(text.startsWith("{") ? text : coder.decryptByPrivateKey(text, coder.getPrivateKey()));
	}

	/** The request's query parameters, decoded. */
	static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return query;
	}

	static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A strictly increasing time in milliseconds for the records' create_time, so that create_time cursors page exactly. */
	long now() {
		clock = Math.max(clock + 1, System.currentTimeMillis());
		return clock;
	}

	/** The user's record; answers ErrUidNoExist for an id nobody has. */
	JSONObject record(String userId) throws Fail {
		JSONObject record = users.get(userId);
		if (record == null) {
			throw new Fail(Status.ErrUidNoExist);
		}
		return record;
	}

	/** Puts a user's nickname, portrait_url, gender, birthday and user_level (its grade), as the lists show a person. */
	JSONObject person(JSONObject target, String userId) throws Exception {
		JSONObject user = record(userId);
		for (String name : new String[] { "nickname", "portrait_url", "birthday" }) {
			target.put(name, user.optString(name));
		}
		return target.put("gender", user.optInt("gender")).put("user_level", user.optInt("grade"));
	}

	/** Adds the amount to a balance on the user record (score_balance, diamond_balance, bonus_balance...), a whole sum as a whole number. */
	static void addBalance(JSONObject user, String balance, double amount) throws Exception {
		double value = user.optDouble(balance, 0) + amount;
		user.put(balance, value == Math.rint(value) ? (Object) (long) value : value);
	}

	/** Takes the amount from a balance on the user record, or answers ErrGoldNotSufficient. */
	static void spend(JSONObject user, String balance, double amount) throws Exception {
		if (user.optDouble(balance, 0) < amount) {
			throw new Fail(Status.ErrGoldNotSufficient);
		}
		addBalance(user, balance, -amount);
	}

	/** The objects of the array under key (none when it is missing). */
	static List<JSONObject> each(JSONObject holder, String key) {
		List<JSONObject> items = new ArrayList<>();
		JSONArray array = holder.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			items.add(array.optJSONObject(i));
		}
		return items;
	}

	/** The record's array under key, made empty when missing. */
	static JSONArray list(JSONObject record, String key) throws Exception {
		if (!record.has(key)) {
			record.put(key, new JSONArray());
		}
		return record.getJSONArray(key);
	}

	/** The elements of a list of ids (none for null). */
	static List<String> strings(JSONArray ids) {
		List<String> list = new ArrayList<>();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			list.add(ids.optString(i));
		}
		return list;
	}

	/** Whether a list of ids (null for none) holds the id. */
	static boolean has(JSONArray ids, String id) {
		return strings(ids).contains(id);
	}

	/** The items whose field holds the value. */
	static List<JSONObject> find(Collection<JSONObject> items, String field, String value) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject item : items) {
			if (value.equals(item.optString(field))) {
				found.add(item);
			}
		}
		return found;
	}

	/** The first item whose field holds the value, or null. */
	static JSONObject first(Collection<JSONObject> items, String field, String value) {
		List<JSONObject> found = find(items, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** At most size items past the cursor on key: newest first below it when descending, oldest first above it otherwise. */
	static JSONArray page(List<JSONObject> items, String key, long cursor, int size, boolean descending) {
		items.sort((a, b) -> Long.compare(a.optLong(key), b.optLong(key)) * (descending ? -1 : 1));
		JSONArray page = new JSONArray();
		for (JSONObject item : items) {
			if (page.length() < size && (descending ? item.optLong(key) < cursor : item.optLong(key) > cursor)) {
				page.put(item);
			}
		}
		return page;
	}

	/** The key store RSACoder keeps its pair in. */
	private static class Memory implements MemcachedHandler {
		private final Map<String, Object> values = new HashMap<>();

		public void set(String key, Object obj) {
			values.put(key, obj);
		}

		public void set(String key, Object obj, int exp) {
			values.put(key, obj);
		}

		public Object get(String key) {
			return values.get(key);
		}

		public long incr(String key) {
			return incr(key, 1);
		}

		public long incr(String key, int incrNum) {
			long value = ((Number) values.getOrDefault(key, 0L)).longValue() + incrNum;
			values.put(key, value);
			return value;
		}

		public void delete(String key) {
			values.remove(key);
		}
	}
}
