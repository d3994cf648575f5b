// Stand-in of the app's own server: the paths of guesses: publishing, feeds, details, joining, comments, results and sharing.
package com.zaldefen.guess.server;

import com.zaldefen.guess.business.common.protocol.ProcessStatus.Status;
import com.zaldefen.guess.server.GuessServer.Call;
import com.zaldefen.guess.server.GuessServer.Fail;

import static com.zaldefen.guess.server.GuessServer.each;
import static com.zaldefen.guess.server.GuessServer.first;
import static com.zaldefen.guess.server.GuessServer.has;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Guesses are the records of server.quizzes. Besides the /quiz/add.html fields they hold publish_time, escrow (the
 * gold held for a gold guess: its prize for every share and the joiners' stakes), is_finished (set by
 * /quiz/close.html once the deadline passed), is_confirmed (winners reported), share_num, hidden_by (users who
 * deleted or reported it from their feed), joins {user_id, answer_id, answer, score, create_time, is_win,
 * is_answer_right} and comments. Each answer gets an answer_id and a chooser_num; a guess with no answer list is a
 * text guess whose correct answer is its "answer".
 *
 * Users, in server.users: gold is score_balance (SquareStore answers /user/get_asset.html); friend_ids lists a
 * user's friends, concern_ids the users it follows (is a fan of), grade above 1 marks a V user, who may offer the
 * seed's "benefits" tickets as prizes.
 * Open modes: 0 the publisher's friends join, 1 (secret) the invited user_ids, 2 the publisher's fans.
 * A gold guess costs its publisher prize_value for each share and asks each joiner a stake (is_need_score); winners
 * get both, the rest of the escrow goes back to the publisher.
 */
class Guesses {
	private final GuessServer server;
	/** The last order_num given: guesses are numbered in publishing order, ids never reused. */
	private int order;

	Guesses(GuessServer server) {
		this.server = server;
		server.on("/user/user_benefit_prize_list.html", call -> {
			if (server.record(call.user()).optInt("grade") <= 1) {
				throw new Fail(Status.InfoNoData);
			}
			return server.seed.getJSONArray("benefits");
		});
		server.on("/quiz/add.html", this::add);
		server.on("/quiz/list.html", this::list);
		server.on("/quiz/detail_list.html", this::list);
		server.on("/quiz/get_detail.html", call -> view(quiz(call.in.optString("quiz_id")), call.user()));
		server.on("/quiz/close.html", call -> {
			call.user();
			JSONArray ids = call.in.optJSONArray("quiz_ids");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject q = quiz(ids.getString(i));
				if (q.getLong("deadline") <= System.currentTimeMillis() && q.optInt("is_finished") == 0) {
					q.put("is_finished", 1);
					tell(q.getString("user_id"), q, 4, "你的竞猜已结束，快去公布答案吧");
				}
			}
			return null;
		});
		server.on("/quiz/interact.html", call -> {
			quiz(call.in.optString("quiz_id")).append("hidden_by", call.user());
			return null;
		});
		server.on("/quiz/delete.html", call -> {
			JSONObject q = own(call, call.in.optString("id"));
			if (q.getJSONArray("joins").length() > 0 && q.optInt("is_finished") == 0) {
				throw new Fail(Status.ErrUnkown);
			}
			gold(q.getString("user_id"), q.getLong("escrow"));
			server.quizzes.remove(q);
			return null;
		});
		server.on("/quiz/join.html", this::join);
		server.on("/quiz/comment_list.html", call -> {
			List<JSONObject> comments = new ArrayList<>();
			for (JSONObject comment : each(quiz(call.in.optString("quiz_id")), "comments")) {
				comments.add(server.person(new JSONObject(comment.toString()), comment.getString("user_id")));
			}
			return GuessServer.page(comments, "create_time", call.in.optLong("create_time", Long.MAX_VALUE), call.in.optInt("size"), true);
		});
		server.on("/quiz/add_comment.html", call -> {
			JSONObject q = quiz(call.in.optString("quiz_id"));
			JSONArray comments = q.getJSONArray("comments");
			comments.put(new JSONObject().put("comment_id", q.getString("quiz_id") + "-" + (comments.length() + 1))
					.put("user_id", call.user()).put("comment", call.in.optString("comment"))
					.put("parent_id", call.in.optString("parent_id")).put("parent_nickname", call.in.optString("parent_nickname"))
					.put("create_time", server.now()));
			q.put("comment_num", comments.length());
			server.taskProgress(call.user(), "comment");
			return null;
		});
		server.on("/quiz/get_join_users.html", call -> {
			JSONObject q = quiz(call.in.optString("quiz_id"));
			int type = call.in.optInt("query_type");
			List<JSONObject> users = new ArrayList<>();
			for (JSONObject join : each(q, "joins")) {
				JSONObject answer = answer(q, join.optString("answer_id"));
				if (type == 1 || type == 2 && right(q, join) || type == 3 && join.optInt("is_win") == 1) {
					users.add(joiner(q, join).put("grade", server.record(join.getString("user_id")).optInt("grade"))
							.put("create_time", join.get("create_time")).put("is_win", join.optInt("is_win"))
							.put("user_answer_index", answer == null ? "" : String.valueOf(index(q, answer) + 1))
							.put("quiz_answer_type", answer == null ? 0 : 1)
							.put("answer_type", answer == null ? 0 : answer.optInt("answer_type"))
							.put("file_url", answer == null ? "" : answer.optString("file_url"))
							.put("thumbnail_url", answer == null ? "" : answer.optString("file_url")));
				}
			}
			return GuessServer.page(users, "create_time", call.in.optLong("create_time"), call.in.optInt("size"), false);
		});
		server.on("/quiz/add_answer.html", call -> {
			JSONObject q = own(call, call.in.optString("quiz_id"));
			String answer = call.in.optString("answer");
			if (q.getJSONArray("answers").length() == 0) {
				q.put("answer", answer);
			} else if (answer(q, answer) == null) {
				throw new Fail(Status.InfoNoData);
			}
			for (JSONObject item : each(q, "answers")) {
				item.put("is_correct", answer.equals(item.getString("answer_id")) ? 1 : 0);
			}
			return null;
		});
		server.on("/quiz/add_evidence.html", call -> {
			JSONObject q = own(call, call.in.optString("quiz_id"));
			JSONArray evidences = call.in.optJSONArray("evidences");
			for (int i = 0; evidences != null && i < evidences.length(); i++) {
				q.append("evidences", thumbnail(evidences.getJSONObject(i)));
			}
			return q.optJSONArray("evidences");
		});
		server.on("/quiz/result_confirm.html", call -> {
			JSONObject q = own(call, call.in.optString("quiz_id"));
			JSONObject body = correct(q, new JSONObject().put("quiz_id", q.get("quiz_id")));
			int right = 0;
			for (JSONObject item : each(q, "joins")) {
				JSONObject joiner = joiner(q, item);
				right += joiner.getInt("is_answer_right");
				body.append("join_users", joiner);
			}
			return body.put("answer_right_num", right);
		});
		server.on("/quiz/report_winner.html", this::reportWinners);
		server.on("/quiz/result.html", call -> {
			JSONObject q = quiz(call.in.optString("quiz_id"));
			JSONObject mine = join(q, call.user());
			JSONObject body = correct(q, new JSONObject().put("is_win", mine == null ? 0 : mine.optInt("is_win")));
			JSONArray winners = new JSONArray();
			for (JSONObject item : each(q, "joins")) {
				if (item.optInt("is_win") == 1) {
					winners.put(joiner(q, item));
				}
			}
			return body.put("win_user_num", winners.length()).put("win_users", winners);
		});
		server.on("/quiz/share.html", call -> {
			JSONObject q = quiz(call.in.optString("id"));
			q.put("share_num", q.optInt("share_num") + 1);
			server.taskProgress(call.user(), "share");
			return null;
		});
	}

	private Object add(Call call) throws Exception {
		String me = call.user();
		JSONObject q = new JSONObject(call.in.toString());
		long cost = q.optInt("prize_type") == 0 ? (long) q.optDouble("prize_value", 0) * Math.max(q.optInt("limited_num"), 1) : 0;
		GuessServer.spend(server.record(me), "score_balance", cost);
		for (JSONObject other : server.quizzes) {
			order = Math.max(order, other.optInt("order_num"));
		}
		order++;
		q.put("quiz_id", String.valueOf(order)).put("user_id", me).put("order_num", order).put("participant_num", 0)
				.put("comment_num", 0).put("escrow", cost).put("joins", new JSONArray()).put("comments", new JSONArray())
				.put("publish_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		for (String name : new String[] { "files", "answers", "evidences", "prizes" }) {
			GuessServer.list(q, name);
			for (JSONObject file : each(q, name)) {
				thumbnail(file);
			}
		}
		List<JSONObject> answers = each(q, "answers");
		for (int i = 0; i < answers.size(); i++) {
			answers.get(i).put("answer_id", order + "-" + (i + 1)).put("chooser_num", 0);
		}
		server.quizzes.add(q);
		server.taskProgress(me, "publish_guess");
		return null;
	}

	/** /quiz/list.html and /quiz/detail_list.html: query type 1 friends, 2 V, 3 joined, 4 published; newest first; no body when none. */
	private Object list(Call call) throws Exception {
		String me = call.user();
		int type = call.in.optInt("query_type");
		List<JSONObject> page = new ArrayList<>();
		for (JSONObject q : server.quizzes) {
			JSONObject join = join(q, me);
			boolean mine = q.getString("user_id").equals(me);
			boolean shown = type == 3 ? join != null : type == 4 ? mine
					: q.optInt("is_finished") == 0 && !has(q.optJSONArray("hidden_by"), me)
							&& (type == 2 ? q.getInt("open_mode") == 2 : q.getInt("open_mode") != 2 && (mine || mayJoin(q, me)));
			if (shown) {
				page.add(view(q, me));
			}
		}
		String key = type == 3 ? "join_time" : "order_num";
		return page.isEmpty() ? null : GuessServer.page(page, key, call.in.optLong(key, Long.MAX_VALUE), call.in.optInt("size"), true);
	}

	private Object join(Call call) throws Exception {
		String me = call.user();
		JSONObject q = quiz(call.in.optString("quiz_id"));
		JSONArray joins = q.getJSONArray("joins");
		String answerId = call.in.optString("answer_id");
		boolean options = q.getJSONArray("answers").length() > 0;
		if (q.getString("user_id").equals(me) || q.optInt("is_finished") == 1 || q.getLong("deadline") <= System.currentTimeMillis()
				|| join(q, me) != null || !mayJoin(q, me) || (options ? answer(q, answerId) == null : call.in.optString("answer").isEmpty())) {
			throw new Fail(Status.ErrUnkown);
		}
		if (q.optInt("limited_num") > 0 && joins.length() >= q.getInt("limited_num")) {
			throw new Fail(Status.ErrJoinNumIsOver);
		}
		long score = call.in.optLong("score");
		GuessServer.spend(server.record(me), "score_balance", score);
		q.put("escrow", q.getLong("escrow") + score);
		if (options) {
			JSONObject answer = answer(q, answerId);
			answer.put("chooser_num", answer.getInt("chooser_num") + 1);
		}
		joins.put(new JSONObject().put("user_id", me).put("answer_id", answerId).put("answer", call.in.optString("answer"))
				.put("score", score).put("create_time", server.now()));
		q.put("participant_num", joins.length());
		tell(q.getString("user_id"), q, 4, server.record(me).optString("nickname") + "参与了你的竞猜");
		server.taskProgress(me, "join_guess");
		return null;
	}

	/** Winners get their prize and stake; the users in answer_right_ids (the winners when it is empty) answered right. */
	private Object reportWinners(Call call) throws Exception {
		JSONObject q = own(call, call.in.optString("quiz_id"));
		if (q.optInt("is_finished") == 0 || q.optInt("is_confirmed") == 1) {
			throw new Fail(Status.ErrUnkown);
		}
		JSONArray winners = call.in.optJSONArray("winner_ids");
		JSONArray rights = call.in.optJSONArray("answer_right_ids");
		rights = rights == null || rights.length() == 0 ? winners : rights;
		long prize = q.optInt("prize_type") == 0 ? (long) q.optDouble("prize_value", 0) : 0;
		for (JSONObject join : each(q, "joins")) {
			String user = join.getString("user_id");
			boolean win = has(winners, user);
			join.put("is_win", win ? 1 : 0).put("is_answer_right", has(rights, user) ? 1 : 0);
			if (win) {
				long pay = Math.min(prize + join.getLong("score"), q.getLong("escrow"));
				gold(user, pay);
				q.put("escrow", q.getLong("escrow") - pay);
			}
			tell(user, q, 3, win ? "恭喜，你在竞猜中获奖了" : "你参与的竞猜公布结果了");
		}
		gold(q.getString("user_id"), q.getLong("escrow"));
		q.put("escrow", 0).put("is_confirmed", 1);
		return null;
	}

	/** The guess as the lists and details show it to a user. */
	private JSONObject view(JSONObject q, String me) throws Exception {
		JSONObject v = server.person(new JSONObject(q, new String[] { "quiz_id", "content", "type", "deadline", "longitude", "latitude",
				"address", "prize_type", "prize_value", "prize_desc", "limited_num", "open_mode", "order_num", "participant_num",
				"comment_num", "is_finished", "is_confirmed", "publish_time", "files", "prizes", "evidences" }), q.getString("user_id"));
		JSONObject owner = server.record(q.getString("user_id"));
		JSONArray files = q.getJSONArray("files");
		boolean open = q.getString("user_id").equals(me) || q.optInt("is_finished") == 1;
		JSONArray answers = new JSONArray();
		for (JSONObject item : each(q, "answers")) {
			JSONObject answer = new JSONObject(item.toString());
			answers.put(open ? answer.put("is_correct_answer", answer.optInt("is_correct")) : answer);
		}
		JSONObject join = join(q, me);
		v.put("user_id", q.get("user_id")).put("grade", owner.optInt("grade")).put("current_time", System.currentTimeMillis())
				.put("thumbnail_url", files.length() > 0 ? files.getJSONObject(0).optString("thumbnail_url") : "")
				.put("topic_name", topic(q.optString("topic_id"))).put("quiz_answer_type", answers.length() > 0 ? 1 : 0)
				.put("answers", answers).put("is_set_correct_answer", correct(q) == null ? 0 : 1)
				.put("quiz_status", q.optInt("is_finished") == 0 ? 0 : q.optInt("is_confirmed") == 0 ? 1 : 2)
				.put("is_invited", has(q.optJSONArray("user_ids"), me) ? 1 : 0)
				.put("is_friend", has(owner.optJSONArray("friend_ids"), me) ? 1 : 0)
				.put("is_fans", has(server.record(me).optJSONArray("concern_ids"), q.getString("user_id")) ? 1 : 0)
				.put("is_need_score", q.optInt("prize_type") == 0 ? 1 : 0).put("is_join", join == null ? 0 : 1);
		if (open && answers.length() == 0) {
			v.put("correct_answer", q.optString("answer"));
		}
		if (join != null) {
			v.put("user_answer", answers.length() > 0 ? join.getString("answer_id") : join.getString("answer"))
					.put("join_time", join.get("create_time")).put("is_win", join.optInt("is_win"))
					.put("is_answer_right", right(q, join) ? 1 : 0);
		}
		return v;
	}

	/** Puts the guess's correct answer in the body of /quiz/result_confirm.html or /quiz/result.html. */
	private JSONObject correct(JSONObject q, JSONObject body) throws Exception {
		JSONObject answer = correct(q);
		body.put("participant_num", q.get("participant_num")).put("quiz_answer_type", q.getJSONArray("answers").length() > 0 ? 1 : 0);
		if (answer != null) {
			body.put("answer_type", answer.optInt("answer_type")).put("answer", answer.optString("answer"))
					.put("file_url", answer.optString("file_url")).put("thumbnail_url", answer.optString("thumbnail_url"))
					.put("duration", answer.optInt("duration")).put("answer_order_num", index(q, answer) + 1);
		}
		return body;
	}

	/** The correct answer: the option marked correct, or for a text guess {answer}; null while none is set. */
	private JSONObject correct(JSONObject q) throws Exception {
		for (JSONObject item : each(q, "answers")) {
			if (item.optInt("is_correct") == 1) {
				return item;
			}
		}
		return q.getJSONArray("answers").length() == 0 && !q.optString("answer").isEmpty() ? new JSONObject().put("answer", q.get("answer")) : null;
	}

	/** Whether the join answered right: as the publisher confirmed, or else against the correct answer. */
	private boolean right(JSONObject q, JSONObject join) throws Exception {
		JSONObject answer = correct(q);
		if (q.optInt("is_confirmed") == 1) {
			return join.optInt("is_answer_right") == 1;
		}
		return answer != null && (answer.has("answer_id") ? answer.getString("answer_id").equals(join.optString("answer_id"))
				: answer.getString("answer").equals(join.optString("answer")));
	}

	private boolean mayJoin(JSONObject q, String me) throws Exception {
		String owner = q.getString("user_id");
		switch (q.getInt("open_mode")) {
		case 0:
			return has(server.record(owner).optJSONArray("friend_ids"), me);
		case 1:
			return has(q.optJSONArray("user_ids"), me);
		default:
			return has(server.record(me).optJSONArray("concern_ids"), owner);
		}
	}

	/** A joiner of the guess as the result screens show it. */
	private JSONObject joiner(JSONObject q, JSONObject join) throws Exception {
		boolean options = q.getJSONArray("answers").length() > 0;
		return server.person(new JSONObject(), join.getString("user_id")).put("user_id", join.get("user_id"))
				.put("user_answer", options ? join.getString("answer_id") : join.getString("answer"))
				.put("is_answer_right", right(q, join) ? 1 : 0);
	}

	private JSONObject quiz(String id) throws Fail {
		JSONObject q = first(server.quizzes, "quiz_id", id);
		if (q == null) {
			throw new Fail(Status.InfoNoData);
		}
		return q;
	}

	/** A guess of the session's user. */
	private JSONObject own(Call call, String id) throws Exception {
		JSONObject q = quiz(id);
		if (!q.getString("user_id").equals(call.user())) {
			throw new Fail(Status.ErrUnkown);
		}
		return q;
	}

	/** The user's join of the guess, or null (People counts a user's joined guesses with it). */
	static JSONObject join(JSONObject q, String user) {
		return first(each(q, "joins"), "user_id", user);
	}

	private static JSONObject answer(JSONObject q, String answerId) {
		return first(each(q, "answers"), "answer_id", answerId);
	}

	private static int index(JSONObject q, JSONObject answer) throws Exception {
		JSONArray answers = q.getJSONArray("answers");
		for (int i = 0; i < answers.length(); i++) {
			if (answers.getJSONObject(i).getString("answer_id").equals(answer.optString("answer_id"))) {
				return i;
			}
		}
		return -1;
	}

	private String topic(String id) throws Exception {
		JSONObject topic = first(each(server.seed, "topics"), "id", id);
		return topic == null ? "" : topic.getString("name");
	}

	private void gold(String user, long amount) throws Exception {
		GuessServer.addBalance(server.record(user), "score_balance", amount);
	}

	/** Leaves a guess message opening the guess as published (4) or joined (3). */
	private void tell(String user, JSONObject q, int type, String content) throws Exception {
		server.leaveMessage(user, 1, "竞猜消息", content, new JSONObject().put("guess_id_key", q.get("quiz_id")).put("guess_type_key", type));
	}

	/** Uploads have no separate thumbnail: it is the file itself. */
	private static JSONObject thumbnail(JSONObject file) throws Exception {
		return file.put("thumbnail_url", file.optString("file_url"));
	}
}
