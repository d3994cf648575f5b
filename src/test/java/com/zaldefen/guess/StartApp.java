package com.zaldefen.guess;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.message.UmengRegistrar;
import com.zaldefen.guess.business.main.ui.SplashActivity;
import com.zaldefen.guess.business.user.ui.UserLoginActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, {@code mvn -B -q test -Dtest=StartApp}: starts the stand-in server (GuessServer),
 * launches SplashActivity as Android's launcher does on a fresh install, and prints each screen it reaches (the
 * activity and its visible texts) while going on as a user does: push registration, the first-run guide paged
 * to its end and entered, then the login screen. Its name keeps it out of the CI run; the job tests use its
 * screen helpers.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("Stand-in server (GuessServer) at " + server.url());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		print(splash);
		idleFor(0);
		System.out.println("  push registration id: " + UmengRegistrar.getRegistrationId(splash));
		Activity guide = open(splash);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.start_guide_pager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
			System.out.println("StartGuideActivity, page " + (page + 1) + " of " + pager.getAdapter().getCount() + ": " + texts(guide));
		}
		guide.findViewById(R.id.start_guide_enter).performClick();
		idleFor(2000);
		Activity login = open(guide);
		print(login);
		assertEquals(UserLoginActivity.class, login.getClass());
	}

	/** Starts the activity that the given one started last, as Android would, and gives it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper for the time given, as that much time passes. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The texts a user sees on the screen: each shown text, an empty field's hint in brackets. */
	public static List<String> texts(Activity activity) {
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

	private static void print(Activity activity) {
		System.out.println(activity.getClass().getSimpleName() + ": " + texts(activity));
	}
}
