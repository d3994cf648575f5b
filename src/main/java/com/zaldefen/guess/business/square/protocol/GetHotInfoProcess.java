/*
 * Fetches the square's hot overview and parses it into one MultiSquare holding top guesses,
 * category names, all guesses and featured users. No request parameters are built here. onResult
 * records the result code and, on zero, reads the body object section by section in a fixed order.
 * Unlike the list processes, all of the parsing shares one try block, so a failure in one section
 * stops every later section.
 */
package com.zaldefen.guess.business.square.protocol;

import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.MultiSquare;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前热点信息
 */
public class GetHotInfoProcess extends BaseProcess {

	private String url = "/square/hot_list.html";
	/**
	 * Created up front, so getMultiSquare returns a non-null object even after a failed or
	 * unparsed response.
	 */
	private MultiSquare multiSquare = new MultiSquare();

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		// Returns null: this request carries no parameter JSON.
		return null;
	}

	@Override
	protected void onResult(JSONObject result) {
		int value = result.optInt("result_code");
		this.setProcessStatus(value);
		if (value == 0) {
			// 请求成功了，查看返回的内容
			try {
				// getJSONObject throws when body is missing or is not an object, which skips every
				// section and leaves the MultiSquare unchanged.
				JSONObject bodyJson = result.getJSONObject("body");
				// 解析top_quizs
				JSONArray topGuessArray = bodyJson.optJSONArray("top_quizs");
				// Top guesses carry only an id and a thumbnail; their other Guess fields stay at
				// their defaults.
				List<Guess> topGuessList = new ArrayList<Guess>();
				if (topGuessArray != null) {
					for (int i = 0; i < topGuessArray.length(); i++) {
						JSONObject topGuessJson = topGuessArray.getJSONObject(i);
						Guess guess = new Guess();
						guess.setGuessId(topGuessJson.optString("quiz_id"));
						guess.setThumbnailUrl(topGuessJson.optString("thumbnail_url"));
						topGuessList.add(guess);
					}
				}
				// Set even when top_quizs is absent, so an empty list replaces any earlier value.
				multiSquare.setTopGuessList(topGuessList);
				
				// 解析categorys
				JSONArray categoryArray = bodyJson.optJSONArray("categorys");
				List<String> categoryList = new ArrayList<String>();
				// Unlike the other sections, category names are only set when categorys is
				// present; if the array is missing, the MultiSquare's previous names are kept.
				if (categoryArray != null) {
					for (int i = 0; i < categoryArray.length(); i++) {
						// If getString throws, the shared catch also skips all_quizs and
						// vip_users: with two top guesses and a failing third category, only the
						// two top guesses are stored.
						categoryList.add(categoryArray.getString(i));
					}
					multiSquare.setCategoryNames(categoryList);
				}

				// 获取所有的竞猜
				JSONArray allGuessArray = bodyJson.optJSONArray("all_quizs");
				List<Guess> allGuessList = new ArrayList<Guess>();
				if (allGuessArray != null) {
					for (int i = 0; i < allGuessArray.length(); i++) {
						JSONObject allGuessJson = allGuessArray.getJSONObject(i);
						Guess guess = new Guess();
						guess.setGuessId(allGuessJson.optString("quiz_id"));
						guess.setUserId(allGuessJson.optString("user_id"));
						guess.setPortraitUrl(allGuessJson.optString("portrait_url"));
						guess.setContent(allGuessJson.optString("content"));
						guess.setType(allGuessJson.optInt("type"));
						guess.setParticipantNum(allGuessJson.optInt("participant_num"));
						guess.setNickname(allGuessJson.optString("nickname"));
						guess.setCommentNum(allGuessJson.optInt("comment_num"));
						guess.setThumbnailUrl(allGuessJson.optString("thumbnail_url"));
						allGuessList.add(guess);
					}
				}
				multiSquare.setAllGuessList(allGuessList);

				// 解析superUsers
				JSONArray superUserArray = bodyJson.optJSONArray("vip_users");
				// vip_users fills the super user list, and each User gets only an id, a nickname
				// and a portrait.
				List<User> superUserList = new ArrayList<User>();
				if (superUserArray != null) {
					for (int i = 0; i < superUserArray.length(); i++) {
						JSONObject superUserJson = superUserArray.getJSONObject(i);
						User user = new User();
						user.setUserId(superUserJson.optString("user_id"));
						user.setNickName(superUserJson.optString("nickname"));
						user.setPortraitURL(superUserJson.optString("portrait_url"));
						superUserList.add(user);
					}
				}
				multiSquare.setSuperUserList(superUserList);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public MultiSquare getMultiSquare() {
		return multiSquare;
	}
}
