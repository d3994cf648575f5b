// Stand-in of the app's own server: the paths of start, account and main screen: registration, logins, logout, verify codes, labels.
package com.zaldefen.guess.server;

import com.zaldefen.guess.business.common.protocol.ProcessStatus.Status;
import com.zaldefen.guess.server.GuessServer.Fail;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Accounts in server.users, under the wire's names: user_id, cell_num, password, nickname, gender (0 female,
 * 1 male), birthday, constellation, portrait_url, grade, invite_code, device_token, label_ids (ids of seed.json
 * "labels"), third_type and open_id for an account a third-party login made, pay_pwd (set by the pay password
 * path; a login answers pay_pwd_setted 1 when it is there). A login, a third-party login or a register opens a
 * session.
 *
 * Verify codes: /user/verify_phone.html makes a six-digit code for a cell number and action type (0 register,
 * 1 find password), good for ten minutes. No SMS can go out here: the code is printed and kept in codes.
 */
public class Accounts {
	static final long CODE_LIFE = 10 * 60 * 1000;
	/** "cell_num/action_type" -> {code, time}: the last code sent. */
	public final Map<String, JSONObject> codes = new HashMap<>();
	private final GuessServer server;
	private final SecureRandom random = new SecureRandom();

	Accounts(GuessServer server) {
		this.server = server;
		server.on("/user/verify_phone.html", call -> {
			String cell = call.in.optString("cell_num");
			int action = call.in.optInt("action_type");
			if (action == 0 && find("cell_num", cell) != null) {
				throw new Fail(Status.ErrCellNumExist);
			}
			if (action == 1 && find("cell_num", cell) == null) {
				throw new Fail(Status.ErrUidNoExist);
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(cell + "/" + action, new JSONObject().put("code", code).put("time", System.currentTimeMillis()));
			System.out.println("SMS to " + cell + ": verify code " + code);
			return null;
		});
		server.on("/user/verify_code_valid.html", call -> {
			checkCode(call.in, call.in.optInt("action_type"), false);
			return null;
		});
		server.on("/user/register.html", call -> {
			String cell = call.in.optString("cell_num");
			if (find("cell_num", cell) != null) {
				throw new Fail(Status.ErrCellNumExist);
			}
			checkCode(call.in, 0, true);
			JSONObject user = server.record(server.newUser(cell, call.in.optString("password"), ""));
			JSONObject inviter = find("invite_code", call.in.optString("invite_code"));
			if (inviter != null) {
				server.taskProgress(inviter.getString("user_id"), "invite");
			}
			return session(user, call.in);
		});
		server.on("/user/login.html", call -> {
			JSONObject user = find("cell_num", call.in.optString("account"));
			if (user == null) {
				throw new Fail(Status.ErrUidNoExist);
			}
			if (!user.getString("password").equals(call.in.optString("password"))) {
				throw new Fail(Status.ErrPassword);
			}
			return session(user, call.in);
		});
		server.on("/user/third_login.html", call -> {
			String type = call.in.optString("type");
			String openId = call.in.optString("open_id");
			if (openId.isEmpty()) {
				throw new Fail(Status.ErrUidInvalid);
			}
			JSONObject user = null;
			for (JSONObject u : server.users.values()) {
				if (type.equals(u.optString("third_type")) && openId.equals(u.optString("open_id"))) {
					user = u;
				}
			}
			if (user == null) {
				user = server.record(server.newUser("", "", call.in.optString("nickname"))).put("third_type", type)
						.put("open_id", openId).put("gender", call.in.optInt("gender")).put("portrait_url", call.in.optString("portrait_url"));
			}
			return session(user, call.in);
		});
		server.on("/user/logout.html", call -> {
			call.user();
			server.sessions.remove(call.token);
			return null;
		});
		server.on("/user/find_pwd.html", call -> {
			JSONObject user = find("cell_num", call.in.optString("cell_num"));
			if (user == null) {
				throw new Fail(Status.ErrUidNoExist);
			}
			checkCode(call.in, 1, true);
			user.put("password", call.in.optString("new_pwd"));
			return null;
		});
		server.on("/user/init_info.html", call -> {
			String id = call.user();
			checkNickname(id, call.in.optString("nickname"));
			JSONObject user = server.record(id);
			for (String field : new String[] { "nickname", "gender", "constellation", "portrait_url", "birthday" }) {
				user.put(field, call.in.opt(field));
			}
			server.taskProgress(id, "init_info");
			return labels(null);
		});
		server.on("/user/get_user_label.html", call -> labels(server.record(call.user()).optJSONArray("label_ids")));
		server.on("/user/save_user_label.html", call -> {
			JSONArray ids = call.in.optJSONArray("label_ids");
			server.record(call.user()).put("label_ids", ids == null ? new JSONArray() : ids);
			return null;
		});
	}

	/** The user whose field has this non-empty value, or null. */
	private JSONObject find(String field, String value) {
		return value.isEmpty() ? null : GuessServer.first(server.users.values(), field, value);
	}

	/** Answers ErrUidExist when a user other than this one has the nickname (init_info, and update_info in People). */
	void checkNickname(String userId, String nickname) throws Fail {
		for (JSONObject same : GuessServer.find(server.users.values(), "nickname", nickname)) {
			if (!nickname.isEmpty() && !same.optString("user_id").equals(userId)) {
				throw new Fail(Status.ErrUidExist);
			}
		}
	}

	/** Checks the request's verify_code against the last one sent for its cell_num and the action; used up if asked. */
	private void checkCode(JSONObject in, int action, boolean useUp) throws Fail {
		String key = in.optString("cell_num") + "/" + action;
		JSONObject sent = codes.get(key);
		if (sent == null || !sent.optString("code").equals(in.optString("verify_code"))) {
			throw new Fail(Status.ErrVerifyCodeWrong);
		}
		if (System.currentTimeMillis() - sent.optLong("time") > CODE_LIFE) {
			throw new Fail(Status.ErrVerifyCodeExpire);
		}
		if (useUp) {
			codes.remove(key);
		}
	}

	/** Opens a session for the user, keeps the request's device token, and answers the account. */
	private JSONObject session(JSONObject user, JSONObject in) throws Exception {
		String id = user.getString("user_id");
		if (!user.has("invite_code")) {
			user.put("invite_code", String.format("%06X", random.nextInt(0x1000000)));
		}
		user.putOpt("device_token", in.opt("device_token"));
		String token = server.login(id);
		server.taskProgress(id, "login");
		JSONObject answer = new JSONObject(user, new String[] { "user_id", "nickname", "portrait_url", "gender", "birthday",
				"constellation", "grade", "invite_code" });
		return answer.put("token", token).put("pay_pwd_setted", user.optString("pay_pwd").isEmpty() ? 0 : 1);
	}

	/** The seed labels {label_id, label_name}, only those of ids unless null (People names a user's tags with it). */
	JSONArray labels(JSONArray ids) throws Exception {
		JSONArray labels = new JSONArray();
		for (JSONObject label : GuessServer.each(server.seed, "labels")) {
			if (ids == null || GuessServer.has(ids, label.getString("label_id"))) {
				labels.put(label);
			}
		}
		return labels;
	}
}
