/*
 * Holds the first step of publishing a guess question: a rich text box, a picture grid and a topic
 * picker. Pictures passed in the launching intent (one camera URI or a list of file paths) and
 * pictures returned from the album or camera each go through saveDynPicture. That method uploads
 * the bitmap through GuessLogic and, on success, inserts it before the trailing null "add picture"
 * slot in picList and records an uploaded File in the adapter. The action bar's operator tap
 * checks the text and forwards it, the uploaded files, openMode and an optional topic id to
 * PublishGuessAnswerActivity.
 */
package com.zaldefen.guess.business.guess.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.component.RichEditText;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.File;
import com.zaldefen.guess.business.common.module.Topic;
import com.zaldefen.guess.business.common.persistor.CheckGuidePreferences;
import com.zaldefen.guess.business.guess.component.PicGridViewAdapter;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.guess.logic.event.GuessEventArgs;
import com.zaldefen.guess.business.main.ui.util.GuideUtil;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.util.BitmapUtils;
import com.zaldefen.guess.framework.util.StringUtil;
import com.zaldefen.guess.framework.util.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublishGuessQuestionActivity extends BaseActivity {
    
    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, so each must
     * stay distinct.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CHOOSE_TOPIC_CODE = 2;

    private GridView picGridView;
    /**
     * Bitmaps shown in the grid. A null entry is the "add picture" slot and is kept as the last
     * element while fewer than nine photos are held.
     */
    private List<Bitmap> picList = new ArrayList<Bitmap>();
    private PicGridViewAdapter picGridViewAdapter;
    /**
     * Handed to the adapter with setFiles. Later reads go through picGridViewAdapter.getFiles().
     */
    private List<File> files = new ArrayList<File>();
    private Topic topic;
    /**
     * Read from "secret_guess_key" (default 0). The value 1 selects the secret title, and the
     * value is forwarded unchanged to the answer screen.
     */
    private int openMode;

    private RichEditText editText;
    private TextView addTopic;
    private GuessLogic logic;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before initActionBar, which picks the title from openMode.
        openMode = getIntent().getIntExtra(
                "secret_guess_key", 0);
        setContentView(R.layout.activity_publish_guess_question);
        initActionBar();
        editText = (RichEditText) findViewById(R.id.guess_question_text);
        addTopic = (TextView) findViewById(R.id.guess_question_add_topic);
        logic = (GuessLogic) LogicFactory.self()
                .get(LogicFactory.Type.Guess);
        // Puts the cursor after any text the layout already supplies.
        editText.setSelection(editText.getText().length());
        // The placeholder has to exist before any picture is saved. saveDynPicture inserts at
        // size()-1, in front of it, and it rejects every picture once no null is left in the list.
        picList.add(null);
        
        String cameraUri = getIntent().getStringExtra(
                "guess_camera_key");
        // A camera picture arrives as a single URI with source 1, so no path is recorded for
        // duplicate checks.
        if(!StringUtil.isEmpty(cameraUri)){
            Bitmap bitmap = BitmapUtils.getImageFromSDCard(cameraUri,
                    1, this);
            saveDynPicture(bitmap, 1, cameraUri);
        }
        
        @SuppressWarnings("unchecked")
        List<String> imagePathList = (List<String>) getIntent()
                .getSerializableExtra("guess_image_key");
        // Each path becomes a file URI string. The raw path is passed as the second vararg so the
        // adapter's file map can spot the same picture chosen twice.
        if (imagePathList != null && imagePathList.size() > 0) {
            for (String imgPath : imagePathList) {
                java.io.File tempFile = new java.io.File(imgPath);
                Uri imgUri = Uri.fromFile(tempFile);
                Bitmap imageBitmap = BitmapUtils.getImageFromSDCard(
                        imgUri.toString(), 0,
                        this);
                saveDynPicture(imageBitmap, 0,
                        imgUri.toString(), imgPath);
            }
        }
        picGridView = (GridView) findViewById(R.id.guess_publish_pic_grid_view);
        picGridViewAdapter = new PicGridViewAdapter(getLayoutInflater(),
                getActivity());
        picGridViewAdapter.setPicList(picList);
        picGridViewAdapter.setFiles(files);
        picGridView.setAdapter(picGridViewAdapter);
        picGridViewAdapter.notifyDataSetChanged();

        /* 输入两个#时将两个#之间的文字标红 */
        editText.setTag(true);
        // The tag works as an "armed" flag. While armed, typing a second '#' colours the text from
        // the first '#' through the second.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Counts '#' by cutting the string after each one it finds. For example, "a#b#c"
                // gives counter 2.
                String questionString = editText.getText().toString();
                String spanString = "#";
                int counter = 0;
                while (true) {
                    if (questionString.indexOf(spanString) != -1) {
                        counter++;
                        questionString = questionString
                                .substring(questionString.indexOf("#")
                                        + "#".length());
                    } else {
                        break;
                    }
                }
                // The tag is cleared before setText because setText fires onTextChanged again. In
                // that nested call counter is still 2, which is not below 2, so the flag stays off
                // and the colouring does not repeat. For "x#ab#", startIndex is 1 and endIndex is
                // 4, so characters 1 to 4 are coloured.
                if ((boolean) editText.getTag()) {
                    if (counter == 2) {
                        int startIndex = s.toString().indexOf("#");
                        int endIndex = s.toString().indexOf("#", startIndex + 1);
                        SpannableString ss = new SpannableString(s);
                        ss.setSpan(new ForegroundColorSpan(0xffff0000),
                                startIndex, endIndex + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        editText.setTag(false);
                        editText.setText(ss);
                        // 将光标定位在输入框的最后面
                        editText.setSelection(editText.getText().length());
                    }
                } else {
                    // 已标红后，#少于两个时才允许重新标红
                    if (counter < 2) {
                        // Colouring is re-armed only after an edit leaves fewer than two '#'.
                        editText.setTag(true);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The chosen topic comes back through onActivityResult under CHOOSE_TOPIC_CODE.
        addTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        ChooseTopicActivity.class);
                startActivityForResult(intent, CHOOSE_TOPIC_CODE);
            }
        });
        
        GuideUtil.switchToGuide(getActivity(), CheckGuidePreferences.guide_guess_add_question);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than a cancel is handled, and data is read without a null check.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                /* 系统相册返回的数据 */
                List<String> sourceImageList = (List<String>) data
                        .getSerializableExtra("result_bitmap_list");
                // Album results take the same path-based route as the image list in onCreate.
                for (String imgPath : sourceImageList) {
                    Uri imgUri = Uri.fromFile(new java.io.File(imgPath));
                    Bitmap imageBitmap = BitmapUtils.getImageFromSDCard(
                            imgUri.toString(), 0,
                            this);
                    saveDynPicture(imageBitmap, 0,
                            imgUri.toString(), imgPath);
                }

                break;
            case CAMERA_REQUEST_CODE:
                /* 所拍照片返回的数据 */
                if (UIUtil.hasSdcard()) {
                    // Reads the fixed file dynImage.jpg in the public DCIM directory. Without an
                    // SD card only a notice is shown.
                    java.io.File path = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    java.io.File tempFile = new java.io.File(path,
                            "dynImage.jpg");
                    Uri cameraUri = Uri.fromFile(tempFile);
                    Bitmap cameraBitmap = BitmapUtils.getImageFromSDCard(
                            cameraUri.toString(),
                            1, this);

                    saveDynPicture(cameraBitmap,
                            1,
                            cameraUri.toString());
                } else {
                    Notification.showNotification(getActivity(), getResources()
                            .getString(R.string.common_no_sd_card));
                }

                break;
            case CHOOSE_TOPIC_CODE:
                /* 选择话题返回的数据 */
                topic = (Topic) data
                        .getSerializableExtra("choose_topic_key");
                // A null topic resets the label to the prompt. Otherwise the label shows the topic
                // name wrapped in '#'.
                if (topic == null) {
                    addTopic.setText(getString(R.string.guess_choose_topic));
                } else {
                    addTopic.setText("#" + topic.getTopicName() + "#");
                }
                break;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 保存动态图片
     * 
     * @param photo
     * @param source
     * @param uri
     * 
     */
    private void saveDynPicture(final Bitmap photo,
            final int source, final String... uri) {
        // Uploads with type byte 0. startLoading runs after the request is issued, and the
        // callback calls stopLoading before it looks at the result.
        logic.savePic(photo, (byte) 0, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                stopLoading();

                GuessEventArgs result = (GuessEventArgs) args;
                OperErrorCode errCode = result.getErrCode();
                switch (errCode) {
                case Success:
                    // uri[1] holds the source path when one was given. If the adapter already maps
                    // a file to that path, the picture is dropped as a duplicate.
                    if (uri != null
                            && uri.length >= 2
                            && picGridViewAdapter.getImageFileHashMap()
                                    .containsValue(uri[1]))
                        return;
                    // Without the add-picture slot the grid already holds nine photos.
                    if (!picList.contains(null))
                        return;
                    // The File records type 1 and the URL returned by the upload. The path is
                    // mapped to it only for sources that passed one.
                    File file = new File();
                    file.setFileType(1);
                    file.setFileUrl(result.getPicURL());
                    if (uri.length > 1) {
                        picGridViewAdapter.getImageFileHashMap().put(file,
                                uri[1]);
                    }
                    picGridViewAdapter.getFiles().add(file);

                    // 最后一项是添加图片的占位，新图片插在它前面
                    if (picList.size() > 0) {
                        picList.add(picList.size() - 1, photo);
                    }

                    // 如果此时的图片数张大于9,则移除添加图片位
                    if (picList.size() > 9) {
                        // With eight photos and the slot, the list has 9 entries. Inserting a
                        // ninth photo makes 10 entries, and remove(9) drops the null slot. After
                        // that, the contains(null) check rejects any further pictures.
                        picList.remove(9);
                    }
                    picGridViewAdapter.notifyDataSetChanged();
                    break;

                // An upload failure and any other error code show the generic upload error.
                case FileUpLoadFailed:
                    Notification.showNotification(getActivity(),
                            getString(R.string.guess_upload_pic_error));
                    break;

                default:
                    Notification.showNotification(getActivity(),
                            getString(R.string.guess_upload_pic_error));
                    break;
                }
            }
        }));
        startLoading();
    }

    /**
     * Sets the title by openMode. The icon area finishes the activity, and the operator area
     * validates the text and moves on to the answer screen.
     */
    private void initActionBar() {
        QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
        ImageView backImage = (ImageView) actionBar
                .findViewById(R.id.bar_left);
        backImage.setImageResource(R.drawable.ic_common_back);
        LinearLayout iconLayout = (LinearLayout) actionBar
                .findViewById(R.id.iconLinear);
        LinearLayout opraterLayout = (LinearLayout) actionBar
                .findViewById(R.id.operatorLinear);
        TextView title = (TextView) actionBar.findViewById(R.id.title);
        if (openMode == 1) {
            title.setText(getResources().getString(
                    R.string.publish_secret_guess_question_title));
        } else {
            title.setText(getResources().getString(
                    R.string.publish_guess_question_title));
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
                // Text made only of whitespace counts as empty and blocks going on.
                if (StringUtil.isEmpty(editText.getText().toString().trim())) {
                    Notification.showNotification(getActivity(), getResources()
                            .getString(R.string.guess_question_not_empty));
                } else {
                    Intent intent = new Intent(getActivity(),
                            PublishGuessAnswerActivity.class);
                    intent.putExtra("guess_question_content_key",
                            editText.getText().toString().trim());
                    intent.putExtra(
                            "guess_question_picture_key",
                            (Serializable) picGridViewAdapter.getFiles());
                    intent.putExtra("secret_guess_key", openMode);
                    // The topic id is sent only when a topic was chosen, so the receiver must cope
                    // with its absence.
                    if (topic != null) {
                        intent.putExtra(
                                "guess_question_topic_id_key",
                                topic.getTopicId());
                    }
                    startActivity(intent);
                }
            }
        });
    }
}
