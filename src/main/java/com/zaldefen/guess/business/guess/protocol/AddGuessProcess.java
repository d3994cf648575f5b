/*
 * Publishes a new guess: setGuess stores the Guess, and getInfoParameter flattens it into one JSON
 * body. The body has scalar fields followed by optional arrays of user ids, tag ids, files,
 * answers, prizes and evidences. onResult only passes result_code to setProcessStatus. The Guess
 * must be set before the body is built, because every key is read from it.
 */
package com.zaldefen.guess.business.guess.protocol;

import com.zaldefen.guess.business.common.module.File;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.GuessAnswer;
import com.zaldefen.guess.business.common.module.GuessEvidence;
import com.zaldefen.guess.business.common.module.GuessPrice;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddGuessProcess extends BaseProcess {
	
	private String url = "/quiz/add.html";
	private Guess guess;

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		// Any exception inside the try is printed and swallowed, so the returned string then holds
		// only the keys put before the failure; with no Guess set, guess.getContent() throws at
		// once and the result is "{}".
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("content", guess.getContent());
			jsonObject.put("type", guess.getType());
			jsonObject.put("deadline", guess.getDeadLine());
			jsonObject.put("longitude", guess.getLongitude());
			jsonObject.put("latitude", guess.getLatitude());
			jsonObject.put("address", guess.getAddress());
			// The Guess price getters map onto the prize_* request keys, here and in the prizes
			// array below.
			jsonObject.put("prize_type", guess.getPriceType());
			jsonObject.put("prize_value", guess.getPriceValue());
			jsonObject.put("prize_desc", guess.getPriceDesc());
			jsonObject.put("answer", guess.getAnswer());
			jsonObject.put("allocate_mode", guess.getAllocateMode());
			jsonObject.put("limited_num", guess.getLimitedNum());
			jsonObject.put("open_mode", guess.getOpenMode());
			jsonObject.put("topic_id", guess.getTopicId());
			jsonObject.put("pay_encrypt", guess.getPayEncrypt());
			List<String> userIdsArray = guess.getUserIds();
			// Each collection is sent only when non-null: a null list leaves its key out entirely,
			// while an empty list still sends an empty array.
			if(userIdsArray!=null){
				JSONArray user_ids = new JSONArray();
				int size = userIdsArray.size();
				for(int i=0; i<size; i++){
					user_ids.put(userIdsArray.get(i));
				}
				jsonObject.put("user_ids", user_ids);
			}
			
			// Tag ids come as a String array rather than a List, so length is used instead of
			// size().
			String[] tagIdsArray = guess.getTagIds();
			if(tagIdsArray!=null){
				JSONArray tag_ids = new JSONArray();
				int size = tagIdsArray.length;
				for(int i=0; i<size; i++){
					tag_ids.put(tagIdsArray[i]);
				}
				jsonObject.put("tag_ids", tag_ids);
			}
			List<File> fileList = guess.getFiles();
			// Each File becomes an object with type, URL and duration; a null element in the list
			// makes file.getFileType() throw, which skips every key after this point.
			if(fileList != null){
				JSONArray fileJsonArray = new JSONArray();
				int size = fileList.size();
				for(int i=0; i<size; i++){
					JSONObject fileObject = new JSONObject();
					File file = fileList.get(i);
					fileObject.put("file_type", file.getFileType());
					fileObject.put("file_url", file.getFileUrl());
					fileObject.put("duration", file.getDuration());
					fileJsonArray.put(fileObject);
				}
				jsonObject.put("files", fileJsonArray);
			}
			
			// Answers carry is_correct next to their content, so the correct option travels with
			// the guess itself.
			List<GuessAnswer> answerList = guess.getAnswers();
			if(answerList != null){
				JSONArray answerJsonArray = new JSONArray();
				int size = answerList.size();
				for(int i=0; i<size; i++){
					JSONObject answerObject = new JSONObject();
					GuessAnswer answer = answerList.get(i);
					answerObject.put("answer_type", answer.getAnswerType());
					answerObject.put("answer", answer.getAnswer());
					answerObject.put("file_url", answer.getFileUrl());
					answerObject.put("duration", answer.getDuration());
					answerObject.put("is_correct", answer.getIsCorrect());
					answerJsonArray.put(answerObject);
				}
				jsonObject.put("answers", answerJsonArray);
			}
			
			// Each prize object pairs prize_type and prize_num with user_prize_id and the benefit
			// ids taken from the GuessPrice.
			List<GuessPrice> priceList = guess.getPrices();
			if(priceList != null){
				JSONArray priceJsonArray = new JSONArray();
				int size = priceList.size();
				for(int i=0; i<size; i++){
					JSONObject priceObject = new JSONObject();
					GuessPrice price = priceList.get(i);
					priceObject.put("prize_type", price.getPriceType());
					priceObject.put("user_prize_id", price.getUserPriceId());
					priceObject.put("prize_num", price.getPriceNum());
					priceObject.put("benefit_goods_type", price.getBenefitGoodsType());
					priceObject.put("benefit_id", price.getBenefitId());
					priceObject.put("benefit_type_id", price.getBenefitTypeId());
					priceJsonArray.put(priceObject);
				}
				jsonObject.put("prizes", priceJsonArray);
			}
			
			// Evidences use the same four-key object shape as the evidences array in
			// AddGuessProfProcess.
			List<GuessEvidence> evidenceList = guess.getEvidences();
			if(evidenceList != null){
				JSONArray evidenceJsonArray = new JSONArray();
				int size = evidenceList.size();
				for(int i=0; i<size; i++){
					JSONObject evidenceObject = new JSONObject();
					GuessEvidence evidence = evidenceList.get(i);
					evidenceObject.put("evidence_type", evidence.getEvidenceType());
					evidenceObject.put("evidence", evidence.getEvidence());
					evidenceObject.put("file_url", evidence.getFileUrl());
					evidenceObject.put("duration", evidence.getDuration());
					evidenceJsonArray.put(evidenceObject);
				}
				jsonObject.put("evidences", evidenceJsonArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	protected void onResult(JSONObject result) {
		// optInt returns 0 when result_code is missing, and that value still reaches
		// setProcessStatus.
		int value = result.optInt("result_code");
		setProcessStatus(value);
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public void setGuess(Guess guess) {
		this.guess = guess;
	}

}
