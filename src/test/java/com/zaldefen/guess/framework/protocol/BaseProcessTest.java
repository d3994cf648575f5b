/*
 * Checks, against the in-process test server, that protocol processes reach the server with the
 * session's data and report back on the main looper. Each test registers a handler for one server
 * path and fills the cache singleton with the user's token or the public key. It then runs a
 * process through runAndIdle and reads the status and parsed fields off the process. runAndIdle
 * waits for the listener and asserts it ran on the main looper's thread, so each test also checks
 * that hand-off.
 */
package com.zaldefen.guess.framework.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.zaldefen.guess.AppTest;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.common.protocol.ProcessStatus.Status;
import com.zaldefen.guess.business.guess.protocol.JoinGuessProcess;
import com.zaldefen.guess.business.user.protocol.GetAssetProcess;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

public class BaseProcessTest extends AppTest {

	@Test
	public void processAnswersOnMainLooperWithSessionData() throws Exception {
		// The handler answers 7 only for a call made as u1 and 0 for anyone else, so reading 7
		// proves the login token was sent and resolved to that user.
		server.on("/user/get_asset.html", call -> new JSONObject().put("diamond_balance", call.user().equals("u1") ? 7 : 0));
		User user = new User();
		user.setToken(server.login("u1"));
		// The user with the token must be in the cache before the process runs.
		Cache.getInstance().setmUser(user);

		GetAssetProcess process = new GetAssetProcess();
		runAndIdle(process);

		assertEquals(Status.Success, process.getStatus());
		assertEquals(7, process.getUser().getDiamondBalance());
	}

	@Test
	public void serverDecryptsLongRsaBody() throws Exception {
		AtomicReference<JSONObject> received = new AtomicReference<>();
		server.on("/quiz/join.html", call -> {
			received.set(call.in);
			return null;
		});
		Cache.getInstance().setPublicKey(server.publicKey());
		// Ten characters repeated 20 times give a 200-character answer, 600 bytes in UTF-8, which
		// must come through the encrypted body intact.
		String answer = "猜一猜这个答案有多长".repeat(20);

		JoinGuessProcess process = new JoinGuessProcess();
		process.setGuessId("g1");
		process.setAnswer(answer);
		runAndIdle(process);

		assertEquals(Status.Success, process.getStatus());
		assertEquals(answer, received.get().getString("answer"));
		assertEquals("g1", received.get().getString("quiz_id"));
	}

	/** Runs the process and idles the main looper until its listener has been called there. */
	private static void runAndIdle(BaseProcess process) throws InterruptedException {
		AtomicReference<Thread> listenerThread = new AtomicReference<>();
		// The listener only records the thread it was called on; the request id is ignored.
		process.run(requestId -> listenerThread.set(Thread.currentThread()));
		idleUntil(() -> listenerThread.get() != null);
		assertSame(Looper.getMainLooper().getThread(), listenerThread.get());
	}
}
