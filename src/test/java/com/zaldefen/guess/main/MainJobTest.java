/*
 * Exercises the main screen under Robolectric after a login: tab switching, the publish, scan,
 * arc-menu and message entries, the double back press, the session across a configuration change
 * and on destroy, logout, and the one-time feature guides. Each test checks the intents the
 * screens started, through Robolectric's shadow queues, against the server's session and user
 * maps. Guides are tracked in Cache by index, so tests not about guides call seenAllGuides first
 * to keep guide screens out of the started queue.
 */
package com.zaldefen.guess.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zaldefen.guess.AppTest;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.guess.ui.GuessPublishByMeActivity;
import com.zaldefen.guess.business.guess.ui.PublishGuessAnswerActivity;
import com.zaldefen.guess.business.guess.ui.PublishGuessQuestionActivity;
import com.zaldefen.guess.business.main.ui.GuessGuideActivity;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.business.main.ui.SplashActivity;
import com.zaldefen.guess.business.main.ui.component.ArcMenu;
import com.zaldefen.guess.business.main.ui.zxing.ZbarScanActivity;
import com.zaldefen.guess.business.message.ui.UserMessageActivity;
import com.zaldefen.guess.business.user.ui.UserLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Logout, main screen, feature guides. */
public class MainJobTest extends AppTest {

	@Test
	public void mainScreenTabsDrawerArcMenuMessagesAndBackTwice() throws Exception {
		String id = server.newUser("13800000001", "secret1", "小明");
		loginAs(id);
		// An unread friend request turns the bar's right icon into ic_unread_message once messages
		// load.
		server.leaveMessage(id, 2, "好友申请", "小红请求加你为好友", new JSONObject());
		seenAllGuides();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView messageIcon = (ImageView) main.findViewById(R.id.bar_right);
		idleUntil(() -> messageIcon.getDrawable() != null
				&& shadowOf(messageIcon.getDrawable()).getCreatedFromResId() == R.drawable.ic_unread_message);

		// Each pair is a bottom-bar button and the container it must show; home comes last, so the
		// screen ends on the list tab.
		int[][] tabs = { { R.id.main_bottom_bar_square, R.id.main_guess_square }, { R.id.main_bottom_bar_mall, R.id.main_guess_mall },
				{ R.id.main_bottom_bar_mine, R.id.main_guess_mine }, { R.id.main_bottom_bar_home, R.id.main_guess_list } };
		for (int[] tab : tabs) {
			main.findViewById(tab[0]).performClick();
			for (int container : new int[] { R.id.main_guess_square, R.id.main_guess_mall, R.id.main_guess_mine, R.id.main_guess_list }) {
				// Only the chosen tab's container is visible.
				assertEquals(container == tab[1], main.findViewById(container).getVisibility() == View.VISIBLE);
			}
			// The action bar shows only on the home list tab.
			assertEquals(tab[1] == R.id.main_guess_list, main.findViewById(R.id.action_bar).getVisibility() == View.VISIBLE);
		}

		main.findViewById(R.id.img_to_guess_publish).performClick();
		Intent published = shadowOf(main).getNextStartedActivity();
		assertEquals(GuessPublishByMeActivity.class.getName(), published.getComponent().getClassName());
		// The publish icon opens the user's own published guesses with search key 4.
		assertEquals(4, published.getIntExtra("guess_search_key", 0));
		main.findViewById(R.id.menu_for_rq_code).performClick();
		assertEquals(ZbarScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		ArcMenu arcMenu = (ArcMenu) main.findViewById(R.id.arc_menu_2);
		// Child 1 of the ArcMenu opens the menu and its backdrop; child 3 of its arc layout starts
		// a secret question, hence secret_guess_key 1.
		arcMenu.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.select_guess_to_add_bg).getVisibility());
		arcMenu.getmArcLayout().getChildAt(3).performClick();
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent secret = shadowOf(main).getNextStartedActivity();
		assertEquals(PublishGuessQuestionActivity.class.getName(), secret.getComponent().getClassName());
		assertEquals(1, secret.getIntExtra("secret_guess_key", 0));

		main.findViewById(R.id.operatorLinear).performClick();
		assertEquals(UserMessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The first back press only warns with a toast; the second finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void rotationKeepsTheSessionAndLeavingLogsOut() throws Exception {
		loginAs(server.newUser("13800000001", "secret1", "小明"));
		seenAllGuides();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Configuration landscape = new Configuration(main.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// Not recreated, so not destroyed: the session stays.
		assertSame(main, controller.get());
		// The login made before the screen was built is the only session.
		assertEquals(1, server.sessions.size());
		// Destroying the main screen ends the session on the server in the background, hence
		// idleUntil.
		controller.pause().stop().destroy();
		idleUntil(server.sessions::isEmpty);
	}

	@Test
	public void logoutFromMineTabEndsTheSessionAndKeepsOnlyTheAccountName() throws Exception {
		loginAs(server.newUser("13800000001", "secret1", "小明"));
		// Caches both name and password, so the check that logout keeps only the name means
		// something.
		cacheAccount("13800000001", "secret1");
		seenAllGuides();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_bottom_bar_mine).performClick();
		idleFor(0);
		main.findViewById(R.id.mine_logout).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// The token is cleared in the background after the login screen has been started.
		idleUntil(() -> Cache.getInstance().getUser().getToken() == null);
		assertTrue(server.sessions.isEmpty());
		assertEquals("13800000001", Cache.getInstance().getUser().getUserName());
		assertNull(Cache.getInstance().getUser().getPassWord());

		// The next start asks for the password again, and makes no new account.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		int users = server.users.size();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Lets 2000 ms pass so the splash screen starts its next screen, which must be the login
		// screen filled with the kept account name.
		idleFor(2000);
		Activity login = open(splash);
		assertEquals(UserLoginActivity.class, login.getClass());
		assertEquals("13800000001", text(login, R.id.user_login_account));
		assertEquals(users, server.users.size());
	}

	@Test
	public void eachFeatureGuideShowsOnce() throws Exception {
		loginAs(server.newUser("13800000001", "secret1", "小明"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_bottom_bar_square).performClick();
		Intent guide = shadowOf(main).getNextStartedActivity();
		assertEquals(GuessGuideActivity.class.getName(), guide.getComponent().getClassName());
		// The first visit to the square tab starts the guide at slide 2.
		assertEquals(2, guide.getIntExtra("guide_slide", -1));
		Activity shown = Robolectric.buildActivity(GuessGuideActivity.class, guide).setup().get();
		shown.findViewById(R.id.guide_add_guess).performClick();
		// Tapping guide_add_guess closes the guide.
		assertTrue(shown.isFinishing());

		main.findViewById(R.id.main_bottom_bar_home).performClick();
		main.findViewById(R.id.main_bottom_bar_square).performClick();
		// Leaving and returning to the square tab starts no guide, because that guide was seen.
		assertNull(shadowOf(main).peekNextStartedActivity());
		main.findViewById(R.id.main_bottom_bar_mall).performClick();
		assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("guide_slide", -1));

		Intent question = new Intent().putExtra("guess_question_content_key", "猜猜");
		Activity answers = Robolectric.buildActivity(PublishGuessAnswerActivity.class, question).setup().get();
		Intent answerGuide = shadowOf(answers).getNextStartedActivity();
		// The answer screen asks for slide 8 as soon as it starts.
		assertEquals(8, answerGuide.getIntExtra("guide_slide", -1));
		// Only setting up the guide activity, with no tap, marks slide 8 seen, so the next answer
		// screen starts no guide.
		Robolectric.buildActivity(GuessGuideActivity.class, answerGuide).setup();
		answers = Robolectric.buildActivity(PublishGuessAnswerActivity.class, question).setup().get();
		assertNull(shadowOf(answers).peekNextStartedActivity());
	}

	/** Marks the feature guides of the main screen as seen, as GuessGuideActivity does once each has shown. */
	private static void seenAllGuides() {
		// Marks indices 0 to 9 with 1, which covers the slides 2, 3 and 8 these tests meet.
		for (int guide = 0; guide < 10; guide++) {
			Cache.getInstance().setCheckGuide(guide, 1);
		}
	}
}
