/*
 * Shows a friend-related message. onCreate reads the Message extra and parses its page parameter
 * for user_id and social_type_key; if parsing fails the activity closes. The text line depends on
 * the social type, and the sender's portrait, nickname and gender icon are filled in once
 * UserLogic returns the profile. The switch area gets its click handler only after a successful
 * load, opening FriendConfirmActivity for type 0 or UserContactActivity for type 1.
 */
package com.zaldefen.guess.business.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.Message;
import com.zaldefen.guess.business.common.module.OtherUserInfo;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.business.user.ui.FriendConfirmActivity;
import com.zaldefen.guess.business.user.ui.UserContactActivity;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.util.ImageManager;

import org.json.JSONObject;

/**
 *
 * 社交消息Activity
 * @description 社交消息Activity
 */
public class SocialMessageActivity extends BaseActivity{
    /**
     * Taken from social_type_key: 0 is a friend request and any other value means the friendship
     * was already added.
     */
    private int socialType;
    private Message message;
    /**
     * Taken from the message JSON and passed to the profile lookup.
     */
    private String userId ;

    private TextView content ;
    private ImageView gender ;
    private ImageView portrait;
    private TextView nickname ;
    private LinearLayout guessDetailSwitch ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_message);
        portrait = (ImageView) findViewById(R.id.social_message_portrait);
        nickname = (TextView) findViewById(R.id.social_message_nickname);
        gender = (ImageView) findViewById(R.id.social_message_gender);
        content = (TextView) findViewById(R.id.social_message_content);
        guessDetailSwitch = (LinearLayout) findViewById(R.id.guess_detail_switch);

        // Set up before the message is read, so the bar is in place even if parsing fails and the
        // activity finishes.
        initActionBar();
        message = (Message) getIntent().getSerializableExtra("message_detail_key");

        String para = message.getPagePara();
        JSONObject jsonObject;
        // Any exception is caught, including a missing key or malformed JSON.
        try {
            jsonObject = new JSONObject(para);
            userId = jsonObject.getString("user_id");
            socialType = jsonObject.getInt("social_type_key");
        } catch (Exception e) {
            e.printStackTrace();
            // finish plus return stops the profile lookup from running without a user id.
            finish();
            return;
        }

        // 0：好友请求，其它：已添加
        if(socialType == 0){
            content.setText("请求添加您为好友");
        }else{
            content.setText("已经添加您为好友了");
        }

        // Runs only after a successful parse, so userId is set here.
        getOtherUserInfo(userId);

    }

    /**
     * init action bar
     */
    private void initActionBar() {
        QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
        final ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
        final LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
        LinearLayout operationLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);

        back.setImageResource(R.drawable.ic_common_back);
        TextView title = actionBar.setTitle(getResources().getString(R.string.user_message_social));
        title.setTextColor(getResources().getColor(R.color.user_text_color));
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        operationLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 获取其它用户信息
     *
     */
    private void getOtherUserInfo(String userId){
        UserLogic userLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
        // The listener is passed through the base class's createUIEventListener before being
        // handed to UserLogic.
        userLogic.getOtherUserInfo(userId,createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs e) {
                stopLoading();
                UserEventArgs eventArgs = (UserEventArgs) e;
                OperErrorCode errorCode = eventArgs.getErrCode();
                // On failure the placeholders stay and the switch area gets no click handler.
                if (errorCode == OperErrorCode.Success) {
                    OtherUserInfo mUserDetailUserInfo = eventArgs.getOtherUserInfo();
                    ImageManager.displayPortrait(mUserDetailUserInfo.getUser().getPortraitURL(), portrait);
                    nickname.setText(mUserDetailUserInfo.getUser().getNickName());
                    // A gender of 1 shows the male icon; any other value shows the female icon.
                    if(mUserDetailUserInfo.getUser().getGender() == 1){
                        gender.setImageResource(R.drawable.ic_guess_list_item_male);
                    }else{
                        gender.setImageResource(R.drawable.ic_guess_list_item_female);
                    }
                    guessDetailSwitch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only types 0 and 1 navigate; other values show the "added" text but
                            // do nothing when tapped.
                            if(socialType == 0){
                                Intent intent = new Intent(getActivity(), FriendConfirmActivity.class);
                                startActivity(intent);
                            }else if(socialType == 1){
                                Intent intent = new Intent(getActivity(), UserContactActivity.class);
                                startActivity(intent);
                            }

                        }
                    });
                }
            }
        }));
        // Paired with stopLoading, which runs first in the callback.
        startLoading();
    }
}
