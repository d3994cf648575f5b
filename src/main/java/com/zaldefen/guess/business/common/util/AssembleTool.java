/*
 * Builds a query URL by adding a "?" if needed, then key=value& for each map entry; only non-null,
 * non-empty values are URL-encoded as UTF-8, and each pair ends with "&".
 */
package com.zaldefen.guess.business.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * http请求拼接url
 * 
 */
class AssembleTool {

	public static String assembleUrl(String url,
			Map<String, String> payloads) {

		// 拼接url to UTF-8
		url = url.endsWith("?") ? url : url + "?";
		for (String key : payloads.keySet()) {
			try {
				// Null or empty values skip encoding and are appended as they are, so a null value
				// is written as the text null.
				if (payloads.get(key) != null
						&& payloads.get(key).length() != 0)
					url += key
							+ "="
							+ URLEncoder.encode(payloads.get(key),
									"utf-8") + "&";
				else
					url += key + "=" + payloads.get(key) + "&";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

}
