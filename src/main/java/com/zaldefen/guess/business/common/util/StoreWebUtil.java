package com.zaldefen.guess.business.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Builds the signed URLs of the credits mall. */
public class StoreWebUtil {

	private final String mAppKey;
	private final String mAppSecret;

	public StoreWebUtil(String appKey, String appSecret) {
		mAppKey = appKey;
		mAppSecret = appSecret;
	}

	/**
	 * The URL with the parameters, appKey, timestamp (ms) and sign: the MD5 hex of the values of
	 * all of them and appSecret, in key order. The secret itself is not sent.
	 */
	public String buildUrlWithSign(String url, Map<String, String> params) {
		Map<String, String> query = new HashMap<String, String>(params);
		query.put("appKey", mAppKey);
		query.put("timestamp", String.valueOf(System.currentTimeMillis()));
		TreeMap<String, String> signed = new TreeMap<String, String>(query);
		signed.put("appSecret", mAppSecret);
		StringBuilder text = new StringBuilder();
		for (String value : signed.values()) {
			if (value != null) {
				text.append(value);
			}
		}
		query.put("sign", PaymentUtil.md5(text.toString(), "utf-8"));
		return AssembleTool.assembleUrl(url, query);
	}
}
