/*
 * Requests one quiz's detail and turns the JSON reply into a Guess object. A caller first sets the
 * quiz id and query type; getInfoParameter reads both when it builds the body, so setting them
 * later has no effect on that body. getRequestUrl supplies a fixed path. onResult fills the guess
 * field from the reply's body object and its nested arrays, and getGuess hands the result back to
 * the caller.
 */
package com.zaldefen.guess.business.guess.protocol;

import com.zaldefen.guess.business.common.module.File;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.GuessAnswer;
import com.zaldefen.guess.business.common.module.GuessEvidence;
import com.zaldefen.guess.business.common.module.GuessPrice;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDetailGuessProcess extends BaseProcess{
	
	/**
	 * Fixed relative path with no setter, so every instance posts to the same endpoint.
	 */
	private String url = "/quiz/get_detail.html";
	
	//竞猜id
	private String guessId;
	
	//查询类型
	private int queryType;

	
	/**
	 * Replaced by onResult only when result_code is 0 and a body object exists; any other reply
	 * leaves whatever value it held before, including one given through setGuess.
	 */
	private Guess guess;

	@Override
	protected String getRequestUrl() {
		
		return this.url;
	}

	@Override
	protected String getFakeResult() {
		// Returns null, so this request has no canned reply.
		return null;
	}

	@Override
	protected String getInfoParameter() {
		// Example: guessId "42" and queryType 1 give {"quiz_id":"42","query_type":1}. An unset
		// guessId is null, and org.json's put with a null value drops the key, so quiz_id is then
		// absent; an unset queryType is sent as 0.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("quiz_id", this.guessId);
			jsonObject.put("query_type", this.queryType);

		} catch (Exception e) {
			// The exception is only printed, and the object built so far is still returned.
			e.printStackTrace();
		}
		
		return jsonObject.toString();
	}

	@Override
	protected void onResult(JSONObject json) {
		try {
			// optInt yields 0 when result_code is missing or not a number, so such a reply is
			// treated like success and still reaches the body parsing.
			int resultCode = json.optInt("result_code");
			setProcessStatus(resultCode);

			if (resultCode == 0) {
				JSONObject jsonGuess = json.optJSONObject("body");
				// A reply without a body object leaves guess as it was.
				if(jsonGuess != null){
					// The new Guess is assigned before its fields are filled. If a later step
					// throws, for example getJSONObject on an array entry that is not an object,
					// the outer catch swallows it and a partly filled guess remains.
					guess = new Guess();
					guess.setUserId(jsonGuess.optString("user_id"));
					guess.setNickname(jsonGuess.optString("nickname"));
					guess.setPortraitUrl(jsonGuess.optString("portrait_url"));
					guess.setGender(jsonGuess.optInt("gender"));
					guess.setBirthday(jsonGuess.optString("birthday"));
					guess.setUserLevel(jsonGuess.optInt("user_level"));
					
					guess.setGuessId(jsonGuess.optString("quiz_id"));
					guess.setContent(jsonGuess.optString("content"));
					guess.setType(jsonGuess.optInt("type"));
					guess.setParticipantNum(jsonGuess.optInt("participant_num"));
					guess.setCommentNum(jsonGuess.optInt("comment_num"));
					guess.setDeadLine(jsonGuess.optLong("deadline"));
					guess.setOrderNum(jsonGuess.optLong("order_num"));

					// Missing keys fall back to the org.json defaults: optDouble gives NaN,
					// optString gives "", and optInt and optLong give 0.
					guess.setLongitude(jsonGuess.optDouble("longitude"));
					guess.setLatitude(jsonGuess.optDouble("latitude"));
					guess.setAddress(jsonGuess.optString("address"));
					guess.setIsConfirm(jsonGuess.optInt("is_confirmed"));
					guess.setIsFinish(jsonGuess.optInt("is_finished"));
					guess.setIsSetCorrectAnswer(jsonGuess.optInt("is_set_correct_answer"));
					guess.setIsCorrectAnswer(jsonGuess.optInt("is_correct_answer"));
					
					// The JSON keys say prize while the setters say Price; the mapping is one to
					// one.
					guess.setPriceType(jsonGuess.optInt("prize_type"));
					guess.setPriceValue(jsonGuess.optDouble("prize_value"));
					guess.setPriceDesc(jsonGuess.optString("prize_desc"));
					
					guess.setGuessAnswerType(jsonGuess.optInt("quiz_answer_type"));
					guess.setCorrectAnswer(jsonGuess.optString("correct_answer"));
					guess.setUserAnswer(jsonGuess.optString("user_answer"));
					guess.setOpenMode(jsonGuess.optInt("open_mode"));
					guess.setIsJoin(jsonGuess.optInt("is_join"));
					guess.setIsNeedScore(jsonGuess.optInt("is_need_score"));
					guess.setIsFriend(jsonGuess.optInt("is_friend"));
					guess.setIsFans(jsonGuess.optInt("is_fans"));
					guess.setIsInvited(jsonGuess.optInt("is_invited"));
					guess.setGrade(jsonGuess.optInt("grade"));
					
					guess.setLimitedNum(jsonGuess.optInt("limited_num"));
					
					guess.setIsWin(jsonGuess.optInt("is_win"));
					guess.setIsAnswerRight(jsonGuess.optInt("is_answer_right"));
					
					// Each array is optional. When one is absent its list setter is never called,
					// so that field keeps whatever default Guess gives it.
					JSONArray fileArray = jsonGuess.optJSONArray("files");
					if(fileArray != null){
						List<File> files = new ArrayList<File>();
						int fileSize = fileArray.length();
						for (int j = 0; j < fileSize; j++) {
							JSONObject fileJson = fileArray.getJSONObject(j);

							File file = new File();
							file.setFileType(fileJson.optInt("file_type"));
							file.setFileUrl(fileJson.optString("file_url"));
							file.setThumbnailUrl(fileJson.optString("thumbnail_url"));
							file.setDuration(fileJson.optInt("duration"));
							files.add(file);
						}
						
						guess.setFiles(files);
					}
					
					JSONArray priceArray = jsonGuess.optJSONArray("prizes");
					if(priceArray != null){
						List<GuessPrice> prices = new ArrayList<GuessPrice>();
						int priceSize = priceArray.length();
						for (int j = 0; j < priceSize; j++) {
							JSONObject priceJson = priceArray.getJSONObject(j);

							GuessPrice price = new GuessPrice();
							price.setPriceType(priceJson.optInt("prize_type"));
							price.setBenefitGoodsType(priceJson.optInt("benefit_goods_type"));
							price.setBenefitTypeName(priceJson.optString("benefit_type_name"));
							price.setBenefitName(priceJson.optString("benefit_name"));
							price.setPriceNum(priceJson.optInt("prize_num"));
							price.setLogoUrl(priceJson.optString("logo_url"));
							price.setBgUrl(priceJson.optString("bg_url"));
							price.setValue(priceJson.optString("value"));
							
							prices.add(price);
						}
						
						guess.setPrices(prices);
					}
					
					JSONArray answerArray = jsonGuess.optJSONArray("answers");
					if(answerArray != null){
						int answerSize = answerArray.length();
						List<GuessAnswer> answers = new ArrayList<GuessAnswer>();
						for(int j = 0; j < answerSize; j++){
							GuessAnswer answer = new GuessAnswer();
							JSONObject answerJson = answerArray.optJSONObject(j);
							answer.setAnswerId(answerJson.optString("answer_id"));
							answer.setAnswerType(answerJson.optInt("answer_type"));
							answer.setAnswer(answerJson.optString("answer"));
							answer.setFileUrl(answerJson.optString("file_url"));
							answer.setThumbnailUrl(answerJson.optString("thumbnail_url"));
							answer.setDuration(answerJson.optInt("duration"));
							answer.setChooserNum(answerJson.optInt("chooser_num"));
							answer.setIsCorrect(answerJson.optInt("is_correct_answer"));
							answers.add(answer);
						}
						
						guess.setAnswers(answers);
					}
					
					JSONArray evidenceArray = jsonGuess.optJSONArray("evidences");
					if(evidenceArray != null){
						int evidenceSize = evidenceArray.length();
						List<GuessEvidence> evidences = new ArrayList<GuessEvidence>();
						for(int j = 0; j < evidenceSize; j++){
							GuessEvidence evidence = new GuessEvidence();
							JSONObject evidenceJson = evidenceArray.getJSONObject(j);
							evidence.setEvidenceType(evidenceJson.optInt("evidence_type"));
							evidence.setEvidence(evidenceJson.optString("evidence"));
							evidence.setFileUrl(evidenceJson.optString("file_url"));
							evidence.setDuration(evidenceJson.optInt("duration"));
							evidence.setThumbnailUrl(evidenceJson.optString("thumbnail_url"));
							evidences.add(evidence);
						}
						
						guess.setEvidences(evidences);
					}
				}

			}
		} catch (Exception e) {
			// Any parse failure is only printed; callers see it only through a missing or partial
			// guess.
			e.printStackTrace();
		}
	}

	public String getGuessId() {
		return guessId;
	}

	public void setGuessId(String guessId) {
		this.guessId = guessId;
	}

	public int getQueryType() {
		return queryType;
	}

	public void setQueryType(int queryType) {
		this.queryType = queryType;
	}
	

	public Guess getGuess() {
		return guess;
	}


	/**
	 * Lets a caller put a Guess in place directly, bypassing onResult.
	 */
	public void setGuess(Guess guess) {
		this.guess = guess;
	}

}
