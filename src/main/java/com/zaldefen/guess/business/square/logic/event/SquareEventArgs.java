/*
 * Carries a request's error code plus the single payload the square logic produced: a hot-info
 * MultiSquare, a user list, a guess list or a topic list. Each constructor fills one payload at
 * most, so the other getters return null for that event. Topic lists are only set afterwards
 * through setTopicList.
 */
package com.zaldefen.guess.business.square.logic.event;

import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.MultiSquare;
import com.zaldefen.guess.business.common.module.Topic;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;

import java.util.List;

public class SquareEventArgs extends StatusEventArgs {

	private MultiSquare multiSquare;
	private List<User> userList;
	private List<Guess> guessList;
	private List<Topic> topicList;
	public SquareEventArgs(OperErrorCode errCode,
			MultiSquare multiSquare) {
		super(errCode);
		this.multiSquare = multiSquare;
	}

	public SquareEventArgs(OperErrorCode errCode, List<User> userList) {
		super(errCode);
		this.userList = userList;
	}
	
	/**
	 * Takes the list before the error code: with generic erasure, an (OperErrorCode, List<Guess>)
	 * constructor would have the same signature as the user-list constructor above.
	 */
	public SquareEventArgs(List<Guess> guessList, OperErrorCode errorCode) {
		super(errorCode);
		this.guessList = guessList;
	}
	
	public SquareEventArgs(OperErrorCode errorCode){
		super(errorCode);
	}

	@Override
	public OperErrorCode getErrCode() {
		return super.getErrCode();
	}

	public MultiSquare getMultiSquare() {
		return multiSquare;
	}

	public List<User> getUserList() {
		return userList;
	}

	public List<Guess> getGuessList(){
		return guessList;
	}

	public void setTopicList(List<Topic> topicList) {
		this.topicList = topicList;
	}

	public List<Topic> getTopicList() {
		return topicList;
	}

}
