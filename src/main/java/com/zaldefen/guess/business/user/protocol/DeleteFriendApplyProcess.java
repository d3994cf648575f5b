/*
 * Sends a friend-apply id to the delete path and records the reply's result code. setFriendApplyId
 * must be called first; if it is not, friend_apply_id is missing and the server receives an empty
 * object.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONObject;

public class DeleteFriendApplyProcess extends BaseProcess {
    private String url = "/user/delete_friend_apply.html";
    private String friendApplyId;

    @Override
    protected String getRequestUrl() {
        return url;
    }

    @Override
    protected String getInfoParameter() {
        JSONObject object = new JSONObject();

        try {
            object.put("friend_apply_id", friendApplyId);
        }catch (Exception e){
            e.printStackTrace();
        }

        return object.toString();
    }

    @Override
    protected void onResult(JSONObject result) {
        // optInt reports a reply without result_code as code 0.
        int value = result.optInt("result_code");
        setProcessStatus(value);
    }

    @Override
    protected String getFakeResult() {
        return null;
    }

    public void setFriendApplyId(String friendApplyId){
        this.friendApplyId = friendApplyId;
    }
}
