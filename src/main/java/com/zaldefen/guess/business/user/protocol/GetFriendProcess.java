/*
 * Fetches the friends in one group and turns them into Users for a contact list. Blacklisted
 * friends are skipped, and each remaining friend gets an index header letter. setGroupId supplies
 * the group_id sent in the request. onResult appends to contactList, which exists from
 * construction, and marks the status InfoNoData on any non-zero result code.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.common.protocol.ProcessStatus;
import com.zaldefen.guess.framework.protocol.BaseProcess;
import com.zaldefen.guess.framework.util.HanziToPinyin;
import com.zaldefen.guess.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取朋友列表
 */

public class GetFriendProcess extends BaseProcess {
	private String url = "/user/get_friend_list.html";
	/**
	 * Created once and only appended to, so a second response on the same instance adds to the
	 * earlier entries.
	 */
	private List<User> contactList = new ArrayList<User>();
	private String groupId;

	/**
	 * 获取通讯录contactlist
	 */
	public List<User> getContactList() {
		return contactList;
	}

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("group_id", groupId);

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
				JSONArray jsonFriendsList = result.optJSONArray("body");
				if (jsonFriendsList != null) {
					for (int i = 0; i < jsonFriendsList.length(); i++) {

						JSONObject jsonFriend = jsonFriendsList.getJSONObject(i);
						User user = new User();
						user.setUserId(jsonFriend.optString("friend_id"));
						user.setPortraitURL(jsonFriend.optString("portrait_url"));
						user.setNickName(jsonFriend.optString("nickname"));
						user.setGender(jsonFriend.optInt("gender"));
						user.setBirthday(jsonFriend.optString("birthday"));
						// A blacklist value of 1 marks the friend as blacklisted, and such users
						// get a header but are not added.
						user.setInBlackList(jsonFriend.optInt("blacklist") == 1);
						this.setUserHearder(user);
						if(!user.isInBlackList()){
							contactList.add(user);
						}
						
					}
				}
			} else {

				// Replaces the status set from result_code just above.
				setStatus(ProcessStatus.Status.InfoNoData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected String getFakeResult() {
		return null;
	}
	public void setGroupId(String groupId){
		this.groupId = groupId;
	}
	/**
	 * Derives the index header. An empty nickname, or one starting with a digit, gets "#".
	 * Otherwise the header is the upper-cased first letter of the target that HanziToPinyin gives
	 * for the first character. Example: " 9star" trims to "9star" and gets "#", while a
	 * first-character target starting with "z" gives "Z".
	 */
	protected void setUserHearder(User user) {
		if (!StringUtil.isEmpty(user.getNickName())) {

			String headerName = user.getNickName().trim();
			if (Character.isDigit(headerName.charAt(0))) {
				user.setHeader("#");
			} else {

				String header = HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase();
				user.setHeader(header);
				char headerchar = user.getHeader().toLowerCase().charAt(0);

				// Any first letter outside a to z after lower-casing falls back to "#".
				if (headerchar < 'a' || headerchar > 'z') {
					user.setHeader("#");
				}
			}

		} else {
			user.setHeader("#");
		}

	}
}
