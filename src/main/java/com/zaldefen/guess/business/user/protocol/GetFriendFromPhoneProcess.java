/*
 * Sends a list of phone numbers and receives the matching users, mapped to Users with id,
 * portrait, nickname and phone number. setCellNums must be called before the request body is
 * built. onResult records result_code as the status and drops the entry whose id matches the user
 * held in Cache, so getUsers returns only other people.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFriendFromPhoneProcess extends BaseProcess {
	private String url = "/user/get_mail_user_list.html";
	private List<String> cellNums;
	private List<User> users;

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
			// Builds {"cell_nums": [...]} in the order of cellNums, and an empty list gives an
			// empty array.
			for (int i = 0, size = cellNums.size(); i < size; i++) {
				jsonArray.put(cellNums.get(i));
			}

			jsonObject.put("cell_nums", jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	@Override
	protected void onResult(JSONObject result) {
		try {
			int resultCode = result.optInt("result_code");
			this.setProcessStatus(resultCode);
			if (resultCode == 0) {

				JSONArray usersJsonArray = result.optJSONArray("body");
				// A missing or empty body leaves users null rather than empty.
				if (usersJsonArray != null && usersJsonArray.length() > 0) {

					int size = usersJsonArray.length();
					// Pre-sized to the reply length, so the list ends one shorter when the cached
					// user appears among the matches.
					users = new ArrayList<User>(size);
					for (int i = 0; i < size; i++) {
						User user = new User();
						JSONObject userJsonObject = usersJsonArray.getJSONObject(i);
						String userId = userJsonObject.optString("user_id");
						// Compares against the user id held by Cache, and a match skips the entry
						// entirely.
						boolean isMe = Cache.getInstance().getUser().getUserId().equals(userId);
						if (!isMe) {
							user.setUserId(userJsonObject.optString("user_id"));
							user.setPortraitURL(userJsonObject.optString("portrait_url"));
							user.setNickName(userJsonObject.optString("nickname"));
							user.setCellNum(userJsonObject.optString("cell_num"));
							users.add(user);
						}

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

	public void setCellNums(List<String> cellNums) {
		this.cellNums = cellNums;
	}

	public List<User> getUsers() {
		return this.users;
	}
}
