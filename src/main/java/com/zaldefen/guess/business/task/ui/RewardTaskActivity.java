/*
 * Lists reward tasks in a pull-to-refresh view, loading twenty per request through
 * TaskLogic.getRewardTaskList. onCreate wires an adapter to an empty list and fetches the first
 * page. A pull-down refetches from the start, and scrolling to the end requests the page that
 * follows the last row's create time. On success, getRewardTaskList swaps in the returned list
 * when no cursor was given or appends it when one was, then notifies the adapter.
 */
package com.zaldefen.guess.business.task.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.GeneralListView;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.RewardTask;
import com.zaldefen.guess.business.task.logic.TaskLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class RewardTaskActivity extends BaseActivity {
    private GeneralListView rewardListView;
    private RewardListAdapter rewardListAdapter;
    /**
     * An empty initial list lets getCount work before any reply. A first-page reply swaps in the
     * event's list, after which this field no longer matches what the adapter shows.
     */
    private List<RewardTask> rewardTaskList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_task);

        rewardListView = (GeneralListView) findViewById(R.id.reward_list_view);
        rewardListAdapter = new RewardListAdapter();
        rewardListAdapter.setRewardTasks(rewardTaskList);
        rewardListView.setAdapter(rewardListAdapter);

        initActionBar();

        // A null cursor makes the callback replace rather than append.
        getRewardTaskList(null,20);

        rewardListView.setonRefreshListener(new GeneralListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRewardTaskList(null, 20);
            }

            @Override
            public void toLastRefresh() {
                // load the next page, starting from the create time of the last loaded item
                if (rewardListAdapter.getRewardTasks().size() > 0) {
                    // For example, with the last row's createTime at 1500, the next call passes
                    // 1500 and the returned rows are added after the existing ones.
                    getRewardTaskList(rewardListAdapter.getRewardTasks().get(rewardListAdapter.getRewardTasks().size() - 1).getCreateTime(), 20);
                }
            }
        });
    }

    private void initActionBar() {
        QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
        ImageView back = (ImageView)actionBar.findViewById(R.id.bar_left);
        ImageView publish = (ImageView)actionBar.findViewById(R.id.bar_right);
        LinearLayout iconLayout = (LinearLayout)actionBar.findViewById(R.id.iconLinear);
        back.setImageResource(R.drawable.ic_common_back);
        publish.setVisibility(View.INVISIBLE);
        actionBar.setTitle(R.string.reward_task_title);
        // Clicking anywhere in the icon layout finishes the activity.
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The callback captures createTime to choose replace mode (null) or append mode (non-null).
     */
    private void getRewardTaskList(final Long createTime, int size) {
        final TaskLogic logic = (TaskLogic) LogicFactory.self().get(LogicFactory.Type.Task);
        logic.getRewardTaskList(createTime, size, createUIEventListener(new EventListener() {

            @Override
            public void onEvent(EventId id, EventArgs args) {
                stopLoading();
                // Arguments are cast to UserEventArgs, the type that provides the status and the
                // reward list here.
                UserEventArgs userEventArgs = (UserEventArgs) args;
                OperErrorCode errorCode = userEventArgs.getErrCode();
                if (errorCode == OperErrorCode.Success) {
                    if (createTime != null) {
                        // Adds to the adapter's current list, which is the event's own list after
                        // a first-page load.
                        rewardListAdapter.getRewardTasks().addAll(userEventArgs.getRewardTaskList());
                    } else {
                        rewardListAdapter.setRewardTasks(userEventArgs.getRewardTaskList());
                    }
                    rewardListAdapter.notifyDataSetChanged();
                }

                // Called regardless of the status, so the refresh state is cleared after failures
                // too.
                rewardListView.onRefreshComplete();
            }
        }));
        startLoading();
    }

    private class RewardListAdapter extends BaseAdapter{
        private List<RewardTask> rewardTasks;
        @Override
        public int getCount() {
            return rewardTasks.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are inflated anew on each call, ignoring the recycled view. The root is cast to
            // TextView, so the item layout must be a single TextView.
            View item = LayoutInflater.from(RewardTaskActivity.this.getActivity()).inflate(R.layout.layout_reward_task_item, null);
            ((TextView) item).setText(rewardTasks.get(i).getName());
            return item;
        }

        public List<RewardTask> getRewardTasks() {
            return rewardTasks;
        }

        public void setRewardTasks(List<RewardTask> rewardTasks) {
            this.rewardTasks = rewardTasks;
        }
    }
}
