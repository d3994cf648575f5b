/*
 * Task and reward operations: each public method builds one request process, fills in its
 * parameters and runs it with a callback. When the response arrives, the callback maps the process
 * status to an OperErrorCode and fires it to the caller's listener. Where the request returns a
 * list, that list is attached in a UserEventArgs. Factory lets BaseLogic's factory mechanism
 * create instances.
 */
package com.zaldefen.guess.business.task.logic;

import com.zaldefen.guess.business.common.protocol.ProcessStatus;
import com.zaldefen.guess.business.task.protocol.MyRewardListProcess;
import com.zaldefen.guess.business.task.protocol.MyTaskListProcess;
import com.zaldefen.guess.business.task.protocol.ReceiveRewardProcess;
import com.zaldefen.guess.business.task.protocol.RewardListProcess;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.logic.BaseLogic;
import com.zaldefen.guess.framework.protocol.ResponseListener;

public class TaskLogic extends BaseLogic {
    public static class Factory implements BaseLogic.Factory{
        @Override
        public BaseLogic create() {
            return new TaskLogic();
        }
    }

    public void getTaskList(int type, final EventListener listener) {
        // The process is final so the callback can read its status and result once the response
        // arrives.
        final MyTaskListProcess process = new MyTaskListProcess();
        process.setType(type);
        process.run(new ResponseListener() {
            @Override
            public void onResponse(String requestId) {
                // The error code is derived from the status even on failure, so listeners get an
                // event then too and must check the code before using the task list.
                OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
                UserEventArgs args = new UserEventArgs(errorCode);
                args.setTaskList(process.getTaskList());
                fireEvent(listener, args);
            }
        });
    }

    public void receiveReward(int type, String code, final EventListener listener) {
        final ReceiveRewardProcess process = new ReceiveRewardProcess();
        process.setType(type);
        process.setCode(code);
        process.run(new ResponseListener() {
            @Override
            public void onResponse(String requestId) {
                OperErrorCode errorCode = ProcessStatus.convertFromStatus(process.getStatus());
                // Receiving a reward returns no data, so only the status code is fired.
                fireStatusEvent(listener, errorCode);
            }
        });
    }

    /**
     * createTime and size are passed to the process unchanged; createTime is a boxed Long, so null
     * is accepted here.
     */
    public void getRewardTaskList(Long createTime, int size, final EventListener listener) {
        final RewardListProcess process = new RewardListProcess();
        process.setCreateTime(createTime);
        process.setSize(size);
        process.run(new ResponseListener() {
            @Override
            public void onResponse(String requestId) {
                OperErrorCode errCode = ProcessStatus.convertFromStatus(process.getStatus());
                UserEventArgs userEventArgs = new UserEventArgs(errCode);
                userEventArgs.setRewardTaskList(process.getRewardTaskList());
                fireEvent(listener, userEventArgs);
            }
        });
    }

    /**
     * Same flow as getRewardTaskList but with MyRewardListProcess; its result goes through the
     * same setRewardTaskList, so listeners read both lists the same way.
     */
    public void getMyRewardTaskList(Long createTime, int size, final EventListener listener) {
        final MyRewardListProcess process = new MyRewardListProcess();
        process.setCreateTime(createTime);
        process.setSize(size);
        process.run(new ResponseListener() {
            @Override
            public void onResponse(String requestId) {
                OperErrorCode errCode = ProcessStatus.convertFromStatus(process.getStatus());
                UserEventArgs userEventArgs = new UserEventArgs(errCode);
                userEventArgs.setRewardTaskList(process.getRewardTaskList());
                fireEvent(listener, userEventArgs);
            }
        });
    }
}
