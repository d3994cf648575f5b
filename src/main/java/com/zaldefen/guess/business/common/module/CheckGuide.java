/*
 * Ten int guide flags with plain accessors and no logic; the class only carries values, so reading
 * and saving the flags, and deciding when a screen is shown, happen outside it. Every flag starts
 * at 0 through Java's default for int, so a new CheckGuide reports each guide as not shown until
 * its setter is called with another value.
 */
package com.zaldefen.guess.business.common.module;

/**
 * The guide flags that CheckGuidePreferences reads and writes, one per guide screen; 0 means not shown yet.
 */
public class CheckGuide {

	/**
	 * The class is not Serializable, unlike Address or Goods, so writing one whole through Java
	 * serialization throws NotSerializableException; its ints must be copied out one by one.
	 */
	private int guideAdd;
	private int guideAddAnswer;
	private int guideAddPrice;
	private int guideAddQuestion;
	private int guideGuessJoin;
	private int guideGuessPublish;
	private int guideMall;
	private int guideMine;
	private int guideSlide;
	private int guideSquare;

	public void setGuideAdd(int guideAdd) {
		this.guideAdd = guideAdd;
	}

	public int getGuideAddAnswer() {
		return guideAddAnswer;
	}

	public void setGuideAddAnswer(int guideAddAnswer) {
		this.guideAddAnswer = guideAddAnswer;
	}

	public int getGuideAddPrice() {
		return guideAddPrice;
	}

	public void setGuideAddPrice(int guideAddPrice) {
		this.guideAddPrice = guideAddPrice;
	}

	public int getGuideAddQuestion() {
		return guideAddQuestion;
	}

	public void setGuideAddQuestion(int guideAddQuestion) {
		this.guideAddQuestion = guideAddQuestion;
	}

	public int getGuideGuessJoin() {
		return guideGuessJoin;
	}

	public void setGuideGuessJoin(int guideGuessJoin) {
		this.guideGuessJoin = guideGuessJoin;
	}

	public int getGuideGuessPublish() {
		return guideGuessPublish;
	}

	public void setGuideGuessPublish(int guideGuessPublish) {
		this.guideGuessPublish = guideGuessPublish;
	}

	public int getGuideMall() {
		return guideMall;
	}

	public void setGuideMall(int guideMall) {
		this.guideMall = guideMall;
	}

	public int getGuideMine() {
		return guideMine;
	}

	public void setGuideMine(int guideMine) {
		this.guideMine = guideMine;
	}

	public int getGuideSlide() {
		return guideSlide;
	}

	public void setGuideSlide(int guideSlide) {
		this.guideSlide = guideSlide;
	}

	public int getGuideSquare() {
		return guideSquare;
	}

	public void setGuideSquare(int guideSquare) {
		this.guideSquare = guideSquare;
	}
}
