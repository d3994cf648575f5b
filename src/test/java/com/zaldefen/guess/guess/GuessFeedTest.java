/*
 * Drives the home feed, the swipeable detail pager and the square's detail screen against the test
 * server. GuessJobTest supplies me, logged in, and one friend. Tests publish guesses straight to
 * the server, open real activities through Robolectric and poll with idleUntil until asynchronous
 * loads land. They then check the views and the server's stored JSON. The objects that publish
 * returns are the server's own, so later joins, counts and edits show up in them both ways.
 */
package com.zaldefen.guess.guess;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.protocol.ProcessStatus.Status;
import com.zaldefen.guess.business.common.ui.PictureViewPagerActivity;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.guess.logic.event.GuessEventArgs;
import com.zaldefen.guess.business.guess.ui.GuessDetailForSquareActivity;
import com.zaldefen.guess.business.guess.ui.GuessDetailViewPagerActivity;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.business.user.ui.ChargeDiamondActivity;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.server.GuessServer.Fail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home feed, swiping through guesses and joining them, and a guess's detail from the square. */
public class GuessFeedTest extends GuessJobTest {

	@Test
	public void homeFeedShowsLiveGuessesClosesExpiredOnesAndHidesDeleted() throws Exception {
		// The live option guess is the only one the default feed should keep.
		optionGuess(friend);
		JSONObject expired = publish(friend, new JSONObject().put("content", "已过期"));
		// Editing the stored object after publishing moves this guess's deadline a second into the
		// past on the server itself.
		expired.put("deadline", System.currentTimeMillis() - 1000);
		String star = server.newUser("13800000003", "secret", "大V");
		// A grade 2 user's open_mode 2 guess is expected under the V tab only, not in the default
		// feed.
		server.users.get(star).put("grade", 2);
		publish(star, new JSONObject().put("content", "粉丝猜").put("open_mode", 2));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView feed = main.findViewById(R.id.guess_list_view);
		// The wait ends only once the feed shows the single live guess and loading it has also
		// made the server mark the expired one finished.
		idleUntil(() -> count(feed) == 1 && expired.optInt("is_finished") == 1);
		assertEquals("选哪个", text(row(feed, 0), R.id.guess_list_item_content));
		// Closing the expired guess sends its publisher a message asking to publish the answer.
		assertEquals("你的竞猜已结束，快去公布答案吧", lastMessage(friend, 1).getString("content"));

		main.findViewById(R.id.guess_list_v_tag_radio).performClick();
		idleUntil(() -> count(feed) == 1 && text(row(feed, 0), R.id.guess_list_item_content).equals("粉丝猜"));

		main.findViewById(R.id.guess_list_friend_tag_radio).performClick();
		idleUntil(() -> count(feed) == 1 && text(row(feed, 0), R.id.guess_list_item_content).equals("选哪个"));
		row(feed, 0).findViewById(R.id.guess_list_item_operate).performClick();
		// The first item of the row's operate dialog hides the guess; the row leaves the list at
		// once, before the server records hidden_by.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(0, count(feed));
		idleUntil(() -> server.quizzes.get(0).has("hidden_by"));
		// Switching tabs reloads, and the hidden guess stays away: the friend tab's only row then
		// holds the publish button instead of a guess.
		main.findViewById(R.id.guess_list_v_tag_radio).performClick();
		idleUntil(() -> count(feed) == 1);
		main.findViewById(R.id.guess_list_friend_tag_radio).performClick();
		idleUntil(() -> count(feed) == 1 && row(feed, 0).findViewById(R.id.main_guess_publish) != null);
	}

	@Test
	public void feedPagesTwentyAtATime() throws Exception {
		// Twenty-one guesses are one more than a page of 20, so exactly one guess is left for the
		// second page.
		for (int i = 0; i < 21; i++) {
			publish(friend, new JSONObject().put("content", "第" + i + "个"));
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView feed = main.findViewById(R.id.guess_list_view);
		idleUntil(() -> count(feed) == 20);
		// Asking for row 18, near the end of the loaded page, is what makes the feed fetch the
		// next page.
		row(feed, 18);
		idleUntil(() -> count(feed) == 21);
		// Newest first: the first guess published, 第0个, ends up last, at index 20.
		assertEquals("第0个", text(row(feed, 20), R.id.guess_list_item_content));
	}

	@Test
	public void aFailedFeedPageIsReportedAsFailed() throws Exception {
		server.on("/quiz/list.html", call -> {
			// Every list request fails with the server's unknown status.
			throw new Fail(Status.ErrUnkown);
		});
		GuessLogic logic = (GuessLogic) LogicFactory.self().get(LogicFactory.Type.Guess);
		// The logic is called directly, with no screen; awaitEvent hands back the event given to
		// the listener.
		GuessEventArgs answer = awaitEvent(listener -> logic.getGuessList((byte) 0, null, null, null, 1, 20, listener));
		assertEquals(OperErrorCode.Unknown, answer.getErrCode());
	}

	@Test
	public void swipeThroughTheFeedAndJoin() throws Exception {
		JSONObject options = optionGuess(friend);
		// A gold prize of 100 for at most two joiners; joining it costs me 100, as the balance
		// check below shows.
		JSONObject gold = publish(friend, new JSONObject().put("content", "猜猜我几岁").put("prize_type", 0).put("prize_value", 100)
				.put("limited_num", 2));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView feed = main.findViewById(R.id.guess_list_view);
		idleUntil(() -> count(feed) == 2);
		// Row 1 is the older option guess, so the pager opened from it starts on 选哪个; row 0 then
		// opens a second pager on the gold guess.
		row(feed, 1).performClick();
		RecyclerView second = cards(open(main));
		assertEquals("选哪个", text(second.getChildAt(0), R.id.guess_detail_item_content));
		row(feed, 0).performClick();
		GuessDetailViewPagerActivity pager = open(main);
		RecyclerView cards = cards(pager);

		// The newest first: the gold guess asks a stake of 100, more than I have.
		server.users.get(me).put("score_balance", 50);
		View card = cards.getChildAt(0);
		assertEquals("猜猜我几岁", text(card, R.id.guess_detail_item_content));
		((EditText) card.findViewById(R.id.guess_custom_answer_edit)).setText("18");
		card.findViewById(R.id.guess_answer_confirm_button).performClick();
		// With 50 against a stake of 100 the app shows the shortage dialog instead of joining, and
		// its confirm button starts the diamond store.
		idleUntil(() -> dialogShows(R.string.guess_beans_deficiency));
		tapInDialog(R.string.title_store_sure);
		assertEquals(ChargeDiamondActivity.class.getName(), next(pager).getComponent().getClassName());

		// The same card's button is tapped again once the balance suffices.
		server.users.get(me).put("score_balance", 500);
		card.findViewById(R.id.guess_answer_confirm_button).performClick();
		idleUntil(() -> find(card, "1人参与") != null);
		// 500 minus the stake of 100 leaves 400.
		assertEquals(400, server.users.get(me).getLong("score_balance"));
		assertEquals("18", gold.getJSONArray("joins").getJSONObject(0).getString("answer"));
		assertEquals("小明参与了你的竞猜", lastMessage(friend, 1).getString("content"));

		// A second after the join the next guess slides in: answer B of the options.
		idleFor(2000);
		// Idling two seconds lets the next card, the option guess, take adapter position 1.
		idleUntil(() -> cards.findViewHolderForAdapterPosition(1) != null);
		ViewGroup votes = cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.guess_detail_select_container);
		// Child 2 of the select container is answer B's radio, as the server's choose count for
		// the second answer confirms.
		votes.getChildAt(2).findViewById(R.id.guess_answer_item_radio).performClick();
		idleUntil(() -> find(votes, "100%") != null);
		// Answers keep their publish order, so index 1 is B, the only vote, hence 100%.
		assertEquals(1, options.getJSONArray("answers").getJSONObject(1).getInt("chooser_num"));
	}

	@Test
	public void joinFromTheSquareWithPictures() throws Exception {
		// A picture file of type 1 at a server path; the detail shows it as the first picture of
		// its first row.
		JSONArray files = new JSONArray().put(new JSONObject().put("file_type", 1).put("file_url", "/q1.jpg"));
		JSONObject guess = publish(friend, new JSONObject().put("content", "这是哪里？").put("files", files));
		GuessDetailForSquareActivity detail = square(guess);
		((ViewGroup) detail.findViewById(R.id.guess_detail_row_one)).getChildAt(0).findViewById(R.id.guess_detail_pic_item).performClick();
		// Tapping the picture starts the picture pager with the URLs in the photos extra; building
		// that activity checks it can start from this intent.
		Intent pictures = next(detail);
		assertEquals(PictureViewPagerActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals("/q1.jpg", pictures.getStringArrayListExtra("photos").get(0));
		Robolectric.buildActivity(PictureViewPagerActivity.class, pictures).setup();

		((EditText) detail.findViewById(R.id.guess_custom_answer_edit)).setText("西湖");
		detail.findViewById(R.id.guess_answer_confirm_button).performClick();
		// Success shows only as a toast, so the wait polls the latest toast text.
		idleUntil(() -> detail.getString(R.string.guess_join_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("西湖", guess.getJSONArray("joins").getJSONObject(0).getString("answer"));
	}

	@Test
	public void joiningIsRefusedWithItsReason() throws Exception {
		// My own guess and a non-friend's guess are each refused with their own message.
		assertRefused(publish(me, new JSONObject().put("content", "我的")), R.string.can_not_join_self_guess);
		String stranger = server.newUser("13800000003", "secret", "路人");
		assertRefused(publish(stranger, new JSONObject().put("content", "陌生人的")), R.string.can_not_join_stranger_guess);

		JSONObject full = publish(friend, new JSONObject().put("content", "一人竞猜").put("limited_num", 1));
		// The stranger and the friend become friends both ways so the stranger may take the single
		// place.
		JSONObject third = server.users.get(stranger).put("friend_ids", new JSONArray().put(friend));
		server.users.get(friend).getJSONArray("friend_ids").put(third.getString("user_id"));
		post(stranger, "/quiz/join.html", new JSONObject().put("quiz_id", full.get("quiz_id")).put("answer", "先到"));
		GuessDetailForSquareActivity detail = square(full);
		((EditText) detail.findViewById(R.id.guess_custom_answer_edit)).setText("后到");
		detail.findViewById(R.id.guess_answer_confirm_button).performClick();
		// With the one place taken, my answer is refused as full.
		idleUntil(() -> detail.getString(R.string.guess_join_num_is_over).equals(ShadowToast.getTextOfLatestToast()));

		// Raising the limit on the stored guess lets the same screen's next tap through, giving
		// two participants; a fresh screen then refuses me as already joined.
		full.put("limited_num", 2);
		detail.findViewById(R.id.guess_answer_confirm_button).performClick();
		idleUntil(() -> full.optInt("participant_num") == 2);
		assertRefused(full, R.string.guess_is_joined);
	}

	/**
	 * Opens a fresh detail and taps confirm with nothing typed; the refusal must already be the
	 * latest toast right after the click, with no idling, and the server's participant count must
	 * still equal its joins.
	 */
	private void assertRefused(JSONObject guess, int reason) throws Exception {
		GuessDetailForSquareActivity detail = square(guess);
		detail.findViewById(R.id.guess_answer_confirm_button).performClick();
		assertEquals(detail.getString(reason), ShadowToast.getTextOfLatestToast());
		assertEquals(guess.getJSONArray("joins").length(), guess.getInt("participant_num"));
	}
}
