/*
 * Runs the account flows that start at the login screen under Robolectric against the test server,
 * then checks what the server recorded: users, sessions, uploaded files, messages and verification
 * codes. Registration and password reset read the verification code the server stored under the
 * phone number plus a suffix, then type it as the user would. Third-party logins go through the
 * screen the login activity started for a result; WeChat instead uses a local WeChatApi and a
 * WXEntryActivity callback. The private helpers answer started screens, follow the next screen and
 * type text, and answer and next keep Robolectric's two started-activity queues in step.
 */
package com.zaldefen.guess.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldefen.guess.AppTest;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.business.user.ui.PasswordModifyActivity;
import com.zaldefen.guess.business.user.ui.RegisterLabelSelectActivity;
import com.zaldefen.guess.business.user.ui.UserInfoActivity;
import com.zaldefen.guess.business.user.ui.UserLoginActivity;
import com.zaldefen.guess.business.user.ui.UserRegisterActivity;
import com.zaldefen.guess.server.WeChatApi;
import com.zaldefen.guess.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, password login, forgotten password, third-party login (WeChat, QQ, Weibo): from the login screen. */
public class AccountJobTest extends AppTest {

	@Test
	public void registerWithVerifyCodeThenProfileAndLabelsOpensMain() throws Exception {
		// Gives the inviter a known invite code for the new user to type below.
		String inviter = server.newUser("13800000001", "secret1", "小明");
		server.users.get(inviter).put("invite_code", "A1B2C3");
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.user_register_text).performClick();
		Activity register = open(login);
		type(register, R.id.user_register_phone, "13800000002");
		register.findViewById(R.id.user_register_getCode).performClick();
		idleUntil(() -> shows(register, R.string.verify_code_send_success_msg));
		// code reads what the server stored for the new number under suffix 0, the register case;
		// the password reset below uses suffix 1.
		type(register, R.id.user_register_code, code("13800000002/0"));
		type(register, R.id.user_register_password, "secret2");
		type(register, R.id.user_invite_code, "A1B2C3");
		register.findViewById(R.id.user_register_supplement).performClick();
		Activity info = next(register, UserInfoActivity.class);
		// The new user's id is read from the cache right after registration, before the profile is
		// filled.
		String id = Cache.getInstance().getUser().getUserId();
		choosePortrait(info);
		type(info, R.id.user_info_nickname, "小红");
		info.findViewById(R.id.user_info_male).performClick();
		info.findViewById(R.id.user_info_add_tag).performClick();
		Activity labels = next(info, RegisterLabelSelectActivity.class);
		ListView list = (ListView) labels.findViewById(R.id.register_label_list);
		// The label list holds 6 labels; checking positions 0 and 2 stores label ids 1 and 3, as
		// the assert below expects.
		assertEquals(6, list.getCount());
		list.setItemChecked(0, true);
		list.setItemChecked(2, true);
		labels.findViewById(R.id.operatorLinear).performClick();
		next(labels, MainActivity.class);

		JSONObject user = server.users.get(id);
		assertEquals("13800000002", user.getString("cell_num"));
		assertEquals("小红", user.getString("nickname"));
		assertEquals(1, user.getInt("gender"));
		// Only the birthday's length is checked: the test types none, yet one of 8 characters is
		// stored.
		assertEquals(8, user.getString("birthday").length());
		// The portrait URL has one leading character more than the server.files keys, so
		// substring(1) drops it before the lookup.
		assertTrue(server.files.containsKey(user.getString("portrait_url").substring(1)));
		assertEquals("[\"1\",\"3\"]", user.getJSONArray("label_ids").toString());
		// The invite code counted toward the inviter's invite task, which tells the inviter it is done.
		assertTrue(server.messages.stream().anyMatch(message -> message.optString("to").equals(inviter)));
	}

	@Test
	public void registerRefusesBadNumbersCodesAndPasswords() throws Exception {
		server.newUser("13800000001", "secret1", "小明");
		Activity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		// A 7-digit number is refused on the screen itself.
		type(register, R.id.user_register_phone, "1380000");
		register.findViewById(R.id.user_register_getCode).performClick();
		assertTrue(shows(register, R.string.user_illegal_cell_num_msg));
		// The already registered number is refused by the server, so sending the code fails.
		type(register, R.id.user_register_phone, "13800000001");
		register.findViewById(R.id.user_register_getCode).performClick();
		idleUntil(() -> shows(register, R.string.verify_code_send_failed_msg));

		type(register, R.id.user_register_phone, "13800000002");
		register.findViewById(R.id.user_register_getCode).performClick();
		idleUntil(() -> shows(register, R.string.verify_code_send_success_msg));
		String code = code("13800000002/0");
		// A 5-character password is refused as too short.
		type(register, R.id.user_register_password, "12345");
		register.findViewById(R.id.user_register_supplement).performClick();
		assertTrue(shows(register, R.string.hint_tip_password_not_long));
		type(register, R.id.user_register_password, "secret2");
		// Types 000000 unless that is the real code, otherwise 000001, so the typed code always
		// differs from the stored one.
		type(register, R.id.user_register_code, code.equals("000000") ? "000001" : "000000");
		register.findViewById(R.id.user_register_supplement).performClick();
		idleUntil(() -> shows(register, R.string.wrong_verify_code_err_msg));
		// Setting the stored code's time to 0 makes the real code count as expired.
		server.accounts.codes.get("13800000002/0").put("time", 0);
		type(register, R.id.user_register_code, code);
		register.findViewById(R.id.user_register_supplement).performClick();
		idleUntil(() -> shows(register, R.string.verify_code_expire_err_msg));
		// Only the first user exists, so none of the refused attempts registered.
		assertEquals(1, server.users.size());
	}

	@Test
	public void profileNeedsAPortraitAndAFreeNickname() throws Exception {
		server.newUser("13800000001", "secret1", "小明");
		// The second user starts with an empty nickname and is the one logged in; the first
		// already holds the nickname typed below.
		loginAs(server.newUser("13800000002", "secret2", ""));
		Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		type(info, R.id.user_info_nickname, "小明");
		info.findViewById(R.id.user_info_female).performClick();
		// Continuing without a portrait is refused before the nickname is checked.
		info.findViewById(R.id.user_info_add_tag).performClick();
		assertTrue(shows(info, R.string.portrait_set_warning));
		choosePortrait(info);
		info.findViewById(R.id.user_info_add_tag).performClick();
		idleUntil(() -> shows(info, R.string.user_nickname_exist));
		// The second user's id is 2; its nickname stays empty because the taken name was refused.
		assertEquals("", server.users.get("2").getString("nickname"));
	}

	@Test
	public void passwordLoginOpensMainWithASession() throws Exception {
		String id = server.newUser("13800000001", "secret1", "小明");
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.user_login_account, "13800000001");
		type(login, R.id.user_login_password, "secret1");
		login.findViewById(R.id.user_login_button).performClick();
		next(login, MainActivity.class);
		// The cached token maps to the user's id in server.sessions, so the login created a server
		// session.
		assertEquals(id, server.sessions.get(Cache.getInstance().getUser().getToken()));
		assertEquals("小明", Cache.getInstance().getUser().getNickName());
	}

	@Test
	public void loginRefusalsTellWhy() throws Exception {
		server.newUser("13800000001", "secret1", "小明");
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// Each click adds one piece: no account, then no password, then an unknown number, then a
		// wrong password; the first two are refused on the screen and the last two only after the
		// server answers, hence idleUntil.
		login.findViewById(R.id.user_login_button).performClick();
		assertEquals(login.getString(R.string.hint_tip_account), ShadowToast.getTextOfLatestToast());
		type(login, R.id.user_login_account, "13800000009");
		login.findViewById(R.id.user_login_button).performClick();
		assertEquals(login.getString(R.string.hint_tip_password), ShadowToast.getTextOfLatestToast());
		type(login, R.id.user_login_password, "secret1");
		login.findViewById(R.id.user_login_button).performClick();
		idleUntil(() -> login.getString(R.string.tip_user_name_not_exist).equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.user_login_account, "13800000001");
		type(login, R.id.user_login_password, "secret9");
		login.findViewById(R.id.user_login_button).performClick();
		idleUntil(() -> login.getString(R.string.tip_user_password_wrong).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.sessions.isEmpty());
	}

	@Test
	public void forgottenPasswordIsResetWithAVerifyCode() throws Exception {
		String id = server.newUser("13800000001", "secret1", "小明");
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.user_forget_text).performClick();
		Activity modify = open(login);
		assertEquals(PasswordModifyActivity.class, modify.getClass());
		type(modify, R.id.password_modify_phone, "13800000001");
		modify.findViewById(R.id.password_modify_get_code).performClick();
		idleUntil(() -> shows(modify, R.string.verify_code_send_success_msg));
		// Suffix 1 holds the password-reset code, kept apart from the register code under suffix
		// 0.
		String code = code("13800000001/1");
		type(modify, R.id.password_modify_code, code.equals("000000") ? "000001" : "000000");
		type(modify, R.id.password_modify_password, "newpass");
		modify.findViewById(R.id.password_modify_submit).performClick();
		idleUntil(() -> shows(modify, R.string.wrong_verify_code_err_msg));
		// A wrong code leaves the old password in place.
		assertEquals("secret1", server.users.get(id).getString("password"));
		type(modify, R.id.password_modify_code, code);
		modify.findViewById(R.id.password_modify_submit).performClick();
		// On success the screen finishes and shows password_modify_success.
		idleUntil(modify::isFinishing);
		assertEquals(modify.getString(R.string.password_modify_success), ShadowToast.getTextOfLatestToast());
		assertEquals("newpass", server.users.get(id).getString("password"));
	}

	@Test
	public void qqAnswerLogsInThroughThirdLogin() throws Exception {
		// The QQ answer arrives as JSON text in the response extra; its gender of 女 is stored as
		// 0.
		JSONObject qq = new JSONObject().put("ret", 0).put("openid", "QQ-OPEN-1").put("nickname", "企鹅").put("gender", "女")
				.put("figureurl_qq_2", "");
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.user_login_QQ_button).performClick();
		answer(login, new Intent().putExtra("response", qq.toString()));
		next(login, UserInfoActivity.class);
		JSONObject user = server.users.get(Cache.getInstance().getUser().getUserId());
		assertEquals("QQ-OPEN-1", user.getString("open_id"));
		// third_type is 2 for QQ, against 1 for Weibo and 0 for WeChat below.
		assertEquals("2", user.getString("third_type"));
		assertEquals("企鹅", user.getString("nickname"));
		assertEquals(0, user.getInt("gender"));

		// The same QQ account, its profile done, logs in to the same user and opens the main screen.
		user.put("birthday", "19900101");
		Activity again = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		again.findViewById(R.id.user_login_QQ_button).performClick();
		answer(again, new Intent().putExtra("response", qq.toString()));
		next(again, MainActivity.class);
		// No second user was made for the same open_id.
		assertEquals(1, server.users.size());
	}

	@Test
	public void weChatAnswerLogsInThroughThirdLoginWhenWeChatIsInstalled() throws Exception {
		// WXAPIFactory.installed is false here, so the WeChat button only shows the need-WeChat
		// toast.
		Activity without = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		without.findViewById(R.id.user_login_wechat_button).performClick();
		assertEquals(without.getString(R.string.tip_login_need_wechat), ShadowToast.getTextOfLatestToast());

		WeChatApi weChat = new WeChatApi();
		// The app reaches the local WeChatApi through the wechat.api property; the finally block
		// clears it, resets installed and stops the server so later tests see no WeChat.
		System.setProperty("wechat.api", weChat.url());
		WXAPIFactory.installed = true;
		try {
			ActivityController<UserLoginActivity> controller = Robolectric.buildActivity(UserLoginActivity.class).setup();
			UserLoginActivity login = controller.get();
			login.findViewById(R.id.user_login_wechat_button).performClick();
			// WeChat asks its user, who agrees, and answers the app's WXEntryActivity with a code.
			controller.pause();
			SendAuth.Resp resp = new SendAuth.Resp();
			// signIn registers this WeChat profile with the local WeChatApi and returns the code
			// handed to onResp.
			resp.code = weChat.signIn(new JSONObject().put("openid", "WX-OPEN-1").put("nickname", "微信用户").put("headimgurl", "").put("sex", 1));
			Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
			controller.resume();
			next(login, UserInfoActivity.class);
			JSONObject user = server.users.get(Cache.getInstance().getUser().getUserId());
			assertEquals("WX-OPEN-1", user.getString("open_id"));
			assertEquals("0", user.getString("third_type"));
			assertEquals("微信用户", Cache.getInstance().getUser().getNickName());
		} finally {
			WXAPIFactory.installed = false;
			System.clearProperty("wechat.api");
			weChat.stop();
		}
	}

	@Test
	public void weiboAnswerLogsInThroughThirdLogin() throws Exception {
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.user_login_weibo_button).performClick();
		Bundle weibo = new Bundle();
		// The Weibo answer is a Bundle of extras; its gender m is stored as 1.
		weibo.putString("access_token", "wb-token");
		weibo.putString("uid", "1001");
		weibo.putString("screen_name", "微博用户");
		weibo.putString("gender", "m");
		answer(login, new Intent().putExtras(weibo));
		next(login, UserInfoActivity.class);
		JSONObject user = server.users.get(Cache.getInstance().getUser().getUserId());
		assertEquals("1001", user.getString("open_id"));
		assertEquals("1", user.getString("third_type"));
		assertEquals("微博用户", user.getString("nickname"));
		assertEquals(1, user.getInt("gender"));
	}

	/**
	 * Reads the code field of the entry stored under a key such as 13800000002/0.
	 */
	private String code(String key) {
		return server.accounts.codes.get(key).optString("code");
	}

	/** Picks a picture from the album and crops it, as the profile screen asks; waits for its upload. */
	private static void choosePortrait(Activity info) throws Exception {
		info.findViewById(R.id.user_info_add_profile).performClick();
		// The popup offers the picture sources; its album entry starts the album screen for a
		// result.
		popup().getContentView().findViewById(R.id.user_info_from_ablum).performClick();
		// The first answer is the album's picked image URI, the second is the crop screen's
		// picture in the data extra.
		answer(info, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		answer(info, new Intent().putExtra("data", picture()));
		// The latest dialog closing marks the end of the upload.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Answers the screen that the activity started for a result last (the album, crop, QQ or Weibo screen) with OK and data. */
	private static void answer(Activity activity, Intent data) throws Exception {
		// Robolectric records a startActivityForResult call both in its started queue and in its
		// for-result queue; popping the started one as well stops next, which peeks that queue,
		// from finding this screen instead of the following one.
		idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
	}

	/** Waits for the screen to start the next one, checks it is of the type and starts it. */
	private static Activity next(Activity from, Class<? extends Activity> type) throws Exception {
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		// Peeks rather than pops, so the intent stays queued for open.
		assertEquals(type.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
		return open(from);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
