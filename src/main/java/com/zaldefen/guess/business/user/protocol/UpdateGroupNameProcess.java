/*
 * Renames a friend group on the server: the caller passes a FriendGroup, getInfoParameter sends
 * its id and name as unencrypted JSON, and onResult records the result code as the process status.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.FriendGroup;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGroupNameProcess extends BaseProcess {
	private String url = "/user/edit_friend_group.html";
	
	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject object = new JSONObject();
		String json = null;
		try {
			object.put("group_id", friendGroup.getGroupId());
			object.put("group_name", friendGroup.getGroupName());
			json = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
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

	/**
	 * Starts as a fresh FriendGroup, so building the body before setFriendGroup is called reads
	 * that object's values rather than failing on a null field.
	 */
	private FriendGroup friendGroup = new FriendGroup();

	public void setFriendGroup(FriendGroup friendGroup) {
		this.friendGroup = friendGroup;
	}

}
