/*
 * Requests the user's labels with no parameters and turns the body array of label_id and
 * label_name objects into LabelType items, kept in array order for getLabels.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.LabelType;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取用户标签: the labels the user chose. It takes no parameters. InitUserInfoProcess shares
 * this answer, a body array of labels.
 */
public class GetUserLabelProcess extends BaseProcess {
	private String url = "/user/get_user_label.html";
	private ArrayList<LabelType> labels;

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
		JSONArray jsonArray = result.optJSONArray("body");
		// labels is replaced only on code 0 with an array present; an empty array gives an empty
		// list, and any other answer leaves the previous list in place, which is null if none was
		// ever read.
		if (resultCode == 0 && jsonArray != null) {
			labels = new ArrayList<LabelType>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject labelJson = jsonArray.optJSONObject(i);
				LabelType label = new LabelType();
				// optString yields an empty string when a label lacks the field.
				label.setLabelId(labelJson.optString("label_id"));
				label.setLabelName(labelJson.optString("label_name"));
				labels.add(label);
			}
		}
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public ArrayList<LabelType> getLabels() {
		return labels;
	}
}
