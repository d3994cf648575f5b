/*
 * Shows a swipeable list of guesses for one query type read from the host activity's intent. Data
 * is fetched through the guess logic layer, and each callback either replaces the list (orderBy 0)
 * or appends to it (orderBy 1). For an append, the last loaded item's deadline, join time and
 * order number are passed as the paging cursor. The fragment and its adapter share one list
 * reference, so after each refresh the fragment hands the new list back to the adapter and
 * notifies it. Published lists (type 4) also get swipe-to-delete and are reloaded at their current
 * length on every resume.
 */
package com.zaldefen.guess.business.guess.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.CircleImageView;
import com.zaldefen.guess.business.common.component.GeneralSwipeListView;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.guess.logic.event.GuessEventArgs;
import com.zaldefen.guess.business.main.ui.SearchUserDetailActivity;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseFragment;
import com.zaldefen.guess.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose behaviour branches on queryType; only the values 3 (joined) and 4 (published)
 * have dedicated handling in clicks, paging, deletion and row binding.
 */
public class GuessItemFragment extends BaseFragment {

    /**竞猜列表控件*/
    private GeneralSwipeListView guessListView;
    /**竞猜列表适配器*/
    private GuessListAdapter guessListAdapter;
    /**竞猜数组*/
    private List<Guess> guessList = new ArrayList<Guess> ();
    /**竞猜请求数组*/
    private List<Guess> newData = new ArrayList<Guess> ();
    /**业务层逻辑类*/
    private GuessLogic logic;
    /**视图*/
    private View view;
    
    /**竞猜列表查询类型*/
    private int queryType;
    
    /**列表下标*/
    private int listIndex;
    
    /**
     * The adapter is attached before the first request is sent, so the asynchronous callback
     * always has an adapter to notify.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        logic = (GuessLogic) LogicFactory.self().get(LogicFactory.Type.Guess);
        // Missing extras default to 0, which matches none of the type-specific branches below.
        queryType = getActivity().getIntent().getIntExtra("guess_search_key", 0);
        
        view = inflater.inflate(R.layout.fragment_guess_item_fragement, container, false);
        
        guessListView = (GeneralSwipeListView)view.findViewById(R.id.guess_list_view);
        
        guessListAdapter = new GuessListAdapter();
        
        // The adapter receives the fragment's own list object, so both point at the same list
        // until a refresh assigns a new one.
        guessListAdapter.setGuessList(guessList);
        guessListView.setAdapter(guessListAdapter);
        
        // The first page is requested with no cursor and a page size of 20, and the loading
        // indicator is shown.
        getNewGuessList((byte) 0, null, null, null, queryType, 20, true);
        //列表项的点击
        guessListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = null;
                // The click position is shifted down by one before indexing the adapter list, so
                // row position 1 maps to guess index 0.
                Guess guess = guessListAdapter.getGuessList().get(position - 1);
                // Published guesses open the publisher detail screen and joined guesses open the
                // participant detail screen.
                if(queryType == 4){
                     intent = new Intent(getActivity(), GuessPublishByMeDetailActivity.class);
                }else if(queryType == 3){
                     intent = new Intent(getActivity(), GuessJoinByMeDetailActivity.class);
                }
                intent.putExtra("guess_id_key", 
                        guessListAdapter.getGuessList().get(position - 1).getGuessId());
                // The query type is forwarded so the detail screen knows which list it came from.
                intent.putExtra("guess_type_key", queryType);
                startActivity(intent);
            }
        });
        //添加下拉刷新和上滑刷新监听
        guessListView.setonRefreshListener(new GeneralSwipeListView.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                // Pull-down reload uses orderBy 0, so the response replaces the whole list rather
                // than appending.
                getNewGuessList((byte) 0, null, null, null, queryType, 20, true);
            }
            
            @Override
            public void toLastRefresh() {
                //参与的竞猜列表
                if(queryType == 3){
                    // Paging needs a cursor from the last item, so nothing is requested on an
                    // empty list. For example, with 20 rows loaded, item 19's deadline, join time
                    // and order number become the cursor.
                    if(guessListAdapter.getGuessList().size() > 0){
                        getNewGuessList((byte) 1, guessListAdapter.getGuessList().get(guessListAdapter.getGuessList().size() - 1).getDeadLine(), 
                                guessListAdapter.getGuessList().get(guessListAdapter.getGuessList().size() - 1).getJoinTime(), 
                                guessListAdapter.getGuessList().get(guessListAdapter.getGuessList().size() - 1).getOrderNum(), 
                                queryType, 20, true);
                    }
                }
                //发布的竞猜列表
                else if(queryType == 4){
                    if(guessListAdapter.getGuessList().size() > 0){
                        // Published lists page by deadline and order number only, so the join time
                        // is passed as null.
                        getNewGuessList((byte) 1, guessListAdapter.getGuessList().get(guessListAdapter.getGuessList().size() - 1).getDeadLine(), 
                                null, 
                                guessListAdapter.getGuessList().get(guessListAdapter.getGuessList().size() - 1).getOrderNum(),
                                queryType, 20, true);
                    }
                }
            }
        });
        //如果是发布的列表，向左滑动删除
        if(queryType == 4){
            //滑动删除
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                // Builds a single delete button for each row, which is why the click handler only
                // reacts to index 0.
                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                    deleteItem.setWidth(240);
                    deleteItem.setTitleSize(18);
                    deleteItem.setTitle(getResources().getString(R.string.guess_delete));
                    deleteItem.setTitleColor(Color.WHITE);
                    // Height is taken from a dimension resource, which getDimension returns
                    // already converted to pixels.
                    deleteItem.setHeight((int)getResources().getDimension(R.dimen.width_77dp));
                    deleteItem.setExtraBackground(R.color.guess_item_time_bg);
                    menu.addMenuItem(deleteItem);
                    menu.getViewType();
                }
            };
            // set creator
            guessListView.setMenuCreator(creator);
            
            guessListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Index is the position of the tapped button within the menu; 0 is the delete
                    // button added in create.
                    switch (index) {
                    case 0:
                        //删除
                        //竞猜有参与者且未结束的时候不能删除
                        if(guessListAdapter.getGuessList().get(position).getParticipantNum() > 0 
                                && guessListAdapter.getGuessList().get(position).getIsFinish() != 1)
                        {
                            // Deletion is blocked only when both conditions hold. For example, 3
                            // participants with isFinish 0 shows this notice, while 0 participants
                            // goes on to delete whatever the finish flag is.
                            Notification.showNotification(getActivity()
                                    , getResources().getString(R.string.guess_not_complete_cannot_delete));
                        }else{
                            // Keeping the Guess object lets the callback remove that exact entry
                            // by equality rather than by a position that may have shifted before
                            // the response arrives.
                            final Guess deletedGuess = guessListAdapter.getGuessList().get(position);
                            logic.deleteGuess(deletedGuess.getGuessId(), 
                                    createUIEventListener(new EventListener() {
                                @Override
                                public void onEvent(EventId id, EventArgs args) {
                                    // The cast assumes the delete callback always delivers
                                    // StatusEventArgs.
                                    OperErrorCode errCode = ((StatusEventArgs)args).getErrCode();
                                    switch (errCode)
                                    {
                                        case Success:
                                            // The row is removed only once the server reports
                                            // the delete succeeded.
                                            guessListAdapter.getGuessList().remove(deletedGuess);
                                            guessListAdapter.notifyDataSetChanged();
                                            break;
                                        // Any other error code leaves the row in place and shows
                                        // no message.
                                        default:
                                    }
                                }
                            }));
                        }
                        break;
                    default:
                        break;
                    }
                    // false : close the menu; true : not close the menu
                    return false;
                }
            });
            
            guessListView.setSwipeDirection(1);
        }
        
        return view;
    }
    
    /**
     * For published lists, refreshes the rows the user already scrolled through when returning to
     * the screen. For example, with 40 rows loaded it requests 40 from the start, without the
     * loading indicator, and replaces the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        //发布的竞猜列表，按当前条数重新加载
        if(queryType == 4 
                && guessListAdapter.getGuessList().size() != 0){
            // An empty list is skipped, which also covers the first resume before the initial
            // asynchronous load has returned.
            getNewGuessList((byte) 0, null, null, null, queryType, guessListAdapter.getGuessList().size(), false);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    /**
     * 获取新竞猜
     * @param orderBy
     * @param deadline
     * @param joinTime
     * @param orderNum
     * @param searchType
     * @param queryNum
     * @param loadingFlag
     */
    private void getNewGuessList(final byte orderBy, Long deadline, Long joinTime, Long orderNum, final int searchType, int queryNum, final boolean loadingFlag){
        // Sends the query and handles the result on the UI listener; the callback closes the
        // refresh header on both success and failure.
        logic.getGuessList(orderBy, deadline, joinTime, orderNum, searchType, queryNum, createUIEventListener(new EventListener() {
            
            @Override
            public void onEvent(EventId id, EventArgs args) {
                // Mirrors the startLoading call below, so the indicator is only stopped for
                // requests that showed it.
                if(loadingFlag){
                    stopLoading();
                }
                OperErrorCode errCode = ((StatusEventArgs)args).getErrCode();
                GuessEventArgs guessEventArgs = (GuessEventArgs)args;
                // The cast to GuessEventArgs assumes this callback always delivers guess results,
                // even on failure.
                newData = guessEventArgs.getGuessList();
                switch (errCode)
                {
                    case Success:
                        switch(orderBy){
                            case 0:
                                if(newData != null){
                                    // On a null response the old list is kept, but the adapter is
                                    // still re-set and notified.
                                    guessList = newData;
                                }
                                // Needed because the assignment above only changes the fragment's
                                // reference, while the adapter still holds the previous list.
                                guessListAdapter.setGuessList(guessList);
                                guessListAdapter.notifyDataSetChanged();
                                
                                break;
                            case 1:
                                if(newData != null){
                                    // Appending to the shared list grows the current page, for
                                    // example 20 existing plus 15 new gives 35 rows.
                                    guessList.addAll(newData);
                                    guessListAdapter.setGuessList(guessList);
                                    guessListAdapter.notifyDataSetChanged();
                                }
                                break;
                        }
                        // Resets the pull-to-refresh or load-more state after a successful
                        // response.
                        guessListView.onRefreshComplete();
                        
                        break;
                    default:
                        // A failed request leaves the data untouched but still ends the refresh
                        // gesture.
                        guessListView.onRefreshComplete();
                        break;
                }
            }
        }));
        // The indicator is started after the request is issued; the callback stops it when the
        // response arrives.
        if(loadingFlag){
            startLoading();
        }
    }
    
    /**
     * 竞猜列表适配器
     *
     */
    private class GuessListAdapter extends BaseAdapter{
        
        /**
         * Set through setGuessList before the list view first asks for a count, since every
         * adapter method reads it directly.
         */
        private List<Guess> guessList;
        
        @Override
        public int getCount() {
            return guessList.size();
        }

        @Override
        public Guess getItem(int position) {
            return guessList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Guess guess = guessList.get(position);
            ViewHolder holder = null;
            
            // A fresh row is inflated and its child views are cached in a ViewHolder stored as the
            // tag. Recycled rows reuse that holder and skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_guess_item_fragment_list_item, null);
                holder.conmmentNum = (TextView)convertView.findViewById(R.id.guess_comment_num);
                holder.guessQuestion = (TextView)convertView.findViewById(R.id.guess_question);
                holder.joinNum = (TextView)convertView.findViewById(R.id.guess_join_num);
                holder.timeText = (TextView)convertView.findViewById(R.id.guess_time);
                holder.state = (TextView)convertView.findViewById(R.id.guess_state);
                holder.remindLayout = (LinearLayout)convertView.findViewById(R.id.guess_remind_layout);
                holder.remindIc = (ImageView)convertView.findViewById(R.id.guess_remind_ic);
                holder.remindText = (TextView)convertView.findViewById(R.id.guess_remind_text);
                //奖励
                holder.isReward = (ImageView)convertView.findViewById(R.id.guess_is_reward);
                //头像
                holder.portriat = (CircleImageView)convertView.findViewById(R.id.guess_item_portrait);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.conmmentNum.setText(String.valueOf(guess.getCommentNum()));
            holder.joinNum.setText(String.valueOf(guess.getParticipantNum()));
            holder.guessQuestion.setText(guess.getContent());
            // Guess state 0 is shown as on, 1 as paused and 2 as over, each with its own rounded
            // background.
            switch(guess.getGuessState()){
                case 0:
                    holder.state.setText(getResources().getString(R.string.guess_state_on));
                    holder.state.setBackgroundResource(R.drawable.shape_rounded_btn_on);
                    break;
                case 1:
                    holder.state.setText(getResources().getString(R.string.guess_state_pause));
                    holder.state.setBackgroundResource(R.drawable.shape_rounded_btn_confirm);
                    break;
                case 2:
                    holder.state.setText(getResources().getString(R.string.guess_state_over));
                    holder.state.setBackgroundResource(R.drawable.shape_rounded_btn_normal);
                    break;
            }
            //竞猜奖励是在已结束的竞猜上显示
            switch(queryType){
                // For joined guesses the reminder is always hidden. A finished guess (state 2)
                // replaces the state label with a won or not-won gift icon, depending on whether
                // isWin is non-zero.
                case 3:
                    holder.remindLayout.setVisibility(View.GONE);
                    if(guess.getIsWin() != 0 && guess.getGuessState() == 2){
                        holder.isReward.setVisibility(View.VISIBLE);
                        holder.state.setVisibility(View.GONE);
                        holder.isReward.setImageResource(R.drawable.ic_gift_reward);
                    }else if(guess.getIsWin() == 0 && guess.getGuessState() == 2){
                        holder.isReward.setVisibility(View.VISIBLE);
                        holder.state.setVisibility(View.GONE);
                        holder.isReward.setImageResource(R.drawable.ic_gift_not_reward);
                    }else{
                        holder.isReward.setVisibility(View.GONE);
                        holder.state.setVisibility(View.VISIBLE);
                    }
                    break;
                // For published guesses the reward icon is hidden, and the reminder shows while no
                // correct answer has been set (flag 0).
                case 4:
                    holder.isReward.setVisibility(View.GONE);
                    if(guess.getIsSetCorrectAnswer() == 0){
                        holder.remindLayout.setVisibility(View.VISIBLE);
                    }else{
                        holder.remindLayout.setVisibility(View.GONE);
                    }
                    break;
                 default:
                     break;
            }
            // Rows are grouped by time text. For example, rows labelled A, A, B show a header only
            // on rows 0 and 2.
            String header = guess.getTimeText();
            // 如果不是第一项，且时间文本为空或与前一项相同，则不显示。
            if (position == 0 || header != null && !header.equals(getItem(position - 1).getTimeText())) {
                // An empty time text hides the header even when it would start a new group.
                if("".equals(header)){
                    holder.timeText.setVisibility(View.GONE);
                }else{
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.timeText.setText(guess.getTimeText());
                }
            } else {
                holder.timeText.setVisibility(View.GONE);
            }
            //已发布竞猜显示都是自己的头像，不需要显示
            if(queryType == 4){
                holder.portriat.setVisibility(View.GONE);
            }else{
                holder.portriat.setVisibility(View.VISIBLE);
                // The click listener is bound on every call, so a recycled row always opens the
                // user of the guess currently shown in it.
                ImageManager.displayPortrait(guess.getPortraitUrl(), holder.portriat);
                
                holder.portriat.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SearchUserDetailActivity.class);
                        intent.putExtra("user_id", guess.getUserId());
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        /**
         * Returns the adapter's live list, not a copy; callers that change it must call
         * notifyDataSetChanged.
         */
        public List<Guess> getGuessList() {
            return guessList;
        }

        /**
         * Replaces the reference without copying or notifying; callers call notifyDataSetChanged
         * afterwards.
         */
        public void setGuessList(List<Guess> guessList) {
            this.guessList = guessList;
        }
     
        /**
         * Holds the child views of one row so a recycled view can be rebound without looking them
         * up again.
         */
        private class ViewHolder {
            /**评论人数*/
            private TextView conmmentNum;
            /**竞猜问题*/
            private TextView guessQuestion;
            /**加入人数*/
            private TextView joinNum;
            /**时间文本*/
            private TextView timeText;
            /**竞猜状态*/
            private TextView state;
            /**提醒布局*/
            private LinearLayout remindLayout;
            /**提醒图标*/
            private ImageView remindIc;
            /**提醒文本*/
            private TextView remindText;
            /**竞猜奖励状态*/
            private ImageView isReward;
            /**竞猜头像*/
            private ImageView portriat;
        }
    }
}
