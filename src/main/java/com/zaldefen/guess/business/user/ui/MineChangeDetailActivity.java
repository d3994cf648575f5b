/*
 * Shows the details of one bonus history record that MineChangeActivity passes as a serializable
 * extra under the key "type": amount, name, time, trade number and balance. All fields are filled
 * once in onCreate, and nothing reloads them afterwards.
 */
package com.zaldefen.guess.business.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.module.BonusHistory;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.util.DateTimeUtil;

import java.util.Date;

public class MineChangeDetailActivity extends BaseActivity {

	private TextView mChangeDetailValue;
	private TextView mChangeDetailType;
	private TextView mChangeDetailTime;
	private TextView mChangeDetailTradeId;
	private TextView mChangeDetailBalance;
	private BonusHistory mBonusHistory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_change_detail);
		initActionBar();
		// The record must be present in the launching intent; without it mBonusHistory is null and
		// the getter calls below throw.
		mBonusHistory = (BonusHistory)getIntent().getSerializableExtra("type");
		mChangeDetailValue = (TextView)findViewById(R.id.change_detail_value);
		mChangeDetailType = (TextView)findViewById(R.id.change_detail_type);
		mChangeDetailTime = (TextView)findViewById(R.id.change_detail_time);
		mChangeDetailTradeId = (TextView)findViewById(R.id.change_detail_trade_id);
		mChangeDetailBalance = (TextView)findViewById(R.id.change_detail_balance);
		// Unlike the list row, the amount is shown as plain String.valueOf output with no "+ "
		// prefix, so 5 shows as "5".
		mChangeDetailValue.setText(String.valueOf(mBonusHistory.getAmount()));
		mChangeDetailType.setText(mBonusHistory.getName());
		// The same rule as the list applies here: createTime must parse as epoch milliseconds, or
		// Long.parseLong throws.
		mChangeDetailTime.setText(DateTimeUtil.formatLongDate(new Date(Long.parseLong(mBonusHistory.getCreateTime()))));
		mChangeDetailTradeId.setText(mBonusHistory.getTradeNumber());
		mChangeDetailBalance.setText(String.valueOf(mBonusHistory.getBalance()));
	}
	private void initActionBar() {
		QCActionBar bar = (QCActionBar) this.findViewById(R.id.action_bar);
		ImageView imgLeft = (ImageView) bar.findViewById(R.id.bar_left);
		LinearLayout rlBack = ((LinearLayout)bar.findViewById(R.id.iconLinear));
		LinearLayout operatorLin = (LinearLayout)bar.findViewById(R.id.operatorLinear);
		imgLeft.setImageResource(R.drawable.ic_common_back);
		TextView titleView = bar.setTitle(this.getResources().getString(R.string.title_change_detail));
		titleView.setTextColor(this.getResources().getColor(R.color.user_text_color));
		rlBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MineChangeDetailActivity.this.finish();
			}
		});
		// The operator area is hidden but still takes its space in the bar.
		operatorLin.setVisibility(View.INVISIBLE);
	}
}
