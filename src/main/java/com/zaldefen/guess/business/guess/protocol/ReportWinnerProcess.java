/*
 * Reports a guess's winners and its correct-answer users by sending only their user ids.
 * getInfoParameter turns each of the two User lists into an array of ids next to quiz_id, keeping
 * list order. onResult passes on the result code.
 */
package com.zaldefen.guess.business.guess.protocol;

import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上报中奖用户及正确答案
 */
public class ReportWinnerProcess extends BaseProcess {

	private String url = "/quiz/report_winner.html";
	private String guessId;
	private List<User> userList; // 获奖用户列表
	private List<User> answerRightUserList; // 答案正确用户列表

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject jsonObject = new JSONObject();
		String para = null;
		try {
			jsonObject.put("quiz_id", guessId);
			
			JSONArray winnerIds = new JSONArray();
			// A null list still yields an empty winner_ids array, so the key is always present;
			// answer_right_ids below works the same way.
			if (this.userList != null) {
				int size = userList.size();
				for (int i = 0; i < size; i++) {
					// Only getUserId is read from each User; no other User field is sent.
					winnerIds.put(userList.get(i).getUserId());
				}
			}
			jsonObject.put("winner_ids", winnerIds);
			
			JSONArray rightUserIds = new JSONArray();
			if (answerRightUserList != null) {
				int size = answerRightUserList.size();
				for (int i = 0; i < size; i++) {
					rightUserIds.put(answerRightUserList.get(i).getUserId());
				}
			}
			jsonObject.put("answer_right_ids", rightUserIds);
			
			// para is null if anything above throws, and null is then returned.
			para = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return para;
	}

	@Override
	protected void onResult(JSONObject result) {
		int value = result.optInt("result_code");
		setProcessStatus(value);
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public String getGuessId() {
		return guessId;
	}

	public void setGuessId(String guessId) {
		this.guessId = guessId;
	}

	public List<User> getUserList() {
		return userList;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
	}

	public List<User> getAnswerRightUserList() {
		return answerRightUserList;
	}

	public void setAnswerRightUserList(List<User> answerRightUserList) {
		this.answerRightUserList = answerRightUserList;
	}
	
	

}
