/*
 * Drives the app's start screens against the test server and checks which screen each path opens,
 * and when. A first run registers for push, walks the guide, logs in, and stores the push id with
 * the user; a later start logs in again with the cached account. An offline first run still
 * reaches the guide. A later start with no working cached login falls back to the login screen
 * after a fixed delay. A back press cancels that delay, and the second entry Welcome waits longer
 * before opening login. Time moves only through idleFor and idleUntil, so each check on a started
 * activity depends on how many milliseconds have been idled. The first_pref flag isFirstIn is
 * cleared by the guide, and tests clear it themselves to skip the guide.
 */
package com.zaldefen.guess.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.umeng.message.UmengRegistrar;
import com.zaldefen.guess.AppTest;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.business.main.ui.SplashActivity;
import com.zaldefen.guess.business.main.ui.StartGuideActivity;
import com.zaldefen.guess.business.main.ui.Welcome;
import com.zaldefen.guess.business.user.ui.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start (SplashActivity, and Welcome, its second entry). */
public class StartJobTest extends AppTest {

	@Test
	public void firstRunGuidesToLoginAndLaterStartsLogInWithTheCachedAccount() throws Exception {
		// The server id is kept so the second half of the test can edit this user's stored record
		// directly.
		String id = server.newUser("13800000001", "secret1", "小明");
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Running the tasks already due lets the splash register for push before the id is read.
		// The id must be non-empty so the later equality checks compare a real value.
		idleFor(0);
		String pushId = UmengRegistrar.getRegistrationId(splash);
		assertFalse(pushId.isEmpty());
		Activity guide = open(splash);
		assertEquals(StartGuideActivity.class, guide.getClass());
		((ViewPager) guide.findViewById(R.id.start_guide_pager)).setCurrentItem(2);
		guide.findViewById(R.id.start_guide_enter).performClick();
		// The flag is cleared at click time, before the delayed move to login that the next steps
		// time.
		assertFalse(firstPref().getBoolean("isFirstIn", true));
		// After 1900 ms nothing has started, and 100 ms later login has, so the guide opens login
		// 2000 ms after the click.
		idleFor(1900);
		assertNull(shadowOf(guide).peekNextStartedActivity());
		idleFor(100);
		Activity login = open(guide);
		((EditText) login.findViewById(R.id.user_login_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.user_login_password)).setText("secret1");
		login.findViewById(R.id.user_login_button).performClick();
		// Login answers asynchronously, so the test waits for the started intent instead of idling
		// a fixed time.
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The push id is stored with the user, where the next start reads it.
		assertEquals(pushId, Cache.getInstance().getUser().getDeviceId());

		// With the stored token removed, the last assertion passes only if the second start's
		// cached login uploads the push id again.
		server.users.get(id).remove("device_token");
		// This start sees isFirstIn already false and the account cached by the login above, so it
		// goes straight to MainActivity.
		Activity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idleUntil(() -> shadowOf(later).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
		assertEquals(pushId, server.users.get(id).getString("device_token"));
	}

	@Test
	public void offlineFirstRunStillReachesTheGuide() throws Exception {
		// With no active network the device is offline. After 10 s of idling the guide still
		// opens, so the first-run path does not wait on the network.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idleFor(10000);
		assertEquals(StartGuideActivity.class, open(splash).getClass());
	}

	@Test
	public void laterStartWithoutAWorkingCachedLoginOpensLoginAfterTwoSeconds() throws Exception {
		// commit writes synchronously, so the splash built next already reads false.
		firstPref().edit().putBoolean("isFirstIn", false).commit();
		assertOpensLoginAfter(SplashActivity.class, 2000);

		// Second case: the account is cached, but its server password has been changed. The cached
		// login fails and the same 2000 ms fallback to login follows.
		String id = server.newUser("13800000001", "secret1", "小明");
		cacheAccount("13800000001", "secret1");
		server.users.get(id).put("password", "changed");
		assertOpensLoginAfter(SplashActivity.class, 2000);
	}

	@Test
	public void backDuringTheDelayOpensNoLogin() throws Exception {
		firstPref().edit().putBoolean("isFirstIn", false).commit();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Waits until the next main-looper task lies in the future, meaning the delay has been
		// posted, so back lands inside the delay.
		idleUntil(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// 2000 ms is when login would open if the delay had survived the back press and destroy.
		idleFor(2000);
		assertNull(shadowOf(splash.get()).peekNextStartedActivity());
	}

	@Test
	public void welcomeLogsInWithTheCachedAccountOrOpensLoginAfterFiveSeconds() throws Exception {
		// With nothing cached, Welcome waits 5000 ms before login, against the splash's 2000.
		assertOpensLoginAfter(Welcome.class, 5000);

		server.newUser("13800000001", "secret1", "小明");
		cacheAccount("13800000001", "secret1");
		Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Checks that start opens UserLoginActivity exactly millis after its delay is posted. For
	 * 2000: nothing at 1900, login at 2000 with the start finishing, and no second start after
	 * 2000 more.
	 */
	private void assertOpensLoginAfter(Class<? extends Activity> start, long millis) throws Exception {
		Activity activity = Robolectric.buildActivity(start).setup().get();
		// Once the cached login has answered, the delay is under way.
		idleUntil(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
		idleFor(millis - 100);
		assertNull(shadowOf(activity).peekNextStartedActivity());
		idleFor(100);
		assertEquals(UserLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// getNextStartedActivity consumed the login intent above, so any intent seen after another
		// full delay would be a second start.
		idleFor(millis);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private static android.content.SharedPreferences firstPref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE);
	}
}
