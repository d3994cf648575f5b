/*
 * Sends the guess id set through setGuessId as the field id and keeps only the result code from
 * the reply.
 */
package com.zaldefen.guess.business.guess.protocol;

import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享抽奖接口
 */
public class ShareGuessProcess extends BaseProcess {

	private String url = "/quiz/share.html";
	private String guessId;

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject o = new JSONObject();
		try {
			// Uses the key id rather than quiz_id for the guess id; a null id leaves the key out.
			o.put("id", guessId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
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

	public void setGuessId(String guessId) {
		this.guessId = guessId;
	}

}
