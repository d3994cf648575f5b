/*
 * Shows the detail of a guess the current user has joined. The guess id and query type from the
 * launching intent drive an asynchronous detail request, and only its success callback inflates
 * the layout, fills the answer, evidence, result and price views, and builds the picture carousel.
 * The carousel pads the guess's image list with a copy of the last image in front and a copy of
 * the first at the back, so a page listener and a scheduled ScrollTask can wrap around. The task
 * runs on an executor thread and hands each step to a main-thread Handler through the shared
 * current-item field. onStart and onStop start and stop the automatic scrolling, touches on the
 * pager pause and restart it, and picture, evidence and price taps open one full-screen
 * PopupWindow that dims the activity window while shown.
 */
package com.zaldefen.guess.business.guess.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.File;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.GuessAnswer;
import com.zaldefen.guess.business.common.module.GuessEvidence;
import com.zaldefen.guess.business.common.persistor.CheckGuidePreferences;
import com.zaldefen.guess.business.common.ui.PictureViewPagerActivity;
import com.zaldefen.guess.business.common.util.GuessOperationChecker;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.guess.logic.event.GuessEventArgs;
import com.zaldefen.guess.business.main.ui.util.GuideUtil;
import com.zaldefen.guess.business.main.ui.zxing.Generatectivity;
import com.zaldefen.guess.business.main.ui.zxing.QRGenerateUtil;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;
import com.zaldefen.guess.framework.util.StringUtil;
import com.zaldefen.guess.util.ImageManager;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * @desc: 参与的竞猜详情界面
 */
public class GuessJoinByMeDetailActivity extends BaseActivity {

    /**
     * Stays null until the detail request succeeds; every listener set up in initView reads it, so
     * none of them can run before that callback.
     */
    private Guess guess;
    /**
     * Status code derived from the loaded guess by GuessOperationChecker; it is kept only to
     * derive operaterCode from it.
     */
    private String stateCode;
    /**
     * Operation code that decides in initView whether the user may open the evidence picture.
     */
    private String operaterCode;
    private TextView guessContent;
    private TextView guessAnswer;
    private TextView myGuessAnswer;
    private ImageView guessProf;
    private TextView guessResult;//对错
    private TextView guessIsReward;
    private TextView noProf;
    private TextView commentNum;//评论

    private TextView guessJoinBtn;
    private TextView guessRewardBtn;
    private TextView guessResultBtn;
    private TextView guessPrice;//价格

    private RelativeLayout commentButton;
    private LinearLayout qrCode;
    private ImageView guessAnswerPic;
    private ImageView myGuessAnswerPic;

    private String guessId;
    private GuessLogic logic;

    /**
     * Query type read from the intent extra "guess_type_key" (0 when absent) and passed unchanged
     * to the detail request.
     */
    private int queryType;
    /**
     * Single slot shared by the picture popup and the price popup; the toggle, show and
     * touch-dismiss logic all test this field, and a touch on a popup sets it back to null.
     */
    private PopupWindow popupWindow;

    /**
     * Drives automatic carousel scrolling; it is replaced, not reused, each time scrolling
     * restarts, because a shut-down executor cannot take new tasks.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private ViewPager questionPicViewPager;
    private QuestionPicAdapter mQuestionPagerAdapter;
    /**
     * Index into the padded view list mQuestionImageList, not into mQuestionImageRes; ScrollTask
     * writes it from its executor thread and the Handler and page listener read and write it on
     * the main thread.
     */
    private int mQuestionPicCurrentItem = 0;
    /**
     * Raw files of the guess, filled once from the detail response; its size n gives a padded view
     * list of n + 2 pages.
     */
    private List<File> mQuestionImageRes;
    private List<ImageView> mQuestionImageList = new ArrayList<ImageView>();
    /**
     * Request code for the comment screen, matched in onActivityResult to add newly posted
     * comments to the displayed count.
     */
    private final int TO_COMMENT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is not inflated here; setContentView happens in initView, which only runs
        // once the detail request succeeds.
        logic = (GuessLogic) LogicFactory.self().get(LogicFactory.Type.Guess);
        queryType = getIntent().getIntExtra("guess_type_key", 0);
        guessId = getIntent().getStringExtra("guess_id_key");
        mQuestionImageRes = new ArrayList<File>();
        // With no id extra no request is made, so the screen keeps no content and the
        // pager-related fields stay null.
        if (null != guessId) {
            getGuessDetail(guessId);
        }
    }

    /**
     * Must run before initViewPager, because it creates the pager and its adapter that
     * initViewPager fills and notifies.
     */
    private void initView() {
        setContentView(R.layout.activity_guess_join_by_me_detail);
        initActionBar();

        guessContent = (TextView) findViewById(R.id.guess_content);
        guessAnswer = (TextView) findViewById(R.id.guess_answer);
        myGuessAnswer = (TextView) findViewById(R.id.guess_my_answer);
        guessProf = (ImageView) findViewById(R.id.guess_prof);
        guessResult = (TextView) findViewById(R.id.guess_result);
        guessIsReward = (TextView) findViewById(R.id.guess_is_reward);
        guessRewardBtn = (TextView) findViewById(R.id.guess_is_reward_button);
        guessResultBtn = (TextView) findViewById(R.id.guess_answer_right_button);
        guessJoinBtn = (TextView) findViewById(R.id.guess_join_button);
        questionPicViewPager = (ViewPager) findViewById(R.id.guess_join_by_me_pager);
        guessAnswerPic = (ImageView) findViewById(R.id.guess_answer_pic);
        myGuessAnswerPic = (ImageView) findViewById(R.id.guess_my_answer_pic);
        noProf = (TextView) findViewById(R.id.guess_no_prof);
        guessPrice = (TextView) findViewById(R.id.ic_guess_join_by_me_price);
        commentNum = (TextView) findViewById(R.id.guess_comment_num);
        commentButton = (RelativeLayout) findViewById(R.id.guess_comment_button);
        qrCode = (LinearLayout) findViewById(R.id.guess_detail_qr_code_layout);
        // trim strips leading and trailing whitespace from the question text before it is shown.
        guessContent.setText(guess.getContent().trim());
        // The count is written as a plain integer string; onActivityResult relies on that when it
        // parses the text back.
        commentNum.setText(String.valueOf(guess.getCommentNum()));

        guessPrice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String description = null;
                // Builds the popup text from the price type: type 0 casts the value to int, so
                // 12.0 shows as "12猜豆"; type 1 keeps the decimal, so 5.5 gives "共享5.5元红包"; type 3
                // shows the free-text description. Any other type, such as 2, leaves description
                // null.
                switch (guess.getPriceType()) {
                    case 0:
                        description = (int) guess.getPriceValue() + "猜豆";
                        break;
                    case 1:
                        description = "共享" + guess.getPriceValue() + "元红包";
                        break;
                    case 3:
                        description = guess.getPriceDesc() + "";
                        break;

                    default:
                        break;
                }
                initPricePopuptWindow(description);
                showPopUpWindow(v, Gravity.CENTER, 0, 0);
            }
        });

        // Answer type 0 means a free-text correct answer; any other type scans the option list for
        // entries flagged correct.
        if (GuessOperationChecker.canSeeAnswer(guess)) {//答案
            if (guess.getGuessAnswerType() == 0) {
                if (StringUtil.isEmpty(guess.getCorrectAnswer())) {
                    guessAnswer.setText("未设置正确答案");
                } else {
                    guessAnswer.setText(guess.getCorrectAnswer());
                }
                guessAnswerPic.setVisibility(View.GONE);
            } else {
                // When several options are flagged correct, each one overwrites the text, so the
                // last match in list order is the one shown.
                for (int i = 0; i < guess.getAnswers().size(); i++) {
                    final GuessAnswer answer = guess.getAnswers().get(i);
                    if (answer.getIsCorrect() == 1) {
                        // Answer type 1 is a picture option: it is labelled by its 1-based
                        // position, so index 2 gives "选项3", and the picture opens the option's
                        // file in the popup.
                        if (answer.getAnswerType() == 1) {
                            guessAnswer.setText(new StringBuilder().append("选项" + (i + 1)));
                            guessAnswerPic.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    getPopupWindow(answer.getFileUrl());
                                    showPopUpWindow(v, Gravity.CENTER, 0, 0);
                                }
                            });
                        } else {
                            guessAnswer.setText(answer.getAnswer());
                            guessAnswerPic.setVisibility(View.GONE);
                        }
                    }

                }
            }
        } else {
            // The answer text is hidden and its picture shows a locked image with no click
            // handler, so nothing can be opened.
            guessAnswer.setVisibility(View.GONE);
            guessAnswerPic.setImageResource(R.drawable.ic_guess_join_by_me_prof_can_not_see);
        }
        // Same split as above for the user's own choice, but the option is matched by comparing
        // the stored user answer with each option id rather than by a correct flag.
        if (guess.getGuessAnswerType() == 0) {//我的参与选项
            myGuessAnswer.setText(guess.getUserAnswer());
            myGuessAnswerPic.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < guess.getAnswers().size(); i++) {
                final GuessAnswer answer = guess.getAnswers().get(i);
                if (guess.getUserAnswer().equals(answer.getAnswerId())) {
                    if (answer.getAnswerType() == 1) {
                        myGuessAnswer.setText(new StringBuilder().append("选项" + (i + 1)));
                        myGuessAnswerPic.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                getPopupWindow(answer.getFileUrl());
                                showPopUpWindow(v, Gravity.CENTER, 0, 0);
                            }
                        });
                    } else {
                        myGuessAnswer.setText(answer.getAnswer());
                        myGuessAnswerPic.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Only the first evidence file is ever shown, even when several are attached; a null or
        // empty evidence list hides the picture and shows the "no evidence" text instead.
        if (guess.getEvidences() != null && guess.getEvidences().size() > 0) {//图片证据
            if (GuessOperationChecker.checkSeeEvidence(operaterCode)) {
                guessProf.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getPopupWindow(guess.getEvidences().get(0).getFileUrl());
                        showPopUpWindow(v, Gravity.CENTER, 0, 0);
                    }
                });
            } else {
                guessProf.setImageResource(R.drawable.ic_guess_join_by_me_prof_can_not_see);
            }
        } else {
            guessProf.setVisibility(View.GONE);
            noProf.setVisibility(View.VISIBLE);
        }
        // Three outcomes: finished and confirmed shows right/wrong and win/no-win; finished but
        // unconfirmed shows pending for both; unfinished shows the running state and leaves the
        // result colour as laid out.
        if (guess.getIsFinish() == 1) {//是否结束
            if (guess.getIsConfirm() == 1) {
                if (guess.getIsAnswerRight() == 1) {
                    guessResult.setText(R.string.guess_result_right);
                    guessResult.setTextColor(getResources().getColor(R.color.text_color_green));
                } else {
                    guessResult.setText(getString(R.string.guess_result_wrong));
                    guessResult.setTextColor(getResources().getColor(R.color.text_color));
                }
                if (guess.getIsWin() == 1) {//获奖
                    guessIsReward.setText(getString(R.string.guess_result_reward));
                    guessIsReward.setTextColor(getResources().getColor(R.color.guess_reward_text_color));
                } else {
                    guessIsReward.setText(getString(R.string.guess_result_right_not_reward));
                    guessIsReward.setTextColor(getResources().getColor(R.color.text_color));
                }
            } else {
                guessIsReward.setText(getString(R.string.guess_result_not_confirm));
                guessIsReward.setTextColor(getResources().getColor(R.color.guess_reward_not_confirm));
                guessResult.setText(R.string.guess_state_pause);
                guessResult.setTextColor(getResources().getColor(R.color.guess_reward_not_confirm));
            }

        } else {
            guessResult.setText(getString(R.string.guess_state_on));
            guessIsReward.setText(getString(R.string.guess_result_not_confirm));
            guessIsReward.setTextColor(getResources().getColor(R.color.guess_reward_not_confirm));
        }

        // Returning false lets the pager still receive each touch; this listener only pauses and
        // restarts the automatic scrolling around a drag.
        questionPicViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The old executor is shut down before a new one is made, so at most one
                        // ScrollTask schedule should be active after a release.
                        if (scheduledExecutorService != null) {
                            scheduledExecutorService.shutdown();
                        }
                        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                        //滚动图片
                        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 10, 10, TimeUnit.SECONDS);
                        break;

                    // Stops auto-scrolling for the length of a drag; without a later UP or CANCEL
                    // no new executor is created.
                    case MotionEvent.ACTION_MOVE:
                        if (scheduledExecutorService != null) {
                            scheduledExecutorService.shutdown();
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        // viewPager参数设置
        mQuestionPagerAdapter = new QuestionPicAdapter();
        questionPicViewPager.setAdapter(mQuestionPagerAdapter);
        // Together with the padded list this makes the carousel endless. For n = 3 the pages are
        // [copy of 2, 0, 1, 2, copy of 0]; reaching page 4 jumps silently to page 1, and settling
        // on page 0 jumps to page 3.
        questionPicViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Size 3 or more means at least one real image plus both padding copies; the
                // single placeholder page is left alone.
                if (mQuestionImageList.size() >= 3) {
                    if (position == mQuestionImageRes.size() + 1) {
                        questionPicViewPager.setCurrentItem(1, false);
                    }
                    // The offset test treats page 0 as reached only once it has fully settled, not
                    // while scrolling past it.
                    if (position == 0 && positionOffset < 0.00001) {
                        questionPicViewPager.setCurrentItem(mQuestionImageRes.size(), false);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps ScrollTask in step with manual swipes so the next automatic step starts
                // from the page the user left.
                mQuestionPicCurrentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // Join-list type 3; answers become visible only once the guess is finished, and rewards
        // are never shown from this button.
        guessRewardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        JoinUserActivity.class);
                intent.putExtra("guess_join_type_key", 3);
                intent.putExtra("guess_id_key", guess.getGuessId());
                if (guess.getIsFinish() == 1) {
                    intent.putExtra("can_see_answer", true);

                } else {
                    intent.putExtra("can_see_answer", false);
                }
                intent.putExtra("can_see_reward", false);
                startActivity(intent);
            }
        });
        // Join-list type 2; answers follow the finished flag and rewards follow the confirmed
        // flag.
        guessResultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        JoinUserActivity.class);
                intent.putExtra("guess_join_type_key", 2);
                intent.putExtra("guess_id_key", guess.getGuessId());
                if (guess.getIsFinish() == 1) {
                    intent.putExtra("can_see_answer", true);
                } else {
                    intent.putExtra("can_see_answer", false);
                }
                if (guess.getIsConfirm() == 1) {
                    intent.putExtra("can_see_reward", true);
                } else {
                    intent.putExtra("can_see_reward", false);
                }
                startActivity(intent);
            }
        });
        // Join-list type 1, with the same answer and reward visibility rules as the type 2 button.
        guessJoinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        JoinUserActivity.class);
                intent.putExtra("guess_join_type_key", 1);
                intent.putExtra("guess_id_key", guess.getGuessId());
                if (guess.getIsFinish() == 1) {
                    intent.putExtra("can_see_answer", true);
                } else {
                    intent.putExtra("can_see_answer", false);
                }
                if (guess.getIsConfirm() == 1) {
                    intent.putExtra("can_see_reward", true);
                } else {
                    intent.putExtra("can_see_reward", false);
                }
                startActivity(intent);
            }
        });
        commentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GuessCommentActivity.class);
                intent.putExtra("guess_comment_key", guess.getGuessId());
                startActivityForResult(intent, TO_COMMENT);
            }
        });
        // Encodes the guess id into a request string and hands it to the QR generating screen
        // under "common_qrcode_string".
        qrCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String qrcodeString = QRGenerateUtil.getGuessRequestString(guess.getGuessId());
                Intent i = new Intent(getActivity(), Generatectivity.class);
                i.putExtra("common_qrcode_string", qrcodeString);
                startActivity(i);
            }
        });
        // Runs last, after the whole detail view has been built.
        GuideUtil.switchToGuide(getActivity(), CheckGuidePreferences.guide_guess_join);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked; any returned intent for the comment request adds its
        // count.
        if (data != null) {
            if (requestCode == TO_COMMENT) {
                int newNum = data.getIntExtra("comment_num", 0);
                String oldNum = commentNum.getText().toString();
                // Adds the number of comments posted on the comment screen to the shown total:
                // shown "7" with comment_num 2 gives "9"; a missing extra adds 0.
                commentNum.setText(String.valueOf(Integer.parseInt(oldNum) + newNum));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        // 当Activity显示出来后，每五秒钟切换一次图片显示
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // Runs before the detail has loaded too; ScrollTask returns early while the pager is null
        // or the view list is empty.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5, TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // 当Activity不可见的时候停止切换
        scheduledExecutorService.shutdown();
        super.onStop();
    }


    // 处理图片轮播，首尾各加一张用于循环滚动
    public void initViewPager() {

        // Builds n + 2 pages: a copy of the last image, the n real images, then a copy of the
        // first. For n = 1 that is [copy, image, copy].
        mQuestionImageList.clear();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // These layout params are set up but never applied to any of the views built below.
        params.setMargins(30, 0, 0, 0);
        for (int i = 0; i < mQuestionImageRes.size(); i++) {
            // The leading copy is added just before image 0 and has no click handler; only real
            // pages open the question card.
            if (i == 0) {
                ImageView imageView = new ImageView(getActivity());
                ImageManager.displayImageDefault(
                        mQuestionImageRes.get(mQuestionImageRes.size() - 1).getThumbnailUrl(), imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mQuestionImageList.add(imageView);
            }

            final ImageView imageView = new ImageView(getActivity());
            ImageManager.displayImageDefault(
                    mQuestionImageRes.get(i).getThumbnailUrl(), imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mQuestionImageList.add(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToQuestionCard();
                }
            });
            // The trailing copy of image 0 is appended after the last real image, also without a
            // click handler.
            if (i == mQuestionImageRes.size() - 1) {
                ImageView imageViewFinal = new ImageView(getActivity());
                ImageManager.displayImageDefault(
                        mQuestionImageRes.get(0).getThumbnailUrl(), imageViewFinal);
                imageViewFinal.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mQuestionImageList.add(imageViewFinal);
            }
        }
        // With no images the carousel falls back to one built-in picture that still opens the
        // question card.
        if (mQuestionImageRes == null || mQuestionImageRes.size() == 0) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.img_user_welcome_3);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToQuestionCard();
                }
            });
            mQuestionImageList.add(imageView);
        }

        mQuestionPagerAdapter.notifyDataSetChanged();
        // Page 1 is the first real image; with the single placeholder page the pager stays on page
        // 0.
        questionPicViewPager.setCurrentItem(1, false);
    }

    /**
     * Logs an analytics event, then opens the square detail screen for the same guess with type 5.
     */
    private void jumpToQuestionCard() {
        MobclickAgent.onEvent(getActivity(), "join_square_guess");
        Intent intent = new Intent(getActivity(), GuessDetailForSquareActivity.class);
        intent.putExtra("guess_type_key", 5);
        intent.putExtra("guess_id_key", guess.getGuessId());
        getActivity().startActivity(intent);
    }

    /**
     * Sends the full-size file URLs, not thumbnails, with the starting index to the picture
     * viewer; the ArrayList is cast to Serializable so it fits the extra.
     */
    private void jumpToQuestionViewPager(List<File> mQuestionImageRes, int index) {
        List<String> photoUrls = new ArrayList<String>();
        for (int i = 0; i < mQuestionImageRes.size(); i++) {
            photoUrls.add(mQuestionImageRes.get(i).getFileUrl());
        }
        Intent intent = new Intent(getActivity(), PictureViewPagerActivity.class);
        intent.putExtra("photos", (Serializable) photoUrls);
        intent.putExtra("index", index);
        startActivity(intent);
    }

    private void getGuessDetail(String gid) {
        logic.getGuessDetail(gid, queryType, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                // The loading indicator is stopped before the result is examined, so it ends on
                // success and on failure.
                stopLoading();
                OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
                GuessEventArgs guessEventArgs = (GuessEventArgs) args;


                switch (errCode) {
                    case Success:
                        guess = guessEventArgs.getGuess();
                        // A null file list leaves the image list empty, which gives the
                        // placeholder page.
                        if (guess.getFiles()!=null) {
                        	mQuestionImageRes.addAll(guess.getFiles());
						}
                        // The status code must be computed before the operation code, since the
                        // latter is derived from it; both must exist before initView reads
                        // operaterCode.
                        stateCode = GuessOperationChecker.genStatusCode(guess);
                        operaterCode = GuessOperationChecker.getOperationCode(stateCode);
                        initView();
                        // Must follow initView, which creates the pager and adapter this method
                        // fills.
                        initViewPager();
                        break;
                    // Any non-success result leaves the screen without content, told in a toast.
                    default:
                        Alert.Toast(R.string.error_code_unknown);
                        break;
                }
            }
        }));
        // Loading starts after the request has been issued, so the callback can stop it.
        startLoading();
    }

    private void initActionBar() {
        QCActionBar actionbar = (QCActionBar) findViewById(R.id.action_bar);
        ImageView icon = (ImageView) actionbar.findViewById(R.id.bar_left);
        LinearLayout iconButton = (LinearLayout) actionbar.findViewById(R.id.iconLinear);
        LinearLayout rightButton = (LinearLayout) actionbar.findViewById(R.id.operatorLinear);

        icon.setImageResource(R.drawable.ic_common_back);
        TextView title = actionbar.setTitle(getResources().getString(R.string.title_guess_join_by_me));
        title.setTextColor(getResources().getColor(R.color.user_text_color));

        iconButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });


        // INVISIBLE keeps the right-hand area's space in the bar while hiding it.
        rightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Pairs with showPopUpWindow: this builds the popup and the show call displays it, so the two
     * must be called in that order.
     */
    private void getPopupWindow(String url) {
        // Acts as a toggle. If a popup is already showing it is dismissed and no new one is built
        // on this tap, so the following show call does nothing.
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        } else {
            initPopuptWindow(url);
        }

    }

    /**
     * 创建PopupWindow
     */
    protected void initPopuptWindow(String url) {
        // 获取自定义布局文件的视图
        View popupWindow_view = getActivity().getLayoutInflater().inflate(
                R.layout.layout_popup_window_prof, null, false);

        // 创建PopupWindow实例
        popupWindow = new PopupWindow(popupWindow_view,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.popup_animation);

        ImageView imageView = (ImageView) popupWindow_view
                .findViewById(R.id.prof_image);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setParentBG(1f);
            }

        });

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageManager.displayImageDefault(url, imageView);

        // 自定义view添加触摸事件
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch on the popup content dismisses it and clears the field, so the next
                // tap builds a fresh popup.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });

    }

    /**
     * @param url desc:创建显示价格的PopupWindow
     */
    protected void initPricePopuptWindow(String url) {
        // 获取自定义布局文件的视图
        View popupWindow_view = getActivity().getLayoutInflater().inflate(R.layout.layout_popup_window_price, null, false);
        // 创建PopupWindow实例  
        popupWindow = new PopupWindow(popupWindow_view,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.popup_animation);
        TextView imageView = (TextView) popupWindow_view.findViewById(R.id.guess_price_text);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setParentBG(1f);
            }

        });

        imageView.setText(url);

        // 自定义view添加触摸事件
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Dismisses on any touch and clears the field; the dismiss listener then restores
                // the window alpha.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });


    }

    /**
     * 显示PopupWindow
     */
    private void showPopUpWindow(View parent, int gravity, int x, int y) {
        // Does nothing when no popup is built or one is already showing, so the window is dimmed
        // to 0.5 only once per shown popup.
        if (null != popupWindow && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(parent, gravity, x, y);
            setParentBG(0.5f);
        }
    }

    /**
     * Changes the whole activity window's alpha: 0.5 dims it behind a popup and 1 restores it.
     */
    private void setParentBG(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * Serves the prebuilt views in mQuestionImageList, so the page count includes the two padding
     * copies.
     */
    class QuestionPicAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            return mQuestionImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Pages are keyed by the view itself, which is what instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = null;
            // With an empty list nothing is added and null is returned as the page key.
            if (mQuestionImageList.size() > 0) {
                ((ViewPager) container).addView(mQuestionImageList.get(position));
                obj = mQuestionImageList.get(position);
            }
            return obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    /**
     * Built without a looper argument, so it is tied to the thread that creates the activity, the
     * main thread, and each message moves the pager there with animation.
     */
    private Handler mQuestionPicHandler = new Handler() {
        public void handleMessage(Message msg) {
            questionPicViewPager.setCurrentItem(mQuestionPicCurrentItem, true);
        }

        ;
    };

    /**
     * Advances the carousel one page per run on the executor thread, then posts to the Handler so
     * the pager is touched only on the main thread.
     */
    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            if (questionPicViewPager == null || mQuestionImageList.isEmpty()) {
                return;
            }

            synchronized (questionPicViewPager) {
                // The last real image sits at size - 2, so from there it goes back to page 1. For
                // n = 3 (size 5) page 3 goes to 1 and page 1 goes to 2; with the single
                // placeholder (size 1) the modulo keeps it at 0.
                if (mQuestionPicCurrentItem == mQuestionImageList.size() - 2) {
                    mQuestionPicCurrentItem = 1;
                } else {
                    mQuestionPicCurrentItem = (mQuestionPicCurrentItem + 1) % mQuestionImageList.size();
                }
                mQuestionPicHandler.obtainMessage().sendToTarget();
            }

        }

    }
}
