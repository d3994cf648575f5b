/*
 * Drives the guess-publishing screens under Robolectric against the in-process test server, then
 * checks the quiz JSON the server stored and the user's remaining score balance. Each test builds
 * a screen, fills fields and clicks as a user would, and passes control from screen to screen
 * through the inherited open and returnResult helpers, waiting on background work with idleUntil
 * and loaded. State is shared through the server maps (users, quizzes, files) and the ids me and
 * friend. Each asserted balance is the balance before publishing minus prize_value times
 * limited_num. The private helpers at the end fill the question, answer and gold fields and build
 * price screens whose deadline is one hour ahead.
 */
package com.zaldefen.guess.guess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.common.protocol.ProcessStatus.Status;
import com.zaldefen.guess.business.guess.ui.AddFriendToGuessActivity;
import com.zaldefen.guess.business.guess.ui.ChooseTicketActivity;
import com.zaldefen.guess.business.guess.ui.ChooseTopicActivity;
import com.zaldefen.guess.business.guess.ui.PublishGuessAnswerActivity;
import com.zaldefen.guess.business.guess.ui.PublishGuessAnswerPicActivity;
import com.zaldefen.guess.business.guess.ui.PublishGuessPriceActivity;
import com.zaldefen.guess.business.guess.ui.PublishGuessPriceForFansActivity;
import com.zaldefen.guess.business.guess.ui.PublishGuessQuestionActivity;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.business.user.ui.ChargeDiamondActivity;
import com.zaldefen.guess.server.GuessServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Publishing text and picture guesses to friends and to fans. */
public class GuessPublishTest extends GuessJobTest {

	@Test
	public void publishSecretTextGuessWithTopicToAFriend() throws Exception {
		// A secret_guess_key of 1 makes this a secret guess, which must name at least one friend
		// before it can be published (see incompleteGuessesAreNotSent).
		PublishGuessQuestionActivity question = question(new Intent().putExtra("secret_guess_key", 1), "周末去哪儿？");
		question.findViewById(R.id.guess_question_add_topic).performClick();
		ChooseTopicActivity topics = open(question);
		loaded();
		ListView topicList = topics.findViewById(R.id.guess_topic_list_view);
		// Picks the first topic row; its id is the t1 asserted as topic_id below.
		topicList.performItemClick(null, 0, 0);
		// The chosen topic reaches the question screen only as the topic screen's result; without
		// it the guess would carry no topic_id.
		returnResult(question, topics);
		confirm(question);
		PublishGuessAnswerActivity answers = open(question);
		// After two rows are added, the radio of the second row (index 1) marks it correct, which
		// is why answers[1] carries is_correct 1 below.
		answer(answers, "公园", "商场");
		((ViewGroup) answers.findViewById(R.id.guess_publish_answer_container)).getChildAt(1)
				.findViewById(R.id.guess_answer_item_radio).performClick();
		confirm(answers);
		PublishGuessPriceActivity price = open(answers);
		loaded();
		gold(price, "200");
		price.findViewById(R.id.guess_add_friend).performClick();
		AddFriendToGuessActivity friends = open(price);
		loaded();
		ListView contacts = friends.findViewById(R.id.contact_list_view);
		// Selects the first contact, whose id must equal user_ids[0] in the stored guess.
		row(contacts, 0).performClick();
		confirm(friends);
		// The chosen friend reaches the price screen only through this result; confirming the
		// price screen without it would hit the need-a-friend refusal.
		returnResult(price, friends);
		confirm(price);
		// Publishing goes through the server in the background, so the test waits for the success
		// message before checking that the main screen was started.
		idleUntil(() -> shows(price, R.string.guess_add_success));
		started(price, MainActivity.class);

		JSONObject guess = server.quizzes.get(0);
		assertEquals("周末去哪儿？", guess.getString("content"));
		assertEquals("t1", guess.getString("topic_id"));
		assertEquals(1, guess.getInt("open_mode"));
		assertEquals(friend, guess.getJSONArray("user_ids").getString(0));
		assertEquals(1, guess.getInt("limited_num"));
		assertEquals(200, guess.getInt("prize_value"));
		assertEquals("商场", guess.getJSONArray("answers").getJSONObject(1).getString("answer"));
		assertEquals(1, guess.getJSONArray("answers").getJSONObject(1).getInt("is_correct"));
		// One place at a prize of 200 costs 200 × 1, so the balance falls from 5000 to 4800.
		assertEquals(4800, server.users.get(me).getLong("score_balance"));
	}

	@Test
	public void incompleteGuessesAreNotSent() throws Exception {
		// A question of a single space counts as empty and is refused on the question screen.
		PublishGuessQuestionActivity question = question(new Intent(), " ");
		confirm(question);
		assertTrue(shows(question, R.string.guess_question_not_empty));
		// Builds the answer screen directly from a question text, skipping the question step.
		PublishGuessAnswerActivity answers = Robolectric.buildActivity(PublishGuessAnswerActivity.class,
				new Intent().putExtra("guess_question_content_key", "猜猜")).setup().get();
		// Two identical answers are refused as repeated, and no next screen is started.
		answer(answers, "一样", "一样");
		confirm(answers);
		assertTrue(shows(answers, R.string.guess_content_repeat));
		assertNull(started(answers));

		// price(1) builds a secret price screen; with gold set but no friend added, confirming is
		// refused.
		PublishGuessPriceActivity secret = price(1);
		gold(secret, "100");
		confirm(secret);
		assertTrue(shows(secret, R.string.guess_secret_need_friend));
		// None of the three refusals reached the server.
		assertTrue(server.quizzes.isEmpty());
	}

	@Test
	public void goldBeyondTheBalanceIsRefused() throws Exception {
		// The balance is lowered to 3000 before the price screen reads it.
		server.users.get(me).put("score_balance", 3000);
		PublishGuessPriceActivity price = price(0);
		gold(price, "");
		// With an empty gold field and 50 places, the screen offers the charge dialog instead of
		// publishing, and its sure button leads to ChargeDiamondActivity.
		price.findViewById(R.id.guess_limited_num_50).performClick();
		confirm(price);
		tapInDialog(R.string.title_store_sure);
		assertEquals(ChargeDiamondActivity.class.getName(), next(price).getComponent().getClassName());

		// The server checks the balance too: here it has changed since the screen read it.
		price.findViewById(R.id.guess_limited_num_20).performClick();
		// 20 places pass the screen's check against the 3000 it read, but not the 1000 stored now,
		// so the error message shows, no quiz is stored and the balance stays 1000.
		server.users.get(me).put("score_balance", 1000);
		confirm(price);
		idleUntil(() -> shows(price, R.string.guess_add_error));
		assertTrue(server.quizzes.isEmpty());
		assertEquals(1000, server.users.get(me).getLong("score_balance"));
	}

	@Test
	public void publishPictureGuess() throws Exception {
		// The first picture goes on the question; both pictures later fill the answer grid.
		String first = picture("one.jpg");
		String second = picture("two.jpg");
		PublishGuessQuestionActivity question = question(new Intent()
				.putExtra("guess_image_key", new ArrayList<>(Arrays.asList(first))), "哪张是我拍的？");
		GridView questionGrid = question.findViewById(R.id.guess_publish_pic_grid_view);
		// With one picture passed in, the question grid grows to two items; the test waits for
		// that count before confirming.
		idleUntil(() -> questionGrid.getAdapter().getCount() == 2);
		confirm(question);
		PublishGuessAnswerActivity answers = open(question);
		answers.findViewById(R.id.guess_answer_item_pic).performClick();
		PublishGuessAnswerPicActivity pictures = open(answers);
		GridView grid = pictures.findViewById(R.id.guess_publish_pic_grid_view);
		// Tapping the first cell's picture opens a choice dialog; its first item starts a screen
		// for a result, which is answered below with both pictures.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.guess_question_pic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(pictures).receiveResult(lastForResult(pictures), Activity.RESULT_OK,
				new Intent().putExtra("result_bitmap_list", new ArrayList<>(Arrays.asList(first, second))));
		// The answer grid holds three items once the two pictures have arrived.
		idleUntil(() -> grid.getAdapter().getCount() == 3);
		// Marking the second cell (index 1) correct is what gives answers[1] its is_correct of 1.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.guess_answer_confirm_layout).performClick();
		confirm(pictures);
		PublishGuessPriceActivity price = open(pictures);
		loaded();
		gold(price, "");
		price.findViewById(R.id.guess_limited_num_10).performClick();
		confirm(price);
		started(price, MainActivity.class);

		JSONObject guess = server.quizzes.get(0);
		JSONArray options = guess.getJSONArray("answers");
		assertEquals(2, options.length());
		assertEquals(1, options.getJSONObject(0).getInt("answer_type"));
		assertEquals(1, options.getJSONObject(1).getInt("is_correct"));
		// Each file_url has one leading character more than the keys of server.files, so
		// substring(1) drops it; both the answer picture and the question picture must have been
		// uploaded.
		assertTrue(server.files.containsKey(options.getJSONObject(1).getString("file_url").substring(1)));
		assertTrue(server.files.containsKey(guess.getJSONArray("files").getJSONObject(0).getString("file_url").substring(1)));
		assertEquals(10, guess.getInt("limited_num"));
		assertEquals(100, guess.getInt("prize_value"));
		// Ten places at a prize of 100 take 1000 from the 5000 balance, leaving 4000.
		assertEquals(4000, server.users.get(me).getLong("score_balance"));
	}

	@Test
	public void publishToFansWithACustomLimit() throws Exception {
		// Grade 2 gives the user tickets to offer; onlyVUsersHaveTicketsToOffer shows the ticket
		// list is absent without it.
		server.users.get(me).put("grade", 2);
		loginAs(me);
		PublishGuessAnswerActivity answers = Robolectric.buildActivity(PublishGuessAnswerActivity.class,
				new Intent().putExtra("guess_question_content_key", "下一站开在哪？")).setup().get();
		// Choosing fans instead of friends opens the fans' price screen.
		answers.findViewById(R.id.guess_for_fans).performClick();
		PublishGuessPriceForFansActivity price = open(answers);
		price.findViewById(R.id.guess_publish_price_ticket).performClick();
		ChooseTicketActivity tickets = open(price);
		loaded();
		ListView ticketList = tickets.findViewById(R.id.guess_choose_ticket_list_view);
		// Two tickets are listed for this user; the first row's text is built from the first of
		// them.
		assertEquals(2, ticketList.getAdapter().getCount());
		assertEquals("电影票兑换券 40元 ×5", ((android.widget.TextView) ticketList.getAdapter().getView(0, null, ticketList)).getText().toString());

		// Choosing a custom limit while its field is still empty is refused with
		// guess_need_limit_num.
		price.findViewById(R.id.guess_publish_limit_num_custom_confirm).performClick();
		confirm(price);
		assertTrue(shows(price, R.string.guess_need_limit_num));
		((EditText) price.findViewById(R.id.guess_limited_num_custom_edit)).setText("30");
		// The custom prize is text rather than gold, and is stored as prize_desc.
		price.findViewById(R.id.guess_publish_price_custom).performClick();
		((EditText) price.findViewById(R.id.guess_publish_price_custom_edit)).setText("签名照");
		confirm(price);
		started(price, MainActivity.class);

		JSONObject guess = server.quizzes.get(0);
		// open_mode is 2 for this fans' guess, against 1 for the secret friend guess.
		assertEquals(2, guess.getInt("open_mode"));
		assertEquals(30, guess.getInt("limited_num"));
		assertEquals("签名照", guess.getString("prize_desc"));
	}

	@Test
	public void publishToFansWithATicket() throws Exception {
		server.users.get(me).put("grade", 2);
		PublishGuessPriceForFansActivity price = fans();
		price.findViewById(R.id.guess_publish_price_ticket).performClick();
		// Opening the ticket screen and returning without a pick leaves no prize, so confirming is
		// refused with guess_need_price.
		returnResult(price, open(price));
		confirm(price);
		assertTrue(shows(price, R.string.guess_need_price));
		assertTrue(server.quizzes.isEmpty());

		price.findViewById(R.id.guess_publish_price_ticket).performClick();
		ChooseTicketActivity tickets = open(price);
		loaded();
		ListView ticketList = tickets.findViewById(R.id.guess_choose_ticket_list_view);
		// Waits for both ticket rows to be laid out, because performItemClick is handed the row
		// view at index 1.
		idleUntil(() -> ticketList.getChildCount() == 2);
		ticketList.performItemClick(ticketList.getChildAt(1), 1, 0);
		returnResult(price, tickets);
		confirm(price);
		started(price, MainActivity.class);

		// The second row's ticket is the prize with id p2.
		assertEquals("p2", server.quizzes.get(0).getJSONArray("prizes").getJSONObject(0).getString("user_prize_id"));
	}

	@Test
	public void publishToFansWithGold() throws Exception {
		PublishGuessPriceForFansActivity price = fans();
		// Waits until the screen has read the 5000 balance; beans returns -1 until then.
		idleUntil(() -> beans(price) == 5000);
		gold(price, "8000");
		price.findViewById(R.id.guess_publish_limit_num_custom_confirm).performClick();
		((EditText) price.findViewById(R.id.guess_limited_num_custom_edit)).setText("4");
		// 8000 for 4 places is more than the 5000 balance, so the bean-shortage dialog shows.
		confirm(price);
		assertTrue(dialogShows(R.string.guess_beans_deficiency));
		// Beans bought on the charge screen lead back here, where they pay for the prize.
		server.users.get(me).put("diamond_balance", 5);
		tapInDialog(R.string.title_store_sure);
		ChargeDiamondActivity charge = open(price, ChargeDiamondActivity.class);
		idleUntil(() -> text(charge, R.id.mine_charge_diamond_num).equals("5"));
		// Spending the five diamonds on the beans_5 package raises the balance from 5000 to 10000,
		// which the price screen reads again after the charge screen's result.
		charge.findViewById(R.id.mine_charge_beans_5).performClick();
		tapInDialog(R.string.nifty_sure);
		idleUntil(charge::isFinishing);
		// The charge screen closes without starting another screen, so control returns to the
		// price screen.
		assertNull(started(charge));
		returnResult(price, charge);
		idleUntil(() -> beans(price) == 10000);
		confirm(price);
		started(price, MainActivity.class);

		// 8000 spread over 4 places is 2000 each, and 10000 − 8000 leaves 2000.
		assertEquals(2000, server.quizzes.get(0).getInt("prize_value"));
		assertEquals(2000, server.users.get(me).getLong("score_balance"));
	}

	@Test
	public void goldGuessesArePublishedWhenTheAssetsFailToLoad() throws Exception {
		// Every call to the asset endpoint fails, so neither price screen learns the balance; the
		// asserts below show both guesses are still published.
		server.on("/user/get_asset.html", call -> {
			throw new GuessServer.Fail(Status.ErrUnkown);
		});
		PublishGuessPriceActivity price = price(0);
		gold(price, "");
		// The gold field then holds 1000 with a trailing space; spread over 10 places that gives a
		// prize_value of 100.
		price.findViewById(R.id.guess_limited_num_10).performClick();
		((EditText) price.findViewById(R.id.guess_publish_price_gold_edit)).setText("1000 ");
		confirm(price);
		started(price, MainActivity.class);
		PublishGuessPriceForFansActivity fans = fans();
		// 600.5 spread over 3 places is stored as a prize_value of 200.
		gold(fans, "600.5");
		fans.findViewById(R.id.guess_publish_limit_num_custom_confirm).performClick();
		((EditText) fans.findViewById(R.id.guess_limited_num_custom_edit)).setText("3");
		confirm(fans);
		started(fans, MainActivity.class);

		assertEquals(100, server.quizzes.get(0).getInt("prize_value"));
		assertEquals(200, server.quizzes.get(1).getInt("prize_value"));
		// The balance falls by 100 × 10 + 200 × 3 = 1600, from 5000 to 3400.
		assertEquals(3400, server.users.get(me).getLong("score_balance"));
	}

	@Test
	public void onlyVUsersHaveTicketsToOffer() throws Exception {
		// This user has not been given the grade of 2 set in the fans' tests, so the ticket screen
		// lays out no ticket list.
		ChooseTicketActivity tickets = Robolectric.buildActivity(ChooseTicketActivity.class).setup().get();
		loaded();
		assertNull(tickets.findViewById(R.id.guess_choose_ticket_list_view));
	}

	/**
	 * Builds the question screen from the given extras and fills in the text; callers confirm it
	 * themselves.
	 */
	private static PublishGuessQuestionActivity question(Intent intent, String text) {
		PublishGuessQuestionActivity question = Robolectric.buildActivity(PublishGuessQuestionActivity.class, intent).setup().get();
		((EditText) question.findViewById(R.id.guess_question_text)).setText(text);
		return question;
	}

	/**
	 * Each text adds a row and is written into the container's last child, so this relies on new
	 * rows being appended at the end.
	 */
	private static void answer(Activity screen, String... texts) {
		ViewGroup container = screen.findViewById(R.id.guess_publish_answer_container);
		for (String text : texts) {
			screen.findViewById(R.id.guess_answer_add_a_new_item).performClick();
			((EditText) container.getChildAt(container.getChildCount() - 1).findViewById(R.id.guess_answer_item_text)).setText(text);
		}
	}

	/** The price screen of a text guess with no answers, secret or not, its assets loaded. */
	private static PublishGuessPriceActivity price(int secret) throws InterruptedException {
		// The deadline is 3600000 ms (one hour) after now; loaded is called before returning, so
		// callers get a screen that has finished loading.
		PublishGuessPriceActivity price = Robolectric.buildActivity(PublishGuessPriceActivity.class, new Intent()
				.putExtra("guess_question_content_key", "猜猜").putExtra("guess_deadline_key", System.currentTimeMillis() + 3600000)
				.putExtra("secret_guess_key", secret)).setup().get();
		loaded();
		return price;
	}

	/** The beans the fans' price screen has read from the user's assets; -1 before it has. */
	private static long beans(PublishGuessPriceForFansActivity price) {
		// Reads the private field user by reflection; a missing or renamed field becomes an
		// AssertionError that fails the test.
		try {
			Field assets = PublishGuessPriceForFansActivity.class.getDeclaredField("user");
			assets.setAccessible(true);
			User user = (User) assets.get(price);
			return user == null ? -1 : user.getScoreBalance();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The fans' price screen of a text guess with no answers. */
	private static PublishGuessPriceForFansActivity fans() {
		// Unlike price, this does not call loaded, so a caller that needs the balance waits on
		// beans.
		return Robolectric.buildActivity(PublishGuessPriceForFansActivity.class, new Intent()
				.putExtra("guess_question_content_key", "谁先到？").putExtra("guess_deadline_key", System.currentTimeMillis() + 3600000)).setup().get();
	}

	/**
	 * Selects the gold prize option before setting the amount; callers pass an empty string to
	 * leave the amount blank.
	 */
	private static void gold(Activity price, String gold) {
		price.findViewById(R.id.guess_publish_price_gold).performClick();
		((EditText) price.findViewById(R.id.guess_publish_price_gold_edit)).setText(gold);
	}
}
