/*
 * Lists the user's benefits for one thing type and benefit type, mapping each into a GuessPrice.
 * Each entry holds names, status, links, expiry, value and consume code. The two setters supply
 * thing_type and benefit_type_id for the request body. onResult appends parsed entries to the list
 * created in the constructor, which getBenefitList returns.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.GuessPrice;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户权益列表
 */
public class GetUserBenefitProcess extends BaseProcess {

	private String url = "/benefit/user_benefit_list.html";
	/**
	 * Sent as thing_type, and because it is an int, an unset value goes out as 0.
	 */
	private int benefitThingType;
	/**
	 * Sent as benefit_type_id, and org.json's put drops the key when this is null.
	 */
	private String benefitTypeId;
	private List<GuessPrice> benefitList;

	public GetUserBenefitProcess() {

		benefitList = new ArrayList<GuessPrice>();
	}

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("thing_type", benefitThingType);
			jsonObject.put("benefit_type_id", benefitTypeId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	@Override
	protected void onResult(JSONObject result) {
		int resultCode = result.optInt("result_code");
		this.setProcessStatus(resultCode);
		if (resultCode == 0) {
			try {
				// 成功
				JSONArray benefitArray = result.getJSONArray("body");
				// An exception mid-array stops the loop but keeps the entries already added.
				for (int i = 0; i < benefitArray.length(); i++) {

					JSONObject benefitObject = benefitArray.getJSONObject(i);
					GuessPrice benefit = new GuessPrice();
					benefit.setBenefitId(benefitObject.optString("id"));
					benefit.setBenefitName(benefitObject.optString("name"));
					benefit.setBenefitStatus(benefitObject.optInt("status"));
					benefit.setBenefitPostOpFlag(benefitObject.optInt("post_op_flag"));
					benefit.setBenefitSourceId(benefitObject.optString("source_id"));
					benefit.setBenefitCreateTime(benefitObject.optString("create_time"));
					benefit.setLogoUrl(benefitObject.optString("logo_url"));
					benefit.setBgUrl(benefitObject.optString("bg_url"));
					benefit.setAndroidUrl(benefitObject.optString("android_url"));
					benefit.setiOSUrl(benefitObject.optString("ios_url"));
					benefit.setExpireTime(benefitObject.optString("expire_time"));
					benefit.setValue(benefitObject.optString("value"));
					benefit.setBenefitDescription(benefitObject.optString("description"));
					benefit.setConsumeCode(benefitObject.optString("consume_code"));
					benefit.setConsumeUrl(benefitObject.optString("consume_url"));

					// Appends rather than replaces, so repeated responses on one instance
					// accumulate.
					benefitList.add(benefit);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public void setBenefitThingType(int benefitThingType) {
		this.benefitThingType = benefitThingType;
	}

	public void setBenefitTypeId(String benefitTypeId) {
		this.benefitTypeId = benefitTypeId;
	}

	public List<GuessPrice> getBenefitList() {
		return benefitList;
	}
}
