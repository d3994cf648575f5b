/*
 * Builds the request that creates a friend group and reads back its result code. The caller sets a
 * group name and a member list, getInfoParameter turns them into a JSON body, and onResult passes
 * the reply's result_code to setProcessStatus. Both setters have to be called before the body is
 * built, because getInfoParameter reads both fields.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFriendGroupProcess extends BaseProcess {
    private String url = "/user/add_friend_group.html";
    private String groupName;
    private List<User> mUserGroupFriends;


    @Override
    protected String getRequestUrl() {
        return url;
    }

    @Override
    protected String getInfoParameter() {
        JSONObject object = new JSONObject();
        try {
            // org.json drops a key whose value is null, so an unset group name leaves group_name
            // out of the body.
            object.put("group_name",groupName);
            // friend_ids is added only for a non-empty list, with the ids in list order; two users
            // with ids 7 and 9 give group_name plus friend_ids holding 7 and 9. If the list was
            // never set, size() throws inside the try, the trace is printed and the body holds
            // only group_name.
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
        // optInt returns 0 when result_code is missing or not numeric, so such a reply is reported
        // as code 0.
        int value = result.optInt("result_code");
        setProcessStatus(value);
    }

    @Override
    protected String getFakeResult() {
        return null;
    }

    public void setGroupName(String groupName){
        this.groupName = groupName;
    }
    public void setmUserGroupFriends(List<User> list){
        this.mUserGroupFriends = list;
    }
}
