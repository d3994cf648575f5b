package com.zaldefen.guess;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.main.ui.GuessGuideActivity;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.server.GuessServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Base of the job tests: the stand-in server on a free port, the app pointed at it, and the helpers the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected GuessServer server;

	@Before
	public void startServer() throws Exception {
		server = new GuessServer(0);
		System.setProperty("guess.server", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("guess.server");
	}

	/** Opens a session for a server user and puts that user in Cache, as a login does. */
	protected User loginAs(String userId) throws Exception {
		JSONObject record = server.users.get(userId);
		User user = new User();
		user.setUserId(userId);
		user.setNickName(record.optString("nickname"));
		user.setCellNum(record.optString("cell_num"));
		user.setGrade(record.optInt("grade"));
		user.setToken(server.login(userId));
		Cache.getInstance().setmUser(user);
		return user;
	}

	/** The account a password login keeps in Cache. */
	protected static void cacheAccount(String account, String password) {
		Cache.getInstance().getUser().setUserName(account);
		Cache.getInstance().getUser().setPassWord(password);
		Cache.getInstance().getUser().setLoginMode(-1);
	}

	/** Sends a request to the server as the user, as that user's app would, in a session of that user; gives the answer. */
	protected JSONObject post(String user, String path, JSONObject body) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("token", server.login(user));
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** The latest message of the type (1 guess, 2 social) left for the user, or null. */
	protected JSONObject lastMessage(String user, int type) throws Exception {
		JSONObject last = null;
		for (JSONObject message : server.messages) {
			last = message.getString("to").equals(user) && message.getInt("type") == type ? message : last;
		}
		return last;
	}

	/** Runs the main looper until the condition holds (the app's requests answer on it); fails after 30 s. */
	protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Runs the main looper for the time given, as that much time passes. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Calls a logic with a listener and waits for the event it fires there. */
	@SuppressWarnings("unchecked")
	protected static <T extends EventArgs> T awaitEvent(Consumer<EventListener> call) throws InterruptedException {
		EventArgs[] answer = new EventArgs[1];
		call.accept((id, args) -> answer[0] = args);
		idleUntil(() -> answer[0] != null);
		return (T) answer[0];
	}

	/** The next screen of the app started, feature guides and the device's pickers passed over; null for none. */
	protected static Intent started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		while (intent != null && (intent.getComponent() == null
				|| intent.getComponent().getClassName().equals(GuessGuideActivity.class.getName()))) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		return intent;
	}

	/** Waits until the app starts the screen, passing over the screens started before it; gives its intent. */
	protected static Intent started(Activity from, Class<?> screen) throws InterruptedException {
		Intent[] found = new Intent[1];
		idleUntil(() -> {
			for (Intent next; found[0] == null && (next = started(from)) != null;) {
				found[0] = next.getComponent().getClassName().equals(screen.getName()) ? next : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Waits until the app starts the screen, passing over the screens started before it, and starts it. */
	protected static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	/** Waits for the next screen the app starts and starts it, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		idleUntil(() -> next[0] != null || (next[0] = started(from)) != null);
		return Robolectric.buildActivity((Class<T>) Class.forName(next[0].getComponent().getClassName()), next[0]).setup().get();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	protected static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The texts a user sees on the screen: each shown text, an empty field's hint in brackets. */
	protected static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				texts.add(text.getText().toString());
			} else if (view instanceof EditText && text.getHint() != null) {
				texts.add("[" + text.getHint() + "]");
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** Whether the screen shows the text, in a notification or in its views. */
	protected static boolean shows(Activity activity, String text) {
		return texts(activity).contains(text);
	}

	protected static boolean shows(Activity activity, int text) {
		return shows(activity, activity.getString(text));
	}

	/** The view under root that holds the text, shown or not, or null. */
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

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The text shown by the view, "" while there is none. */
	protected static String text(View root, int id) {
		TextView view = root.findViewById(id);
		return view == null ? "" : view.getText().toString();
	}

	/** The number of rows between the list's headers and footers. */
	protected static int count(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The list's row view for an adapter position (headers not counted). */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** The popup window shown last. */
	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the button of the latest dialog that shows the text. */
	protected static void tapInDialog(int text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), dialog.getContext().getString(text)).performClick();
	}

	/** A small picture, as a camera takes one. */
	protected static Bitmap picture() {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 80, 40));
		return bitmap;
	}

	/** Writes the picture into the file as a JPEG, as a camera does; gives the file's path. */
	protected static String picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}
}
