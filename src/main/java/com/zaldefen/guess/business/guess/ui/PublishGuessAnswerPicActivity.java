/*
 * Screen where the user builds the picture answer options for a guess and then moves on to the
 * pricing step. Pictures come from the gallery or the camera. Each one is uploaded through
 * GuessLogic.savePic, and on success it is recorded as a File and its bitmap is inserted into the
 * grid ahead of a trailing null placeholder. A deadline label starts two hours ahead and can be
 * changed with a TimePopupWindow. The friend, fans or action-bar button turns the adapter's files
 * into GuessAnswer objects and checks the count and the deadline. It then forwards them, with the
 * question text, pictures and topic id it received, to a price screen.
 */
package com.zaldefen.guess.business.guess.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePopupWindow;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.File;
import com.zaldefen.guess.business.common.module.GuessAnswer;
import com.zaldefen.guess.business.guess.component.GuessPublishGridView;
import com.zaldefen.guess.business.guess.component.PicGridViewAdapter;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.guess.logic.event.GuessEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.util.BitmapUtils;
import com.zaldefen.guess.framework.util.DateTimeUtil;
import com.zaldefen.guess.framework.util.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PublishGuessAnswerPicActivity extends BaseActivity {

    /*
    选项Grid
     */
    private GuessPublishGridView picGridView;
    /*
    选项Grid的数据源
     */
    private List<Bitmap> picList = new ArrayList<Bitmap>();

    /**
     * Given to the adapter in onCreate; uploads later add to the adapter's getFiles(), which
     * switchToPublishPriceActivity reads back as the answer list.
     */
    private List<File> files = new ArrayList<File>();
    /*
    选项Grid的适配器
     */
    private PicGridViewAdapter picGridViewAdapter;
    /*
    发布给好友
     */
    private TextView guessForFriend;
    /*
    发布给粉丝
     */
    private TextView guessForFans;

    private GuessLogic logic;

    // 题目文字
    private String question;

    //题目图片
    private List<File> questionPic;

    /**
     * Passed to switchToPublishPriceActivity; only this value is compared there, so any other
     * value takes the fans route.
     */
    private final int to_friend = 0;

    private final int to_fans = 1;

    //话题id 当问题从话题而来的时候
    private String topicId;

    /**
     * Row holding the friend and fans choices; onCreate hides it for grade 1 or lower, or when
     * openMode is 1.
     */
    private LinearLayout guessSelectForV;

    //猜iv开奖标记
    private int openMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logic = (GuessLogic) LogicFactory.self().get(LogicFactory.Type.Guess);
        Intent intent = getIntent();
        question = intent.getStringExtra("guess_question_content_key");
        questionPic = (List<File>) intent.getSerializableExtra("guess_question_picture_key");
        topicId = intent.getStringExtra("guess_question_topic_id_key");
        // Defaults to 0 when the extra is absent; it must be read before initActionBar, because
        // the title and the operator button's visibility depend on it.
        openMode = getIntent().getIntExtra("secret_guess_key",0);
        setContentView(R.layout.activity_publish_guess_answer_pic);
        initActionBar();
        guessForFriend = (TextView) findViewById(R.id.guess_for_friend);
        guessForFans = (TextView) findViewById(R.id.guess_for_fans);
        guessSelectForV = (LinearLayout) findViewById(R.id.guess_select_for_v);

        picGridView = (GuessPublishGridView) findViewById(R.id.guess_publish_pic_grid_view);
        picGridViewAdapter = new PicGridViewAdapter(getLayoutInflater(), this.getActivity());
        picGridViewAdapter.setUse(2);
        // A null entry stays last as the add slot; saveDynPicture inserts before it at size - 1,
        // so the placeholder keeps its place.
        picList.add(null);
        picGridViewAdapter.setPicList(picList);

        picGridViewAdapter.setFiles(files);
        picGridView.setAdapter(picGridViewAdapter);
        picGridViewAdapter.notifyDataSetChanged();

        textView = (TextView)findViewById(R.id.test_dead_line_hint);
        //时间选择器
        Calendar c = Calendar.getInstance();
        pwTime = new TimePopupWindow(this, TimePopupWindow.Type.ALL);
        // The default deadline is now plus 2*3600*1000 = 7,200,000 ms, so 10:00 becomes 12:00; the
        // label text is what switchToPublishPriceActivity later parses, so it must be written with
        // formatLongTime to match parseLongTime.
        pwTime.setTime(new Date(c.getTimeInMillis() + 2*3600*1000));
        textView.setText(DateTimeUtil.formatLongTime(new Date(c.getTimeInMillis() + 2*3600*1000)));
        //时间选择后回调
        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                textView.setText(DateTimeUtil.formatLongTime(date));
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // Each tap hands the popup a new time two hours from that moment.
                pwTime.showAtLocation(textView, Gravity.BOTTOM, 0, 0,  new Date(c.getTimeInMillis() + 2 * 3600 * 1000));
            }
        });

        //发布给好友
        guessForFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Highlights the chosen audience and resets the other one before validating and
                // navigating.
                guessForFriend.setTextColor(getResources().getColor(R.color.main));
                guessForFans.setTextColor(getResources().getColor(R.color.text_color));
                switchToPublishPriceActivity(to_friend);
            }
        });

        //发布给粉丝
        guessForFans.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                guessForFans.setTextColor(getResources().getColor(R.color.main));
                guessForFriend.setTextColor(getResources().getColor(R.color.text_color));
                switchToPublishPriceActivity(to_fans);
            }
        });

        //普通用户只能给好友猜
        if ((Cache.getInstance().getUser().getGrade() <= 1)||openMode == 1) {
            // INVISIBLE keeps the row's space in the layout, so the screen does not shift between
            // user grades.
            guessSelectForV.setVisibility(View.INVISIBLE);
        }else {
            guessSelectForV.setVisibility(View.VISIBLE);
        }

    }

    /*
    初始化actionBar
     */
    private void initActionBar() {
        QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 清除状态栏透明
        actionBar.showSystemBar();// 系统级别bar
        ImageView bar_left = (ImageView) actionBar.findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_common_back);
        LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
        LinearLayout opraterLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);
        TextView title = (TextView) actionBar.findViewById(R.id.title);
        if(openMode == 1){
            title.setText(getResources().getString(R.string.publish_secret_guess_answer_title));
        }else{
            title.setText(getResources().getString(R.string.publish_guess_answer_title));
        }

        // 可选择好友或粉丝的用户不显示右上角操作按钮
        if ((Cache.getInstance().getUser().getGrade() > 1)&&openMode != 1) {
            // This condition is the exact opposite of the one that hides the friend/fans row, so
            // every user sees exactly one of the two ways to continue.
            opraterLayout.setVisibility(View.INVISIBLE);
        }

        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        opraterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 equals to_friend, so the action-bar button always uses the friend pricing
                // screen.
                switchToPublishPriceActivity(0);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0 is Activity.RESULT_CANCELED, so a cancelled pick or photo is ignored and data is only
        // read for other results.
        if ( resultCode != 0 ){
            switch (requestCode){
                case 0: // 从图库中 选图片
                    // The gallery result is a list of file paths; each is decoded and passed with
                    // both its URI string and its raw path, and the path is used for duplicate
                    // detection.
                    List<String> sourceImageList = (List<String>) data.getSerializableExtra("result_bitmap_list");
                    for (String imgPath : sourceImageList) {
                        java.io.File tempFile = new java.io.File(imgPath);
                        Uri imgUri = Uri.fromFile(tempFile);
                        Bitmap imageBitmap = BitmapUtils.getImageFromSDCard(imgUri.toString(), 0, this);
                        saveDynPicture(imageBitmap, 0, imgUri.toString(), imgPath);
                    }
                    break;
                case 1: // 拍照
                    if (UIUtil.hasSdcard()) {
                        // The camera result is expected at DCIM/dynImage.jpg; only one URI is
                        // passed, so no duplicate check or path mapping is made for photos.
                        java.io.File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        java.io.File tempFile = new java.io.File(path, "dynImage.jpg");
                        Uri cameraUri = Uri.fromFile(tempFile);
                        Bitmap cameraBitmap = BitmapUtils.getImageFromSDCard(cameraUri.toString(), 1, this);
                        saveDynPicture(cameraBitmap, 1, cameraUri.toString());
                    } else {
                        Notification.showNotification(this.getActivity(), getResources().getString(R.string.common_no_sd_card));
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }




    /**
     * 持久化图片并更新ui
     *
     * @param photo
     */
    private void saveDynPicture(Bitmap photo, final int source, final String...uri) {
        // 1.文件上传
        logic.savePic(photo, (byte) 0, this.createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                // Pairs with startLoading, which runs right after the upload request is issued.
                stopLoading();
                GuessEventArgs result = (GuessEventArgs) args;
                OperErrorCode errCode = result.getErrCode();

                switch (errCode) {
                    case Success:
                        // 2.UI操作
                        if((uri != null && uri.length>=2
                                && picGridViewAdapter.getImageFileHashMap().containsValue(uri[1]))){
                            // If this local path is already mapped to an uploaded file, the new
                            // upload result is dropped, so the same gallery image is not added
                            // twice.
                            return;
                        }
                        File file = new File();
                        file.setFileType(1);
                        file.setFileUrl(result.getPicURL());
                        // The path is mapped only for gallery picks, which carry a second URI
                        // element.
                        if(uri.length > 1){
                            picGridViewAdapter.getImageFileHashMap().put(file, uri[1]);
                        }
                        picGridViewAdapter.getFiles().add(file);
                        // The bitmap is decoded again from uri[0] and inserted before the
                        // placeholder; for example, [A, null] becomes [A, B, null].
                        picList.add(picList.size() - 1, BitmapUtils.getImageFromSDCard(uri[0], source, getActivity()));
                        // Caps the list at nine entries. With eight pictures plus the placeholder,
                        // adding a ninth gives ten entries [p1..p9, null], and remove(9) drops the
                        // placeholder, so nine pictures show with no add slot.
                        if (picList.size() > 9) {
                            picList.remove(9);
                        }
                        picGridViewAdapter.notifyDataSetChanged();
                        break;
                    default:
                        Notification.showNotification(getActivity(), getString(R.string.guess_upload_pic_error));
                        break;
                }
            }
        }));
        startLoading();
    }



    private TimePopupWindow pwTime;

    //猜iv截止时间
    private TextView textView;
    /**
     * 跳转到发布猜iv价格
     */
    private void switchToPublishPriceActivity(int location) {
        // This local list shadows the field and holds the adapter's uploaded files, in grid order.
        List<File> files = picGridViewAdapter.getFiles();
        List<GuessAnswer> answers = null;
        answers = new ArrayList<GuessAnswer>();
        for (int i = 0, size = files.size(); i < size; i++) {
            File file = files.get(i);
            GuessAnswer answer = new GuessAnswer();
            answer.setAnswerType(1);
            answer.setFileUrl(file.getFileUrl());
            // Only the answer at the adapter's selected position is marked correct; the others
            // keep their default.
            if (i == picGridViewAdapter.getSelectPosition()) {
                answer.setIsCorrect(1);
            }
            answers.add(answer);
        }
        // 至少设置2个图片选项
        if (answers.size() <= 1) {
            // Fewer than two picture answers stops here; nothing is sent.
            Notification.showNotification(getActivity(), getString(R.string.guess_pic_too_little));
        } else {
            // The deadline is read back from the label text and converted to epoch milliseconds,
            // which are passed on as guess_deadline_key.
            Long tag = DateTimeUtil.parseLongTime(textView.getText().toString()).getTime();
            // A negative value from getInternalTime for the deadline rejects it with an error
            // message and no navigation.
            if (DateTimeUtil.getInternalTime(tag) < 0) {
                Notification.showNotification(getActivity(), getResources().getString(R.string.guess_deadline_error));
            }else{
                // Both routes receive the same validated deadline and answer list.
                if(location == to_friend){
                    switchToFriendPrice(tag,answers);
                }else{
                    switchToFansPrice(tag,answers);
                }
            }
        }
    }



    /**
     * Forwards the values this screen received, plus the deadline and answers, including openMode
     * as secret_guess_key.
     */
    private void switchToFriendPrice(Long tag,List<GuessAnswer> answers){
        //跳转至猜价格
        Intent intent = new Intent(getActivity(), PublishGuessPriceActivity.class);
        intent.putExtra("guess_deadline_key", tag);
        intent.putExtra("guess_question_content_key", question);
        intent.putExtra("guess_question_picture_key", (Serializable) this.questionPic);
        intent.putExtra("guess_answers_key", (Serializable) answers);
        intent.putExtra("guess_question_topic_id_key", topicId);
        intent.putExtra("secret_guess_key",openMode);
        startActivity(intent);
    }

    /**
     * Same extras as switchToFriendPrice except that no secret_guess_key is added.
     */
    private void switchToFansPrice(Long tag,List<GuessAnswer> answers){
        //跳转至猜价格
        Intent intent = new Intent(getActivity(), PublishGuessPriceForFansActivity.class);
        intent.putExtra("guess_deadline_key", tag);
        intent.putExtra("guess_question_content_key", question);
        intent.putExtra("guess_question_picture_key", (Serializable) this.questionPic);
        intent.putExtra("guess_answers_key", (Serializable) answers);
        intent.putExtra("guess_question_topic_id_key", topicId);
        startActivity(intent);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the time picker open, Back only dismisses it; super is not called, so the activity
        // stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && pwTime.isShowing()) {
            pwTime.dismiss();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
