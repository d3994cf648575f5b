/*
 * Requests a login-free mall address from the server with no request parameters. It records the
 * status from result_code, and on code 0 keeps body.autologin_url for ShoppingLogic to read after
 * run completes.
 */
package com.zaldefen.guess.business.store.protocol;

import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONObject;

/**
 * 获取兑换的URL
 */
public class GetAutoLoginUrlProcess extends BaseProcess {

    private String url = "/mall/get_duiba_autologin_url.html";
    private String autoLoginUrl;


    @Override
    protected String getRequestUrl() {
        return url;
    }

    @Override
    protected String getInfoParameter() {
        // No info parameter is sent for this request.
        return null;
    }

    @Override
    protected void onResult(JSONObject result) {
        int resultCode = result.optInt("result_code");
        setProcessStatus(resultCode);
        if (resultCode == 0) {
            // For any non-zero code this stays null, which the getter then returns.
            autoLoginUrl = result.optJSONObject("body").optString("autologin_url");
        }
    }

    @Override
    protected String getFakeResult() {
        return null;
    }

    public String getAutoLoginUrl() {
        return autoLoginUrl;
    }

}
