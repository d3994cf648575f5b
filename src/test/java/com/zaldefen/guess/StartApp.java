package com.zaldefen.guess;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.umeng.message.UmengRegistrar;
import com.zaldefen.guess.business.main.ui.SplashActivity;
import com.zaldefen.guess.business.user.ui.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, {@code mvn -B -q test -Dtest=StartApp}: starts the stand-in server (GuessServer),
 * launches SplashActivity as Android's launcher does on a fresh install, and prints each screen it reaches (the
 * activity and its visible texts) while going on as a user does: push registration, the first-run guide paged
 * to its end and entered, then the login screen. Its name keeps it out of the CI run.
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

	private static void print(Activity activity) {
		System.out.println(activity.getClass().getSimpleName() + ": " + texts(activity));
	}
}
