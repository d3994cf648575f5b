/*
 * Sends a friend request for one user id and records the reply's result code. setFriendId must be
 * called before the body is built; an unset id leaves friend_id out, because org.json drops keys
 * with null values.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONObject;

public class ApplyForFriendProcess extends BaseProcess {
    private String friendId;
    private String url = "/user/apply_friend.html";


    @Override
    protected String getRequestUrl() {
        return url;
    }

    @Override
    protected String getInfoParameter() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("friend_id", friendId);
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject.toString();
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
}
