/*
 * Sends the answer to a friend application as a JSON object with friend_id and status, and keeps
 * only the server's result_code as the process status, since no other part of the answer is read.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONObject;

/**
 * Answers the friend application of friendId: status 1 confirms, 0 ignores.
 */
public class ConfirmFriendProcess extends BaseProcess {
	private String url = "/user/confirm_friend.html";
	private String friendId;
	private int status;

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject object = new JSONObject();
		try {
			// A friendId that was never set is null, and org.json then drops the key rather than
			// sending it; an unset status goes out as 0.
			object.put("friend_id", friendId);
			object.put("status", status);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	protected void onResult(JSONObject result) {
		int value = result.optInt("result_code");
		setProcessStatus(value);
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public void setConfirmStatus(int status) {
		this.status = status;
	}
}
