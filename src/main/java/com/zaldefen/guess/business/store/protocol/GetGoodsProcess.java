/*
 * Queries the mall goods list. setGoods must be called before run, because getInfoParameter reads
 * the query Goods for order position, page size, query type and price type. The response body
 * array is mapped element by element into new Goods objects collected in goodsList, which
 * ShoppingLogic reads in its callback. A non-zero result_code is first recorded through
 * setProcessStatus and then replaced by InfoNoData.
 */
package com.zaldefen.guess.business.store.protocol;

import com.zaldefen.guess.business.common.module.Goods;
import com.zaldefen.guess.business.common.protocol.ProcessStatus;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取基础商品
 */
public class GetGoodsProcess extends BaseProcess {

    private String url = "/mall/goods_list.html";
    private List<Goods> goodsList;
    private Goods goods;

    public GetGoodsProcess() {
        // Empty from the start, so callers get an empty list rather than null on failure.
        goodsList = new ArrayList<Goods>();
    }

    @Override
    protected String getRequestUrl() {
        return this.url;
    }

    @Override
    protected String getInfoParameter() {
        final JSONObject requestObj = new JSONObject();
        try {
            // order_num is sent only when it is 0 or more; for example, -1 leaves it out, and only
            // size, query_type and price_type are sent.
            if (goods.getOrderNum() > -1) {
                requestObj.put("order_num", goods.getOrderNum());
            }
            requestObj.put("size", goods.getSize());
            requestObj.put("query_type", goods.getQueryType());
            requestObj.put("price_type", goods.getPriceType());

        } catch (JSONException e) {
            // If a put fails, the object built so far is still serialized and sent.
            e.printStackTrace();
        }
        return requestObj.toString();
    }

    @Override
    protected void onResult(JSONObject result) {
        int resultCode = result.optInt("result_code");
        setProcessStatus(resultCode);
        if (resultCode == 0) {
            JSONArray bodyArray = result.optJSONArray("body");
            JSONObject bodyObject;
            // A null body ends the loop at once and leaves the list empty.
            for (int i = 0; bodyArray != null && i < bodyArray.length(); i++) {
                try {
                    bodyObject = bodyArray.getJSONObject(i);
                    // This local shadows the query field goods; each element gets its own
                    // instance, and the query object is left untouched.
                    Goods goods = new Goods();
                    goods.setGoodsId(bodyObject.optString("id"));
                    goods.setName(bodyObject.optString("name"));
                    goods.setPriceType(bodyObject.optInt("price_type"));
                    goods.setPrice(bodyObject.optInt("price"));
                    goods.setImageUrl(bodyObject.optString("image_url"));
                    goods.setDetailUrl(bodyObject.optString("url"));
                    goods.setBalance(bodyObject.optInt("balance"));
                    goods.setSaleNum(bodyObject.optInt("sale_num"));
                    goods.setDescription(bodyObject.optString("description"));
                    // optLong yields 0 for a missing order_num.
                    goods.setOrderNum(bodyObject.optLong("order_num"));
                    goods.setThumbnailUrl(bodyObject.optString("thumbnail_url"));
                    goods.setRewardLowerLimit(bodyObject.optInt("reward_lower_limit"));
                    goods.setPlatformType(bodyObject.optInt("platform_type"));
                    goodsList.add(goods);
                } catch (JSONException e) {
                    // An element that is not a JSON object is skipped, and parsing continues with
                    // the next one.
                    e.printStackTrace();
                }
            }
        } else {
            // Overrides the status set from result_code, so any non-zero code reaches
            // ShoppingLogic as whatever OperErrorCode InfoNoData maps to.
            setStatus(ProcessStatus.Status.InfoNoData);
        }
    }

    @Override
    protected String getFakeResult() {
        return null;
    }

    /**
     * 添加购物实体类信息
     *
     * @param goods 购物实体类
     */
    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    /**
     * 获取商品的列表
     *
     * @return 返回商品的列表
     */
    public List<Goods> getGoodsList() {
        return goodsList;
    }
}
