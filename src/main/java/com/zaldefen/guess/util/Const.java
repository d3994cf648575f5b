package com.zaldefen.guess.util;

import com.zaldefen.guess.ZaldefenApplication;

public class Const {

	/** The running application, set when it starts. */
	public static ZaldefenApplication Application;

	/** The app's own files directory, with a trailing "/"; set when the application starts. */
	public static String WorkDir;

	/**
	 * The app's server: the system property "guess.server", by default http://127.0.0.1:8090.
	 */
	public static String getServerUrl() {
		return System.getProperty("guess.server", "http://127.0.0.1:8090");
	}

	/** WeChat's open API (sign-in tokens, profiles): the system property "wechat.api", by default WeChat's own address. */
	public static String getWeChatApiUrl() {
		return System.getProperty("wechat.api", "https://api.weixin.qq.com");
	}
}
