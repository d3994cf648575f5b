/*
 * Builds the verify-code check request. The setters fill three fields, and getInfoParameter, which
 * BaseProcess calls on its background thread while sending, turns them into RSA-encrypted JSON.
 * onResult turns the answer's result_code into the process status. The setters must run before run
 * so the JSON carries the values; an unset actionType goes out as 0.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.framework.protocol.BaseProcess;
import com.elvarex.common.security.RSACoder;

import org.json.JSONObject;

/**
 * 校验验证码: checks the code sent by VerifyPhoneProcess for the same cell number and action
 * type. The JSON is RSA-encrypted with the cached public key, as VerifyPhoneProcess's.
 */
public class VerifyCodeValidProcess extends BaseProcess {
	private String url = "/user/verify_code_valid.html";
	private String cellNum;
	private String verifyCode;
	private int actionType;

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		String json = null;
		try {
			JSONObject object = new JSONObject();
			object.put("cell_num", cellNum);
			object.put("verify_code", verifyCode);
			object.put("action_type", actionType);
			// If building or encrypting throws, the trace is printed and null is returned, so
			// BaseProcess posts an empty body.
			json = RSACoder.getInstance().encryptByPublicKey(object.toString(), Cache.getInstance().getPublicKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onResult(JSONObject result) {
		// optInt gives 0 when result_code is absent or not a number.
		int value = result.optInt("result_code");
		setProcessStatus(value);
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public void setCellNum(String cellNum) {
		this.cellNum = cellNum;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
}
