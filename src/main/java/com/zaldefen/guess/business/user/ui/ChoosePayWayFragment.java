/*
 * Lets the user pick a payment method inside UserPaymentActivity, reading the pay info and asset
 * data from that activity. A tap writes the chosen way into the activity's PayMoneyInfo (0 for the
 * WeChat row, 1 for Alipay, 2 for change balance), highlights its label, and asks the activity to
 * open the next fragment. The change row only takes taps when the amount fits within the bonus
 * balance.
 */
package com.zaldefen.guess.business.user.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.module.PayMoneyInfo;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.common.util.PaymentUtil;
import com.zaldefen.guess.framework.ui.base.BaseFragment;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.SortedMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class ChoosePayWayFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout mPayWayAliPay, mPayWayChange;
    private RelativeLayout mPayWayWechat;
    private TextView mPayWayAliPayText, mPayWayChangeText, mPayWayWechatText;
    private View mView;
    private PayMoneyInfo mPayInfo;
    private User mAssetInfo;
    private PayReq wechatReq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_choose_pay_way, container, false);
        // 获取主Activity
        mPayInfo = ((UserPaymentActivity) getActivity()).getmPayMoneyInfo();
        mAssetInfo = ((UserPaymentActivity) getActivity()).getmAssetInfo();
        // 添加各个支付方式点击事件
        mPayWayWechat = (RelativeLayout) mView.findViewById(R.id.user_pay_choose_way_wechat);
        mPayWayAliPay = (RelativeLayout) mView.findViewById(R.id.user_pay_choose_way_alipay);
        mPayWayChange = (RelativeLayout) mView.findViewById(R.id.user_pay_choose_way_change);
        mPayWayWechatText = (TextView) mView.findViewById(R.id.user_pay_choose_wechat_text);
        mPayWayAliPayText = (TextView) mView.findViewById(R.id.user_pay_choose_alipay_text);
        mPayWayChangeText = (TextView) mView.findViewById(R.id.user_pay_choose_change_text);

        mPayWayWechat.setOnClickListener(this);
        mPayWayAliPay.setOnClickListener(this);
        // 如果兑换金额大于零钱余额，则无法用零钱
        if (((UserPaymentActivity) getActivity()).getmPayMoneyInfo() != null && ((UserPaymentActivity) getActivity())
                .getmPayMoneyInfo().getPayMoneyAmount() <= ((UserPaymentActivity) getActivity()).getmAssetInfo().getBonusBalance()) {
            mPayWayChange.setOnClickListener(this);
        }
        // The balance is shown whether or not the row is clickable.
        mPayWayChangeText.setText(getString(R.string.change_money)
                + "（" + getString(R.string.change_balance) + mAssetInfo.getBonusBalance() + "）");
        initTextColor();
        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_pay_choose_way_wechat:
                mPayInfo.setPayWay(0);
                initTextColor();
                break;
            case R.id.user_pay_choose_way_alipay:
                mPayInfo.setPayWay(1);
                initTextColor();
                break;
            case R.id.user_pay_choose_way_change:
                mPayInfo.setPayWay(2);
                initTextColor();
                break;
        }
        ((UserPaymentActivity) getActivity()).openPayMoneyForGoodsFragment();
    }


    private void payWithWechat() {
        wechatReq = new PayReq();

        ((UserPaymentActivity) getActivity()).msgApi.registerApp("YOUR_WECHAT_APP_ID");
        wechatReq.nonceStr =  PaymentUtil.WXPay.CreateNoncestr();
        wechatReq.appId="YOUR_WECHAT_APP_ID" ;
        SortedMap<Object, Object> parameters = new ConcurrentSkipListMap<>();
        PaymentUtil.WXPay.createSign("utf-8", parameters);
    }

    /**
     * Only the label of the current way is colored; a pay-way value other than 0, 1 or 2 leaves
     * every label unchanged.
     */
    private void initTextColor() {
        switch (mPayInfo.getPayWay()) {
            case 0: {
                mPayWayWechatText.setTextColor(getResources().getColor(R.color.listview_click));
                break;
            }
            case 1: {
                mPayWayAliPayText.setTextColor(getResources().getColor(R.color.listview_click));
                break;
            }
            case 2: {
                mPayWayChangeText.setTextColor(getResources().getColor(R.color.listview_click));
                break;
            }
        }
    }

}
