package com.zaldefen.guess.business.user.util;

import com.zaldefen.guess.framework.util.HanziToPinyin;

/** The index letters of names. */
public class Chinese2Spell {

	/**
	 * The upper-case first letter of the pinyin of the text's first character, or "#" when that
	 * is no letter a-z (a digit, a sign). For example "张三" gives "Z", "abc" gives "A".
	 */
	public static String String2AlphaSingle(String text) {
		String pinyin = HanziToPinyin.getInstance().get(text.substring(0, 1)).get(0).target;
		char first = Character.toUpperCase(pinyin.charAt(0));
		return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
	}
}
