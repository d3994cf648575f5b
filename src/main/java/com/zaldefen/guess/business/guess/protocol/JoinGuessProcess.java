/*
 * Builds the join request for a guess and encrypts it before returning it as the parameter.
 * getInfoParameter gathers the setter values into JSON. RSACoder then encrypts the JSON text with
 * the public key held by the Cache singleton, and the ciphertext is returned. onResult only passes
 * on the result code.
 */
package com.zaldefen.guess.business.guess.protocol;

import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.framework.protocol.BaseProcess;
import com.elvarex.common.security.RSACoder;

import org.json.JSONObject;

/**
 * 参与抽奖
 */
public class JoinGuessProcess extends BaseProcess {

	private String url = "/quiz/join.html";
	private String guessId;
	private Long orderNum;
	private String answer;
	private String answerId;
	private int score;
	private Long deadline;
	private Integer limitedNum; // 人数限制

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject jsonObject = new JSONObject();
		// Stays null if building or encrypting throws, and null is then returned as the parameter.
		String para = null;
		try {
			jsonObject.put("quiz_id", guessId);
			jsonObject.put("order_num", orderNum);
			jsonObject.put("deadline", deadline);
			jsonObject.put("score", score);
			jsonObject.put("answer_id", answerId);
			jsonObject.put("answer", answer);
			// limitedNum is an Integer, so a null limit leaves limited_num out rather than sending
			// 0. The Long fields behave the same, while score is always sent.
			jsonObject.put("limited_num", limitedNum);
			// The public key is read from Cache at call time, so it has to be available before
			// this runs.
			para = RSACoder.getInstance().encryptByPublicKey(jsonObject.toString(), Cache.getInstance().getPublicKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return para;
	}

	@Override
	protected void onResult(JSONObject result) {
		int resultCode = result.optInt("result_code");
		setProcessStatus(resultCode);
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public void setGuessId(String guessId) {
		this.guessId = guessId;
	}

	public void setOrderNum(Long orderNum) {
		this.orderNum = orderNum;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setDeadline(Long deadline) {
		this.deadline = deadline;
	}

	public void setLimitedNum(Integer limitedNum) {
		this.limitedNum = limitedNum;
	}

}
