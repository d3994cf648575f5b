package com.zaldefen.guess.framework.util;

import java.util.regex.Pattern;

public class StringUtil {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** A mainland mobile number: 11 digits starting with 13 to 19. */
	public static boolean isMobileNum(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	/** The letter of an option by its 1-based number: 1 gives "A", 2 gives "B". */
	public static String checkEume(int num) {
		return String.valueOf((char) ('A' + num - 1));
	}
}
