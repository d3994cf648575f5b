/*
 * Sends a cancel-concern request for a user id: setUserId must be called first, the id goes out as
 * plain unencrypted JSON, and the response's result code becomes the process status.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONException;
import org.json.JSONObject;

public class UnconcernVipProcess extends BaseProcess {
	protected String getRequestUrl() {
		return url;
	}

	protected String getInfoParameter() {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	protected void onResult(JSONObject result) {
		// optInt yields 0 when result_code is absent from the response.
		int value = result.optInt("result_code");
		setProcessStatus(value);
	}

	protected String getFakeResult() {
		return null;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	private String url = "/user/cancel_concern.html";
	
	private String userId;
	
}
