/*
 * Holds one user's data as fifty-five plain fields with getters and setters, covering login and
 * session values, several balances, social counts, answer data for a guess and profile details;
 * each setter just stores its argument, with no checks or derived values, and the class is
 * Serializable, so a whole instance can go through Java serialization.
 */
package com.zaldefen.guess.business.common.module;

import java.io.Serializable;

/**
 * A user: the own account (login, balances, token) or another user as friend, fan, participant or contact.
 */
public class User implements Serializable {

	/**
	 * answerType and guessAnswerType are separate ints; setting one leaves the other unchanged.
	 */
	private int answerType;
	private String applyId;
	private String birthday;
	/**
	 * bonusBalance is a double, so it can hold a fraction such as 12.5, unlike the long coupon,
	 * diamond, resource and score balances, which hold whole numbers only.
	 */
	private double bonusBalance;
	private String cellNum;
	/**
	 * concernNum, fansNum and friendCount are int counts that start at 0 and are never recomputed
	 * here.
	 */
	private int concernNum;
	private int confirm;
	private String constellation;
	/**
	 * content is a free text field kept apart from the profile fields.
	 */
	private String content;
	private long couponBalance;
	/**
	 * createTime is a String here, while joinTime is a long, so the two times need different
	 * handling when compared.
	 */
	private String createTime;
	private String deviceId;
	private long diamondBalance;
	private int duration;
	private long empiricValue;
	private int fansNum;
	/**
	 * fileUrl, header, portraitURL and thumbnailUrl are four independent strings; setting one does
	 * not fill the others.
	 */
	private String fileUrl;
	private int friendCount;
	private String friendId;
	/**
	 * gender, grade and userLevel are plain ints starting at 0; the class attaches no meaning to
	 * any value.
	 */
	private int gender;
	private int grade;
	private int guessAnswerType;
	private String header;
	/**
	 * inBlackList and operationFlag are booleans that start false until set.
	 */
	private boolean inBlackList;
	private String inviteCode;
	/**
	 * isAnswerRight and isWin are ints, not booleans, so any number can be stored; 0 is their
	 * starting value.
	 */
	private int isAnswerRight;
	private int isWin;
	/**
	 * joinGuessNum and publishGuessNum count separately; changing one does not update the other.
	 */
	private int joinGuessNum;
	private long joinTime;
	/** -1 an account login, until a third-party login sets its type; a new User is an account's. */
	private int loginMode = -1;
	private int medalNum;
	private String nickName;
	private boolean operationFlag;
	private String passWord;
	/**
	 * payPwdSetted records only whether a pay password exists; no pay password itself is held in
	 * this class.
	 */
	private boolean payPwdSetted;
	private String portraitURL;
	private int publishGuessNum;
	private String quizId;
	private String remarkName;
	private long resourceBalance;
	private long scoreBalance;
	/**
	 * selectIndex starts at 0, which is also a valid first position, so 0 alone does not show
	 * whether it was set.
	 */
	private int selectIndex;
	private String sourceType;
	private String thumbnailUrl;
	/**
	 * token and deviceId are plain strings, null until set; the class never clears them itself.
	 */
	private String token;
	/**
	 * unreadFriendCheckNum and unreadMsgCount are separate counters, and neither is computed from
	 * other fields.
	 */
	private int unreadFriendCheckNum;
	private int unreadMsgCount;
	/**
	 * upgradeStatus is an int starting at 0, kept apart from any upgrade application data.
	 */
	private int upgradeStatus;
	/**
	 * userAnswer and userAnswerIndex are both Strings, so an index is stored as text, e.g. "2",
	 * not as a number.
	 */
	private String userAnswer;
	private String userAnswerIndex;
	/**
	 * userId, userImId, friendId, applyId and quizId are separate ids; nothing here links them.
	 */
	private String userId;
	private String userImId;
	private int userLevel;
	/**
	 * userName, nickName and remarkName are independent, and nothing here picks which one to show.
	 */
	private String userName;
	/**
	 * verifyCode, like cellNum, is stored exactly as given, with no format check.
	 */
	private String verifyCode;

	public void setAnswerType(int answerType) {
		this.answerType = answerType;
	}

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public double getBonusBalance() {
		return bonusBalance;
	}

	public void setBonusBalance(double bonusBalance) {
		this.bonusBalance = bonusBalance;
	}

	public String getCellNum() {
		return cellNum;
	}

	public void setCellNum(String cellNum) {
		this.cellNum = cellNum;
	}

	public int getConcernNum() {
		return concernNum;
	}

	public void setConcernNum(int concernNum) {
		this.concernNum = concernNum;
	}

	public int getConfirm() {
		return confirm;
	}

	public void setConfirm(int confirm) {
		this.confirm = confirm;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCouponBalance() {
		return couponBalance;
	}

	public void setCouponBalance(long couponBalance) {
		this.couponBalance = couponBalance;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public long getDiamondBalance() {
		return diamondBalance;
	}

	public void setDiamondBalance(long diamondBalance) {
		this.diamondBalance = diamondBalance;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setEmpiricValue(long empiricValue) {
		this.empiricValue = empiricValue;
	}

	public int getFansNum() {
		return fansNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getFriendCount() {
		return friendCount;
	}

	public void setFriendCount(int friendCount) {
		this.friendCount = friendCount;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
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

	public int getGuessAnswerType() {
		return guessAnswerType;
	}

	public void setGuessAnswerType(int guessAnswerType) {
		this.guessAnswerType = guessAnswerType;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public boolean isInBlackList() {
		return inBlackList;
	}

	public void setInBlackList(boolean inBlackList) {
		this.inBlackList = inBlackList;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public int getIsAnswerRight() {
		return isAnswerRight;
	}

	public void setIsAnswerRight(int isAnswerRight) {
		this.isAnswerRight = isAnswerRight;
	}

	public int getIsWin() {
		return isWin;
	}

	public void setIsWin(int isWin) {
		this.isWin = isWin;
	}

	public int getJoinGuessNum() {
		return joinGuessNum;
	}

	public void setJoinGuessNum(int joinGuessNum) {
		this.joinGuessNum = joinGuessNum;
	}

	public long getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	public int getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	public void setMedalNum(int medalNum) {
		this.medalNum = medalNum;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public boolean isOperationFlag() {
		return operationFlag;
	}

	public void setOperationFlag(boolean operationFlag) {
		this.operationFlag = operationFlag;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public boolean isPayPwdSetted() {
		return payPwdSetted;
	}

	public void setPayPwdSetted(boolean payPwdSetted) {
		this.payPwdSetted = payPwdSetted;
	}

	public String getPortraitURL() {
		return portraitURL;
	}

	public void setPortraitURL(String portraitURL) {
		this.portraitURL = portraitURL;
	}

	public int getPublishGuessNum() {
		return publishGuessNum;
	}

	public void setPublishGuessNum(int publishGuessNum) {
		this.publishGuessNum = publishGuessNum;
	}

	public void setQuizId(String quizId) {
		this.quizId = quizId;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public long getResourceBalance() {
		return resourceBalance;
	}

	public void setResourceBalance(long resourceBalance) {
		this.resourceBalance = resourceBalance;
	}

	public long getScoreBalance() {
		return scoreBalance;
	}

	public void setScoreBalance(long scoreBalance) {
		this.scoreBalance = scoreBalance;
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getUnreadFriendCheckNum() {
		return unreadFriendCheckNum;
	}

	public void setUnreadFriendCheckNum(int unreadFriendCheckNum) {
		this.unreadFriendCheckNum = unreadFriendCheckNum;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	public int getUpgradeStatus() {
		return upgradeStatus;
	}

	public void setUpgradeStatus(int upgradeStatus) {
		this.upgradeStatus = upgradeStatus;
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

	public void setUserAnswerIndex(String userAnswerIndex) {
		this.userAnswerIndex = userAnswerIndex;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserImId() {
		return userImId;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
}
