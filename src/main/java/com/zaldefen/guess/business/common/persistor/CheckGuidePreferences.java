/*
 * Stores, per guide screen, an int state in the private SharedPreferences file check_guide.
 * setCheckGuide maps a screen constant to one private setter, and that setter writes the matching
 * key with its own editor and commits it. getCheckGuide reads all ten keys back into a CheckGuide
 * object, with 0 for any key never written. Const.Application must hold a Context before either
 * public method runs, because each call opens the preferences through it.
 */
package com.zaldefen.guess.business.common.persistor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zaldefen.guess.business.common.module.CheckGuide;
import com.zaldefen.guess.util.Const;

public class CheckGuidePreferences {



	/** 0、添加界面 **/
	public static final int guide_add = 0;
	/** 1、侧滑界面 **/
	public static final int guide_slide = 1;
	/** 2、广场界面 **/
	public static final int guide_square = 2;
	/** 3、商城界面 **/
	public static final int guide_mall = 3;
	/** 4、我的界面 **/
	public static final int guide_mine = 4;
	/** 5、参加竞猜界面 **/
	public static final int guide_guess_join = 5;
	/** 6、发布竞猜界面 **/
	public static final int guide_guess_publish = 6;
	/** 7、发布竞猜之添加问题界面 **/
	public static final int guide_guess_add_question = 7;
	/** 8、发布竞猜之添加答案界面 **/
	public static final int guide_guess_add_answer = 8;
	/** 9、发布竞猜之设置价格界面 **/
	public static final int guide_guess_add_price = 9;


	/**
	 * Any position other than the constants above falls through and nothing is written.
	 */
	public void setCheckGuide(int guidePosition , int state ){


		// Each case uses the same key text as its constant's name; for example,
		// setCheckGuide(guide_mall, 1) writes guide_mall=1, and getCheckGuide later returns 1
		// through setGuideMall.
		switch (guidePosition){
			case guide_add:
				setGuideAdd(state);
				break;
			case guide_slide:
				setGuideSlide(state);
				break;
			case guide_square:
				setGuideSuqare(state);
				break;
			case guide_mall:
				setGuideMall(state);
				break;
			case guide_mine:
				setGuideMine(state);
				break;
			case guide_guess_join:
				setGuidGuessJoin(state);
				break;
			case guide_guess_publish:
				setGuideGuessPublish(state);
				break;
			case guide_guess_add_question:
				setGuideGuessAddQuestion(state);
				break;
			case guide_guess_add_answer:
				setGuideGuessAddAnswer(state);
				break;
			case guide_guess_add_price:
				setGuideGuessAddPrice(state);
				break;

		}

	}

	// preference getters/setters

	private SharedPreferences getPreferences() {
		// Called on every read and write, so no preferences reference is cached in this class.
		return Const.Application.getSharedPreferences("check_guide", Activity.MODE_PRIVATE);
	}

	public CheckGuide getCheckGuide() {
		CheckGuide checkGuide = new CheckGuide();
		SharedPreferences preference = getPreferences();
		// A missing key yields 0, so on a fresh install every guide reads as state 0.
		checkGuide.setGuideAdd(preference.getInt("guide_add", 0) );
		checkGuide.setGuideSlide(preference.getInt("guide_slide", 0));
		checkGuide.setGuideSquare(preference.getInt("guide_square", 0));
		checkGuide.setGuideMall(preference.getInt("guide_mall", 0));
		checkGuide.setGuideMine(preference.getInt("guide_mine", 0));
		checkGuide.setGuideGuessJoin(preference.getInt("guide_guess_join", 0));
		checkGuide.setGuideGuessPublish(preference.getInt("guide_guess_publish", 0));
		// Reads in a different order from the constants, but each key still goes to its matching
		// CheckGuide setter.
		checkGuide.setGuideAddAnswer(preference.getInt("guide_guess_add_answer", 0));
		checkGuide.setGuideAddQuestion(preference.getInt("guide_guess_add_question", 0));
		checkGuide.setGuideAddPrice(preference.getInt("guide_guess_add_price", 0));

		return checkGuide;
	}

	private void setGuideAdd(int guide_add) {
		Editor editor = getPreferences().edit();
		editor.putInt("guide_add", guide_add);
		// commit writes to disk before returning; its boolean result is not checked.
		editor.commit();
	}
	private void setGuideSlide(int guide_slide) {
		Editor editor = getPreferences().edit();
		editor.putInt("guide_slide", guide_slide);
		editor.commit();
	}
	/**
	 * Writes the key guide_square despite the method's spelling.
	 */
	private void setGuideSuqare(int guide_square) {
		Editor editor = getPreferences().edit();
		editor.putInt("guide_square", guide_square);
		editor.commit();
	}


	private void setGuideMall(int guide_mall) {
		Editor editor = getPreferences().edit();
		editor.putInt("guide_mall", guide_mall);
		editor.commit();
	}

	private void setGuideMine(int guide_mine) {
		Editor editor = getPreferences().edit();
		editor.putInt("guide_mine", guide_mine);
		editor.commit();
	}
	private void setGuidGuessJoin(int guide_guess_join) {
		Editor editor = getPreferences().edit();
		editor.putInt("guide_guess_join", guide_guess_join);
		editor.commit();
	}

	private void setGuideGuessPublish(int guide_guess_publish) {
		Editor editor = getPreferences().edit();
		editor.putInt("guide_guess_publish", guide_guess_publish);
		editor.commit();
	}

	private void setGuideGuessAddQuestion(int guide_guess_add_question) {
		Editor editor = getPreferences().edit();
		editor.putInt("guide_guess_add_question", guide_guess_add_question);
		editor.commit();
	}

	private void setGuideGuessAddAnswer(int guide_guess_add_answer) {
		Editor editor = getPreferences().edit();
		editor.putInt("guide_guess_add_answer", guide_guess_add_answer);
		editor.commit();
	}

	private void setGuideGuessAddPrice(int guide_guess_add_price) {
		Editor editor = getPreferences().edit();
		editor.putInt("guide_guess_add_price", guide_guess_add_price);
		editor.commit();
	}

}
