/*
 * Shows the user's messages in three tabs. Checking a tab replaces the fragment in the container
 * with a new GuessMessageFragment whose arguments carry that tab's message type, and a first start
 * shows type 1 with no tab change needed. The action bar gets a back icon that closes the screen
 * and a hidden operation area.
 */
package com.zaldefen.guess.business.message.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.framework.ui.base.BaseFragmentActivity;

/**
 * 消息中心: one GuessMessageFragment per message type (message_type_key 0 system, 1 guess, 2 social),
 * chosen by the tabs; guess messages show first.
 */
public class UserMessageActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_message);
		initActionBar();
		RadioGroup tabs = (RadioGroup) findViewById(R.id.user_message_tabs);
		// Every tab change builds a fresh fragment rather than reusing one, so each switch loads
		// that type again; ids other than the three tabs change nothing.
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.user_message_tab_system:
					showMessages(0);
					break;
				case R.id.user_message_tab_guess:
					showMessages(1);
					break;
				case R.id.user_message_tab_social:
					showMessages(2);
					break;
				}
			}
		});
		// After re-creation the fragment manager brings back the fragment last shown, so showing
		// type 1 again would replace the restored tab's messages.
		if (savedInstanceState == null) {
			showMessages(1);
		}
	}

	private void showMessages(int messageType) {
		GuessMessageFragment fragment = new GuessMessageFragment();
		Bundle args = new Bundle();
		args.putInt("message_type_key", messageType);
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.user_message_container, fragment).commit();
	}

	private void initActionBar() {
		QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
		ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
		LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
		back.setImageResource(R.drawable.ic_common_back);
		actionBar.findViewById(R.id.operatorLinear).setVisibility(View.INVISIBLE);
		actionBar.setTitle(R.string.user_message_title);
		iconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
