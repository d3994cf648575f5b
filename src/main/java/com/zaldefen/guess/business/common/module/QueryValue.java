/*
 * Holds a query's gender filter, which the constructor starts at -1, meaning all genders.
 */
package com.zaldefen.guess.business.common.module;

import java.io.Serializable;

public class QueryValue implements Serializable {
	



	/** 
	 * 性别，-1 全部 ，1、男，2、女 
	 */
	private int gender;

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public QueryValue(){
		gender=-1;
		
	}
}
