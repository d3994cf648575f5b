/*
 * Fetches the task list for a given type and turns each element of the reply body into a Task. The
 * caller sets type, and getInfoParameter sends it as the only request field. onResult appends the
 * parsed tasks to taskList, which getTaskList returns.
 */
package com.zaldefen.guess.business.task.protocol;

import com.zaldefen.guess.business.common.module.Task;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTaskListProcess extends BaseProcess {
    private String url = "/user/my_task_list.html";
    private int type;
    /**
     * Created up front, so getTaskList never returns null. onResult appends rather than replaces,
     * so reusing one instance accumulates tasks across replies.
     */
    private List<Task> taskList = new ArrayList<>();

    @Override
    protected String getRequestUrl() {
        return url;
    }

    @Override
    protected String getInfoParameter() {
        JSONObject jsonObject = new JSONObject();
        try {
            // type is a primitive int, so the key is always sent, as 0 when setType was never
            // called.
            jsonObject.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected void onResult(JSONObject result) {
        try {
            // A missing or non-numeric result_code reads as 0 and counts as success.
            int value = result.optInt("result_code");
            setProcessStatus(value);

            if (value == 0) {
                JSONObject taskJson;
                JSONArray jsonArray = result.optJSONArray("body");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    Task task;
                    for (int i = 0; i < length; i++) {
                        // A non-object element throws; the outer catch stops the loop and leaves
                        // the tasks already appended in place.
                        taskJson = jsonArray.getJSONObject(i);
                        task = new Task();
                        task.setName(taskJson.optString("name"));
                        task.setCode(taskJson.optString("code"));
                        task.setFinishValue(taskJson.optInt("finish_value"));
                        task.setFinishedValue(taskJson.optInt("finished_value"));
                        task.setStatus(taskJson.optInt("status"));
                        task.setScoreNum(taskJson.optInt("score_num"));
                        task.setPrompt(taskJson.optString("prompt"));
                        task.setReceiveStatus(taskJson.optInt("receive_status"));
                        taskList.add(task);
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

    public void setType(int type) {
        this.type = type;
    }


    public List<Task> getTaskList() {
        return taskList;
    }
}
