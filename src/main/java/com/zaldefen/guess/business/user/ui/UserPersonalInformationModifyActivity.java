/*
 * Lets the user edit one profile field and submit it. The launching intent supplies which field to
 * change (an int type), its current value and a screen title. The title feeds the action bar and
 * the value prefills an edit box. Pressing save sends the type and new text through UserLogic, and
 * the listener reacts to the reply. On success the new text goes back to the caller and the screen
 * closes; on a nickname clash a toast is shown.
 */
package com.zaldefen.guess.business.user.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;

/**
 * 用户信息修改
 */
public class UserPersonalInformationModifyActivity extends BaseActivity {
    private QCActionBar actionBar;
    private EditText editText;
    private UserLogic userLogic;
    private String updateTitle;
    private int updateType;
    private String updateValue;
    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_personal_information_modify);
        userLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
        resources = getResources();
        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras with these three keys. update_type is later echoed back as
        // the result code, so the caller can tell which field changed.
        updateType = bundle.getInt("update_type");
        updateValue = bundle.getString("update_value");
        updateTitle = bundle.getString("update_title");
        initActionBar();
        editText = (EditText) findViewById(R.id.update_data);
        editText.setText(updateValue);
        //显示光标
        editText.setFocusable(true);

        //获取焦点
        editText.requestFocus();

        // setMaxEms limits the box width in ems, not the number of characters that can be typed.
        editText.setMaxEms(15);

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected, with a notification of the title
                // followed by the word for failure. A value of only spaces passes and is sent.
                if (editText.getText().toString().equals("")){
                    Notification.showNotification(getActivity(),updateTitle+"失败");
                }else {
                    updateUserInformation(updateType,editText.getText().toString());
                }

            }
        });//保存
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void initActionBar() {
        actionBar = (QCActionBar) findViewById(R.id.action_bar);

        ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
        ImageView publish = (ImageView) actionBar.findViewById(R.id.bar_right);
        LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
        back.setImageResource(R.drawable.ic_common_back);
        publish.setVisibility(View.INVISIBLE);

        actionBar.setTitle(updateTitle);

        // The whole icon area, not just the back image, closes the screen without saving or
        // setting a result.
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish(); //点击返回关闭页面
            }
        });
    }
    /**
     * 发起修改请求
     */
    private void updateUserInformation(final int updateType, String updateValue){
        // The reply arrives through this listener, wrapped by the base class's
        // createUIEventListener. The screen stays open until a Success code comes back.
        userLogic.updateUserInformation(updateType,updateValue, createUIEventListener(new EventListener(){
            @Override
            public void onEvent(EventId id, EventArgs args) {
                UserEventArgs eventArgs = (UserEventArgs) args;
                OperErrorCode errCode = eventArgs.getErrCode();
                switch (errCode) {
                    case Success:
                        Intent intent = new Intent();
                        intent.putExtra("result_value",editText.getText().toString() );
                        // The result code is the field type rather than a standard OK code, and
                        // the new text travels under result_value; for example, type 2 returns
                        // resultCode 2.
                        setResult(updateType,intent);
                        finish();
                        break;
                    case UidExist://用户已经存在
                        Alert.Toast(getString(R.string.user_nickname_exist));
                        break;
                    // Any other error code is ignored, which leaves the screen open with the
                    // entered text so the user can retry or go back.
                    default:
                        break;
                }
            }
        }));
    }
}
