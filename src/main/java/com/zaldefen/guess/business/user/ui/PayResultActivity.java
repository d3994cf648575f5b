/*
 * Shows the outcome of a payment. It picks the image and text from the flags of the starting
 * intent and closes when the button is tapped.
 */
package com.zaldefen.guess.business.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.framework.ui.base.BaseActivity;

public class PayResultActivity extends BaseActivity {

	private int mFlag;
	private ImageView mPayResultImg;
	private TextView mPayResultText;
	private TextView mPayResultButton;
	@Override
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pay_result);
		
		// Reads the intent flags, not an extra, so the caller must set the value with setFlags.
		// The whole flag word must equal 4 (success image and text) or 5 (failure image and text);
		// any other value, including one with extra flag bits set, keeps the layout defaults.
		mFlag = this.getIntent().getFlags();
		mPayResultImg = (ImageView)findViewById(R.id.pay_result_img);
		mPayResultText = (TextView) findViewById(R.id.pay_result_text);
		mPayResultButton = (TextView)findViewById(R.id.pay_result_button);
		
		switch(mFlag){
		case 4:
			mPayResultImg.setImageResource(R.drawable.ic_pay_result_success);
			mPayResultText.setText(getString(R.string.pay_money_success));
			break;
		case 5:
			mPayResultImg.setImageResource(R.drawable.ic_pay_result_failure);
			mPayResultText.setText(getString(R.string.pay_money_fail));
			break;
		default:
				break;
		}
		mPayResultButton.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v){
				finish();
			}
		});
	}
}
