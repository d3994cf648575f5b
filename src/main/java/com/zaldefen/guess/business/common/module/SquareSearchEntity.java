package com.zaldefen.guess.business.common.module;

/**
 * The query of the square's guess and topic lists.
 */
public class SquareSearchEntity {

	private String category;
	private String keyWord;
	/** Starts at -1: the process leaves a negative value out of the request. */
	private int orderBy = -1;
	/** Starts at -1: the process leaves a negative value out of the request. */
	private long orderNum = -1;
	private int queryType;
	private int size;
	private String topicId;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public int getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}

	public long getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(long orderNum) {
		this.orderNum = orderNum;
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

	public void setSize(int size) {
		this.size = size;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
}
