/*
 * Sends an interaction on a guess: quiz id, user id and an integer action code, all set beforehand
 * through the setters. The response is reduced to its result code, which is handed to
 * setProcessStatus.
 */
package com.zaldefen.guess.business.guess.protocol;

import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONObject;

public class GuessInteractProcess extends BaseProcess {

	private String url = "/quiz/interact.html";
	private String guessId;
	private String userId; // 用户id
	private int action; // 操作

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("quiz_id", guessId);
			jsonObject.put("user_id", userId);
			// action is a primitive, so it is always sent, as 0 if setAction was never called;
			// null ids are left out.
			jsonObject.put("action", action);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	protected void onResult(JSONObject result) {
		int resultCode = result.optInt("result_code");
		setProcessStatus(resultCode);
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public void setGuessId(String guessId) {
		this.guessId = guessId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAction(int action) {
		this.action = action;
	}

}
