/*
 * Receives WeChat SDK callbacks for message shares. onCreate and onNewIntent hand the intent to
 * the SDK, which calls onResp on this activity. A successful response reports a friend invite or a
 * guess share to the server through the logic layer. A failed response posts a message to
 * infoHandler, which shows a toast. The response is then stored on the application instance and
 * the activity finishes.
 */
package com.zaldefen.guess.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.zaldefen.guess.ZaldefenApplication;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.ui.component.WXComponent;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信sdk回调
 * 分享回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wxentry);

        //SDK初始化
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // The app is registered before handleIntent, so the SDK can parse the callback and call
        // onReq or onResp here.
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest callback; handleIntent reuses
        // the API object built in onCreate.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    /**
     * Requests sent from WeChat are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * 微信回调
     *
     * @param resp
     */
    @Override
    public void onResp(BaseResp resp) {
        boolean isSuccess = false;
        // errCode 0 is the SDK's success code; any other value, such as a user cancel, counts as
        // failure.
        if (resp.errCode == 0) {
            isSuccess = true;
        }
        // One message serves both branches; only the failure paths set what and send it.
        Message message = new Message();
        // thirdPlatform picks the follow-up: 0 for friend invite, 1 for guess share. Any other
        // value, or a response that is not a message share, skips both, but the response is
        // still stored and the activity still finishes.
        switch (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX ? WXComponent.thirdPlatform : -1) {
            case 0:
                if (isSuccess) {
                    final UserLogic userLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
                    // The listener is empty, so the server's answer to the invite report is
                    // ignored.
                    userLogic.inviteFriend(new EventListener() {
                        @Override
                        public void onEvent(EventId eventId, EventArgs eventArgs) {
                        }
                    });
                } else {
                    message.what = 0;
                    infoHandler.sendMessage(message);
                }
                break;
            case 1:
                if (isSuccess) {
                    final GuessLogic guessLogic = (GuessLogic) LogicFactory.self().get(LogicFactory.Type.Guess);
                    // The guess id is read from a static field on WXComponent.
                    guessLogic.shareGuess(WXComponent.guessId, new EventListener() {
                        @Override
                        public void onEvent(EventId eventId, EventArgs eventArgs) {

                        }
                    });
                } else {
                    message.what = 1;
                    infoHandler.sendMessage(message);
                }
                break;
            default:
                break;
        }
        // The response is stored on the application object before finish, so it outlives this
        // activity.
        ZaldefenApplication.getInstance().wxResp = resp;
        finish();
    }

    //消息提示语
    private Handler infoHandler = new Handler() {
        // Runs on the main thread, where the field is created; what 0 is an invite failure, 1 a
        // share failure, and other values do nothing.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(WXEntryActivity.this, getString(R.string.invite_friend_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(WXEntryActivity.this, getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

}
