/*
 * Holds one reward task's audit status, balance, content, times, enterprise name, finish mark,
 * counts and reward fields, each filled through its own setter; createTime and name are the two
 * values outside code can read back through getters.
 */
package com.zaldefen.guess.business.common.module;

/**
 * A reward task published by an enterprise.
 */
public class RewardTask {

	private int auditStatus;
	private int balance;
	private String content;
	/**
	 * Both times are long values, unlike the int counts and reward values in this class.
	 */
	private long createTime;
	private long deadline;
	private String enterPriseName;
	private String id;
	private int isFinish;
	private String name;
	private int number;
	private String rewardId;
	/**
	 * rewardType and rewardValue are separate ints; nothing here ties the value's unit to the
	 * type.
	 */
	private int rewardType;
	private int rewardValue;

	public void setAuditStatus(int auditStatus) {
		this.auditStatus = auditStatus;
	}

	public void setBalance(int balance) {
		this.balance = balance;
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

	public void setDeadline(long deadline) {
		this.deadline = deadline;
	}

	public void setEnterPriseName(String enterPriseName) {
		this.enterPriseName = enterPriseName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsFinish(int isFinish) {
		this.isFinish = isFinish;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setRewardId(String rewardId) {
		this.rewardId = rewardId;
	}

	public void setRewardType(int rewardType) {
		this.rewardType = rewardType;
	}

	public void setRewardValue(int rewardValue) {
		this.rewardValue = rewardValue;
	}
}
