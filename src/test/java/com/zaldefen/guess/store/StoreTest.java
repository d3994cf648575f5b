/*
 * Runs the store against the server record me, seeded in @Before with 5000 beans, 8 diamonds, 10
 * bonus balance, a pay password and one default address. Tests open the mall tab, tap goods in the
 * grid and popups, and go through the address list, charge, payment and WeChat result screens.
 * They then assert on toasts and on me, which the server updates in place. openStore keeps its
 * ActivityController in mainController so a test can hand the payment result back to the same
 * MainActivity through newIntent. buy, pay, goodsIntent and diamondPayment start the later screens
 * directly from an intent, skipping the earlier taps.
 */
package com.zaldefen.guess.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zaldefen.guess.AppTest;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.module.Goods;
import com.zaldefen.guess.business.common.module.PayMoneyInfo;
import com.zaldefen.guess.business.common.protocol.ProcessStatus.Status;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.business.store.ui.CreditActivity;
import com.zaldefen.guess.business.store.ui.StoreWebActivity;
import com.zaldefen.guess.business.user.ui.ChargeDiamondActivity;
import com.zaldefen.guess.business.user.ui.UserAddressListActivity;
import com.zaldefen.guess.business.user.ui.UserPaymentActivity;
import com.zaldefen.guess.server.GuessServer;
import com.zaldefen.guess.util.Const;
import com.zaldefen.guess.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The store tab, its goods and their pages, buying goods to an address, beans for diamonds, buying diamonds. */
public class StoreTest extends AppTest {
	/**
	 * The live server record: tests read balances and orders from it after the server has acted.
	 */
	protected JSONObject me;
	private ActivityController<MainActivity> mainController;

	@Before
	public void user() throws Exception {
		String id = server.newUser("13800000001", "secret", "小明");
		me = server.users.get(id).put("score_balance", 5000).put("diamond_balance", 8).put("bonus_balance", 10).put("pay_pwd", "123456")
				.put("addresses", new JSONArray().put(new JSONObject().put("id", "a1").put("receiver", "小明").put("cell_num", "13800000001")
						.put("detail_address", "北京市海淀区").put("is_default", 1)));
		// The cached user is marked as having a pay password, matching the pay_pwd stored on the
		// server.
		loginAs(id).setPayPwdSetted(true);
		Cache.getInstance().setPublicKey(server.publicKey());
	}

	@Test
	public void browseStore() throws Exception {
		MainActivity main = openStore();
		// The 8 seeded diamonds.
		assertEquals("8", text(main, R.id.store_home_diamond_num));
		tapGoods(main, "电影票");
		PopupWindow popup = popup();
		assertEquals("电影票", text(popup.getContentView(), R.id.store_home_product_name));
		popup.getContentView().findViewById(R.id.store_home_product_image).performClick();
		StoreWebActivity page = open(main);
		String url = shadowOf((WebView) page.findViewById(R.id.store_goods_web)).getLastLoadedUrl();
		// The goods page URL is served by the test server, and its body carries the goods' rules
		// text.
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("每人限兑一张"));

		// The topic button switches the store to another page of goods, where the movie ticket no
		// longer appears.
		main.findViewById(R.id.store_action_bar).findViewById(R.id.title_bar_topic).performClick();
		idleUntil(() -> goodsAt(main, "话费充值卡") >= 0);
		assertEquals(-1, goodsAt(main, "电影票"));
	}

	@Test
	public void pageWithoutCarouselGoodsEndsItsLoading() throws Exception {
		MainActivity main = openStore();
		// 充电宝, the only goods of the diamond carousel
		server.seed.getJSONArray("goods").remove(4);
		main.findViewById(R.id.store_action_bar).findViewById(R.id.title_bar_topic).performClick();
		// Running the tasks already due lets the switch start and show its dialog before the wait
		// for it to close.
		idleFor(0);
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void creditsMallOpensWithItsExtras() throws Exception {
		// The listener is static: only this test's tap may set it.
		CreditActivity.creditsListener = null;
		MainActivity main = openStore();
		GridView grid = main.findViewById(R.id.store_home_product_list);
		int cell = goodsAt(main, "积分商城");
		// The exchange area inside a fresh cell view is clicked, not the cell itself.
		grid.getAdapter().getView(cell, null, grid).findViewById(R.id.store_home_exchange_layout).performClick();
		Intent intent = started(main, CreditActivity.class);
		// The URL is the server's credits page with the user's id and the 5000-bean balance as
		// credits.
		assertEquals(server.url() + "/mall/credits.html?uid=" + me.getString("user_id") + "&credits=5000", intent.getStringExtra("url"));
		assertNotNull(CreditActivity.creditsListener);
		CreditActivity credit = Robolectric.buildActivity(CreditActivity.class, intent).setup().get();
		assertEquals(intent.getStringExtra("url"), shadowOf((WebView) credit.findViewById(R.id.credit_web)).getLastLoadedUrl());
	}

	@Test
	public void buyGoods() throws Exception {
		MainActivity main = openStore();
		tapGoods(main, "电影票");
		popup().getContentView().findViewById(R.id.store_home_do_shop).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(UserAddressListActivity.class.getName(), intent.getComponent().getClassName());

		assertEquals(str(R.string.tip_store_home_shopping_success), buy(intent));
		// The movie ticket costs 1000 beans: 5000 goes to 4000.
		assertEquals(4000, me.getLong("score_balance"));
		// The order records the goods name and the default seeded address.
		JSONObject order = me.getJSONArray("orders").getJSONObject(0);
		assertEquals("电影票", order.getString("name"));
		assertEquals("北京市海淀区", order.getString("address"));
	}

	@Test
	public void refusedPurchasesSayWhy() throws Exception {
		assertEquals(str(R.string.tip_store_home_shopping_success), buy(goodsIntent("3")));
		// Goods 3 is limited per user, so the second purchase is refused as forbidden.
		assertEquals(str(R.string.tip_store_home_shopping_fail_forbidden), buy(goodsIntent("3")));
		// The balance is raised before goods 2, and its stock is gone after one sale.
		me.put("score_balance", 50000);
		assertEquals(str(R.string.tip_store_home_shopping_success), buy(goodsIntent("2")));
		assertEquals(str(R.string.tip_store_home_shopping_fail_sale_out), buy(goodsIntent("2")));
		// Only the two accepted purchases created orders.
		assertEquals(2, me.getJSONArray("orders").length());
	}

	@Test
	public void tooFewBeansLeadToTheExchange() throws Exception {
		MainActivity main = openStore();
		tapGoods(main, "蓝牙耳机");
		popup().getContentView().findViewById(R.id.store_home_do_shop).performClick();
		// With too few beans, the buy tap only asks for confirmation and starts nothing yet.
		assertNull(shadowOf(main).getNextStartedActivity());
		tapInDialog(R.string.title_store_sure);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ChargeDiamondActivity.class.getName(), intent.getComponent().getClassName());
		// The charge screen is told it was opened for beans.
		assertEquals("source_beans", intent.getStringExtra("type"));
	}

	@Test
	public void diamondsForBeans() throws Exception {
		MainActivity main = openStore();
		main.findViewById(R.id.store_home_beans_layout).performClick();
		// The 5-diamond option: diamonds go from 8 to 3 and beans from 5000 to 10000, or 1000
		// beans per diamond.
		popup().getContentView().findViewById(R.id.store_recharge_diamond_5).performClick();
		tapInDialog(R.string.title_store_sure);
		idleUntil(() -> text(main, R.id.store_home_beans_num).equals("10000"));
		assertEquals("3", text(main, R.id.store_home_diamond_num));
	}

	@Test
	public void chargeScreenExchangesOnlyWhatTheDiamondsCover() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeDiamondActivity.class).putExtra("type", "source_beans").addFlags(1002);
		ChargeDiamondActivity charge = Robolectric.buildActivity(ChargeDiamondActivity.class, intent).setup().get();
		idleUntil(() -> text(charge, R.id.mine_charge_diamond_num).equals("8"));
		// 10 diamonds exceed the 8 held, so a toast refuses and nothing changes.
		charge.findViewById(R.id.mine_charge_beans_10).performClick();
		tapInDialog(R.string.nifty_sure);
		assertEquals(str(R.string.tip_store_home_short_diamond), ShadowToast.getTextOfLatestToast());
		// 5 diamonds are covered, so the exchange goes through and the screen finishes.
		charge.findViewById(R.id.mine_charge_beans_5).performClick();
		tapInDialog(R.string.nifty_sure);
		idleUntil(charge::isFinishing);
		assertEquals(10000, me.getLong("score_balance"));
		assertEquals(3, me.getLong("diamond_balance"));
	}

	@Test
	public void buyDiamondsWithChange() throws Exception {
		MainActivity main = openStore();
		main.findViewById(R.id.store_home_diamond_layout).performClick();
		View window = popup().getContentView();
		assertEquals("10", text(window, R.id.store_recharge_diamond_text_1));
		window.findViewById(R.id.store_recharge_diamond_1).performClick();
		// Pays for the first tier from the bonus balance, with the seeded pay password.
		UserPaymentActivity payment = pay(shadowOf(main).getNextStartedActivity(), true, "123456");
		idleUntil(payment::isFinishing);
		// The payment's result intent goes to the same MainActivity through its controller.
		mainController.newIntent(shadowOf(payment).getNextStartedActivity());
		// 8 + 10 = 18 diamonds, and the bonus balance pays 1, going from 10 to 9.
		idleUntil(() -> text(main, R.id.store_home_diamond_num).equals("18"));
		assertEquals(9, me.getLong("bonus_balance"));
	}

	@Test
	public void diamondTiersWithoutPricesStartNoPayment() throws Exception {
		// Every request for the diamond tiers fails with an unknown error, so no tier has a price.
		server.on("/mall/diamond_list.html", call -> {
			throw new GuessServer.Fail(Status.ErrUnkown);
		});
		MainActivity main = openStore();
		main.findViewById(R.id.store_home_diamond_layout).performClick();
		popup().getContentView().findViewById(R.id.store_recharge_diamond_1).performClick();
		// The error is shown as a toast and no payment screen starts; the charge screen below
		// behaves the same way.
		assertEquals(str(R.string.error_code_unknown), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeDiamondActivity.class).putExtra("type", "source_diamond");
		ChargeDiamondActivity charge = Robolectric.buildActivity(ChargeDiamondActivity.class, intent).setup().get();
		charge.findViewById(R.id.mine_charge_diamond_10).performClick();
		assertNull(shadowOf(charge).getNextStartedActivity());
	}

	@Test
	public void wrongPayPasswordBuysNothing() throws Exception {
		UserPaymentActivity payment = pay(diamondPayment(), true, "654321");
		// Waits for the wrong-password toast; no result screen starts and the bonus balance stays
		// 10.
		idleUntil(() -> str(R.string.pay_password_error).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(payment).getNextStartedActivity());
		assertEquals(10, me.getLong("bonus_balance"));
	}

	@Test
	public void wechatPayStaysUnpaidUntilPaid() throws Exception {
		pay(diamondPayment(), false, "123456");
		// Typing the password creates the trade, and its number shows up in
		// Const.Application.tradeNo.
		idleUntil(() -> Const.Application.tradeNo != null);
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		// A response of the pay type with the default error code.
		BaseResp paid = new BaseResp() {
			public int getType() {
				return ConstantsAPI.COMMAND_PAY_BY_WX;
			}
		};
		entry.onResp(paid);
		// Before the server marks the trade paid, the same response only gives the in-progress
		// toast, and the bonus balance stays 10.
		idleUntil(() -> str(R.string.pay_in_progress).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, me.getLong("bonus_balance"));

		// Once the server has the trade as paid, the repeated response finishes the entry, the
		// bonus balance reads 11, and the result is 1.
		server.store.pay(Const.Application.tradeNo);
		entry.onResp(paid);
		idleUntil(entry::isFinishing);
		assertEquals(11, me.getLong("bonus_balance"));
		assertEquals(1, shadowOf(entry).getNextStartedActivity().getIntExtra("pay_result", 0));
	}

	@Test
	public void cancelledWechatPayShowsFailure() throws Exception {
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		BaseResp cancelled = new BaseResp() {
			public int getType() {
				return ConstantsAPI.COMMAND_PAY_BY_WX;
			}
		};
		// -2 is the response code this test uses for a cancelled payment.
		cancelled.errCode = -2;
		entry.onResp(cancelled);
		idleUntil(() -> entry.findViewById(R.id.pay_result_button).getVisibility() == View.VISIBLE);
		// The result button and the failure text are shown, and the entry screen stays open.
		assertEquals(str(R.string.pay_money_fail), text(entry, R.id.pay_result_text));
	}

	/** The payment screen for the 10-diamond tier, as the store's recharge window opens it. */
	private Intent diamondPayment() {
		PayMoneyInfo info = new PayMoneyInfo();
		info.setPayMoneyAmount(1);
		info.setDiamondId("d10");
		return new Intent(RuntimeEnvironment.getApplication(), UserPaymentActivity.class).putExtra("pay_info", info).putExtra("pay_source", 3);
	}

	/** Opens the payment screen, picks the change balance (or keeps WeChat) and types the pay password. */
	private static UserPaymentActivity pay(Intent intent, boolean change, String password) throws Exception {
		UserPaymentActivity payment = Robolectric.buildActivity(UserPaymentActivity.class, intent).setup().get();
		// Waits until the user's assets have loaded, before the pay method can be chosen.
		idleUntil(() -> payment.getmAssetInfo() != null);
		if (change) {
			// The way chooser appears after the tap, and the password field appears after the
			// bonus option is picked.
			payment.findViewById(R.id.user_pay_choose_way).performClick();
			idleUntil(() -> payment.findViewById(R.id.user_pay_choose_way_change) != null);
			payment.findViewById(R.id.user_pay_choose_way_change).performClick();
			idleUntil(() -> payment.findViewById(R.id.user_pay_input_password) != null);
		}
		((EditText) payment.findViewById(R.id.user_pay_input_password)).setText(password);
		return payment;
	}

	/** Opens the mall tab of the main screen once its goods and the user's beans are shown. */
	protected MainActivity openStore() throws Exception {
		// The controller is kept in mainController so newIntent can deliver the payment result to
		// this activity later.
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		main.findViewById(R.id.main_bottom_bar_mall).performClick();
		// Waits for the goods grid and for the bean count to match the record, so tests start from
		// loaded data.
		idleUntil(() -> goodsAt(main, "电影票") >= 0 && text(main, R.id.store_home_beans_num).equals(me.opt("score_balance").toString()));
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the mall's feature guide
		}
		return main;
	}

	/** The grid position of the named goods, or -1. */
	private static int goodsAt(MainActivity main, String name) {
		GridView grid = main.findViewById(R.id.store_home_product_list);
		for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			// Items are cast to Goods, and null items are skipped.
			if (item != null && ((Goods) item).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the grid cell of the named goods, as a finger on it does. */
	private static void tapGoods(MainActivity main, String name) {
		GridView grid = main.findViewById(R.id.store_home_product_list);
		int cell = goodsAt(main, name);
		// The real adapter item id is passed, as a finger tap on the cell would give.
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, grid.getAdapter().getItemId(cell));
	}

	/** Opens the address list for buying the goods, confirms, and gives the toast that answers. */
	private String buy(Intent intent) throws Exception {
		UserAddressListActivity list = Robolectric.buildActivity(UserAddressListActivity.class, intent).setup().get();
		// Waits for the seeded address to load before the buy button is used.
		idleUntil(() -> ((ListView) list.findViewById(R.id.store_address_list_view)).getCount() > 0);
		list.findViewById(R.id.operatorLinear).performClick();
		// Toasts are cleared first, so the toast returned belongs to this purchase.
		ShadowToast.reset();
		tapInDialog(R.string.title_store_sure);
		// The list finishes once the server has answered, after the toast is shown.
		idleUntil(list::isFinishing);
		return ShadowToast.getTextOfLatestToast();
	}

	private Intent goodsIntent(String id) {
		Goods goods = new Goods();
		goods.setGoodsId(id);
		return new Intent(RuntimeEnvironment.getApplication(), UserAddressListActivity.class).putExtra("goods", goods);
	}

	protected static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
