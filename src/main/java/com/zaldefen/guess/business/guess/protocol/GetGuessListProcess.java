/*
 * Requests a page of guesses and turns the response into Guess objects. Callers set the paging and
 * filter fields through the setters, and getInfoParameter serializes them into a JSON string.
 * onResult fills guessList from the body array, and getGuessList returns it. The queryType value
 * does double duty: it is sent to the server, and in onResult it also decides which time text each
 * Guess gets.
 */
package com.zaldefen.guess.business.guess.protocol;

import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.framework.protocol.BaseProcess;
import com.zaldefen.guess.framework.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGuessListProcess extends BaseProcess {

	private String url = "/quiz/list.html";
	private byte orderBy;
	private Long orderNum;
	private Long deadline;
	/**
	 * Page size sent as "size"; it stays 20 unless setSize replaces it.
	 */
	private int size = 20;
	private int queryType;

	private Long joinTime;

	private List<Guess> guessList;

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject jsonObject = new JSONObject();
		try {
			// orderBy and size are primitives, so they are always written. orderNum, deadline and
			// joinTime are Long objects, so put takes its Object overload, and a null value leaves
			// the key out of the JSON instead of writing a null.
			jsonObject.put("order_by", orderBy);
			jsonObject.put("order_num", orderNum);
			jsonObject.put("deadline", deadline);
			jsonObject.put("size", size);
			jsonObject.put("query_type", queryType);
			jsonObject.put("join_time", joinTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	protected void onResult(JSONObject result) {
		try {
			// optInt gives 0 when result_code is missing, so a response without a code is treated
			// like success and its body is parsed.
			int resultCode = result.optInt("result_code");
			// The code goes to setProcessStatus whatever its value; the body is read only when the
			// code is 0.
			setProcessStatus(resultCode);
			if (resultCode == 0) {
				JSONArray jsonArray = result.optJSONArray("body");
				if (jsonArray != null) {
					// A fresh list is made only when body is an array. Otherwise guessList keeps
					// whatever an earlier call left, which is null on a new instance.
					guessList = new ArrayList<Guess>();
					// This local size counts the returned entries and shadows the page-size field,
					// so the value sent in the request is untouched.
					int size = jsonArray.length();
					for (int i = 0; i < size; i++) {
						// getJSONObject throws on an element that is not an object; the outer
						// catch absorbs it, leaving guessList with the entries built before it.
						JSONObject jsonGuess = jsonArray.getJSONObject(i);
						Guess guess = new Guess();
						guess.setUserId(jsonGuess.optString("user_id"));
						guess.setNickname(jsonGuess.optString("nickname"));
						guess.setPortraitUrl(jsonGuess.optString("portrait_url"));
						guess.setUserLevel(jsonGuess.optInt("user_level"));
						guess.setGender(jsonGuess.optInt("gender"));
						guess.setBirthday(jsonGuess.optString("birthday"));
						guess.setGuessId(jsonGuess.optString("quiz_id"));
						guess.setContent(jsonGuess.optString("content"));
						guess.setType(jsonGuess.optInt("type"));
						guess.setParticipantNum(jsonGuess.optInt("participant_num"));
						guess.setCommentNum(jsonGuess.optInt("comment_num"));
						guess.setPriceType(jsonGuess.optInt("prize_type"));
						// optDouble yields NaN, not 0, when prize_value is missing; longitude and
						// latitude below behave the same way.
						guess.setPriceValue(jsonGuess.optDouble("prize_value"));
						guess.setDeadLine(jsonGuess.optLong("deadline"));
						guess.setIsInvited(jsonGuess.optInt("is_invited"));
						guess.setStarNum(jsonGuess.optInt("star_num"));
						guess.setOrderNum(jsonGuess.optLong("order_num"));
						guess.setThumbnailUrl(jsonGuess.optString("thumbnail_url"));
						guess.setLongitude(jsonGuess.optDouble("longitude"));
						guess.setLatitude(jsonGuess.optDouble("latitude"));
						guess.setAddress(jsonGuess.optString("address"));
						guess.setCurrentTime(jsonGuess.optLong("current_time"));
						guess.setIsSetCorrectAnswer(jsonGuess.optInt("is_set_correct_answer"));
						guess.setGuessState(jsonGuess.optInt("quiz_status"));
						guess.setIsWin(jsonGuess.optInt("is_win"));
						guess.setIsFinish(jsonGuess.optInt("is_finished"));
						guess.setTopicName(jsonGuess.optString("topic_name")); 
						guess.setLimitedNum(jsonGuess.optInt("limited_num")); 
						guess.setJoinTime(jsonGuess.optLong("join_time")); 
						// query type 3 shows the join date, query type 4 the publish date
						if(queryType == 3){
							// new Date takes join_time as milliseconds, and DateTimeUtil formats
							// it into the display text.
							guess.setTimeText(DateTimeUtil.formatByyyyyMMdd10(new Date(jsonGuess.optLong("join_time"))));
							guess.setIsWin(jsonGuess.optInt("is_win")); 
						}else if(queryType == 4){
							// Keeps the first ten characters of publish_time. A shorter or missing
							// value throws here, and the outer catch then ends the loop with the
							// entries added so far.
							guess.setTimeText(jsonGuess.optString("publish_time").substring(0, 10));
						}
						guessList.add(guess);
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

	public void setOrderBy(byte orderBy) {
		this.orderBy = orderBy;
	}

	public void setOrderNum(Long orderNum) {
		this.orderNum = orderNum;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setQueryType(int queryType) {
		this.queryType = queryType;
	}

	/**
	 * Returns null until a successful response with a body array has been parsed.
	 */
	public List<Guess> getGuessList() {
		return guessList;
	}

	public void setDeadline(Long deadline) {
		this.deadline = deadline;
	}

	public void setJoinTime(Long joinTime) {
		this.joinTime = joinTime;
	}

}
