/*
 * Holds six counts, a total and an unread figure for each of the guess, social and system kinds;
 * they start at 0 and the class does no arithmetic, so any caller wanting a sum does it itself.
 */
package com.zaldefen.guess.business.common.module;

/**
 * The counts of the user's messages by kind, all and unread.
 */
public class MessageNum {

	private int guessMsgNum;
	private int socialMsgNum;
	private int systemMsgNum;
	/**
	 * The unread counts are separate fields, not derived from the totals above; setting a total
	 * leaves them unchanged.
	 */
	private int unreadGuessMsgNum;
	private int unreadSocialMsgNum;
	private int unreadSystemMsgNum;

	public void setGuessMsgNum(int guessMsgNum) {
		this.guessMsgNum = guessMsgNum;
	}

	public void setSocialMsgNum(int socialMsgNum) {
		this.socialMsgNum = socialMsgNum;
	}

	public void setSystemMsgNum(int systemMsgNum) {
		this.systemMsgNum = systemMsgNum;
	}

	public int getUnreadGuessMsgNum() {
		return unreadGuessMsgNum;
	}

	public void setUnreadGuessMsgNum(int unreadGuessMsgNum) {
		this.unreadGuessMsgNum = unreadGuessMsgNum;
	}

	public int getUnreadSocialMsgNum() {
		return unreadSocialMsgNum;
	}

	public void setUnreadSocialMsgNum(int unreadSocialMsgNum) {
		this.unreadSocialMsgNum = unreadSocialMsgNum;
	}

	public int getUnreadSystemMsgNum() {
		return unreadSystemMsgNum;
	}

	public void setUnreadSystemMsgNum(int unreadSystemMsgNum) {
		this.unreadSystemMsgNum = unreadSystemMsgNum;
	}
}
