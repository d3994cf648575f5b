/*
 * Shows the user's purchase history in a pull-to-refresh list. The activity owns one list that the
 * adapter reads directly. getShoppingLogList asks UserLogic for entries and, in its callback,
 * either replaces the list (request time 0) or appends to it (request carrying a time), then
 * notifies the adapter and stops the refresh indicator. A pull sends a request with no time set,
 * while toLastRefresh sends the time of the last shown entry. Each row shows the time, image,
 * address, contact, goods name and a price with a currency label.
 */
package com.zaldefen.guess.business.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.GeneralSwipeListView;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.ShoppingLog;
import com.zaldefen.guess.business.store.ui.component.RoundCornerImageView;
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

public class ShoppingLogActivity extends BaseActivity {
	/**
	 * Shared with the adapter by reference. The callback changes it in place and must call
	 * notifyDataSetChanged afterwards.
	 */
	private List<ShoppingLog> mShoppingLogSourceList;
	private GeneralSwipeListView mShoppingLogListView;
	private ShoppingLogAdapter mShoppingLogAdapter;

	/**
	 * Created in the constructor so the list exists before onCreate binds the adapter to it.
	 */
	public ShoppingLogActivity() {
		mShoppingLogSourceList = new ArrayList<ShoppingLog>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_log);

		mShoppingLogListView = (GeneralSwipeListView) findViewById(R.id.store_shopping_log_list);
		mShoppingLogAdapter = new ShoppingLogAdapter(this, R.layout.layout_shopping_log_item, mShoppingLogSourceList);
		mShoppingLogListView.setAdapter(mShoppingLogAdapter);

		// The first load starts right after the adapter is attached, using a log object whose time
		// is not set.
		ShoppingLog shoppingLog = new ShoppingLog();
		getShoppingLogList(shoppingLog);

		mShoppingLogListView.setonRefreshListener(new GeneralSwipeListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				ShoppingLog shoppingLog = new ShoppingLog();
				getShoppingLogList(shoppingLog);
			}

			@Override
			public void toLastRefresh() {
				// load entries older than the last one shown
				ShoppingLog shoppingLog = new ShoppingLog();
				// With an empty list there is no entry to take a time from, so no request is sent.
				if (mShoppingLogSourceList.size() > 0) {
					// The last entry's time is the cursor. For example, if the last row has time
					// 1500, the request carries 1500 and the callback appends the reply below it.
					shoppingLog.setShoppingTimeSec(mShoppingLogSourceList.get(mShoppingLogSourceList.size() - 1).getShoppingTimeSec());

					getShoppingLogList(shoppingLog);
				}
			}
		});

		initActionBar();
	}

	/**
	 * shoppingLog is final so the callback can read the same object's time to choose between
	 * reload and append.
	 */
	private void getShoppingLogList(final ShoppingLog shoppingLog) {
		UserLogic logic = (UserLogic) (LogicFactory.self().get(LogicFactory.Type.User));
		logic.getShoppingLog(shoppingLog, createUIEventListener(new EventListener() {

			@Override
			public void onEvent(EventId id, EventArgs args) {

				UserEventArgs eventArgs = (UserEventArgs) args;
				OperErrorCode errorCode = eventArgs.getErrCode();

				if (errorCode == OperErrorCode.Success) {
					// A time of 0 means a full reload, so the list is cleared before adding to
					// avoid duplicate rows.
					if (shoppingLog.getShoppingTimeSec() == 0) {
						mShoppingLogSourceList.clear();
						mShoppingLogSourceList.addAll(eventArgs.getShoppingLogList());
						mShoppingLogAdapter.notifyDataSetChanged();
						mShoppingLogListView.onRefreshComplete();
					} else {
						mShoppingLogSourceList.addAll(eventArgs.getShoppingLogList());
						mShoppingLogAdapter.notifyDataSetChanged();
						mShoppingLogListView.onRefreshComplete();
					}
				} else {
					// On failure the list is kept as it is, but the refresh indicator is still
					// stopped.
					mShoppingLogListView.onRefreshComplete();
				}
			}
		}));
	}

	private void initActionBar() {
		QCActionBar actionBar = (QCActionBar) findViewById(R.id.store_shopping_log_action_bar);
		ImageView iconImage = (ImageView) actionBar.findViewById(R.id.bar_left);
		LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
		LinearLayout operatorLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);
		TextView title = (TextView) actionBar.findViewById(R.id.title);

		title.setText(getResources().getString(R.string.mine_shopping_log));
		iconImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_common_back));
		operatorLayout.setVisibility(View.INVISIBLE);

		iconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	/**
	 * Row adapter over the activity's list. It keeps each row's child views in a LogHolder stored
	 * as the view tag, so recycled rows skip findViewById.
	 */
	private class ShoppingLogAdapter extends ArrayAdapter<ShoppingLog> {
		private int resourceId;
		/**
		 * Shared across rows, but reassigned in every getView before use, so no value carries over
		 * from one row to the next.
		 */
		private String prefix;

		public ShoppingLogAdapter(Context context, int textViewResourceId, List<ShoppingLog> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShoppingLog currentLog = getItem(position);
			View view;
			LogHolder logHolder;
			// A row is inflated and its holder filled only when there is no recycled view;
			// otherwise the holder stored as the tag is reused.
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(resourceId, null);
				logHolder = new LogHolder();
				logHolder.shoppingTime = (TextView) view.findViewById(R.id.store_shopping_log_time);
				logHolder.shoppingImage = (RoundCornerImageView) view.findViewById(R.id.store_shopping_log_image);
				logHolder.address = (TextView) view.findViewById(R.id.store_shopping_log_address);
				logHolder.phone = (TextView) view.findViewById(R.id.store_shopping_log_phone);
				logHolder.receiver = (TextView) view.findViewById(R.id.store_shopping_log_receiver);
				logHolder.shoppingName = (TextView) view.findViewById(R.id.store_shopping_log_name);
				logHolder.shoppingValue = (TextView) view.findViewById(R.id.store_shopping_log_value);
				logHolder.status = (TextView) view.findViewById(R.id.store_shopping_log_status);
				view.setTag(logHolder);
			} else {
				view = convertView;
				logHolder = (LogHolder) view.getTag();
			}

			// Price type 0 gets the beans label and every other type the diamond label. For
			// example, price 300 with type 0 shows 300 followed by the beans text.
			prefix = currentLog.getGoods().getPriceType() == 0 ? getString(R.string.title_store_beans) : getString(R.string.title_store_diamond);

			logHolder.shoppingTime.setText(currentLog.getShoppingTimeStr());

			ImageManager.displayImageDefault(currentLog.getGoods().getImageUrl(), logHolder.shoppingImage);
			// The goods and address of each log are read without checks, so every entry must
			// include both.
			logHolder.address.setText(getString(R.string.title_store_address) + currentLog.getAddress().getDetailAddress());
			logHolder.phone.setText(currentLog.getAddress().getCellNum());
			logHolder.receiver.setText(currentLog.getAddress().getReceiver());
			logHolder.shoppingName.setText(currentLog.getGoods().getName());
			logHolder.shoppingValue.setText(currentLog.getGoods().getPrice() + prefix);

			return view;
		}

		/**
		 * Holds the child views of one row; one is created per inflated view.
		 */
		class LogHolder {
			TextView shoppingTime;
			RoundCornerImageView shoppingImage;
			TextView address;
			TextView phone;
			TextView receiver;
			TextView shoppingName;
			TextView shoppingValue;
			TextView status;
		}
	}

}
