/*
 * Shows one category of user tasks in a grid and lets the user claim the reward of a finished
 * task. onCreate reads the category from the launching intent, binds an adapter to an initially
 * empty list, then asks TaskLogic for the tasks. The success callback swaps in the returned list,
 * which the activity and the adapter then share. Tapping a finished, unclaimed row marks it
 * claimed locally and calls receiveReward, whose failure callback searches that shared list by
 * task code and reverts the mark. The category also picks the action bar title and whether rows
 * show progress.
 */
package com.zaldefen.guess.business.task.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.Task;
import com.zaldefen.guess.business.task.logic.TaskLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TaskForUserActivity extends BaseActivity {

    /**
     * Task category taken from the intent. It is fixed after onCreate and sent with both the list
     * request and the reward request; the values handled here are 0, 1, 2 and 4.
     */
    private int taskType;
    private GridView taskGridView;
    private TaskGridViewAdapter taskGridViewAdapter;
    /**
     * Starts empty so the grid has something to draw before the reply arrives. It is replaced, not
     * filled, when the list comes back.
     */
    private List<Task> taskList = new ArrayList<Task>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_for_user);
        // A missing extra yields 0, so a launch without it opens the new-user category.
        taskType = getIntent().getIntExtra("task_type_key", 0);

        taskGridView = (GridView)findViewById(R.id.task_grid_view);
        taskGridViewAdapter = new TaskGridViewAdapter();
        taskGridViewAdapter.setTaskList(taskList);
        taskGridView.setAdapter(taskGridViewAdapter);
        // The adapter is attached before the request so the grid is ready when the callback calls
        // notifyDataSetChanged.
        getTaskList();

        initActionBar();
    }

    /**
     * 领取奖励
     * @param taskType 任务类型
     * @param taskCode 任务代码
     */
    private void receiveReward(int taskType, final String taskCode) {
        // Only a failure reply changes anything. On success no redraw is needed, because the click
        // handler already marked the task as claimed.
        TaskLogic taskLogic = (TaskLogic) LogicFactory.self().get(LogicFactory.Type.Task);
        taskLogic.receiveReward(taskType, taskCode, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs result) {
                StatusEventArgs args = (StatusEventArgs) result;
                switch(args.getErrCode()) {
                    case Success:
                        break;
                    default:
                        // The reward was not granted, so the task goes back to not received
                        // and its row becomes clickable again.
                        if (taskList != null) {
                            for (Task task : taskList) {
                                // TextUtils.equals compares without throwing on null. Every task
                                // with a matching code is reverted, not just the first one.
                                if (TextUtils.equals(taskCode, task.getCode())) {
                                    task.setReceiveStatus(0);
                                }
                            }
                        }
                        // Needed even though the data changed in place, because the grid only
                        // rebinds its rows when told to.
                        taskGridViewAdapter.notifyDataSetChanged();
                        break;
                }            }
        }));
    }

    /**
     * 获取任务列表
     */
    private void getTaskList() {
        // Fetches the tasks for taskType. onCreate calls this before initActionBar, which does not
        // depend on the reply.
        TaskLogic taskLogic = (TaskLogic) LogicFactory.self().get(LogicFactory.Type.Task);
        taskLogic.getTaskList(taskType, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs result) {
                UserEventArgs args = (UserEventArgs) result;
                switch(args.getErrCode()){
                    case Success:
                        // After this line the activity and the adapter hold the same list object,
                        // so the reward-failure loop edits exactly what the grid draws. A failed
                        // fetch leaves the grid on the list it already had, which is the empty one
                        // at first.
                        taskList = args.getTaskList();
                        taskGridViewAdapter.setTaskList(taskList);
                        taskGridViewAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        }));
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar(){
        QCActionBar actionBar = (QCActionBar)findViewById(R.id.action_bar);
        ImageView left = (ImageView)actionBar.findViewById(R.id.bar_left);
        ImageView right = (ImageView)actionBar.findViewById(R.id.bar_right);
        LinearLayout iconLinear = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
        left.setImageResource(R.drawable.ic_common_back);
        right.setVisibility(View.INVISIBLE);

        // Category 3 and any other value fall to the default case, so no title is set here.
        switch (taskType) {
            case 0:
                actionBar.setTitle(R.string.new_user_task_title);
                break;
            case 1:
                actionBar.setTitle(R.string.everyday_task_title);
                break;
            case 2:
                actionBar.setTitle(R.string.every_week__task_title);
                break;
            case 4:
                actionBar.setTitle(getString(R.string.user_come_task));
                break;
            default:
                break;
        }

        // The whole icon area, not just the back image, closes the screen.
        iconLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskForUserActivity.this.finish();
            }
        });
    }

    /**
     * Binds tasks to grid cells, reusing inflated cells through a ViewHolder stored in the view
     * tag. getItem and getItemId return fixed values; getView reads the list directly by position.
     */
    private class  TaskGridViewAdapter extends BaseAdapter {

        private List<Task> taskList;
        private class ViewHolder{
            private TextView taskName;
            private TextView taskProgress;
            private TextView taskPrice;
            private ImageView taskState;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return taskList != null ? taskList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Task task = taskList.get(position);
            ViewHolder  viewHolder = null;
            if (convertView == null) {
                // Inflated without a parent, so the row is not attached here; the grid attaches
                // it.
                convertView = LayoutInflater.from(TaskForUserActivity.this.getActivity()).inflate(R.layout.layout_task_grid_view_item, null);
                viewHolder = new ViewHolder();
                viewHolder.taskName = (TextView)convertView.findViewById(R.id.task_name);
                viewHolder.taskProgress = (TextView)convertView.findViewById(R.id.task_progress);
                viewHolder.taskPrice = (TextView)convertView.findViewById(R.id.task_price);
                viewHolder.taskState = (ImageView)convertView.findViewById(R.id.task_state);
                // The holder tag lets a recycled view skip the four findViewById lookups.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Final copy so the click handler below can reach this row's state icon.
            final ViewHolder viewHolder1 = viewHolder;

            viewHolder.taskName.setText(task.getName());
            viewHolder.taskPrice.setText(String.valueOf(task.getScoreNum()));
            // new-user tasks (type 0) show no progress
            if (taskType != 0){
                // Example: 3 finished out of 5 gives "3/5". taskType never changes after onCreate,
                // so every row takes the same branch and a recycled view never needs its
                // visibility restored.
                viewHolder.taskProgress.setText(new StringBuilder(String.valueOf(task.getFinishedValue())).append("/").append(String.valueOf(task.getFinishValue())));
            } else {
                viewHolder.taskProgress.setVisibility(View.GONE);
            }

            // Status 2 with receive status 0 is the only clickable state. Both other branches
            // clear the listener, because a recycled view may still carry one from the row it
            // showed before.
            if (task.getStatus() == 2) {
                if (task.getReceiveStatus() == 0) {
                    viewHolder.taskState.setImageResource(R.drawable.ic_task_grid_view_item_finish);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The task is marked received right away, without waiting for the
                            // reply. The redraw then moves the row into the branch that clears its
                            // listener, so it cannot be claimed again unless the request fails.
                            receiveReward(taskType, task.getCode());
                            // Goes through the adapter's list at the captured position. Once the
                            // list has loaded, this is the same object that the failure loop in
                            // receiveReward searches.
                            taskList.get(position).setReceiveStatus(1);
                            // Updates the icon at once; the redraw that follows reaches the same
                            // result through getView.
                            viewHolder1.taskState.setImageResource(R.drawable.ic_task_grid_view_item_completed);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    viewHolder.taskState.setImageResource(R.drawable.ic_task_grid_view_item_completed);
                    convertView.setOnClickListener(null);
                }
            } else {
                viewHolder.taskState.setImageResource(R.drawable.ic_task_grid_view_item_unfinish);
                convertView.setOnClickListener(null);
            }
            return convertView; 
        }

        public List<Task> getTaskList() {
            return taskList;
        }

        /**
         * Stores the reference without copying, so later edits to the list are seen by getView.
         */
        public void setTaskList(List<Task> taskList) {
            this.taskList = taskList;
        }
    }
}
