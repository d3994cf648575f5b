/*
 * Fetches the user's benefit prize list: no request body is sent, and onResult turns each element
 * of the response's body array into a GuessPrice held in a list that callers read through
 * getGuessPrices once the process has finished.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.GuessPrice;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserBenefitPriceListProcess extends BaseProcess {
	protected String getRequestUrl() {
		return url;
	}

	protected String getInfoParameter() {
		return null;
	}

	protected void onResult(JSONObject result) {
		try {
			int resultCode = result.optInt("result_code");
			setProcessStatus(resultCode);

			// The list is only rebuilt when the code is 0; since optInt returns 0 for a missing
			// result_code, a response without that key is parsed as well.
			if (resultCode == 0) {
				JSONArray jsonArray = result.optJSONArray("body");
				if (jsonArray != null) {
					int len = jsonArray.length();
					// A new list replaces any earlier one on each successful response; when the
					// body array is absent, the previous list, or null, stays in place.
					guessPrices = new ArrayList<GuessPrice>();
					for (int i = 0; i < len; i++) {
						// getJSONObject throws if an element is not an object; the catch below
						// then leaves the list holding only the entries parsed before that
						// element.
						JSONObject guessPriceJson = jsonArray.getJSONObject(i);
						GuessPrice guessPrice = new GuessPrice();
						guessPrice.setPriceType(guessPriceJson.optInt("prize_type"));
						guessPrice.setUserPriceId(guessPriceJson.optString("user_prize_id"));

						guessPrice.setBenefitEntityId(guessPriceJson.optString("benefit_entity_id"));
						guessPrice.setBenefitName(guessPriceJson.optString("benefit_name"));
						guessPrice.setPriceNum(guessPriceJson.optInt("prize_num"));
						guessPrice.setBenefitGoodsType(guessPriceJson.optInt("benefit_goods_type"));
						guessPrice.setBenefitId(guessPriceJson.optString("benefit_id"));
						guessPrice.setBenefitTypeId(guessPriceJson.optString("benefit_type_id"));
						guessPrice.setLogoUrl(guessPriceJson.optString("logo_url"));
						guessPrice.setBgUrl(guessPriceJson.optString("bg_url"));
						guessPrice.setAndroidUrl(guessPriceJson.optString("android_url"));
						guessPrice.setiOSUrl(guessPriceJson.optString("ios_url"));
						guessPrice.setValue(guessPriceJson.optString("value"));
						guessPrice.setDescription(guessPriceJson.optString("description"));
						guessPrices.add(guessPrice);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected String getFakeResult() {
		return null;
	}

	private List<GuessPrice> guessPrices;
	private String url = "/user/user_benefit_prize_list.html";

	public List<GuessPrice> getGuessPrices() {
		return guessPrices;
	}
}
