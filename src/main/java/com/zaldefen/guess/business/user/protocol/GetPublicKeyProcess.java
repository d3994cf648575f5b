/*
 * Fetches the server's public key with a parameterless request and keeps it for getPublicKey,
 * while the result_code becomes the process status.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONObject;

/**
 * 获取服务器RSA公钥 (Base64 X.509). It takes no parameters.
 */
public class GetPublicKeyProcess extends BaseProcess {
	private String url = "/user/get_public_key.html";
	private String publicKey;

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		return null;
	}

	@Override
	protected void onResult(JSONObject result) {
		int resultCode = result.optInt("result_code");
		setProcessStatus(resultCode);
		JSONObject body = result.optJSONObject("body");
		// The key is read only on code 0 with a body present; otherwise publicKey keeps its
		// earlier value, which is null on a fresh instance.
		if (resultCode == 0 && body != null) {
			publicKey = body.optString("public_key");
		}
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public String getPublicKey() {
		return publicKey;
	}
}
