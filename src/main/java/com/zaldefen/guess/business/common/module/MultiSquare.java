/*
 * Bundles four lists of the square's home data, two of Guess, one of User and one of category name
 * strings; setters store the list reference given and getters return that same reference, so
 * changes made through it are shared.
 */
package com.zaldefen.guess.business.common.module;

import java.util.List;

/**
 * The square's home data: top guesses, super users, category names and all guesses.
 */
public class MultiSquare {

	/**
	 * Each list is null until its setter runs.
	 */
	private List<Guess> allGuessList;
	private List<String> categoryNames;
	private List<User> superUserList;
	private List<Guess> topGuessList;

	public List<Guess> getAllGuessList() {
		return allGuessList;
	}

	public void setAllGuessList(List<Guess> allGuessList) {
		this.allGuessList = allGuessList;
	}

	public List<String> getCategoryNames() {
		return categoryNames;
	}

	public void setCategoryNames(List<String> categoryNames) {
		this.categoryNames = categoryNames;
	}

	public List<User> getSuperUserList() {
		return superUserList;
	}

	public void setSuperUserList(List<User> superUserList) {
		this.superUserList = superUserList;
	}

	public List<Guess> getTopGuessList() {
		return topGuessList;
	}

	public void setTopGuessList(List<Guess> topGuessList) {
		this.topGuessList = topGuessList;
	}
}
