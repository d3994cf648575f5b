/*
 * Loads the friend groups and maps each to a FriendGroup with id, name, friend count and member
 * ids. No parameters are sent. onResult records result_code as the status and fills the list that
 * getFriendGroups returns.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.FriendGroup;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFriendGroupProcess extends BaseProcess {
	private String url = "/user/get_friend_group_list.html";
	/**
	 * Null until a successful reply carries a body array.
	 */
	private List<FriendGroup> friendGroups;
	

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
		try {
			int resultCode = result.optInt("result_code");
			this.setProcessStatus(resultCode);
			if (resultCode == 0) {

				JSONArray groupJsonArray = result.optJSONArray("body");
				if (groupJsonArray != null) {

					int groupSize = groupJsonArray.length();
					friendGroups = new ArrayList<FriendGroup>(groupSize);
					for (int i = 0; i < groupSize; i++) {
						FriendGroup userGroup = new FriendGroup();
						JSONObject userGroupJsonObject = groupJsonArray.getJSONObject(i);
						userGroup.setGroupId(userGroupJsonObject.optString("group_id"));
						userGroup.setGroupName(userGroupJsonObject.optString("group_name"));
						userGroup.setFriendNum(userGroupJsonObject.optInt("friend_num"));
						List<String> friendIds = new ArrayList<String>();
						JSONArray friendIdsJsonArray = userGroupJsonObject.optJSONArray("friend_ids");
						// setFriendIds runs only when friend_ids is present. A group without that
						// array keeps the FriendGroup default, and the empty list built above is
						// discarded.
						if(friendIdsJsonArray != null){
							
							int friendIdSize = friendIdsJsonArray.length();
							for (int j = 0; j < friendIdSize; j++) {
								friendIds.add(friendIdsJsonArray.getString(j));
							}
							userGroup.setFriendIds(friendIds);
						}
						

						friendGroups.add(userGroup);
					}
				}
			}
		} catch (Exception e) {
			// A failure in any group ends parsing, but groups already added stay in the list.
			e.printStackTrace();
		}
	}

	public List<FriendGroup> getFriendGroups() {
		return this.friendGroups;
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

}
