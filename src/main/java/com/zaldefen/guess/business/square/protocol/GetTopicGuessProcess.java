/*
 * Requests the guesses under one topic and turns the reply into a list of Guess objects.
 * getInfoParameter serializes the search entity's optional ordering fields, its size and its topic
 * id. onResult stores the result code and, when it is zero, appends a Guess for each body element.
 * setSquareSearchEntity must be called before the request parameters are built, because the entity
 * starts out null.
 */
package com.zaldefen.guess.business.square.protocol;

import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.SquareSearchEntity;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTopicGuessProcess extends BaseProcess {

	/**
	 * There is no default entity here, unlike the category process; getInfoParameter dereferences
	 * it without a check.
	 */
	private SquareSearchEntity squareSearchEntity;
	private String url = "/square/topic_quiz_list.html";
	private List<Guess> guessList = new ArrayList<Guess>();

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject o = new JSONObject();
		String s = null;
		try {
			// A negative order value is left out of the JSON: orderBy -1 with orderNum 20 sends
			// only order_num, size and topic_id.
			if (squareSearchEntity.getOrderBy() > -1) {
				o.put("order_by", squareSearchEntity.getOrderBy());
			}
			if (squareSearchEntity.getOrderNum() > -1) {
				o.put("order_num", squareSearchEntity.getOrderNum());
			}
			o.put("size", squareSearchEntity.getSize());
			o.put("topic_id", squareSearchEntity.getTopicId());
			s = o.toString();
		} catch (JSONException e) {
		}
		// Null when a put throws, since the exception is swallowed.
		return s;
	}

	@Override
	protected void onResult(JSONObject result) {
		int value = result.optInt("result_code");
		this.setProcessStatus(value);
		if (value == 0) {
			// 请求成功，解析返回的竞猜列表
			JSONArray guessArray = result.optJSONArray("body");
			// A null body leaves the list empty; an entry that is not an object is skipped by its
			// own catch and the loop goes on.
			for (int i = 0; guessArray != null && i < guessArray.length(); i++) {
				try {
					JSONObject guessJson = guessArray.getJSONObject(i);
					Guess guess = new Guess();
					guess.setPortraitUrl(guessJson.optString("portrait_url"));
					guess.setGuessId(guessJson.optString("quiz_id"));
					guess.setUserId(guessJson.optString("user_id"));
					guess.setContent(guessJson.optString("content"));
					guess.setType(guessJson.optInt("type"));
					guess.setParticipantNum(guessJson
							.optInt("participant_num"));
					guess.setNickname(guessJson.optString("nickname"));
					guess.setCommentNum(guessJson.optInt("comment_num"));
					// optLong gives 0 when order_num is absent.
					guess.setOrderNum(guessJson.optLong("order_num"));
					guess.setThumbnailUrl(guessJson.optString("thumbnail_url"));
					guessList.add(guess);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public void setSquareSearchEntity(SquareSearchEntity squareSearchEntity) {
		this.squareSearchEntity = squareSearchEntity;
	}

	public List<Guess> getGuessList() {
		return guessList;
	}
}
