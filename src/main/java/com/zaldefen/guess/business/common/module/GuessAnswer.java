/*
 * Serializable option of a guess, holding text and file fields side by side, a position, a count
 * of choosers and two int marks; the class derives nothing and checks nothing.
 */
package com.zaldefen.guess.business.common.module;

import java.io.Serializable;

/**
 * An answer option of a guess, with its choosers and the correct mark.
 */
public class GuessAnswer implements Serializable {

	private String answer;
	private String answerId;
	/**
	 * Stored as given; the answers list of a Guess is not sorted by it here.
	 */
	private int answerOrderNum;
	private int answerType;
	/**
	 * chooserNum, isChoosed and isCorrect start at 0; nothing keeps chooserNum in step with
	 * isChoosed.
	 */
	private int chooserNum;
	/**
	 * duration, fileUrl and thumbnailUrl mirror the fields of File; answerType is not tied here to
	 * which of them are filled.
	 */
	private int duration;
	private String fileUrl;
	private int isChoosed;
	private int isCorrect;
	private String thumbnailUrl;

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnswerId() {
		return answerId;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	public int getAnswerOrderNum() {
		return answerOrderNum;
	}

	public void setAnswerOrderNum(int answerOrderNum) {
		this.answerOrderNum = answerOrderNum;
	}

	public int getAnswerType() {
		return answerType;
	}

	public void setAnswerType(int answerType) {
		this.answerType = answerType;
	}

	public int getChooserNum() {
		return chooserNum;
	}

	public void setChooserNum(int chooserNum) {
		this.chooserNum = chooserNum;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getIsChoosed() {
		return isChoosed;
	}

	public void setIsChoosed(int isChoosed) {
		this.isChoosed = isChoosed;
	}

	public int getIsCorrect() {
		return isCorrect;
	}

	public void setIsCorrect(int isCorrect) {
		this.isCorrect = isCorrect;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
}
