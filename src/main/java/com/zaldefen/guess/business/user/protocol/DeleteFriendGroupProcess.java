/*
 * Sends one group id to the delete-group path and records the reply's result code. setGroupId has
 * to be called before the body is built; otherwise group_id is absent and the body is an empty
 * object.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONObject;

public class DeleteFriendGroupProcess extends BaseProcess {
    private String groupId;
    private String url = "/user/delete_friend_group.html";

    @Override
    protected String getRequestUrl() {
        return url;
    }

    @Override
    protected String getInfoParameter() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_id", groupId);
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject.toString();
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
    public void setGroupId(String groupId){
        this.groupId = groupId;
    }
}
