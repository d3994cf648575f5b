// Stand-in of the app's own server: the paths of square and store: hot lists, topics, search, goods, beans and diamonds.
package com.zaldefen.guess.server;

import com.zaldefen.guess.business.common.protocol.ProcessStatus.Status;
import com.zaldefen.guess.server.GuessServer.Call;
import com.zaldefen.guess.server.GuessServer.Fail;

import static com.zaldefen.guess.server.GuessServer.addBalance;
import static com.zaldefen.guess.server.GuessServer.each;
import static com.zaldefen.guess.server.GuessServer.first;
import static com.zaldefen.guess.server.GuessServer.spend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Square: lists of the guesses of GuessServer.quizzes that are not secret (open_mode 1); a guess's category is its topic's
 * (seed "topics"), and the hot list's guesses are those of the first category. Paged lists go newest first by
 * order_num, order_by 1 continuing after order_num; an empty page answers InfoNoData.
 * Store: the seed's goods and diamond tiers; balances on the user records (score_balance beans, diamond_balance,
 * bonus_balance change, whose entries People's bonus() records; coupon_balance counts the coupons not used that People
 * keeps in "benefits"); a purchase goes to one of the user's "addresses"
 * (kept by People) and is recorded in the user record's "orders" under the names /user/my_order_list.html answers with.
 * The credits mall's address is a page here, its query the session user's id (uid) and beans (credits).
 * WeChat pay is a billing stand-in: a trade stays unpaid unless a test calls pay(trade_no).
 */
public class SquareStore {
	static final int BEANS_PER_DIAMOND = 1000;
	private static final String[] CARD = {"quiz_id", "user_id", "content", "type", "participant_num", "comment_num",
			"order_num", "deadline", "is_finished", "prize_type", "prize_value", "star_num"};
	private static final String[] ASSET = {"bonus_balance", "score_balance", "empiric_value", "diamond_balance",
			"resource_balance"};

	private final GuessServer server;
	/** WeChat trades by trade_no: {user_id, amount (fen), paid, credited}. */
	private final Map<String, JSONObject> trades = new HashMap<>();

	SquareStore(GuessServer server) throws Exception {
		this.server = server;
		for (JSONObject goods : each(server.seed, "goods")) {
			server.files.put("goods/" + goods.getString("id") + ".html", ("<html><body><h1>" + goods.getString("name")
					+ "</h1><p>" + goods.getString("description") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
		}
		server.on("/square/hot_list.html", call -> hotList());
		server.on("/square/category_quiz_list.html", call -> page(call.in, quizzes(q -> category(q).equals(call.in.optString("category")))));
		server.on("/square/topic_quiz_list.html", call -> page(call.in, quizzes(q -> q.optString("topic_id").equals(call.in.optString("topic_id")))));
		server.on("/square/search_quiz.html", call -> page(call.in, quizzes(q -> q.optString("content").contains(call.in.optString("keyword")))));
		server.on("/square/topic_list.html", call -> page(call.in, topics("")));
		server.on("/square/search_topic.html", call -> page(call.in, topics(call.in.optString("keyword"))));
		server.on("/square/search_user.html", call -> searchUser(call.in.optString("keyword")));
		server.on("/user/get_asset.html", call -> {
			JSONObject user = server.record(call.user());
			JSONObject asset = new JSONObject();
			for (String key : ASSET) {
				asset.put(key, user.has(key) ? user.get(key) : 0);
			}
			int coupons = 0;
			for (JSONObject coupon : each(user, "benefits")) {
				coupons += coupon.optInt("status") == 0 ? 1 : 0;
			}
			return asset.put("coupon_balance", coupons);
		});
		server.on("/mall/goods_list.html", call -> goodsList(call.in));
		server.on("/mall/diamond_list.html", call -> server.seed.getJSONArray("diamonds"));
		server.files.put("mall/credits.html", "<html><body><h1>积分商城</h1></body></html>".getBytes(StandardCharsets.UTF_8));
		server.on("/mall/get_duiba_autologin_url.html", call -> new JSONObject().put("autologin_url", server.url()
				+ "/mall/credits.html?uid=" + call.user() + "&credits=" + server.record(call.user()).optLong("score_balance")));
		server.on("/mall/buy_goods.html", this::buyGoods);
		server.on("/mall/buy_beans.html", call -> {
			JSONObject user = server.record(call.user());
			int diamonds = call.in.optInt("pay_diamond_num");
			if (diamonds <= 0) {
				throw new Fail(Status.ErrUnkown);
			}
			spend(user, "diamond_balance", diamonds);
			addBalance(user, "score_balance", diamonds * BEANS_PER_DIAMOND);
			return null;
		});
		server.on("/mall/buy_diamond.html", call -> {
			JSONObject user = server.record(call.user());
			checkPay(user, call.in.optString("pay_encrypt"));
			JSONObject tier = first(each(server.seed, "diamonds"), "id", call.in.optString("diamond_id"));
			if (tier == null) {
				throw new Fail(Status.ErrGoodIsNull);
			}
			if (user.optDouble("bonus_balance", 0) < tier.getInt("price")) {
				throw new Fail(Status.ErrGoldNotSufficient);
			}
			server.people.bonus(call.user(), "购买钻石", -tier.getInt("price"), 2, tier.getInt("diamond_num") + "钻石");
			addBalance(user, "diamond_balance", tier.getInt("diamond_num"));
			return null;
		});
		server.on("/pay/recharge.html", call -> {
			checkPay(server.record(call.user()), call.in.optString("pay_encrypt"));
			String tradeNo = UUID.randomUUID().toString().replace("-", "");
			trades.put(tradeNo, new JSONObject().put("user_id", call.user()).put("amount", call.in.optInt("amount")).put("paid", false));
			return new JSONObject().put("trade_no", tradeNo).put("prepay_id", tradeNo)
					.put("nonce_str", UUID.randomUUID().toString().replace("-", ""))
					.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		});
		server.on("/pay/query_recharge.html", call -> {
			JSONObject trade = trades.get(call.in.optString("trade_no"));
			if (trade == null || !trade.getString("user_id").equals(call.user())) {
				throw new Fail(Status.InfoNoData);
			}
			if (!trade.getBoolean("paid")) {
				throw new Fail(Status.PayInProgress);
			}
			if (!trade.optBoolean("credited")) {
				server.people.bonus(call.user(), "微信充值", trade.getInt("amount") / 100.0, 0, call.in.optString("trade_no"));
				trade.put("credited", true);
			}
			return null;
		});
	}

	/** Marks a WeChat trade paid: only a test calls this, as the payer. */
	public void pay(String tradeNo) throws Exception {
		trades.get(tradeNo).put("paid", true);
	}

	private JSONObject hotList() throws Exception {
		JSONArray categories = server.seed.getJSONArray("categories");
		List<JSONObject> hot = quizzes(q -> true);
		hot.sort(Comparator.comparingInt((JSONObject q) -> q.optInt("participant_num")).reversed());
		JSONArray vips = new JSONArray();
		for (JSONObject user : server.users.values()) {
			if (user.optInt("grade") > 1) {
				String id = user.getString("user_id");
				vips.put(server.person(new JSONObject().put("user_id", id), id));
			}
		}
		String first = categories.length() > 0 ? categories.getString(0) : null;
		return new JSONObject().put("top_quizs", new JSONArray(hot.subList(0, Math.min(5, hot.size())))).put("categorys", categories)
				.put("all_quizs", new JSONArray(newest(quizzes(q -> category(q).equals(first))))).put("vip_users", vips);
	}

	private JSONArray searchUser(String keyword) throws Exception {
		JSONArray found = new JSONArray();
		for (JSONObject user : server.users.values()) {
			if (!keyword.isEmpty() && (user.optString("nickname").contains(keyword) || user.optString("cell_num").equals(keyword))) {
				String id = user.getString("user_id");
				JSONObject row = server.person(new JSONObject().put("user_id", id), id);
				List<JSONObject> own = newest(quizzes(q -> q.optString("user_id").equals(id)));
				if (!own.isEmpty()) {
					row.put("quiz_id", own.get(0).opt("quiz_id")).put("content", own.get(0).opt("content"));
				}
				found.put(row);
			}
		}
		if (found.length() == 0) {
			throw new Fail(Status.InfoNoData);
		}
		return found;
	}

	/** The guesses not secret that the filter takes, as list rows with their publisher's fields. */
	private List<JSONObject> quizzes(Predicate<JSONObject> filter) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject quiz : server.quizzes) {
			if (quiz.optInt("open_mode") != 1 && filter.test(quiz)) {
				JSONArray files = quiz.optJSONArray("files");
				rows.add(server.person(new JSONObject(quiz, CARD), quiz.optString("user_id"))
						.put("thumbnail_url", files != null && files.length() > 0 ? files.getJSONObject(0).optString("file_url") : ""));
			}
		}
		return rows;
	}

	private String category(JSONObject quiz) {
		JSONObject topic = first(each(server.seed, "topics"), "id", quiz.optString("topic_id"));
		return topic == null ? "" : topic.optString("category");
	}

	/** The seed's topics whose name holds the keyword, each with its count of listed guesses. */
	private List<JSONObject> topics(String keyword) throws Exception {
		List<JSONObject> topics = new ArrayList<>();
		for (JSONObject topic : each(server.seed, "topics")) {
			if (topic.getString("name").contains(keyword)) {
				int count = quizzes(q -> q.optString("topic_id").equals(topic.optString("id"))).size();
				topics.add(new JSONObject(topic.toString()).put("quiz_num", count));
			}
		}
		return topics;
	}

	/** Goods of the price type (0 beans, 1 diamonds) and query type (1 carousel, 2 list), after order_num if given. */
	private JSONArray goodsList(JSONObject in) throws Exception {
		List<JSONObject> goods = new ArrayList<>();
		for (JSONObject item : each(server.seed, "goods")) {
			if (item.getInt("price_type") == in.optInt("price_type") && item.getInt("query_type") == in.optInt("query_type")) {
				goods.add(new JSONObject(item.toString()).put("url", server.url() + "/goods/" + item.getString("id") + ".html"));
			}
		}
		return take(goods, in.optLong("order_num", Long.MAX_VALUE), in.optInt("size"));
	}

	private Object buyGoods(Call call) throws Exception {
		JSONObject user = server.record(call.user());
		JSONObject goods = first(each(server.seed, "goods"), "id", call.in.optString("goods_id"));
		int num = Math.max(1, call.in.optInt("buy_num"));
		if (goods == null || goods.getInt("balance") < num) {
			throw new Fail(Status.ErrGoodIsNull);
		}
		int bought = 0;
		for (JSONObject order : each(user, "orders")) {
			bought += order.getString("goods_id").equals(goods.getString("id")) ? order.getInt("buy_num") : 0;
		}
		if (goods.has("buy_limit") && bought + num > goods.getInt("buy_limit")) {
			throw new Fail(Status.ErrGoodIsRepeat);
		}
		JSONObject address = first(each(user, "addresses"), "id", call.in.optString("address_id"));
		if (address == null) {
			throw new Fail(Status.InfoNoData);
		}
		spend(user, goods.getInt("price_type") == 0 ? "score_balance" : "diamond_balance", goods.getInt("price") * num);
		goods.put("balance", goods.getInt("balance") - num).put("sale_num", goods.getInt("sale_num") + num);
		GuessServer.list(user, "orders").put(new JSONObject(goods, new String[] {"name", "image_url", "price", "price_type"})
				.put("goods_id", goods.getString("id")).put("buy_num", num).put("status", 0)
				.put("create_time", server.now()).put("address", address.optString("detail_address"))
				.put("cell_num", address.optString("cell_num")).put("receiver", address.optString("receiver")));
		return null;
	}

	/** pay_encrypt is RSA text of {pay_pwd, encrypt}; its pay_pwd must be the user's. */
	private void checkPay(JSONObject user, String payEncrypt) throws Exception {
		String payPwd;
		try {
			payPwd = new JSONObject(server.decrypt(payEncrypt)).optString("pay_pwd");
		} catch (Exception e) {
			payPwd = null;
		}
		if (payPwd == null || !payPwd.equals(user.optString("pay_pwd", null))) {
			throw new Fail(Status.ErrPayPwdWrong);
		}
	}

	private static JSONArray page(JSONObject in, List<JSONObject> items) throws Fail {
		return take(items, in.optInt("order_by") == 1 ? in.optLong("order_num") : Long.MAX_VALUE, in.optInt("size"));
	}

	/** Up to size items (20 without one) with order_num below after, newest first; none answers InfoNoData. */
	private static JSONArray take(List<JSONObject> items, long after, int size) throws Fail {
		JSONArray page = GuessServer.page(items, "order_num", after, size > 0 ? size : 20, true);
		if (page.length() == 0) {
			throw new Fail(Status.InfoNoData);
		}
		return page;
	}

	private static List<JSONObject> newest(List<JSONObject> items) {
		items.sort(Comparator.comparingLong((JSONObject item) -> item.optLong("order_num")).reversed());
		return items;
	}
}
