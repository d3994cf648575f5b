/*
 * Places an order for one goods entry. setGoods must be called before run, since getInfoParameter
 * reads the id, price type, price, address and quantity from it. That JSON is RSA-encrypted with
 * the public key from Cache and sent as the parameter, and the reply contributes only its
 * result_code as the process status.
 */
package com.zaldefen.guess.business.store.protocol;

import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.module.Goods;
import com.zaldefen.guess.framework.protocol.BaseProcess;
import com.elvarex.common.security.RSACoder;

import org.json.JSONObject;

/**
 * 购买商品流程
 */
public class ShoppingGoodsProcess extends BaseProcess {
    private String url = "/mall/buy_goods.html";
    private Goods goods;

    public ShoppingGoodsProcess() {

    }

    @Override
    protected String getRequestUrl() {
        return this.url;
    }

    @Override
    protected String getInfoParameter() {
        final JSONObject requestObj = new JSONObject();
        String encryptText;
        try {
            // If goods is null, the exception thrown here is caught below and yields a null
            // parameter.
            requestObj.put("goods_id", goods.getGoodsId());
            requestObj.put("price_type", goods.getPriceType());
            requestObj.put("price", goods.getPrice());
            requestObj.put("address_id", goods.getAddressId());
            requestObj.put("buy_num", goods.getBuyNum());
            encryptText = RSACoder.getInstance().encryptByPublicKey(requestObj.toString(), Cache.getInstance().getPublicKey());
        } catch (Exception e) {
            // Any exception, whether from JSON, a null goods or encryption, turns the parameter
            // into null.
            e.printStackTrace();
            encryptText = null;
        }
        return encryptText;
    }

    @Override
    protected void onResult(JSONObject result) {
        // Nothing from the body is kept; callers learn only the status.
        int resultCode = result.optInt("result_code");
        setProcessStatus(resultCode);
    }

    @Override
    protected String getFakeResult() {
        return null;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

}
