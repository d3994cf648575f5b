/*
 * Builds the request that adds friends to an existing group, identified by id, and reads back its
 * result code. The caller sets the group id and the friend list, getInfoParameter serialises them,
 * and onResult passes result_code to setProcessStatus. Both setters must be called before the body
 * is built.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFriendToGroupProcess extends BaseProcess {
    private String url = "/user/add_friend_to_group.html";
    private String groupId;
    private List<User> mUserGroupFriends;

    @Override
    protected String getRequestUrl() {
        return url;
    }

    @Override
    protected String getInfoParameter() {
        JSONObject object = new JSONObject();
        try {
            object.put("group_id",groupId);
            // friend_ids appears only when the list has entries, and the ids keep the list's
            // order. A list that was never set makes size() throw inside the try, so the body
            // carries only group_id.
            if(mUserGroupFriends.size() > 0){
                JSONArray friendsArray = new JSONArray();
                int length = mUserGroupFriends.size();
                for(int i=0;i<length;i++){
                    friendsArray.put(mUserGroupFriends.get(i).getUserId());
                }
                object.put("friend_ids",friendsArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    @Override
    protected void onResult(JSONObject result) {
        // A missing or non-numeric result_code reads as 0 through optInt.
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
    public void setmUserGroupFriends(List<User> list){
        this.mUserGroupFriends = list;
    }
}
