/*
 * Fetches the result of one guess by id and builds a single Guess from the response. setGuessId
 * supplies the only request field, which getInfoParameter sends as quiz_id. onResult fills the
 * guess field with win state and counts, the correct answer wrapped in a GuessAnswer, and the
 * winners as User objects. getGuess returns that Guess, or null if no successful body has been
 * parsed.
 */
package com.zaldefen.guess.business.guess.protocol;

import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.GuessAnswer;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取抽奖结果
 */
public class GetGuessResultProcess extends BaseProcess {
	private String url = "/quiz/result.html";
	private Guess guess;
	private String guessId;

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject jsonObject = new JSONObject();
		try {
			// A null guessId removes the quiz_id key instead of sending a null value.
			jsonObject.put("quiz_id", guessId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	protected void onResult(JSONObject result) {
		try {
			// optInt returns 0 for a missing result_code, so such a response is parsed as a
			// success.
			int resultCode = result.optInt("result_code");
			setProcessStatus(resultCode);
			if (resultCode == 0) {
				JSONObject guessJson = result.optJSONObject("body");
				// optJSONObject returns null when body is absent or not an object; in that case
				// guess keeps its earlier value.
				if (guessJson != null) {
					guess = new Guess();
					guess.setIsWin(guessJson.optInt("is_win")); 
					guess.setParticipantNum(guessJson.optInt("participant_num"));
					guess.setGuessAnswerType(guessJson.optInt("quiz_answer_type")); 
					guess.setWinUserNum(guessJson.optInt("win_user_num")); 
					guess.setAnswerType(guessJson.optInt("answer_type")); 
					// The answer fields sit flat in body but are gathered into one GuessAnswer
					// attached to the Guess.
					GuessAnswer guessAnswer = new GuessAnswer();
					guessAnswer.setAnswer(guessJson.optString("answer"));
					guessAnswer.setFileUrl(guessJson.optString("file_url")); 
					guessAnswer.setThumbnailUrl(guessJson.optString("thumbnail_url")); 
					guessAnswer.setDuration(guessJson.optInt("duration")); 
					guessAnswer.setAnswerOrderNum(guessJson.optInt("answer_order_num"));
					guess.setGuessAnswer(guessAnswer); 

					// Winners are read from win_users. If that array is missing, no user list is
					// set on the Guess.
					JSONArray joinUserArray = guessJson.optJSONArray("win_users"); 
					if (joinUserArray != null) {
						int size = joinUserArray.length();
						List<User> userList = new ArrayList<User>();
						for (int j = 0; j < size; j++) {
							User user = new User();
							JSONObject userJson = joinUserArray.optJSONObject(j); 
							user.setUserId(userJson.optString("user_id"));
							user.setNickName(userJson.optString("nickname"));
							user.setPortraitURL(userJson.optString("portrait_url"));
							user.setBirthday(userJson.optString("birthday"));
							user.setGender(userJson.optInt("gender"));
							user.setUserLevel(userJson.optInt("user_level"));
							user.setUserAnswer(userJson.optString("user_answer"));
							userList.add(user);
						}
						guess.setJoinUser(userList);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public void setGuessId(String guessId) {
		this.guessId = guessId;
	}

	public Guess getGuess() {
		return guess;
	}

}
