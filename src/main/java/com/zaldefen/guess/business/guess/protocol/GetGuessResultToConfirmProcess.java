/*
 * Fetches one guess for result confirmation and maps the response into a Guess with its answer and
 * participants. The request carries only quiz_id from setGuessId. onResult builds the Guess only
 * when result_code is 0 and body is an object, and getGuess returns it, or null. It reads the same
 * answer fields as the result request, but also stores quiz_id and answer_right_num, takes users
 * from join_users rather than win_users, and records each user's is_answer_right flag.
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
 * 获取抽奖结果确认
 */
public class GetGuessResultToConfirmProcess extends BaseProcess {
	private String url = "/quiz/result_confirm.html";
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
			jsonObject.put("quiz_id", guessId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	protected void onResult(JSONObject result) {
		try {
			int resultCode = result.optInt("result_code");
			setProcessStatus(resultCode);
			if (resultCode == 0) {
				// optJSONObject returns null when body is absent or not an object, which leaves
				// guess as it was.
				JSONObject guessJson = result.optJSONObject("body");
				if (guessJson != null) {
					guess = new Guess();
					guess.setGuessId(guessJson.optString("quiz_id"));
					guess.setParticipantNum(guessJson.optInt("participant_num")); 
					guess.setAnswerRightNum(guessJson.optInt("answer_right_num")); 
					guess.setGuessAnswerType(guessJson.optInt("quiz_answer_type")); 
					guess.setAnswerType(guessJson.optInt("answer_type")); 
					GuessAnswer guessAnswer = new GuessAnswer();
					guessAnswer.setAnswer(guessJson.optString("answer"));
					guessAnswer.setFileUrl(guessJson.optString("file_url")); 
					guessAnswer.setThumbnailUrl(guessJson.optString("thumbnail_url")); 
					guessAnswer.setDuration(guessJson.optInt("duration")); 
					guessAnswer.setAnswerOrderNum(guessJson.optInt("answer_order_num"));
					guess.setGuessAnswer(guessAnswer); 
					// Each entry of join_users becomes a User, kept in array order.
					JSONArray joinUserArray = guessJson.optJSONArray("join_users"); 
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
							// is_answer_right is read with optInt, so a missing flag becomes 0.
							user.setIsAnswerRight(userJson.optInt("is_answer_right")); 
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

	public void setGuessId(String guessId) {
		this.guessId = guessId;
	}

	public Guess getGuess() {
		return guess;
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

}
