/*
 * Exercises the message centre against the test server. System messages come from task progress,
 * guess and social messages are left per user, and unread counts are read through MessageLogic.
 * Read and delete marks are written back to the server's message list, and a push message is
 * opened through MessageDispatchActivity. Each test logs in, seeds messages, builds screens with
 * Robolectric, and waits with idleUntil for rows or server flags, because loading and marking run
 * asynchronously. rows and row reach the clickable row inside the swipe list. messageNum asks the
 * logic layer for counts, so these can be compared before and after the UI acts.
 */
package com.zaldefen.guess.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaldefen.guess.AppTest;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.MessageNum;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.business.message.logic.MessageLogic;
import com.zaldefen.guess.business.message.logic.event.MessageEventArgs;
import com.zaldefen.guess.business.message.ui.MessageDetailActivity;
import com.zaldefen.guess.business.message.ui.MessageDispatchActivity;
import com.zaldefen.guess.business.message.ui.SocialMessageActivity;
import com.zaldefen.guess.business.message.ui.UserMessageActivity;
import com.zaldefen.guess.business.task.ui.TaskForUserActivity;
import com.zaldefen.guess.business.user.ui.FriendConfirmActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Message centre, message detail and social messages; opening a push message. */
public class MessageJobTest extends AppTest {

	/** A finished task's system message -> its detail -> the task screen it names. */
	@Test
	public void opensASystemMessageAndTheScreenItNames() throws Exception {
		String me = server.newUser("13800000001", "secret", "小明");
		loginAs(me);
		// Progress on the login task makes the server add the finished-task system message, the
		// only message, at index 0.
		server.taskProgress(me, "login");
		UserMessageActivity centre = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		centre.findViewById(R.id.user_message_tab_system).performClick();
		idleUntil(() -> rows(centre).getChildCount() == 1);
		row(centre, 0).performClick();
		// The tap marks the message read on the server; waiting on that flag orders the detail
		// check after the mark went through.
		idleUntil(() -> server.messages.get(0).optBoolean("read"));
		MessageDetailActivity detail = open(centre);
		assertEquals("您完成了任务“每日登录”，快去领取奖励吧", text(detail, R.id.message_detail_text));
		detail.findViewById(R.id.guess_detail_switch).performClick();
		Intent task = shadowOf(detail).getNextStartedActivity();
		assertEquals(TaskForUserActivity.class.getName(), task.getComponent().getClassName());
		// The task screen receives task_type_key as the int 1.
		assertEquals(1, task.getIntExtra("task_type_key", -1));
	}

	/** Counts by type and unread; only my messages, newest first; read marks; delete all; social messages open their screen. */
	@Test
	public void countsReadsDeletesAndOpensSocialMessages() throws Exception {
		String me = server.newUser("13800000001", "secret", "小明");
		String friend = server.newUser("13800000002", "secret", "小红");
		// The extras a guess message carries: the guess id and its type.
		JSONObject guess = new JSONObject().put("guess_id_key", "1").put("guess_type_key", 4);
		server.leaveMessage(me, 1, "竞猜", "小红参与了你的竞猜", guess);
		// A message for the other user, which must not appear in this user's list or counts.
		server.leaveMessage(friend, 1, "竞猜", "给别人的消息", guess);
		server.leaveMessage(me, 1, "竞猜", "小红评论了你的竞猜", guess);
		server.leaveMessage(me, 2, "好友", "小红请求添加您为好友", new JSONObject().put("user_id", friend).put("social_type_key", 0));
		loginAs(me);
		MessageNum num = messageNum();
		// Two unread guess messages, both this user's and not the friend's, plus one unread social
		// request.
		assertEquals(2, num.getUnreadGuessMsgNum());
		assertEquals(1, num.getUnreadSocialMsgNum());

		UserMessageActivity centre = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		// The guess tab shows without a tab click, with this user's two guess messages only.
		idleUntil(() -> rows(centre).getChildCount() == 2);
		// Newest first: the comment, left third at server index 2, is row 0, so row 1 is the first
		// message at server index 0.
		assertEquals("小红评论了你的竞猜", text(row(centre, 0), R.id.message_content));
		row(centre, 1).performClick();
		idleUntil(() -> server.messages.get(0).optBoolean("read"));
		// Reading one message drops the unread guess count from 2 to 1.
		assertEquals(1, messageNum().getUnreadGuessMsgNum());

		centre.findViewById(R.id.message_delete_all).performClick();
		tapInDialog(R.string.title_store_sure);
		idleUntil(() -> rows(centre).getChildCount() == 0);
		// Deleting marks the record on the server instead of removing it, so index 2 still exists
		// and carries the flag.
		assertTrue(server.messages.get(2).optBoolean("deleted"));
		// A deleted unread message no longer counts, giving 0.
		assertEquals(0, messageNum().getUnreadGuessMsgNum());

		centre.findViewById(R.id.user_message_tab_social).performClick();
		idleUntil(() -> rows(centre).getChildCount() == 1);
		row(centre, 0).performClick();
		// A social row opens SocialMessageActivity directly, with no detail screen in between.
		Intent social = shadowOf(centre).getNextStartedActivity();
		assertEquals(SocialMessageActivity.class.getName(), social.getComponent().getClassName());
		SocialMessageActivity screen = Robolectric.buildActivity(SocialMessageActivity.class, social).setup().get();
		// The content shows without the nickname, which loads separately and is awaited next.
		assertEquals("请求添加您为好友", text(screen, R.id.social_message_content));
		idleUntil(() -> "小红".equals(text(screen, R.id.social_message_nickname)));
		screen.findViewById(R.id.guess_detail_switch).performClick();
		assertEquals(FriendConfirmActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** A push message opens the screen it names, with its extras as numbers, and clears the unread mark. */
	@Test
	public void opensThePushedScreen() throws Exception {
		String me = server.newUser("13800000001", "secret", "小明");
		loginAs(me);
		server.taskProgress(me, "login");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView icon = (ImageView) main.findViewById(R.id.action_bar).findViewById(R.id.bar_right);
		// Waits until the bar icon shows the unread drawable, proving the task message is unread
		// before the push is opened.
		idleUntil(() -> icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_unread_message);
		// task_type_key is sent as the string "1"; the check below expects the int 1, so dispatch
		// converts it.
		Intent push = new Intent().putExtra("target", TaskForUserActivity.class.getName()).putExtra("task_type_key", "1");
		MessageDispatchActivity dispatch = Robolectric.buildActivity(MessageDispatchActivity.class, push).setup().get();
		Intent opened = shadowOf(dispatch).getNextStartedActivity();
		assertEquals(TaskForUserActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("task_type_key", -1));
		assertTrue(dispatch.isFinishing());
		// Opening the push clears the unread mark, so the icon returns to ic_user_message.
		assertEquals(R.drawable.ic_user_message, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	private static ListView rows(UserMessageActivity centre) {
		return (ListView) centre.findViewById(R.id.user_guess_list_view);
	}

	/** The adapter's row view inside the swipe list's wrapper. */
	private static View row(UserMessageActivity centre, int index) {
		// List children are swipe wrappers; the parent of message_content is the adapter row that
		// the clicks go to.
		return (View) rows(centre).getChildAt(index).findViewById(R.id.message_content).getParent();
	}

	private static MessageNum messageNum() throws Exception {
		MessageLogic logic = (MessageLogic) LogicFactory.self().get(LogicFactory.Type.Message);
		// awaitEvent passes a listener to getMyMessageNum and returns the event that listener
		// receives.
		MessageEventArgs answer = awaitEvent(logic::getMyMessageNum);
		return answer.getMessageNum();
	}
}
