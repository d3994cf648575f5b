/*
 * Sends one user id to the concern path and records the reply's result code. setUserId must be
 * called first; an unset id leaves user_id out of the body because org.json ignores null values.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONException;
import org.json.JSONObject;

public class ConcernVipProcess extends BaseProcess{
    private String url = "/user/concern.html";
    private String userId;
    @Override
    protected String getRequestUrl() {
        return url;
    }

    @Override
    protected String getInfoParameter() {
        JSONObject o = new JSONObject();
        try {
            o.put("user_id",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    @Override
    protected void onResult(JSONObject result) {
        // optInt maps a missing or non-numeric result_code to 0.
        int value = result.optInt("result_code");
        setProcessStatus(value);
    }

    @Override
    protected String getFakeResult() {
        return null;
    }

    public void setUserId(String userId){
        this.userId = userId;
    }
}
