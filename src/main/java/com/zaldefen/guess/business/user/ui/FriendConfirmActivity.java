/*
 * Screen that hosts ConfirmFriendFragment under a custom action bar whose left icon area closes
 * the screen.
 */
package com.zaldefen.guess.business.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.framework.ui.base.BaseFragmentActivity;

public class FriendConfirmActivity extends BaseFragmentActivity{
    private ConfirmFriendFragment confirmFriendFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_confirm);
        confirmFriendFragment = new ConfirmFriendFragment();
        // replace puts the fragment into the user_message_list container, removing any fragment
        // already there; the commit is applied asynchronously.
        getFragmentManager().beginTransaction().replace(R.id.user_message_list, confirmFriendFragment).commit();
        initActionBar();
    }

    private void initActionBar () {
        QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
        ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
        ImageView publish = (ImageView) actionBar.findViewById(R.id.bar_right);
        LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
        back.setImageResource(R.drawable.ic_common_back);
        // INVISIBLE hides the right icon but keeps its space in the bar layout.
        publish.setVisibility(View.INVISIBLE);

        actionBar.setTitle(R.string.mine_confirm_friend_title);

        // The click is set on the surrounding icon layout rather than the back image, so taps
        // anywhere in that area finish the activity.
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
