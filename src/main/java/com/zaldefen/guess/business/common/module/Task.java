/*
 * Holds one task's code, name, prompt, progress pair, score and two status ints; progress is kept
 * as finishedValue against finishValue, and the class never compares them, so a caller works out
 * completion, e.g. 3 of 5 done.
 */
package com.zaldefen.guess.business.common.module;

/**
 * A task of the user, with its progress and reward.
 */
public class Task {

	private String code;
	/**
	 * finishValue and finishedValue both start at 0, so a caller dividing one by the other must
	 * guard against zero.
	 */
	private int finishValue;
	private int finishedValue;
	private String name;
	private String prompt;
	private int receiveStatus;
	private int scoreNum;
	private int status;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getFinishValue() {
		return finishValue;
	}

	public void setFinishValue(int finishValue) {
		this.finishValue = finishValue;
	}

	public int getFinishedValue() {
		return finishedValue;
	}

	public void setFinishedValue(int finishedValue) {
		this.finishedValue = finishedValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public int getReceiveStatus() {
		return receiveStatus;
	}

	public void setReceiveStatus(int receiveStatus) {
		this.receiveStatus = receiveStatus;
	}

	public int getScoreNum() {
		return scoreNum;
	}

	public void setScoreNum(int scoreNum) {
		this.scoreNum = scoreNum;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
