/*
 * Builds the signed-in user's profile screen. onCreateView binds the views, fills the invite code
 * and pay-password row from the cached user, and wires each row to open another activity. It then
 * calls getUserInfo, which asks UserLogic for the user's own record; on success it stores the
 * record in mUserInfo and posts an empty message to initHandler, which redraws the verification
 * rows and counters. onResume repeats that fetch and also refreshes the portrait and nickname from
 * Cache. startLoading and stopLoading wrap only the first fetch, which mFirstFlag tracks.
 */
package com.zaldefen.guess.business.user.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.guess.ui.GuessPublishByMeActivity;
import com.zaldefen.guess.business.guess.ui.JoinGuessActivity;
import com.zaldefen.guess.business.main.ui.zxing.Generatectivity;
import com.zaldefen.guess.business.main.ui.zxing.QRGenerateUtil;
import com.zaldefen.guess.business.message.ui.UserMessageActivity;
import com.zaldefen.guess.business.task.ui.UserTaskActivity;
import com.zaldefen.guess.business.user.logic.LabelLogic;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.LabelEventArgs;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseFragment;
import com.zaldefen.guess.util.ImageManager;

/**
 * Screen state lives in the bound view fields plus mUserInfo, the latest record returned by a
 * successful getUserOwnInfo reply.
 */
public class MineFragment extends BaseFragment {

    /**
     * View references bound once in onCreateView; handlers and initHandler assume they are
     * non-null, so nothing may touch them before the view is created.
     */
    private ImageView       mProtraitView;
    private ImageView       qrCodeImage;
    private TextView        mNickname;
    private LinearLayout    mVApplyLayout;
    private LinearLayout    mVApplyingLayout;
    private LinearLayout    mVApplyCompletedLayout;
    private TextView        mFansNum;
    private LinearLayout    mFollowLayout;
    private LinearLayout    mFansLayout;
    private TextView        mFollowNum;
    private LinearLayout    mMedalLayout;
    private TextView        mMedalNum;
    private LinearLayout    mGuessJoinLayout;
    private LinearLayout    mGuessPublishLayout;
    private LinearLayout    mFortuneLayout;
    private LinearLayout    mUpdateInfo;
    private LinearLayout    mLogoutLayout;
    private LinearLayout    mTagLayout;
    private LinearLayout    mSetPayPasswordLayout;
    private ImageView       mPersonVip;
    private ImageView       mCompanyVip;
    private TextView        mInviteCodeText;
    private LinearLayout    mUserSetOpenVersion;
    private LinearLayout    mAppVersion;
    private TextView        mAppVersionText;
    private LinearLayout    mInviteCodeLayout;
    private TextView        mGuessJoinNum;
    private TextView        mGuessPublishNum;
    private TextView        mFriendNum;
    private LinearLayout    mFriendLayout;
    private TextView        mMessageNum;
    private LinearLayout    mMessageLayout;
    private LinearLayout    mTaskLayout;
    private LinearLayout    mFriendConfirmLayout;
    private TextView        mFriendConfirmNum;

    private LinearLayout    mShoppingLogLayout;
    private View            mView;

    /**
     * Possible values of mUserInfo.getUpgradeStatus(). initHandler treats -1 and 3 alike (show the
     * apply row) and 0 and 1 alike (show the in-progress row); any other value leaves those rows
     * as they were.
     */
    private static final int STATUS_NOT_APPLY = -1;
    private static final int STATUS_WAITING_APPLY = 0;
    private static final int STATUS_APPLYING = 1;
    private static final int STATUS_APPLY_SUCCESS = 2;
    private static final int STATUS_APPLY_FAIL = 3;
    /**
     * Grades compared against the cached user's getGrade(); 1 is an ordinary account, 2 and 3 are
     * the two verified kinds, and anything above 1 also reveals the fans row.
     */
    private static final int COMMON_USER_LEVEL = 1;
    private static final int PERSON_VIP_LEVEL = 2;
    private static final int COMPANY_VIP_LEVEL = 3;

    /**
     * Null until the first successful reply; initHandler only reads it after a message is posted,
     * and that happens after this field is assigned.
     */
    private User            mUserInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_mine, container, false);
        qrCodeImage = (ImageView) mView.findViewById(R.id.img_qr_code);
        mProtraitView = (ImageView) mView.findViewById(R.id.mine_portrait);
        mNickname = (TextView) mView.findViewById(R.id.mine_nick_name);
        mVApplyLayout = (LinearLayout ) mView.findViewById(R.id.mine_v_apply);
        mVApplyingLayout = (LinearLayout ) mView.findViewById(R.id.mine_applying);
        mVApplyCompletedLayout = (LinearLayout ) mView.findViewById(R.id.mine_apply_completed);
        mFollowLayout = (LinearLayout ) mView.findViewById(R.id.mine_follow_layout);
        mFollowNum = (TextView ) mView.findViewById(R.id.mine_follow_num);
        mFansLayout = (LinearLayout ) mView.findViewById(R.id.mine_fans_layout);
        mFansNum = (TextView ) mView.findViewById(R.id.mine_fans_num);
        mMedalLayout = (LinearLayout ) mView.findViewById(R.id.mine_medal_layout);
        mMedalNum = (TextView ) mView.findViewById(R.id.mine_medal_num);
        mFortuneLayout = (LinearLayout ) mView.findViewById(R.id.mine_purse);
        mShoppingLogLayout = (LinearLayout) mView.findViewById(R.id.mine_shopping_log);
        mGuessJoinLayout = (LinearLayout ) mView.findViewById(R.id.mine_join_guess);
        mGuessJoinNum = (TextView) mView.findViewById(R.id.mine_join_guess_num);
        mGuessPublishLayout = (LinearLayout ) mView.findViewById(R.id.mine_publish_guess);
        mGuessPublishNum = (TextView) mView.findViewById(R.id.mine_publish_guess_num);
        mFriendLayout = (LinearLayout ) mView.findViewById(R.id.mine_friend);
        mFriendNum = (TextView) mView.findViewById(R.id.mine_friend_num);
        mFriendConfirmLayout = (LinearLayout ) mView.findViewById(R.id.mine_friend_confirm);
        mFriendConfirmNum = (TextView) mView.findViewById(R.id.mine_friend_confirm_num);
        mMessageLayout = (LinearLayout ) mView.findViewById(R.id.mine_message);
        mMessageNum = (TextView) mView.findViewById(R.id.mine_message_num);
        mTaskLayout = (LinearLayout ) mView.findViewById(R.id.mine_task);
        mUpdateInfo = (LinearLayout ) mView.findViewById(R.id.mine_update_info);
        mTagLayout = (LinearLayout ) mView.findViewById(R.id.mine_tag);
        mSetPayPasswordLayout = (LinearLayout) mView.findViewById(R.id.mine_set_pay_password);
        mPersonVip = (ImageView) mView.findViewById(R.id.mine_apply_person_image);
        mCompanyVip = (ImageView)mView.findViewById(R.id.mine_apply_company_image);
        mLogoutLayout = (LinearLayout ) mView.findViewById(R.id.mine_logout);
        mInviteCodeText = (TextView) mView.findViewById(R.id.mine_invite_code);
        mUserSetOpenVersion = (LinearLayout) mView.findViewById(R.id.mine_user_set_open_version);
        mAppVersion = (LinearLayout) mView.findViewById(R.id.mine_app_version);
        mAppVersionText = (TextView) mView.findViewById(R.id.mine_app_version_text);
        mInviteCodeLayout = (LinearLayout) mView.findViewById(R.id.user_invite_code);

        // The invite code row is shown only when the cached user has a non-empty code; otherwise
        // it keeps the visibility set in the layout.
        String inviteCode = Cache.getInstance().getUser().getInviteCode();
        if(!TextUtils.isEmpty(inviteCode)){
            mInviteCodeText.setText(inviteCode);
            mInviteCodeLayout.setVisibility(View.VISIBLE);
        }

        // A long press on this row reveals the installed versionName with a "V_" prefix, for
        // example "V_2.1". Returning false leaves the long press unconsumed.
        mUserSetOpenVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                PackageInfo info = null;
                PackageManager manager = getActivity().getPackageManager();
                try {
                    info = manager.getPackageInfo(getActivity().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                mAppVersionText.setText("V_" + info.versionName );
                mAppVersion.setVisibility(View.VISIBLE);

                return false;
            }
        });


        // Fans and follows open the same activity for the current user id; the "type" extra
        // selects the list, 2 for fans and 1 for follows.
        mFansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(),UserFollowFansActivity.class);
                intent.putExtra("user_id", Cache.getInstance().getUser().getUserId());
                intent.putExtra("type", 2);
                startActivity(intent);

            }
        });
        mFollowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),UserFollowFansActivity.class);
                intent.putExtra("user_id", Cache.getInstance().getUser().getUserId());
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        mMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),UserMessageActivity.class);
                startActivity(intent);
            }
        });

        mFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),UserContactActivity.class);
                startActivity(intent);
            }
        });

        // Labels are fetched first, and MineLabelActivity opens only from the reply in
        // getUserLabel.
        mTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserLabel();
            }
        });

        // Checked only when the view is created. Setting a pay password elsewhere hides this row
        // only after the view is rebuilt, because onResume does not re-evaluate it.
        if(Cache.getInstance().getUser().isPayPwdSetted()){
            mSetPayPasswordLayout.setVisibility(View.GONE);
        }else{
            mSetPayPasswordLayout.setVisibility(View.VISIBLE);

        }
        mSetPayPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MineSetPayPwdActivity.class);
                startActivity(intent);
            }
        });

        mFortuneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MinePurseActivity.class);
                startActivity(intent);
            }
        });

        // Both guess lists pass a "guess_search_key" extra, 3 for guesses joined and 4 for guesses
        // published.
        mGuessJoinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), JoinGuessActivity.class);
                intent.putExtra("guess_search_key", 3);
                startActivity(intent);
            }
        });

        mGuessPublishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GuessPublishByMeActivity.class);
                intent.putExtra("guess_search_key", 4);
                startActivity(intent);
            }
        });


        mUpdateInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserPersonalInformationActivity.class);
                startActivity(intent);
            }
        });

        mTaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserTaskActivity.class);
                startActivity(intent);
            }
        });

        mShoppingLogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShoppingLogActivity.class);
                startActivity(intent);
            }
        });

        // The logout request is asynchronous. The login screen starts and the host activity
        // finishes at once, without waiting for the reply.
        mLogoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLogic logic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);

                logic.logout(new EventListener() {
                    @Override
                    public void onEvent(EventId id, EventArgs args) {
                        // On success the cached user is replaced by a blank User. When the
                        // previous login mode is negative, only the user name is carried over, so
                        // it is still available to the login screen. refreshCacheUser is then
                        // called on the new value.
                        StatusEventArgs sArgs = (StatusEventArgs) args;
                        OperErrorCode errorCode = sArgs.getErrCode();
                        if(errorCode == OperErrorCode.Success){

                            User cacheUser = Cache.getInstance().getUser();
                            User user = new User();
                            if (cacheUser.getLoginMode() < 0) {
                                user.setUserName(cacheUser.getUserName());
                            }
                            Cache.getInstance().setmUser(user);
                            Cache.getInstance().refreshCacheUser();
                        }
                    }
                });
                Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                startActivity(intent);
                getActivity().finish();

            }
        });

        mVApplyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),VAuthenticationActivity.class);
                startActivity(intent);
            }
        });

        mFriendConfirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(),FriendConfirmActivity.class);
                startActivity(intent);
            }
        });

        // The medal row shows the friend count (see initHandler) and simply forwards its tap to
        // the friend row, so it opens the contact list.
        mMedalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFriendLayout.performClick();
            }
        });

        // The QR code encodes a request string built from the current user id. Generatectivity
        // receives it under "common_qrcode_string".
        qrCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = Cache.getInstance().getUser().getUserId();
                String qrcodeString = QRGenerateUtil.getUserRequestString(userId);
                Intent i = new Intent(getActivity(), Generatectivity.class);
                i.putExtra("common_qrcode_string", qrcodeString);
                startActivity(i);
            }
        });


        // First fetch. Its reply clears the loading state that getUserInfo starts.
        getUserInfo();

        return mView;
    }

    @Override
    public void onResume() {
        // Refetches on every resume so the counters reflect changes made in the activities opened
        // from this screen. Portrait and nickname come from Cache, not from the fetched record.
        getUserInfo();
        ImageManager.displayPortrait(Cache.getInstance().getUser().getPortraitURL(), mProtraitView);
        mNickname.setText(Cache.getInstance().getUser().getNickName());
        super.onResume();
    }

    /**
     * Asks LabelLogic for the user's labels and, only when the reply is Success, opens
     * MineLabelActivity with them. Any other error code is ignored without feedback.
     */
    public void getUserLabel(){
        LabelLogic userLogic = (LabelLogic) LogicFactory.self().get(LogicFactory.Type.Label);

        userLogic.getUserLabel(createUIEventListener(new EventListener() {

            @Override

            public void onEvent(EventId id, EventArgs args) {

                LabelEventArgs eventArgs = (LabelEventArgs) args;
                OperErrorCode errorCode = eventArgs.getErrCode();

                switch (errorCode){

                    case Success:

                        Intent intent = new Intent(getActivity(), MineLabelActivity.class);
                        // The label result is passed under the "Labels" key; the receiving
                        // activity must read the same key.
                        intent.putExtra("Labels",eventArgs.getLabel());
                        startActivity(intent);
                        break;

                    default:
                        break;
                }
            }

        }));
    }


    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Message content is ignored; every message redraws the whole header from mUserInfo and the
     * cached grade.
     */
    private Handler initHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // The grade comes from Cache, while the upgrade status and counters come from the
            // freshly fetched mUserInfo.
            switch (Cache.getInstance().getUser().getGrade()) {
                case COMMON_USER_LEVEL:
                    // Only ordinary users see an apply or in-progress row. For example, status 3
                    // (failed) shows the apply row again and enables it.
                    switch (mUserInfo.getUpgradeStatus()) {
                        case STATUS_NOT_APPLY:
                        case STATUS_APPLY_FAIL:
                            mVApplyLayout.setVisibility(View.VISIBLE);
                            mVApplyLayout.setEnabled(true);
                            mVApplyCompletedLayout.setVisibility(View.INVISIBLE);
                            mVApplyingLayout.setVisibility(View.INVISIBLE);
                            break;
                        case STATUS_WAITING_APPLY:
                        case STATUS_APPLYING:
                            mVApplyLayout.setVisibility(View.INVISIBLE);
                            mVApplyLayout.setEnabled(false);
                            mVApplyCompletedLayout.setVisibility(View.INVISIBLE);
                            mVApplyingLayout.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                    break;
                // Verified users get the completed row with exactly one of the two badges visible.
                // The apply row is disabled so it cannot be tapped while invisible.
                case PERSON_VIP_LEVEL:
                    mVApplyLayout.setVisibility(View.INVISIBLE);
                    mVApplyLayout.setEnabled(false);
                    mVApplyCompletedLayout.setVisibility(View.VISIBLE);
                    mPersonVip.setVisibility(View.VISIBLE);
                    mCompanyVip.setVisibility(View.GONE);
                    mVApplyingLayout.setVisibility(View.INVISIBLE);
                    break;
                case COMPANY_VIP_LEVEL:
                    mVApplyLayout.setVisibility(View.INVISIBLE);
                    mVApplyLayout.setEnabled(false);
                    mVApplyCompletedLayout.setVisibility(View.VISIBLE);
                    mCompanyVip.setVisibility(View.VISIBLE);
                    mPersonVip.setVisibility(View.GONE);
                    mVApplyingLayout.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;

            }

            // Fans are shown only for grades above 1, that is for both verified kinds.
            if (Cache.getInstance().getUser().getGrade() > COMMON_USER_LEVEL) {
                mFansNum.setText(String.valueOf(mUserInfo.getFansNum()));
                mFansLayout.setVisibility(View.VISIBLE);
            } else {
                mFansLayout.setVisibility(View.GONE);
            }

            mFollowNum.setText(String.valueOf(mUserInfo.getConcernNum()));

            // The medal counter displays the friend count, matching the medal row forwarding to
            // the friend row.
            mMedalNum.setText(String.valueOf(mUserInfo.getFriendCount()));

            // Unread friend requests are capped for display: 150 shows "99+", 42 shows "42", and 0
            // hides the badge with GONE so it frees its space.
            if(mUserInfo.getUnreadFriendCheckNum() > 0){
                if(mUserInfo.getUnreadFriendCheckNum() > 99){
                    mFriendConfirmNum.setText("99+");
                }else{
                    mFriendConfirmNum.setText(String.valueOf(mUserInfo.getUnreadFriendCheckNum()));
                }
                mFriendConfirmNum.setVisibility(View.VISIBLE);

            }else{
                mFriendConfirmNum.setVisibility(View.GONE);

            }

            // Zero counts hide the number with INVISIBLE, which keeps its space so the row layout
            // does not shift.
            if(mUserInfo.getPublishGuessNum() > 0){
                mGuessPublishNum.setText(String.valueOf(mUserInfo.getPublishGuessNum()));
                mGuessPublishNum.setVisibility(View.VISIBLE);
            }else{
                mGuessPublishNum.setVisibility(View.INVISIBLE);

            }

            if(mUserInfo.getJoinGuessNum() > 0){
                mGuessJoinNum.setText(String.valueOf(mUserInfo.getJoinGuessNum()));
                mGuessJoinNum.setVisibility(View.VISIBLE);
            }else{
                mGuessJoinNum.setVisibility(View.INVISIBLE);
            }

            if(mUserInfo.getFriendCount() > 0){
                mFriendNum.setText(String.valueOf(mUserInfo.getFriendCount()));
                mFriendNum.setVisibility(View.VISIBLE);
            }else{

                mFriendNum.setVisibility(View.INVISIBLE);
            }

            // Same 99+ cap as friend requests, but a zero count uses INVISIBLE rather than GONE.
            if(mUserInfo.getUnreadMsgCount() > 0){
                if(mUserInfo.getUnreadMsgCount() > 99){

                    mMessageNum.setText("99+");
                }else{
                    mMessageNum.setText(String.valueOf(mUserInfo.getUnreadMsgCount()));
                }
                mMessageNum.setVisibility(View.VISIBLE);
            }else{
                mMessageNum.setVisibility(View.INVISIBLE);
            }

        }
    };
    /**
     * Becomes true on the first reply of any outcome. After that, later fetches from onResume
     * neither start nor stop loading.
     */
    private boolean mFirstFlag = false;


    /**
     * Requests the user's own record through UserLogic. Both the first call from onCreateView and
     * each call from onResume go through here.
     */
    private void getUserInfo() {
        UserLogic userLogic = (UserLogic) LogicFactory.self()
                .get(LogicFactory.Type.User);


        userLogic.getUserOwnInfo(createUIEventListener(new EventListener() {
            @Override

            public void onEvent(EventId id, EventArgs args) {

                // The first reply ends loading even when it reports an error, so a failed first
                // fetch leaves the header with its layout defaults.
                if(!mFirstFlag){
                    stopLoading();
                    mFirstFlag = true;
                }

                UserEventArgs eventArgs = (UserEventArgs) args;
                OperErrorCode errorCode = eventArgs.getErrCode();

                // On failure mUserInfo keeps its previous value and the screen is not redrawn.
                if(errorCode == OperErrorCode.Success){
                    mUserInfo = eventArgs.getResult();
                    // The message carries no data; it only triggers the redraw in initHandler with
                    // the newly assigned mUserInfo.
                    Message message = new Message();
                    initHandler.sendMessage(message);
                }
            }

        }));

        // Loading starts after the request is issued. If the reply were delivered before this
        // line, mFirstFlag would already be true and loading would not start.
        if(!mFirstFlag){
            startLoading();
        }
    }

}
