/*
 * Starts a third-party recharge. It packs the pay type, amount, pay_encrypt value and description
 * from a PayRequest into JSON and encrypts that with RSA, using the public key held in Cache. When
 * the reply's result_code is 0, it keeps the reply body. setParam must come before the base class
 * requests parameters. getResult is null until a reply with status 0 and a body has been handled.
 */
package com.zaldefen.guess.business.common.protocol;

import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.module.PayRequest;
import com.zaldefen.guess.framework.protocol.BaseProcess;
import com.elvarex.common.security.RSACoder;

import org.json.JSONObject;

public class ThirdPartyPayProcess extends BaseProcess {
	private PayRequest param;
	private JSONObject result;
	
	private static final String url = "/pay/recharge.html";

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		String content = null;
		
		JSONObject json = new JSONObject();
		try {
			json.put("type", param.getPayType());
			json.put("amount", param.getAmount());
			json.put("pay_encrypt", param.getPayEncrypt());
			json.put("description", param.getDescription());
			
			RSACoder coder = RSACoder.getInstance();
			// If encryption throws, the catch below leaves content null and the method returns
			// null.
			content = coder.encryptByPublicKey(json.toString(), Cache.getInstance().getPublicKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return content;
	}

	@Override
	protected void onResult(JSONObject json) {
		try {
			// A missing result_code reads as 0 here and so takes the success branch.
			int status = json.optInt("result_code");
			setProcessStatus(status);
			
			if (status == 0) {
				// getJSONObject throws when body is missing or not an object; the catch then
				// leaves result null.
				result = json.getJSONObject("body");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getFakeResult() {
		return null;
	}
	
	public PayRequest getParam() {
		return param;
	}

	public void setParam(PayRequest param) {
		this.param = param;
	}

	public JSONObject getResult() {
		return result;
	}

}
