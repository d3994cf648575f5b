/*
 * Menu screen of task categories, where each of five rows opens a screen for one category. Four
 * rows start TaskForUserActivity and differ only in the task_type_key extra they pass, which that
 * activity reads to choose its request, title and row layout. The fifth row starts
 * MyRewardTaskActivity with no extra. The action bar gets a back icon, a hidden right icon and a
 * fixed title.
 */
package com.zaldefen.guess.business.task.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.framework.ui.base.BaseFragmentActivity;

public class UserTaskActivity extends BaseFragmentActivity{

    private LinearLayout newUserTask;
    private LinearLayout everydayTask;
    private LinearLayout everyWeekTask;
    private LinearLayout rewardTask;
    private LinearLayout userComeTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_task);
        // initActionBar only touches the action bar, so it can run before the row lookups.
        initActionBar();
        newUserTask = (LinearLayout) findViewById(R.id.new_user_task);
        everydayTask = (LinearLayout) findViewById(R.id.every_day_task);
        everyWeekTask = (LinearLayout) findViewById(R.id.every_week_task);
        rewardTask = (LinearLayout) findViewById(R.id.reward_task);
        userComeTask = (LinearLayout) findViewById(R.id.user_come_in_task);

        newUserTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extra is added, so the target reads the default 0, the new-user category.
                Intent intent = new Intent(UserTaskActivity.this.getActivity(), TaskForUserActivity.class);
                UserTaskActivity.this.startActivity(intent);
            }
        });
        everydayTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserTaskActivity.this.getActivity(), TaskForUserActivity.class);
                // Category 1; the target uses it both for its list request and for its title.
                intent.putExtra("task_type_key", 1);
                UserTaskActivity.this.startActivity(intent);
            }
        });
        everyWeekTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserTaskActivity.this.getActivity(), TaskForUserActivity.class);
                // Category 2, handled by the same target activity as the rows above.
                intent.putExtra("task_type_key", 2);
                UserTaskActivity.this.startActivity(intent);
            }
        });
        rewardTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reward tasks open their own screen rather than the category list.
                Intent intent = new Intent(UserTaskActivity.this.getActivity(), MyRewardTaskActivity.class);
                UserTaskActivity.this.startActivity(intent);
            }
        });
        userComeTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserTaskActivity.this.getActivity(), TaskForUserActivity.class);
                // Category 4. No row on this screen passes category 3.
                intent.putExtra("task_type_key", 4);
                UserTaskActivity.this.startActivity(intent);
            }
        });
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
        actionBar.setTitle(R.string.mine_task_title);

        // Tapping anywhere in the icon area finishes this screen and returns to the one below it.
        iconLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserTaskActivity.this.finish();
            }
        });
    }

}
