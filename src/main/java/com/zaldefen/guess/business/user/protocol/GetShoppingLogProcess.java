/*
 * Fetches the exchange order records and maps each into a ShoppingLog holding the time, status,
 * the Goods bought and the delivery Address. setShoppingLog must be called before the request body
 * is built, because its shopping time and size become the create_time and size parameters. Each
 * successful reply appends to the list created in the constructor, which getShoppingLogList
 * returns.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.Address;
import com.zaldefen.guess.business.common.module.Goods;
import com.zaldefen.guess.business.common.module.ShoppingLog;
import com.zaldefen.guess.framework.protocol.BaseProcess;
import com.zaldefen.guess.framework.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换记录
 */
public class GetShoppingLogProcess extends BaseProcess {

	private String url = "/user/my_order_list.html";
	private List<ShoppingLog> shoppingLogList;
	/**
	 * Holds only the request criteria, while parsed records are separate instances.
	 */
	private ShoppingLog shoppingLog;

	public GetShoppingLogProcess() {
		shoppingLogList = new ArrayList<ShoppingLog>();
	}

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Sends the criteria's shopping time value as create_time, together with the requested
			// size.
			jsonObject.put("create_time", shoppingLog.getShoppingTimeSec());
			jsonObject.put("size", shoppingLog.getSize());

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
			// 成功
			JSONArray shoppingLogArray = result.optJSONArray("body");
			// The null check in the loop condition makes a missing body produce no records.
			for (int i = 0; shoppingLogArray != null && i < shoppingLogArray.length(); i++) {
				// Each record has its own try, so one malformed element is skipped and later ones
				// are still parsed.
				try {
					JSONObject shoppingLogJsonObject = shoppingLogArray.getJSONObject(i);

					// This local shadows the field, so the criteria object is never overwritten by
					// parsed data.
					ShoppingLog shoppingLog = new ShoppingLog();
					shoppingLog.setShoppingTimeSec(shoppingLogJsonObject.optLong("create_time"));
					// The readable date is built through DateTimeUtil from a Date made directly
					// from the create_time number.
					shoppingLog.setShoppingTimeStr(DateTimeUtil.formatByyyyyMMddChinese(new Date(shoppingLog.getShoppingTimeSec())));
					shoppingLog.setStatus(shoppingLogJsonObject.optInt("status"));
					Goods goods = new Goods();
					goods.setPrice(shoppingLogJsonObject.optInt("price"));
					goods.setPriceType(shoppingLogJsonObject.optInt("price_type"));
					goods.setName(shoppingLogJsonObject.optString("name"));
					goods.setImageUrl(shoppingLogJsonObject.optString("image_url"));
					shoppingLog.setGoods(goods);
					Address address = new Address();
					address.setDetailAddress(shoppingLogJsonObject.optString("address"));
					address.setCellNum(shoppingLogJsonObject.optString("cell_num"));
					address.setReceiver(shoppingLogJsonObject.optString("receiver"));
					shoppingLog.setAddress(address);
					shoppingLogList.add(shoppingLog);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	protected String getFakeResult() {
		return null;
	}

	public List<ShoppingLog> getShoppingLogList() {
		return shoppingLogList;
	}
	public void setShoppingLog(ShoppingLog shoppingLog){
		this.shoppingLog = shoppingLog;
	}
}
