/*
 * Sends one address id to the delete-address path and records the reply's result code.
 * setAddressId must be called before the body is built, because a null id drops the id key and the
 * body becomes an empty object.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAddressProcess extends BaseProcess {
    private String url = "/user/delete_address.html";
    private String addressId;

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    @Override
    protected String getRequestUrl() {
        return url;
    }

    @Override
    protected String getInfoParameter() {
        JSONObject o = new JSONObject();
        try {
            o.put("id",addressId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    @Override
    protected void onResult(JSONObject result) {
        // A missing result_code reads as 0 through optInt.
        int value = result.optInt("result_code");
        setProcessStatus(value);
    }

    @Override
    protected String getFakeResult() {
        return null;
    }
}
