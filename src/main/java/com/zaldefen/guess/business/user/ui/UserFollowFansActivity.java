/*
 * Shows a list of the users a given user follows, or of that user's fans, as chosen by the "type"
 * intent extra, and lets the viewer follow or unfollow VIP entries and send friend requests.
 * onCreate reads the extras, binds the adapter to a shared list and issues the first query.
 * Pull-to-refresh repeats that query, while reaching the end passes the last row's create time so
 * results are appended. getFollowerOrFans's callback replaces or extends the list and notifies the
 * adapter. getView draws each row from the entry's grade, follow state and friend state, and its
 * click handlers change those states locally before redrawing.
 */
package com.zaldefen.guess.business.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.component.CircleImageView;
import com.zaldefen.guess.business.common.component.GeneralListView;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.FansOrFollower;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.common.module.UserSearchEntity;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.util.ImageManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserFollowFansActivity extends BaseActivity{
    /**
     * Values of getIsFriend that the getView switch compares against; after the add-friend click
     * the row is set to 2, which is STATE_APPLYING.
     */
    private static final int STATE_NO = 0;
    private static final int STATE_YES = 1;
    private static final int STATE_APPLYING = 2;

    private static final int COMMON_USER_LEVEL = 1;       //普通用户级别
    private static final int PERSON_VIP_USER_LEVEL = 2;   //个人VIP用户级别
    private static final int COMPANY_VIP_USER_LEVEL = 3;  //公司VIP用户级别

    private GeneralListView mFollowFansListView;
    private FollowFansAdapter mFansFollowAdapter;
    /**
     * The adapter is built over this same list, so clearing or appending here and then calling
     * notifyDataSetChanged is all that is needed to redraw the rows.
     */
    private List<FansOrFollower> mFansOrFollowerList = new ArrayList<FansOrFollower>();
    /**
     * Stays -1 when the intent has no "type" extra, a value that matches neither
     * FollowFansAdapter.SOURCE_FOLLOWING nor SOURCE_FANS.
     */
    private int mSourceType = -1;
    private String mUserId;
    /**
     * The signed-in user's id, read from the cache once when the activity object is built; getView
     * compares it with each row's user to find the viewer's own entry.
     */
    private String cacheUserId = Cache.getInstance().getUser().getUserId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_follow_fans);
        // Expected to be 1 (following) or 2 (fans); the same number is passed to the adapter and
        // sent to the server as the query type.
        mSourceType = getIntent().getIntExtra("type", -1);
        mUserId = getIntent().getStringExtra("user_id");
        mFollowFansListView = (GeneralListView) findViewById(R.id.follow_fans_list_view);

        mFansFollowAdapter = new FollowFansAdapter(this, R.layout.layout_follow_fans_item, mFansOrFollowerList, mSourceType);
        mFollowFansListView.setAdapter(mFansFollowAdapter);
        // Both callbacks build a fresh query for the same user and source type; they differ only
        // in whether a create-time cursor is set.
        mFollowFansListView.setonRefreshListener(new GeneralListView.OnRefreshListener() {
            // No create time is set, so the result callback clears the list before adding rows,
            // reloading from the first page.
            public void onRefresh() {
                UserSearchEntity userSearchEntity = new UserSearchEntity();
                userSearchEntity.setUserId(mUserId);
                userSearchEntity.setQueryType(mSourceType);
                getFollowerOrFans(userSearchEntity);
            }

            @Override
            public void toLastRefresh() {
                UserSearchEntity userSearchEntity = new UserSearchEntity();
                userSearchEntity.setUserId(mUserId);
                userSearchEntity.setQueryType(mSourceType);
                // Runs only when rows are already present. With 20 rows, for example, the create
                // time of the entry at index 19 becomes the cursor, and because it is nonzero the
                // callback appends the next page after the existing rows.
                if (mFansOrFollowerList.size() > 0) {
                    userSearchEntity.setCreateTime(mFansOrFollowerList.get(mFansOrFollowerList.size() - 1).getCreateTime());
                    getFollowerOrFans(userSearchEntity);
                }
            }
        });
        // Initial load, built the same way as a pull-to-refresh query.
        UserSearchEntity userSearchEntity = new UserSearchEntity();
        userSearchEntity.setUserId(mUserId);
        userSearchEntity.setQueryType(mSourceType);
        getFollowerOrFans(userSearchEntity);
        initActionBar();
    }

    /**
     * Sends the query through the shared UserLogic instance and handles the reply in a listener
     * wrapped by createUIEventListener. The loading indicator is started after the request is
     * issued and stopped when any reply arrives.
     */
    private void getFollowerOrFans(final UserSearchEntity userSearchEntity){
        UserLogic logic = (UserLogic)LogicFactory.self().get(LogicFactory.Type.User);
        logic.getFollowerOrFans(userSearchEntity, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                // Runs for every reply, successful or not; on failure the list is left unchanged,
                // but the list view's refresh state is still completed below.
                stopLoading();
                UserEventArgs eventArgs = (UserEventArgs)args;
                OperErrorCode errorCode = eventArgs.getErrCode();
                if (errorCode == OperErrorCode.Success){
                    // A create time of 0 marks a first-page query, so old rows are dropped; any
                    // other value marks a next page, and the new rows go after the current ones.
                    if (userSearchEntity.getCreateTime() == 0) {
                        mFansOrFollowerList.clear();
                    }
                    mFansOrFollowerList.addAll(eventArgs.getFansOrFollowerList());
                    mFansFollowAdapter.notifyDataSetChanged();
                }
                mFollowFansListView.onRefreshComplete();
            }
        }));
        startLoading();
    }

    /**
     * Sets up the shared action bar: back icon, hidden operation area, a title chosen by source
     * type, and a click on the icon area that closes the activity.
     */
    private void initActionBar(){
        QCActionBar actionBar = (QCActionBar)findViewById(R.id.action_bar);
        ImageView back = (ImageView)actionBar.findViewById(R.id.bar_left);
        ImageView rightImage = (ImageView)actionBar.findViewById(R.id.bar_right);
        LinearLayout iconLayout = (LinearLayout)actionBar.findViewById(R.id.iconLinear);
        LinearLayout operationLayout = (LinearLayout)actionBar.findViewById(R.id.operatorLinear);
        back.setImageResource(R.drawable.ic_common_back);
        // INVISIBLE keeps the operation area's space in the bar while hiding it.
        operationLayout.setVisibility(View.INVISIBLE);
        TextView title = null;
        // Type 1 shows the follow title and type 2 the fans title; setTitle returns the TextView
        // whose color is then set.
        switch (mSourceType){
            case FollowFansAdapter.SOURCE_FOLLOWING:
                title = actionBar.setTitle(getResources().getString(R.string.title_user_follow));
                break;
            case FollowFansAdapter.SOURCE_FANS:
                title = actionBar.setTitle(getResources().getString(R.string.title_user_fans));
                break;
            default:
                break;
        }
        title.setTextColor(getResources().getColor(R.color.user_text_color));
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Turns each FansOrFollower into a row, reusing recycled views through a holder. Rows are
     * drawn differently for common users (grade 1 or lower) and VIP users (grade above 1).
     */
    private class FollowFansAdapter extends ArrayAdapter<FansOrFollower> {
        /**
         * The two source types; onCreate's intent "type" extra is compared against these in
         * initActionBar.
         */
        private static final int SOURCE_FOLLOWING = 1;
        private static final int SOURCE_FANS = 2;

        private int resourceId;
        private int sourceType;
        /**
         * Reassigned on every getView call to the holder of the row being drawn; click handlers
         * capture the final locals of that call, not this field.
         */
        private FansOrFollowHolder fansOrFollowHolder;

        public FollowFansAdapter(Context context, int resource, List<FansOrFollower> objects, int sourceType) {
            super(context, resource, objects);
            this.resourceId = resource;
            this.sourceType = sourceType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FansOrFollower currentFansOrFollower = getItem(position);
            final User currentUserBaseInfo = currentFansOrFollower.getUser();
            // params1 has zero width, which collapses the add-friend area for VIP rows, while
            // params2 gives common users a 73dp wide area; both pin the area to the right edge and
            // center it vertically. New objects are made on each call.
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.width_73dp),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            View view;
            // A null convertView means no recycled row is available, so the layout is inflated and
            // its child views are looked up once and stored as the tag; otherwise the stored
            // holder is reused.
            if (convertView == null){
                view = LayoutInflater.from(UserFollowFansActivity.this).inflate(resourceId, null);
                fansOrFollowHolder = new FansOrFollowHolder();
                fansOrFollowHolder.portraitView = (CircleImageView) view.findViewById(R.id.user_portrait);
                fansOrFollowHolder.personVipView = (ImageView) view.findViewById(R.id.user_person_vip_flag);
                fansOrFollowHolder.companyVipView = (ImageView) view.findViewById(R.id.user_company_vip_flag);
                fansOrFollowHolder.nickname = (TextView) view.findViewById(R.id.user_nickname);
                fansOrFollowHolder.addFriend = (LinearLayout) view.findViewById(R.id.user_add_friend);
                fansOrFollowHolder.isFriend = (LinearLayout) view.findViewById(R.id.user_is_friend);
                fansOrFollowHolder.hadBeenFriend = (LinearLayout) view.findViewById(R.id.user_had_been_friend);
                fansOrFollowHolder.followUser = (LinearLayout) view.findViewById(R.id.user_follow_user);
                fansOrFollowHolder.isFollower = (LinearLayout) view.findViewById(R.id.user_is_follower);
                fansOrFollowHolder.cancelFollow = (LinearLayout) view.findViewById(R.id.user_cancel_follow);
                fansOrFollowHolder.addFriendLayout = (RelativeLayout) view.findViewById(R.id.user_add_friend_layout);
                view.setTag(fansOrFollowHolder);
            }else{
                view = convertView;
                fansOrFollowHolder = (FansOrFollowHolder)view.getTag();
            }
            fansOrFollowHolder.portraitView.setUser(currentUserBaseInfo);
            ImageManager.displayPortrait(currentUserBaseInfo.getPortraitURL(), fansOrFollowHolder.portraitView);
            // VIP branch: the add-friend area is hidden, disabled and collapsed to zero width,
            // grade 2 shows the personal badge and grade 3 the company badge, and the follow
            // controls then follow getIsFollower.
            if (currentUserBaseInfo.getGrade() > COMMON_USER_LEVEL) {
                fansOrFollowHolder.addFriendLayout.setVisibility(View.INVISIBLE);
                fansOrFollowHolder.addFriendLayout.setEnabled(false);
                fansOrFollowHolder.addFriendLayout.setLayoutParams(params1);
                switch (currentUserBaseInfo.getGrade()){
                    case UserFollowFansActivity.PERSON_VIP_USER_LEVEL:
                        fansOrFollowHolder.personVipView.setVisibility(View.VISIBLE);
                        fansOrFollowHolder.companyVipView.setVisibility(View.GONE);
                        break;
                    case UserFollowFansActivity.COMPANY_VIP_USER_LEVEL:
                        fansOrFollowHolder.personVipView.setVisibility(View.GONE);
                        fansOrFollowHolder.companyVipView.setVisibility(View.VISIBLE);
                        break;
                }
                // 0 shows the follow button, 1 shows the cancel-follow button, and 2 shows only
                // the follower indicator.
                switch (currentFansOrFollower.getIsFollower()){
                    case 0:
                        fansOrFollowHolder.cancelFollow.setVisibility(View.GONE);
                        fansOrFollowHolder.followUser.setVisibility(View.VISIBLE);
                        fansOrFollowHolder.followUser.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Records an analytics event before the follow request is sent.
                                MobclickAgent.onEvent(getActivity(), "follow_vman");
                                UserLogic logic = (UserLogic)LogicFactory.self().get(LogicFactory.Type.User);
                                // The reply is ignored. The row is set to state 2 and redrawn at
                                // once, so the follower indicator appears without waiting for the
                                // server.
                                logic.concernVip(currentUserBaseInfo.getUserId(), createUIEventListener(new EventListener() {
                                    @Override
                                    public void onEvent(EventId id, EventArgs args) {

                                    }
                                }));
                                currentFansOrFollower.setIsFollower(2);
                                mFansFollowAdapter.notifyDataSetChanged();
                            }
                        });
                        fansOrFollowHolder.isFollower.setVisibility(View.GONE);
                        break;
                    case 1:
                        fansOrFollowHolder.cancelFollow.setVisibility(View.VISIBLE);
                        fansOrFollowHolder.cancelFollow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UserLogic logic = (UserLogic)LogicFactory.self().get(LogicFactory.Type.User);
                                // As with following, the reply is not checked; the state drops to
                                // 0 right away, so the row shows the follow button again on
                                // redraw.
                                logic.unconcernVip(currentUserBaseInfo.getUserId(), createUIEventListener(new EventListener() {
                                    @Override
                                    public void onEvent(EventId id, EventArgs args) {

                                    }
                                }));
                                currentFansOrFollower.setIsFollower(0);
                                mFansFollowAdapter.notifyDataSetChanged();
                            }
                        });
                        fansOrFollowHolder.followUser.setVisibility(View.GONE);
                        fansOrFollowHolder.isFollower.setVisibility(View.GONE);
                        break;
                    case 2:
                        fansOrFollowHolder.cancelFollow.setVisibility(View.GONE);
                        fansOrFollowHolder.followUser.setVisibility(View.GONE);
                        fansOrFollowHolder.isFollower.setVisibility(View.VISIBLE);
                        break;
                }
            }else{
                // Common-user branch: the add-friend area is shown at 73dp, and every badge and
                // follow control is hidden, so that a recycled VIP row does not carry them over.
                fansOrFollowHolder.addFriendLayout.setVisibility(View.VISIBLE);
                fansOrFollowHolder.addFriendLayout.setEnabled(true);
                fansOrFollowHolder.addFriendLayout.setLayoutParams(params2);
                fansOrFollowHolder.personVipView.setVisibility(View.GONE);
                fansOrFollowHolder.companyVipView.setVisibility(View.GONE);
                fansOrFollowHolder.cancelFollow.setVisibility(View.GONE);
                fansOrFollowHolder.followUser.setVisibility(View.GONE);
                fansOrFollowHolder.isFollower.setVisibility(View.GONE);
            }

            fansOrFollowHolder.nickname.setText(currentUserBaseInfo.getNickName());
            // STATE_NO offers the add-friend button, STATE_YES shows the already-friends view, and
            // STATE_APPLYING shows the pending view. In both of the last two the add button is
            // kept invisible and disabled.
            switch (currentFansOrFollower.getIsFriend()) {
                case STATE_NO:
                    fansOrFollowHolder.isFriend.setVisibility(View.GONE);
                    fansOrFollowHolder.hadBeenFriend.setVisibility(View.GONE);
                    fansOrFollowHolder.addFriend.setVisibility(View.VISIBLE);
                    fansOrFollowHolder.addFriend.setEnabled(true);
                    fansOrFollowHolder.addFriend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(getActivity(), "add_friend");
                            UserLogic logic = (UserLogic)LogicFactory.self().get(LogicFactory.Type.User);
                            // Only a failed reply is handled: the row goes back to STATE_NO and is
                            // redrawn, so the add button returns. A successful reply keeps the
                            // pending state set below.
                            logic.getFriendApplyList(currentUserBaseInfo.getUserId(), createUIEventListener(new EventListener() {
                                @Override
                                public void onEvent(EventId id, EventArgs args) {
                                    if (((UserEventArgs) args).getErrCode() != OperErrorCode.Success) {
                                        currentFansOrFollower.setIsFriend(STATE_NO);
                                        mFansFollowAdapter.notifyDataSetChanged();
                                    }
                                }
                            }));
                            // Set before the reply arrives, so the row at once shows the pending
                            // view with a disabled add button.
                            currentFansOrFollower.setIsFriend(2);
                            mFansFollowAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
                case STATE_YES:
                    fansOrFollowHolder.hadBeenFriend.setVisibility(View.VISIBLE);
                    fansOrFollowHolder.isFriend.setVisibility(View.GONE);
                    fansOrFollowHolder.addFriend.setVisibility(View.INVISIBLE);
                    fansOrFollowHolder.addFriend.setEnabled(false);
                    break;
                case STATE_APPLYING:
                    fansOrFollowHolder.hadBeenFriend.setVisibility(View.GONE);
                    fansOrFollowHolder.isFriend.setVisibility(View.VISIBLE);
                    fansOrFollowHolder.addFriend.setVisibility(View.INVISIBLE);
                    fansOrFollowHolder.addFriend.setEnabled(false);
                    break;
            }
            // On the viewer's own row, the add and follow buttons are hidden after the switches
            // above have run. Cancel-follow and the status indicators are left as those switches
            // set them.
            if (cacheUserId.equals(currentFansOrFollower.getUser().getUserId())){
                fansOrFollowHolder.addFriend.setVisibility(View.INVISIBLE);
                fansOrFollowHolder.addFriend.setEnabled(false);
                fansOrFollowHolder.followUser.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Caches one row's child views so a recycled row skips repeated findViewById calls; it is
         * stored as the row view's tag.
         */
        private class FansOrFollowHolder{
            private CircleImageView portraitView;
            private ImageView personVipView;
            private ImageView companyVipView;
            private TextView nickname;
            private LinearLayout addFriend;
            private LinearLayout isFriend;
            private LinearLayout hadBeenFriend;
            private LinearLayout followUser;
            private LinearLayout isFollower;
            private LinearLayout cancelFollow;

            private RelativeLayout addFriendLayout;
        }
    }
}
