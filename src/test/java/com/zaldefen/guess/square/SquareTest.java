/*
 * Checks the hot square, its category and topic screens, search, and guess paging against seeded
 * data. @Before logs in a first user, adds a second user of grade 2, and seeds four guesses
 * through quiz: three public ones across topics t1 and t2, and one with open mode 1 that the tests
 * expect to stay hidden. Tests open the square from MainActivity, wait until seeded text is shown,
 * then tap cards, categories or list items and check the extras of the intents they start. itemAt
 * and openItem find list positions by a guess's content, a topic's name or a user's nickname, so
 * lookups don't depend on row order. topicPage calls SquareHotLogic directly to check paging.
 */
package com.zaldefen.guess.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;

import com.zaldefen.guess.AppTest;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.SquareSearchEntity;
import com.zaldefen.guess.business.common.module.Topic;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.business.square.logic.SquareHotLogic;
import com.zaldefen.guess.business.square.logic.event.SquareEventArgs;
import com.zaldefen.guess.business.square.ui.SquareSearchActivity;
import com.zaldefen.guess.business.square.ui.SquareTopicDetailActivity;
import com.zaldefen.guess.framework.event.OperErrorCode;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The hot square with its categories, topics, and searching users, guesses and topics. */
public class SquareTest extends AppTest {

	@Before
	public void guesses() throws Exception {
		loginAs(server.newUser("13800000001", "secret", "小明"));
		// The second user gets the id "2", which the portrait and user-search checks expect.
		String v = server.newUser("13800000002", "secret", "大V");
		server.users.get(v).put("grade", 2);
		// Quiz ids and order numbers follow insertion, 1 to 4. Guesses 1, 2 and 4 are in t1, 3 is
		// in t2, and 4 has open mode 1.
		quiz(v, "谁会夺冠", "t1", 0, 5);
		quiz(v, "梅西进几球", "t1", 2, 9);
		quiz(v, "春晚几点结束", "t2", 0, 1);
		quiz(v, "秘密竞猜", "t1", 1, 20);
	}

	@Test
	public void hotSquare() throws Exception {
		MainActivity main = openSquare();
		// Waits for both t1 guesses and their publisher's nickname, so the cards are fully bound
		// before any tap.
		idleUntil(() -> shows(main, "谁会夺冠") && shows(main, "梅西进几球") && shows(main, "大V"));
		View screen = main.getWindow().getDecorView();
		assertNull(find(screen, "秘密竞猜"));
		View card = find(screen, "谁会夺冠");
		// Climbs from the text view to the card ancestor that holds the publisher's portrait.
		while (card.findViewById(R.id.square_kind_fragment_portrait) == null) {
			card = (View) card.getParent();
		}
		card.findViewById(R.id.square_kind_fragment_portrait).performClick();
		assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("user_id"));
		tap(main, "娱乐");
		// After the category tap, only that category's guess is shown and the first t1 guess is
		// gone.
		idleUntil(() -> shows(main, "春晚几点结束") && find(screen, "谁会夺冠") == null);
		ViewGroup column = main.findViewById(R.id.square_hot_layout_bottom_right);
		// The last child of the bottom-right column is the entry opening the full category screen,
		// and its intent names the category.
		column.getChildAt(column.getChildCount() - 1).performClick();
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals("娱乐", more.getStringExtra("category"));
		SquareTopicDetailActivity category = Robolectric.buildActivity(SquareTopicDetailActivity.class, more).setup().get();
		// "3" is the id of the third seeded quiz.
		assertEquals("3", openItem(category, R.id.grid_view, "春晚几点结束").getStringExtra("guess_id_key"));
	}

	@Test
	public void tappingTheShownCategoryAgainEndsItsLoading() throws Exception {
		MainActivity main = openSquare();
		idleUntil(() -> shows(main, "谁会夺冠"));
		tap(main, "娱乐");
		idleUntil(() -> shows(main, "春晚几点结束") && !shows(main, "谁会夺冠"));
		// The shown view is kept so the next wait can tell when the repeated tap has rebuilt the
		// list.
		View shown = find(main.getWindow().getDecorView(), "春晚几点结束");
		tap(main, "娱乐");
		idleUntil(() -> find(main.getWindow().getDecorView(), "春晚几点结束") != shown);
		// After the reload, the newest dialog must not be a progress dialog still showing.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertFalse(loading instanceof ProgressDialog && loading.isShowing());
	}

	@Test
	public void topics() throws Exception {
		MainActivity main = openSquare();
		main.findViewById(R.id.square_action_bar).findViewById(R.id.title_bar_topic).performClick();
		idleUntil(() -> itemAt(main, R.id.square_topic_list_view, "世界杯") >= 0);
		Intent intent = openItem(main, R.id.square_topic_list_view, "世界杯");
		SquareTopicDetailActivity topic = Robolectric.buildActivity(SquareTopicDetailActivity.class, intent).setup().get();
		// The topic screen's title wraps the topic name in # marks.
		assertEquals("#世界杯#", text(topic.findViewById(R.id.square_topic_detail_action_bar), R.id.title));
		idleUntil(() -> itemAt(topic, R.id.grid_view, "谁会夺冠") >= 0);
		// "2" is the second seeded quiz, which is in t1.
		assertEquals("2", openItem(topic, R.id.grid_view, "梅西进几球").getStringExtra("guess_id_key"));
	}

	@Test
	public void search() throws Exception {
		SquareSearchActivity search = Robolectric.buildActivity(SquareSearchActivity.class).setup().get();
		// The default search kind is users; the keyword matches the second user's nickname.
		search("大", search);
		idleUntil(() -> itemAt(search, R.id.square_search_item_list, "大V") >= 0);
		assertEquals("2", openItem(search, R.id.square_search_item_list, "大V").getStringExtra("user_id"));

		search.findViewById(R.id.square_search_kind_layout).performClick();
		// The kind popup switches the search to guesses.
		popup().getContentView().findViewById(R.id.square_search_kind_guess).performClick();
		search("春晚", search);
		idleUntil(() -> itemAt(search, R.id.square_search_item_list, "春晚几点结束") >= 0);
		assertEquals("3", openItem(search, R.id.square_search_item_list, "春晚几点结束").getStringExtra("guess_id_key"));

		search.findViewById(R.id.square_search_kind_layout).performClick();
		popup().getContentView().findViewById(R.id.square_search_kind_topic).performClick();
		search("春", search);
		idleUntil(() -> itemAt(search, R.id.square_search_item_list, "春晚") >= 0);
		// A topic search with no match shows the tip, and the earlier topic result must be gone
		// from the list.
		search("秘密", search);
		idleUntil(() -> search.findViewById(R.id.square_search_tip).getVisibility() == View.VISIBLE);
		assertEquals(-1, itemAt(search, R.id.square_search_item_list, "春晚"));
	}

	@Test
	public void searchFromAddFriendsFindsTheNumber() throws Exception {
		// A keyword passed in the intent starts the search at launch and locks the kind selector.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareSearchActivity.class).putExtra("search_keyword", "13800000002");
		SquareSearchActivity search = Robolectric.buildActivity(SquareSearchActivity.class, intent).setup().get();
		idleUntil(() -> itemAt(search, R.id.square_search_item_list, "大V") >= 0);
		assertFalse(search.findViewById(R.id.square_search_kind_layout).isEnabled());
	}

	@Test
	public void guessListsPageNewestFirstWithoutSecretOnes() throws Exception {
		SquareSearchEntity first = new SquareSearchEntity();
		first.setTopicId("t1");
		// Order mode 0 with size 1 gives the newest t1 guess. t1 holds quizzes 1, 2 and 4, and 4
		// is secret, so the answer is 2.
		first.setOrderBy(0);
		first.setSize(1);
		assertEquals("2", topicPage(first).get(0).getGuessId());
		SquareSearchEntity next = new SquareSearchEntity();
		next.setTopicId("t1");
		// Order mode 1 with order number 2 asks for guesses below order 2, which leaves only 1.
		next.setOrderBy(1);
		next.setOrderNum(2);
		next.setSize(10);
		List<Guess> rest = topicPage(next);
		assertEquals(1, rest.size());
		assertEquals("1", rest.get(0).getGuessId());
		// Below order 1 nothing is left, the logic reports NoDataFound, and topicPage turns that
		// into null.
		next.setOrderNum(1);
		assertEquals(null, topicPage(next));
	}

	/** A page of a topic's guesses through the square's logic; null when the server has no more. */
	private List<Guess> topicPage(SquareSearchEntity entity) throws Exception {
		SquareHotLogic logic = (SquareHotLogic) LogicFactory.self().get(LogicFactory.Type.SquareHot);
		SquareEventArgs answer = awaitEvent(listener -> logic.getTopicGuessList(entity, listener));
		// Only NoDataFound maps to null; any other error code still returns the event's guess
		// list.
		return answer.getErrCode() == OperErrorCode.NoDataFound ? null : answer.getGuessList();
	}

	/** A guess as the guess paths keep it: publisher, content, topic, open mode and joiners. */
	private void quiz(String userId, String content, String topicId, int openMode, int participants) throws Exception {
		// size + 1 makes the id and order number equal the insertion position, starting at 1.
		int order = server.quizzes.size() + 1;
		server.quizzes.add(new JSONObject().put("quiz_id", String.valueOf(order)).put("order_num", order).put("user_id", userId)
				.put("content", content).put("topic_id", topicId).put("open_mode", openMode).put("participant_num", participants)
				.put("comment_num", 0).put("type", 0));
	}

	private static MainActivity openSquare() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_bottom_bar_square).performClick();
		idleUntil(() -> main.findViewById(R.id.square_action_bar) != null);
		// Each call removes one started intent; the loop empties the queue so later checks see
		// only intents started by taps.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the square's feature guide
		}
		return main;
	}

	private static void search(String keyword, SquareSearchActivity search) {
		EditText box = search.findViewById(R.id.square_search_keyword);
		shadowOf(search).setCurrentFocus(box);
		box.setText(keyword);
		// The editor action with IME_ACTION_SEARCH fires the search, as the keyboard's search key
		// does.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Taps the list's item whose user, guess or topic carries this text; gives the screen it opens. */
	private static Intent openItem(Activity activity, int listId, String text) throws InterruptedException {
		AdapterView<?> list = activity.findViewById(listId);
		idleUntil(() -> itemAt(activity, listId, text) >= 0);
		int i = itemAt(activity, listId, text);
		// getView builds a fresh row for position i, and the position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The list position of the user, guess or topic carrying this text, or -1. */
	private static int itemAt(Activity activity, int listId, String text) {
		AdapterView<?> list = activity.findViewById(listId);
		// A list not yet in the layout gives null, and the lookup then returns -1 instead of
		// failing.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// && binds tighter than ||, so each type test is paired with its own text check.
			if (item instanceof Guess && text.equals(((Guess) item).getContent()) || item instanceof Topic && text.equals(((Topic) item).getTopicName())
					|| item instanceof User && text.equals(((User) item).getNickName())) {
				return i;
			}
		}
		return -1;
	}

	private static void tap(Activity activity, String text) {
		find(activity.getWindow().getDecorView(), text).performClick();
	}
}
