/*
 * Shows the user's wallet balances and links each balance row to its detail or top-up screen.
 * onCreate binds the five rows, attaches tap handlers, requests the asset data and builds the
 * action bar. The asset callback replaces the shared mUserAsset and posts a message to
 * initHandler, which copies the five balances into their text views. Until that reply arrives, or
 * if it fails, the counts keep whatever the layout shows, and mUserAsset stays a blank User.
 */
package com.zaldefen.guess.business.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.logic.LogicFactory.Type;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseActivity;

/**
 * 我的钱包
 *
 */
public class MinePurseActivity extends BaseActivity {

	private LinearLayout mChangeLayout;
	private TextView     mChangeNum;
	private LinearLayout mDiamondLayout;
	private TextView     mDiamondNum;
	private LinearLayout mBeansLayout;
	private TextView     mBeansNum;
	private LinearLayout mCouponLayout;
	private TextView     mCouponNum;
	private LinearLayout mResourceLayout;
	private TextView     mResourceNum;
	/**
	 * Starts as an empty User so a tap on the change row before the asset reply still has an
	 * object to read; the reply replaces it wholesale.
	 */
	private User         mUserAsset = new User();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mine_purse);
		mChangeLayout = (LinearLayout) this
				.findViewById(R.id.mine_purse_change_container);
		mChangeNum    = (TextView) this
				.findViewById(R.id.mine_purse_change_num);
		mDiamondLayout = (LinearLayout) this
				.findViewById(R.id.mine_purse_diamond_container);
		mDiamondNum   = (TextView) this.findViewById(R.id.mine_purse_diamond_num);
		mBeansLayout  = (LinearLayout) this
				.findViewById(R.id.mine_purse_beans_container);
		mBeansNum     = (TextView) this.findViewById(R.id.mine_purse_beans_num);
		mCouponLayout = (LinearLayout) this
				.findViewById(R.id.mine_purse_coupon_container);
		mCouponNum    = (TextView) this.findViewById(R.id.mine_purse_coupon_num);
		mResourceLayout = (LinearLayout)findViewById(R.id.mine_purse_resource_container);
		mResourceNum    = (TextView)findViewById(R.id.mine_purse_resource_num);
		
		mChangeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MinePurseActivity.this.getActivity(),MineChangeActivity.class);
			    // Passes the bonus balance as a string, read from mUserAsset at tap time, so it
			    // reflects the latest loaded asset or the blank default.
			    intent.putExtra("bonus_history", String.valueOf(mUserAsset.getBonusBalance()));
				startActivity(intent);
			}

		});

		// A disabled view does not dispatch taps, so the diamond listener below only fires if the
		// row is enabled again.
		mDiamondLayout.setEnabled(false);
		mDiamondLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MinePurseActivity.this.getActivity(),ChargeDiamondActivity.class);
				// The same target screen serves diamonds and beans; the "type" extra tells it
				// which source to show.
				intent.putExtra("type", "source_diamond");
				startActivity(intent);
			}

		});

		mBeansLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MinePurseActivity.this.getActivity(),ChargeDiamondActivity.class);
				intent.putExtra("type", "source_beans");
				startActivity(intent);
			}
		});
		
		mCouponLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MinePurseActivity.this.getActivity(), UserCouponActivity.class);
				intent.putExtra("type", "coupon");
				startActivity(intent);
			}
		});
		
		mResourceLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Coupons and resources share UserCouponActivity and differ only in the "type"
				// extra.
				Intent intent = new Intent(MinePurseActivity.this.getActivity(), UserCouponActivity.class);
				intent.putExtra("type", "resource");
				startActivity(intent);
			}
		});

		// The request is sent before the action bar is set up; the result arrives later through
		// the listener.
		getUserAsset();
		initActionBar();

	}

	/**
	 * Created during field initialisation, so the handler belongs to the thread that builds the
	 * activity, the main thread, and handleMessage runs the view updates there. The message
	 * carries no data; the values come from mUserAsset.
	 */
	private Handler initHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mChangeNum.setText(String.valueOf(mUserAsset.getBonusBalance()));
			mDiamondNum.setText(String.valueOf(mUserAsset.getDiamondBalance()));
			mBeansNum.setText(String.valueOf(mUserAsset.getScoreBalance()));
			mCouponNum.setText(String.valueOf(mUserAsset.getCouponBalance()));
			mResourceNum.setText(String.valueOf(mUserAsset.getResourceBalance()));
		}
	};

	private void initActionBar() {
		QCActionBar mLayout        = (QCActionBar) this.findViewById(R.id.action_bar);
		ImageView back             = (ImageView) mLayout.findViewById(R.id.bar_left);
		LinearLayout mIconLinear   = (LinearLayout) mLayout.findViewById(R.id.iconLinear);
		LinearLayout mOperatLinear = (LinearLayout) mLayout.findViewById(R.id.operatorLinear);
		back.setImageResource(R.drawable.ic_common_back);
		TextView title = mLayout.setTitle(this.getResources().getString(R.string.mine_purse));
		title.setTextColor(this.getResources().getColor(R.color.white));
		mIconLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MinePurseActivity.this.finish();
			}
		});
		// Hides the right-hand operator area so only the back icon and title show.
		mOperatLinear.setVisibility(View.INVISIBLE);
	}

	private void getUserAsset() {
		UserLogic logic = (UserLogic)LogicFactory.self().get(Type.User);
		logic.getAsset(createUIEventListener(new EventListener() {

			@Override
			public void onEvent(EventId eventId, EventArgs eventArgs) {
				// Loading is stopped for every reply, success or not, so the spinner started below
				// never stays up on a failure.
				MinePurseActivity.this.stopLoading();
				UserEventArgs arg    = (UserEventArgs) eventArgs;
				OperErrorCode errCode = arg.getErrCode();
				// On any other error code the balances are left unchanged and nothing is shown to
				// the user.
				if (errCode == OperErrorCode.Success) {
					mUserAsset     = arg.getResult();
					Message message = new Message();
					initHandler.sendMessage(message);
				}
			}
		}));
		// Loading starts after the request is issued.
		this.startLoading();
	}

}
