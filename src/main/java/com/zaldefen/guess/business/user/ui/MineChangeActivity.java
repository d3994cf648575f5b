/*
 * Shows the user's change balance, which the launching screen passes in, above a list of bonus
 * history records fetched from UserLogic. The list reloads on every resume. The records sit in one
 * list object that the adapter also holds, so a successful fetch refills that list in place and
 * notifies the adapter. Tapping a row opens MineChangeDetailActivity with the tapped record. Rows
 * come from an inner ArrayAdapter that reuses recycled views through a holder kept in each view's
 * tag.
 */
package com.zaldefen.guess.business.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.BonusHistory;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MineChangeActivity extends BaseActivity {
    private TextView mBonusBalance;
    private TextView mBonusIn;
    private TextView mBonusOut;
    private ListView mRecordListView;
    private String mBonusBalanceNum;
    private RecordAdapter mRecordAdapter;
    /**
     * ArrayAdapter keeps this exact list as its backing data, so it must only be changed in place
     * (clear/addAll); assigning a new list would leave the adapter showing the old one.
     */
    private List<BonusHistory> mBonusHistoryList = new ArrayList<BonusHistory>();
    private TextView mBonusNoHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_change);
        // The balance arrives as a ready-made string under the key "bonus_history"; if the extra
        // is absent, getStringExtra returns null and the concatenation below shows the text
        // "null".
        mBonusBalanceNum = getIntent().getStringExtra("bonus_history");
        initActionBar();
        // 获取界面控件信息
        mRecordListView = (ListView) findViewById(R.id.mine_change_record);
        mBonusBalance = (TextView) findViewById(R.id.mine_change_balance);
        mBonusNoHistory = (TextView) findViewById(R.id.mine_change_no_history);
        mBonusBalance.setText(getString(R.string.user_purse_mine_change_balance) + mBonusBalanceNum);
        mRecordAdapter = new RecordAdapter(this, R.layout.layout_change_record, mBonusHistoryList);
        mRecordListView.setAdapter(mRecordAdapter);
        mRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's record is read back from the adapter by position and sent under the
                // key "type", which MineChangeDetailActivity reads with getSerializableExtra.
                BonusHistory mBonusHistory = (BonusHistory) parent.getAdapter().getItem(position);
                Intent intent = new Intent(MineChangeActivity.this, MineChangeDetailActivity.class);
                intent.putExtra("type", mBonusHistory);
                startActivity(intent);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the records each time the screen returns
        // to the foreground, for example after going back from the detail screen.
        getBonusHistory();
    }

    private void initActionBar() {
        QCActionBar bar = (QCActionBar) this.findViewById(R.id.action_bar);
        ImageView imgLeft = (ImageView) bar.findViewById(R.id.bar_left);
        LinearLayout rlBack = ((LinearLayout) bar.findViewById(R.id.iconLinear));
        LinearLayout operatorLin = (LinearLayout) bar.findViewById(R.id.operatorLinear);
        imgLeft.setImageResource(R.drawable.ic_common_back);
        TextView titleView = bar.setTitle(this.getResources().getString(R.string.user_purse_mine_change));
        titleView.setTextColor(this.getResources().getColor(R.color.white));

        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MineChangeActivity.this.finish();
            }
        });
        // INVISIBLE hides the right-hand operator area but keeps its space in the bar layout,
        // unlike GONE.
        operatorLin.setVisibility(View.INVISIBLE);
    }

    /**
     * Asks the shared UserLogic instance for the history; the callback either replaces the rows or
     * keeps them, and then sets the empty-state label.
     */
    private void getBonusHistory() {
        UserLogic mUserLogic;
        mUserLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
        mUserLogic.getBonusHistory(createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId eventId, EventArgs args) {
                UserEventArgs mEventArgs = (UserEventArgs) args;
                OperErrorCode errCode = mEventArgs.getErrCode();
                // The empty-state label shows only when no rows are present. A failure leaves the
                // earlier rows in place.
                if (errCode == OperErrorCode.Success) {
                    // Clearing before addAll swaps the whole result in, so a record that is no
                    // longer returned disappears and repeated resumes do not pile up duplicates.
                    mBonusHistoryList.clear();
                    mBonusHistoryList.addAll(mEventArgs.getBonusHistoryList());
                    mRecordAdapter.notifyDataSetChanged();
                    mBonusNoHistory.setVisibility(mBonusHistoryList.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    mBonusNoHistory.setVisibility(mBonusHistoryList.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        }));
    }

    /**
     * Binds each BonusHistory to a row built from the layout resource given at construction.
     */
    private class RecordAdapter extends ArrayAdapter<BonusHistory> {
        private int resourceId;

        public RecordAdapter(Context context, int resource, List<BonusHistory> objects) {
            super(context, resource, objects);
            resourceId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BonusHistory currentBonusHistory = getItem(position);
            View view;
            BonusHistoryHolder bonusHistoryHolder;
            // A row view is inflated only when the ListView has no recycled view to offer; a
            // recycled view already carries its holder in its tag, so the findViewById lookups run
            // once per inflated view.
            if (convertView == null) {
                view = LayoutInflater.from(getActivity()).inflate(resourceId, null);
                bonusHistoryHolder = new BonusHistoryHolder();
                bonusHistoryHolder.bonusName = (TextView) view.findViewById(R.id.bonus_name);
                bonusHistoryHolder.bonusTime = (TextView) view.findViewById(R.id.bonus_time);
                bonusHistoryHolder.bonusAmount = (TextView) view.findViewById(R.id.bonus_amount);
                view.setTag(bonusHistoryHolder);
            } else {
                view = convertView;
                bonusHistoryHolder = (BonusHistoryHolder) view.getTag();
            }
            bonusHistoryHolder.bonusName.setText(currentBonusHistory.getName());
            // createTime must be a decimal string of epoch milliseconds; Long.parseLong throws
            // NumberFormatException for null or non-numeric text.
            bonusHistoryHolder.bonusTime.setText(DateTimeUtil.formatLongDate(new Date(Long.parseLong(currentBonusHistory.getCreateTime()))));
            // Non-negative amounts get an explicit "+ " prefix and negative ones keep their own
            // minus sign, so 5 shows as "+ 5", 0 as "+ 0" and -3 as "-3".
            bonusHistoryHolder.bonusAmount.setText((currentBonusHistory.getAmount()) >= 0 ? "+ " + currentBonusHistory.getAmount() : "" + currentBonusHistory.getAmount());
            return view;
        }

        /**
         * Caches the three row TextViews so a recycled row can be rebound without searching its
         * view tree again.
         */
        class BonusHistoryHolder {
            TextView bonusName;
            TextView bonusTime;
            TextView bonusAmount;
        }
    }
}
