package com.zaldefen.guess.guess;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldefen.guess.AppTest;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.guess.ui.GuessDetailForSquareActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The guess jobs' users: me (5000 gold) and my friend (500 gold), logged in as me. */
abstract class GuessJobTest extends AppTest {
	protected String me;
	protected String friend;

	@Before
	public void users() throws Exception {
		me = server.newUser("13800000001", "secret", "小明");
		friend = server.newUser("13800000002", "secret", "小红");
		server.users.get(me).put("score_balance", 5000).put("friend_ids", new JSONArray().put(friend));
		server.users.get(friend).put("score_balance", 500).put("friend_ids", new JSONArray().put(me));
		loginAs(me);
		Cache.getInstance().setPublicKey(server.publicKey());
	}

	/** Publishes a guess as the user (friends, no prize unless given) and gives it as the server keeps it. */
	protected JSONObject publish(String user, JSONObject guess) throws Exception {
		guess.put("type", 0).put("deadline", guess.optLong("deadline", System.currentTimeMillis() + 3600000))
				.put("open_mode", guess.optInt("open_mode")).put("prize_type", guess.optInt("prize_type", 3));
		post(user, "/quiz/add.html", guess);
		return server.quizzes.get(server.quizzes.size() - 1);
	}

	/** A friends' guess of mine with answers A, B and C, B the correct one. */
	protected JSONObject optionGuess(String user) throws Exception {
		JSONArray answers = new JSONArray();
		for (String text : new String[] { "A", "B", "C" }) {
			answers.put(new JSONObject().put("answer_type", 0).put("answer", text).put("is_correct", text.equals("B") ? 1 : 0));
		}
		return publish(user, new JSONObject().put("content", "选哪个").put("answers", answers));
	}

	protected static Intent next(Activity activity) {
		Intent intent = started(activity);
		assertNotNull("nothing started", intent);
		return intent;
	}

	/** The request the screen started for a result last, such as the device's picture picker. */
	protected static Intent lastForResult(Activity activity) {
		ShadowActivity.IntentForResult latest = shadowOf(activity).getNextStartedActivityForResult();
		while (latest.requestCode < 0) {
			latest = shadowOf(activity).getNextStartedActivityForResult();
		}
		return latest.intent;
	}

	/** Taps the action bar's right-hand button. */
	protected static void confirm(Activity activity) {
		activity.findViewById(R.id.operatorLinear).performClick();
	}

	/** Whether the latest dialog shows the text. */
	protected static boolean dialogShows(int text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && find(dialog.getWindow().getDecorView(), dialog.getContext().getString(text)) != null;
	}

	/** Waits until the screen's loading dialog has gone. */
	protected static void loaded() throws InterruptedException {
		idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Opens the guess's detail as the square does and waits for it. onCreate and onResume each load
	 * the detail and each answer builds the screen anew, so the second is awaited too.
	 */
	protected static GuessDetailForSquareActivity square(JSONObject guess) throws Exception {
		ActivityController<GuessDetailForSquareActivity> controller = Robolectric.buildActivity(GuessDetailForSquareActivity.class,
				new Intent().putExtra("guess_id_key", guess.getString("quiz_id"))).create();
		GuessDetailForSquareActivity detail = controller.get();
		idleUntil(() -> detail.findViewById(R.id.guess_custom_answer_edit) != null);
		View first = detail.findViewById(R.id.guess_custom_answer_edit);
		controller.start().postCreate(null).resume().visible();
		idleUntil(() -> detail.findViewById(R.id.guess_custom_answer_edit) != first);
		loaded();
		return detail;
	}

	/** The swipeable cards of the guesses, once the first is there. */
	protected static RecyclerView cards(Activity pager) throws InterruptedException {
		RecyclerView cards = (RecyclerView) ((ViewGroup) pager.findViewById(R.id.guess_detail_pager_container)).getChildAt(0);
		idleUntil(() -> cards.getChildCount() > 0);
		return cards;
	}

	/** A picture file in the app's cache, as the device's album holds one; gives its path. */
	protected static String picture(String name) throws Exception {
		return picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
	}
}
