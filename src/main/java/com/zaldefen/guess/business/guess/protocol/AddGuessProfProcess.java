/*
 * Uploads evidence for an existing guess: setGuessId and setEvidenceList supply the request body.
 * On a zero result_code, onResult parses the returned body array, including thumbnail URLs, into
 * resultEvidenceList, which getResultEvidenceList then returns.
 */
package com.zaldefen.guess.business.guess.protocol;

import com.zaldefen.guess.business.common.module.GuessEvidence;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddGuessProfProcess extends BaseProcess {
	
	private String url = "/quiz/add_evidence.html";
	private String guessId;						//竞猜id
	private List<GuessEvidence> evidenceList;	//证据列表
	/**
	 * Stays null until a successful response with a body array is parsed; a failed call leaves any
	 * earlier list in place.
	 */
	private List<GuessEvidence> resultEvidenceList;	//上传后的证据列表

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("quiz_id", guessId);
			// A null evidence list sends only quiz_id, with no evidences key at all.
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
		try{
			int resultCode = result.optInt("result_code");
			setProcessStatus(resultCode);
			// The body is read only when result_code is 0; optInt also gives 0 if the key is
			// missing, so a response without result_code is parsed as a success.
			if(resultCode == 0){
				JSONArray jsonArray = result.optJSONArray("body");
				if(jsonArray != null){
					resultEvidenceList = new ArrayList<GuessEvidence>();
					int size = jsonArray.length();
					for (int i = 0; i < size; i++) {
						// getJSONObject throws on a non-object element; the catch below prints it,
						// and resultEvidenceList keeps the entries added before that element.
						JSONObject evidenceJson = jsonArray.getJSONObject(i);
						GuessEvidence evidence = new GuessEvidence();
						evidence.setEvidenceType(evidenceJson.optInt("evidence_type"));
						evidence.setEvidence(evidenceJson.optString("evidence"));
						evidence.setFileUrl(evidenceJson.optString("file_url"));
						evidence.setThumbnailUrl(evidenceJson.optString("thumbnail_url"));
						evidence.setDuration(evidenceJson.optInt("duration"));
						resultEvidenceList.add(evidence);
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

	public void setGuessId(String guessId) {
		this.guessId = guessId;
	}

	public void setEvidenceList(List<GuessEvidence> evidenceList) {
		this.evidenceList = evidenceList;
	}

	public List<GuessEvidence> getResultEvidenceList() {
		return resultEvidenceList;
	}

}
