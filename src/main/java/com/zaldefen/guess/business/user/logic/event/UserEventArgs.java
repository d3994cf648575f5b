/*
 * Result object passed to listeners of user-related requests, carrying the status code from
 * StatusEventArgs plus whatever payload the request produced. Each payload field starts null and
 * is filled only by a constructor or a setter. Nothing here ties a field to a particular request,
 * so a reader picks the getter that matches its own request and must allow for null, as
 * TaskForUserActivity does with getTaskList after a Success code.
 */
package com.zaldefen.guess.business.user.logic.event;

import com.zaldefen.guess.business.common.module.Address;
import com.zaldefen.guess.business.common.module.BonusHistory;
import com.zaldefen.guess.business.common.module.FansOrFollower;
import com.zaldefen.guess.business.common.module.FriendGroup;
import com.zaldefen.guess.business.common.module.GuessPrice;
import com.zaldefen.guess.business.common.module.LabelType;
import com.zaldefen.guess.business.common.module.Message;
import com.zaldefen.guess.business.common.module.MessageNum;
import com.zaldefen.guess.business.common.module.OtherUserInfo;
import com.zaldefen.guess.business.common.module.RewardTask;
import com.zaldefen.guess.business.common.module.ShoppingLog;
import com.zaldefen.guess.business.common.module.Task;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Extends StatusEventArgs, so a listener can cast a generic EventArgs to it and switch on
 * getErrCode, as the task screen does.
 */
public class UserEventArgs extends StatusEventArgs{
	
	/**
	 * 用户信息
	 */
	private User result = null;
	
	/**
	 * 用户列表
	 */
	private List<User> userList = null;
	
	/**
	 * 标签列表
	 */
	private ArrayList<LabelType> resultLabelTypes = null;
	
	/**
	 * 好友分组列表
	 */
	private List<FriendGroup> friendGroupList = null;
	
	/**
	 * 用户的地址列表
	 */
	private List<Address> addressList = null;

	/**
	 * 用户的道具购买列表
	 */
	private List<ShoppingLog> shoppingLogList = null;

    /**
     *任务列表
     */
    private List<Task> taskList = null;


    /**
     * 用户详细信息
     */
    private OtherUserInfo otherUserInfo;

    /**
     * 粉丝或关注者列表
     */
    private List<FansOrFollower> fansOrFollowerList;

    /**
     *推送消息数目
     */
    private MessageNum messageNum = null;

    /**
     * 推送消息
     */
    private List<Message> messages = null;
    /**
     * 悬赏任务列表
     */
    private List<RewardTask> rewardTaskList = null;

    /**
     * 战绩
     */
    private List<GuessPrice> guessPrices = null;

    /**
     * 奖励历史
     */
    private List<BonusHistory> bonusHistoryList = null;

    /**
     * 获取福利的列表
     */
    private List<GuessPrice> benefitList = null;

    /**
     * 支付请求结果
     */
    private JSONObject payRequestResult;


	/**
	 * A lone User means success: the code is fixed to Success.
	 */
	public UserEventArgs (User result) {
		super(OperErrorCode.Success);
		this.result = result;
	}

	public UserEventArgs (User result, OperErrorCode errCode) {
		super(errCode);
		this.result = result;
	}
	
	/**
	 * Status only; every payload stays null.
	 */
	public UserEventArgs(OperErrorCode errCode) {
		super(errCode);
	}

	/**
	 * The two list constructors take their arguments in opposite orders. With the same order, both
	 * would erase to the same signature and the class would not compile.
	 */
	public UserEventArgs(OperErrorCode errCode,
                         List<FriendGroup> friendsGroupList) {
		super(errCode);
		// This constructor is the only way to set the friend group list; there is no setter for
		// it.
		this.friendGroupList = friendsGroupList;
	}

	public UserEventArgs(List<User> userList, OperErrorCode errCode) {
		super(errCode);
		this.userList = userList;
	}

	public User getResult(){
		return result;
	}

	/**
	 * Only delegates to the superclass, so behaviour is unchanged.
	 */
	@Override
	public OperErrorCode getErrCode(){
		return super.getErrCode();
	}

	public ArrayList<LabelType> getResultLabelTypes() {
		return resultLabelTypes;
	}

	public void setResultLabelTypes(ArrayList<LabelType> resultLabelTypes) {
		this.resultLabelTypes = resultLabelTypes;
	}
	
	public List<ShoppingLog> getShoppingLogList() {
		return shoppingLogList;
	}

	public void setShoppingLogList(List<ShoppingLog> shoppingLogList) {
		this.shoppingLogList = shoppingLogList;
	}

	public void setResult(User result) {
		this.result = result;
	}

	public List<User> getUserList() {
		return userList;
	}

    public List<FriendGroup> getFriendGroupList() {
        return friendGroupList;
    }

    public List<Address> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<Address> addressList) {
        this.addressList = addressList;
    }

	/**
	 * Null unless setTaskList was called. It returns the stored list itself, so a caller's changes
	 * show in this object.
	 */
	public List<Task> getTaskList() {
		return taskList;
	}

	public void setTaskList(List<Task> taskList) {
		this.taskList = taskList;
	}

    public OtherUserInfo getOtherUserInfo() {
        return otherUserInfo;
    }

    public void setOtherUserInfo(OtherUserInfo otherUserInfo) {
        this.otherUserInfo = otherUserInfo;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message>  messages) {
        this.messages = messages;
    }

    public MessageNum getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(MessageNum messageNum) {
        this.messageNum = messageNum;
    }

    public List<RewardTask> getRewardTaskList() {
        return rewardTaskList;
    }

    public void setRewardTaskList(List<RewardTask> rewardTaskList) {
        this.rewardTaskList = rewardTaskList;
    }

    public List<FansOrFollower> getFansOrFollowerList() {
        return fansOrFollowerList;
    }

    public void setFansOrFollowerList(List<FansOrFollower> fansOrFollowerList) {
        this.fansOrFollowerList = fansOrFollowerList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }

    public List<GuessPrice> getGuessPrices() {
        return guessPrices;
    }

    public void setGuessPrices(List<GuessPrice> guessPrices) {
        this.guessPrices = guessPrices;
    }

    public List<BonusHistory> getBonusHistoryList() {
        return bonusHistoryList;
    }

    public void setBonusHistoryList(List<BonusHistory> bonusHistoryList) {
        this.bonusHistoryList = bonusHistoryList;
    }

    public List<GuessPrice> getBenefitList() {
        return benefitList;
    }

    public void setBenefitList(List<GuessPrice> benefitList) {
        this.benefitList = benefitList;
    }

    /**
     * Held as a JSONObject; nothing here parses it.
     */
    public JSONObject getPayRequestResult() {
        return payRequestResult;
    }

    public void setPayRequestResult(JSONObject payRequestResult) {
        this.payRequestResult = payRequestResult;
    }
}
