/*
 * Buys a diamond package. The diamond id and payment string set beforehand are packed into JSON,
 * encrypted with RSA under the public key held in Cache, and the ciphertext becomes the request
 * parameter. Only result_code is read back, and it becomes the process status that ShoppingLogic
 * converts.
 */
package com.zaldefen.guess.business.store.protocol;

import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.framework.protocol.BaseProcess;
import com.elvarex.common.security.RSACoder;

import org.json.JSONObject;

/**
 * 购买钻石流程
 */
public class ShoppingDiamondProcess extends BaseProcess {
    private String url = "/mall/buy_diamond.html";
    private int payBonusValue = 0;  //使用的代金卷的值,暂时为0
    private String diamondId;
    private String payEncrypt;

    @Override
    protected String getRequestUrl() {
        return this.url;
    }

    @Override
    protected String getInfoParameter() {
        final JSONObject requestObj = new JSONObject();
        String encryptText;
        try {
            requestObj.put("diamond_id", this.diamondId);
            requestObj.put("pay_encrypt", this.payEncrypt);
            // The whole JSON text is encrypted, so neither field is sent in plain form; the public
            // key is taken from Cache at the moment the parameter is built.
            encryptText = RSACoder.getInstance().encryptByPublicKey(requestObj.toString(), Cache.getInstance().getPublicKey());
        } catch (Exception e) {
            // Any failure, whether in JSON building or in encryption, makes the parameter null
            // instead of propagating the exception.
            e.printStackTrace();
            encryptText = null;
        }
        return encryptText;
    }

    @Override
    protected void onResult(JSONObject result) {
        int resultCode = result.optInt("result_code");
        setProcessStatus(resultCode);
    }

    @Override
    protected String getFakeResult() {
        return null;
    }

    public void setDiamondId(String diamondId) {
        this.diamondId = diamondId;
    }

    public void setPayEncrypt(String payEncrypt) {
        this.payEncrypt = payEncrypt;
    }
}
