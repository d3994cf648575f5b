/*
 * Fetches the diamond price list with no request parameters and turns each element of the body
 * array into a DiamondPrice holding an id, price and diamond count. ShoppingLogic reads the list
 * after run finishes and passes it to the listener.
 */
package com.zaldefen.guess.business.store.protocol;

import com.zaldefen.guess.business.common.module.DiamondPrice;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钻石价格列表,获取到的金额后买钻石时需要使用
 */
public class GetDiamondInfoProcess extends BaseProcess {

    private String url = "/mall/diamond_list.html";
    private List<DiamondPrice> diamondPriceList;

    public GetDiamondInfoProcess() {
        // Starts empty, so getDiamondPriceList never returns null, even when the request fails or
        // the body has no entries.
        diamondPriceList = new ArrayList<>();
    }

    @Override
    protected String getRequestUrl() {
        return this.url;
    }

    @Override
    protected String getInfoParameter() {
        return null;
    }

    @Override
    protected void onResult(JSONObject result) {
        int resultCode = result.optInt("result_code");
        setProcessStatus(resultCode);
        if (resultCode == 0) {
            JSONArray bodyArray = result.optJSONArray("body");
            // A missing or non-array body makes optJSONArray return null, and the loop condition
            // stops at once, leaving the list empty.
            for (int i = 0; bodyArray != null && i < bodyArray.length(); i++) {
                try {
                    JSONObject bodyObject = bodyArray.getJSONObject(i);
                    DiamondPrice diamondPrice = new DiamondPrice();
                    diamondPrice.setId(bodyObject.optString("id"));
                    // optInt gives 0 when a key is absent or not numeric, so a partial entry is
                    // still added with zeros.
                    diamondPrice.setPrice(bodyObject.optInt("price"));
                    diamondPrice.setDiamondNum(bodyObject.optInt("diamond_num"));
                    diamondPriceList.add(diamondPrice);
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

    /**
     * 获取钻石的列表
     *
     * @return 返回钻石价钱的列表
     */
    public List<DiamondPrice> getDiamondPriceList() {
        return diamondPriceList;
    }

}
