/*
 * Flat record of one comment: its text and ids, the guess it belongs to, and the author's details
 * held as plain fields rather than as a User object. Getters and setters only; no field is checked
 * or derived from another.
 */
package com.zaldefen.guess.business.common.module;

/**
 * A comment on a guess, with its author and the comment it answers.
 */
public class Comment {

	private String birthday;
	private String comment;
	/**
	 * parentId, when set, names another comment's id and parentNickname that comment's author; the
	 * class does not check that they agree or that the parent belongs to the same guessId.
	 */
	private String commentId;
	/**
	 * A long, unlike BonusHistory's text time; its unit is not fixed in this class.
	 */
	private long createTime;
	private int gender;
	private String guessId;
	private String nickname;
	private String parentId;
	private String parentNickname;
	private String portraitUrl;
	private String userId;
	private int userLevel;

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getGuessId() {
		return guessId;
	}

	public void setGuessId(String guessId) {
		this.guessId = guessId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getParentNickname() {
		return parentNickname;
	}

	public void setParentNickname(String parentNickname) {
		this.parentNickname = parentNickname;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}
}
