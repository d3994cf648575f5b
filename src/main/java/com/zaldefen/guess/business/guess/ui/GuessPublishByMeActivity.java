/*
 * Hosts a GuessItemFragment, given search key 4 through its arguments, in the guess_list_frame
 * container. The action bar above it shows a back icon and title, closes the activity when its
 * icon area is tapped, and hides its operation area.
 */
package com.zaldefen.guess.business.guess.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.framework.ui.base.BaseFragmentActivity;

public class GuessPublishByMeActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guess_publish_by_me);
        initActionBar();

        GuessItemFragment guessItemFragment = new GuessItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("guess_search_key", 4);
        guessItemFragment.setArguments(bundle);
        // Replacing the fragment swaps out any fragment already in the container rather than
        // stacking a new one on top of it.
        getFragmentManager().beginTransaction().replace(R.id.guess_list_frame, guessItemFragment).commit();
    }

    private void initActionBar() {
        QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
        ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
        LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
        LinearLayout operationLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);
        back.setImageResource(R.drawable.ic_common_back);
        TextView title = actionBar.setTitle(getResources().getString(R.string.title_guess_publish_by_me));
        title.setTextColor(getResources().getColor(R.color.user_text_color));
        // The click listener is attached to the whole icon area, not just the back image, so any
        // tap in that area finishes the activity.
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuessPublishByMeActivity.this.finish();
            }
        });
        // INVISIBLE hides the operation area but still keeps its space in the bar's layout.
        operationLayout.setVisibility(View.INVISIBLE);
    }
}
