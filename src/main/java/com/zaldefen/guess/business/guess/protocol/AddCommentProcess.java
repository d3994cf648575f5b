/*
 * Builds the request that posts a comment, or a reply to one, on a guess. The setters fill the
 * fields that getInfoParameter turns into a JSON body under the server's key names, getRequestUrl
 * gives the relative path, and onResult stores the server's result_code as the process status.
 */
package com.zaldefen.guess.business.guess.protocol;

import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONObject;

/**
 * 添加竞猜评论或回复
 */
public class AddCommentProcess extends BaseProcess {

	private String url = "/quiz/add_comment.html";
	private String guessId;	//竞猜id
	private String comment;	//评论内容
	private String parentId;	//回复的评论id
	private String nickname;	//回复的评论者昵称

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject object = new JSONObject();
		try {
			// Android's JSONObject.put drops the key when the value is null, so a top-level
			// comment with no parent sends no parent_id or parent_nickname.
			object.put("quiz_id", guessId);
			object.put("comment", comment);
			object.put("parent_id", parentId);
			object.put("parent_nickname", nickname);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	protected void onResult(JSONObject result) {
		// optInt gives 0 when result_code is absent or not a number.
		int value = result.optInt("result_code");
		setProcessStatus(value);
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public void setGuessId(String guessId) {
		this.guessId = guessId;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
