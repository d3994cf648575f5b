/*
 * Serializable so it can be written out inside a Guess's evidences list; it pairs an evidence text
 * with the same file fields as File.
 */
package com.zaldefen.guess.business.common.module;

import java.io.Serializable;

/**
 * A proof of a guess's result: a text or a file.
 */
public class GuessEvidence implements Serializable {

	private int duration;
	private String evidence;
	/**
	 * An int code set independently of the other fields; nothing here clears the text when a file
	 * is set, or the reverse.
	 */
	private int evidenceType;
	private String fileUrl;
	private String thumbnailUrl;

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getEvidence() {
		return evidence;
	}

	public void setEvidence(String evidence) {
		this.evidence = evidence;
	}

	public int getEvidenceType() {
		return evidenceType;
	}

	public void setEvidenceType(int evidenceType) {
		this.evidenceType = evidenceType;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
}
