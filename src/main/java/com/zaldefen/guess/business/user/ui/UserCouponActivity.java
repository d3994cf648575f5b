/*
 * Shows a list of the user's benefits, choosing which list by the "type" string extra, "coupon" or
 * "resource". onCreate reads that flag and binds an adapter over the shared mCouponSourceList.
 * getSourceList then asks UserLogic for the matching list; its listener refills that same list and
 * notifies the adapter, or shows the no-data view on an error code. Tapping a row opens
 * CouponDetailActivity with the tapped GuessPrice. The adapter reads the same flag to decide
 * whether each row shows a count.
 */
package com.zaldefen.guess.business.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.CircleImageView;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.GuessPrice;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class UserCouponActivity extends BaseActivity {

    /**
     * Matched against getBenefitStatus() in the adapter: 1 shows the used stamp, 2 the expired
     * stamp, 0 hides the stamp.
     */
    private static final int COUPON_NOT_USE = 0;
    private static final int COUPON_HAD_USED = 1;
    private static final int COUPON_OUT_DATE = 2;

    private ListView mCouponListView;
    private CouponAdapter mCouponAdapter;
    private RelativeLayout mCouponNoData;
    /**
     * Taken from the "type" extra, this picks the data request, the bar title and whether rows
     * show a count.
     */
    private String mCouponSourceFlag;
    /**
     * Handed to the adapter in onCreate, so the listeners must refill this same instance rather
     * than assign a new list, or the adapter would keep showing the old rows.
     */
    private List<GuessPrice> mCouponSourceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_coupon);

        mCouponSourceFlag = getIntent().getStringExtra("type");
        mCouponListView = (ListView) findViewById(R.id.user_coupon_list_view);
        mCouponNoData = (RelativeLayout)findViewById(R.id.user_coupon_no_data);
        // The adapter has to exist before getSourceList runs, because the result listeners call
        // notifyDataSetChanged on it.
        mCouponAdapter = new CouponAdapter(this, R.layout.layout_user_coupon_item, mCouponSourceList);
        mCouponListView.setAdapter(mCouponAdapter);
        mCouponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read back through the adapter, so it is the GuessPrice held in
                // mCouponSourceList at that position.
                GuessPrice currentCoupon = (GuessPrice)(parent.getAdapter().getItem(position));
                Intent intent = new Intent(UserCouponActivity.this, CouponDetailActivity.class);
                // The detail screen receives the tapped item under the "coupon" key.
                intent.putExtra("coupon", currentCoupon);
                UserCouponActivity.this.startActivity(intent);
            }
        });
        // Fetching starts only after the adapter and list view are set up, so the listener can
        // fill and refresh them whenever it fires.
        getSourceList();

        initActionBar();
    }

    /**
     * Sets the back icon, makes the icon area call finish(), hides the operation area, and picks
     * the title from mCouponSourceFlag.
     */
    private void initActionBar() {
        QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
        ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
        LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
        LinearLayout operationLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);
        back.setImageResource(R.drawable.ic_common_back);

        TextView title = null;
        // The TextView returned by setTitle is kept so it can be recoloured white below.
        if ("coupon".equals(mCouponSourceFlag)) {
            title = actionBar.setTitle(getResources().getString(R.string.title_mine_coupon));
        } else if ("resource".equals(mCouponSourceFlag)) {
            title = actionBar.setTitle(getResources().getString(R.string.user_purse_mine_resource));
        }

        title.setTextColor(getResources().getColor(R.color.white));
        // The click is bound to the whole icon layout, so the tap target is that layout rather
        // than just the back image.
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // INVISIBLE hides the right-hand area but keeps its space in the bar.
        operationLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends one of two UserLogic requests depending on the flag; with any other flag value nothing
     * is requested and the list stays empty.
     */
    private void getSourceList() {
        if ("coupon".equals(mCouponSourceFlag)) {
            // For coupons, the query sets only benefitGoodsType, to 0, as the condition passed to
            // getUserBenefitList.
            GuessPrice queryCondition = new GuessPrice();
            queryCondition.setBenefitGoodsType(0);
            UserLogic logic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
            logic.getUserBenefitList(queryCondition, this.createUIEventListener(new EventListener() {
                @Override
                public void onEvent(EventId id, EventArgs arg1) {
                    UserEventArgs args = (UserEventArgs)arg1;
                    OperErrorCode errorCode = args.getErrCode();
                    // On Success the list replaces the no-data view. The rows are cleared before
                    // addAll, so a repeated response replaces the rows instead of duplicating
                    // them. Any other error code shows the no-data view and hides the list.
                    if (errorCode == OperErrorCode.Success) {
                        mCouponNoData.setVisibility(View.GONE);
                        mCouponListView.setVisibility(View.VISIBLE);
                        mCouponSourceList.clear();
                        // Coupons come from getBenefitList, while the resource branch below reads
                        // getGuessPrices instead.
                        List<GuessPrice> benefitList = args.getBenefitList();
                        mCouponSourceList.addAll(benefitList);
                        mCouponAdapter.notifyDataSetChanged();
                    } else {
                        mCouponNoData.setVisibility(View.VISIBLE);
                        mCouponListView.setVisibility(View.GONE);
                    }
                }
            }));
        } else if ("resource".equals(mCouponSourceFlag)) {
            UserLogic logic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
            // Unlike the coupon branch, this request takes no query condition.
            logic.getUserBenefitPriceList(this.createUIEventListener(new EventListener() {
                @Override
                public void onEvent(EventId id, EventArgs arg1) {
                    UserEventArgs args = (UserEventArgs)arg1;
                    OperErrorCode errorCode = args.getErrCode();
                    if (errorCode == OperErrorCode.Success) {
                        mCouponNoData.setVisibility(View.GONE);
                        mCouponListView.setVisibility(View.VISIBLE);
                        mCouponSourceList.clear();
                        List<GuessPrice> benefitList = args.getGuessPrices();
                        mCouponSourceList.addAll(benefitList);
                        mCouponAdapter.notifyDataSetChanged();
                    } else {
                        mCouponNoData.setVisibility(View.VISIBLE);
                        mCouponListView.setVisibility(View.GONE);
                    }
                }
            }));
        }
    }

    /**
     * An ArrayAdapter over GuessPrice that inflates the given row layout and caches that row's
     * child views in a CouponHolder stored as the view's tag.
     */
    private class CouponAdapter extends ArrayAdapter<GuessPrice> {

        /**
         * This is the row layout id, saved so getView can inflate it.
         */
        private int resourceId;

        public CouponAdapter(Context context, int resource, List<GuessPrice> objects) {
            super(context, resource, objects);
            this.resourceId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GuessPrice currentCoupon = getItem(position);
            View view = null;
            CouponHolder couponHolder = null;

            // New rows are inflated and their child views looked up once. Recycled rows reuse the
            // holder from their tag, so each field below has to be set on every call, or values
            // from the item shown earlier remain.
            if (convertView == null) {
                // Because the parent is null, the layout params of the row root from XML are not
                // applied.
                view = LayoutInflater.from(UserCouponActivity.this).inflate(this.resourceId, null);
                couponHolder = new CouponHolder();
                couponHolder.couponLogo = (CircleImageView) view.findViewById(R.id.user_coupon_logo);
                couponHolder.couponName = (TextView) view.findViewById(R.id.user_coupon_name);
                couponHolder.couponNum = (TextView) view.findViewById(R.id.user_coupon_num);
                couponHolder.couponValue = (TextView) view.findViewById(R.id.user_coupon_value);
                couponHolder.couponExpireTime = (TextView) view.findViewById(R.id.user_coupon_expire_time);
                couponHolder.couponUsedFlag = (ImageView) view.findViewById(R.id.user_coupon_used_flag);
                couponHolder.topLayout = (LinearLayout) view.findViewById(R.id.user_coupon_top);
                couponHolder.bottomLayout = (LinearLayout) view.findViewById(R.id.user_coupon_bottom);
                couponHolder.couponBackground = (ImageView) view.findViewById(R.id.user_coupon_bg);
                couponHolder.couponTransparentBg = view.findViewById(R.id.user_coupon_transparent_bg);

                view.setTag(couponHolder);
            } else {
                view = convertView;
                couponHolder = (CouponHolder) view.getTag();
            }

            // When the item has no logo URL, the logo is cleared so a recycled row does not keep
            // the previous item's image.
            if (!TextUtils.isEmpty(currentCoupon.getLogoUrl())) {
                ImageManager.displayImageDefault(currentCoupon.getLogoUrl(), couponHolder.couponLogo);
            } else {
                couponHolder.couponLogo.setImageDrawable(null);
            }
            // Coupons hide the count. Resources show getPriceNum as text, so a value of 3 shows as
            // "3".
            if ("coupon".equals(mCouponSourceFlag)) {
                couponHolder.couponNum.setVisibility(View.GONE);
            } else {
                couponHolder.couponNum.setText(String.valueOf(currentCoupon.getPriceNum()));
                couponHolder.couponNum.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(currentCoupon.getBgUrl())) {
                ImageManager.displayImageDefault(currentCoupon.getBgUrl(), couponHolder.couponBackground);
            } else {
                // Without a background URL, a colour resource is set as the image instead.
                couponHolder.couponBackground.setImageResource(R.color.user_coupon_bg);
            }

            couponHolder.couponName.setText(currentCoupon.getBenefitName());
            couponHolder.couponValue.setText(currentCoupon.getValue());
            couponHolder.couponExpireTime.setText(currentCoupon.getExpireTime());

            switch (currentCoupon.getBenefitStatus()) {
                case COUPON_HAD_USED:
                    couponHolder.couponUsedFlag.setImageResource(R.drawable.ic_user_coupon_used);
                    couponHolder.couponUsedFlag.setVisibility(View.VISIBLE);
                    break;
                case COUPON_OUT_DATE:
                    couponHolder.couponUsedFlag.setImageResource(R.drawable.ic_user_coupon_out_date);
                    couponHolder.couponUsedFlag.setVisibility(View.VISIBLE);
                    break;
                case COUPON_NOT_USE:
                    couponHolder.couponUsedFlag.setVisibility(View.GONE);
                    break;
            }

            // Position 0 shows only the top part, the last position only the bottom part, and the
            // rest neither. With 5 rows, row 0 gets the top, row 4 the bottom, and rows 1 to 3
            // neither. A single row matches the first case, so it shows the top part only.
            if (position == 0) {
                couponHolder.topLayout.setVisibility(View.VISIBLE);
                couponHolder.bottomLayout.setVisibility(View.GONE);
            } else if (position == (getCount() - 1)) {
                couponHolder.bottomLayout.setVisibility(View.VISIBLE);
                couponHolder.topLayout.setVisibility(View.GONE);
            } else {
                couponHolder.topLayout.setVisibility(View.GONE);
                couponHolder.bottomLayout.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Holds references to one row's child views, filled in once when that row is inflated.
         */
        class CouponHolder {
            CircleImageView couponLogo;
            TextView couponName;
            TextView couponNum;
            TextView couponValue;
            TextView couponExpireTime;
            ImageView couponUsedFlag;
            LinearLayout topLayout;
            LinearLayout bottomLayout;
            ImageView couponBackground;
            View couponTransparentBg;
        }
    }
}
