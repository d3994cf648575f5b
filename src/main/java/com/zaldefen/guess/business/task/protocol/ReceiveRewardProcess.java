/*
 * Sends the task type and code as a plain JSON body to the reward endpoint and takes the answer's
 * result_code, 0 when absent, as the process status.
 */
package com.zaldefen.guess.business.task.protocol;

import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONObject;

/**
 * Claims the reward of the task with the given type and code.
 */
public class ReceiveRewardProcess extends BaseProcess {
	private String url = "/user/receive_reward.html";
	private int type;
	private String code;

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", type);
			// While code is still null, JSONObject.put drops the key, so the body holds only type.
			jsonObject.put("code", code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	protected void onResult(JSONObject result) {
		int value = result.optInt("result_code");
		setProcessStatus(value);
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
