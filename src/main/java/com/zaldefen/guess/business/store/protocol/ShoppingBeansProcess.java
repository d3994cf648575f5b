/*
 * Builds the request that pays diamonds for shells. The diamond count set through setPayDiamondNum
 * is encrypted into the request body, and the answer's result_code becomes the process status.
 */
package com.zaldefen.guess.business.store.protocol;

import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.framework.protocol.BaseProcess;
import com.elvarex.common.security.RSACoder;

import org.json.JSONObject;

/**
 * 钻石兑换贝壳流程
 */
public class ShoppingBeansProcess extends BaseProcess {
	private String url = "/mall/buy_beans.html";
	/**
	 * Stays 0 until setPayDiamondNum is called, and 0 is then what gets sent.
	 */
	private int payDiamondNum;

	@Override
	protected String getRequestUrl() {
		return this.url;
	}

	@Override
	protected String getInfoParameter() {
		// The plain JSON holds pay_diamond_num and is RSA-encrypted with the public key from Cache.
		final JSONObject requestObj = new JSONObject();
		String encryptText;
		try {
			requestObj.put("pay_diamond_num", this.payDiamondNum);
			encryptText = RSACoder.getInstance().encryptByPublicKey(requestObj.toString(), Cache.getInstance().getPublicKey());
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building or encrypting leaves the body null.
			encryptText = null;
		}
		return encryptText;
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

	public void setPayDiamondNum(int payDiamondNum) {
		this.payDiamondNum = payDiamondNum;
	}
}
