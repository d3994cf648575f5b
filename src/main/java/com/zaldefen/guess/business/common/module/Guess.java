/*
 * Serializable carrier of one guess as a flat set of fields with getters and setters and no logic.
 * It holds the question text and files, the answer options, prizes and proofs, user details,
 * counts, times, location and many int flags. Nested data sits in lists of GuessAnswer,
 * GuessEvidence, File, GuessPrice and User, held by reference. Nothing is derived or checked, so
 * related fields such as counts and lists can disagree.
 */
package com.zaldefen.guess.business.common.module;

import java.io.Serializable;
import java.util.List;

/**
 * A guess with its question, answers, prizes, proofs, state flags and the viewer's own answer.
 */
public class Guess implements Serializable {

	private String address;
	/**
	 * allocateMode, answerType, guessAnswerType, openMode, type and guessState are int codes whose
	 * values this class does not define; each starts at 0.
	 */
	private int allocateMode;
	private String answer;
	private int answerRightNum;
	private int answerType;
	private List<GuessAnswer> answers;
	private String birthday;
	private int commentNum;
	private String content;
	private String correctAnswer;
	/**
	 * currentTime and deadLine are longs set independently; a remaining time has to be worked out
	 * by the caller, for example deadLine 1000 and currentTime 400 leave 600 in the same unit.
	 */
	private long currentTime;
	private long deadLine;
	private List<GuessEvidence> evidences;
	/**
	 * Serializing a Guess writes every list it holds, so each list and its elements must be
	 * Serializable; GuessAnswer, GuessEvidence, File and GuessPrice are.
	 */
	private List<File> files;
	private int gender;
	private int grade;
	/**
	 * A single answer kept apart from the answers list; nothing here makes it one of that list's
	 * elements.
	 */
	private GuessAnswer guessAnswer;
	private int guessAnswerType;
	private String guessId;
	private int guessState;
	/**
	 * The is* ints are flags that start at 0; the class does not restrict them to 0 and 1.
	 */
	private int isAnswerRight;
	private int isConfirm;
	private int isCorrectAnswer;
	private int isFans;
	/**
	 * isFinish and isFinished are two separate fields; setIsFinish changes only the int and
	 * setIsFinished only the boolean.
	 */
	private int isFinish;
	private boolean isFinished;
	private int isFriend;
	private int isInvited;
	private int isJoin;
	private int isNeedScore;
	private int isSetCorrectAnswer;
	private int isWin;
	private long joinTime;
	private List<User> joinUser;
	/**
	 * latitude and longitude default to 0.0, so an unset location reads the same as the point 0,
	 * 0; address is free text not tied to them.
	 */
	private double latitude;
	/**
	 * The only boxed number here: it is null until set, so unboxing it into an int throws a
	 * NullPointerException when no limit was given.
	 */
	private Integer limitedNum;
	private double longitude;
	private String nickname;
	private int openMode;
	/**
	 * Starts at 0, unlike the -1 of Goods, so here 0 is also what an unset order number reads as.
	 */
	private long orderNum;
	private int participantNum;
	private String payEncrypt;
	private String portraitUrl;
	private String priceDesc;
	/**
	 * priceType, priceValue and priceDesc are set separately and are not derived from the prices
	 * list.
	 */
	private int priceType;
	private double priceValue;
	private List<GuessPrice> prices;
	private int starNum;
	/**
	 * An array, unlike the List fields; getTagIds hands out this array itself.
	 */
	private String[] tagIds;
	private String thumbnailUrl;
	private String timeText;
	private String topicId;
	private String topicName;
	private int type;
	/**
	 * userAnswer and userAnswerIndex are both strings and are not derived from guessAnswer or
	 * answers.
	 */
	private String userAnswer;
	private String userAnswerIndex;
	/**
	 * userId with nickname, portraitUrl, gender, birthday and userLevel are one user's details
	 * held as plain fields rather than as a User object.
	 */
	private String userId;
	/**
	 * A plain id list, separate from joinUser, which holds whole User objects.
	 */
	private List<String> userIds;
	private int userLevel;
	private int winUserNum;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getAllocateMode() {
		return allocateMode;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public int getAnswerRightNum() {
		return answerRightNum;
	}

	public void setAnswerRightNum(int answerRightNum) {
		this.answerRightNum = answerRightNum;
	}

	public int getAnswerType() {
		return answerType;
	}

	public void setAnswerType(int answerType) {
		this.answerType = answerType;
	}

	public List<GuessAnswer> getAnswers() {
		return answers;
	}

	public void setAnswers(List<GuessAnswer> answers) {
		this.answers = answers;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCorrectAnswer() {
		return correctAnswer;
	}

	public void setCorrectAnswer(String correctAnswer) {
		this.correctAnswer = correctAnswer;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	public long getDeadLine() {
		return deadLine;
	}

	public void setDeadLine(long deadLine) {
		this.deadLine = deadLine;
	}

	public List<GuessEvidence> getEvidences() {
		return evidences;
	}

	public void setEvidences(List<GuessEvidence> evidences) {
		this.evidences = evidences;
	}

	public List<File> getFiles() {
		return files;
	}

	public void setFiles(List<File> files) {
		this.files = files;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public GuessAnswer getGuessAnswer() {
		return guessAnswer;
	}

	public void setGuessAnswer(GuessAnswer guessAnswer) {
		this.guessAnswer = guessAnswer;
	}

	public int getGuessAnswerType() {
		return guessAnswerType;
	}

	public void setGuessAnswerType(int guessAnswerType) {
		this.guessAnswerType = guessAnswerType;
	}

	public String getGuessId() {
		return guessId;
	}

	public void setGuessId(String guessId) {
		this.guessId = guessId;
	}

	public int getGuessState() {
		return guessState;
	}

	public void setGuessState(int guessState) {
		this.guessState = guessState;
	}

	public int getIsAnswerRight() {
		return isAnswerRight;
	}

	public void setIsAnswerRight(int isAnswerRight) {
		this.isAnswerRight = isAnswerRight;
	}

	public int getIsConfirm() {
		return isConfirm;
	}

	public void setIsConfirm(int isConfirm) {
		this.isConfirm = isConfirm;
	}

	public void setIsCorrectAnswer(int isCorrectAnswer) {
		this.isCorrectAnswer = isCorrectAnswer;
	}

	public int getIsFans() {
		return isFans;
	}

	public void setIsFans(int isFans) {
		this.isFans = isFans;
	}

	public int getIsFinish() {
		return isFinish;
	}

	public void setIsFinish(int isFinish) {
		this.isFinish = isFinish;
	}

	public void setIsFinished(boolean isFinished) {
		this.isFinished = isFinished;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	public int getIsInvited() {
		return isInvited;
	}

	public void setIsInvited(int isInvited) {
		this.isInvited = isInvited;
	}

	public int getIsJoin() {
		return isJoin;
	}

	public void setIsJoin(int isJoin) {
		this.isJoin = isJoin;
	}

	public int getIsNeedScore() {
		return isNeedScore;
	}

	public void setIsNeedScore(int isNeedScore) {
		this.isNeedScore = isNeedScore;
	}

	public int getIsSetCorrectAnswer() {
		return isSetCorrectAnswer;
	}

	public void setIsSetCorrectAnswer(int isSetCorrectAnswer) {
		this.isSetCorrectAnswer = isSetCorrectAnswer;
	}

	public int getIsWin() {
		return isWin;
	}

	public void setIsWin(int isWin) {
		this.isWin = isWin;
	}

	public long getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	public List<User> getJoinUser() {
		return joinUser;
	}

	/**
	 * joinUser and participantNum are stored separately; setting the list does not update the
	 * count.
	 */
	public void setJoinUser(List<User> joinUser) {
		this.joinUser = joinUser;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * May return null, so check before using the result as an int.
	 */
	public Integer getLimitedNum() {
		return limitedNum;
	}

	public void setLimitedNum(Integer limitedNum) {
		this.limitedNum = limitedNum;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getOpenMode() {
		return openMode;
	}

	public void setOpenMode(int openMode) {
		this.openMode = openMode;
	}

	public long getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(long orderNum) {
		this.orderNum = orderNum;
	}

	public int getParticipantNum() {
		return participantNum;
	}

	public void setParticipantNum(int participantNum) {
		this.participantNum = participantNum;
	}

	public String getPayEncrypt() {
		return payEncrypt;
	}

	public void setPayEncrypt(String payEncrypt) {
		this.payEncrypt = payEncrypt;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getPriceDesc() {
		return priceDesc;
	}

	public void setPriceDesc(String priceDesc) {
		this.priceDesc = priceDesc;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public double getPriceValue() {
		return priceValue;
	}

	public void setPriceValue(double priceValue) {
		this.priceValue = priceValue;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to it changes this Guess.
	 */
	public List<GuessPrice> getPrices() {
		return prices;
	}

	public void setPrices(List<GuessPrice> prices) {
		this.prices = prices;
	}

	public int getStarNum() {
		return starNum;
	}

	public void setStarNum(int starNum) {
		this.starNum = starNum;
	}

	/**
	 * Writes into the returned array change this Guess's tagIds.
	 */
	public String[] getTagIds() {
		return tagIds;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getTimeText() {
		return timeText;
	}

	public void setTimeText(String timeText) {
		this.timeText = timeText;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public String getUserAnswerIndex() {
		return userAnswerIndex;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<String> getUserIds() {
		return userIds;
	}

	public void setUserIds(List<String> userIds) {
		this.userIds = userIds;
	}

	/**
	 * setUserLevel and setWinUserNum only store their ints; no count here is derived from a list,
	 * so winUserNum need not match anything else in the object.
	 */
	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public void setWinUserNum(int winUserNum) {
		this.winUserNum = winUserNum;
	}
}
