package com.zaldefen.guess.business.common.module;

/**
 * A diamond package on sale: id, number of diamonds and price.
 */
public class DiamondPrice {

	private int diamondNum;
	private String id;
	private int price;

	public int getDiamondNum() {
		return diamondNum;
	}

	public void setDiamondNum(int diamondNum) {
		this.diamondNum = diamondNum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
}
