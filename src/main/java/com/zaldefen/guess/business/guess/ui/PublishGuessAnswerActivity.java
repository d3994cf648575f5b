/*
 * Collects the text answers for a guess whose question text, pictures and topic id arrive in the
 * launching intent, together with a deadline chosen from a time popup, and forwards them to one of
 * two price screens. onCreate wires the layout: the add button inflates new rows into
 * answerContainer, the delete toggle shows or hides delete icons on rows tagged true, and each
 * radio tap calls clearAnswerState before checking its own row, so at most one answer is marked
 * correct. switchToPublishPriceActivity checks the deadline, gathers the non-empty trimmed
 * answers, rejects duplicates or more than nine, and then starts the friend or fans price
 * activity. The picture-answer button hands the same question extras to the picture answer screen
 * and finishes this one.
 */
package com.zaldefen.guess.business.guess.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePopupWindow;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.component.RichEditText;
import com.zaldefen.guess.business.common.module.File;
import com.zaldefen.guess.business.common.module.GuessAnswer;
import com.zaldefen.guess.business.common.persistor.CheckGuidePreferences;
import com.zaldefen.guess.business.main.ui.util.GuideUtil;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.util.DateTimeUtil;
import com.zaldefen.guess.framework.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PublishGuessAnswerActivity extends BaseActivity {

    /**
     * Holds the answer rows, both the row built into the layout and those added by
     * createNewAnswerItem; every loop in this class walks its direct children by index.
     */
    private LinearLayout answerContainer;
    /**
     * checkRadio and checkImage belong to the row built into the layout; checkImage being VISIBLE
     * is what marks that row as the correct answer.
     */
    private FrameLayout checkRadio;
    private ImageView checkImage;

    private LinearLayout deleteLayout;
    private TextView deleteText;

    private LinearLayout addItemLayout;

    private String question;
    private List<File> questionPic;
    private String topicId;

    /**
     * Read from "secret_guess_key" with default 0; the value 1 switches the title to the secret
     * variant and keeps the friend/fans selector hidden.
     */
    private int openMode;

    private ImageView answerPic;
    private TextView answerText;
    private LinearLayout datePick;
    private TextView textView;
    private TimePopupWindow pwTime;

    private TextView guessForFriend;
    private TextView guessForFans;

    private LinearLayout guessSelectForV;

    /**
     * to_friend and to_fans pick the destination in switchToPublishPriceActivity; any value other
     * than to_friend leads to the fans price screen.
     */
    private final int to_friend = 0;
    private final int to_fans = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        question = intent.getStringExtra("guess_question_content_key");
        // The picture list is passed through unchanged to whichever screen comes next, under the
        // same key.
        questionPic = (ArrayList<File>) intent.getSerializableExtra("guess_question_picture_key");
        topicId = intent.getStringExtra("guess_question_topic_id_key");
        openMode = getIntent().getIntExtra("secret_guess_key", 0);

        setContentView(R.layout.activity_publish_guess_answer);

        initActionBar();

        checkRadio = (FrameLayout) findViewById(R.id.guess_answer_item_radio);
        checkImage = (ImageView) findViewById(R.id.guess_answer_item_check);
        addItemLayout = (LinearLayout) findViewById(R.id.guess_answer_add_a_new_item);
        deleteLayout = (LinearLayout) findViewById(R.id.guess_answer_delete_a_item);
        answerContainer = (LinearLayout) findViewById(R.id.guess_publish_answer_container);
        answerText = (TextView) findViewById(R.id.guess_answer_item_text);
        answerPic = (ImageView) findViewById(R.id.guess_answer_item_pic);
        datePick = (LinearLayout) findViewById(R.id.guess_answer_add_deadline);
        guessForFriend = (TextView)findViewById(R.id.guess_for_friend);
        guessForFans = (TextView)findViewById(R.id.guess_for_fans);
        guessSelectForV = (LinearLayout)findViewById(R.id.guess_select_for_v);
        deleteText = (TextView)findViewById(R.id.guess_delete_text);
        textView = (TextView) findViewById(R.id.test_dead_line_hint);

        // The default deadline is two hours from now: 1000 * 60 * 60 * 2 = 7,200,000 ms, which
        // fits in int arithmetic before it is added to the long time.
        Calendar c = Calendar.getInstance();
        pwTime = new TimePopupWindow(this, TimePopupWindow.Type.ALL);

        pwTime.setTime(new Date(c.getTimeInMillis() + 1000 * 60 * 60 * 2));

        // The text view is the only place the chosen deadline is kept; later steps parse it back
        // with DateTimeUtil.parseLongTime, so that parser must accept what formatLongTime writes.
        textView.setText(DateTimeUtil.formatLongTime(new Date(c.getTimeInMillis() + 1000 * 60 * 60 * 2)));
        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // A selection only rewrites the text; nothing else stores the date.
                textView.setText(DateTimeUtil.formatLongTime(date));
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // Each time the popup opens it starts at a fresh now plus two hours, not at the
                // date chosen before.
                pwTime.showAtLocation(textView, Gravity.BOTTOM, 0, 0, new Date(c.getTimeInMillis() + 1000 * 60 * 60 * 2));
            }

        });

        addItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row is added only while the container has fewer than 10 children, counting the
                // row from the layout.
                if (answerContainer.getChildCount() < 10) {
                    LinearLayout answer = createNewAnswerItem();
                    answerContainer.addView(answer);
                } else {
                    Notification.showNotification(PublishGuessAnswerActivity.this.getActivity(),
                            R.string.guess_add_answers_error);
                }
            }
        });

        deleteLayout.setSelected(false);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state of deleteLayout serves as the delete-mode flag: the first tap
                // shows the delete icons and relabels the button, the next tap hides them and
                // restores the label.
                if (!deleteLayout.isSelected()) {
                    int count = answerContainer.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View v = answerContainer.getChildAt(i);
                        // Rows made by createNewAnswerItem carry the tag true, so only those get a
                        // delete icon toggled.
                        boolean isAnswerType = (boolean)v.getTag();
                        if(isAnswerType) {
                            v.findViewById(R.id.guess_delete_answer_pic).setVisibility(View.VISIBLE);
                        }
                    }
                    deleteLayout.setSelected(true);
                    deleteText.setText(PublishGuessAnswerActivity.this.getString(R.string.guess_publish_cancel_delete_answer_item));
                } else {
                    int count = answerContainer.getChildCount();
                    for (int i = 0; i < count ; i++) {
                        View v = answerContainer.getChildAt(i);
                        boolean isAnswerType = (boolean)v.getTag();
                        if(isAnswerType) {
                            v.findViewById(R.id.guess_delete_answer_pic).setVisibility(View.GONE);
                        }
                    }
                    deleteLayout.setSelected(false);
                    deleteText.setText(PublishGuessAnswerActivity.this.getString(R.string.guess_publish_delete_answer_item));
                }
            }
        });

        answerPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The deadline text is parsed to milliseconds and sent as "guess_deadline_key";
                // finish() then removes this screen from the back stack.
                String guess_deadline = textView.getText().toString();
                Date longDead = DateTimeUtil.parseLongTime(guess_deadline);
                Long tag = longDead.getTime();
                Intent intent = new Intent(PublishGuessAnswerActivity.this.getActivity(), PublishGuessAnswerPicActivity.class);
                intent.putExtra("guess_deadline_key", tag);
                intent.putExtra("guess_question_content_key", question);
                intent.putExtra("guess_question_topic_id_key", topicId);
                intent.putExtra("guess_question_picture_key", (Serializable) questionPic);
                intent.putExtra("secret_guess_key", openMode);
                startActivity(intent);
                finish();

            }
        });
        checkRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping an unchecked radio first clears every check in the container, then
                // checks this row; tapping a checked radio only unchecks it.
                if(checkImage.getVisibility() == View.GONE) {
                    clearAnswerState(answerContainer);
                    checkImage.setVisibility(View.VISIBLE);
                } else {
                    checkImage.setVisibility(View.GONE);
                }
            }
        });

        /**
         * 触摸该区域时收起键盘
         */
        datePick.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The keyboard is hidden only when the soft input mode is unspecified; returning
                // false leaves the touch unconsumed, so child views such as the deadline text
                // still get their clicks.
                if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(datePick.getWindowToken(), 0);
                }
                return false;
            }
        });

        guessForFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen target is highlighted in the main color and the other is reset before
                // the answers are validated and sent on.
                guessForFriend.setTextColor(getResources().getColor(R.color.main));
                guessForFans.setTextColor(getResources().getColor(R.color.text_color));
                switchToPublishPriceActivity(to_friend);
            }
        });

        guessForFans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guessForFans.setTextColor(getResources().getColor(R.color.main));
                guessForFriend.setTextColor(getResources().getColor(R.color.text_color));
                switchToPublishPriceActivity(to_fans);
            }
        });

        // The friend/fans selector is shown only to users with grade above 1 outside secret mode;
        // INVISIBLE keeps its space in the layout.
        if(Cache.getInstance().getUser().getGrade() > 1 && openMode != 1) {
            guessSelectForV.setVisibility(View.VISIBLE);
        } else {
            guessSelectForV.setVisibility(View.INVISIBLE);
        }

        GuideUtil.switchToGuide(getActivity(), CheckGuidePreferences.guide_guess_add_answer);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOut = true;
        // While the time popup is showing, back only closes it and the event is consumed;
        // otherwise the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && pwTime.isShowing()) {
            pwTime.dismiss();
            isOut = false;
        } else {
            isOut = super.onKeyDown(keyCode, event);
        }
        return isOut;
    }



    /**
     * Inflates one deletable text answer row; it is inflated with a null parent, so the
     * container's addView supplies its layout params, and its edit text requests focus so the user
     * can type at once.
     */
    private LinearLayout createNewAnswerItem() {
        final LinearLayout answerItem = (LinearLayout) getLayoutInflater().inflate(
                R.layout.layout_guess_publish_answer_item, null);

        final EditText editText = (EditText) answerItem.findViewById(R.id.guess_answer_item_text);
        final ImageView deleteImg = (ImageView) answerItem.findViewById(R.id.guess_delete_answer_pic);

        editText.requestFocus();

        final ImageView confirm = (ImageView) answerItem.findViewById(R.id.guess_answer_item_check);
        // Uses the same toggle as the layout's own row, so the single-correct-answer rule also
        // covers added rows.
        answerItem.findViewById(R.id.guess_answer_item_radio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(confirm.getVisibility() == View.GONE) {
                    clearAnswerState(answerContainer);
                    confirm.setVisibility(View.VISIBLE);
                } else {
                    confirm.setVisibility(View.GONE);
                }
            }
        });

        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the row drops its text and check mark, and frees a slot under the limit
                // of 10 rows.
                answerContainer.removeView(answerItem);
            }
        });

        // mark as an added text answer item, which can be deleted
        answerItem.setTag(true);

        return answerItem;
    }

    /**
     * Hides every visible check mark among the direct children of gParent; children with no check
     * view are skipped by the null test.
     */
    private void clearAnswerState(LinearLayout gParent) {
        int size = gParent.getChildCount();
        for(int k = 0; k < size; k++) {
            View ct = gParent.getChildAt(k);
            ImageView image = (ImageView) ct.findViewById(R.id.guess_answer_item_check);
            if (image != null && image.getVisibility() == View.VISIBLE) {
                ct.findViewById(R.id.guess_answer_item_check).setVisibility(View.GONE);
            }
        }
    }

    private void initActionBar(){
        QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);

        // The translucent status bar flag is cleared before the action bar shows the system bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        actionBar.showSystemBar();

        ((ImageView)actionBar.findViewById(R.id.bar_left)).setImageResource(R.drawable.ic_common_back);

        LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
        LinearLayout opraterLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);
        TextView title = (TextView) actionBar.findViewById(R.id.title);

        if(openMode == 1){
            title.setText(getResources().getString(R.string.publish_secret_guess_answer_title));
        } else {
            title.setText(getResources().getString(R.string.publish_guess_answer_title));
        }

        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Users who are shown the friend/fans selector lose the operator button, so they must pick
        // a destination; everyone else uses the operator, which sends 0, the same value as
        // to_friend.
        if(Cache.getInstance().getUser().getGrade() > 1 && openMode != 1) {
            opraterLayout.setVisibility(View.INVISIBLE);
        }

        opraterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToPublishPriceActivity(0);

            }
        });
    }

    /**
     * The parse of the deadline text is the first step; when DateTimeUtil.getInternalTime reports
     * a negative value for it, only the deadline error is shown and nothing is collected.
     */
    private void switchToPublishPriceActivity(int location) {
        String guess_deadline = textView.getText().toString();
        Date longDead = DateTimeUtil.parseLongTime(guess_deadline);
        Long tag = longDead.getTime();
        if (DateTimeUtil.getInternalTime(tag) < 0) {
            Notification.showNotification(getActivity(), getResources().getString(R.string.guess_deadline_error));
        } else {
            int count = answerContainer.getChildCount();
            List<GuessAnswer> answers = new ArrayList<GuessAnswer>();

            for (int i = 0; i < count; i++) {
                View v = answerContainer.getChildAt(i);
                // Rows without the text view are skipped; the cast assumes the answer text view in
                // both row layouts is a RichEditText.
                RichEditText r = (RichEditText) v.findViewById(R.id.guess_answer_item_text);
                if (r != null) {
                    GuessAnswer answer = new GuessAnswer();
                    // Blank rows are dropped quietly, so they count neither toward the limit nor
                    // as duplicates; a kept answer gets type 0 and is marked correct with 1 only
                    // when its row's check is visible.
                    if (!StringUtil.isEmpty(r.getText().toString().trim())) {
                        answer.setAnswer(r.getText().toString().trim());
                        answer.setAnswerType(0);
                        ImageView checkImage = (ImageView) v.findViewById(R.id.guess_answer_item_check);
                        if(checkImage.getVisibility() == View.VISIBLE) {
                            answer.setIsCorrect(1);
                        }
                        answers.add(answer);
                    }
                }
            }
            // Zero answers still pass both checks and go on to the price screen with an empty
            // list.
            int answerCount = answers.size();
            // Up to 10 rows can exist but only 9 non-empty answers are accepted; for example 10
            // filled rows give answerCount 10 and the too-many notification.
            if (answerCount <= 9) {
                for (int m = 0; m < answerCount; m++) {
                    String ans = answers.get(m).getAnswer();
                    // Every answer is compared with every other one on its trimmed, case-sensitive
                    // text; for "A", "B", "A" the pair m=0, n=2 matches, the repeat notification
                    // is shown and the method returns without starting any screen.
                    for (int n = 0; n < answerCount; n++) {
                        if (ans.equals(answers.get(n).getAnswer())) {
                            if (m == n) {
                                continue;
                            } else {
                                Notification.showNotification(getActivity(), getResources().getString(R.string.guess_content_repeat));
                                return;
                            }
                        }
                    }
                }
                if(location == to_friend) {
                    switchToFriendPrice(tag, answers);
                } else {
                    switchToFansPrice(tag, answers);
                }
            } else {
                Notification.showNotification(getActivity(), getResources().getString(R.string.guess_too_mach));
            }
        }
    }

    /**
     * Sends the deadline in milliseconds, the question extras, the collected answers and openMode
     * to the friend price screen.
     */
    private void switchToFriendPrice(Long tag, List<GuessAnswer> answers) {
        Intent intent = new Intent(getActivity(), PublishGuessPriceActivity.class);
        intent.putExtra("guess_deadline_key", tag);
        intent.putExtra("guess_question_content_key", question);
        intent.putExtra("guess_question_picture_key", (Serializable) questionPic);
        intent.putExtra("guess_answers_key", (Serializable) answers);
        intent.putExtra("guess_question_topic_id_key", topicId);
        intent.putExtra("secret_guess_key", openMode);
        startActivity(intent);
    }

    /**
     * Unlike the friend path, the fans price screen is not given "secret_guess_key", so that
     * screen cannot read openMode from this intent.
     */
    private void switchToFansPrice(Long tag, List<GuessAnswer> answers) {
        Intent intent = new Intent(getActivity(), PublishGuessPriceForFansActivity.class);
        intent.putExtra("guess_deadline_key", tag);
        intent.putExtra("guess_question_content_key", question);
        intent.putExtra("guess_question_picture_key", (Serializable) questionPic);
        intent.putExtra("guess_answers_key", (Serializable) answers);
        intent.putExtra("guess_question_topic_id_key", topicId);
        startActivity(intent);
    }
}
