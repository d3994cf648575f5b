/*
 * Sends the ids of several guesses in one request as the quiz_ids array and keeps only the result
 * code. setGuessList must be called first. getInfoParameter reads getGuessId from each Guess in
 * list order.
 */
package com.zaldefen.guess.business.guess.protocol;

import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 停止抽奖
 */
public class StopGuessProcess extends BaseProcess {

	private String url = "/quiz/close.html";
	private List<Guess> guessList;

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray guessArray = new JSONArray();
			// If no list was set, size() throws here and the catch leads to "{}" being returned
			// with no quiz_ids.
			int size = guessList.size();
			for(int i=0;i<size;i++){
				guessArray.put(guessList.get(i).getGuessId());
			}
			jsonObject.put("quiz_ids", guessArray);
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

	public void setGuessList(List<Guess> guessList) {
		this.guessList = guessList;
	}

}
