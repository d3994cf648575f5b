/*
 * Requests a page of reward tasks from the my_reward_list endpoint and turns the JSON reply into
 * RewardTask objects. The caller sets createTime and size, and getRequestUrl and getInfoParameter
 * describe the request. onResult records the reply's status and parses the page, and
 * getRewardTaskList exposes that page afterwards.
 */
package com.zaldefen.guess.business.task.protocol;

import com.zaldefen.guess.business.common.module.RewardTask;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRewardListProcess extends BaseProcess {

    private String url = "/user/my_reward_list.html";
    /**
     * Paging cursor: null asks for the first page, because org.json drops a key whose value is
     * null and the request then carries only size.
     */
    private Long createTime;
    private int size;
    private List<RewardTask> rewardTaskList;

    @Override
    protected String getRequestUrl() {
        return url;
    }

    @Override
    protected String getInfoParameter() {
        JSONObject object = new JSONObject();
        try {
            object.put("create_time", createTime);
            object.put("size", size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected void onResult(JSONObject result) {
        try {
            // optInt gives 0 when result_code is absent or not a number, so such replies take the
            // success branch.
            int resultCode = result.optInt("result_code");
            setProcessStatus(resultCode);

            if (resultCode == 0) {
                JSONArray jsonArray = result.optJSONArray("body");
                if (jsonArray != null) {
                    // A fresh list is built for each successful reply, so each call replaces the
                    // previous page instead of appending to it. Without a body array the field
                    // keeps its old value, which is null on a new instance.
                    rewardTaskList = new ArrayList<>();
                    RewardTask rewardTask;
                    JSONObject rewardJson;
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        // getJSONObject throws for a non-object element; the catch below then ends
                        // parsing and keeps the tasks added so far.
                        rewardJson = jsonArray.getJSONObject(i);
                        rewardTask = new RewardTask();
                        // Through the opt getters, missing string keys become an empty string and
                        // missing numbers become 0.
                        rewardTask.setId(rewardJson.optString("id"));
                        rewardTask.setRewardId(rewardJson.optString("reward_id"));
                        rewardTask.setName(rewardJson.optString("name"));
                        rewardTask.setContent(rewardJson.optString("content"));
                        rewardTask.setNumber(rewardJson.optInt("number"));
                        rewardTask.setDeadline(rewardJson.optLong("deadline"));
                        rewardTask.setRewardType(rewardJson.optInt("reward_type"));
                        rewardTask.setRewardValue(rewardJson.optInt("reward_value"));
                        rewardTask.setCreateTime(rewardJson.optLong("create_time"));
                        rewardTask.setEnterPriseName(rewardJson.optString("enter_name"));
                        rewardTask.setBalance(rewardJson.optInt("balance"));
                        rewardTask.setAuditStatus(rewardJson.optInt("audit_status"));
                        rewardTask.setIsFinish(rewardJson.optInt("is_finished"));
                        rewardTaskList.add(rewardTask);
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

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<RewardTask> getRewardTaskList() {
        return rewardTaskList;
    }
}
