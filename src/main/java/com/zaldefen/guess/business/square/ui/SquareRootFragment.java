/*
 * Hosts the square tab. It holds an action bar and a container that shows either the hot page or
 * the topic page as a child fragment. onCreateView inflates the layout, loads the hot page, then
 * sets up the action bar in its two-tab mode. initActionBar either wires the hot/topic toggle or
 * shows a fixed title with a back action, depending on whether a name is given. Switching tabs
 * moves a white marker block between the two sides by swapping its parent-alignment rules,
 * recolors the two labels, and replaces the child fragment.
 */
package com.zaldefen.guess.business.square.ui;

import android.content.Intent;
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
import com.umeng.analytics.MobclickAgent;

public class SquareRootFragment extends BaseFragment {

    /**
     * The inflated root. It is set in onCreateView and must exist before initActionBar runs,
     * because every lookup goes through it.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_square_root, container, false);

        openHot();
        // A null name selects the two-tab mode with the hot tab already loaded.
        initActionBar(null);

        // Below API 16 the root view is drawn with a software layer.
        if (Build.VERSION.SDK_INT < 16) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        return view;
    }

    /**
     * 设置title和热门、专题切换,跳转搜索
     * @param name 非空时只显示该标题
     */
    public void initActionBar(String name){
        QCActionBar actionBar = (QCActionBar) view.findViewById(R.id.square_action_bar);

        final ImageView publish = (ImageView) actionBar.findViewById(R.id.bar_right);
        ImageView backView = (ImageView) actionBar.findViewById(R.id.bar_left);
        LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
        LinearLayout operatorLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);

        LinearLayout titleOtherLayout = (LinearLayout) actionBar.findViewById(R.id.title_others_layout);
        RelativeLayout titleSquareLayout = (RelativeLayout) actionBar.findViewById(R.id.title_square_layout);

        publish.setImageResource(R.drawable.ic_square_bar_search);

        //搜素界面
        operatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SquareSearchActivity.class);
                startActivity(intent);
            }
        });

        // An empty or null name shows the hot/topic switch and the personal-menu button. Any other
        // name shows a plain title and a back button instead.
        if(TextUtils.isEmpty(name)){    //name为空，有热门点、专题点功能
            titleOtherLayout.setVisibility(View.GONE);
            titleSquareLayout.setVisibility(View.VISIBLE);
            backView.setImageResource(R.drawable.selector_bar_personal_btn);

            final ImageView whiteBlock = (ImageView) actionBar.findViewById(R.id.title_white_block);
            final TextView hotButton = (TextView) actionBar.findViewById(R.id.title_bar_hot);
            final TextView topicButton = (TextView) actionBar.findViewById(R.id.title_bar_topic);

            topicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(), "enter_square_subject");
                    //滑动至专题页卡
                    RelativeLayout.LayoutParams whiteBlockLayoutParams = (RelativeLayout.LayoutParams) whiteBlock.getLayoutParams();
                    // Setting the left rule to 0 removes it, so the marker is aligned to the right
                    // only and not to both sides at once.
                    whiteBlockLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    whiteBlockLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

                    topicButton.setTextColor(getResources().getColor(R.color.main));
                    hotButton.setTextColor(getResources().getColor(R.color.white));

                    // The params are set again after the rule change so that the marker is laid
                    // out in its new position.
                    whiteBlock.setLayoutParams(whiteBlockLayoutParams);
                    //加载专题页卡
                    openTopic();
                }
            });
            hotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(), "enter_square");
                    //加载热门页卡
                    openHot();
                    //滑动至热门页卡
                    RelativeLayout.LayoutParams whiteBlockLayoutParams = (RelativeLayout.LayoutParams) whiteBlock.getLayoutParams();
                    whiteBlockLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    whiteBlockLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

                    topicButton.setTextColor(getResources().getColor(R.color.white));
                    hotButton.setTextColor(getResources().getColor(R.color.main));

                    whiteBlock.setLayoutParams(whiteBlockLayoutParams);
                }
            });
            //个人主页按钮
            iconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).openSlideMenu();
                }
            });
        }else {                         //title只显示名称，不可滑动跳转
            titleOtherLayout.setVisibility(View.VISIBLE);
            titleSquareLayout.setVisibility(View.GONE);
            TextView titleView = (TextView) actionBar.findViewById(R.id.title);
            titleView.setText(name);

            backView.setImageResource(R.drawable.ic_common_back);
            iconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In named mode the left button acts as back and hands the press to the
                    // hosting activity.
                    getActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * 加载热门页卡
     */
    public void openHot(){
        SquareHotFragment squareHotFragment = new SquareHotFragment();
        // Replace removes whatever page was in the container. Because a fresh instance is created
        // each time, the previous page's state is not carried over.
        getFragmentManager().beginTransaction().replace(R.id.square_root, squareHotFragment).commit();
    }

    /**
     * 加载专题页卡
     */
    private void openTopic(){
        SquareTopicFragment squareTopicFragment = new SquareTopicFragment();
        // This follows the same replace pattern as openHot, so switching tabs back and forth
        // rebuilds each page from scratch.
        getFragmentManager().beginTransaction().replace(R.id.square_root, squareTopicFragment).commit();
    }
}
