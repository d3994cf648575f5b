package com.zaldefen.guess;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.server.GuessServer;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the job tests: the stand-in server on a free port, the app pointed at it. */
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

	/** Runs the main looper until the condition holds (the app's requests answer on it); fails after 10 s. */
	protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}
}
