/*
 * Sends a single profile change as update_type and update_value, and records only the result_code
 * as the process status.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONObject;

/**
 * 修改个人资料: one field, named by its update type, takes the new value.
 */
public class UpdateUserInfoProcess extends BaseProcess {
	private String url = "/user/update_info.html";
	private int updateType;
	private String updateValue;

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject object = new JSONObject();
		try {
			// update_type goes out as the int given, or 0 if it was never set; the value always
			// travels as a string whatever the field, so a value of "1" is sent as "1", not 1.
			object.put("update_type", updateType);
			object.put("update_value", updateValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object.toString();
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

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	public void setUpdateValue(String updateValue) {
		this.updateValue = updateValue;
	}
}
