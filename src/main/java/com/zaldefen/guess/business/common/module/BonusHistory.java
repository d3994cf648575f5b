/*
 * Serializable record of one bonus movement with getters and setters only; nothing ties balance to
 * amount, so a balance is never computed here but taken as given.
 */
package com.zaldefen.guess.business.common.module;

import java.io.Serializable;

/**
 * One change of the user's bonus balance: name, amount, balance after it, trade number and time.
 */
public class BonusHistory implements Serializable {

	/**
	 * Both money fields are doubles, so sums of many amounts can show binary rounding, for example
	 * 0.1 + 0.2 giving 0.30000000000000004.
	 */
	private double amount;
	private double balance;
	/**
	 * Kept as text, unlike the long createTime of Comment, so comparing two times needs parsing
	 * first.
	 */
	private String createTime;
	private String id;
	private String name;
	private int rechargeType;
	private String remark;
	private String tradeNumber;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRechargeType(int rechargeType) {
		this.rechargeType = rechargeType;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTradeNumber() {
		return tradeNumber;
	}

	public void setTradeNumber(String tradeNumber) {
		this.tradeNumber = tradeNumber;
	}
}
