/*
 * Sends a keyword search for users and collects the matches. setKeyWord supplies the term that
 * getInfoParameter writes as the keyword field. When result_code is 0, onResult fills userList
 * from the reply's body array, and callers read that list through getUserList.
 */
package com.zaldefen.guess.business.square.protocol;

import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserProcess extends BaseProcess {

	private String url = "/square/search_user.html";
	private String keyWord;
	private List<User> userList = new ArrayList<User>();

	@Override
	protected String getFakeResult() {
		return null;
	}

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject object = new JSONObject();
		try {
			// With org.json, putting a null value removes the key, so an unset keyword yields an
			// empty JSON object.
			object.put("keyword", keyWord);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	protected void onResult(JSONObject object) {
		// optInt returns 0 for an absent result_code, which is treated the same as an explicit
		// success.
		int errcode = object.optInt("result_code");
		setProcessStatus(errcode);
		if (errcode == 0) {
			JSONArray array = object.optJSONArray("body");
			// A missing body counts as zero length, so no users are added.
			int length = array == null ? 0 : array.length();
			for (int i = 0; i < length; i++) {
				try {
					// An element that is not a JSON object throws, is logged, and is skipped while
					// the loop continues.
					JSONObject jsonObject = array.getJSONObject(i);
					User user = new User();
					user.setUserId(jsonObject.optString("user_id"));
					user.setNickName(jsonObject.optString("nickname"));
					user.setPortraitURL(jsonObject.optString("portrait_url"));
					user.setGender(jsonObject.optInt("gender"));
					user.setBirthday(jsonObject.optString("birthday"));
					user.setUserLevel(jsonObject.optInt("user_level"));
					user.setQuizId(jsonObject.optString("quiz_id"));
					user.setContent(jsonObject.optString("content"));
					// Users are appended and never cleared, so repeated replies on one instance
					// accumulate.
					userList.add(user);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public List<User> getUserList() {
		return userList;
	}

}
