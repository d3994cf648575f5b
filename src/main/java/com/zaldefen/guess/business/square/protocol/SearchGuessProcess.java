/*
 * Searches guesses by keyword and parses each hit into a fully populated Guess. The request JSON
 * takes the keyword, the size and the optional ordering fields from the search entity, which has
 * no default and must be set before the request parameters are built. onResult stores the result
 * code and, only on zero, appends one Guess per body element to the list returned by getGuessList.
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

public class SearchGuessProcess extends BaseProcess {

	private SquareSearchEntity squareSearchEntity;
	private String url = "/square/search_quiz.html";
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
			// Negative ordering values are omitted: orderBy 1 with orderNum -1 sends order_by,
			// size and keyword.
			if (squareSearchEntity.getOrderBy() > -1) {
				o.put("order_by", squareSearchEntity.getOrderBy());
			}
			if (squareSearchEntity.getOrderNum() > -1) {
				o.put("order_num", squareSearchEntity.getOrderNum());
			}
			o.put("size", squareSearchEntity.getSize());
			o.put("keyword", squareSearchEntity.getKeyWord());
			s = o.toString();
		} catch (JSONException e) {
		}
		// Null if any put throws, because the exception is swallowed.
		return s;
	}

	@Override
	protected void onResult(JSONObject result) {
		int value = result.optInt("result_code");
		this.setProcessStatus(value);
		if (value == 0) {
			// 请求成功，解析返回的竞猜列表
			JSONArray guessArray = result.optJSONArray("body");
			// A null body gives an empty list; a non-object entry is skipped by the inner catch.
			for (int i = 0; guessArray != null && i < guessArray.length(); i++) {
				try {
					JSONObject guessJson= guessArray.getJSONObject(i);
					Guess guess = new Guess();
					// Search hits carry more fields than the category and topic lists: the
					// author's gender, birthday and level, plus the deadline, finish flag, prize
					// and star count.
					guess.setUserId(guessJson.optString("user_id"));
					guess.setNickname(guessJson.optString("nickname"));
					guess.setPortraitUrl(guessJson.optString("portrait_url"));
					guess.setGender(guessJson.optInt("gender"));
					guess.setBirthday(guessJson.optString("birthday"));
					guess.setUserLevel(guessJson.optInt("user_level"));
					guess.setGuessId(guessJson.optString("quiz_id"));
					guess.setContent(guessJson.optString("content"));
					guess.setType(guessJson.optInt("type"));
					guess.setParticipantNum(guessJson.optInt("participant_num"));
					guess.setCommentNum(guessJson.optInt("comment_num"));
					guess.setDeadLine(guessJson.optLong("deadline"));
					// Any non-zero is_finished counts as finished; a missing key reads as 0 and
					// therefore as not finished.
					guess.setIsFinished(guessJson.optInt("is_finished")==0?false:true);
					guess.setOrderNum(guessJson.optLong("order_num"));
					// prize_type and prize_value go to setPriceType and setPriceValue; optDouble
					// yields NaN when prize_value is absent.
					guess.setPriceType(guessJson.optInt("prize_type"));
					guess.setPriceValue(guessJson.optDouble("prize_value"));
					guess.setThumbnailUrl(guessJson.optString("thumbnail_url"));
					guess.setStarNum(guessJson.optInt("star_num"));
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

	/**
	 * Returns the same list instance that onResult appends to, so it is empty until a successful
	 * response has been parsed.
	 */
	public List<Guess> getGuessList() {
		return guessList;
	}

	public void setSquareSearchEntity(SquareSearchEntity squareSearchEntity) {
		this.squareSearchEntity = squareSearchEntity;
	}

}
