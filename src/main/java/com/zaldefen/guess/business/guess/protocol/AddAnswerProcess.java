/*
 * Submits one answer to a guess: the two setters fill the fields that getInfoParameter turns into
 * a JSON body for the add-answer URL, and onResult hands the response's result_code to
 * setProcessStatus without reading any body.
 */
package com.zaldefen.guess.business.guess.protocol;

import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONObject;

public class AddAnswerProcess extends BaseProcess {
	
	private String url = "/quiz/add_answer.html";
	private String guessId;	//竞猜id
	private String answer;		//回答的内容

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject object = new JSONObject();
		try {
			object.put("quiz_id", guessId);
			object.put("answer", answer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	protected void onResult(JSONObject result) {
		// optInt yields 0 when result_code is absent, and that 0 still reaches setProcessStatus.
		int value = result.optInt("result_code");
		setProcessStatus(value);
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setGuessId(String guessId) {
		this.guessId = guessId;
	}

}
