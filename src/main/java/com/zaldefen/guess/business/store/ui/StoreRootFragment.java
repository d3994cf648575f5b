/*
 * Hosts the store screen: it inflates a layout holding a custom action bar and a child container,
 * and swaps a StoreHomeFragment into that container whose "flag" argument is 0 or 1. onCreateView
 * shows the flag 0 page first and then sets up the action bar in its tabbed form. In that form the
 * beans and diamond title buttons slide a white indicator block and replace the page.
 * initActionBar can also be called with a non-empty name to switch the bar to a plain titled form
 * with a back action. All views are looked up through the field view, so initActionBar only works
 * after onCreateView has run.
 */
package com.zaldefen.guess.business.store.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.framework.ui.base.BaseFragment;

public class StoreRootFragment extends BaseFragment {

    /**
     * Root view inflated in onCreateView; initActionBar finds every action bar child through it
     * and throws NullPointerException if called before inflation.
     */
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_store_root, container, false);
        // The flag 0 page, the one the beans button reopens, is installed first; passing null next
        // selects the tabbed bar form.
        openScoreFragment();
        initActionBar(null);
        // Below API 16 (Jelly Bean) the whole store root is drawn with a software layer; later
        // versions keep the default layer type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        return view;
    }

    /**
     * A null or empty name gives the tabbed bar whose left icon opens the menu; any other text
     * becomes the title and the left icon becomes a back button.
     */
    public void initActionBar(String name) {
        QCActionBar actionBar = (QCActionBar) view.findViewById(R.id.store_action_bar);
        ImageView publish = (ImageView) actionBar.findViewById(R.id.bar_right);
        ImageView backView = (ImageView) actionBar.findViewById(R.id.bar_left);
        LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
        LinearLayout operatorLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);
        LinearLayout titleOtherLayout = (LinearLayout) actionBar.findViewById(R.id.title_others_layout);
        RelativeLayout titleSquareLayout = (RelativeLayout) actionBar.findViewById(R.id.title_square_layout);
        publish.setImageResource(R.drawable.ic_square_bar_search);
        //搜索按钮
        operatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // INVISIBLE rather than GONE keeps the operator area's space in the bar, so the title
        // layouts do not shift sideways.
        operatorLayout.setVisibility(View.INVISIBLE);
        if (TextUtils.isEmpty(name)) {
            titleOtherLayout.setVisibility(View.GONE);
            titleSquareLayout.setVisibility(View.VISIBLE);
            backView.setImageResource(R.drawable.selector_bar_personal_btn);
            final ImageView whiteBlock = (ImageView) actionBar.findViewById(R.id.title_white_block);
            final TextView hotButton = (TextView) actionBar.findViewById(R.id.title_bar_hot);
            final TextView topicButton = (TextView) actionBar.findViewById(R.id.title_bar_topic);

            hotButton.setText(R.string.title_store_beans);
            topicButton.setText(R.string.title_store_diamond);
            topicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the indicator to the right edge: ALIGN_PARENT_RIGHT is set and
                    // ALIGN_PARENT_LEFT is cleared by passing 0, so only one edge anchors the
                    // block.
                    RelativeLayout.LayoutParams whiteBlockLayoutParams = (RelativeLayout.LayoutParams) whiteBlock.getLayoutParams();
                    whiteBlockLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    whiteBlockLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    topicButton.setTextColor(getResources().getColor(R.color.main));
                    hotButton.setTextColor(getResources().getColor(R.color.white));
                    // Reassigning the params requests a new layout; changing the rules in place
                    // alone would not move the block on screen.
                    whiteBlock.setLayoutParams(whiteBlockLayoutParams);
                    // A new flag 1 page replaces the current one on every tap, even when the
                    // diamond tab is already selected.
                    openDiamondFragment();
                }
            });
            hotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RelativeLayout.LayoutParams whiteBlockLayoutParams = (RelativeLayout.LayoutParams) whiteBlock.getLayoutParams();
                    // Mirror of the diamond handler: anchors the block left, swaps the two text
                    // colors and shows a new flag 0 page.
                    whiteBlockLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    whiteBlockLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    topicButton.setTextColor(getResources().getColor(R.color.white));
                    hotButton.setTextColor(getResources().getColor(R.color.main));
                    whiteBlock.setLayoutParams(whiteBlockLayoutParams);
                    openScoreFragment();
                }
            });
            // The cast requires the host activity to be MainActivity; any other host makes this
            // click throw ClassCastException.
            iconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity)getActivity()).openSlideMenu();
                }
            });
        }else {
            titleOtherLayout.setVisibility(View.VISIBLE);
            titleSquareLayout.setVisibility(View.GONE);
            TextView titleView = (TextView) actionBar.findViewById(R.id.title);
            titleView.setText(name);
            backView.setImageResource(R.drawable.ic_common_back);
            iconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In titled mode the left icon hands off to the activity's own back handling.
                    getActivity().onBackPressed();
                }
            });
        }
    }
    /**
     * Builds a fresh StoreHomeFragment with flag 0 and puts it in place of whatever fragment sits
     * in R.id.store_root.
     */
    private void openScoreFragment() {

        StoreHomeFragment storeHomeFragment = new StoreHomeFragment();
        Bundle arg = new Bundle();
        arg.putInt("flag", 0);
        storeHomeFragment.setArguments(arg);

        // commitAllowingStateLoss does not throw when the activity state is already saved, but
        // then this swap can be lost if the activity is restored.
        getFragmentManager().beginTransaction()
                .replace(R.id.store_root, storeHomeFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Same as openScoreFragment except for flag 1, used by the diamond tab.
     */
    private void openDiamondFragment() {

        StoreHomeFragment storeHomeFragment = new StoreHomeFragment();
        Bundle arg = new Bundle();
        arg.putInt("flag", 1);
        storeHomeFragment.setArguments(arg);

        getFragmentManager().beginTransaction()
                .replace(R.id.store_root, storeHomeFragment)
                .commitAllowingStateLoss();
    }
}
