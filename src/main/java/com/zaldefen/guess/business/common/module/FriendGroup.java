/*
 * Holds a friend group's id, name and member ids; friendNum is a separate count that is not
 * derived from friendIds, so the two can differ.
 */
package com.zaldefen.guess.business.common.module;

import java.util.List;

/**
 * A group of the user's friends: id, name and the friends' ids.
 */
public class FriendGroup {

	private List<String> friendIds;
	private int friendNum;
	private String groupId;
	private String groupName;

	public List<String> getFriendIds() {
		return friendIds;
	}

	/**
	 * The list is stored as given, not copied, so later changes to the caller's list show through
	 * getFriendIds.
	 */
	public void setFriendIds(List<String> friendIds) {
		this.friendIds = friendIds;
	}

	public void setFriendNum(int friendNum) {
		this.friendNum = friendNum;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
