/*
 * Lets a user fill in a profile (portrait, nickname, gender, birthday with its derived
 * constellation) and submit it. onCreate binds the views and starts initInfo, whose background
 * thread loads the cached user's portrait and hands it to initHandler to prefill the form. A new
 * portrait comes from the camera or the gallery, goes through a square crop and is uploaded by
 * savePortrait, which records the returned URL in portraitUrl. Submitting runs checkInput and then
 * addUserInfo, which sends the form to UserLogic and opens RegisterLabelSelectActivity on success.
 * portraitUrl and mInfoGender are shared state, written by the handler, the listeners and the
 * upload callback and read at submit time.
 */
package com.zaldefen.guess.business.user.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.component.CircleImageView;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.util.BitmapUtils;
import com.zaldefen.guess.framework.util.DateTimeUtil;
import com.zaldefen.guess.framework.util.Logger;
import com.zaldefen.guess.framework.util.StringUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class UserInfoActivity extends BaseActivity {
    private static final Logger logger = new Logger("UserInfoActivity");
    /**
     * Request codes told apart in onActivityResult: 0 is a gallery pick, 1 a camera capture and 2
     * the crop result.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int IMAGE_REQUEST_CODE = 0;
    /**
     * The camera writes to this fixed name in the public DCIM folder, and onActivityResult reads
     * the same path back, so both places must build it identically.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * -1 means no gender chosen and is what checkInput rejects; the male button sets 1 and the
     * female button sets 0.
     */
    private int mInfoGender = -1;
    /**
     * Stays null until an upload succeeds or the handler copies it from the cached user;
     * checkInput refuses to submit while it is empty.
     */
    private String portraitUrl;

    private LinearLayout mInfoBack;
    private LinearLayout mInfoOk;
    private CircleImageView mInfoAddProfile;
    private EditText mInfoNickname;
    private TextView mInfoBirthday;
    private TextView mInfoConstellation;
    private Button mInfoAddTag;
    private LinearLayout mInfoMale;
    private ImageView mInfoMaleIc;
    private TextView mInfoMaleText;
    private LinearLayout mInfoFemale;
    private ImageView mInfoFemaleIc;
    private TextView mInfoFemaleText;
    private PopupWindow mPopupWindow;
    private Button mInfoCamera;
    private Button mInfoAblum;

    // Fills the form from the cached user once the portrait has been loaded
    private Handler initHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            User user = Cache.getInstance().getUser();
            switch (msg.what) {
                // 9 is the code initInfo gives its message; msg.obj is the loaded portrait bitmap
                // and may be null.
                case 9:
                    mInfoAddProfile.setImageBitmap((Bitmap) msg.obj);
                    // An empty stored birthday means the profile was never filled in, so the
                    // loaded bitmap is uploaded to obtain a portraitUrl; otherwise the stored URL
                    // is reused and the stored birthday replaces the 1980 default set in onCreate.
                    if (TextUtils.isEmpty(user.getBirthday())) {
                        if (msg.obj != null) {
                            savePortrait((Bitmap) msg.obj);
                        }
                    } else {
                        if (StringUtil.isEmpty(portraitUrl)) {
                            portraitUrl = user.getPortraitURL();
                        }
                        mInfoBirthday.setText(user.getBirthday());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(DateTimeUtil.parseByyyyyMMdd10(user.getBirthday()));
                        mInfoConstellation.setText(DateTimeUtil.judgeConstellationp(calendar));
                    }
                    // performClick runs the gender listeners, which exist by now because this
                    // message is handled on the main thread only after onCreate has returned. A
                    // stored value above 0 selects male, 0 selects female and -1 leaves both
                    // unselected.
                    mInfoGender = user.getGender();
                    if (mInfoGender > 0) {
                        mInfoMale.performClick();
                    } else if (mInfoGender > -1) {
                        mInfoFemale.performClick();
                    }
                    mInfoNickname.setText(user.getNickName());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        mInfoBack = (LinearLayout) findViewById(R.id.user_info_back);
        mInfoOk = (LinearLayout) findViewById(R.id.user_info_ok);
        mInfoAddProfile = (CircleImageView) findViewById(R.id.user_info_add_profile);
        mInfoNickname = (EditText) findViewById(R.id.user_info_nickname);
        mInfoBirthday = (TextView) findViewById(R.id.user_info_birthday);
        mInfoConstellation = (TextView) findViewById(R.id.user_info_constellation);
        mInfoAddTag = (Button) findViewById(R.id.user_info_add_tag);
        mInfoMale = (LinearLayout) findViewById(R.id.user_info_male);
        mInfoMaleIc = (ImageView) findViewById(R.id.user_info_male_ic);
        mInfoMaleText = (TextView) findViewById(R.id.user_info_male_text);
        mInfoFemale = (LinearLayout) findViewById(R.id.user_info_female);
        mInfoFemaleIc = (ImageView) findViewById(R.id.user_info_female_ic);
        mInfoFemaleText = (TextView) findViewById(R.id.user_info_female_text);
        // Started before the default birthday is set, but its result always arrives later, so a
        // stored birthday overwrites the default.
        initInfo();
        // Default birthday is today's month and day in 1980, for example March 14 of any year
        // becomes 1980-03-14, and the constellation is derived from that date.
        final Calendar initTime = Calendar.getInstance();
        initTime.setTime(new Date());
        initTime.set(Calendar.YEAR, 1980);
        mInfoBirthday.setText(DateFormat.format("yyyy-MM-dd", initTime.getTime()));
        mInfoConstellation.setText(DateTimeUtil.judgeConstellationp(initTime));
        mInfoBirthday.setOnClickListener(new View.OnClickListener() {
            // One Calendar shared by every opening of this dialog, so a chosen month and day
            // become the next initial values; the initial year is always 1980.
            Calendar currentTime = Calendar.getInstance();
            @Override
            public void onClick(View view) {
                DatePickerDialog selectDate = new DatePickerDialog(UserInfoActivity.this,
                        AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, which is also what Calendar.set
                        // expects, so no conversion is needed.
                        currentTime.set(year, monthOfYear, dayOfMonth);
                        mInfoConstellation.setText(DateTimeUtil.judgeConstellationp(currentTime));
                        mInfoBirthday.setText(DateFormat.format("yyyy-MM-dd", currentTime));
                    }
                }, 1980, currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH));
                selectDate.show();
            }
        });

        mInfoMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The two gender buttons swap icon and text colour in mirror image, so exactly one
                // appears selected.
                mInfoMaleIc.setBackgroundResource(R.drawable.ic_info_male_down);
                mInfoFemaleIc.setBackgroundResource(R.drawable.ic_info_female);
                mInfoFemaleText.setTextColor(UserInfoActivity.this.getResources().getColor(R.color.user_text_color));
                mInfoMaleText.setTextColor(UserInfoActivity.this.getResources().getColor(R.color.user_info_male_text));
                mInfoGender = 1;
            }
        });
        mInfoFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mInfoMaleIc.setBackgroundResource(R.drawable.ic_info_male);
                mInfoFemaleIc.setBackgroundResource(R.drawable.ic_info_female_down);
                mInfoFemaleText.setTextColor(UserInfoActivity.this.getResources().getColor(R.color.user_info_female_text));
                mInfoMaleText.setTextColor(UserInfoActivity.this.getResources().getColor(R.color.user_text_color));
                mInfoGender = 0;
            }
        });

        mInfoAddProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow(view);
            }
        });
        mInfoAddTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkInput()) {
                    addUserInfo();
                }
            }
        });

        mInfoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mInfoOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The top bar's OK button reuses the add-tag button's click, so both entry points
                // go through checkInput.
                mInfoAddTag.performClick();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop screen is ignored and the previous portrait stays.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // The gallery returns a content Uri, which is passed straight on to the crop
                    // step.
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    // The camera result carries no image, so the photo is read back from the DCIM
                    // file the capture intent was told to write.
                    if (hasSdcard()) {
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        File tempFile = new File(path, IMAGE_FILE_NAME);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        Notification.showNotification(getActivity(), getString(R.string.title_user_pic_not_found));
                    }
                    break;
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        // The crop screen was asked for return-data, so its result carries the
                        // bitmap itself rather than a Uri.
                        getImageToView(data);
                    }
                    break;
            }
        }
    }

    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // Uploads the cropped bitmap and shows it at once; portraitUrl changes only when the
            // upload callback reports success.
            Bitmap photo = extras.getParcelable("data");
            savePortrait(photo);
            Drawable drawable = new BitmapDrawable(getResources(), photo);
            mInfoAddProfile.setImageDrawable(drawable);
        }
    }

    public void startPhotoZoom(Uri uri) {
        // Asks for a 1:1 crop scaled to 300 by 300 pixels, returned inline as a bitmap with
        // request code 2 so onActivityResult sends it to getImageToView.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    private void showPopupWindow(View view) {
        // Builds a new popup on every tap and keeps it in mPopupWindow so the two buttons can
        // dismiss it before starting their activity.
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_user_get_profile, null);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.mPopupWindow = popupWindow;
        this.mInfoCamera = (Button) contentView.findViewById(R.id.user_info_from_camera);
        this.mInfoAblum = (Button) contentView.findViewById(R.id.user_info_from_ablum);
        this.mInfoCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Without mounted external storage no output file is set, yet the capture still
                // starts; its result then takes the storage check in onActivityResult.
                if (hasSdcard()) {
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
                }
                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
            }
        });
        this.mInfoAblum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMAGE_REQUEST_CODE);
            }
        });

        // The window is dimmed to half brightness while the popup shows, and dismissing it by any
        // route restores full brightness.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setParentBG(1.0f);
            }
        });
        popupWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        // A background drawable, here a transparent colour, is set so that touches outside the
        // popup dismiss it.
        Drawable emptyDrawable = getResources().getDrawable(R.color.all_transparent);
        popupWindow.setBackgroundDrawable(emptyDrawable);
        setParentBG(0.5f);
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void setParentBG(float alpha) {
        // Alpha applies to this whole activity window, which is why the popup's dim is undone
        // explicitly.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    private void addUserInfo() {
        UserLogic userLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
        User param = new User();
        // Trims the nickname and removes any carriage return or line feed typed into it.
        param.setNickName(this.mInfoNickname.getText().toString().trim().replaceAll("\r|\n", ""));
        param.setGender(this.mInfoGender);
        // Only the first three characters of the constellation label are sent.
        param.setConstellation(this.mInfoConstellation.getText().toString().substring(0, 3));
        param.setPortraitURL(this.portraitUrl);
        // Strips the dashes, so a shown birthday of 1980-03-14 is sent as 19800514-style digits,
        // here 19800314.
        param.setBirthday(this.mInfoBirthday.getText().toString().replace("-", ""));
        userLogic.initUserInfo(param, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                // The spinner started after initUserInfo is stopped here whatever the outcome.
                stopLoading();
                UserEventArgs result = (UserEventArgs) args;
                OperErrorCode errCode = result.getErrCode();
                switch (errCode) {
                    case Success:
                        logger.d("User info updated");
                        Intent intent = new Intent(getActivity(), RegisterLabelSelectActivity.class);
                        intent.putExtra("Label", result.getResultLabelTypes());
                        startActivity(intent);
                        // The login flag is set only on success, just before this screen closes,
                        // and the label types from the server go to the next screen under the key
                        // Label.
                        Cache.getInstance().setLoginFlag(true);
                        finish();
                        break;
                    // UidExist is reported to the user as an existing nickname; any code other
                    // than the three handled shows nothing.
                    case UidExist:
                        Notification.showNotification(getActivity(), getResources().getString(R.string.user_nickname_exist));
                        break;
                    case FileUpLoadFailed:
                        Notification.showNotification(getActivity(), getResources().getString(R.string.user_personal_portrait_save_failed));
                        break;
                    default:
                        break;
                }
            }
        }));
        startLoading();
    }

    private boolean checkInput() {
        // Checks run in order portrait, nickname, gender, birthday, and only the first failure is
        // shown. The birthday is rarely empty because onCreate sets a default.
        boolean isFlag = false;
        if (StringUtil.isEmpty(portraitUrl)) {
            Notification.showNotification(this.getActivity(), this.getResources().getString(R.string.portrait_set_warning));
        } else if (StringUtil.isEmpty(mInfoNickname.getText().toString())) {
            Notification.showNotification(this.getActivity(), this.getResources().getString(R.string.nick_name_warning));
        } else if (mInfoGender == -1){
            Notification.showNotification(this.getActivity(), this.getResources().getString(R.string.gender_set_warning));
        } else if (StringUtil.isEmpty(mInfoBirthday.getText().toString())) {
            Notification.showNotification(this.getActivity(), this.getResources().getString(R.string.age_set_warning));
        } else {
            isFlag = true;
        }
        return isFlag;
    }

    public boolean hasSdcard() {
        String status = Environment.getExternalStorageState();
        // Only the MEDIA_MOUNTED state counts as usable storage; read-only and other states return
        // false.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private void savePortrait(Bitmap photo) {
        UserLogic userLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
        // Each call starts its own upload and spinner. On success the returned URL becomes
        // portraitUrl; every failure code shows the same save-failed message and leaves
        // portraitUrl as it was.
        userLogic.saveUserPortrait(photo, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                stopLoading();
                UserEventArgs result = (UserEventArgs) args;
                OperErrorCode errCode = result.getErrCode();
                switch (errCode) {
                    case Success:
                        logger.d("Portrait file url:" + result.getResult().getPortraitURL());
                        portraitUrl = result.getResult().getPortraitURL();
                        break;
                    case FileUpLoadFailed:
                        Notification.showNotification(getActivity(), getResources().getString(R.string.user_personal_portrait_save_failed));
                        break;
                    default:
                        Notification.showNotification(getActivity(), getResources().getString(R.string.user_personal_portrait_save_failed));
                        break;
                }
            }
        }));
        startLoading();
    }

    private void initInfo() {
        // The cached user is read once on the main thread and captured for the worker thread.
        final User user = Cache.getInstance().getUser();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Network or file access runs off the main thread; the result must go back
                    // through initHandler because views can be touched only on the main thread.
                    Bitmap headPorit =BitmapUtils.getImage(user.getPortraitURL());
                    Message message = new Message();
                    message.what = 9;
                    message.obj = headPorit;
                    initHandler.sendMessage(message);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
