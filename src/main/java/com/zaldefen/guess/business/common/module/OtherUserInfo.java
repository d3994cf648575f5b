/*
 * Carries the profile data shown when one user views another: the user record, follow and friend
 * flags, medals, joined groups, follow and fan counts with their avatar URL lists, and counts of
 * published and joined guesses with the latest one of each. It holds plain fields set and read
 * through paired accessors, with no logic beyond a text dump. The flag and count fields default to
 * 0 until set, and the list and nested fields default to null.
 */
package com.zaldefen.guess.business.common.module;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so any nested User and Guess values also need to be serializable for an instance
 * to be serialized.
 */
public class OtherUserInfo implements Serializable {


	/**
	 * 用户信息
	 */
	private User user;
	/**
	 * 是否关注 0 没有关注，1 已经关注，默认为0
	 */
	private int isConcern;
	/**
	 * 是否已经是好友 0 不是好友，1 已经是好友，默认为0
	 */
	private int isFriend;
	/**
	 * 勋章列表
	 */
	private List<String> medalList;
	/**
	 * 加入的群列表
	 */
	private List<String> tagList;
	/**
	 * 关注数量
	 */
	private int concernNum;
	/**
	 * 关注的头像数组
	 */
	private List<String> concernUrlList;
	/**
	 * 粉丝总数
	 */
	private int fansNum;
	/**
	 * 粉丝头像数组
	 */
	private List<String> fansUrlList;
	/**
	 * 发布的竞猜数量
	 */
	private int publishGuessNum;
	/**
	 * 最近发布的竞猜
	 */
	private Guess publishGuess;
	/**
	 * 参与的竞猜数量
	 */
	private int joinGuessNum;
	/**
	 * 最近参与的竞猜
	 */
	private Guess joinGuess;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Returns the raw int flag with no mapping to a boolean; nothing here checks that it is 0 or
	 * 1.
	 */
	public int getIsConcern() {
		return isConcern;
	}

	/**
	 * Accepts any int; the 0 and 1 meanings are kept only by callers.
	 */
	public void setIsConcern(int isConcern) {
		this.isConcern = isConcern;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	public List<String> getMedalList() {
		return medalList;
	}

	public void setMedalList(List<String> medalList) {
		this.medalList = medalList;
	}

	public List<String> getTagList() {
		return tagList;
	}

	public void setTagList(List<String> tagList) {
		this.tagList = tagList;
	}

	/**
	 * This count is kept separately from concernUrlList, so the two can disagree, for example 25
	 * follows with only a few avatar URLs.
	 */
	public int getConcernNum() {
		return concernNum;
	}

	public void setConcernNum(int concernNum) {
		this.concernNum = concernNum;
	}

	public List<String> getConcernUrlList() {
		return concernUrlList;
	}

	public void setConcernUrlList(List<String> concernUrlList) {
		this.concernUrlList = concernUrlList;
	}

	public int getFansNum() {
		return fansNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public List<String> getFansUrlList() {
		return fansUrlList;
	}

	public void setFansUrlList(List<String> fansUrlList) {
		this.fansUrlList = fansUrlList;
	}

	public int getPublishGuessNum() {
		return publishGuessNum;
	}

	public void setPublishGuessNum(int publishGuessNum) {
		this.publishGuessNum = publishGuessNum;
	}

	public Guess getPublishGuess() {
		return publishGuess;
	}

	public void setPublishGuess(Guess publishGuess) {
		this.publishGuess = publishGuess;
	}

	public int getJoinGuessNum() {
		return joinGuessNum;
	}

	public void setJoinGuessNum(int joinGuessNum) {
		this.joinGuessNum = joinGuessNum;
	}

	public Guess getJoinGuess() {
		return joinGuess;
	}

	public void setJoinGuess(Guess joinGuess) {
		this.joinGuess = joinGuess;
	}

	@Override
	public String toString() {
		// Concatenation turns a null list or nested object into the text null, and nested User and
		// Guess values print through their own toString.
		return "OtherUserInfo{" +
				"user=" + user +
				", isConcern=" + isConcern +
				", isFriend=" + isFriend +
				", medalList=" + medalList +
				", tagList=" + tagList +
				", concernNum=" + concernNum +
				", concernUrlList=" + concernUrlList +
				", fansNum=" + fansNum +
				", fansUrlList=" + fansUrlList +
				", publishGuessNum=" + publishGuessNum +
				", publishGuess=" + publishGuess +
				", joinGuessNum=" + joinGuessNum +
				", joinGuess=" + joinGuess +
				'}';
	}
}
