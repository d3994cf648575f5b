/*
 * Serializable media entry, so it can be written out inside a Guess's files list. Its name matches
 * java.io.File, so code that needs both in one file must write one of them with its full package
 * name.
 */
package com.zaldefen.guess.business.common.module;

import java.io.Serializable;

/**
 * A file of a guess's question: type, URL, thumbnail URL and duration.
 */
public class File implements Serializable {

	private int duration;
	private int fileType;
	private String fileUrl;
	private String thumbnailUrl;

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
}
