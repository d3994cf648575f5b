/*
 * Shows one coupon passed in through the intent's coupon extra: background image, name,
 * description, value, expiry, a status label and a redeem code with its QR image. Everything is
 * read once in onCreate, so the extra must be present and hold a GuessPrice.
 */
package com.zaldefen.guess.business.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.module.GuessPrice;
import com.zaldefen.guess.business.main.ui.zxing.QRGenerateUtil;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.util.StringUtil;
import com.zaldefen.guess.util.ImageManager;

public class CouponDetailActivity extends BaseActivity {
    private GuessPrice mCouponDetailInfo;

    private ImageView mCouponDetailBg;
    private TextView mCouponDetailName;
    private TextView mCouponDetailDescription;
    private TextView mCouponDetailValue;
    private TextView mCouponDetailExpireTime;
    private TextView mCouponDetailStatus;
    private TextView mCouponDetailQrCode;
    private ImageView mCouponDetailQrCodeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        mCouponDetailInfo = (GuessPrice)getIntent().getSerializableExtra("coupon");

        mCouponDetailBg = (ImageView)findViewById(R.id.user_coupon_detail_bg);
        mCouponDetailName = (TextView)findViewById(R.id.user_coupon_detail_name);
        mCouponDetailDescription = (TextView)findViewById(R.id.user_coupon_detail_description);
        mCouponDetailValue = (TextView)findViewById(R.id.user_coupon_detail_value);
        mCouponDetailExpireTime = (TextView)findViewById(R.id.user_coupon_detail_expire_time);
        mCouponDetailStatus = (TextView)findViewById(R.id.user_coupon_detail_status);
        mCouponDetailQrCode = (TextView)findViewById(R.id.user_coupon_detail_qr_code);
        mCouponDetailQrCodeImage = (ImageView)findViewById(R.id.user_coupon_detail_qr_code_image);

        // The background is loaded only when a URL is given; otherwise the layout's own background
        // stays.
        if (!TextUtils.isEmpty(mCouponDetailInfo.getBgUrl())) {
            ImageManager.displayImageDefault(mCouponDetailInfo.getBgUrl(), mCouponDetailBg);
        }
        mCouponDetailName.setText(mCouponDetailInfo.getBenefitName());
        mCouponDetailDescription.setText(mCouponDetailInfo.getBenefitDescription());
        mCouponDetailValue.setText(mCouponDetailInfo.getValue());
        mCouponDetailExpireTime.setText(mCouponDetailInfo.getExpireTime());
        String couponStatusStr = null;

        // Status 0, 1 and 2 map to the unused, used and expired labels; any other value leaves the
        // string null, so the status text is empty.
        switch (mCouponDetailInfo.getBenefitStatus()) {
            case 0:
                couponStatusStr = getString(R.string.coupon_status_not_use);
                break;
            case 1:
                couponStatusStr = getString(R.string.coupon_status_had_used);
                break;
            case 2:
                couponStatusStr = getString(R.string.coupon_status_out_date);
                break;
        }
        mCouponDetailStatus.setText(couponStatusStr);
        // The code text is set only when the layout has that view and the code does not contain
        // uguess; otherwise the view keeps its layout text.
        if (mCouponDetailQrCode != null && mCouponDetailInfo.getConsumeCode() != null
                && mCouponDetailInfo.getConsumeCode().indexOf("uguess") < 0) {
            mCouponDetailQrCode.setText(mCouponDetailInfo.getConsumeCode());
        }
        // A supplied QR image URL takes priority; without one, a QR is drawn locally from the
        // request string built from the consume code.
        if (!StringUtil.isEmpty(mCouponDetailInfo.getConsumeUrl())) {
            ImageManager.displayImageDefault(mCouponDetailInfo.getConsumeUrl(), mCouponDetailQrCodeImage);
        } else {
            QRGenerateUtil.generateQr(QRGenerateUtil.getCodeRequestString(mCouponDetailInfo.getConsumeCode()), mCouponDetailQrCodeImage);
        }
    }
}
