/*
 * Holds one payment's pay type, amount, description, encrypted payload and trade number as plain
 * fields with a getter and setter each; it checks nothing, so any value, null or negative, is
 * stored as given.
 */
package com.zaldefen.guess.business.common.module;

/**
 * A third-party payment: pay type, amount, description, encrypted pay data and trade number.
 */
public class PayRequest {

	/**
	 * The amount is a whole int, so it carries no fractional part.
	 */
	private int amount;
	private String description;
	private String payEncrypt;
	private String payType;
	private String tradeNo;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPayEncrypt() {
		return payEncrypt;
	}

	public void setPayEncrypt(String payEncrypt) {
		this.payEncrypt = payEncrypt;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}
}
