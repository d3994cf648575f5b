/*
 * One mutable Serializable bean serves as a mall item and as list and purchase parameters, so a
 * single instance may carry item fields and query fields at once. Every numeric field except
 * orderNum starts at Java's default of 0; orderNum alone starts off zero.
 */
package com.zaldefen.guess.business.common.module;

import java.io.Serializable;

/**
 * A mall item; also the query of the goods list (orderNum, size, queryType, priceType) and of a purchase (addressId, buyNum).
 */
public class Goods implements Serializable {

	private String addressId;
	/**
	 * balance, price and rewardLowerLimit are ints, so only whole units can be stored here.
	 */
	private int balance;
	private int buyNum;
	private String description;
	private String detailUrl;
	private String goodsId;
	private String imageUrl;
	private String name;
	/** Starts at -1: the process leaves a negative value out of the request. */
	private long orderNum = -1;
	private int platformType;
	private int price;
	private int priceType;
	private int queryType;
	private int rewardLowerLimit;
	private int saleNum;
	/**
	 * With orderNum these make up the list query; unlike orderNum, size, queryType and priceType
	 * start at 0.
	 */
	private int size;
	private String thumbnailUrl;

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public int getBuyNum() {
		return buyNum;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getOrderNum() {
		return orderNum;
	}

	/**
	 * setOrderNum(0) or any larger value makes the number non-negative, so it is no longer left
	 * out; any negative, such as -5, is treated like the initial -1.
	 */
	public void setOrderNum(long orderNum) {
		this.orderNum = orderNum;
	}

	public int getPlatformType() {
		return platformType;
	}

	public void setPlatformType(int platformType) {
		this.platformType = platformType;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public int getQueryType() {
		return queryType;
	}

	public void setQueryType(int queryType) {
		this.queryType = queryType;
	}

	public int getRewardLowerLimit() {
		return rewardLowerLimit;
	}

	public void setRewardLowerLimit(int rewardLowerLimit) {
		this.rewardLowerLimit = rewardLowerLimit;
	}

	public void setSaleNum(int saleNum) {
		this.saleNum = saleNum;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * thumbnailUrl and imageUrl are separate strings; nothing here fills one from the other.
	 */
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
}
