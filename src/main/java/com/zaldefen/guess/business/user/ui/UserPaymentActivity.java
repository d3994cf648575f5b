/*
 * Hosts the payment steps as fragments in user_payment_root. On creation it shows the set-password
 * fragment or the pay fragment, depending on whether the cached user has a payment password set.
 * The fragments reach the pay info, source and asset data through the public getters. Asset data
 * is fetched again on every resume. When an intent reports a successful payment, checkPaySource
 * opens the screen that matches the source and this activity finishes.
 */
package com.zaldefen.guess.business.user.ui;

import android.content.Intent;
import android.os.Bundle;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.PayMoneyInfo;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.guess.ui.PublishGuessPriceActivity;
import com.zaldefen.guess.business.guess.ui.PublishGuessPriceForFansActivity;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class UserPaymentActivity extends BaseActivity {
    /**
     * This WeChat API instance is registered with the app id in onCreate, before the layout is
     * set.
     */
    public final IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), null);

    private PayMoneyInfo mPayMoneyInfo;
    private User mAssetInfo;
    /**
     * This class never assigns this field, so whatever sets it must do so before a successful
     * pay_result intent arrives, because checkPaySource forwards it as "pay_encrypt".
     */
    public String payEncrypt;
    /**
     * Read from the "pay_source" extra, it defaults to 0 when missing, which routes to
     * PublishGuessPriceActivity.
     */
    private int source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        msgApi.registerApp("YOUR_WX_APP_ID");
        setContentView(R.layout.activity_user_payment);
        mPayMoneyInfo = (PayMoneyInfo) (getIntent().getSerializableExtra("pay_info"));
        source = getIntent().getIntExtra("pay_source", 0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("pay_info", mPayMoneyInfo);

        if (Cache.getInstance().getUser().isPayPwdSetted()) {
            openPayMoneyForGoodsFragment();
        } else {
            openSetPasswordFragment();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String type = intent.getStringExtra("request_type");
        if ("pay_result".equals(type)) {
            // Only a pay_result of 1 continues and finishes the screen; a missing extra reads as 0
            // and leaves the screen open.
            int payResult = intent.getIntExtra("pay_result", 0);
            if (payResult == 1) {
                checkPaySource(source);
                finish();
            }
        }
    }

    /**
     * Source 0 opens PublishGuessPriceActivity, 1 opens PublishGuessPriceForFansActivity, 2 opens
     * ChargeDiamondActivity and 3 opens MainActivity. Any other value starts nothing, yet
     * onNewIntent still finishes this screen.
     */
    public void checkPaySource(int source) {
        switch (source) {
            case 0: {
                Intent intent = new Intent(getActivity(), PublishGuessPriceActivity.class);
                intent.putExtra("pay_encrypt", payEncrypt);
                startActivity(intent);
                break;

            }
            case 1: {
                Intent intent = new Intent(getActivity(), PublishGuessPriceForFansActivity.class);
                intent.putExtra("pay_encrypt", payEncrypt);
                startActivity(intent);
                break;
            }
            case 2: {

                Intent intent = new Intent(getActivity(), ChargeDiamondActivity.class);
                intent.putExtra("pay_encrypt", payEncrypt);
                startActivity(intent);
                break;
            }
            case 3: {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("pay_encrypt", payEncrypt);
                startActivity(intent);
                break;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume refreshes the asset after the user returns from another
        // screen.
        getAsset();
    }

    /**
     * 打开设置支付密码界面
     */
    public void openSetPasswordFragment() {
        SetPayPasswordFragment setPayPasswordFragment = new SetPayPasswordFragment();
        // replace with no addToBackStack means Back leaves the activity rather than returning to
        // the previous fragment.
        getFragmentManager().beginTransaction().replace(R.id.user_payment_root, setPayPasswordFragment).commit();
    }


    /**
     * 打开输入密码界面
     */
    public void openPayMoneyForGoodsFragment() {
        PayMoneyForGoodsFragment payMoneyForGoodsFragment = new PayMoneyForGoodsFragment();
        getFragmentManager().beginTransaction().replace(R.id.user_payment_root, payMoneyForGoodsFragment).commit();
    }

    /**
     * 打开选择支付方式界面
     */
    public void openChoosePayWayFragment() {
        ChoosePayWayFragment choosePayWayFragment = new ChoosePayWayFragment();
        getFragmentManager().beginTransaction().replace(R.id.user_payment_root, choosePayWayFragment).commit();
    }


    public PayMoneyInfo getmPayMoneyInfo() {
        return mPayMoneyInfo;
    }

    public User getmAssetInfo() {
        return mAssetInfo;
    }

    /**
     * mAssetInfo is replaced only on Success. A failure keeps the earlier value, so getmAssetInfo
     * returns null until the first successful fetch.
     */
    private void getAsset() {
        UserLogic userLogic = (UserLogic) LogicFactory.self().get(
                LogicFactory.Type.User);
        userLogic.getAsset(createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId uri, EventArgs result) {
                stopLoading();
                UserEventArgs args = ((UserEventArgs) result);
                OperErrorCode errCode = args.getErrCode();
                if (errCode == OperErrorCode.Success) {
                    mAssetInfo = args.getResult();
                }
            }
        }));
        startLoading();
    }

    public int getSource() {
        return source;
    }

    public void setmAssetInfo(User mAssetInfo) {
        this.mAssetInfo = mAssetInfo;
    }
}
