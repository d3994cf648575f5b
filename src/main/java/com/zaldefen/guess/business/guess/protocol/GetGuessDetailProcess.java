/*
 * Loads a page of guesses together with their nested media. The setters choose ordering, query
 * type, page size and the paging values, and getInfoParameter sends them. onResult maps each
 * element of a successful body array to a Guess with its files, prizes, answers and evidences. The
 * list is read through getGuessList, which never returns null because the field starts as an empty
 * list. Request fields must be set before the body is built, and the list is meaningful only after
 * onResult has run.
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

public class GetGuessDetailProcess extends BaseProcess {
	
	private String url = "/quiz/detail_list.html";
	private int orderBy;		//排序类型
	/**
	 * orderNum and deadline are boxed Longs: when left null, org.json's put drops the key, so
	 * neither order_num nor deadline is sent.
	 */
	private Long orderNum;		//排序的值，翻页用
	private Long deadline;		//竞猜的最终期限，翻页用
	private int size = 20;		//每页条数
	private int queryType;		//查询类型
	
	/**
	 * Starts empty and is replaced only by a successful parse with a body array, so a failed or
	 * bodyless response leaves the previous contents.
	 */
	private List<Guess> guessList = new ArrayList<Guess>();

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject object = new JSONObject();
		try {
			object.put("order_by", orderBy);
			object.put("order_num", orderNum);
			object.put("deadline", deadline);
			object.put("size", size);
			object.put("query_type", queryType);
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
			// Only result_code 0 is parsed; optInt also yields 0 when the key is absent.
			if(resultCode == 0){
				JSONArray jsonGuessArray = result.optJSONArray("body");
				if(jsonGuessArray != null){
					int size = jsonGuessArray.length();
					// A fresh list for each response, so pages are not accumulated here and
					// earlier results are dropped.
					guessList = new ArrayList<Guess>();
					for (int i = 0; i < size; i++) {
						// getJSONObject throws on a non-object element; the outer catch then ends
						// the loop, and guessList keeps the guesses already added.
						JSONObject jsonGuess = jsonGuessArray.getJSONObject(i);
						Guess guess = new Guess();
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
						// deadline and order_num come back as longs, the same kind of values
						// setDeadline and setOrderNum accept for paging.
						guess.setDeadLine(jsonGuess.optLong("deadline"));
						guess.setOrderNum(jsonGuess.optLong("order_num"));
						// optDouble returns NaN, not 0, when a key is absent, so a guess without
						// longitude, latitude or prize_value carries NaN in those fields.
						guess.setLongitude(jsonGuess.optDouble("longitude"));
						guess.setLatitude(jsonGuess.optDouble("latitude"));
						guess.setAddress(jsonGuess.optString("address"));
						guess.setPriceType(jsonGuess.optInt("prize_type"));
						guess.setPriceValue(jsonGuess.optDouble("prize_value"));
						guess.setPriceDesc(jsonGuess.optString("prize_desc"));
						guess.setGuessAnswerType(jsonGuess.optInt("quiz_answer_type"));
						guess.setOpenMode(jsonGuess.optInt("open_mode"));
						guess.setIsJoin(jsonGuess.optInt("is_join"));
						guess.setIsNeedScore(jsonGuess.optInt("is_need_score"));
						guess.setIsFriend(jsonGuess.optInt("is_friend"));
						guess.setIsFans(jsonGuess.optInt("is_fans"));
						guess.setIsInvited(jsonGuess.optInt("is_invited"));
						guess.setGrade(jsonGuess.optInt("grade"));
						guess.setLimitedNum(jsonGuess.optInt("limited_num"));

						// Each nested array is optional: when it is absent, the matching Guess
						// setter is simply not called.
						JSONArray fileArray = jsonGuess.optJSONArray("files");
						if(fileArray != null){
							List<File> files = new ArrayList<File>();
							int fileSize = fileArray.length();
							for(int j=0; j<fileSize; j++){
								JSONObject fileJson = fileArray.getJSONObject(j);
								File file = new File();
								file.setFileType(fileJson.optInt("file_type"));
								file.setFileUrl(fileJson.optString("file_url"));
								// Unlike the request side in AddGuessProcess, the response adds
								// thumbnail_url to files, answers and evidences.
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
							for(int j=0; j<priceSize; j++){
								JSONObject priceJson = priceArray.getJSONObject(j);
								GuessPrice price = new GuessPrice();
								// Prize entries in the response carry display data (names, logo,
								// background, value) rather than the ids that AddGuessProcess
								// sends.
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
							for(int j=0; j<answerSize; j++){
								GuessAnswer answer = new GuessAnswer();
								JSONObject answerJson = answerArray.optJSONObject(j);
								// answer_id is parsed here, while AddGuessProcess sends answers
								// without one.
								answer.setAnswerId(answerJson.optString("answer_id"));
								answer.setAnswerType(answerJson.optInt("answer_type"));
								answer.setAnswer(answerJson.optString("answer"));
								answer.setFileUrl(answerJson.optString("file_url"));
								answer.setThumbnailUrl(answerJson.optString("thumbnail_url"));
								answer.setDuration(answerJson.optInt("duration"));		
								answer.setChooserNum(answerJson.optInt("chooser_num"));		
								answers.add(answer);
							}
							guess.setAnswers(answers);
						}
						
						JSONArray evidenceArray = jsonGuess.optJSONArray("evidences");
						if(evidenceArray != null){
							int evidenceSize = evidenceArray.length();
							List<GuessEvidence> evidences = new ArrayList<GuessEvidence>();
							for(int j=0; j<evidenceSize; j++){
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
						// A guess is added only after all four nested arrays have parsed, so a
						// failure inside one of them drops that guess along with the rest of the
						// page.
						guessList.add(guess);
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

	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}

	public void setOrderNum(Long orderNum) {
		this.orderNum = orderNum;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setQueryType(int queryType) {
		this.queryType = queryType;
	}

	public List<Guess> getGuessList() {
		return guessList;
	}

	public void setDeadline(Long deadline) {
		this.deadline = deadline;
	}

}
