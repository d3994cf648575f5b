/*
 * Shows a form for a receiver name, phone number and detail address, and saves it through
 * UserLogic.addNewAddress. If the intent carries an "address" extra, the form is filled from it
 * and that same Address object is edited and submitted. The back icon in the action bar closes the
 * screen without saving. The confirm icon copies the fields, validates them, shows a loading
 * indicator while the request runs, and closes the screen when the request succeeds.
 */
package com.zaldefen.guess.business.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.Address;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;

public class UserNewAddressActivity extends BaseActivity {
	// 收货人
	private EditText mStoreReceiverName;
	// 手机号
	private EditText mStoreCellNum;
	// 详细地址
	private EditText mStoreDetailAddress;
	/**
	 * This starts as an empty Address, so the confirm handler always has an object to fill even
	 * when no extras are passed.
	 */
	private Address mUserAddress = new Address();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_new_address);
		mStoreReceiverName = (EditText) findViewById(R.id.store_new_address_name);
		mStoreCellNum = (EditText) findViewById(R.id.store_new_address_num);
		mStoreDetailAddress = (EditText) findViewById(R.id.store_new_address_detail);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If the extras exist but hold no "address", the new Address is kept.
			Address address = (Address) bundle.getSerializable("address");
			if (address != null) {
				mUserAddress = address;
			}
		}
		// Fill the fields from the current address.
		if (mUserAddress != null) {
			mStoreReceiverName.setText(mUserAddress.getReceiver());
			mStoreCellNum.setText(mUserAddress.getCellNum());
			mStoreDetailAddress.setText(mUserAddress.getDetailAddress());
		}
		initActionBar();
	}

	private void initActionBar() {
		QCActionBar group = (QCActionBar) findViewById(R.id.user_group_actionbar);
		ImageView bar_left = (ImageView) group.findViewById(R.id.bar_left);
		ImageView bar_right = (ImageView) group.findViewById(R.id.bar_right);
		ImageView edit_title = (ImageView) group.findViewById(R.id.edit);
		LinearLayout linearLayoutleft = (LinearLayout) group
				.findViewById(R.id.iconLinear);
		LinearLayout linearLayoutright = (LinearLayout) group
				.findViewById(R.id.operatorLinear);

		bar_left.setImageResource(R.drawable.ic_common_back);
		bar_right.setImageResource(R.drawable.ic_common_confirm);
		TextView tv_title = group.setTitle(getResources().getString(
				R.string.title_store_address_add_text));
		tv_title.setTextColor(getResources().getColor(R.color.user_text_color));

		linearLayoutleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		linearLayoutright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are copied into the address before validation, so the object holds
				// the typed values even when the check fails.
				mUserAddress.setReceiver(mStoreReceiverName.getText()
						.toString());
				mUserAddress.setCellNum(mStoreCellNum.getText().toString());
				mUserAddress.setDetailAddress(mStoreDetailAddress.getText()
						.toString());
				if (checkInput()) {
					UserLogic userLogic = (UserLogic) LogicFactory.self().get(
							LogicFactory.Type.User);
					userLogic.addNewAddress(mUserAddress,createUIEventListener(
				                    new EventListener() {
				                        @Override
				                        public void onEvent(EventId uri, EventArgs result) {
				                            // The indicator is stopped on every result, but only
				                            // Success closes the screen; any other code leaves the
				                            // form open with no message shown here.
				                            stopLoading();
				                            StatusEventArgs args = (StatusEventArgs) result;
				                            OperErrorCode errorCode = args.getErrCode();
				                            if (errorCode == OperErrorCode.Success) {
				                            	finish();
				                            }
				                        }
				                    }));
					// Loading starts after the request is sent, and the callback above ends it.
					startLoading();
				}
			}
		});
	}

	/**
	 * The checks run in order: receiver, then phone, then detail address. Only the first empty
	 * field gets a notification. TextUtils.isEmpty does not trim, so a field holding only spaces
	 * passes.
	 */
	private boolean checkInput() {
		boolean result = false;
		if (TextUtils.isEmpty(mStoreReceiverName.getText().toString())) {
			Notification.showNotification(getActivity(),
					R.string.tip_store_home_receiver);
		} else if (TextUtils.isEmpty(mStoreCellNum.getText().toString())) {
			Notification.showNotification(getActivity(),
					R.string.tip_store_home_cell_num);
		} else if (TextUtils
				.isEmpty(mStoreDetailAddress.getText().toString())) {
			Notification.showNotification(getActivity(),
					R.string.tip_store_home_detail_address);
		} else {
			result = true;
		}
		return result;
	}
}
