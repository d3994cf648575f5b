/*
 * Shows a guess's answer and its participants so the owner can mark which users answered
 * correctly, then reports the winners. The Guess arrives as the serializable extra
 * "to_user_confirm_key", and its join-user list backs the adapter. Tapping a row flips that User's
 * isAnswerRight flag in place. The confirm tip reads those flags back, keeps the marked users, and
 * cuts them to a random subset when prizes are limited before calling reportWinners. A Success
 * reply finishes with RESULT_OK; any other code shows an error notification and keeps the screen
 * open.
 */
package com.zaldefen.guess.business.guess.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.guess.util.RandomUtil;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.util.StringUtil;
import com.zaldefen.guess.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class CustomGuessConfirmActivity extends BaseActivity {
    
    private TextView confirmTip;
    
    private TextView answer;
    
    private TextView price;
    
    private TextView joinNum;
    
    private ListView listView;
    
    private ConfirmAdapter adapter;
    
    /**
     * Set from the intent in onCreate, then read by onCreate, by every bound row and by the
     * confirm handler.
     */
    private Guess guess;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_guess_confirm);
        
        // 初始化标题栏
        initActionBar();
        
        // 初始化控件
        guess = (Guess)getIntent().getSerializableExtra("to_user_confirm_key");
        
        confirmTip = (TextView)findViewById(R.id.guess_confirm_tip_confirm);
        answer = (TextView)findViewById(R.id.guess_confirm_answer);
        price = (TextView)findViewById(R.id.guess_confirm_price);
        joinNum = (TextView)findViewById(R.id.guess_confirm_people);
        
        // Answer type 1 shows the correct option's letter. Otherwise the text answer is shown.
        if (guess.getAnswerType() == 1) {
            answer.setText("选项" + StringUtil.checkEume(guess.getGuessAnswer().getAnswerOrderNum()));
        } else {
            answer.setText(guess.getGuessAnswer().getAnswer());
        }
        // Correct answers over participants; for example 3 right of 12 shows "3/12".
        joinNum.setText(guess.getAnswerRightNum() + "/"
                + guess.getParticipantNum());
        price.setText(guess.getPriceDesc());
        
        listView = (ListView)findViewById(R.id.option_confirm_list);
        adapter = new ConfirmAdapter();
        // The adapter keeps the list reference it is given, so row toggles change the User objects
        // that the confirm handler reads back through getUserList.
        adapter.setUserList(guess.getJoinUser());
        
        listView.setAdapter(adapter);
        
        // Type 2 uses the random-prize wording for the tip; every other type uses the confirm
        // wording.
        if (guess.getType() == 2) {
            confirmTip.setText(getString(R.string.random_price_friend));
        } else {
            confirmTip.setText(getString(R.string.confirm_price_friend));
        }
        
        confirmTip.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                List<User> selectedReportUsers = new ArrayList<User>();
                List<User> remainUsers = new ArrayList<User>();
                
                // Only a flag value of exactly 1 counts as marked; 0 or any other value goes to
                // remainUsers.
                int size = adapter.getUserList().size();
                int i;
                for (i = 0; i < size; i++) {
                    if (adapter.getUserList().get(i).getIsAnswerRight() == 1) {
                        selectedReportUsers.add(adapter.getUserList().get(i));
                    } else {
                        remainUsers.add(adapter.getUserList().get(i));
                    }
                }
                
                // 如果是按照选中的用于领取，则需要随机保留应该领取的用户
                if (guess.getPriceType() == 2 && guess.getPrices().size() > 0
                        || (guess.getPriceType() == 3 && guess.getLimitedNum()
                                .intValue() > 0)) {
                    int num = 0;
                    if (guess.getPriceType() == 2) {
                        num = guess.getPrices().size();
                    } else {
                        num = guess.getLimitedNum();
                    }
                    // A random draw happens only when there are more marked users than num.
                    // Example: five marked users and two prizes call getLotteryArray(0, 4, 2); the
                    // two users at the returned indices are the winners, and all five are sent as
                    // the second list. With two marked users and three prizes, all marked users
                    // become the winners and the second list is null.
                    if (num < selectedReportUsers.size()) {
                        int[] randomUserIndex = RandomUtil.getLotteryArray(0,
                                selectedReportUsers.size() - 1, num);
                        
                        // 生成新的用户列表
                        int length = randomUserIndex.length;
                        List<User> newReportUser = new ArrayList<User>();
                        for (i = 0; i < length; i++) {
                            newReportUser.add(selectedReportUsers.get(randomUserIndex[i]));
                        }
                        
                        // 上报上述用户
                        reportWinners(newReportUser, selectedReportUsers);
                        
                    } else {
                        reportWinners(selectedReportUsers, null);
                    }
                } else {
                    // 上报所有被选中用户
                    reportWinners(selectedReportUsers, null);
                }
            }
        });
    }
    
    private void initActionBar() {
        QCActionBar actionBar = (QCActionBar)findViewById(R.id.action_bar);
        ImageView back = (ImageView)actionBar.findViewById(R.id.bar_left);
        ImageView right = (ImageView)actionBar.findViewById(R.id.bar_right);
        LinearLayout leftContainer = (LinearLayout)actionBar.findViewById(R.id.iconLinear);
        
        back.setImageResource(R.drawable.ic_common_back);
        right.setVisibility(View.INVISIBLE);
        
        TextView title = actionBar.setTitle(R.string.choose_friend_to_price);
        
        leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * Sends the guess id, the winners and, only when a random draw took place, the full marked
     * list to GuessLogic. The listener is wrapped by createUIEventListener before it is handed
     * over.
     */
    private void reportWinners(List<User> winners, List<User> rights) {
        GuessLogic guessLogic = (GuessLogic)LogicFactory.self().get(LogicFactory.Type.Guess);
        guessLogic.reportWinners(
                guess.getGuessId(),
                winners,
                rights,
                createUIEventListener(new EventListener() {
                    
                    @Override
                    public void onEvent(EventId eventId, EventArgs argus) {
                        OperErrorCode errorCode = ((StatusEventArgs)argus).getErrCode();
                        // Only Success closes the screen and reports RESULT_OK; any other code
                        // leaves the marks in place so the user can confirm again.
                        switch (errorCode) {
                            case Success:
                                setResult(Activity.RESULT_OK);
                                finish();
                                break;
                            
                            default:
                                Notification.showNotification(getActivity(),
                                        getString(R.string.guess_report_winner_error));
                                break;
                        }
                    }
                }));
    }
    
    private class ConfirmAdapter extends BaseAdapter {
        
        private List<User> userList;
        
        @Override
        public int getCount() {
            // setUserList turns null into an empty list, so a guess without join users shows zero
            // rows instead of failing here.
            return userList.size();
        }
        
        @Override
        public Object getItem(int position) {
            // Rows read userList directly, so no caller needs getItem.
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final User user = userList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.layout_option_confirm_item,
                        null);
                holder.protrait = (ImageView)convertView.findViewById(R.id.user_portrait);
                holder.nickname = (TextView)convertView.findViewById(R.id.user_nickname);
                holder.gender = (ImageView)convertView.findViewById(R.id.user_gender);
                holder.confirm = (ImageView)convertView.findViewById(R.id.user_confirm);
                holder.answer = (TextView)convertView.findViewById(R.id.user_answer);
                holder.answerLayout = (LinearLayout)convertView
                        .findViewById(R.id.user_answer_linear);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            
            ImageManager.displayImageDefault(user.getPortraitURL(), holder.protrait);
            holder.nickname.setText(user.getNickName());
            // Only gender 1 gets an icon; the drawable is cleared otherwise so a recycled row does
            // not keep the previous user's icon.
            if (user.getGender() == 1) {
                holder.gender.setImageResource(R.drawable.ic_guess_list_item_male);
            } else {
                holder.gender.setImageDrawable(null);
            }
            
            // The answer text is shown only when the guess answer type is 0; for every other type
            // the whole answer row is hidden.
            if (guess.getGuessAnswerType() != 0) {
                holder.answerLayout.setVisibility(View.GONE);
            } else {
                holder.answer.setText(user.getUserAnswer());
            }
            
            // The marker is redrawn from the flag each time the row is bound, so scrolling back
            // shows the current mark.
            if (user.getIsAnswerRight() == 1) {
                holder.confirm.setImageResource(R.drawable.ic_user_selected);
            } else {
                holder.confirm.setImageResource(R.drawable.ic_user_unselected);
            }
            // Rows get a tap handler unless the guess answer type is 1. Inside the handler,
            // toggling also requires the answer's own type to be 0, so other types get a handler
            // that changes nothing.
            if (guess.getGuessAnswerType() != 1) {
                final ViewHolder finalHolder = holder;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (guess.getGuessAnswer().getAnswerType() == 0) {
                            // user is the same object as userList.get(position), so the check and
                            // the set touch one flag: a user at 1 becomes 0 and shows unselected,
                            // and a user at 0 becomes 1 and shows selected.
                            if (user.getIsAnswerRight() == 1) {
                                finalHolder.confirm
                                        .setImageResource(R.drawable.ic_user_unselected);
                                userList.get(position).setIsAnswerRight(0);
                            } else {
                                finalHolder.confirm.setImageResource(R.drawable.ic_user_selected);
                                userList.get(position).setIsAnswerRight(1);
                            }
                        }
                    }
                });
            }
            
            return convertView;
        }
        
        public List<User> getUserList() {
            return userList;
        }
        
        public void setUserList(List<User> userList) {
            // Replaces null with an empty list so getCount and the confirm loop never call size()
            // on null.
            if (userList == null) {
                this.userList = new ArrayList<User>();
            } else {
                this.userList = userList;
            }
        }
        
        private class ViewHolder {
            
            private ImageView protrait;
            private TextView nickname;
            private ImageView gender;
            private ImageView confirm;
            private TextView answer;
            private LinearLayout answerLayout;
        }
    }
    
}
