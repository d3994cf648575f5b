/*
 * Shows the guesses of one topic or one category in a pull-to-refresh list. A non-empty "category"
 * extra selects category mode; otherwise the serializable "topic" extra is read and topic mode is
 * used. In topic mode a header with the topic image and text sits above the list. The first 20
 * guesses are loaded, a pull-down replaces the list with the first 10, and a pull-up or scrolling
 * near the end appends the next 10 after the last item's orderNum. In category mode one page of 20
 * is loaded and the pull gestures only close their indicators. Every response writes into
 * mSourceGuessList, which the adapter displays directly, and tapping a guess opens its detail
 * screen.
 */
package com.zaldefen.guess.business.square.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.CircleImageView;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.SquareSearchEntity;
import com.zaldefen.guess.business.common.module.Topic;
import com.zaldefen.guess.business.guess.ui.GuessDetailForSquareActivity;
import com.zaldefen.guess.business.square.logic.SquareHotLogic;
import com.zaldefen.guess.business.square.logic.event.SquareEventArgs;
import com.zaldefen.guess.business.square.ui.component.PullExtendableListView;
import com.zaldefen.guess.business.store.ui.component.PullToRefreshLayout;
import com.zaldefen.guess.business.store.ui.component.RoundCornerImageView;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.util.ImageManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SquareTopicDetailActivity extends BaseActivity {
    private View mTopicDetailHeader;

    private Topic mTopic;
    private String mCategoryName;

    private PullExtendableListView mGridView;

    /**
     * Values for mFlag. They are chosen once in onCreate and then decide how each refresh,
     * load-more, click and getView call behaves.
     */
    public static final int GUESS_TOPIC = 0;
    public static final int GUESS_CATEGORY = 1;

    /**
     * Stays -1 only until onCreate runs; -1 matches neither switch case, so nothing should read it
     * earlier.
     */
    private int mFlag = -1;
    private PullToRefreshLayout mPullLayout;

    /**
     * Backing list handed to DetailAdapter by reference. Callbacks change it in place and then
     * call notifyDataSetChanged, so it must never be replaced by a new list object.
     */
    private List<Guess> mSourceGuessList = new ArrayList<Guess>();
    private DetailAdapter mDetailAdapter;
    /**
     * The getCount() value at which the last automatic load-more fired, or -1 when none is
     * pending. It stops the same list size from requesting the same page twice.
     */
    private int mLoadMoreCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_topic_detail);

        MobclickAgent.onEvent(getActivity(), "open_subject");

        // An empty or missing category means topic mode. In that case the extras must contain a
        // "topic" entry, because mTopic is dereferenced later without a check.
        mCategoryName = getIntent().getStringExtra("category");
        if (TextUtils.isEmpty(mCategoryName)) {
            mTopic = (Topic) getIntent().getExtras().getSerializable("topic");
            mFlag = GUESS_TOPIC;
        } else {
            mFlag = GUESS_CATEGORY;
        }

        mPullLayout = (PullToRefreshLayout) findViewById(R.id.square_refresh_view);
        if (mPullLayout != null) {
            mPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    switch (mFlag) {
                        case GUESS_TOPIC:
                            // Pull-down in topic mode: orderBy 0 and no orderNum fetch the first
                            // 10 guesses. getTopicGuessList then clears the list and shows this
                            // page in place of the old one.
                            SquareSearchEntity squareSearchEntity = new SquareSearchEntity();
                            squareSearchEntity.setOrderBy(0);
                            squareSearchEntity.setSize(10);
                            squareSearchEntity.setTopicId(mTopic.getTopicId());
                            getTopicGuessList(squareSearchEntity);
                            break;
                        case GUESS_CATEGORY:
                            mPullLayout.refreshFinish(0);
                            break;
                    }
                }

                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                    switch (mFlag) {
                        case GUESS_TOPIC:
                            SquareSearchEntity squareSearchEntity = new SquareSearchEntity();
                            squareSearchEntity.setOrderBy(1);
                            squareSearchEntity.setSize(10);
                            // The orderNum of the last loaded guess is the cursor for the next
                            // page. With an empty list no cursor is set and the request goes out
                            // without one.
                            if (mSourceGuessList.size() > 0) {
                                squareSearchEntity.setOrderNum(mSourceGuessList.get(mSourceGuessList.size() - 1).getOrderNum());
                            }
                            squareSearchEntity.setTopicId(mTopic.getTopicId());
                            getTopicGuessList(squareSearchEntity);
                            break;
                        case GUESS_CATEGORY:
                            // Category mode has no paging, so the indicator is closed at once with
                            // result 0.
                            mPullLayout.loadmoreFinish(0);
                            break;
                    }
                }
            });
        }

        mGridView = (PullExtendableListView) findViewById(R.id.grid_view);


        // The list may still hold guesses from an earlier create. Clearing it before the adapter
        // is built makes the first page start from empty.
        mSourceGuessList.clear();
        switch (mFlag) {
            case GUESS_TOPIC:
                // Inflated only in topic mode. Adding it as a header shifts list positions by one,
                // which the click handler relies on when it ignores position 0.
                mTopicDetailHeader = LayoutInflater.from(getActivity()).inflate(R.layout.layout_square_topic_detail_header, null);
                RoundCornerImageView topicBackground = (RoundCornerImageView) mTopicDetailHeader.findViewById(R.id.square_topic_detail_background);
                TextView topicContent = (TextView) mTopicDetailHeader.findViewById(R.id.square_topic_detail_content);

                if (mTopic != null && mTopic.getImageUrl() != null) {
                    ImageManager.displayImageDefault(mTopic.getImageUrl(), topicBackground);
                } else {
                    topicBackground.setImageResource(R.drawable.img_user_welcome_3);
                }
                topicContent.setText(mTopic.getContent());
                mGridView.addHeaderView(mTopicDetailHeader);
                mGridView.setExtraHeader(1);
                break;
        }
        mDetailAdapter = new DetailAdapter(this, R.layout.layout_square_kind_guess_item, mSourceGuessList);
        mGridView.setAdapter(mDetailAdapter);

        // First load asks for 20 items, twice the page size used by later refreshes and
        // load-mores.
        SquareSearchEntity squareSearchEntity = new SquareSearchEntity();
        switch (mFlag) {
            case GUESS_TOPIC:
                squareSearchEntity.setOrderBy(0);
                squareSearchEntity.setSize(20);
                squareSearchEntity.setTopicId(mTopic.getTopicId());
                getTopicGuessList(squareSearchEntity);
                break;
            case GUESS_CATEGORY:
                squareSearchEntity.setSize(20);
                // Category requests add queryType 2 and the category name to the common orderBy
                // and size fields.
                squareSearchEntity.setQueryType(2);
                squareSearchEntity.setCategory(mCategoryName);
                squareSearchEntity.setOrderBy(0);
                getCategoryGuessList(squareSearchEntity);
                break;
        }

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean clickValid = true;
                switch (mFlag) {
                    case GUESS_TOPIC:
                        // In topic mode position 0 is the header view, so a click there has no
                        // guess behind it and is ignored.
                        if (position == 0) {
                            clickValid = false;
                        } else {
                            clickValid = true;
                        }
                        break;
                    case GUESS_CATEGORY:
                        clickValid = true;
                        break;
                }
                if (clickValid) {
                    MobclickAgent.onEvent(getActivity(), "join_subject_guess");
                    // parent.getAdapter() is the adapter the list view actually uses, so position
                    // is read with the header counted.
                    Guess currentGuess = (Guess) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(getActivity(), GuessDetailForSquareActivity.class);
                    // The detail screen receives the fixed type 5 together with the guess id.
                    intent.putExtra("guess_type_key", 5);
                    intent.putExtra("guess_id_key", currentGuess.getGuessId());
                    getActivity().startActivity(intent);
                }
            }
        });

        initActionBar();
    }

    /**
     * Loads category guesses asynchronously. On success, orderBy 0 puts the results at the front
     * and orderBy 1 appends them. On failure nothing changes and no indicator is closed, because
     * category mode never opens one.
     */
    private void getCategoryGuessList(final SquareSearchEntity squareSearchEntity) {
        SquareHotLogic logic = (SquareHotLogic) LogicFactory.self().get(LogicFactory.Type.SquareHot);
        logic.getCategoryGuessList(squareSearchEntity, new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                SquareEventArgs eventArgs = (SquareEventArgs) args;
                OperErrorCode errorCode = eventArgs.getErrCode();
                if (errorCode == OperErrorCode.Success) {

                    if (squareSearchEntity.getOrderBy() == 0) {
                        mSourceGuessList.addAll(0, eventArgs.getGuessList());
                    } else if (squareSearchEntity.getOrderBy() == 1) {
                        mSourceGuessList.addAll(eventArgs.getGuessList());
                    }
                    mDetailAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Loads topic guesses and merges them according to the request's orderBy. On success, 0
     * replaces the list and closes the refresh indicator, while 1 appends and closes the load-more
     * indicator. On failure the matching indicator is closed and the list is kept.
     */
    private void getTopicGuessList(final SquareSearchEntity squareSearchEntity) {
        SquareHotLogic logic = (SquareHotLogic) LogicFactory.self().get(LogicFactory.Type.SquareHot);
        logic.getTopicGuessList(squareSearchEntity, new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                SquareEventArgs eventArgs = (SquareEventArgs) args;
                OperErrorCode errorCode = eventArgs.getErrCode();
                if (errorCode == OperErrorCode.Success) {
                    if (squareSearchEntity.getOrderBy() == 0) {//下拉刷新，始终替换mSourceGuessList的内容

                        mSourceGuessList.clear();
                        // The list is rebuilt from the first page, so the load-more guard is
                        // reset. The next time getView reaches the end it can request again, even
                        // if the count equals an earlier one.
                        mLoadMoreCount = -1;
                        mSourceGuessList.addAll(0, eventArgs.getGuessList());
                        mPullLayout.refreshFinish(0);
                    } else if (squareSearchEntity.getOrderBy() == 1) {
                        mSourceGuessList.addAll(eventArgs.getGuessList());
                        mPullLayout.loadmoreFinish(0);
                    }
                    mDetailAdapter.notifyDataSetChanged();

                } else {

                    if (squareSearchEntity.getOrderBy() == 0) {
                        mPullLayout.refreshFinish(0);
                    } else {
                        // A failed load-more clears the guard, so scrolling back to the trigger
                        // position retries the same page instead of being blocked by the unchanged
                        // count.
                        mLoadMoreCount = -1;
                        mPullLayout.loadmoreFinish(0);
                    }
                }

            }
        });
    }

    /**
     * Builds the title and back behaviour of the action bar. The operator area is hidden, and
     * tapping the icon area closes the activity.
     */
    private void initActionBar() {
        QCActionBar actionBar = (QCActionBar) findViewById(R.id.square_topic_detail_action_bar);
        ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
        LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
        LinearLayout operatorLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);
        TextView title = (TextView) actionBar.findViewById(R.id.title);
        StringBuilder builder = null;
        if (mTopic != null) {
            builder = new StringBuilder();
            builder.append("#");
            builder.append(mTopic.getTopicName());
            builder.append("#");
        }
        // Category mode shows the raw category name. Topic mode shows the topic name wrapped in
        // '#', for example "#Football#".
        title.setText(mFlag == GUESS_CATEGORY ? mCategoryName : builder.toString());
        back.setImageDrawable(getResources().getDrawable(R.drawable.ic_common_back));
        operatorLayout.setVisibility(View.INVISIBLE);
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fills each guess row and, in topic mode, starts the next page when the second-to-last row is
     * drawn. A new row view is inflated on every call, so the holder set as the tag is never read
     * back.
     */
    class DetailAdapter extends ArrayAdapter<Guess> {

        private int resourceId;
        private int dataSourceSize;

        public DetailAdapter(Context context, int resource, List objects) {
            super(context, resource, objects);
            this.resourceId = resource;
            this.dataSourceSize = objects.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Nearing the end of the list: fetch the next page of topic guesses
            if (mFlag == GUESS_TOPIC) {
                // Trace with 20 items: drawing position 18 sets mLoadMoreCount to 20 and requests
                // the next page. Drawing 18 again does nothing while the count is still 20. After
                // 10 more arrive the count is 30, and position 28 fires the next request.
                if (position == (getCount() - 2) && getCount() != mLoadMoreCount) {
                    mLoadMoreCount = getCount();
                    SquareSearchEntity squareSearchEntity = new SquareSearchEntity();
                    squareSearchEntity.setOrderBy(1);
                    squareSearchEntity.setSize(10);
                    if (mSourceGuessList.size() > 0) {
                        squareSearchEntity.setOrderNum(mSourceGuessList.get(mSourceGuessList.size() - 1).getOrderNum());
                    }
                    squareSearchEntity.setTopicId(mTopic.getTopicId());
                    getTopicGuessList(squareSearchEntity);
                }
            }
            Guess currentGuess = getItem(position);

            View v = null;
            GuessHolder guessHolder = new GuessHolder();

            v = LayoutInflater.from(getContext()).inflate(resourceId, null);

            guessHolder.guessContent = ((TextView) v.findViewById(R.id.square_kind_fragment_guess_content));
            guessHolder.guessImage = ((RoundCornerImageView) v.findViewById(R.id.square_kind_fragment_guess_image));
            guessHolder.reviewNum = ((TextView) v.findViewById(R.id.square_kind_fragment_talk_num));
            guessHolder.shareImage = ((ImageView) v.findViewById(R.id.square_kind_fragment_share));
            guessHolder.userImage = ((CircleImageView) v.findViewById(R.id.square_kind_fragment_portrait));
            guessHolder.nickName = ((TextView) v.findViewById(R.id.square_kind_fragment_nickname));
            guessHolder.guessImageLayout = (LinearLayout) v.findViewById(R.id.square_kind_fragment_image_layout);
            v.setTag(guessHolder);

            // Resets the image container to full width with wrapping height on every row,
            // overriding whatever size the row layout declares.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            guessHolder.guessImageLayout.setLayoutParams(params);
            guessHolder.guessContent.setText(currentGuess.getContent());
            // Guesses without a thumbnail show the same bundled image that the topic header uses
            // as its fallback.
            if (!TextUtils.isEmpty(currentGuess.getThumbnailUrl())) {
                ImageManager.displayImageDefault(currentGuess.getThumbnailUrl(), guessHolder.guessImage);
            } else {
                guessHolder.guessImage.setImageResource(R.drawable.img_user_welcome_3);
            }
            guessHolder.reviewNum.setText(String.valueOf(currentGuess.getCommentNum()));
            guessHolder.userImage.setUserId(currentGuess.getUserId());
            ImageManager.displayPortrait(currentGuess.getPortraitUrl(), guessHolder.userImage);
            guessHolder.nickName.setText(currentGuess.getNickname());
            return v;
        }

        class GuessHolder {
            TextView guessContent;
            RoundCornerImageView guessImage;
            TextView reviewNum;
            ImageView shareImage;
            CircleImageView userImage;
            TextView nickName;
            LinearLayout guessImageLayout;
        }
    }


}
