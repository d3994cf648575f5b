/*
 * Lets the user top up one of two balances, chosen by the "type" extra: diamonds bought with
 * money, or beans bought with diamonds. In diamond mode the price list is fetched at creation, and
 * a tier tap stores that tier's price and id and opens the payment screen. When this instance gets
 * a new intent carrying "pay_encrypt", the purchase is completed with the stored id. In bean mode
 * a confirm dialog spends 1, 5 or 10 diamonds at 1000 beans each, after checking the diamond count
 * shown on screen. Both modes refresh the shown balances through getUserAsset, whose result
 * reaches the views through a Handler.
 */
package com.zaldefen.guess.business.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.component.dialog.niftymodaldialogeffects.lib.Effectstype;
import com.zaldefen.guess.business.common.component.dialog.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.DiamondPrice;
import com.zaldefen.guess.business.common.module.PayMoneyInfo;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.guess.ui.PublishGuessPriceActivity;
import com.zaldefen.guess.business.store.logic.ShoppingLogic;
import com.zaldefen.guess.business.store.logic.event.GoodsEventArgs;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;
import com.zaldefen.guess.framework.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ChargeDiamondActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mChargeDiamondLayout10;
    private LinearLayout mChargeDiamondLayout30;
    private LinearLayout mChargeDiamondLayout50;
    private Button mChargeDiamondButton10;
    private Button mChargeDiamondButton30;
    private Button mChargeDiamondButton50;
    /**
     * Null until getDiamondPriceList succeeds; entries keep server order and only the first three
     * are read.
     */
    private List<DiamondPrice> diamondPriceList;
    /**
     * Set by a tier tap in onClick and read later by shoppingDiamond, so it must still hold the
     * tapped tier when the payment result comes back through onNewIntent.
     */
    private String diamondId;

    /**
     * Only read in onCreate, where their default 0 fills the balance texts until getUserAsset
     * answers.
     */
    private long mSourceDiamond, mSourceBeans;
    private TextView mChargeDiamondNum;
    private TextView mChargeBeansNum;
    private LinearLayout mChargeBeansLayout1;
    private LinearLayout mChargeBeansLayout5;
    private LinearLayout mChargeBeansLayout10;
    private Button mChargeBeansButton1;
    private Button mChargeBeansButton5;
    private Button mChargeBeansButton10;
    /**
     * Either "source_diamond" or "source_beans"; any other value leaves both layouts as inflated
     * and makes onClick do nothing.
     */
    private String mSourceFlag;
    /**
     * Beans per diamond, e.g. spending 5 diamonds yields 5 * 1000 = 5000 beans.
     */
    private static final int BEANS_DIAMOND_RATE = 1000;

    /**
     * Diamond mode: the tier price passed as the pay amount. Bean mode: diamonds to spend. Async
     * callbacks read it when they fire, so a later tap changes what their toasts report.
     */
    private int mConsumeResource;
    private LinearLayout mChargeDiamondLayout;
    private LinearLayout mChargeBeansLayout;
    private String payEncrypt;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent() still returns the launch intent and its flags
        // for the 1001/1002 check. An intent without a non-empty token starts no purchase.
        payEncrypt = intent.getStringExtra("pay_encrypt");
        if (!StringUtil.isEmpty(payEncrypt)) {
            shoppingDiamond();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_diamond);
        mSourceFlag = getIntent().getStringExtra("type");

        mChargeDiamondNum = (TextView) findViewById(R.id.mine_charge_diamond_num);
        mChargeBeansNum = (TextView) findViewById(R.id.mine_charge_beans_num);
        mChargeBeansLayout = (LinearLayout) findViewById(R.id.mine_charge_beans_layout);
        mChargeBeansLayout1 = (LinearLayout) findViewById(R.id.mine_charge_beans_layout_1);
        mChargeBeansLayout5 = (LinearLayout) findViewById(R.id.mine_charge_beans_layout_5);
        mChargeBeansLayout10 = (LinearLayout) findViewById(R.id.mine_charge_beans_layout_10);
        mChargeBeansButton1 = (Button) findViewById(R.id.mine_charge_beans_1);
        mChargeBeansButton5 = (Button) findViewById(R.id.mine_charge_beans_5);
        mChargeBeansButton10 = (Button) findViewById(R.id.mine_charge_beans_10);

        mChargeDiamondLayout = (LinearLayout) findViewById(R.id.mine_charge_diamond_layout);
        mChargeDiamondLayout10 = (LinearLayout) findViewById(R.id.mine_charge_diamond_layout_10);
        mChargeDiamondLayout30 = (LinearLayout) findViewById(R.id.mine_charge_diamond_layout_30);
        mChargeDiamondLayout50 = (LinearLayout) findViewById(R.id.mine_charge_diamond_layout_50);
        mChargeDiamondButton10 = (Button) findViewById(R.id.mine_charge_diamond_10);
        mChargeDiamondButton30 = (Button) findViewById(R.id.mine_charge_diamond_30);
        mChargeDiamondButton50 = (Button) findViewById(R.id.mine_charge_diamond_50);

        // Shows 0 at first, since the source fields are never assigned; real values come from
        // getUserAsset.
        mChargeDiamondNum.setText(String.valueOf(mSourceDiamond));
        mChargeBeansNum.setText(String.valueOf(mSourceBeans));
        // Each row layout and its button share one handler, so tapping either starts the same
        // flow.
        mChargeBeansLayout1.setOnClickListener(this);
        mChargeBeansLayout5.setOnClickListener(this);
        mChargeBeansLayout10.setOnClickListener(this);
        mChargeBeansButton1.setOnClickListener(this);
        mChargeBeansButton5.setOnClickListener(this);
        mChargeBeansButton10.setOnClickListener(this);

        mChargeDiamondLayout10.setOnClickListener(this);
        mChargeDiamondLayout30.setOnClickListener(this);
        mChargeDiamondLayout50.setOnClickListener(this);
        mChargeDiamondButton10.setOnClickListener(this);
        mChargeDiamondButton30.setOnClickListener(this);
        mChargeDiamondButton50.setOnClickListener(this);

        // Prices are only fetched in diamond mode and arrive asynchronously, so taps made before
        // they land hit the size check in onClick.
        if ("source_diamond".equals(mSourceFlag)) {
            getDiamondPriceList();
            mChargeBeansLayout.setVisibility(View.GONE);
            mChargeDiamondLayout.setVisibility(View.VISIBLE);
        } else if ("source_beans".equals(mSourceFlag)) {
            mChargeBeansLayout.setVisibility(View.VISIBLE);
            mChargeDiamondLayout.setVisibility(View.GONE);
        }
        // Fetched in both modes; the bean purchase check reads the diamond text this fills in.
        getUserAsset();
        initActionBar();
    }

    @Override
    public void onClick(View v) {
        // Final so the dialog's button callback can use the same logic instance.
        final ShoppingLogic logic = (ShoppingLogic) LogicFactory.self().get(LogicFactory.Type.Store);
        // The diamond tiers map to list positions 0, 1 and 2 in server order. Until the list holds
        // at least three entries, no payment starts.
        if ("source_diamond".equals(mSourceFlag)) {
            if (diamondPriceList == null || diamondPriceList.size() < 3) {
                Alert.Toast(R.string.error_code_unknown);
                return;
            }
            // An id not listed here leaves the previous price and id in place and still opens the
            // payment screen.
            switch (v.getId()) {
                case R.id.mine_charge_diamond_layout_10:
                case R.id.mine_charge_diamond_10:
                    mConsumeResource = diamondPriceList.get(0).getPrice();
                    diamondId = diamondPriceList.get(0).getId();
                    break;
                case R.id.mine_charge_diamond_layout_30:
                case R.id.mine_charge_diamond_30:
                    mConsumeResource = diamondPriceList.get(1).getPrice();
                    diamondId = diamondPriceList.get(1).getId();
                    break;
                case R.id.mine_charge_diamond_layout_50:
                case R.id.mine_charge_diamond_50:
                    mConsumeResource = diamondPriceList.get(2).getPrice();
                    diamondId = diamondPriceList.get(2).getId();
                    break;
            }
            // Only the amount travels to the payment screen; the tier id stays in diamondId until
            // onNewIntent delivers the token.
            Intent payIntent = new Intent(getActivity(), UserPaymentActivity.class);
            PayMoneyInfo payMoneyInfo = new PayMoneyInfo();
            payMoneyInfo.setPayMoneyAmount(mConsumeResource);
            payIntent.putExtra("pay_info", payMoneyInfo);
            payIntent.putExtra("pay_source", 2);
            startActivity(payIntent);
        } else if ("source_beans".equals(mSourceFlag)) {
            // Values are diamonds to spend, not beans; the bean amount is derived with
            // BEANS_DIAMOND_RATE.
            switch (v.getId()) {
                case R.id.mine_charge_beans_layout_1:
                case R.id.mine_charge_beans_1:
                    mConsumeResource = 1;
                    break;
                case R.id.mine_charge_beans_layout_5:
                case R.id.mine_charge_beans_5:
                    mConsumeResource = 5;
                    break;
                case R.id.mine_charge_beans_layout_10:
                case R.id.mine_charge_beans_10:
                    mConsumeResource = 10;
                    break;
            }
            // For a 5-diamond tap the message reads cost, 5, diamond, buy, 5000, beans, then "?".
            final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
            dialogBuilder
                    .withTitle(null)
                    .withMessage(getString(R.string.tip_store_home_cost) + mConsumeResource
                            + getString(R.string.title_store_diamond)
                            + getString(R.string.tip_store_home_shopping)
                            + mConsumeResource * BEANS_DIAMOND_RATE + getString(R.string.title_store_beans) + "?")
                    .withDuration(700)
                    .withEffect(Effectstype.Fadein)
                    .isCancelableOnTouchOutside(false)
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(getActivity(),"buy_bean");
                            // Compares against the on-screen diamond text, not a fresh balance:
                            // with 3 shown and 5 chosen, only the short-of-diamonds toast appears
                            // and no request is sent.
                            if (Integer.parseInt(mChargeDiamondNum.getText().toString()) >= mConsumeResource) {
                                logic.shoppingBeans(mConsumeResource, createUIEventListener(new EventListener() {
                                    @Override
                                    public void onEvent(EventId id, EventArgs args) {
                                        OperErrorCode errorCode = ((StatusEventArgs) args).getErrCode();
                                        if (errorCode == OperErrorCode.Success) {
                                            Alert.Toast(getString(R.string.tip_store_home_shopping_success) + "，" +
                                                    getString(R.string.tip_store_get_currency) + mConsumeResource * BEANS_DIAMOND_RATE
                                                    + getString(R.string.title_store_beans));
                                            // The launch intent's flags must equal the value
                                            // exactly. With 1001 the bought beans (e.g. 10 * 1000
                                            // = 10000) go to PublishGuessPriceActivity and this
                                            // screen closes; with 1002 it just closes; any other
                                            // value keeps it open.
                                            switch (getIntent().getFlags()) {
                                                case 1001:
                                                    Intent singleIntent = new Intent(getActivity(), PublishGuessPriceActivity.class);
                                                    singleIntent.putExtra("beans_num", mConsumeResource * BEANS_DIAMOND_RATE);
                                                    singleIntent.addFlags(9527);
                                                    startActivity(singleIntent);
                                                    finish();
                                                    break;
                                                case 1002:
                                                    finish();
                                                    break;
                                            }
                                            getUserAsset();
                                        } else {
                                            Alert.Toast(getString(R.string.tip_store_home_shopping_fail));
                                        }
                                    }
                                }));
                            } else {
                                Alert.Toast(getString(R.string.tip_store_home_short_diamond));
                            }
                            // Dismissed as soon as the request is sent, without waiting for its
                            // result.
                            dialogBuilder.dismiss();
                        }
                    })
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                        }
                    })
                    .show();
        }
    }


    private void shoppingDiamond() {
        ShoppingLogic logic = (ShoppingLogic) LogicFactory.self().get(LogicFactory.Type.Store);
        // Pairs the id from the last tier tap with the token from the payment screen; the result
        // refreshes balances on success.
        logic.shoppingDiamonds(diamondId, payEncrypt, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                OperErrorCode errorCode = ((StatusEventArgs) args).getErrCode();
                if (errorCode == OperErrorCode.Success) {
                    Alert.Toast(getString(R.string.tip_store_home_shopping_success) + "，" +
                            getString(R.string.tip_store_get_currency) + mConsumeResource * 10
                            + getString(R.string.title_store_diamond));
                    getUserAsset();
                } else {
                    Alert.Toast(getString(R.string.tip_store_home_shopping_fail));
                }
            }
        }));
    }

    /**
     * Picks the title by mode; the icon area closes the screen.
     */
    private void initActionBar() {
        QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
        ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
        LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
        LinearLayout operationLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);
        back.setImageResource(R.drawable.ic_common_back);
        TextView title = null;
        if ("source_diamond".equals(mSourceFlag)) {
            title = actionBar.setTitle(getResources().getString(R.string.mine_charge_diamond));
        } else if ("source_beans".equals(mSourceFlag)) {
            title = actionBar.setTitle(getResources().getString(R.string.mine_charge_beans));
        }
        title.setTextColor(getResources().getColor(R.color.white));
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // INVISIBLE hides the operation area but keeps its space in the bar.
        operationLayout.setVisibility(View.INVISIBLE);
    }


    /**
     * Created during construction, so the no-argument Handler binds to that thread's Looper;
     * msg.obj must be a User.
     */
    private Handler mAssetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            User user = (User) msg.obj;
            // 显示钻石及贝壳余额
            mChargeDiamondNum.setText(String.valueOf(user.getDiamondBalance()));
            mChargeBeansNum.setText(String.valueOf(user.getScoreBalance()));
        }
    };

    /**
     * On failure nothing is posted and the shown balances stay as they were.
     */
    private void getUserAsset() {
        UserLogic logic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
        logic.getAsset(createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                UserEventArgs userEventArgs = (UserEventArgs) args;
                OperErrorCode errorCode = userEventArgs.getErrCode();
                if (errorCode == OperErrorCode.Success) {
                    // The update is queued on mAssetHandler rather than done here, so the
                    // TextViews change on the handler's thread.
                    Message message = new Message();
                    message.obj = userEventArgs.getResult();
                    mAssetHandler.sendMessage(message);
                }
            }
        }));
    }

    /**
     * On failure the list stays null, so every diamond tap keeps showing the unknown-error toast.
     */
    private void getDiamondPriceList() {
        ShoppingLogic logic = (ShoppingLogic) LogicFactory.self().get(LogicFactory.Type.Store);
        logic.getDiamondPriceList(createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                GoodsEventArgs goodsEventArgs = (GoodsEventArgs) args;
                OperErrorCode errorCode = goodsEventArgs.getErrCode();
                if (errorCode == OperErrorCode.Success) {
                    diamondPriceList = goodsEventArgs.getDiamondPriceList();
                }
            }
        }));
    }
}
