/*
 * Carries a purchase's address, goods, time in two forms and status; the numeric and text times
 * are separate fields, so setting one does not update the other.
 */
package com.zaldefen.guess.business.common.module;

/**
 * A purchase in the user's shopping log; also the log's query (shoppingTimeSec starts the page, size).
 */
public class ShoppingLog {

	/**
	 * Address and Goods are stored by reference, so later changes to those objects show through
	 * this log.
	 */
	private Address address;
	private Goods goods;
	private long shoppingTimeSec;
	private String shoppingTimeStr;
	private int size;
	private int status;

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public Goods getGoods() {
		return goods;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}

	public long getShoppingTimeSec() {
		return shoppingTimeSec;
	}

	public void setShoppingTimeSec(long shoppingTimeSec) {
		this.shoppingTimeSec = shoppingTimeSec;
	}

	public String getShoppingTimeStr() {
		return shoppingTimeStr;
	}

	public void setShoppingTimeStr(String shoppingTimeStr) {
		this.shoppingTimeStr = shoppingTimeStr;
	}

	public int getSize() {
		return size;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
