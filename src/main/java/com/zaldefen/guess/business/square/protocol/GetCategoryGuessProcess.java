/*
 * Requests the guesses listed under one category and parses the reply into Guess objects. The
 * request JSON comes from the search entity, and the ordering fields are sent only when they are
 * set. onResult records the server's result code and, only when it is zero, appends one Guess per
 * body element to the list that getGuessList returns.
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

public class GetCategoryGuessProcess extends BaseProcess {

	private String url = "/square/category_quiz_list.html";
	/**
	 * Starts as a default entity, so the request can be built even if setSquareSearchEntity is
	 * never called; passing null to the setter removes that default.
	 */
	private SquareSearchEntity squareSearchEntity = new SquareSearchEntity();
	// 每次查询的结果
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
			// A negative value means unset: orderBy 3 with orderNum -1 produces order_by plus
			// query_type, size and category, with no order_num.
			if (squareSearchEntity.getOrderBy() > -1) {
				o.put("order_by", squareSearchEntity.getOrderBy());
			}
			if (squareSearchEntity.getOrderNum() > -1) {
				o.put("order_num", squareSearchEntity.getOrderNum());
			}
			o.put("query_type", squareSearchEntity.getQueryType());
			o.put("size", squareSearchEntity.getSize());
			o.put("category", squareSearchEntity.getCategory());
			s = o.toString();
		} catch (JSONException e) {
		}
		// If any put throws, the exception is swallowed and null is returned instead of partial
		// JSON.
		return s;
	}

	@Override
	protected void onResult(JSONObject result) {
		// optInt yields 0 when result_code is missing, so a reply without it is treated as
		// success.
		int value = result.optInt("result_code");
		this.setProcessStatus(value);
		if (value == 0) {
			// 请求成功，解析返回的竞猜列表
			JSONArray guessArray = result.optJSONArray("body");
			// A missing or non-array body leaves the list empty; the per-element try skips only an
			// entry that is not an object and keeps parsing the rest.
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
					guess.setCommentNum(guessJson.optInt("comment_num"));
					guess.setNickname(guessJson.optString("nickname"));
					guess.setOrderNum(guessJson.optLong("order_num"));
					guess.setThumbnailUrl(guessJson.optString("thumbnail_url"));
					// Entries are appended, so a second response handled by the same process would
					// add to the first response's list.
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
