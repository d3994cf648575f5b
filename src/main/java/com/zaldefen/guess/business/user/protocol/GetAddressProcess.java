/*
 * Fetches the address list and turns the reply's body array into Address objects that callers read
 * through getAddressList. No request body is built. onResult records result_code, then fills the
 * list only for code 0, and otherwise sets the InfoNoData status.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.Address;
import com.zaldefen.guess.business.common.protocol.ProcessStatus;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAddressProcess extends BaseProcess {
    private String url = "/user/address_list.html";


    /**
     * The list is created once and never cleared, so every handled reply appends to it; reusing
     * one instance for two calls doubles the entries.
     */
    private List<Address> addressList = new ArrayList<>();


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
        int value = result.optInt("result_code");
        setProcessStatus(value);
        // optInt gives 0 for a missing result_code, so a reply without a code still goes down the
        // parsing branch.
        if(value == 0){
            JSONArray addressArrary = result.optJSONArray("body");
            // The null check stops the loop when body is absent or not an array, leaving the list
            // empty.
            for(int i=0;addressArrary != null && i<addressArrary.length();i++){
                try {
                    // getJSONObject throws for a non-object element; the catch skips just that
                    // element, so a body of three entries whose second is a plain string yields
                    // two addresses.
                    JSONObject addressObject = addressArrary.getJSONObject(i);
                    Address address = new Address();
                    // Missing text fields become empty strings and a missing is_default becomes 0.
                    address.setAddressId(addressObject.optString("id"));
                    address.setDetailAddress(addressObject.optString("detail_address"));
                    address.setIsDefault(addressObject.optInt("is_default"));
                    address.setCellNum(addressObject.optString("cell_num"));
                    address.setReceiver(addressObject.optString("receiver"));
                    addressList.add(address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else{
            // This is called after setProcessStatus, so for any non-zero code InfoNoData is the
            // last status this method writes.
            setStatus(ProcessStatus.Status.InfoNoData);
        }
    }

    public List<Address> getAddressList(){
        return addressList;
    }

    @Override
    protected String getFakeResult() {
        return null;
    }
}
