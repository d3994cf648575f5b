package com.zaldefen.guess.guess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.protocol.ProcessStatus.Status;
import com.zaldefen.guess.business.guess.ui.AddAnswerAfterPublishActivity;
import com.zaldefen.guess.business.guess.ui.AddProfAfterPublishActivity;
import com.zaldefen.guess.business.guess.ui.CustomGuessConfirmActivity;
import com.zaldefen.guess.business.guess.ui.GuessCommentActivity;
import com.zaldefen.guess.business.guess.ui.GuessDetailForSquareActivity;
import com.zaldefen.guess.business.guess.ui.GuessDetailViewPagerActivity;
import com.zaldefen.guess.business.guess.ui.GuessJoinByMeDetailActivity;
import com.zaldefen.guess.business.guess.ui.GuessPublishByMeActivity;
import com.zaldefen.guess.business.guess.ui.GuessPublishByMeDetailActivity;
import com.zaldefen.guess.business.guess.ui.GuessResultActivity;
import com.zaldefen.guess.business.guess.ui.JoinGuessActivity;
import com.zaldefen.guess.business.guess.ui.JoinUserActivity;
import com.zaldefen.guess.business.user.ui.component.WXComponent;
import com.zaldefen.guess.server.GuessServer;
import com.zaldefen.guess.wxapi.WXEntryActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Comments, my joined and published guesses, participants and sharing. */
public class GuessMineTest extends GuessJobTest {

	@Test
	public void commentAndReply() throws Exception {
		JSONObject guess = optionGuess(friend);
		// The friend's comment is the first on the server, so the list opens with one row.
		post(friend, "/quiz/add_comment.html", new JSONObject().put("quiz_id", guess.get("quiz_id")).put("comment", "快来猜"));
		GuessDetailForSquareActivity detail = square(guess);
		detail.findViewById(R.id.guess_detail_comment_layout).performClick();
		GuessCommentActivity comments = open(detail);
		ListView list = comments.findViewById(R.id.guess_comment_list_view);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		// Sending my comment raises the server's count from 1 to 2.
		write(comments, "我猜B");
		idleUntil(() -> guess.optInt("comment_num") == 2);
		// Row 1 is the friend's comment, as the reply's parent fields show; clicking it makes the
		// next comment a reply to it.
		list.getAdapter().getView(1, null, list).performClick();
		write(comments, "别急");
		idleUntil(() -> guess.optInt("comment_num") == 3);
		JSONObject reply = guess.getJSONArray("comments").getJSONObject(2);
		assertEquals("别急", reply.getString("comment"));
		assertEquals("小红", reply.getString("parent_nickname"));
		assertEquals(guess.getJSONArray("comments").getJSONObject(0).getString("comment_id"), reply.getString("parent_id"));

		// The server has both; once the screen has counted both answers, leaving it hands back their number.
		Field counted = GuessCommentActivity.class.getDeclaredField("newCommentNum");
		// newCommentNum is private, so it is read by reflection; it must reach 2, the comments
		// sent from this screen, before the screen is left.
		counted.setAccessible(true);
		idleUntil(() -> {
			try {
				return counted.getInt(comments) == 2;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		comments.finish();
		// The detail receives the comment screen's result and then shows 3: the friend's comment
		// plus my two.
		returnResult(detail, comments);
		assertEquals("3", text(detail, R.id.guess_detail_comment_num));
	}

	@Test
	public void aReplyLeftEmptyLeavesTheNextCommentPlain() throws Exception {
		JSONObject guess = optionGuess(friend);
		post(friend, "/quiz/add_comment.html", new JSONObject().put("quiz_id", guess.get("quiz_id")).put("comment", "快来猜"));
		GuessCommentActivity comments = Robolectric.buildActivity(GuessCommentActivity.class,
				new Intent().putExtra("guess_comment_key", guess.getString("quiz_id"))).setup().get();
		ListView list = comments.findViewById(R.id.guess_comment_list_view);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		// Clicking row 0 aims a reply at the friend's comment, and an empty send follows.
		list.getAdapter().getView(0, null, list).performClick();
		write(comments, "");
		write(comments, "我猜B");
		idleUntil(() -> guess.optInt("comment_num") == 2);
		// After the empty send the next comment goes out with an empty parent_id, so the reply
		// target does not carry over.
		assertEquals("", guess.getJSONArray("comments").getJSONObject(1).getString("parent_id"));
	}

	@Test
	public void myJoinedGuess() throws Exception {
		joinedAndConfirmed();
		GuessJoinByMeDetailActivity detail = joinedDetail();
		assertEquals("B", text(detail, R.id.guess_my_answer));
		assertEquals("B", text(detail, R.id.guess_answer));
		assertEquals(detail.getString(R.string.guess_result_right), text(detail, R.id.guess_result));
		assertEquals(detail.getString(R.string.guess_result_reward), text(detail, R.id.guess_is_reward));
	}

	@Test
	public void participantsAllRightAndRewarded() throws Exception {
		joinedAndConfirmed();
		GuessJoinByMeDetailActivity detail = joinedDetail();
		// Two joined (me and the third user), one answered right and one was rewarded.
		assertEquals(2, participants(detail, R.id.guess_join_button));
		assertEquals(1, participants(detail, R.id.guess_answer_right_button));
		assertEquals(1, participants(detail, R.id.guess_is_reward_button));
	}

	@Test
	public void myPublishedGuessFromAnswerToResult() throws Exception {
		// A text prize with room for two; the friend and a third user fill both places.
		JSONObject guess = publish(me, new JSONObject().put("content", "我在哪").put("prize_desc", "请吃饭").put("limited_num", 2));
		String other = third();
		join(friend, guess, "北京", null);
		join(other, guess, "上海", null);
		post(friend, "/quiz/add_comment.html", new JSONObject().put("quiz_id", guess.get("quiz_id")).put("comment", "猜到了"));
		GuessPublishByMeActivity mine = Robolectric.buildActivity(GuessPublishByMeActivity.class,
				new Intent().putExtra("guess_search_key", 4)).setup().get();
		ListView list = mine.findViewById(R.id.guess_list_view);
		// One guess gives three adapter rows here (two guesses give four in the delete test), and
		// position 1 opens the guess.
		idleUntil(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, 0);
		GuessPublishByMeDetailActivity detail = open(mine);
		// Before an answer is added the answer row shows the no-answer text.
		idleUntil(() -> text(detail, R.id.guess_answer).equals(detail.getString(R.string.guess_publish_no_answer)));
		ListView comments = detail.findViewById(R.id.guess_publish_by_me_list_view);
		idleUntil(() -> count(comments) == 1);
		// Tapping the friend's comment makes mine a reply, as the parent_id check confirms.
		row(comments, 0).performClick();
		write(detail, "不告诉你");
		idleUntil(() -> guess.optInt("comment_num") == 2);
		assertEquals(guess.getJSONArray("comments").getJSONObject(0).getString("comment_id"),
				guess.getJSONArray("comments").getJSONObject(1).getString("parent_id"));

		detail.findViewById(R.id.guess_answer).performClick();
		AddAnswerAfterPublishActivity answer = open(detail);
		idleUntil(() -> answer.findViewById(R.id.guess_custom_answer_edit) != null);
		((EditText) answer.findViewById(R.id.guess_custom_answer_edit)).setText("北京");
		confirm(answer);
		// The answer screen finishes itself after a successful confirm; its result then makes the
		// detail show 北京.
		idleUntil(answer::isFinishing);
		returnResult(detail, answer);
		idleUntil(() -> text(detail, R.id.guess_answer).equals("北京"));

		detail.findViewById(R.id.guess_my_prof_container).performClick();
		AddProfAfterPublishActivity prof = open(detail);
		prof.findViewById(R.id.guess_prof_pic).performClick();
		// The first dialog item asks for a picture for a result; that request is answered with a
		// file from the app's cache.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(prof).receiveResult(lastForResult(prof), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(picture("proof.jpg")))));
		loaded();
		confirm(prof);
		idleUntil(prof::isFinishing);
		// The stored file_url starts with a slash; dropping it gives the key the upload was saved
		// under.
		String proofKey = guess.getJSONArray("evidences").getJSONObject(0).getString("file_url").substring(1);
		assertTrue(server.files.containsKey(proofKey));

		// The answer is 北京; the friend guessed 北京 and the third user 上海, so the winners screen
		// reads 1/2.
		end(guess);
		GuessPublishByMeDetailActivity ended = published(guess);
		CustomGuessConfirmActivity winners = open(ended);
		assertEquals("1/2", text(winners, R.id.guess_confirm_people));
		winners.findViewById(R.id.guess_confirm_tip_confirm).performClick();
		idleUntil(winners::isFinishing);
		JSONArray joins = guess.getJSONArray("joins");
		// Confirming marks only the friend's join as a win, and the winner and the other joiner
		// get different messages.
		assertEquals(1, joins.getJSONObject(0).getInt("is_win"));
		assertEquals(0, joins.getJSONObject(1).getInt("is_win"));
		assertEquals("恭喜，你在竞猜中获奖了", lastMessage(friend, 1).getString("content"));
		assertEquals("你参与的竞猜公布结果了", lastMessage(other, 1).getString("content"));

		returnResult(ended, winners);
		ended.findViewById(R.id.guess_to_send_price_container).performClick();
		GuessResultActivity result = open(ended);
		assertEquals("北京", text(result, R.id.guess_confirm_answer));
		// The result screen lists the single winner.
		assertEquals(1, ((ListView) result.findViewById(R.id.option_confirm_list)).getAdapter().getCount());
	}

	@Test
	public void participantsShowTheirTextAnswers() throws Exception {
		JSONObject guess = publish(me, new JSONObject().put("content", "我在哪"));
		join(friend, guess, "北京", null);
		end(guess);
		// With can_see_answer set the participant list shows each join's text.
		JoinUserActivity users = Robolectric.buildActivity(JoinUserActivity.class, new Intent().putExtra("guess_join_type_key", 1)
				.putExtra("guess_id_key", guess.getString("quiz_id")).putExtra("can_see_answer", true)).setup().get();
		ListView list = users.findViewById(R.id.guess_join_user_list);
		idleUntil(() -> count(list) == 1);
		assertEquals("北京", text(row(list, 0), R.id.user_answer));
	}

	@Test
	public void confirmingAPictureOptionGuessShowsTheCorrectOption() throws Exception {
		JSONArray answers = new JSONArray().put(new JSONObject().put("answer_type", 1).put("file_url", "/a.jpg"))
				.put(new JSONObject().put("answer_type", 1).put("file_url", "/b.jpg").put("is_correct", 1));
		JSONObject guess = publish(me, new JSONObject().put("content", "哪张是真的").put("answers", answers));
		end(guess);
		CustomGuessConfirmActivity winners = open(published(guess));
		// Picture options have no text, so the correct second option is named by letter, 选项B.
		assertEquals("选项B", text(winners, R.id.guess_confirm_answer));
	}

	@Test
	public void confirmingWithoutAnswerForAPictureOptionGuessStays() throws Exception {
		JSONArray answers = new JSONArray().put(new JSONObject().put("answer_type", 1).put("file_url", "/a.jpg"))
				.put(new JSONObject().put("answer_type", 1).put("file_url", "/b.jpg"));
		JSONObject guess = publish(me, new JSONObject().put("content", "哪张是真的").put("answers", answers));
		AddAnswerAfterPublishActivity answer = Robolectric.buildActivity(AddAnswerAfterPublishActivity.class,
				new Intent().putExtra("guess_id_key", guess.getString("quiz_id")).putExtra("guess_type_key", 4)).setup().get();
		idleUntil(() -> answer.findViewById(R.id.action_bar) != null);
		// No option is marked correct or picked, so confirming must leave the screen open.
		confirm(answer);
		assertFalse(answer.isFinishing());
	}

	@Test
	public void detailsThatFailToLoadSaySo() throws Exception {
		server.on("/quiz/get_detail.html", call -> {
			throw new GuessServer.Fail(Status.ErrUnkown);
		});
		for (Class<? extends Activity> screen : Arrays.asList(GuessDetailForSquareActivity.class, GuessJoinByMeDetailActivity.class,
				GuessPublishByMeDetailActivity.class, AddAnswerAfterPublishActivity.class)) {
			// Reset so a toast from the previous screen cannot end the next wait.
			ShadowToast.reset();
			Activity detail = Robolectric.buildActivity(screen, new Intent().putExtra("guess_id_key", "q1")).setup().get();
			idleUntil(() -> detail.getString(R.string.error_code_unknown).equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void swipeDeleteOnlyWhenNobodyWaits() throws Exception {
		JSONObject waiting = publish(me, new JSONObject().put("content", "有人参与"));
		join(friend, waiting, "在", null);
		// Two places at a prize of 100 are taken from my 5000 at publish: 5000 − 2 × 100 = 4800;
		// the first guess, prize type 3, costs nothing.
		publish(me, new JSONObject().put("content", "没人参与").put("prize_type", 0).put("prize_value", 100).put("limited_num", 2));
		assertEquals(4800, server.users.get(me).getLong("score_balance"));
		GuessPublishByMeActivity mine = Robolectric.buildActivity(GuessPublishByMeActivity.class,
				new Intent().putExtra("guess_search_key", 4)).setup().get();
		ListView list = mine.findViewById(R.id.guess_list_view);
		idleUntil(() -> list.getAdapter().getCount() == 4);
		// Newest first, row 1 is the guess with a joiner, and deleting it is refused.
		delete(list, 1);
		assertTrue(shows(mine, R.string.guess_not_complete_cannot_delete));
		delete(list, 0);
		idleUntil(() -> server.quizzes.size() == 1);
		assertEquals("有人参与", server.quizzes.get(0).getString("content"));
		// Deleting the unjoined gold guess gives back the 200, so the balance returns to 5000.
		assertEquals(5000, server.users.get(me).getLong("score_balance"));
	}

	@Test
	public void shareAGuess() throws Exception {
		// The picture is stored on the server under the key its /p.jpg path names.
		server.files.put("p.jpg", Files.readAllBytes(new File(picture("p.jpg")).toPath()));
		JSONObject guess = publish(friend, new JSONObject().put("content", "分享我")
				.put("files", new JSONArray().put(new JSONObject().put("file_type", 1).put("file_url", "/p.jpg"))));
		GuessDetailViewPagerActivity pager = Robolectric.buildActivity(GuessDetailViewPagerActivity.class,
				new Intent().putExtra("guess_type_key", 1)).setup().get();
		cards(pager).getChildAt(0).findViewById(R.id.guess_detail_share_layout).performClick();
		// The popup's WeChat button ends in the toast asking for WeChat.
		popup().getContentView().findViewById(R.id.share_to_wechat).performClick();
		assertEquals(pager.getString(R.string.tip_login_need_wechat), ShadowToast.getTextOfLatestToast());

		// With WeChat on the device the window hands the guess over the same way, and WeChat answers the app.
		WXComponent.thirdPlatform = 0;
		// The wait ends when the share has moved thirdPlatform from 0 to 1.
		WXComponent.getInstance().shareToWXWithImage(0, "猜", "http://share", "分享我", pager, "/p.jpg", guess.getString("quiz_id"), 1);
		idleUntil(() -> WXComponent.thirdPlatform == 1);
		// A response of type 2 delivered to the entry activity is what makes the server count the
		// share, raising share_num to 1.
		Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(new BaseResp() {
			@Override
			public int getType() {
				return 2;
			}
		});
		idleUntil(() -> guess.optInt("share_num") == 1);
	}

	@Test
	public void shareAGuessWithoutPicture() throws Exception {
		GuessDetailViewPagerActivity pager = Robolectric.buildActivity(GuessDetailViewPagerActivity.class,
				new Intent().putExtra("guess_type_key", 1)).setup().get();
		WXComponent.thirdPlatform = 0;
		// With an empty picture path the share sets thirdPlatform to 1 at once, without idling,
		// and leaves no dialog showing.
		WXComponent.getInstance().shareToWXWithImage(0, "猜", "http://share", "分享我", pager, "", "g1", 1);
		assertEquals(1, WXComponent.thirdPlatform);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void ticketPrizesAreDrawnAmongTheRightAnswers() throws Exception {
		// Grade 2 and open_mode 2 make a guess for followers; both other users follow me so both
		// may join.
		server.users.get(me).put("grade", 2);
		String other = third();
		for (String fan : new String[] { friend, other }) {
			server.users.get(fan).put("concern_ids", new JSONArray().put(me));
		}
		JSONArray prizes = new JSONArray().put(new JSONObject().put("prize_type", 2).put("user_prize_id", "p1").put("prize_num", 1));
		// One ticket prize of count 1, with the answer 我 fixed at publish, so both joins answer
		// right.
		JSONObject guess = publish(me, new JSONObject().put("content", "谁先到").put("open_mode", 2).put("prize_type", 2)
				.put("prizes", prizes).put("answer", "我"));
		join(friend, guess, "我", null);
		join(other, guess, "我", null);
		end(guess);
		GuessPublishByMeDetailActivity ended = published(guess);
		CustomGuessConfirmActivity winners = open(ended);
		winners.findViewById(R.id.guess_confirm_tip_confirm).performClick();
		idleUntil(winners::isFinishing);
		JSONArray joins = guess.getJSONArray("joins");
		// Two right answers compete for one prize, so exactly one join wins.
		assertEquals(1, joins.getJSONObject(0).getInt("is_win") + joins.getJSONObject(1).getInt("is_win"));
		assertEquals(2, joins.getJSONObject(0).getInt("is_answer_right") + joins.getJSONObject(1).getInt("is_answer_right"));
	}

	/** The guess's deadline passes and a feed closes it. */
	private void end(JSONObject guess) throws Exception {
		// The past deadline alone does not end the guess; a close request, posted as the friend,
		// makes the server finish it.
		guess.put("deadline", System.currentTimeMillis() - 1000);
		post(friend, "/quiz/close.html", new JSONObject().put("quiz_ids", new JSONArray().put(guess.get("quiz_id"))));
	}

	/** My ended guess's detail, its winners' row tapped. */
	private static GuessPublishByMeDetailActivity published(JSONObject guess) throws Exception {
		GuessPublishByMeDetailActivity detail = Robolectric.buildActivity(GuessPublishByMeDetailActivity.class,
				new Intent().putExtra("guess_id_key", guess.getString("quiz_id")).putExtra("guess_type_key", 4)).setup().get();
		// The send-prize text appears only once the ended guess has loaded, and only then is its
		// row tapped.
		idleUntil(() -> text(detail, R.id.guess_to_send_price).equals(detail.getString(R.string.guess_send_my_price_text)));
		detail.findViewById(R.id.guess_to_send_price_container).performClick();
		return detail;
	}

	/** My friend's option guess: I answered B, a third user A; it ended and my friend rewarded me. */
	private void joinedAndConfirmed() throws Exception {
		JSONObject guess = optionGuess(friend);
		String other = third();
		// A null text joins with option B, the correct one.
		join(me, guess, null, null);
		join(other, guess, "A", null);
		end(guess);
		// The friend, as publisher, reports me as the only winner.
		post(friend, "/quiz/report_winner.html", new JSONObject().put("quiz_id", guess.get("quiz_id")).put("winner_ids", new JSONArray().put(me)));
	}

	private GuessJoinByMeDetailActivity joinedDetail() throws Exception {
		JoinGuessActivity joined = Robolectric.buildActivity(JoinGuessActivity.class, new Intent().putExtra("guess_search_key", 3)).setup().get();
		ListView list = joined.findViewById(R.id.guess_list_view);
		idleUntil(() -> list.getAdapter().getCount() == 3);
		// Three adapter rows for one guess, as in the published list; position 1 opens it.
		list.performItemClick(null, 1, 0);
		GuessJoinByMeDetailActivity detail = open(joined);
		idleUntil(() -> detail.findViewById(R.id.guess_result) != null);
		return detail;
	}

	private int participants(Activity detail, int button) throws Exception {
		detail.findViewById(button).performClick();
		JoinUserActivity users = open(detail);
		ListView list = users.findViewById(R.id.guess_join_user_list);
		// The count leaves out two adapter rows, so waiting for more than two means at least one
		// participant has loaded.
		idleUntil(() -> list.getAdapter().getCount() > 2);
		return list.getAdapter().getCount() - 2;
	}

	/** A third user, friend of mine and of my friend. */
	private String third() throws Exception {
		// Friends both ways with me and my friend, with 500 gold to stake.
		String other = server.newUser("13800000003", "secret", "小刚");
		server.users.get(other).put("friend_ids", new JSONArray().put(me).put(friend)).put("score_balance", 500);
		server.users.get(me).getJSONArray("friend_ids").put(other);
		server.users.get(friend).getJSONArray("friend_ids").put(other);
		return other;
	}

	/** The user joins with the text, or for an option guess with answer B; staking the score when given. */
	private void join(String user, JSONObject guess, String text, Integer score) throws Exception {
		// A null text or score leaves its key out, since put with null removes it.
		JSONObject join = new JSONObject().put("quiz_id", guess.get("quiz_id")).put("answer", text).put("score", score);
		JSONArray answers = guess.getJSONArray("answers");
		// Only an answer whose text matches, or B when none is given, adds an answer_id; for a
		// text guess nothing matches and just the text is sent.
		for (int i = 0; i < answers.length(); i++) {
			if (answers.getJSONObject(i).getString("answer").equals(text == null ? "B" : text)) {
				join.put("answer_id", answers.getJSONObject(i).getString("answer_id"));
			}
		}
		post(user, "/quiz/join.html", join);
	}

	private static void write(Activity comments, String text) {
		View button = comments.findViewById(R.id.guess_comment_button);
		((EditText) ((View) button.getParent()).findViewById(R.id.guess_comment_content)).setText(text);
		comments.findViewById(R.id.guess_comment_button).performClick();
	}

	private static void delete(ListView list, int index) {
		((View) find(row(list, index), list.getContext().getString(R.string.guess_delete)).getParent()).performClick();
	}
}
