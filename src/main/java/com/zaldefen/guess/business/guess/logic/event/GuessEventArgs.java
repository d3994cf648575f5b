/*
 * Carries the outcome of a guess operation as an event argument: the error code goes to the
 * StatusEventArgs parent and each constructor sets at most one payload. The guess, evidences and
 * user list can also be attached afterwards through setters. Fields that neither a constructor nor
 * a setter filled stay null, so a reader must use the getter that matches how the event was built.
 */
package com.zaldefen.guess.business.guess.logic.event;

import com.zaldefen.guess.business.common.module.Comment;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.GuessEvidence;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;

import java.util.List;

public class GuessEventArgs extends StatusEventArgs {
	
	private List<Guess> guessList;
	private List<Comment> comments;
	private Guess guess;
	private List<GuessEvidence> evidences;
	private List<User> userList;
	
	private String picURL;
	
	public GuessEventArgs(OperErrorCode errorCode) {
		super(errorCode);
	}
	
	public GuessEventArgs(OperErrorCode errorCode, String picURL) {
		super(errorCode);
		this.picURL = picURL;
	}
	
	public GuessEventArgs(OperErrorCode errorCode, List<Comment> comments) {
		super(errorCode);
		this.comments = comments;
	}
	
	/**
	 * This constructor takes no error code: a guess-list event is always built with
	 * OperErrorCode.Success, so a failed list load has to use one of the other constructors.
	 */
	public GuessEventArgs(List<Guess> guessList) {
		super(OperErrorCode.Success);
		this.guessList = guessList;
	}
	
	public GuessEventArgs(OperErrorCode errorCode, Guess guess) {
		super(errorCode);
		this.guess = guess;
	}
	
	public String getPicURL() {
		return picURL;
	}

	public List<Guess> getGuessList() {
		return guessList;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public Guess getGuess() {
		return guess;
	}

	public void setGuess(Guess guess) {
		this.guess = guess;
	}

	public List<GuessEvidence> getEvidences() {
		return evidences;
	}

	public void setEvidences(List<GuessEvidence> evidences) {
		this.evidences = evidences;
	}

	public List<User> getUserList() {
		return userList;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
	}
	
}
