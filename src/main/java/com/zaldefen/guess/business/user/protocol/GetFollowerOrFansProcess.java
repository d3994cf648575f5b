/*
 * Requests one page of a user's fans or followed users and turns the reply into FansOrFollower
 * entries, each wrapping a User. The caller sets a UserSearchEntity first, because
 * getInfoParameter reads its user id, size, query type and optional create time to build the
 * request body. onResult then records result_code as the process status. Only when that code is 0
 * does it build a new list, which getFansOrFollowerList returns.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.FansOrFollower;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.common.module.UserSearchEntity;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取粉丝或关注
 */
public class GetFollowerOrFansProcess extends BaseProcess {
	private String url = "/user/get_user_concerns.html";
	private UserSearchEntity userSearchEntity;
	/**
	 * Null until a response with result_code 0 arrives, and each such response replaces it with a
	 * fresh list.
	 */
	private List<FansOrFollower> fansOrFollowerList;
	
	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		String info = null;
		JSONObject jsonObject = new JSONObject();
		try {
			// create_time is sent only when it is positive. A search entity with create time 0
			// gives a body of just user_id, size and query_type.
			if(userSearchEntity.getCreateTime() > 0){
				jsonObject.put("create_time", userSearchEntity.getCreateTime());
			}
			jsonObject.put("user_id", userSearchEntity.getUserId());
			jsonObject.put("size", userSearchEntity.getSize());
			jsonObject.put("query_type", userSearchEntity.getQueryType());
			info = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return info;
	}

	@Override
	protected void onResult(JSONObject result) {
		int resultCode = result.optInt("result_code");
		this.setProcessStatus(resultCode);
		if (resultCode == 0) {
			// 成功
			fansOrFollowerList = new ArrayList<FansOrFollower>();
			JSONArray jsonArray = result.optJSONArray("body");
			try {
				// An exception part-way through, including one from a missing body array, stops
				// parsing but keeps the entries already added.
				for (int i = 0; i < jsonArray.length(); i++) {	
					FansOrFollower fansOrFollower = new FansOrFollower();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					User user = new User();
					user.setUserId(jsonObject.optString("user_id"));
					user.setGrade(jsonObject.optInt("grade"));
					user.setPortraitURL(jsonObject.optString("portrait_url"));
					user.setNickName(jsonObject.optString("nickname"));
					user.setGender(jsonObject.optInt("gender"));
					user.setBirthday(jsonObject.optString("birthday"));
					user.setUserLevel(jsonObject.optInt("user_level"));
					fansOrFollower.setUser(user);
					// is_concern fills the follower flag, and a missing flag reads as 0 through
					// optInt.
					fansOrFollower.setIsFollower(jsonObject.optInt("is_concern"));
					fansOrFollower.setIsFriend(jsonObject.optInt("is_friend"));
					fansOrFollower.setCreateTime(jsonObject.optLong("create_time"));
					fansOrFollowerList.add(fansOrFollower);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public List<FansOrFollower> getFansOrFollowerList() {
		return fansOrFollowerList;
	}

	public void setUserSearchEntity(UserSearchEntity userSearchEntity) {
		this.userSearchEntity = userSearchEntity;
	}
	@Override
	protected String getFakeResult() {
		return null;
	}

}
