/*
 * Shows a scrolling list of guesses fetched through GuessLogic and switches between two query
 * types from a radio group. Pull-to-refresh reloads the first page, and the adapter asks for the
 * next page when it draws the second-to-last row. Each response arrives in an event listener that
 * either replaces guessList (orderBy 0) or appends to it (orderBy 1), and the adapter reads that
 * same list object through setGuessList. Rows whose deadline is within 24 hours get a countdown
 * timer, and each timer is tracked in countDownTimers so onDestroyView can cancel every one still
 * running. A per-row options dialog sends an interaction to the logic layer and removes the row
 * locally.
 */
package com.zaldefen.guess.business.guess.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.CircleImageView;
import com.zaldefen.guess.business.common.component.GeneralListView;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.guess.logic.event.GuessEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseFragment;
import com.zaldefen.guess.framework.util.DateTimeUtil;
import com.zaldefen.guess.framework.util.StringUtil;
import com.zaldefen.guess.framework.util.UIUtil;
import com.zaldefen.guess.util.ImageManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GuessListFragment extends BaseFragment {

    private GuessLogic logic;
    private LinearLayout rootLinear;

    private RadioGroup tagGroup;
    private RadioButton friendTag;
    private RadioButton vTag;

    private GeneralListView guessListView;
    private GuessListViewAdapter viewAdapter;
    private View view;
    /**
     * Shared by reference with the adapter. A first-page response assigns a new list here, so
     * setGuessList must be called after each reassignment or the adapter keeps drawing the old
     * one.
     */
    private List<Guess> guessList = new ArrayList<Guess>();
    /**
     * Holds the most recent page received and is overwritten by every response, including failed
     * ones.
     */
    private List<Guess> newData = new ArrayList<Guess>();
    private PopupWindow popupWindow;
    /**
     * getView adds every timer it starts here. A holder removes its own timer when it is rebound,
     * and onDestroyView cancels whatever remains.
     */
    private List<CountDownTimer> countDownTimers = new ArrayList<CountDownTimer>();
    /**
     * Last row of the list at the moment a next-page request was sent. It keeps repeated draws of
     * the second-to-last row from requesting the same page again.
     */
    private Guess lastPagedGuess;

    /**
     * 1 while the friend tab is checked and 2 for the other tab. It is passed to every reload and
     * to the detail activity.
     */
    private int queryType = 1;
    /**
     * In showImgPickDialog, index 0 sends interaction action 1 and index 1 sends action 0.
     */
    private String[] items = new String[]{"删除", "举报"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
        logic = (GuessLogic) LogicFactory.self().get(LogicFactory.Type.Guess);
        view = inflater.inflate(R.layout.fragment_guess_list, container, false);
        rootLinear = (LinearLayout) view.findViewById(R.id.guess_list_root);
        tagGroup = (RadioGroup) view.findViewById(R.id.guess_list_tag_radio_group);
        friendTag = (RadioButton) view.findViewById(R.id.guess_list_friend_tag_radio);
        vTag = (RadioButton) view.findViewById(R.id.guess_list_v_tag_radio);

        friendTag.setChecked(true);
        guessListView = (GeneralListView) view.findViewById(R.id.guess_list_view);
        viewAdapter = new GuessListViewAdapter();

        guessListView.setAdapter(viewAdapter);
        // Until a first-page response replaces it, the fragment and the adapter point at the same
        // list object.
        viewAdapter.setGuessList(guessList);

        tagGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both tabs clear the rows immediately so results of the previous type are not
                // shown while the first page of the new type (orderBy 0, 20 items, with the
                // loading indicator) is requested.
                switch (checkedId) {
                    case R.id.guess_list_friend_tag_radio:
                        guessList.clear();
                        viewAdapter.notifyDataSetChanged();
                        queryType = 1;
                        getNewGuessList((byte) 0,
                                null,
                                null,
                                queryType,
                                20,
                                true);
                        break;
                    case R.id.guess_list_v_tag_radio:
                        guessList.clear();
                        viewAdapter.notifyDataSetChanged();
                        queryType = 2;
                        getNewGuessList((byte) 0,
                                null,
                                null,
                                queryType,
                                20,
                                true);
                        break;
                    default:
                        break;
                }
            }
        });

        // Pull-to-refresh reloads the first page without the loading indicator. The list's refresh
        // state is ended by onRefreshComplete in the response handler, on both success and
        // failure.
        guessListView.setonRefreshListener(new GeneralListView.OnRefreshListener() {
            public void onRefresh() {
                getNewGuessList((byte) 0,
                        null,
                        null,
                        queryType,
                        20,
                        false);
            }

            @Override
            public void toLastRefresh() {
                List<Guess> guesses = viewAdapter.getGuessList();
                if (guesses != null && guesses.size() > 0) {
                }
            }
        });

        // The initial load uses query type 1, which matches the friend tab checked above.
        getNewGuessList((byte) 0,
                null,
                null,
                1,
                20,
                true);

        return view;
    }

    /**
     * orderBy 0 asks for the first page and replaces the list. orderBy 1 asks for the page after
     * the given deadline and orderNum and appends it. The third argument passed to the logic layer
     * is always null from here.
     */
    private void getNewGuessList(byte orderBy, Long deadline, Long orderNum, int queryType, int size, final boolean loading) {
        logic.getGuessList(orderBy, deadline, null, orderNum, queryType, size, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                // Hides the indicator only for requests that showed it, since startLoading runs
                // below only when loading is true.
                if (loading) {
                    stopLoading();
                }
                OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
                GuessEventArgs guessEventArgs = (GuessEventArgs) args;
                // The cast assumes every response, whatever its error code, carries
                // GuessEventArgs.
                newData = guessEventArgs.getGuessList();
                switch (errCode) {
                    case Success:
                        switch (orderBy) {
                            case 0:
                                // A null first page puts the adapter into placeholder mode, which
                                // draws a single empty-state row instead of guesses.
                                if (newData != null) {
                                    guessList = newData;
                                    viewAdapter.setNullData(false);
                                } else {
                                    guessList = new ArrayList<Guess>();
                                    viewAdapter.setNullData(true);
                                }
                                viewAdapter.setGuessList(guessList);
                                viewAdapter.notifyDataSetChanged();
                                // Scrolls back to the top after the list has been replaced.
                                guessListView.setSelection(0);
                                break;
                            case 1:
                                // A null next page leaves both the list and the placeholder state
                                // unchanged.
                                if (newData != null) {
                                    guessList.addAll(newData);
                                    viewAdapter.setGuessList(guessList);
                                    viewAdapter.notifyDataSetChanged();
                                    viewAdapter.setNullData(false);
                                }
                                break;
                            default:
                                break;
                        }
                        guessListView.onRefreshComplete();
                        break;
                    default:
                        // Clearing the marker lets the next draw of the second-to-last row request
                        // the same page again.
                        lastPagedGuess = null;
                        guessListView.onRefreshComplete();
                        break;
                }
            }
        }));
        if (loading) {
            startLoading();
        }
    }

    /**
     * Failure of any kind reloads the first page, so a row already removed locally by the dialog
     * comes back if the server did not apply the action. On success the locally edited list stays
     * as it is.
     */
    private void interactGuess(String guessId, String userId, int action) {
        logic.interactGuess(guessId, userId, action, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
                switch (errCode) {
                    case Success:
                        break;

                    default:
                        getNewGuessList((byte) 0, null, null, queryType, 20, false);
                        break;
                }
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when rows already exist. The first open relies on the load issued in
        // onCreateView, and in placeholder mode the adapter's list is empty, so no reload happens.
        if (viewAdapter.getGuessList() != null && viewAdapter.getGuessList().size() > 0) {
            getNewGuessList((byte) 0, null, null, queryType, 20, false);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops ticks from writing into views that are being destroyed.
        for (CountDownTimer timer : countDownTimers) {
            timer.cancel();
        }
        countDownTimers.clear();
        super.onDestroyView();
    }

    private View createDeadlineClock() {
        // Inflated without a parent. The caller adds it to the row's deadline layout.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_guess_list_item_deadline_clock, null);
        return view;
    }

    /**
     * Builds the popup but does not show it. Touching its content dismisses it and clears the
     * field, so the next request builds a fresh one.
     */
    protected void initPopuptWindow(Guess guess) {
        View popupWindowView = getActivity().getLayoutInflater().inflate(R.layout.layout_popup_window_someone_call, null, false);
        popupWindow = new PopupWindow(popupWindowView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popup_animation);
        TextView view = (TextView) popupWindowView.findViewById(R.id.guess_list_item_tip);
        view.setText(new StringBuilder(guess.getNickname()).append("@了你，快去猜吧~"));
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }

    /**
     * If a popup exists it is dismissed without clearing the field. Otherwise one is built for
     * this guess.
     */
    private void getPopupWindow(Guess guess) {
        if (null != popupWindow) {
            popupWindow.dismiss();
        } else {
            initPopuptWindow(guess);
        }
    }

    /**
     * The row is removed right after the interaction is sent, without waiting for its result. This
     * relies on position still indexing the tapped row in the adapter's list.
     */
    private void showImgPickDialog(final Guess guess, final int position) {
        new AlertDialog.Builder(getActivity())
                .setTitle(null)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0://删除
                                interactGuess(guess.getGuessId(), guess.getUserId(), 1);
                                viewAdapter.getGuessList().remove(position);
                                viewAdapter.notifyDataSetChanged();
                                break;
                            case 1://举报
                                interactGuess(guess.getGuessId(), guess.getUserId(), 0);
                                viewAdapter.getGuessList().remove(position);
                                viewAdapter.notifyDataSetChanged();
                                break;
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Adapter over the fragment's shared list. While nullData is set, it reports exactly one row
     * and draws the empty-state layout, whatever the list holds.
     */
    private class GuessListViewAdapter extends BaseAdapter {

        private List<Guess> guessList = new ArrayList<Guess>();
        private boolean nullData = false;

        @Override
        public int getCount() {
            // Example: with nullData true and an empty list the count is 1, and with 20 guesses
            // and nullData false it is 20.
            return nullData ? 1 : guessList.size();
        }

        @Override
        public Object getItem(int position) {
            return guessList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The placeholder row is inflated fresh on each call and convertView is ignored. Its
            // two images open the publish and join activities with search keys 4 and 3.
            if (nullData) {

                convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_guess_list_null_data, null);
                ImageView publishImage = (ImageView) convertView.findViewById(R.id.main_guess_publish);
                ImageView joinImage = (ImageView) convertView.findViewById(R.id.main_guess_join);

                publishImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(GuessListFragment.this.getActivity(), GuessPublishByMeActivity.class);
                        intent.putExtra("guess_search_key", 4);
                        startActivity(intent);
                    }
                });

                joinImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(GuessListFragment.this.getActivity(), JoinGuessActivity.class);
                        intent.putExtra("guess_search_key", 3);
                        startActivity(intent);
                    }
                });

            } else {

                final Guess guess = guessList.get(position);

                // A recycled view that contains main_guess_publish is the placeholder layout,
                // which has no ViewHolder tag. It is dropped so a normal row is inflated instead,
                // and the root background is reset.
                if (convertView != null) {
                    if (convertView.findViewById(R.id.main_guess_publish) != null) {
                        convertView = null;
                        rootLinear.setBackgroundColor(getResources().getColor(R.color.group_background));
                    }
                }

                final ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_guess_list_item, null);
                    holder.guessPic = (ImageView) convertView.findViewById(R.id.guess_list_item_pic);
                    holder.portrait = (CircleImageView) convertView.findViewById(R.id.guess_list_item_portrait);
                    holder.nickName = (TextView) convertView.findViewById(R.id.guess_list_item_nick_name);
                    holder.gender = (ImageView) convertView.findViewById(R.id.guess_list_item_gender);
                    holder.guessTitle = (TextView) convertView.findViewById(R.id.guess_list_item_content);
                    holder.joinText = (TextView) convertView.findViewById(R.id.guess_list_item_join_text);
                    holder.deadlineLayout = (LinearLayout) convertView.findViewById(R.id.guess_list_item_deadline);
                    holder.operateButton = (ImageButton) convertView.findViewById(R.id.guess_list_item_operate);
                    holder.hotPicContainer = (LinearLayout) convertView.findViewById(R.id.guess_item_hot_pic_container);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // priceType 1 shows the fixed gold icon. Any other value shows the thumbnail, or a
                // bundled drawable when the URL is empty.
                int priceType = guess.getPriceType();
                if (priceType == 1) {
                    holder.guessPic.setImageResource(R.drawable.ic_guess_list_item_gold);
                } else {
                    if (StringUtil.isEmpty(guess.getThumbnailUrl())) {
                        holder.guessPic.setImageResource(R.drawable.img_user_welcome_3);
                    } else {
                        ImageManager.displayImageDefault(guess.getThumbnailUrl(), holder.guessPic);
                    }
                }

                // Trims the nickname and strips CR and LF so it renders on one line.
                holder.nickName.setText(guess.getNickname().trim().replaceAll("\r|\n", ""));
                holder.portrait.setUserId(guess.getUserId());
                ImageManager.displayPortrait(guess.getPortraitUrl(), holder.portrait);
                // Gender 1 selects the male icon, and any other value selects the female icon.
                if (guess.getGender() == 1) {
                    holder.gender.setImageResource(R.drawable.ic_guess_list_item_male);
                } else {
                    holder.gender.setImageResource(R.drawable.ic_guess_list_item_female);
                }

                // Recycled rows still hold their old icons, so the container is emptied before
                // starNum + 1 icons are added. For example, starNum 2 gives 3 icons and starNum 0
                // gives 1.
                holder.hotPicContainer.removeAllViews();
                int hotNum = guess.getStarNum();
                for (int i = 0; i < hotNum + 1; i++) {
                    ImageView hotImage = new ImageView(getActivity());
                    LinearLayout.LayoutParams para = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    // 4dp right margin converted to pixels for the current display.
                    para.setMargins(0, 0, UIUtil.dip2px(getActivity(), 4), 0);
                    para.gravity = Gravity.RIGHT;
                    hotImage.setLayoutParams(para);
                    hotImage.setImageResource(R.drawable.ic_guess_list_item_join);
                    holder.hotPicContainer.addView(hotImage);
                }

                // Stops and unregisters the timer this recycled holder was running before a new
                // one is assigned.
                holder.clearContentViewState();
                // The value is used as milliseconds remaining. Above 86,400,000 (24 hours) no
                // clock is shown. Otherwise a timer ticks every second; for example, 5,400,000
                // left starts near 1 h 30 min 0 s.
                if (DateTimeUtil.getInternalTime(guess.getDeadLine()) > 86400000L) {
                    holder.deadlineLayout.removeAllViews();
                } else {
                    holder.customCountDownTimer = new CustomCountDownTimer(DateTimeUtil.getInternalTime(guess.getDeadLine()), 1000);
                    countDownTimers.add(holder.customCountDownTimer);
                    View deadlineClockView = createDeadlineClock();
                    TextView hourTextView = (TextView) deadlineClockView.findViewById(R.id.guess_list_item_deadline_hour);
                    TextView minuteTextView = (TextView) deadlineClockView.findViewById(R.id.guess_list_item_deadline_minute);
                    TextView secondTextView = (TextView) deadlineClockView.findViewById(R.id.guess_list_item_deadline_second);
                    holder.customCountDownTimer.setHourTextView(hourTextView);
                    holder.customCountDownTimer.setMinutTextView(minuteTextView);
                    holder.customCountDownTimer.setSecondTextView(secondTextView);
                    holder.customCountDownTimer.start();
                    holder.deadlineLayout.addView(deadlineClockView);
                }

                //是否@某人标志
                int isInvited = guess.getIsInvited();
                //猜内容
                if (!StringUtil.isEmpty(guess.getTopicName())) {
                    // Title precedence: a non-empty topic name wrapped in # comes first, then the
                    // invitation text when isInvited is 1, and otherwise the guess content.
                    holder.guessTitle.setText(new StringBuilder("#").append(guess.getTopicName()).append("#"));
                } else if (isInvited == 1) {
                    holder.guessTitle.setText(new StringBuilder(guess.getNickname()).append("@了你,快去猜吧~"));
                } else {
                    holder.guessTitle.setText(guess.getContent());
                }
                holder.joinText.setText(String.valueOf(guess.getParticipantNum()));


                // Reassigned on every bind so the dialog receives this row's guess and position,
                // not those of the row the view was recycled from.
                holder.operateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImgPickDialog(guess, position);
                    }
                });

                //最末一个需要更新
                if (position == getCount() - 2 && getGuessList().get(getCount() - 1) != lastPagedGuess) {
                    // Drawing the second-to-last row requests the page after the current last
                    // guess, keyed by its deadline and orderNum, and appends it with orderBy 1.
                    // For example, with 20 rows, drawing position 18 triggers the request once for
                    // row 19.
                    lastPagedGuess = getGuessList().get(getCount() - 1);
                    getNewGuessList((byte) 1,
                            getGuessList().get(getCount() - 1).getDeadLine(),
                            getGuessList().get(getCount() - 1).getOrderNum(),
                            queryType,
                            20,
                            false);
                }

                // Below API 16 the row is drawn with a software layer.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    convertView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                // For position 1 or more, the detail activity receives the guess at position - 1
                // together with the query type. Position 0 sends only the query type.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), GuessDetailViewPagerActivity.class);
                        if (position >= 1) {
                            intent.putExtra("guess_detail_key", (Serializable) guessList.get(position - 1));
                            intent.putExtra("guess_type_key", queryType);
                        } else {
                            intent.putExtra("guess_type_key", queryType);
                        }
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        /**
         * Stores the reference, not a copy, so the fragment's later addAll and remove calls show
         * up here directly.
         */
        public void setGuessList(List<Guess> guessList) {
            this.guessList = guessList;
        }

        public List<Guess> getGuessList() {
            return guessList;
        }

        public boolean isNullData() {
            return nullData;
        }

        public void setNullData(boolean nullData) {
            this.nullData = nullData;
        }


        /**
         * Writes the remaining time into three text views. All three setters must be called before
         * start, because onTick uses each view without a null check.
         */
        public class CustomCountDownTimer extends CountDownTimer {

            private TextView hourTextView;
            private TextView minutTextView;
            private TextView secondTextView;

            public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            /**
             * No action on finish, so the clock keeps the values from its last tick.
             */
            @Override
            public void onFinish() {

            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 3,725,000 ms gives second 3725, hours 1, minutes (3725 - 3600) / 60 =
                // 2, and seconds 125 - 120 = 5.
                long second = millisUntilFinished / 1000;
                long hours = second / 3600;
                long minutes = (second - 3600 * hours) / 60;
                long seconds = second - 3600 * hours - 60 * minutes;
                hourTextView.setText(String.valueOf(hours));
                minutTextView.setText(String.valueOf(minutes));
                secondTextView.setText(String.valueOf(seconds));
            }

            public TextView getHourTextView() {
                return hourTextView;
            }

            public void setHourTextView(TextView hourTextView) {
                this.hourTextView = hourTextView;
            }

            public TextView getMinutTextView() {
                return minutTextView;
            }

            public void setMinutTextView(TextView minutTextView) {
                this.minutTextView = minutTextView;
            }

            public TextView getSecondTextView() {
                return secondTextView;
            }

            public void setSecondTextView(TextView secondTextView) {
                this.secondTextView = secondTextView;
            }

        }

        /**
         * Caches a row's child views and the timer that row is currently running, so rebinding the
         * row can stop that timer.
         */
        private class ViewHolder {
            private ImageView guessPic;
            private CircleImageView portrait;
            private TextView nickName;
            private ImageView gender;
            private TextView guessTitle;
            private TextView joinText;
            private LinearLayout hotPicContainer;
            private LinearLayout deadlineLayout;
            private ImageButton operateButton;
            private CustomCountDownTimer customCountDownTimer;

            /**
             * Must run before a new timer is assigned to this holder, because assigning drops the
             * holder's reference to the old timer.
             */
            private void clearContentViewState() {
                deadlineLayout.removeAllViews();
                if (customCountDownTimer != null) {
                    customCountDownTimer.cancel();
                    countDownTimers.remove(customCountDownTimer);
                }
            }
        }
    }
}
