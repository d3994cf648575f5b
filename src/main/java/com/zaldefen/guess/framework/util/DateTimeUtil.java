package com.zaldefen.guess.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {
	private static final String LONG_DATE = "yyyy-MM-dd HH:mm:ss";
	private static final String LONG_TIME = "yyyy-MM-dd HH:mm";
	private static final String DATE_10 = "yyyy-MM-dd";
	private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
	/** The day of each month on which the next sign begins: 20 January starts 水瓶座. */
	private static final int[] SIGN_START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

	public static String formatLongDate(Date date) {
		return new SimpleDateFormat(LONG_DATE).format(date);
	}

	public static String formatLongTime(Date date) {
		return new SimpleDateFormat(LONG_TIME).format(date);
	}

	/** Reads what formatLongTime writes; null when the text doesn't match. */
	public static Date parseLongTime(String text) {
		return parse(LONG_TIME, text);
	}

	public static String formatByyyyyMMdd10(Date date) {
		return new SimpleDateFormat(DATE_10).format(date);
	}

	/** Reads "yyyy-MM-dd"; null when the text doesn't match. */
	public static Date parseByyyyyMMdd10(String text) {
		return parse(DATE_10, text);
	}

	public static String formatByyyyyMMddChinese(Date date) {
		return new SimpleDateFormat("yyyy年MM月dd日").format(date);
	}

	/** Milliseconds from now until the given time, negative once it has passed. */
	public static long getInternalTime(long time) {
		return time - System.currentTimeMillis();
	}

	/** How long ago the date was: "刚刚", "5分钟前", "3小时前", "2天前", or the date after a week. */
	public static String getTimeInterval(Date date) {
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000L;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 7 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return formatByyyyyMMdd10(date);
	}

	/** Full years since a "yyyy-MM-dd" birthday; 0 when it is empty or unreadable. */
	public static int changeBirthdayToAge(String birthday) {
		Date date = StringUtil.isEmpty(birthday) ? null : parseByyyyyMMdd10(birthday);
		if (date == null) {
			return 0;
		}
		Calendar birth = Calendar.getInstance();
		birth.setTime(date);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return Math.max(age, 0);
	}

	/** The star sign of a birthday. */
	public static String judgeConstellationp(Calendar calendar) {
		int month = calendar.get(Calendar.MONTH);
		return CONSTELLATIONS[calendar.get(Calendar.DAY_OF_MONTH) < SIGN_START_DAYS[month] ? month : month + 1];
	}

	private static Date parse(String pattern, String text) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
