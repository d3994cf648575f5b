/*
 * Sends an address record and reads back a result code. setAddress must be called first, because
 * getInfoParameter reads receiver, cell number and detail text from that object and onResult
 * passes result_code to setProcessStatus.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.Address;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewAddressProcess extends BaseProcess {
    private String url = "/user/add_address.html";
    private Address address;


    @Override
    protected String getRequestUrl() {
        return url;
    }

    @Override
    protected String getInfoParameter() {
        JSONObject object = new JSONObject();

        try {
            // id is written only when the address already carries one; a null id leaves the key
            // out.
            if(address.getAddressId() != null){
                object.put("id",address.getAddressId());
            }
            object.put("receiver",address.getReceiver());
            object.put("cell_num",address.getCellNum());
            object.put("detail_address",address.getDetailAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    @Override
    protected void onResult(JSONObject result) {
        int value = result.optInt("result_code");
        setProcessStatus(value);
    }

    @Override
    protected String getFakeResult() {
        return null;
    }

    public void setAddress(Address address){
        this.address = address;
    }
}
