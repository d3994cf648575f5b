/*
 * Sends the id set through setId as the only request field and keeps nothing from the response but
 * the result code passed to setProcessStatus.
 */
package com.zaldefen.guess.business.guess.protocol;

import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONObject;

public class GuessDeleteProcess extends BaseProcess {
     	
	private  String url="/quiz/delete.html";
	private String id;
	
	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject jsonObject=new JSONObject();
		try {
			// The key is id rather than quiz_id; a null id drops the key.
			jsonObject.put("id", id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	protected void onResult(JSONObject result) {
		// A missing result_code reads as 0.
		int resultCode = result.optInt("result_code");
		setProcessStatus(resultCode);
		

	}

	@Override
	protected String getFakeResult() {
		return null;
	}



	public void setId(String id) {
		this.id = id;
	}



     
     
     
}
