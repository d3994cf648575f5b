/*
 * Sends a friend id together with a group id to the delete-in-group path and records the reply's
 * result code. Both setters should run before the body is built. Either id left null is dropped
 * from the body by org.json, so the request can name only the friend, only the group or neither.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONObject;

public class DeleteFriendFromGroupProcess extends BaseProcess {
    private String url = "/user/delete_friend_in_group.html";
    private String friendId;
    private String groupId;

    @Override
    protected String getRequestUrl() {
        return url;
    }

    @Override
    protected String getInfoParameter() {
        JSONObject object = new JSONObject();

        try {
            object.put("friend_id", friendId);
            object.put("group_id", groupId);

        }catch (Exception e){
            e.printStackTrace();
        }


        return object.toString();
    }

    @Override
    protected void onResult(JSONObject result) {
        // optInt turns a missing result_code into 0.
        int value = result.optInt("result_code");
        setProcessStatus(value);
    }

    @Override
    protected String getFakeResult() {
        return null;
    }

    public void setFriendId(String friendId){
        this.friendId = friendId;
    }
    public void setGroupId(String groupId){
        this.groupId = groupId;
    }
}
