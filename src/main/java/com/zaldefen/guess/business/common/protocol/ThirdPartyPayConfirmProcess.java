/*
 * Queries the server for the state of a third-party recharge, sending the pay type and trade
 * number. It records the reply's result_code as the process status. setReq must be called before
 * the base class asks for request parameters.
 */
package com.zaldefen.guess.business.common.protocol;

import com.zaldefen.guess.business.common.module.PayRequest;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONObject;

public class ThirdPartyPayConfirmProcess extends BaseProcess {
	private PayRequest req;
	
	private static final String url = "/pay/query_recharge.html";

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		// Stays null if building the JSON throws, so a request is then built without parameters.
		String param = null;
		try {
			JSONObject json = new JSONObject();
			json.put("type", req.getPayType());
			json.put("trade_no", req.getTradeNo());
			
			param = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return param;
	}

	@Override
	protected void onResult(JSONObject json) {
		try {
			// optInt yields 0 when result_code is absent.
			int status = json.optInt("result_code");
			setProcessStatus(status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getFakeResult() {
		// No canned reply exists for this request.
		return null;
	}

	public PayRequest getReq() {
		return req;
	}

	public void setReq(PayRequest req) {
		this.req = req;
	}
	
}
