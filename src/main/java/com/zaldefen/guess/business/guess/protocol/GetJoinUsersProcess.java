/*
 * Requests a page of participants of one guess and maps each entry of the body array to a User.
 * The guess id, createTime, page size and queryType set through the setters become the JSON
 * request. onResult fills userList, which getUserList returns; it stays null until a successful
 * response with an array body arrives.
 */
package com.zaldefen.guess.business.guess.protocol;

import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取参与者列表
 */
public class GetJoinUsersProcess extends BaseProcess {

	private String url = "/quiz/get_join_users.html";
	private String guessId;
	private Long createTime; 
	/**
	 * size has no default here, so it is sent as 0 unless setSize is called.
	 */
	private int size;	
	private int queryType; 
	private List<User> userList;

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("quiz_id", guessId);
			// A null createTime leaves create_time out of the request, because put with a null
			// Object removes the key.
			jsonObject.put("create_time", createTime);
			jsonObject.put("size", size);
			jsonObject.put("query_type", queryType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	protected void onResult(JSONObject result) {
		try {
			int resultCode = result.optInt("result_code");
			setProcessStatus(resultCode);
			if (resultCode == 0) {
				JSONArray jsonArray = result.optJSONArray("body");
				if (jsonArray != null) {
					// userList is replaced only when body is an array; otherwise the previous
					// list, or null, remains.
					userList = new ArrayList<User>();
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						User user = new User();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						user.setUserId(jsonObject.optString("user_id"));
						user.setGrade(jsonObject.optInt("grade")); 
						user.setPortraitURL(jsonObject.optString("portrait_url"));
						user.setNickName(jsonObject.optString("nickname"));
						user.setGender(jsonObject.optInt("gender"));
						// The entry's create_time is stored as the user's join time.
						user.setJoinTime(jsonObject.optLong("create_time"));
						user.setUserAnswer(jsonObject.optString("user_answer"));
						user.setIsAnswerRight(jsonObject.optInt("is_answer_right"));
						user.setUserAnswerIndex(jsonObject.optString("user_answer_index"));
						user.setIsWin(jsonObject.optInt("is_win"));
						user.setGuessAnswerType(jsonObject.optInt("quiz_answer_type")); // 竞猜类型
						user.setUserAnswerIndex(jsonObject.optString("user_answer_index"));
						user.setAnswerType(jsonObject.optInt("answer_type")); // 答案类型
						user.setFileUrl(jsonObject.optString("file_url")); // 答案文件地址
						user.setThumbnailUrl(jsonObject.optString("thumbnail_url")); // 答案缩略图
						user.setDuration(jsonObject.optInt("duration"));
						userList.add(user);
					}
				}
			}
		} catch (Exception e) {
			// Any exception while parsing ends the loop and is discarded; userList keeps the users
			// added before it.
			e.toString();
		}
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public void setQueryType(int queryType) {
		this.queryType = queryType;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setGuessId(String guessId) {
		this.guessId = guessId;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public List<User> getUserList() {
		return userList;
	}

}
