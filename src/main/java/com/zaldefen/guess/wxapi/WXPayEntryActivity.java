/*
 * Receives WeChat pay callbacks and shows the payment result. onCreate finds the result views,
 * starts the in-progress animation and hands the intent to the SDK, which calls onResp. A
 * successful pay response is confirmed with the server through UserLogic.paymentConfirmRequest
 * using the shared req, and listener handles the server's answer. It resends the request on
 * PayRequery and opens UserPaymentActivity on Success. Every view change goes through
 * changeHandler: what 4 shows success, 5 failure, and any other value the in-progress state.
 */
package com.zaldefen.guess.wxapi;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.PayRequest;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.ui.UserPaymentActivity;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;
import com.zaldefen.guess.util.Const;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信sdk回调
 * 付款回调
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    /**
     * Re-read from the ImageView on each start and stop, so it always matches the current
     * drawable.
     */
    private AnimationDrawable mAnimationDrawable;

    private TextView mPayText;
    private ImageView mPayImg;
    private ImageView mPayInProcessImg;
    private TextView mPayButton;

    /**
     * Shared by onResp and the PayRequery retry in listener, so each retry sends the same pay type
     * and trade number.
     */
    PayRequest req = new PayRequest();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_result);

        mPayText = (TextView) findViewById(R.id.pay_result_text);
        mPayImg = (ImageView) findViewById(R.id.pay_result_img);
        mPayInProcessImg = (ImageView) findViewById(R.id.pay_result_in_process_img);
        // Must follow the findViewById for mPayInProcessImg, or startAnimation hits a null view.
        startAnimation();
        mPayButton = (TextView) findViewById(R.id.pay_result_button);
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changeHandler makes this button visible only in the failure state.
                finish();
            }
        });

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Reuses the API object from onCreate; setIntent keeps getIntent pointing at the newest
        // callback.
        api.handleIntent(intent, this);
    }

    /**
     * UI线程状态更新
     */
    private Handler changeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Success hides the close button.
                case 4:
                    stopAnimation();
                    mPayText.setText(getString(R.string.pay_money_success));
                    mPayImg.setImageResource(R.drawable.ic_pay_result_success);
                    mPayImg.setVisibility(View.VISIBLE);
                    mPayButton.setVisibility(View.GONE);
                    break;
                // Failure shows the close button so the user can leave the screen.
                case 5:
                    stopAnimation();
                    mPayText.setText(getString(R.string.pay_money_fail));
                    mPayImg.setImageResource(R.drawable.ic_pay_result_failure);
                    mPayImg.setVisibility(View.VISIBLE);
                    mPayButton.setVisibility(View.VISIBLE);
                    break;
                // Stopping and then restarting resets the animation to its first frame before the
                // in-progress text shows.
                default:
                    stopAnimation();
                    startAnimation();
                    mPayText.setText(getString(R.string.pay_money_process));
                    mPayImg.setVisibility(View.GONE);
                    mPayButton.setVisibility(View.GONE);
                    break;
            }
        }

    };

    /**
     * Requests sent from WeChat are ignored.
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
        //resp.errCode 在支付过程中，及支付完成后，微信客户端会通过onResp()回调通知应用处理，一般我们只需要判断返回参数中的errCode，也就是错误码来决定支付成功与否
        req.setPayType("0");
        // Together with pay type "0", this fills the shared req again on every onResp call.
        req.setTradeNo(Const.Application.tradeNo);

        // Only a pay-type response with errCode 0 is confirmed with the server. A pay-type
        // response with any other errCode shows the failure state.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == 0) {
            /**
             * 上传微信支付返回的订单信息，如失败则不处理
             */
            UserLogic userLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
            // The server's answer reaches listener, passed through createUIEventListener.
            userLogic.paymentConfirmRequest(req, createUIEventListener(listener));
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Responses of other types change nothing on screen.
            changeHandler.sendEmptyMessage(5);
        }

    }

    /**
     * 上传微信支付返回信息逻辑返回处理
     */
    private EventListener listener = new EventListener() {
        @Override
        public void onEvent(EventId eventId, EventArgs eventArgs) {
            // The cast requires StatusEventArgs; any other argument type throws
            // ClassCastException.
            StatusEventArgs args = (StatusEventArgs) eventArgs;
            OperErrorCode code = args.getErrCode();
            switch (code) {
                case Success:
                    stopLoading();
                    Message msg = new Message();
                    msg.what = 4;
                    changeHandler.sendMessage(msg);
                    Alert.Toast(R.string.pay_confirm_success);
                    // Opens the payment screen with request_type "pay_result" and pay_result 1,
                    // then closes this one.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserPaymentActivity.class);
                    intent.putExtra("request_type","pay_result");
                    intent.putExtra("pay_result",1);
                    startActivity(intent);
                    finish();
                    break;
                case PayInProgress:
                    // what is left at its default 0, so changeHandler takes its default
                    // in-progress branch.
                    Message msgDoing = new Message();
                    changeHandler.sendMessage(msgDoing);
                    Alert.Toast(R.string.pay_in_progress);
                    break;
                case PayRequery:
                    //再次轮询上传结果
                    UserLogic userLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
                    // Sends the same req again; this repeats each time the server answers
                    // PayRequery, with no limit in this code.
                    userLogic.paymentConfirmRequest(req, createUIEventListener(listener));
                    break;
                default:
                    stopLoading();
                    Message msgFailure = new Message();
                    msgFailure.what = 5;
                    changeHandler.sendMessage(msgFailure);
                    // Any other error code shows the failure state.
                    break;
            }
        }
    };

    private void startAnimation() {
        mPayInProcessImg.setVisibility(View.VISIBLE);
        mPayInProcessImg.setImageResource(R.drawable.ic_pay_in_process_asc);
        // The drawable is read after setImageResource; the cast requires that resource to be an
        // AnimationDrawable, or it throws.
        mAnimationDrawable = (AnimationDrawable) mPayInProcessImg.getDrawable();
        mAnimationDrawable.start();
    }

    private void stopAnimation() {
        // Hides the spinner view and stops its animation.
        mPayInProcessImg.setVisibility(View.GONE);
        mAnimationDrawable = (AnimationDrawable) mPayInProcessImg.getDrawable();
        mAnimationDrawable.stop();
    }
}
