/*
 * Shows the text of a message passed in as an intent extra and, when its switch area is tapped,
 * parses the message's page parameter as JSON to choose where to go. For system messages (type 0),
 * system_type_key 0 opens the task screen with the task type from the JSON and 1 opens the purse
 * screen. For guess messages (type 1), guess_type_key 4 opens the published-guess detail and 3
 * opens the joined-guess detail, each passed the guess id and type. Any other value, or a JSON
 * error, starts nothing.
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
import com.zaldefen.guess.business.common.module.Message;
import com.zaldefen.guess.business.guess.ui.GuessJoinByMeDetailActivity;
import com.zaldefen.guess.business.guess.ui.GuessPublishByMeDetailActivity;
import com.zaldefen.guess.business.task.ui.TaskForUserActivity;
import com.zaldefen.guess.business.user.ui.MinePurseActivity;
import com.zaldefen.guess.framework.ui.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情
 *
 * @description 消息详情
 */
public class MessageDetailActivity extends BaseActivity {

    // 参数
    private int messageType ;
    /**
     * Must be present in the intent; its content is shown as soon as the activity is created.
     */
    private Message message ;
    private TextView messageDetailText;
    private LinearLayout messageSwitchLinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = (Message) getIntent().getSerializableExtra("message_detail_key");
        // Defaults to 0 when absent, which gives the system-message title and system handling.
        messageType = getIntent().getIntExtra("message_type_key", 0);
        setContentView(R.layout.activity_message_detail_guess);
        // Runs after messageType has been read, because the title depends on it.
        initActionBar();
        messageDetailText = (TextView) findViewById(R.id.message_detail_text);
        messageSwitchLinear = (LinearLayout) findViewById(R.id.guess_detail_switch);
        messageDetailText.setText(message.getContent());
        messageSwitchLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The JSON is parsed only on tap, so a bad payload affects the tap but not the
                // display.
                String para = message.getPagePara();
                JSONObject jsonObject ;
                try {
                    jsonObject = new JSONObject(para);
                    switch (messageType){
                        // 系统消息
                        case 0:
                        {
                            // Example: {"system_type_key":0,"task_type_key":2} opens
                            // TaskForUserActivity with task_type_key 2.
                            int systemTypeKey = jsonObject.getInt("system_type_key");
                            Intent intent = null;
                            if(systemTypeKey == 0){
                                 int taskType = jsonObject.getInt("task_type_key");
                                 intent = new Intent(getActivity(), TaskForUserActivity.class);
                                intent.putExtra("task_type_key",taskType);
                            }else if(systemTypeKey == 1){
                                    intent = new Intent(getActivity(), MinePurseActivity.class);
                            }

                            // Stays null for system_type_key values other than 0 and 1, so nothing
                            // is started.
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }break ;
                        // 竞猜消息
                        case 1:
                        {
                            // The guess id is read as a string, while the type is read as an int.
                            String guessId = jsonObject.getString("guess_id_key");
                            int guessType = jsonObject.getInt("guess_type_key");
                            Intent intent = null ;
                            if(guessType ==  4){
                                intent = new Intent(getActivity(), GuessPublishByMeDetailActivity.class);
                            }else if(guessType ==  3){
                                intent = new Intent(getActivity(), GuessJoinByMeDetailActivity.class);
                            }
                            if (intent != null) {
                                // Both keys are forwarded under the same names that were read from
                                // the JSON.
                                intent.putExtra("guess_id_key",guessId);
                                intent.putExtra("guess_type_key",guessType);
                                startActivity(intent);
                            }
                        }break ;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * init action bar
     */
    private void initActionBar() {
        QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
        ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
        LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
        LinearLayout operationLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);

        back.setImageResource(R.drawable.ic_common_back);
        TextView title;
        // Only type 1 gets the guess title; every other type, including 0, gets the system title.
        if(messageType == 1){
            title = actionBar.setTitle(getResources().getString(R.string.user_message_guess));
        }else {
            title = actionBar.setTitle(getResources().getString(R.string.user_message_system));
        }
        title.setTextColor(getResources().getColor(R.color.user_text_color));
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // INVISIBLE hides the right-hand area while keeping its space in the bar.
        operationLayout.setVisibility(View.INVISIBLE);
    }
}
