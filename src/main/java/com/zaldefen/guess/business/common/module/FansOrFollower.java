package com.zaldefen.guess.business.common.module;

/**
 * A fan or a followed user, with the relation flags and the time of the follow.
 */
public class FansOrFollower {

	private long createTime;
	private int isFollower;
	private int isFriend;
	private User user;

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getIsFollower() {
		return isFollower;
	}

	public void setIsFollower(int isFollower) {
		this.isFollower = isFollower;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
