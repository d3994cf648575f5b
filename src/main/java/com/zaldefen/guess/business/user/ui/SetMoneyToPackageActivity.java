/*
 * Lets the user type an amount of money, previews it with two decimals and returns it to the
 * caller. A text watcher checks each edit, trims input to two decimal places and enables the
 * confirm button only for a non-zero amount. The button refuses amounts over 200 and otherwise
 * sets RESULT_OK with the formatted text under "money_num".
 */
package com.zaldefen.guess.business.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.util.StringUtil;

public class SetMoneyToPackageActivity extends BaseActivity{
	
	private EditText moneyEditText;
	private TextView moneyText;
	private Button setButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_set_money_to_package);
		
		moneyEditText = (EditText)findViewById(R.id.set_money_num);
		moneyText = (TextView)findViewById(R.id.set_money_show);
		setButton = (Button)findViewById(R.id.set_money_to_package_btn);
		// Stays disabled until the watcher sees a non-zero number.
		setButton.setEnabled(false);
		moneyEditText.requestFocus();
		moneyEditText.setTag(true);
		
		moneyEditText.addTextChangedListener(new TextWatcher(){
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// The empty and lone "." checks run first because parseDouble would throw on them.
				// Inputs such as "0" or "0.00" also count as no amount.
				if(StringUtil.isEmpty(s.toString()) || ".".equals(s.toString()) || (0 == Double.parseDouble(s.toString()))){
					moneyText.setText(getString(R.string.money_num_hint));
					setButton.setEnabled(false);
					return;
				}else if(s.toString().indexOf(".") >= 0 && s.toString().substring(s.toString().indexOf("."))
				    .length() >= 4){
					    // keep at most two decimal places
					    moneyEditText.setText(s.toString().substring(0, s.toString().length()-1));
					    // Four or more characters from the dot means three decimals, so "1.234" is
					    // cut to "1.23". The setText call re-enters this watcher with the shorter
					    // text, and the caret is then moved to the end so typing continues after
					    // the last digit.
					    moneyEditText.setSelection(moneyEditText.getText().toString().length());
				}
				
				// Formats from the edit text rather than from s, so a trimmed value is used.
				// Locale.US keeps the decimal separator a dot so the click handler can parse the
				// preview back; for example, "5" shows "5.00".
				moneyText.setText( String.format(Locale.US, "%.2f", Double.parseDouble(moneyEditText.getText().toString())) );
				setButton.setEnabled(true);
			}
			
			public void afterTextChanged(Editable s) {}
		});
		
		setButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v){
				// Parses the two-decimal preview rather than the raw input. So 200.00 passes,
				// while 200.01 is refused with a notification and the screen stays open.
				double money = Double.parseDouble(moneyText.getText().toString());
				if (money > 200 ){
					Notification.showNotification(getActivity(), "红包不能多于200元哦~");
				} else {
					Intent intent = new Intent();  
					// The extra is the preview's CharSequence, for example "12.50", so the
					// receiver gets text rather than a number.
					intent.putExtra("money_num", moneyText.getText() );  
					setResult(Activity.RESULT_OK, intent); 
					finish();
				}
			}
		});
		
		initActionBar();
	}
	
	
	/**
	 * Sets the back icon and the title colour, and makes the icon area close the screen. INVISIBLE
	 * still reserves the operator area's space in the layout.
	 */
	private void initActionBar() {
		QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
		ImageView iconImage = (ImageView) actionBar.findViewById(R.id.bar_left);
		LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
		LinearLayout operatorLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);

		iconImage.setImageResource(R.drawable.ic_common_back);
		TextView title = actionBar.setTitle(getResources().getString(R.string.set_money_to_package));
		title.setTextColor(getResources().getColor(R.color.user_text_color)); 
		iconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		/* hide the action item */
		operatorLayout.setVisibility(View.INVISIBLE);
	}

}
