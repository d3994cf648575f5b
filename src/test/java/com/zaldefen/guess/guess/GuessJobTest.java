package com.zaldefen.guess.guess;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldefen.guess.AppTest;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.guess.ui.GuessDetailForSquareActivity;
import com.zaldefen.guess.business.main.ui.GuessGuideActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

	/** Sends a request to the server as the user, as that user's app would; gives the answer. */
	protected JSONObject call(String user, String path, JSONObject body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("token", server.login(user));
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Publishes a guess as the user (friends, no prize unless given) and gives it as the server keeps it. */
	protected JSONObject publish(String user, JSONObject guess) throws Exception {
		guess.put("type", 0).put("deadline", guess.optLong("deadline", System.currentTimeMillis() + 3600000))
				.put("open_mode", guess.optInt("open_mode")).put("prize_type", guess.optInt("prize_type", 3));
		call(user, "/quiz/add.html", guess);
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

	/** The latest guess message left for the user. */
	protected String told(String user) throws Exception {
		for (int i = server.messages.size() - 1; i >= 0; i--) {
			JSONObject message = server.messages.get(i);
			if (message.getString("to").equals(user) && message.getInt("type") == 1) {
				return message.getString("content");
			}
		}
		return null;
	}

	/** The next screen of the app started, feature guides and the device's pickers passed over; null for none. */
	protected static Intent started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		while (intent != null && (intent.getComponent() == null
				|| intent.getComponent().getClassName().equals(GuessGuideActivity.class.getName()))) {
			intent = shadowOf(activity).getNextStartedActivity();
		}
		return intent;
	}

	protected static Intent next(Activity activity) {
		Intent intent = started(activity);
		assertNotNull("nothing started", intent);
		return intent;
	}

	/** Waits for the next screen the app starts. */
	protected static Intent awaitStarted(Activity from) throws InterruptedException {
		Intent[] started = new Intent[1];
		idleUntil(() -> started[0] != null || (started[0] = started(from)) != null);
		return started[0];
	}

	/** Waits until the app starts the screen, passing over the screens started before. */
	protected static void awaitStarted(Activity from, Class<?> screen) throws InterruptedException {
		boolean[] seen = new boolean[1];
		idleUntil(() -> {
			for (Intent intent; !seen[0] && (intent = started(from)) != null;) {
				seen[0] = intent.getComponent().getClassName().equals(screen.getName());
			}
			return seen[0];
		});
	}

	/** Opens the next screen the app starts, waiting for it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Activity from) throws Exception {
		Intent intent = awaitStarted(from);
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	protected static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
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

	/** The view under root that shows the text, or null. */
	protected static View find(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Whether the screen shows the text, in a notification or in its views. */
	protected static boolean shows(Activity activity, int text) {
		return find(activity.getWindow().getDecorView(), activity.getString(text)) != null;
	}

	/** Whether the latest dialog shows the text. */
	protected static boolean dialogShows(int text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && find(dialog.getWindow().getDecorView(), dialog.getContext().getString(text)) != null;
	}

	/** Taps the button of the latest dialog that shows the text. */
	protected static void tapInDialog(int text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), dialog.getContext().getString(text)).performClick();
	}

	/** Waits until the screen's loading dialog has gone. */
	protected static void loaded() throws InterruptedException {
		idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the guess's detail as the square does and waits for it. */
	protected static GuessDetailForSquareActivity square(JSONObject guess) throws Exception {
		GuessDetailForSquareActivity detail = Robolectric.buildActivity(GuessDetailForSquareActivity.class,
				new Intent().putExtra("guess_id_key", guess.getString("quiz_id"))).setup().get();
		idleUntil(() -> detail.findViewById(R.id.guess_custom_answer_edit) != null);
		loaded();
		return detail;
	}

	protected static String picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}
}
