/*
 * Carries the inputs of one purchase: the buying user, the amount, the payment way, a pay-password
 * status and a diamond id. It is a plain Serializable holder with setters and getters and no
 * checks of its own.
 */
package com.zaldefen.guess.business.common.module;

import java.io.Serializable;

public class PayMoneyInfo implements Serializable {



	/**
	 * 用户信息
	 */
	private User userInfo;
	/**
	 * 购买金额
	 */
	private double payMoneyAmount;
	/**
	 * 1、支付宝，2、微信
	 */
	private int payWay;
	/**
	 * Starts at 1 instead of the int default 0, so an unset instance reports 1.
	 */
	private int payPasswordStatus = 1;

	public int getPayPasswordStatus() {
		return payPasswordStatus;
	}

	public void setPayPasswordStatus(int payPasswordStatus) {
		this.payPasswordStatus = payPasswordStatus;
	}

	public double getPayMoneyAmount() {
		return payMoneyAmount;
	}

	public void setPayMoneyAmount(double payMoneyAmount) {
		this.payMoneyAmount = payMoneyAmount;
	}

	public int getPayWay() {
		return payWay;
	}

	/**
	 * Stores any int; only 1 and 2 are given meanings in the field comment.
	 */
	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public User getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(User userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Null until set.
	 */
	private String diamondId;

	public String getDiamondId() {
		return diamondId;
	}

	public void setDiamondId(String diamondId) {
		this.diamondId = diamondId;
	}
}
