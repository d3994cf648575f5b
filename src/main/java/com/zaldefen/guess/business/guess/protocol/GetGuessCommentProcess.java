/*
 * Fetches one page of comments on a guess: the setters fill the paging and ordering fields that
 * getInfoParameter sends. On success, onResult turns the body array into Comment objects, which
 * getComments returns. Paging uses a creation time and a page size that defaults to 30.
 */
package com.zaldefen.guess.business.guess.protocol;

import com.zaldefen.guess.business.common.module.Comment;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGuessCommentProcess extends BaseProcess {
	
	private String url = "/quiz/comment_list.html";
	private int orderBy;	//排序类型
	/**
	 * Boxed Long so it can be null; org.json's put removes a key whose value is null, so an unset
	 * time sends no create_time.
	 */
	private Long creatTime;	//创建时间，翻页用
	private int size = 30;	//每页条数
	private String guessId;	//竞猜id
	
	/**
	 * Null until a successful response with a body arrives; each such parse replaces it with a
	 * fresh list.
	 */
	private List<Comment> comments;

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject object = new JSONObject();
		try {
			object.put("order_by", orderBy);
			object.put("create_time", creatTime);
			object.put("size", size);
			object.put("quiz_id", guessId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	protected void onResult(JSONObject result) {
		try{
			int resultCode = result.optInt("result_code");
			setProcessStatus(resultCode);
			// Only result_code 0 is parsed; a missing code also reads as 0 through optInt.
			if(resultCode == 0){
				JSONArray jsonArray = result.optJSONArray("body");
				if(jsonArray != null){
					comments = new ArrayList<Comment>();
					int size = jsonArray.length();
					for (int i = 0; i < size; i++) {
						// A non-object element throws JSONException, which is caught below and
						// leaves comments with the entries parsed so far; missing scalar keys
						// become empty strings or 0 through the opt* calls.
						JSONObject commentJson = jsonArray.getJSONObject(i);
						Comment comment = new Comment();
						comment.setUserId(commentJson.optString("user_id"));
						comment.setNickname(commentJson.optString("nickname"));
						comment.setPortraitUrl(commentJson.optString("portrait_url"));
						comment.setGender(commentJson.optInt("gender"));
						comment.setBirthday(commentJson.optString("birthday"));
						comment.setUserLevel(commentJson.optInt("user_level"));
						comment.setCommentId(commentJson.optString("comment_id"));
						comment.setComment(commentJson.optString("comment"));
						comment.setParentId(commentJson.optString("parent_id"));
						comment.setParentNickname(commentJson.optString("parent_nickname"));
						comment.setCreateTime(commentJson.optLong("create_time"));
						comments.add(comment);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}

	public void setCreatTime(Long creatTime) {
		this.creatTime = creatTime;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setGuessId(String guessId) {
		this.guessId = guessId;
	}

}
