/*
 * Sends the chosen labels as a label_ids array holding their ids in list order, and keeps the
 * result_code as the process status.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.LabelType;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保存用户标签: replaces the user's labels with the chosen ones, sent by id.
 */
public class SaveUserLabelProcess extends BaseProcess {
	private String url = "/user/save_user_label.html";
	private List<LabelType> labels;

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject object = new JSONObject();
		try {
			JSONArray ids = new JSONArray();
			// setLabels must run first: with null labels the loop throws, the trace is printed and
			// an empty object is sent. An empty list sends an empty array.
			for (LabelType label : labels) {
				ids.put(label.getLabelId());
			}
			object.put("label_ids", ids);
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

	public void setLabels(List<LabelType> labels) {
		this.labels = labels;
	}
}
