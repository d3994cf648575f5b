/*
 * Requests phone verification for a cell number: the caller sets an action type and a number,
 * getInfoParameter encrypts both as JSON with the public key held in Cache, and onResult records
 * the server's result code as the process status.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.framework.protocol.BaseProcess;
import com.zaldefen.guess.framework.util.Logger;
import com.elvarex.common.security.RSACoder;

import org.json.JSONObject;

public class VerifyPhoneProcess extends BaseProcess {

	private static Logger logger = new Logger(
			"com.zaldefen.business.protocol.VerifyPhoneProcess");

	private final String url = "/user/verify_phone.html";

	protected String getRequestUrl() {
		return url;
	}

	protected String getInfoParameter() {
		String jsonParam = null;
		try {
			JSONObject object = new JSONObject();
			object.put("action_type", actionType);
			object.put("cell_num", cellNum);
			// If JSON building or encryption throws, the stack trace is printed and null is
			// returned as the request body.
			jsonParam = RSACoder.getInstance().encryptByPublicKey(
					object.toString(), Cache.getInstance().getPublicKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonParam;
	}

	protected void onResult(JSONObject result) {
		int value = result.optInt("result_code");
		setProcessStatus(value);
	}

	protected String getFakeResult() {
		return null;
	}

	/**
	 * Sent as 0 unless setActionType is called first.
	 */
	private int actionType;

	private String cellNum;

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public void setCellNum(String cellNum) {
		this.cellNum = cellNum;
	}

}
