/*
 * One Serializable bean for two shapes of data. Any instance therefore carries both the prize
 * fields (priceNum, priceType, value, description) and the benefit fields; the fields of the shape
 * not in use stay null or 0 unless set. There is no logic: each setter stores its argument and
 * each getter returns the field.
 */
package com.zaldefen.guess.business.common.module;

import java.io.Serializable;

/**
 * A prize of a guess, or one of the user's benefits (coupons).
 */
public class GuessPrice implements Serializable {

	/**
	 * androidUrl and iOSUrl are kept side by side for the two platforms; nothing here selects one
	 * of them.
	 */
	private String androidUrl;
	/**
	 * benefitCreateTime and expireTime are strings, so ordering or expiry checks need parsing, and
	 * no format is fixed in this class.
	 */
	private String benefitCreateTime;
	private String benefitDescription;
	private String benefitEntityId;
	private int benefitGoodsType;
	private String benefitId;
	private String benefitName;
	private int benefitPostOpFlag;
	private String benefitSourceId;
	/**
	 * benefitStatus, benefitGoodsType and benefitPostOpFlag are int codes starting at 0; their
	 * values are not defined here.
	 */
	private int benefitStatus;
	private String benefitTypeId;
	private String benefitTypeName;
	private String bgUrl;
	/**
	 * consumeCode and consumeUrl are independent strings; either can be null without the other.
	 */
	private String consumeCode;
	private String consumeUrl;
	private String description;
	private String expireTime;
	private String logoUrl;
	private int priceNum;
	private int priceType;
	/**
	 * userPriceId and benefitId are separate ids, and neither is derived from the other.
	 */
	private String userPriceId;
	/**
	 * A String, so numeric use needs parsing; a value such as "10" must be parsed before any
	 * arithmetic.
	 */
	private String value;
	private String iOSUrl;

	public void setAndroidUrl(String androidUrl) {
		this.androidUrl = androidUrl;
	}

	public void setBenefitCreateTime(String benefitCreateTime) {
		this.benefitCreateTime = benefitCreateTime;
	}

	public String getBenefitDescription() {
		return benefitDescription;
	}

	public void setBenefitDescription(String benefitDescription) {
		this.benefitDescription = benefitDescription;
	}

	public void setBenefitEntityId(String benefitEntityId) {
		this.benefitEntityId = benefitEntityId;
	}

	public int getBenefitGoodsType() {
		return benefitGoodsType;
	}

	public void setBenefitGoodsType(int benefitGoodsType) {
		this.benefitGoodsType = benefitGoodsType;
	}

	public String getBenefitId() {
		return benefitId;
	}

	public void setBenefitId(String benefitId) {
		this.benefitId = benefitId;
	}

	public String getBenefitName() {
		return benefitName;
	}

	public void setBenefitName(String benefitName) {
		this.benefitName = benefitName;
	}

	public void setBenefitPostOpFlag(int benefitPostOpFlag) {
		this.benefitPostOpFlag = benefitPostOpFlag;
	}

	public void setBenefitSourceId(String benefitSourceId) {
		this.benefitSourceId = benefitSourceId;
	}

	public int getBenefitStatus() {
		return benefitStatus;
	}

	public void setBenefitStatus(int benefitStatus) {
		this.benefitStatus = benefitStatus;
	}

	public String getBenefitTypeId() {
		return benefitTypeId;
	}

	public void setBenefitTypeId(String benefitTypeId) {
		this.benefitTypeId = benefitTypeId;
	}

	public void setBenefitTypeName(String benefitTypeName) {
		this.benefitTypeName = benefitTypeName;
	}

	public String getBgUrl() {
		return bgUrl;
	}

	public void setBgUrl(String bgUrl) {
		this.bgUrl = bgUrl;
	}

	public String getConsumeCode() {
		return consumeCode;
	}

	public void setConsumeCode(String consumeCode) {
		this.consumeCode = consumeCode;
	}

	public String getConsumeUrl() {
		return consumeUrl;
	}

	public void setConsumeUrl(String consumeUrl) {
		this.consumeUrl = consumeUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public int getPriceNum() {
		return priceNum;
	}

	public void setPriceNum(int priceNum) {
		this.priceNum = priceNum;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public String getUserPriceId() {
		return userPriceId;
	}

	public void setUserPriceId(String userPriceId) {
		this.userPriceId = userPriceId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The name keeps the field's lower-case i: a bean-based mapper derives the property iOSUrl
	 * from setiOSUrl but IOSUrl from setIOSUrl, so renaming changes the mapped name.
	 */
	public void setiOSUrl(String iOSUrl) {
		this.iOSUrl = iOSUrl;
	}
}
