/*
 * Shows a list of topics in a swipe list and opens SquareTopicDetailActivity with the tapped topic
 * as its "topic" extra. All loading goes through getTopicList. Creating the view and pulling down
 * both ask for the first 10 topics with orderNum 0, and a successful reply replaces
 * mSquareTopicSourceList. Reaching the end asks for the next 10 after the last topic's orderNum
 * and appends them. A NoDataFound reply shows the "not found" tip only while the list is still
 * empty.
 */
package com.zaldefen.guess.business.square.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.GeneralSwipeListView;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.SquareSearchEntity;
import com.zaldefen.guess.business.common.module.Topic;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.business.square.logic.SquareHotLogic;
import com.zaldefen.guess.business.square.logic.event.SquareEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseFragment;
import com.zaldefen.guess.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class SquareTopicFragment extends BaseFragment {

    private GeneralSwipeListView mSquareTopicListView;
    /**
     * Backing list shared by reference with TopicAdapter. It is only ever cleared or added to,
     * never reassigned.
     */
    private List<Topic> mSquareTopicSourceList = new ArrayList<Topic>();
    private TopicAdapter mSquareTopicAdapter;
    private RelativeLayout notFoundDataLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_square_topic, container, false);
        mSquareTopicListView = (GeneralSwipeListView) view.findViewById(R.id.square_topic_list_view);
        notFoundDataLayout = (RelativeLayout) view.findViewById(R.id.square_search_tip);
        mSquareTopicSourceList.clear();
        mSquareTopicAdapter = new TopicAdapter(getActivity(), R.layout.layout_square_topic_list_item, mSquareTopicSourceList);
        mSquareTopicListView.setAdapter(mSquareTopicAdapter);
        mSquareTopicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Topic topic = (Topic) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), SquareTopicDetailActivity.class);
                intent.putExtra("topic", topic);
                startActivity(intent);
            }
        });
        mSquareTopicListView.setonRefreshListener(new GeneralSwipeListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新  先拿第一页数据来，替换到mSquareTopicSourceList
                SquareSearchEntity squareSearchEntity = new SquareSearchEntity();
                squareSearchEntity.setOrderBy(0);
                squareSearchEntity.setSize(10);
                // orderNum 0 with orderBy 0 requests the first page. The same parameters are used
                // for the first load at the end of onCreateView.
                squareSearchEntity.setOrderNum(0L);
                getTopicList(squareSearchEntity);
                //ui显示刷新当前完成
                mSquareTopicListView.onRefreshComplete();

            }

            @Override
            public void toLastRefresh() {
                //加载更多  以当前mSquareTopicSourceList最后一项的orderNum作为参数获取下页数据，成功获取数据后添加到原有mSquareTopicSourceList数据尾部
                SquareSearchEntity squareSearchEntity = new SquareSearchEntity();
                squareSearchEntity.setOrderBy(1);
                squareSearchEntity.setSize(10);
                // Without a last item there is no cursor, so nothing is requested when the list is
                // empty.
                if (mSquareTopicSourceList.size() > 0) {
                    squareSearchEntity.setOrderNum(mSquareTopicSourceList.get(mSquareTopicSourceList.size() - 1).getOrderNum());
                    getTopicList(squareSearchEntity);
                    //ui显示加载完成
                    mSquareTopicListView.onRefreshComplete();

                }
            }

        });
        SquareSearchEntity squareSearchEntity = new SquareSearchEntity();
        squareSearchEntity.setOrderBy(0);
        squareSearchEntity.setSize(10);
        squareSearchEntity.setOrderNum(0L);
        getTopicList(squareSearchEntity);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host is MainActivity and that its fragment manager holds a
        // SquareRootFragment under R.id.main_guess_square. Each time this tab resumes, that
        // fragment's action bar is reset with null.
        SquareRootFragment squareRootFragment = (SquareRootFragment) (((MainActivity) getActivity()).getFragmentManager().findFragmentById(R.id.main_guess_square));
        squareRootFragment.initActionBar(null);
    }

    /**
     * Sends one asynchronous topic request and starts the loading indicator after sending it. The
     * callback stops the indicator, merges the data according to the request's orderBy, and ends
     * the list's refresh state for every result, including failures.
     */
    private void getTopicList(final SquareSearchEntity squareSearchEntity) {
        SquareHotLogic logic = (SquareHotLogic) LogicFactory.self().get(LogicFactory.Type.SquareHot);
        logic.getTopicList(squareSearchEntity, new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                stopLoading();
                SquareEventArgs eventArgs = (SquareEventArgs) args;
                OperErrorCode errorCode = eventArgs.getErrCode();
                if (errorCode == OperErrorCode.Success) {
                    List<Topic> topicList = eventArgs.getTopicList();
                    notFoundDataLayout.setVisibility(View.GONE);

                    // orderBy 0 replaces the whole list with the reply, and orderBy 1 appends it.
                    // Any other value leaves the data unchanged but still notifies the adapter.
                    if (squareSearchEntity.getOrderBy() == 0) {
                        mSquareTopicSourceList.clear();
                        mSquareTopicSourceList.addAll(0, topicList);

                    } else if (squareSearchEntity.getOrderBy() == 1) {
                        mSquareTopicSourceList.addAll(topicList);
                    }

                    mSquareTopicAdapter.notifyDataSetChanged();
                } else if (errorCode == OperErrorCode.NoDataFound) {
                    // The tip appears only when nothing has been loaded, so a NoDataFound at the
                    // end of paging leaves the loaded topics visible.
                    if (mSquareTopicSourceList.size() <= 0) {
                        notFoundDataLayout.setVisibility(View.VISIBLE);
                    }

                }
                mSquareTopicListView.onRefreshComplete();
            }
        });
        startLoading();
    }

    /**
     * Row adapter that reuses convertView and reads back the TopicHolder stored in its tag. Every
     * row is rebound on each call, so recycled views never keep an old image or title.
     */
    private class TopicAdapter extends ArrayAdapter<Topic> {

        private int resourceId;

        private int dataSourceSize;
        private Topic currentTopic;

        public TopicAdapter(Context context, int resource, List objects) {
            super(context, resource, objects);
            this.resourceId = resource;
            this.dataSourceSize = objects.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            currentTopic = getItem(position);
            View v = null;
            TopicHolder topicHolder = null;
            if (convertView == null) {
                topicHolder = new TopicHolder();
                //convertView为空的情况
                v = LayoutInflater.from(getContext()).inflate(resourceId, null);

                topicHolder.topicView = (ImageView) v.findViewById(R.id.square_topic_background);
                topicHolder.topicTitle = (TextView) v.findViewById(R.id.square_topic_title);
                v.setTag(topicHolder);
            } else {
                v = convertView;
                topicHolder = (TopicHolder) v.getTag();
            }

            ImageManager.displayImageDefault(currentTopic.getImageUrl(), topicHolder.topicView);
            // Titles use the same '#name#' form as the detail screen's action bar.
            topicHolder.topicTitle.setText("#" + currentTopic.getTopicName() + "#");

            return v;
        }

        class TopicHolder {
            ImageView topicView;
            TextView topicTitle;
        }
    }
}
