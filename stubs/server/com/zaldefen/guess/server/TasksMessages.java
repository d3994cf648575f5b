// Stand-in of the app's own server: the paths of tasks and messages.
package com.zaldefen.guess.server;

import com.zaldefen.guess.business.common.protocol.ProcessStatus.Status;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tasks: seed.json "tasks" has the tasks of types 0 (new user), 1 (every day), 2 (every week) and
 * 4 (invite), and the reward tasks (type 3). server.taskProgress(user, code) counts one action of
 * the user toward every task with that code: types 0 and 4 once for good, 1 per day, 2 per week.
 * A reward task's first counted action takes one of its places (number) while any is left.
 *
 * Messages: server.messages records (leaveMessage) answered as the app's Message: type 0 system,
 * 1 guess, 2 social; extra is the page_para the detail screens read.
 */
class TasksMessages {
	private final GuessServer server;
	/** user/type/code/period -> actions counted. */
	private final Map<String, Integer> progress = new HashMap<>();
	/** user/type/code/period keys whose reward was received. */
	private final List<String> received = new ArrayList<>();
	/** Places taken in reward tasks: {id, reward_id, user, create_time}. */
	private final List<JSONObject> rewardTakers = new ArrayList<>();

	TasksMessages(GuessServer server) {
		this.server = server;
		server.on("/user/my_task_list.html", call -> {
			String user = call.user();
			JSONArray list = new JSONArray();
			for (JSONObject task : tasks(call.in.optInt("type"), null)) {
				String key = key(user, task);
				int done = Math.min(progress.getOrDefault(key, 0), task.getInt("finish_value"));
				list.put(new JSONObject().put("name", task.get("name")).put("code", task.get("code"))
						.put("finish_value", task.get("finish_value")).put("finished_value", done)
						.put("status", done == task.getInt("finish_value") ? 2 : done > 0 ? 1 : 0)
						.put("score_num", task.get("score_num")).put("prompt", task.get("prompt"))
						.put("receive_status", received.contains(key) ? 1 : 0));
			}
			return list;
		});
		server.on("/user/receive_reward.html", call -> {
			String user = call.user();
			for (JSONObject task : tasks(call.in.optInt("type"), call.in.optString("code"))) {
				String key = key(user, task);
				if (progress.getOrDefault(key, 0) < task.getInt("finish_value")) {
					break;
				}
				if (received.contains(key)) {
					throw new GuessServer.Fail(Status.ErrGoodIsRepeat);
				}
				received.add(key);
				GuessServer.addBalance(server.record(user), "score_balance", task.getInt("score_num"));
				return null;
			}
			throw new GuessServer.Fail(Status.InfoNoData);
		});
		server.on("/user/reward_list.html", call -> {
			List<JSONObject> page = new ArrayList<>();
			for (JSONObject task : tasks(3, null)) {
				page.add(new JSONObject(task, new String[] { "id", "name", "content", "number", "deadline", "reward_type",
						"reward_value", "create_time", "enter_name" }));
			}
			return page(page, call.in);
		});
		server.on("/user/my_reward_list.html", call -> {
			String user = call.user();
			List<JSONObject> page = new ArrayList<>();
			for (JSONObject taker : rewardTakers) {
				if (taker.getString("user").equals(user)) {
					JSONObject task = rewardTask(taker.getString("reward_id"));
					page.add(new JSONObject(task, new String[] { "name", "content", "number", "deadline", "reward_type",
							"reward_value", "enter_name" }).put("id", taker.get("id")).put("reward_id", task.get("id"))
							.put("create_time", taker.get("create_time")).put("balance", placesLeft(task))
							.put("audit_status", 0).put("is_finished", 1));
				}
			}
			return page(page, call.in);
		});

		server.on("/message/my_message_list.html", call -> {
			String user = call.user();
			List<JSONObject> page = new ArrayList<>();
			for (JSONObject message : messages(user, call.in.optInt("type"))) {
				page.add(new JSONObject().put("id", message.get("message_id")).put("content", message.get("content"))
						.put("type", message.get("type")).put("page_para", String.valueOf(message.opt("extra")))
						.put("is_readed", message.getBoolean("read") ? 1 : 0).put("create_time", message.get("time")));
			}
			JSONArray list = page(page, call.in);
			if (list.length() == 0) {
				throw new GuessServer.Fail(Status.InfoNoData);
			}
			return list;
		});
		server.on("/message/my_message_num.html", call -> {
			String user = call.user();
			JSONObject num = new JSONObject();
			String[] names = { "system", "quiz", "social" };
			for (int type = 0; type < names.length; type++) {
				int unread = 0;
				List<JSONObject> messages = messages(user, type);
				for (JSONObject message : messages) {
					unread += message.getBoolean("read") ? 0 : 1;
				}
				num.put(names[type] + "_msg_num", messages.size()).put("unread_" + names[type] + "_msg_num", unread);
			}
			return num;
		});
		server.on("/message/report_readed.html", call -> mark(call, "read"));
		server.on("/message/delete.html", call -> mark(call, "deleted"));
	}

	/** Counts one action of the user toward the tasks with this code. */
	void progress(String user, String code) throws Exception {
		for (JSONObject task : tasks(-1, code)) {
			if (task.getInt("type") == 3) {
				if (placesLeft(task) > 0 && task.getLong("deadline") > System.currentTimeMillis() && !tookPlace(user, task)) {
					rewardTakers.add(new JSONObject().put("id", String.valueOf(rewardTakers.size() + 1))
							.put("reward_id", task.get("id")).put("user", user).put("create_time", server.now()));
				}
				continue;
			}
			String key = key(user, task);
			int done = progress.getOrDefault(key, 0) + 1;
			progress.put(key, done);
			if (done == task.getInt("finish_value")) {
				server.leaveMessage(user, 0, "任务完成", "您完成了任务“" + task.getString("name") + "”，快去领取奖励吧",
						new JSONObject().put("system_type_key", 0).put("task_type_key", task.getInt("type")));
			}
		}
	}

	/** The seed tasks of a type (any for -1) and code (any for null). */
	private List<JSONObject> tasks(int type, String code) throws Exception {
		List<JSONObject> tasks = new ArrayList<>();
		for (JSONObject task : GuessServer.each(server.seed, "tasks")) {
			if ((type == -1 || task.getInt("type") == type) && (code == null || task.getString("code").equals(code))) {
				tasks.add(task);
			}
		}
		return tasks;
	}

	/** The progress key of a task for the user in the task's current period. */
	private static String key(String user, JSONObject task) throws Exception {
		int type = task.getInt("type");
		LocalDate today = LocalDate.now();
		long period = type == 1 ? today.toEpochDay() : type == 2 ? today.with(DayOfWeek.MONDAY).toEpochDay() : 0;
		return user + "/" + type + "/" + task.getString("code") + "/" + period;
	}

	private JSONObject rewardTask(String id) throws Exception {
		return GuessServer.first(tasks(3, null), "id", id);
	}

	private int placesLeft(JSONObject task) throws Exception {
		int left = task.getInt("number");
		for (JSONObject taker : rewardTakers) {
			left -= taker.getString("reward_id").equals(task.getString("id")) ? 1 : 0;
		}
		return left;
	}

	private boolean tookPlace(String user, JSONObject task) throws Exception {
		for (JSONObject taker : rewardTakers) {
			if (taker.getString("user").equals(user) && taker.getString("reward_id").equals(task.getString("id"))) {
				return true;
			}
		}
		return false;
	}

	/** The user's messages of a type not deleted, newest first. */
	private List<JSONObject> messages(String user, int type) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject message : server.messages) {
			if (message.getString("to").equals(user) && message.getInt("type") == type && !message.optBoolean("deleted")) {
				list.add(0, message);
			}
		}
		return list;
	}

	/** Sets a flag on the session user's messages of the request's type named in message_ids. */
	private Object mark(GuessServer.Call call, String flag) throws Exception {
		String user = call.user();
		JSONArray ids = call.in.optJSONArray("message_ids");
		for (JSONObject message : messages(user, call.in.optInt("type"))) {
			for (int i = 0; ids != null && i < ids.length(); i++) {
				if (message.getString("message_id").equals(ids.getString(i))) {
					message.put(flag, true);
				}
			}
		}
		return null;
	}

	/** One page, newest first: the items created before the request's create_time, at most its size. */
	private static JSONArray page(List<JSONObject> items, JSONObject in) {
		return GuessServer.page(items, "create_time", in.optLong("create_time", Long.MAX_VALUE), in.optInt("size"), true);
	}
}
