/*
 * Holds one message's text, creation time, id, read mark, page parameter and type as plain fields
 * that each setter simply overwrites; being Serializable, a whole instance can go through Java
 * serialization.
 */
package com.zaldefen.guess.business.common.module;

import java.io.Serializable;

/**
 * A message to the user, with its read mark and the page parameter it opens.
 */
public class Message implements Serializable {

	private String content;
	private long createTime;
	private String id;
	/**
	 * The read mark is an int rather than a boolean, so it starts at 0 and keeps whatever number
	 * the setter is given.
	 */
	private int isReaded;
	private String pagePara;
	private int type;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}

	public String getPagePara() {
		return pagePara;
	}

	public void setPagePara(String pagePara) {
		this.pagePara = pagePara;
	}

	public void setType(int type) {
		this.type = type;
	}
}
