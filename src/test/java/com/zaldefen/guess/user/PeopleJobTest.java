/*
 * Tests the user's own screens and their rules under Robolectric against the in-process test
 * server. Before each test, users() creates three accounts, logs in as the first, marks storage
 * mounted and gives the client the server's public key. Tests click views, wait with idleUntil for
 * server answers, then check the screen and the server's users map, files map or JSON endpoints;
 * some set up state first by posting to the server as another user. Two nested content providers
 * answer contact queries with fixed rows. The helpers at the end make friends, read server lists,
 * fake camera captures and QR preview frames, and tap swipe-menu buttons.
 */
package com.zaldefen.guess.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.zaldefen.guess.AppTest;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.LabelType;
import com.zaldefen.guess.business.common.module.PayMoneyInfo;
import com.zaldefen.guess.business.common.module.ShoppingLog;
import com.zaldefen.guess.business.common.protocol.ProcessStatus.Status;
import com.zaldefen.guess.business.guess.ui.GuessDetailForSquareActivity;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.business.main.ui.SearchUserDetailActivity;
import com.zaldefen.guess.business.main.ui.zxing.Generatectivity;
import com.zaldefen.guess.business.main.ui.zxing.QRGenerateUtil;
import com.zaldefen.guess.business.main.ui.zxing.ZbarScanActivity;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.business.user.ui.CouponDetailActivity;
import com.zaldefen.guess.business.user.ui.FriendConfirmActivity;
import com.zaldefen.guess.business.user.ui.MineChangeActivity;
import com.zaldefen.guess.business.user.ui.MineChangeDetailActivity;
import com.zaldefen.guess.business.user.ui.MineLabelActivity;
import com.zaldefen.guess.business.user.ui.MinePurseActivity;
import com.zaldefen.guess.business.user.ui.MineSetPayPwdActivity;
import com.zaldefen.guess.business.user.ui.ShoppingLogActivity;
import com.zaldefen.guess.business.user.ui.UserAddFriendsActivity;
import com.zaldefen.guess.business.user.ui.UserAddressListActivity;
import com.zaldefen.guess.business.user.ui.UserContactActivity;
import com.zaldefen.guess.business.user.ui.UserCouponActivity;
import com.zaldefen.guess.business.user.ui.UserDetailActivity;
import com.zaldefen.guess.business.user.ui.UserFollowFansActivity;
import com.zaldefen.guess.business.user.ui.UserGroupActivity;
import com.zaldefen.guess.business.user.ui.UserGroupAddFriendActivity;
import com.zaldefen.guess.business.user.ui.UserGroupFriendsActivity;
import com.zaldefen.guess.business.user.ui.UserNewAddressActivity;
import com.zaldefen.guess.business.user.ui.UserPersonalInformationActivity;
import com.zaldefen.guess.business.user.ui.UserPaymentActivity;
import com.zaldefen.guess.business.user.ui.UserPersonalInformationModifyActivity;
import com.zaldefen.guess.business.user.ui.VAuthenticationActivity;
import com.zaldefen.guess.business.user.ui.component.WXComponent;
import com.zaldefen.guess.server.GuessServer;
import com.zaldefen.guess.wxapi.WXEntryActivity;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The user's own pages, friends, groups, addresses, wallet, pay password, V authentication and QR codes. */
public class PeopleJobTest extends AppTest {
	/**
	 * Ids returned by server.newUser in users(); me is the logged-in account, hong has a portrait,
	 * vip has grade 2 and a portrait.
	 */
	protected String me;
	protected String hong;
	protected String vip;

	/**
	 * Runs before each test, so every test starts from the same three fresh accounts.
	 */
	@Before
	public void users() throws Exception {
		me = server.newUser("13800000001", "secret", "小明");
		hong = server.newUser("13800000002", "secret", "小红");
		vip = server.newUser("13800000003", "secret", "大V");
		server.users.get(hong).put("portrait_url", "/hong.jpg");
		server.users.get(vip).put("grade", 2).put("portrait_url", "/vip.jpg");
		// The login password is cached locally as well; payPasswordRefusalsAndCheck changes the
		// cached one later to make a pay-password set fail.
		loginAs(me).setPassWord("secret");
		// External storage must read as mounted before any screen that saves a captured picture to
		// a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The client encrypts with this key; the payment check later reads payEncrypt back with
		// server.decrypt.
		Cache.getInstance().setPublicKey(server.publicKey());
	}

	@Test
	public void mineTabShowsCountsAndLabels() throws Exception {
		// Sets up one friend, one pending application from vip, one follow of vip and a label id
		// "2", which the tab should show as counts of 1 and as the first label.
		befriend(me, hong);
		post(vip, "/user/apply_friend.html", new JSONObject().put("friend_id", me));
		post(me, "/user/concern.html", new JSONObject().put("user_id", vip));
		server.users.get(me).put("label_ids", new JSONArray().put("2"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_bottom_bar_mine).performClick();
		// The confirm count is the one waited on; the other counts are then read without waiting.
		idleUntil(() -> text(main, R.id.mine_friend_confirm_num).equals("1"));
		assertEquals("1", text(main, R.id.mine_friend_num));
		assertEquals("1", text(main, R.id.mine_follow_num));
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_message_num).getVisibility());

		main.findViewById(R.id.mine_tag).performClick();
		// The label list goes to MineLabelActivity as a serializable extra, so the test reads it
		// from the started intent rather than from a screen.
		@SuppressWarnings("unchecked")
		List<LabelType> labels = (List<LabelType>) started(main, MineLabelActivity.class).getSerializableExtra("Labels");
		assertEquals("娱乐", labels.get(0).getLabelName());
	}

	@Test
	public void editOwnNicknameAndPortrait() throws Exception {
		Activity info = Robolectric.buildActivity(UserPersonalInformationActivity.class).setup().get();
		info.findViewById(R.id.personal_information_nickname_row).performClick();
		// The nickname row starts the modify screen for a result; building it from that same
		// intent gives it the extras the row sent.
		IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
		UserPersonalInformationModifyActivity modify = Robolectric.buildActivity(UserPersonalInformationModifyActivity.class, request.intent).setup().get();
		((EditText) modify.findViewById(R.id.update_data)).setText("明明");
		modify.findViewById(R.id.save_button).performClick();
		idleUntil(modify::isFinishing);
		assertEquals("明明", server.users.get(me).getString("nickname"));
		// Hands the modify screen's result back to info, which then shows the new nickname.
		returnResult(info, modify);
		assertEquals("明明", text(info, R.id.personal_information_nickname));

		info.findViewById(R.id.personal_information_portrait_row).performClick();
		// Chooses the camera entry in the portrait popup.
		popup().getContentView().findViewById(R.id.user_info_from_camera).performClick();
		IntentForResult capture = shadowOf(info).getNextStartedActivityForResult();
		// The camera result only leads to a crop request; the upload starts after the crop result,
		// whose data extra carries the bitmap.
		takePicture(capture.intent);
		shadowOf(info).receiveResult(capture.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
		idleUntil(() -> !server.users.get(me).optString("portrait_url").isEmpty());
		String portrait = server.users.get(me).getString("portrait_url");
		// Server file keys lack the leading slash of the returned URL, hence substring(1).
		assertTrue(server.files.containsKey(portrait.substring(1)));
		// The cached user is updated with the same URL the server stored.
		assertEquals(portrait, Cache.getInstance().getUser().getPortraitURL());
	}

	@Test
	public void anotherUsersProfileFollowAndAddFriend() throws Exception {
		UserDetailActivity vipPage = openProfile(vip);
		assertEquals("大V", text(vipPage, R.id.user_detail_nickname));
		vipPage.findViewById(R.id.user_detail_follow_user).performClick();
		// Waits for the concern_ids key to appear before reading its first entry.
		idleUntil(() -> server.users.get(me).has("concern_ids"));
		assertEquals(vip, server.users.get(me).getJSONArray("concern_ids").getString(0));
		vipPage.findViewById(R.id.user_detail_cancel_follow_user).performClick();
		// ids returns an empty array when the key is absent, so this wait passes whether the key
		// is emptied or removed.
		idleUntil(() -> ids(me, "concern_ids").length() == 0);

		UserDetailActivity hongPage = openProfile(hong);
		hongPage.findViewById(R.id.user_detail_add_friend).performClick();
		// The request also leaves hong a message with social_type_key 0; a confirmed request
		// yields 1 in friendRequestsConfirmIgnoreDelete.
		idleUntil(() -> applications(hong).length() == 1);
		assertEquals(0, lastMessage(hong, 2).getJSONObject("extra").getInt("social_type_key"));
		assertEquals(me, applications(hong).getJSONObject(0).getString("friend_id"));
	}

	@Test
	public void followsAndFans() throws Exception {
		// me follows vip and star, and hong follows vip.
		String star = server.newUser("13800000004", "secret", "明星");
		server.users.get(star).put("grade", 3);
		post(me, "/user/concern.html", new JSONObject().put("user_id", vip));
		post(me, "/user/concern.html", new JSONObject().put("user_id", star));
		post(hong, "/user/concern.html", new JSONObject().put("user_id", vip));
		Activity follows = followList(me, 1);
		ListView list = follows.findViewById(R.id.follow_fans_list_view);
		// Row 0 is star, so row 1 is vip, whose cancel button is tapped next.
		assertEquals("明星", text(row(list, 0), R.id.user_nickname));
		row(list, 1).findViewById(R.id.user_cancel_follow).performClick();
		idleUntil(() -> ids(me, "concern_ids").length() == 1);

		Activity fans = followList(vip, 2);
		list = fans.findViewById(R.id.follow_fans_list_view);
		// The fans list shows one row, and adding it sends hong an application, so that row is
		// hong's.
		assertEquals(1, count(list));
		row(list, 0).findViewById(R.id.user_add_friend).performClick();
		idleUntil(() -> applications(hong).length() == 1);
	}

	@Test
	public void contactsSearchBlockAndDelete() throws Exception {
		befriend(me, hong);
		befriend(me, vip);
		UserContactActivity contacts = Robolectric.buildActivity(UserContactActivity.class).setup().get();
		ListView list = contacts.findViewById(R.id.user_contact_listview);
		idleUntil(() -> count(list) == 2);
		((EditText) contacts.findViewById(R.id.query)).setText("红");
		idleUntil(() -> count(list) == 1);
		// Adapter row 0 is passed as position 1, as the list carries a header at position 0; 345
		// adds the same 1.
		list.performItemClick(row(list, 0), 1, 0);
		assertEquals(hong, started(contacts, SearchUserDetailActivity.class).getStringExtra("user_id"));
		contacts.findViewById(R.id.search_clear).performClick();
		idleUntil(() -> count(list) == 2);

		// Keeps vip's item object so the wait below can tell the adapter was refilled with new
		// items, not only shortened.
		Object shown = list.getItemAtPosition(1 + indexOf(list, "大V"));
		// Menu button 0 blacklists the friend: hong lands in me's blacklist_ids.
		swipeMenu(list, indexOf(list, "小红"), 0);
		idleUntil(() -> count(list) == 1 && list.getItemAtPosition(1) != shown);
		assertEquals(hong, ids(me, "blacklist_ids").getString(0));
		((EditText) contacts.findViewById(R.id.query)).setText("小");
		// With hong blacklisted, this query matches no row.
		idleUntil(() -> count(list) == 0);
		contacts.findViewById(R.id.search_clear).performClick();
		idleUntil(() -> count(list) == 1);
		// Menu button 1 deletes the friend; the server then drops me from vip's friend_ids.
		swipeMenu(list, 0, 1);
		idleUntil(() -> ids(vip, "friend_ids").length() == 0);
		// me's friend_ids still holds one entry after the blacklist and the delete.
		assertEquals(1, server.users.get(me).getJSONArray("friend_ids").length());
		// A one-element array lets the anonymous observer set a flag that the wait lambda can
		// read.
		boolean[] none = new boolean[1];
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onInvalidated() {
				none[0] = true;
			}
		});
		((EditText) contacts.findViewById(R.id.query)).setText("大");
		// A query matching no friend must invalidate the adapter, not merely change it.
		idleUntil(() -> none[0]);
	}

	@Test
	public void contactsFailedDeleteShowsFriendAgain() throws Exception {
		befriend(me, hong);
		UserContactActivity contacts = Robolectric.buildActivity(UserContactActivity.class).setup().get();
		ListView list = contacts.findViewById(R.id.user_contact_listview);
		idleUntil(() -> count(list) == 1);
		// From here every delete request fails with ErrUnkown.
		server.on("/user/delete_friend.html", call -> {
			throw new GuessServer.Fail(Status.ErrUnkown);
		});
		swipeMenu(list, 0, 1);
		// The swipe removes the row at once; the failed delete must bring the count back to 1.
		idleUntil(() -> count(list) == 1);
	}

	@Test
	public void phoneBookFriendsAndInvite() throws Exception {
		// Contact queries from here on are answered by PhoneBook's two fixed rows.
		Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
		// A friend with 小红's picture leaves her among the people to add.
		befriend(me, vip);
		server.users.get(vip).put("portrait_url", "/hong.jpg");
		UserContactActivity contacts = Robolectric.buildActivity(UserContactActivity.class).setup().get();
		// The friend list must have loaded before the add screen opens.
		idleUntil(() -> count((ListView) contacts.findViewById(R.id.user_contact_listview)) == 1);
		contacts.findViewById(R.id.user_contact_add_friend).performClick();
		UserAddFriendsActivity add = open(contacts, UserAddFriendsActivity.class);
		ListView list = add.findViewById(R.id.user_contact_recommend_list);
		// The spaced number in PhoneBook must still match hong's account, and the row shows the
		// phone-book name.
		idleUntil(() -> count(list) == 1);
		assertEquals("红红", text(row(list, 0), R.id.user_contact_user_source));
		((EditText) add.findViewById(R.id.query)).setText("小红");
		idleUntil(() -> count(list) == 1 && !list.getAdapter().isEmpty());
		row(list, 0).findViewById(R.id.user_contact_add_button).performClick();
		idleUntil(() -> applications(hong).length() == 1);

		add.findViewById(R.id.user_contact_addfriend_wechat).performClick();
		// Without a WX login the invite button only shows a tip.
		assertTrue(shows(add, R.string.tip_login_need_wechat));
		// Static field, so it keeps this value for the rest of the process; the response of type 2
		// fed to the entry activity then has to raise invite_num to 1.
		WXComponent.thirdPlatform = 0;
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		entry.onResp(new BaseResp() {
			@Override
			public int getType() {
				return 2;
			}
		});
		idleUntil(() -> server.users.get(me).optInt("invite_num") == 1);
	}

	@Test
	public void phoneBookEntryWithoutNumberAndSimCard() throws Exception {
		// The same class answers both the contacts authority and "icc"; query tells them apart by
		// the URI's authority.
		Robolectric.buildContentProvider(SimCard.class).create(ContactsContract.AUTHORITY);
		Robolectric.buildContentProvider(SimCard.class).create("icc");
		UserAddFriendsActivity add = Robolectric.buildActivity(UserAddFriendsActivity.class).setup().get();
		ListView list = add.findViewById(R.id.user_contact_recommend_list);
		idleUntil(() -> count(list) == 1);
		// The contacts row has no name, so the shown name comes from the SIM row.
		assertEquals("红红", text(row(list, 0), R.id.user_contact_user_source));
	}

	@Test
	public void failedFriendRequestCanBeSentAgain() throws Exception {
		Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
		UserAddFriendsActivity add = Robolectric.buildActivity(UserAddFriendsActivity.class).setup().get();
		ListView list = add.findViewById(R.id.user_contact_recommend_list);
		idleUntil(() -> count(list) == 1);
		// With hong's record gone, the server cannot act on the add request.
		server.users.remove(hong);
		row(list, 0).findViewById(R.id.user_contact_add_button).performClick();
		idleUntil(() -> text(row(list, 0), R.id.user_contact_add_button).equals(add.getString(R.string.user_add_friend_added)));
	}

	@Test
	public void friendRequestsConfirmIgnoreDelete() throws Exception {
		post(hong, "/user/apply_friend.html", new JSONObject().put("friend_id", me));
		post(vip, "/user/apply_friend.html", new JSONObject().put("friend_id", me));
		String third = server.newUser("13800000004", "secret", "小刚");
		post(third, "/user/apply_friend.html", new JSONObject().put("friend_id", me));
		FriendConfirmActivity confirm = Robolectric.buildActivity(FriendConfirmActivity.class).setup().get();
		ListView list = confirm.findViewById(R.id.user_message_list_view);
		// The adapter is null until the first load, so it is checked before count.
		idleUntil(() -> list.getAdapter() != null && count(list) == 3);
		row(list, 0).findViewById(R.id.user_message_confirm).performClick();
		idleUntil(() -> server.users.get(hong).has("friend_ids"));
		assertEquals(me, server.users.get(hong).getJSONArray("friend_ids").getString(0));
		// Confirming sends hong a message with social_type_key 1.
		assertEquals(1, lastMessage(hong, 2).getJSONObject("extra").getInt("social_type_key"));
		// Row 1 is ignored and row 2 deleted with menu button 1; the server then lists two
		// applications, the second with confirm 2.
		row(list, 1).findViewById(R.id.user_message_ignore).performClick();
		swipeMenu(list, 2, 1);
		idleUntil(() -> applications(me).length() == 2);
		assertEquals(2, applications(me).getJSONObject(1).getInt("confirm"));
		// Neither the ignore nor the delete made vip a friend.
		assertFalse(server.users.get(vip).has("friend_ids"));
	}

	@Test
	public void createFriendGroup() throws Exception {
		befriend(me, hong);
		befriend(me, vip);
		UserGroupActivity groups = Robolectric.buildActivity(UserGroupActivity.class).setup().get();
		groups.findViewById(R.id.user_contact_add_friend).performClick();
		UserGroupAddFriendActivity add = open(groups, UserGroupAddFriendActivity.class);
		ListView list = add.findViewById(R.id.user_group_select_listview);
		idleUntil(() -> count(list) == 2);
		// Confirming with no group name shows the name tip.
		add.findViewById(R.id.operatorLinear).performClick();
		assertTrue(shows(add, R.string.tip_user_group_add_name));
		((EditText) add.findViewById(R.id.user_group_name)).setText("同学");
		// indexOf gives the adapter row; getChildAt and performItemClick take one more because of
		// the header.
		int at = indexOf(list, "小红");
		list.performItemClick(list.getChildAt(at + 1), at + 1, 0);
		add.findViewById(R.id.operatorLinear).performClick();
		// After the group is saved, the group list opens again.
		groups = open(add, UserGroupActivity.class);
		ListView groupList = groups.findViewById(R.id.user_group_list_view);
		idleUntil(() -> count(groupList) == 1);
		assertEquals("同学", text(row(groupList, 0), R.id.user_group_list_name));
		JSONObject group = groups().getJSONObject(0);
		assertEquals(hong, group.getJSONArray("friend_ids").getString(0));
	}

	@Test
	public void manageFriendGroup() throws Exception {
		befriend(me, hong);
		befriend(me, vip);
		// The group is created on the server with hong as its only member.
		post(me, "/user/add_friend_group.html", new JSONObject().put("group_name", "同学").put("friend_ids", new JSONArray().put(hong)));
		UserGroupActivity groups = Robolectric.buildActivity(UserGroupActivity.class).setup().get();
		ListView groupList = groups.findViewById(R.id.user_group_list_view);
		idleUntil(() -> count(groupList) == 1);
		// Child and position 1 are the first group, under the header.
		groupList.performItemClick(groupList.getChildAt(1), 1, 0);
		// The controller is kept so the members screen can be paused and resumed, which reloads
		// its list after the picker closes.
		ActivityController<UserGroupFriendsActivity> controller = Robolectric.buildActivity(UserGroupFriendsActivity.class,
				started(groups, UserGroupFriendsActivity.class)).setup();
		UserGroupFriendsActivity members = controller.get();
		ListView list = members.findViewById(R.id.user_group_listview);
		idleUntil(() -> count(list) == 1);

		members.findViewById(R.id.user_contact_add_friend).performClick();
		UserContactActivity pick = open(members, UserContactActivity.class);
		ListView pickList = pick.findViewById(R.id.user_contact_listview);
		idleUntil(() -> count(pickList) == 1);
		// The picker lists the one friend not yet in the group, vip.
		pickList.performItemClick(pickList.getChildAt(1), 1, 0);
		pick.findViewById(R.id.operatorLinear).performClick();
		idleUntil(pick::isFinishing);
		controller.pause().resume();
		idleUntil(() -> count(list) == 2);
		((EditText) members.findViewById(R.id.query)).setText("大");
		idleUntil(() -> count(list) == 1);
		assertEquals("大V", text(row(list, 0), R.id.user_group_username));

		EditText name = members.findViewById(R.id.group_name);
		members.findViewById(R.id.edit).performClick();
		// Sets focus through the shadow; the done action on the field then submits the rename.
		shadowOf(members).setCurrentFocus(name);
		name.setText("老同学");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The query leaves vip's row alone, and menu button 1 removes vip from the group.
		swipeMenu(list, 0, 1);
		// optJSONObject and optJSONArray avoid exceptions while the group list is still changing.
		idleUntil(() -> groups().optJSONObject(0).optJSONArray("friend_ids").length() == 1);
		JSONObject group = groups().getJSONObject(0);
		assertEquals("老同学", group.getString("group_name"));
		assertEquals(hong, group.getJSONArray("friend_ids").getString(0));

		// Deleting from the outer list removes the whole group on the server.
		swipeMenu(groupList, 0, 1);
		idleUntil(() -> groups().length() == 0);
	}

	@Test
	public void groupHeaderTapAndDeleteWhileSearching() throws Exception {
		post(me, "/user/add_friend_group.html", new JSONObject().put("group_name", "同学").put("friend_ids", new JSONArray()));
		post(me, "/user/add_friend_group.html", new JSONObject().put("group_name", "同事").put("friend_ids", new JSONArray()));
		UserGroupActivity groups = Robolectric.buildActivity(UserGroupActivity.class).setup().get();
		ListView groupList = groups.findViewById(R.id.user_group_list_view);
		idleUntil(() -> count(groupList) == 2);
		// Taps the header at position 0; the steps after it must still work.
		groupList.performItemClick(groupList.getChildAt(0), 0, 0);
		((EditText) groups.findViewById(R.id.query)).setText("同事");
		assertEquals(1, count(groupList));
		swipeMenu(groupList, 0, 1);
		assertEquals(0, count(groupList));
		idleUntil(() -> groups().length() == 1);
	}

	@Test
	public void addEditDefaultAndDeleteAddresses() throws Exception {
		ActivityController<UserAddressListActivity> controller = Robolectric.buildActivity(UserAddressListActivity.class).setup();
		UserAddressListActivity addresses = controller.get();
		ListView list = addresses.findViewById(R.id.store_address_list_view);
		View none = addresses.findViewById(R.id.store_address_no_address);
		// With no addresses, the empty view shows from the start.
		assertEquals(View.VISIBLE, none.getVisibility());
		for (String receiver : new String[] { "小明", "小红" }) {
			addresses.findViewById(R.id.store_address_add_address).performClick();
			UserNewAddressActivity form = open(addresses, UserNewAddressActivity.class);
			((EditText) form.findViewById(R.id.store_new_address_name)).setText(receiver);
			// Saving with only the receiver name set shows the phone-number tip.
			form.findViewById(R.id.operatorLinear).performClick();
			assertTrue(shows(form, R.string.tip_store_home_cell_num));
			((EditText) form.findViewById(R.id.store_new_address_num)).setText("13800000001");
			((EditText) form.findViewById(R.id.store_new_address_detail)).setText(receiver + "家");
			form.findViewById(R.id.operatorLinear).performClick();
			idleUntil(form::isFinishing);
			// Pause and resume reload the list after each form closes.
			controller.pause().resume();
		}
		idleUntil(() -> count(list) == 2);
		assertEquals(View.GONE, none.getVisibility());
		// Menu button 2 on row 1 makes that address the default.
		swipeMenu(list, 1, 2);
		idleUntil(() -> row(list, 1).findViewById(R.id.user_address_default).getVisibility() == View.VISIBLE);

		// Menu button 1 on row 0 opens the edit form.
		swipeMenu(list, 0, 1);
		UserNewAddressActivity form = open(addresses, UserNewAddressActivity.class);
		((EditText) form.findViewById(R.id.store_new_address_detail)).setText("北京市海淀区");
		form.findViewById(R.id.operatorLinear).performClick();
		idleUntil(form::isFinishing);
		// Menu button 0 on row 1 deletes it, leaving only the edited address, which is not the
		// default.
		swipeMenu(list, 1, 0);
		idleUntil(() -> ids(me, "addresses").length() == 1);
		JSONObject left = server.users.get(me).getJSONArray("addresses").getJSONObject(0);
		assertEquals("北京市海淀区", left.getString("detail_address"));
		assertEquals(0, left.getInt("is_default"));
	}

	@Test
	public void walletBalancesHistoryCouponsAndOrders() throws Exception {
		// Seeds balances, a bonus of 20, one granted benefit and one order.
		server.users.get(me).put("diamond_balance", 8).put("score_balance", 5000);
		server.people.bonus(me, "充值", 20, 0, "微信充值");
		server.people.grant(me, server.seed.getJSONArray("benefits").getJSONObject(0));
		server.users.get(me).put("orders", new JSONArray().put(new JSONObject().put("name", "保温杯").put("price", 3000)
				.put("price_type", 0).put("status", 0).put("create_time", System.currentTimeMillis()).put("address", "北京市海淀区")
				.put("cell_num", "13800000001").put("receiver", "小明")));
		MinePurseActivity purse = Robolectric.buildActivity(MinePurseActivity.class).setup().get();
		idleUntil(() -> text(purse, R.id.mine_purse_diamond_num).equals("8"));
		assertEquals("5000", text(purse, R.id.mine_purse_beans_num));
		// The bonus balance shows as a decimal, 20 as "20.0".
		assertEquals("20.0", text(purse, R.id.mine_purse_change_num));

		purse.findViewById(R.id.mine_purse_change_container).performClick();
		MineChangeActivity change = open(purse, MineChangeActivity.class);
		ListView history = change.findViewById(R.id.mine_change_record);
		idleUntil(() -> count(history) == 1);
		// This list takes position 0 for row 0, unlike the contact lists with headers.
		history.performItemClick(row(history, 0), 0, 0);
		Activity detail = open(change, MineChangeDetailActivity.class);
		assertEquals("充值", text(detail, R.id.change_detail_type));
		assertEquals("20.0", text(detail, R.id.change_detail_balance));

		purse.findViewById(R.id.mine_purse_coupon_container).performClick();
		UserCouponActivity coupons = open(purse, UserCouponActivity.class);
		ListView couponList = coupons.findViewById(R.id.user_coupon_list_view);
		idleUntil(() -> count(couponList) == 1);
		couponList.performItemClick(row(couponList, 0), 0, 0);
		Activity coupon = open(coupons, CouponDetailActivity.class);
		assertEquals("电影票兑换券", text(coupon, R.id.user_coupon_detail_name));

		Activity log = Robolectric.buildActivity(ShoppingLogActivity.class).setup().get();
		ListView orders = log.findViewById(R.id.store_shopping_log_list);
		idleUntil(() -> count(orders) == 1);
		assertEquals("保温杯", text(row(orders, 0), R.id.store_shopping_log_name));
	}

	@Test
	public void emptyHistoryAndOrdersAnsweredWithoutBody() throws Exception {
		// Both endpoints answer with no body.
		server.on("/user/my_bonus_history.html", call -> null);
		server.on("/user/my_order_list.html", call -> null);
		MineChangeActivity change = Robolectric.buildActivity(MineChangeActivity.class).setup().get();
		idleUntil(() -> change.findViewById(R.id.mine_change_no_history).getVisibility() == View.VISIBLE);
		// getShoppingLog must still return an empty list, not null.
		UserEventArgs orders = awaitEvent(listener -> ((UserLogic) LogicFactory.self().get(LogicFactory.Type.User)).getShoppingLog(new ShoppingLog(), listener));
		assertTrue(orders.getShoppingLogList().isEmpty());
	}

	@Test
	public void setPayPassword() throws Exception {
		MineSetPayPwdActivity set = Robolectric.buildActivity(MineSetPayPwdActivity.class).setup().get();
		((EditText) set.findViewById(R.id.mine_user_pay_set_password)).setText("123456");
		((EditText) set.findViewById(R.id.mine_user_pay_confirm_password)).setText("654321");
		set.findViewById(R.id.mine_user_pay_ok_button).performClick();
		// Mismatched entries only show a toast; nothing is sent.
		assertEquals(set.getString(R.string.pay_pwd_set_err), ShadowToast.getTextOfLatestToast());
		((EditText) set.findViewById(R.id.mine_user_pay_confirm_password)).setText("123456");
		set.findViewById(R.id.mine_user_pay_ok_button).performClick();
		idleUntil(set::isFinishing);
		assertEquals("123456", server.users.get(me).getString("pay_pwd"));
		// Setting the pay password also marks the cached user as having one.
		assertTrue(Cache.getInstance().getUser().isPayPwdSetted());
	}

	@Test
	public void personalVAuthentication() throws Exception {
		VAuthenticationActivity apply = personalForm();
		// Tapping person then institution, adding the three photo groups and ticking the agreement
		// gives an upgrade with user_type 1 and type 1.
		apply.findViewById(R.id.apply_for_person).performClick();
		apply.findViewById(R.id.apply_for_institution).performClick();
		addPhoto(apply, R.id.apply_add_id_photo_first, R.id.apply_id_photo_container);
		addPhoto(apply, R.id.apply_add_wc_photo_first, R.id.apply_wc_photo_container);
		addPhoto(apply, R.id.apply_add_other_photo_first, R.id.apply_other_photo_container);
		apply.findViewById(R.id.apply_for_deal).performClick();
		apply.findViewById(R.id.operatorLinear).performClick();
		idleUntil(() -> server.users.get(me).has("upgrade"));
		JSONObject upgrade = server.users.get(me).getJSONObject("upgrade");
		assertEquals(1, upgrade.getInt("user_type"));
		assertEquals(1, upgrade.getInt("type"));
		// Each stored photo URL must name an uploaded file; substring(1) drops the leading slash.
		assertTrue(server.files.containsKey(upgrade.getJSONArray("wc_photos").getString(0).substring(1)));
		assertTrue(server.files.containsKey(upgrade.getJSONArray("other_files").getString(0).substring(1)));
		assertTrue(server.files.containsKey(upgrade.getJSONArray("id_photos").getString(0).substring(1)));
		// get_my_info then reports upgrade_status 0.
		assertEquals(0, post(me, "/user/get_my_info.html", new JSONObject()).getJSONObject("body").getInt("upgrade_status"));
	}

	@Test
	public void enterpriseVAuthentication() throws Exception {
		VAuthenticationActivity apply = Robolectric.buildActivity(VAuthenticationActivity.class).setup().get();
		apply.findViewById(R.id.v_authentication_enterprise_radio).performClick();
		// idleFor(0) runs queued work so the enterprise form's fields are in place before they are
		// filled.
		idleFor(0);
		((EditText) apply.findViewById(R.id.apply_real_name)).setText("某某公司");
		((EditText) apply.findViewById(R.id.apply_id_number)).setText("91110000");
		((EditText) apply.findViewById(R.id.apply_contact_person)).setText("王经理");
		((EditText) apply.findViewById(R.id.apply_contact_phone)).setText("13800000001");
		((EditText) apply.findViewById(R.id.apply_domain)).setText("某某官方");
		addPhoto(apply, R.id.apply_add_id_photo_first, R.id.apply_id_photo_container);
		addPhoto(apply, R.id.apply_authentication_file_first, R.id.apply_authentication_file);
		apply.findViewById(R.id.operatorLinear).performClick();
		// Without the agreement ticked, submitting shows the agreement tip.
		assertTrue(shows(apply, R.string.apply_deal_flag));
		apply.findViewById(R.id.apply_for_deal).performClick();
		apply.findViewById(R.id.operatorLinear).performClick();
		idleUntil(() -> server.users.get(me).has("upgrade"));
		assertEquals("王经理", server.users.get(me).getJSONObject("upgrade").getString("contact_person"));
		JSONObject upgrade = server.users.get(me).getJSONObject("upgrade");
		assertEquals("某某官方", upgrade.getString("nickname"));
		assertTrue(server.files.containsKey(upgrade.getString("certificate_file").substring(1)));
	}

	@Test
	public void personTileAfterInstitutionAsksForAType() throws Exception {
		VAuthenticationActivity apply = personalForm();
		apply.findViewById(R.id.apply_for_institution).performClick();
		// Institution then person leaves no type chosen, unlike the reverse order in
		// personalVAuthentication.
		apply.findViewById(R.id.apply_for_person).performClick();
		apply.findViewById(R.id.operatorLinear).performClick();
		assertTrue(shows(apply, R.string.apply_vip_type));
	}

	@Test
	public void photoGoesToTheGroupItWasTakenFor() throws Exception {
		VAuthenticationActivity apply = Robolectric.buildActivity(VAuthenticationActivity.class).setup().get();
		// For each form, an ID photo is started, then another group's add button is tapped before
		// the upload finishes; the ID container must still grow.
		for (int[] form : new int[][] { { R.id.v_authentication_personal_radio, R.id.apply_add_wc_photo_first },
				{ R.id.v_authentication_enterprise_radio, R.id.apply_authentication_file_first } }) {
			apply.findViewById(form[0]).performClick();
			idleFor(0);
			ViewGroup photos = apply.findViewById(R.id.apply_id_photo_container);
			int before = photos.getChildCount();
			apply.findViewById(R.id.apply_add_id_photo_first).performClick();
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
			IntentForResult capture = shadowOf(apply).getNextStartedActivityForResult();
			takePicture(capture.intent);
			// The result carries no data, as the picture already sits at the capture intent's
			// output path.
			shadowOf(apply).receiveResult(capture.intent, Activity.RESULT_OK, null);
			// Another group's add button is tapped while the picture uploads.
			apply.findViewById(form[1]).performClick();
			idleUntil(() -> photos.getChildCount() > before);
		}
	}

	@Test
	public void qrCodeShownAndScanned() throws Exception {
		Generatectivity code = Robolectric.buildActivity(Generatectivity.class, new Intent()
				.putExtra("common_qrcode_string", QRGenerateUtil.getUserRequestString(hong))).setup().get();
		ImageView image = code.findViewById(R.id.iv_qrcode);
		idleUntil(() -> image.getDrawable() != null);
		// Camera permission must be granted before the scan screen is built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ZbarScanActivity scan = Robolectric.buildActivity(ZbarScanActivity.class).setup().get();
		SurfaceView preview = scan.findViewById(R.id.scan_preview);
		// The fake surface holder never calls its callbacks, so the test calls surfaceCreated
		// itself, after which mCamera must be set.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
		// Reads the private mCamera field by reflection to feed frames to the camera the screen
		// opened.
		java.lang.reflect.Field opened = ZbarScanActivity.class.getDeclaredField("mCamera");
		opened.setAccessible(true);
		Camera camera = (Camera) opened.get(scan);
		assertNotNull(camera);
		Camera.Parameters parameters = camera.getParameters();
		// The preview size must match the bitmap so the frame is decoded with the right width and
		// height.
		parameters.setPreviewSize(bitmap.getWidth(), bitmap.getHeight());
		camera.setParameters(parameters);
		shadowOf(camera).invokePreviewCallback(nv21(bitmap));
		assertEquals(hong, started(scan, SearchUserDetailActivity.class).getStringExtra("user_id"));
		assertTrue(scan.isFinishing());

		ZbarScanActivity guessScan = Robolectric.buildActivity(ZbarScanActivity.class).setup().get();
		// 300 by 300 matches the size qr passes to the encoder.
		assertTrue(guessScan.onFrame(nv21(qr(QRGenerateUtil.getGuessRequestString("q7"))), 300, 300));
		assertEquals("q7", started(guessScan, GuessDetailForSquareActivity.class).getStringExtra("guess_id_key"));
		// A code naming another screen opens the one of its type.
		String other = QRGenerateUtil.getUserRequestString(hong).replace(SearchUserDetailActivity.class.getName(), UserPaymentActivity.class.getName());
		assertTrue(guessScan.onFrame(nv21(qr(other)), 300, 300));
		assertEquals(hong, started(guessScan, SearchUserDetailActivity.class).getStringExtra("user_id"));
	}

	// The rules and refusals the jobs rest on.

	@Test
	public void nicknameRefusals() throws Exception {
		// Extras as the information screen passes them for a nickname edit of the current name.
		Intent intent = new Intent().putExtra("update_type", 1).putExtra("update_value", "小明").putExtra("update_title", "昵称");
		UserPersonalInformationModifyActivity modify = Robolectric.buildActivity(UserPersonalInformationModifyActivity.class, intent).setup().get();
		EditText field = modify.findViewById(R.id.update_data);
		field.setText("");
		modify.findViewById(R.id.save_button).performClick();
		// An empty nickname is refused at once with a tip.
		assertTrue(shows(modify, "昵称失败"));
		field.setText("小红");
		modify.findViewById(R.id.save_button).performClick();
		// A nickname another user holds is refused by the server; the screen stays open and the
		// stored nickname is unchanged.
		idleUntil(() -> modify.getString(R.string.user_nickname_exist).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(modify.isFinishing());
		assertEquals("小明", server.users.get(me).getString("nickname"));
	}

	@Test
	public void payPasswordRefusalsAndCheck() throws Exception {
		// The payment screen's own set form refuses mismatched entries the same way.
		UserPaymentActivity setting = Robolectric.buildActivity(UserPaymentActivity.class, new Intent().putExtra("pay_info", new PayMoneyInfo())).setup().get();
		((EditText) setting.findViewById(R.id.user_pay_set_password)).setText("123456");
		((EditText) setting.findViewById(R.id.user_pay_confirm_password)).setText("654321");
		setting.findViewById(R.id.user_pay_ok_button).performClick();
		assertEquals(setting.getString(R.string.pay_pwd_set_err), ShadowToast.getTextOfLatestToast());
		MineSetPayPwdActivity set = Robolectric.buildActivity(MineSetPayPwdActivity.class).setup().get();
		((EditText) set.findViewById(R.id.mine_user_pay_set_password)).setText("12345");
		((EditText) set.findViewById(R.id.mine_user_pay_confirm_password)).setText("12345");
		set.findViewById(R.id.mine_user_pay_ok_button).performClick();
		// Five digits are refused as too short.
		assertEquals(set.getString(R.string.pay_pwd_to_short), ShadowToast.getTextOfLatestToast());
		// A cached login password that differs from the server's makes the set request fail, so no
		// pay_pwd is stored.
		Cache.getInstance().getUser().setPassWord("forgotten");
		((EditText) set.findViewById(R.id.mine_user_pay_set_password)).setText("123456");
		((EditText) set.findViewById(R.id.mine_user_pay_confirm_password)).setText("123456");
		set.findViewById(R.id.mine_user_pay_ok_button).performClick();
		idleUntil(() -> set.getString(R.string.set_pay_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(server.users.get(me).has("pay_pwd"));

		// The server and the cache must both show a pay password for the payment screen to ask for
		// it.
		server.users.get(me).put("pay_pwd", "123456");
		Cache.getInstance().getUser().setPayPwdSetted(true);
		PayMoneyInfo info = new PayMoneyInfo();
		info.setPayMoneyAmount(10);
		UserPaymentActivity pay = Robolectric.buildActivity(UserPaymentActivity.class, new Intent().putExtra("pay_info", info)).setup().get();
		EditText password = pay.findViewById(R.id.user_pay_input_password);
		// Entering six digits starts the check with no button; a wrong password shows a toast.
		password.setText("111111");
		idleUntil(() -> pay.getString(R.string.pay_password_error).equals(ShadowToast.getTextOfLatestToast()));
		password.setText("123456");
		idleUntil(() -> pay.payEncrypt != null);
		// payEncrypt holds the JSON with the pay password, encrypted with the key set in users().
		assertEquals("123456", new JSONObject(server.decrypt(pay.payEncrypt)).getString("pay_pwd"));
	}

	@Test
	public void vAuthenticationRefusals() throws Exception {
		VAuthenticationActivity apply = personalForm();
		apply.findViewById(R.id.operatorLinear).performClick();
		// Submitting before a type is chosen asks for one.
		assertTrue(shows(apply, R.string.apply_vip_type));
		apply.findViewById(R.id.apply_for_media).performClick();
		apply.findViewById(R.id.apply_for_deal).performClick();
		apply.findViewById(R.id.operatorLinear).performClick();
		// With a type and the agreement set, a missing ID photo is refused.
		assertTrue(shows(apply, R.string.apply_id_photo_is_empty));
		// With upgrade_status already 0 on the server, the submission fails and no upgrade record
		// is written.
		server.users.get(me).put("upgrade_status", 0);
		addPhoto(apply, R.id.apply_add_id_photo_first, R.id.apply_id_photo_container);
		apply.findViewById(R.id.operatorLinear).performClick();
		idleUntil(() -> shows(apply, R.string.apply_upgrade_failure));
		assertFalse(server.users.get(me).has("upgrade"));
	}

	/** A phone book of two people: 小红's number as 红红, and a number nobody registered. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "138 0000 0002", "红红" });
			cursor.addRow(new Object[] { "13900000009", "老王" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A phone book entry saved without a number; the SIM card's provider answers its own columns, name then number, whatever is asked. */
	public static class SimCard extends PhoneBook {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The provider registered under "icc" answers with its own two columns; any other
			// authority gets the requested projection.
			boolean sim = uri.getAuthority().equals("icc");
			MatrixCursor cursor = new MatrixCursor(sim ? new String[] { "name", "number" } : projection);
			// The contacts row has a null first column and a text in place of a number.
			cursor.addRow(sim ? new Object[] { "红红", "13800000002" } : new Object[] { null, "无号码" });
			return cursor;
		}
	}

	/** The V application screen with the personal form's text fields filled in. */
	private static VAuthenticationActivity personalForm() {
		// Only the text fields are filled; the type, photos and agreement are left to each test.
		VAuthenticationActivity apply = Robolectric.buildActivity(VAuthenticationActivity.class).setup().get();
		((EditText) apply.findViewById(R.id.apply_real_name)).setText("王小明");
		((EditText) apply.findViewById(R.id.apply_id_number)).setText("110101199001011234");
		((EditText) apply.findViewById(R.id.apply_phone)).setText("13800000001");
		((EditText) apply.findViewById(R.id.apply_email)).setText("ming@example.com");
		return apply;
	}

	/** Taps the form's add button, picks the camera in the dialog, takes a picture and waits for its upload. */
	protected void addPhoto(VAuthenticationActivity apply, int addButton, int container) throws Exception {
		ViewGroup photos = apply.findViewById(container);
		int before = photos.getChildCount();
		apply.findViewById(addButton).performClick();
		// Item 1 of the source dialog is the camera, as the capture intent's action check
		// confirms.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		IntentForResult capture = shadowOf(apply).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		takePicture(capture.intent);
		shadowOf(apply).receiveResult(capture.intent, Activity.RESULT_OK, null);
		// The count before the tap is the baseline, so the wait ends once any new photo view
		// appears.
		idleUntil(() -> photos.getChildCount() > before);
	}

	/** Opens a user's profile as a tap on a portrait does: SearchUserDetailActivity, then the screen it hands on to. */
	protected UserDetailActivity openProfile(String user) throws Exception {
		Activity search = Robolectric.buildActivity(SearchUserDetailActivity.class, new Intent().putExtra("user_id", user)).setup().get();
		UserDetailActivity page = open(search, UserDetailActivity.class);
		// idleFor(0) runs queued work so the profile page has loaded before it is returned.
		idleFor(0);
		return page;
	}

	/** Opens the follow (1) or fans (2) list of a user, as the mine tab and the profile page do, once it has loaded. */
	protected Activity followList(String user, int type) throws Exception {
		Activity activity = Robolectric.buildActivity(UserFollowFansActivity.class, new Intent().putExtra("user_id", user).putExtra("type", type)).setup().get();
		ListView list = activity.findViewById(R.id.follow_fans_list_view);
		// Waits for at least one row, so it suits only users whose list is not empty.
		idleUntil(() -> count(list) > 0);
		return activity;
	}

	/** Makes the two users friends through the server's own paths: a's application, b's confirmation. */
	protected JSONObject befriend(String a, String b) throws Exception {
		post(a, "/user/apply_friend.html", new JSONObject().put("friend_id", b));
		// Status 1 accepts the application; the confirmation's answer is returned.
		return post(b, "/user/confirm_friend.html", new JSONObject().put("friend_id", a).put("status", 1));
	}

	/** The friend applications the user received, as the user's app lists them. */
	protected JSONArray applications(String user) {
		return body(user, "/user/get_friend_apply_list.html");
	}

	/** My friend groups, as my app lists them. */
	protected JSONArray groups() {
		return body(me, "/user/get_friend_group_list.html");
	}

	protected JSONArray body(String user, String path) {
		try {
			// Wraps checked exceptions in AssertionError, so callers, including wait lambdas, need
			// not handle them.
			return post(user, path, new JSONObject()).getJSONArray("body");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The array under key on the user's server record, empty when there is none. */
	protected JSONArray ids(String user, String key) {
		// optJSONArray gives null when the key is missing or not an array.
		JSONArray ids = server.users.get(user).optJSONArray(key);
		return ids == null ? new JSONArray() : ids;
	}

	/** Answers a capture intent as the camera does: a picture written where the intent asks. */
	protected static void takePicture(Intent capture) throws Exception {
		// Writes the picture to the EXTRA_OUTPUT URI's path.
		picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
	}

	protected static Bitmap qr(String text) throws Exception {
		// Encodes the text as a 300-pixel QR bitmap.
		return cn.bingoogolapple.qrcode.zxing.EncodingHandler.createQRCode(text, 300);
	}

	/** The bitmap as a camera preview frame: NV21, its grey levels then a neutral colour plane. */
	protected static byte[] nv21(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// NV21 is a full-size luma plane followed by interleaved chroma at a quarter of the
		// pixels, width*height/2 bytes; for 300 by 300 that is 90000 + 45000 = 135000 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = bitmap.getPixel(x, y);
				// Luma is the plain mean of the three channels; white, 255, wraps to -1 as a
				// signed byte, which decoders read as unsigned 255.
				frame[y * width + x] = (byte) ((Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3);
			}
		}
		// A chroma value of 128 means no colour, so the frame decodes as grey.
		java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
		return frame;
	}

	/** The adapter position of the row whose texts include the text, or -1. */
	protected static int indexOf(ListView list, String text) {
		for (int i = 0; i < count(list); i++) {
			if (find(row(list, i), text) != null) {
				return i;
			}
		}
		// -1 when no row matches.
		return -1;
	}

	/** Taps the swipe menu's button at index on the row, as a left swipe and a tap do. */
	protected static void swipeMenu(ListView list, int position, int index) {
		((ViewGroup) ((ViewGroup) row(list, position)).getChildAt(1)).getChildAt(index).performClick();
	}
}
