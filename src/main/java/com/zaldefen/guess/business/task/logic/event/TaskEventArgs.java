/*
 * Carries the result of a task operation to listeners: the status code kept by StatusEventArgs
 * plus an optional User and optional task or reward-task lists. The code is fixed at construction,
 * and is Success when only a user is given. The lists stay null until their setters run, so
 * readers must null-check them.
 */
package com.zaldefen.guess.business.task.logic.event;

import com.zaldefen.guess.business.common.module.RewardTask;
import com.zaldefen.guess.business.common.module.Task;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;

import java.util.List;

public class TaskEventArgs extends StatusEventArgs {
    private User result = null;

    private List<Task> taskList = null;

    private List<RewardTask> rewardTaskList = null;

    public TaskEventArgs(User user) {
        super(OperErrorCode.Success);
        this.result = user;
    }

    public TaskEventArgs(User user, OperErrorCode errCode) {
        super(errCode);
        this.result = user;
    }

    /**
     * Leaves the user result null, so getResult returns null unless setResult is called later.
     */
    public TaskEventArgs(OperErrorCode errCode) {
        super(errCode);
    }

    public User getResult() {
        return result;
    }
    public OperErrorCode getErrCode(){
        return super.getErrCode();
    }
    public void setResult(User result) {
        this.result = result;
    }

    public List<Task> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<Task> taskList) {
        this.taskList = taskList;
    }

    public List<RewardTask> getRewardTaskList() {
        return rewardTaskList;
    }

    public void setRewardTaskList(List<RewardTask> rewardTaskList) {
        this.rewardTaskList = rewardTaskList;
    }
}
