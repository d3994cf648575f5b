/*
 * Verifies a payment password with the server: the two setters fill the fields, getInfoParameter
 * encrypts them as JSON with the cached public key, and onResult stores the result code as the
 * process status.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.framework.protocol.BaseProcess;
import com.elvarex.common.security.RSACoder;

import org.json.JSONObject;

public class VerifyPayPwdProcess extends BaseProcess {
	protected String getRequestUrl() {
		return url;
	}

	protected String getInfoParameter() {
		JSONObject object = new JSONObject();
		String json = null;
		try {
			object.put("pay_pwd", payPwd);
			object.put("encrypt", encrypt);
			// An unset field is left out of the JSON, because org.json's put with a null value
			// removes the key; a failed encryption yields a null body.
			json = RSACoder.getInstance().encryptByPublicKey(object.toString(),Cache.getInstance().getPublicKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	protected void onResult(JSONObject result) {
		int value = result.optInt("result_code");
		setProcessStatus(value);
	}

	protected String getFakeResult() {
		return null;
	}

	private String url = "/user/verify_pay_pwd.html";

	private String payPwd;

	public void setPay_pwd(String payPwd) {
		this.payPwd = payPwd;
	}
	
	private String encrypt;

	public void setEncrypt(String encrypt) {
		this.encrypt = encrypt;
	}

}
