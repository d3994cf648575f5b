/*
 * Plain Serializable holder for one address record, filled through setters and read through
 * getters; it holds no logic and checks nothing, so null or empty strings pass through as given.
 */
package com.zaldefen.guess.business.common.module;

import java.io.Serializable;

/**
 * A delivery address of the user: receiver, phone number, detailed address and the default mark.
 */
public class Address implements Serializable {

	private String addressId;
	private String cellNum;
	private String detailAddress;
	private boolean flag;
	/**
	 * An int rather than a boolean, so it can carry more than two codes; the values it takes are
	 * not defined in this class.
	 */
	private int isDefault;
	private String receiver;

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getCellNum() {
		return cellNum;
	}

	public void setCellNum(String cellNum) {
		this.cellNum = cellNum;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
}
