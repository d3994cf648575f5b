package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONObject;

/**
 * Fetches the user's balances and exposes them as a fresh User through getUser. No request body is
 * built. onResult records result_code and, for code 0, copies the body's bonus, score, experience,
 * diamond, coupon and resource values into a new User.
 */
public class GetAssetProcess extends BaseProcess{
    private String url = "/user/get_asset.html";
    private User user;

    @Override
    protected String getRequestUrl() {
        return url;
    }

    @Override
    protected String getInfoParameter() {
        return null;
    }

    @Override
    protected void onResult(JSONObject result) {
        try {
            int resultCode = result.optInt("result_code");
            setProcessStatus(resultCode);
            if(resultCode == 0){
                JSONObject jsonObject = result.optJSONObject("body");
                // The User is created before body is read, so if body is missing, optJSONObject
                // returns null, the next line throws into the catch, and getUser returns a User
                // with no balances set.
                user = new User();
                // Missing numeric fields follow org.json defaults: NaN for bonus_balance and 0 for
                // the long values.
                user.setBonusBalance(jsonObject.optDouble("bonus_balance"));
                user.setScoreBalance(jsonObject.optLong("score_balance"));
                user.setEmpiricValue(jsonObject.optLong("empiric_value"));
                user.setDiamondBalance(jsonObject.optLong("diamond_balance"));
                user.setCouponBalance(jsonObject.optLong("coupon_balance"));
                user.setResourceBalance(jsonObject.optLong("resource_balance"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getFakeResult() {
        return null;
    }

    /**
     * Returns null until a reply with code 0 has been handled.
     */
    public User getUser(){
        return user;
    }
}
