/*
 * Loads another user's profile data. This covers basic User fields and balances, follow and friend
 * flags, medal, tag, followed and fan image lists, and the latest published and joined guesses.
 * setUserId must be called before the request body is built. onResult fills the OtherUserInfo
 * created with the process, which getOtherUserInfo returns. Parsing happens only for a result_code
 * of 0, and each field uses opt reads, so missing keys fall back to empty strings or zero.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.OtherUserInfo;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取别人的个人信息
 */
public class GetOthersInfoProcess extends BaseProcess {
	private String url = "/user/get_other_detail.html";
	private String userId;
	
	/**
	 * Exists from construction, so getOtherUserInfo returns an object even when the request fails.
	 */
	private OtherUserInfo otherUserInfo = new OtherUserInfo();

	@Override
	protected String getRequestUrl() {
		return url;
	}



	@Override
	protected String getInfoParameter() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	@Override
	protected void onResult(JSONObject result) {
		int resultCode = result.optInt("result_code");
		this.setProcessStatus(resultCode);
		if (resultCode == 0) {
			// 成功
			try{
			JSONObject jsonObject = result.optJSONObject("body");
			// A missing body is treated as an empty object. The info is then filled with default
			// values and empty lists rather than left unset.
			if (jsonObject == null) {
				jsonObject = new JSONObject();
			}
			User user = new User();
			user.setUserId(jsonObject.optString("user_id"));
			user.setGrade(jsonObject.optInt("grade"));
			user.setPortraitURL(jsonObject.optString("portrait_url"));
			user.setNickName(jsonObject.optString("nickname"));
			user.setGender(jsonObject.optInt("gender"));
			user.setBirthday(jsonObject.optString("birthday"));
			user.setUserLevel(jsonObject.optInt("user_level"));
			user.setScoreBalance(jsonObject.optLong("score_balance"));
			user.setDiamondBalance(jsonObject.optLong("diamond_balance"));
			otherUserInfo.setUser(user);
			otherUserInfo.setIsConcern(jsonObject.optInt("is_concern"));
			otherUserInfo.setIsFriend(jsonObject.optInt("is_friend"));
			
			// Reused for each of the four string arrays below, and each missing array gives an
			// empty list rather than null.
			JSONArray jsonArray = null;
			
			//勋章
			jsonArray = jsonObject.optJSONArray("medal_urls");
			List<String> medalList = new ArrayList<String>();
			if(jsonArray != null){
				
				for (int i = 0; i < jsonArray.length(); i++) {
					medalList.add(jsonArray.getString(i));
				}
			}
			otherUserInfo.setMedalList(medalList);
			
			//标签集合
			jsonArray = jsonObject.optJSONArray("tags");
			List<String> tagList = new ArrayList<String>();
			if(jsonArray != null){
				
				for (int i = 0; i < jsonArray.length(); i++) {
					tagList.add(jsonArray.getString(i));
				}
			}
			otherUserInfo.setTagList(tagList);
			
			otherUserInfo.setConcernNum(jsonObject.optInt("concern_num"));
			//关注
			jsonArray = jsonObject.optJSONArray("concern_urls");
			List<String> concernList = new ArrayList<String>();
			if(jsonArray != null){
				
				for (int i = 0; i < jsonArray.length(); i++) {
					concernList.add(jsonArray.getString(i));
				}
			}
			otherUserInfo.setConcernUrlList(concernList);
			
			otherUserInfo.setFansNum(jsonObject.optInt("fans_num"));
			//粉丝
			jsonArray = jsonObject.optJSONArray("fans_urls");
			List<String> fansList = new ArrayList<String>();
			if(jsonArray != null){
				for (int i = 0; i < jsonArray.length(); i++) {
					fansList.add(jsonArray.getString(i));
				}
			}
			otherUserInfo.setFansUrlList(fansList);
			//发布数
			otherUserInfo.setPublishGuessNum(jsonObject.optInt("publish_quiz_num"));
			Guess lastPublishGuess = new Guess();
			lastPublishGuess.setGuessId(jsonObject.optString("publish_quiz_id"));
			lastPublishGuess.setContent(jsonObject.optString("publish_content"));
			lastPublishGuess.setParticipantNum(jsonObject.optInt("publish_participant_num"));
			lastPublishGuess.setDeadLine(jsonObject.optLong("publish_deadline"));
			lastPublishGuess.setIsFinish(jsonObject.optInt("publish_finished"));
			// optLong returns 0 when publish_deadline is absent, and a deadline of 0 means no
			// published guess, so publishGuess stays unset.
			if(lastPublishGuess.getDeadLine() > 0){
				otherUserInfo.setPublishGuess(lastPublishGuess);
			}
			
			otherUserInfo.setJoinGuessNum(jsonObject.optInt("join_quiz_num"));
			Guess lastJoinGuess = new Guess();
			lastJoinGuess.setGuessId(jsonObject.optString("join_quiz_id"));
			lastJoinGuess.setContent(jsonObject.optString("join_content"));
			lastJoinGuess.setParticipantNum(jsonObject.optInt("join_participant_num"));
			lastJoinGuess.setDeadLine(jsonObject.optLong("join_deadline"));
			lastJoinGuess.setIsFinish(jsonObject.optInt("join_finished"));
			
			
			
			// The same deadline rule applies to the joined guess.
			if(lastJoinGuess.getDeadLine() > 0){
				otherUserInfo.setJoinGuess(lastJoinGuess);
			}
			
			
			}catch(JSONException e1){
				// A JSONException from reading an array element keeps every field set before it
				// and skips the rest.
				e1.printStackTrace();
			}
			
			
		
		}
	}
	@Override
	protected String getFakeResult() {
		return null;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public OtherUserInfo getOtherUserInfo() {
		return otherUserInfo;
	}

}
