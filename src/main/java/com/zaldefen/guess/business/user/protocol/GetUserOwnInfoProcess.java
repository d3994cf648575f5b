/*
 * Fetches the user's own counters into one User, together with the upgrade status. The counters
 * cover follows, fans, medals, published and joined guesses, friends and unread messages and
 * friend checks. No parameters are sent. onResult records result_code as the status and fills the
 * User created in the constructor, which getUser returns.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONObject;

public class GetUserOwnInfoProcess extends BaseProcess {

	private String url = "/user/get_my_info.html";
	private User user;

	public GetUserOwnInfoProcess() {
		// Created up front so getUser always has an object to return, and only the counter fields
		// below are ever set on it.
		this.user = new User();
	}

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		return null;
	}

	@Override
	protected void onResult(JSONObject result) {
		int resultCode = result.optInt("result_code");
		this.setProcessStatus(resultCode);
		if (resultCode == 0) {
			// 成功
			JSONObject userJsonObject = result.optJSONObject("body");
			// A successful reply without a body leaves the User at its defaults.
			if (userJsonObject == null) {
				return;
			}
			user.setUpgradeStatus(userJsonObject.optInt("upgrade_status"));
			user.setConcernNum(userJsonObject.optInt("concern_num"));
			user.setFansNum(userJsonObject.optInt("fans_num"));
			user.setMedalNum(userJsonObject.optInt("medal_num"));
			user.setPublishGuessNum(userJsonObject.optInt("publish_quiz_num"));
			user.setJoinGuessNum(userJsonObject.optInt("join_quiz_num"));
			user.setFriendCount(userJsonObject.optInt("friend_num"));
			user.setUnreadMsgCount(userJsonObject.optInt("unread_msg_num"));
			user.setUnreadFriendCheckNum(userJsonObject.optInt("unread_friend_check_num"));
		}
	}

	public User getUser() {
		return this.user;
	}

	@Override
	protected String getFakeResult() {
		return null;
	}
}
