package com.zaldefen.guess.business.guess.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.guess.component.GuessDetailViewPagerAdapter;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.guess.logic.event.GuessEventArgs;
import com.zaldefen.guess.business.user.ui.component.WBComponent;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed's guesses, one a page. The feed opens it with the guess above the tapped one
 * (guess_detail_key, none for the first row) and its query type (guess_type_key);
 * /quiz/detail_list.html serves the pages, the first after that guess (order_by 0 with its deadline
 * and order_num), the next ones after the last guess shown (order_by 1).
 */
public class GuessDetailViewPagerActivity extends BaseActivity {

	/**
	 * The adapter starts the comment screen with this request code.
	 */
	private final int TO_COMMENT = 0;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private GuessDetailViewPagerAdapter adapter;
	private List<Guess> guessList = new ArrayList<Guess>();
	private GuessLogic logic;
	private int queryType;
	private boolean loading;
	private WBComponent wbComponent;

	public void setWbComponent(WBComponent wbComponent) {
		this.wbComponent = wbComponent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guess_detail_view_pager);
		initActionBar();
		logic = (GuessLogic) LogicFactory.self().get(LogicFactory.Type.Guess);
		queryType = getIntent().getIntExtra("guess_type_key", 1);
		Guess guess = (Guess) getIntent().getSerializableExtra("guess_detail_key");

		// Built in code: inflating it would need the support library's own resources.
		recyclerView = new RecyclerView(this);
		((FrameLayout) findViewById(R.id.guess_detail_pager_container)).addView(recyclerView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
		new PagerSnapHelper().attachToRecyclerView(recyclerView);
		adapter = new GuessDetailViewPagerAdapter(this, recyclerView);
		// The adapter binds from this list, so it is set before the adapter is attached.
		adapter.setGuessList(guessList);
		adapter.setHandler(handler);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView view, int newState) {
				// Resting on the last guess asks for the page after it.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && guessList.size() > 0
						&& layoutManager.findLastVisibleItemPosition() == guessList.size() - 1) {
					Guess last = guessList.get(guessList.size() - 1);
					getGuessDetail((byte) 1, last.getDeadLine(), last.getOrderNum());
				}
			}
		});
		if (guess != null) {
			getGuessDetail((byte) 0, guess.getDeadLine(), guess.getOrderNum());
		} else {
			getGuessDetail((byte) 0, null, null);
		}
	}

	private void getGuessDetail(final byte orderBy, Long deadline, Long orderNum) {
		if (loading) {
			return;
		}
		loading = true;
		logic.getGuessDetail(orderBy, deadline, orderNum, queryType, createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				stopLoading();
				loading = false;
				List<Guess> newData = ((GuessEventArgs) args).getGuessList();
				if (orderBy == 0) {
					guessList.clear();
				}
				if (newData != null) {
					guessList.addAll(newData);
				}
				adapter.notifyDataSetChanged();
			}
		}));
		startLoading();
	}

	/**
	 * The adapter sends message 0 a second after a successful join: the next guess is shown.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int next = layoutManager.findFirstVisibleItemPosition() + 1;
			if (msg.what == 0 && next < guessList.size()) {
				recyclerView.smoothScrollToPosition(next);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The comment screen returns how many comments were added to the guess on screen. The
		// charge screen returns nothing: the user joins again from the same page.
		if (data != null && requestCode == TO_COMMENT) {
			int position = layoutManager.findFirstVisibleItemPosition();
			if (position >= 0 && position < guessList.size()) {
				Guess guess = guessList.get(position);
				guess.setCommentNum(guess.getCommentNum() + data.getIntExtra("comment_num", 0));
				adapter.notifyItemChanged(position);
			}
		}
		// The Weibo share gets one result; the share window sets a new component each time.
		if (wbComponent != null) {
			wbComponent.onActivityResult(requestCode, resultCode, data);
			wbComponent = null;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initActionBar() {
		QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
		ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
		LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
		LinearLayout operationLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);
		back.setImageResource(R.drawable.ic_common_back);
		actionBar.setTitle(R.string.title_guess_detail);
		iconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		operationLayout.setVisibility(View.INVISIBLE);
	}
}
