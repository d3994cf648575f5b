/*
 * Lets the user pick one of their own tickets and hands it back to the calling screen. onCreate
 * only sends the request through the user logic. The layout is chosen when the response arrives:
 * the list layout on Success, the empty layout otherwise, and the action bar is wired after either
 * one. Tapping a row returns that GuessPrice under "choose_ticket_key" with RESULT_OK and
 * finishes.
 */
package com.zaldefen.guess.business.guess.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaldefen.guess.R;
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

import java.util.List;

public class ChooseTicketActivity extends BaseActivity {
	/**
	 * Created only inside the Success branch, so it and the list view stay null when the empty
	 * layout is shown.
	 */
	private TicketListViewAdapter ticketListViewAdapter;
	/**
	 * Set from the response, and the same list instance is given to the adapter, so the row at
	 * position N and element N here are the same ticket.
	 */
	private List<GuessPrice> guessPriceList;
	// View
    private ListView ticketListView;
    private ScrollView ticketScrollView;
	
	
	/**
	 * 根据返回数据直接显示相对应的布局，不用无数据无网络的判断,无状态编写组件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No setContentView here; the layout is set inside the response callback, once the outcome
		// is known.
		getUserBenefitPriceList();
	}

	/**
	 * Finds the bar inside whatever layout is current, so it must run after setContentView; the
	 * callback calls it after both layout branches. The right-side container gets a click handler
	 * that does nothing.
	 */
	private void initActionBar() {
		QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
		ImageView leftIv = (ImageView) actionBar.findViewById(R.id.bar_left);
		LinearLayout leftLinear = (LinearLayout) actionBar
				.findViewById(R.id.iconLinear);
		LinearLayout rightLinear = (LinearLayout) actionBar
				.findViewById(R.id.operatorLinear);

		leftIv.setImageResource(R.drawable.ic_common_back);
		TextView title = actionBar.setTitle(getResources().getString(
				R.string.title_guess_choose_ticket));
		title.setTextColor(getResources().getColor(R.color.user_text_color));
		leftLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

	}

	// 获取用户门票列表
	private void getUserBenefitPriceList() {
		UserLogic logic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
		logic.getUserBenefitPriceList(new EventListener() {

			@Override
			public void onEvent(EventId eventId, EventArgs argus) {
				// Ends the indicator started by startLoading below, on success and on failure
				// alike.
				stopLoading();
				UserEventArgs usePriceArgs = (UserEventArgs) argus;
				OperErrorCode errCode = usePriceArgs.getErrCode();
				if (errCode == OperErrorCode.Success) {
					// 正常显示
					setContentView(R.layout.activity_choose_ticket);
					 ticketScrollView=(ScrollView) findViewById(R.id.ticket_scroll_view);
					 ticketListView = (ListView) findViewById(R.id.guess_choose_ticket_list_view);
					 ticketListViewAdapter = new TicketListViewAdapter();
					 ticketListView.setAdapter(ticketListViewAdapter);
					 ticketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Hands the tapped ticket back to the screen that asked for one.
							setResult(RESULT_OK, new Intent().putExtra("choose_ticket_key", guessPriceList.get(position)));
							finish();
						}
					 });
					 ticketScrollView.smoothScrollTo(0, 0); //用户ScroolView滚动到顶端
					// Assigned before setGuessPrices so that the adapter and the row click
					// listener share one list.
					guessPriceList=usePriceArgs.getGuessPrices(); 
					
					ticketListViewAdapter.setGuessPrices(guessPriceList);
					ticketListViewAdapter.notifyDataSetChanged();
					
					
				} else {
					// 无数据的显示
					setContentView(R.layout.activity_choose_ticket_null);
				}
				//初始化ActionBar
				initActionBar();
			}
		});
		// Runs right after the request is sent; the callback's stopLoading ends it.
		startLoading();
	}

	private class TicketListViewAdapter extends BaseAdapter {
		private List<GuessPrice> guessPrices;
		@Override
		public int getCount() {
			// Reports zero rows until setGuessPrices supplies a list, and also when the response's
			// list is null.
			return guessPrices == null ? 0 : guessPrices.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The inflated root is later cast straight to TextView, so the row layout's root
				// view must be a TextView.
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.layout_guess_ticket_item, null);
			}
			// Each row is one line built from name, value and count; for example a benefit
			// "Cinema" with value 20 and count 2 shows "Cinema 20 ×2".
			GuessPrice price = guessPrices.get(position);
			((TextView) convertView).setText(price.getBenefitName() + " " + price.getValue() + " ×" + price.getPriceNum());
			return convertView;
		}

		public List<GuessPrice> getGuessPrices() {
			return guessPrices;
		}

		public void setGuessPrices(List<GuessPrice> guessPrices) {
			this.guessPrices = guessPrices;
		}

	}

}
