/*
 * Shows the guesses the current user has joined. It places a GuessItemFragment, configured with
 * search type 3 in its arguments bundle, into the list frame. It then sets up the action bar with
 * a back control, a colored title and a hidden operator area.
 */
package com.zaldefen.guess.business.guess.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.framework.ui.base.BaseFragmentActivity;

public class JoinGuessActivity extends BaseFragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_guess_join);
		
		GuessItemFragment fragment = new GuessItemFragment();
		Bundle args = new Bundle();
		// search type 3: guesses joined by the current user
		args.putInt("guess_search_key", 3);
		fragment.setArguments(args);
		// replace removes any fragment already in the frame before adding this one.
		this.getFragmentManager().beginTransaction().replace(R.id.guess_list_frame, fragment)
									.commit();
		
		this.initActionBar();
	}
	
	private void initActionBar(){
		QCActionBar actionBar = (QCActionBar)this.findViewById(R.id.action_bar);
		ImageView leftBtn = (ImageView)actionBar.findViewById(R.id.bar_left);
		LinearLayout leftLinear = (LinearLayout)actionBar.findViewById(R.id.iconLinear);
		LinearLayout rightLinear = (LinearLayout)actionBar.findViewById(R.id.operatorLinear);
		leftBtn.setImageResource(R.drawable.ic_common_back);
		TextView titleView = actionBar.setTitle(this.getResources().getString(R.string.title_guess_join_by_me));
		titleView.setTextColor(this.getResources().getColor(R.color.user_text_color));
		leftLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JoinGuessActivity.this.finish();
			}
		});
		// INVISIBLE keeps the operator area's space reserved, so the title keeps its position.
		rightLinear.setVisibility(View.INVISIBLE);
	}
}
