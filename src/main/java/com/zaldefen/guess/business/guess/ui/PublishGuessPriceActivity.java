/*
 * Collects the reward settings for a guess that the previous screen started, and submits the
 * finished guess. onCreate builds a Guess from the intent extras, wires the share-limit,
 * price-type, friend, and proof-picture controls, and starts loading the user's asset balance.
 * Tapping the action-bar operator runs publishCheck, which validates the choices and fills in the
 * Guess. It then either submits through addGuess or first collects a payment whose result comes
 * back through onActivityResult or onNewIntent. The operator view is made unclickable while a
 * publish is in flight, and each rejecting branch makes it clickable again so the user can retry.
 */
package com.zaldefen.guess.business.guess.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.BadgeView;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.component.dialog.niftymodaldialogeffects.lib.Effectstype;
import com.zaldefen.guess.business.common.component.dialog.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.File;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.GuessAnswer;
import com.zaldefen.guess.business.common.module.GuessEvidence;
import com.zaldefen.guess.business.common.module.GuessPrice;
import com.zaldefen.guess.business.common.module.PayMoneyInfo;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.common.persistor.CheckGuidePreferences;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.guess.logic.event.GuessEventArgs;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.business.main.ui.util.GuideUtil;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.business.user.ui.ChargeDiamondActivity;
import com.zaldefen.guess.business.user.ui.SetMoneyToPackageActivity;
import com.zaldefen.guess.business.user.ui.UserPaymentActivity;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.util.BitmapUtils;
import com.zaldefen.guess.framework.util.StringUtil;
import com.zaldefen.guess.framework.util.UIUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:发布竞猜奖励设置
 */
public class PublishGuessPriceActivity extends BaseActivity {

    //定义界面变量
    private LinearLayout goldLayout;//金币
    /**
     * Together with goldLayout, this is one of the two price choices; only one is highlighted at a
     * time, because selectPriceLayout clears both before marking one.
     */
    private LinearLayout customLayout;//自定义
    private ImageButton goldConfirmImage;//金币选择
    private ImageButton customConfirmImage;//自定义选择
    /**
     * Total gold for the reward; publishCheck divides it by the share count to get the value per
     * share.
     */
    private EditText goldEdit;
    /**
     * Free-text reward description, used when priceType is 3; it stays disabled until the custom
     * choice is selected.
     */
    private EditText customEdit;

    /**
     * The limit TextViews and ImageButtons form one radio group; selectLimitLayout clears every
     * check mark and then sets the chosen one.
     */
    private TextView limitMinLayout;//10份
    private TextView limitMidLayout;//20份
    private TextView limitMaxLayout;//50份
    private TextView limitNoLayout;//不限
    private ImageButton limitNoImage;

    private ImageButton limitCustomImage;//自定义
    /**
     * Holds a user-typed share count when limitNum is 0; its digits are parsed with
     * Integer.parseInt in several places.
     */
    private EditText customLimitEdit;

    private ImageButton limitMinImage;
    private ImageButton limitMidImage;
    private ImageButton limitMaxImage;

    /**
     * Question data passed in from the previous screen and copied into the guess in onCreate.
     */
    private List<File> questionPic;
    private String question;
    private String topicId;
    private Long deadLine;
    private List<GuessAnswer> answers;
    /**
     * 0 means a gold reward and 3 means a custom text reward. publishCheck sends 1 through the
     * payment screen before submitting.
     */
    private int priceType = 0;
    /**
     * Publish button in the action bar, assigned in initActionBar; it is disabled on tap and
     * re-enabled on any rejection, failure or cancelled activity result.
     */
    private LinearLayout opraterLayout;
    private GuessLogic logic;
    //发布竞猜
    private Guess addGuess;
    /**
     * 0 is a normal guess and 1 is a secret guess, where the invited friends define the share
     * count.
     */
    private int openMode;
    /**
     * The guess being assembled; publishCheck mutates this same object on every publish attempt.
     */
    private Guess guess;
    private String returnEncrypt;


    //可添加好友
    private List<GuessPrice> guessPrices;
    private LinearLayout guessAddFriend;
    private TextView selectFriendsContainer;
    /**
     * Friends chosen in AddFriendToGuessActivity, round-tripped through request code 3 as a
     * Serializable list.
     */
    private List<User> guessFriend;
    private ImageView addProf;
    /**
     * Hidden in secret mode, because the share count there comes from the number of friends.
     */
    private LinearLayout limitNumContainer;

    //图片上传
    private String profUrl;
    /**
     * Dialog item positions 0 and 1 are also the request codes for the gallery and camera results.
     */
    private String[] items = new String[]{"选择本地图片", "拍照"};

    /**
     * Filled only when getAsset succeeds; while it is null, publishCheck skips the gold-balance
     * check.
     */
    private User user;
    private final int set_money_to_package = 11;
    /**
     * Request code for UserPaymentActivity; its result resubmits addGuess with the returned pay
     * token.
     */
    private final int TO_PAY = 10;
    private int limitNum = -1;// -1为无限 0为自定义 正数为具体份数


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the guess from extras before any view setup. openMode must be read here before
        // initActionBar, which picks the title from it.
        super.onCreate(savedInstanceState);
        logic = (GuessLogic) LogicFactory.self().get(LogicFactory.Type.Guess);
        Intent intent = getIntent();
        question = intent.getStringExtra("guess_question_content_key");
        // The list extras are cast directly; a missing extra leaves the field null.
        questionPic = (ArrayList<File>) intent.getSerializableExtra("guess_question_picture_key");
        deadLine = intent.getLongExtra("guess_deadline_key", 0);
        answers = (ArrayList<GuessAnswer>) intent.getSerializableExtra("guess_answers_key");
        topicId = intent.getStringExtra("guess_question_topic_id_key");
        openMode = intent.getIntExtra("secret_guess_key", 0);// 0为普通竞猜，1为私密竞猜
        guess = new Guess();
        guess.setContent(question);
        guess.setFiles(questionPic);
        guess.setDeadLine(deadLine);
        // With exactly one answer, only its text (type 0) or file URL (type 1) is stored, and
        // other types store nothing. Any other count, including null or empty, is passed through
        // as the answer list.
        if (answers != null && answers.size() == 1) {
            switch (answers.get(0).getAnswerType()) {
                case 0:
                    guess.setAnswer(answers.get(0).getAnswer());
                    break;
                case 1:
                    guess.setAnswer(answers.get(0).getFileUrl());
                    break;
            }
        } else {
            guess.setAnswers(answers);
        }
        setContentView(R.layout.activity_publish_guess_price);
        // Clearing the translucent status flag keeps the layout from being drawn under the status
        // bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initActionBar();
        guessAddFriend = (LinearLayout) findViewById(R.id.guess_add_friend);

        goldLayout = (LinearLayout) findViewById(R.id.guess_publish_price_gold);
        customLayout = (LinearLayout) findViewById(R.id.guess_publish_price_custom);
        goldConfirmImage = (ImageButton) findViewById(R.id.guess_publish_price_gold_confirm);
        customConfirmImage = (ImageButton) findViewById(R.id.guess_publish_price_custom_confirm);
        goldEdit = (EditText) findViewById(R.id.guess_publish_price_gold_edit);
        customEdit = (EditText) findViewById(R.id.guess_publish_price_custom_edit);

        selectFriendsContainer = (TextView) findViewById(R.id.select_friends_container);
        addProf = (ImageView) findViewById(R.id.guess_prof_pic);
        limitNumContainer = (LinearLayout) findViewById(R.id.limit_num_container);

        limitNoLayout = (TextView) findViewById(R.id.guess_no_limited_num);
        limitMinLayout = (TextView) findViewById(R.id.guess_limited_num_10);
        limitMidLayout = (TextView) findViewById(R.id.guess_limited_num_20);
        limitMaxLayout = (TextView) findViewById(R.id.guess_limited_num_50);
        limitNoImage = (ImageButton) findViewById(R.id.guess_no_limited_num_confirm);
        limitMinImage = (ImageButton) findViewById(R.id.guess_publish_limit_num_10_confirm);
        limitMidImage = (ImageButton) findViewById(R.id.guess_publish_limit_num_20_confirm);
        limitMaxImage = (ImageButton) findViewById(R.id.guess_publish_limit_num_50_confirm);
        limitCustomImage = (ImageButton) findViewById(R.id.guess_publish_limit_num_custom_confirm);
        customLimitEdit = (EditText) findViewById(R.id.guess_limited_num_custom_edit);
        // Disabled until the custom limit is chosen; clearLimitStyle disables it again whenever
        // another limit is picked.
        customLimitEdit.setEnabled(false);

        limitNoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置图片
                selectLimitLayout(limitNoImage, -1);
            }
        });
        // Each fixed-limit choice has two click targets, the label and its check image, that
        // behave the same. With a gold reward, they prefill 100 gold per share, for example 10
        // shares giving 1000.
        limitMinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置图片
                selectLimitLayout(limitMinImage, 10);
                if (priceType == 0) {
                    goldEdit.setText(String.valueOf(10 * 100));
                }
            }
        });
        limitMinImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置图片
                selectLimitLayout(limitMinImage, 10);
                if (priceType == 0) {
                    goldEdit.setText(String.valueOf(10 * 100));
                }
            }
        });

        limitMidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置图片
                selectLimitLayout(limitMidImage, 20);
                if (priceType == 0) {
                    goldEdit.setText(String.valueOf(20 * 100));
                }
            }
        });
        limitMidImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置图片
                selectLimitLayout(limitMidImage, 20);
                if (priceType == 0) {
                    goldEdit.setText(String.valueOf(20 * 100));
                }
            }
        });

        limitMaxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置图片
                selectLimitLayout(limitMaxImage, 50);
                if (priceType == 0) {
                    goldEdit.setText(String.valueOf(50 * 100));
                }
            }
        });

        limitMaxImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置图片
                selectLimitLayout(limitMaxImage, 50);
                if (priceType == 0) {
                    goldEdit.setText(String.valueOf(50 * 100));
                }
            }
        });

        // Enables and focuses the custom count, opens the keyboard, and for gold recomputes the
        // total at 100 per share, so typing 7 gives 700.
        customLimitEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置图片
                selectLimitLayout(limitCustomImage, 0);
                customLimitEdit.setEnabled(true);
                customLimitEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) customLimitEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                if (priceType == 0 && !StringUtil.isEmpty(customLimitEdit.getText().toString())) {
                    goldEdit.setText(String.valueOf(Integer.parseInt(customLimitEdit.getText().toString()) * 100));
                }
            }
        });

        // Choosing no limit does not touch the gold amount, so whatever total was last prefilled
        // remains.
        limitNoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置图片
                selectLimitLayout(limitNoImage, -1);
            }
        });

        limitCustomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置图片
                selectLimitLayout(limitCustomImage, 0);
                customLimitEdit.setEnabled(true);
                customLimitEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) customLimitEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                if (priceType == 0 && !StringUtil.isEmpty(customLimitEdit.getText().toString())) {
                    goldEdit.setText(String.valueOf(Integer.parseInt(customLimitEdit.getText().toString()) * 100));
                }
            }
        });

        // Keeps the gold total in step with the custom count as the user types; only
        // afterTextChanged acts.
        customLimitEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // An empty text is skipped so that clearing the field does not reach
                // Integer.parseInt.
                if (priceType == 0 && !StringUtil.isEmpty(customLimitEdit.getText().toString())) {
                    goldEdit.setText(String.valueOf(Integer.parseInt(customLimitEdit.getText().toString()) * 100));
                }
            }
        });

        // The custom price starts disabled, but priceType starts as 0 even though no price layout
        // is highlighted yet.
        customEdit.setEnabled(false);
        goldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置背景
                selectPriceLayout(goldLayout, R.drawable.shape_guess_price_select_bg, goldConfirmImage, R.drawable.ic_guss_answer_answer_check, 0, goldEdit);
            }
        });
        goldConfirmImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置背景
                selectPriceLayout(goldLayout, R.drawable.shape_guess_price_select_bg, goldConfirmImage, R.drawable.ic_guss_answer_answer_check, 0, goldEdit);
            }
        });
        customLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置背景
                selectPriceLayout(customLayout, R.drawable.shape_guess_price_select_bg, customConfirmImage, R.drawable.ic_guss_answer_answer_check, 3, customEdit);
            }
        });
        customConfirmImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置背景
                selectPriceLayout(customLayout, R.drawable.shape_guess_price_select_bg, customConfirmImage, R.drawable.ic_guss_answer_answer_check, 3, customEdit);
            }
        });
        guessAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent friendIntent = new Intent(getActivity(), AddFriendToGuessActivity.class);
                friendIntent.putExtra("price_to_friend_key", (Serializable) guessFriend);
                // Passes the current selection so the picker can show it; the result returns under
                // request code 3.
                startActivityForResult(friendIntent, 3);
            }
        });
        addProf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImgPickDialog();
            }
        });
        // A long press attaches a delete badge to the proof image. Tapping the badge restores the
        // add icon, clears profUrl so no evidence is sent, and hides the badge.
        addProf.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                BadgeView badge = new BadgeView(getActivity());
                badge.setBackgroundResource(R.drawable.ic_guess_pic_delete);
                badge.setHideOnNull(false);
                badge.setTargetView(v);
                badge.setText(" ");
                badge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addProf.setImageResource(R.drawable.ic_publish_guess_add);
                        profUrl = null;
                        v.setVisibility(View.GONE);
                    }
                });
                return true;
            }
        });
        if (openMode == 1) {
            limitNumContainer.setVisibility(View.GONE);
        }
        // Starts the balance request; publishCheck can run before it returns, in which case user
        // is still null.
        getAsset();
        GuideUtil.switchToGuide(getActivity(), CheckGuidePreferences.guide_guess_add_price);
    }


    /**
     * Shared by all limit choices: it resets every check mark, marks the given button, and records
     * the limit, where -1 is unlimited, 0 is custom, and a positive value is a fixed count.
     */
    private void selectLimitLayout(ImageButton confirmImage, int limit) {
        clearLimitStyle();

        confirmImage.setImageResource(R.drawable.ic_guss_answer_answer_check);
        limitNum = limit;
    }

    /**
     * Disabling the custom field here means typed custom digits are kept but cannot be edited
     * until the custom choice is picked again.
     */
    private void clearLimitStyle() {
        limitNoImage.setImageBitmap(null);
        limitMinImage.setImageBitmap(null);
        limitMidImage.setImageBitmap(null);
        limitMaxImage.setImageBitmap(null);
        limitCustomImage.setImageBitmap(null);
        customLimitEdit.setEnabled(false);
    }

    private void selectPriceLayout(LinearLayout priceLayout, int priceLayoutBg, ImageButton confirmImage, int imageRes, int selectPriceType) {
        clearPriceStyle();

        priceLayout.setBackgroundResource(priceLayoutBg);
        confirmImage.setImageResource(imageRes);
        priceType = selectPriceType;
        Intent intent = new Intent(getActivity(), SetMoneyToPackageActivity.class);
        startActivityForResult(intent, set_money_to_package);
    }

    /**
     * Resets both price rows, highlights the chosen one, records its price type, and puts keyboard
     * focus on that row's edit field.
     */
    private void selectPriceLayout(LinearLayout priceLayout, int priceLayoutBg, ImageButton confirmImage, int imageRes, int selectPriceType, EditText priceEdit) {
        clearPriceStyle();

        priceLayout.setBackgroundResource(priceLayoutBg);
        confirmImage.setImageResource(imageRes);
        priceType = selectPriceType;
        priceEdit.setEnabled(true);
        priceEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) priceEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Offers gallery or camera. The camera is told to write into DCIM/dynImage.jpg, the same file
     * that onActivityResult reads back for request code 1.
     */
    private void showImgPickDialog() {
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.common_add_pic)).setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // 选择本地照片
                        Intent intentFromGallery = new Intent();
                        intentFromGallery.setType("image/*"); // 设置文件类型
                        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intentFromGallery, 0);
                        break;
                    case 1:
                        // 拍照
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可以用，可用进行存储
                        if (UIUtil.hasSdcard()) {
                            // Without external storage, no output file is requested, and the
                            // result handler then only shows a notification.
                            java.io.File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new java.io.File(path, "dynImage.jpg")));
                        }
                        startActivityForResult(intentFromCapture, 1);
                        break;
                }
            }
        }).setNegativeButton(getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String type = intent.getStringExtra("pay_encrypt");
        // A non-empty pay token resumes the stored guess. This relies on publishCheck having
        // already set addGuess and on initActionBar having set opraterLayout.
        if (!StringUtil.isEmpty(type)) {
            addGuess.setPayEncrypt(intent.getStringExtra("pay_encrypt"));
            addGuess(addGuess, opraterLayout);
        }
        // An intent whose flags equal 9527 carries purchased beans. They are added to the cached
        // balance so that the next gold check sees them without calling getAsset again, for
        // example a balance of 500 plus 300 becomes 800.
        if (intent.getFlags() == 9527) {
            int addBeansNum = intent.getIntExtra("beans_num", 0);
            if (user != null) {
                user.setScoreBalance(user.getScoreBalance() + addBeansNum);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap imageBitmap;
        if (resultCode != 0) {
            switch (requestCode) {
                case 0:
                    Uri imgUri = data.getData();
                    // The picture is shown as soon as it is decoded, even before the upload in
                    // saveDynPicture has finished or if it fails.
                    imageBitmap = BitmapUtils.getImageFromSDCard(imgUri.toString(), 0, this);
                    saveDynPicture(imageBitmap);
                    addProf.setImageBitmap(imageBitmap);
                    break;
                case 1:
                    if (!UIUtil.hasSdcard()) {
                        Notification.showNotification(getActivity(), getResources().getString(R.string.common_no_sd_card));
                        break;
                    }
                    java.io.File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    java.io.File tempFile = new java.io.File(path, "dynImage.jpg");
                    Uri cameraUri = Uri.fromFile(tempFile);
                    imageBitmap = BitmapUtils.getImageFromSDCard(cameraUri.toString(), 1, this);

                    saveDynPicture(imageBitmap);
                    addProf.setImageBitmap(imageBitmap);
                    break;
                case 3:
                    // A null or empty list replaces the stored friends but leaves the displayed
                    // names unchanged.
                    guessFriend = (List<User>) data.getSerializableExtra("price_to_friend_key");
                    if (guessFriend != null && guessFriend.size() > 0) {
                        // Clears the old names first so the builder starts empty and a new
                        // selection replaces the old one rather than being added to it. Two
                        // friends, for example, render as "@a  @b  ".
                        if (selectFriendsContainer.getText().length() != 0) {
                            selectFriendsContainer.setText("");
                        }
                        StringBuilder builder = new StringBuilder(selectFriendsContainer.getText());
                        for (int i = 0; i < guessFriend.size(); i++) {
                            builder.append("@").append(guessFriend.get(i).getNickName()).append("  ");
                        }
                        selectFriendsContainer.setText(builder.toString());
                    }
                    break;
                case TO_PAY:
                    // The payment screen returns a pay token that is attached to the stored guess
                    // before it is submitted again.
                    addGuess.setPayEncrypt(data.getStringExtra("pay_encrypt"));
                    addGuess(addGuess, opraterLayout);
                    break;
            }
        } else {
            opraterLayout.setClickable(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Uploads the picture. Loading starts after the request is issued and stops in the callback.
     * Only success replaces profUrl; on failure the previous URL, if any, stays.
     */
    private void saveDynPicture(Bitmap photo) {
        logic.savePic(photo, (byte) 0, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                stopLoading();
                GuessEventArgs result = (GuessEventArgs) args;
                OperErrorCode errCode = result.getErrCode();
                switch (errCode) {
                    case Success:
                        profUrl = result.getPicURL();
                        break;
                    default:
                        Notification.showNotification(getActivity(), getString(R.string.guess_upload_pic_error));
                        break;
                }
            }
        }));
        startLoading();
    }

    /**
     * Resets both price rows to unselected and disables both edit fields; the caller then enables
     * the chosen one.
     */
    private void clearPriceStyle() {
        goldLayout.setBackgroundResource(R.drawable.shape_guess_price_unselect_bg);
        customLayout.setBackgroundResource(R.drawable.shape_guess_price_unselect_bg);

        goldConfirmImage.setImageBitmap(null);
        customConfirmImage.setImageBitmap(null);

        goldEdit.setEnabled(false);
        customEdit.setEnabled(false);
    }

    /**
     * Must run after setContentView and after openMode is read. It also assigns opraterLayout,
     * which the result handlers use.
     */
    private void initActionBar() {
        QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
        actionBar.showSystemBar();
        ImageView leftIcon = (ImageView) actionBar.findViewById(R.id.bar_left);
        leftIcon.setImageResource(R.drawable.ic_common_back);

        LinearLayout leftLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
        opraterLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);

        TextView title = (TextView) actionBar.findViewById(R.id.title);
        if (openMode == 1) {
            title.setText(getResources().getString(R.string.publish_secret_guess_prof_title));
        } else {
            title.setText(getResources().getString(R.string.publish_guess_prof_title));
        }

        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        opraterLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the button before validation blocks a second tap from submitting
                // twice.
                v.setClickable(false);
                publishCheck(guess, opraterLayout);
            }
        });
    }

    /**
     * Validates the selections and fills in the guess: friends become user ids, then the share
     * count is chosen, then the evidence is attached, and then the price is validated per type.
     * Every rejection shows a message, re-enables the button, and returns without submitting.
     */
    private void publishCheck(final Guess guess, final View view) {
        // User ids are set only when friends are chosen; with no friends, any ids already on the
        // guess are left unchanged.
        if (guessFriend != null && guessFriend.size() > 0) {
            List<String> userIds = new ArrayList<>();
            int size = guessFriend.size();
            for (int i = 0; i < size; i++) {
                userIds.add(guessFriend.get(i).getUserId());
            }
            guess.setUserIds(userIds);
        }
        if (openMode == 1) {
            // A secret guess needs invited users, and its share count equals their number, so 3
            // friends give 3 shares.
            if (guess.getUserIds() == null || guess.getUserIds().size() == 0) {
                Notification.showNotification(getActivity(), getString(R.string.guess_secret_need_friend));
                view.setClickable(true);
                return;
            } else {
                guess.setLimitedNum(guess.getUserIds().size());
                guess.setOpenMode(1);
            }
        } else {
            // A fixed choice of 10, 20 or 50 is used directly as the share count.
            if (limitNum > 0) {
                guess.setLimitedNum(limitNum);
                guess.setOpenMode(1);
            } else if (limitNum == -1 && priceType != 0) {
                guess.setLimitedNum(null);
            } else if (limitNum == -1 && priceType == 0 && guess.getUserIds() != null) {
                Notification.showNotification(getActivity(), getString(R.string.guess_need_limit_num));
                view.setClickable(true);
                return;
            } else if (limitNum == -1 && priceType == 0 && guess.getUserIds() == null) {
                guess.setLimitedNum(null);
            } else if (limitNum == 0 && !StringUtil.isEmpty(customLimitEdit.getText().toString()) && Integer.parseInt(customLimitEdit.getText().toString()) != 0) {
                guess.setLimitedNum(Integer.parseInt(customLimitEdit.getText().toString()));
            } else if (limitNum == 0 && (StringUtil.isEmpty(customLimitEdit.getText().toString()) || Integer.parseInt(customLimitEdit.getText().toString()) == 0)) {
                if (guess.getUserIds() == null || priceType != 0) {
                    Notification.showNotification(getActivity(), getString(R.string.guess_need_limit_num));
                    view.setClickable(true);
                    return;
                } else {
                    guess.setLimitedNum(guess.getUserIds().size());
                }
            }
            // Every non-secret path that gets here ends with open mode 0, after any value set
            // above.
            guess.setOpenMode(0);
        }
        guess.setType(0);
        guess.setPriceType(priceType);

        // A non-empty profUrl becomes one evidence entry of type 1. Otherwise the evidence is
        // cleared, so a removed picture is not sent from an earlier attempt.
        if (!StringUtil.isEmpty(profUrl)) {
            List<GuessEvidence> evidences = new ArrayList<>();
            GuessEvidence evidence = new GuessEvidence();
            evidence.setEvidenceType(1);
            evidence.setFileUrl(profUrl);
            evidences.add(evidence);
            guess.setEvidences(evidences);
        } else {
            guess.setEvidences(null);
        }
        switch (priceType) {
            case 0:
                // Gold needs a share count or chosen friends; without either, it cannot be divided
                // among shares.
                if (limitNum <= 0 && guess.getLimitedNum() == null && (guessFriend == null || guessFriend.size() == 0)) {
                    Notification.showNotification(getActivity(), getString(R.string.guess_gold_need_friend));
                    view.setClickable(true);
                    return;
                } else if (StringUtil.isEmpty(goldEdit.getText().toString().trim())) {
                    Notification.showNotification(getActivity(), getString(R.string.guess_need_gold));
                    view.setClickable(true);
                    return;
                } else if (user != null && Double.parseDouble(goldEdit.getText().toString().trim()) > user.getScoreBalance()){
                    final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
                    dialogBuilder.withTitle(null).withMessage(R.string.guess_beans_deficiency).withDuration(300)
                            .withEffect(Effectstype.Fadein)
                            .withButton1Text(getResources().getString(R.string.title_store_sure))
                            .withButton2Text(getResources().getString(R.string.title_store_cancel))
                            .isCancelableOnTouchOutside(false)
                            .setButton1Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), ChargeDiamondActivity.class);
                                    intent.putExtra("type", "source_beans");
                                    intent.addFlags(1001);
                                    startActivityForResult(intent, 9527);
                                    dialogBuilder.dismiss();
                                }
                            }).setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                        }
                    }).show();
                    view.setClickable(true);
                    return;
                } else {
                    // The cast applies to the parsed total before the integer division, so the
                    // value per share is rounded down. For example, 1000 gold over 10 shares gives
                    // 100, while 5 over 10 gives 0 and is rejected.
                    int value = (int) Double.parseDouble(goldEdit.getText().toString().trim()) / guess.getLimitedNum();
                    if (value < 1) {
                        Notification.showNotification(getActivity(), getString(R.string.guess_need_more_gold));
                        view.setClickable(true);
                        return;
                    }
                    guess.setPriceValue(value);
                }
                break;
            case 3:
                // The empty check uses the untrimmed text, but the stored description is trimmed.
                if (StringUtil.isEmpty(customEdit.getText().toString())) {
                    Notification.showNotification(getActivity(), getString(R.string.guess_need_price));
                    view.setClickable(true);
                    return;
                }
                guess.setPriceDesc(customEdit.getText().toString().trim());
                break;
        }
        if (!StringUtil.isEmpty(topicId)) {
            guess.setTopicId(topicId);
        }
        // Stored so that a payment result that arrives later can resubmit the same guess.
        addGuess = guess;
        if (priceType == 1) {
            switchToPay();
        } else {
            addGuess(guess, view);
        }

    }

    /**
     * Sends the guess and handles the outcome. The button is disabled first and stays disabled
     * only on success, while a wrong pay password or any other error re-enables it.
     */
    private void addGuess(Guess guess, final View view) {
        logic.addGuess(guess, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                view.setClickable(false);
                GuessEventArgs guessEventArgs = (GuessEventArgs) args;
                OperErrorCode errCode = guessEventArgs.getErrCode();
                switch (errCode) {
                    case Success:
                        //友盟统计
                        MobclickAgent.onEvent(getActivity(), "friend_guess_publish");
                        Notification.showNotification(getActivity(), getString(R.string.guess_add_success));
                        // After the success message, a background thread waits 1.5 seconds and
                        // then opens MainActivity. This activity is not finished.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(1500);
                                    Intent intent = new Intent(PublishGuessPriceActivity.this, MainActivity.class);
                                    startActivity(intent);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        break;
                    case PayPwdWrong:
                        Notification.showNotification(getActivity(), getString(R.string.guess_pay_pwd_error));
                        // A wrong pay password reopens the payment screen, whose result resubmits
                        // through TO_PAY.
                        switchToPay();
                        view.setClickable(true);
                        break;
                    default:
                        Notification.showNotification(getActivity(), getString(R.string.guess_add_error));
                        view.setClickable(true);
                        break;
                }
            }
        }));
    }

    /**
     * Passes the price value on the field guess, which is the object publishCheck filled, to the
     * payment screen with source 0.
     */
    private void switchToPay() {
        Intent payIntent = new Intent(getActivity(), UserPaymentActivity.class);
        PayMoneyInfo payMoneyInfo = new PayMoneyInfo();
        payMoneyInfo.setPayMoneyAmount(guess.getPriceValue());
        payIntent.putExtra("pay_info", payMoneyInfo);
        payIntent.putExtra("pay_source", 0);
        startActivityForResult(payIntent, TO_PAY);
    }

    /**
     * Fetches the user's asset balance for the gold check. Only a successful result sets user, and
     * any other error code is ignored.
     */
    private void getAsset() {
        UserLogic logic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
        logic.getAsset(createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                stopLoading();
                UserEventArgs userEventArgs = (UserEventArgs) args;
                OperErrorCode errorCode = userEventArgs.getErrCode();
                switch (errorCode) {
                    case Success:
                        user = userEventArgs.getResult();
                        break;
                }
            }
        }));
        // Called after the request is issued, like in saveDynPicture; the callback stops the
        // loading state.
        startLoading();
    }
}
