package com.zaldefen.guess.business.common.util;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.SortedMap;

/** Signing of payment requests. */
public class PaymentUtil {

	/** WeChat pay: a request's nonce and its MD5 sign over the sorted parameters and the API key. */
	public static class WXPay {
		/** The merchant's API key; a placeholder like the code's other YOUR_... keys. */
		private static final String API_KEY = "YOUR_WECHAT_API_KEY";
		private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		private static final SecureRandom RANDOM = new SecureRandom();

		/** A random string of 32 letters and digits. */
		public static String CreateNoncestr() {
			StringBuilder nonce = new StringBuilder();
			for (int i = 0; i < 32; i++) {
				nonce.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
			}
			return nonce.toString();
		}

		/**
		 * "k1=v1&k2=v2...&key=API_KEY" over the parameters in key order, leaving out empty values
		 * and "sign", as upper-case MD5 hex of its bytes in the charset.
		 */
		public static String createSign(String characterEncoding, SortedMap<Object, Object> parameters) {
			StringBuilder text = new StringBuilder();
			for (Map.Entry<Object, Object> entry : parameters.entrySet()) {
				Object value = entry.getValue();
				if (value != null && !"".equals(value) && !"sign".equals(entry.getKey())) {
					text.append(entry.getKey()).append('=').append(value).append('&');
				}
			}
			text.append("key=").append(API_KEY);
			return md5(text.toString(), characterEncoding).toUpperCase();
		}
	}

	/** Lower-case MD5 hex of the text's bytes in the charset. */
	static String md5(String text, String charset) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
