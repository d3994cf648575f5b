/*
 * Holds the values of one user list query, a long createTime, a queryType int, a size and a
 * userId, each starting at 0 or null until set.
 */
package com.zaldefen.guess.business.common.module;

/**
 * The query of the follower and fan lists.
 */
public class UserSearchEntity {

	private long createTime;
	private int queryType;
	private int size;
	private String userId;

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getQueryType() {
		return queryType;
	}

	public void setQueryType(int queryType) {
		this.queryType = queryType;
	}

	public int getSize() {
		return size;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
