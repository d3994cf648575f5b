/*
 * Renders each Guess as one full item page: author header, price line, question pictures, an
 * answer area whose form depends on the answer type, a live deadline countdown, and entry points
 * to comments, QR code, sharing, the author and the participant list. For each bind,
 * onBindViewHolder first calls clearGuessState to wipe whatever the recycled holder showed, then
 * fills it from guessList and attaches fresh listeners that capture the current Guess and holder.
 * Choosing or typing an answer goes through joinGuess to GuessLogic; on success the callback
 * updates the Guess object in place, rebuilds the answer views and posts message 0 to the handler
 * after one second. setGuessList must run before items are shown, and setHandler before any join
 * can succeed. tempView and pricePopupWindow are shared by all items rather than kept per holder.
 */
package com.zaldefen.guess.business.guess.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.SharePopUpWindow;
import com.zaldefen.guess.business.common.component.dialog.niftymodaldialogeffects.lib.Effectstype;
import com.zaldefen.guess.business.common.component.dialog.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.File;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.GuessAnswer;
import com.zaldefen.guess.business.common.ui.PictureViewPagerActivity;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.guess.ui.GuessCommentActivity;
import com.zaldefen.guess.business.guess.ui.JoinUserActivity;
import com.zaldefen.guess.business.main.ui.SearchUserDetailActivity;
import com.zaldefen.guess.business.main.ui.zxing.Generatectivity;
import com.zaldefen.guess.business.main.ui.zxing.QRGenerateUtil;
import com.zaldefen.guess.business.user.ui.ChargeDiamondActivity;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.SuperActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;
import com.zaldefen.guess.framework.util.DateTimeUtil;
import com.zaldefen.guess.framework.util.StringUtil;
import com.zaldefen.guess.framework.util.UIUtil;
import com.zaldefen.guess.util.ImageManager;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GuessDetailViewPagerAdapter extends RecyclerView.Adapter<GuessDetailViewPagerAdapter.SimpleViewHolder> {

    /**
     * Must be an Activity, not any Context, because the adapter calls startActivityForResult,
     * getLayoutInflater and getWindow on it.
     */
    private final Activity mContext;
    private final RecyclerView mRecyclerView;
    /**
     * Stays null until setGuessList is called; getItemCount reports 0 in that state, so no bind
     * happens before data arrives.
     */
    private List<Guess> guessList;
    /**
     * Request code passed when opening the comment screen; the hosting activity receives the
     * result under this code.
     */
    private final int TO_COMMENT = 0 ;
    /**
     * Rebuilt on every price tap by initPricePopuptWindow and set back to null when a touch
     * dismisses it, so showPopUpWindow has to null-check it.
     */
    private PopupWindow pricePopupWindow;
    /**
     * Dereferenced without a null check after a successful join, so setHandler has to be called
     * before any join can succeed.
     */
    private Handler handler;
    /**
     * Holds the most recently inflated item view and is overwritten on each onCreateViewHolder.
     * The share window is anchored to this view rather than to the holder that was tapped.
     */
    private View tempView;

    public GuessDetailViewPagerAdapter(Activity context, RecyclerView recyclerView) {
        mContext = context;
        mRecyclerView = recyclerView;
    }

    /**
     * Resets a recycled holder so that texts, pictures, vote rows and the timer of the previous
     * Guess do not show through. It must run before any binding step, because those steps only
     * append views and never clear them first.
     */
    public void clearGuessState(final SimpleViewHolder holder) {
        holder.customContainer.setVisibility(View.VISIBLE);
        holder.customEditText.setEnabled(true);
        holder.customEditText.setHint("我觉得是…");
        holder.customEditText.setText(null);
        holder.answerConfirm.setVisibility(View.VISIBLE);

        holder.content.setText(null);
        holder.questionContent.setText(null);
        holder.rowOne.removeAllViews();
        holder.rowTwo.removeAllViews();
        holder.rowThree.removeAllViews();

        // Looked up inside answerView only, so these are the answer-side rows that share the
        // question rows' ids. They are hidden here and are made visible again only by the
        // image-answer branch.
        LinearLayout questionRowOne = (LinearLayout)holder.answerView.findViewById(R.id.guess_detail_row_one);
        LinearLayout questionRowTwo = (LinearLayout)holder.answerView.findViewById(R.id.guess_detail_row_two);
        LinearLayout questionRowThree = (LinearLayout)holder.answerView.findViewById(R.id.guess_detail_row_three);
        questionRowOne.setVisibility(View.GONE);
        questionRowTwo.setVisibility(View.GONE);
        questionRowThree.setVisibility(View.GONE);

        // Ends up GONE even though it was set VISIBLE above; only the free-text branch of
        // onBindViewHolder shows it again.
        holder.customContainer.setVisibility(View.GONE);
        holder.selectLayout.setVisibility(View.GONE);
        holder.selectLayout.removeAllViews();
        // Child 0 of selectLayout is always this separator, and the vote code relies on it by
        // treating child i as answer i - 1.
        holder.selectLayout.addView(LayoutInflater.from(mContext).inflate(R.layout.layout_common_separate_line, null));
        // Without this cancel, the previous binding's timer would keep writing its countdown into
        // this holder's deadline text next to the new timer started in onBindViewHolder.
        if (holder.countDownTimer != null){
            holder.countDownTimer.cancel();
        }

        // These rows are emptied so that createAnswerGroup always appends into empty rows and
        // tiles from an earlier Guess do not pile up.
        LinearLayout answerRowOne = (LinearLayout)holder.answerPicContiner.findViewById(R.id.guess_detail_row_one);
        LinearLayout answerRowTwo = (LinearLayout)holder.answerPicContiner.findViewById(R.id.guess_detail_row_two);
        LinearLayout answerRowThree = (LinearLayout)holder.answerPicContiner.findViewById(R.id.guess_detail_row_three);
        answerRowOne.setVisibility(View.GONE);
        answerRowTwo.setVisibility(View.GONE);
        answerRowThree.setVisibility(View.GONE);
        answerRowOne.removeAllViews();
        answerRowTwo.removeAllViews();
        answerRowThree.removeAllViews();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_guess_detail_view_pager_item, parent, false);
        tempView = view;
        SimpleViewHolder viewHolder = new SimpleViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        clearGuessState(holder);
        final Guess guess = guessList.get(position);
        holder.commentNum.setText(String.valueOf(guess.getCommentNum()));
        // The checked tab gets white text; the RadioGroup listener set further down recolours both
        // tabs whenever the checked one changes.
        holder.questionButton.setTextColor(mContext.getResources().getColor(R.color.white));
        holder.questionButton.setChecked(true);

        holder.participantNum.setText(guess.getParticipantNum() + "人参与");
        ImageManager.displayPortrait(guess.getPortraitUrl(), holder.portrait);
        holder.nickname.setText(guess.getNickname());
        // INVISIBLE instead of GONE keeps the evidence icon's space, so the header layout is the
        // same whether or not evidences exist.
        if(guess.getEvidences() != null){
            holder.prof.setVisibility(View.VISIBLE);
        }else {
            holder.prof.setVisibility(View.INVISIBLE);
        }

        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null when the host is not a SuperActivity, and SharePopUpWindow receives
                // that null as is.
                SuperActivity context = null;
                if(mContext instanceof SuperActivity){
                    context = (SuperActivity)mContext;
                }
                SharePopUpWindow shareWindow = new SharePopUpWindow(context, R.layout.layout_share_guess, guess);
                shareWindow.showWindow(tempView);
            }
        });

        // getContent must be non-null here because trim is called on it directly. The same trimmed
        // text fills both the question view and the answer-side copy.
        holder.content.setText(guess.getContent().trim());
        holder.questionContent.setText(guess.getContent().trim());

        // Type 0 shows the value cast to int as beans. Type 1 shows the full value as a red-packet
        // amount. Type 3 shows the free text description. Any other type clears the text.
        switch (guess.getPriceType()){
            case 0:
                holder.price.setText(Html.fromHtml("胜负只在<font color=#f75842>" + (int)guess.getPriceValue() + "</font>猜豆之间"));
                break;
            case 1:
                holder.price.setText(Html.fromHtml("猜中共享<font color=#f75842>" + guess.getPriceValue() + "</font>元红包"));
                break;
            case 3:
                holder.price.setText(Html.fromHtml("<font color=#f75842>" + guess.getPriceDesc() + "</font>"));
                break;
            default:
                holder.price.setText(null);
                break;
        }
        // The popup shows price.getText().toString(), the plain text left after Html.fromHtml, so
        // the font colour markup does not reach the popup.
        holder.price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPricePopuptWindow(holder.price.getText().toString());
                showPopUpWindow(v,Gravity.CENTER,0,0);
            }
        });

        // Lays out question pictures by count: 1 goes into one large tile; 2 or 4 go two per row;
        // any other count goes three per row. Example: 5 files put indices 0 to 2 in rowOne and 3
        // to 4 in rowTwo. With more than 9 files, every index from 6 upward is also added to
        // rowThree.
        if (guess.getFiles() != null && guess.getFiles().size() > 0){
            int size = guess.getFiles().size();
            if (size == 1){
                View view = createImageView(guess.getFiles().get(0), R.layout.layout_guess_detail_pic_item_max);
                holder.rowOne.addView(view);
                // Row one holds exactly one tile in this case, so each tap opens the viewer at
                // file 0.
                for (int i = 0; i < holder.rowOne.getChildCount(); i++) {
                    View questionItemView = holder.rowOne.getChildAt(i);
                    questionItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpToQuestionViewPager(guess.getFiles(), 0);
                        }
                    });
                }
            }else if (size == 2 || size == 4){
                for (int i = 0; i < size; i++) {
                    if (i < 2){
                        View view = createImageView(guess.getFiles().get(i), R.layout.layout_guess_detail_pic_item_mid);
                        holder.rowOne.addView(view);
                    }else {
                        View view = createImageView(guess.getFiles().get(i), R.layout.layout_guess_detail_pic_item_mid);
                        holder.rowTwo.addView(view);
                    }
                }
                // Click indices are rebuilt from each row's child position plus the row's starting
                // file index. Example: with 4 files, tapping the second tile of rowTwo opens index
                // 1 + 2 = 3.
                for (int i = 0; i < holder.rowOne.getChildCount(); i++) {
                    final int index = i;
                    final View questionItemView = holder.rowOne.getChildAt(i);
                    questionItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpToQuestionViewPager(guess.getFiles(), index);
                        }
                    });
                }
                for (int i = 0; i < holder.rowTwo.getChildCount(); i++) {
                    final int index = i;
                    final View questionItemView = holder.rowTwo.getChildAt(i);
                    questionItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpToQuestionViewPager(guess.getFiles(),index + 2);
                        }
                    });
                }
            }else {
                for (int i = 0; i < size; i++) {
                    if (i < 3){
                        View view = createImageView(guess.getFiles().get(i), R.layout.layout_guess_detail_pic_item);
                        holder.rowOne.addView(view);
                    }else if (i >= 3 && i < 6){
                        View view = createImageView(guess.getFiles().get(i), R.layout.layout_guess_detail_pic_item);
                        holder.rowTwo.addView(view);
                    }else {
                        View view = createImageView(guess.getFiles().get(i), R.layout.layout_guess_detail_pic_item);
                        holder.rowThree.addView(view);
                    }

                }
                // Rows start at file indices 0, 3 and 6 to match the fill loop above. Example:
                // with 8 files rowThree holds files 6 and 7, and tapping its first tile opens
                // index 0 + 6 = 6.
                for (int i = 0; i < holder.rowOne.getChildCount(); i++) {
                    final int index = i;
                    final View questionItemView = holder.rowOne.getChildAt(i);
                    questionItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpToQuestionViewPager(guess.getFiles(), index);
                        }
                    });
                }
                for (int i = 0; i < holder.rowTwo.getChildCount(); i++) {
                    final int index = i;
                    final View questionItemView = holder.rowTwo.getChildAt(i);
                    questionItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpToQuestionViewPager(guess.getFiles(),index + 3);
                        }
                    });
                }
                for (int i = 0; i < holder.rowThree.getChildCount(); i++) {
                    final int index = i;
                    final View questionItemView = holder.rowThree.getChildAt(i);
                    questionItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpToQuestionViewPager(guess.getFiles(), index + 6);
                        }
                    });
                }
            }
        }

        //answer
        switch (guess.getGuessAnswerType()){
            // Predefined answers. The answer type of the first answer decides the layout for the
            // whole list: 1 builds picture tiles, 0 builds a vote list. An empty or null list
            // shows neither.
            case 1:
                final List<GuessAnswer> guessAnswers = guess.getAnswers();
                if (guessAnswers != null && guessAnswers.size() > 0 && guessAnswers.get(0).getAnswerType() == 1){
                    // The separator line is hidden for picture answers and shown for the vote
                    // list.
                    holder.line.setVisibility(View.INVISIBLE);
                    LinearLayout answerRowOne = (LinearLayout)holder.answerView.findViewById(R.id.guess_detail_row_one);
                    LinearLayout answerRowTwo = (LinearLayout)holder.answerView.findViewById(R.id.guess_detail_row_two);
                    LinearLayout answerRowThree = (LinearLayout)holder.answerView.findViewById(R.id.guess_detail_row_three);
                    answerRowOne.setVisibility(View.VISIBLE);
                    answerRowTwo.setVisibility(View.VISIBLE);
                    answerRowThree.setVisibility(View.VISIBLE);
                    // Once joined, tiles are built read-only with a check mark only on the chosen
                    // answer, and no listeners are attached. Before joining, every tile shows its
                    // confirm button: tapping the tile previews the answer pictures, and tapping
                    // the confirm button joins with that answer.
                    if (guess.getIsJoin() == 1) {
                        createAnswerGroup(guessAnswers, true,answerRowOne,answerRowTwo,answerRowThree);
                    }else {
                        createAnswerGroup(guessAnswers, false,answerRowOne,answerRowTwo,answerRowThree);
                        int size = guessAnswers.size();
                        // The offsets match createAnswerGroup's layout, two per row for 2 or 4
                        // answers and three per row otherwise, so each index is a position in
                        // guessAnswers. A single answer takes the else branch, where row one's
                        // only tile gets index 0, which is still correct.
                        if (size == 2 || size == 4){
                            int rowOneNum = answerRowOne.getChildCount();
                            int rowTwoNum = answerRowTwo.getChildCount();
                            for (int i = 0; i < rowOneNum; i++) {
                                final int index = i;
                                View rowOneItem = answerRowOne.getChildAt(i);
                                rowOneItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        jumpToPicViewPager(guessAnswers, index);
                                    }
                                });
                                LinearLayout confirmLinear = (LinearLayout)rowOneItem.findViewById(R.id.guess_answer_confirm_layout);
                                confirmLinear.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The flat answer index is passed on so that, on success,
                                        // joinGuess can mark exactly this answer as chosen and
                                        // rebuild the tiles.
                                        joinGuess((int)guess.getPriceValue(), guessAnswers.get(index).getAnswerId(),
                                                null, guess, holder, index);
                                    }
                                });
                            }
                            for (int i = 0; i < rowTwoNum; i++) {
                                final int index = i+2;
                                View rowTwoItem = answerRowTwo.getChildAt(i);
                                rowTwoItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        jumpToPicViewPager(guessAnswers, index);
                                    }
                                });
                                LinearLayout confirmLinear = (LinearLayout)rowTwoItem.findViewById(R.id.guess_answer_confirm_layout);
                                confirmLinear.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Marks the answer as chosen before the request is sent.
                                        // After a successful join, joinGuess clears every flag and
                                        // sets this index again.
                                        guessAnswers.get(index).setIsChoosed(1);
                                        joinGuess((int)guess.getPriceValue(), guessAnswers.get(index).getAnswerId(),
                                                null, guess, holder, index);
                                    }
                                });
                            }
                        }else {
                            int rowOneNum = answerRowOne.getChildCount();
                            int rowTwoNum = answerRowTwo.getChildCount();
                            int rowThreeNum = answerRowThree.getChildCount();
                            for (int i = 0; i < rowOneNum; i++) {
                                final int index = i;
                                View rowOneItem = answerRowOne.getChildAt(i);
                                rowOneItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        jumpToPicViewPager(guessAnswers, index);
                                    }
                                });
                                LinearLayout confirmLinear = (LinearLayout)rowOneItem.findViewById(R.id.guess_answer_confirm_layout);
                                confirmLinear.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        joinGuess((int)guess.getPriceValue(), guessAnswers.get(index).getAnswerId(),
                                                null, guess, holder, index);
                                    }
                                });
                            }
                            for (int i = 0; i < rowTwoNum; i++) {
                                final int index = i+3;
                                View rowTwoItem = answerRowTwo.getChildAt(i);
                                rowTwoItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        jumpToPicViewPager(guessAnswers, index);
                                    }
                                });
                                LinearLayout confirmLinear = (LinearLayout)rowTwoItem.findViewById(R.id.guess_answer_confirm_layout);
                                confirmLinear.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        joinGuess((int)guess.getPriceValue(), guessAnswers.get(index).getAnswerId(),
                                                null, guess, holder, index);
                                    }
                                });
                            }
                            for (int i = 0; i < rowThreeNum; i++) {
                                final int index = i+6;
                                View rowThreeItem = answerRowThree.getChildAt(i);
                                rowThreeItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        jumpToPicViewPager(guessAnswers, index);
                                    }
                                });
                                LinearLayout confirmLinear = (LinearLayout)rowThreeItem.findViewById(R.id.guess_answer_confirm_layout);
                                confirmLinear.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        joinGuess((int)guess.getPriceValue(), guessAnswers.get(index).getAnswerId(),
                                                null, guess, holder, index);
                                    }
                                });
                            }
                        }
                    }
                }else if(guessAnswers != null && guessAnswers.size() > 0 && guessAnswers.get(0).getAnswerType() == 0) {
                    // Vote list. selectLayout already holds the separator added by
                    // clearGuessState, so answer rows are appended after it.
                    holder.selectLayout.setVisibility(View.VISIBLE);
                    int chooseNumSUm = 0;
                    int size = guessAnswers.size();
                    holder.line.setVisibility(View.VISIBLE);
                    // Once joined, the total is summed first so that each row can show its share
                    // of the votes. Example: counts 3 and 1 give a sum of 4, so the rows read 75%
                    // and 25%.
                    if (guess.getIsJoin() == 1) {
                        for (int i = 0; i < size; i++) {
                            GuessAnswer answer = guessAnswers.get(i);
                            chooseNumSUm += answer.getChooserNum();
                        }
                        for (int i = 0; i < size; i++) {
                            GuessAnswer answer = guessAnswers.get(i);
                            View voteItem = initAnswerItem(answer, chooseNumSUm,true,i,true);
                            holder.selectLayout.addView(voteItem);
                        }
                    }else {
                        // Before joining, rows are built with isSelected false, and initAnswerItem
                        // reads the sum only when isSelected is true, so the running total passed
                        // here has no visible effect.
                        for (int i = 0; i < size; i++) {
                            GuessAnswer answer = guessAnswers.get(i);
                            holder.selectLayout.addView(initAnswerItem(answer, chooseNumSUm, false, i, false));
                            chooseNumSUm += answer.getChooserNum();
                        }
                        // The count includes the separator at child 0, so there are size + 1
                        // children to scan.
                        int itemNum = holder.selectLayout.getChildCount();
                        // child 0 is the separator line, so item i maps to answer i - 1
                        for(int i = 0;i < itemNum;i++){
                            View selectItem = holder.selectLayout.getChildAt(i);
                            FrameLayout joinFrameLayout = (FrameLayout)selectItem.findViewById(R.id.guess_answer_item_radio);
                            // Children without the radio frame are skipped, so only answer rows
                            // get a join listener.
                            if(joinFrameLayout != null){
                                final int index = i;
                                joinFrameLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The child position goes to joinGuess, which subtracts 1
                                        // again in its vote path. Example: the first answer is
                                        // child 1, so it sends answer 0's id and marks answer 0.
                                        joinGuess((int) guess.getPriceValue(), guessAnswers.get(index - 1).getAnswerId(),
                                                null, guess, holder, index);
                                    }
                                });
                            }
                        }
                    }
                }
                break;
            // Free-text answer: the user types the guess into customEditText.
            case 0:
                // Already joined: the stored answer is shown read-only and the confirm button is
                // removed.
                if (guess.getIsJoin() == 1){
                    holder.customEditText.setEnabled(false);
                    holder.customEditText.setText(guess.getUserAnswer());
                    holder.answerConfirm.setVisibility(View.GONE);
                    holder.customContainer.setVisibility(View.VISIBLE);
                }else {
                    holder.customContainer.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.INVISIBLE);
                    holder.customEditText.requestFocus();
                    holder.customEditText.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // Enter counts only on key-up, so one press sends one request.
                            // Returning false lets the EditText still handle the key, and input
                            // that is blank after trimming sends nothing.
                            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
                                String answer = holder.customEditText.getText().toString().trim();
                                if (!StringUtil.isEmpty(answer)){
                                    // A free-text join sends a null answer id and the typed text.
                                    // Index 0 is passed because no answer list is involved.
                                    joinGuess((int)guess.getPriceValue(), null, answer, guess,holder,0);
                                }
                            }
                            return false;
                        }
                    });
                    holder.answerConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String answer = holder.customEditText.getText().toString().trim();
                            if (!StringUtil.isEmpty(answer)){
                                joinGuess((int)guess.getPriceValue(),null, answer,guess,holder,0);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }

        // Resets both tab colours, whitens the newly checked tab, then shows the question
        // container or the answer container to match the checked tab.
        holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                holder.questionButton.setTextColor(mContext.getResources().getColor(R.color.text_color));
                holder.answerButton.setTextColor(mContext.getResources().getColor(R.color.text_color));
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                radioButton.setTextColor(Color.WHITE);
                switch (checkedId) {
                    case R.id.guess_detail_radio_button_question:
                        holder.questionContainer.setVisibility(View.VISIBLE);
                        holder.answerView.setVisibility(View.GONE);
                        break;
                    case R.id.guess_detail_radio_button_answer:
                        holder.answerView.setVisibility(View.VISIBLE);
                        holder.questionContainer.setVisibility(View.GONE);
                        break;
                }
            }
        });
        // Opened for a result with TO_COMMENT, so the hosting activity can react when the comment
        // screen closes.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,GuessCommentActivity.class);
                intent.putExtra("guess_comment_key", guess.getGuessId());
                mContext.startActivityForResult(intent, TO_COMMENT);
            }
        });

        // Builds the request string for this guess id and hands it to the QR screen through the
        // common_qrcode_string extra.
        holder.qrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qrcodeString = QRGenerateUtil.getGuessRequestString(guess.getGuessId());
                Intent i = new Intent(mContext, Generatectivity.class);
                i.putExtra("common_qrcode_string", qrcodeString);
                mContext.startActivity(i);
            }
        });


        // These are set after all listeners so that every bind ends with the question shown and
        // the answer area INVISIBLE, whatever the previous binding's tab listener did when
        // setChecked ran. The VISIBLE-then-INVISIBLE pair ends INVISIBLE, which keeps the answer
        // area's space.
        holder.questionContainer.setVisibility(View.VISIBLE);
        holder.answerView.setVisibility(View.VISIBLE);
        holder.answerView.setVisibility(View.INVISIBLE);
        // The duration, in milliseconds as CountDownTimer expects, is whatever
        // DateTimeUtil.getInternalTime returns for the deadline. The timer ticks every second and
        // is stored on the holder so the next clearGuessState can cancel it.
        holder.countDownTimer = new CountDownTimer(DateTimeUtil.getInternalTime(guess.getDeadLine()), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into h:m:s without zero padding. Example: 3725000 ms
                // gives 3725 s, which is hour 1, min 2, sec 5 and displays as 1:2:5. Remaining
                // times of 24 hours or more show the over-one-day string instead.
                long second = millisUntilFinished / 1000;
                long hour = second / 3600;
                long min = (second - hour * 3600) / 60;
                long sec = second - hour * 3600 - min * 60;
                if(hour < 24){
                    holder.deadline.setText( hour + ":" + min + ":" + sec );
                }else {
                    holder.deadline.setText(R.string.guess_publish_over_one_day);
                }

            }

            @Override
            public void onFinish() {
                holder.deadline.setText(mContext.getResources().getString(R.string.guess_finish));
            }
        }.start();
        // Opens the author's profile, passing the user id under user_id.
        holder.portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, SearchUserDetailActivity.class);
                i.putExtra("user_id", guess.getUserId());
                mContext.startActivity(i);
            }
        });

        // Opens the participant list for this guess with join type 1. Whether answers and rewards
        // may be shown there follows from isFinish == 1 and isConfirm == 1.
        holder.participantNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, JoinUserActivity.class);
                intent.putExtra("guess_join_type_key",1);
                intent.putExtra("guess_id_key",guess.getGuessId());
                if(guess.getIsFinish() == 1){
                    intent.putExtra("can_see_answer",true);
                }else {
                    intent.putExtra("can_see_answer",false);
                }
                if(guess.getIsConfirm() == 1){
                    intent.putExtra("can_see_reward",true);
                }else {
                    intent.putExtra("can_see_reward",false);
                }
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null-safe, so RecyclerView sees an empty list until setGuessList supplies data.
        return guessList != null ? guessList.size() : 0;
    }

    /**
     * Sends the URLs of every answer, not only the tapped one, so the viewer can page through all
     * answers and start at index. The list is an ArrayList, which is Serializable, so the cast for
     * putExtra holds.
     */
    private void jumpToPicViewPager(List<GuessAnswer> guessAnswers, int index) {
        List<String> photoUrls = new ArrayList<>();
        for (int i = 0; i < guessAnswers.size(); i++) {
            photoUrls.add(guessAnswers.get(i).getFileUrl());
        }
        Intent intent = new Intent(mContext, PictureViewPagerActivity.class);
        intent.putExtra("photos", (Serializable) photoUrls);
        intent.putExtra("index", index);
        mContext.startActivity(intent);

    }

    /**
     * Same as the answer viewer but for question files, so the tap index maps straight onto a
     * position in files.
     */
    private void jumpToQuestionViewPager(List<File> files, int index) {
        List<String> photoUrls = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            photoUrls.add(files.get(i).getFileUrl());
        }
        Intent intent = new Intent(mContext, PictureViewPagerActivity.class);
        intent.putExtra("photos", (Serializable) photoUrls);
        intent.putExtra("index", index);
        mContext.startActivity(intent);
    }

    /**
     * Uses the same row rules as the question pictures: one large tile for 1 answer, two per row
     * for 2 or 4, three per row otherwise, with every index from 6 upward in the third row. An
     * empty list falls into the last branch and adds nothing.
     */
    private void createAnswerGroup(final List<GuessAnswer> guessAnswers, boolean isClick, LinearLayout answerRowOne, LinearLayout answerRowTwo, LinearLayout answerRowThree) {
        int size = guessAnswers.size();
        if (size == 1){
            View view = createImageView(guessAnswers.get(0), R.layout.layout_guess_detail_pic_item_max,isClick);
            answerRowOne.addView(view);
        }else if (size == 2 || size == 4){
            for (int i = 0; i < size; i++) {
                if (i < 2){
                    View view = createImageView(guessAnswers.get(i), R.layout.layout_guess_detail_pic_item_mid,isClick);
                    answerRowOne.addView(view);
                }else {
                    View view = createImageView(guessAnswers.get(i), R.layout.layout_guess_detail_pic_item_mid,isClick);
                    answerRowTwo.addView(view);
                }
            }
        }else {
            for (int i = 0; i < size; i++) {
                if (i < 3){
                    View view = createImageView(guessAnswers.get(i), R.layout.layout_guess_detail_pic_item,isClick);
                    answerRowOne.addView(view);
                }else if (i >= 3 && i < 6){
                    View view = createImageView(guessAnswers.get(i), R.layout.layout_guess_detail_pic_item,isClick);
                    answerRowTwo.addView(view);
                }else {
                    View view = createImageView(guessAnswers.get(i), R.layout.layout_guess_detail_pic_item,isClick);
                    answerRowThree.addView(view);
                }

            }
        }
    }

    /**
     * Question pictures never act as answer buttons, so the confirm area that the shared tile
     * layouts contain is always hidden.
     */
    private View createImageView(File file, int id) {
        LinearLayout view = (LinearLayout)LayoutInflater.from(mContext).inflate(id, null);
        ImageView imageView = (ImageView)view.findViewById(R.id.guess_detail_pic_item);
        LinearLayout confirm = (LinearLayout)view.findViewById(R.id.guess_answer_confirm_layout);
        ImageManager.displayImageDefault(file.getThumbnailUrl(), imageView);
        confirm.setVisibility(View.GONE);
        return view;
    }

    /**
     * When isClick is true (already joined), only the chosen answer shows its confirm area, with
     * the check image set. When it is false, every tile shows its confirm area so that it can
     * serve as the join button.
     */
    private View createImageView(GuessAnswer answer, int id,boolean isClick) {
        LinearLayout view = (LinearLayout)LayoutInflater.from(mContext).inflate(id, null);
        ImageView imageView = (ImageView)view.findViewById(R.id.guess_detail_pic_item);
        LinearLayout confirm = (LinearLayout)view.findViewById(R.id.guess_answer_confirm_layout);
        ImageView confirmImage = (ImageView)view.findViewById(R.id.guess_answer_confirm);
        ImageManager.displayImageDefault(answer.getThumbnailUrl(), imageView);
        if (isClick){
            if (answer.getIsChoosed() == 1){
                confirmImage.setImageResource(R.drawable.ic_common_confirm_main);
                confirm.setVisibility(View.VISIBLE);
            }else {
                confirm.setVisibility(View.GONE);
            }
        }else {
            confirm.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Builds one vote row. sum is a float, so answer.getChooserNum()/sum is floating division
     * rather than integer division. If every count is 0, then 0/0f is NaN and the int cast turns
     * it into 0, so the row reads 0% with a zero-width bar.
     */
    private View initAnswerItem(GuessAnswer answer,float sum,boolean isSelected,int index,boolean isClick) {

        View view = mContext.getLayoutInflater().inflate(R.layout.layout_guess_detail_select_answer, null);
        TextView answerText = (TextView) view.findViewById(R.id.answer_item_text);
        TextView answerBg = (TextView) view.findViewById(R.id.answer_bg);
        FrameLayout joinFrameLayout = (FrameLayout) view.findViewById(R.id.guess_answer_item_radio);

        answerText.setText(answer.getAnswer());
        // After joining, the bar slides in with an animation and the join radio is hidden.
        if (isClick) {
            answerBg.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.encounters_right_to_left_in));
            joinFrameLayout.setVisibility(View.GONE);
        }

        // Only joined rows show a percentage and a bar sized to its share of the screen width. The
        // chosen answer gets the main colour; other rows are coloured by position 0 to 7, and any
        // row from position 8 on keeps the layout's default background.
        if (isSelected) {
            joinFrameLayout.setVisibility(View.GONE);
            TextView chooseNum = (TextView) view.findViewById(R.id.answer_item_percent);
            // Example: 1 of 3 votes gives 1/3f*100 = 33.3, which is cast to 33 and shown as 33%,
            // with a bar a third of the screen wide.
            chooseNum.setText((int)(answer.getChooserNum()/sum*100) + "%");
            if(answer.getIsChoosed() != 0){
                answerBg.setWidth((int)(UIUtil.getScreenWidth(mContext) * (answer.getChooserNum()/sum)));
                answerBg.setBackgroundColor(mContext.getResources().getColor(R.color.main));
            }else {
                switch (index){
                    case 0:
                        answerBg.setBackgroundColor(mContext.getResources().getColor(R.color.guess_enum_color_first));
                        break;
                    case 1:
                        answerBg.setBackgroundColor(mContext.getResources().getColor(R.color.guess_enum_color_second));
                        break;
                    case 2:
                        answerBg.setBackgroundColor(mContext.getResources().getColor(R.color.guess_enum_color_third));
                        break;
                    case 3:
                        answerBg.setBackgroundColor(mContext.getResources().getColor(R.color.guess_enum_color_fourth));
                        break;
                    case 4:
                        answerBg.setBackgroundColor(mContext.getResources().getColor(R.color.guess_enum_color_fifth));
                        break;
                    case 5:
                        answerBg.setBackgroundColor(mContext.getResources().getColor(R.color.guess_enum_color_sixth));
                        break;
                    case 6:
                        answerBg.setBackgroundColor(mContext.getResources().getColor(R.color.guess_enum_color_seventh));
                        break;
                    case 7:
                        answerBg.setBackgroundColor(mContext.getResources().getColor(R.color.guess_enum_color_eighth));
                        break;
                }
                answerBg.setWidth((int) (UIUtil.getScreenWidth(mContext) * (answer.getChooserNum()/sum)));
            }
        }
        return view;
    }

    /**
     * Sends the join request and applies the result to both the Guess model and this holder. index
     * means the flat answer position for picture answers and the selectLayout child position for
     * vote answers, which the vote path turns into index - 1.
     */
    private void joinGuess(int score, String answerId, final String answer, final Guess guess, final SimpleViewHolder holder, final int index) {
        // The passed score is kept only when the guess needs a score; otherwise the request is
        // sent with 0.
        if(guess.getIsNeedScore() == 1){
        }else {
            score = 0;
        }
        // The analytics event is recorded before the request, whatever its outcome.
        MobclickAgent.onEvent(mContext, "join_guess");
        GuessLogic logic = (GuessLogic)LogicFactory.self().get(LogicFactory.Type.Guess);
        logic.joinGuess(guess.getGuessId(), guess.getOrderNum(), guess.getDeadLine(), score, answerId, answer, guess.getLimitedNum(), new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
                switch (errCode) {
                    case Success:
                        // Updating the model in place means a later rebind takes the joined paths
                        // in onBindViewHolder.
                        guess.setIsJoin(1);
                        int answerType = guess.getGuessAnswerType();
                        // Only the label shows the extra participant; the count stored in guess is
                        // left unchanged.
                        holder.participantNum.setText((guess.getParticipantNum() + 1) + "人参与");
                        switch (answerType){
                            case 0:
                                holder.customEditText.setEnabled(false);
                                holder.answerConfirm.setVisibility(View.INVISIBLE);
                                // Saved so that a rebind, which shows getUserAnswer in the
                                // disabled field, keeps the text the user sent.
                                guess.setUserAnswer(holder.customEditText.getText().toString());
                                break;
                            case 1:
                                List<GuessAnswer> guessAnswers = guess.getAnswers();
                                // Picture answers: every chosen flag is cleared before index is
                                // marked, so exactly one answer is chosen. The rows are then
                                // rebuilt with isClick true, which gives read-only tiles with no
                                // listeners.
                                if (guessAnswers != null && guessAnswers.size() > 0 && guessAnswers.get(0).getAnswerType() == 1){
                                    for (GuessAnswer item : guessAnswers) {
                                        item.setIsChoosed(0);
                                    }
                                    guessAnswers.get(index).setIsChoosed(1);
                                    LinearLayout answerRowOne = (LinearLayout)holder.answerView.findViewById(R.id.guess_detail_row_one);
                                    LinearLayout answerRowTwo = (LinearLayout)holder.answerView.findViewById(R.id.guess_detail_row_two);
                                    LinearLayout answerRowThree = (LinearLayout)holder.answerView.findViewById(R.id.guess_detail_row_three);
                                    answerRowOne.removeAllViews();
                                    answerRowTwo.removeAllViews();
                                    answerRowThree.removeAllViews();
                                    createAnswerGroup(guessAnswers, true,answerRowOne,answerRowTwo,answerRowThree);
                                }else if(guessAnswers != null && guessAnswers.size() > 0 && guessAnswers.get(0).getAnswerType() == 0) {
                                    // Vote answers: index is a child position, so index - 1 is the
                                    // answer. Its count is raised, the sum is recomputed and the
                                    // list is rebuilt after a fresh separator. Example: counts 2
                                    // and 1, user taps child 2, so answer 1 rises to 2, the sum is
                                    // 4 and both rows read 50%.
                                    List<GuessAnswer> guesses = guess.getAnswers();
                                    guesses.get(index - 1).setIsChoosed(1);
                                    guesses.get(index - 1).setChooserNum(guesses.get(index - 1).getChooserNum() + 1);
                                    holder.selectLayout.removeAllViews();
                                    holder.selectLayout.addView(LayoutInflater.from(mContext).inflate(R.layout.layout_common_separate_line,null));
                                    int chooseSum = 0;
                                    for (GuessAnswer answer :guesses) {
                                        chooseSum += answer.getChooserNum();
                                    }
                                    int size = guesses.size();
                                    for (int i = 0; i < size; i++) {
                                        GuessAnswer answer = guesses.get(i);
                                        View voteItem = initAnswerItem(answer, chooseSum,true,i,true);
                                        holder.selectLayout.addView(voteItem);
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        // After the toast, message 0 is delivered to the host's handler one second
                        // later.
                        Alert.Toast("竞猜成功~");
                        Message message = Message.obtain();
                        message.what = 0;
                        handler.sendMessageDelayed(message,1000);
                        break;
                    // Not enough beans: a dialog that cannot be cancelled by touching outside
                    // offers to open the charge screen for a result with code 9527, or to dismiss.
                    // Either button closes the dialog.
                    case ResultGoldNotSufficient:
                        final NiftyDialogBuilder dialogBuilder  = NiftyDialogBuilder.getInstance(mContext);
                        dialogBuilder.withTitle(null)
                                     .withMessage(R.string.guess_beans_deficiency)
                                     .withDuration(300)
                                     .withEffect(Effectstype.Fadein)
                                     .withButton1Text(mContext.getResources().getString(R.string.title_store_sure))
                                     .withButton2Text(mContext.getResources().getString(R.string.title_store_cancel))
                                     .isCancelableOnTouchOutside(false)
                                     .setButton1Click(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             Intent intent = new Intent(mContext, ChargeDiamondActivity.class);
                                             intent.putExtra("type", "source_beans");
                                             intent.addFlags(1002);
                                             mContext.startActivityForResult(intent, 9527);
                                             dialogBuilder.dismiss();
                                         }
                                     }).setButton2Click(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             dialogBuilder.dismiss();
                                         }
                                     }).show();
                        break;
                    // The participant limit has been reached; only a toast is shown and no view
                    // changes.
                    case JoinNumIsOver:
                        Alert.Toast("参与人数已满，不能参与了~");
                        break;
                    // Every other error code gets a generic toast and leaves the holder untouched.
                    default:
                        Alert.Toast("不能参与该竞猜哦~");
                        break;
                }
            }
        });
    }

    /**
     * Sends an interaction action for a guess and user through GuessLogic. The callback reads the
     * error code but takes no action in any branch.
     */
    private void interactGuess(String guessId, String userId, int action) {
        GuessLogic logic = (GuessLogic)LogicFactory.self().get(LogicFactory.Type.Guess);
        logic.interactGuess(guessId, userId, action, new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
                switch (errCode) {
                    case Success:
                        break;
                    default:
                        break;
                }
            }
        });
    }


    public List<Guess> getGuessList() {
        return guessList;
    }

    /**
     * Stores the given list reference as is and does not notify the adapter, so the caller must
     * trigger a refresh after setting or changing it.
     */
    public void setGuessList(List<Guess> guessList) {
        this.guessList = guessList;
    }

    /**
     * Receives message 0 one second after each successful join.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Builds a new full-screen focusable popup each time, showing the given text with the image
     * hidden. The transparent background lets outside touches dismiss it, and dismissal restores
     * window alpha to 1.
     */
    protected void initPricePopuptWindow(String url) {// 获取价格弹窗布局的视图
        View popupWindowView = mContext.getLayoutInflater().inflate(R.layout.layout_popup_window_price, null, false);
        ImageView imageView = (ImageView)popupWindowView.findViewById(R.id.prof_image);
        // 创建全屏的PopupWindow实例
        imageView.setVisibility(View.INVISIBLE);
        // Passing true makes the popup focusable, so it takes input while shown, including the
        // back key.
        pricePopupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        pricePopupWindow.setAnimationStyle(R.style.popup_animation);
        TextView view = (TextView) popupWindowView.findViewById(R.id.guess_price_text);
        //点击空白处时，隐藏掉pop窗口
        //activity必须设置backgroundDrawable才能Dismiss
        pricePopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The popup only displays the text passed in; it does not load anything from it.
        view.setText(url);
        pricePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setParentBG(1f);
            }
        });
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the popup content dismisses it and drops the field, so the next
                // price tap must build it again through initPricePopuptWindow.
                if (pricePopupWindow != null && pricePopupWindow.isShowing()){
                    pricePopupWindow.dismiss();
                    pricePopupWindow = null;
                }
                return false;
            }
        });
    }

    /**
     * Shows the popup only if it exists and is not already showing, then dims the activity window
     * to half opacity. The dismiss listener brings the opacity back to 1.
     */
    private void showPopUpWindow(View parent, int gravity, int x, int y) {

        if (pricePopupWindow != null && !pricePopupWindow.isShowing()) {
            //(参照view,显示的位置,x轴的偏移量,y轴的偏移量)
            pricePopupWindow.showAtLocation(parent, gravity, x, y);
            setParentBG(0.5f);
        }
    }

    /**
     * Changes the alpha of the whole activity window, so 0.5 dims everything behind the popup and
     * 1 restores it.
     */
    private void setParentBG(float bgAlpha) {
        //此处可以修改bgAlpha的值设置背景颜色灰深浅
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * Caches an item's views once per inflated layout. countDownTimer keeps the running timer so
     * that the next bind can cancel it before starting another.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        TextView participantNum;
        TextView deadline;
        ImageView portrait;
        TextView nickname;
        TextView content;
        TextView price;
        LinearLayout rowOne;
        LinearLayout rowTwo;
        LinearLayout rowThree;
        RadioGroup radioGroup;

        ImageView prof;
        LinearLayout questionContainer;
        View answerView;

        RadioButton questionButton;
        RadioButton answerButton;
        LinearLayout commentLayout;
        TextView commentNum;
        LinearLayout qrCode;
        LinearLayout shareLayout;

        LinearLayout customContainer;
        LinearLayout selectLayout;
        TextView questionContent;
        CountDownTimer countDownTimer;
        LinearLayout line;

        EditText customEditText;
        TextView answerConfirm;

        LinearLayout answerPicContiner;

        LinearLayout participantNumLayout;

        /**
         * The question rows are found by searching the whole item view, while the adapter finds
         * the answer rows by searching answerView only, even though both sets use the same ids.
         */
        public SimpleViewHolder(View view) {
            super(view);
            participantNum = (TextView) view.findViewById(R.id.guess_detail_item_participant_num);
            deadline = (TextView) view.findViewById(R.id.guess_detail_item_deadline);

            portrait = (ImageView)view.findViewById(R.id.guess_detail_item_portrait);
            nickname = (TextView) view.findViewById(R.id.guess_detail_item_username);
            content = (TextView)view.findViewById(R.id.guess_detail_item_content);
            questionContent = (TextView)view.findViewById(R.id.guess_detail_item_answer_content);
            price = (TextView) view.findViewById(R.id.guess_detail_item_value);

            rowOne = (LinearLayout)view.findViewById(R.id.guess_detail_row_one);
            rowTwo = (LinearLayout)view.findViewById(R.id.guess_detail_row_two);
            rowThree = (LinearLayout)view.findViewById(R.id.guess_detail_row_three);

            radioGroup = (RadioGroup)view.findViewById(R.id.guess_detail_radio_group);

            prof = (ImageView)view.findViewById(R.id.guess_detail_prof);
            questionContainer = (LinearLayout)view.findViewById(R.id.guess_detail_item_question_container);
            answerView = view.findViewById(R.id.guess_detail_item_answer_container);

            questionButton = (RadioButton)view.findViewById(R.id.guess_detail_radio_button_question);
            answerButton = (RadioButton)view.findViewById(R.id.guess_detail_radio_button_answer);
            commentLayout =  (LinearLayout)view.findViewById(R.id.guess_detail_comment_layout);
            commentNum =  (TextView)view.findViewById(R.id.guess_detail_comment_num);
            qrCode = (LinearLayout)view.findViewById(R.id.guess_detail_qr_code_layout);
            shareLayout = (LinearLayout)view.findViewById(R.id.guess_detail_share_layout);

            customContainer = (LinearLayout)view.findViewById(R.id.guess_detail_custom_container);
            selectLayout = (LinearLayout)view.findViewById(R.id.guess_detail_select_container);

            line = (LinearLayout)view.findViewById(R.id.separate_line);

            customEditText = (EditText)view.findViewById(R.id.guess_custom_answer_edit);
            answerConfirm = (TextView)view.findViewById(R.id.guess_answer_confirm_button);

            answerPicContiner = (LinearLayout)view.findViewById(R.id.guess_detail_item_answer_pic_container);

            participantNumLayout = (LinearLayout)view.findViewById(R.id.guess_detail_item_participant_num_layout);

        }
    }
}
