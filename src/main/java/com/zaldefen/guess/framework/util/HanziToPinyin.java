package com.zaldefen.guess.framework.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/** Pinyin of Chinese text through ICU's Han-Latin transliteration, one Token a character. */
public class HanziToPinyin {
	private static HanziToPinyin sInstance;
	private final Transliterator mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	public static class Token {
		/** The pinyin without tone marks, or the character itself when it has none. */
		public String target;
	}

	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	public synchronized ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		for (int i = 0; i < input.length(); i = input.offsetByCodePoints(i, 1)) {
			String ch = input.substring(i, input.offsetByCodePoints(i, 1));
			Token token = new Token();
			token.target = mTransliterator.transliterate(ch).trim();
			if (token.target.length() == 0) {
				token.target = ch;
			}
			tokens.add(token);
		}
		return tokens;
	}
}
