/*
 * Sends a new payment password to the set-pay-password endpoint: the caller sets the password and
 * encrypt string, getInfoParameter packs them into JSON encrypted with the cached public key, and
 * onResult keeps the server's result code as the process status.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.framework.protocol.BaseProcess;
import com.elvarex.common.security.RSACoder;

import org.json.JSONObject;

public class SetPaymentPasswordProcess extends BaseProcess{
	protected String getRequestUrl() {
		return url;
	}

	protected String getInfoParameter() {
		String json =null;
		try{
			JSONObject object = new JSONObject();
			object.put("pay_pwd", payPassword);
			object.put("encrypt", encryptString);
			// Needs the Cache public key to be loaded first; if building or encrypting throws, the
			// stack trace is printed and null is returned as the request body.
			json = RSACoder.getInstance().encryptByPublicKey(object.toString(), Cache.getInstance().getPublicKey());
		} catch(Exception e){
			e.printStackTrace();
		}
		return json;
	}

	protected void onResult(JSONObject result) {
		try{
			int rusultCode = result.optInt("result_code");
			setProcessStatus(rusultCode);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	protected String getFakeResult() {
		return null;
	}

	private String payPassword;
	private String encryptString;
	private static final String url="/user/set_pay_pwd.html";

	public String getPayPassword() {
		return payPassword;
	}

	public void setPayPassword(String payPassword) {
		this.payPassword = payPassword;
	}

	public String getEncryptString() {
		return encryptString;
	}

	public void setEncryptString(String encryptString) {
		this.encryptString = encryptString;
	}


}
