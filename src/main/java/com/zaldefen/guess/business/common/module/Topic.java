/*
 * Describes one topic: its id, name, content, title image URL, read deadline, guess count, sort
 * value and publish time. It is a plain Serializable holder with paired accessors. The deadline
 * and sort value are longs, while the publish time is kept as a string.
 */
package com.zaldefen.guess.business.common.module;

import java.io.Serializable;

public class Topic implements Serializable {

	private String content;//话题内容
	private String topicId;//话题id
	private String topicName;//话题名字
	private String imageUrl;//话题标题图片的url
	/**
	 * A long with no unit fixed here; it stays 0 until set.
	 */
	private long deadline;//话题阅读截止时间
	private int guessNum;// 话题竞猜数量
	/**
	 * Only stored here; any ordering by this value is done by callers.
	 */
	private long orderNum;//话题排序值
	/**
	 * Kept as text, unlike deadline, so comparing the two needs conversion by the caller.
	 */
	private String createTime;//话题发布时间


	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public long getDeadline() {
		return deadline;
	}

	public void setDeadline(long deadline) {
		this.deadline = deadline;
	}

	public int getGuessNum() {
		return guessNum;
	}

	public void setGuessNum(int guessNum) {
		this.guessNum = guessNum;
	}

	public long getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(long orderNum) {
		this.orderNum = orderNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		// Leaves out content, so a long topic body never appears in log output.
		return "Topic{" +
				"topicId='" + topicId + '\'' +
				", topicName='" + topicName + '\'' +
				", imageUrl='" + imageUrl + '\'' +
				", deadline=" + deadline +
				", guessNum=" + guessNum +
				", orderNum=" + orderNum +
				", createTime='" + createTime + '\'' +
				'}';
	}
}
