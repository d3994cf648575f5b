// Stand-in of the app's own server: the paths of the user's own pages, friends, groups, addresses, wallet, pay password and V authentication.
package com.zaldefen.guess.server;

import com.zaldefen.guess.business.common.protocol.ProcessStatus.Status;
import com.zaldefen.guess.server.GuessServer.Fail;

import static com.zaldefen.guess.server.GuessServer.find;
import static com.zaldefen.guess.server.GuessServer.first;
import static com.zaldefen.guess.server.GuessServer.list;
import static com.zaldefen.guess.server.GuessServer.strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State kept here, records under the wire's field names:
 * <pre>
 * applications  {id, user_id (applicant), friend_id (asked), confirm (0 waiting, 1 confirmed, 2 ignored), read, create_time}
 * groups        {group_id, user_id (owner), group_name, friend_ids}
 * followTimes   "follower/followed" -> when the follow began (the follow lists' paging cursor)
 * </pre>
 * On the user record: friend_ids (both sides hold the pair), blacklist_ids (friends the user blocked), concern_ids
 * (the users it follows), nickname and portrait_url (update_info), pay_pwd, upgrade_status (-1 never applied, 0 waiting)
 * and upgrade (the application), invite_num (invitations sent), "addresses" {id, receiver, cell_num, detail_address,
 * is_default}, "bonus_history" (the change balance's entries, bonus() records one), "benefits" (coupons, grant()
 * gives one), and the "orders" SquareStore records. server.people is this.
 */
public class People {
	private final GuessServer server;
	private final List<JSONObject> applications = new ArrayList<>();
	private final List<JSONObject> groups = new ArrayList<>();
	private final Map<String, Long> followTimes = new HashMap<>();
	private int ids;

	People(GuessServer server) {
		this.server = server;

		// Mine tab, own profile, another user
		server.on("/user/get_my_info.html", call -> {
			String me = call.user();
			int unreadMessages = 0;
			for (JSONObject message : server.messages) {
				unreadMessages += message.getString("to").equals(me) && !message.getBoolean("read") && !message.optBoolean("deleted") ? 1 : 0;
			}
			int unreadApplications = 0;
			for (JSONObject apply : find(applications, "friend_id", me)) {
				unreadApplications += apply.getBoolean("read") ? 0 : 1;
			}
			return new JSONObject().put("upgrade_status", server.record(me).optInt("upgrade_status", -1))
					.put("concern_num", follows(me, false).size()).put("fans_num", follows(me, true).size())
					.put("medal_num", 0).put("publish_quiz_num", find(server.quizzes, "user_id", me).size())
					.put("join_quiz_num", joined(me).size()).put("friend_num", friends(me).size())
					.put("unread_msg_num", unreadMessages).put("unread_friend_check_num", unreadApplications);
		});
		server.on("/user/update_info.html", call -> {
			String me = call.user();
			String value = call.in.optString("update_value");
			switch (call.in.optInt("update_type")) {
			case 1:
				server.accounts.checkNickname(me, value);
				server.record(me).put("nickname", value);
				return null;
			case 2:
				server.record(me).put("portrait_url", value);
				return null;
			default:
				throw new Fail(Status.ErrUnkown);
			}
		});
		server.on("/user/get_other_detail.html", call -> {
			String me = call.user();
			String id = call.in.optString("user_id");
			JSONObject record = server.record(id);
			JSONObject detail = brief(record, "user_id").put("score_balance", record.optLong("score_balance"))
					.put("diamond_balance", record.optLong("diamond_balance")).put("is_concern", has(me, "concern_ids", id) ? 1 : 0)
					.put("is_friend", friendState(me, id)).put("medal_urls", new JSONArray()).put("tags", tags(record));
			for (String side : new String[] { "concern", "fans" }) {
				JSONArray urls = new JSONArray();
				List<String> list = follows(id, side.equals("fans"));
				for (String other : list) {
					urls.put(server.record(other).optString("portrait_url"));
				}
				detail.put(side + "_num", list.size()).put(side + "_urls", urls);
			}
			String[] kinds = { "publish", "join" };
			for (String kind : kinds) {
				List<JSONObject> list = kind.equals("publish") ? find(server.quizzes, "user_id", id) : joined(id);
				detail.put(kind + "_quiz_num", list.size());
				if (!list.isEmpty()) {
					JSONObject last = list.get(list.size() - 1);
					detail.put(kind + "_quiz_id", last.opt("quiz_id")).put(kind + "_content", last.opt("content"))
							.put(kind + "_participant_num", last.optInt("participant_num"))
							.put(kind + "_deadline", last.optLong("deadline"))
							.put(kind + "_finished", last.optLong("deadline") < System.currentTimeMillis() ? 1 : 0);
				}
			}
			return detail;
		});

		// Follow, follows and fans
		server.on("/user/concern.html", call -> {
			String me = call.user();
			String id = call.in.optString("user_id");
			server.record(id);
			if (!id.equals(me) && !has(me, "concern_ids", id)) {
				list(server.record(me), "concern_ids").put(id);
				followTimes.put(me + "/" + id, server.now());
			}
			return null;
		});
		server.on("/user/cancel_concern.html", call -> {
			remove(list(server.record(call.user()), "concern_ids"), call.in.optString("user_id"));
			return null;
		});
		server.on("/user/get_user_concerns.html", call -> {
			String me = call.user();
			boolean fans = call.in.optInt("query_type") == 2;
			List<JSONObject> rows = new ArrayList<>();
			String user = call.in.optString("user_id");
			for (String id : follows(user, fans)) {
				rows.add(brief(server.record(id), "user_id").put("is_concern", has(me, "concern_ids", id) ? 1 : 0).put("is_friend", friendState(me, id))
						.put("create_time", followTimes.getOrDefault(fans ? id + "/" + user : user + "/" + id, 0L)));
			}
			return page(rows, call.in.optLong("create_time", Long.MAX_VALUE), call.in.optInt("size"));
		});

		// Contacts, phone book and invite, friend requests
		server.on("/user/get_friend_list.html", call -> {
			String me = call.user();
			List<String> ids = friends(me);
			if (call.in.has("group_id")) {
				ids.retainAll(strings(group(me, call.in.getString("group_id")).getJSONArray("friend_ids")));
			}
			JSONArray list = new JSONArray();
			for (String id : ids) {
				list.put(brief(server.record(id), "friend_id").put("blacklist", has(me, "blacklist_ids", id) ? 1 : 0));
			}
			return list;
		});
		server.on("/user/defriend.html", call -> {
			String me = friendOf(call.user(), call.in.optString("friend_id"));
			list(server.record(me), "blacklist_ids").put(call.in.optString("friend_id"));
			return null;
		});
		server.on("/user/delete_friend.html", call -> {
			String me = call.user();
			String id = call.in.optString("friend_id");
			friendOf(me, id);
			for (String[] pair : new String[][] { { me, id }, { id, me } }) {
				remove(list(server.record(pair[0]), "friend_ids"), pair[1]);
				remove(list(server.record(pair[0]), "blacklist_ids"), pair[1]);
			}
			for (JSONObject group : find(groups, "user_id", me)) {
				remove(group.getJSONArray("friend_ids"), id);
			}
			return null;
		});
		server.on("/user/get_mail_user_list.html", call -> {
			call.user();
			List<String> cellNums = strings(call.in.optJSONArray("cell_nums"));
			JSONArray list = new JSONArray();
			for (JSONObject record : server.users.values()) {
				if (cellNums.contains(record.optString("cell_num"))) {
					list.put(brief(record, "user_id").put("cell_num", record.get("cell_num")));
				}
			}
			return list;
		});
		server.on("/user/invite_friend.html", call -> {
			JSONObject record = server.record(call.user());
			record.put("invite_num", record.optInt("invite_num") + 1);
			return null;
		});
		server.on("/user/apply_friend.html", call -> {
			String me = call.user();
			String id = call.in.optString("friend_id");
			server.record(id);
			if (!id.equals(me) && !has(me, "friend_ids", id)) {
				applications.remove(waiting(me, id));
				applications.add(new JSONObject().put("id", String.valueOf(++ids)).put("user_id", me).put("friend_id", id)
						.put("confirm", 0).put("read", false).put("create_time", server.now()));
				tell(id, me, 0, "好友请求", "请求添加您为好友");
			}
			return null;
		});
		server.on("/user/get_friend_apply_list.html", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject apply : find(applications, "friend_id", call.user())) {
				apply.put("read", true);
				list.put(brief(server.record(apply.getString("user_id")), "friend_id").put("id", apply.get("id"))
						.put("confirm", apply.get("confirm")).put("create_time", String.valueOf(apply.get("create_time"))));
			}
			return list;
		});
		server.on("/user/confirm_friend.html", call -> {
			String me = call.user();
			String id = call.in.optString("friend_id");
			JSONObject apply = waiting(id, me);
			if (apply == null) {
				throw new Fail(Status.InfoNoData);
			}
			boolean confirm = call.in.optInt("status") == 1;
			apply.put("confirm", confirm ? 1 : 2);
			if (confirm) {
				list(server.record(me), "friend_ids").put(id);
				list(server.record(id), "friend_ids").put(me);
				tell(id, me, 1, "好友请求", "已经添加您为好友了");
				server.taskProgress(me, "add_friend");
				server.taskProgress(id, "add_friend");
			}
			return null;
		});
		server.on("/user/delete_friend_apply.html", call -> {
			for (JSONObject apply : find(applications, "friend_id", call.user())) {
				if (apply.getString("id").equals(call.in.optString("friend_apply_id"))) {
					applications.remove(apply);
					return null;
				}
			}
			throw new Fail(Status.InfoNoData);
		});

		// Friend groups
		server.on("/user/get_friend_group_list.html", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject group : find(groups, "user_id", call.user())) {
				list.put(new JSONObject(group, new String[] { "group_id", "group_name", "friend_ids" })
						.put("friend_num", group.getJSONArray("friend_ids").length()));
			}
			return list;
		});
		server.on("/user/add_friend_group.html", call -> {
			JSONObject group = new JSONObject().put("group_id", String.valueOf(++ids)).put("user_id", call.user())
					.put("group_name", call.in.optString("group_name")).put("friend_ids", new JSONArray());
			groups.add(group);
			addMembers(group, call.in);
			return null;
		});
		server.on("/user/add_friend_to_group.html", call -> {
			addMembers(group(call.user(), call.in.optString("group_id")), call.in);
			return null;
		});
		server.on("/user/delete_friend_in_group.html", call -> {
			remove(group(call.user(), call.in.optString("group_id")).getJSONArray("friend_ids"), call.in.optString("friend_id"));
			return null;
		});
		server.on("/user/delete_friend_group.html", call -> {
			groups.remove(group(call.user(), call.in.optString("group_id")));
			return null;
		});
		server.on("/user/edit_friend_group.html", call -> {
			group(call.user(), call.in.optString("group_id")).put("group_name", call.in.optString("group_name"));
			return null;
		});

		// Addresses
		server.on("/user/address_list.html", call -> list(server.record(call.user()), "addresses"));
		server.on("/user/add_address.html", call -> {
			JSONObject record = server.record(call.user());
			JSONObject address = call.in.has("id") ? address(record, call.in.getString("id")) : null;
			if (address == null) {
				address = new JSONObject().put("id", String.valueOf(++ids)).put("is_default", 0);
				list(record, "addresses").put(address);
			}
			for (String key : new String[] { "receiver", "cell_num", "detail_address" }) {
				address.put(key, call.in.optString(key));
			}
			return null;
		});
		server.on("/user/set_default_address.html", call -> {
			JSONObject record = server.record(call.user());
			JSONObject chosen = address(record, call.in.optString("id"));
			JSONArray addresses = list(record, "addresses");
			for (int i = 0; i < addresses.length(); i++) {
				addresses.getJSONObject(i).put("is_default", addresses.getJSONObject(i) == chosen ? 1 : 0);
			}
			return null;
		});
		server.on("/user/delete_address.html", call -> {
			JSONObject record = server.record(call.user());
			remove(list(record, "addresses"), address(record, call.in.optString("id")));
			return null;
		});

		// Wallet: the history of the change balance, coupons, orders
		server.on("/user/my_bonus_history.html", call -> {
			JSONArray history = list(server.record(call.user()), "bonus_history");
			JSONArray list = new JSONArray();
			for (int i = history.length() - 1; i >= 0; i--) {
				list.put(history.get(i));
			}
			return list;
		});
		server.on("/benefit/user_benefit_list.html", call -> {
			JSONArray list = new JSONArray();
			JSONArray benefits = list(server.record(call.user()), "benefits");
			for (int i = 0; i < benefits.length(); i++) {
				JSONObject benefit = benefits.getJSONObject(i);
				if (benefit.optInt("thing_type") == call.in.optInt("thing_type")
						&& (!call.in.has("benefit_type_id") || call.in.getString("benefit_type_id").equals(benefit.optString("benefit_type_id")))) {
					list.put(benefit);
				}
			}
			return list;
		});
		server.on("/user/my_order_list.html", call -> {
			long cursor = call.in.optLong("create_time");
			return page(GuessServer.each(server.record(call.user()), "orders"), cursor > 0 ? cursor : Long.MAX_VALUE, call.in.optInt("size"));
		});

		// Pay password
		server.on("/user/set_pay_pwd.html", call -> {
			JSONObject record = server.record(call.user());
			if (!record.optString("password").equals(call.in.optString("encrypt"))) {
				throw new Fail(Status.ErrPassword);
			}
			record.put("pay_pwd", call.in.getString("pay_pwd"));
			return null;
		});
		server.on("/user/verify_pay_pwd.html", call -> {
			String payPwd = server.record(call.user()).optString("pay_pwd", null);
			if (payPwd == null || !payPwd.equals(call.in.optString("pay_pwd"))) {
				throw new Fail(Status.ErrPayPwdWrong);
			}
			return null;
		});

		// V authentication: the photos must be files uploaded here
		server.on("/user/apply_upgrade.html", call -> {
			JSONObject record = server.record(call.user());
			int status = record.optInt("upgrade_status", -1);
			if (status == 0 || status == 1 || record.optInt("grade") > 1) {
				throw new Fail(Status.ErrUidExist);
			}
			List<String> photos = strings(call.in.optJSONArray("id_photos"));
			if (photos.isEmpty()) {
				throw new Fail(Status.InfoNoData);
			}
			for (String photo : photos) {
				if (!server.files.containsKey(photo.replaceFirst("^.*/", ""))) {
					throw new Fail(Status.InfoNoData);
				}
			}
			record.put("upgrade", call.in).put("upgrade_status", 0);
			return null;
		});
	}

	/** The user's friends' ids. */
	private List<String> friends(String user) throws Exception {
		return strings(server.record(user).optJSONArray("friend_ids"));
	}

	/** Whether the ids under key on the user's record hold id. */
	private boolean has(String user, String key, String id) throws Exception {
		return GuessServer.has(server.record(user).optJSONArray(key), id);
	}

	/** The users the user follows, or for fans the users following the user. */
	private List<String> follows(String user, boolean fans) throws Exception {
		if (!fans) {
			return strings(server.record(user).optJSONArray("concern_ids"));
		}
		List<String> list = new ArrayList<>();
		for (JSONObject other : server.users.values()) {
			if (strings(other.optJSONArray("concern_ids")).contains(user)) {
				list.add(other.getString("user_id"));
			}
		}
		return list;
	}

	/** Changes the user's change balance (bonus_balance) by amount and records it in the history. */
	public JSONObject bonus(String user, String name, double amount, int rechargeType, String remark) throws Exception {
		JSONObject record = server.record(user);
		GuessServer.addBalance(record, "bonus_balance", amount);
		long time = server.now();
		JSONObject entry = new JSONObject().put("id", String.valueOf(++ids)).put("name", name).put("amount", amount)
				.put("balance", record.get("bonus_balance")).put("recharge_type", rechargeType).put("trade_number", "T" + time)
				.put("remark", remark).put("create_time", String.valueOf(time));
		list(record, "bonus_history").put(entry);
		return entry;
	}

	/** Gives the user a coupon of the benefit (a seed "benefits" entry), not used yet, with its own consume code. */
	public JSONObject grant(String user, JSONObject benefit) throws Exception {
		String id = String.valueOf(++ids);
		long time = server.now();
		JSONObject coupon = new JSONObject(benefit, new String[] { "value", "description", "benefit_type_id", "logo_url", "bg_url" })
				.put("id", id).put("name", benefit.optString("benefit_name")).put("thing_type", benefit.optInt("benefit_goods_type"))
				.put("source_id", benefit.optString("benefit_id")).put("status", 0).put("create_time", String.valueOf(time))
				.put("consume_code", "C" + id + "-" + time);
		list(server.record(user), "benefits").put(coupon);
		return coupon;
	}

	/** The fields the lists show of a user (server.person and its grade), the id under the list's key. */
	private JSONObject brief(JSONObject record, String idKey) throws Exception {
		String id = record.getString("user_id");
		return server.person(new JSONObject().put(idKey, id), id).put("grade", record.optInt("grade"));
	}

	/** The names of the labels the user saved (label_ids on the record, names from seed "labels"). */
	private JSONArray tags(JSONObject record) throws Exception {
		JSONArray names = new JSONArray();
		if (record.has("label_ids")) {
			JSONArray labels = server.accounts.labels(record.getJSONArray("label_ids"));
			for (int i = 0; i < labels.length(); i++) {
				names.put(labels.getJSONObject(i).getString("label_name"));
			}
		}
		return names;
	}

	/** Leaves the user a social message from another: social_type_key 0 request, 1 added. */
	private void tell(String to, String from, int socialType, String title, String content) throws Exception {
		server.leaveMessage(to, 2, title, server.record(from).optString("nickname") + content,
				new JSONObject().put("user_id", from).put("social_type_key", socialType));
	}

	/** The quizzes the user joined. */
	private List<JSONObject> joined(String user) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject quiz : server.quizzes) {
			if (Guesses.join(quiz, user) != null) {
				list.add(quiz);
			}
		}
		return list;
	}

	/** 1 friends, 2 the user's application to id waits, 0 neither. */
	private int friendState(String user, String id) throws Exception {
		return has(user, "friend_ids", id) ? 1 : waiting(user, id) != null ? 2 : 0;
	}

	private JSONObject waiting(String user, String id) {
		for (JSONObject apply : find(applications, "user_id", user)) {
			if (apply.optString("friend_id").equals(id) && apply.optInt("confirm") == 0) {
				return apply;
			}
		}
		return null;
	}

	/** The user, when id is one of the user's friends; InfoNoData otherwise. */
	private String friendOf(String user, String id) throws Exception {
		if (!has(user, "friend_ids", id)) {
			throw new Fail(Status.InfoNoData);
		}
		return user;
	}

	private JSONObject group(String user, String id) throws Fail {
		JSONObject group = first(find(groups, "user_id", user), "group_id", id);
		if (group == null) {
			throw new Fail(Status.InfoNoData);
		}
		return group;
	}

	/** Adds the request's friend_ids that are the owner's friends and not yet members. */
	private void addMembers(JSONObject group, JSONObject in) throws Exception {
		JSONArray members = group.getJSONArray("friend_ids");
		for (String id : strings(in.optJSONArray("friend_ids"))) {
			if (has(group.getString("user_id"), "friend_ids", id) && !strings(members).contains(id)) {
				members.put(id);
			}
		}
	}

	private static JSONObject address(JSONObject record, String id) throws Exception {
		JSONObject address = first(GuessServer.each(record, "addresses"), "id", id);
		if (address == null) {
			throw new Fail(Status.InfoNoData);
		}
		return address;
	}

	/** Removes each element equal to the item (a String, or the same JSONObject). */
	private static void remove(JSONArray array, Object item) {
		for (int i = array.length() - 1; i >= 0; i--) {
			if (item.equals(array.opt(i))) {
				array.remove(i);
			}
		}
	}

	/** One page, newest first by create_time: the items before the cursor, at most size (20 for none). */
	private static JSONArray page(List<JSONObject> items, long cursor, int size) {
		return GuessServer.page(items, "create_time", cursor, size > 0 ? size : 20, true);
	}
}
