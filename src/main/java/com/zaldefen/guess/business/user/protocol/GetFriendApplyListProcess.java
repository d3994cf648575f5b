/*
 * Fetches the pending friend applications and maps each body element to a User. Each User holds
 * the application id, the applicant's friend id, profile fields, confirm state and creation time.
 * No request parameters are sent, so the call needs no setup. onResult records result_code as the
 * status, and getUsers then returns the parsed list.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新的朋友列表
 */
public class GetFriendApplyListProcess extends BaseProcess {

    /**
     * Stays null until a successful response carries a body array, and an empty array yields an
     * empty list.
     */
    private List<User> users;
    private String url = "/user/get_friend_apply_list.html";


    @Override
    protected String getRequestUrl() {
        return url;
    }

    @Override
    protected String getInfoParameter() {
        // Null means the request carries no info parameters.
        return null;
    }

    @Override
    protected void onResult(JSONObject result) {
        try {
            int resultCode = result.optInt("result_code");
            this.setProcessStatus(resultCode);
            if (resultCode == 0) {
                // 成功
                JSONArray jsonArray = result.optJSONArray("body");
                if (jsonArray != null) {
                    users = new ArrayList<User>();
                    for (int i = 0, size = jsonArray.length(); i < size; i++) {
                        User user = new User();
                        // Any exception here ends the loop through the outer catch, leaving the
                        // applications parsed so far in the list.
                        JSONObject friendApplyJson = jsonArray.getJSONObject(i);
                        user.setApplyId(friendApplyJson.optString("id"));
                        user.setFriendId(friendApplyJson.optString("friend_id"));
                        user.setPortraitURL(friendApplyJson.optString("portrait_url"));
                        user.setNickName(friendApplyJson.optString("nickname"));
                        user.setGender(friendApplyJson.optInt("gender"));
                        user.setConfirm(friendApplyJson.optInt("confirm"));
                        user.setCreateTime(friendApplyJson.optString("create_time"));
                        users.add(user);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getFakeResult() {
        return null;
    }

    public List<User> getUsers() {
        return this.users;
    }
}
